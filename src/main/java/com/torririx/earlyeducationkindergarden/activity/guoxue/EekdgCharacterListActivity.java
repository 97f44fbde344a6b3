/*
 * Lists the character levels read through HanziDao and opens EekdgCharacterActivity for the chosen
 * level, with a banner ad below the list. onCreate wires the views and starts LoadDataRunnable on
 * a worker thread. The runnable posts message -1 so the main-thread handler shows a progress
 * dialog. It then copies sanzijing.db once, reads every row and posts message 0 with the list,
 * which dismisses the dialog and installs a CharacterAdapter. When an express banner code id is
 * configured, loadExpressBanner requests that ad and falls back to the UnifiedBannerView from
 * showBannerAd on error. onDestroy drops queued messages and frees both ad views.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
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

import adapter.CharacterAdapter;

import config.AdConfig;

import app.data.HanziDao;

import listener.ClickCallback;
import listener.LevelSelectListener;

import java.util.List;
import java.util.Map;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

public class EekdgCharacterListActivity extends AppCompatActivity {
    private HanziDao repository;
    private RecyclerView recyclerView;
    private ProgressDialog loadingDialog;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private long lastAdTime;
    /**
     * Built while the activity is constructed on the main thread, so its messages run on the UI
     * thread. LoadDataRunnable reaches the UI only through it: what -1 starts the loading state,
     * and what 0 carries the row list in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The dialog is created lazily and reused, and the isShowing check keeps a
                // repeated -1 from showing it twice.
                case -1:
                    // 显示加载中状态
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(EekdgCharacterListActivity.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(false);
                        loadingDialog.setMessage(getResources().getString(R.string.load_data));
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                case 0:
                    // 数据加载完成，隐藏加载框
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null; // 释放loadingDialog对象
                    }

                    // 数据加载成功，更新UI
                    List hanzilist = (List) msg.obj;
                    // 设置适配器
                    CharacterAdapter adapter = new CharacterAdapter(EekdgCharacterListActivity.this, hanzilist, new LevelSelectListener() {

                        @Override
                        public void onLevelSelected(int level) {
                            // A positive VIP_LEFT_DAYS (0 when unset) opens any level. Without it,
                            // only levels up to 2 open. For example, level 3 with no VIP days
                            // shows the VIP dialog, while level 2 starts EekdgCharacterActivity
                            // with TYPE 2 and COUNTS equal to the list size.
                            if (PrefsUtil.getInt(EekdgCharacterListActivity.this, "VIP_LEFT_DAYS", 0)> 0) {
                                Intent intent = new Intent(EekdgCharacterListActivity.this, EekdgCharacterActivity.class);
                                intent.putExtra("TYPE",level);
                                intent.putExtra("COUNTS",hanzilist.size());
                                startActivity(intent);
                            }else
                            {
                                if(level > 2)
                                {
                                    // 没有开通VIP提示
                                    showVipDialog();
                                }else {
                                    Intent intent = new Intent(EekdgCharacterListActivity.this, EekdgCharacterActivity.class);
                                    intent.putExtra("TYPE",level);
                                    intent.putExtra("COUNTS",hanzilist.size());
                                    startActivity(intent);
                                }

                            }

                        }
                    });
                    recyclerView.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * Attaches callbacks to a loaded express ad before it is rendered. Only a successful render
     * acts: it replaces whatever the banner container holds with the rendered view, so a failed
     * render leaves the container empty. The dislike callback is always attached, the download
     * listener only for download-type ads.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {

            }

            @Override
            public void onAdShow(View view, int i) {

            }

            @Override
            public void onRenderFail(View view, String s, int i) {

            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislikeCallback(ad);
        // Ads that do not download an app stop here and get no download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long total, long current, String fileName, String appName) {
                if (!downloading) {
                    downloading = true;
                }

            }

            @Override
            public void onDownloadPaused(long total, long current, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long total, long current, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }

            @Override
            public void onIdle() {

            }
        });
    }

    private boolean downloading = false;

    /**
     * Picking a dislike reason removes the ad from the container, and nothing reloads it here.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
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
     * Empties the banner container and destroys the UnifiedBannerView. The field is nulled because
     * showBannerAd returns any non-null view as it is. The container is null when no express code
     * id was configured, hence its check.
     */
    private void releaseBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }

    }

    /**
     * Fallback banner, used when the express ad fails to load. It returns the held view if there
     * is one. Otherwise it creates a view, adds it to the container at the 6.4:1 size from
     * createBannerLayoutParams, and starts loading. Every listener callback is empty, so a missing
     * ad just leaves an empty slot.
     */
    private UnifiedBannerView showBannerAd() {
        String bannerId = AdConfig.gdtBannerPosId;
        // 如果已经有广告视图，不重复创建
        if (bannerView != null) {
            return bannerView;
        }

        // 确保之前的容器被清理
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, bannerId, new UnifiedBannerADListener() {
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

        bannerContainer.addView(bannerView, createBannerLayoutParams());
        bannerView.loadAD();

        return bannerView;
    }

    /**
     * Sizes the fallback banner in pixels: the height is the screen width divided by 6.4, capped
     * at max_banner_height, and the width is that height times 6.4. For example, a 1080-px-wide
     * screen gives 168.75; with a 150-px cap the height becomes 150 and the width 960, both
     * truncated to int. Below the cap the banner spans the full width.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        // 按6.4:1的宽高比计算广告尺寸
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float adHeight = Math.min(displayMetrics.widthPixels / 6.4f, maxHeight); // 确保高度不超过 max_banner_height
        float adWidth = adHeight * 6.4f;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (adWidth),
                (int) (adHeight)
        );
        return layoutParams;
    }

    /**
     * Requests one express banner for codeId. The height is worked out as in
     * createBannerLayoutParams, then divided by the display density because the accepted express
     * size is given in dp. For example, 1080 px wide at density 3 gives 168.75 px, so 56.25 dp
     * high and 360 dp wide. The container is cleared first so no old ad stays up while the new one
     * loads.
     */
    private void loadExpressBanner(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float adHeight = Math.min(displayMetrics.widthPixels / 6.4f, maxHeight); // 确保高度不超过 max_banner_height
        float adHeightInDp = adHeight / displayMetrics.density; // 将广告高度转换为dp单位
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adHeightInDp * 6.4f, adHeightInDp) // 6.4:1广告尺寸
                .setImageAcceptedSize(640, 100)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            // On any load error the container is cleared and the UnifiedBannerView fallback is
            // shown instead, with no retry of the express ad.
            @Override
            public void onError(int i, String s) {
                bannerContainer.removeAllViews();
                showBannerAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result leaves the container empty, as it was cleared before the
                // request.
                if (list == null || list.size() == 0) {
                    return;
                }
                // Only one ad was requested, so just the first is used. Keeping it in expressAd
                // lets onDestroy destroy it.
                expressAd = list.get(0);
                // 设置轮播间隔30秒
                expressAd.setSlideIntervalTime(30 * 1000);
                // Callbacks are bound before render because only onRenderSuccess places the
                // rendered view into the container.
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                expressAd.render();
            }
        });


    }

    /**
     * Builds a VIP prompt in code: a crown icon, a title, a description, a bordered box listing
     * three benefits, and two buttons. Padding, margins and corner radii are raw pixel values, so
     * they do not scale with screen density. The dialog can be cancelled with the back key.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EekdgCharacterListActivity.this);

        // 创建自定义布局
        LinearLayout mainLayout = new LinearLayout(EekdgCharacterListActivity.this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(android.view.Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);

        // 头部图标 - 皇冠
        TextView iconView = new TextView(EekdgCharacterListActivity.this);
        iconView.setText("👑");
        iconView.setTextSize(32);
        iconView.setGravity(android.view.Gravity.CENTER);
        mainLayout.addView(iconView);

        // 标题
        TextView titleText = new TextView(EekdgCharacterListActivity.this);
        titleText.setText(R.string.purchase_vip_tip);
        titleText.setTextSize(20);
        titleText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color,null));
        titleText.setGravity(android.view.Gravity.CENTER);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setPadding(0, 24, 0, 32);
        mainLayout.addView(titleText);

        // 说明文字
        TextView descText = new TextView(EekdgCharacterListActivity.this);
        descText.setText(R.string.vip_interest_tip);
        descText.setTextSize(16);
        descText.setTextColor(Color.BLACK);
        descText.setGravity(android.view.Gravity.LEFT);
        descText.setPadding(0, 8, 0, 8);
        mainLayout.addView(descText);

        // 内容区域 - 带边框的框框
        LinearLayout contentBox = new LinearLayout(EekdgCharacterListActivity.this);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable boxBackground = new GradientDrawable();
        boxBackground.setColor(getResources().getColor(R.color.card_bg_color,null));
        boxBackground.setCornerRadius(30);
        boxBackground.setStroke(2, getResources().getColor(R.color.card_stroke_color,null));
        contentBox.setBackground(boxBackground);
        contentBox.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams boxLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        boxLayoutParams.setMargins(0, 32, 0, 32);
        contentBox.setLayoutParams(boxLayoutParams);

        // Each row pairs an emoji icon with a benefit string, and the loop below turns each pair
        // into a horizontal row inside contentBox.
        String[][] points = new String[][]{
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] point : points) {
            LinearLayout pointLayout = new LinearLayout(EekdgCharacterListActivity.this);
            pointLayout.setOrientation(LinearLayout.HORIZONTAL);
            pointLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
            pointLayout.setPadding(0, 15, 0, 15);

            TextView pointIcon = new TextView(EekdgCharacterListActivity.this);
            pointIcon.setText(point[0]);
            pointIcon.setTextSize(20);
            pointIcon.setPadding(0, 0, 20, 0);
            pointLayout.addView(pointIcon);

            TextView pointText = new TextView(EekdgCharacterListActivity.this);
            pointText.setText(point[1]);
            pointText.setTextSize(20);
            pointText.setTextColor(getResources().getColor(R.color.interest_text_color,null));
            pointLayout.addView(pointText);

            contentBox.addView(pointLayout);
        }
        mainLayout.addView(contentBox);

        // 按钮区域
        LinearLayout buttonLayout = new LinearLayout(EekdgCharacterListActivity.this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(android.view.Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 再想想按钮
        Button cancelButton = new Button(EekdgCharacterListActivity.this);
        cancelButton.setText(R.string.think_again);
        cancelButton.setTextSize(15);
        cancelButton.setTextColor(getResources().getColor(R.color.think_again_text_color,null));
        GradientDrawable cancelBg = new GradientDrawable();
        cancelBg.setColor(Color.WHITE);
        cancelBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color,null));
        cancelBg.setCornerRadius(40);
        cancelButton.setBackground(cancelBg);
        // Zero width with weight 1 on both buttons makes them split the row width equally, at a
        // fixed height of 120 px.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        cancelParams.setMargins(10, 0, 20, 0);
        cancelButton.setLayoutParams(cancelParams);
        buttonLayout.addView(cancelButton);

        // 立即开通按钮
        Button confirmButton = new Button(EekdgCharacterListActivity.this);
        confirmButton.setText(R.string.purchase_vip_now);
        confirmButton.setTextSize(15);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTypeface(null, Typeface.BOLD);
        GradientDrawable confirmBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1,null),
                        getResources().getColor(R.color.purchase_text_color_2,null)
                });
        confirmBg.setCornerRadius(40);
        confirmButton.setBackground(confirmBg);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        confirmParams.setMargins(20, 0, 10, 0);
        confirmButton.setLayoutParams(confirmParams);
        buttonLayout.addView(confirmButton);

        mainLayout.addView(buttonLayout);

        builder.setView(mainLayout);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // 设置对话框圆角背景
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 设置按钮点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before SetActivity starts, so it is gone when the user
                // returns.
                dialog.dismiss();
                startActivity(new Intent(EekdgCharacterListActivity.this, SetActivity.class));
            }
        });
    }

    /**
     * Sets up the screen in a fixed order: views, click sound, repository, list layout, loading
     * thread, then the optional express banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peotry_annotation_list);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_root);
        Drawable drawable = AssetLoader.loadDrawable(this, "images/background/game_bg.bek");
        linearLayout.setBackgroundDrawable(drawable);
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // A missing entry or a sound id of 0 counts as not loaded, and the click sound is loaded
        // again into the shared SoundPool map.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
            // 点击音效未加载时重新加载
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }
        TextView textView = (TextView) findViewById(R.id.tv);
        textView.setText(R.string.xuerenzi);
        ImageView imageView = (ImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click sound plays on every tap, while ClickGuard decides whether the back
                // action runs.
                app.playSound("CLICK_RAW");
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
            }
        });

        // 初始化数据库仓库
        repository = HanziDao.getInstance(this);

        // 初始化RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        // The repository and the layout manager are both set before the worker thread starts. The
        // thread reads from the repository, and message 0 only sets an adapter on this already
        // configured list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // 启动数据加载线程
        new Thread(new LoadDataRunnable()).start();
        // bannerContainer and adNative are assigned only when an express banner code id is
        // configured. Otherwise no ad code runs, and releaseBanner skips the null container.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressBanner(AdConfig.ttBannerCodeId);
        }
    }

    /**
     * 数据加载线程类，实现Runnable接口
     */
    private final class LoadDataRunnable implements Runnable {
        /**
         * Runs on the worker thread started from onCreate. It posts -1 first so the dialog shows
         * while the copy and query run off the UI thread. The copy runs only while SANZIJING_DB is
         * false, and the flag is set only when AssetCopier reports success, so a failed copy is
         * tried again on the next load.
         */
        @Override
        public void run() {
            // 发送加载状态消息
            handler.sendEmptyMessage(-1);

            if (!PrefsUtil.getBoolean(EekdgCharacterListActivity.this, "SANZIJING_DB")) {
                if (AssetCopier.copyDatabase(EekdgCharacterListActivity.this,
                        "early_edu.ekg", "sanzijing.db")) {
                    PrefsUtil.putBoolean(EekdgCharacterListActivity.this, "SANZIJING_DB", true);
                }

            }
            // 从数据库获取所有数据
            List hanzilist = repository.getAll();

            // 使用Handler发送主线程消息
            Message msg = handler.obtainMessage(0, hanzilist);
            handler.sendMessage(msg);
        }
    }

    /**
     * Dismisses the dialog so no window outlives the activity, and drops any message already
     * queued on the handler. It then releases the fallback banner and destroys the express ad if
     * one loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理加载对话框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // 清理Handler
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releaseBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}
