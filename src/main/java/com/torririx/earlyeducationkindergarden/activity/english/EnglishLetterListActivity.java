/*
 * Shows the alphabet as one swipeable page per letter, plays each letter's recorded clip, limits
 * non-members to the first three pages, and fills a banner slot with an ad. onCreate builds every
 * page in code, fixes the pager's height, prepares the sounds, and installs a page listener and an
 * adapter; the buttons all route through onClick. The page listener and onClick share
 * currentIndex, so play, previous and next always act on the page the listener last accepted. For
 * the ad, loadExpressAd requests a template banner, bindExpressAd attaches callbacks, and render
 * puts the view into bannerContainer; on a load error createBannerView supplies a second banner
 * type. onDestroy tears down both banners and the sound player.
 */
package com.torririx.earlyeducationkindergarden.activity.english;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import ad.AdManager;
import adapter.LetterPagerAdapter;
import config.AdConfig;
import listener.ClickCallback;
import listener.LevelSelectListener;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;
import util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so the back, play, previous and next buttons share one onClick,
 * which dispatches on the clicked view's id.
 */
public class EnglishLetterListActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager letterPager;
    /**
     * Zero-based index of the page last accepted by the page listener or moved to by the buttons;
     * play, previous and next all read it, so it must stay in step with the pager.
     */
    private int currentIndex;
    /**
     * Read from the letter_lower string array; its length sets the page count, the "/N ]" total on
     * each page and the size of soundResIds.
     */
    private String[] letters;
    private SoundPool soundPool;
    /**
     * Sound ids keyed by name, taken from the application object; this activity only adds the
     * CLICK_RAW entry.
     */
    private Map<String, Integer> soundIds;
    private EarlyEducationApp app;
    /**
     * Raw resource ids parallel to letters: entry i is the clip played for page i.
     */
    private int[] soundResIds;
    private SoundPlayer soundPlayer;
    private TTAdNative adNative;
    /**
     * Last template banner from the load callback, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd expressAd;
    private NativeExpressADView expressView;
    /**
     * Second-choice banner, created lazily by createBannerView and reused until clearBanner
     * destroys it and sets it back to null.
     */
    private UnifiedBannerView bannerView;
    /**
     * Host for whichever banner is showing; it is looked up only when a banner code id is
     * configured and stays null otherwise, which is why clearBanner checks it.
     */
    private ViewGroup bannerContainer;
    // 是否已开始下载
    private boolean downloadStarted = false;
    /**
     * 最近一次广告加载成功的时间戳
     */
    private long lastAdShownTime;

    /**
     * Requests one template banner at the 640:100 ratio. The height is the smaller of screen width
     * / 6.4 and max_banner_height, both in pixels, then converted to dp. Example: a 1080 px wide
     * screen at density 3 with a 300 px cap gives min(168.75, 300) = 168.75 px, which is 56.25 dp,
     * so the slot asks for 360 x 56.25 dp.
     */
    private void loadExpressAd(String csjBannerId) {
        // Clears any earlier banner so a reload never stacks views in the container.
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        float expectedHeightDp =
                Math.min((displayMetrics.widthPixels / 6.4F), maxBannerHeight);
        expectedHeightDp /= displayMetrics.density;
        AdSlot adSlot =
                new AdSlot.Builder()
                        .setCodeId(csjBannerId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        // 模板Banner广告，传入期望view的尺寸（根据规定尺寸640x100由高度获得宽度）
                        .setExpressViewAcceptedSize(6.4F * expectedHeightDp, expectedHeightDp)
                        .setImageAcceptedSize(640, 100)
                        .build();
        // 加载模板Banner广告
        adNative.loadBannerExpressAd(
                adSlot,
                new TTAdNative.NativeExpressAdListener() {
                    // 加载失败回调
                    @Override
                    public void onError(int code, String message) {
                        // On failure the container is emptied, then the second banner type is
                        // created (or the cached one reused) and told to load, so the slot can
                        // still be filled.
                        bannerContainer.removeAllViews();
                        // 广告加载失败，可尝试加载优量汇Banner广告
                        createBannerView().loadAD();
                    }

                    // 加载成功回调
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty result ends here, leaving the container empty and
                        // requesting no other banner.
                        if (ads == null || ads.size() == 0) {
                            return;
                        }
                        // Only the first ad is used, matching setAdCount(1).
                        expressAd = ads.get(0);
                        // 设置轮播的时间间隔
                        expressAd.setSlideIntervalTime(30 * 1000);
                        // Callbacks are attached before render() so the render-success handler
                        // that inserts the view is in place when rendering finishes.
                        bindExpressAd(expressAd);
                        // Recorded when the ad is loaded and handed to render, before rendering
                        // has succeeded.
                        lastAdShownTime = System.currentTimeMillis();
                        expressAd.render();
                    }
                });
    }

    /**
     * Attaches render, dislike and, for one interaction type, download callbacks to the ad; of
     * these, only render success and a dislike selection change the UI.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(
                new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // 模板渲染成功的回调
                        bannerContainer.removeAllViews();
                        // The rendered view replaces whatever the container held, so repeated
                        // renders never show two banners at once.
                        bannerContainer.addView(view);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }
                });
        // The dislike callback is bound for every ad, before the interaction-type check that can
        // return early.
        bindDislikeCallback(ad);
        // 仅下载类广告需要设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(
                new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Set on the first progress report; later reports leave it true.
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
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
    }

    /**
     * Registers a dislike callback tied to this activity; choosing any reason empties the banner
     * container, and no other ad is requested to take its place.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(
                this,
                new TTAdDislike.DislikeInteractionCallback() {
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
     * Empties the container and destroys the second banner type, nulling the field so a later
     * createBannerView would build a fresh view.
     */
    private void clearBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Returns the cached banner if one exists; otherwise builds a UnifiedBannerView for
     * AdConfig.gdtBannerPosId with empty callbacks and adds it to the container. bannerContainer
     * must already be set, as it is on the load-error path.
     */
    private UnifiedBannerView createBannerView() {
        String gdtBannerId = AdConfig.gdtBannerPosId;
        if (bannerView != null) {
            return bannerView;
        }
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView =
                new UnifiedBannerView(
                        this,
                        gdtBannerId,
                        new UnifiedBannerADListener() {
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
        // The view is added here, before the caller's loadAD, so it takes its laid-out size while
        // the ad is still loading.
        bannerContainer.addView(bannerView, bannerLayoutParams());
        return bannerView;
    }

    /**
     * Sizes that banner in pixels at 6.4:1. The height is min(screen width / 6.4,
     * max_banner_height): with a 1080 px screen and a 300 px cap that is 168.75, giving (int)
     * 1080.0 = 1080 wide by (int) 168.75 = 168 high. Unlike loadExpressAd, no dp conversion is
     * applied.
     */
    private FrameLayout.LayoutParams bannerLayoutParams() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float expectedHeight = getResources().getDimension(R.dimen.max_banner_height);
        float expectedWidth =
                Math.min((displayMetrics.widthPixels / 6.4F), expectedHeight);
        // 根据规定尺寸（640x100）获得长宽比
        return new FrameLayout.LayoutParams(
                (int) (expectedWidth * 6.4F), (int) (expectedWidth));
    }

    /**
     * Builds one page per letter, fixes the pager height, prepares sounds, installs the page gate
     * and adapter, then starts the banner request if a code id is configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_list);

        RelativeLayout rootView = this.findViewById(R.id.rl_root);
        rootView.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        // 返回键
        ImageView ivBack = this.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        // 发音键
        ImageButton ibPlay = this.findViewById(R.id.ib_play);
        ibPlay.setOnClickListener(this);
        // 前一张按钮
        ImageButton ibLast = this.findViewById(R.id.ib_last);
        ibLast.setOnClickListener(this);
        // 后一张按钮
        ImageButton ibNext = this.findViewById(R.id.ib_next);
        ibNext.setOnClickListener(this);

        letterPager = this.findViewById(R.id.viewPager);

        // letters has to be read before the page loop and initSoundResIds, and soundIds before the
        // CLICK_RAW check below.
        this.letters = this.getResources().getStringArray(R.array.letter_lower);
        this.app = (EarlyEducationApp) this.getApplication();
        this.soundPool = app.getSoundPool();
        this.soundIds = app.getSoundMap();

        // 适配
        ScreenUtils.adapt(this);

        ArrayList<View> views = new ArrayList<>();

        // These variables are declared once and reassigned on each pass, but every pass creates
        // new view objects, so no two pages share a view.
        LinearLayout layout = null;
        LinearLayout letterLayout = null;
        LinearLayout countLayout = null;
        TextView tvLetter = null;
        TextView tvLetterLowerCase = null;
        TextView tvCount = null;
        TextView tvTotal = null;
        TextView tvLeftBracket = null;
        LinearLayout.LayoutParams letterLayoutParams = null;
        // Each pass builds a vertical page: a row with a capital and a lowercase TextView, then a
        // row reading " [ ", count, "/N ]". Only the brackets and the total get text here; the
        // letter and count TextViews get ids instead.
        for (int i = 0; i < this.letters.length; i++) {
            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            // 字母的父View
            letterLayout = new LinearLayout(this);
            letterLayout.setOrientation(LinearLayout.HORIZONTAL);

            tvLetter = new TextView(this);
            // Sizes use COMPLEX_UNIT_PX because getDimension already returns pixels; passing them
            // as sp would scale them a second time.
            tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (getResources().getDimension(R.dimen.english_letter_tv_capital_size)));
            tvLetter.setTextColor(this.getResources().getColor(android.R.color.black));
            // The same ids repeat on every page, so a lookup by id must start from a single page's
            // layout to reach that page's view.
            tvLetter.setId(R.id.tv_1);

            tvLetterLowerCase = new TextView(this);
            tvLetterLowerCase.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (getResources().getDimension(R.dimen.english_letter_tv_lowcase_size)));
            tvLetterLowerCase.setTextColor(this.getResources().getColor(android.R.color.black));
            tvLetterLowerCase.setId(R.id.tvLowwercase);

            letterLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            letterLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            letterLayout.setLayoutParams(letterLayoutParams);

            letterLayout.addView(tvLetter);
            letterLayout.addView(tvLetterLowerCase);

            // 顺序的父View
            countLayout = new LinearLayout(this);
            countLayout.setOrientation(LinearLayout.HORIZONTAL);
            countLayout.setId(R.id.ll_root);

            tvLeftBracket = new TextView(this);
            tvLeftBracket.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (getResources().getDimension(R.dimen.english_letter_tv_index_size)));
            tvLeftBracket.setTextColor(getResources().getColor(android.R.color.black));
            tvLeftBracket.setText(" [ ");

            tvCount = new TextView(this);
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (getResources().getDimension(R.dimen.english_letter_tv_index_size)));
            tvCount.setTextColor(Color.RED);
            tvCount.setId(R.id.tv_2);

            tvTotal = new TextView(this);
            tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (getResources().getDimension(R.dimen.english_letter_tv_index_size)));
            tvTotal.setTextColor(getResources().getColor(android.R.color.black));
            // With 26 letters each page shows "/26 ]" after the red count.
            tvTotal.setText("/" + letters.length + " ]");

            countLayout.addView(tvLeftBracket);
            countLayout.addView(tvCount);
            countLayout.addView(tvTotal);

            // A new params object is needed because letterLayout still holds the previous one;
            // changing that one would also give the letter row this top margin.
            letterLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            letterLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            letterLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
            countLayout.setLayoutParams(letterLayoutParams);

            layout.addView(letterLayout);
            layout.addView(countLayout);

            views.add(layout);
        }

        // 设置高度
        int height = (int) (getResources().getDimensionPixelOffset(R.dimen.english_letter_tv_capital_size) +
                getResources().getDimensionPixelOffset(R.dimen.english_letter_tv_lowcase_size) + getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin) +
                getResources().getDimensionPixelOffset(R.dimen.english_letter_tv_index_size));
        // The height sums the capital, lowercase and index text sizes plus the vertical margin,
        // all as pixel offsets, as an estimate of one page's two rows; the pager gets this fixed
        // height and is centered in the root.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        letterPager.setLayoutParams(rlParams);

        // 点击音效
        if (!soundIds.containsKey("CLICK_RAW")
                || soundIds.get("CLICK_RAW") == 0) {
            // The click sound is loaded only when its key is missing or stored as 0, so an id
            // already in the map is reused; onClick plays it by this key through the application
            // object.
            soundIds.put("CLICK_RAW", soundPool.load(this,
                    R.raw.click, 1));
        }

        // Must run before the adapter and soundPlayer.init, both of which read soundResIds.
        initSoundResIds();
        // Created before the adapter because the adapter is handed this instance.
        this.soundPlayer = new SoundPlayer();

        this.letterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Members (VIP_LEFT_DAYS > 0) can reach any page; others only pages 0 to 2. When a
                // non-member reaches page 3, the dialog opens and the pager animates back to page
                // 2, which fires this listener again with 2, resetting currentIndex to 2 and
                // playing that clip.
                int leftMemberDays = PrefsUtil.getInt(EnglishLetterListActivity.this, "VIP_LEFT_DAYS", 0);
                if (leftMemberDays > 0 || i <= 2) {
                    currentIndex = i;
                    // currentIndex is updated before playback so the play button replays the page
                    // now showing.
                    soundPlayer.play(soundResIds[i]);
                } else {
                    showVipDialog();
                    letterPager.setCurrentItem(2, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The adapter receives the prebuilt pages together with the sound objects, letters and
        // clip ids.
        LetterPagerAdapter adapter = new LetterPagerAdapter(views, soundPlayer, soundPool, soundIds, letters, this, soundResIds);
        this.letterPager.setAdapter(adapter);

        // The callback given to init replays the first letter's clip whatever level value it
        // receives.
        this.soundPlayer.init(this, new int[]{soundResIds[0]}, new LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                soundPlayer.play(soundResIds[0]);
            }
        });

        // 广告
        String pid = AdConfig.ttBannerCodeId;
        // With an empty code id no banner work happens, and bannerContainer and adNative stay
        // null.
        if (!TextUtils.isEmpty(pid)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            // bannerContainer is set before loadExpressAd because that method clears it first.
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(pid);
        }
    }

    /**
     * Fills clip ids at fixed indexes 0 to 25, so letter_lower must hold at least 26 entries or
     * this throws ArrayIndexOutOfBoundsException; entries past index 25 keep resource id 0.
     */
    private void initSoundResIds() {
        this.soundResIds = new int[this.letters.length];
        soundResIds[0] = R.raw.letter_a;
        soundResIds[1] = R.raw.letter_b;
        soundResIds[2] = R.raw.letter_c;
        soundResIds[3] = R.raw.letter_d;
        soundResIds[4] = R.raw.letter_e;
        soundResIds[5] = R.raw.letter_f;
        soundResIds[6] = R.raw.letter_g;
        soundResIds[7] = R.raw.letter_h;
        soundResIds[8] = R.raw.letter_i;
        soundResIds[9] = R.raw.letter_j;
        soundResIds[10] = R.raw.letter_k;
        soundResIds[11] = R.raw.letter_l;
        soundResIds[12] = R.raw.letter_m;
        soundResIds[13] = R.raw.letter_n;
        soundResIds[14] = R.raw.letter_o;
        soundResIds[15] = R.raw.letter_p;
        soundResIds[16] = R.raw.letter_q;
        soundResIds[17] = R.raw.letter_r;
        soundResIds[18] = R.raw.letter_s;
        soundResIds[19] = R.raw.letter_t;
        soundResIds[20] = R.raw.letter_u;
        soundResIds[21] = R.raw.letter_v;
        soundResIds[22] = R.raw.letter_w;
        soundResIds[23] = R.raw.letter_x;
        soundResIds[24] = R.raw.letter_y;
        soundResIds[25] = R.raw.letter_z;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The id is copied into a final local so the guarded callback can switch on it later.
        final int _id_ = v.getId();
        // Membership days are read once per click, before the guard, and captured by the callback.
        int vipLeftDays = PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0);

        // 播放点击音效
        this.app.playSound("CLICK_RAW");
        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public void onClick() {
                switch (_id_) {
                    case R.id.iv_back:
                        onBackPressed();
                        break;
                    case R.id.ib_play:
                        soundPlayer.play(soundResIds[currentIndex]);
                        break;
                    case R.id.ib_last:
                        // On the first page a toast appears and the index stays 0.
                        if (currentIndex <= 0) {
                            Toast.makeText(EnglishLetterListActivity.this, R.string.first_pic, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        currentIndex--;
                        letterPager.setCurrentItem(currentIndex, true);
                        break;
                    case R.id.ib_next:
                        // For a non-member, next at index 3 or higher opens the dialog and
                        // returns. At index 2 it passes, moves to 3, and the page listener then
                        // opens the dialog and returns the pager to page 2.
                        if (vipLeftDays <= 0 && currentIndex > 2) {
                            showVipDialog();
                            return;
                        }
                        // On the last page, index letters.length - 1, a toast appears instead of
                        // moving.
                        if (currentIndex >= letters.length - 1) {
                            Toast.makeText(EnglishLetterListActivity.this, R.string.last_pic, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The index is advanced before setCurrentItem; the page listener then sets
                        // it again, either to the same value or to 2 when gated.
                        currentIndex++;
                        letterPager.setCurrentItem(currentIndex, true);
                        break;
                }
            }
        });
    }

    /**
     * 展示购买会员弹窗，使用Android的AlertDialog和自定义View展示会员权益，
     * 并包含“再想想”和“立即购买”两个按钮。
     */
    private void showVipDialog() {
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Padding and margin values in this dialog are raw pixels, while the setTextSize(float)
        // values are sp.
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);

        // 皇冠图标
        TextView crownIcon = new TextView(this);
        crownIcon.setText("👑");
        crownIcon.setTextSize(32);
        crownIcon.setGravity(Gravity.CENTER);
        mainLayout.addView(crownIcon);

        // 标题
        TextView titleText = new TextView(this);
        titleText.setText(R.string.purchase_vip_tip);
        titleText.setTextSize(20);
        titleText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setPadding(0, 24, 0, 32);
        mainLayout.addView(titleText);

        // 描述文本
        TextView descText = new TextView(this);
        descText.setText(R.string.vip_interest_tip);
        descText.setTextSize(16);
        descText.setTextColor(Color.BLACK);
        descText.setGravity(Gravity.LEFT);
        descText.setPadding(0, 8, 0, 8);
        mainLayout.addView(descText);

        // 应用权益描述的背景卡片
        LinearLayout featureCard = new LinearLayout(this);
        featureCard.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardBg.setCornerRadius(30);
        cardBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        featureCard.setBackground(cardBg);
        featureCard.setPadding(40, 30, 40, 30);

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        cardParams.setMargins(0, 32, 0, 32);
        featureCard.setLayoutParams(cardParams);

        // 应用权益描述列表
        String[][] features = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] feature : features) {
            LinearLayout featureItem = new LinearLayout(this);
            featureItem.setOrientation(LinearLayout.HORIZONTAL);
            featureItem.setGravity(Gravity.CENTER_VERTICAL);
            featureItem.setPadding(0, 15, 0, 15);

            TextView iconView = new TextView(this);
            iconView.setText(feature[0]);
            iconView.setTextSize(20);
            iconView.setPadding(0, 0, 20, 0);
            featureItem.addView(iconView);

            TextView featureText = new TextView(this);
            featureText.setText(feature[1]);
            featureText.setTextSize(20);
            featureText.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            featureItem.addView(featureText);

            featureCard.addView(featureItem);
        }
        mainLayout.addView(featureCard);

        // 按钮区域
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        buttonLayout.setLayoutParams(btnLayoutParams);

        // "再想想"按钮 - 白色背景
        Button thinkButton = new Button(this);
        thinkButton.setText(R.string.think_again);
        thinkButton.setTextSize(15);
        thinkButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));

        GradientDrawable thinkButtonBg = new GradientDrawable();
        thinkButtonBg.setColor(Color.WHITE); // 白色背景
        thinkButtonBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null)); // 边框颜色
        thinkButtonBg.setCornerRadius(40);
        thinkButton.setBackground(thinkButtonBg);

        // Zero width with weight 1 on both buttons splits the row evenly between them.
        LinearLayout.LayoutParams thinkBtnParams = new LinearLayout.LayoutParams(0, 120, 1);
        thinkBtnParams.setMargins(10, 0, 20, 0);
        thinkButton.setLayoutParams(thinkBtnParams);
        buttonLayout.addView(thinkButton);

        // "立即购买"按钮 - 渐变背景
        Button buyButton = new Button(this);
        buyButton.setText(R.string.purchase_vip_now);
        buyButton.setTextSize(15);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setTypeface(null, Typeface.BOLD);

        GradientDrawable buyButtonBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                }
        );
        buyButtonBg.setCornerRadius(40);
        buyButton.setBackground(buyButtonBg);

        LinearLayout.LayoutParams buyBtnParams = new LinearLayout.LayoutParams(0, 120, 1);
        buyBtnParams.setMargins(20, 0, 10, 0);
        buyButton.setLayoutParams(buyBtnParams);
        buttonLayout.addView(buyButton);

        mainLayout.addView(buttonLayout);

        builder.setView(mainLayout);
        builder.setCancelable(true);
        // The dialog is created before the button listeners are set because both lambdas capture
        // it to dismiss it.
        AlertDialog dialog = builder.create();
        dialog.show();

        // After show() the window background is replaced with the rounded drawable; the null check
        // covers a dialog that has no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 按钮点击事件
        thinkButton.setOnClickListener(v -> dialog.dismiss());
        buyButton.setOnClickListener(v -> {
            dialog.dismiss();
            // Buying closes the dialog and opens SetActivity; "think again" only dismisses it,
            // leaving the pager where the gate left it.
            startActivity(new Intent(this, SetActivity.class));
        });
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy the banners, the template ad and the sound player are released;
        // soundPlayer is nulled so a second pass skips its release.
        super.onDestroy();
        clearBanner();
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (expressView != null) {
            expressView.destroy();
        }
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
    }
}
