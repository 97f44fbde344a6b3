/*
 * Presents a three-column grid of learning cards above a banner ad strip. onCreate inflates the
 * layout and calls initViews. initViews loads the back button and background from assets and sizes
 * the grid items. Only when the TT banner code id is non-empty does it bind the banner container
 * and request one express banner. A rendered express banner replaces whatever the container holds;
 * if the request errors, a GDT UnifiedBannerView is built in the same container instead. onDestroy
 * tears down the express ad, the GDT view and any sound pool.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.color.ColorRecognitionActivity;
import com.torririx.earlyeducationkindergarden.activity.craft.CraftColoringActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.CommonFruitActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.FruitGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.FruitRecognitionQuizActivity;
import com.torririx.earlyeducationkindergarden.activity.story.BedtimeStoryActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.CommonVegetableActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.VegetableGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.VegetableRecognitionQuizActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import ad.AdManager;
import adapter.FunctionCardAdapter;
import config.AdConfig;
import listener.ClickCallback;
import listener.OnItemClickListener;
import util.AssetLoader;
import util.ClickGuard;
import util.ScreenUtils;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in initViews; both click handlers use it for the click sound, so they rely on
     * initViews having run first.
     */
    private EarlyEducationApp app;
    /**
     * Only assigned when the TT banner code id is non-empty, so it stays null otherwise;
     * releaseBannerAd checks for null for that case.
     */
    private ViewGroup bannerContainer;
    /**
     * The GDT fallback banner. createBannerView builds it at most once and then reuses it, and
     * releaseBannerAd destroys it and clears the field.
     */
    private UnifiedBannerView bannerView;
    private boolean downloadStarted = false;
    /**
     * First ad from the most recent successful express load; destroyed in onDestroy.
     */
    private TTNativeExpressAd expressAd;
    private SoundPool soundPool;
    private TTAdNative adNative;
    private long lastAdLoadTime;
    private GridItemClickListener itemListener;


    /**
     * Wires render and dislike callbacks, plus download callbacks for one interaction type, onto a
     * loaded express ad. loadExpressAd calls this before render(), so onRenderSuccess is already
     * registered when rendering finishes.
     */
    private void setupAdListeners(TTNativeExpressAd adView) {
        adView.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                // Clearing first leaves only the newly rendered view in the container, including
                // when a GDT fallback view was added there earlier.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        // Set before the interaction-type check, so every express ad gets the dislike handling
        // whatever its type.
        setDislikeListener(adView);
        // 仅交互类型为 4 的广告设置下载监听
        if (adView.getInteractionType() != 4) {
            return;
        }
        adView.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Flips to true on the first progress callback and is never reset for the life of
                // the activity.
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }

            @Override // com.bytedance.sdk.openadsdk.TTAppDownloadListener
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override // com.bytedance.sdk.openadsdk.TTAppDownloadListener
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override // com.bytedance.sdk.openadsdk.TTAppDownloadListener
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override // com.bytedance.sdk.openadsdk.TTAppDownloadListener
            public void onIdle() {
            }

            @Override // com.bytedance.sdk.openadsdk.TTAppDownloadListener
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    private void setDislikeListener(TTNativeExpressAd ad) {
        ad.setDislikeCallback(MoreActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Picking a dislike reason just empties the container; no replacement ad is
                // requested.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Empties the container, then destroys and nulls the GDT view, so a later createBannerView
     * builds a fresh one rather than returning a destroyed view.
     */
    private void releaseBannerAd() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Returns the existing GDT view if there is one. Otherwise it builds one for
     * AdConfig.gdtBannerPosId and adds it to bannerContainer at the size from bannerLayoutParams,
     * so bannerContainer must already be set. Its listener callbacks are all empty, so no outcome
     * of loadAD is acted on here.
     */
    private UnifiedBannerView createBannerView() {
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
            public void onADClicked() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onNoAD(AdError adError) {
            }
        });
        bannerContainer.addView(bannerView, bannerLayoutParams());
        return bannerView;
    }

    /**
     * Height is the screen width divided by 6.4, capped at max_banner_height, and width is 6.4
     * times that height, keeping a 6.4:1 banner. Example: on a 1080 px wide screen with a cap
     * above 168.75 px, the result is 1080 x 168 px; with a 150 px cap, it is 960 x 150 px.
     */
    private FrameLayout.LayoutParams bannerLayoutParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float displayHeight = Math.min(((float) dm.widthPixels) / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams((int) (6.4f * displayHeight), (int) displayHeight);
    }

    private void initViews() {
        // nav bar
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        Bitmap bitmap_back = AssetLoader.loadBitmap(this, "images/background/nav_back.ekg");
        iv_back.setImageBitmap(bitmap_back);
        iv_back.setOnClickListener(this);
        // root background
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        Drawable background = AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg");
        rl_root.setBackgroundDrawable(background);
        // recyclerView
        int margin = (int) getResources().getDimensionPixelSize(R.dimen.main_item_margin);
        // Three items per row with four margins reserved across the row. Example: a 1080 px screen
        // with a 30 px margin gives (1080 − 120) / 3 = 320 px square items.
        int itemWidth = (int) ((ScreenUtils.getScreenWidth(this) - margin * 4) / 3f);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        itemListener = new GridItemClickListener();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        // Items get only a top and right margin; these params, the margin and the trailing 1 are
        // passed on to the adapter.
        params.setMargins(0, margin, margin, 0);
        FunctionCardAdapter adapter = new FunctionCardAdapter(this, itemListener, params, margin, 1);
        recyclerView.setAdapter(adapter);

        app = (EarlyEducationApp) getApplication();

        //  bannerContainer
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            this.bannerContainer = findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    /**
     * Requests a single express banner with the same 6.4:1 proportions as bannerLayoutParams, but
     * the accepted size is divided by density to give dp rather than pixels.
     */
    private void loadExpressAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // Example: a 1080 px wide screen at density 3 with the cap not reached gives 168.75 / 3 =
        // 56.25 dp high and 360 dp wide.
        float expressHeight = Math.min(((float) dm.widthPixels) / 6.4f, maxHeight) / dm.density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(6.4f * expressHeight, expressHeight)
                .setImageAcceptedSize(640, 100).
                        build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
                // On failure it falls back to the GDT banner. Because createBannerView reuses an
                // existing view, repeated errors do not stack new views.
                createBannerView().loadAD();
            }

            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container empty and triggers no GDT fallback.
                if (ads != null && ads.size() != 0) {
                    expressAd = ads.get(0);
                    // Slide interval of 30000 ms, i.e. 30 seconds.
                    expressAd.setSlideIntervalTime(30000);
                    setupAdListeners(expressAd);
                    lastAdLoadTime = System.currentTimeMillis();
                    expressAd.render();
                }
            }
        });
    }


    public void onClick(View view) {
        // The sound plays before ClickGuard is consulted, so it is not subject to the guard; only
        // the back icon has a case here.
        app.playSound("CLICK_RAW");
        switch (view.getId()) {
            case R.id.iv_back:
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because initViews looks up views by id.
        setContentView(R.layout.activity_more);
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The express ad is destroyed before the GDT banner and sound pool are released. Each of
        // the three steps checks for null on its own, so any subset may have been created.
        if (expressAd != null) {
            expressAd.destroy();
        }
        releaseBannerAd();
        releaseSoundPool();
    }

    protected void onPause() {
        super.onPause();

    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Detaches the load listener before releasing, then clears the field, so calling this again
     * does nothing.
     */
    public void releaseSoundPool() {
        if (this.soundPool != null) {
            this.soundPool.setOnLoadCompleteListener(null);
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    /**
     * Maps adapter positions 0 to 8 to their screens; any other position starts nothing.
     */
    private final class GridItemClickListener implements OnItemClickListener {
        private GridItemClickListener() {
        }

        public void onItemClick(View v, final int position) {
            // Sound plays for every tap, but the screen is only started through ClickGuard's
            // callback.
            app.playSound("CLICK_RAW");
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    switch (position) {
                        case 0:
                            // 水果们
                            startActivity(new Intent(MoreActivity.this, CommonFruitActivity.class));
                            break;
                        case 1:
                            // 识别水果
                            startActivity(new Intent(MoreActivity.this, FruitRecognitionQuizActivity.class));
                            break;
                        case 2:
                            // 猜水果
                            startActivity(new Intent(MoreActivity.this, FruitGuessingActivity.class));
                            break;
                        case 3:
                            // 蔬菜们
                            startActivity(new Intent(MoreActivity.this, CommonVegetableActivity.class));
                            break;
                        case 4:
                            //识别蔬菜
                            startActivity(new Intent(MoreActivity.this, VegetableRecognitionQuizActivity.class));
                            break;
                        case 5:
                            // 猜蔬菜
                            startActivity(new Intent(MoreActivity.this, VegetableGuessingActivity.class));
                            break;
                        case 6:
                            // 识别颜色
                            startActivity(new Intent(MoreActivity.this, ColorRecognitionActivity.class));
                            break;
                        case 7:
                            // 手工涂色
                            startActivity(new Intent(MoreActivity.this, CraftColoringActivity.class));
                            break;
                        case 8:
                            // 睡前故事
                            startActivity(new Intent(MoreActivity.this, BedtimeStoryActivity.class));
                            break;
                    }
                }
            });
        }
    }

}
