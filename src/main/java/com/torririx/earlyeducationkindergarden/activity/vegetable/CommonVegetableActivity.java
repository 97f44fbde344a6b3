/*
 * Shows a swipeable deck of vegetable cards, each with a picture and a Chinese and English name,
 * and plays each card's audio when its page is selected or when the speak button is pressed.
 * onCreate sets up the shared sound pool and a MediaPlayer first, then fills the vegetables list,
 * then builds the views, so the adapter, the page indicator and the first audio clip all find the
 * list already filled. Page changes come from swiping or from the prev and next buttons. Each path
 * reads VIP_LEFT_DAYS from preferences and holds a non-VIP user to the first three pages, showing
 * a purchase dialog instead. Audio is copied once from assets into app storage and then played
 * from that file.
 */
package com.torririx.earlyeducationkindergarden.activity.vegetable;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
 * 常见蔬菜认知界面
 */
public class CommonVegetableActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag, used when audio preparation or image loading fails.
     */
    private final String tag = CommonVegetableActivity.class.getSimpleName();
    private ViewPager viewPager;

    /**
     * Owns no data of its own; it reads the activity's vegetables list directly, so the list must
     * not change after the adapter is set.
     */
    private VegetableAdapter adapter;
    private TextView pageIndicator;
    /**
     * Zero-based index of the page the activity treats as current, which the buttons read; only
     * onPageSelected writes it, and only for pages the user is allowed to see.
     */
    private int currentPage = 0;

    // 音效相关
    private SoundPool soundPool;
    /**
     * The sound pool and its name-to-id map come from the Application object and are shared with
     * other screens, so this activity never releases them.
     */
    private Map<String, Integer> soundIds;

    // 声明全局变量
    private MediaPlayer mediaPlayer;
    // 引用 Application 实例
    private EarlyEducationApp app;
    /**
     * Card data, filled once by loadVegetables; its order is the page order, so the first three
     * entries are the pages open to non-VIP users.
     */
    private final List<VegetableItem> vegetables = new ArrayList<>();

    /**
     * Immutable card record. audioName is a base name that playAudio turns into both the asset
     * source path and the cached file name.
     */
    public static final class VegetableItem {
        public final String nameCn;
        public final String nameEn;
        public final String imagePath;
        public final String audioName;

        public VegetableItem(String nameCn, String nameEn, String imagePath, String audioName) {
            this.nameCn = nameCn;
            this.nameEn = nameEn;
            this.imagePath = imagePath;
            this.audioName = audioName;
        }
    }

    /**
     * 初始化音效
     */
    private void initSound() {
        // 获取 Application 实例
        app = (EarlyEducationApp) getApplication();
        // These must be set before any click, because onClick reads soundIds and soundPool without
        // a null check.
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // 初始化 MediaPlayer
        mediaPlayer = new MediaPlayer();
        // 设置音频流类型为媒体
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 设置 MediaPlayer 准备完成监听器
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The only start() call in this class, so every clip playAudio prepares is started
                // from here.
                mediaPlayer.start();
            }
        });
    }

    private void loadVegetables() {
        // Twelve entries, so pages run 0 to 11 and the indicator shows totals of 12.
        vegetables.add(new VegetableItem("土豆", "Potato", "images/vegetables/potato.ekg", "potato"));
        vegetables.add(new VegetableItem("西红柿", "Tomato", "images/vegetables/tomato.ekg", "tomato"));
        vegetables.add(new VegetableItem("黄瓜", "Cucumber", "images/vegetables/cucumber.ekg", "cucumber"));
        vegetables.add(new VegetableItem("胡萝卜", "Carrot", "images/vegetables/carrot.ekg", "carrot"));
        vegetables.add(new VegetableItem("白菜", "Chinese Cabbage", "images/vegetables/chinese_cabbage.ekg", "cabbage"));
        vegetables.add(new VegetableItem("茄子", "Eggplant", "images/vegetables/eggplant.ekg", "eggplant"));
        vegetables.add(new VegetableItem("洋葱", "Onion", "images/vegetables/onion.ekg", "onion"));
        vegetables.add(new VegetableItem("玉米", "Corn", "images/vegetables/corn.ekg", "corn"));
        vegetables.add(new VegetableItem("南瓜", "Pumpkin", "images/vegetables/pumpkin.ekg", "pumpkin"));
        vegetables.add(new VegetableItem("西兰花", "Broccoli", "images/vegetables/broccoli.ekg", "broccoli"));
        vegetables.add(new VegetableItem("菠菜", "Spinach", "images/vegetables/spinach.ekg", "spinach"));
        vegetables.add(new VegetableItem("豌豆", "Pea", "images/vegetables/pea.ekg", "pea"));
    }

    private void initViews() {
        RelativeLayout root = findViewById(R.id.rl_root);
        // The background and button images are loaded through AssetLoader from asset paths rather
        // than from drawable resources.
        Drawable bgDrawable = AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg");
        root.setBackgroundDrawable(bgDrawable);
        // 返回按钮
        ImageView back = findViewById(R.id.iv_back);
        Bitmap backBitmap = AssetLoader.loadBitmap(this, "images/background/nav_back.ekg");
        back.setImageBitmap(backBitmap);
        // 按钮
        CardView prevButton = findViewById(R.id.card_prev);
        CardView nextButton = findViewById(R.id.card_next);
        CardView speakButton = findViewById(R.id.card_speak);
        // 页码指示器
        pageIndicator = findViewById(R.id.tv_page_indicator);

        back.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);

        int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Button sizes come from the screen width, not from the layout. Example with a 1080 px
        // screen and a 32 px margin: 1080 - 128 = 952; each side button is 952 / 3 = 317 px wide
        // and 317 * 257 / 300 = 271 px tall; the centre button is 317 + 64 = 381 px wide and 381 *
        // 195 / 300 = 247 px tall.
        int screenWidth = ScreenUtils.getScreenWidth(this) - 4 * padding;
        int sideButtonWidth = (int) (screenWidth / 3.0f);
        int sideButtonHeight = (int) (sideButtonWidth * 257 / 300.0f);
        // The centre button is two margins wider than each side button, so the three widths add up
        // to about the screen width minus two margins.
        int centerButtonWidth = sideButtonWidth + 2 * padding;
        int centerButtonHeight = (int) (centerButtonWidth * 195 / 300.0f);

        // 动态设置按钮尺寸
        LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(sideButtonWidth, sideButtonHeight);
        prevButton.setLayoutParams(prevParams);
        LinearLayout.LayoutParams speakParams = new LinearLayout.LayoutParams(centerButtonWidth, centerButtonHeight);
        speakButton.setLayoutParams(speakParams);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(sideButtonWidth, sideButtonHeight);
        nextButton.setLayoutParams(nextParams);

        prevButton.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_prev_button.ekg"));
        speakButton.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_read_button.ekg"));
        nextButton.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_next_button.ekg"));
        // ViewPager
        viewPager = findViewById(R.id.viewpager_fruits);
        adapter = new VegetableAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 空实现
            }
            @Override
            public void onPageSelected(int position) {
                // 判断 VipLeftDays 逻辑
                int vipLeftDays = PrefsUtil.getInt(CommonVegetableActivity.this, "VIP_LEFT_DAYS", 0);
                // A missing preference reads as 0, which counts as non-VIP. Example: a non-VIP
                // swipe from page 2 to page 3 shows the dialog and scrolls back to page 2; that
                // scroll fires this method again with position 2, which then updates the state.
                if (vipLeftDays <= 0 && position > 2) {
                    // 显示 VIP 弹窗
                    showVipDialog();
                    // 非 VIP 只能浏览前三页，跳回第三页
                    viewPager.setCurrentItem(2, true);
                    // currentPage and the indicator are left as they were, so the blocked page
                    // never becomes the current page.
                    return; // 提前返回，不执行后续逻辑
                }

                // 更新当前页面
                currentPage = position;
                // 更新页码指示器
                updatePageIndicator();
                // 检查边界
                if (position >= 0 && position < vegetables.size()) {
                    VegetableItem item = vegetables.get(position);
                    playAudio(item.audioName);
                }
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                // 空实现
            }
        });

        updatePageIndicator();
        // 预播放音频
        if (!vegetables.isEmpty()) {
            // The first page is never passed to onPageSelected when the adapter is first set, so
            // its audio is started here by hand.
            playAudio(vegetables.get(0).audioName);
        }
    }

    /**
     * 播放音频
     *
     * @param audioName 音频名称
     */
    private void playAudio(String audioName) {
        // Any failure, whether in copying, setting the data source or preparing, is caught and
        // logged. The activity keeps running silently and the next call starts over from reset.
        try {
            // 1. 检查目标文件是否存在，不存在则从资源中复制
            String destAudioPath = getFilesDir().getAbsolutePath() + File.separator + audioName + ".mp3";
            File file = new File(destAudioPath);
            // The copy runs only the first time a name is played; later calls reuse the file
            // already in getFilesDir(), even when it was written by an earlier session.
            if (!file.exists()) {
                String sourceAudioPath = "images/vegetables/audio/" + audioName + ".bce";
                AssetCopier.copy(this, sourceAudioPath, audioName + ".mp3");
            }

            // 2. 重置 MediaPlayer，清除之前的状态
            mediaPlayer.reset();
            // 3. 设置 MediaPlayer 的数据源为目标音频文件路径
            mediaPlayer.setDataSource(destAudioPath);
            // 4. 同步准备 MediaPlayer，准备完成后会触发 OnPreparedListener 的回调
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e(tag, "准备音频失败: " + audioName, e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the purchase prompt entirely in code: a crown, a title, a description, a rounded
     * panel with three feature rows, and two buttons of equal width. Each call creates and shows a
     * new dialog.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(80, 48, 80, 50);

        TextView icon = new TextView(this);
        icon.setText("👑");
        icon.setTextSize(32);
        icon.setGravity(Gravity.CENTER);
        layout.addView(icon);

        TextView title = new TextView(this);
        title.setText(R.string.purchase_vip_tip);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 24, 0, 32);
        layout.addView(title);

        TextView description = new TextView(this);
        description.setText(R.string.vip_interest_tip);
        description.setTextSize(16);
        description.setTextColor(Color.BLACK);
        description.setGravity(Gravity.LEFT);
        description.setPadding(0, 8, 0, 8);
        layout.addView(description);

        LinearLayout features = new LinearLayout(this);
        features.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(getResources().getColor(R.color.card_bg_color, null));
        backgroundDrawable.setCornerRadius(30f);
        backgroundDrawable.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        features.setBackground(backgroundDrawable);
        features.setPadding(40, 30, 40, 30);

        LinearLayout.LayoutParams featuresParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        featuresParams.setMargins(0, 32, 0, 32);
        features.setLayoutParams(featuresParams);

        String[][] interests = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        // Each entry is {icon, text} and becomes one horizontal row, with the icon on the left.
        for (String[] interest : interests) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 15, 0, 15);

            TextView iconView = new TextView(this);
            iconView.setText(interest[0]);
            iconView.setTextSize(20);
            iconView.setPadding(0, 0, 20, 0);
            row.addView(iconView);

            TextView textView = new TextView(this);
            textView.setText(interest[1]);
            textView.setTextSize(20);
            textView.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            row.addView(textView);

            features.addView(row);
        }
        layout.addView(features);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button notNow = new Button(this);
        notNow.setText(R.string.think_again);
        notNow.setTextSize(15);
        notNow.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable defaultBackground = new GradientDrawable();
        defaultBackground.setColor(Color.WHITE);
        defaultBackground.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        defaultBackground.setCornerRadius(40f);
        notNow.setBackground(defaultBackground);
        // A width of 0 with weight 1 on both buttons splits the row's width evenly between them.
        LinearLayout.LayoutParams notNowParams = new LinearLayout.LayoutParams(0, 120, 1);
        notNowParams.setMargins(10, 0, 20, 0);
        notNow.setLayoutParams(notNowParams);
        buttonLayout.addView(notNow);

        Button purchase = new Button(this);
        purchase.setText(R.string.purchase_vip_now);
        purchase.setTextSize(15);
        purchase.setTextColor(Color.WHITE);
        purchase.setTypeface(null, Typeface.BOLD);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                getResources().getColor(R.color.purchase_text_color_1, null),
                getResources().getColor(R.color.purchase_text_color_2, null)
        });
        gradientDrawable.setCornerRadius(40f);
        purchase.setBackground(gradientDrawable);
        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(0, 120, 1);
        purchaseParams.setMargins(20, 0, 10, 0);
        purchase.setLayoutParams(purchaseParams);
        buttonLayout.addView(purchase);

        layout.addView(buttonLayout);
        builder.setView(layout);
        // Back or a tap outside closes the dialog without any action, the same as the think-again
        // button.
        builder.setCancelable(true);

        // The listeners are attached after create() because they need the final dialog reference
        // in order to dismiss it.
        final AlertDialog dialog = builder.create();
        dialog.show();

        if (dialog.getWindow() != null) {
            // Set after show(), once the window exists; getWindow() is checked for null before
            // use.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before SetActivity starts, so it is not left open behind the
                // new screen.
                Intent intent = new Intent(CommonVegetableActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    private void updatePageIndicator() {
        // Shows the page number starting from 1. Example: currentPage 0 with 12 items shows
        // "1/12".
        pageIndicator.setText((currentPage + 1) + "/" + vegetables.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The click sound plays for every click before the view id is checked, and only when the
        // map holds a CLICK_RAW id other than zero.
        if (soundIds.containsKey("CLICK_RAW") && soundIds.get("CLICK_RAW") != 0) {
            soundPool.play(soundIds.get("CLICK_RAW"), 1f, 1f, 0, 0, 1);
        }
        if (id == R.id.iv_back) {
            // Every button action runs through ClickGuard.guard and is performed in
            // its callback, not directly in onClick.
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
                    int vipLeftDays = PrefsUtil.getInt(CommonVegetableActivity.this, "VIP_LEFT_DAYS", 0);
                    // Moving back from any page after the first is always allowed, because every
                    // earlier page is one of the free ones.
                    if (currentPage > 0) {
                        viewPager.setCurrentItem(currentPage - 1, true);
                    } else {
                        // On the first page a VIP user wraps around to the last page (index 11 of
                        // 12), while a non-VIP user gets the dialog instead.
                        if (vipLeftDays <= 0) {
                            showVipDialog();
                        } else {
                            viewPager.setCurrentItem(vegetables.size() - 1, true);
                        }
                    }
                }
            });
        } else if (id == R.id.card_next) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    int vipLeftDays = PrefsUtil.getInt(CommonVegetableActivity.this, "VIP_LEFT_DAYS", 0);
                    if (vipLeftDays <= 0) {
                        // currentPage stays at 2 or below for a non-VIP user, so a press on page 2
                        // still moves to page 3, and the onPageSelected check then blocks it and
                        // scrolls back.
                        if (currentPage > 2) {
                            showVipDialog();
                            return;
                        }
                    }
                    if (currentPage < vegetables.size() - 1) {
                        viewPager.setCurrentItem(currentPage + 1, true);
                    } else {
                        // From the last page, next wraps around to the first page.
                        viewPager.setCurrentItem(0, true);
                    }
                }
            });
        } else if (id == R.id.card_speak) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    // Replays the current page's clip. playAudio resets the player first, so
                    // repeated presses restart the clip rather than overlap it.
                    if (currentPage >= 0 && currentPage < vegetables.size()) {
                        VegetableItem item = vegetables.get(currentPage);
                        playAudio(item.audioName);
                    }
                }
            });
        }
    }

    private class VegetableAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return vegetables.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the inflated view itself as the page key, so comparing
            // identity is enough to match a view to its key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is inflated without attaching it to the container so that the parent's
            // layout params apply, and it is added by hand below; the pager needs it in the
            // container before the method returns.
            View view = getLayoutInflater().inflate(R.layout.item_vegetable_card, container, false);

            ImageView imageView = view.findViewById(R.id.iv_fruit);
            TextView nameCn = view.findViewById(R.id.tv_fruit_name_cn);
            TextView nameEn = view.findViewById(R.id.tv_fruit_name_en);

            VegetableItem item = vegetables.get(position);

            nameCn.setText(item.nameCn);
            nameEn.setText(item.nameEn);

            try {
                Bitmap bitmap = AssetLoader.loadBitmap(CommonVegetableActivity.this, item.imagePath);
                // The null result and the exception each leave a different solid background color
                // on the image view, which tells the two failures apart.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setBackgroundColor(0xFFFF0000);
                }
            } catch (Exception e) {
                Log.e(tag, "图片加载异常: " + item.imagePath, e);
                imageView.setBackgroundColor(0xFF0000FF);
            }

            container.addView(view);
            return view;
        }

        // 移除已离开缓存范围的页面视图
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the same view returned by instantiateItem, so the cast always holds.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_vegetable);

        // Must run before initViews, because initViews plays the first clip through mediaPlayer.
        initSound();
        loadVegetables();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Activity 销毁时释放 MediaPlayer 资源
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes the null check a guard against releasing the player twice.
            mediaPlayer = null;
        }
    }
}
