/*
 * A spot-the-odd-one game screen. It lays out image cells in a two-column RecyclerView from two
 * asset paths, and marks one cell as the answer with correctIndex, a random number from 0 to 3. A
 * tap on the answer saves level progress to preferences and opens ExamResultDialogActivity. A
 * result code of 1 from that dialog advances levelIndex and reloads the paths, while result code 2
 * or the back key finishes with result 16. When AdConfig.ttBannerCodeId is set, a
 * TTNativeExpressAd banner is requested, and an error switches to a UnifiedBannerView in the same
 * bannerContainer.
 */
package com.torririx.earlyeducationkindergarden.activity.garden;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import adapter.ImageGridAdapter;
import listener.ClickCallback;
import listener.OnItemClickListener;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class FindDifferentActivity extends AppCompatActivity implements View.OnClickListener {

    private EarlyEducationApp app;
    /**
     * Built in onCreate with the two paths and the first correctIndex. It is later updated in
     * place through setSelected and setSelectedWithPaths rather than replaced.
     */
    private ImageGridAdapter adapter;
    /**
     * Zero-based level read from the GRADE_INDEX extra. Type 4 asset names use levelIndex + 1
     * (index 0 gives game_level_1_1.bek), while other types use it as is (dui0.bek).
     */
    private int levelIndex;
    /**
     * Position of the answer cell, from 0 to 3. It is re-rolled after every guess, right or wrong,
     * so the answer moves each time.
     */
    private int correctIndex;

    // 用于存放两张图的 path（assets）
    private String[] imagePaths;
    private ItemClickHandler clickHandler;

    /**
     * The TYPE extra. The value 4 selects the images/game assets, a 40-level limit and the
     * FIND_DIFFERENT3_INDEX key; any other value selects images/find, a 30-level limit and
     * IDIOM_GUESS_LEVEL_INDEX.
     */
    private int gameType;
    private SoundPool soundPool;
    /**
     * The application's shared map, so sounds loaded into it here stay registered for other
     * screens that use the same app instance.
     */
    private Map<String, Integer> soundIds;

    /**
     * Assigned only when ttBannerCodeId is non-empty; otherwise it stays null and only
     * releaseBanner checks it.
     */
    private ViewGroup bannerContainer;

    /**
     * Cached fallback banner; getOrCreateBannerView reuses it while it is non-null, and
     * releaseBanner clears it.
     */
    private UnifiedBannerView bannerView;

    private TTNativeExpressAd expressAd;

    /**
     * Flips to true on the first onDownloadActive callback and is not reset afterwards.
     */
    private boolean downloadStarted = false;

    private TTAdNative adNative;

    private long adShownTime;

    /**
     * Wires callbacks onto a loaded express ad before render() is called, so the success callback
     * is in place when rendering finishes. The download listener is attached only for
     * download-type ads.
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
                // The rendered view replaces whatever the container holds, which clears out a
                // fallback banner or an earlier render.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setupDislikeCallback(ad);
        // 下载监听
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long currBytes, long totalBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        // 首次进入下载状态
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long currBytes, long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long currBytes, long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long currBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });
        }
    }

    // 关闭按钮点击回调
    private void setupDislikeCallback(TTNativeExpressAd ad) {
        // The dislike dialog is bound to this activity; choosing an option only empties the
        // container, and the ad object itself is destroyed in onDestroy.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {}
            @Override
            public void onCancel() {}
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // 点击“关闭广告”，立即移除广告视图
                bannerContainer.removeAllViews();
            }
        });
    }

    /**
     * Null-checks the container because it is never assigned when no banner code id is configured.
     * Nulling bannerView lets a later getOrCreateBannerView build a fresh one.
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
     * Returns the cached banner if one exists; otherwise builds one for AdConfig.gdtBannerPosId
     * and adds it to bannerContainer. The caller still has to call loadAD() on it.
     */
    private UnifiedBannerView getOrCreateBannerView() {
        String codeId = AdConfig.gdtBannerPosId;
        if (bannerView != null) {
            return bannerView;
        }

        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }

        bannerView = new UnifiedBannerView(this, codeId, new UnifiedBannerADListener() {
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

        FrameLayout.LayoutParams layoutParams = createBannerLayoutParams();

        bannerContainer.addView(bannerView, layoutParams);

        return bannerView;
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // Keeps a 6.4:1 aspect ratio capped by max_banner_height. For example, a 1080 px wide
        // screen gives 1080 / 6.4 = 168.75 px; if the cap is larger, the width comes to
        // (int)(168.75 * 6.4) = 1080 px.
        float bannerHeight = Math.min(dm.widthPixels / 6.4f, maxHeight);
        int bannerWidth = (int) (bannerHeight * 6.4f);
        // Banner高度，单位为像素
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                bannerWidth, (int) (bannerHeight));
        return params;
    }

    /**
     * 加载模板 Banner 广告，加载失败时改用 UnifiedBannerView。
     */
    private void loadBannerAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // The same pixel height as createBannerLayoutParams, converted to dp because the express
        // size is given in dp. For example, 168.75 px at density 3 is 56.25 dp, and the accepted
        // width then becomes 6.4 * 56.25 = 360 dp.
        float bannerHeight = Math.min(dm.widthPixels / 6.4f, maxHeight) / dm.density;
        // step1:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().
                setCodeId(codeId).
                setSupportDeepLink(true).
                setAdCount(1).
                // 广告视图的大小，单位为dp
                        setExpressViewAcceptedSize(640f / 100 * bannerHeight, bannerHeight).
                // 请求原生广告时候，请求图片的大小
                        setImageAcceptedSize(640, 100).
                build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                // On any load error the fallback banner takes the container's place, and its
                // loadAD() starts its own request.
                bannerContainer.removeAllViews();
                getOrCreateBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result leaves the container as cleared at the start of
                // loadBannerAd, with no fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // Sets the carousel interval to 30 seconds, given in milliseconds.
                expressAd.setSlideIntervalTime(30*1000);
                setupExpressAd(expressAd);
                adShownTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 means go on to the next level and code 2 means leave. requestCode is not checked,
        // so any returning activity that uses these codes has the same effect.
        if (resultCode == 1) {
            app.playSound("CLEAR");
            // The path rules below repeat the ones in onCreate, so both places must change
            // together when asset names change.
            levelIndex++;
            if (gameType == 4) {
                // 重新构造两张图的 path
                imagePaths[0] = "images/game/game_level_" + (levelIndex + 1) + "_1.bek";
                imagePaths[1] = "images/game/game_level_" + (levelIndex + 1) + "_2.bek";
            } else {
                imagePaths[0] = "images/find/dui" + levelIndex + ".bek";
                imagePaths[1] = "images/find/cuo" + levelIndex + ".bek";
            }
            // 用新关卡的图片刷新适配器
            adapter.setSelectedWithPaths(correctIndex, imagePaths);
        } else if (resultCode == 2) {
            setResult(16);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // This activity's own playSound only plays keys present in the map with a nonzero id, so a
        // missing CLICK_RAW is silently ignored.
        playSound("CLICK_RAW");
        if (v.getId() == R.id.iv_back) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    // Calling onBackPressed directly does not pass through onKeyDown, the method
                    // that sets result 16 for the hardware back key.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_different);

        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        Drawable drawable = AssetLoader.loadDrawable(this, "images/background/game_bg.bek");
        rl_root.setBackgroundDrawable(drawable);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // Both extras default to 0, so without them the screen opens level 0 of the non-4 game
        // type.
        levelIndex = getIntent().getIntExtra("GRADE_INDEX", 0);
        gameType = getIntent().getIntExtra("TYPE", 0);

        Random random = new Random();
        correctIndex = random.nextInt(4);

        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // A sound is loaded only when its key is absent or holds 0, which avoids loading it again
        // into the shared pool each time the screen opens.
        if (!soundIds.containsKey("RIGHT_RAW") || soundIds.get("RIGHT_RAW") == 0) {
            soundIds.put("RIGHT_RAW", soundPool.load(this, R.raw.right, 1));
        }
        if (!soundIds.containsKey("WRONG_RAW") || soundIds.get("WRONG_RAW") == 0) {
            soundIds.put("WRONG_RAW", soundPool.load(this, R.raw.wrong, 1));
        }
        if (!soundIds.containsKey("CLEAR") || soundIds.get("CLEAR") == 0) {
            soundIds.put("CLEAR", soundPool.load(this, R.raw.clear, 1));
        }

        // 组装图片路径数组
        imagePaths = new String[2];
        if (gameType == 4) {
            imagePaths[0] = "images/game/game_level_" + (levelIndex + 1) + "_1.bek";
            imagePaths[1] = "images/game/game_level_" + (levelIndex + 1) + "_2.bek";
        } else {
            imagePaths[0] = "images/find/dui" + levelIndex + ".bek";
            imagePaths[1] = "images/find/cuo" + levelIndex + ".bek";
        }

        // 初始化适配器
        int spacing = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Two cells per row with three gaps (left, middle, right). For example, a 1080 px screen
        // with 16 px spacing gives (1080 - 48) / 2 = 516 px square cells.
        int cellSize = (ScreenUtils.getScreenWidth(this) - spacing * 3) / 2;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        clickHandler = new ItemClickHandler();
        LinearLayout.LayoutParams initialLp = new LinearLayout.LayoutParams(cellSize, cellSize);
        initialLp.topMargin = spacing; // 顶部间距
        adapter = new ImageGridAdapter(
                this,
                clickHandler,
                initialLp,
                correctIndex,
                imagePaths,
                0
        );
        recyclerView.setAdapter(adapter);

        // adNative and bannerContainer exist only inside this branch, so the ad methods above must
        // only run when the code id is non-empty.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            // 加载广告
            loadBannerAd(AdConfig.ttBannerCodeId);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBanner();
        // releaseBanner handles only the fallback view, so the express ad is destroyed separately
        // here.
        if (expressAd != null) expressAd.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and returns 16, the same code used when the dialog returns 2, so
        // the caller sees one exit code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(16);
            FindDifferentActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void playSound(String soundKey) {
        // Both the key and a nonzero id are required; a zero id is the value onCreate treats as
        // "not loaded".
        if ((this.soundIds.containsKey(soundKey)) && (((Integer) this.soundIds.get(soundKey)).intValue() != 0)) {
            this.soundPool.play(((Integer) this.soundIds.get(soundKey)).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * Handles grid taps for the adapter. A right guess and a wrong guess both re-roll correctIndex
     * and push it to the adapter, and only a right guess below the last level opens the result
     * dialog with request code 1.
     */
    private final class ItemClickHandler implements OnItemClickListener {
        public ItemClickHandler() {
        }

        public void onItemClick(View view, final int position) {
            app.playSound("CLICK_RAW");
            ClickGuard.guard(view, new ClickCallback() {
                @Override
                public void onClick() {
                    // position comes from the adapter, so it has to use the same 0 to 3 numbering
                    // as correctIndex.
                    if (position == correctIndex) {
                        app.playSound("RIGHT_RAW");
                        Random random = new Random();
                        // The correct cell is re-rolled and the grid redrawn with it before the
                        // result dialog opens; onActivityResult hands the same index to the
                        // adapter with the next level's images.
                        correctIndex = random.nextInt(4);
                        adapter.setSelected(correctIndex);
                        if (gameType == 4) {
                            // Indices 0 to 38 can advance. At 39 (the 40th level) only the toast
                            // shows and no dialog opens, so levelIndex stays put.
                            if (levelIndex < 39) {
                                int savedLevel = PrefsUtil.getInt(FindDifferentActivity.this, "FIND_DIFFERENT3_INDEX");
                                // Progress is only raised, never lowered. Replaying level 5 when
                                // 10 is saved leaves 10, while finishing level 10 stores 11.
                                if (savedLevel <= levelIndex) {
                                    PrefsUtil.putInt(FindDifferentActivity.this, "FIND_DIFFERENT3_INDEX", levelIndex + 1);
                                }
                                Intent intent = new Intent(FindDifferentActivity.this, ExamResultDialogActivity.class);
                                FindDifferentActivity.this.startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(FindDifferentActivity.this, R.string.through_level, Toast.LENGTH_SHORT).show();
                            }
                        } else if (levelIndex < 29) {
                            int savedLevel = PrefsUtil.getInt(FindDifferentActivity.this, "IDIOM_GUESS_LEVEL_INDEX");
                            if (savedLevel <= levelIndex) {
                                PrefsUtil.putInt(FindDifferentActivity.this, "IDIOM_GUESS_LEVEL_INDEX", levelIndex + 1);
                            }
                            Intent intent = new Intent(FindDifferentActivity.this, ExamResultDialogActivity.class);
                            FindDifferentActivity.this.startActivityForResult(intent, 1);
                        } else {
                            Toast.makeText(FindDifferentActivity.this, R.string.through_level, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        app.playSound("WRONG_RAW");
                        // A wrong guess moves the answer to a fresh random cell, which may be the
                        // same position again, and keeps the current level's images.
                        Random random = new Random();
                        correctIndex = random.nextInt(4);
                        adapter.setSelected(correctIndex);
                    }
                }
            });
        }
    }
}
