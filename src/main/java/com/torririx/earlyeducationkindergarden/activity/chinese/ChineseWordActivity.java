/*
 * Shows a swipeable set of picture cards with a sound for each card, where the GRADE_INDEX intent
 * extra picks both the raw sound list and the asset image path pattern. onCreate builds one
 * inflated page per sound id, and PageAdapter fills in a page's bitmap and preloads its sound only
 * when the ViewPager asks for that page. The shared currentIndex ties together page changes, the
 * arrow and play buttons, and the counter text. Without a positive VIP_LEFT_DAYS preference, pages
 * past index 2 are blocked by a dialog that links to SetActivity. A banner ad is requested through
 * TTAdNative and falls back to UnifiedBannerView on error, and onDestroy frees the ads, the player
 * and the cached bitmaps.
 */
package com.torririx.earlyeducationkindergarden.activity.chinese;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import listener.LevelSelectListener;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;
import util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One OnClickListener serves the four toolbar ImageViews and every page view; onClick tells them
 * apart by type and id.
 */
public class ChineseWordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Selects the content set; only the values 0 through 5 assign rawResIds in onCreate.
     */
    private int gradeIndex;
    private ViewPager viewPager;
    private List<View> pageViews;
    private PageAdapter adapter;
    private SoundPlayer player;

    /**
     * Holds the sound resource for each page: the array index is the page position, and the array
     * length sets the page count.
     */
    private int[] rawResIds;
    /**
     * Bitmap cache parallel to rawResIds. Each slot stays null until its page is first
     * instantiated, except slot 0, which onCreate fills.
     */
    private Bitmap[] pageBitmaps;
    /**
     * Position whose sound the play button and page taps replay; onPageSelected and the arrow
     * buttons update it.
     */
    private int currentIndex;
    private int pageCount;
    TextView indexText;

    private EarlyEducationApp app;
    /**
     * Both come from the application object and back playSound for the click effect, separately
     * from the per-page SoundPlayer.
     */
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;

    // 广告相关变量
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    /**
     * Set once, on the first download-progress callback of a download-type ad, and never cleared.
     */
    private boolean adDownloadActive = false;
    private long lastAdShownTime; // 上次广告开始渲染时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_letter);

        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        Drawable background = AssetLoader.loadDrawable(this, "images/background/main_bg.bek");
        rl_root.setBackgroundDrawable(background);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);

        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);

        ImageView iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);

        Intent intent = getIntent();
        gradeIndex = intent.getIntExtra("GRADE_INDEX", 0);

        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        player = new SoundPlayer();

        pageViews = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indexText = (TextView) findViewById(R.id.tv_index);

        // Each branch lists the sounds in page order; for example, grade 0 yields 24 ids, grade 1
        // yields 23 and grade 3 yields 108.
        if (gradeIndex == 0) {
            rawResIds = new int[]{R.raw.a, R.raw.o, R.raw.e, R.raw.i, R.raw.u, R.raw.v,
                    R.raw.ai, R.raw.ei, R.raw.ui, R.raw.ao, R.raw.ou, R.raw.iu,
                    R.raw.ie, R.raw.ve, R.raw.er,
                    R.raw.an, R.raw.en, R.raw.in, R.raw.un, R.raw.vn,
                    R.raw.ang, R.raw.eng, R.raw.ing, R.raw.ong};

        } else if (gradeIndex == 1) {
            rawResIds = new int[]{R.raw.b, R.raw.p, R.raw.m, R.raw.f,
                    R.raw.d, R.raw.t, R.raw.n, R.raw.l, R.raw.g, R.raw.k,
                    R.raw.h, R.raw.j, R.raw.q, R.raw.x,
                    R.raw.zh, R.raw.ch, R.raw.sh, R.raw.r, R.raw.z, R.raw.c, R.raw.s,
                    R.raw.y, R.raw.w

            };

        } else if (gradeIndex == 2) {
            rawResIds = new int[]{
                    R.raw.zhi, R.raw.chi, R.raw.shi, R.raw.ri,
                    R.raw.zi, R.raw.ci, R.raw.si,
                    R.raw.yi, R.raw.wu, R.raw.yu1,
                    R.raw.ye, R.raw.yue, R.raw.yuan,
                    R.raw.yin, R.raw.yun, R.raw.ying
            };

        } else if (gradeIndex == 3) {
            rawResIds = new int[]{
                    R.raw.hanzi_1, R.raw.hanzi_2, R.raw.hanzi_3, R.raw.hanzi_4, R.raw.hanzi_5, R.raw.hanzi_6,
                    R.raw.hanzi_7, R.raw.hanzi_8, R.raw.hanzi_9, R.raw.hanzi_10, R.raw.hanzi_11, R.raw.hanzi_12,
                    R.raw.hanzi_13, R.raw.hanzi_14, R.raw.hanzi_15, R.raw.hanzi_16, R.raw.hanzi_17, R.raw.hanzi_18,
                    R.raw.hanzi_19, R.raw.hanzi_20, R.raw.hanzi_21, R.raw.hanzi_22, R.raw.hanzi_23, R.raw.hanzi_24,
                    R.raw.hanzi_25, R.raw.hanzi_26, R.raw.hanzi_27, R.raw.hanzi_28, R.raw.hanzi_29, R.raw.hanzi_30,
                    R.raw.hanzi_31, R.raw.hanzi_32, R.raw.hanzi_33, R.raw.hanzi_34, R.raw.hanzi_35, R.raw.hanzi_36,
                    R.raw.hanzi_37, R.raw.hanzi_38, R.raw.hanzi_39, R.raw.hanzi_40, R.raw.hanzi_41, R.raw.hanzi_42,
                    R.raw.hanzi_43, R.raw.hanzi_44, R.raw.hanzi_45, R.raw.hanzi_46, R.raw.hanzi_47, R.raw.hanzi_48,
                    R.raw.hanzi_49, R.raw.hanzi_50, R.raw.hanzi_51, R.raw.hanzi_52, R.raw.hanzi_53, R.raw.hanzi_54,
                    R.raw.hanzi_55, R.raw.hanzi_56, R.raw.hanzi_57, R.raw.hanzi_58, R.raw.hanzi_59, R.raw.hanzi_60,
                    R.raw.hanzi_61, R.raw.hanzi_62, R.raw.hanzi_63, R.raw.hanzi_64, R.raw.hanzi_65, R.raw.hanzi_66,
                    R.raw.hanzi_67, R.raw.hanzi_68, R.raw.hanzi_69, R.raw.hanzi_70, R.raw.hanzi_71, R.raw.hanzi_72,
                    R.raw.hanzi_73, R.raw.hanzi_74, R.raw.hanzi_75, R.raw.hanzi_76, R.raw.hanzi_77, R.raw.hanzi_78,
                    R.raw.hanzi_79, R.raw.hanzi_80, R.raw.hanzi_81, R.raw.hanzi_82, R.raw.hanzi_83, R.raw.hanzi_84,
                    R.raw.hanzi_85, R.raw.hanzi_86, R.raw.hanzi_87, R.raw.hanzi_88, R.raw.hanzi_89, R.raw.hanzi_90,
                    R.raw.hanzi_91, R.raw.hanzi_92, R.raw.hanzi_93, R.raw.hanzi_94, R.raw.hanzi_95, R.raw.hanzi_96,
                    R.raw.hanzi_97, R.raw.hanzi_98, R.raw.hanzi_99, R.raw.hanzi_100, R.raw.hanzi_101, R.raw.hanzi_102,
                    R.raw.hanzi_103, R.raw.hanzi_104, R.raw.hanzi_105, R.raw.hanzi_106, R.raw.hanzi_107, R.raw.hanzi_108
            };

        } else if (gradeIndex == 4) {
            rawResIds = new int[]{
                    R.raw.number_1, R.raw.number_2, R.raw.number_3, R.raw.number_4, R.raw.number_5, R.raw.number_6,
                    R.raw.number_7, R.raw.number_8, R.raw.number_9, R.raw.number_10, R.raw.number_11, R.raw.number_12,
                    R.raw.number_13, R.raw.number_14, R.raw.number_15, R.raw.number_16, R.raw.number_17, R.raw.number_18,
                    R.raw.number_19, R.raw.number_20
            };

        } else if (gradeIndex == 5) {
            rawResIds = new int[]{
                    R.raw.shape_1, R.raw.shape_2, R.raw.shape_3, R.raw.shape_4, R.raw.shape_5,
                    R.raw.shape_6, R.raw.shape_7, R.raw.shape_8, R.raw.shape_9, R.raw.shape_10
            };

        }
        // A gradeIndex outside 0–5 leaves rawResIds null, so this line and the later ones need the
        // extra to be in range.
        pageCount = rawResIds.length;

        // Only the first sound is handed to init, and the callback plays it. This voices the
        // opening page, because the ViewPager doesn't call onPageSelected for the item shown when
        // the adapter is set. Later sounds are loaded one at a time in instantiateItem.
        player.init(this, new int[]{rawResIds[0]}, new LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                player.play(rawResIds[0]);
            }
        });

        // Only page 0 is decoded up front. Its path uses the same naming as instantiateItem:
        // zero-based for grades 0–2 (yunmu_0) and one-based for grades 3–5 (a1).
        pageBitmaps = new Bitmap[rawResIds.length];
        if (gradeIndex == 0) {
            pageBitmaps[0] = AssetLoader.loadBitmap(this, "images/chinese/yunmu_0.bek");
        } else if (gradeIndex == 1) {
            pageBitmaps[0] = AssetLoader.loadBitmap(this, "images/chinese/shengmu_0.bek");
        } else if (gradeIndex == 2) {
            pageBitmaps[0] = AssetLoader.loadBitmap(this, "images/chinese/zhengtiyin_0.bek");

        } else if (gradeIndex == 3) {
            pageBitmaps[0] = AssetLoader.loadBitmap(this, "images/chinese/hanzi/a1.bek");

        } else if (gradeIndex == 4) {
            pageBitmaps[0] = AssetLoader.loadBitmap(this, "images/math/a1.bek");

        } else if (gradeIndex == 5) {
            pageBitmaps[0] = AssetLoader.loadBitmap(this, "images/xingzhuang/a1.bek");

        }

        getResources().getDimensionPixelOffset(R.dimen.padding_bottom);

        // 图片宽度为屏幕宽度的 2/3，高度按图片比例计算
        int ivWidth = (int) (ScreenUtils.getScreenWidth(ChineseWordActivity.this) * 2 / 3f);
        int g_height;
        // Worked example on a 1080 px wide screen: ivWidth is 720. Grades 4 and 5 use an 800:480
        // ratio and get 1200 px; the other grades use 1024:768 and get 960 px.
        if (gradeIndex == 4 || gradeIndex == 5) {
            g_height = (int) (ivWidth * 800 / 480f);
        } else {
            g_height = (int) (ivWidth * 1024 / 768f);
        }
        LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(
                ivWidth,
                g_height);

        // The pager gets the same height as the image but the full width, so the narrower image
        // sits inside each page.
        LinearLayout.LayoutParams vp_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                g_height);
        viewPager.setLayoutParams(vp_params);

        for (int i = 0; i < pageBitmaps.length; i++) {
            // Views are inflated once for every page and kept in pageViews for the life of the
            // activity; the adapter only attaches and detaches them.
            View view = LayoutInflater.from(this).inflate(R.layout.viewpager_item, null, false);
            // The page view's id becomes its position. Its clicks go to onClick, whose
            // non-ImageView branch replays the current sound.
            view.setId(i);
            view.setOnClickListener(this);

            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            iv.setLayoutParams(iv_params);

            pageViews.add(view);
        }

        adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Read on every page change rather than cached, so a change to the preference
                // takes effect on the next swipe.
                int vipLeftDays = PrefsUtil.getInt(
                        ChineseWordActivity.this,
                        "VIP_LEFT_DAYS",
                        0
                );

                // With no VIP days, selecting position 3 or later shows the dialog and animates
                // back to position 2. Returning here leaves currentIndex, the sound and the
                // counter unchanged; the bounce-back selection of page 2 then updates them.
                if (vipLeftDays <= 0 && position > 2) {
                    showVipDialog();
                    viewPager.setCurrentItem(2, true);
                    return;
                }
                currentIndex = position;
                player.play(rawResIds[currentIndex]);
                // The counter is one-based: position 3 of the 24 grade-0 pages shows "[ 4/24 ]".
                indexText.setText("[ " + (currentIndex + 1) + "/" + pageCount + " ]");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Sets the counter for the first page directly, since no selection event fires for it.
        currentIndex = 0;
        indexText.setText("[ " + (currentIndex + 1) + "/" + pageCount + " ]");
        // An empty code id skips all ad setup and leaves bannerContainer null; releaseBanner
        // checks for that.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // 初始化广告容器
            bannerContainer = findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    /* ---------- VIP 弹窗方法 ---------- */
    private void showVipDialog() {
        // Builds the dialog in code: a crown, a title, a subtitle, a rounded card with three
        // benefit rows, then two equal-width buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建自定义布局
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 设置内容居中
        layout.setGravity(Gravity.CENTER);
        // setPadding, setMargins and the corner radii take raw pixels, while setTextSize takes sp.
        // Text therefore scales with the font setting, but the spacing stays the same pixel size
        // on every density.
        layout.setPadding(80, 48, 80, 50);

        // 添加皇冠图标
        TextView crownIcon = new TextView(this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32);
        crownIcon.setGravity(Gravity.CENTER);
        layout.addView(crownIcon);

        // 标题
        TextView title = new TextView(this);
        title.setText(R.string.purchase_vip_tip);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 24, 0, 32);
        layout.addView(title);

        // 副标题
        TextView subtitle = new TextView(this);
        subtitle.setText(R.string.vip_interest_tip);
        subtitle.setTextSize(16);
        subtitle.setTextColor(Color.BLACK);
        subtitle.setGravity(Gravity.LEFT);
        subtitle.setPadding(0, 8, 0, 8);
        layout.addView(subtitle);

        // 创建框框容器
        LinearLayout benefitsCard = new LinearLayout(this);
        benefitsCard.setOrientation(LinearLayout.VERTICAL);

        // 设置框框背景和边框
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        // 圆角
        cardBg.setCornerRadius(30);
        cardBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null)); 
        benefitsCard.setBackground(cardBg);

        // 设置框框内边距和外边距
        benefitsCard.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        cardParams.setMargins(0, 32, 0, 32);
        benefitsCard.setLayoutParams(cardParams);

        // 添加权益列表
        String[][] interests = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] interest : interests) {
            LinearLayout interestRow = new LinearLayout(this);
            interestRow.setOrientation(LinearLayout.HORIZONTAL);
            interestRow.setGravity(Gravity.CENTER_VERTICAL);
            interestRow.setPadding(0, 15, 0, 15);

            // 图标
            TextView icon = new TextView(this);
            icon.setText(interest[0]);
            icon.setTextSize(20);
            icon.setPadding(0, 0, 20, 0);
            interestRow.addView(icon);

            // 文字
            TextView text = new TextView(this);
            text.setText(interest[1]);
            text.setTextSize(20);
            text.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            interestRow.addView(text);

            benefitsCard.addView(interestRow);
        }

        layout.addView(benefitsCard);

        // 按钮容器
        LinearLayout buttonContainer = new LinearLayout(this);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.setPadding(0, 20, 0, 0);
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        buttonContainer.setLayoutParams(buttonContainerParams);

        // 考虑一下按钮
        Button considerButton = new Button(this);
        considerButton.setText(R.string.think_again);
        considerButton.setTextSize(15);
        considerButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));

        GradientDrawable considerBg = new GradientDrawable();
        considerBg.setColor(Color.WHITE);
        considerBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null)); 
        considerBg.setCornerRadius(40);
        considerButton.setBackground(considerBg);
        // Width 0 with weight 1 on both buttons splits the container width evenly between them;
        // the height is a fixed 120 px.
        LinearLayout.LayoutParams considerParams = new LinearLayout.LayoutParams(
                0,
                120);
        considerParams.weight = 1;
        considerParams.setMargins(10, 0, 20, 0);
        considerButton.setLayoutParams(considerParams);
        buttonContainer.addView(considerButton);

        // 立即购买按钮
        Button buyButton = new Button(this);
        buyButton.setText(R.string.purchase_vip_now);
        buyButton.setTextSize(15);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setTypeface(null, Typeface.BOLD);

        // 购买按钮渐变背景
        GradientDrawable buyBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null), 
                        getResources().getColor(R.color.purchase_text_color_2, null)  
                });
        buyBg.setCornerRadius(40);
        buyButton.setBackground(buyBg);

        LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(
                0,
                120
        );
        buyParams.weight = 1;
        buyParams.setMargins(20, 0, 10, 0);
        buyButton.setLayoutParams(buyParams);
        buttonContainer.addView(buyButton);

        layout.addView(buttonContainer);

        builder.setView(layout);
        builder.setCancelable(true);

        // The listeners below are attached after show and capture this local dialog so they can
        // dismiss it.
        AlertDialog dialog = builder.create();
        dialog.show();

        // 设置对话框窗口的圆角背景
        if (dialog.getWindow() != null) {
            // Applied after show, when the window exists, to replace the default dialog frame with
            // the rounded drawable.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 按钮点击事件
        considerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first so the dialog doesn't stay attached while SetActivity opens on
                // top.
                dialog.dismiss();
                // 跳转到设置页面
                startActivity(new Intent(ChineseWordActivity.this, SetActivity.class));
            }
        });
    }
    /* ---------- VIP 弹窗方法结束 ---------- */

    private void bindExpressAd(TTNativeExpressAd ad) {
        // Hooks the express ad. Only render success acts: it swaps whatever the container held for
        // the rendered ad view, and the other callbacks do nothing.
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
        // The dislike callback is attached for every ad, before the early return that limits the
        // download listener to download-type ads.
        setDislikeListener(ad);
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) return;
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes,
                                         String name, String mime) {
                if (!adDownloadActive) {
                    adDownloadActive = true;
                    
                }
            }

            @Override
            public void onDownloadPaused(long total, long cur,
                                         String name, String mime) {
            }

            @Override
            public void onDownloadFailed(long total, long cur,
                                         String name, String mime) {
            }

            @Override
            public void onInstalled(String name, String mime) {
            }

            @Override
            public void onDownloadFinished(long total, String name, String mime) {
            }
        });
    }

    private void setDislikeListener(TTNativeExpressAd ad) {
        ad.setDislikeCallback(ChineseWordActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int idx, String reason, boolean enforce) {
                
                // Choosing a dislike reason removes the banner, and nothing is loaded to replace
                // it.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Clears the container and destroys the fallback banner, nulling it so createBannerView would
     * build a fresh one. The express ad is destroyed separately in onDestroy.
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
     * Returns the existing fallback banner if one was made. Otherwise it creates one with
     * AdConfig.gdtBannerPosId and adds it to the container at the size from
     * createBannerLayoutParams; the caller then starts loading with loadAD.
     */
    private UnifiedBannerView createBannerView() {

        String posId = AdConfig.gdtBannerPosId;

// 如果已存在，直接复用

        if (bannerView != null) {

            return bannerView;

        }

        if (bannerView != null) {

            bannerContainer.removeView(bannerView);

            bannerView.destroy();

        }

        // Every UnifiedBannerADListener callback is empty, so a fallback that finds no ad leaves
        // the container blank.
        bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {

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

            @Override

            public void onNoAD(AdError adError) {

            }

        });

        bannerContainer.addView(bannerView, createBannerLayoutParams());

        return bannerView;

    }
    /* ---------- 横幅广告 ---------- */

    private FrameLayout.LayoutParams createBannerLayoutParams() {

        // Height is the screen width divided by 6.4, capped by max_banner_height, and width is 6.4
        // times that height. On a 1080 px screen with a larger cap this gives 1080 × 168 px; a
        // lower cap shrinks both sides and keeps the 6.4:1 shape.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        float rawMax = getResources().getDimension(R.dimen.max_banner_height);

        // 横幅宽高比为 6.4:1
        float height = Math.min(dm.widthPixels / 6.4f, rawMax);

        return new FrameLayout.LayoutParams((int) (6.4f * height), (int) height);

    }
    /**
     * Requests one express banner with the same 6.4:1 shape as the fallback, but in dp, because
     * setExpressViewAcceptedSize takes dp.
     */
    private void loadExpressAd(String codeId) {
        
        bannerContainer.removeAllViews();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        float rawMax = getResources().getDimension(R.dimen.max_banner_height);

        // Example: a 1080 px width at density 3 gives 168.75 px, which is 56.25 dp high and 360 dp
        // wide after the 6.4 factor.
        float heightDp = Math.min(dm.widthPixels / 6.4f, rawMax) / dm.density;

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(6.4f * heightDp, heightDp)
                .setImageAcceptedSize(640, 100)
                .build();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                
                
                // On a load error the container is cleared, and the UnifiedBannerView fallback is
                // created or reused and loaded in its place.
                bannerContainer.removeAllViews();
                createBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result leaves the container as it was cleared at the start of this
                // method, with no fallback.
                if (list == null || list.size() == 0) return;
                // Only the first ad is used, matching the single ad requested by setAdCount(1).
                expressAd = list.get(0);
                // The interval is in milliseconds, so 30 * 1000 is 30 seconds between carousel
                // slides.
                expressAd.setSlideIntervalTime(30 * 1000);
                // Listeners are bound before render, so onRenderSuccess is in place to attach the
                // view when rendering completes.
                bindExpressAd(expressAd);
                lastAdShownTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }

    /**
     * Plays a short effect from the application's shared pool, skipping unknown keys and a stored
     * id of 0. The arguments are full left and right volume, priority 0, no loop and normal rate.
     */
    public void playSound(String key) {
        if (soundIds.containsKey(key)) {
            int soundId = soundIds.get(key);
            if (soundId != 0) {
                soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so the right-arrow callback sees the value as it was at the
        // moment of the click.
        int vipLeftDays = PrefsUtil.getInt(
                ChineseWordActivity.this,
                "VIP_LEFT_DAYS",
                0
        );
        // The click effect plays for every click, including ones the guard then handles.
        playSound("CLICK_RAW");

        if (v instanceof ImageView) {
            switch (v.getId()) {
                case R.id.iv_back:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            
                            ChineseWordActivity.this.onBackPressed();
                        }
                    });
                    break;

                case R.id.iv_left:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // Decrements, then clamps. At page 0 the index returns to 0 and a
                            // toast shows; otherwise setCurrentItem triggers onPageSelected, which
                            // plays the new page's sound.
                            currentIndex--;
                            if (currentIndex < 0) {
                                currentIndex = 0;
                                Toast.makeText(ChineseWordActivity.this, R.string.first_pic, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            viewPager.setCurrentItem(currentIndex);
                        }
                    });
                    break;

                case R.id.iv_play:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // Replays the sound of the page tracked by currentIndex without
                            // changing pages.
                            player.play(rawResIds[currentIndex]);
                        }
                    });
                    break;

                case R.id.iv_right:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // Blocks only from index 3 onward. From index 2 the step to 3 goes
                            // ahead; onPageSelected then shows the dialog and moves back to 2,
                            // which resets currentIndex.
                            if (vipLeftDays <= 0 && currentIndex > 2) {
                                showVipDialog();
                                return;
                            }
                            currentIndex++;
                            // On the last page, for example index 23 of 24, the increment to 24 is
                            // undone and a toast shows instead of moving.
                            if (currentIndex >= rawResIds.length) {
                                currentIndex = rawResIds.length - 1;
                                Toast.makeText(ChineseWordActivity.this, R.string.last_pic, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            viewPager.setCurrentItem(currentIndex);
                        }
                    });
                    break;

                default:
                    break;
            }
        } else {
            // 点击页面图片时播放当前读音
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    // Tapping a page image replays the sound for currentIndex, which matches the
                    // selected page.
                    player.play(rawResIds[currentIndex]);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad views are released first, then the sound player, then the cached bitmaps. Each bitmap
        // is recycled and its slot cleared, and finally the array reference is nulled.
        releaseBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (player != null) {
            player.release();
            player = null;
        }

        if (pageBitmaps != null) {
            for (int i = 0; i < pageBitmaps.length; i++) {
                if (pageBitmaps[i] != null) {
                    pageBitmaps[i].recycle();
                    pageBitmaps[i] = null;
                }
            }
            pageBitmaps = null;
        }
    }

    /**
     * Pages are the prebuilt views in pageViews, so instantiateItem returns the view itself and
     * isViewFromObject compares by identity.
     */
    private class PageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in pageViews and its bitmap stays cached in
            // pageBitmaps, so revisiting the page reuses both.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count equals rawResIds.length, because onCreate inflates one view per slot of
            // the same-length bitmap array.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // Loads the page's sound when the pager creates the page, including neighbours it
            // prepares offscreen, before the page is selected and played.
            player.load(rawResIds[position]);

            // Each bitmap is loaded once per page. Grades 0–2 use the zero-based position (grade
            // 0, position 5 → "images/chinese/yunmu_5.bek"); grades 3–5 add one (grade 3, position
            // 0 → "images/chinese/hanzi/a1.bek").
            if (gradeIndex == 0) {
                if (pageBitmaps[position] == null) {
                    String fileName = "images/chinese/yunmu_" + position + ".bek";
                    pageBitmaps[position] = AssetLoader.loadBitmap(ChineseWordActivity.this, fileName);
                }
            } else if (gradeIndex == 1) {
                if (pageBitmaps[position] == null) {
                    String fileName = "images/chinese/shengmu_" + position + ".bek";
                    pageBitmaps[position] = AssetLoader.loadBitmap(ChineseWordActivity.this, fileName);
                }

            } else if (gradeIndex == 2) {
                if (pageBitmaps[position] == null) {
                    String fileName = "images/chinese/zhengtiyin_" + position + ".bek";
                    pageBitmaps[position] = AssetLoader.loadBitmap(ChineseWordActivity.this, fileName);
                }
            } else if (gradeIndex == 3) {
                if (pageBitmaps[position] == null) {
                    String fileName = "images/chinese/hanzi/a" + (position + 1) + ".bek";
                    pageBitmaps[position] = AssetLoader.loadBitmap(ChineseWordActivity.this, fileName);
                }
            } else if (gradeIndex == 4) {
                if (pageBitmaps[position] == null) {
                    String fileName = "images/math/a" + (position + 1) + ".bek";
                    pageBitmaps[position] = AssetLoader.loadBitmap(ChineseWordActivity.this, fileName);
                }
            } else if (gradeIndex == 5) {
                if (pageBitmaps[position] == null) {
                    String fileName = "images/xingzhuang/a" + (position + 1) + ".bek";
                    pageBitmaps[position] = AssetLoader.loadBitmap(ChineseWordActivity.this, fileName);
                }
            }
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            iv.setImageBitmap(pageBitmaps[position]);
            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
