/*
 * Runs a picture quiz in which a fruit image is shown and the child picks its name from four
 * colored buttons. onCreate fills a fixed fruit list, lays out the views, then asks the first
 * question. Each question plays a spoken prompt, picks a random fruit and fills the four buttons
 * with a shuffled set of names. A tap plays a right or wrong sound and runs a fade on a result
 * image, and the end of that fade loads the next question. The answering flag is shared by the
 * click handler and the animation listener so only one answer is taken per question, and after
 * three answers a non-member gets a membership dialog instead.
 */
package com.torririx.earlyeducationkindergarden.activity.fruit;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class FruitRecognitionQuizActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * The application object owns the SoundPool and the name-to-sound-id map, so ids loaded here
     * stay in that shared map after this activity is gone.
     */
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    /**
     * Created in initViews and released in onDestroy; it plays the spoken prompt that playAudio
     * prepares from the files directory.
     */
    private android.media.MediaPlayer mediaPlayer;
    private Animation resultAnimation;
    private ResultAnimationListener resultListener;

    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView fruitImage;
    private ImageView resultImage;
    private TextView questionTitle;
    private TextView option1;
    private TextView option2;
    private TextView option3;
    private TextView option4;
    /**
     * optionViews[i] and optionLayouts[i] refer to the same button, so an index chosen for text is
     * also the index whose tag holds that name.
     */
    private TextView[] optionViews;
    private RelativeLayout[] optionLayouts;

    private final List<FruitItem> fruits = new ArrayList<>();
    private final Random random = new Random();

    private FruitItem currentFruit;
    /**
     * Counts answers given in this activity instance; onClick reads it to decide when to show the
     * membership dialog.
     */
    private int answerCount;
    /**
     * True from the moment a tap is accepted until the result animation ends, so taps during the
     * feedback fade are ignored.
     */
    private boolean answering;

    /**
     * One quiz entry: the display name, which is also the answer text compared against a button's
     * tag, and the asset path of its picture.
     */
    private static final class FruitItem {
        final String name;
        final String imagePath;

        FruitItem(String name, String imagePath) {
            this.name = name;
            this.imagePath = imagePath;
        }
    }

    /**
     * Drives the result image during the feedback fade and moves the quiz on when the fade ends.
     */
    private final class ResultAnimationListener implements Animation.AnimationListener {

        private View view;
        /**
         * Must be called before the animation starts, because onAnimationStart and onAnimationEnd
         * use this view and it starts out null.
         */
        public void setTargetView(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
            nextQuestion();
            answering = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnswered(boolean correct) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fruit_recognition_quiz);
        initResources();
        loadFruits();
        initViews();
        nextQuestion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in initViews and nulls the field so nothing uses the
        // released instance.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initResources() {
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
    }

    private void loadFruits() {
        // Resets the member-check counter together with the list, so each new quiz screen starts
        // at zero answers.
        answerCount = 0;

        // Twenty entries with distinct names; buildOptions needs at least four distinct names or
        // its loop cannot reach four options.
        fruits.add(new FruitItem("苹果", "images/fruits/apple.ekg"));
        fruits.add(new FruitItem("香蕉", "images/fruits/banana.ekg"));
        fruits.add(new FruitItem("橙子", "images/fruits/orange.ekg"));
        fruits.add(new FruitItem("葡萄", "images/fruits/grape.ekg"));
        fruits.add(new FruitItem("草莓", "images/fruits/strawberry.ekg"));
        fruits.add(new FruitItem("西瓜", "images/fruits/watermelon.ekg"));
        fruits.add(new FruitItem("梨", "images/fruits/pear.ekg"));
        fruits.add(new FruitItem("桃子", "images/fruits/peach.ekg"));
        fruits.add(new FruitItem("菠萝", "images/fruits/pineapple.ekg"));
        fruits.add(new FruitItem("芒果", "images/fruits/mango.ekg"));
        fruits.add(new FruitItem("樱桃", "images/fruits/cherry.ekg"));
        fruits.add(new FruitItem("柠檬", "images/fruits/lemon.ekg"));
        fruits.add(new FruitItem("猕猴桃", "images/fruits/kiwi.ekg"));
        fruits.add(new FruitItem("蓝莓", "images/fruits/blueberry.ekg"));
        fruits.add(new FruitItem("哈密瓜", "images/fruits/hami_melon.ekg"));
        fruits.add(new FruitItem("木瓜", "images/fruits/papaya.ekg"));
        fruits.add(new FruitItem("石榴", "images/fruits/pomegranate.ekg"));
        fruits.add(new FruitItem("椰子", "images/fruits/coconut.ekg"));
        fruits.add(new FruitItem("火龙果", "images/fruits/dragon_fruit.ekg"));
        fruits.add(new FruitItem("荔枝", "images/fruits/lychee.ekg"));
    }

    private void initViews() {
        // Playback starts in the prepared listener below rather than in playAudio, which only
        // resets, sets the source and prepares.
        mediaPlayer = new android.media.MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer player) {
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer player) {
            }
        });
        rootLayout = findViewById(R.id.rl_root);
        backButton = findViewById(R.id.iv_back);
        fruitImage = findViewById(R.id.iv_fruit);
        resultImage = findViewById(R.id.iv_result);
        questionTitle = findViewById(R.id.tv_question_title);
        option1 = findViewById(R.id.tv_option_1);
        option2 = findViewById(R.id.tv_option_2);
        option3 = findViewById(R.id.tv_option_3);
        option4 = findViewById(R.id.tv_option_4);
        RelativeLayout layout1 = findViewById(R.id.rl_option_1);
        RelativeLayout layout2 = findViewById(R.id.rl_option_2);
        RelativeLayout layout3 = findViewById(R.id.rl_option_3);
        RelativeLayout layout4 = findViewById(R.id.rl_option_4);

        layout1.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_orange.ekg"));
        layout2.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_green.ekg"));
        layout3.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_pink.ekg"));
        layout4.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_blue.ekg"));

        int gap = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Three gaps are taken from the screen width and the rest is split in half for a
        // two-column grid; for example a 1080 px screen with a 16 px gap gives (1080 − 48) / 2 =
        // 516 px wide.
        int width = (int) ((ScreenUtils.getScreenWidth(this) - (gap * 3)) / 2F);
        // Keeps the button background's 300:154 shape; with width 516 this gives 516 × 154 / 300 =
        // 264.88, truncated to 264 px.
        int height = (int) (width * 154 / 300F);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height);
        // Only the left-column buttons (1 and 3) share these params and get the right margin,
        // which forms the middle gap; the right-column buttons get params2 with no margin.
        params1.rightMargin = gap;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, height);
        layout1.setLayoutParams(params1);
        layout3.setLayoutParams(params1);
        layout2.setLayoutParams(params2);
        layout4.setLayoutParams(params2);

        optionViews = new TextView[]{option1, option2, option3, option4};
        optionLayouts = new RelativeLayout[]{layout1, layout2, layout3, layout4};

        rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
        backButton.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        backButton.setOnClickListener(this);

        // Loads the correct-answer sound only when the shared map has no usable id, where 0 counts
        // as not loaded, and stores the new id back so later screens reuse it.
        if (!soundIds.containsKey("DA_DUI_LE_RAW") || soundIds.get("DA_DUI_LE_RAW") == 0) {
            soundIds.put("DA_DUI_LE_RAW", soundPool.load(this, R.raw.daduile, 1));
        }
        if (!soundIds.containsKey("WRONG_RAW") || soundIds.get("WRONG_RAW") == 0) {
            soundIds.put("WRONG_RAW", soundPool.load(this, R.raw.wrong, 1));
        }
        resultAnimation = AnimationUtils.loadAnimation(this, R.anim.animal_answer_anim_alpha_gone);
        resultListener = new ResultAnimationListener();
        resultAnimation.setAnimationListener(resultListener);

        // Only the option containers get this listener, not the inner TextViews, so onAnswerChosen
        // can cast the clicked view to RelativeLayout and read its tag.
        for (int i = 0; i < optionViews.length; i++) {
            optionLayouts[i].setOnClickListener(this);
        }
    }

    private void playClickSound() {
        // Unlike the answer sounds, the click sound is never loaded here; it plays only if another
        // part of the app already put a non-zero CLICK_RAW id in the shared map.
        if (soundIds != null && soundPool != null) {
            if (soundIds.containsKey("CLICK_RAW") && soundIds.get("CLICK_RAW") != 0) {
                soundPool.play(soundIds.get("CLICK_RAW"), 1F, 1F, 0, 0, 1F);
            }
        }
    }

    private void playAudio(String audioName) {
        try {
            // The prompt is played from the app's files directory as audioName.mp3; when that file
            // is missing it is first copied from the matching .bce asset, so only the first call
            // per name copies.
            String filePath = getFilesDir().getAbsolutePath() + File.separator + audioName + ".mp3";
            if (!new File(filePath).exists()) {
                AssetCopier.copy(FruitRecognitionQuizActivity.this, "images/fruits/audio/" + audioName + ".bce", audioName + ".mp3");
            }
            // reset puts the player back into its idle state so it can take a new data source
            // whatever it was doing before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the membership dialog entirely in code: crown, title, subtitle, a rounded card of
     * three benefit rows and two equal-width buttons; padding and sizes passed as bare numbers are
     * pixels.
     */
    private void showVipDialog() {
        // 创建自定义布局的对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 构建自定义布局
        android.widget.LinearLayout dialogLayout = new android.widget.LinearLayout(this);
        dialogLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        dialogLayout.setGravity(android.view.Gravity.CENTER);
        // setPadding takes raw pixels, so this spacing looks different on screens of different
        // density.
        dialogLayout.setPadding(80, 48, 80, 50);

        // 皇冠图标
        android.widget.TextView crownIcon = new android.widget.TextView(this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32);
        crownIcon.setGravity(android.view.Gravity.CENTER);
        dialogLayout.addView(crownIcon);

        // 标题
        android.widget.TextView titleText = new android.widget.TextView(this);
        titleText.setText(R.string.purchase_vip_tip);
        titleText.setTextSize(20);
        titleText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleText.setGravity(android.view.Gravity.CENTER);
        titleText.setTypeface(null, android.graphics.Typeface.BOLD);
        titleText.setPadding(0, 24, 0, 32);
        dialogLayout.addView(titleText);

        // 副标题
        android.widget.TextView subtitleText = new android.widget.TextView(this);
        subtitleText.setText(R.string.vip_interest_tip);
        subtitleText.setTextSize(16);
        subtitleText.setTextColor(android.graphics.Color.BLACK);
        subtitleText.setGravity(android.view.Gravity.LEFT);
        subtitleText.setPadding(0, 8, 0, 8);
        dialogLayout.addView(subtitleText);

        // 权益列表容器
        android.widget.LinearLayout benefitsContainer = new android.widget.LinearLayout(this);
        benefitsContainer.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.graphics.drawable.GradientDrawable containerShape = new android.graphics.drawable.GradientDrawable();
        containerShape.setColor(getResources().getColor(R.color.card_bg_color, null));
        containerShape.setCornerRadius(30);
        containerShape.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        benefitsContainer.setBackground(containerShape);
        benefitsContainer.setPadding(40, 30, 40, 30);
        android.widget.LinearLayout.LayoutParams benefitsParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        benefitsParams.setMargins(0, 32, 0, 32);
        benefitsContainer.setLayoutParams(benefitsParams);

        // 权益列表项
        String[][] benefits = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };
        // Each row is an icon TextView followed by a text TextView laid out horizontally, so the
        // icon keeps its own padding from the text.
        for (String[] benefit : benefits) {
            android.widget.LinearLayout benefitItem = new android.widget.LinearLayout(this);
            benefitItem.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            benefitItem.setGravity(android.view.Gravity.CENTER_VERTICAL);
            benefitItem.setPadding(0, 15, 0, 15);

            android.widget.TextView iconText = new android.widget.TextView(this);
            iconText.setText(benefit[0]);
            iconText.setTextSize(20);
            iconText.setPadding(0, 0, 20, 0);
            benefitItem.addView(iconText);

            android.widget.TextView textText = new android.widget.TextView(this);
            textText.setText(benefit[1]);
            textText.setTextSize(20);
            textText.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            benefitItem.addView(textText);

            benefitsContainer.addView(benefitItem);
        }
        dialogLayout.addView(benefitsContainer);

        // 按钮容器
        android.widget.LinearLayout buttonLayout = new android.widget.LinearLayout(this);
        buttonLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(android.view.Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

        // 暂不开通按钮
        android.widget.Button thinkAgainBtn = new android.widget.Button(this);
        thinkAgainBtn.setText(R.string.think_again);
        thinkAgainBtn.setTextSize(15);
        thinkAgainBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        android.graphics.drawable.GradientDrawable thinkAgainShape = new android.graphics.drawable.GradientDrawable();
        thinkAgainShape.setColor(android.graphics.Color.WHITE);
        thinkAgainShape.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        thinkAgainShape.setCornerRadius(40);
        thinkAgainBtn.setBackground(thinkAgainShape);
        // Width 0 with weight 1 on both buttons makes them split the row equally, each 120 px
        // tall.
        android.widget.LinearLayout.LayoutParams thinkAgainParams = new android.widget.LinearLayout.LayoutParams(
                0,
                120,
                1);
        thinkAgainParams.setMargins(10,0,20,0);
        thinkAgainBtn.setLayoutParams( thinkAgainParams);
        buttonLayout.addView(thinkAgainBtn);

        // 立即开通按钮
        android.widget.Button vipNowBtn = new android.widget.Button(this);
        vipNowBtn.setText(R.string.purchase_vip_now);
        vipNowBtn.setTextSize(15);
        vipNowBtn.setTextColor(android.graphics.Color.WHITE);
        vipNowBtn.setTypeface(null, android.graphics.Typeface.BOLD);
        android.graphics.drawable.GradientDrawable vipNowShape = new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                });
        vipNowShape.setCornerRadius(40);
        vipNowBtn.setBackground(vipNowShape);
        android.widget.LinearLayout.LayoutParams vipNowParams = new android.widget.LinearLayout.LayoutParams(
                0,
                120,
                1);
        vipNowParams.setMargins(20,0,10,0);
        vipNowBtn.setLayoutParams(vipNowParams);
        buttonLayout.addView(vipNowBtn);

        dialogLayout.addView(buttonLayout);

        // 设置对话框
        builder.setView(dialogLayout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // 设置对话框圆角背景
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }


        // 设置按钮点击事件
        thinkAgainBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });

        vipNowBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Dismisses first so the dialog does not stay attached to this activity while
                // SetActivity opens.
                dialog.dismiss();
                startActivity(new Intent(FruitRecognitionQuizActivity.this, SetActivity.class));
            }
        });
    }

    private void nextQuestion() {
        // With an empty list there is nothing to ask, so the screen keeps its current content.
        if (fruits.isEmpty()) {
            return;
        }
        playAudio("zheshishenmefruit");
        answering = false;
        // Picks with replacement, so the same fruit can come up twice in a row.
        currentFruit = fruits.get(random.nextInt(fruits.size()));
        questionTitle.setText(getString(R.string.fruit_quiz_question_title));
        // Clears any running fade before hiding the result image, so a leftover animation cannot
        // make it visible again.
        resultImage.clearAnimation();
        resultImage.setVisibility(View.GONE);

        Bitmap bitmap = AssetLoader.loadBitmap(this, currentFruit.imagePath);
        fruitImage.setImageBitmap(bitmap);

        List<String> options = buildOptions(currentFruit.name);
        for (int i = 0; i < optionViews.length; i++) {
            // The tag carries the option's name so onAnswerChosen can compare names without
            // reading the TextView back.
            optionViews[i].setText(options.get(i));
            optionLayouts[i].setTag(options.get(i));
        }
    }

    private List<String> buildOptions(String correctName) {
        // A LinkedHashSet drops repeated random picks, including a second pick of the correct
        // name, so the loop runs until four distinct names exist.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.add(correctName);
        while (set.size() < 4) {
            set.add(fruits.get(random.nextInt(fruits.size())).name);
        }
        List<String> list = new ArrayList<>(set);
        // Shuffling is needed because the correct name was added first; without it the answer
        // would always be on the first button.
        Collections.shuffle(list, random);
        return list;
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before the answering check, so a tap that is ignored still makes a
        // sound.
        playClickSound();
        final int id = v.getId();
        if (answering) {
            return;
        }
        // The flag is set before the guarded callback, so a second tap that arrives before the
        // callback runs is already blocked.
        answering = true;
        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public  void onClick(){
                if (id == R.id.iv_back) {
                    finish();
                    // Clears the flag on the back path because no result animation will run to
                    // clear it.
                    answering = false;
                    return;
                }
                // 非会员答题超过次数后提示开通会员
                if( PrefsUtil.getInt(FruitRecognitionQuizActivity.this, "VIP_LEFT_DAYS",0) <= 0 && answerCount > 2 ){
                    // The flag is cleared here because no result animation will run, so the child
                    // can still close the dialog and tap again.
                    answering = false;
                    showVipDialog();
                    return;
                }
                onAnswerChosen((RelativeLayout) v);
            }
        });
    }

    private void onAnswerChosen(RelativeLayout view) {
        // Counted before grading, so wrong answers count toward the membership limit as well.
        answerCount++;
        String selectedName = (String) view.getTag();
        // Compares the tag set in nextQuestion with the current fruit's name; a null currentFruit
        // counts as wrong.
        boolean correct = currentFruit != null && currentFruit.name.equals(selectedName);
        resultImage.setVisibility(View.VISIBLE);
        if (correct) {
            resultImage.setImageResource(R.drawable.game_feedback_correct);
            app.playSound("DA_DUI_LE_RAW");
            resultListener.onAnswered(true);
        } else {
            resultImage.setImageResource(R.drawable.game_feedback_incorrect);
            app.playSound("WRONG_RAW");
            resultListener.onAnswered(false);
        }
        // The target view is set before startAnimation so the listener's start callback has a view
        // to show.
        resultListener.setTargetView(resultImage);
        resultImage.startAnimation(resultAnimation);
    }
}
