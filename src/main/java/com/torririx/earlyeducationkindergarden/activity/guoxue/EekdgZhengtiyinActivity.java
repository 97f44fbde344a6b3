/*
 * Shows one item of a numbered series at a time: a title, a picture, and an audio clip that is
 * copied out of the app's assets into private storage the first time it is needed. The start
 * position and the series size arrive as the "TYPE" and "COUNTS" intent extras. currentIndex is
 * the shared state: the arrow buttons and the completion listener change it, and every change goes
 * through showCurrentItem, which reloads the image and then the audio. Users with no VIP days left
 * get a purchase dialog instead of moving past certain positions. When a banner code ID is
 * configured, an express banner is requested, and if that request errors a second banner view is
 * created and loaded instead.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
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
 * The activity is itself the click listener for the two arrows and the play button, and onClick
 * tells them apart by view ID.
 */
public class EekdgZhengtiyinActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Assigned only when a banner code ID is configured, so it can stay null; releaseBanner checks
   * for that.
   */
  private ViewGroup bannerContainer;

  // 当前页面的播放文件名列表
  private String[] fileNames;
  /**
   * Reset to 0 on every item change; since fileNames has exactly one element, it always selects
   * that element.
   */
  private int fileIndex;
  private MediaPlayer mediaPlayer;
  private ImageButton playButton;
  private TextView titleView;
  private ImageView desImage;
  /**
   * Zero-based position in the series; the title and the asset names use currentIndex + 1.
   */
  private int currentIndex;
  /**
   * Series size taken from the "COUNTS" extra; both arrows and the completion listener wrap around
   * with it.
   */
  private int totalCount;

  private void resetAudioState() {
  }

  private UnifiedBannerView bannerView;
  private TTAdNative adNative;
  private TTNativeExpressAd expressAd;
  private EarlyEducationApp app;
  private SoundPool soundPool;
  private Map<String, Integer> soundIds;
  private boolean downloadActive = false;
  /**
   * Time in milliseconds of the last successful express-banner load, set in onNativeExpressAdLoad.
   */
  private long lastAdTime;

  /**
   * Points the shared MediaPlayer at the current item's clip; nothing in this method calls
   * start(), so playback begins through the prepared listener registered in onCreate.
   */
  private void loadAudio() {
    try {
      resetAudioState();
      String lang = "chinese_zty";

      // ✅ 构造文件名
      String fileName =
          lang + (currentIndex + 1) + "_" + fileNames[fileIndex];
      // For example, with currentIndex 0 the name is "chinese_zty1_" followed by the configured
      // suffix, and the playable copy is that name plus ".mp3" inside getFilesDir().
      String localPath =
          getFilesDir().getAbsolutePath() + File.separator + fileName + ".mp3";
      File localFile = new File(localPath);
      // ✅ 不存在则复制 kig → mp3
      if (!localFile.exists()) {
        // The asset keeps the same base name under the "chinese_zty" folder with a ".kig"
        // extension, and it is copied to the same ".mp3" name that localPath ends with, so later
        // visits skip the copy.
        String assetPath = lang + "/" + fileName + ".kig";
        AssetCopier.copy(this, assetPath, fileName + ".mp3");
      }

      // ✅ 准备播放
      mediaPlayer.reset();
      // The reset() on the line above returns the player to the idle state; setDataSource is only
      // allowed in that state, and that is what lets one player be reused for every item.
      mediaPlayer.setDataSource(localPath);
      // prepare() is synchronous, so this call blocks until the local file is ready to play.
      mediaPlayer.prepare();
    } catch (IOException e) {
      // Only IOException is caught; when it happens, the stack trace is printed and the item's
      // image stays on screen.
      e.printStackTrace();
    }
  }

  /**
   * Builds the whole purchase prompt in code: a crown, a title, a benefits heading, a rounded card
   * with three icon-and-text rows, and two buttons that share the width equally. It is shown
   * whenever a user without VIP days tries to move past the free range.
   */
  private void showVipDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    layout.setPadding(80, 48, 80, 50);

    // 顶部皇冠
    TextView crown = new TextView(this);
    crown.setText("👑");
    crown.setTextSize(32);
    crown.setGravity(Gravity.CENTER);
    layout.addView(crown);

    // 标题
    TextView title = new TextView(this);
    title.setText(R.string.purchase_vip_tip);
    title.setTextSize(20);
    title.setTextColor(
        getResources().getColor(R.color.purchase_vip_text_color, null)
    );
    title.setGravity(Gravity.CENTER);
    title.setTypeface(null, Typeface.BOLD);
    title.setPadding(0, 24, 0, 32);
    layout.addView(title);

    // 权益提示（标题下方）
    TextView sectionTitle = new TextView(this);
    sectionTitle.setText(R.string.vip_interest_tip);
    sectionTitle.setTextSize(16);
    sectionTitle.setTextColor(0xFF000000);
    sectionTitle.setGravity(Gravity.LEFT);
    sectionTitle.setPadding(0, 8, 0, 8);
    layout.addView(sectionTitle);
    // 权益列表区域
    LinearLayout benefitsLayout = new LinearLayout(this);
    benefitsLayout.setOrientation(LinearLayout.VERTICAL);
    
    // 设置背景和内边距
    GradientDrawable benefitsBg = new GradientDrawable();
    benefitsBg.setColor(getResources().getColor(R.color.card_bg_color, null));
    benefitsBg.setCornerRadius(30);
    benefitsBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
    benefitsLayout.setBackground(benefitsBg);
    benefitsLayout.setPadding(40, 30, 40, 30);
    
    // 设置布局参数
    LinearLayout.LayoutParams benefitsParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    benefitsParams.setMargins(0, 32, 0, 32);
    benefitsLayout.setLayoutParams(benefitsParams);
    
    // 添加权益项目
    String[][] benefits = {
            {
                "🚫", getResources().getString(R.string.interest_1)
            },
            {
                "🔓", getResources().getString(R.string.interest_2)
            },
            {
                "⭐", getResources().getString(R.string.interest_3)
            }
    };
    
    // Each row puts benefit[0] as an emoji icon on the left and benefit[1], the resource string,
    // on the right.
    for (String[] benefit : benefits) {
      LinearLayout benefitItem = new LinearLayout(this);
      benefitItem.setOrientation(LinearLayout.HORIZONTAL);
      benefitItem.setGravity(Gravity.CENTER_VERTICAL);
      benefitItem.setPadding(0, 15, 0, 15);
      
      TextView icon = new TextView(this);
      icon.setText(benefit[0]);
      icon.setTextSize(20);
      icon.setPadding(0, 0, 20, 0);
      benefitItem.addView(icon);
      
      TextView text = new TextView(this);
      text.setText(benefit[1]);
      text.setTextSize(20);
      text.setTextColor(getResources().getColor(R.color.interest_text_color, null));
      benefitItem.addView(text);
      
      benefitsLayout.addView(benefitItem);
    }
    
    layout.addView(benefitsLayout);
    // 按钮区域
    LinearLayout buttonLayout = new LinearLayout(this);
    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    buttonLayout.setGravity(Gravity.CENTER);
    buttonLayout.setPadding(0, 20, 0, 0);
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    buttonLayout.setLayoutParams(buttonLayoutParams);
    
    // 左侧按钮 - 白底描边
    Button btnLeft = new Button(this);
    btnLeft.setText(R.string.think_again);
    btnLeft.setTextSize(15);
    btnLeft.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
    // 设置白底描边的背景
    GradientDrawable leftBg = new GradientDrawable();
    leftBg.setColor(0xFFFFFFFF); 
    leftBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
    leftBg.setCornerRadius(40);
    btnLeft.setBackground(leftBg);
    
    // A width of 0 with weight 1.0 on both buttons makes them split the row equally; the height is
    // 120 pixels.
    LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
        0, 120, 1.0f
    );
    leftParams.setMargins(10, 0, 20, 0);
    btnLeft.setLayoutParams(leftParams);
    buttonLayout.addView(btnLeft);

    // 右侧按钮 - 使用渐变色背景
    Button btnRight = new Button(this);
    btnRight.setText(R.string.purchase_vip_now);
    btnRight.setTextSize(15);
    btnRight.setTextColor(0xFFFFFFFF);
    btnRight.setTypeface(null, Typeface.BOLD);
    // 设置渐变色背景
    GradientDrawable rightBg = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{
                    getResources().getColor(R.color.purchase_text_color_1, null),
                    getResources().getColor(R.color.purchase_text_color_2, null)
            });
    rightBg.setCornerRadius(40);
    btnRight.setBackground(rightBg);
    LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
            0, 120, 1.0f
    );
    rightParams.setMargins(20, 0, 10, 0);
    btnRight.setLayoutParams(rightParams);
    buttonLayout.addView(btnRight);
    layout.addView(buttonLayout);

    builder.setView(layout);
    // Back or a tap outside closes the dialog without changing currentIndex, just like the left
    // button.
    builder.setCancelable(true);

    AlertDialog dialog = builder.create();
    dialog.show();

    // The rounded background is applied after show(), and only when the dialog has a window.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
    }

    // 左侧按钮事件
    btnLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // 右侧按钮事件 - 跳转SetActivity
    btnRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed before SetActivity starts, so it is already closed when the user
        // returns.
        dialog.dismiss();
        startActivity(new Intent(EekdgZhengtiyinActivity.this, SetActivity.class));
      }
    });
  }

  /**
   * Order matters here: titleView, desImage, fileNames and mediaPlayer with its listeners are all
   * set up before the first showCurrentItem call, because that call uses every one of them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_eekdg_zhengtiyin_detail);

    RelativeLayout rlRoot = findViewById(R.id.rl_root);
    rlRoot.setBackgroundDrawable(
        AssetLoader.loadDrawable(this, "images/background/game_bg.bek")
    );

    app = (EarlyEducationApp) getApplication();
    soundPool = app.getSoundPool();
    soundIds = app.getSoundMap();

    // Registers the click sound in the app-wide map only when the key is missing or mapped to 0,
    // so reopening this screen does not load it again.
    if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
      soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
    }

    // 添加返回图标点击事件
    ImageView ivBack = findViewById(R.id.iv_back);
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click sound plays on every tap, before ClickGuard decides whether the callback runs.
        app.playSound("CLICK_RAW");
        ClickGuard.guard(
            v,
            new ClickCallback() {
              @Override
              public void onClick() {
                onBackPressed();
              }
            }
        );
      }
    });

    // Both extras default to 0 when absent.
    currentIndex = getIntent().getIntExtra("TYPE", 0);
    totalCount = getIntent().getIntExtra("COUNTS", 0);

    desImage = findViewById(R.id.iv_des);

    // 设置左右切换按钮的点击事件
    ImageView ivLeft = findViewById(R.id.iv_left);
    ImageView ivRight = findViewById(R.id.iv_right);
    ivLeft.setOnClickListener(this);
    ivRight.setOnClickListener(this);

    // 设置播放按钮的点击事件
    playButton = findViewById(R.id.ib_play);
    playButton.setOnClickListener(this);

    titleView = findViewById(R.id.tv_title);
    // A one-element list built from the configured suffix; it forms the tail of every audio file
    // name.
    fileNames = new String[]{AdConfig.audioNameSuffix};
    fileIndex = 0;

    // 创建MediaPlayer对象
    mediaPlayer = new MediaPlayer();
    // 设置音频流类型
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // 设置准备完成监听器
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as the player reports it is prepared, so every item change plays
        // automatically.
        mediaPlayer.start();
        // 改变播放按钮图标为播放状态
        playButton.setImageResource(R.drawable.btn_pause);
      }
    });

    // When a clip ends, the player moves on to the next item unless the VIP gate stops it. For
    // example, a user with 0 VIP days finishing index 2 goes on to index 3, and finishing index 3
    // gets the dialog instead.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        // 改变播放按钮图标为暂停状态
        playButton.setImageResource(R.drawable.btn_play);

        // 获取VIP剩余天数
        int vipLeftDays = PrefsUtil.getInt(
            EekdgZhengtiyinActivity.this,
            "VIP_LEFT_DAYS", 0
        );

        // 检查是否需要显示VIP对话框
        if (vipLeftDays <= 0 && currentIndex > 2) {
          showVipDialog();
        } else {
          // 自动播放下一首
          currentIndex++;
          // Wraps from the last item back to the first.
          if (currentIndex >= totalCount) {
            currentIndex = 0;
          }
          fileIndex = 0;
          showCurrentItem();
        }
      }
    });

    // 显示当前条目
    showCurrentItem();

    // 加载横幅广告
    if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
      // The banner is loaded only when a code ID is configured; otherwise the container stays
      // unset.
      bannerContainer = findViewById(R.id.bannerContainer);
      adNative = AdManager.get().createAdNative(this);
      loadExpressAd(AdConfig.ttBannerCodeId);
    }
  }

  /**
   * Wires the rendered express ad into the screen. A successful render replaces the container's
   * content, and only ads whose interaction type is download also get a download listener.
   */
  private void bindExpressAd(final TTNativeExpressAd ad) {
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
      public void onRenderSuccess(View view, float w, float h) {
        // Old views are cleared first so the container never holds more than the newly rendered
        // banner.
        bannerContainer.removeAllViews();
        bannerContainer.addView(view);
      }
    });

    bindDislikeCallback(ad);

    // Any ad that is not a download-type ad returns here without a download listener.
    if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
      return;
    }

    ad.setDownloadListener(new TTAppDownloadListener() {
      @Override
      public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Set once, on the first progress callback, and not reset in this class.
        if (!downloadActive) {
          downloadActive = true;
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

      @Override
      public void onIdle() {
      }
    });
  }

  /**
   * When the user picks a dislike reason, the banner is removed by emptying its container.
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
   * Clears the container and destroys the fallback banner, then nulls it so createBannerView would
   * build a new one.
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
   * Returns the cached fallback banner if there is one; otherwise it creates one with no-op
   * callbacks and adds it to the container, sized by buildBannerLayoutParams.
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

    // posId is read from AdConfig.gdtBannerPosId at the top of this method.
    bannerView = new UnifiedBannerView(
        this, posId,
        new UnifiedBannerADListener() {
          @Override
          public void onNoAD(AdError error) {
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
        }
    );

    bannerContainer.addView(bannerView, buildBannerLayoutParams());
    return bannerView;
  }

  /**
   * Keeps a 6.4:1 ratio with the height capped by max_banner_height. For example, a
   * 1080-pixel-wide screen with a larger cap gives a height of 168.75 pixels, cast to 168, and a
   * width of (int)(168.75 × 6.4) = 1080.
   */
  private FrameLayout.LayoutParams buildBannerLayoutParams() {
    android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
    float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
    float height = Math.min(metrics.widthPixels / 6.4f, maxHeight);
    return new FrameLayout.LayoutParams((int) (height * 6.4f), (int) height);
  }

  /**
   * Updates the title, the image and the audio for currentIndex; every navigation path ends here.
   */
  private void showCurrentItem() {
    String title = "第" + (currentIndex + 1) + "/" + totalCount + "个";
    titleView.setText(title);

    // For example, currentIndex 4 loads "chinese_zty/chinese_zty5.kig" as the picture.
    String sousuoPath =
        "chinese_zty/"
            + "chinese_zty"
            + (currentIndex + 1)
            + ".kig";

    Bitmap srcBm =
        AssetLoader.loadBitmap(
            this,
            sousuoPath
        );

    desImage.setImageBitmap(srcBm);
    // The audio is loaded last, so the new picture and title are already set when playback begins.
    loadAudio();
  }

  /**
   * Requests one express banner sized to the same 6.4:1 box as buildBannerLayoutParams, but given
   * in dp.
   */
  private void loadExpressAd(final String posId) {
    bannerContainer.removeAllViews();

    // Calculate dynamic expressViewWidth and expressViewHeight
    android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
    float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
    float calculatedHeight = Math.min((float) metrics.widthPixels / 6.4f, maxHeight);
    // Dividing pixels by density gives dp. For example, 168.75 pixels at density 3 is 56.25 dp
    // high and 360 dp wide.
    float expressViewHeight = calculatedHeight / metrics.density; // Convert to dp

    AdSlot slot = new AdSlot.Builder()
        .setCodeId(posId)
        .setSupportDeepLink(true)
        .setAdCount(1)
        .setExpressViewAcceptedSize(expressViewHeight * 6.4f, expressViewHeight)
        .setImageAcceptedSize(640, 100)
        .build();

    adNative.loadBannerExpressAd(
        slot,
        new TTAdNative.NativeExpressAdListener() {
          @Override
          public void onError(int code, String msg) {
            bannerContainer.removeAllViews();
            // If the express request errors, the fallback banner is built or reused and asked to
            // load.
            createBannerView().loadAD();
          }

          @Override
          public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // An empty or null result leaves the container empty.
            if (ads == null || ads.size() == 0) {
              return;
            }
            expressAd = ads.get(0);
            // Asks the SDK to rotate the banner every 30000 ms.
            expressAd.setSlideIntervalTime(30000);
            bindExpressAd(expressAd);
            lastAdTime = System.currentTimeMillis();
            expressAd.render();
          }
        }
    );
  }

  /**
   * The VIP days are read when the tap happens and captured for the guarded callback. The left
   * arrow shows the dialog when sitting at index totalCount - 2, and the right arrow shows it at
   * any index above 2.
   */
  @Override
  public void onClick(View v) {
    final View reference = v;
    // 获取VIP剩余天数
    int vipLeftDays = PrefsUtil.getInt(
        this, "VIP_LEFT_DAYS", 0
    );
    app.playSound("CLICK_RAW");
    ClickGuard.guard(
        v,
        new ClickCallback() {
          @Override
          public void onClick() {
            int id = reference.getId();
            // For example, with 10 items and no VIP days, pressing left at index 8 opens the
            // dialog; at any other index it steps back one.
            if (id == R.id.iv_left) {
              // 检查是否需要显示VIP对话框
              if (vipLeftDays <= 0 && currentIndex == totalCount - 2) {
                showVipDialog();
              } else {
                // 左移
                currentIndex--;
                // Moving left from the first item wraps to the last.
                if (currentIndex < 0) {
                  currentIndex = totalCount - 1;
                }
                fileIndex = 0;
                showCurrentItem();
              }
            } else if (id == R.id.iv_right) {
              // 检查是否需要显示VIP对话框
              if (vipLeftDays <= 0 && currentIndex > 2) {
                // With no VIP days, the right arrow therefore stops moving once currentIndex
                // reaches 3.
                showVipDialog();
              } else {
                // 右移
                currentIndex++;
                // Moving right from the last item wraps to the first.
                if (currentIndex >= totalCount) {
                  currentIndex = 0;
                }
                fileIndex = 0;
                showCurrentItem();
              }
            } else if (id == R.id.ib_play) {
              // 播放音频
              if (mediaPlayer != null) {
                // Toggles between pause and start on the already-prepared player and flips the
                // button icon to match.
                if (mediaPlayer.isPlaying()) {
                  // 如果正在播放，暂停播放
                  mediaPlayer.pause();
                  // 改变按钮图标为播放状态
                  playButton.setImageResource(R.drawable.btn_play);
                } else {
                  // 如果没有播放，开始播放
                  mediaPlayer.start();
                  // 改变按钮图标为暂停状态
                  playButton.setImageResource(R.drawable.btn_pause);
                }
              }
            }
          }
        }
    );
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // For the hardware back key, result code 17 is set before the activity finishes, and the event
    // is consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(17);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    // Destroys the express ad, releases the fallback banner, then releases the player and nulls
    // it; the play button checks for that null.
    super.onDestroy();
    if (expressAd != null) {
      expressAd.destroy();
    }
    releaseBanner();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }
}
