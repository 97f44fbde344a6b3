/*
 * Shows one poem at a time as rows of characters, each with a pinyin row above it, reads the poem
 * aloud part by part, and lets the user step through a numbered set of poems. onCreate wires the
 * views, the shared click sound, the MediaPlayer and an optional banner ad, then calls
 * refreshPoem, which rebuilds every row from the poem fetched through YoushengPoetryDao and ends
 * by calling playAudio. Two fields hold the shared state: poemIndex picks the poem and its audio
 * assets, and audioIndex picks the highlighted row and the recording that plays. The player's
 * completion listener advances audioIndex and calls playAudio again, so reading cycles through
 * title, author and four lines until paused. Moving to some positions depends on a stored VIP day
 * count; when that count is not positive, a purchase dialog is shown instead.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import listener.ClickCallback;

import config.AdConfig;

import ad.AdManager;

import app.data.YoushengPoetryDao;

import app.model.Poem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

/**
 * Activity for the poem detail screen; it is its own click listener for the previous, next and
 * play buttons, which all go through onClick.
 */
public class EekdgPeotryActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * titleText shows the one-based position, tipText the whole poem text with line breaks, and
     * descText the description; refreshPoem sets all three.
     */
    private TextView titleText;
    private TextView tipText;
    private ImageButton playButton;
    private SoundPool soundPool;
    /**
     * Map from sound name to SoundPool id, obtained from the application; onCreate fills in
     * CLICK_RAW when it is missing or 0.
     */
    private Map<String, Integer> soundIds;
    /**
     * Each pinyin row pairs with the character row of the same part: refreshPoem fills both with
     * one fixed-width cell per character, and updateBackgroundColors colours them together.
     */
    private LinearLayout namePinyinLayout;
    private LinearLayout authorPinyinLayout;
    private LinearLayout content1PinyinLayout;
    private LinearLayout content2PinyinLayout;
    private LinearLayout content3PinyinLayout;

    private LinearLayout content1Layout;
    private LinearLayout content2Layout;
    private LinearLayout content3Layout;
    private LinearLayout content4PinyinLayout;
    private LinearLayout nameLayout;
    private LinearLayout authorLayout;
    private LinearLayout content4Layout;

    /**
     * One LayoutParams instance is reused for every cell of every row, giving each cell cellWidth
     * pixels and a wrap-content height.
     */
    LinearLayout.LayoutParams cellLayoutParams;
    /**
     * One tenth of the usable screen width, so ten cells fit across a row between the horizontal
     * margins.
     */
    private int  cellWidth;
    /**
     * Application object that provides the SoundPool, its sound map and playSound.
     */
    private EarlyEducationApp app;
    /**
     * Poem shown now; playAudio reads its mp3 names, so refreshPoem must set it before any
     * playback.
     */
    private Poem currentPoem;
    /**
     * Repository queried by one-based id in refreshPoem.
     */
    private YoushengPoetryDao poemRepository;
    /**
     * Zero-based position of the shown poem; the repository id, the audio asset number and the
     * title text all use poemIndex + 1.
     */
    private int poemIndex;
    /**
     * Size of the poem set from the launching intent, used for wrap-around in navigation and in
     * the title text.
     */
    private int poemCount;
    private TextView descText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eekdg_peotry_detail);
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        // The background comes from a packaged asset path through AssetLoader, not from a drawable
        // resource.
        Drawable bg = AssetLoader.loadDrawable(this, "images/background/game_bg.bek");
        rl_root.setBackgroundDrawable(bg);
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds=app.getSoundMap();
        // The click sound is loaded only when the map has no CLICK_RAW entry or holds 0 for it.
        // The id returned by SoundPool.load is stored back under the same key, so a later visit
        // with a non-zero entry skips the load.
        if(!soundIds.containsKey("CLICK_RAW")||soundIds.get("CLICK_RAW")==0){
            soundIds.put("CLICK_RAW",this.soundPool.load(this, R.raw.click, 1));
        }
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays on every tap, before ClickGuard decides whether the callback
                // runs.
                app.playSound("CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // Result code 17 is also set by the hardware back key in onKeyDown, so the
                        // caller sees the same result whichever way the screen is left.
                        setResult(17);
                        finish();
                    }
                });

            }
        });

        poemRepository=YoushengPoetryDao.getInstance(this);
        // "TYPE" carries the zero-based starting poem and "COUNTS" the size of the set; both
        // default to 0 when absent.
        poemIndex=getIntent().getIntExtra("TYPE",0);
        poemCount=getIntent().getIntExtra("COUNTS",0);
        int horizontalMargin = this.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int width = ScreenUtils.getScreenWidth(this);
        // Example: a 1080 px wide screen with a 40 px margin gives (1080 - 80) / 10 = 100 px per
        // cell; the int cast drops any fraction.
        cellWidth=(int) ((width-horizontalMargin*2)/10f);
        cellLayoutParams = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView left = (ImageView) findViewById(R.id.iv_left);
        left.setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.iv_right);
        right.setOnClickListener(this);
        playButton = (ImageButton) findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.tipText = (TextView) findViewById(R.id.tv_qidi);
        this.descText= (TextView) findViewById(R.id.tv_des);
        this.namePinyinLayout=(LinearLayout) findViewById(R.id.ll_name_py);
        this.nameLayout=(LinearLayout) findViewById(R.id.ll_name);
        this.authorPinyinLayout=(LinearLayout) findViewById(R.id.ll_author_py);
        this.authorLayout=(LinearLayout) findViewById(R.id.ll_author);
        this.content1PinyinLayout=(LinearLayout) findViewById(R.id.ll_content1_py);
        this.content2PinyinLayout=(LinearLayout) findViewById(R.id.ll_content2_py);
        this.content4PinyinLayout=(LinearLayout) findViewById(R.id.ll_content4_py);
        this.content3PinyinLayout=(LinearLayout) findViewById(R.id.ll_content3_py);

        this.content1Layout=(LinearLayout) findViewById(R.id.ll_content1);
        this.content2Layout=(LinearLayout) findViewById(R.id.ll_content2);
        this.content3Layout=(LinearLayout) findViewById(R.id.ll_content3);
        this.content4Layout=(LinearLayout) findViewById(R.id.ll_content4);
        // Six audio suffixes in the same order as the audioIndex cases in playAudio and
        // updateBackgroundColors: title, author, then content lines one to four.
        this.audios=new String[]{AdConfig.TITLE_AUDIO_SUFFIX,AdConfig.AUTHOR_AUDIO_SUFFIX,AdConfig.CONTENT1_AUDIO_SUFFIX,AdConfig.CONTENT2_AUDIO_SUFFIX,AdConfig.CONTENT3_AUDIO_SUFFIX,AdConfig.CONTENT4_AUDIO_SUFFIX};
        // Starting at 0 makes the first refreshPoem read the title first.
        audioIndex=0;
        this.mediaPlayer= new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // playAudio only prepares the player, so this listener is what starts each recording and
        // switches the button to the pause icon.
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_pause);
            }
        });
        // Example of the cycle: when the fourth line (index 5) finishes, audioIndex becomes 6,
        // equals audios.length and wraps to 0, so the title is read again. The play icon is set
        // first and is replaced by the pause icon once the next recording is prepared.
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.btn_play);
                audioIndex++;
                if(audioIndex==audios.length){
                    audioIndex=0;
                }
                playAudio(audios[audioIndex]);
            }
        });
        // refreshPoem must run after cellLayoutParams, the row layouts, audios and the MediaPlayer
        // exist, because it builds cells with those params and ends by calling playAudio.
        this.refreshPoem();
        // The banner container and the ad loader are set up only when a banner code id is
        // configured; otherwise both stay null and no banner code runs.
        if(!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            this.bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
            this.adNative = AdManager.get().createAdNative(this);
            this.loadBannerAd(AdConfig.ttBannerCodeId);
        }
    }
    /**
     * One player is reused for every recording: playAudio resets it before each new source, and
     * onDestroy releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    private String[] audios;
    /**
     * Part being read, from 0 to 5; it selects the highlight, the mp3 name and, through audios,
     * the asset suffix.
     */
    private int audioIndex;
    /**
     * Prepares the recording for the current audioIndex. Both callers pass audios[audioIndex], so
     * the suffix argument and the mp3 getter chosen below refer to the same part. The highlight is
     * updated first, so it moves even when loading then fails.
     */
    private void playAudio(String audio ) {
        try {
            updateBackgroundColors() ;
            // The title mp3 is the default, which also covers any audioIndex outside 0 to 5.
            String mp3Name=currentPoem.getTitleMp3();
            switch (audioIndex) {
                case 0:
                    //标题朗读
                     mp3Name=currentPoem.getTitleMp3();
                    break;
                case 1:
                    //作者朗读
                    mp3Name=currentPoem.getAuthorMp3();
                    break;
                case 2:
                    //一句朗读
                    mp3Name=currentPoem.getContent1Mp3();
                    break;
                case 3:
                    mp3Name=currentPoem.getContent2Mp3();
                    break;
                case 4:
                    mp3Name=currentPoem.getContent3Mp3();
                    break;
                case 5:
                    mp3Name=currentPoem.getContent4Mp3();
                    break;
              }
            File cacheDir = getFilesDir();
            String mp3Path=cacheDir.getAbsolutePath() + File.separator +mp3Name+".mp3";
            // The asset is copied only when the file is absent. Its name is built from the
            // one-based poem number and the part's suffix, and the destination name passed to
            // AssetCopier is the same mp3 name that the check and setDataSource use.
            if(!new File(mp3Path).exists()){
                AssetCopier.copy(this, "ysts/shi_"+(poemIndex+1)+"_"+audio+".xyw", mp3Name+".mp3");
            }
            // reset returns the player to its idle state, which setDataSource requires after a
            // previous recording; prepare then loads the file synchronously on this thread.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mp3Path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the pinyin and character rows of the part selected by audioIndex holo_orange_light
     * and every other row white. Example: audioIndex 3 colours content2PinyinLayout and
     * content2Layout orange and the other ten rows white. A value outside 0 to 5 leaves all
     * colours unchanged.
     */
    private void updateBackgroundColors() {
        switch (audioIndex) {
            case 0:
                //标题朗读
                namePinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                nameLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                //其他去掉
                authorPinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content1PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content1Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content2PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content2Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content3PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content3Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content4PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content4Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                //作者朗读
                authorPinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                authorLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                //其他去掉
                namePinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                nameLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content1PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content1Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content2PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content2Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content3PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content3Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content4PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content4Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                //一句朗读
                nameLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

                //拼音高亮
                content1PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                this.content1Layout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                //其他去掉
                namePinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorPinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content2PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content2Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content3PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content3Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content4PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content4Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 3:
                nameLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

                //拼音高亮
                content2PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                this.content2Layout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                //其他去掉
                namePinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorPinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content1PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content1Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content3PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content3Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content4PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content4Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 4:
                nameLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

                //拼音高亮
                content3PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                this.content3Layout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                //其他去掉
                namePinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorPinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content1PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content1Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content2PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content2Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content4PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content4Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case 5:
                nameLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorLayout.setBackgroundColor(getResources().getColor(android.R.color.white));

                //拼音高亮
                content4PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                this.content4Layout.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                //其他去掉
                namePinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                authorPinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content1PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content1Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content2PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content2Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                content3PinyinLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                this.content3Layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;

        }
    }

    /**
     * Handles the play, previous and next buttons. The VIP day count is read from preferences each
     * time a button is tapped, defaulting to 0, and the captured value is then used inside the
     * guarded callback.
     */
    @Override
    public void onClick(View v) {
        int leftDays=PrefsUtil.getInt(this, "VIP_LEFT_DAYS",0);
        app.playSound("CLICK_RAW");
        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public void onClick() {
                int id = v.getId();
                if (id == R.id.ib_play) {
                    // mediaPlayer is set to null only in onDestroy; this toggle pauses or resumes
                    // the current recording without changing audioIndex.
                    if(mediaPlayer!=null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playButton.setImageResource(R.drawable.btn_play);
                        } else {
                            mediaPlayer.start();
                            playButton.setImageResource(R.drawable.btn_pause);
                        }
                    }
                } else if (id == R.id.iv_left) {
                    // When there are no VIP days left, moving back is refused only from position
                    // poemCount - 2. Example with 20 poems: at index 18 the dialog shows and the
                    // index stays 18; from any other index the move goes ahead.
                    if(leftDays<=0&&poemIndex==poemCount-2){
                        showVipDialog();
                        return;
                    }
                    // Moving back from the first poem wraps to the last: index 0 becomes poemCount
                    // - 1.
                    poemIndex--;
                    if (poemIndex< 0) {
                        poemIndex = poemCount-1;
                    }
                    // audioIndex is reset before refreshPoem so the new poem is read from its
                    // title, because refreshPoem ends by playing audios[audioIndex].
                    audioIndex=0;
                    refreshPoem();
                } else if (id == R.id.iv_right) {
                    // When there are no VIP days left, moving forward is refused from any index
                    // above 2, so the highest index reachable this way is 3. Example: from index 2
                    // the move to 3 goes ahead; from index 3 the dialog shows.
                    if(leftDays<=0&&poemIndex>2){
                        showVipDialog();
                        return;
                    }
                    poemIndex++;
                    // Moving past the last poem wraps to index 0.
                    if (poemIndex>= poemCount) {
                        poemIndex = 0;
                    }
                    audioIndex=0;
                    refreshPoem();
                }
            }
        });
    }

    /**
     * Builds the VIP offer dialog entirely in code: a crown, a title, a subtitle, a rounded card
     * listing three interests, and a row of two buttons. Padding and margin values are pixels,
     * while setTextSize with one argument takes sp.
     */
    private void showVipDialog() {
        // Create the main AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // --- Create a custom view for the dialog ---
        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setPadding(80, 48, 80, 50); // Padding for content inside dialog

        // Crown icon
        final TextView crownIcon = new TextView(this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32); // Set text size in SP
        crownIcon.setGravity(Gravity.CENTER);
        dialogLayout.addView(crownIcon);

        // Title
        final TextView titleTextView = new TextView(this);
        titleTextView.setText(R.string.purchase_vip_tip);
        titleTextView.setTextSize(20); // Set text size in SP
        titleTextView.setTextColor(getResources().getColor(R.color.purchase_vip_text_color,null));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTypeface(null, Typeface.BOLD); // Make it bold
        titleTextView.setPadding(0, 24, 0, 32); // Add vertical padding
        dialogLayout.addView(titleTextView);

        // Subtitle
        final TextView subtitleTextView = new TextView(this);
        subtitleTextView.setText(R.string.vip_interest_tip);
        subtitleTextView.setTextSize(16); // Set text size in SP
        subtitleTextView.setTextColor(Color.BLACK); // Black text
        subtitleTextView.setGravity(Gravity.LEFT); // Left alignment
        subtitleTextView.setPadding(0, 8, 0, 8); // Add some padding
        dialogLayout.addView(subtitleTextView);

        // Interests list container
        LinearLayout interestsContainer = new LinearLayout(this);
        interestsContainer.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable interestsBackground = new GradientDrawable();
        interestsBackground.setColor(getResources().getColor(R.color.card_bg_color, null));
        interestsBackground.setCornerRadius(30); // Rounded corners
        interestsBackground.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        interestsContainer.setBackground(interestsBackground);
        interestsContainer.setPadding(40, 30, 40, 30); // Padding inside the card


        LinearLayout.LayoutParams interestsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        interestsParams.setMargins(0, 32, 0, 32); // Margins around the card
        interestsContainer.setLayoutParams(interestsParams);
        // Interest items data: icon and text from resources
        String[][] interestItems = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        // Each interest becomes a horizontal row holding its emoji and its text, added to the card
        // in array order.
        for (String[] item : interestItems) {
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(0, 15, 0, 15); // Padding for each interest item

            TextView iconTextView = new TextView(this);
            iconTextView.setText(item[0]);
            iconTextView.setTextSize(20); // Set text size in SP
            iconTextView.setPadding(0, 0, 20, 0); // Right padding for icon
            itemLayout.addView(iconTextView);

            TextView textView = new TextView(this);
            textView.setText(item[1]);
            textView.setTextSize(20); // Set text size in SP
            textView.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            itemLayout.addView(textView);

            interestsContainer.addView(itemLayout); // Add each item directly to the container
        }
        dialogLayout.addView(interestsContainer);


        // Buttons layout
        LinearLayout buttonsLayout = new LinearLayout(this);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER);
        buttonsLayout.setPadding(0, 20, 0, 0);
        buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // "Think Again" button
        Button thinkAgainButton = new Button(this);
        thinkAgainButton.setText(R.string.think_again);
        thinkAgainButton.setTextSize(15); // Set text size in SP
        thinkAgainButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));


        // Create a drawable for the button to apply corner radius
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(Color.WHITE); // Background color for the button
        buttonDrawable.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null)); // Border color
        buttonDrawable.setCornerRadius(40);
        thinkAgainButton.setBackground(buttonDrawable);

        // Both buttons have width 0 and weight 1, so they share the row's width equally; their
        // margins total 30 px each.
        LinearLayout.LayoutParams thinkAgainParams = new LinearLayout.LayoutParams(
                0,
                120, // Set fixed height
                1.0f
        );
        thinkAgainParams.setMargins(10, 0, 20, 0); // Spacing between buttons
        thinkAgainButton.setLayoutParams(thinkAgainParams);
        buttonsLayout.addView(thinkAgainButton);

        // "Purchase Now" button
        Button purchaseButton = new Button(this);
        purchaseButton.setText(R.string.purchase_vip_now);
        purchaseButton.setTextSize(15); // Set text size in SP
        purchaseButton.setTextColor(Color.WHITE);
        purchaseButton.setTypeface(null, Typeface.BOLD); // Bold text

        // Gradient background for the "Purchase Now" button
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {getResources().getColor(R.color.purchase_text_color_1,null), getResources().getColor(R.color.purchase_text_color_2,null)}
        );
        gradientDrawable.setCornerRadius(40);
        purchaseButton.setBackground(gradientDrawable);

        // Set layout params for purchase button
        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
                0,
                120, // Set fixed height
                1.0f
        );
        purchaseParams.setMargins(20, 0, 10, 0); // Spacing between buttons and from edge
        purchaseButton.setLayoutParams(purchaseParams);
        buttonsLayout.addView(purchaseButton);

        dialogLayout.addView(buttonsLayout);

        // Set the custom view to the builder
        builder.setView(dialogLayout);
        builder.setCancelable(true); // Allow canceling by tapping outside or pressing back

        // Create the dialog and keep a reference to it
        final AlertDialog dialog = builder.create();

        // Show the dialog
        dialog.show();

        // Apply custom background drawable to the window directly
        if (dialog.getWindow() != null) {
            // The window background is replaced after show, and the null check skips it when the
            // dialog has no window.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Handle button clicks after dialog is shown
        thinkAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before SetActivity opens; this activity is not finished
                // and stays underneath.
                startActivity(new Intent(EekdgPeotryActivity.this, SetActivity.class));
            }
        });
    }
    /**
     * Rebuilds all twelve rows for the poem at poemIndex, then starts reading at audioIndex. Every
     * row is cleared first, because without that the cells of each new poem would be appended
     * after those of the previous one.
     */
    private void refreshPoem() {
        this.nameLayout.removeAllViews();
        this.authorLayout.removeAllViews();
        this.namePinyinLayout.removeAllViews();
        this.authorPinyinLayout.removeAllViews();
        this.content1PinyinLayout.removeAllViews();
        this.content1Layout.removeAllViews();
        this.content2PinyinLayout.removeAllViews();
        this.content2Layout.removeAllViews();
        this.content3PinyinLayout.removeAllViews();
        this.content3Layout.removeAllViews();
        this.content4PinyinLayout.removeAllViews();
        this.content4Layout.removeAllViews();
        // The repository is queried with the one-based id as a string and the first match is used,
        // so it must return at least one poem for every index from 0 to poemCount - 1.
        currentPoem =  poemRepository.getById((poemIndex+1)+"").get(0);
        // Example: poemIndex 4 with 20 poems gives 第5/20首.
        this.titleText.setText("第"+(poemIndex+1)+"/"+poemCount+"首");
        this.descText.setText(currentPoem.getDes());
        // The full text, with each "||" turned into a line break.
        this.tipText.setText(currentPoem.getContent().replace("||","\n"));
        // Each row pairs the i-th space-separated pinyin token with the i-th character of the text
        // once its spaces are removed, so the pinyin needs at least as many tokens as the title
        // has characters. Example: a three-character title with pinyin "a b c" yields three cells,
        // each with its token above it.
        String[] namePyArray=currentPoem.getTitlePy().trim().split(" ");
        String nameText=currentPoem.getTitle().replace(" ","");
        int nameLength=nameText.length();
        String[] nameArray = new String[nameLength];
        for (int i=0;i<nameLength;i++) {
            // The text is split into single UTF-16 units, and each becomes one fixed-width cell.
            nameArray[i] = nameText.substring(i, i + 1);
            TextView namePinyin = new TextView(this);
            namePinyin.setGravity(Gravity.CENTER);
            namePinyin.setLayoutParams(cellLayoutParams);
            // The dimension resource is already in pixels, so the size is applied in
            // COMPLEX_UNIT_PX with no further scaling.
            namePinyin.setTextSize(  TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tv_content_py_size));
            namePinyin.setText(namePyArray[i]);
            this.namePinyinLayout.addView(namePinyin);
            TextView name = new TextView(this);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(getResources().getColor(android.R.color.black));
            name.setTextSize(  TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tv_content_size));
            name.setLayoutParams(cellLayoutParams);
            name.setText(nameArray[i]);
            this.nameLayout.addView(name);
        }
        // The author row follows the same rule as the title: one pinyin token per character.
        String[] authorPyArray=currentPoem.getAuthorPy().trim().split(" ");
        String authorText=currentPoem.getAuthor().replace(" ","");
        int authorLength=authorText.length();
        String[] authorArray = new String[authorLength];
        for (int i=0;i<authorLength;i++) {
            authorArray[i] = authorText.substring(i, i + 1);
            TextView authorPinyin = new TextView(this);
            authorPinyin.setGravity(Gravity.CENTER);
            authorPinyin.setLayoutParams(cellLayoutParams);
            authorPinyin.setTextSize(  TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tv_content_py_size));
            authorPinyin.setText(authorPyArray[i]);
            this.authorPinyinLayout.addView(authorPinyin);
            TextView author = new TextView(this);
            author.setGravity(Gravity.CENTER);
            author.setTextColor(getResources().getColor(android.R.color.black));
            author.setTextSize(  TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tv_content_size));
            author.setLayoutParams(cellLayoutParams);
            author.setText(authorArray[i]);
            this.authorLayout.addView(author);
        }
        // Content lines use the same pairing, except that the last character's pinyin cell is left
        // blank, so the pinyin string needs only length - 1 tokens.
        String[] content1PyArray=currentPoem.getContent1Py().trim().split(" ");
        String content1Text=currentPoem.getContent1().replace(" ","");
        int content1Length=content1Text.length();
        String[] content1Array = new String[content1Length];
        for (int i=0;i<content1Length;i++) {
            content1Array[i] = content1Text.substring(i, i + 1);
            TextView content1Pinyin = new TextView(this);
            content1Pinyin.setGravity(Gravity.CENTER);
            content1Pinyin.setLayoutParams(cellLayoutParams);
            if(i<content1Length-1) {
                // Only the first content line strips "||" from its pinyin tokens; the other three
                // lines show their tokens as they are.
                content1Pinyin.setText(content1PyArray[i].replace("||",""));
            }
            content1Pinyin.setTextSize(  TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.tv_content_py_size));
            this.content1PinyinLayout.addView(content1Pinyin);
            TextView content1 = new TextView(this);
            content1.setGravity(Gravity.CENTER);
            content1.setTextColor(getResources().getColor(android.R.color.black));
            content1.setTextSize(  TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tv_content_size));
            content1.setLayoutParams(cellLayoutParams);
            content1.setText(content1Array[i]);
            this.content1Layout.addView(content1);
        }
        // Same scheme as content line one, filling the content2 rows.
        String[] content2PyArray=currentPoem.getContent2Py().trim().split(" ");
        String content2Text=currentPoem.getContent2().replace(" ","");
        int content2Length=content2Text.length();
        String[] content2Array = new String[content2Length];
        for (int i=0;i<content2Length;i++) {
            content2Array[i] = content2Text.substring(i, i + 1);
            TextView content2Pinyin = new TextView(this);
            content2Pinyin.setGravity(Gravity.CENTER);
            content2Pinyin.setLayoutParams(cellLayoutParams);
            if(i<content2Length-1) {
                content2Pinyin.setText(content2PyArray[i]);
            }
            content2Pinyin.setTextSize(  TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.tv_content_py_size));
            this.content2PinyinLayout.addView(content2Pinyin);
            TextView content2 = new TextView(this);
            content2.setGravity(Gravity.CENTER);
            content2.setTextColor(getResources().getColor(android.R.color.black));
            content2.setTextSize(  TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tv_content_size));
            content2.setLayoutParams(cellLayoutParams);
            content2.setText(content2Array[i]);
            this.content2Layout.addView(content2);
        }
        // Same scheme again, for the content3 rows.
        String[] content3PyArray=currentPoem.getContent3Py().trim().split(" ");
        String content3Text=currentPoem.getContent3().replace(" ","");
        int content3Length=content3Text.length();
        String[] content3Array = new String[content3Length];
        for (int i=0;i<content3Length;i++) {
            content3Array[i] = content3Text.substring(i, i + 1);
            TextView content3Pinyin = new TextView(this);
            content3Pinyin.setGravity(Gravity.CENTER);
            content3Pinyin.setLayoutParams(cellLayoutParams);
            if(i<content3Length-1) {
                content3Pinyin.setText(content3PyArray[i]);
            }
            content3Pinyin.setTextSize(  TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.tv_content_py_size));

            this.content3PinyinLayout.addView(content3Pinyin);  // 添加拼音
            TextView content3 = new TextView(this);
            content3.setGravity(Gravity.CENTER);
            content3.setTextColor(getResources().getColor(android.R.color.black));
            content3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.tv_content_size));
            content3.setLayoutParams(cellLayoutParams);
            content3.setText(content3Array[i]);

            this.content3Layout.addView(content3);
        }
        // Same scheme for the last content line, which updateBackgroundColors highlights at
        // audioIndex 5.
        String[] content4PyArray=currentPoem.getContent4Py().trim().split(" ");
        String content4Text=currentPoem.getContent4().replace(" ","");
        int content4Length=content4Text.length();
        String[] content4Array = new String[content4Length];
        for (int i=0;i<content4Length;i++) {
            content4Array[i] = content4Text.substring(i, i + 1);
            TextView content4Pinyin = new TextView(this);
            content4Pinyin.setGravity(Gravity.CENTER);
            content4Pinyin.setLayoutParams(cellLayoutParams);
            if(i<content4Length-1) {
                content4Pinyin.setText(content4PyArray[i]);
            }
            content4Pinyin.setTextSize(  TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.tv_content_py_size));
            this.content4PinyinLayout.addView(content4Pinyin);
            TextView content4 = new TextView(this);
            content4.setGravity(Gravity.CENTER);
            content4.setTextColor(getResources().getColor(android.R.color.black));
            content4.setTextSize(  TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tv_content_size));
            content4.setLayoutParams(cellLayoutParams);
            content4.setText(content4Array[i]);


            this.content4Layout.addView(content4);
        }
        // Playback starts at the current audioIndex, which is 0 after onCreate and after every
        // navigation.
        playAudio(audios[audioIndex]);
     }
    @Override
    protected void onDestroy() {
        // The banner is destroyed only if one was loaded, and mediaPlayer is set to null after
        // release so the play button's null check skips it.
        super.onDestroy();
        if (bannerAd != null){
            bannerAd.destroy();
        }
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Registers the render and dislike listeners on a freshly loaded banner, plus a download
     * listener for download-type ads only. loadBannerAd calls this before render, so
     * onRenderSuccess is in place when rendering finishes.
     */
    private void setupBannerAd(TTNativeExpressAd ad){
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
                // A successful render replaces whatever the container holds with the ad's view;
                // the other callbacks leave the container unchanged.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setupDislikeCallback(ad);

        // Ads of any other interaction type return here without a download listener.
        if(ad.getInteractionType() !=TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // downloadActive becomes true on the first progress callback and stays true, so
                // later progress callbacks return at once.
                if (downloadActive) return;
                downloadActive = true;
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
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    /**
     * The loaded banner, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd bannerAd;
    /**
     * Time in milliseconds at which the banner was loaded, set in the load callback.
     */
    private long bannerLoadedAt;
    /**
     * Set by the first download progress callback.
     */
    private boolean downloadActive = false;
    /**
     * When the user picks a dislike reason, the banner disappears because the container is
     * cleared; showing or cancelling the dislike menu does nothing.
     */
    private void setupDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean b) {

                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Requests one banner sized as a 6.4:1 strip across the screen width, with its height capped.
     * Example: a width of 1080 px at density 3 gives 1080 / 6.4 = 168.75 px; with a
     * max_banner_height of 150 px the height is 150 / 3 = 50, so the accepted size is 320 by 50
     * density-independent units.
     */
    private void loadBannerAd(String adId) {
        bannerContainer.removeAllViews();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float maxHeight = this.getResources().getDimension(R.dimen.max_banner_height);
        float width = metrics.widthPixels / 6.4f;
        // Dividing by density turns the pixel height into density-independent units. The width
        // passed below is that height times 6.4, so the 6.4:1 ratio holds even when the cap
        // applies.
        float height = Math.min(width, maxHeight) / metrics.density;
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(height * 6.4f , height)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String msg) { }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result leaves bannerAd null, which onDestroy checks.
                if (list == null || list.size() == 0) return;
                bannerAd = list.get(0);
                // The slide interval is 30 seconds, given in milliseconds.
                bannerAd.setSlideIntervalTime(30 * 1000);
                // Listeners are attached before render so that onRenderSuccess can add the view to
                // the container.
                setupBannerAd(bannerAd);
                bannerLoadedAt=System.currentTimeMillis();
                bannerAd.render();
            }
        });
    }
    /**
     * The hardware back key leaves with result 17, like the back image, and returning true stops
     * the default handling of that key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult(17);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
