/*
 * Runs a ten-question arithmetic quiz on one screen, taking the operator from an int intent extra
 * or drawing one at random for each question, and shows a banner ad beneath it. onCreate binds the
 * views, shows the first question, loads the two feedback sounds and requests the ad.
 * generateQuestion writes the operands and four answer choices, stores each choice as its button's
 * tag and keeps the right value in correctAnswer. onClick compares the tapped tag with
 * correctAnswer and starts the shared feedback animation, whose end callback advances
 * answeredCount, the progress bar and the next question. After the tenth answer a Handler message
 * opens the result screen, and onActivityResult either resets the round or finishes.
 */
package com.torririx.earlyeducationkindergarden.activity.math;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import ad.AdManager;
import listener.ClickCallback;
import config.AdConfig;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Interface for calculation exercises.
 * A single activity handles addition, subtraction, multiplication and division.
 */
public class CalculationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the launching screen passes the operator; onCreate reads it
     * with -1 as the default.
     */
    private static final String OPERATOR = "OPERATOR";

    /**
     * Request code used when launching the result screen; onActivityResult switches only on
     * resultCode, not on this value.
     */
    private static final int REQUEST_CODE_RESULT = 1;

    /**
     * Operator codes 0 to 3, used by requestedOperator and operatorType; generateQuestion uses
     * OPERATOR_DIVISION + 1 as the random bound so that all four codes can be drawn.
     */
    private static final int OPERATOR_ADDITION = 0;
    private static final int OPERATOR_SUBTRACTION = 1;
    private static final int OPERATOR_MULTIPLICATION = 2;
    private static final int OPERATOR_DIVISION = 3;

    /**
     * Signs shown between the two number views, padded with a space on each side: fullwidth plus,
     * fullwidth minus, multiplication sign and division sign.
     */
    private static final String OPERATOR_ADDITION_STRING = " \uff0b ";
    private static final String OPERATOR_SUBTRACTION_STRING = " \uff0d ";
    private static final String OPERATOR_MULTIPLICATION_STRING = " \u00d7 ";
    private static final String OPERATOR_DIVISION_STRING = " \u00f7 ";

    /**
     * Message.what value that onAnimationEnd sends to resultHandler after the tenth answer.
     */
    private static final int MESSAGE_ON_EXAM_COMPLETED = 0;

    /**
     * Keys into the sound map taken from the application; onCreate loads the matching raw sounds
     * under them when they are missing or mapped to 0.
     */
    private static final String RIGHT_SOUND = "RIGHT_RAW";
    private static final String WRONG_SOUND = "WRONG_RAW";

    // Number of questions in one exam
    private static final int TOTAL_ANSWER_NUM_IN_EXAM = 10;

    // Progress bar step per answered question
    private static final int MAX_ANSWER_INTERVAL = 20;

    // Answer buttons
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;

    // The fourth answer button
    private Button enterButton;

    // Operator used for the current question
    private int operatorType;

    // The common image for the feedback animation
    private ImageView feedbackImage;

    // The question
    private TextView num1Text;
    private TextView operatorText;
    private TextView num2Text;

    /**
     * Result of the question on screen; onClick compares each tapped button's Integer tag with it.
     */
    private int correctAnswer;

    // Total number of correct answer in one exam
    private int rightAnswerCount;

    // Number of answered questions in the current exam so far
    private int answeredCount;

    // The feedback animation when user clicks on one of the answer buttons
    private Animation feedbackAnimation;
    /**
     * The single listener attached to feedbackAnimation in onCreate; onClick sets its target
     * before every start.
     */
    private FeedbackAnimationListener feedbackListener;

    // Reference to progress bar and text
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Assigned in onCreate only after the first question is generated, so generateQuestion must
     * not use it.
     */
    private EarlyEducationApp app;

    // References to sound
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;

    /**
     * Which operator we were requested to generate and display questions for
     * upon the creation of this activity.
     */
    private int requestedOperator = -1;

    /**
     * Handler used to handle exam related messages
     */
    private Handler resultHandler = new Handler() {

        // The Handler is created with no arguments during field initialisation, so it posts to the
        // looper of the thread that constructed the activity. Sending a message rather than
        // starting the activity directly lets the result screen open after onAnimationEnd has
        // returned.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_ON_EXAM_COMPLETED:

                    // Go to ExamResultDialogActivity
                    Intent intent = new Intent(CalculationActivity.this, ExamResultDialogActivity.class);
                    // answeredCount is 10 when the message comes from onAnimationEnd, and
                    // rightAnswerCount holds the number of correct taps in this round.
                    intent.putExtra("EXAM_TITLE_COUNT", answeredCount);
                    intent.putExtra("RIGHT_ANSWER_COUNT", rightAnswerCount);
                    // Started for a result so that onActivityResult receives the user's choice to
                    // retry or to leave.
                    startActivityForResult(intent, REQUEST_CODE_RESULT);

                    break;
            }
        }

    };

    // ---------- 事件 ----------

    /**
     * Called when the result dialog returns to this activity.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER (value 1) starts a new round and 2 finishes the screen; any other
        // code, including RESULT_CANCELED, changes nothing and leaves the finished round on
        // screen.
        switch (resultCode) {
            case Activity.RESULT_FIRST_USER:
                // Restart the exam
                rightAnswerCount = 0;
                answeredCount = 0;
                // The bar and its label are reset together with the counters, otherwise the bar
                // would stay at 200 of 200 while the new round counts from 0.
                progressBar.setProgress(0);
                progressText.setText(answeredCount + "/" + TOTAL_ANSWER_NUM_IN_EXAM);
                generateQuestion();
                break;
            // The result screen's exit button returns 2.
            case 2:
                // User selects to back to home, finish the current activity
                finish();
                break;
        }
    }

    /**
     * Handler to handle answer selections.
     * <p/>
     * Non-VIP users get the VIP dialog once more than two questions have been answered.
     * Otherwise this handler checks if the selected button holds the correct answer,
     * plays the matching sound and starts the feedback animation.
     */
    @Override
    public void onClick(View v) {

        // The click sound plays before ClickGuard.guard is called, so it sounds on every tap,
        // whatever the guard does with it.
        app.playSound("CLICK_RAW");

        // The rest of the handling runs in the ClickCallback passed to ClickGuard.guard; v is used
        // inside that anonymous class, so it must stay effectively final.
        ClickGuard.guard(v, new ClickCallback() {

            @Override
            public void onClick() {
                // The back arrow shares this listener with the four answer buttons but carries no
                // tag, so it is handled before any tag is read.
                if (v.getId() == R.id.iv_back) {

                    onBackPressed();

                } else {

                    // Gate for users whose stored VIP_LEFT_DAYS is 0 or less. Because
                    // answeredCount counts finished questions, questions 1 to 3 (counts 0 to 2)
                    // are answered normally, and from question 4 on a tap opens the VIP dialog
                    // instead, without scoring or advancing.
                    if (PrefsUtil.getInt(CalculationActivity.this, "VIP_LEFT_DAYS", 0) <= 0 && answeredCount > 2) {

                        showVipDialog();
                        return;
                    }

                    // Tags hold the Integer choices set in generateQuestion, and the cast unboxes
                    // them for a numeric comparison. The four choices always differ, so exactly
                    // one button matches correctAnswer.
                    boolean isCorrect = (Integer) v.getTag() == correctAnswer;
                    if (isCorrect) {
                        rightAnswerCount++;
                    }

                    // Display the feedback animation
                    feedbackImage.setVisibility(View.VISIBLE);
                    // Play sound and show animation that corresponds to the correct or
                    // incorrect answer
                    if (isCorrect) {

                        // All four buttons are coloured at once, green for a right answer and
                        // black for a wrong one; onAnimationEnd restores the normal colour.
                        setAnswerTextColor(Color.GREEN);
                        // Full volume on both channels, priority 0, no loop and normal playback
                        // rate; the id is the one stored under the key in onCreate.
                        soundPool.play(soundIds.get(RIGHT_SOUND), 1.0f, 1.0f, 0, 0, 1.0f);
                        feedbackImage.setImageResource(R.drawable.game_feedback_correct);

                    } else {

                        setAnswerTextColor(Color.BLACK);
                        soundPool.play(soundIds.get(WRONG_SOUND), 1.0f, 1.0f, 0, 0, 1.0f);
                        feedbackImage.setImageResource(R.drawable.game_feedback_incorrect);

                    }
                    // The listener hides whatever view it holds when the animation ends, so the
                    // target is set before every start.
                    feedbackListener.setTarget(feedbackImage);
                    // Counting and moving to the next question happen only in onAnimationEnd, so
                    // nothing advances until this animation finishes.
                    feedbackImage.startAnimation(feedbackAnimation);
                }

            }
        });

    }

    // ---------- 基本 ----------

    /**
     * Called when this activity is created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_calculation);

        // All setup sits in one try block. If a step throws, every step after it is skipped and
        // the exception is only printed, which leaves the later fields null.
        try {
            RelativeLayout rl_root = (RelativeLayout) this.findViewById(R.id.rl_root);
            // The background and the back arrow image are loaded from asset files through
            // AssetLoader, not from resources.
            rl_root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));

            ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
            Bitmap iv_back_bitmap = AssetLoader.loadBitmap(this, "images/background/nav_back.ekg");
            iv_back.setImageBitmap(iv_back_bitmap);
            iv_back.setOnClickListener(this);

            TextView titleText = (TextView) findViewById(R.id.tv_title);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Ten questions times a step of 20 gives a maximum of 200, so each answered question
            // moves the bar by one tenth.
            progressBar.setMax(TOTAL_ANSWER_NUM_IN_EXAM * MAX_ANSWER_INTERVAL);
            progressText = (TextView) findViewById(R.id.tv_progress);
            // answeredCount is still 0 here, so the label starts as 0/10.
            progressText.setText(answeredCount + "/" + TOTAL_ANSWER_NUM_IN_EXAM);

            LinearLayout rl_blackborad = (LinearLayout) findViewById(R.id.rl_blackborad);

            answerButton1 = (Button) findViewById(R.id.btn1);
            answerButton1.setOnClickListener(this);
            answerButton2 = (Button) findViewById(R.id.btn2);
            answerButton2.setOnClickListener(this);
            answerButton3 = (Button) findViewById(R.id.btn3);
            answerButton3.setOnClickListener(this);
            enterButton = (Button) findViewById(R.id.btn_enter);
            feedbackImage = (ImageView) findViewById(R.id.iv);
            enterButton.setOnClickListener(this);
            num1Text = (TextView) findViewById(R.id.tv_num1);
            operatorText = (TextView) findViewById(R.id.tv_operator);
            num2Text = (TextView) findViewById(R.id.tv_num2);

            // The operator to show questions for; it also determines the title text.
            requestedOperator = this.getIntent().getIntExtra(OPERATOR, -1);

            // Generate a question based on the requested operator
            titleText.setText(getOperatorName());
            // The answer buttons and number views must be found first, because this call writes
            // their text and tags. A requested operator outside 0 to 3, including the default -1,
            // makes generateQuestion draw a new operator for every question and makes the title
            // show the combined name.
            generateQuestion();

            // Store this for faster access
            app = (EarlyEducationApp) getApplication();

            // Initialise audio
            soundPool = app.getSoundPool();
            soundIds = app.getSoundMap();
            // A sound is loaded only when its key is missing or mapped to 0, so an id already in
            // the map is reused instead of loading the raw file again.
            if (!soundIds.containsKey(RIGHT_SOUND) || soundIds.get(RIGHT_SOUND) == 0) {
                soundIds.put(RIGHT_SOUND, soundPool.load(this, R.raw.nizhenbang, 1));
            }
            if (!soundIds.containsKey(WRONG_SOUND) || soundIds.get(WRONG_SOUND) == 0) {
                soundIds.put(WRONG_SOUND, soundPool.load(this, R.raw.nicuole, 1));
            }

            // One animation instance serves all four buttons, and its listener drives the move to
            // the next question.
            feedbackAnimation = AnimationUtils.loadAnimation(this, R.anim.answer_anim_alpha_gone);
            feedbackListener = new FeedbackAnimationListener();
            feedbackAnimation.setAnimationListener(feedbackListener);

            if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
                bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
                // This block runs only when an express banner code id is configured; otherwise
                // bannerContainer and adNative stay null. The ad loader is created once and then
                // used by loadExpressAd.
                if (adNative == null) {
                    adNative = AdManager.get().createAdNative(this);
                }
                loadExpressAd(AdConfig.ttBannerCodeId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ---------- VIP ----------

    /**
     * Shows a dialog that asks the user to buy the VIP version.
     */
    private void showVipDialog() {

        // Construct the dialog interface programmatically
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Main container
        LinearLayout mainLayout = new LinearLayout(this);
        // The dialog content is built in code as a vertical column: a crown, a title, a subtitle,
        // a rounded feature box and a row with two buttons. Padding and margin values are in
        // pixels.
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);

        // Crown icon
        TextView crownIcon = new TextView(this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32.0f);
        crownIcon.setGravity(Gravity.CENTER);
        mainLayout.addView(crownIcon);

        // Main title
        TextView titleText = new TextView(this);
        titleText.setText(R.string.purchase_vip_tip);
        titleText.setTextSize(20.0f);
        titleText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setPadding(0, 24, 0, 32);
        mainLayout.addView(titleText);

        // Subtitle
        TextView subtitleText = new TextView(this);
        subtitleText.setText(R.string.vip_interest_tip);
        subtitleText.setTextSize(16.0f);
        subtitleText.setTextColor(Color.BLACK);
        subtitleText.setGravity(Gravity.LEFT);
        subtitleText.setPadding(0, 8, 0, 8);
        mainLayout.addView(subtitleText);

        // Container box for feature list with rounded corners
        LinearLayout featureBox = new LinearLayout(this);
        featureBox.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable boxBackground = new GradientDrawable();
        // The card fill, its 30 px corners and its 2 px outline colour come from colour resources.
        boxBackground.setColor(getResources().getColor(R.color.card_bg_color, null));
        boxBackground.setCornerRadius(30.0f);
        boxBackground.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        featureBox.setBackground(boxBackground);
        featureBox.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams featureBoxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        featureBoxParams.setMargins(0, 32, 0, 32);
        featureBox.setLayoutParams(featureBoxParams);

        // Add feature items
        String[][] features = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        // Adds one horizontal row for each entry in features, with the emoji from column 0
        // followed by the resource text from column 1.
        for (String[] feature : features) {
            LinearLayout featureRow = new LinearLayout(this);
            featureRow.setOrientation(LinearLayout.HORIZONTAL);
            featureRow.setGravity(Gravity.CENTER_VERTICAL);
            featureRow.setPadding(0, 15, 0, 15);

            TextView iconText = new TextView(this);
            iconText.setText(feature[0]);
            iconText.setTextSize(20.0f);
            iconText.setPadding(0, 0, 20, 0);
            featureRow.addView(iconText);

            TextView featureText = new TextView(this);
            featureText.setText(feature[1]);
            featureText.setTextSize(20.0f);
            featureText.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            featureRow.addView(featureText);

            featureBox.addView(featureRow);
        }

        mainLayout.addView(featureBox);

        // Buttons container
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // "Think Again" button
        Button cancelBtn = new Button(this);
        cancelBtn.setText(R.string.think_again);
        cancelBtn.setTextSize(15.0f);
        cancelBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable cancelBackground = new GradientDrawable();
        cancelBackground.setColor(Color.WHITE);
        cancelBackground.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        cancelBackground.setCornerRadius(40.0f);
        cancelBtn.setBackground(cancelBackground);
        // Both buttons have width 0 and weight 1, so they split the row equally; their height is a
        // fixed 120 px.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, 120, 1.0f);
        cancelParams.setMargins(10, 0, 20, 0);
        cancelBtn.setLayoutParams(cancelParams);
        buttonLayout.addView(cancelBtn);

        // "Purchase VIP Now" button with gradient
        Button confirmBtn = new Button(this);
        confirmBtn.setText(R.string.purchase_vip_now);
        confirmBtn.setTextSize(15.0f);
        confirmBtn.setTextColor(Color.WHITE);
        confirmBtn.setTypeface(null, Typeface.BOLD);
        // Left-to-right gradient between two colour resources, used as the purchase button's
        // background.
        GradientDrawable confirmBackground = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)}
        );
        confirmBackground.setCornerRadius(40.0f);
        confirmBtn.setBackground(confirmBackground);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, 120, 1.0f);
        confirmParams.setMargins(20, 0, 10, 0);
        confirmBtn.setLayoutParams(confirmParams);
        buttonLayout.addView(confirmBtn);

        mainLayout.addView(buttonLayout);

        builder.setView(mainLayout);
        // Besides Think Again, the dialog can also be closed with back or a touch outside it.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // The listeners are attached after show and use dialog inside anonymous classes, so the
        // local must stay effectively final.
        dialog.show();

        // Rounded dialog background
        if (dialog.getWindow() != null) {
            // The window exists only after show, so the rounded background is applied here behind
            // a null check.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Set button click listeners
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Dismisses first and then opens SetActivity over the quiz. The next answer tap shows this
        // dialog again as long as VIP_LEFT_DAYS stays 0 or less.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Open the settings screen to purchase VIP
                startActivity(new Intent(CalculationActivity.this, SetActivity.class));
            }
        });
    }

    // ---------- 问题 ----------

    /**
     * Generates a question for the current operator and shows it together with
     * four shuffled answer choices, one of which is correct.
     */
    private void generateQuestion() {

        // Generate the operator type based on the requested operator, if any
        if ((requestedOperator >= 0) && (requestedOperator <= 3)) {
            // A valid requested operator fixes the operator for every question in the round.
            operatorType = requestedOperator;
        } else {
            // nextInt(4) yields 0 to 3, one of the four operator codes.
            operatorType = new Random().nextInt(OPERATOR_DIVISION + 1);
        }

        // The left operand is drawn from 0 to 49; the range of the right operand depends on the
        // operator.
        final int MAX_NUMBER = 50;

        // Generate the left hand side of the expression
        int leftNumber = new Random().nextInt(MAX_NUMBER);

        int rightNumber;
        int desiredAnswer;

        // Starts as the division sign, and each case below replaces it with its own sign.
        String operatorString = OPERATOR_DIVISION_STRING;

        switch (operatorType) {

            case OPERATOR_ADDITION:

                // Addition: the right operand is 0 to 49, so the sum lies between 0 and 98.
                rightNumber = new Random().nextInt(MAX_NUMBER);
                desiredAnswer = leftNumber + rightNumber;

                operatorString = OPERATOR_ADDITION_STRING;

                break;

            case OPERATOR_SUBTRACTION:

                // Never larger than leftNumber, so the result is not negative
                rightNumber = new Random().nextInt(leftNumber + 1);
                // Example: a left operand of 7 draws the right operand from 0 to 7, so 7 − 5 gives
                // 2.
                desiredAnswer = leftNumber - rightNumber;

                operatorString = OPERATOR_SUBTRACTION_STRING;

                break;

            case OPERATOR_MULTIPLICATION:

                // Multiplication keeps the right operand to a single digit, 0 to 9, so the product
                // is at most 49 × 9 = 441.
                rightNumber = new Random().nextInt(10);
                desiredAnswer = leftNumber * rightNumber;

                operatorString = OPERATOR_MULTIPLICATION_STRING;

                break;

            case OPERATOR_DIVISION:

                // nextInt(leftNumber) needs a positive bound, so a left operand of 0 takes the
                // separate branch below.
                if (leftNumber != 0) {

                    // Pick a divisor; if it does not divide leftNumber exactly, search
                    // upwards or downwards (chosen at random) for one that does.
                    rightNumber = new Random().nextInt(leftNumber) + 1;
                    // Java requires a definite assignment before the branches; each path below
                    // overwrites this value.
                    desiredAnswer = 0;

                    // An exact division keeps the drawn divisor. A drawn divisor equal to
                    // leftNumber always lands here, so the searches below start from a divisor
                    // smaller than leftNumber.
                    if ((leftNumber % rightNumber) == 0) {

                        desiredAnswer = leftNumber / rightNumber;

                    } else if (new Random().nextInt(2) == 0) {

                        // Upward search: leftNumber divides itself, so the loop always stops, at
                        // worst on leftNumber with quotient 1. Example: 12 with 5 drawn moves up
                        // to 6, answer 2.
                        for (int divisor = rightNumber + 1; divisor <= leftNumber; divisor++) {
                            if ((leftNumber % divisor) == 0) {
                                rightNumber = divisor;
                                desiredAnswer = leftNumber / divisor;
                                break;
                            }
                        }

                    } else {

                        // Downward search: 1 divides every number, so the loop always stops, at
                        // worst on 1 with quotient leftNumber. Example: 12 with 5 drawn moves down
                        // to 4, answer 3.
                        for (int divisor = rightNumber - 1; divisor > 0; divisor--) {
                            if ((leftNumber % divisor) == 0) {
                                rightNumber = divisor;
                                desiredAnswer = leftNumber / divisor;
                                break;
                            }
                        }

                    }

                } else {

                    // 0 divided by a non-zero number
                    rightNumber = new Random().nextInt(MAX_NUMBER) + 1;
                    // The divisor is 1 to 50, so the question reads 0 ÷ n with answer 0.
                    desiredAnswer = 0;

                }

                break;

            default:

                rightNumber = 0;
                desiredAnswer = 0;
                operatorString = "";

                break;
        }

        // Kept for onClick, which compares each tapped button's tag with this value.
        correctAnswer = desiredAnswer;

        // One correct answer and three wrong ones near it
        List<Integer> answers = new ArrayList<>();
        // The three wrong choices fall in separate ranges: 1 to 3 below, 1 to 2 above and 3 to 4
        // above the answer, so all four values differ. Example: for 10 they can be 8, 12 and 13.
        // When the answer is 0, 1 or 2, the lower choice can be negative.
        answers.add(desiredAnswer);
        answers.add(desiredAnswer - 1 - new Random().nextInt(3));
        answers.add(desiredAnswer + 1 + new Random().nextInt(2));
        answers.add(desiredAnswer + 3 + new Random().nextInt(2));
        // Shuffling puts the correct value on a random one of the four buttons.
        Collections.shuffle(answers);

        // Display the question
        num1Text.setText(leftNumber + ""); // "+ ''" converts int to String
        num2Text.setText(rightNumber + ""); // "+ ''" converts int to String
        operatorText.setText(operatorString);

        // Display all the possible answers in shuffled order
        answerButton1.setText(answers.get(0) + ""); // "+ ''" converts int to String
        answerButton2.setText(answers.get(1) + ""); // "+ ''" converts int to String
        answerButton3.setText(answers.get(2) + ""); // "+ ''" converts int to String
        enterButton.setText(answers.get(3) + ""); // "+ ''" converts int to String

        // Store each values in the respective buttons.
        // This makes it easier to check if the correct answer was selected or not
        answerButton1.setTag(answers.get(0));
        answerButton2.setTag(answers.get(1));
        answerButton3.setTag(answers.get(2));
        enterButton.setTag(answers.get(3));

    }

    /**
     * Returns the title for the currently requested operator.
     *
     * @return the operator name shown at the top of the screen
     */
    private String getOperatorName() {

        // Switches on requestedOperator, not operatorType, so an operator drawn at random for each
        // question never changes the title.
        switch (requestedOperator) {

            case OPERATOR_ADDITION:
                return "加法";

            case OPERATOR_SUBTRACTION:
                return "减法";

            case OPERATOR_MULTIPLICATION:
                return "乘法";

            case OPERATOR_DIVISION:
                return "除法";

            default:
                break;
        }

        // Combined title for any value outside 0 to 3.
        return "加减乘除";
    }

    /**
     * Listener for the feedback animation, shared by all answer buttons.
     */
    private final class FeedbackAnimationListener implements Animation.AnimationListener {

        /**
         * The view hidden when the animation ends; onClick sets it to feedbackImage before each
         * start.
         */
        private View targetView;

        public void setTarget(View targetView) {
            this.targetView = targetView;
        }

        /**
         * Called when the feedback animation has come to an end.
         */
        @Override
        public void onAnimationEnd(Animation animation) {

            // Hide the feedback image we displayed and update exam progress
            targetView.setVisibility(View.GONE);

            // Restore text colours
            resetAnswerColors();

            // Go to the next question
            answeredCount++;

            // 更新进度条 (20 * 10 = 200)
            progressBar.setProgress(answeredCount * CalculationActivity.MAX_ANSWER_INTERVAL);
            // 更新进度文本 (0/10 ~ 10/10)
            progressText.setText(answeredCount + "/" + TOTAL_ANSWER_NUM_IN_EXAM);

            // 如果还没答满10题, 继续生成算式
            if (answeredCount < TOTAL_ANSWER_NUM_IN_EXAM) {
                // Only while fewer than 10 have been answered. After the tenth answer the last
                // question stays on screen while the result screen opens.
                generateQuestion();
            }

            // 答满10题
            if (answeredCount == TOTAL_ANSWER_NUM_IN_EXAM) {
                // The equality test sends the message exactly once per round; only
                // onActivityResult resets answeredCount.
                resultHandler.sendEmptyMessage(MESSAGE_ON_EXAM_COMPLETED);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Applies the given text colour to all answer buttons.
     */
    private void setAnswerTextColor(int color) {

        // Applied to all four buttons, whichever one was tapped.
        answerButton1.setTextColor(color);
        answerButton2.setTextColor(color);
        answerButton3.setTextColor(color);
        enterButton.setTextColor(color);
    }

    private void resetAnswerColors() {

        // The normal answer text colour, restored after every feedback animation.
        setAnswerTextColor(Color.rgb(19, 35, 56));
    }

    @Override
    protected void onDestroy() {

        // Releases the fallback banner and the loaded express ad when the screen is destroyed;
        // expressAd stays null if no ad ever arrived.
        super.onDestroy();
        this.destroyBanner();
        if (this.expressAd != null) {
            this.expressAd.destroy();
        }
    }

    private UnifiedBannerView createBannerView() {
        // Keeps one UnifiedBannerView per activity. An existing instance is returned unchanged;
        // otherwise a new one is built for the configured position id, added to bannerContainer
        // and returned.
        String APP_ID = AdConfig.gdtBannerPosId;

        // If the existing UnifiedBannerView is valid, return it directly
        if (bannerView != null) {
            return bannerView;
        }

        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }

        // Every callback of this listener is empty, so this screen does not react to the banner's
        // load results or clicks.
        bannerView = new UnifiedBannerView(
                this,
                APP_ID,
                new UnifiedBannerADListener() {

                    @Override
                    public void onNoAD(AdError adError) {
                    }

                    @Override
                    public void onADReceive() {
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADClosed() {
                    }

                    @Override
                    public void onADClicked() {
                    }

                    @Override
                    public void onADLeftApplication() {
                    }
                }
        );
        // Sized by getBannerLayoutParams to the 6.4:1 shape.
        bannerContainer.addView(bannerView, getBannerLayoutParams());
        return bannerView;
    }

    /**
     * Returns the layout parameters for the banner ad, with a 6.4:1 aspect ratio
     * limited by the screen width and the maximum banner height.
     *
     * @return layout parameters configured to the desired banner size
     */
    private FrameLayout.LayoutParams getBannerLayoutParams() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxHeightPx = getResources().getDimension(R.dimen.max_banner_height);
        // Example: on a 1080 px wide screen with a 150 px maximum, 1080 / 6.4 = 168.75 exceeds the
        // cap, so the height becomes 150 px and the width 6.4 × 150 = 960 px.
        float calculatedHeightPx = Math.min(displayMetrics.widthPixels / 6.4f, maxHeightPx);
        int widthPx = (int) (6.4f * calculatedHeightPx);
        int heightPx = (int) (calculatedHeightPx);
        return new FrameLayout.LayoutParams(widthPx, heightPx);
    }

    /**
     * Set in onCreate only when an express banner code id is configured; the ad callbacks fill and
     * clear it.
     */
    private ViewGroup bannerContainer;

    private UnifiedBannerView bannerView;

    /**
     * The express ad received in onNativeExpressAdLoad; onDestroy destroys it when it is set.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Created once in onCreate and used by loadExpressAd.
     */
    private TTAdNative adNative;

    private long adLoadTime;

    private void loadExpressAd(String codeId) {

        // The container is cleared before the request, so a previous banner disappears even if
        // this request fails.
        bannerContainer.removeAllViews();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxHeightPx = getResources().getDimension(R.dimen.max_banner_height);
        float calculatedHeightPx = Math.min(displayMetrics.widthPixels / 6.4f, maxHeightPx);
        // Pixel sizes are divided by density before they go to the ad request. Example: 150 px at
        // density 3 gives 50, so the accepted size is 6.4 × 50 = 320 by 50. adWidth and adHeight
        // hold the same value, and the 6.4 factor is applied to the width in the builder.
        float density = displayMetrics.density;
        float adWidth = calculatedHeightPx / density;
        float adHeight = calculatedHeightPx / density;

        // Requests one ad with deep links allowed; the 640 by 100 image size keeps the same 6.4:1
        // ratio.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adWidth * 6.4f, adHeight)
                .setImageAcceptedSize(640, 100)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // Fall back to the Tencent banner
                bannerContainer.removeAllViews();
                // On a load error, createBannerView returns the existing fallback view or builds a
                // new one, and loadAD requests its content.
                createBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container empty.
                if (ads == null || ads.size() == 0) return;
                expressAd = ads.get(0);
                // Passes a 30-second slide interval (30 × 1000 ms) to the loaded ad.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                adLoadTime = System.currentTimeMillis();
                // The view is added only when rendering succeeds, in the listener that
                // bindExpressAd sets, so binding must happen before render.
                expressAd.render();
            }
        });
    }

    private void bindExpressAd(TTNativeExpressAd ad) {
        // Only onRenderSuccess acts: the rendered view replaces anything already in
        // bannerContainer.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislikeCallback(ad);
        // The download listener is attached only to ads whose interaction type is a download.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // downloadStarted turns true on the first progress callback and nothing here
                // resets it.
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    private void bindDislikeCallback(TTNativeExpressAd ad) {
        // The dislike callback is registered with this activity as its context.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {

            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String string, boolean value) {
                // Choosing a dislike reason removes the ad from the screen, and no new ad is
                // requested.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private boolean downloadStarted = false;

    private void destroyBanner() {
        // The null checks allow this to run when no banner was ever set up, for example when no
        // code id is configured.
        if(bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if(bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
