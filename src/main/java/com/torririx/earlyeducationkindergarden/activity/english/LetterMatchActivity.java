/*
 * Runs a ten-question quiz in which the child sees a random uppercase letter and taps the matching
 * lowercase letter among four cards, while a banner ad is shown at the bottom. onCreate binds the
 * views, fetches shared sound ids and asks the first question. A tap disables the cards and scores
 * the answer in checkAnswer. The end of the feedback animation is the only step that moves on,
 * either to nextQuestion or to the result screen. Scores are kept as multiples of ten and turned
 * back into a count of right answers when the result activity opens. Its result code decides
 * whether the quiz restarts or the screen closes.
 */
package com.torririx.earlyeducationkindergarden.activity.english;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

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

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 大小写匹配
 */
public class LetterMatchActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvUppercase;
    private TextView tvOption1, tvOption2, tvOption3, tvOption4;
    private CardView cardOption1, cardOption2, cardOption3, cardOption4;
    private TextView tvProgress;
    private TextView tvScore;
    private ImageView ivFeedback;
    /**
     * Lowercase form of the current question's letter, compared against the first character of the
     * tapped option.
     */
    private char answerLetter;
    /**
     * Zero-based index of the current question; shown to the player as questionIndex + 1, so index
     * 0 displays as 1/10.
     */
    private int questionIndex = 0;
    private int totalQuestions = 10;
    /**
     * Grows by 10 per correct answer, so openResult recovers the count of right answers as score /
     * 10.
     */
    private int score = 0;
    private static final char[] ALPHABET = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    private SoundPool soundPool;
    /**
     * Map owned by the application object and shared with other screens; this activity only adds
     * its own two keys when they are absent.
     */
    private Map<String, Integer> soundIds;
    private EarlyEducationApp app;
    /**
     * Feedback fade animation whose end listener drives the quiz forward, so it must be loaded in
     * initViews before any answer can be checked.
     */
    private Animation answerAnim;

    /**
     * Any pending callbacks or messages are cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Scores the tapped option by comparing its first character with answerLetter, plays the
     * matching sound and shows the feedback image. The animation it starts then advances to the
     * next question when it ends.
     */
    private void checkAnswer(TextView chosen) {
        // Options are always set from lowercase letters, so a plain char comparison is enough
        // without case folding.
        boolean isCorrect = (chosen.getText().toString().charAt(0) == answerLetter);
        if (isCorrect) {
            score += 10;
            tvScore.setText(String.valueOf(score));
            soundPool.play(soundIds.get("RIGHT_RAW"), 1, 1, 0, 0, 1);
            ivFeedback.setImageResource(R.drawable.game_feedback_correct);
        } else {
            soundPool.play(soundIds.get("WRONG_RAW"), 1, 1, 0, 0, 1);
            ivFeedback.setImageResource(R.drawable.game_feedback_incorrect);
        }
        ivFeedback.setVisibility(View.VISIBLE);
        ivFeedback.startAnimation(answerAnim);
    }

    private void nextQuestion() {
        // 随机生成一个大写字母作为题目
        char upper = ALPHABET[new Random().nextInt(ALPHABET.length)];
        // The expected answer is the lowercase twin, e.g. a drawn 'Q' makes answerLetter 'q'.
        answerLetter = Character.toLowerCase(upper);
        tvUppercase.setText(String.valueOf(upper));
        tvProgress.setText((questionIndex + 1) + "/" + totalQuestions);
        // 生成选项并打乱顺序
        List<Character> options = new ArrayList<>();
        options.add(answerLetter);
        // 添加三个其他随机字母作为干扰选项
        while (options.size() < 4) {
            char choice = Character.toLowerCase(ALPHABET[new Random().nextInt(ALPHABET.length)]);
            if (!options.contains(choice)) {
                options.add(choice);
            }
        }
        // Shuffling places the correct letter at a random card; without it the answer would always
        // be option 1.
        Collections.shuffle(options);
        tvOption1.setText(String.valueOf(options.get(0)));
        tvOption2.setText(String.valueOf(options.get(1)));
        tvOption3.setText(String.valueOf(options.get(2)));
        tvOption4.setText(String.valueOf(options.get(3)));
        // Cards were disabled when the previous answer was tapped, so each new question must turn
        // them back on.
        enableOptions();
    }

    /**
     * Fallback banner, created lazily by showGdtBanner only when the express banner fails to load.
     */
    private UnifiedBannerView gdtBanner;
    /**
     * Assigned only when a banner code id is configured, so the cleanup code checks it for null.
     */
    private ViewGroup bannerContainer;
    private TTAdNative adNative;

    // 横幅广告相关
    private long bannerLoadTime;
    private boolean downloadStarted = false;
    private TTNativeExpressAd bannerAd;

    /**
     * Returns the fallback banner, creating it once and adding it to bannerContainer sized by
     * createBannerLayoutParams. Repeated calls reuse the same instance, and the caller starts
     * loading with loadAD().
     */
    private UnifiedBannerView showGdtBanner() {
        String posId = AdConfig.gdtBannerPosId;
        if (gdtBanner != null) {
            return gdtBanner;
        }
        if (gdtBanner != null){
            bannerContainer.removeView(gdtBanner);
            gdtBanner.destroy();
        }
        // The listener's callbacks are all empty, so banner events cause no change in this screen.
        gdtBanner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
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
        });

        bannerContainer.addView(gdtBanner, createBannerLayoutParams());
        return gdtBanner;
    }


    /**
     * Sizes the fallback banner at a 6.4 : 1 width-to-height ratio, capped by the
     * max_banner_height dimension.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float dpRatio = displayMetrics.widthPixels / 6.4f;
        float bannerWidthRatio = 6.4f;
        float bannerHeightRatio = 1.0f;

        // Worked example: on a 1080 px wide screen 1080 / 6.4 = 168.75 px; if the dimension is
        // larger, the banner becomes 1080 × 168 px after int truncation.
        float bannerWith = Math.min(dpRatio, getResources().getDimension(R.dimen.max_banner_height));
        return new FrameLayout.LayoutParams((int) (bannerWidthRatio * bannerWith),
                (int) (bannerHeightRatio * bannerWith));
    }

    /**
     * Order matters: initViews must bind the text views before nextQuestion fills them, and
     * initSounds must fill soundPool and soundIds before the first answer is checked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_match);
        initViews();
        initSounds();
        nextQuestion();
    }

    /**
     * Reuses the application's SoundPool and id map. Loading each clip only when its key is
     * missing keeps a second visit to this screen from loading the same samples again.
     */
    private void initSounds() {
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        if (!soundIds.containsKey("RIGHT_RAW")) {
            soundIds.put("RIGHT_RAW", soundPool.load(this, R.raw.nizhenbang, 1));
        }
        if (!soundIds.containsKey("WRONG_RAW")) {
            soundIds.put("WRONG_RAW", soundPool.load(this, R.raw.nicuole, 1));
        }
    }

    /**
     * Binds every view, routes the back button and all four cards to onClick, and sets up the
     * feedback animation. When a banner code id is configured, it also starts the express banner
     * load.
     */
    private void initViews() {
        RelativeLayout rlRoot = findViewById(R.id.rl_root);
        Drawable backgroundDrawable = AssetLoader.loadDrawable(this,"images/background/game_bg.bek");
        rlRoot.setBackgroundDrawable(backgroundDrawable);
        ivBack = findViewById(R.id.iv_back);
        tvUppercase = findViewById(R.id.tv_uppercase);
        tvOption1 = findViewById(R.id.tv_option1);
        tvOption2 = findViewById(R.id.tv_option2);
        tvOption3 = findViewById(R.id.tv_option3);
        tvOption4 = findViewById(R.id.tv_option4);
        cardOption1 = findViewById(R.id.card_option1);
        cardOption2 = findViewById(R.id.card_option2);
        cardOption3 = findViewById(R.id.card_option3);
        cardOption4 = findViewById(R.id.card_option4);
        tvProgress = findViewById(R.id.tv_progress);
        tvScore = findViewById(R.id.tv_score);
        ivFeedback = findViewById(R.id.iv_feedback);
        ivBack.setOnClickListener(this);
        cardOption1.setOnClickListener(this);
        cardOption2.setOnClickListener(this);
        cardOption3.setOnClickListener(this);
        cardOption4.setOnClickListener(this);
        answerAnim = AnimationUtils.loadAnimation(this, R.anim.answer_anim_alpha_gone);
        answerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivFeedback.setVisibility(View.GONE);
                questionIndex++;
                if (questionIndex < totalQuestions) {
                    nextQuestion();
                } else {
                    openResult();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //加载广告
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // With an empty code id no ad is loaded and bannerContainer stays null.
            bannerContainer = findViewById(R.id.bannerContainer);
            // 创建广告加载器并加载横幅广告
            if (adNative == null){
                adNative = AdManager.get().createAdNative(this);
            }
            loadBannerAd(AdConfig.ttBannerCodeId);
        }
    }

    /**
     * Requests one express banner sized to match createBannerLayoutParams, falling back to the
     * unified banner on error. On success it renders the first returned ad, and the rendered view
     * is placed in the container by bindAdListeners.
     */
    private void loadBannerAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float dpRatio = displayMetrics.widthPixels / 6.4f;
        float bannerWith = Math.min(dpRatio, getResources().getDimension(R.dimen.max_banner_height));
        // The SDK takes the accepted size in dp, so the pixel height is divided by density; e.g.
        // 168.75 px at density 2.75 gives about 61.4 dp tall and 6.4 × 61.4 ≈ 392.7 dp wide.
        float expressViewHeight = bannerWith / displayMetrics.density;
        float expressViewWidth = 6.4f * expressViewHeight;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // Clears anything left in the container before the fallback banner is added to it.
                bannerContainer.removeAllViews();
                showGdtBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container empty and does not try the fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                bannerAd = ads.get(0);
                // Interval passed in milliseconds, i.e. 30 seconds between rotations.
                bannerAd.setSlideIntervalTime(30 * 1000);
                bindAdListeners(bannerAd);
                bannerLoadTime = System.currentTimeMillis();
                // The view only reaches the screen through onRenderSuccess in bindAdListeners, so
                // listeners must be bound before render() is called.
                bannerAd.render();
            }
        });
    }

    /**
     * Every tap plays the click sound first, then ClickGuard wraps the real handling.
     */
    @Override
    public void onClick(final View view) {
        app.playSound("CLICK_RAW");
        ClickGuard.guard(view, new ClickCallback() {
            @Override
            public void onClick() {
                int id = view.getId();
                if (id == R.id.iv_back) {
                    onBackPressed();
                } else {
                    // Players without remaining VIP days may answer only the first three questions
                    // (indices 0–2). From index 3 on the dialog is shown instead, and because the
                    // cards are not disabled first, every later tap shows it again.
                    if (PrefsUtil.getInt(LetterMatchActivity.this, "VIP_LEFT_DAYS", 0) <= 0 && questionIndex > 2) {
                        showVipDialog();
                        return;
                    }
                    // 答题后禁用选项按钮防止再次点击
                    cardOption1.setEnabled(false);
                    cardOption2.setEnabled(false);
                    cardOption3.setEnabled(false);
                    cardOption4.setEnabled(false);

                    // Maps the tapped card to its text view; an id matching none of the four cards
                    // leaves selected null and nothing is scored.
                    TextView selected = null;
                    if (id == R.id.card_option1) selected = tvOption1;
                    else if (id == R.id.card_option2) selected = tvOption2;
                    else if (id == R.id.card_option3) selected = tvOption3;
                    else if (id == R.id.card_option4) selected = tvOption4;
                    if (selected != null) {
                        checkAnswer(selected);
                    }
                }
            }
        });
    }

    /**
     * Counterpart to the disabling in onClick; called from nextQuestion so each question accepts
     * exactly one answer.
     */
    private void enableOptions() {
        cardOption1.setEnabled(true);
        cardOption2.setEnabled(true);
        cardOption3.setEnabled(true);
        cardOption4.setEnabled(true);
    }

    /**
     * 显示VIP对话框
     */
    private void showVipDialog() {
        // Builds the VIP prompt entirely in code: crown, title, benefit list, and a cancel and
        // purchase button pair. The purchase button leads to SetActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建自定义布局
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding and margin values in this dialog are raw pixels, as View.setPadding and
        // setMargins take pixels.
        layout.setPadding(80, 48, 80, 50);

        // 皇冠图标
        TextView crownIcon = new TextView(this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32);
        crownIcon.setGravity(Gravity.CENTER);
        layout.addView(crownIcon);

        // 标题
        TextView titleTextView = new TextView(this);
        titleTextView.setText(R.string.purchase_vip_tip);
        titleTextView.setTextSize(20);
        titleTextView.setTextColor(this.getResources().getColor(R.color.purchase_vip_text_color, null));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setPadding(0, 24, 0, 32);
        layout.addView(titleTextView);

        // 会员权益提示文字
        TextView benefitsTipText = new TextView(this);
        benefitsTipText.setText(R.string.vip_interest_tip);
        benefitsTipText.setTextSize(16);
        benefitsTipText.setTextColor(Color.BLACK);
        benefitsTipText.setGravity(Gravity.LEFT);
        benefitsTipText.setPadding(0, 8, 0, 8);
        layout.addView(benefitsTipText);

        // 权益列表容器
        LinearLayout benefitsContainer = new LinearLayout(this);
        benefitsContainer.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(this.getResources().getColor(R.color.card_bg_color, null));
        backgroundDrawable.setCornerRadius(30);
        backgroundDrawable.setStroke(2, this.getResources().getColor(R.color.card_stroke_color, null));
        benefitsContainer.setBackground(backgroundDrawable);
        benefitsContainer.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 32, 0, 32);
        benefitsContainer.setLayoutParams(layoutParams);
        // 权益项目：图标与描述
        String[][] benefits = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };
        // Each benefit becomes a horizontal row holding an emoji icon followed by its description
        // text.
        for (String[] benefit : benefits) {
            LinearLayout benefitRow = new LinearLayout(this);
            benefitRow.setOrientation(LinearLayout.HORIZONTAL);
            benefitRow.setGravity(Gravity.CENTER_VERTICAL);
            benefitRow.setPadding(0, 15, 0, 15);

            TextView iconText = new TextView(this);
            iconText.setText(benefit[0]);
            iconText.setTextSize(20);
            iconText.setPadding(0, 0, 20, 0);
            benefitRow.addView(iconText);

            TextView descText = new TextView(this);
            descText.setText(benefit[1]);
            descText.setTextSize(20);
            descText.setTextColor(this.getResources().getColor(R.color.interest_text_color, null));
            benefitRow.addView(descText);
            benefitsContainer.addView(benefitRow);
        }
        layout.addView(benefitsContainer);

        // 按钮容器
        LinearLayout buttonContainer = new LinearLayout(this);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.setPadding(0, 20, 0, 0);
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // 再想想按钮
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.think_again);
        cancelButton.setTextSize(15);
        cancelButton.setTextColor(this.getResources().getColor(R.color.think_again_text_color, null));

        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setColor(Color.WHITE);
        cancelDrawable.setStroke(3, this.getResources().getColor(R.color.think_again_text_stroke_color, null));
        cancelDrawable.setCornerRadius(40);
        cancelButton.setBackground(cancelDrawable);

        // Zero width with weight 1.0 on both buttons splits the row equally between them at a
        // fixed 120 px height.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        cancelParams.setMargins(10, 0, 20, 0);
        cancelButton.setLayoutParams(cancelParams);
        buttonContainer.addView(cancelButton);

        // 去开通按钮
        Button purchaseButton = new Button(this);
        purchaseButton.setText(R.string.purchase_vip_now);
        purchaseButton.setTextSize(15);
        purchaseButton.setTextColor(Color.WHITE);
        purchaseButton.setTypeface(null, Typeface.BOLD);

        GradientDrawable purchaseDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{this.getResources().getColor(R.color.purchase_text_color_1, null), this.getResources().getColor(R.color.purchase_text_color_2, null)});
        purchaseDrawable.setCornerRadius(40);
        purchaseButton.setBackground(purchaseDrawable);

        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        purchaseParams.setMargins(20, 0, 10, 0);
        purchaseButton.setLayoutParams(purchaseParams);
        buttonContainer.addView(purchaseButton);
        layout.addView(buttonContainer);
        // 设置对话框
        builder.setView(layout);
        builder.setCancelable(true);
        // The window background is set after show(), once getWindow() can be relied on to hold the
        // created window.
        AlertDialog dialog = builder.create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }
        // 按钮事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The button listeners capture the dialog created above so each button can dismiss it
        // before acting.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(LetterMatchActivity.this, SetActivity.class));
            }
        });
    }

    /**
     * Sends the question total and the number of right answers to the result screen and waits for
     * its result code in onActivityResult.
     */
    private void openResult() {
        Intent intent = new Intent(this, ExamResultDialogActivity.class);
        intent.putExtra("EXAM_TITLE_COUNT", totalQuestions);
        // e.g. a score of 70 reports 7 right answers out of 10.
        intent.putExtra("RIGHT_ANSWER_COUNT", score / 10);
        startActivityForResult(intent, 1);
    }

    /**
     * Attaches the render listener that places the ad view into bannerContainer, and the dislike
     * callback. A download listener is added only for ads whose interaction type is a download.
     */
    private void bindAdListeners(TTNativeExpressAd ad) {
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

            // Clearing first ensures a fresh render replaces, rather than stacks on, any earlier
            // banner view.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 渲染成功后移除已存在的广告视图并重新添加
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }

        });
        bindDislike(ad);
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Sets the flag only on the first active download callback; later progress calls
                // leave it unchanged.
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * When the user picks a dislike reason, the banner is removed from the screen and no
     * replacement is requested.
     */
    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * requestCode is not examined, so these branches react to the result code alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Result code 1 restarts the quiz from the first question with a zero score, which also
        // reapplies the free-question limit. Result code 2 (the result screen's
        // exit) closes this screen. Any other code leaves the finished quiz on screen.
        if (resultCode == 1) {
            questionIndex = 0;
            score = 0;
            tvScore.setText(String.valueOf(score));
            nextQuestion();
        } else if (resultCode == 2) {
            finish();
        }
    }

    /**
     * Releases both banner kinds and drops any pending handler work once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearBanner();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 清理横幅广告资源
     */
    private void clearBanner() {
        // bannerContainer is null when no banner code id was configured, hence the null checks.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        // Nulling the field after destroy stops showGdtBanner from returning a destroyed instance.
        if (gdtBanner != null) {
            gdtBanner.destroy();
            gdtBanner = null;
        }
    }
}
