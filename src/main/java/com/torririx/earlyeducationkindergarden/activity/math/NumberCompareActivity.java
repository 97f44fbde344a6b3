/*
 * Runs a ten-question quiz in which a child compares two random numbers from 1 to 10 by tapping
 * one of three cards for greater, equal or less. Each tap is scored against the numbers read back
 * from the two text views, then shows a fading correct or incorrect icon with a sound. When the
 * fade ends, the next question is set. After the tenth answer a result screen opens, and its
 * result code either restarts the round or closes this screen. When the stored VIP_LEFT_DAYS value
 * is not positive, play stops after three answers with a purchase dialog. A banner is requested
 * through TTAdNative, and if that request fails a UnifiedBannerView is loaded in its place.
 */
package com.torririx.earlyeducationkindergarden.activity.math;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class NumberCompareActivity extends AppCompatActivity implements OnClickListener
{
    private EarlyEducationApp app;
    private SoundPool soundPool;
    /**
     * Sound ids come from the application object, so samples loaded here stay registered for other
     * screens that read the same map.
     */
    private Map<String, Integer> soundIds;

    private CardView choice1Card, choice2Card, choice3Card;
    private ImageView feedbackIcon;
    private TextView num1Text, num2Text;

    private Animation feedbackAnim;
    private AnswerAnimationListener answerListener;

    /**
     * answeredCount is raised only when a feedback animation ends, and rightCount only on a
     * correct tap. Both are reset only by result code 1 from the result screen.
     */
    private int answeredCount, rightCount;

    /**
     * True from the moment a tap is accepted until the feedback animation ends. This makes taps
     * during the fade do nothing, so each question is scored at most once.
     */
    private boolean answering;

    private Drawable bg;

    /**
     * Set to the load time of the express banner and not read anywhere in this class.
     */
    private long adShownTime;
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * result screen is started from the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 0)
            {
                Intent intent = new Intent(NumberCompareActivity.this, ExamResultDialogActivity.class);
                intent.putExtra("EXAM_TITLE_COUNT", answeredCount);
                intent.putExtra("RIGHT_ANSWER_COUNT", rightCount);
                // Request code 1 is not checked in onActivityResult, which acts only on the result
                // code.
                startActivityForResult(intent, 1);
            }
        }
    };
    private UnifiedBannerView bannerView;
    private boolean downloadStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_compare);
        // Any exception here stops the rest of setup and is only printed, so the views, sounds,
        // animation and banner that come after the failing step stay unset.
        try
        {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_root);
            rl.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
            bg = AssetLoader.loadDrawable(this, "images/background/btn_bg.bek");

            ImageView imageView = (ImageView) findViewById(R.id.iv_back);
            imageView.setOnClickListener(this);

            int width = ScreenUtils.getScreenWidth(this);
            int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
            width = width - margin;

            int height = (int)(width * 342 / 480f);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            choice1Card = (CardView) findViewById(R.id.btn1);
            choice1Card.setOnClickListener(this);

            choice2Card = (CardView) findViewById(R.id.btn2);
            choice2Card.setOnClickListener(this);

            choice3Card = (CardView) findViewById(R.id.btn3);
            choice3Card.setOnClickListener(this);

            feedbackIcon = (ImageView) findViewById(R.id.iv);

            num1Text = (TextView) findViewById(R.id.tv_num1);
            num2Text = (TextView) findViewById(R.id.tv_num2);
            // Fills both number views before any tap can happen, because onClick parses their
            // text.
            refreshNumbers();

            this.app = (EarlyEducationApp) this.getApplication();
            this.soundPool = this.app.getSoundPool();
            this.soundIds = this.app.getSoundMap();

            // Each sample is loaded only if its key is missing. SoundPool.load returns the sample
            // id that play() needs later.
            if (!soundIds.containsKey("RIGHT_RAW"))
            {
                this.soundIds.put("RIGHT_RAW", this.soundPool.load(this, R.raw.nizhenbang, 1));
            }
            if (!soundIds.containsKey("WRONG_RAW"))
            {
                this.soundIds.put("WRONG_RAW", this.soundPool.load(this, R.raw.nicuole, 1));
            }
            // One animation and listener are created once and reused for every answer. The
            // listener is what moves the quiz forward when the fade finishes.
            feedbackAnim = AnimationUtils.loadAnimation(this, R.anim.answer_anim_alpha_gone);
            answerListener = new AnswerAnimationListener();
            feedbackAnim.setAnimationListener(answerListener);

            // 初始化横幅广告
            if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
                // The banner starts only when an express code id is configured. The native loader
                // is created once and kept for the later request.
                bannerContainer = findViewById(R.id.bannerContainer);
                if (adNative == null) {
                    adNative = AdManager.get().createAdNative(this);
                }
                loadExpressAd(AdConfig.ttBannerCodeId);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * nextInt(10) gives 0..9, so each number is in 1..10 and the two are equal about one time in
     * ten. The text views are the only record of the current question.
     */
    private void refreshNumbers()
    {
        String num1 = (new Random().nextInt(10) + 1) + "";
        String num2 = (new Random().nextInt(10) + 1) + "";
        num1Text.setText(num1);
        num2Text.setText(num2);
    }

    @Override
    public void onClick(View v)
    {
        // Drops taps while an answer is being shown or handled.
        if (answering)
        {
            return;
        }

        app.playSound("CLICK_RAW");

        // Set before ClickGuard runs so a second tap is refused at once. Every path in the
        // callback either clears it again or leaves it to the animation listener.
        answering = true;
        final int id = v.getId();
        ClickGuard.guard(v, new ClickCallback()
        {
            @Override
            public void onClick()
            {
                // The back icon shares this handler. It clears the flag itself because no
                // animation will run.
                if (id == R.id.iv_back)
                {
                    onBackPressed();
                    answering = false;
                    return;
                }
                // With no VIP days left, the dialog appears once three answers are counted. For
                // example, when answeredCount is 3, the fourth tap shows the dialog and scores
                // nothing.
                int vipLeftDays = PrefsUtil.getInt(NumberCompareActivity.this, "VIP_LEFT_DAYS", 0);
                if (vipLeftDays <= 0 && answeredCount > 2)
                {
                    answering = false;
                    showVipDialog();
                    return;
                }
                // The numbers are parsed from the displayed text. Card 1 wins when num1 > num2,
                // card 2 when they are equal, and card 3 when num1 < num2. For example, 7 and 4
                // make only btn1 right.
                int num1 = Integer.valueOf(num1Text.getText().toString().trim());
                int num2 = Integer.valueOf(num2Text.getText().toString().trim());
                boolean isRight = false;
                switch (id)
                {
                    case R.id.btn1:
                        if (num1 > num2)
                        {
                            isRight = true;
                        }
                        break;
                    case R.id.btn2:
                        if (num1 == num2)
                        {
                            isRight = true;
                        }
                        break;
                    case R.id.btn3:
                        if (num1 < num2)
                        {
                            isRight = true;
                        }
                        break;
                    default:
                        break;
                }
                // The icon is made visible before the fade starts, and onAnimationEnd hides it
                // again.
                feedbackIcon.setVisibility(View.VISIBLE);
                if (isRight)
                {
                    rightCount++;
                    setFeedbackTint(Color.GREEN);
                    // Plays the stored sample at full volume on both channels, priority 0, no loop
                    // and normal rate.
                    soundPool.play(soundIds.get("RIGHT_RAW"), 1, 1, 0, 0, 1);
                    feedbackIcon.setImageResource(R.drawable.game_feedback_correct);
                }
                else
                {
                    setFeedbackTint(Color.RED);
                    soundPool.play(soundIds.get("WRONG_RAW"), 1, 1, 0, 0, 1);
                    feedbackIcon.setImageResource(R.drawable.game_feedback_incorrect);
                }
                // The target is set before every start so onAnimationEnd hides the same icon that
                // was just faded.
                answerListener.setTargetView(feedbackIcon);
                feedbackIcon.startAnimation(feedbackAnim);
            }
        });

    }

    // 反馈图标不做着色处理
    private void setFeedbackTint(int color) {
    }

    /**
     * Advances the quiz when the feedback fade ends, so answers are counted after the feedback and
     * not at the moment of the tap.
     */
    private final class AnswerAnimationListener implements AnimationListener
    {
        private View iconView;

        public void setTargetView(View view)
        {
            this.iconView = view;
        }

        @Override
        public void onAnimationEnd(Animation anim)
        {
            iconView.setVisibility(View.GONE);
            setFeedbackTint(Color.WHITE);
            answeredCount++;
            // The numbers are refreshed only for questions 1 to 9. After the tenth answer the last
            // pair stays until the result screen asks for a restart.
            if (answeredCount < 10)
            {
                refreshNumbers();
            }

            // The result screen is started only when the count is exactly 10. It goes through the
            // handler, which sends its counts.
            if (answeredCount == 10)
            {
                mHandler.sendEmptyMessage(0);
            }

            // Cleared last so the next tap sees the new numbers and counts.
            answering = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 starts a new ten-question round with zeroed counters. Result 2 (exit) closes the
        // activity. Any other code leaves the state as it is, including answeredCount at 10.
        if (resultCode == 1)
        {
            // Both counters start from zero so the next ten answers open the result screen again.
            rightCount = 0;
            answeredCount = 0;

            // 重新算题目
            refreshNumbers();
        }
        else if (resultCode == 2)
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases both banner kinds and the button background loaded in onCreate. Each release is
        // null-checked because a banner may never have loaded.
        super.onDestroy();
        releaseBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
        AssetCopier.recycle(bg);
    }

    /**
     * Clears whatever the container holds, then destroys the fallback banner and nulls it so
     * ensureBannerView builds a fresh one next time.
     */
    private void releaseBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Returns the existing fallback banner if there is one. Otherwise it builds one with empty
     * callbacks and adds it to the container with the sized parameters.
     */
    private UnifiedBannerView ensureBannerView() {
        String posId = AdConfig.gdtBannerPosId;
        if (bannerView != null) {
            return bannerView;
        }
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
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
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
            }
        });
        // The banner size is computed in buildBannerParams so it keeps the same ratio as the
        // express request.
        FrameLayout.LayoutParams params = buildBannerParams();
        bannerContainer.addView(bannerView, params);
        return bannerView;
    }

    /**
     * Returns pixel sizes: height is the smaller of screen width / 6.4 and the max_banner_height
     * dimension, and width is 6.4 times that height. For example, a 1080 px wide screen with a
     * larger cap gives 168 x 1080.
     */
    private FrameLayout.LayoutParams buildBannerParams() {
        // 保持6.4:1比例，同时限制最大高度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float heightDp = Math.min(dm.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams((int)(heightDp * 6.4f)   , (int)heightDp);
    }

    // 穿山甲广告加载方法
    private void loadExpressAd(String codeId) {
        // Empties the container first so an old banner does not stay behind a new one.
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float bannerHeightDp = Math.min(dm.widthPixels / 6.4f, maxHeight);
        // The express request takes dp, so the pixel height is divided by density. For example,
        // 168.75 px at density 3 gives 56.25 x 360 dp.
        float heightDp = bannerHeightDp / dm.density;
        float widthDp = heightDp * 6.4f; // 保持6.4:1比例
        // Asks for a single ad with deep links allowed. Only the first returned ad is used.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp,heightDp)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // 广告加载失败时，切换到GDT广告
                bannerContainer.removeAllViews();
                // On any load error the container is cleared and the fallback banner is loaded
                // into it.
                ensureBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is ignored, so no banner is shown and there is no fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // The slide interval is given in milliseconds: 30 * 1000 is 30 seconds.
                expressAd.setSlideIntervalTime(30*1000);
                bindExpressAd(expressAd);
                adShownTime = System.currentTimeMillis();
                // Listeners are bound before render so that onRenderSuccess is already set to
                // place the view.
                expressAd.render();
            }
        });
    }

    /**
     * Builds the purchase prompt in code: a crown, a title, three benefit rows on a rounded card,
     * and two buttons of equal width. Padding and sizes are raw pixels.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建自定义布局
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(80, 48, 80, 50);

        // 创建皇冠图标
        TextView crownView = new TextView(this);
        crownView.setText("👑");
        crownView.setTextSize(32);
        crownView.setGravity(Gravity.CENTER);
        layout.addView(crownView);

        // 添加标题文本
        TextView tipView = new TextView(this);
        tipView.setText(R.string.purchase_vip_tip);
        tipView.setTextSize(20);
        tipView.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTypeface(null, Typeface.BOLD);
        tipView.setPadding(0, 24, 0, 32);
        layout.addView(tipView);

        // 添加 Interest 标题
        TextView interestTitle = new TextView(this);
        interestTitle.setText(R.string.vip_interest_tip);
        interestTitle.setTextSize(16);
        interestTitle.setTextColor(Color.BLACK);
        interestTitle.setGravity(Gravity.LEFT);
        interestTitle.setPadding(0, 8, 0, 8);
        layout.addView(interestTitle);

        // 创建带背景的列表容器
        LinearLayout listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable listBg = new GradientDrawable();
        listBg.setColor(getResources().getColor(R.color.card_bg_color,null));
        listBg.setCornerRadius(30);
        listBg.setStroke(2, getResources().getColor(R.color.card_stroke_color,null));
        listContainer.setBackground(listBg);
        listContainer.setPadding(40, 30, 40, 30);

        // 设置容器布局参数
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(0, 32, 0, 32);
        listContainer.setLayoutParams(containerParams);

        // 添加列表项
        String[][] items = {
                { "🚫", getResources().getString(R.string.interest_1) },
                { "🔓", getResources().getString(R.string.interest_2) },
                { "⭐", getResources().getString(R.string.interest_3) }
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
            textView.setTextColor(getResources().getColor(R.color.interest_text_color,null));
            itemLayout.addView(textView);

            listContainer.addView(itemLayout);
        }
        layout.addView(listContainer);

        // 创建横向排开的按钮布局
        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setGravity(Gravity.CENTER);
        lineLayout.setPadding(0, 20, 0, 0);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLayout.setLayoutParams(lineParams);

        // Think again 按钮（左侧）
        Button thinkAgainButton = new Button(this);
        thinkAgainButton.setText(R.string.think_again);
        thinkAgainButton.setTextSize(15);
        thinkAgainButton.setTextColor(getResources().getColor(R.color.think_again_text_color,null));
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(Color.WHITE);
        buttonBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color,null));
        buttonBg.setCornerRadius(40);
        thinkAgainButton.setBackground(buttonBg);
        // A width of 0 with weight 1.0 on both buttons splits the row evenly, and each button is
        // 120 px tall.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                0,
                120,
                1.0f);
        buttonParams.setMargins(10, 0, 20, 0);
        thinkAgainButton.setLayoutParams(buttonParams);
        lineLayout.addView(thinkAgainButton);

        // Purchase button（右侧）
        Button purchaseButton = new Button(this);
        purchaseButton.setText(R.string.purchase_vip_now);
        purchaseButton.setTextSize(15);
        purchaseButton.setTextColor(Color.WHITE);
        purchaseButton.setTypeface(null, Typeface.BOLD);
        GradientDrawable purchaseBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { getResources().getColor(R.color.purchase_text_color_1,null),
                getResources().getColor(R.color.purchase_text_color_2,null) });
        purchaseBg.setCornerRadius(40);
        purchaseButton.setBackground(purchaseBg);
        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
                0,
                120,
                1.0f);
        purchaseParams.setMargins(20, 0, 10, 0);
        purchaseButton.setLayoutParams(purchaseParams);
        lineLayout.addView(purchaseButton);

        layout.addView(lineLayout);

        builder.setView(layout);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The window background is set after show(), once the dialog window exists, and only if
        // the window is not null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }
        // 设置按钮点击事件
        thinkAgainButton.setOnClickListener(v -> dialog.dismiss());
        // Purchase closes the dialog and opens SetActivity. Think again only closes it, and the
        // quiz stays blocked until VIP_LEFT_DAYS is positive.
        purchaseButton.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(NumberCompareActivity.this, SetActivity.class));
        });
    }

    // 在 loadExpressAd 回调中调用 bindExpressAd
    private void bindExpressAd(TTNativeExpressAd ad) {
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

            // The rendered ad view replaces anything else in the container.
            @Override
            public void onRenderSuccess(View view, float w, float h) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislike(ad);
        // The dislike callback is always set, but the download listener is attached only when
        // getInteractionType() returns 4.
        if (ad.getInteractionType() != 4) return;
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {}
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag is set on the first progress report and stays true for the life of the
                // activity.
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

    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason removes the banner. No other ad is loaded in its
                // place.
                bannerContainer.removeAllViews();
            }
            @Override
            public void onShow() {
            }
            @Override
            public void onCancel() {
            }
        });
    }
}
