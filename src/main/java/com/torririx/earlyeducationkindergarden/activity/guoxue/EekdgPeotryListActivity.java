/*
 * Lists levels read from a local database, loading them on a worker thread, and shows a banner ad
 * under the list when a banner code id is configured. DataLoader posts message -1 to show a
 * progress dialog. It then copies the bundled database once, remembered by a preference flag,
 * reads every row through dbHelper and posts them as message 0, whose handler dismisses the dialog
 * and installs a PoemAdapter. Picking a level opens EekdgPeotryActivity, but without remaining VIP
 * days, levels above 2 open showVipDialog, whose buy button leads to SetActivity. The banner goes
 * through loadBannerAd, setupAd and render, and onDestroy dismisses the dialog, drops queued
 * messages and destroys the banner.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import adapter.PoemAdapter;

import app.data.YoushengPoetryDao;

import listener.ClickCallback;
import listener.LevelSelectListener;

import config.AdConfig;
import ad.AdManager;

import java.util.List;
import java.util.Map;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

public class EekdgPeotryListActivity extends AppCompatActivity {
    /**
     * Created lazily by message -1 and set back to null on dismissal, so each load cycle builds a
     * fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Must be assigned in onCreate before DataLoader starts, since the worker thread reads through
     * it.
     */
    private YoushengPoetryDao dbHelper;
    /**
     * Gets its layout manager in onCreate but its adapter only when message 0 arrives, so the list
     * stays empty until loading finishes.
     */
    private RecyclerView recyclerView;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;

    //广告相关
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    private TTNativeExpressAd bannerAd;
    /**
     * Wall-clock milliseconds taken just before render() is called.
     */
    private long bannerLoadTime;
    /**
     * Set to true on the first download-progress callback and never reset here.
     */
    private boolean downloadActive = false;

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity, the
     * main thread, so DataLoader's messages run where dialogs and the adapter may be touched.
     * Message -1 shows progress, message 0 delivers the loaded list in msg.obj, and other codes
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: {
                    // Reuses a dialog still held from an earlier -1 and shows it only if it is not
                    // already showing, so repeated -1 messages never stack dialogs; it is not
                    // cancelable, so the user waits for message 0.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(EekdgPeotryListActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setMessage(getResources().getString(R.string.load_data));
                    }
                    if (!progressDialog.isShowing()) progressDialog.show();
                }
                break;
                case 0: {
                    // Nulling the field after dismissal makes the next -1 create a new dialog
                    // instead of reusing a dismissed one.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // msg.obj is whatever dbHelper.getAll() returned; the listener captures it so
                    // COUNTS reflects the same list the adapter was built from.
                    final List items = (List) msg.obj;
                    PoemAdapter adapter = new PoemAdapter(EekdgPeotryListActivity.this, items,
                            new LevelSelectListener() {
                                @Override
                                public void onLevelSelected(int level) {
                                    //是否是会员
                                    int vipDays = PrefsUtil.getInt(EekdgPeotryListActivity.this, "VIP_LEFT_DAYS", 0);
                                    // Without VIP days only levels up to 2 open. With
                                    // VIP_LEFT_DAYS at 0 (the default when unset) or negative,
                                    // level 3 opens the VIP dialog while level 2 opens the lesson;
                                    // any positive day count unlocks every level.
                                    if (vipDays <= 0 && level > 2) {
                                        showVipDialog();
                                        return;
                                    }
                                    // TYPE carries the chosen level and COUNTS the total number of
                                    // items, e.g. a 40-row list sends COUNTS 40 whatever level was
                                    // picked.
                                    Intent intLesson = new Intent(EekdgPeotryListActivity.this, EekdgPeotryActivity.class);
                                    intLesson.putExtra("TYPE", level);
                                    intLesson.putExtra("COUNTS", items.size());
                                    startActivity(intLesson);
                                }
                            });
                    recyclerView.setAdapter(adapter);
                }
                break;
            }
        }
    };


    /**
     * Runs off the main thread so the database copy and the full read do not block the UI. It
     * reaches the activity only through handler messages, which are handled in the order sent, so
     * -1 is processed before 0.
     */
    private final class DataLoader implements Runnable {
        @Override
        public void run() {
            // Sent first so the progress dialog is up before the copy and read begin.
            handler.sendEmptyMessage(-1);
            // The copy happens only while the SANZIJING_DB flag is unset, and the flag is set only
            // after copyDatabase reports success, so a failed copy is tried again on the next load
            // instead of being marked done.
            if (!PrefsUtil.getBoolean(EekdgPeotryListActivity.this, "SANZIJING_DB")) {
                //copy sanzijing database file to destination
                if (AssetCopier.copyDatabase(EekdgPeotryListActivity.this, "early_edu.ekg", "sanzijing.db"))
                    PrefsUtil.putBoolean(EekdgPeotryListActivity.this, "SANZIJING_DB", true);
            }
            // The read runs even when the copy failed, so the list is then built from whatever
            // getAll returns.
            handler.sendMessage(handler.obtainMessage(0, dbHelper.getAll()));
        }
    }

    /**
     * Attaches render and dislike callbacks before the load callback calls render(). A download
     * listener is added only when getInteractionType() is 4; other ads leave early.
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
                // Replacing rather than appending keeps a single banner view in the container.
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
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Removing the view hides the banner after a dislike choice, while bannerAd stays
                // referenced until onDestroy destroys it.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Asks for a single banner whose accepted size keeps a 6.4:1 width-to-height ratio.
     */
    private void loadBannerAd(String posId) {
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // A pixel value: a 720-pixel-wide screen gives 112.5 px, the height a full-width 6.4:1
        // banner would need.
        float widthDp = (float) displayMetrics.widthPixels / 6.4f;
        // After the max_banner_height cap, also in pixels from getDimension, the value becomes dp.
        // At density 2, 112.5 px gives a 56.25 dp height and a 360 dp width, which is the full
        // screen width when the cap does not apply.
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
                // No ad means no banner and no retry; the container stays empty from the earlier
                // removeAllViews.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Kept in the field so onDestroy can release it, and the callbacks are set before
                // render() so render success is caught.
                bannerAd = ads.get(0);
                // Slide interval of 30 seconds.
                bannerAd.setSlideIntervalTime(30_000);
                setupAd(bannerAd);
                bannerLoadTime = System.currentTimeMillis();
                bannerAd.render();
            }
        });
    }

    /**
     * Builds the VIP prompt entirely in code: an icon, a title, a benefit heading, a rounded card
     * with three benefit rows and two equal-width buttons. Padding, margin and size numbers are
     * raw pixels while setTextSize values are sp, so spacing does not scale with density the way
     * text does.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建自定义布局
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(80, 48, 80, 50);

        // 标题图标
        TextView iconView = new TextView(this);
        iconView.setText("👑");
        iconView.setTextSize(32);
        iconView.setGravity(Gravity.CENTER);
        layout.addView(iconView);

        // 标题
        TextView titleText = new TextView(this);
        titleText.setText(R.string.purchase_vip_tip);
        titleText.setTextSize(20);
        titleText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setPadding(0, 24, 0, 32);
        layout.addView(titleText);

        // 会员利益说明
        TextView interestText = new TextView(this);
        interestText.setText(R.string.vip_interest_tip);
        interestText.setTextSize(16);
        interestText.setTextColor(Color.BLACK);
        interestText.setGravity(Gravity.LEFT);
        interestText.setPadding(0, 8, 0, 8);
        layout.addView(interestText);

        // 利益列表
        LinearLayout interestsLayout = new LinearLayout(this);
        interestsLayout.setOrientation(LinearLayout.VERTICAL);

        // Rounded card background with 30 px corners and a 2 px border.
        GradientDrawable interestBg = new GradientDrawable();
        interestBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        interestBg.setCornerRadius(30);
        interestBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        interestsLayout.setBackground(interestBg);
        interestsLayout.setPadding(40, 30, 40, 30);

        LinearLayout.LayoutParams interestLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // 32 px above and below separate the card from the heading and from the button row.
        interestLayoutParams.setMargins(0, 32, 0, 32);
        interestsLayout.setLayoutParams(interestLayoutParams);

        // 创建利益项目
        String[][] interests = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        // Each entry is an {icon, text} pair; one horizontal row is built per pair, with the icon
        // first and 20 px of padding to its right.
        for (String[] interest : interests) {
            LinearLayout interestItem = new LinearLayout(this);
            interestItem.setOrientation(LinearLayout.HORIZONTAL);
            interestItem.setGravity(Gravity.CENTER_VERTICAL);
            interestItem.setPadding(0, 15, 0, 15);

            TextView emojiView = new TextView(this);
            emojiView.setText(interest[0]);
            emojiView.setTextSize(20);
            emojiView.setPadding(0, 0, 20, 0);
            interestItem.addView(emojiView);

            TextView textView = new TextView(this);
            textView.setText(interest[1]);
            textView.setTextSize(20);
            textView.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            interestItem.addView(textView);

            interestsLayout.addView(interestItem);
        }

        layout.addView(interestsLayout);

        // 按钮布局
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);

        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        buttonLayout.setLayoutParams(buttonContainerParams);

        // "再想想"按钮
        Button thinkAgainButton = new Button(this);
        thinkAgainButton.setText(R.string.think_again);
        thinkAgainButton.setTextSize(15);
        thinkAgainButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));

        GradientDrawable thinkAgainBg = new GradientDrawable();
        thinkAgainBg.setColor(Color.WHITE);
        thinkAgainBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        thinkAgainBg.setCornerRadius(40);
        thinkAgainButton.setBackground(thinkAgainBg);

        // Width 0 with weight 1 on both buttons splits the row equally between them, each 120 px
        // tall.
        LinearLayout.LayoutParams thinkAgainParams = new LinearLayout.LayoutParams(
                0,
                120,
                1.0f
        );
        // Margins 10/20 here and 20/10 on the buy button leave 40 px between the buttons and 10 px
        // at the outer edges.
        thinkAgainParams.setMargins(10, 0, 20, 0);
        thinkAgainButton.setLayoutParams(thinkAgainParams);
        buttonLayout.addView(thinkAgainButton);

        // "立即购买VIP"按钮
        Button buyButton = new Button(this);
        buyButton.setText(R.string.purchase_vip_now);
        buyButton.setTextSize(15);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setTypeface(null, Typeface.BOLD);

        // Left-to-right gradient between the two purchase colors, with 40 px corners matching the
        // other button.
        GradientDrawable buyBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                }
        );
        buyBg.setCornerRadius(40);
        buyButton.setBackground(buyBg);

        LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(
                0,
                120,
                1.0f
        );
        buyParams.setMargins(20, 0, 10, 0);
        buyButton.setLayoutParams(buyParams);
        buttonLayout.addView(buyButton);

        layout.addView(buttonLayout);
        builder.setView(layout);
        // Cancelable, so back or a touch outside also closes the dialog, besides the think-again
        // button.
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The window background is swapped to bg_dialog_rounded after show(), guarded because
        // getWindow() can return null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 添加按钮点击事件
        thinkAgainButton.setOnClickListener(new View.OnClickListener() {
            // Both listeners are attached after create() because they close over the dialog
            // instance.
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before navigating means the dialog is gone when the user returns from
                // SetActivity.
                dialog.dismiss();
                Intent intent = new Intent(EekdgPeotryListActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peotry_annotation_list);
        //root background
        LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ll_root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        //sound
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // The click sound is loaded into the SoundPool only if the map lacks a usable id; a stored
        // id of 0 counts as missing.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0)
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        //title
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setText(R.string.yousheng_peotry);
        //return
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click sound plays on every tap, before and independent of the
                // ClickGuard.guard wrapper around the back action.
                app.playSound("CLICK_RAW");
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
            }
        });
        //list
        dbHelper = YoushengPoetryDao.getInstance(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Vertical list; its adapter is supplied later by message 0.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // dbHelper is assigned just above, and the thread must start after that or DataLoader
        // would read a null dao. Each onCreate starts a new thread, so a recreated activity loads
        // again.
        new Thread(new DataLoader()).start();
        //处理广告
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // Assigned only when a code id exists; the banner callbacks depend on it.
            bannerContainer = findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadBannerAd(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress dialog from outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            // Passing null removes every pending message, so a -1 or 0 already queued is not
            // handled after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        // Releases the banner only if one was loaded; otherwise bannerAd is still null.
        if (bannerAd != null) bannerAd.destroy();
    }
}
