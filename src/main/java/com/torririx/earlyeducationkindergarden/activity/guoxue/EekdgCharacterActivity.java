/*
 * Shows one character at a time from HanziDao. onCreate reads the zero-based start index ("TYPE")
 * and the total ("COUNTS") from the intent. showCharacter then loads the row with id index+1, its
 * picture, a looping frame animation and its texts, and ends by calling playAudio. The arrow
 * buttons move the index with wrap-around, and for users with no VIP days left they stop at fixed
 * positions and show a purchase dialog that can open SetActivity. When a TT banner code id is set,
 * a template banner is requested and a UnifiedBannerView replaces it on error. onDestroy releases
 * the animation, both ads and the player.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import listener.ClickCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.model.CharacterItem;
import config.AdConfig;
import ad.AdManager;
import app.data.HanziDao;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

/**
 * 汉字详解页面
 * 展示汉字的名称、拼音、动画、部首、笔画数、组词等信息
 */
public class EekdgCharacterActivity extends AppCompatActivity implements View.OnClickListener {

    private long lastAdTime;
    private HanziDao repository;
    private TextView pinyinText;
    private ImageView characterDesc;
    /**
     * Zero-based position of the shown character; database ids, asset names and the title all use
     * index+1.
     */
    private int index;
    /**
     * Total number of characters, from the "COUNTS" extra; the arrows keep index within 0..count-1
     * by wrapping.
     */
    private int count;
    private ImageView characterImage;
    private TextView radicalText;
    private TextView strokeText;
    private TextView wordsText;

    private CharacterItem currentItem;
    private int cardSize;
    private ImageButton playButton;
    private MediaPlayer mediaPlayer;
    private boolean downloading = false;
    private EarlyEducationApp app;
    private Map<String, Integer> soundIds;
    private SoundPool soundPool;
    private TextView titleText;
    /**
     * Animation of the current character; it is stopped and dropped before a new one is built, and
     * again in onDestroy.
     */
    AnimationDrawable frameAnimation;

    // ===== 穿山甲广告相关 =====
    private TTAdNative adLoader;
    /**
     * Template ad from the last successful load, destroyed in onDestroy.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Assigned in onCreate only when a TT banner code id is configured, so it stays null otherwise
     * and the ad methods must not run in that case.
     */
    private ViewGroup bannerContainer;
    /**
     * Fallback banner, created lazily by showBannerAd and released by releaseBanner.
     */
    private UnifiedBannerView bannerView;

    /**
     * 显示VIP购买提示对话框
     */
    private void showVipDialog() {
        // Builds the whole dialog in code: a vertical column holding an emoji, the bold title, the
        // benefits heading, a rounded card of benefit rows and a row of two equal-width buttons.
        // The padding, margins, radii and 120 button height are raw pixels, not dp.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(80, 48, 80, 50);


        TextView emojiView = new TextView(this);
        emojiView.setText("👑");
        emojiView.setTextSize(32);
        emojiView.setGravity(Gravity.CENTER);
        linearLayout.addView(emojiView);

        //标题
        TextView titleView = new TextView(this);
        titleView.setText(R.string.purchase_vip_tip);
        titleView.setTextSize(20);
        titleView.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(0, 24, 0, 32);
        linearLayout.addView(titleView);

        // 会员好处提示
        TextView interestsTitle = new TextView(this);
        interestsTitle.setText(R.string.vip_interest_tip);
        interestsTitle.setTextSize(16);
        interestsTitle.setTextColor(Color.BLACK);
        interestsTitle.setGravity(Gravity.LEFT);
        interestsTitle.setPadding(0, 8, 0, 8);
        linearLayout.addView(interestsTitle);

        // VIP权益卡片
        LinearLayout benefitsCard = new LinearLayout(this);
        benefitsCard.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable cardDrawable = new GradientDrawable();
        cardDrawable.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardDrawable.setCornerRadius(30);
        cardDrawable.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        benefitsCard.setBackground(cardDrawable);
        benefitsCard.setPadding(40, 30, 40, 30);

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cardParams.setMargins(0, 32, 0, 32);
        benefitsCard.setLayoutParams(cardParams);

        // VIP权益说明
        String[][] benefits = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        // Each benefit becomes a horizontal row of its emoji followed by its text, in the order of
        // the array.
        for (String[] benefit : benefits) {
            LinearLayout benefitRow = new LinearLayout(this);
            benefitRow.setOrientation(LinearLayout.HORIZONTAL);
            benefitRow.setGravity(Gravity.CENTER_VERTICAL);
            benefitRow.setPadding(0, 15, 0, 15);

            TextView benefitEmoji = new TextView(this);
            benefitEmoji.setText(benefit[0]);
            benefitEmoji.setTextSize(20);
            benefitEmoji.setPadding(0, 0, 20, 0);
            benefitRow.addView(benefitEmoji);

            TextView benefitText = new TextView(this);
            benefitText.setText(benefit[1]);
            benefitText.setTextSize(20f);
            benefitText.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            benefitRow.addView(benefitText);

            benefitsCard.addView(benefitRow);
        }

        linearLayout.addView(benefitsCard);

        // 按钮容器
        LinearLayout buttonContainer = new LinearLayout(this);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.setPadding(0, 20, 0, 0);
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

// "再想想"按钮
        Button thinkBtn = new Button(this);
        thinkBtn.setText(R.string.think_again);
        thinkBtn.setTextSize(15);
        thinkBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));

