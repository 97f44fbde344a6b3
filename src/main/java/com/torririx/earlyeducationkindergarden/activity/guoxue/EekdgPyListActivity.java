/*
 * Shows a three-column grid of pinyin lessons for one category taken from the launching intent,
 * and opens the matching practice screen when a lesson is picked. onCreate reads the category,
 * sets the title, makes sure a click sound is in the shared SoundPool, wires PinyinAdapter's
 * selection callback and, when an express banner code id is configured, starts a banner load. The
 * banner path first requests an express ad through TTAdNative and falls back to a
 * UnifiedBannerView if that request reports an error. Without remaining VIP days, higher lessons
 * open a purchase dialog instead, and onDestroy tears down the dialog and both banner kinds.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import adapter.PinyinAdapter;

import ad.AdManager;

import listener.ClickCallback;
import listener.LevelSelectListener;

import config.AdConfig;

import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

import java.util.List;
import java.util.Map;

public class EekdgPyListActivity extends AppCompatActivity {
    /**
     * Category index from the intent: 0, 1 and 2 pick the title and target activity; any other
     * value leaves the title unset, and lesson taps then do nothing after the VIP check.
     */
    private int category;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    /**
     * Shared name-to-sound-id map owned by the application; this activity adds a "CLICK_RAW" entry
     * when it is missing.
     */
    private Map<String, Integer> soundIds;

    // ===== 广告相关 =====
    private boolean downloadActive = false;
    /**
     * Only looked up when an express banner code id is configured, so it stays null otherwise;
     * releaseBanner checks for that.
     */
    private ViewGroup bannerContainer;     // 横幅广告容器
    /**
     * Created lazily by showBannerAd and reused until releaseBanner destroys it and clears the
     * field.
     */
    private UnifiedBannerView bannerView;   // 优量汇兜底
    private TTAdNative adNative;
    /**
     * The express ad from the last successful load, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Wall-clock time in milliseconds at which the current express ad was received.
     */
    private long lastAdTime;

    /**
     * Attaches the render, dislike and download listeners to a freshly loaded express ad; its view
     * reaches the screen only through onRenderSuccess, which replaces whatever the container
     * holds.
     */
    private void setupExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override public void onAdClicked(View view, int type) { }
            @Override public void onAdShow(View view, int type) { }
            @Override public void onRenderFail(View view, String msg, int code) { }
            @Override public void onRenderSuccess(View view, float width, float height) {
                // Clearing first keeps at most one banner view in the container when a new render
                // arrives.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setupDislike(ad);
        // 4: 下载类广告
        if (ad.getInteractionType() == 4) {
            // Download progress only flips downloadActive to true the first time it fires; every
            // other download event is ignored.
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override public void onIdle() { }
                @Override public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadActive) downloadActive = true;
                }
                @Override public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) { }
                @Override public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) { }
                @Override public void onInstalled(String fileName, String appName) { }
                @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) { }
            });
        }
    }

    /**
     * Any choice in the dislike menu empties the banner container; the ad object itself stays
     * alive until onDestroy destroys it.
     */
    private void setupDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override public void onShow() { }
            @Override public void onSelected(int position, String value, boolean enforce) {
                bannerContainer.removeAllViews();
            }
            @Override public void onCancel() { }
        });
    }

    /**
     * Clears the container and destroys the fallback banner, nulling the field so a later
     * showBannerAd builds a fresh one.
     */
    private void releaseBanner() {
        if (bannerContainer != null) bannerContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Fallback path used when the express load fails. If a UnifiedBannerView already exists it is
     * returned as is, so repeated errors do not stack banners; otherwise one is created with the
     * configured position id, added to the container with createBannerParams sizing, and told to
     * load. Its listener ignores every event, so a no-fill leaves the empty view in place.
     */
    private UnifiedBannerView showBannerAd() {
        String banner_pos_id = AdConfig.gdtBannerPosId;
        UnifiedBannerView bv = this.bannerView;
        if (bv != null) return bv;
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.bannerView = new UnifiedBannerView(this, banner_pos_id, new UnifiedBannerADListener() {
            @Override public void onNoAD(AdError error) { }
            @Override public void onADReceive() { }
            @Override public void onADExposure() { }
            @Override public void onADClosed() { }
            @Override public void onADClicked() { }
            @Override public void onADLeftApplication() { }
        });

        bannerContainer.addView(this.bannerView, createBannerParams());
        this.bannerView.loadAD();
        return this.bannerView;
    }

    /**
     * Sizes the fallback banner at a 6.4:1 width-to-height ratio, with height the smaller of
     * screen width / 6.4 and the max_banner_height dimension, both in pixels. Example: a 1080 px
     * wide screen gives 168.75; if the dimension is 120 px the result is 768 by 120, otherwise
     * 1080 by 168 after truncation.
     */
    private FrameLayout.LayoutParams createBannerParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxBannerDp = getResources().getDimension(R.dimen.max_banner_height);
        float bannerDp = Math.min(dm.widthPixels / 6.4f, maxBannerDp);
        return new FrameLayout.LayoutParams(
                (int) (6.4f * bannerDp),
                (int) (bannerDp)
        );
    }

    /**
     * Requests one express banner for the given code id. The same pixel height as
     * createBannerParams is divided by the screen density to give the accepted size: a 1080 px
     * screen at density 3 with no tighter cap gives 168.75 px, so 360 by 56.25. On error it falls
     * back to showBannerAd; on success it keeps the first ad and renders it.
     */
    private void loadExpressBanner(String pid) {
        // Cleared before the request so a reload never shows the previous banner beside the new
        // one.
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxBannerDp = getResources().getDimension(R.dimen.max_banner_height);
        float bannerDp = Math.min(dm.widthPixels / 6.4f, maxBannerDp);
        float bannerHdp = bannerDp / dm.density;
        float bannerWdp = 6.4f * bannerHdp;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(pid)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(bannerWdp, bannerHdp)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override public void onError(int code, String message) {
                bannerContainer.removeAllViews();
                showBannerAd();
            }
            @Override public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the container empty and, unlike onError, starts no
                // fallback.
                if (ads == null || ads.size() == 0) return;
                expressAd = ads.get(0);
                // Rotates the banner creative every 30 seconds (30 * 1000 ms).
                expressAd.setSlideIntervalTime(30 * 1000);
                setupExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                // Rendering starts only after the listeners are attached, so onRenderSuccess is in
                // place to add the view.
                expressAd.render();
            }
        });
    }
    /**
     * Builds the VIP purchase dialog entirely in code: an emoji header, title, subtitle, a rounded
     * card with three benefit rows and two buttons. "Think again" only dismisses; the purchase
     * button dismisses and opens SetActivity. Padding, margins and button heights are raw pixel
     * values, not scaled by density.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setPadding(80, 48, 80, 50);

        TextView emojiTitle = new TextView(this);
        emojiTitle.setText("👑");
        emojiTitle.setTextSize(32);
        emojiTitle.setGravity(Gravity.CENTER);
        dialogLayout.addView(emojiTitle);

        TextView title = new TextView(this);
        title.setText(R.string.purchase_vip_tip);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 24, 0, 32);
        dialogLayout.addView(title);

        TextView subtitle = new TextView(this);
        subtitle.setText(R.string.vip_interest_tip);
        subtitle.setTextSize(16);
        subtitle.setTextColor(Color.BLACK);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.LEFT);
        subtitle.setPadding(0, 8, 0, 8);
        dialogLayout.addView(subtitle);

        LinearLayout benefitLayout = new LinearLayout(this);
        benefitLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable benefitBg = new GradientDrawable();
        benefitBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        benefitBg.setCornerRadius(30);
        benefitBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        benefitLayout.setBackground(benefitBg);
        benefitLayout.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams benefitParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        benefitParams.setMargins(0, 32, 0, 32);
        benefitLayout.setLayoutParams(benefitParams);

        // Each pair is an icon and a string resource; the loop below turns every pair into one
        // horizontal row of the card.
        String[][] benefits = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] items : benefits) {
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(0, 15, 0, 15);

            TextView icon = new TextView(this);
            icon.setText(items[0]);
            icon.setTextSize(20);
            icon.setPadding(0, 0, 20, 0);
            itemLayout.addView(icon);

            TextView text = new TextView(this);
            text.setText(items[1]);
            text.setTextSize(20);
            text.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            itemLayout.addView(text);
            benefitLayout.addView(itemLayout);
        }
        dialogLayout.addView(benefitLayout);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonParams);

        Button btnNotNow = new Button(this);
        btnNotNow.setText(R.string.think_again);
        btnNotNow.setTextSize(15);
        btnNotNow.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable thinkAgainDrawable = new GradientDrawable();
        thinkAgainDrawable.setColor(Color.WHITE);
        thinkAgainDrawable.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        thinkAgainDrawable.setCornerRadius(40);
        btnNotNow.setBackground(thinkAgainDrawable);
        // Width 0 with weight 1 on both buttons splits the row evenly between them; the height is
        // a fixed 120 px.
        LinearLayout.LayoutParams notNowParams = new LinearLayout.LayoutParams(0, 120, 1);
        notNowParams.setMargins(10, 0, 20, 0);
        btnNotNow.setLayoutParams(notNowParams);
        buttonLayout.addView(btnNotNow);

        Button btnConfirm = new Button(this);
        btnConfirm.setText(R.string.purchase_vip_now);
        btnConfirm.setTextSize(15);
        btnConfirm.setTextColor(Color.WHITE);
        btnConfirm.setTypeface(null, Typeface.BOLD);
        GradientDrawable purchaseDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                }
        );
        purchaseDrawable.setCornerRadius(40);
        btnConfirm.setBackground(purchaseDrawable);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, 120, 1);
        confirmParams.setMargins(20, 0, 10, 0);
        btnConfirm.setLayoutParams(confirmParams);
        buttonLayout.addView(btnConfirm);
        dialogLayout.addView(buttonLayout);
        builder.setView(dialogLayout);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The rounded background goes on the dialog window after show, and the null check skips it
        // when there is no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }
        // Listeners are set after the dialog is built, which works because these buttons are the
        // same objects placed in its view.
        btnNotNow.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(EekdgPyListActivity.this, SetActivity.class));
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peotry_annotation_list);
        // A missing extra defaults to 0, the first category.
        category = getIntent().getIntExtra(AdConfig.EXTRA_CATEGORY, 0);
        LinearLayout ll_root = findViewById(R.id.ll_root);
        // The background is read from an asset file through AssetLoader rather than from a
        // drawable resource.
        Drawable bd = AssetLoader.loadDrawable(this, "images/background/game_bg.bek");
        ll_root.setBackgroundDrawable(bd);

        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // The click sound is loaded only when the shared map has no id or an id of 0; the returned
        // id is stored so later screens reuse it instead of loading again.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
            int click_raw = soundPool.load(this, R.raw.click, 1);
            soundIds.put("CLICK_RAW", click_raw);
        }
        TextView title = findViewById(R.id.tv);

        switch (category) {
            case 0:
                title.setText(R.string.chinese_yunmu);
                break;
            case 1:
                title.setText(R.string.chinese_shengmu);
                break;
            case 2:
                title.setText(R.string.chinese_zhengtiyin);
                break;
        }
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound plays on every tap, while ClickGuard decides whether the back action
                // actually runs.
                app.playSound("CLICK_RAW");
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        PinyinAdapter adapter = new PinyinAdapter(this,category, new LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                // VIP status is read as remaining days, 0 when the preference is unset.
                int vip = PrefsUtil.getInt(EekdgPyListActivity.this,"VIP_LEFT_DAYS",0);
                // Without VIP days, levels up to 2 stay open and any higher level shows the
                // purchase dialog instead of navigating.
                if(vip <= 0 && level > 2){
                    showVipDialog();
                    return;
                }
                // Each category opens its own practice activity, passing the chosen level as TYPE
                // and a per-category total as COUNTS (24, 23 and 16).
                switch (category){
                    case 0:
                        Intent intent = new Intent(EekdgPyListActivity.this, EekdgYunmuActivity.class);
                        intent.putExtra("TYPE",level);
                        intent.putExtra("COUNTS",24);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(EekdgPyListActivity.this, EekdgShengmuActivity.class);
                        intent1.putExtra("TYPE",level);
                        intent1.putExtra("COUNTS",23);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(EekdgPyListActivity.this, EekdgZhengtiyinActivity.class);
                        intent2.putExtra("TYPE",level);
                        intent2.putExtra("COUNTS",16);
                        startActivity(intent2);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Banner setup runs only with a non-empty express code id; otherwise bannerContainer and
        // adNative stay null and no ad is shown, not even the fallback.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            this.bannerContainer = findViewById(R.id.bannerContainer);
            this.adNative = AdManager.get().createAdNative(this);
            loadExpressBanner(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed before the reference is dropped so its window is not left attached to a
        // destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The fallback banner is released first, then any express ad is destroyed; both steps
        // tolerate their objects never having been created.
        releaseBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}
