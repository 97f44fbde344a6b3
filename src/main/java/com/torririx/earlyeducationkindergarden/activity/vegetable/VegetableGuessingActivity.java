/*
 * Runs a vegetable guessing game: each round picks a random vegetable, shows its name as text,
 * plays a spoken prompt followed by that vegetable's name audio, and fills four image cards with
 * the answer plus three other vegetables. A card tap shows a correct or incorrect image and sound,
 * then fades the image out. When the fade ends, the shared animation listener hides the image and
 * starts the next round. A busy flag blocks taps from the moment one is accepted until the next
 * round begins. After three answered cards, further card taps open a membership dialog unless a
 * stored day count is above zero.
 */
package com.torririx.earlyeducationkindergarden.activity.vegetable;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;

import listener.ClickCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

public class VegetableGuessingActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Immutable entry for one vegetable. The display name doubles as the key that a card's tag is
     * matched against, the key names the audio file, and the path points at the image asset.
     */
    private static final class Vegetable {
        final String chineseName;
        final String englishKey;
        final String imagePath;

        Vegetable(String chineseName, String englishKey, String imagePath) {
            this.chineseName = chineseName;
            this.englishKey = englishKey;
            this.imagePath = imagePath;
        }
    }

    /**
     * A single instance is attached to the one fade animation and reused for every answer, so the
     * target view must be set before each animation starts.
     */
    private final class FeedbackListener implements Animation.AnimationListener {
        private View targetView;

        private FeedbackListener() {
        }

        void setTarget(View target) {
            targetView = target;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (targetView != null) {
                targetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (targetView != null) {
                targetView.setVisibility(View.GONE);
            }
            // Ending the fade is the only place a new round starts after an answer, which is also
            // where the busy flag is cleared.
            nextQuestion();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        void onResult(boolean correct) {
        }
    }

    /**
     * Marks the prompt clip; the player's completion listener compares the current key against it
     * to decide whether to chain the vegetable's name clip.
     */
    private static final String VOICE_QUESTION = "qingwennayigeshi";
    private CardView[] optionCards;
    private CardView optionCard1;
    private CardView optionCard2;
    private CardView optionCard3;
    private CardView optionCard4;
    private ImageView[] optionImages;
    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    private MediaPlayer player;
    private Animation fadeAnimation;
    private FeedbackListener feedbackListener;
    private ImageView backView;
    private RelativeLayout rootLayout;
    private ImageView resultView;
    private TextView nameView;
    /**
     * Filled once in onCreate and never changed afterwards, so indices taken from it stay valid
     * for the life of the activity.
     */
    private final List<Vegetable> vegetables = new ArrayList<>();
    private final Random random = new Random();
    private Vegetable currentVegetable;
    /**
     * Key of the clip currently loaded in the player: the prompt key first, then the vegetable's
     * key once the prompt finishes.
     */
    private String currentAudioKey;
    /**
     * Counts answered cards and is reset only when the activity is created. onClick allows an
     * answer while the count is 0, 1 or 2, so a fourth card tap is refused unless the stored day
     * count is positive.
     */
    private int attemptCount;
    /**
     * Set when a tap is accepted. It is cleared by nextQuestion, by the back path, or when the
     * membership dialog is shown, so taps are ignored for the whole feedback animation.
     */
    private boolean busy;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vegetable_guessing);
        // The order matters: services supply the sound map that initViews reads, and the list and
        // views must both exist before the first nextQuestion.
        initServices();
        initVegetables();
        initViews();
        nextQuestion();
    }

    private void initServices() {
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
    }

    private void initVegetables() {
        attemptCount = 0;
        // Twelve entries; buildOptions needs at least four distinct indices to stop looping.
        vegetables.add(new Vegetable("\u571F\u8C46", "potato", "images/vegetables/potato.ekg"));
        vegetables.add(new Vegetable("\u897F\u7EA2\u67FF", "tomato", "images/vegetables/tomato.ekg"));
        vegetables.add(new Vegetable("\u9EC4\u74DC", "cucumber", "images/vegetables/cucumber.ekg"));
        vegetables.add(new Vegetable("\u80E1\u841D\u535C", "carrot", "images/vegetables/carrot.ekg"));
        vegetables.add(new Vegetable("\u767D\u83DC", "cabbage", "images/vegetables/chinese_cabbage.ekg"));
        vegetables.add(new Vegetable("\u8304\u5B50", "eggplant", "images/vegetables/eggplant.ekg"));
        vegetables.add(new Vegetable("\u6D0B\u8471", "onion", "images/vegetables/onion.ekg"));
        vegetables.add(new Vegetable("\u7389\u7C73", "corn", "images/vegetables/corn.ekg"));
        vegetables.add(new Vegetable("\u5357\u74DC", "pumpkin", "images/vegetables/pumpkin.ekg"));
        vegetables.add(new Vegetable("\u897F\u5170\u82B1", "broccoli", "images/vegetables/broccoli.ekg"));
        vegetables.add(new Vegetable("\u83E0\u83DC", "spinach", "images/vegetables/spinach.ekg"));
        vegetables.add(new Vegetable("\u8C4C\u8C46", "pea", "images/vegetables/pea.ekg"));
    }

    private void initViews() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts only from this listener, so each prepareAudio call begins playing once
        // preparation succeeds.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // After the question prompt, play the name of the current vegetable
                if (VOICE_QUESTION.equals(currentAudioKey) && currentVegetable != null) {
                    // After the name clip finishes, the key no longer equals the prompt key, so
                    // playback stops here instead of chaining again.
                    currentAudioKey = currentVegetable.englishKey;
                    prepareAudio(currentAudioKey);
                }
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        backView = (ImageView) findViewById(R.id.iv_back);
        resultView = (ImageView) findViewById(R.id.iv_result);
        nameView = (TextView) findViewById(R.id.tv_fruit_name);
        optionCard1 = (CardView) findViewById(R.id.card_option_1);
        optionCard2 = (CardView) findViewById(R.id.card_option_2);
        optionCard3 = (CardView) findViewById(R.id.card_option_3);
        optionCard4 = (CardView) findViewById(R.id.card_option_4);
        optionImage1 = (ImageView) findViewById(R.id.iv_option_1);
        optionImage2 = (ImageView) findViewById(R.id.iv_option_2);
        optionImage3 = (ImageView) findViewById(R.id.iv_option_3);
        optionImage4 = (ImageView) findViewById(R.id.iv_option_4);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Three margins are reserved (both outer edges plus the gap), and the rest is split
        // between two square cards. For example, a 1080 px width with a 32 px margin gives (1080 -
        // 96) / 2 = 492 px per side.
        int cardSize = (int) ((ScreenUtils.getScreenWidth(this) - (dimensionPixelSize * 3)) / 2.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardSize, cardSize);
        // Cards 1 and 3 share this params object with a right margin, and cards 2 and 4 share one
        // without a margin, which produces the single inner gap.
        layoutParams.rightMargin = dimensionPixelSize;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(cardSize, cardSize);
        optionCard1.setLayoutParams(layoutParams);
        optionCard2.setLayoutParams(layoutParams2);
        optionCard3.setLayoutParams(layoutParams);
        optionCard4.setLayoutParams(layoutParams2);
        optionCards = new CardView[]{optionCard1, optionCard2, optionCard3, optionCard4};
        optionImages = new ImageView[]{optionImage1, optionImage2, optionImage3, optionImage4};
        rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
        backView.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        backView.setOnClickListener(this);
        CardView[] cardViews = this.optionCards;
        for (CardView card : cardViews) {
            card.setOnClickListener(this);
        }
        // A missing entry or an id of 0 is treated as not loaded, so the feedback sounds are
        // loaded at most once while the map keeps a nonzero id.
        if (!soundIds.containsKey("DA_DUI_LE_RAW") || soundIds.get("DA_DUI_LE_RAW") == 0) {
            soundIds.put("DA_DUI_LE_RAW", soundPool.load(this, R.raw.daduile, 1));
        }
        if (!soundIds.containsKey("WRONG_RAW") || soundIds.get("WRONG_RAW") == 0) {
            soundIds.put("WRONG_RAW", soundPool.load(this, R.raw.wrong, 1));
        }
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.animal_answer_anim_alpha_gone);
        feedbackListener = new FeedbackListener();
        fadeAnimation.setAnimationListener(feedbackListener);
    }

    private void nextQuestion() {
        // With an empty list no round starts and busy stays as it was.
        if (vegetables.isEmpty()) {
            return;
        }
        busy = false;
        // Picks uniformly, so the same vegetable can come up in consecutive rounds.
        currentVegetable = vegetables.get(random.nextInt(vegetables.size()));
        nameView.setText(currentVegetable.chineseName + "\uFF1F");
        // The key is set before prepareAudio so the completion listener knows the prompt is
        // playing and can chain the name clip.
        currentAudioKey = VOICE_QUESTION;
        prepareAudio(VOICE_QUESTION);
        // Stops any fade still running on the feedback image before hiding it for the new round.
        resultView.clearAnimation();
        resultView.setVisibility(View.GONE);
        List<Vegetable> buildOptions = buildOptions(currentVegetable);
        for (int i = 0; i < buildOptions.size(); i++) {
            Vegetable vegetable = buildOptions.get(i);
            Bitmap b = AssetLoader.loadBitmap(this, vegetable.imagePath);
            optionImages[i].setImageBitmap(b);
            // The tag carries the display name that checkAnswer compares with the current
            // vegetable, so card order after shuffling does not matter.
            optionCards[i].setTag(vegetable.chineseName);
            optionCards[i].setEnabled(true);
            optionCards[i].setCardBackgroundColor(getResources().getColor(android.R.color.white));
        }
    }

    // Picks the answer plus three distinct random vegetables, in shuffled order
    private List<Vegetable> buildOptions(Vegetable vegetable) {
        LinkedHashSet<Integer> linkedHashSet = new LinkedHashSet<>();
        // indexOf falls back to identity because Vegetable does not override equals; the answer
        // always came from this list, so its index is found. Inserting it first guarantees the
        // answer is among the four.
        linkedHashSet.add(vegetables.indexOf(vegetable));
        // Duplicates are dropped by the set, so the loop draws until four distinct indices exist.
        // For example, with answer 5 and draws 5, 2, 2, 9, 0 the result is {5, 2, 9, 0}.
        while (linkedHashSet.size() < 4) {
            linkedHashSet.add(random.nextInt(vegetables.size()));
        }
        List<Vegetable> arrayList = new ArrayList<>();
        for (Integer intValue : linkedHashSet) {
            arrayList.add(vegetables.get(intValue));
        }
        // Without the shuffle, the answer would always land on the first card because of the set's
        // insertion order.
        Collections.shuffle(arrayList, random);
        return arrayList;
    }

    private void checkAnswer(CardView cardView) {
        // Counted before judging, so wrong answers use up the free attempts just like right ones.
        attemptCount++;
        boolean correct = currentVegetable != null && currentVegetable.chineseName.equals((String) cardView.getTag());
        resultView.setVisibility(View.VISIBLE);
        if (correct) {
            resultView.setImageResource(R.drawable.game_feedback_correct);
            app.playSound("DA_DUI_LE_RAW");
            feedbackListener.onResult(true);
        } else {
            resultView.setImageResource(R.drawable.game_feedback_incorrect);
            app.playSound("WRONG_RAW");
            feedbackListener.onResult(false);
        }
        // The target is set before the animation starts so onAnimationStart makes the image
        // visible and onAnimationEnd hides it and advances the round.
        feedbackListener.setTarget(resultView);
        resultView.startAnimation(fadeAnimation);
    }

    private void playClickSound() {
        // CLICK_RAW is not loaded by this class; the click sound plays only if the map already
        // holds a nonzero id for it.
        if (soundIds != null && soundPool != null && soundIds.containsKey("CLICK_RAW") && soundIds.get("CLICK_RAW") != 0) {
            soundPool.play(soundIds.get("CLICK_RAW"), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    private void prepareAudio(String name) {
        try {
            // Audio is played from the app's files directory as "<key>.mp3", copying the asset
            // there on first use only.
            String path = getFilesDir().getAbsolutePath() + File.separator + name + ".mp3";
            if (!new File(path).exists()) {
                // The prompt clip and the vegetable name clips come from different asset folders
                // and extensions.
                if (VOICE_QUESTION.equals(name)) {
                    AssetCopier.copy(this, "audio/animal_name/" + name + ".cwd", name + ".mp3");
                } else {
                    AssetCopier.copy(this, "images/vegetables/audio/" + name + ".bce", name + ".mp3");
                }
            }
            // reset returns the player to its idle state, which setDataSource requires, since a
            // clip from the previous round may still be loaded or playing.
            player.reset();
            player.setDataSource(path);
            // Preparation is synchronous on the calling thread. Any failure while copying or
            // preparing is printed and swallowed, so the round continues without sound.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Plays on every tap, including taps ignored while busy.
        playClickSound();
        if (!busy) {
            busy = true;
            final int id = view.getId();
            ClickGuard.guard(view, new ClickCallback() {
                @Override
                public void onClick() {
                    if (id == R.id.iv_back) {
                        finish();
                        busy = false;
                    } else if (PrefsUtil.getInt(VegetableGuessingActivity.this, "VIP_LEFT_DAYS", 0) > 0 || attemptCount <= 2) {
                        // Both this path and the back path cast the tapped view only when it is a
                        // card, because back is handled first by its id.
                        checkAnswer((CardView) view);
                    } else {
                        // Busy is cleared here because no animation will run to clear it, so the
                        // dialog can be reopened by the next card tap.
                        busy = false;
                        showVipDialog();
                    }
                }
            });
        }
    }

    private void showVipDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Paddings and sizes in this dialog are raw pixel values, not scaled density units.
        linearLayout.setPadding(80, 48, 80, 50);
        TextView textView = new TextView(this);
        textView.setText("\uD83D\uDC51");
        textView.setTextSize(32.0f);
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(this);
        textView2.setText(R.string.purchase_vip_tip);
        textView2.setTextSize(20.0f);
        textView2.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        textView2.setGravity(Gravity.CENTER);
        textView2.setTypeface(null, Typeface.BOLD);
        textView2.setPadding(0, 24, 0, 32);
        linearLayout.addView(textView2);
        TextView textView3 = new TextView(this);
        textView3.setText(R.string.vip_interest_tip);
        textView3.setTextSize(16.0f);
        textView3.setTextColor(Color.BLACK);
        textView3.setGravity(Gravity.LEFT);
        textView3.setPadding(0, 8, 0, 8);
        linearLayout.addView(textView3);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardBackground.setCornerRadius(30);
        cardBackground.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        layout.setBackground(cardBackground);
        layout.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cardParams.setMargins(0, 32, 0, 32);
        layout.setLayoutParams(cardParams);

        // Each row pairs an emoji icon with a string resource and is rendered as a horizontal
        // icon-plus-text line inside the rounded card.
        String[][] interests = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] interest : interests) {
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(0, 15, 0, 15);

            TextView iconView = new TextView(this);
            iconView.setText(interest[0]);
            iconView.setTextSize(20);
            iconView.setPadding(0, 0, 20, 0);
            itemLayout.addView(iconView);

            TextView textViewItem = new TextView(this);
            textViewItem.setText(interest[1]);
            textViewItem.setTextSize(20);
            textViewItem.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            itemLayout.addView(textViewItem);

            layout.addView(itemLayout);
        }
        linearLayout.addView(layout);

        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setPadding(0, 20, 0, 0);
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        Button btnLater = new Button(this);
        btnLater.setText(R.string.think_again);
        btnLater.setTextSize(15);
        btnLater.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable laterBg = new GradientDrawable();
        laterBg.setColor(Color.WHITE);
        laterBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        laterBg.setCornerRadius(40);
        btnLater.setBackground(laterBg);
        // Zero width with weight 1 makes the two buttons split the row equally.
        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f
        );
        laterParams.setMargins(10, 0, 20, 0);
        btnLater.setLayoutParams(laterParams);
        btnLayout.addView(btnLater);

        Button btnBuy = new Button(this);
        btnBuy.setText(R.string.purchase_vip_now);
        btnBuy.setTextSize(15);
        btnBuy.setTextColor(Color.WHITE);
        btnBuy.setTypeface(null, Typeface.BOLD);
        GradientDrawable buyBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{getResources().getColor(R.color.purchase_text_color_1, null), getResources().getColor(R.color.purchase_text_color_2, null)}
        );
        buyBg.setCornerRadius(40);
        btnBuy.setBackground(buyBg);
        LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f
        );
        buyParams.setMargins(20, 0, 10, 0);
        btnBuy.setLayoutParams(buyParams);
        btnLayout.addView(btnBuy);

        linearLayout.addView(btnLayout);

        builder.setView(linearLayout);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The window background is replaced after show(), when the dialog's window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnLater.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnBuy.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the settings activity starts, so it is not left
                // showing when the user comes back.
                startActivity(new Intent(VegetableGuessingActivity.this, SetActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is created in initViews; releasing it frees its native resources, and nulling
        // it guards against a second release.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
