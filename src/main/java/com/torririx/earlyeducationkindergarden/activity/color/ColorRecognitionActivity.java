/*
 * Shows a swipeable pager of twelve color cards, each with Chinese and English names and a swatch,
 * and plays a spoken clip for the selected color. onCreate runs initPlayer, initColors and
 * initViews in that order, so the player and sound map exist and the list is filled before
 * initViews attaches the adapter and plays the first clip. Swipes and the prev/next buttons all
 * end up in the page-change listener, which updates currentPage and the indicator and plays that
 * page's audio. When the stored VIP_LEFT_DAYS value is zero or less, only positions 0 to 2 are
 * reachable; going further shows a purchase dialog that leads to SetActivity.
 */
package com.torririx.earlyeducationkindergarden.activity.color;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;

import listener.ClickCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

/**
 * Handles clicks for the back arrow and the three cards itself, dispatching on view id; every
 * handled click first plays the shared click sound, then hands its action to ClickGuard.guard.
 */
public class ColorRecognitionActivity extends AppCompatActivity implements View.OnClickListener {
    private final String tag = ColorRecognitionActivity.class.getSimpleName();
    /**
     * soundPool and sounds come from the application object in initPlayer and are shared with it,
     * so onDestroy does not release them.
     */
    private SoundPool soundPool;
    private Map<String, Integer> sounds;
    /**
     * Owned by this activity: created in initPlayer, reset for every clip in playAudio, and
     * released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;
    private TextView pageIndicator;
    /**
     * List order is page order: a pager position, currentPage and a list index all mean the same
     * item.
     */
    private final List<ColorItem> colors = new ArrayList<>();

    /**
     * Zero-based; it changes only in onPageSelected, and only for pages the VIP check lets
     * through, so the button handlers and the indicator read the last allowed page.
     */
    private int currentPage = 0;

    private EarlyEducationApp app;
    private PageAdapter adapter;

    /**
     * One color page. audioKey names both the bundled asset "audio/color/<key>.bce" and its cached
     * copy "color_<key>.mp3" in the files directory.
     */
    public static final class ColorItem {
        public final String chineseName;
        public final String englishName;
        /**
         * ARGB int from Color.parseColor; instantiateItem compares it against white to pick the
         * card background.
         */
        public final int colorValue;
        public final String audioKey;

        public ColorItem(String chineseName, String englishName, int colorValue, String audioKey) {
            this.chineseName = chineseName;
            this.englishName = englishName;
            this.colorValue = colorValue;
            this.audioKey = audioKey;
        }
    }

