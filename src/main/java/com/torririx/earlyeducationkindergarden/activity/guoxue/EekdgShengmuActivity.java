/*
 * Shows one page at a time of a picture-and-audio lesson set, starting from the TYPE and COUNTS
 * intent extras, and plays three clips per page in order while highlighting the matching image.
 * showPage loads the three asset images for index and calls playAudio, which copies the clip out
 * of assets when needed and prepares the shared MediaPlayer. The completion listener steps
 * audioIndex and, after the last clip, moves to the next page through showPage. Left, right and
 * play taps go through onClick, where users with no VIP days left are stopped at set indexes by a
 * dialog that can open SetActivity. When a TT banner code id is configured, a TT express banner is
 * loaded into bannerContainer, with a GDT UnifiedBannerView loaded as fallback on error; onDestroy
 * releases both ads and the player.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so the left, right and play buttons share the single onClick
 * dispatcher; the back arrow has its own listener.
 */
public class EekdgShengmuActivity extends AppCompatActivity implements View.OnClickListener {




    /**
     * Application object that owns the shared SoundPool and sound map; sounds are played on it by
     * key.
     */
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundMap;
    private ImageView desImage;
    private ImageView characterImage;
    private ImageView descImage;
    private TextView titleView;
    /**
     * Zero-based page number; titles and file names use index + 1, so index 0 reads the assets
     * numbered 1.
     */
    private int index;
    /**
     * Page count from the COUNTS extra; navigation wraps index between 0 and total - 1.
     */
    private int total;
    private ImageButton playButton;
    private MediaPlayer mediaPlayer;
    /**
     * Three clip name suffixes in play order; positions 0, 1 and 2 match the cases in
     * highlightAudioTab.
     */
    private String[] audioFiles;
    /**
     * Position in audioFiles of the current clip; reset to 0 on every page change and stepped by
     * the completion listener, so it can sit at 3 or more after the last clip.
     */
    private int audioIndex;

    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;
    /**
     * TT ad loader, created only when a TT banner code id is configured.
     */
    private TTAdNative bannerAdNative;
    /**
     * Holds the loaded TT express ad so onDestroy can destroy it.
     */
    private TTNativeExpressAd bannerAd;
    /**
     * Set to true the first time a download-type banner reports active download progress.
     */
    private boolean expressDownloadActive = false;

    private long bannerExposureTime; // 广告加载完成时的时间戳

