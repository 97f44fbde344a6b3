/*
 * Shows a dialog-style menu for one subject, chosen by the SUBJECT_INDEX extra, as a two-column
 * grid of picture items, and starts the matching activity when an item is tapped. onCreate sizes
 * the window and root from the screen and makes sure a click sound id is present in the
 * application's sound map. It then picks the item drawables for the subject and hands them to
 * TitleAdapter together with GradeItemClickListener. The listener reads the same subjectIndex and
 * the tapped position to choose the target activity and its extras, so the drawable lists and the
 * listener's cases must stay in step. An express banner is requested when a code id is configured;
 * on error a unified banner is built as a fallback, and both are released in onDestroy.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.animal.AnimalsActivity;
import com.torririx.earlyeducationkindergarden.activity.chinese.ChineseWordActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterListActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterSongActivity;
import com.torririx.earlyeducationkindergarden.activity.garden.FindDifferentLevelActivity;
import com.torririx.earlyeducationkindergarden.activity.math.CountActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import adapter.TitleAdapter;

import listener.ClickCallback;
import listener.OnItemClickListener;

import config.AdConfig;

import ad.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.AssetLoader;
import util.ClickGuard;

public class FunctionBaseActivity extends Activity implements View.OnClickListener
{

    /**
     * These public fields are filled in onCreate; soundPool and soundIds come from the application
     * object.
     */
    public RecyclerView recyclerView;
    public EarlyEducationApp app;
    public SoundPool soundPool;
    public Map<String, Integer> soundIds;
    /**
     * Handed to TitleAdapter; its onItemClick decides which screen to open.
     */
    private GradeItemClickListener itemClickListener;
    /**
     * Subject from the launching Intent, 0 if absent. It is read both when picking drawables and
     * when routing taps. Only 0, 1, 2, 3 and 5 have cases.
     */
    private int subjectIndex;


    /**
     * The banner slot. It is found only when an express code id is configured, so it stays null
     * otherwise, and the load and callback paths rely on it being set.
     */
    private ViewGroup bannerContainer;
    private UnifiedBannerView banner;
    private TTAdNative adNative;
    /**
     * Last loaded express ad, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd expressAd;
    private boolean downloadStarted = false;
    private long lastAdTime;

    /**
     * Binds the render and dislike callbacks, plus download callbacks for download-type ads. It
     * runs before render() so the rendered view is caught by onRenderSuccess.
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
                // Emptying the container first leaves only the newly rendered ad view in it.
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
                // A chosen dislike reason removes the ad, and nothing reloads it while this
                // activity lives.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Runs from onDestroy. It tolerates a missing container or banner, and nulling banner lets
     * getOrCreateBanner build a fresh one.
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
     * Creates the fallback unified banner once with the position id from AdConfig and places it in
     * the container at the size from createBannerParams. Later calls return the same instance, and
     * the caller must still call loadAD().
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
     * Height is the screen width / 6.4, capped at max_banner_height, and the width keeps the 6.4
     * ratio. On a 720 px screen: 720 / 6.4 = 112.5 px high, 720 px wide, unless the cap is lower,
     * e.g. 100 px, which gives 640 × 100 px.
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
     * Same sizing as createBannerParams, converted to dp for the express slot. At 112.5 px and
     * density 2.0 that is 56.25 dp high and 360 dp wide. Only one ad is requested.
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
                // On any load error the express path is abandoned and the unified banner is loaded
                // into the emptied container instead.
                bannerContainer.removeAllViews();
                getOrCreateBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // No ads in the response ends here without a fallback, so the slot stays empty.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                // The view appears only when onRenderSuccess, bound above, adds it.
                expressAd.render();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Plays the click sound from the pool only when a non-zero id is stored; otherwise the
        // sound is skipped.
        if (soundIds.containsKey("CLICK_RAW") && soundIds.get("CLICK_RAW") != 0)
            soundPool.play(soundIds.get("CLICK_RAW"), 1, 1, 0, 0, 1);
        switch (view.getId())
        {
            // The close button finishes through ClickGuard.guard rather than directly; no result
            // is set.
            case R.id.ib_close:
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_type_base);
        // The final window width comes from the display size that getSize writes into screen, and
        // the height wraps the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.width = metrics.widthPixels;
        Point screen = new Point();
        getWindowManager().getDefaultDisplay().getSize(screen);
        params.width = screen.x;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // The root is 90% of the width wide and 60% of the width high, which is 972 × 648 px on a
        // 1080 px screen.
        LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels * 0.9),
                (int) (metrics.widthPixels * 0.6));
        RelativeLayout rlRoot = findViewById(R.id.rl_root);
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/dialog_bg.bek"));
        rlRoot.setLayoutParams(baseParams);

        ImageButton ibClose = findViewById(R.id.ib_close);
        ibClose.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);

        app = (EarlyEducationApp) getApplication();

        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();

        // Loads the click sample only if the map lacks a usable id. SoundPool.load returns the id
        // at once while decoding goes on in the background, so a tap right after launch may find
        // the sound not ready yet.
        if (! soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0)
        {
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }

        subjectIndex = getIntent().getIntExtra("SUBJECT_INDEX", 0);

        // Two columns, which matches the halving in the item width below.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        int margin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        // Each column gets half of the 90% root width after three margins, one on each side and
        // one in the gap. With 972 px and a 30 px margin: (972 - 90) / 2 = 441 px.
        int recyclerItemWidth = ((int) (metrics.widthPixels * 0.9) - margin * 3) / 2;
        itemClickListener = new GradeItemClickListener();
        // The item height keeps a 68:185 ratio to the width: 441 × 68 / 185 = 162.09, cast to 162
        // px.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(recyclerItemWidth, (int) (recyclerItemWidth * 68 / 185f));

        List<Drawable> drawables = new ArrayList<>();
        // The order of items here is the position order the listener routes on. A subject without
        // a case, such as 4, gets an empty list.
        switch (subjectIndex)
        {
            case 0:
                drawables.add(AssetLoader.loadDrawable(this, "images/background/math_item_0.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/math_item_1.bek"));
                break;

            case 1:
                drawables.add(AssetLoader.loadDrawable(this, "images/background/chinese_item_0.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/chinese_item_1.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/chinese_item_2.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/chinese_item_3.bek"));
                break;

            case 2:
                drawables.add(AssetLoader.loadDrawable(this, "images/background/english_item_0.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/english_item_1.bek"));
                break;

            case 3:
                drawables.add(AssetLoader.loadDrawable(this, "images/background/animal_item_0.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/animal_item_1.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/animal_item_2.bek"));
                break;

            case 5:
                drawables.add(AssetLoader.loadDrawable(this, "images/background/garden_item_0.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/garden_item_1.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/garden_item_2.bek"));
                drawables.add(AssetLoader.loadDrawable(this, "images/background/garden_item_3.bek"));
                break;
        }

        recyclerView.setAdapter(new TitleAdapter(this, itemClickListener, itemParams, margin, drawables));
        // The banner is only set up when the express code id is non-empty; otherwise
        // bannerContainer and adNative stay null.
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
        // Releases the fallback banner and the express ad, if either exists.
        clearBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * Maps a tapped grid position, together with subjectIndex, to the activity to start and the
     * extras it gets.
     */
    private final class GradeItemClickListener implements OnItemClickListener
    {

        @Override
        public void onItemClick(View view, final int position) {
            // This path uses the application's playSound rather than the pool check in onClick.
            // The sound plays at once, and navigation is handed to ClickGuard.guard.
            app.playSound("CLICK_RAW");
        	ClickGuard.guard(view, new ClickCallback() {
                @Override
                public void onClick() {
                    switch (subjectIndex)
                    {
                        // Subject 0: position 0 opens ChineseWordActivity with GRADE_INDEX 4, and
                        // position 1 opens CountActivity. Other positions do nothing.
                        case 0:
                            switch (position)
                            {
                                case 0:
                                    Intent chineseIntent = new Intent(FunctionBaseActivity.this, ChineseWordActivity.class);
                                    chineseIntent.putExtra("GRADE_INDEX", 4);
                                    startActivity(chineseIntent);
                                    break;

                                case 1:
                                    startActivity(new Intent(FunctionBaseActivity.this, CountActivity.class));
                                    break;
                            }
                            break;

                        // Subject 1: the tapped position goes straight through as GRADE_INDEX, so
                        // item 2 opens with grade 2.
                        case 1:
                            Intent intent = new Intent(FunctionBaseActivity.this, ChineseWordActivity.class);
                            intent.putExtra("GRADE_INDEX", position);
                            startActivity(intent);
                            break;

                        // Subject 2: position 0 opens the letter list and position 1 the letter
                        // song. Other positions do nothing.
                        case 2:
                            switch (position)
                            {
                                case 0:
                                    startActivity(new Intent(FunctionBaseActivity.this, EnglishLetterListActivity.class));
                                    break;

                                case 1:
                                    startActivity(new Intent(FunctionBaseActivity.this, EnglishLetterSongActivity.class));
                                    break;
                            }
                            break;

                        // In this case GRADE_INDEX is always 3, because it carries subjectIndex;
                        // the tapped position goes in OPERATOR.
                        case 3:
                            Intent animalIntent = new Intent(FunctionBaseActivity.this, AnimalsActivity.class);
                            animalIntent.putExtra("GRADE_INDEX", subjectIndex);
                            animalIntent.putExtra("OPERATOR", position);
                            startActivity(animalIntent);
                            break;

                        // Subject 5: the tapped position becomes GRADE_INDEX for
                        // FindDifferentLevelActivity.
                        case 5:
                            Intent findIntent = new Intent(FunctionBaseActivity.this, FindDifferentLevelActivity.class);
                            findIntent.putExtra("GRADE_INDEX", position);
                            startActivity(findIntent);
                            break;
                    }
                }
            });
        }
    }
}