    /**
     * Adds twelve entries; with the VIP check in place, the first three here are the only pages a
     * non-VIP user can open. The list is never cleared, so this must run exactly once, before
     * initViews.
     */
    private void initColors() {
        colors.add(new ColorItem("红色", "Red", Color.parseColor("#F44336"), "red"));
        colors.add(new ColorItem("橙色", "Orange", Color.parseColor("#FF9800"), "orange"));
        colors.add(new ColorItem("黄色", "Yellow", Color.parseColor("#FFEB3B"), "yellow"));
        colors.add(new ColorItem("绿色", "Green", Color.parseColor("#4CAF50"), "green"));
        colors.add(new ColorItem("蓝色", "Blue", Color.parseColor("#2196F3"), "blue"));
        colors.add(new ColorItem("紫色", "Purple", Color.parseColor("#9C27B0"), "purple"));

        colors.add(new ColorItem("粉色", "Pink", Color.parseColor("#FF6FB5"), "pink"));
        colors.add(new ColorItem("棕色", "Brown", Color.parseColor("#8D6E63"), "brown"));
        colors.add(new ColorItem("黑色", "Black", Color.parseColor("#212121"), "black"));
        colors.add(new ColorItem("白色", "White", Color.parseColor("#FFFFFF"), "white"));
        colors.add(new ColorItem("灰色", "Gray", Color.parseColor("#9E9E9E"), "gray"));
        colors.add(new ColorItem("青色", "Cyan", Color.parseColor("#00BCD4"), "cyan"));
    }
    /**
     * Casts getApplication to EarlyEducationApp, so the activity relies on that application class.
     * playAudio never calls start itself; playback begins only from the prepared listener set
     * here.
     */
    private void initPlayer() {
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        sounds = app.getSoundMap();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }
    /**
     * Loads backgrounds from assets, sizes the three button cards from the screen width, attaches
     * the pager and its listener, then shows the indicator and plays the first clip.
     */
    private void initViews() {
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        rl_root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        // CardView extends FrameLayout, so these cards are only used through FrameLayout methods.
        FrameLayout leftCardView = (CardView) findViewById(R.id.card_prev);
        FrameLayout rightCardView = (CardView) findViewById(R.id.card_next);
        FrameLayout centerCardView = (CardView) findViewById(R.id.card_speak);
        pageIndicator = (TextView) findViewById(R.id.tv_page_indicator);

        backView.setOnClickListener(this);
        leftCardView.setOnClickListener(this);
        rightCardView.setOnClickListener(this);
        centerCardView.setOnClickListener(this);

        int hpx = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Four horizontal margins are taken from the width and the rest split three ways; e.g.
        // width 1080 px and hpx 16 give (1080 - 64) / 3 = 338 px wide and 338 * 257 / 300 = 289 px
        // tall for each side card.
        int left = (int) ((ScreenUtils.getScreenWidth(this) - hpx * 4) / 3f);
        int leftHeight = (int) (left * 257 / 300f);
        int right = left;
        int rightHeight = leftHeight;

        // The center card gains two margins of width and uses a flatter ratio; with the numbers
        // above it is 338 + 32 = 370 px wide and 370 * 195 / 300 = 240 px tall.
        int center = left + hpx * 2;
        int centerHeight = (int) (center * 195 / 300f);

        LinearLayout.LayoutParams leftLP = new LinearLayout.LayoutParams(left, leftHeight);
        leftCardView.setLayoutParams(leftLP);

        LinearLayout.LayoutParams centerLP = new LinearLayout.LayoutParams(center, centerHeight);
        centerCardView.setLayoutParams(centerLP);

        LinearLayout.LayoutParams rightLP = new LinearLayout.LayoutParams(right, rightHeight);
        rightCardView.setLayoutParams(rightLP);

        leftCardView.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_prev_button.ekg"));

        centerCardView.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_read_button.ekg"));

        rightCardView.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_next_button.ekg"));

        // 核心1：ViewPager 初始化
        viewPager = (ViewPager) findViewById(R.id.viewpager_fruits);
        // The adapter reads colors directly, so its page count is whatever the list holds when the
        // pager asks.
        adapter = new PageAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            // The VIP value is read from preferences on every selection, so a change in the stored
            // days takes effect on the next page change without restarting the screen.
            @Override public void onPageSelected(int page) {
                int vipLeftDays = PrefsUtil.getInt(ColorRecognitionActivity.this, "VIP_LEFT_DAYS", 0);
                // 免费3页
                if (vipLeftDays <= 0 && page > 2) {
                    showVipDialog();
                    viewPager.setCurrentItem(2, true);
                    return;
                }
                currentPage = page;
                updatePageIndicator();
                if (page >= 0 && page < colors.size()) {
                    ColorItem item = colors.get(page);
                    playAudio(item.audioKey);
                }
            }
            @Override public void onPageScrolled(int page, float off, int px) {}
        });
        // The listener does not fire for the initial page, so the indicator is set to "1/12" and
        // the first clip played here by hand.
        updatePageIndicator();
        if (!colors.isEmpty()) {
            playAudio(colors.get(0).audioKey);
        }
    }
    /**
     * Plays the clip for one audioKey from the files directory, copying it out of the assets the
     * first time; e.g. "blue" reads asset "audio/color/blue.bce" into "color_blue.mp3". Any
     * failure is logged and swallowed, leaving the page silent.
     */
    private void playAudio(String name) {
        try {
            String pathname = this.getFilesDir().getAbsolutePath() + File.separator + "color_" + name + ".mp3";
            File file = new File(pathname);
            // A file that already exists is reused as is, so the copy happens at most once per key
            // while the file stays in place.
            if (!file.exists()) {
                AssetCopier.copy(this, "audio/color/" + name + ".bce", "color_" + name + ".mp3");
            }
            // reset stops any clip still playing and returns the player to the idle state that
            // setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(pathname);
            // prepare is synchronous on the calling thread; playback then starts from the prepared
            // listener set in initPlayer.
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e(tag,"准备颜色音频失败: " + name, e);
            e.printStackTrace();
        }
    }
    /**
     * Builds the purchase prompt entirely in code: icon, title, a boxed list of three benefits and
     * two buttons. Padding, margin and corner values are raw pixels, while text sizes are in sp.
     * Each call creates and shows a new dialog.
     */
    private void showVipDialog() {
        AlertDialog.Builder  builder = new AlertDialog.Builder(ColorRecognitionActivity.this);
        LinearLayout mainLayout = new LinearLayout(ColorRecognitionActivity.this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);

        TextView crownIcon = new TextView(ColorRecognitionActivity.this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32);
        crownIcon.setGravity(Gravity.CENTER);
        mainLayout.addView(crownIcon);
        // 主标题
        TextView title = new TextView(ColorRecognitionActivity.this);
        title.setText(R.string.purchase_vip_tip);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 24, 0, 32);
        mainLayout.addView(title);

        TextView subTitleLabel = new TextView(ColorRecognitionActivity.this);
        subTitleLabel.setText(R.string.vip_interest_tip);
        subTitleLabel.setTextSize(16);
        subTitleLabel.setTextColor(Color.BLACK);
        subTitleLabel.setGravity(Gravity.LEFT);
        subTitleLabel.setPadding(0, 8, 0, 8);
        mainLayout.addView(subTitleLabel);

        LinearLayout subTitleLayout = new LinearLayout(ColorRecognitionActivity.this);
        subTitleLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.card_bg_color, null));
        bg.setCornerRadius(30);
        bg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        subTitleLayout.setBackground(bg);
        subTitleLayout.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 32, 0, 32);
        subTitleLayout.setLayoutParams(params);
        // 权益列表
        String[][] benefits = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };
        // Each benefit row pairs an emoji with its string resource in a horizontal layout inside
        // the rounded box.
        for (String[] b : benefits) {
            LinearLayout row = new LinearLayout(ColorRecognitionActivity.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 15, 0, 15);

            TextView icon = new TextView(ColorRecognitionActivity.this);
            icon.setText(b[0]);
            icon.setTextSize(20);
            icon.setPadding(0, 0, 20, 0);
            row.addView(icon);

            TextView txt = new TextView(ColorRecognitionActivity.this);
            txt.setText(b[1]);
            txt.setTextSize(20);
            txt.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            row.addView(txt);
            subTitleLayout.addView(row);
        }
        mainLayout.addView(subTitleLayout);

        LinearLayout buttonLayout = new LinearLayout(ColorRecognitionActivity.this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        LinearLayout.LayoutParams buttonLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        //再想一想按钮
        Button thinkAgainButton = new Button(ColorRecognitionActivity.this);
        thinkAgainButton.setText(R.string.think_again);
        thinkAgainButton.setTextSize(15);
        thinkAgainButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable thinkAgainButtonBg = new GradientDrawable();
        thinkAgainButtonBg.setColor(Color.WHITE);
        thinkAgainButtonBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        thinkAgainButtonBg.setCornerRadius(40);
        thinkAgainButton.setBackground(thinkAgainButtonBg);
        // Zero width with weight 1 on both buttons splits the row evenly between them; the height
        // is a fixed 120 px.
        LinearLayout.LayoutParams thinkAgainButtonLp =
                new LinearLayout.LayoutParams(0, 120, 1);
        thinkAgainButtonLp.setMargins(10, 0, 20, 0);
        thinkAgainButton.setLayoutParams(thinkAgainButtonLp);
        buttonLayout.addView(thinkAgainButton);
        //立即购买按钮
        Button purchaseVipButton = new Button(ColorRecognitionActivity.this);
        purchaseVipButton.setText(R.string.purchase_vip_now);
        purchaseVipButton.setTextSize(15);
        purchaseVipButton.setTextColor(Color.WHITE);
        purchaseVipButton.setTypeface(null, Typeface.BOLD);
        // Fills the purchase button with a left-to-right gradient between the two purchase colors.
        GradientDrawable purchaseButtonBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{
                getResources().getColor(R.color.purchase_text_color_1, null),
                getResources().getColor(R.color.purchase_text_color_2, null)});
        purchaseButtonBg.setCornerRadius(40);
        purchaseVipButton.setBackground(purchaseButtonBg);
        LinearLayout.LayoutParams purchaseVipButtonLp =
                new LinearLayout.LayoutParams(0, 120, 1);
        purchaseVipButtonLp.setMargins(20, 0, 10, 0);
        purchaseVipButton.setLayoutParams(purchaseVipButtonLp);
        buttonLayout.addView(purchaseVipButton);

        mainLayout.addView(buttonLayout);

        builder.setView(mainLayout);

        // Cancelable, so back or an outside tap closes the dialog without either button.
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getWindow can return null, so the rounded background is applied only when a window
        // exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Listeners are attached after create because they capture the final dialog reference to
        // dismiss it.
        thinkAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        purchaseVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before starting SetActivity; this activity is not finished and stays
                // underneath.
                dialog.dismiss();
                startActivity(new Intent(ColorRecognitionActivity.this, SetActivity.class));
            }
        });
    }
    /**
     * currentPage is zero-based, so one is added; e.g. position 4 of 12 shows "5/12".
     */
    private void updatePageIndicator() {
        pageIndicator.setText((currentPage + 1) + "/" + colors.size());
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The click sound plays only when the map holds a nonzero CLICK_RAW id, and it plays
        // before ClickGuard is consulted.
        if (sounds.containsKey("CLICK_RAW") && sounds.get("CLICK_RAW") != 0) {
            soundPool.play(sounds.get("CLICK_RAW"), 1f, 1f, 0, 0, 1f);
        }
        if (id == R.id.iv_back) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else if(id == R.id.card_prev) {
            // Steps back one page; on the first page it wraps to the last page only for VIP users
            // and otherwise shows the purchase dialog.
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    int vipLeftDays = PrefsUtil.getInt(ColorRecognitionActivity.this, "VIP_LEFT_DAYS", 0);
                    if (currentPage > 0) {
                        viewPager.setCurrentItem(currentPage - 1, true);
                    } else { // 第一页 → 跳最后一页
                        if (vipLeftDays <= 0) { // 非VIP
                            showVipDialog();        // 弹VIP弹窗
                        } else {                // VIP用户
                            viewPager.setCurrentItem(colors.size() - 1, true); // 跳最后一页
                        }
                    }
                }
            });
        } else if(id == R.id.card_next) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    int vipLeftDays = PrefsUtil.getInt(ColorRecognitionActivity.this, "VIP_LEFT_DAYS", 0);
                    // 非VIP：最多点到第3页
                    if (vipLeftDays <= 0 && currentPage > 2) {
                        showVipDialog();
                        return;
                    }
                    // From the last page, next wraps around to position 0.
                    if (currentPage < colors.size() - 1) {
                        viewPager.setCurrentItem(currentPage + 1, true);
                    } else {
                        viewPager.setCurrentItem(0, true);
                    }
                }
            });
        } else if(id == R.id.card_speak) {
            // Replays the current page's clip, which playAudio restarts from the beginning via
            // reset.
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    if (currentPage >= 0 && currentPage < colors.size()) {
                        ColorItem item = colors.get(currentPage);
                        playAudio(item.audioKey);
                    }
                }
            });
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views; see the class overview for
        // the init order.
        setContentView(R.layout.activity_color_recognition);
        initPlayer();
        initColors();
        initViews();
    }

    /**
     * Releases only the activity's MediaPlayer; the shared SoundPool is left for the application.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /* ------------- 内部 PagerAdapter ------------- */
    private class PageAdapter extends PagerAdapter {
        @Override public int getCount() {
            return colors.size();
        }
        @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
        @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // 使用 item_color_card 布局
            View page = getLayoutInflater().inflate(
                    R.layout.item_color_card, container, false);

            CardView colorCardView = (CardView)page.findViewById(R.id.card_color_container);

            ImageView colorView = (ImageView)page.findViewById(R.id.iv_fruit);
            TextView chinese = (TextView)page.findViewById(R.id.tv_fruit_name_cn);

            TextView english = (TextView)page.findViewById(R.id.tv_fruit_name_en);

            ColorItem item = colors.get(position);
            chinese.setText(item.chineseName);
            english.setText(item.englishName);
            colorView.setBackgroundColor(item.colorValue);

            // An exact ARGB match, so only the White entry takes the gray card background.
            if (item.colorValue == Color.parseColor("#FFFFFF")) {
                // 白色：卡片背景改灰色（防看不见）
                colorCardView.setCardBackgroundColor(Color.parseColor("#F1F1F1"));
            } else {
                // 其他颜色：卡片背景恢复白色
                colorCardView.setCardBackgroundColor(Color.WHITE);
            }

            container.addView(page);
            return page;
        }

        /**
         * The object is the view returned by instantiateItem, so the cast holds and removing it
         * detaches that page.
         */
        @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