    /**
     * Returns the cached GDT fallback banner if one exists, otherwise builds one, adds it to
     * bannerContainer sized by createBannerParams and caches it. Called only from the TT error
     * path, which runs after bannerContainer has been looked up. All listener callbacks are empty,
     * so load results do not change the layout.
     */
    private UnifiedBannerView getOrCreateBanner() {
        String posId = AdConfig.gdtBannerPosId;
        if (this.bannerView != null) {
            return this.bannerView;
        }
        if (this.bannerView != null) {
            this.bannerContainer.removeView(this.bannerView);
            this.bannerView.destroy();
        }
        UnifiedBannerView banner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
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

            @Override
            public void onADClicked() {
            }
        });
        // Caching the view lets releaseBanner destroy it later and makes a second TT error reuse
        // this banner instead of adding another one.
        this.bannerView = banner;
        bannerContainer.addView(banner, createBannerParams());
        return bannerView;
    }

    /**
     * Sizes the GDT banner at a 6.4:1 width-to-height ratio: height is the screen width divided by
     * 6.4, capped by the max_banner_height dimension, and width is that height times 6.4. Example:
     * a 1080 px screen gives 168.75 px; if the dimension is 150 px the banner is 960 x 150,
     * otherwise 1080 x 168 after int truncation.
     */
    private FrameLayout.LayoutParams createBannerParams() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float minHeight = getResources().getDimension(R.dimen.max_banner_height);
        float heightPotential = metrics.widthPixels / 6.4f;
        float height = Math.min(heightPotential, minHeight);
        return new FrameLayout.LayoutParams((int) (height * 6.4f), (int) height);
    }

    // Initialize widget
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eekdg_shengmu_detail);
        RelativeLayout rlRoot = findViewById(R.id.rl_root);
        // The background is loaded from the assets folder through AssetLoader, not from a drawable
        // resource.
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));

        // Initialize sound
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundMap = app.getSoundMap();
        // Loads the click sound into the shared map only when the key is missing or maps to 0, so
        // returning to this screen does not load it again. containsKey is tested first, so get is
        // never unboxed for an absent key.
        if (!soundMap.containsKey("CLICK_RAW") ||
                soundMap.get("CLICK_RAW") == 0) {
            int soundId = soundPool.load(this, R.raw.click, 1);
            soundMap.put("CLICK_RAW", soundId);
        }

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays outside ClickGuard.guard; only the back action runs inside
                // the guarded callback.
                app.playSound("CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        EekdgShengmuActivity.this.onBackPressed();
                    }
                });
            }
        });

        // Missing extras default to 0, so a caller that passes no TYPE starts on the first page.
        index = getIntent().getIntExtra("TYPE", 0);
        total = getIntent().getIntExtra("COUNTS", 0);
        desImage = findViewById(R.id.iv_des);
        characterImage = findViewById(R.id.iv_character);
        descImage = findViewById(R.id.iv_desc);

        ImageView leftButton = findViewById(R.id.iv_left);
        leftButton.setOnClickListener(this);
        ImageView rightButton = findViewById(R.id.iv_right);
        rightButton.setOnClickListener(this);

        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);

        // Clip order is letter, word, then description, matching desImage, characterImage and
        // descImage in highlightAudioTab.
        audioFiles = new String[]{AdConfig.letterAudioName, AdConfig.wordAudioName, AdConfig.descAudioName};
        audioIndex = 0;
        // One MediaPlayer is reused for every clip; playAudio resets it before each new source and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Starts playback once a clip is prepared and switches the button to the pause icon so it
        // reflects the playing state.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_pause);
            }
        });
        // Drives the clip sequence: after each clip audioIndex moves on and the next one plays;
        // after the third, the page advances or the VIP dialog appears.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.btn_play);
                audioIndex++;
                if (audioIndex >= audioFiles.length) {
                    // 已播放完毕
                    int VIP_LEFT_DAYS = PrefsUtil.getInt(EekdgShengmuActivity.this, "VIP_LEFT_DAYS", 0);
                    // Auto-advance after the last clip lets non-VIP users move on only from
                    // indexes 0 to 2. At index 3 or later the dialog appears and the page stays.
                    // audioIndex then stays at or past audioFiles.length until the next page
                    // change resets it, so a replay there ends in the dialog again.
                    if (VIP_LEFT_DAYS <= 0 && index > 2) {
                        showVipDialog();
                    } else {
                        index++;
                        // Wraps from the last page to the first; with total 10, finishing index 9
                        // as a VIP user goes to index 0.
                        if (index >= total) {
                            index = 0;
                        }
                        // Must be reset before showPage, because showPage calls playAudio, which
                        // indexes audioFiles with audioIndex.
                        audioIndex = 0;
                        showPage();
                    }
                } else {
                    playAudio();
                }
            }
        });
        // The first page starts loading and playing as soon as the views are bound, before any
        // banner request.
        showPage();

        // With no TT code id, bannerContainer is never looked up and stays null; releaseBanner
        // checks for that.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            bannerAdNative = AdManager.get().createAdNative(this);
            String expressId = AdConfig.ttBannerCodeId;
            loadExpressAd(expressId);

        }
    }

    /**
     * Renders the current index: the title shows the one-based position over total, e.g. index 4
     * of 21 reads 第5/21个, then the three images chinese_sm<n>, chinese_sm<n>_ci and
     * chinese_sm<n>_desc load, and finally the clip at the current audioIndex starts.
     */
    private void showPage() {
        titleView.setText("第" + (index + 1) + "/" + total + "个");
        desImage.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_sm/chinese_sm" + (index + 1) + ".kig"));
        characterImage.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_sm/chinese_sm" + (index + 1) + "_ci.kig"));
        descImage.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_sm/chinese_sm" + (index + 1) + "_desc.kig"));
        playAudio();
    }

    /**
     * Requests one TT express banner sized to the same 6.4:1 box as the GDT banner, clearing the
     * container first so no earlier ad stays visible while loading.
     */
    private void loadExpressAd(String adId) {
        this.bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float minHeight = getResources().getDimension(R.dimen.max_banner_height);
        float heightPotential = displayMetrics.widthPixels / 6.4f;
        float minHeightPotential = Math.min(heightPotential, minHeight);
        // The accepted express size is given in dp, so the pixel height is divided by density.
        // Example: 1080 px width and density 3 with a larger cap give 168.75 px, which is 56.25 dp
        // high and 360 dp wide.
        float heightInDp = minHeightPotential / displayMetrics.density;
        float widthInDp = 6.4f * heightInDp;

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthInDp, heightInDp)
                .setImageAcceptedSize(640, 100)
                .build();

        // On error the container is cleared and the GDT banner is loaded instead; on success the
        // first ad is kept, bound and rendered, and its view is added only in onRenderSuccess.
        this.bannerAdNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String msg) {
                EekdgShengmuActivity.this.bannerContainer.removeAllViews();
                EekdgShengmuActivity.this.getOrCreateBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container empty and loads no fallback.
                if (ads != null && ads.size() != 0) {
                    EekdgShengmuActivity.this.bannerAd = ads.get(0);
                    // 广告轮播时间
                    EekdgShengmuActivity.this.bannerAd.setSlideIntervalTime(30 * 1000);
                    // Listeners are attached before render so the render-success callback that
                    // places the view is already set when rendering finishes.
                    bindExpressAd(EekdgShengmuActivity.this.bannerAd);
                    EekdgShengmuActivity.this.bannerExposureTime = System.currentTimeMillis();
                    EekdgShengmuActivity.this.bannerAd.render();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // VIP days are read once per tap, before the guard, and captured by the callback below; 0
        // or fewer means the gated indexes show the dialog.
        int VIP_LEFT_DAYS = PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0);
        app.playSound("CLICK_RAW");
        final int THRESHOLD = 2;
        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public void onClick() {
                int id = v.getId();
                if (id == R.id.iv_left) {
                    // Non-VIP users cannot step left from index total - 2. With total 10, left
                    // from 0 wraps to 9, then to 8, and a further left press at 8 shows the
                    // dialog.
                    if (VIP_LEFT_DAYS <= 0 && index == total - THRESHOLD) {
                        showVipDialog();
                    } else {
                        index--;
                        // Wraps from the first page to the last.
                        if (index < 0) {
                            index = total - 1;
                        }
                        // Restarts the clip sequence so the new page plays from its first clip.
                        audioIndex = 0;
                        showPage();
                    }
                } else if (id == R.id.iv_right) {
                    // Non-VIP users can step right only from indexes 0 to 2, so index 3 is the
                    // furthest they reach this way; from 3 onward, including wrapped last pages,
                    // the dialog shows.
                    if (VIP_LEFT_DAYS <= 0 && index > THRESHOLD) {
                        showVipDialog();
                    } else {
                        index++;
                        if (index >= total) {
                            index = 0;
                        }
                        audioIndex = 0;
                        showPage();
                    }
                } else if (id == R.id.ib_play) {
                    // Toggles pause and resume on the current clip without preparing it again, so
                    // audioIndex and the page stay unchanged.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playButton.setImageResource(R.drawable.btn_play);
                        } else {
                            mediaPlayer.start();
                            playButton.setImageResource(R.drawable.btn_pause);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the clip name from the one-based page and the current suffix; with index 0 and
     * audioIndex 1 it is chinese_sm1_ followed by AdConfig.wordAudioName. When no .mp3 exists at
     * that path in the files directory, the .kig asset is copied through AssetCopier; then the
     * shared player is reset, pointed at the file and prepared synchronously. An IOException is
     * printed and leaves the clip unplayed.
     */
    private void playAudio() {
        try {
            highlightAudioTab();
            String prefix = "chinese_sm";
            String audioFileName = prefix + (index + 1) + "_" + audioFiles[audioIndex];
            String path = getFilesDir().getAbsolutePath() + File.separator + audioFileName + ".mp3";
            File outFile = new File(path);
            // Skips the copy when the .mp3 is already at the path the player reads.
            if (!outFile.exists()) {
                AssetCopier.copy(this, prefix + "/" + audioFileName + ".kig", audioFileName + ".mp3");
            }
            // reset returns the player to the idle state, which setDataSource needs when it
            // already holds another clip.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // start is not called here; the prepared listener set in onCreate calls it.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the image for the current clip light orange and the other two white. audioIndex
     * values outside 0 to 2 match no case and leave the backgrounds as they were.
     */
    private void highlightAudioTab() {
        switch (audioIndex) {
            case 0:
                desImage.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                desImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                desImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descImage.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                break;
        }
    }

    /**
     * Builds the VIP prompt in code: a crown, title, subtitle, a rounded card of three benefits
     * and two buttons. Padding, margins and button heights are raw pixels, while text sizes are in
     * sp. Both buttons dismiss the dialog and the purchase button then opens SetActivity. Page and
     * audio state are not touched, so the user stays on the current page.
     */
    private void showVipDialog() {
        // 创建Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 创建自定义View
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(80, 48, 80, 50);

        // 顶部皇冠emoji
        TextView crown = new TextView(this);
        crown.setText("👑");
        crown.setTextSize(32);
        crown.setGravity(Gravity.CENTER);
        layout.addView(crown);

        // 大标题
        TextView title = new TextView(this);
        title.setText(R.string.purchase_vip_tip);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setPadding(0, 24, 0, 32);
        layout.addView(title);

        // 提示内容
        TextView subtitle = new TextView(this);
        subtitle.setText(R.string.vip_interest_tip);
        subtitle.setTextSize(16);
        subtitle.setTextColor(Color.BLACK);
        subtitle.setGravity(Gravity.LEFT);
        subtitle.setPadding(0, 8, 0, 8);
        layout.addView(subtitle);

        // 权益列表卡片：圆角背景加描边
        LinearLayout interestBox = new LinearLayout(this);
        interestBox.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable boxBg = new GradientDrawable();
        boxBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        boxBg.setCornerRadius(30);
        boxBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        interestBox.setBackground(boxBg);
        interestBox.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams boxLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxLp.setMargins(0, 32, 0, 32);
        interestBox.setLayoutParams(boxLp);

        // 兴趣点内容
        String[][] interests = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)},
        };
        // Each entry becomes a row of an emoji label followed by its benefit text.
        for (String[] item : interests) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 15, 0, 15);
            TextView icon = new TextView(this);
            icon.setText(item[0]);
            icon.setTextSize(20);
            icon.setPadding(0, 0, 20, 0);
            row.addView(icon);
            TextView desc = new TextView(this);
            desc.setText(item[1]);
            desc.setTextSize(20);
            desc.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            row.addView(desc);
            interestBox.addView(row);
        }
        layout.addView(interestBox);

        // 底部按钮区
        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setPadding(0, 20, 0, 0);
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 再想想按钮：白底加描边
        Button btnGiveUp = new Button(this);
        btnGiveUp.setText(R.string.think_again);
        btnGiveUp.setTextSize(15);
        btnGiveUp.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable giveUpBg = new GradientDrawable();
        giveUpBg.setColor(Color.WHITE);
        giveUpBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        giveUpBg.setCornerRadius(40);
        btnGiveUp.setBackground(giveUpBg);
        // Zero width with weight 1 makes the two buttons split the row evenly, each 120 px high.
        LinearLayout.LayoutParams lpGiveUp = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        lpGiveUp.setMargins(10, 0, 20, 0);
        btnGiveUp.setLayoutParams(lpGiveUp);
        btnLayout.addView(btnGiveUp);

        // 立即购买按钮：渐变背景，白字
        Button btnBuy = new Button(this);
        btnBuy.setText(R.string.purchase_vip_now);
        btnBuy.setTextSize(15);
        btnBuy.setTextColor(Color.WHITE);
        btnBuy.setTypeface(null, android.graphics.Typeface.BOLD);
        GradientDrawable buyBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{getResources().getColor(R.color.purchase_text_color_1, null), getResources().getColor(R.color.purchase_text_color_2, null)});
        buyBg.setCornerRadius(40);
        btnBuy.setBackground(buyBg);
        LinearLayout.LayoutParams lpBuy = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        lpBuy.setMargins(20, 0, 10, 0);
        btnBuy.setLayoutParams(lpBuy);
        btnLayout.addView(btnBuy);

        layout.addView(btnLayout);

        builder.setView(layout);
        // Cancelable, so the back key also closes the dialog without any action.
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
        // 设置弹窗圆角背景
        if (dialog.getWindow() != null) {
            // Set after show so the rounded drawable replaces the default window background.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 按钮事件
        btnGiveUp.setOnClickListener(v -> { dialog.dismiss(); });
        // Dismissed before SetActivity starts so the dialog does not stay attached to this
        // activity.
        btnBuy.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(this, SetActivity.class);
            startActivity(intent);
        });

    }


    // 绑定广告行为
    private void bindExpressAd(TTNativeExpressAd ad) {
        // On successful render the container's contents are replaced with the rendered view; the
        // other interaction callbacks do nothing.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                EekdgShengmuActivity.this.bannerContainer.removeAllViews();
                EekdgShengmuActivity.this.bannerContainer.addView(view);
            }

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int errCode) {
            }
        });
        // The dislike callback is bound for every ad; the download listener below only for
        // download-type ads.
        bindDislike(ad);
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Only the first active callback changes the flag; later progress callbacks leave
                // it true.
                if (!EekdgShengmuActivity.this.expressDownloadActive) {
                    EekdgShengmuActivity.this.expressDownloadActive = true;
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

            @Override
            public void onIdle() {
            }


        });
    }

    // 绑定不喜欢广告回调
    private void bindDislike(TTNativeExpressAd ad) {
        // Choosing a dislike reason removes the banner from the container; the ad object stays in
        // bannerAd until onDestroy.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                EekdgShengmuActivity.this.bannerContainer.removeAllViews();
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
     * Clears the container and destroys the GDT fallback, nulling it so a later getOrCreateBanner
     * would build a new one. The TT ad is destroyed separately in onDestroy.
     */
    private void releaseBanner() {
        if (this.bannerContainer != null) {
            this.bannerContainer.removeAllViews();
        }
        if (this.bannerView != null) {
            this.bannerView.destroy();
            this.bannerView = null;
        }
    }

    // 退出事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes with result code 17 and is consumed. The on-screen back
        // arrow calls onBackPressed instead, which does not set 17 in this class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(17);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the TT ad first, then clears the container and GDT banner, then releases the
        // player; nulling mediaPlayer makes the play button's null check skip it afterwards.
        TTNativeExpressAd ad = this.bannerAd;
        if (ad != null) {
            ad.destroy();
        }
        releaseBanner();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }




}
