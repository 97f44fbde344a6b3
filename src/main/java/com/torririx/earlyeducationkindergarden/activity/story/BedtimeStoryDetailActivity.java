/*
 * Shows one bedtime story at a time with its title, text, page counter and narration audio,
 * starting from the index passed in "extra_story_index". showStory refreshes the text views and
 * then calls playAudio, which copies the story's packed audio to internal storage on first use and
 * prepares a single MediaPlayer; the player's prepared listener starts playback. The prev and next
 * cards wrap around the ends of the list, and the speak card replays the current story. The player
 * is created in initAudio and released in onDestroy, and every transition goes through ClickGuard.
 */
package com.torririx.earlyeducationkindergarden.activity.story;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;

import listener.ClickCallback;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.ScreenUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BedtimeStoryDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String logTag = BedtimeStoryDetailActivity.class.getSimpleName();
    private final List<StoryLibrary.Story> stories = StoryLibrary.buildStories();
    private MediaPlayer mediaPlayer;
    private ImageView backButton;
    private TextView titleView;
    private TextView contentView;
    private TextView pageIndicator;
    private CardView prevCard;
    private CardView speakCard;
    private CardView nextCard;
    /**
     * Kept within 0 to size-1 whenever stories is non-empty, through clampIndex on start and the
     * wrap-around arithmetic in onClick.
     */
    private int currentIndex;
    private SoundPool soundPool;
    private Map<String, Integer> sounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bedtime_story_detail);
        // The player must exist and the views must be found before showStory runs, since it sets
        // text and starts audio.
        initAudio();
        initViews();
        // A missing extra gives 0; an extra of 99 with 17 stories clamps to 16.
        currentIndex = clampIndex(getIntent().getIntExtra("extra_story_index", 0));
        showStory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Releases the player's native resources; the field is nulled so that the released
            // player is not used again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initAudio() {
        EarlyEducationApp app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        sounds = app.getSoundMap();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts here once the player reports prepared; playAudio only prepares and does
        // not call start itself.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }

    private void initViews() {
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_story_title);
        contentView = (TextView) findViewById(R.id.tv_story_content);
        pageIndicator = (TextView) findViewById(R.id.tv_page_indicator);
        prevCard = (CardView) findViewById(R.id.card_prev);
        speakCard = (CardView) findViewById(R.id.card_speak);
        nextCard = (CardView) findViewById(R.id.card_next);

        backButton.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        backButton.setOnClickListener(this);
        prevCard.setOnClickListener(this);
        speakCard.setOnClickListener(this);
        nextCard.setOnClickListener(this);

        int spacing = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Three cards and four gaps fill the screen width: with width 1080 and spacing 32,
        // prevWidth is (1080 - 128) / 3 = 317, prevHeight 317 * 257 / 300 = 271, speakWidth 64 +
        // 317 = 381, speakHeight 381 * 195 / 300 = 247, each truncated to int.
        int prevWidth = (int) ((ScreenUtils.getScreenWidth(this) - spacing * 4) / 3.0f);
        int prevHeight = (int) (prevWidth * 257 / 300.0f);
        int speakWidth = spacing * 2 + prevWidth;
        int speakHeight = (int) (speakWidth * 195 / 300.0f);

        LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(prevWidth, prevHeight);
        LinearLayout.LayoutParams speakParams = new LinearLayout.LayoutParams(speakWidth, speakHeight);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(prevWidth, prevHeight);
        prevCard.setLayoutParams(prevParams);
        speakCard.setLayoutParams(speakParams);
        nextCard.setLayoutParams(nextParams);

        prevCard.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_prev_button.ekg"));
        speakCard.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_read_button.ekg"));
        nextCard.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_next_button.ekg"));
    }

    private void showStory() {
        // With no stories there is nothing to show, and get(currentIndex) would throw.
        if (stories.isEmpty()) {
            return;
        }
        StoryLibrary.Story story = stories.get(currentIndex);
        titleView.setText(story.title);
        contentView.setText(story.content);
        // A 1-based counter such as "3/17".
        pageIndicator.setText((currentIndex + 1) + "/" + stories.size());
        playAudio(buildAudioName(currentIndex));
    }

    /**
     * Out-of-range indexes are pinned to the nearest end: -1 gives 0 and 20 with 17 stories gives
     * 16; an empty list gives 0.
     */
    private int clampIndex(int index) {
        if (stories.isEmpty()) {
            return 0;
        }
        if (index < 0) {
            return 0;
        }
        if (index >= stories.size()) {
            return stories.size() - 1;
        }
        return index;
    }

    private void playClickSound() {
        if (sounds != null && sounds.containsKey("CLICK_RAW") && sounds.get("CLICK_RAW") != 0) {
            soundPool.play(sounds.get("CLICK_RAW"), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    private void playAudio(String audioName) {
        try {
            // The playable copy lives in the app's files directory under the same base name with
            // an ".mp3" ending.
            String audioPath = getFilesDir().getAbsolutePath() + File.separator + audioName + ".mp3";
            File audioFile = new File(audioPath);
            // Copy the packed audio asset into internal storage on first use
            if (!audioFile.exists()) {
                String audioAssetPath = "images/bedtime/audio/" + audioName + ".bce";
                AssetCopier.copy(this, audioAssetPath, audioName + ".mp3");
            }
            // reset returns the player to its idle state, which setDataSource needs when the
            // player already holds an earlier story.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e(logTag, "准备故事音频失败: " + audioName, e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every handled view before the branch and before ClickGuard.
        playClickSound();
        int id = v.getId();
        if (id == R.id.iv_back) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else if (id == R.id.card_prev) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    if (stories.isEmpty()) {
                        return;
                    }
                    // Going back from the first story wraps to the last: index 0 with 17 stories
                    // becomes 16.
                    currentIndex = currentIndex > 0 ? currentIndex - 1 : stories.size() - 1;
                    showStory();
                }
            });
        } else if (id == R.id.card_next) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    if (stories.isEmpty()) {
                        return;
                    }
                    // Going forward from the last story wraps to the first: index 16 with 17
                    // stories becomes 0.
                    currentIndex = currentIndex < stories.size() - 1 ? currentIndex + 1 : 0;
                    showStory();
                }
            });
        } else if (id == R.id.card_speak) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    if (!stories.isEmpty()) {
                        playAudio(buildAudioName(currentIndex));
                    }
                }
            });
        }
    }

    private String buildAudioName(int index) {
        // Index 4 gives "05_forest_goodnight", which playAudio copies from
        // "images/bedtime/audio/05_forest_goodnight.bce" to "05_forest_goodnight.mp3".
        return String.format(Locale.US, "%02d_%s", index + 1, getStoryName(index));
    }

    private String getStoryName(int index) {
        // This table repeats the list screen's table, so a story's thumbnail and its audio share a
        // base name only while the two tables match.
        switch (index) {
            case 0:
                return "moon_goodnight";
            case 1:
                return "bear_sleeping";
            case 2:
                return "goodnight_cat";
            case 3:
                return "secret_of_stars";
            case 4:
                return "forest_goodnight";
            case 5:
                return "cloud_lullaby";
            case 6:
                return "deer_looking_for_moon";
            case 7:
                return "duck_dream";
            case 8:
                return "goodnight_frog";
            case 9:
                return "moonlight_boat";
            case 10:
                return "fox_leaf_pillow";
            case 11:
                return "starfish_home";
            case 12:
                return "boat_under_stars";
            case 13:
                return "goodnight_hedgehog";
            case 14:
                return "moon_blanket";
            case 15:
                return "squirrel_goodnight_letter";
            default:
                return "singing_cloud";
        }
    }
}
