/*
 * An abstract Android screen that shows one classic-text lesson at a time as a grid of characters
 * with pinyin above each one, plays that lesson's audio, and lets the user step through lessons or
 * pick one from a catalog dialog at the bottom of the screen, while a banner ad loads into its own
 * container. onCreate builds the views, sets up sound and a main-thread handler, then starts a
 * background thread that runs the subclass's prepareData and loadEntries and messages the handler
 * to show the first lesson. The entries list and currentIndex are shared by the lesson view, the
 * audio code and the catalog adapter. Lessons past the subclass's free count are gated on a stored
 * VIP day count.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

/**
 * Subclasses supply titles, the audio asset folder and prefix, the free lesson count and the
 * lesson data, and may override the grid sizing hooks; the layout must hold every view id looked
 * up in initViews.
 */
abstract class ClassicTextReaderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled once by the loader thread; a lesson's position here gives its display number
     * (position + 1) and the number in its audio asset name.
     */
    private final List<LessonEntry> entries = new ArrayList<>();
    private EarlyEducationApp app;
    private ProgressDialog loadingDialog;
    private MediaPlayer mediaPlayer;

    private ImageButton playButton;
    private TextView lessonIndexView;
    private TextView descView;
    private TextView qidiView;
    private android.widget.LinearLayout qidiLayout;
    private android.widget.LinearLayout textGridLayout;
    /**
     * Zero-based position in entries of the lesson on screen; reset to 0 after loading, changed by
     * skipLesson and setCurrentLesson, and read by the catalog to highlight and scroll to the
     * current row.
     */
    private int currentIndex;

    // 广告相关
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    private TTNativeExpressAd bannerAd;
    private long bannerLoadTime;
    private boolean downloadStarted;


    /**
     * Does nothing when no banner code id is configured or the layout has no bannerContainer; the
     * ad client is created only on the first call and reused after that.
     */
    private void loadBanner() {
        if (TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            return;
        }

        bannerContainer = findViewById(R.id.bannerContainer);
        if (bannerContainer == null) {
            return;
        }

        if (adNative == null) {
            adNative = AdManager.get().createAdNative(this);
        }

        loadBannerAd(AdConfig.ttBannerCodeId);
    }

    private Handler handler;

    /**
     * Created on the main thread by onCreate, so the no-argument Handler binds to the main looper
     * and its messages run on the UI thread even though the loader thread sends them.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages still arriving after the activity is destroyed are dropped here, so no
                // dialog is shown and no views are touched.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    // Message -1 comes from the loader thread before loading starts; the dialog is
                    // built on first use and cannot be cancelled, so it stays up until message 0.
                    case -1:
                        if (loadingDialog == null) {
                            loadingDialog = new ProgressDialog(ClassicTextReaderActivity.this);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setIndeterminate(false);
                            loadingDialog.setMessage(getResources().getString(R.string.load_data));
                        }
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        break;
                    // Message 0 means entries is filled: hide the dialog, show the first lesson
                    // and load its audio.
                    case 0:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        currentIndex = 0;
                        updateLessonView();
                        prepareAudio();
                        break;
                }
            }
        };
    }

    /**
     * Registers the click sound in the app-wide sound map only if it is absent or stored as 0, so
     * repeated screens reuse one loaded sample instead of loading it again.
     */
    private void initAudio() {
        app = (EarlyEducationApp) getApplication();
        SoundPool soundPool = app.getSoundPool();
        Map<String, Integer> soundMap = app.getSoundMap();
        if (!soundMap.containsKey("CLICK_RAW") || soundMap.get("CLICK_RAW") == 0) {
            soundMap.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_szj_pause);
            }
        });
        // Finishing a track moves on to the next lesson through skipLesson, so playback runs on
        // lesson after lesson and wraps to the first one, unless the VIP gate in setCurrentLesson
        // stops it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.ic_szj_play);
                skipLesson(1);
            }
        });
    }

    /**
     * Also assigns playButton, which the media player callbacks set up later in initAudio use to
     * swap the play and pause icons.
     */
    private void initViews() {
        RelativeLayout rootLayout = findViewById(R.id.rl_classic_root);
        rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
        ImageView backView = findViewById(R.id.iv_back);
        backView.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        backView.setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(getTitleResId());
        TextView descTitleView = findViewById(R.id.tv_des_title);
        descTitleView.setText(getDescTitleResId());
        lessonIndexView = findViewById(R.id.tv_lesson_index);
        descView = findViewById(R.id.tv_des);
        qidiView = findViewById(R.id.tv_qidi);
        qidiLayout = findViewById(R.id.ll_qidi);
        textGridLayout = findViewById(R.id.layout_classic_text_grid);
        qidiLayout.setVisibility(showQidi() ? View.VISIBLE : View.GONE);
        findViewById(R.id.ib_catalog).setOnClickListener(this);
        findViewById(R.id.ib_prev).setOnClickListener(this);
        findViewById(R.id.ib_next).setOnClickListener(this);
        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        // 加载广告
        loadBanner();
    }

    /**
     * Sizes the banner at a 6.4:1 width-to-height ratio. The height is the smaller of screen width
     * / 6.4 and max_banner_height in pixels, then converted to dp. Example: a 1080 px wide screen
     * with density 3 and a 150 px cap gives min(168.75, 150) = 150 px = 50 dp, so the requested
     * size is 320 x 50 dp.
     */
    private void loadBannerAd(String androidCode) {
        bannerContainer.removeAllViews();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float screenWidth = displayMetrics.widthPixels;
        float viewHeight = Math.min(screenWidth / 6.4f, maxHeight);
        float dpi = displayMetrics.density;
        viewHeight = viewHeight / dpi;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(androidCode)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(6.4f * viewHeight, viewHeight)
                .setImageAcceptedSize(640, 100)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error the container is emptied so no stale banner stays visible.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first returned ad is used; listeners are attached before render() so
                // that onRenderSuccess can place the view in the container.
                bannerAd = ads.get(0);
                bannerAd.setSlideIntervalTime(30 * 1000);
                setupBannerAd(bannerAd);
                bannerLoadTime = System.currentTimeMillis();
                bannerAd.render();
            }
        });
    }

    /**
     * Wraps at both ends instead of using modular arithmetic, which covers the +1 and -1 steps
     * used here. Example: with 10 entries, index 0 and offset -1 gives -1, which becomes 9; index
     * 9 and offset +1 gives 10, which becomes 0. The move still passes through the VIP check.
     */
    private void skipLesson(int offset) {
        if (entries.isEmpty()) {
            return;
        }
        int targetIndex = currentIndex + offset;
        if (targetIndex < 0) {
            targetIndex = entries.size() - 1;
        } else if (targetIndex >= entries.size()) {
            targetIndex = 0;
        }
        setCurrentLesson(targetIndex);
    }

    /**
     * Plays from a copy in the app's files directory named audioName.mp3. If that file is missing,
     * it first asks AssetCopier to copy asset folder/prefix_N.xyw, where N is currentIndex + 1;
     * for example, index 2 uses prefix_3.xyw. An IOException is only printed, which leaves the
     * player unprepared.
     */
    private void prepareAudio() {
        if (entries.isEmpty()) {
            return;
        }
        try {
            String audioName = entries.get(currentIndex).audioName;
            String audioPath = getFilesDir().getAbsolutePath() + File.separator + audioName + ".mp3";
            File targetFile = new File(audioPath);
            if (!targetFile.exists()) {
                AssetCopier.copy(this, getAudioFolder() + "/" + getBookPrefix() + "_" + (currentIndex + 1) + ".xyw", audioName + ".mp3");
            }
            // reset() returns the reused player to the idle state, the only state in which
            // MediaPlayer accepts setDataSource.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Free users, meaning those with no VIP days left, may open any index up to and including
     * getFreeLessonCount(), because the comparison is strict on a zero-based index. Example: a
     * free count of 5 allows indexes 0 to 5, so six lessons, and index 6 opens the VIP dialog and
     * leaves the current lesson unchanged.
     */
    private void setCurrentLesson(int targetIndex) {
        int hasDay = PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0);
        if (hasDay <= 0 && targetIndex > getFreeLessonCount()) {
            showVipDialog();
            return;
        }
        currentIndex = targetIndex;
        updateLessonView();
        prepareAudio();
    }

    /**
     * Character.isLetterOrDigit is true for CJK ideographs as well as Latin letters and digits, so
     * Chinese characters count here and punctuation does not.
     */
    private boolean startsWithLetterOrDigit(String text) {
        if (text == null || text.length() <= 0) {
            return false;
        }
        return Character.isLetterOrDigit(text.charAt(0));
    }

    /**
     * Opens a bottom-anchored dialog 62% of the screen height, for example 1240 px on a 2000 px
     * tall screen, with a transparent window background. Scrolling to the current lesson waits for
     * onShow so that the list exists on screen first.
     */
    private void showCatalog() {
        if (entries.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_szj_catalog, (ViewGroup) null, false);
        final RecyclerView recyclerView = contentView.findViewById(R.id.recycler_catalog);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CatalogAdapter(dialog));
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.62f);
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.SzjCatalogWindowAnimation);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                recyclerView.scrollToPosition(currentIndex);
            }
        });
        dialog.show();
    }

    /**
     * Builds the dialog layout in code: a bold prompt and two buttons. "Think again" only closes
     * the dialog; the purchase button closes it and opens SetActivity.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(80, 48, 80, 50);
        TextView tv = new TextView(this);
        tv.setText(R.string.purchase_vip_tip);
        tv.setTextSize(20f);
        tv.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(0, 24, 0, 32);
        layout.addView(tv);
        Button b1 = new Button(this);
        b1.setText(R.string.think_again);
        Button b2 = new Button(this);
        b2.setText(R.string.purchase_vip_now);
        layout.addView(b1);
        layout.addView(b2);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The button listeners can be attached after show() because they are only called on a
        // later click.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(ClassicTextReaderActivity.this, SetActivity.class));
            }
        });
    }

    /**
     * A successful render replaces whatever the container holds with the new ad view; the other
     * display callbacks take no action.
     */
    private void setupBannerAd(TTNativeExpressAd ad) {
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
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });

        setupDislike(ad);

        // only download-type ads get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {}

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag is set on the first progress callback only and keeps its value for the
                // rest of the activity's life.
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {}

            @Override
            public void onInstalled(String fileName, String appName) {}
        });
    }

    /**
     * Lays out the lesson in rows of getCharsPerRow() cells after removing all spaces from the
     * characters. Pinyin tokens are split on single spaces and used in order, one for each
     * character that counts as a letter or digit, so punctuation cells get an empty pinyin and do
     * not use up a token. Missing tokens show as blank.
     */
    private void renderLesson(LessonEntry entry) {
        textGridLayout.removeAllViews();
        String words = entry.characters == null ? "" : entry.characters.replace(" ", "");
        String pinyinLine = entry.words == null ? "" : entry.words.trim();
        String[] pinyins = pinyinLine.length() == 0 ? new String[0] : pinyinLine.split(" ");
        int charactersPerRow = getCharsPerRow();
        int pinyinIndex = 0;

        for (int rowStart = 0; rowStart < words.length(); rowStart += charactersPerRow) {
            android.widget.LinearLayout rowLayout = new android.widget.LinearLayout(this);
            rowLayout.setGravity(Gravity.CENTER);
            rowLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            android.widget.LinearLayout.LayoutParams rowParams = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row after the first gets a 16 dp gap above it.
            if (rowStart > 0) {
                rowParams.topMargin = dpToPx(16);
            }
            rowLayout.setLayoutParams(rowParams);

            int rowEnd = Math.min(rowStart + charactersPerRow, words.length());
            for (int i = rowStart; i < rowEnd; i++) {
                // When needsSpacer() is true, a 14 dp blank view goes before the fourth cell of
                // each row. Example: with 6 per row, an 8-character text gets a spacer in row one
                // between cells 3 and 4; row two holds only 2 cells, so it never reaches rowStart
                // + 3 and gets no spacer.
                if (needsSpacer() && i == rowStart + 3) {
                    View spacer = new View(this);
                    android.widget.LinearLayout.LayoutParams spacerParams = new android.widget.LinearLayout.LayoutParams(dpToPx(14), 1);
                    rowLayout.addView(spacer, spacerParams);
                }
                String word = words.substring(i, i + 1);
                String pinyin = "";
                if (startsWithLetterOrDigit(word)) {
                    pinyin = pinyinIndex < pinyins.length ? pinyins[pinyinIndex] : "";
                    pinyinIndex++;
                }
                rowLayout.addView(createCharCell(pinyin, word));
            }
            textGridLayout.addView(rowLayout);
        }
    }

    /**
     * The index label is 1-based, for example "第 3/12 课" when currentIndex is 2 and there are 12
     * lessons.
     */
    private void updateLessonView() {
        if (entries.isEmpty()) {
            return;
        }
        LessonEntry entry = entries.get(currentIndex);
        lessonIndexView.setText("第 " + (currentIndex + 1) + "/" + entries.size() + " 课");
        renderLesson(entry);
        descView.setText(entry.description);
        qidiView.setText(entry.tip);
    }

    /**
     * When the user picks a dislike reason, the banner is removed from the container.
     */
    private void setupDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Each cell is a vertical stack getCellWidthDp() wide: a single-line pinyin row 20 dp tall
     * above a bold character row 42 dp tall.
     */
    private View createCharCell(String pinyin, String ch) {
        android.widget.LinearLayout wrap = new android.widget.LinearLayout(this);
        wrap.setGravity(Gravity.CENTER);
        wrap.setOrientation(android.widget.LinearLayout.VERTICAL);
        int cellWidthDp = getCellWidthDp();
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(dpToPx(cellWidthDp), android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        wrap.setLayoutParams(params);

        TextView pinyinView = new TextView(this);
        pinyinView.setGravity(Gravity.CENTER);
        pinyinView.setSingleLine(true);
        pinyinView.setText(pinyin);
        pinyinView.setTextColor(Color.rgb(0xd5, 0x33, 0x1a));
        pinyinView.setTextSize(getPinyinTextSize());
        android.widget.LinearLayout.LayoutParams pinyinParams = new android.widget.LinearLayout.LayoutParams(dpToPx(cellWidthDp), dpToPx(20));
        wrap.addView(pinyinView, pinyinParams);

        TextView charView = new TextView(this);
        charView.setGravity(Gravity.CENTER);
        charView.setText(ch);
        charView.setTextColor(Color.rgb(0x2e, 0x15, 0x0d));
        charView.setTextSize(getCharTextSize());
        charView.setTypeface(null, Typeface.BOLD);
        android.widget.LinearLayout.LayoutParams charParams = new android.widget.LinearLayout.LayoutParams(dpToPx(cellWidthDp), dpToPx(42));
        wrap.addView(charView, charParams);
        return wrap;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. Example: at density 2.75, 14 dp
     * is 38.5, which becomes 39 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(final View view) {
        // The click sound plays for every tap, before ClickGuard decides whether the action itself
        // runs.
        app.playSound("CLICK_RAW");
        ClickGuard.guard(view, new ClickCallback() {
            @Override
            public void onClick() {
                switch (view.getId()) {
                    case R.id.iv_back:
                        onBackPressed();
                        break;
                    case R.id.ib_play:
                        // Toggles on the player's own state and keeps the button icon in step with
                        // it.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playButton.setImageResource(R.drawable.ic_szj_play);
                        } else {
                            mediaPlayer.start();
                            playButton.setImageResource(R.drawable.ic_szj_pause);
                        }
                        break;
                    case R.id.ib_prev:
                        skipLesson(-1);
                        break;
                    case R.id.ib_next:
                        skipLesson(1);
                        break;
                    case R.id.ib_catalog:
                        showCatalog();
                        break;
                }
            }
        });
    }

    /**
     * Order matters here: the handler must exist before the loader thread starts, since the
     * thread's first act is to send it -1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eekdg_classic_reader);
        initViews();
        initAudio();
        createHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepareData and loadEntries run off the main thread, so the subclass versions
                // must not touch views.
                handler.sendEmptyMessage(-1);
                prepareData();
                entries.clear();
                entries.addAll(loadEntries());
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog, releases the player and destroys the ad, in addition to
        // clearing the handler.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (handler != null) {
            // Drops handler messages that are still queued, and handleMessage ignores any the
            // loader sends later, so they do not render, show the dialog or touch the released
            // player on this destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * The default grid is 6 cells of 44 dp, so 264 dp per row, plus the 14 dp spacer, for 278 dp
     * in all.
     */
    protected int getCharsPerRow() {
        return 6;
    }

    protected int getCellWidthDp() {
        return 44;
    }

    protected int getPinyinTextSize() {
        return 15;
    }

    protected int getCharTextSize() {
        return 32;
    }

    /**
     * Controls the 14 dp gap that renderLesson inserts before the fourth cell of every row.
     */
    protected boolean needsSpacer() {
        return true;
    }

    protected abstract int getTitleResId();

    protected abstract int getDescTitleResId();

    protected abstract boolean showQidi();

    /**
     * Compared strictly with a zero-based index in setCurrentLesson, so a free count of n unlocks
     * n + 1 lessons.
     */
    protected abstract int getFreeLessonCount();

    /**
     * Together with getBookPrefix, forms the asset path folder/prefix_N.xyw that prepareAudio
     * copies when the mp3 is not yet in the files directory.
     */
    protected abstract String getAudioFolder();

    protected abstract String getBookPrefix();

    /**
     * Runs on the loader thread just before loadEntries.
     */
    protected abstract void prepareData();

    /**
     * The returned lessons replace the contents of entries, and their order sets the lesson
     * numbers.
     */
    protected abstract List<LessonEntry> loadEntries();

    /**
     * Holds one lesson: characters is the text shown in the grid and catalog, words holds the
     * space-separated pinyin tokens, description and tip fill the two text views, and audioName
     * names the mp3 in the files directory.
     */
    protected static final class LessonEntry {

        final String characters;
        final String words;
        final String description;
        final String tip;
        final String audioName;

        LessonEntry(String chars, String pinyin, String desc, String tip, String audioName) {
            this.characters = chars;
            this.words = pinyin;
            this.description = desc;
            this.tip = tip;
            this.audioName = audioName;
        }
    }

    /**
     * Lists every lesson in the catalog dialog and keeps the dialog reference so that a tap can
     * close it.
     */
    private final class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> {

        private final Dialog dialog;

        CatalogAdapter(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onBindViewHolder(CatalogViewHolder holder, int position) {
            LessonEntry entry = entries.get(position);
            // Only the row at currentIndex uses the selected backgrounds and white index text, so
            // the catalog reflects the lesson on screen when it is opened.
            boolean selected = position == currentIndex;
            holder.itemLayout.setBackgroundResource(selected ? R.drawable.bg_szj_catalog_item_selected : R.drawable.bg_szj_catalog_item_normal);
            holder.indexView.setBackgroundResource(selected ? R.drawable.bg_szj_catalog_index_selected : R.drawable.bg_szj_catalog_index_normal);
            holder.indexView.setTextColor(selected ? Color.WHITE : Color.rgb(0xa7, 0x3a, 0x1d));
            holder.playIcon.setBackgroundResource(selected ? R.drawable.bg_szj_catalog_play_selected : R.drawable.bg_szj_catalog_play_normal);
            holder.indexView.setText(String.valueOf(position + 1));
            // The title drops spaces and the "||" marker so that it shows as plain text.
            holder.titleView.setText(entry.characters == null ? "" : entry.characters.replace(" ", "").replace("||", ""));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the switch, so a locked lesson shows the VIP dialog
                    // on its own.
                    dialog.dismiss();
                    setCurrentLesson(position);
                }
            });
        }

        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClassicTextReaderActivity.this).inflate(R.layout.item_szj_catalog, parent, false);
            return new CatalogViewHolder(view);
        }

        /**
         * Caches the four views looked up in the item_szj_catalog layout so that binding does not
         * repeat findViewById.
         */
        final class CatalogViewHolder extends RecyclerView.ViewHolder {

            android.widget.LinearLayout itemLayout;
            TextView indexView;
            TextView titleView;
            ImageView playIcon;

            CatalogViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.layout_catalog_item);
                indexView = itemView.findViewById(R.id.tv_catalog_index);
                titleView = itemView.findViewById(R.id.tv_catalog_title);
                playIcon = itemView.findViewById(R.id.iv_catalog_play);
            }
        }
    }
}
