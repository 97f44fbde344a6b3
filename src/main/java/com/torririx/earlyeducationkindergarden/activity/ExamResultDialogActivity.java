/*
 * Shows the end-of-exam score in a dialog-style window and tells the caller what the player chose
 * through the result code: 2 for the back button, 1 for replay. onCreate reads the question count
 * and the right-answer count from the launching Intent and turns them into a percentage or a
 * praise text. It also sizes the window and the root layout from the screen width. When an express
 * banner code id is configured, one express banner is requested, and if that request errors a
 * fallback unified banner is built into the same container. The system back key is consumed, and
 * onDestroy releases whichever banner objects exist.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torririx.earlyeducationkindergarden.R;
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

import java.util.List;

import util.AssetLoader;
import util.ClickGuard;

public class ExamResultDialogActivity extends Activity implements View.OnClickListener
{
    private TextView scoreText;
    private EarlyEducationApp app;
    private int rightCount;

   /**
    * Holds the banner view that is shown. It is looked up only when the express code id is
    * non-empty, so otherwise it stays null; the load and callback paths assume it was set.
    */
   private ViewGroup bannerContainer;
   private UnifiedBannerView banner;
    private TTAdNative adNative;
    /**
     * The express ad taken from the last successful load, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd expressAd;
    private boolean downloadStarted = false;
    private long lastAdTime;

    /**
     * Attaches the render and dislike callbacks, and the download callbacks for download-type ads,
     * to a freshly loaded ad. It must run before render() so that onRenderSuccess is already
     * listening when the rendered view arrives.
     */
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

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first means the container holds only the newly rendered view, whatever
                // was added to it before.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setupDislike(ad);
        // only download-type ads (interaction type 4) get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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

    private void setupDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Picking a dislike reason just removes the ad view. No replacement is requested,
                // so the slot stays empty for the rest of this activity.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Called from onDestroy. The null checks let it run when no ad code was configured or when the
     * fallback banner was never built, and nulling banner lets getOrCreateBanner build a new one.
     */
    private void clearBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (banner != null) {
            banner.destroy();
            banner = null;
        }

    }
    /**
     * Lazily builds the fallback unified banner with the position id from AdConfig and adds it to
     * the container at the size from createBannerParams. Later calls reuse the existing instance,
     * and the caller still has to call loadAD().
     */
    private UnifiedBannerView getOrCreateBanner() {
        String appId = AdConfig.gdtBannerPosId;
        if (banner != null) {
            return banner;
        }
        if (banner != null) {
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        banner = new UnifiedBannerView(this,
                appId,
                new UnifiedBannerADListener() {
                    @Override
                    public void onADReceive() { }

                    @Override
                    public void onADExposure() { }

                    @Override
                    public void onADClosed() { }

                    @Override
                    public void onADClicked() { }

                    @Override
                    public void onADLeftApplication() { }

                    @Override
                    public void onNoAD(AdError error) { }
                });
        bannerContainer.addView(banner, createBannerParams());
        return banner;
    }

    /**
     * Fits a 6.4:1 banner to the screen width but caps its height. On a 1080 px wide screen the
     * ratio gives 1080 / 6.4 = 168.75 px. If max_banner_height is 150 px, the banner becomes 960
     * px wide by 150 px high; otherwise it is 1080 by 168 px after the int casts truncate.
     */
    private FrameLayout.LayoutParams createBannerParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxBannerHeight     = getResources().getDimension(R.dimen.max_banner_height);
        float bannerHeightByRatio = dm.widthPixels / 6.4f;
        float finalH = Math.min(bannerHeightByRatio, maxBannerHeight);
        float finalW = finalH * 6.4f;
        return new FrameLayout.LayoutParams((int) finalW, (int) finalH);
    }

    /**
     * Requests one express banner sized like createBannerParams but in dp, because the accepted
     * express size is given in dp. At 168.75 px and density 3.0 the height is 56.25 dp and the
     * width is 56.25 × 6.4 = 360 dp.
     */
    private void loadExpressAd(String posId) {
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxBannerHeight     = getResources().getDimension(R.dimen.max_banner_height);
        float bannerHeightByRatio = dm.widthPixels / 6.4f;
        float finalHeightPx = Math.min(bannerHeightByRatio, maxBannerHeight);
        float density = dm.density;
        float finalHeightDp = finalHeightPx / density;
        float finalWidthDp  = finalHeightDp * 6.4f;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(finalWidthDp, finalHeightDp)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Any load error falls back to the unified banner: the container is emptied, and
                // the banner is created or reused and asked to load into the same slot.
                bannerContainer.removeAllViews();
                getOrCreateBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list ends here with no fallback, so the container stays empty.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // The interval is given in milliseconds, so this is 30 seconds.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                // The view reaches the container only through onRenderSuccess, which was bound
                // just above.
                expressAd.render();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every view routed here, before the id is checked.
        app.playSound("CLICK_RAW");
        switch (view.getId())
        {
            case R.id.ib_back:
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // Result 2 marks leaving and 1 below marks a replay; the launching
                        // activity has to interpret these exact numbers.
                        setResult(2);
                        finish();
                    }
                });
                break;

            case R.id.ib_play:
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        setResult(1);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close the dialog, so closing goes through the buttons,
        // which set a result.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_dialog_exam_result);
        LinearLayout llRoot = findViewById(R.id.ll_root);
        llRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/dialog_bg.bek"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int width = metrics.widthPixels;
        getWindow().setAttributes(params);

        app = (EarlyEducationApp) getApplication();

        // The root is sized from the width alone: 80% of the width wide and 60% of the width high,
        // which is 864 × 648 px on a 1080 px screen, whatever the screen height.
        LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels * 0.8), (int) (metrics.widthPixels * 0.6));
        baseParams.gravity = Gravity.CENTER_HORIZONTAL;
        llRoot.setLayoutParams(baseParams);

        ImageButton ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        ImageButton ibPlay = findViewById(R.id.ib_play);
        ibPlay.setOnClickListener(this);

        ibBack.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/exit.bek"));
        ibPlay.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/replay.bek"));

        scoreText = findViewById(R.id.tv);
        scoreText.setText(R.string.right_);
        // Both extras default to 0 when missing, and a count of 0 leaves the right_ placeholder
        // text in place.
        int titleCount = getIntent().getIntExtra("EXAM_TITLE_COUNT", 0);
        rightCount = getIntent().getIntExtra("RIGHT_ANSWER_COUNT", 0);

        // Integer math truncates the percentage: 7 right out of 9 gives 700 / 9 = 77. A count of
        // -1 is a separate case that shows the excellent text instead of a number, while 0 and
        // other negatives keep the placeholder.
        if (titleCount > 0) {
            scoreText.setText(String.valueOf(rightCount * 100 / titleCount) + " " + getResources().getString(R.string.scores));
        } else if (titleCount == -1) {
            scoreText.setText(getResources().getString(R.string.excellent));
        }

        // Ads load only when the express code id is non-empty. Otherwise bannerContainer and
        // adNative stay null and no ad request is made.
        String posId = AdConfig.ttBannerCodeId;
        if (!TextUtils.isEmpty(posId))
        {
            bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(posId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the fallback banner and the express ad, if either was created.
        clearBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode)
        {
            // Consuming the back key keeps the dialog open until one of the buttons sets the
            // result.
            case KeyEvent.KEYCODE_BACK:

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
