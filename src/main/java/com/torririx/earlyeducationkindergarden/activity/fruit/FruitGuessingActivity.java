/*
 * A fruit-recognition quiz: each round shows a fruit name, plays a spoken prompt followed by the
 * fruit's own audio clip, and offers four image cards, one of which is correct. onCreate wires
 * shared sound services, the fixed fruit list and the views, then calls nextQuestion. A card tap
 * goes through onClick, which checks a lock flag and a VIP-days preference before onOptionChosen
 * shows feedback. The feedback image animates, and ResultListener.onAnimationEnd calls
 * nextQuestion again, which clears the lock, so rounds continue in a loop. The inputLocked flag
 * and currentFruit are shared state between these callbacks.
 */
package com.torririx.earlyeducationkindergarden.activity.fruit;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/**
 * Handles taps for the back button and all four option cards through a single onClick, telling
 * them apart by view id.
 */
public class FruitGuessingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Immutable record for one quiz entry: name is shown and compared for answers, key names the
     * audio clip, and imagePath is the asset passed to AssetLoader.
     */
    private static final class FruitItem {
        final String name;
        final String key;
        final String imagePath;

        FruitItem(String name, String key, String imagePath) {
            this.name = name;
            this.key = key;
            this.imagePath = imagePath;
        }
    }

    /**
     * Filled once in initFruits and never changed afterwards; pickOptions picks by index, so order
     * only matters for index lookups.
     */
    private final List<FruitItem> fruits = new ArrayList<>();
    private final Random random = new Random();

    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView resultImage;
    private TextView fruitNameText;
    private CardView optionCard1;
    private CardView optionCard2;
    private CardView optionCard3;
    private CardView optionCard4;
    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;

    /**
     * Counts answers chosen in this activity instance; onClick compares it against 2 to limit play
     * when no VIP days remain.
     */
    private int answerCount;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundMap;
    private FruitItem currentFruit;
    /**
     * Set in onClick before any work and cleared only by nextQuestion, the back path, or the
     * VIP-dialog path, so a second tap during feedback is ignored.
     */
    private boolean inputLocked;
    /**
     * Tracks which clip is playing, so the completion listener knows whether to chain the fruit
     * audio after the prompt.
     */
    private String currentSoundKey;
    private MediaPlayer mediaPlayer;
    private Animation resultAnimation;
    private ResultListener resultListener;
    private CardView[] optionCards;
    private ImageView[] optionImages;

    /**
     * Order matters: initViews reads soundMap and soundPool set by initServices, and nextQuestion
     * needs the fruit list and option arrays to exist first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fruit_guessing);
        initServices();
        initFruits();
        initViews();
        nextQuestion();
    }

    /**
     * Releases the MediaPlayer created in initViews and nulls it, so the player's native resources
     * do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Borrows the application-wide SoundPool and its name-to-id map; entries added here go into
     * that shared map.
     */
    private void initServices() {
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundMap = app.getSoundMap();
    }

    /**
     * Twenty entries; pickOptions needs at least four distinct fruits here to finish its loop.
     */
    private void initFruits() {
        answerCount = 0;
        fruits.add(new FruitItem("苹果", "apple", "images/fruits/apple.ekg"));
        fruits.add(new FruitItem("香蕉", "banana", "images/fruits/banana.ekg"));
        fruits.add(new FruitItem("橙子", "orange", "images/fruits/orange.ekg"));
        fruits.add(new FruitItem("葡萄", "grape", "images/fruits/grape.ekg"));
        fruits.add(new FruitItem("草莓", "strawberry", "images/fruits/strawberry.ekg"));
        fruits.add(new FruitItem("西瓜", "watermelon", "images/fruits/watermelon.ekg"));
        fruits.add(new FruitItem("梨", "pear", "images/fruits/pear.ekg"));
        fruits.add(new FruitItem("桃子", "peach", "images/fruits/peach.ekg"));
        fruits.add(new FruitItem("菠萝", "pineapple", "images/fruits/pineapple.ekg"));
        fruits.add(new FruitItem("芒果", "mango", "images/fruits/mango.ekg"));
        fruits.add(new FruitItem("樱桃", "cherry", "images/fruits/cherry.ekg"));
        fruits.add(new FruitItem("柠檬", "lemon", "images/fruits/lemon.ekg"));
        fruits.add(new FruitItem("猕猴桃", "kiwi", "images/fruits/kiwi.ekg"));
        fruits.add(new FruitItem("蓝莓", "blueberry", "images/fruits/blueberry.ekg"));
        fruits.add(new FruitItem("哈密瓜", "hami_melon", "images/fruits/hami_melon.ekg"));
        fruits.add(new FruitItem("木瓜", "papaya", "images/fruits/papaya.ekg"));
        fruits.add(new FruitItem("石榴", "pomegranate", "images/fruits/pomegranate.ekg"));
        fruits.add(new FruitItem("椰子", "coconut", "images/fruits/coconut.ekg"));
        fruits.add(new FruitItem("火龙果", "dragon_fruit", "images/fruits/dragon_fruit.ekg"));
        fruits.add(new FruitItem("荔枝", "lychee", "images/fruits/lychee.ekg"));
    }

    private void initViews() {
        // One player is reused for every clip; playFruitAudio resets it each time before loading a
        // new file.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback begins only here, once the data source passed to prepare() in playFruitAudio is
        // ready.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        // Runs after each clip finishes; only the prompt clip triggers another clip, so the chain
        // is at most two clips long.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the question prompt, play the name of the fruit
                if ("qingwennayigeshi".equals(currentSoundKey) && currentFruit != null) {
                    // Switching the key away from the prompt name means that when the fruit clip
                    // finishes, this branch no longer matches and playback stops.
                    currentSoundKey = currentFruit.key;
                    playFruitAudio(currentSoundKey);
                }
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        backButton = (ImageView) findViewById(R.id.iv_back);
        resultImage = (ImageView) findViewById(R.id.iv_result);
        fruitNameText = (TextView) findViewById(R.id.tv_fruit_name);

        optionCard1 = (CardView) findViewById(R.id.card_option_1);
        optionCard2 = (CardView) findViewById(R.id.card_option_2);
        optionCard3 = (CardView) findViewById(R.id.card_option_3);
        optionCard4 = (CardView) findViewById(R.id.card_option_4);

        optionImage1 = (ImageView) findViewById(R.id.iv_option_1);
        optionImage2 = (ImageView) findViewById(R.id.iv_option_2);
        optionImage3 = (ImageView) findViewById(R.id.iv_option_3);
        optionImage4 = (ImageView) findViewById(R.id.iv_option_4);

        Resources resources = getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Two cards plus three margins fill the width: for a 1080 px screen and a 32 px margin,
        // (1080 − 96) / 2 = 492 px per square card.
        int cardSize = (int) ((ScreenUtils.getScreenWidth(this) - horizontalMargin * 3) / 2.0F);
        LinearLayout.LayoutParams leftCardParams = new LinearLayout.LayoutParams(cardSize, cardSize);
        // Only the left column gets a right margin, giving the gap between columns; the outer
        // edges presumably come from the parent layout's padding.
        leftCardParams.rightMargin = horizontalMargin;
        LinearLayout.LayoutParams rightCardParams = new LinearLayout.LayoutParams(cardSize, cardSize);
        // Cards 1 and 3 share one params object and cards 2 and 4 share the other, so editing one
        // affects both cards in that column.
        optionCard1.setLayoutParams(leftCardParams);
        optionCard2.setLayoutParams(rightCardParams);
        optionCard3.setLayoutParams(leftCardParams);
        optionCard4.setLayoutParams(rightCardParams);

        // Index i in optionCards matches index i in optionImages; nextQuestion relies on this
        // pairing.
        optionCards = new CardView[]{optionCard1, optionCard2, optionCard3, optionCard4};
        optionImages = new ImageView[]{optionImage1, optionImage2, optionImage3, optionImage4};

        rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
        backButton.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        backButton.setOnClickListener(this);

        for (int i = 0; i < optionCards.length; i++) {
            optionCards[i].setOnClickListener(this);
        }

        // A missing key or a stored id of 0 both count as not loaded, so each feedback sound is
        // loaded into the shared pool once and reused later.
        if (!soundMap.containsKey("DA_DUI_LE_RAW") || soundMap.get("DA_DUI_LE_RAW") == 0) {
            soundMap.put("DA_DUI_LE_RAW", soundPool.load(this, R.raw.daduile, 1));
        }
        if (!soundMap.containsKey("WRONG_RAW") || soundMap.get("WRONG_RAW") == 0) {
            soundMap.put("WRONG_RAW", soundPool.load(this, R.raw.wrong, 1));
        }

        // One Animation instance serves every round; its listener drives the move to the next
        // question when it ends.
        resultAnimation = AnimationUtils.loadAnimation(this, R.anim.animal_answer_anim_alpha_gone);
        resultListener = new ResultListener();
        resultAnimation.setAnimationListener(resultListener);
    }

    /**
     * Silently does nothing when the shared services are absent or no click sound id is registered
     * under this key.
     */
    private void playClickSound() {
        if (soundMap == null || soundPool == null) {
            return;
        }
        // This activity never loads CLICK_RAW itself, so it sounds only if another part of the app
        // put it in the shared map.
        if (soundMap.containsKey("CLICK_RAW") && soundMap.get("CLICK_RAW") != 0) {
            soundPool.play(soundMap.get("CLICK_RAW"), 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * Resets the round: unlocks input, picks the target, starts its audio, hides feedback, and
     * refills all four cards.
     */
    private void nextQuestion() {
        if (fruits.isEmpty()) {
            return;
        }
        // Clearing the lock here is what lets taps through again after onAnimationEnd calls this
        // method.
        inputLocked = false;
        // Drawn with replacement, so the same fruit can come up twice in a row.
        currentFruit = fruits.get(random.nextInt(fruits.size()));
        fruitNameText.setText(currentFruit.name + "？");
        // Starts with the prompt; the completion listener then switches to currentFruit.key.
        currentSoundKey = "qingwennayigeshi";
        playFruitAudio(currentSoundKey);
        // Stops any leftover feedback animation before hiding the image, so it does not reappear
        // partway through.
        resultImage.clearAnimation();
        resultImage.setVisibility(View.GONE);

        // pickOptions always returns four items, so every slot of the arrays is overwritten.
        List<FruitItem> options = pickOptions(currentFruit);
        for (int i = 0; i < options.size(); i++) {
            FruitItem item = options.get(i);
            Bitmap bitmap = AssetLoader.loadBitmap(this, item.imagePath);
            optionImages[i].setImageBitmap(bitmap);
            // The tag holds the display name, which onOptionChosen compares with currentFruit.name
            // to judge the answer.
            optionCards[i].setTag(item.name);
            optionCards[i].setEnabled(true);
            optionCards[i].setCardBackgroundColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Returns four distinct fruits including correct, in random order.
     */
    private List<FruitItem> pickOptions(FruitItem correct) {
        LinkedHashSet<Integer> selected = new LinkedHashSet<Integer>();
        // FruitItem has no equals override, so indexOf matches by reference; correct must be an
        // instance from this list, which nextQuestion guarantees.
        selected.add(fruits.indexOf(correct));
        // The set drops repeated indexes, so the loop keeps drawing until four distinct ones
        // exist; with fewer than four fruits it would never end.
        while (selected.size() < 4) {
            selected.add(random.nextInt(fruits.size()));
        }
        List<FruitItem> options = new ArrayList<FruitItem>();
        for (Integer index : selected) {
            options.add(fruits.get(index));
        }
        // Shuffling after selection places the correct answer in a random slot instead of always
        // first.
        Collections.shuffle(options, random);
        return options;
    }

    /**
     * Judges a tapped card, disables input, and starts the feedback animation whose end leads to
     * the next question.
     */
    private void onOptionChosen(CardView card) {
        // Counted whether right or wrong, so wrong answers also use up the free answers checked in
        // onClick.
        answerCount++;
        String chosenName = (String) card.getTag();
        boolean correct = currentFruit != null && currentFruit.name.equals(chosenName);

        // Disabling the cards adds a second barrier next to inputLocked until nextQuestion
        // re-enables them.
        for (CardView optionCard : optionCards) {
            optionCard.setEnabled(false);
        }

        resultImage.setVisibility(View.VISIBLE);
        if (correct) {
            resultImage.setImageResource(R.drawable.game_feedback_correct);
            app.playSound("DA_DUI_LE_RAW");
            resultListener.onAnswer(true);
        } else {
            resultImage.setImageResource(R.drawable.game_feedback_incorrect);
            app.playSound("WRONG_RAW");
            resultListener.onAnswer(false);
        }

        // Must be set before startAnimation so onAnimationStart and onAnimationEnd have the view
        // to show and hide.
        resultListener.setFeedbackView(resultImage);
        resultImage.startAnimation(resultAnimation);
    }

    /**
     * Plays audioName.mp3 from the app's files directory, first copying it from assets when
     * missing: the prompt from audio/animal_name with a .cwd source, fruit clips from
     * images/fruits/audio with a .bce source.
     */
    private void playFruitAudio(String audioName) {
        try {
            String audioDir = getFilesDir().getAbsolutePath();
            String audioPath = audioDir + File.separator + audioName + ".mp3";
            File audioFile = new File(audioPath);
            // The copy happens once per clip; later rounds find the file and skip straight to
            // playback.
            if (!audioFile.exists()) {
                if ("qingwennayigeshi".equals(audioName)) {
                    AssetCopier.copy(this, "audio/animal_name/" + audioName + ".cwd", audioName + ".mp3");
                } else {
                    AssetCopier.copy(this, "images/fruits/audio/" + audioName + ".bce", audioName + ".mp3");
                }
            }
            // reset() is needed because the player may still hold the previous clip; setDataSource
            // fails on a player that is not idle.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the upgrade dialog in code: icon, title, a three-row benefits list, and two
     * equal-width buttons; padding and size values are raw pixels.
     */
    private void showVipDialog() {
        AlertDialog.Builder absB = new AlertDialog.Builder(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);

        TextView crownIcon = new TextView(this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32);
        crownIcon.setGravity(Gravity.CENTER);
        mainLayout.addView(crownIcon);

        TextView titleView = new TextView(this);
        titleView.setText(R.string.purchase_vip_tip);
        titleView.setTextSize(20);
        titleView.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleView.setPadding(0, 24, 0, 32);
        mainLayout.addView(titleView);

        TextView interestTitle = new TextView(this);
        interestTitle.setText(R.string.vip_interest_tip);
        interestTitle.setTextSize(16);
        interestTitle.setTextColor(Color.BLACK);
        interestTitle.setGravity(Gravity.LEFT);
        interestTitle.setPadding(0, 8, 0, 8);
        mainLayout.addView(interestTitle);

        LinearLayout listBg = new LinearLayout(this);
        listBg.setOrientation(LinearLayout.VERTICAL);
        android.graphics.drawable.GradientDrawable bgDrawable = new android.graphics.drawable.GradientDrawable();
        bgDrawable.setColor(getResources().getColor(R.color.card_bg_color, null));
        bgDrawable.setCornerRadius(30);
        bgDrawable.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        listBg.setBackground(bgDrawable);
        listBg.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.setMargins(0, 32, 0, 32);
        listBg.setLayoutParams(listParams);

        // Each row pairs an emoji icon with a string resource; adding a row needs only a new array
        // entry.
        String[][] items = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] item : items) {
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(0, 15, 0, 15);

            TextView iconView = new TextView(this);
            iconView.setText(item[0]);
            iconView.setTextSize(20);
            iconView.setPadding(0, 0, 20, 0);
            itemLayout.addView(iconView);

            TextView textView = new TextView(this);
            textView.setText(item[1]);
            textView.setTextSize(20);
            textView.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            itemLayout.addView(textView);

            listBg.addView(itemLayout);
        }
        mainLayout.addView(listBg);

        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setPadding(0, 20, 0, 0);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayout.setLayoutParams(btnLayoutParams);

        Button thinkAgainBtn = new Button(this);
        thinkAgainBtn.setText(R.string.think_again);
        thinkAgainBtn.setTextSize(15);
        thinkAgainBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        android.graphics.drawable.GradientDrawable grayButton = new android.graphics.drawable.GradientDrawable();
        grayButton.setColor(Color.WHITE);
        grayButton.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        grayButton.setCornerRadius(40);
        thinkAgainBtn.setBackground(grayButton);
        // Width 0 with weight 1 gives both buttons equal halves of the row at a fixed 120 px
        // height.
        LinearLayout.LayoutParams grayParams = new LinearLayout.LayoutParams(0, 120, 1.0f);
        grayParams.setMargins(10, 0, 20, 0);
        thinkAgainBtn.setLayoutParams(grayParams);
        btnLayout.addView(thinkAgainBtn);

        Button purchaseBtn = new Button(this);
        purchaseBtn.setText(R.string.purchase_vip_now);
        purchaseBtn.setTextSize(15);
        purchaseBtn.setTextColor(Color.WHITE);
        purchaseBtn.setTypeface(null, android.graphics.Typeface.BOLD);
        android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                }
        );
        gradientDrawable.setCornerRadius(40);
        purchaseBtn.setBackground(gradientDrawable);
        LinearLayout.LayoutParams purchaseBtnParams = new LinearLayout.LayoutParams(0, 120, 1.0f);
        purchaseBtnParams.setMargins(20, 0, 10, 0);
        purchaseBtn.setLayoutParams(purchaseBtnParams);
        btnLayout.addView(purchaseBtn);

        mainLayout.addView(btnLayout);

        absB.setView(mainLayout);
        absB.setCancelable(true);

        // The click handlers are attached after create() because they must capture the dialog
        // instance to dismiss it.
        final AlertDialog dialog = absB.create();
        dialog.show();

        // The window background is replaced after show(), and the null check guards against a
        // dialog with no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        thinkAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Closes the dialog and opens SetActivity; the quiz activity stays on the back stack.
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FruitGuessingActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Entry point for all taps; the real work runs inside the ClickGuard callback, with the lock
     * already set.
     */
    @Override
    public void onClick(View v) {
        // Played before the lock check, so even ignored taps make a click sound.
        playClickSound();
        if (inputLocked) {
            return;
        }
        // Locked before handing off so a rapid second tap returns early; every path below either
        // clears it or leaves it to nextQuestion.
        inputLocked = true;
        final int clickedId = v.getId();
        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public void onClick() {
                // The back button shares this handler, so its id is checked first and it never
                // reaches the answer logic.
                if (clickedId == R.id.iv_back) {
                    finish();
                    inputLocked = false;
                    return;
                }

                // Without VIP days left, only the first few answers are allowed
                int n = PrefsUtil.getInt(FruitGuessingActivity.this, "VIP_LEFT_DAYS", 0);
                // answerCount is checked before onOptionChosen increments it: values 0, 1 and 2
                // pass, so without VIP days three answers are allowed and the fourth opens the
                // dialog.
                if (n > 0 || answerCount <= 2) {
                    onOptionChosen((CardView) v);
                } else {
                    // Unlocks before showing the dialog so the user can tap again after closing
                    // it; the round is left unanswered.
                    inputLocked = false;
                    showVipDialog();
                }
            }
        });
    }

    /**
     * Hides the feedback view and advances the quiz when the result animation ends; one instance
     * is reused for every round.
     */
    private final class ResultListener implements Animation.AnimationListener {
        private View feedbackView;

        void setFeedbackView(View view) {
            feedbackView = view;
        }

        /**
         * Called for both outcomes but has no body, so it currently changes nothing.
         */
        void onAnswer(boolean correct) {
        }

        /**
         * Makes the view visible again at start, since the same view is hidden at the end of each
         * round.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            if (feedbackView != null) {
                feedbackView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Ending the animation is the only route from an answer to the next question; if it never
         * ends, input stays locked.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (feedbackView != null) {
                feedbackView.setVisibility(View.GONE);
            }
            // nextQuestion also clears inputLocked and re-enables the cards, finishing the round.
            nextQuestion();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
