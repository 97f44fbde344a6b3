/*
 * Shows the Chinese-studies menu as a three-column grid of nine picture cards and, when a banner
 * code id is configured, one express banner ad under it. onCreate builds the cards with
 * createItems, and the adapter's onReward callback maps the tapped grid position to the activity
 * that opens. The banner flows from loadBannerAd to the load callback, then setupAd and render,
 * and onRenderSuccess finally places the rendered view into bannerContainer. bannerContainer and
 * adNative are set only in onCreate's ad branch, so the banner methods must not run before it;
 * onDestroy releases whatever banner was loaded.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import adapter.CardGridAdapter;
import app.model.Thumbnail;
import listener.ClickCallback;
import listener.LotteryListener;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EekdgGxDirectoryActivity extends AppCompatActivity {
    /**
     * Application object that supplies the SoundPool and the sound-id map used for the click
     * sound.
     */
    private EarlyEducationApp app;
    private SoundPool soundPool;
    /**
     * Map returned by the application, keyed by sound name and holding SoundPool sample ids.
     */
    private Map<String, Integer> soundIds;
    /**
     * Holds the rendered banner; it stays null unless a banner code id is configured, because only
     * onCreate's ad branch assigns it.
     */
    private ViewGroup bannerContainer;

    /**
     * Becomes true on the first download-progress callback of a download-type ad and is never
     * reset in this class.
     */
    private boolean downloadActive = false;
    private TTNativeExpressAd bannerAd;
    private TTAdNative adNative;
    /**
     * Wall-clock milliseconds recorded just before the banner is rendered.
     */
    private long bannerLoadTime;

    /**
     * Registers the render and dislike callbacks on a freshly loaded ad. The load callback calls
     * this before render(), so the render outcome reaches these listeners. Only ads whose
     * getInteractionType() returns 4 also get a download listener; every other type returns early.
     */
    private void setupAd(TTNativeExpressAd ad) {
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
                // Clearing first keeps at most one banner view in the container even if render
                // success fires more than once.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setupDislike(ad);
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                if (!downloadActive) {
                    downloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                         String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                         String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    private void setupDislike(TTNativeExpressAd ad) {
        // Choosing a dislike option only empties the container; the ad object itself is kept until
        // onDestroy destroys it.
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
     * The list order fixes the grid positions that onReward switches on, so reordering items
     * here means reordering the cases too.
     */
    private List<Thumbnail> createItems() {
        // Capacity 9 matches the nine cards added below, which fill the three-column grid as three
        // full rows.
        List<Thumbnail> items = new ArrayList<>(9);
        // Each card pairs a bitmap read from an asset file through AssetLoader with a label taken
        // from string resources; all of them are fetched in onCreate before the adapter is built.
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_tangshi.ekg"), getResources().getString(R.string.yousheng_peotry)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_yunmu.ekg"), getResources().getString(R.string.chinese_yunmu)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_shengmu.ekg"), getResources().getString(R.string.chinese_shengmu)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_zhengtiyin.ekg"), getResources().getString(R.string.chinese_zhengtiyin)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_hanzi.ekg"), getResources().getString(R.string.xuerenzi)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_szj.ekg"), getResources().getString(R.string.sanzijing)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_qzw.ekg"), getResources().getString(R.string.qianziwen)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_dzg.ekg"), getResources().getString(R.string.dizigui)));
        items.add(new Thumbnail(AssetLoader.loadBitmap(this, "images/background/eekg_gx_bjx.ekg"), getResources().getString(R.string.baijiaxing)));
        return items;
    }

    /**
     * Requests one express banner for posId, sized to a 6.4:1 width-to-height ratio, and hands the
     * first returned ad to setupAd before rendering it.
     */
    private void loadBannerAd(String posId) {
        // Drops any banner shown earlier so a reload starts from an empty container.
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // The value is in pixels: one 6.4th of the screen width, the height a 6.4:1 banner needs
        // to span the full width.
        float widthDp = (float) displayMetrics.widthPixels / 6.4f;
        // The pixel height is capped at max_banner_height (getDimension returns pixels) and only
        // then converted to dp. Example: a 1080-pixel-wide screen at density 3 gives 168.75 px; if
        // the cap is larger, height is 168.75 / 3 = 56.25 dp and the accepted width 56.25 * 6.4 =
        // 360 dp, exactly the screen width in dp. A lower cap shrinks both, leaving the banner
        // narrower than the screen.
        float heightDp = Math.min(widthDp, maxHeight) / displayMetrics.density;
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(heightDp * 6.4f, heightDp)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the container empty, and nothing retries the load.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // With setAdCount(1) only the first ad is used; keeping it in bannerAd lets
                // onDestroy destroy it.
                bannerAd = ads.get(0);
                // Slide interval of 30_000 ms, that is 30 seconds.
                bannerAd.setSlideIntervalTime(30_000);
                setupAd(bannerAd);
                bannerLoadTime = System.currentTimeMillis();
                bannerAd.render();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eekdg_gx_directory);
        //root background
        RelativeLayout ll_root_gx = findViewById(R.id.rl_root);
        // The root background is a drawable read from an asset file rather than from resources.
        ll_root_gx.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // Loads the click sound only when the map has no id for it or holds 0, so later visits
        // reuse the sample already loaded; SoundPool.load returns the new sample id that is
        // stored.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0)
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays on every tap, outside the ClickGuard.guard call, so it does not
                // depend on whether that wrapper runs the back action.
                app.playSound("CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
            }
        });
        RecyclerView recyclerView;
        recyclerView = findViewById(R.id.recyclerView);
        // Three columns, so the nine cards from createItems form a 3x3 grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        List<Thumbnail> items = createItems();
        recyclerView.setAdapter(new CardGridAdapter(this, items, new LotteryListener() {
            @Override
            public void onReward(String title, int id, int pos) {
                // pos is the card's index in createItems' list, and any value outside 0 to 8 opens
                // nothing. Positions 1, 2 and 3 all open EekdgPyListActivity and differ only in
                // the EXTRA_CATEGORY extra: none, 1 and 2.
                switch (pos) {
                    case 0:
                        startActivity(new Intent(EekdgGxDirectoryActivity.this, EekdgPeotryListActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(EekdgGxDirectoryActivity.this, EekdgPyListActivity.class));
                        break;
                    case 2: {
                        Intent ts = new Intent(EekdgGxDirectoryActivity.this, EekdgPyListActivity.class);
                        ts.putExtra(AdConfig.EXTRA_CATEGORY, 1);
                        startActivity(ts);
                        break;
                    }
                    case 3: {
                        Intent ts = new Intent(EekdgGxDirectoryActivity.this, EekdgPyListActivity.class);
                        ts.putExtra(AdConfig.EXTRA_CATEGORY, 2);
                        startActivity(ts);
                        break;
                    }
                    case 4: {
                        Intent ts = new Intent(EekdgGxDirectoryActivity.this, EekdgCharacterListActivity.class);
                        startActivity(ts);
                        break;
                    }
                    case 5:
                        startActivity(new Intent(EekdgGxDirectoryActivity.this, EekdgSzjActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(EekdgGxDirectoryActivity.this, EekdgQzwActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(EekdgGxDirectoryActivity.this, EekdgDzgActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(EekdgGxDirectoryActivity.this, EekdgBjxActivity.class));
                        break;
                }
            }

            @Override
            public void onLotteryStart() {

            }

            @Override
            public void onLotteryEnd() {

            }
        }));
        //处理广告
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // Reached only when a banner code id is configured; every banner method relies on
            // bannerContainer, so this assignment must stay before loadBannerAd.
            bannerContainer = findViewById(R.id.bannerContainer);
            // Creates the ad loader only if none exists yet.
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            loadBannerAd(AdConfig.ttBannerCodeId);
        }
    }//end onCreate

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner only if one was loaded; when no code id is configured or loading
        // returned nothing, bannerAd stays null and nothing is released.
        if (bannerAd != null) bannerAd.destroy();
    }
}
