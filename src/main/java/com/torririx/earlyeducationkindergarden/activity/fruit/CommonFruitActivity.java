/*
 * Shows a swipeable set of fruit cards, each with a Chinese name, an English name and an image
 * loaded from assets, and plays a spoken clip for the selected fruit. Page changes come from
 * swipes or from the previous, next and speak buttons. They all go through the ViewPager listener,
 * which keeps currentIndex, the page counter and the audio in step. A "VIP_LEFT_DAYS" preference
 * of zero or less limits the user to the first three cards and opens a purchase dialog that can
 * lead to SetActivity. onCreate must run initMedia and addFruits before initViews, because
 * initViews plays the first fruit's clip.
 */
package com.torririx.earlyeducationkindergarden.activity.fruit;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 功能描述：通用水果认知页面，支持语音播放和卡片滑动
 */
public class CommonFruitActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag for audio errors; the pager adapter logs under its own literal tag instead.
     */
    private final String TAG = CommonFruitActivity.class.getSimpleName();
    /**
     * One player reused for every clip: created in initMedia, reset before each new source in
     * playFruitAudio, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private EarlyEducationApp app;
    /**
     * The SoundPool and its key-to-id map come from the application object; here they are used
     * only for the button click sound.
     */
    private SoundPool soundPool;
    private Map<String, Integer> sounds;

    private ViewPager viewPager;
    /**
     * Page order in the pager is the order of the fruits list, so a page position doubles as an
     * index into fruits.
     */
    private FruitCardAdapter pagerAdapter;
    private TextView pageIndicator;
    private final List<FruitItem> fruits = new ArrayList<>();
    /**
     * Mirrors the pager's selected page. It is written only in onPageSelected, after the VIP check
     * passes, and read by the buttons and the page counter.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initMedia runs first because initViews ends by calling playFruitAudio, which needs
        // mediaPlayer. addFruits must also run before initViews, because the adapter and the first
        // clip read the list.
        setContentView(R.layout.activity_common_fruit);

        initMedia();
        addFruits();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native player and clears the field; the click SoundPool is left alone since
        // it belongs to the application.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fills the 20 cards in display order. audioKey is the file stem for both the audio asset and
     * its cached mp3, so it must match the asset name exactly, e.g. "hami_melon".
     */
    private void addFruits() {
        fruits.add(new FruitItem("苹果", "Apple", "images/fruits/apple.ekg", "apple"));
        fruits.add(new FruitItem("香蕉", "Banana", "images/fruits/banana.ekg", "banana"));
        fruits.add(new FruitItem("橙子", "Orange", "images/fruits/orange.ekg", "orange"));
        fruits.add(new FruitItem("葡萄", "Grape", "images/fruits/grape.ekg", "grape"));
        fruits.add(new FruitItem("草莓", "Strawberry", "images/fruits/strawberry.ekg", "strawberry"));
        fruits.add(new FruitItem("西瓜", "Watermelon", "images/fruits/watermelon.ekg", "watermelon"));
        fruits.add(new FruitItem("梨", "Pear", "images/fruits/pear.ekg", "pear"));
        fruits.add(new FruitItem("桃子", "Peach", "images/fruits/peach.ekg", "peach"));
        fruits.add(new FruitItem("菠萝", "Pineapple", "images/fruits/pineapple.ekg", "pineapple"));
        fruits.add(new FruitItem("芒果", "Mango", "images/fruits/mango.ekg", "mango"));
        fruits.add(new FruitItem("樱桃", "Cherry", "images/fruits/cherry.ekg", "cherry"));
        fruits.add(new FruitItem("柠檬", "Lemon", "images/fruits/lemon.ekg", "lemon"));
        fruits.add(new FruitItem("猕猴桃", "Kiwi", "images/fruits/kiwi.ekg", "kiwi"));
        fruits.add(new FruitItem("蓝莓", "Blueberry", "images/fruits/blueberry.ekg", "blueberry"));
        fruits.add(new FruitItem("哈密瓜", "Hami Melon", "images/fruits/hami_melon.ekg", "hami_melon"));
        fruits.add(new FruitItem("木瓜", "Papaya", "images/fruits/papaya.ekg", "papaya"));
        fruits.add(new FruitItem("石榴", "Pomegranate", "images/fruits/pomegranate.ekg", "pomegranate"));
        fruits.add(new FruitItem("椰子", "Coconut", "images/fruits/coconut.ekg", "coconut"));
        fruits.add(new FruitItem("火龙果", "Dragon Fruit", "images/fruits/dragon_fruit.ekg", "dragon_fruit"));
        fruits.add(new FruitItem("荔枝", "Lychee", "images/fruits/lychee.ekg", "lychee"));
    }

    private void initMedia() {
        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        sounds = app.getSoundMap();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The only start() call is in this callback, so each clip plays once the player reports it
        // is prepared after playFruitAudio's prepare().
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }

    private void initViews() {
        // 背景图
        RelativeLayout rlRoot = findViewById(R.id.rl_root);
        // Screen background; the nav icon and the three button skins below are decoded from asset
        // files through AssetLoader.
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));

        // 顶部导航图标
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));

        CardView cardPrev = findViewById(R.id.card_prev);
        CardView cardNext = findViewById(R.id.card_next);
        CardView cardSpeak = findViewById(R.id.card_speak);
        pageIndicator = findViewById(R.id.tv_page_indicator);

        ivBack.setOnClickListener(this);
        cardPrev.setOnClickListener(this);
        cardNext.setOnClickListener(this);
        cardSpeak.setOnClickListener(this);

        // 按屏幕宽度设置按钮尺寸并贴图
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int screenWidth = ScreenUtils.getScreenWidth(this);

        // Sizes the three buttons from the screen width. For example, with a width of 1080 and
        // padding of 32, prev and next are (1080-128)/3 = 317 wide and 271 tall (317*257/300).
        // Speak is 317+64 = 381 wide and 247 tall (381*195/300). That makes 1015 px of buttons,
        // which leaves about 2*padding for the gaps.
        int prevWidth = (int) ((screenWidth - padding * 4) / 3.0f);
        int speakWidth = padding * 2 + prevWidth;
        int nextWidth = prevWidth;
        int prevHeight = (int) (prevWidth * 257f / 300f);
        int speakHeight = (int) (speakWidth * 195f / 300f);
        int nextHeight = prevHeight;

        // Each card gets fresh params holding only width and height, so margins or weights set in
        // the layout file for these cards are replaced.
        cardPrev.setLayoutParams(new LinearLayout.LayoutParams(prevWidth, prevHeight));
        cardSpeak.setLayoutParams(new LinearLayout.LayoutParams(speakWidth, speakHeight));
        cardNext.setLayoutParams(new LinearLayout.LayoutParams(nextWidth, nextHeight));

        cardPrev.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_prev_button.ekg"));
        cardSpeak.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_read_button.ekg"));
        cardNext.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_next_button.ekg"));

        viewPager = findViewById(R.id.viewpager_fruits);
        pagerAdapter = new FruitCardAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Handles every page change, from a swipe or from setCurrentItem in the button
            // handlers, so the counter update and the auto-play live here only.
            @Override
            public void onPageSelected(int position) {
                // 检查VIP状态和滑动限制
                int vipDays = PrefsUtil.getInt(CommonFruitActivity.this, "VIP_LEFT_DAYS", 0);
                // Position 3 and above is the fourth card onward. The early return leaves
                // currentIndex and the counter unchanged. The snap back to position 2 fires this
                // method again with 2, which passes the check, so card 3's clip plays again.
                // Example: a non-VIP swipe from 2 to 3 shows the dialog and lands back on "3/20".
                if (vipDays <= 0 && position > 2) {
                    // 非VIP用户滑到第3页以后，显示弹窗并重置到第3页
                    showVipDialog();
                    viewPager.setCurrentItem(2, true);
                    return;
                }
                
                currentIndex = position;
                updatePageIndicator();
                // 切换后自动朗读当前项
                if (position >= 0 && position < fruits.size()) {
                    FruitItem item = fruits.get(position);
                    playFruitAudio(item.audioKey);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Draws "1/20" at start; the listener reacts only to later page changes.
        updatePageIndicator();
        
        // 进入页面后播放第一个水果的语音
        if (!fruits.isEmpty()) {
            playFruitAudio(fruits.get(0).audioKey);
        }
    }

    /**
     * Plays the clip for a fruit key. For "apple" it checks <filesDir>/apple.mp3, copies it from
     * asset images/fruits/audio/apple.bce if it is missing, then points the player at that file.
     * Later calls reuse the cached file. The existence check works only because the copy is named
     * name + ".mp3" in the files directory the path uses. Any failure in copying or preparing is
     * logged, and the page simply stays silent.
     */
    private void playFruitAudio(String name) {
        try {
            String audioPath = getFilesDir().getAbsolutePath() + File.separator + name + ".mp3";
            if (!new File(audioPath).exists()) {
                AssetCopier.copy(this, "images/fruits/audio/" + name + ".bce", name + ".mp3");
            }
            // reset() returns the player to its idle state from whatever it was doing, stopping
            // any clip in progress. setDataSource is only valid from that state.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.e(TAG, "准备音频失败: " + name, e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the purchase prompt in code and shows it. All padding, margin, radius and
     * fixed-height numbers here are raw pixels, not dp, while text sizes are in sp. Each call
     * creates and shows a new dialog.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // 创建自定义布局
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);
        
        // 添加标题（皇冠图标）
        TextView titleIcon = new TextView(this);
        titleIcon.setText("👑");
        titleIcon.setTextSize(32);
        titleIcon.setGravity(Gravity.CENTER);
        mainLayout.addView(titleIcon);
        
        // 添加提示文字
        TextView tipText = new TextView(this);
        tipText.setText(R.string.purchase_vip_tip);
        tipText.setTextSize(20);
        tipText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        tipText.setGravity(Gravity.CENTER);
        tipText.setTypeface(null, Typeface.BOLD);
        tipText.setPadding(0, 24, 0, 32);
        mainLayout.addView(tipText);
        
        // 添加权益说明文字
        TextView interestText = new TextView(this);
        interestText.setText(R.string.vip_interest_tip);
        interestText.setTextSize(16);
        interestText.setTextColor(Color.BLACK);
        interestText.setGravity(Gravity.LEFT);
        interestText.setPadding(0, 8, 0, 8);
        mainLayout.addView(interestText);
        
        // 创建权益列表容器
        LinearLayout interestLayout = new LinearLayout(this);
        interestLayout.setOrientation(LinearLayout.VERTICAL);
        
        // 设置圆角背景
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(getResources().getColor(R.color.card_bg_color, null));
        bgDrawable.setCornerRadius(30);
        bgDrawable.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        interestLayout.setBackground(bgDrawable);
        
        interestLayout.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams interestParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        interestParams.setMargins(0, 32, 0, 32);
        interestLayout.setLayoutParams(interestParams);
        
        // 添加权益项目（图标，文字）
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
            
            TextView emojiText = new TextView(this);
            emojiText.setText(interest[0]);
            emojiText.setTextSize(20);
            emojiText.setPadding(0, 0, 20, 0);
            itemLayout.addView(emojiText);
            
            TextView textView = new TextView(this);
            textView.setText(interest[1]);
            textView.setTextSize(20); // 统一字体大小为20
            textView.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            itemLayout.addView(textView);
            
            interestLayout.addView(itemLayout);
        }
        
        mainLayout.addView(interestLayout);
        
        // 创建按钮布局
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        
        // 再想想按钮
        Button thinkAgainBtn = new Button(this);
        thinkAgainBtn.setText(R.string.think_again);
        thinkAgainBtn.setTextSize(15);
        thinkAgainBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        
        // 设置白色实心背景，圆角
        GradientDrawable thinkAgainBg = new GradientDrawable();
        thinkAgainBg.setColor(Color.WHITE); // 白色背景
        thinkAgainBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null)); // 添加边框
        thinkAgainBg.setCornerRadius(40); // 圆角
        thinkAgainBtn.setBackground(thinkAgainBg);
        
        // 统一按钮尺寸和内边距
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                0, // 宽度为0，使用weight分配
                120, // 固定高度
                1.0f // 权重
        );
        buttonParams.setMargins(10, 0, 20, 0);
        thinkAgainBtn.setLayoutParams(buttonParams);
        buttonLayout.addView(thinkAgainBtn);
        
        // 立即开通VIP按钮（渐变背景）
        Button purchaseBtn = new Button(this);
        purchaseBtn.setText(R.string.purchase_vip_now);
        purchaseBtn.setTextSize(15);
        purchaseBtn.setTextColor(Color.WHITE);
        purchaseBtn.setTypeface(null, Typeface.BOLD);
        
        // 设置渐变背景
        GradientDrawable purchaseBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                }
        );
        purchaseBg.setCornerRadius(40); // 圆角统一为40
        purchaseBtn.setBackground(purchaseBg);
        
        // 统一按钮尺寸和内边距
        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
                0, // 宽度为0，使用weight分配
                120, // 固定高度
                1.0f // 权重
        );
        purchaseParams.setMargins(20, 0, 10, 0);
        purchaseBtn.setLayoutParams(purchaseParams);
        buttonLayout.addView(purchaseBtn);
        
        mainLayout.addView(buttonLayout);
        
        builder.setView(mainLayout);
        // Back press or an outside tap can also close the dialog, just like "think again".
        builder.setCancelable(true);
        
        AlertDialog dialog = builder.create();
        // The click listeners are attached after create() because they close over this dialog
        // instance.
        dialog.show();
        
        // 设置按钮点击事件
        thinkAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the prompt before opening the settings screen; this activity stays
                // underneath on the back stack.
                dialog.dismiss();
                // 跳转到设置页面
                startActivity(new Intent(CommonFruitActivity.this, SetActivity.class));
            }
        });
        
        // 设置弹窗背景为圆角
        if (dialog.getWindow() != null) {
            // Replaces the default dialog frame with the rounded drawable. getWindow() is checked
            // because the API may return null.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }
    }

    /**
     * Shows a 1-based counter, e.g. currentIndex 2 gives "3/20".
     */
    private void updatePageIndicator() {
        pageIndicator.setText((currentIndex + 1) + "/" + fruits.size());
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Plays the click sound for every tap on the four registered views, before the tap is
        // routed. It is skipped when the map has no "CLICK_RAW" entry or it is 0.
        if (sounds.containsKey("CLICK_RAW") &&
                sounds.get("CLICK_RAW") != 0) {
            soundPool.play(sounds.get("CLICK_RAW"), 1, 1, 0, 0, 1);
        }
        if (id == R.id.iv_back) {
            ClickGuard.guard(view, new ClickCallback() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else if (id == R.id.card_prev) {
            ClickGuard.guard(view, new ClickCallback() {
                @Override
                public void onClick() {
                    // Steps back one card. From the first card, a VIP user wraps to the last card
                    // (index 19) and a non-VIP user gets the dialog. The actual index change and
                    // audio happen in onPageSelected.
                    int vipDays = PrefsUtil.getInt(CommonFruitActivity.this, "VIP_LEFT_DAYS", 0);
                    
                    if (currentIndex > 0) {
                        viewPager.setCurrentItem(currentIndex - 1, true);
                    } else {
                        // 第一页循环到最后一页
                        if (vipDays > 0) {
                            // VIP用户：跳到最后一项
                            viewPager.setCurrentItem(fruits.size() - 1, true);
                        } else {
                            // 非VIP用户：显示弹窗
                            showVipDialog();
                        }
                    }
                }
            });
        } else if (id == R.id.card_next) {
            ClickGuard.guard(view, new ClickCallback() {
                @Override
                public void onClick() {
                    // 检查是否已经在第3页之后，如果是且不是VIP用户，则显示弹窗
                    int vipDays = PrefsUtil.getInt(CommonFruitActivity.this, "VIP_LEFT_DAYS", 0);
                    
                    // A non-VIP user cannot normally pass index 2, so this branch guards against a
                    // stale index. The usual path is this: on card 3, next asks for index 3, and
                    // onPageSelected then shows the dialog and snaps back.
                    if (vipDays <= 0 && currentIndex > 2) {
                        // 非VIP用户且已经在第3页之后，显示弹窗
                        showVipDialog();
                        return;
                    }
                    
                    // Moves forward one card, and from the last card (index 19) wraps to index 0.
                    if (currentIndex < fruits.size() - 1) {
                        viewPager.setCurrentItem(currentIndex + 1, true);
                    } else {
                        // 最后一页循环到第一页
                        viewPager.setCurrentItem(0, true);
                    }
                }
            });
        } else if (id == R.id.card_speak) {
            ClickGuard.guard(view, new ClickCallback() {
                @Override
                public void onClick() {
                    // Replays the clip of the card now shown, without changing the page.
                    if (currentIndex >= 0 && currentIndex < fruits.size()) {
                        FruitItem item = fruits.get(currentIndex);
                        playFruitAudio(item.audioKey);
                    }
                }
            });
        }
    }

    /**
     * Immutable data for one card: the Chinese label, the English label, the asset path of its
     * image, and the key used to find its audio.
     */
    public static final class FruitItem {
        public final String name;
        public final String englishName;
        public final String imagePath;
        public final String audioKey;

        public FruitItem(String name, String englishName, String imagePath, String audioKey) {
            this.name = name;
            this.englishName = englishName;
            this.imagePath = imagePath;
            this.audioKey = audioKey;
        }
    }

    /**
     * Supplies one page per fruit. The inflated view itself is returned as the page key, so
     * isViewFromObject is an identity check and destroyItem removes that same view. Pages are not
     * recycled, so each instantiation inflates the layout and decodes the image again.
     */
    private final class FruitCardAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return fruits.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getLayoutInflater();
            View item = inflater.inflate(R.layout.item_fruit_card, container, false);
            ImageView ivFruit = item.findViewById(R.id.iv_fruit);
            TextView tvNameCn = item.findViewById(R.id.tv_fruit_name_cn);
            TextView tvNameEn = item.findViewById(R.id.tv_fruit_name_en);

            FruitItem data = fruits.get(position);
            tvNameCn.setText(data.name);
            tvNameEn.setText(data.englishName);
            
            // 加载图片
            try {
                // Loads the card image. A null bitmap paints the view red and an exception paints
                // it blue, so a failed card is visible on screen instead of blank.
                android.util.Log.d("CommonFruit", "开始加载图片: " + data.imagePath + " (位置: " + position + ")");
                Bitmap bitmap = AssetLoader.loadBitmap(CommonFruitActivity.this, data.imagePath);
                if (bitmap != null) {
                    ivFruit.setImageBitmap(bitmap);
                    android.util.Log.d("CommonFruit", "成功加载图片: " + data.imagePath + " 尺寸: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                } else {
                    android.util.Log.e("CommonFruit", "图片加载失败(bitmap为null): " + data.imagePath);
                    // 设置一个占位背景以便观察
                    ivFruit.setBackgroundColor(0xFFFF0000); // 红色背景表示加载失败
                }
            } catch (Exception e) {
                android.util.Log.e("CommonFruit", "图片加载异常: " + data.imagePath, e);
                // 设置一个占位背景以便观察
                ivFruit.setBackgroundColor(0xFF0000FF); // 蓝色背景表示异常
            }

            // The page view must be added to the container before it is returned as the key, or
            // the pager would show nothing for this position.
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