// 按钮背景
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(Color.WHITE); // 背景色
        shapeDrawable.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null)); // 边框
        shapeDrawable.setCornerRadius(40); // 圆角弧度    40px
        thinkBtn.setBackground(shapeDrawable);

        LinearLayout.LayoutParams thinkBtnParams = new LinearLayout.LayoutParams(
                0,
                120, // 设置固定高度
                1.0f
        );
        thinkBtnParams.setMargins(10, 0, 20, 0);
        thinkBtn.setLayoutParams(thinkBtnParams);
        buttonContainer.addView(thinkBtn);

        // "立即开通"按钮
        Button purchaseBtn = new Button(this);
        purchaseBtn.setText(R.string.purchase_vip_now);
        purchaseBtn.setTextSize(15);
        purchaseBtn.setTextColor(Color.WHITE);
        purchaseBtn.setTypeface(null, Typeface.BOLD);

        GradientDrawable purchaseDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                }
        );
        purchaseDrawable.setCornerRadius(40); // 设置圆角弧度    40px
        purchaseBtn.setBackground(purchaseDrawable);

        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
                0,
                120, // 设置固定高度
                1.0f
        );
        purchaseParams.setMargins(20, 0, 10, 0);
        purchaseBtn.setLayoutParams(purchaseParams);
        buttonContainer.addView(purchaseBtn);

        linearLayout.addView(buttonContainer);
        builder.setView(linearLayout);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Replaces the window's default background with the rounded drawable.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        //交互事件
        thinkBtn.setOnClickListener(v -> dialog.dismiss());

        // Both button listeners are attached after create because the lambdas need the dialog
        // instance to dismiss it. Here the dialog is dismissed before SetActivity starts, so it is
        // not still showing when the user comes back.
        purchaseBtn.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(this, SetActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 绑定信息流广告交互事件
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        // 设置广告交互事件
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
                // The rendered ad view replaces whatever the container held, including an earlier
                // ad.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });

        // The dislike callback is bound for every ad; the download listener below is added only
        // for download-type ads.
        bindDislikeCallback(ad);

        // 广告类型为4表示应用下载广告
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Records that the advertised app's download has reported progress.
                if (!downloading) {
                    downloading = true;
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
        ad.setDislikeCallback(EekdgCharacterActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing any dislike reason removes the ad by emptying the container; cancel and
                // show do nothing.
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

    private void releaseBanner() {
        // The container is null when no TT code id is configured, hence the check. bannerView is
        // nulled after destroy, so a later showBannerAd would build a new one.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * 显示优量汇横幅广告
     */
    private UnifiedBannerView showBannerAd() {
        // Returns the existing banner if there is one, so repeated load errors reuse a single
        // view. Otherwise it creates a banner whose listener ignores every event and adds it to
        // the container with the size from createBannerParams. The caller then calls loadAD on the
        // returned view.
        String posId = AdConfig.gdtBannerPosId;

        if (bannerView != null) {
            return bannerView;
        }

        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            @Override public void onADReceive() {}
            @Override public void onADExposure() {}
            @Override public void onADClosed() {}
            @Override public void onADClicked() {}
            @Override public void onADLeftApplication() {}
            @Override public void onNoAD(AdError adError) {}
        });
        bannerContainer.addView(bannerView, createBannerParams());

        return bannerView;
    }

    /**
     * 创建横幅广告布局参数
     */
    private FrameLayout.LayoutParams createBannerParams() {
        // Height is screen width divided by 6.4, capped at max_banner_height, and width is height
        // × 6.4, so the 6.4:1 ratio holds even when capped. A 1080 px screen gives 168.75 px high
        // and about 1080 px wide; a 150 px cap would give 960×150 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float bannerHeight = (float) dm.widthPixels / 6.4f;
        bannerHeight = Math.min(bannerHeight, maxHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (bannerHeight * 6.4f),
                (int) bannerHeight);
        return layoutParams;
    }

    /**
     * 显示汉字详情
     * 根据当前索引加载汉字图片、动画、拼音、部首、笔画数、组词等
     */
    private void showCharacter() {
        // 释放之前的动画资源
        if (frameAnimation != null) {
            // Stops the old animation first so it does not keep running after its drawable is
            // replaced.
            frameAnimation.stop();
            frameAnimation = null;
        }
        // Ids are 1-based strings, so index 0 asks for id "1". The lookup must return at least one
        // row for every index in 0..count-1, because get(0) throws on an empty list.
        currentItem = repository.getById((index + 1) + "").get(0);

        // Shows position and total; for example, index 4 of 20 reads "第5/20个".
        titleText.setText("第" + (index + 1) + "/" + count + "个");

        // 加载汉字说明图
        characterDesc.setImageBitmap(AssetLoader.loadBitmap(this, "zi/zi_" + (index + 1) + "_pic.xyw"));

        // 设置拼音
        pinyinText.setText(currentItem.getPy());

        // getDonghua gives the frame count. Frames zi_n_anim1 … zi_n_animN are added at 500 ms
        // each, and setOneShot(false) loops them. A count of 0 yields an animation with no frames.
        int frames = currentItem.getDonghua();
        frameAnimation = new AnimationDrawable();
        frameAnimation.setOneShot(false);
        for (int i = 1; i <= frames; i++) {
            Drawable frameDrawable = AssetLoader.loadDrawable(this, "zi/zi_" + (index + 1) + "_anim" + i + ".xyw");
            frameAnimation.addFrame(frameDrawable, 500);
        }
        characterImage.setImageDrawable(frameAnimation);
        frameAnimation.start();

        // 设置部首
        radicalText.setText("部首: " + currentItem.getBushou());

        // 设置笔画数
        strokeText.setText("笔画: " + currentItem.getBihua());

        // 设置组词
        wordsText.setText("组词: " + currentItem.getZuci());

        // 播放汉字发音
        playAudio();
    }

    private void loadExpressAd(String codeId) {
        // Clears any earlier ad before the request, so a failed load leaves nothing stale behind.
        bannerContainer.removeAllViews();

        // Uses the same size rule as createBannerParams, converted to dp for the SDK. On a 1080 px
        // screen at density 3, 168.75 px becomes 56.25 dp high and 360 dp wide.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float bannerHeight = (float) dm.widthPixels / 6.4f;
        bannerHeight = Math.min(bannerHeight, maxHeight);
        float bannerHeightDp = bannerHeight / dm.density;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)            //广告位id
                .setSupportDeepLink(true)                        //是否支持 DeepLink 跳转
                .setAdCount(1)                                   //请求广告数量为1--3
                .setExpressViewAcceptedSize(6.4f * bannerHeightDp, bannerHeightDp) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 100)                                //这个参数设置即可，不影响模板广告的size, 单位px
                .build(); //广告参数提供
        // On error the container is emptied and the fallback banner is loaded instead. On success
        // only the first ad is used, and it appears only after render() succeeds, through the
        // listener set in bindExpressAd. A null or empty list leaves the container empty.
        adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
                showBannerAd().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0)
                    return;

                expressAd = ads.get(0);
                // Sets the ad's slide interval to 30 seconds; the value is in milliseconds.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }


    /**
     * 播放汉字发音
     * 优先从本地文件播放，不存在则从assets复制
     */
    private void playAudio() {
        try {
            // Audio plays from a file in the app's files directory named after the row's mp3
            // field. If that file is missing, asset zi/zi_n.xyw is copied there first, so later
            // visits skip the copy.
            String mp3Name = currentItem.getMp3();
            // 构建本地文件路径
            String localPath = getFilesDir().getAbsolutePath()
                    + File.separator + mp3Name + ".mp3";
            File localFile = new File(localPath);

            // 如果本地文件不存在，从assets复制
            if (!localFile.exists()) {
                String assetPath = "zi/zi_" + (index + 1) + ".xyw";
                // 从assets复制文件
                AssetCopier.copy(EekdgCharacterActivity.this, assetPath, mp3Name + ".mp3");
            }

            // 重置MediaPlayer并设置数据源
            mediaPlayer.reset();
            // The reset above returns the player to idle so a new source can be set even while the
            // previous character's clip is playing. prepare is synchronous, and the onPrepared
            // listener from onCreate then starts playback. An IOException is only printed, and no
            // sound plays.
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        // VIP days are read once per click, before the guarded handler runs; zero or less means
        // the navigation limits below apply.
        int vipLeftDays = PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0);

        app.playSound("CLICK_RAW");
        // The click sound plays before the handler is handed to ClickGuard.guard.
        ClickGuard.guard(view, new ClickCallback() {
            @Override
            public void onClick() {
                switch (view.getId()) {
                    // 播放/暂停按钮
                    case R.id.ib_play:
                        if (mediaPlayer != null) {
                            // Toggles playback and swaps the icon; the completion listener sets it
                            // back to play when the clip ends.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playButton.setImageResource(R.drawable.btn_play);
                            } else {
                                mediaPlayer.start();
                                playButton.setImageResource(R.drawable.btn_pause);
                            }
                        }
                        break;
                    // 上一个汉字
                    case R.id.iv_left:
                        // For a non-VIP user with count 10, left from index 0 wraps to 9 and then
                        // moves to 8. At 8 the next left shows the dialog and leaves the index
                        // unchanged.
                        if (vipLeftDays <= 0 && index == count - 2) {
                            showVipDialog();
                            return;
                        }
                        // Moving left from 0 wraps to count-1.
                        index--;
                        if (index < 0) {
                            index = count - 1;
                        }
                        showCharacter();
                        break;
                    // 下一个汉字
                    case R.id.iv_right:
                        // For a non-VIP user, right works from index 0 up to 3 (the fourth
                        // character). Pressing right at index 3 or beyond shows the dialog and
                        // leaves the index unchanged.
                        if (vipLeftDays <= 0 && index > 2) {
                            showVipDialog();
                            return;
                        }
                        // Moving right from count-1 wraps to 0.
                        index++;
                        if (index >= count) {
                            index = 0;
                        }
                        showCharacter();
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eekdg_hanzi_detail);

        RelativeLayout relativeLayout = findViewById(R.id.rl_root);
        Drawable bg = AssetLoader.loadDrawable(this, "images/background/game_bg.bek");
        relativeLayout.setBackgroundDrawable(bg);

        // 初始化音频池
        app = (EarlyEducationApp) getApplication();
        // The sound pool and id map come from the application object, so a click sound loaded by
        // another screen is reused. It is loaded here only when the map has no "CLICK_RAW" entry
        // or holds 0 for it.
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();

        // 预加载点击音效
        if (!soundIds.containsKey("CLICK_RAW")
                || soundIds.get("CLICK_RAW") == 0) {
            soundIds.put("CLICK_RAW",
                    soundPool.load(EekdgCharacterActivity.this, R.raw.click, 1));
        }

        // 返回按钮
        ImageView backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                app.playSound("CLICK_RAW");
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // Returns result code 17 to the caller, the same as the hardware back key
                        // does in onKeyDown.
                        setResult(17);
                        finish();
                    }
                });
            }
        });
        // The repository must exist before showCharacter runs further down.
        repository = HanziDao.getInstance(this);

        // 获取启动参数
        index = getIntent().getIntExtra("TYPE", 0);
        // Both extras default to 0 when absent.
        count = getIntent().getIntExtra("COUNTS", 0);

        // 计算卡片宽度
        int d = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // Card width is three fifths of the screen width minus three horizontal margins, and
        // cardSize is a tenth of that. With 1080 px and a 48 px margin, (1080 − 144) × 3 / 5 =
        // 561.6, so cardSize is 56.
        float width = (ScreenUtils.getScreenWidth(this) - d * 3) * 3 / 5.0f;
        cardSize = ((int) (width / 10f));
        new LinearLayout.LayoutParams(cardSize, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 初始化视图
        characterDesc = findViewById(R.id.iv_des);
        characterImage = findViewById(R.id.iv_character);

        ImageView leftView = findViewById(R.id.iv_left);
        leftView.setOnClickListener(this);

        ImageView rightView = findViewById(R.id.iv_right);
        rightView.setOnClickListener(this);

        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        pinyinText = findViewById(R.id.tv_py);
        radicalText = findViewById(R.id.tv_bushou);
        strokeText = findViewById(R.id.tv_bihua);
        wordsText = findViewById(R.id.tv_zuci);
        titleText = findViewById(R.id.tv_title);

        // 初始化媒体播放器
        mediaPlayer = new MediaPlayer();
        // The player is created before showCharacter runs, because playAudio calls reset and
        // prepare on it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts as soon as preparation finishes, so each character's sound plays
        // automatically and the button shows pause.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_pause);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.btn_play);
            }
        });

        // 显示汉字内容
        showCharacter();

        // Ads are requested only when the TT code id is non-empty. This is the only place
        // bannerContainer and adLoader are set.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            adLoader = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases resources in order: animation, template ad, fallback banner, then the player.
        // The player is nulled so the null check in the play handler skips it.
        super.onDestroy();

        // 释放动画资源
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        //释放穿山甲原生广告
        if (expressAd != null) {
            expressAd.destroy();
        }

        //释放优量汇横幅广告
        releaseBanner();

        // 释放媒体播放器资源
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns result 17 and finishes, like the on-screen back button; other keys
        // take the default path.
        switch (keyCode) {
            // 返回键处理
            case KeyEvent.KEYCODE_BACK:
                setResult(17);
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
