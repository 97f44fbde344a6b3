/*
 * Runs a spot-the-difference game screen. The LEVEL and GRADE_INDEX extras pick a pair of images
 * and a text file of rectangles. onCreate derives one scale factor from the first image, and
 * loadLevel then scales both the pictures and the rectangles by it. Taps on the two LabelView
 * overlays are matched against the rectangles in onTouch. The hint button reveals one area through
 * passLevel, paid for with VIP days, 5 score points or a stored use count. When every area is
 * found, progress is saved in preferences and ExamResultDialogActivity is opened; its result code
 * 1 makes onActivityResult advance the level. A Pangle express banner is requested, with a GDT
 * banner used when that request fails.
 */
package com.torririx.earlyeducationkindergarden.activity.garden;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.LuckyDrawDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.customerview.LabelView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Find different activity
 *
 */
public class SpotTheDifferencesActivity extends AppCompatActivity implements View.OnTouchListener,
        View.OnClickListener {

    /**
     * Tag for the log lines that print each scaled coordinate in loadLevel.
     */
    private final String TAG = SpotTheDifferencesActivity.class.getSimpleName();

    /**
     * Sound effect pool object
     */
    private SoundPool soundPool;
    /**
     * Sound effect Id, key: sound effect name, value: sound effect Id
     */
    private Map<String, Integer> soundMap;

    /**
     * Application object that supplies the shared sound pool and sound map, and plays sounds by
     * name through playSound.
     */
    private EarlyEducationApp app;
    /**
     * Current level
     */
    private int level;
    /**
     * Category, taken from the GRADE_INDEX extra
     */
    private int gradeIndex;
    /**
     * The highest level of the category
     */
    private int maxLevel;
    /**
     * Number of differences in the current level
     */
    private int differenceCount;
    /**
     * Marks the differences that have been found
     */
    private boolean[] found;
    /**
     * Coordinates of the differences. Each area has four values x, y, width, height
     */
    private int[][] coordinates;
    /**
     * Views that mark the found differences
     */
    LabelView leftLabel, rightLabel;
    /**
     * Question pictures
     */
    ImageView leftImage, rightImage;
    /**
     * Topic hint and level index
     */
    TextView tipText, indexText;
    /**
     * Picture zoom ratio
     */
    float scale;
    /**
     * Number of differences found
     */
    private int foundCount;
    /**
     * Score
     */
    private TextView scoreText;
    /**
     * Indexes of the difference areas that have already been found.
     */
    private List<Integer> foundIndexes;
    /**
     * Set to true the first time the download listener reports progress, and it never goes back to
     * false in this class.
     */
    private boolean downloadStarted = false;
    /**
     * Banner container
     */
    private ViewGroup bannerContainer;
    /**
     * GDT Banner
     */
    private UnifiedBannerView gdtBanner;
    /**
     * Pangle ad loader used to request Banner ads
     */
    private TTAdNative adNative;
    /**
     * Advertising object of Pangle Banner
     */
    private TTNativeExpressAd expressAd;
    /**
     * Advertising objects for full-screen video ads
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Time the Pangle Banner ad was rendered
     */
    private long bannerShowTime;

    /**
     * Set the express advertising event callbacks
     */
    private void setupExpressAd(TTNativeExpressAd ad) {
        //Set ad interaction listener
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            // The click, show and render-failure callbacks are left empty; only a successful
            // render changes the screen.
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            // The rendered view replaces anything already in the container, including a GDT banner
            // added by the fallback path.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //Success, display ads
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //Set the advertising dislike callback
        setupDislike(ad);
        // Only download-type ads (interaction type 4) get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The guard makes only the first active-download report change the flag.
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

    /**
     * Advertising dislike callback settings
     */
    private void setupDislike(TTNativeExpressAd ad) {
        // The dislike callback is bound to this activity. Choosing an option empties the banner
        // container so the ad disappears, while cancelling or showing the menu changes nothing.
        ad.setDislikeCallback(SpotTheDifferencesActivity.this, new TTAdDislike.DislikeInteractionCallback() {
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
     * Remove all Banner ads
     */
    private void destroyBanner() {
        // bannerContainer is only assigned in onCreate when a Pangle code id is configured, so it
        // can still be null here.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        // After destroy the reference is cleared, so a later createBannerView builds a fresh view
        // instead of returning the destroyed one.
        if (gdtBanner != null) {
            gdtBanner.destroy();
            gdtBanner = null;
        }
    }

    /**
     * Create a Banner Ad Object
     */
    private UnifiedBannerView createBannerView() {
        // The position id is read from AdConfig at every call, but it is only used when a new view
        // has to be built.
        String posId = AdConfig.gdtBannerPosId;
        // An existing banner is returned as is, so repeated calls reuse one view and add it to the
        // container only once, at creation time.
        if (gdtBanner != null) {
            return gdtBanner;
        }
        if (gdtBanner != null) {
            bannerContainer.removeView(gdtBanner);
            gdtBanner.destroy();
        }
        // Every GDT listener callback is empty, so load results, exposure and clicks have no
        // effect on this screen.
        gdtBanner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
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
        // The banner is sized by createBannerLayoutParams, which keeps the 6.4:1 ratio in pixels.
        bannerContainer.addView(gdtBanner, createBannerLayoutParams());
        return gdtBanner;
    }

    /**
     * Query data file name based on question number
     */
    private String getDataFileName(int index) {
        // Builds a 1-based question number into a data file name. For categories 0, 2 and 3,
        // questions come in pairs that share one number: odd question 3 gives fileNum 2 and
        // "c0201.txt", even question 4 gives "c0202.txt", and question 21 gives "c1101.txt".
        // Category 1 uses a letter band instead, and any other category returns null.
        String dataFileName = null;
        StringBuffer fileNameSb;
        switch (gradeIndex) {
            case 0:
                fileNameSb = new StringBuffer("c");
                // An odd index is the first question of a pair, because (index + 1) / 2 maps 1 and
                // 2 to the same number 1.
                if (index % 2 != 0) {
                    int fileNum = (index + 1) / 2;
                    // Numbers from 0 to 9 get a leading zero, so 5 becomes "05", while 10 and
                    // above are appended unchanged.
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    fileNameSb.append("01.txt");
                } else {
                    int fileNum = index / 2;
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    fileNameSb.append("02.txt");
                }
                dataFileName = fileNameSb.toString();
                break;
            case 1:
                fileNameSb = new StringBuffer();
                // Category 1 splits its questions into bands: 1 to 14 keep their number under "a",
                // so 10 gives "a10.txt"; 15 to 64 subtract 14 under "b", so 20 gives "b06.txt"; 65
                // to 150 subtract 64 under "c", so 70 gives "c06.txt".
                if (index <= 14) {
                    fileNameSb.append("a");
                } else if (index <= 64) {
                    fileNameSb.append("b");
                    index -= 14;
                } else if (index <= 150) {
                    fileNameSb.append("c");
                    index -= 14;
                    index -= 50;
                } else {
                    // Beyond 150 the number becomes 0 with no letter, which yields "00.txt".
                    index = 0;
                }
                if (index > 9) {
                    fileNameSb.append(index);
                } else {
                    fileNameSb.append("0");
                    fileNameSb.append(index);
                }
                fileNameSb.append(".txt");
                dataFileName = fileNameSb.toString();
                break;
            case 2:
            case 3:
                fileNameSb = new StringBuffer("c");
                if (index % 2 != 0) {
                    int fileNum = (index + 1) / 2;
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    fileNameSb.append("01.txt");
                } else {
                    int fileNum = index / 2;
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    fileNameSb.append("02.txt");
                }
                dataFileName = fileNameSb.toString();
                break;
        }
        return dataFileName;
    }

    /**
     * Query image file name based on question number
     */
    private String getImageFileName(int index, boolean isLeft) {
        // Image names follow the same pairing as getDataFileName for categories 0, 2 and 3, with
        // "a" for the left picture and "b" for the right. For example, question 3 gives
        // "c0201a.bek" and "c0201b.bek". Any other category returns null.
        String imageFileName = null;
        StringBuffer fileNameSb;
        switch (gradeIndex) {
            case 0:
                fileNameSb = new StringBuffer("c");
                if (index % 2 != 0) {
                    int fileNum = (index + 1) / 2;
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    if (isLeft) {
                        fileNameSb.append("01a.bek");
                    } else {
                        fileNameSb.append("01b.bek");
                    }
                } else {
                    int fileNum = index / 2;
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    if (isLeft) {
                        fileNameSb.append("02a.bek");
                    } else {
                        fileNameSb.append("02b.bek");
                    }
                }
                imageFileName = fileNameSb.toString();
                break;
            case 1:
                // Category 1 uses the plain question number with no padding or letter band, unlike
                // its data file. Question 7 gives "7.bek" for the left picture and "7a.bek" for
                // the right.
                fileNameSb = new StringBuffer();
                fileNameSb.append(index);
                if (!isLeft) {
                    fileNameSb.append("a");
                }
                fileNameSb.append(".bek");
                imageFileName = fileNameSb.toString();
                break;
            case 2:
            case 3:
                fileNameSb = new StringBuffer("c");
                if (index % 2 != 0) {
                    int fileNum = (index + 1) / 2;
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    if (isLeft) {
                        fileNameSb.append("01a.bek");
                    } else {
                        fileNameSb.append("01b.bek");
                    }
                } else {
                    int fileNum = index / 2;
                    if (fileNum > 9) {
                        fileNameSb.append(fileNum);
                    } else {
                        fileNameSb.append("0");
                        fileNameSb.append(fileNum);
                    }
                    if (isLeft) {
                        fileNameSb.append("02a.bek");
                    } else {
                        fileNameSb.append("02b.bek");
                    }
                }
                imageFileName = fileNameSb.toString();
                break;
        }
        return imageFileName;
    }

    /**
     * Create LayoutParams of Banner
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        // getDimension returns pixels, so both the width and the height here are in pixels.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        // Banner ratio is 6.4:1, limited by the screen width and the maximum banner height
        float adHeight = Math.min(outMetrics.widthPixels / 6.4f, maxBannerHeight);
        return new FrameLayout.LayoutParams((int) (6.4f * adHeight), (int) adHeight);
    }

    /**
     * Load current level
     */
    private void loadLevel() {
        // Loads the question for the current 0-based level, which uses file number level + 1. It
        // assumes scale has already been computed and the image and label views have been looked
        // up, so it is called from onCreate only after those steps. Any exception is printed and
        // stops the load part way.
        try {
            String rightAnswerFileName = null;
            String leftFileName = null, rightFileName = null;
            // The level shown to the player is 1-based.
            indexText.setText("" + "\u7b2c" + (level + 1) + "\u5173");
            // With any other gradeIndex, all three file names stay null.
            switch (gradeIndex) {
                case 0://Ordinary
                    rightAnswerFileName = "data/katong/" + getDataFileName(level + 1);
                    leftFileName = "images/katong/" + getImageFileName(level + 1, true);
                    rightFileName = "images/katong/" + getImageFileName(level + 1, false);
                    break;
                case 1:// Selected beauties
                    rightAnswerFileName = "data/jipinmeinv/" + getDataFileName(level + 1);
                    leftFileName = "images/jipinmeinv/" + getImageFileName(level + 1, true);
                    rightFileName = "images/jipinmeinv/" + getImageFileName(level + 1, false);
                    break;
                case 2:// Difference board
                    rightAnswerFileName = "data/different/" + getDataFileName(level + 1);
                    leftFileName = "images/different/" + getImageFileName(level + 1, true);
                    rightFileName = "images/different/" + getImageFileName(level + 1, false);
                    break;
                case 3:
                    rightAnswerFileName = "data/jiejiemeitui/" + getDataFileName(level + 1);
                    leftFileName = "images/jiejiemeitui/" + getImageFileName(level + 1, true);
                    rightFileName = "images/jiejiemeitui/" + getImageFileName(level + 1, false);
                    break;
            }
            InputStream dataIs = getAssets().open(rightAnswerFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(dataIs));
            //Read the file row by row into diffs, one line is information about an area x, y, width, height
            List<String[]> diffs = new ArrayList<String[]>();
            String str = "";
            // Every line, including an empty one, becomes one area. The file therefore has to hold
            // exactly one line per area, each with at least four space-separated integers.
            while ((str = br.readLine()) != null) {
                String[] diff = str.split(" ");
                diffs.add(diff);
            }
            // The number of lines decides how many differences the level has, and completion is
            // checked against this count.
            differenceCount = diffs.size();
            tipText.setText("" + "\u627e\u51fa" + differenceCount + getResources().getString(R.string.find_different2));
            /**
             * One row per difference area: coordinates[m][0], coordinates[m][1], coordinates[m][2], coordinates[m][3] are its x, y, width, height.
             */
            coordinates = new int[differenceCount][4];
            found = new boolean[differenceCount];
            //Tell the label views how many differences there are
            leftLabel.setDifferences(differenceCount);
            rightLabel.setDifferences(differenceCount);
            // Fill the coordinates array from the file lines and reset the found flags
            for (int row = 0; row < coordinates.length; row++) {
                found[row] = false;
                for (int col = 0; col < coordinates[row].length; col++) {
                    // A token that is not an integer throws here. Control then jumps to the catch
                    // block, leaving the images and touch listeners of the previous state in
                    // place.
                    coordinates[row][col] = Integer.valueOf(diffs.get(row)[col]);
                }
            }
            //After zooming, the coordinate position of each difference also changes
            for (int row = 0; row < coordinates.length; row++) {
                for (int col = 0; col < coordinates[row].length; col++) {
                    coordinates[row][col] = (int) (coordinates[row][col] * scale);
                    Log.e(TAG, "coordinates[" + row + "][" + col + "]: " + coordinates[row][col]);
                }
            }
            // Both pictures are scaled by the same factor as the rectangles, so touch positions on
            // the overlays line up with the scaled coordinates.
            Bitmap bitmap = AssetLoader.loadBitmap(this, leftFileName);
            leftImage.setImageBitmap(AssetLoader.scaleBitmap(bitmap, scale));
            Bitmap bitmap2 = AssetLoader.loadBitmap(this, rightFileName);
            rightImage.setImageBitmap(AssetLoader.scaleBitmap(bitmap2, scale));
            // The listeners are attached again because completing the previous level removed them.
            leftLabel.setOnTouchListener(this);
            rightLabel.setOnTouchListener(this);
            //Number of differences found
            foundCount = 0;
            //Clear the found difference area
            leftLabel.reset();
            rightLabel.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one Pangle express banner sized in dp. On error it falls back to the GDT banner,
     * and on success it registers the callbacks and then renders the ad.
     */
    private void loadExpressBanner(String codeId) {
        // Existing views are removed first, so an old banner is not left showing while the new
        // request is pending.
        bannerContainer.removeAllViews();
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        // Height of the ad in dp; the width is 6.4 times the height
        float adHeight = Math.min(outMetrics.widthPixels / 6.4f, maxBannerHeight) / outMetrics.density;
        // ad slot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) // advertising position ID
                .setSupportDeepLink(true)        // Whether to support deep links
                .setAdCount(1)                    // Number of requested advertisements
                .setExpressViewAcceptedSize(6.4f * adHeight, adHeight) // Express view size in dp
                .setImageAcceptedSize(640, 100) 
                .build();
        // onError clears the container and loads the GDT banner in its place.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                bannerContainer.removeAllViews();
                createBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result leaves the container empty, with no fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // The carousel interval is given in milliseconds, so 30 * 1000 means 30 seconds.
                expressAd.setSlideIntervalTime(30 * 1000);
                // The listeners must be set before render, because onRenderSuccess is what adds
                // the ad view to the container.
                setupExpressAd(expressAd);
                bannerShowTime = System.currentTimeMillis();
                expressAd.render(); // Render the ad
            }
        });
    }

    /**
     * Reveal the next difference that has not been found yet
     */
    private void passLevel() {
        /**
         * Number of differences found
         */
        int count = foundIndexes.size();
        // The count is taken before the loop, but the loop stops at the first reveal, so growing
        // the list inside the loop does not matter.
        for (int index = 0; index < coordinates.length; index++) {
            boolean isClicked = false;
            for (int pos = 0; pos < count; pos++) {
                if (index == foundIndexes.get(pos)) {
                    isClicked = true;
                    break;
                }
            }
            if (!isClicked) {
                // found, foundCount and foundIndexes are updated together, which keeps them in
                // step with the tap path in onTouch.
                found[index] = true;
                foundCount++;
                foundIndexes.add(index);
                //Mark the difference on both pictures
                leftLabel.setPoint(index, coordinates[index][0], coordinates[index][1], coordinates[index][2], coordinates[index][3]);
                rightLabel.setPoint(index, coordinates[index][0], coordinates[index][1], coordinates[index][2], coordinates[index][3]);

                // This completion branch repeats the one in onTouch, so a level can be finished
                // either by tapping or by hints.
                if (foundCount == differenceCount) {
                    // All found, can no longer tap
                    leftLabel.setOnTouchListener(null);
                    rightLabel.setOnTouchListener(null);
                    // On the last level of a category (for example, level 19 when maxLevel is 19)
                    // only a toast is shown. No progress is saved and no result dialog opens.
                    if (level >= maxLevel) {
                        Toast.makeText(this, R.string.through_level, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //Save questioning progress
                    switch (gradeIndex) {
                        case 0:
                            if (PrefsUtil.getInt(this, "FIND_DIFFERENT2_INDEX") <= level) {
                                PrefsUtil.putInt(this, "FIND_DIFFERENT2_INDEX", level + 1);
                            }
                            break;
                        case 1:
                            if (PrefsUtil.getInt(this, "BEAUTY_1") <= level) {
                                PrefsUtil.putInt(this, "BEAUTY_1", level + 1);
                            }
                            break;
                        case 2:
                            if (PrefsUtil.getInt(this, "CLASSIFY_LEVEL_INDEX") <= level) {
                                PrefsUtil.putInt(this, "CLASSIFY_LEVEL_INDEX", level + 1);
                            }
                            break;
                        case 3:
                            if (PrefsUtil.getInt(this, "FIND_DIFFERENT2_INDEX") <= level) {
                                PrefsUtil.putInt(this, "FIND_DIFFERENT2_INDEX", level + 1);
                            }
                            break;
                    }
                    Intent intent = new Intent(SpotTheDifferencesActivity.this,
                            ExamResultDialogActivity.class);
                    intent.putExtra("EXAM_TITLE_COUNT", -1);
                    intent.putExtra("NEXT", true);
                    // onActivityResult checks only the result code, not this request code 1.
                    startActivityForResult(intent, 1);
                }
                break;
            }
        }
    }

    /**
     * Show the VIP purchase dialog
     */
    private void showVipDialog() {
        // Builds the VIP prompt in code: a header, a card of three benefit rows and two buttons.
        // The padding and button sizes are raw pixel values.
        AlertDialog.Builder builder = new AlertDialog.Builder(SpotTheDifferencesActivity.this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(80, 48, 80, 50);

        TextView crown = new TextView(this);
        crown.setText("\uD83D\uDC51");
        crown.setTextSize(32);
        crown.setGravity(Gravity.CENTER);
        layout.addView(crown);

        TextView title = new TextView(this);
        title.setText(R.string.purchase_vip_tip);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setPadding(0, 24, 0, 32);
        layout.addView(title);

        TextView interestTitle = new TextView(this);
        interestTitle.setText(R.string.vip_interest_tip);
        interestTitle.setTextSize(16);
        interestTitle.setTextColor(android.graphics.Color.BLACK);
        interestTitle.setGravity(Gravity.LEFT);
        interestTitle.setPadding(0, 8, 0, 8);
        layout.addView(interestTitle);

        LinearLayout cardContainer = new LinearLayout(this);
        cardContainer.setOrientation(LinearLayout.VERTICAL);

        android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
        cardBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardBg.setCornerRadius(30);
        cardBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        cardContainer.setBackground(cardBg);

        cardContainer.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        cardParams.setMargins(0, 32, 0, 32);
        cardContainer.setLayoutParams(cardParams);

        // Each row pairs an icon string with a benefit string from resources.
        String[][] interests = {
                {"\uD83D\uDEAB", getResources().getString(R.string.interest_1)},
                {"\uD83D\uDD13", getResources().getString(R.string.interest_2)},
                {"\u2B50", getResources().getString(R.string.interest_3)}
        };

        for (String[] interest : interests) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 15, 0, 15);

            TextView emoji = new TextView(this);
            emoji.setText(interest[0]);
            emoji.setTextSize(20);
            emoji.setPadding(0, 0, 20, 0);
            row.addView(emoji);

            TextView text = new TextView(this);
            text.setText(interest[1]);
            text.setTextSize(20);
            text.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            row.addView(text);

            cardContainer.addView(row);
        }

        layout.addView(cardContainer);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        android.widget.Button cancelBtn = new android.widget.Button(this);
        cancelBtn.setText(R.string.think_again);
        cancelBtn.setTextSize(15);
        cancelBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        android.graphics.drawable.GradientDrawable cancelBg = new android.graphics.drawable.GradientDrawable();
        cancelBg.setColor(android.graphics.Color.WHITE);
        cancelBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        cancelBg.setCornerRadius(40);
        cancelBtn.setBackground(cancelBg);
        // Both buttons use weight 1 with zero width, so they share the row equally, each 120 px
        // high.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, 120, 1);
        cancelParams.setMargins(10, 0, 20, 0);
        cancelBtn.setLayoutParams(cancelParams);
        buttonLayout.addView(cancelBtn);

        android.widget.Button buyBtn = new android.widget.Button(this);
        buyBtn.setText(R.string.purchase_vip_now);
        buyBtn.setTextSize(15);
        buyBtn.setTextColor(android.graphics.Color.WHITE);
        buyBtn.setTypeface(null, android.graphics.Typeface.BOLD);

        android.graphics.drawable.GradientDrawable buyBg = new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null),
                        }
        );
        buyBg.setCornerRadius(40);
        buyBtn.setBackground(buyBg);
        LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(0, 120, 1);
        buyParams.setMargins(20, 0, 10, 0);
        buyBtn.setLayoutParams(buyParams);
        buttonLayout.addView(buyBtn);

        layout.addView(buttonLayout);

        builder.setView(layout);
        builder.setCancelable(true);

        // The window background is set after show, because the dialog window is fetched only once
        // it exists.
        final AlertDialog dialog = builder.create();
        dialog.show();
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The buy button closes the dialog and opens SetActivity.
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(SpotTheDifferencesActivity.this,
                        SetActivity.class));
            }
        });
    }

    /**
     * Pop up lottery dialog, obtain points through lottery or VIP
     */
    private void showRewardDialog (int rewardState) {
        // rewardState picks the title and text: 1, 2 and 3 are different ways to get points, and
        // any other value is the unlock prompt. In this class it is only called with 1.
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(SpotTheDifferencesActivity.this);
        builder.setIcon(R.mipmap.icon);
        String title,detail;
        switch (rewardState) {
            case 1:
                title = "抽奖获取积分";
                detail = "1、可通过抽奖或开通VIP获取积分，VIP可获取用不尽的积分；\n" +
                        "2、开通VIP会员可以解锁APP所有内容以及答案和提示；\n" +
                        "3、开通VIP会员可以去除APP所有广告；\n"+
                        "4、点击下面开通VIP按钮去开通VIP会员；";
                break;
            case 2:
                title = "积分不够";
                detail = "1、可通过开通VIP获取积分，VIP可获取用不尽的积分；\n" +
                        "2、开通VIP会员可以解锁APP所有内容以及答案和提示；\n" +
                        "3、开通VIP会员可以去除APP所有广告；\n" +
                        "4、点击下面开通VIP按钮去开通VIP会员；";
                break;
            case 3:
                title = "广告获取积分";
                detail = "1、可通过看广告或开通VIP获取积分，VIP可获取用不尽的积分；\n" +
                        "2、开通VIP会员可以解锁APP所有内容以及答案和提示；\n" +
                        "3、开通VIP会员可以去除APP所有广告；\n" +
                        "4、点击下面开通VIP按钮去开通VIP会员；";
                break;
            default:
                title = "需要开通VIP解锁内容";
                detail = "1、开通VIP会员可以解锁APP所有内容以及答案和提示；\n" +
                        "2、开通VIP会员可以去除APP所有广告；\n" +
                        "3、点击下面开通VIP按钮去开通VIP会员；";
                break;
        }
        builder.setTitle(title);
        builder.setMessage(detail);
        builder.setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(SpotTheDifferencesActivity.this,
                        SetActivity.class));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The neutral button opens the lucky draw with request code 34. Its result code 33 makes
        // onActivityResult refresh the shown score.
        builder.setNeutralButton("抽奖积分", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivityForResult(new Intent(SpotTheDifferencesActivity.this,
                        LuckyDrawDialogActivity.class), 34);
            }
        });
        builder.show();
    }

    /**
     * Handles the results of the result dialog and the lucky draw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart only by resultCode: 1 moves to the next level, 2 closes this
        // screen with result 16, and 33 reloads the score.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            //Clear
            app.playSound("CLEAR");
            // scale is not recomputed, so each following level is scaled by the factor taken from
            // the first level's image in onCreate.
            level++;
            // foundIndexes must be emptied before loadLevel, or passLevel would skip areas that
            // were found in the previous level.
            if (foundIndexes == null) {
                foundIndexes = new ArrayList<Integer>();
            } else if (foundIndexes.size() > 0) {
                foundIndexes.clear();
            }
            loadLevel();
        } else if (resultCode == 2) {
            setResult(16);
            finish();
        } else if (resultCode == 33) {
            int score = PrefsUtil.getInt(this,"SCORE");
            scoreText.setText("" + score);
        }
    }

    @Override
    public void onClick(View v) {
        // This value is the stored VIP_LEFT_DAYS (default 0), read once at click time and used by
        // the callbacks below.
        int finalUseCount = PrefsUtil.getInt(this,"VIP_LEFT_DAYS", 0);
        app.playSound("CLICK_RAW");
        switch (v.getId()) {
            // go back
            case R.id.iv_back:
                // Each action runs through ClickGuard, which receives the view and a callback.
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
                break;
            // The hint is paid for in this order: it is free while VIP days are above 0; otherwise
            // it costs 5 score points, so a score of 7 drops to 2; otherwise it uses the stored
            // USE_COUNT_STR, which defaults to 6.
            case R.id.ib_set:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        if(finalUseCount > 0) {
                            app.playSound("PAY_COIN");
                            passLevel();
                        } else {
                            int score = PrefsUtil.getInt(SpotTheDifferencesActivity.this,"SCORE");
                            if (score >= 5) {
                                app.playSound("PAY_COIN");
                                PrefsUtil.putInt(SpotTheDifferencesActivity.this,"SCORE", score - 5);
                                score = score - 5;
                                scoreText.setText("" + score);
                                passLevel();
                            } else {
                                // Both values are read again here. This finalUseCount is a new
                                // local holding USE_COUNT_STR, separate from the VIP-days value
                                // above.
                                int finalLeftDays = PrefsUtil.getInt(SpotTheDifferencesActivity.this,"VIP_LEFT_DAYS", 0);
                                int finalUseCount = PrefsUtil.getInt(SpotTheDifferencesActivity.this,"USE_COUNT_STR", 6);
                                // The VIP dialog appears only when both the use count and the VIP
                                // days are at or below 0.
                                if (finalUseCount<=0 && finalLeftDays<=0) {
                                    app.playSound("O_O");
                                    showVipDialog();
                                } else {
                                    // The use count goes down by one only when there are no VIP
                                    // days, so 6 becomes 5.
                                    if(finalLeftDays<=0) {
                                        PrefsUtil.putInt(SpotTheDifferencesActivity.this,"USE_COUNT_STR", finalUseCount - 1);
                                    }
                                    passLevel();
                                }
                            }
                        }
                    }
                });
                break;
            // This button acts as the lucky draw entry. VIP users get a toast, and everyone else
            // gets reward dialog state 1.
            case R.id.ib_music_switch:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        if(finalUseCount > 0) {
                            Toast.makeText(SpotTheDifferencesActivity.this, "VIP会员有积分赠送，无需抽奖！", Toast.LENGTH_SHORT).show();
                        } else {
                            showRewardDialog(1);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up in this order because loadLevel needs the text views, the images,
        // the labels and scale to be ready when it runs near the end.
        setContentView(R.layout.activity_find_the_differences);
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        rl_root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // LEVEL is 0-based and defaults to the first level.
        level = getIntent().getIntExtra("LEVEL", 0);
        // Get the sub category of grade
        gradeIndex = getIntent().getIntExtra("GRADE_INDEX", 0);
        // Any other category leaves maxLevel at 0.
        switch (gradeIndex) {
            case 0:
                maxLevel = 23;
                break;
            case 1:
                maxLevel = 19;
                break;
            case 2:
                maxLevel = 23;
                break;
            case 3:
                maxLevel = 23;
                break;
        }
        // The list must exist before loadLevel and before any hint or tap uses it.
        foundIndexes = new ArrayList<Integer>();
        // Question text
        tipText = (TextView) findViewById(R.id.tv);

        scoreText = (TextView) findViewById(R.id.tv_score);
        // While VIP days remain, the stored score is overwritten with 999 each time this screen is
        // created.
        if (PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0) > 0) {
            PrefsUtil.putInt(this, "SCORE", 999);
            scoreText.setText("" + 999);
        } else {
            int score = PrefsUtil.getInt(this, "SCORE");
            scoreText.setText("" + score);
        }
        // Question index
        indexText = (TextView) findViewById(R.id.tv_index);
        ImageButton ib_music_switch = (ImageButton) findViewById(R.id.ib_music_switch);
        ib_music_switch.setOnClickListener(this);
        ib_music_switch.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/lucky.bek"));

        ImageButton ib_set = (ImageButton) findViewById(R.id.ib_set);
        ib_set.setOnClickListener(this);
        ib_set.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/tishi.bek"));

        // A sound id of 0 is treated as not loaded, so each effect is loaded only when it is
        // missing or its stored id is 0. Sounds already in the shared map are reused.
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundMap = app.getSoundMap();
        // Pre-process sound effects
        if (!soundMap.containsKey("RIGHT_RAW") || soundMap.get("RIGHT_RAW") == 0) {
            //If the sound effect has not been loaded, load it immediately
            soundMap.put("RIGHT_RAW", soundPool.load(this, R.raw.right, 1));
        }
        if (!soundMap.containsKey("WRONG_RAW") || soundMap.get("WRONG_RAW") == 0) {
            //If the sound effect has not been loaded, load it immediately
            soundMap.put("WRONG_RAW", soundPool.load(this, R.raw.wrong, 1));
        }
        if (!soundMap.containsKey("CLEAR") || soundMap.get("CLEAR") == 0) {
            //If the sound effect has not been loaded, load it immediately
            soundMap.put("CLEAR", soundPool.load(this, R.raw.clear, 1));
        }
        if (!soundMap.containsKey("PAY_COIN") || soundMap.get("PAY_COIN") == 0) {
            // If no sound effects have been loaded, load immediately
            soundMap.put("PAY_COIN", soundPool.load(this, R.raw.money, 1));
        }
        if (!soundMap.containsKey("O_O") || soundMap.get("O_O") == 0) {
            //If you have not loaded the sound effect, load it immediately
            soundMap.put("O_O", soundPool.load(this, R.raw.oo, 1));
        }
        //Get the parameters of the screen size first
        int mViewPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // The width available to a picture is the screen width minus two margins. The height is
        // the screen height minus four margins and two text rows, halved for the two pictures. For
        // example, 1080 x 1920 with a 32 px margin and a 96 px row gives 1016 x 800.
        int mTipTextViewHeight = getResources().getDimensionPixelSize(R.dimen.tv_height);
        float mScreenWidth = ScreenUtils.getScreenWidth(this) - mViewPadding * 2;
        // Each of the two pictures gets half of the remaining height
        float mScreenHeigth = (ScreenUtils.getScreenHeight(this) - mViewPadding * 4 - mTipTextViewHeight * 2) / 2.0f;
        leftImage = (ImageView) findViewById(R.id.iv1);
        // Only the left image of the starting level is measured, and the right image is assumed to
        // have the same size.
        String imageFileName = null;
        //Obtain the scaled Bitmap based on the image size to determine the visible area width
        switch (gradeIndex) {
            case 0:
                imageFileName = "images/katong/" + getImageFileName(level + 1, true);
                break;
            case 1:
                imageFileName = "images/jipinmeinv/" + getImageFileName(level + 1, true);
                break;
            case 2:
                imageFileName = "images/different/" + getImageFileName(level + 1, true);
                break;
            case 3:
                imageFileName = "images/jiejiemeitui/" + getImageFileName(level + 1, true);
                break;
        }
        Bitmap bitmap = AssetLoader.loadBitmap(this, imageFileName);
        float widthRatio = mScreenWidth * 1.0f / bitmap.getWidth();
        float heightRatio = mScreenHeigth * 1.0f / bitmap.getHeight();
        // The smaller ratio makes the picture fit both ways. For an 800 x 600 image, 1016 / 800 =
        // 1.27 and 800 / 600 = 1.33, so the scale is 1.27 and the result is 1016 x 762.
        scale = widthRatio > heightRatio ? heightRatio : widthRatio;
        Bitmap scaledBitmap = AssetLoader.scaleBitmap(bitmap, scale);
        //Line setting
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                scaledBitmap.getWidth(), scaledBitmap.getHeight());
        leftLabel = (LabelView) findViewById(R.id.line1);
        leftLabel.setLayoutParams(layoutParams);
        rightLabel = (LabelView) findViewById(R.id.line2);
        rightLabel.setLayoutParams(layoutParams);
        rightImage = (ImageView) findViewById(R.id.iv2);
        // Load quiz items
        loadLevel();

        // The banner is only requested when a Pangle code id is set. Otherwise bannerContainer
        // stays null, which destroyBanner allows for.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            loadExpressBanner(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        // Ad objects are released after the base teardown: the GDT banner through destroyBanner,
        // then the Pangle express ad.
        super.onDestroy();
        destroyBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
    }

    /**
     * Hard keyboard button event handling
     *
     * @param keyCode keyboard code
     * @param event   event
     * @return Whether to process it
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events pass straight to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN is handled, but every event returns true, so the overlay consumes all
        // touches. Coordinates are relative to the touched overlay, and both overlays share one
        // set of rectangles, so a tap on either picture counts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();

            //Look for the difference area that contains the touch position
            int index = 0;
            // Bounds are inclusive: an area with x = 150 and width 60 accepts a touchX from 150 to
            // 210. When areas overlap, the first one in array order wins.
            for (index = 0; index < coordinates.length; index++) {
                if (touchX >= coordinates[index][0] && touchX <= coordinates[index][0] + coordinates[index][2] && touchY >= coordinates[index][1]
                        && touchY <= coordinates[index][1] + coordinates[index][3]) {
                    // A repeat tap on an area already found does not change the count, but it
                    // still plays the right sound and redraws the mark.
                    if (found[index] == false) {
                        foundIndexes.add(index);
                        foundCount++;
                    }
                    found[index] = true;
                    break;
                }
            }
            //If an area was hit, mark it, otherwise play the wrong sound
            if (index < coordinates.length) {
                app.playSound("RIGHT_RAW");
                //Draw a circle
                leftLabel.setPoint(index, coordinates[index][0], coordinates[index][1], coordinates[index][2], coordinates[index][3]);
                rightLabel.setPoint(index, coordinates[index][0], coordinates[index][1], coordinates[index][2], coordinates[index][3]);

                // The completion steps match those in passLevel: the listeners are removed, then
                // either a last-level toast is shown or progress is saved and the result dialog is
                // opened.
                if (foundCount == differenceCount) {
                    // All found, can no longer tap
                    leftLabel.setOnTouchListener(null);
                    rightLabel.setOnTouchListener(null);
                    if (level >= maxLevel) {
                        Toast.makeText(this, R.string.through_level, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    //Save questioning progress
                    switch (gradeIndex) {
                        case 0:
                            if (PrefsUtil.getInt(this,"FIND_DIFFERENT2_INDEX") <= level) {
                                PrefsUtil.putInt(this,"FIND_DIFFERENT2_INDEX", level + 1);
                            }
                            break;
                        case 1:
                            if (PrefsUtil.getInt(this, "BEAUTY_1") <= level) {
                                PrefsUtil.putInt(this, "BEAUTY_1", level + 1);
                            }
                            break;
                        case 2:
                            if (PrefsUtil.getInt(this, "CLASSIFY_LEVEL_INDEX") <= level) {
                                PrefsUtil.putInt(this, "CLASSIFY_LEVEL_INDEX", level + 1);
                            }
                            break;
                        case 3:
                            if (PrefsUtil.getInt(this, "FIND_DIFFERENT2_INDEX") <= level) {
                                PrefsUtil.putInt(this, "FIND_DIFFERENT2_INDEX", level + 1);
                            }
                            break;
                    }
                    Intent intent = new Intent(SpotTheDifferencesActivity.this,
                            ExamResultDialogActivity.class);
                    intent.putExtra("NEXT", true);
                    intent.putExtra("EXAM_TITLE_COUNT", -1);
                    startActivityForResult(intent, 1);
                }
            } else {
                app.playSound("WRONG_RAW");
            }
            return true;
        }
        return true;
    }
}
