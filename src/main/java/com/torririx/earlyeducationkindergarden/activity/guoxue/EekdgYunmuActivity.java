/*
 * Displays one item per page of a numbered lesson set (seven asset images per page) and plays that
 * page's seven audio clips in order, highlighting the image tied to the clip now playing.
 * pageIndex and audioIndex are the shared state. refreshPage loads a page and calls playAudio,
 * which copies the clip out of assets when needed and prepares the MediaPlayer. The completion
 * listener moves on to the next clip, and after the last clip to the next page, wrapping to the
 * first. Arrows move between pages with the same wraparound. Without VIP days, some page moves
 * open a purchase dialog instead, and a banner ad loads below when an ad code id is configured.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

import ad.AdManager;
import listener.ClickCallback;
import config.AdConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

/**
 * One onClick serves the left arrow, right arrow and play button, told apart by view id; the back
 * arrow has its own listener set in onCreate.
 */
public class EekdgYunmuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Zero-based page shown now, seeded from the TYPE extra; it feeds every asset name as
     * pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Total pages from the COUNTS extra, used as the wrap point; it must be positive, because with
     * 0 the left-arrow wrap sets pageIndex to -1.
     */
    private int pageCount;
    /**
     * Seven clip-name suffixes read from AdConfig, in play order; the count has to match the seven
     * cases in highlightTab.
     */
    private String[] audioNames;
    /**
     * Position of the current clip within audioNames, 0 to 6 while playing. Callers reset it to 0
     * before each refreshPage.
     */
    private int audioIndex;

    /**
     * Image for clip 0; yunmuImage1 to 4 pair with clips 1 to 4, characterImage with clip 5 and
     * descriptionImage with clip 6.
     */
    private ImageView descImage;
    private ImageView yunmuImage1;
    private ImageView yunmuImage2;
    private ImageView yunmuImage3;
    private ImageView yunmuImage4;
    private ImageView characterImage;
    private ImageView descriptionImage;

    private TextView titleView;
    private ImageButton playButton;

    /**
     * Single player reused for every clip through reset(); released and nulled in onDestroy, which
     * is why the play button checks it for null.
     */
    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;
    private EarlyEducationApp app;
    /**
     * Sound-id map owned by the application object and shared with other screens; this activity
     * only adds the click sound when it is absent.
     */
    private Map<String, Integer> soundIds;

    /**
     * Only assigned when an ad code id is configured, so releaseAds must check it for null.
     */
    private ViewGroup bannerContainer;

    // 广点通Banner广告实例
    private UnifiedBannerView bannerView;
    /**
     * Ad loader, created only together with bannerContainer in onCreate.
     */
    private TTAdNative adNative;
    /**
     * First ad of the last successful express load; destroyed in onDestroy.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Becomes true on the first download-progress callback of a download-type ad.
     */
    private boolean adDownloaded = false;
    /**
     * Time in milliseconds when the last express ad was handed to render.
     */
    private long lastAdShowTime;

    /**
     * Returns the fallback banner, creating it and adding it to bannerContainer on first use;
     * later calls return the same instance, already attached. Callers must have set
     * bannerContainer, which onError guarantees because the express request only runs when it
     * exists.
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
        // Every listener callback is empty, so a failed fallback request leaves the container
        // blank.
        bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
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

            @Override
            public void onNoAD(AdError error) {
            }
        });
        // Sized by createBannerLayoutParams so the banner keeps a 6.4:1 shape.
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * Computes a 6.4:1 banner box in pixels: the height is the screen width divided by 6.4, capped
     * at max_banner_height, and the width is recomputed from the capped height.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        // For example, a 1080 px wide screen gives 168.75 px. If the dimension caps it at 150 px,
        // the width becomes 960 px instead of the full 1080.
        float tempHeight = displayMetrics.widthPixels / 6.4f;
        float finalHeight = Math.min(tempHeight, maxBannerHeight);
        float finalWidth = finalHeight * 6.4f;

        return new FrameLayout.LayoutParams((int) finalWidth, (int) finalHeight);
    }


    /**
     * The click sound plays before the guard call on every tap, while page changes and play
     * toggling happen inside the guarded callback.
     */
    @Override
    public void onClick(View v) {
        // VIP days are read once per tap, before the guard callback runs. Zero or less means no
        // VIP, which gates page moves.
        int vipLeftDays = PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0);

        // 播放点击音效
        app.playSound("CLICK_RAW");

        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public void onClick() {
                switch (v.getId()) {
                    case R.id.iv_left:
                        // Without VIP, moving left is refused only while on the second-to-last
                        // page. With 10 pages, index 8 opens the dialog, and any other index moves
                        // left.
                        if (vipLeftDays <= 0 && pageIndex == pageCount - 2) {
                            showVipDialog();
                        } else {
                            // Going left from the first page wraps to the last one, pageCount - 1.
                            if (--pageIndex < 0) {
                                pageIndex = pageCount - 1;
                            }
                            audioIndex = 0;
                            refreshPage();
                        }
                        break;
                    case R.id.iv_right:
                        // Without VIP, moving right is refused once pageIndex is past 2. Indexes 0
                        // to 2 can still advance, so index 3 is the furthest page reached this
                        // way.
                        if (vipLeftDays <= 0 && pageIndex > 2) {
                            showVipDialog();
                        } else {
                            // Going right from the last page wraps to index 0.
                            if (++pageIndex >= pageCount) {
                                pageIndex = 0;
                            }
                            audioIndex = 0;
                            refreshPage();
                        }
                        break;
                    case R.id.ib_play:
                        // Toggles pause and resume of the current clip and swaps the icon to
                        // match. After a clip completes, start() replays it from the beginning.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playButton.setImageResource(R.drawable.btn_play);
                            } else {
                                mediaPlayer.start();
                                playButton.setImageResource(R.drawable.btn_pause);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Wires the views and player listeners before calling refreshPage, so the first clip's
     * prepared and completion callbacks are already in place; the ad request comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eekdg_yunmu_detail);

        // 获取Application实例
        app = (EarlyEducationApp) getApplication();

        // 设置背景图片
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));

        // 获取SoundPool实例并添加点击音效资源
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // Loads the click sound into the shared pool when the map lacks it or holds 0; a nonzero
        // id from an earlier screen is reused.
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }

        //返回键监听
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        // This arrow calls onBackPressed, which does not pass through onKeyDown, so the result
        // code set there applies only to the hardware back key.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 播放点击音效
                app.playSound("CLICK_RAW");

                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
            }
        });

        // 接收传过来的起始序号（从0开始）和总个数
        pageIndex = getIntent().getIntExtra("TYPE", 0);
        // A missing COUNTS extra leaves pageCount at 0; see the field note for what that does to
        // the left wrap.
        pageCount = getIntent().getIntExtra("COUNTS", 0);

        yunmuImage1 = findViewById(R.id.iv_yunmu_1);
        yunmuImage2 = findViewById(R.id.iv_yunmu_2);
        yunmuImage3 = findViewById(R.id.iv_yunmu_3);
        yunmuImage4 = findViewById(R.id.iv_yunmu_4);

        descImage = findViewById(R.id.iv_des);
        characterImage = findViewById(R.id.iv_character);
        descriptionImage = findViewById(R.id.iv_desc);

        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);

        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);

        // Array order decides the play order and which view highlightTab lights for each clip.
        audioNames = new String[]{AdConfig.audioTrack0, AdConfig.audioTrack1, AdConfig.audioTrack2, AdConfig.audioTrack3,
                AdConfig.audioTrack4, AdConfig.audioTrack5, AdConfig.audioTrack6};
        audioIndex = 0;

        // Created once here; playAudio resets it before each new data source.
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Starts playback as soon as a clip is prepared and shows the pause icon, so every
        // playAudio call plays without a tap.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_pause);
            }
        });

        // Chains the clips: each completion either plays the next clip of the page or, after clip
        // index 6, moves to the next page.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The icon shows play during the gap, and the onPrepared callback of the next clip
                // switches it back to pause.
                playButton.setImageResource(R.drawable.btn_play);
                // 当前页的音频全部播完后翻到下一页
                if (++audioIndex >= audioNames.length) {
                    // Reaching this point means audioIndex went from 6 to 7, so the page's clips
                    // are all done.
                    int vipLeftDays = PrefsUtil.getInt(EekdgYunmuActivity.this, "VIP_LEFT_DAYS", 0);
                    // Same VIP rule as the right arrow. When the dialog opens, audioIndex stays at
                    // 7 and playback stops; a replay via the play button ends here again.
                    if (vipLeftDays <= 0 && pageIndex > 2) {
                        showVipDialog();
                    } else {
                        if (++pageIndex >= pageCount) {
                            pageIndex = 0;
                        }
                        audioIndex = 0;
                        refreshPage();
                    }
                } else {
                    // Plays the next clip of the same page; playAudio also moves the highlight.
                    playAudio();
                }
            }
        });

        // Shows the starting page and starts its first clip, with audioIndex already 0.
        refreshPage();

        // The ad request runs only when an express code id is set; otherwise bannerContainer stays
        // null and no banner is shown.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    /**
     * Requests one express banner sized to the same 6.4:1 box as createBannerLayoutParams. A load
     * error switches to the fallback banner, and an empty result shows nothing.
     */
    private void loadExpressAd(String posId) {
        // 清空前面的视图
        bannerContainer.removeAllViews();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        float tempHeight = displayMetrics.widthPixels / 6.4f;
        float finalHeight = Math.min(tempHeight, maxBannerHeight);

        // For example, a 168.75 px height at density 3.0 becomes 56.25 dp.
        float expressHeight = finalHeight / displayMetrics.density;   // px --> dp
        // Width follows from the dp height, so 56.25 dp gives 360 dp and keeps the 6.4:1 shape.
        float expressWidth = expressHeight * 6.4f;

        // 创建广告位
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) // 广告位id
                .setSupportDeepLink(true) // 是否支持直跳类广告
                .setAdCount(1) // 请求广告数量
                .setExpressViewAcceptedSize(expressWidth, expressHeight) // 期望模板广告view的size
                .setImageAcceptedSize(640, 100)  // 广告图片的尺寸
                .build();

        // 广告加载回调
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list just returns, leaving the container empty, with no fallback
                // request.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                expressAd = ads.get(0);
                // Carousel interval of 30 000 ms, set before rendering.
                expressAd.setSlideIntervalTime(1000 * 30);
                // Listeners are bound before render() so the onRenderSuccess callback is in place
                // to add the view.
                bindExpressAd(expressAd);
                // Time stamp taken when render is requested, not when the ad appears.
                lastAdShowTime = System.currentTimeMillis();
                expressAd.render();
            }

            @Override
            public void onError(int code, String msg) {
                // Clears anything left from this request before the fallback banner is attached.
                bannerContainer.removeAllViews();

                // Reuses the fallback banner when one exists and asks it to load.
                createBannerView().loadAD();
            }
        });
    }

    /**
     * Plays clip audioIndex of page pageIndex. It first copies the clip from assets into the app
     * files dir when absent, then resets and prepares the player; the prepared listener starts
     * playback.
     */
    private void playAudio() {
        try {
            highlightTab();
            // For example, pageIndex 0 and audioIndex 2 give "chinese_ym1_" followed by
            // audioTrack2. The file is read as that name plus ".mp3" under getFilesDir().
            String audioName = "chinese_ym" + (pageIndex + 1) + "_" + audioNames[audioIndex];

            // 播放音频文件
            String audioPath = getFilesDir().getAbsolutePath() + File.separator
                    + audioName + ".mp3";
            File audioFile = new File(audioPath);

            // 音频尚未解出时先从资源中复制到私有目录
            if (!audioFile.exists()) {
                // The asset lives under the chinese_ym folder with a .kig extension and is written
                // under the .mp3 name, so later plays skip the copy.
                AssetCopier.copy(this, "chinese_ym" + File.separator + audioName + ".kig", audioName
                        + ".mp3");
            }

            // reset() is needed before a new data source can be set on a player that has already
            // played.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the view paired with audioIndex an orange background and all six others white; an
     * index outside 0 to 6 leaves the colours unchanged.
     */
    private void highlightTab() {
        // Case 0 marks descImage, cases 1 to 4 mark yunmuImage1 to 4, case 5 marks characterImage
        // and case 6 marks descriptionImage.
        switch (audioIndex) {
            case 0:
                descImage.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                yunmuImage1.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage2.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage3.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage4.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descriptionImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage1.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                yunmuImage2.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage3.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage4.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descriptionImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage1.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage2.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                yunmuImage3.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage4.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descriptionImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 3:
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage1.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage2.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage3.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                yunmuImage4.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descriptionImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 4:
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage1.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage2.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage3.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage4.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descriptionImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 5:
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage1.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage2.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage3.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage4.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                descriptionImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 6:
                descImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage1.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage2.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage3.setBackgroundColor(getResources().getColor(android.R.color.white));
                yunmuImage4.setBackgroundColor(getResources().getColor(android.R.color.white));
                characterImage.setBackgroundColor(getResources().getColor(android.R.color.white));
                descriptionImage.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                break;
        }
    }

    /**
     * Redraws the page for pageIndex and starts audio at the current audioIndex, which callers set
     * to 0 first.
     */
    private void refreshPage() {
        // The title shows a one-based position, for example index 0 of 12 gives "第1/12个".
        titleView.setText("第" + (pageIndex + 1) + "/" + pageCount + "个");

        // Each image name is "chinese_ym" plus pageIndex + 1 plus a suffix (none, _1 to _4, _ci or
        // _desc), loaded from the chinese_ym asset folder; for example, index 4 gives
        // "chinese_ym5_ci.kig".
        descImage.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_ym" + File.separator + "chinese_ym" +
                (pageIndex + 1) + ".kig"));
        yunmuImage1.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_ym" + File.separator +
                "chinese_ym" + (pageIndex + 1) + "_1.kig"));
        yunmuImage2.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_ym" + File.separator +
                "chinese_ym" + (pageIndex + 1) + "_2.kig"));
        yunmuImage3.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_ym" + File.separator +
                "chinese_ym" + (pageIndex + 1) + "_3.kig"));
        yunmuImage4.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_ym" + File.separator +
                "chinese_ym" + (pageIndex + 1) + "_4.kig"));
        characterImage.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_ym" + File.separator +
                "chinese_ym" + (pageIndex + 1) + "_ci.kig"));
        descriptionImage.setImageBitmap(AssetLoader.loadBitmap(this, "chinese_ym" + File.separator +
                "chinese_ym" + (pageIndex + 1) + "_desc.kig"));

        // Starting the audio here means each page change also restarts clip playback.
        playAudio();
    }

    /**
     * Builds the VIP purchase dialog in code: an icon, a title, a tip, a card listing three
     * benefits, and two buttons. "Think again" only dismisses, and the purchase button opens
     * SetActivity.
     */
    private void showVipDialog() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // View padding and margin values in this method are raw pixels, since setPadding and
        // setMargins take pixels.
        layout.setPadding(80, 48, 80, 50);

        TextView iconPlaceholder = new TextView(this);
        iconPlaceholder.setText("👑");
        iconPlaceholder.setTextSize(32);
        iconPlaceholder.setGravity(Gravity.CENTER);
        layout.addView(iconPlaceholder);

        TextView titleTextView = new TextView(this);
        titleTextView.setText(R.string.purchase_vip_tip);
        titleTextView.setTextSize(20f);
        titleTextView.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setPadding(0, 24, 0, 32);
        layout.addView(titleTextView);

        TextView tipTextView = new TextView(this);
        tipTextView.setText(R.string.vip_interest_tip);
        tipTextView.setTextSize(16);
        tipTextView.setTextColor(Color.BLACK);
        tipTextView.setGravity(Gravity.LEFT);
        tipTextView.setPadding(0, 8, 0, 8);
        layout.addView(tipTextView);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardBackground.setCornerRadius(30);
        cardBackground.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        card.setBackground(cardBackground);
        card.setPadding(40, 30, 40, 30);

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(0, 32, 0, 32);
        card.setLayoutParams(cardParams);

        // Each row pairs an emoji with a benefit string; the loop below turns each pair into one
        // horizontal row of the card.
        String[][] interests = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] interest : interests) {
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(0, 15, 0, 15);

            TextView emojiTextView = new TextView(this);
            emojiTextView.setText(interest[0]);
            emojiTextView.setTextSize(20);
            emojiTextView.setPadding(0, 0, 20, 0);
            itemLayout.addView(emojiTextView);

            TextView benefitTextView = new TextView(this);
            benefitTextView.setText(interest[1]);
            benefitTextView.setTextSize(20);
            benefitTextView.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            itemLayout.addView(benefitTextView);

            card.addView(itemLayout);
        }

        layout.addView(card);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button thinkAgainButton = new Button(this);
        thinkAgainButton.setText(R.string.think_again);
        thinkAgainButton.setTextSize(15);
        thinkAgainButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));

        GradientDrawable thinkAgainBackground = new GradientDrawable();
        thinkAgainBackground.setColor(Color.WHITE);
        thinkAgainBackground.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        thinkAgainBackground.setCornerRadius(40);
        thinkAgainButton.setBackground(thinkAgainBackground);

        // Width 0 with weight 1 on both buttons splits the row equally; the height is a fixed 120
        // px.
        LinearLayout.LayoutParams btnParams1 = new LinearLayout.LayoutParams(
                0,
                120,
                1f);
        btnParams1.setMargins(10, 0, 20, 0);
        thinkAgainButton.setLayoutParams(btnParams1);
        buttonLayout.addView(thinkAgainButton);

        Button purchaseButton = new Button(this);
        purchaseButton.setText(R.string.purchase_vip_now);
        purchaseButton.setTextSize(15);
        purchaseButton.setTextColor(Color.WHITE);
        purchaseButton.setTypeface(null, Typeface.BOLD);

        // Fills the purchase button with a left-to-right gradient between the two configured
        // colours.
        GradientDrawable purchaseBackground = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)});
        purchaseBackground.setCornerRadius(40);
        purchaseButton.setBackground(purchaseBackground);

        LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(
                0,
                120,
                1f);
        btnParams2.setMargins(20, 0, 10, 0);
        purchaseButton.setLayoutParams(btnParams2);
        buttonLayout.addView(purchaseButton);

        layout.addView(buttonLayout);

        builder.setView(layout);
        // Cancelable, so back or an outside tap closes it the same way as "think again".
        builder.setCancelable(true);

        final android.app.AlertDialog dialog = builder.create();
        dialog.show();

        // The window background is replaced after show(), guarded because getWindow() may return
        // null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Dismiss only; the page index stays where it was.
        thinkAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dismisses first, then opens SetActivity on top of this screen.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(EekdgYunmuActivity.this, SetActivity.class));
            }
        });
    }

    /**
     * Attaches the render listener that puts the ad into bannerContainer, plus the dislike
     * callback. A download listener is added only for download-type ads.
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
                // Clearing first keeps only one rendered ad in the container.
                bannerContainer.removeAllViews();
                // 展示广告
                bannerContainer.addView(view);
            }
        });

        // 绑定不喜欢回调
        bindDislikeCallback(ad);
        // Ads of any other interaction type return here without a download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Only the first progress callback changes the flag; later ones leave it true.
                if (!adDownloaded) {
                    adDownloaded = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    private void bindDislikeCallback(TTNativeExpressAd ad) {
        // Choosing a dislike reason empties the container, and no replacement ad is requested.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // 用户选择不喜欢原因后，移除广告
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Frees, in order, the express ad, the container and fallback banner, and then the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (expressAd != null) {
            expressAd.destroy();
        }
        // Handles the null bannerContainer case when no ad code id was set.
        releaseAds();

        // Nulling the field makes the play-button branch skip a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key finishes with result code 17 instead of going through
            // onBackPressed.
            setResult(17);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 释放资源
     */
    private void releaseAds() {
        // Empties the container, which detaches whichever banner it holds.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        // Destroys the fallback banner and drops the reference; the express ad is destroyed
        // separately in onDestroy.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }
}
