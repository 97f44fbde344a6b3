/*
 * Lists the bedtime stories from StoryLibrary in a ListView and opens BedtimeStoryDetailActivity
 * for a tapped row, passing the row position as "extra_story_index". onCreate first takes the
 * shared SoundPool and sound map from the application so that taps can play a click, then builds
 * the views and the adapter. The item listener lets rows 0 to 2 through for everyone and later
 * rows only while the stored VIP day count is positive; otherwise it builds a VIP prompt dialog in
 * code whose purchase button opens SetActivity. Each row's thumbnail path comes from its position
 * through buildImagePath and getStoryName, so the list order must match that name table.
 */
package com.torririx.earlyeducationkindergarden.activity.story;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;

import listener.ClickCallback;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BedtimeStoryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built once per activity instance; the adapter, the item listener and the thumbnail paths all
     * treat a list position as an index into this list.
     */
    private final List<StoryLibrary.Story> stories = StoryLibrary.buildStories();

    private ImageView backButton;
    private ImageView headerImage;
    private ListView storyList;

    private StoryAdapter adapter;
    private SoundPool soundPool;
    /**
     * Maps a sound name to a SoundPool sound id; playClickSound skips playback when the map is
     * null or holds no usable "CLICK_RAW" id.
     */
    private Map<String, Integer> sounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bedtime_story);
        // Sounds are loaded before the views so that the pool and map are set by the time any
        // listener can fire.
        initSounds();
        initData();
        initViews();
    }

    private void initSounds() {
        EarlyEducationApp app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        sounds = app.getSoundMap();
    }

    private void initData() {
    }

    private void initViews() {
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        // The background and both images are read from packed asset paths through AssetLoader
        // rather than from drawable resources.
        rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
        backButton = (ImageView) findViewById(R.id.iv_back);
        headerImage = (ImageView) findViewById(R.id.iv_header_story);
        storyList = (ListView) findViewById(R.id.lv_stories);

        backButton.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        headerImage.setImageBitmap(AssetLoader.loadBitmap(this, "images/more_items/09_bedtime_story.ekg"));

        backButton.setOnClickListener(this);
        adapter = new StoryAdapter();
        storyList.setAdapter(adapter);
        // The position is used directly as the story index, both for the free-tier check and for
        // the extra passed on.
        storyList.setOnItemClickListener((parent, view, position, id) -> {
            playClickSound();
            // Only the first three stories are free without VIP
            int vipLeftDays = PrefsUtil.getInt(BedtimeStoryActivity.this, "VIP_LEFT_DAYS", 0);
            // With no VIP days stored (default 0), positions 0, 1 and 2 open and position 3 shows
            // the dialog; any positive day count opens every row.
            if (vipLeftDays > 0 || position <= 2) {
                Intent intent = new Intent(BedtimeStoryActivity.this, BedtimeStoryDetailActivity.class);
                // The detail screen clamps this index into the list range, so an out-of-range
                // value still opens a valid story.
                intent.putExtra("extra_story_index", position);
                startActivity(intent);
            } else {
                showVipDialog();
            }
        });
    }

    private void playClickSound() {
        // The id must be present and non-zero; it is played at full volume on both channels,
        // priority 0, no loop, normal rate.
        if (sounds != null && sounds.containsKey("CLICK_RAW") && sounds.get("CLICK_RAW") != 0) {
            soundPool.play(sounds.get("CLICK_RAW"), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }


    /**
     * Builds the whole dialog view in code; padding, margin and size numbers passed to these
     * layout calls are raw pixels, not dp.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Create main layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);

        // Crown icon
        TextView crownIcon = new TextView(this);
        crownIcon.setText("\ud83d\udc51");
        crownIcon.setTextSize(32);
        crownIcon.setGravity(Gravity.CENTER);
        mainLayout.addView(crownIcon);

        // Title
        TextView titleText = new TextView(this);
        titleText.setText(R.string.purchase_vip_tip);
        titleText.setTextSize(20);
        titleText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(null, android.graphics.Typeface.BOLD);
        titleText.setPadding(0, 24, 0, 32);
        mainLayout.addView(titleText);

        // Interest tip text
        TextView interestTipText = new TextView(this);
        interestTipText.setText(R.string.vip_interest_tip);
        interestTipText.setTextSize(16);
        interestTipText.setTextColor(Color.BLACK);
        interestTipText.setGravity(Gravity.LEFT);
        interestTipText.setPadding(0, 8, 0, 8);
        mainLayout.addView(interestTipText);

        // Interest rights card
        LinearLayout interestCard = new LinearLayout(this);
        interestCard.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardBackground.setCornerRadius(30);
        cardBackground.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        interestCard.setBackground(cardBackground);
        interestCard.setPadding(40, 30, 40, 30);

        // Full width and wrapped height, with 32 px of space above and below the card.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(0, 32, 0, 32);
        interestCard.setLayoutParams(cardParams);

        // Interest rights list
        String[][] interestItems = {
                {"\ud83d\udeab", getResources().getString(R.string.interest_1)},
                {"\ud83d\udd13", getResources().getString(R.string.interest_2)},
                {"\u2b50", getResources().getString(R.string.interest_3)}
        };

        for (String[] item : interestItems) {
            LinearLayout interestItem = new LinearLayout(this);
            interestItem.setOrientation(LinearLayout.HORIZONTAL);
            interestItem.setGravity(Gravity.CENTER_VERTICAL);
            interestItem.setPadding(0, 15, 0, 15);

            TextView iconText = new TextView(this);
            iconText.setText(item[0]);
            iconText.setTextSize(20);
            iconText.setPadding(0, 0, 20, 0);
            interestItem.addView(iconText);

            TextView labelText = new TextView(this);
            labelText.setText(item[1]);
            labelText.setTextSize(20);
            labelText.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            interestItem.addView(labelText);

            interestCard.addView(interestItem);
        }
        mainLayout.addView(interestCard);

        // Button container
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        // Full-width row so that the two weighted buttons can split its width.
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Think again button
        Button thinkAgainBtn = new Button(this);
        thinkAgainBtn.setText(R.string.think_again);
        thinkAgainBtn.setTextSize(15);
        thinkAgainBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));

        GradientDrawable thinkAgainBg = new GradientDrawable();
        thinkAgainBg.setColor(Color.WHITE);
        thinkAgainBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        thinkAgainBg.setCornerRadius(40);
        thinkAgainBtn.setBackground(thinkAgainBg);

        LinearLayout.LayoutParams thinkAgainParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        thinkAgainParams.setMargins(10, 0, 20, 0);
        thinkAgainBtn.setLayoutParams(thinkAgainParams);
        buttonLayout.addView(thinkAgainBtn);

        // Purchase VIP now button
        Button purchaseBtn = new Button(this);
        purchaseBtn.setText(R.string.purchase_vip_now);
        purchaseBtn.setTextSize(15);
        purchaseBtn.setTextColor(Color.WHITE);
        purchaseBtn.setTypeface(null, android.graphics.Typeface.BOLD);

        GradientDrawable purchaseBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                });
        purchaseBg.setCornerRadius(40);
        purchaseBtn.setBackground(purchaseBg);

        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f);
        purchaseParams.setMargins(20, 0, 10, 0);
        purchaseBtn.setLayoutParams(purchaseParams);
        buttonLayout.addView(purchaseBtn);

        mainLayout.addView(buttonLayout);

        builder.setView(mainLayout);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The window background is set after show(), and only when the dialog has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Dialog button actions
        thinkAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SetActivity without waiting for a result; the VIP day count is read again
                // on the next row tap, so a change made there takes effect then.
                dialog.dismiss();
                Intent intent = new Intent(BedtimeStoryActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the back button is handled; the click sound plays before ClickGuard, so the guard
     * decides only whether finish runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            playClickSound();
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    }

    private String buildImagePath(int index) {
        // Index 0 gives "images/bedtime/01_moon_goodnight.ekg"; the number is 1-based and
        // zero-padded to two digits, and Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "images/bedtime/%02d_%s.ekg", index + 1, getStoryName(index));
    }

    private String getStoryName(int index) {
        // Indexes 0 to 15 each get a name; every other index, including 16 and anything past it or
        // negative, falls to "singing_cloud", so a longer list would repeat that thumbnail.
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

    /**
     * Binds each row of the stories list; row count and items come straight from that list.
     */
    private class StoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stories.size();
        }

        @Override
        public Object getItem(int position) {
            return stories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, matching the id value the item listener
            // receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoryViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused, so findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(BedtimeStoryActivity.this)
                        .inflate(R.layout.item_bedtime_story, parent, false);
                holder = new StoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StoryViewHolder) convertView.getTag();
            }

            StoryLibrary.Story story = stories.get(position);
            // The thumbnail is loaded again on every bind from the path built for this position.
            holder.thumb.setImageBitmap(AssetLoader.loadBitmap(BedtimeStoryActivity.this,
                    buildImagePath(position)));
            holder.titleView.setText(story.title);
            holder.summaryView.setText(story.summary);
            // Shows a 1-based number, so position 0 displays "1".
            holder.indexView.setText(String.valueOf(position + 1));
            return convertView;
        }
    }

    /**
     * Holds the four child views of one inflated row so that rebinding a recycled view only sets
     * values.
     */
    private static class StoryViewHolder {
        final ImageView thumb;
        final TextView titleView;
        final TextView summaryView;
        final TextView indexView;

        StoryViewHolder(View root) {
            thumb = (ImageView) root.findViewById(R.id.iv_story_thumb);
            titleView = (TextView) root.findViewById(R.id.tv_story_title);
            summaryView = (TextView) root.findViewById(R.id.tv_story_summary);
            indexView = (TextView) root.findViewById(R.id.tv_story_index);
        }
    }
}
