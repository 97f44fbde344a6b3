/*
 * Shows contact and complaint channels with images loaded from assets, plus a banner ad with a
 * fallback. When a banner code ID is configured, loadBannerAd requests an express banner. On
 * success that banner is rendered into bannerContainer, and on error getOrCreateBanner builds or
 * reuses a second banner view sized by createBannerParams and starts its load. Taps go through
 * ClickGuard and switch on the tapped view's ID to go back, open another screen or call
 * openQqChat. onDestroy calls releaseBanner to empty the container and destroy the fallback
 * banner.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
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

import java.util.List;

public class ComplainActivity extends AppCompatActivity implements View.OnClickListener {
    private EarlyEducationApp app;
    /**
     * Set only in onCreate when a banner code ID is configured; it stays null otherwise, which
     * releaseBanner checks for.
     */
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private long lastRenderTime;
    /**
     * Fallback banner created on the first express-banner error and reused afterwards;
     * releaseBanner destroys it and sets it back to null.
     */
    private UnifiedBannerView unifiedBanner;
    private boolean downloadStarted = false;

    /**
     * When render succeeds, the container's contents are replaced with the rendered view, and a
     * dislike choice empties the container. A download listener is attached only for download-type
     * ads.
     */
    private void bindExpressAd(final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {}

            @Override
            public void onRenderFail(View view, String msg, int code) {}

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Emptying the container first keeps only the latest rendered banner visible.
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
            public void onIdle() {}

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {}

            @Override
            public void onInstalled(String fileName, String appName) {}
        });
    }

    private void bindDislike(final TTNativeExpressAd ad) {
        ad.setDislikeCallback(ComplainActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {}

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // A dislike choice hides the banner by emptying the container.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * The null checks let this run whether or not a banner was configured or the fallback was
     * created. Setting unifiedBanner to null means a later getOrCreateBanner builds a new banner.
     */
    private void releaseBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (unifiedBanner != null) {
            unifiedBanner.destroy();
            unifiedBanner = null;
        }
    }

    /**
     * Returns the existing fallback banner if there is one. Otherwise it creates a banner for
     * AdConfig.gdtBannerPosId with empty listener callbacks and adds it to bannerContainer, which
     * must be non-null at this point.
     */
    private UnifiedBannerView getOrCreateBanner() {
        String posId = AdConfig.gdtBannerPosId;
        if (unifiedBanner != null) {
            return unifiedBanner;
        }
        if (unifiedBanner != null) {
            bannerContainer.removeView(unifiedBanner);
            unifiedBanner.destroy();
        }
        unifiedBanner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            @Override
            public void onADClicked() {}

            @Override
            public void onADClosed() {}

            @Override
            public void onADExposure() {}

            @Override
            public void onADLeftApplication() {}

            @Override
            public void onADReceive() {}

            @Override
            public void onNoAD(AdError error) {}
        });
        // The fallback view gets pixel dimensions from createBannerParams.
        bannerContainer.addView(unifiedBanner, createBannerParams());
        return unifiedBanner;
    }

    /**
     * Gives the same 6.4:1 strip as the express banner, but in pixels: height = min(widthPixels /
     * 6.4, max_banner_height) and width = height * 6.4, both truncated to int. For example, 1080
     * px wide gives about 168 by 1080 px when the cap is not reached.
     */
    private FrameLayout.LayoutParams createBannerParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(dm.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams((int) (height * 6.4f), (int) height);
    }

    /**
     * Requests one express banner whose accepted size is the same strip converted to dp. On
     * success it binds listeners and renders, and on error it switches to the fallback banner.
     */
    private void loadBannerAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(dm.widthPixels / 6.4f, maxHeight);
        float heightDp = height / dm.density;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(heightDp * 6.4f, heightDp).setImageAcceptedSize(640, 100).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                lastRenderTime = System.currentTimeMillis();
                expressAd.render();
            }

            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
                // The fallback is created lazily here, so a screen whose express banner loads
                // never builds it.
                getOrCreateBanner().loadAD();
            }
        });
    }

    /**
     * The chat URI is AdConfig.qqChatUrlPrefix followed by the key. If no app can handle it,
     * startActivity throws, a toast is shown, and the method returns false.
     */
    public boolean openQqChat(String url) {
        Intent intent1 = new Intent();
        intent1.setData(Uri.parse(AdConfig.qqChatUrlPrefix + url));
        try {
            startActivity(intent1);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_qq, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public void onClick() {
                Intent intent;
                switch (viewId) {
                    case R.id.iv_back:
                        // The back icon uses the default back handling.
                        ComplainActivity.this.onBackPressed();
                        break;
                    case R.id.rl_user_info_share_sdks:
                        // This case opens a new instance of this same screen.
                        intent = new Intent(ComplainActivity.this, ComplainActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.rl_vip:
                        intent = new Intent(ComplainActivity.this, SetActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.rl_yszc:
                        // Opens a chat with the configured number; if no app can handle the link,
                        // only a toast is shown.
                        openQqChat(AdConfig.qqNumber);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(ComplainActivity.this, "images/background/game_bg.bek"));
        app = (EarlyEducationApp) getApplication();
        app.getSoundPool();
        app.getSoundMap();
        RelativeLayout rlYszc = (RelativeLayout) findViewById(R.id.rl_yszc);
        rlYszc.setOnClickListener(this);
        ImageView ivQqGroup = (ImageView) findViewById(R.id.iv_qq_group);
        // Each image is loaded from an asset file rather than from drawable resources.
        ivQqGroup.setImageBitmap(AssetLoader.loadBitmap(ComplainActivity.this, "images/background/qq_group.pcs"));
        ImageView ivQqGroupDetail = (ImageView) findViewById(R.id.iv_qq_group_detail);
        ivQqGroupDetail.setImageBitmap(AssetLoader.loadBitmap(ComplainActivity.this, "images/background/enter.gmr"));
        RelativeLayout rlYhxy = (RelativeLayout) findViewById(R.id.rl_yhxy);
        rlYhxy.setOnClickListener(this);
        ImageView ivQqOffical = (ImageView) findViewById(R.id.iv_qq);
        ivQqOffical.setImageBitmap(AssetLoader.loadBitmap(ComplainActivity.this, "images/background/qq_offical_item.pcs"));
        RelativeLayout rlUserInfoList = (RelativeLayout) findViewById(R.id.rl_user_info_list);
        rlUserInfoList.setOnClickListener(this);
        ImageView ivEmail = (ImageView) findViewById(R.id.iv_email);
        ivEmail.setImageBitmap(AssetLoader.loadBitmap(ComplainActivity.this, "images/background/email.ccp"));
        TextView tvExplanation = (TextView) findViewById(R.id.tv_explanation);
        tvExplanation.setText("有任何投诉、建议或者举报都欢迎通过以上联系方式告知我们。\n" +
                "PS: 您的信息我们不一定能实时回复，但我们工作人员会在3个工作日内响应您的投诉或举报。");
        // Banner setup runs only when a banner code ID is configured, and a new ad client is
        // created on each onCreate.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadBannerAd(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, emptying the container and destroying the fallback
        // banner if it exists.
        releaseBanner();
    }
}
