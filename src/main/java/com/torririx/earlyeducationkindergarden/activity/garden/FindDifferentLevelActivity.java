/*
 * Shows a paged grid of level buttons for the find-the-difference game, along with the saved score
 * and an optional banner ad at the bottom. onCreate reads the GRADE_INDEX extra to pick a level
 * count and grid type. It builds one ViewPager page per 42 levels, each with a dot in the
 * indicator row, and wires each page's LevelAdapter to start SpotTheDifferencesActivity for the
 * tapped level. Coming back from that screen refreshes every grid and the score. When a TT banner
 * code id is set, a TTAdNative express banner is requested first, and a UnifiedBannerView in the
 * same container takes over if that request errors.
 */
package com.torririx.earlyeducationkindergarden.activity.garden;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import adapter.LevelAdapter;

import listener.ClickCallback;
import listener.LevelSelectListener;

import config.AdConfig;

import ad.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

public class FindDifferentLevelActivity extends AppCompatActivity implements View.OnClickListener {
    private SoundPool soundPool;
    private Map<String, Integer> sounds;
    private EarlyEducationApp app;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private List<View> pageViews;
    private List<LevelAdapter> gridAdapters;
    private TextView scoreView;
    /**
     * Set to true on the first progress callback of an ad-triggered download and never cleared
     * here.
     */
    private boolean downloadStarted = false;

    /**
     * Found only when AdConfig.ttBannerCodeId is non-empty, so the ad helpers below assume that
     * branch of onCreate has run.
     */
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;
    private NativeExpressADView nativeExpressAdView;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private long lastAdLoadTime;

