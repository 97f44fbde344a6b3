/*
 * Shows a swipeable picture book of animals for one category, chosen from intent extras, with a
 * ViewPager of pre-inflated pages, a dot row and an "n/total" label kept in step with the shared
 * currentIndex. Each page change or tap plays the spoken name from an asset copied once into
 * internal storage, while a SoundPlayer plays the matching raw clip. Without a positive
 * VIP_LEFT_DAYS value the user is held to the first three pages and shown a purchase dialog. A
 * banner is loaded through TTAdNative when a code id is configured, with UnifiedBannerView as the
 * fallback, and onDestroy releases the player, sound pool and both ad views.
 */
package com.torririx.earlyeducationkindergarden.activity.animal;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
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

import listener.ClickCallback;
import listener.LevelSelectListener;
import config.AdConfig;
import ad.AdManager;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;
import util.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that is its own click listener for the back arrow, page images and the five card
 * buttons; onClick dispatches on view type and id.
 */
public class AnimalsActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Zero-based page shown, shared by the page listener and the prev/next/speak handlers to index
	 * audioPaths and rawResIds.
	 */
	private int currentIndex = 0;
	private TTNativeExpressAd nativeExpressAd;
	private MediaPlayer mediaPlayer;
	private NativeExpressADView nativeExpressView;
	/**
	 * Timestamp taken just before render() is called on the loaded express ad; nothing in this
	 * class reads it.
	 */
	private long lastRenderTime;
	/**
	 * Flips to true on the first onDownloadActive callback and never resets.
	 */
	private boolean downloadStarted = false;
	private ViewPager viewPager;
	private TextView pageIndicator;
	private TTAdNative adNative;
	private ViewGroup bannerContainer;

	private UnifiedBannerView unifiedBanner;

	/**
	 * Fits a 6.4:1 banner to the screen width, capped by the max_banner_height dimen; e.g. a
	 * 1080px-wide screen gives 1080 / 6.4 = 168.75px, and if the dimen resolves to 150px the
	 * height becomes 150 and the width 960.
	 */
	private FrameLayout.LayoutParams buildBannerLayoutParams() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 最大高度取自 dimens，横幅比例 6.4:1
		float maxScreenHeightPx = getResources().getDimension(R.dimen.max_banner_height);
		float adHeightPx = Math.min(dm.widthPixels / 6.4f,  maxScreenHeightPx) ;
		float bannerWidthPx = adHeightPx * 6.4f;
		return new FrameLayout.LayoutParams((int) bannerWidthPx, (int) adHeightPx);
	}

	/**
	 * Clears the container, then requests one express banner sized with the same 6.4:1 rule as
	 * buildBannerLayoutParams but given in dp; at density 3 a 168.75px height becomes 56.25dp and
	 * the width 360dp.
	 */
	private void loadBannerAd(String bannerId) {
		bannerContainer.removeAllViews();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float maxScreenHeightPx = getResources().getDimension(R.dimen.max_banner_height);
		float adHeightPx = Math.min(dm.widthPixels / 6.4f, maxScreenHeightPx);
		float adHeightDp = adHeightPx/dm.density;
		float adWidthDp = 6.4f * adHeightDp;

		AdSlot slot = new AdSlot.Builder()
				.setCodeId(bannerId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(adWidthDp, adHeightDp)
				.setImageAcceptedSize(640, 100)
				.build();

		// The result arrives asynchronously through this listener; an error switches to the
		// UnifiedBannerView path instead of retrying.
		adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				// 穿山甲加载失败：切换广点通
				bannerContainer.removeAllViews();
				// createBannerView returns the existing view if one was already made, so repeated
				// errors reload the same banner instead of stacking views.
				createBannerView().loadAD();
			}
			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty result leaves the container empty, with no fallback.
				if (ads == null || ads.size() == 0) return;
				nativeExpressAd = ads.get(0);
				// Lets the SDK rotate creatives every 30 seconds (the argument is in
				// milliseconds).
				nativeExpressAd.setSlideIntervalTime(30 * 1000);
				// Listeners are bound before render() so that onRenderSuccess can insert the
				// rendered view into the container.
				bindExpressAd(nativeExpressAd);
				lastRenderTime = System.currentTimeMillis();
				nativeExpressAd.render();
			}
		});
	}

	/**
	 * Parallel to names, imagePaths and audioPaths; entry i of each array belongs to page i, and
	 * all four are filled in onCreate.
	 */
	private int[] rawResIds; // 音频资源ID数组
	private String[] names; // 动物名称数组
	private String[] imagePaths; // 图片路径数组
	private String[] audioPaths; // 音频路径数组

	/**
	 * Ensures the named clip exists as <name>.mp3 in getFilesDir(), copying it from the .cwd asset
	 * on first use, then reloads the shared MediaPlayer; start() is not called here, and the
	 * OnPreparedListener set in onCreate is the only place playback starts. Any exception is only
	 * printed.
	 */
	private void playAudio(String audioName) {
		try {
			// 构建目标复制路径（最终要写入的位置）
			String targetPath = getFilesDir().getAbsolutePath() +
					File.separator + audioName +".mp3";
			// Once copied, the file is reused on later calls, so the asset copy runs at most once
			// per clip while the file remains.
			File targetFile = new File(targetPath);
			// 检查目标文件是否不存在，不存在则复制
			if (!targetFile.exists()) {

				String sourceAssetPath = "audio/animal_name/" + audioName + ".cwd";
				AssetCopier.copy(this, sourceAssetPath, audioName +".mp3");
			}
			// 播放目标文件
			mediaPlayer.reset();
			// reset() above returns the player to its idle state, which a second setDataSource
			// needs when a clip is already loaded or playing.
			mediaPlayer.setDataSource(targetPath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the short per-animal raw sounds; it is primed in onCreate, loaded page by page in the
	 * adapter and played by the ll_yield card.
	 */
	private SoundPlayer soundPool; // 音频池

	/**
	 * Builds the purchase prompt in code: a crown line, a title, a benefit card with three
	 * icon-and-text rows, and two equal-width buttons; "think again" only dismisses, while the
	 * purchase button dismisses and opens SetActivity.
	 */
	private void showVipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 创建自定义布局
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(80, 48, 80, 50);

		// 设置皇冠图标
		TextView crownIcon = new TextView(this);
		crownIcon.setText("\uD83D\uDC51");
		crownIcon.setTextSize(32);
		crownIcon.setGravity(Gravity.CENTER);
		layout.addView(crownIcon);

		// 设置标题
		TextView titleText = new TextView(this);
		titleText.setText(R.string.purchase_vip_tip);
		titleText.setTextSize(20);
		titleText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTypeface(null, Typeface.BOLD);
		titleText.setPadding(0, 24, 0, 32);
		layout.addView(titleText);

		// 设置vip权益文案
		TextView interestTopTipText = new TextView(this);
		interestTopTipText.setText(R.string.vip_interest_tip);
		interestTopTipText.setTextSize(16);
		interestTopTipText.setTextColor(Color.BLACK);
		interestTopTipText.setGravity(Gravity.LEFT);
		interestTopTipText.setPadding(0, 8, 0, 8);
		layout.addView(interestTopTipText);


		// 权益列表 - 使用边框卡片
		LinearLayout benefitsCard = new LinearLayout(this);
		benefitsCard.setOrientation(LinearLayout.VERTICAL);

		// 创建边框背景
		GradientDrawable cardBg = new GradientDrawable();
		cardBg.setColor(getResources().getColor(R.color.card_bg_color, null));
		cardBg.setCornerRadius(30);
		cardBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
		benefitsCard.setBackground(cardBg);

		benefitsCard.setPadding(40, 30, 40, 30);

		LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		cardParams.setMargins(0, 32, 0, 32);
		benefitsCard.setLayoutParams(cardParams);

		// 权益条目数据
		String[][] benefits = {
				{"🚫", getResources().getString(R.string.interest_1)},
				{"🔓", getResources().getString(R.string.interest_2)},
				{"⭐", getResources().getString(R.string.interest_3)}
		};
		for (String[] benefit : benefits) {
			LinearLayout benefitItem = new LinearLayout(this);
			benefitItem.setOrientation(LinearLayout.HORIZONTAL);
			benefitItem.setGravity(Gravity.CENTER_VERTICAL);
			benefitItem.setPadding(0, 15, 0, 15);

			// 图标
			TextView iconText = new TextView(this);
			iconText.setText(benefit[0]);
			iconText.setTextSize(20);
			iconText.setPadding(0, 0, 20, 0);
			benefitItem.addView(iconText);

			// 文字
			TextView textView = new TextView(this);
			textView.setText(benefit[1]);
			textView.setTextSize(20);
			textView.setTextColor(getResources().getColor(R.color.interest_text_color, null));
			benefitItem.addView(textView);

			benefitsCard.addView(benefitItem);
		}
		layout.addView(benefitsCard);

		// 按钮容器
		LinearLayout btnLayout = new LinearLayout(this);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setPadding(0, 20, 0, 0);
		btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 返回按钮
		Button exitBtn = new Button(this);
		exitBtn.setText(R.string.think_again);
		exitBtn.setTextSize(15);
		exitBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));

		GradientDrawable exitBg = new GradientDrawable();
		exitBg.setColor(Color.WHITE);
		exitBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
		exitBg.setCornerRadius(40);
		exitBtn.setBackground(exitBg);

		// Width 0 with weight 1.0 on both buttons splits the row evenly, each 120px tall.
		LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(
				0, 120, 1.0f);
		exitParams.setMargins(10, 0, 20, 0);
		exitBtn.setLayoutParams(exitParams);
		btnLayout.addView(exitBtn);

		// 继续按钮
		Button continueBtn = new Button(this);
		continueBtn.setText(R.string.purchase_vip_now);
		continueBtn.setTextSize(15);
		continueBtn.setTextColor(Color.WHITE);
		continueBtn.setTypeface(null, Typeface.BOLD);

		GradientDrawable continueBg = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{getResources().getColor(R.color.purchase_text_color_1, null),
						getResources().getColor(R.color.purchase_text_color_2, null)});
		continueBg.setCornerRadius(40);
		continueBtn.setBackground(continueBg);

		LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(
				0, 120, 1.0f);
		continueParams.setMargins(20, 0, 10, 0);
		continueBtn.setLayoutParams(continueParams);
		btnLayout.addView(continueBtn);

		layout.addView(btnLayout);

		builder.setView(layout);
		builder.setCancelable(true);

		// The window background is replaced after show(), when getWindow() is guarded against
		// null, so the rounded drawable replaces the default frame.
		AlertDialog dialog = builder.create();
		dialog.show();

		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
		}

		// Click listeners are attached after creation because they capture the final dialog they
		// must dismiss.
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(AnimalsActivity.this, SetActivity.class));
			}
		});
	}
	private EarlyEducationApp app;
	private ImagePagerAdapter pagerAdapter;
	/**
	 * One inflated page per image, built once in onCreate and reused by the adapter for the
	 * activity's lifetime.
	 */
	private List<View> pageViews ; // ViewPager页面列表

	/**
	 * Shows the one-based position over the total; e.g. currentIndex 0 with 10 names gives "1/10".
	 * Before both the view and names exist it does nothing.
	 */
	private void updatePageIndicator() {
		if (pageIndicator != null && names != null) {
			String indicatorText = (currentIndex + 1) + "/" + names.length;
			pageIndicator.setText(indicatorText);
		}
	}

	/**
	 * Wires views and media, picks the category arrays from the intent, builds the pages and dots,
	 * plays the first name, installs the VIP-gated page listener, and starts the banner request
	 * last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plants_animals);

		RelativeLayout RelativeLayout = findViewById(R.id.rl_root);
		// Background and back arrow come from encoded asset files through AssetLoader, not from
		// drawable resources.
		RelativeLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));
		ImageView imageViewBack = findViewById(R.id.iv_back);
		imageViewBack.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
		imageViewBack.setOnClickListener(this);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback begins here once the player reports it is prepared.
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		// 初始化EarlyEducationApp
		app = (EarlyEducationApp) getApplication();

		// 初始化声音池
		soundPool = new SoundPlayer();

		pageViews = new ArrayList<View>();

		viewPager = findViewById(R.id.viewpager);
		pageIndicator = (TextView) findViewById(R.id.tv_page_indicator);

		// 初始化页面指示器
		final LinearLayout pointGroup = (LinearLayout) findViewById(R.id.pointgroup);


		CardView card_name = findViewById(R.id.ll_name);
		CardView card_yield = findViewById(R.id.ll_yield);
		CardView card_prev = findViewById(R.id.card_prev);
		CardView card_speak = findViewById(R.id.card_speak);
		CardView card_next = findViewById(R.id.card_next);

		card_name.setOnClickListener(this);
		card_yield.setOnClickListener(this);
		card_prev.setOnClickListener(this);
		card_speak.setOnClickListener(this);
		card_next.setOnClickListener(this);

		int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		int windowWidth = ScreenUtils.getScreenWidth(this);

		// Three buttons share the width left after four margins; e.g. width 1080 and margin 16
		// give (1080 - 64) / 3 = 338px, height 338 * 257 / 300 = 289px; the middle button is 338 +
		// 32 = 370px wide and 370 * 195 / 300 = 240px tall.
		int sideButtonWidth = (int)((windowWidth - horizontalMargin * 4) / 3.0f);
		int sideButtonHeight = (int)(sideButtonWidth * 257 / 300.0f);
		LinearLayout.LayoutParams layoutParamsA = new LinearLayout.LayoutParams(sideButtonWidth, sideButtonHeight);

		int middleButtonWidth = sideButtonWidth + horizontalMargin * 2;
		int middleButtonHeight = (int)(middleButtonWidth * 195 / 300.0f);
		LinearLayout.LayoutParams layoutParamsB = new LinearLayout.LayoutParams(middleButtonWidth, middleButtonHeight);

		LinearLayout.LayoutParams layoutParamsC = new LinearLayout.LayoutParams(sideButtonWidth, sideButtonHeight);
		card_prev.setLayoutParams(layoutParamsA);
		card_speak.setLayoutParams(layoutParamsB);
		card_next.setLayoutParams(layoutParamsC);

		card_prev.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_prev_button.ekg"));
		card_speak.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_read_button.ekg"));
		card_next.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/fruit_next_button.ekg"));


		// GRADE_INDEX is shifted by 3, so only a grade value of 3 reaches the animal branches, and
		// OPERATOR values 0, 1 and 2 select the three categories below.
		int indexA = getIntent().getIntExtra("GRADE_INDEX", 0) - 3;
		int indexB = getIntent().getIntExtra("OPERATOR", 0);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		if(indexA == 0) {
			if (indexB == 0) {//动物 家禽家畜
				rawResIds = new int[]{R.raw.js_1_1, R.raw.js_1_2, R.raw.js_1_3, R.raw.js_1_4, R.raw.js_1_5, R.raw.js_1_6, R.raw.js_1_7, R.raw.js_1_8, R.raw.js_1_9, R.raw.js_1_10};
				imagePaths = getResources().getStringArray(R.array.jiaqin_path);
				names = getResources().getStringArray(R.array.jiaqin_name);
				audioPaths = getResources().getStringArray(R.array.jiaqin_name_audio_path);
				titleText.setText("家禽家畜");
			}
			else if (indexB == 1) {//动物 猛禽猛兽
				rawResIds = new int[]{R.raw.js_2_1, R.raw.js_2_2, R.raw.js_2_3, R.raw.js_2_4, R.raw.js_2_5, R.raw.js_2_6, R.raw.js_2_7, R.raw.js_2_8, R.raw.js_2_9, R.raw.js_2_10, R.raw.js_2_11, R.raw.js_2_12, R.raw.js_2_13};
				imagePaths = getResources().getStringArray(R.array.mengqin_path);
				names = getResources().getStringArray(R.array.mengqin_name);
				audioPaths = getResources().getStringArray(R.array.mengqin_name_audio_path);
				titleText.setText("猛禽猛兽");
			}
			else if (indexB == 2) {//动物 海洋动物
				rawResIds = new int[]{R.raw.js_3_1, R.raw.js_3_2, R.raw.js_3_3, R.raw.js_3_4, R.raw.js_3_5, R.raw.js_3_6};
				imagePaths = getResources().getStringArray(R.array.sea_path);
				names = getResources().getStringArray(R.array.sea_name);
				audioPaths = getResources().getStringArray(R.array.sea_name_audio_path);
				titleText.setText("海洋动物");
			}
		}

		// 加载第一个项目的音频
		soundPool.init(this, new int[]{rawResIds[0]}, new LevelSelectListener() {

			@Override
			public void onLevelSelected(int level) {


			}

		});

		// One pass builds each page view and its dot; only the first dot starts selected, and
		// later dots get a left margin.
		for (int i = 0; i < imagePaths.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.viewpager_item_fruit, null, false);
			TextView name = view.findViewById(R.id.tv);
			name.setText(names[i]);
			ImageView iv = view.findViewById(R.id.iv);
			// The page image shares the activity listener, where the iv case replays the current
			// name audio.
			iv.setOnClickListener(this);
			pageViews.add(view);
			ImageView pointView = new ImageView(this);
			pointView.setImageResource(R.drawable.shape_point_selector);
			int pointSize = getResources().getDimensionPixelSize(R.dimen.point_size);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointSize, pointSize);
			if (i > 0) {
				layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.point_margin);
				pointView.setSelected(false);
			} else {
				pointView.setSelected(true);
			}
			pointView.setLayoutParams(layoutParams);
			pointGroup.addView(pointView); // 添加圆点
		}

		pagerAdapter = new ImagePagerAdapter(); // 图片适配器
		viewPager.setAdapter(pagerAdapter);

		// Plays the first name now because onPageSelected is not reported for the initial page.
		playAudio(audioPaths[0]);

		// 初始化页码指示器
		updatePageIndicator();

		// 设置ViewPager页面切换时的监听器
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			// Index of the dot currently selected; it starts at 0 to match the dot selected in the
			// loop above.
			private int lastIndex;

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}
			@Override
			public void onPageScrollStateChanged(int i) {

			}
			@Override
			public void onPageSelected(int i) {
				// Without remaining VIP days, pages beyond the third (index > 2) are refused: the
				// dialog opens and the pager animates back to index 2, which is then reported here
				// again and handled by the else branch.
				int vipLeftDays = PrefsUtil.getInt(AnimalsActivity.this,"VIP_LEFT_DAYS", 0);

				// 检查VIP权限
				if (vipLeftDays <= 0 && i > 2) {
					showVipDialog();
					viewPager.setCurrentItem(2, true);
				}
				else {
					// 更新当前索引
					currentIndex = i;

					// 更新页码指示器
					updatePageIndicator();
					// 当页面切换时，自动播放当前页面的图片名称
					playAudio(audioPaths[i]);
					// 更新指示点状态
					pointGroup.getChildAt(lastIndex).setSelected(false);
					pointGroup.getChildAt(i).setSelected(true);
					lastIndex = i;
				}
			}
		});

		// 创建原生广告
		if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
			bannerContainer = findViewById(R.id.bannerContainer);
			adNative = AdManager.get().createAdNative(this);
			loadBannerAd(AdConfig.ttBannerCodeId);
		}
	}

	/**
	 * Reads the VIP days and plays the click sound for every click, then routes ImageView clicks
	 * (back, page image) and CardView clicks (name, speak, sound, prev, next) through ClickGuard.
	 */
	@Override
	public void onClick(View v) {
		// 获取VIP剩余天数
		final int vipLeftDays = PrefsUtil.getInt(AnimalsActivity.this,"VIP_LEFT_DAYS", 0);
		
		// 播放点击音效
		app.playSound("CLICK_RAW");
		
		// Captured as final so the guarded callbacks below can switch on it later.
		final int id = v.getId();

		if (v instanceof ImageView) {
			switch (id) {
				case R.id.iv_back:
					ClickGuard.guard(v, new ClickCallback() {
						@Override
						public void onClick() {
							onBackPressed();
						}
					});
					break;
				case R.id.iv: // 播放当前项文字的音频
					ClickGuard.guard(v, new ClickCallback() {
						@Override
						public void onClick() {
							String audioName = audioPaths[currentIndex];
							playAudio(audioName);
						}
					});
					break;
			}
		}
		else if (v instanceof CardView) {
			ClickGuard.guard(v, new ClickCallback() {
				@Override
				public void onClick() {
					switch (id) {
						case R.id.ll_name: // 播放当前项文字的音频
						case R.id.card_speak: // 播放当前项文字的音频
							// Both the name card and the speak card replay the spoken name of the
							// current page.
							String audioName = audioPaths[currentIndex];
							playAudio(audioName);
						break;

						case R.id.ll_yield: // 播放当前项图片声音
							// Plays the raw clip for the current page that instantiateItem loaded
							// into the pool.
							soundPool.play(rawResIds[currentIndex]);
							break;

						// Steps back one page; at index 0 it restores 0 and shows a toast.
						// Otherwise setCurrentItem triggers onPageSelected, which plays the audio
						// and moves the dot.
						case R.id.card_prev: {
							currentIndex--;

							if (currentIndex < 0) {
								currentIndex =  0;
								Toast.makeText(AnimalsActivity.this, R.string.first_pic, Toast.LENGTH_SHORT).show();
								return;
							} else {
								viewPager.setCurrentItem(currentIndex);
							}
						} break;

						case R.id.card_next: {
							// 先增加索引，然后检查VIP权限
							currentIndex++;

							// 检查是否需要VIP权限并已达到未订阅上限
							if (vipLeftDays <= 0 && currentIndex >= 3) {
								// 如果达到上限，恢复索引并显示VIP对话框
								currentIndex--;
								// Without VIP, moving from index 2 to 3 is undone (3 back to 2)
								// and only the dialog is shown, matching the three-page limit in
								// onPageSelected.
								showVipDialog();
								return; // 直接返回，不执行滚动
							}

							// 继续检查索引是否超过图片资源
							if (currentIndex >= rawResIds.length) {
								// Past the end the index is clamped; e.g. six sea animals at index
								// 5 step to 6, which is at least 6, so it returns to 5 and a toast
								// is shown.
								currentIndex = rawResIds.length - 1;
								Toast.makeText(AnimalsActivity.this, R.string.last_pic, Toast.LENGTH_SHORT).show();
								return;
							}else{
								viewPager.setCurrentItem(currentIndex);
							}
						} break;
					}
				}
			});
		}
	}


	//图片适配器
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Serves the pre-built pageViews, so the page count equals the number of image paths.
		 */
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * Each time a page is created, its raw sound is loaded into the pool and its bitmap is
		 * decoded again from the asset path before the view is attached.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			soundPool.load(rawResIds[position]);

			View view = pageViews.get(position);
			ImageView iv = view.findViewById(R.id.iv);
			iv.setImageBitmap(AssetLoader.loadBitmap(AnimalsActivity.this, imagePaths[position]));
			container.addView(view);
			return pageViews.get(position);
		}

		/**
		 * Only detaches the view; it stays in pageViews for reuse when the page is instantiated
		 * again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}

	/**
	 * Banner views are released first, then the player and the two ad objects, then the sound
	 * pool; the player and pool fields are nulled after release.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseBanner();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (nativeExpressAd != null) {
			nativeExpressAd.destroy();
		}
		if (nativeExpressView != null) {
			nativeExpressView.destroy();
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * 释放 banner 资源。
	 */
	private void releaseBanner() {
		// Both checks are needed because either banner path may never have run.
		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
		}
		if (unifiedBanner != null) {
			unifiedBanner.destroy();
			unifiedBanner = null;
		}
	}

	/** 创建广点通 banner2.0 广告 */
	private UnifiedBannerView createBannerView() {
		// 创建 UnifiedBannerView 的实例的同时，传入广告 posId
		String posId = AdConfig.gdtBannerPosId;
		// 已创建则直接复用
		if (unifiedBanner != null) {
			// Reuse keeps one UnifiedBannerView per activity, and releaseBanner destroys it and
			// clears the field.
			return unifiedBanner;
		}
		if (unifiedBanner != null) {
			bannerContainer.removeView(unifiedBanner);
			unifiedBanner.destroy();
		}
		// Creates the banner for the configured position id with callbacks that do nothing, and
		// adds it to the container with the 6.4:1 layout params; the caller starts loading with
		// loadAD().
		unifiedBanner = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
			@Override
			public void onNoAD(AdError error) {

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
			public void onADLeftApplication() {

			}

			@Override
			public void onADClicked() {
			}
		});
		bannerContainer.addView(unifiedBanner, buildBannerLayoutParams());
		return unifiedBanner;
	}

	/**
	 * Render success swaps the container contents for the rendered view, and the dislike handling
	 * is attached; the download listener is set only for one interaction type.
	 */
	private void bindExpressAd(TTNativeExpressAd nativeExpressAd) {
		nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override public void onAdClicked(View view, int type) {}
			@Override public void onAdShow(View view, int type) {}
			@Override public void onRenderFail(View view, String msg, int code) {}
			@Override public void onRenderSuccess(View view, float width, float height) {
				bannerContainer.removeAllViews();
				bannerContainer.addView(view);
			}
		});

		bindDislikeCallback(nativeExpressAd);

		if (nativeExpressAd.getInteractionType() != 4) {
			return; // 只处理应用下载
		}

		nativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
			@Override public void onIdle() {}
			@Override public void onDownloadActive(long total, long current, String fileName, String appName) {
				// Only the first active-download callback changes state; later progress updates
				// are ignored.
				if (!downloadStarted) downloadStarted = true;
			}
			@Override public void onDownloadPaused(long total, long current, String fileName, String appName) {}
			@Override public void onDownloadFailed(long total, long current, String fileName, String appName) {}
			@Override public void onDownloadFinished(long total, String fileName, String appName) {}
			@Override public void onInstalled(String fileName, String appName) {}
		});
	}

	/**
	 * Choosing a dislike reason removes the banner from the container; cancel and show are
	 * ignored.
	 */
	private void bindDislikeCallback(TTNativeExpressAd nativeExpressAd) {
		nativeExpressAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
			@Override public void onSelected(int position, String value, boolean enforce) {
				bannerContainer.removeAllViews();
			}
			@Override public void onCancel() {}
			@Override public void onShow() {}
		});
	}
}