    /**
     * Puts the rendered view into the banner container once rendering succeeds, and attaches the
     * dislike handling. A download listener is added only for the download interaction type.
     */
    private void setupExpressAd(TTNativeExpressAd ad) {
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
                // Clears any earlier banner so that a re-rendered express ad replaces it rather
                // than stacking under it.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setupDislikeCallback(ad);
        // Only ads with interaction type 4 get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadStarted) downloadStarted = true;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }
        });
    }

    private void setupDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Picking a dislike reason removes the banner. Nothing reloads an ad afterwards.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Nulls the field after destroy so a later getBannerView builds a fresh view instead of
     * returning a destroyed one.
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

    /**
     * Returns the cached banner if one exists. Otherwise it creates a view, adds it to
     * bannerContainer at the 6.4:1 size, and returns it without loading; the caller must call
     * loadAD.
     */
    private UnifiedBannerView getBannerView() {
        String posId = AdConfig.gdtBannerPosId;
        if (bannerView != null) return bannerView;
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            public void onNoAD(AdError error) {
            }

            public void onADReceive() {
            }

            public void onADExposure() {
            }

            public void onADClosed() {
            }

            public void onADClicked() {
            }

            public void onADLeftApplication() {
            }
        });
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * Keeps a 6.4:1 width-to-height ratio capped by max_banner_height. With a 1080px-wide screen
     * and a 150px cap, h = min(168.75, 150) = 150 and w = 960.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // The height is bounded by the screen width divided by 6.4, so the banner never gets wider
        // than the screen.
        float h = Math.min((float) dm.widthPixels / 6.4F, maxHeight);
        float w = h * 6.4F;
        return new FrameLayout.LayoutParams((int) w, (int) h);
    }

    /**
     * Works out the same banner size as createBannerLayoutParams but in dp, requests one express
     * ad, and renders it. On an error it falls back to the unified banner.
     */
    private void loadExpressAd(String posId) {
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float heightPx = Math.min((float) dm.widthPixels / 6.4F, maxHeight);
        // The express size is given in dp, so pixels are divided by density. At 1080px wide,
        // density 3, and no cap hit: 168.75px gives 56.25dp high and 360dp wide.
        float heightDp = heightPx / dm.density;
        float widthDp = heightDp * 6.4F;

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(640, 100)
                .build();
        // Both callbacks touch bannerContainer, which was assigned before this method is called
        // from onCreate.
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                bannerContainer.removeAllViews();
                getBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container blank and starts no fallback, unlike
                // onError.
                if (ads == null || ads.size() == 0) return;
                expressAd = ads.get(0);
                // The loaded ad rotates its creatives every 30 seconds (30 * 1000 ms).
                expressAd.setSlideIntervalTime(30 * 1000);
                setupExpressAd(expressAd);
                lastAdLoadTime = System.currentTimeMillis();
                // Rendering finishes through onRenderSuccess, which inserts the view set up just
                // above.
                expressAd.render();
            }
        });
    }

    /**
     * Serves the page views that onCreate builds ahead of time. Pages are never recycled or
     * re-inflated; each position always maps to the same view in pageViews.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same cached view is handed back each time, so it must be detached (see destroyItem) before
            // it is added again.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LevelAdapter adapter : gridAdapters) {
            adapter.refresh();
        }
        int score = PrefsUtil.getInt(this, "SCORE");
        scoreView.setText(score + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_different_level);
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        scoreView = findViewById(R.id.tv_score);
        int score = PrefsUtil.getInt(this, "SCORE");
        scoreView.setText(score + "");
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        sounds = app.getSoundMap();
        findViewById(R.id.iv_back).setOnClickListener(this);
        gridAdapters = new ArrayList<>();
        pageViews = new ArrayList<>();
        ((TextView) findViewById(R.id.tv)).setText(R.string.level_choose);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        int marginTop = getResources().getDimensionPixelOffset(R.dimen.level_item_marginTop);
        // Six item columns share the width left after nine margins, and 94/81 makes each item
        // taller than it is wide. For example, a 1080px width with a 10px margin gives (1080 - 90)
        // / 6 * 94 / 81 ≈ 191.5px per item.
        float itemHeight = (ScreenUtils.getScreenWidth(this) - marginTop * 9) / 6.0f * 94 / 81;
        // Fits seven rows, each one margin plus one item tall: (10 + 191.5) * 7 ≈ 1410px in the
        // example above.
        int viewPagerHeight = (int) ((marginTop + itemHeight) * 7.0f);
        // The pager is three margins narrower than the screen, with two of them on the left and
        // one on the right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) - marginTop * (6 - 3), viewPagerHeight);
        lp.leftMargin = marginTop * 2;
        lp.rightMargin = marginTop;
        viewPager.setLayoutParams(lp);
        final LinearLayout pointgroup = (LinearLayout) findViewById(R.id.pointgroup);
        int gradeIndex = getIntent().getIntExtra("GRADE_INDEX", 0);
        int totalCount = 30;
        int gridType = 1;
        // Unknown grade indexes keep the defaults of 30 levels and grid type 1.
        switch (gradeIndex) {
            case 0:
                totalCount = 30;
                gridType = 1;
                break;
            case 1:
                totalCount = 40;
                gridType = 4;
                break;
            case 2:
                totalCount = 24;
                gridType = 2;
                break;
            case 3:
                totalCount = 24;
                gridType = 3;
                break;
            default:
                break;
        }
        // This is a ceiling division by 42, the 7 x 6 cells per page. All four grades have 24 to
        // 40 levels, so a single page is built.
        int pageConunt = (totalCount / 42);
        if (totalCount % 42 != 0) {
            pageConunt++;
        }
        for (int i = 0; i < pageConunt; i++) {
            View pageView = LayoutInflater.from(this).inflate(R.layout.viewpager_item2, null, false);
            pageView.setId(i);
            pageView.setOnClickListener(this);
            RecyclerView recyclerView = (RecyclerView) pageView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            List<Integer> items = new ArrayList<>();
            for (int y = 0; y < 7; y++) {
                for (int z = 0; z < 6; z++) {
                    // Numbers levels row by row across pages. Page 0, row 1, column 2 gives 8, and
                    // cells at or past totalCount are left out, so the last page may be partly
                    // filled.
                    int position = i * 42 + y * 6 + z;
                    if (position < totalCount) {
                        items.add(position);
                    }
                }
            }
            // The callback's gradeIndex is a new local, so the grade sent on depends only on the
            // level value, not on the grade this screen was opened with.
            final LevelAdapter adapter = new LevelAdapter(this, items, gridType, new LevelSelectListener() {
                @Override
                public void onLevelSelected(int level) {
                    // Levels offset by 100005 belong to grade 2
                    int gradeIndex = 0;
                    // For example, 100007 becomes level 2 and is sent with grade 2; 7 stays level
                    // 7 and is sent with grade 0.
                    if (level >= 100005) {
                        level -= 100005;
                        gradeIndex = 2;
                    }
                    if (gradeIndex == 2) {
                        Intent intent = new Intent(FindDifferentLevelActivity.this, SpotTheDifferencesActivity.class);
                        intent.putExtra("LEVEL", level);
                        intent.putExtra("GRADE_INDEX", 2);
                        // Request code 33 brings control back to onActivityResult, which refreshes
                        // the grids and score.
                        startActivityForResult(intent, 33);
                    } else {
                        Intent intent = new Intent(FindDifferentLevelActivity.this, SpotTheDifferencesActivity.class);
                        intent.putExtra("LEVEL", level);
                        intent.putExtra("GRADE_INDEX", 0);
                        startActivityForResult(intent, 33);
                    }

                }
            });
            recyclerView.setAdapter(adapter);
            gridAdapters.add(adapter);
            pageViews.add(pageView);
            // Adds one indicator dot per page; only the first starts selected, to match the
            // pager's initial page.
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.shape_point_selector);
            int pointSize = getResources().getDimensionPixelSize(R.dimen.point_size);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(pointSize, pointSize);
            if (i > 0) {
                lp2.leftMargin = getResources().getDimensionPixelSize(R.dimen.point_margin);
                imageView.setSelected(false);
            } else {
                imageView.setSelected(true);
            }
            imageView.setLayoutParams(lp2);
            pointgroup.addView(imageView);
        }
        // The adapter is attached only after the loop, because getCount reads pageViews.size().
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, matching the dot that was selected when the pages were built.
            int lastPostion;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // The new page's dot is selected before the previous one is cleared, which keeps
                // exactly one dot lit on an ordinary page change.
                pointgroup.getChildAt(position).setSelected(true);
                pointgroup.getChildAt(lastPostion).setSelected(false);
                lastPostion = position;
            }
        });
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    public void playSound(String sound) {
        // Plays only when the name is present and maps to a non-zero sound id. It plays once at
        // full left and right volume, priority 0, normal rate.
        if (sounds.containsKey(sound) && sounds.get(sound) != 0) {
            soundPool.play(sounds.get(sound), 1, 1, 0, 0, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears and destroys the fallback banner; the express ad and native view are destroyed
        // only if they were ever created.
        releaseBanner();
        if (expressAd != null) expressAd.destroy();
        if (nativeExpressAdView != null) nativeExpressAdView.destroy();
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click routed here, including page views, which have no
        // case of their own.
        playSound("CLICK_RAW");
        switch (v.getId()) {
            case R.id.iv_back:
                // Back navigation goes through ClickGuard.guard rather than calling onBackPressed
                // directly.
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
                break;
            default:
                break;
        }
    }
}
