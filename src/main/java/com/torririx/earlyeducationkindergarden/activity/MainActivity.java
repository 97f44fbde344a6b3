/*
 * Builds the home screen: initViews lays out backgrounds and icons loaded from assets, a bottom
 * navigation row, a large centred button and a three-column card grid, then creates a SoundPool
 * whose pool and sound map are handed to the application object so click handlers can play sounds
 * through it. Banner loading tries the express banner SDK first and, on its error, falls back to a
 * unified banner view placed in the same container. An open count and a feedback flag kept in
 * preferences decide whether a double back press exits at once or shows a rating dialog. Resume
 * and pause start and stop the button's scale animation, and destroy frees the ads and sounds.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.chinese.ChineseWordActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgGxDirectoryActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import adapter.FunctionCardAdapter;
import listener.ClickCallback;
import listener.OnItemClickListener;
import config.AdConfig;
import ad.AdManager;
import dialog.FunctionSelectDialog;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScaleAnimator;
import util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnClickListener {

	private final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Created in initViews with the constructor that fits the API level, shared with the
	 * application through setSoundPool, and released and set to null by releaseSounds in
	 * onDestroy.
	 */
	private SoundPool soundPool;
	/**
	 * Maps the keys BGSONG_RAW and CLICK_RAW to the sample ids returned by SoundPool.load; the
	 * same map instance is given to the application, so both ids are visible there once put.
	 */
	private Map<String, Integer> soundIds;
	// 声音资源是否已经加载
	private boolean musicLoaded;

	/**
	 * Set in initViews from getApplication; it holds the shared sound pool, the sound map and the
	 * background stream id, and click handlers play sounds through it.
	 */
	private EarlyEducationApp app;
	
	/**
	 * Pulses the centred button towards 0.88 scale over 1200 ms; started in onResume and stopped
	 * in onPause, and null-checked there.
	 */
	ScaleAnimator scaleAnimator;

	// 是否反馈
	private boolean feedbackDone;
	// 已经打开的次数
	private int openCount;

	/**
	 * Created lazily by getBV, and only after the express banner request reports an error;
	 * destroyed and set to null in clearBanner.
	 */
	private UnifiedBannerView bv;
	/**
	 * Looked up only when the express banner code id is non-empty, so it stays null otherwise;
	 * clearBanner checks for that.
	 */
	private ViewGroup bannerContainer;
	private TTAdNative mTTAdNative;
	private TTNativeExpressAd mTTAd;
	private long mExpressAdShowTime;
	
	private boolean mHasShowDownloadActive = false;
	
	/**
	 * Time of the back press that opened the current two-second window; it starts at 0, so the
	 * first press always opens a new window.
	 */
	private long lastBackPressTime;
	
	private GridItemClickListener itemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById call there reads
		// from it.
		setContentView(R.layout.activity_main);
		
		initViews();
	}
	
	/**
	 * 反馈Dialog
	 */
	private void showFeedbackDialog(){
		// Both buttons dismiss first; the exit button also stores FEEDBACK as true, so on later
		// launches a double back press finishes without this dialog.
		final Dialog dialog = new Dialog(this, R.style.CustomerDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null, false);
		final TextView btn_exit = view.findViewById(R.id.btn_exit);
		TextView btn_rate = view.findViewById(R.id.btn_rate);
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				feedbackDone = true;
				PrefsUtil.putBoolean(MainActivity.this, "FEEDBACK", feedbackDone);
				
				finish();
			}
		});
		btn_rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// rateApp(1) stores FEEDBACK as true before opening the store page, so the dialog
				// is not offered again; the activity stays open.
				rateApp(1);
			}
		});
		dialog.setContentView(view);
		dialog.show();
		
		// 设置dialog宽度
		Window dialogWindow = dialog.getWindow();
		if(dialogWindow != null) {
			// Leaves 16 dp on each side. On a 1080 px screen at density 3 the margin is 48 px, so
			// the dialog is 1080 - 96 = 984 px wide.
			int screenWidth = (int) getResources().getDisplayMetrics().widthPixels;
			int margin = (int)(16 * getResources().getDisplayMetrics().density);
			dialogWindow.setLayout(screenWidth - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT); 
		}
	}
	
	/**
	 * Explains how to turn on auto-rotate. The btn_no_more button stores SCREEN_DIRECTION so
	 * checkScreenRotation stops showing this dialog, btn_settings opens the system settings
	 * screen, and btn_ok only dismisses.
	 */
	private void showRotationDialog(){
		final Dialog dialog = new Dialog(this, R.style.CustomerDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_rotation_tip, null, false);
		//设置具体内容
		TextView tip2 = view.findViewById(R.id.tv_rotation_tip2);
		String content = "如果直接旋转设备不管用，可能是\"" +
				"自动旋转屏幕\"" +
				"开关被关闭了，" +
				"去手机\"设置\"" +
				"里打开一下即可";
		tip2.setText(content);
		TextView btn_exit = view.findViewById(R.id.btn_no_more);
		TextView btn_rate = view.findViewById(R.id.btn_settings);
		TextView btn_ok = view.findViewById(R.id.btn_ok);
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				PrefsUtil.putBoolean(MainActivity.this, "SCREEN_DIRECTION", true);
			}
		});
		btn_rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		
		// 设置dialog宽度
		Window dialogWindow = dialog.getWindow();
		if(dialogWindow != null) {
			int screenWidth = (int) getResources().getDisplayMetrics().widthPixels;
			int margin = (int)(16 * getResources().getDisplayMetrics().density);
			dialogWindow.setLayout(screenWidth - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT); 
		}
	}

	/**
	 * 横屏时提示旋转屏幕
	 */
	private void checkScreenRotation(){
		// Reads the current display rotation. Only ROTATION_90 and ROTATION_270, the sideways
		// ones, can show the dialog; 0 and 180 match no case and do nothing.
		int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		Log.e(TAG, "rotation = " + rotation);
		switch (rotation){
			case Surface.ROTATION_90:
				// The dialog is suppressed once SCREEN_DIRECTION has been stored as true by its
				// no-more button.
				if(!PrefsUtil.getBoolean(this, "SCREEN_DIRECTION")) showRotationDialog();
				break;
			case Surface.ROTATION_270:
				if(!PrefsUtil.getBoolean(this, "SCREEN_DIRECTION")) showRotationDialog();
				break;
		}
	}

	/**
	 * Wires a loaded express ad. A successful render puts the ad view in the banner container, the
	 * dislike callback empties it, and only ads with interaction type 4 also get a download
	 * listener.
	 */
	private void setupExpressAd(TTNativeExpressAd ad){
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
				// 渲染成功后添加view到容器中
				bannerContainer.removeAllViews();
				bannerContainer.addView(view);
			}
		});
		//设置dislike弹窗
		setupDislikeCallback(ad);
		// 4: 下载类广告
		if(ad.getInteractionType()!= 4){
			return;
		}
		// 下载类广告设置下载回调监听
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
			}
			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				if (!mHasShowDownloadActive) {
					mHasShowDownloadActive = true;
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
	private void setupDislikeCallback(TTNativeExpressAd ad){
		// Gives this activity as the context; picking any dislike reason empties the container,
		// and nothing here loads a new banner afterwards.
		ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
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
	 * Handles taps on the card grid by position; the adapter receives this listener in initViews.
	 */
	private final class GridItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(View view,final int position) {
			// The click sound plays before ClickGuard is called, so it plays for every tap
			// whatever the guard decides.
			app.playSound("CLICK_RAW");
			ClickGuard.guard(view, new ClickCallback() {
				@Override public void onClick() {
					// Positions 0 to 3 and 5 open FunctionSelectDialog with that position, and
					// position 4 opens ChineseWordActivity with GRADE_INDEX 5. Any other position
					// does nothing.
					switch (position) {
					case 3:
					case 2:
					case 1:
					case 0:
						new FunctionSelectDialog(MainActivity.this, position).show();
						break;
					case 4:
						Intent intent = new Intent(MainActivity.this, ChineseWordActivity.class);
						intent.putExtra("GRADE_INDEX", 5);
						startActivity(intent);
						break;
					case 5:
						new FunctionSelectDialog(MainActivity.this, position).show();
						break;
					default:
						break;
					}
				}
			});
		}
	};
	
	/**
	 * Returns true for an empty array, because the loop never runs; a single PERMISSION_DENIED
	 * entry is enough to return false.
	 */
	private boolean allPermissionsGranted(int[] grantResults){
		for(int i=0; i<grantResults.length; i++) {
			if(grantResults[i]== PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	
	protected void createLegacySoundPool() {  
	    // Pre-Lollipop constructor: at most 3 streams at once on STREAM_MUSIC, with sample-rate
	    // converter quality 0.
	    soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);  
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void createSoundPoolLollipop() {  
		// Keeps the legacy path's three-stream limit and uses game-usage sonification attributes,
		// with the legacy stream type set to STREAM_MUSIC to match the older constructor.
		SoundPool.Builder builder = new SoundPool.Builder();  
		builder.setMaxStreams(3);  
		AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();  
		attrBuilder.setUsage(AudioAttributes.USAGE_GAME);  
		attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);  
		attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);  
		builder.setAudioAttributes(attrBuilder.build());  
		soundPool = builder.build();  
	}  
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The toast shows when the request code is not 1024, the code requestRequiredPermissions
		// uses, or when any permission was denied.
		if(requestCode != 1024 || !allPermissionsGranted(grantResults)){
			Toast.makeText(this, "授予应用刚才提示的权限可以获得更好的体验。", Toast.LENGTH_LONG).show();
		}
	}
	
	/***
	 * 跳转应用市场评分
	 */
	private void rateApp(int which){
		// 用户是否点击了反馈支持
		if(which == 1){
			// which == 1 marks a call from the feedback dialog's rate button; the flag is then set
			// both in memory and in preferences.
			feedbackDone = true;
			PrefsUtil.putBoolean(this, "FEEDBACK", true);
		}
		
		Uri uri = Uri.parse("market://details?id=" + getPackageName());  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		try{  
			startActivity(intent);  
		} catch (ActivityNotFoundException e) {  
			Toast.makeText(this, "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT).show();  
		}  
	}

	private void initViews(){
		// The open count is read and raised only while feedback is not done, and it stops at 4:
		// stored values 0, 1, 2 and 3 become 1 to 4. When FEEDBACK is true, openCount stays 0 in
		// memory, and feedbackDone alone lets back exit.
		feedbackDone = PrefsUtil.getBoolean(MainActivity.this, "FEEDBACK");
		if(!feedbackDone){
			openCount = PrefsUtil.getInt(this, "OPEN_COUNT");
			if(openCount < 4){
				openCount++;
				PrefsUtil.putInt(this, "OPEN_COUNT", openCount);
			}
		}
		
		// 背景图
		RelativeLayout rl_root = (RelativeLayout)findViewById(R.id.rl_root);
		// Images load from assets with an .ekg extension through AssetLoader rather than from
		// drawable resources.
		rl_root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/main_items/home_background.ekg"));
		
		RelativeLayout rl_bottom_nav = (RelativeLayout) findViewById(R.id.rl_bottom_nav);
		rl_bottom_nav.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/main_items/01_nav_bg.ekg"));
		LinearLayout ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		ll_mine.setOnClickListener(this);
		ImageView iv_mine = (ImageView) findViewById(R.id.iv_mine);
		iv_mine.setImageBitmap(AssetLoader.loadBitmap(this, "images/main_items/02_mine_icon.ekg"));
		LinearLayout ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setOnClickListener(this);
		ImageView iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setImageBitmap(AssetLoader.loadBitmap(this, "images/main_items/03_more_icon.ekg"));
		LinearLayout ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		ll_customer.setOnClickListener(this);
		ImageView iv_customer = (ImageView) findViewById(R.id.iv_customer);
		iv_customer.setImageBitmap(AssetLoader.loadBitmap(this, "images/main_items/04_service_icon.ekg"));

		float margin = getResources().getDimensionPixelSize(R.dimen.main_item_margin);
		// Screen width minus four margins, split across three columns. On a 1080 px screen with a
		// 30 px margin, (1080 - 120) / 3 = 320 px per card.
		int gridItemWidth = (int) ((ScreenUtils.getScreenWidth(this) - margin * 4) / (float) 3L);

		ImageButton ib_gscsx_gx = (ImageButton)findViewById(R.id.ib_gscsx_gx);
		ib_gscsx_gx.setOnClickListener(this);
		scaleAnimator = new ScaleAnimator(ib_gscsx_gx, 0.88f, 1200L);

		// The centred button is half the screen wide with a 300:232 shape; on 1080 px it is 540 x
		// 417 px, because 540 * 232 / 300 = 417.6 is truncated.
		int guoxueWidth = (int)(ScreenUtils.getScreenWidth(this) / (float) 2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(guoxueWidth,
				(int)(guoxueWidth * 232 / (float)300));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		ib_gscsx_gx.setLayoutParams(params);
		ib_gscsx_gx.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/main_items/01_guoxue_icon.ekg"));

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		itemClickListener = new GridItemClickListener();
		// Each card keeps a 258:300 width-to-height ratio, so a 320 px card is 372 px tall (320 *
		// 300 / 258 = 372.09). The margins are also passed to the adapter.
		LinearLayout.LayoutParams rvParam = new LinearLayout.LayoutParams(gridItemWidth, (int)(gridItemWidth * 300 / (float)258));
		rvParam.topMargin = (int) margin;
		rvParam.rightMargin = (int) margin;
		recyclerView.setAdapter(new FunctionCardAdapter(this, itemClickListener, rvParam, (int) margin));
		
		// 加载按钮点击声音资源
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
			// SoundPool.Builder exists only from API 21, so older devices take the deprecated
			// constructor.
			createSoundPoolLollipop();  
		} else {  
			createLegacySoundPool();  
		} 
		app = ((EarlyEducationApp) getApplication());
		soundIds = new HashMap<String, Integer>();
		// The map is handed over before the loads, so the application holds both ids once they are
		// put; the cast holds because soundIds was just created as a HashMap.
		app.setSoundMap((HashMap<String, Integer>)soundIds);
		// load returns a sample id at once, but the sound can only play after the load-complete
		// callback below.
		soundIds.put("BGSONG_RAW", soundPool.load(this, R.raw.bgsong, 1));
		soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
		// The listener is set after both load() calls, and only the background song's completion
		// acts, once, guarded by musicLoaded. The loop value -1 repeats the background song until
		// stopped.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool sounds, int sampleId, int status) {
				if(!musicLoaded && soundIds.get("BGSONG_RAW") == sampleId){
					musicLoaded = true;
					// 是否需要背景音乐
					if(PrefsUtil.getBoolean(MainActivity.this, "MUSIC_ON")){
						// Volume 1 on both channels, priority 0, rate 1. The returned stream id is
						// stored on the application, and onDestroy later resets it to 0.
						int bgStreamId = sounds.play(soundIds.get("BGSONG_RAW"),1f, 1f, 0, -1, 1f);
						app.setBgStreamId(bgStreamId);
					}
				}
			}
		});
		app.setSoundPool(soundPool);

		// 设置Banner广告
		if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
			bannerContainer = findViewById(R.id.bannerContainer);
			mTTAdNative = AdManager.get().createAdNative(this);
			loadBannerAd(AdConfig.ttBannerCodeId);
		}

		checkScreenRotation();//竖屏引导
	}
	/**
	 * Asks for one express banner at a 6.4:1 ratio in dp, with the height capped at
	 * max_banner_height. Example: 1080 px at density 3 gives 168.75 px; with a 150 px cap this
	 * becomes 150 px, then 50 dp, and the width is 50 * 6.4 = 320 dp.
	 */
	private void loadBannerAd(String adId){
		// 创建广告请求参数AdSlot
		bannerContainer.removeAllViews();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AdSlot adSlot;  
		float expectExpressWidth = dm.widthPixels;  
		float expectExpressHeight = expectExpressWidth / 6.4f;
		if(expectExpressHeight>getResources().getDimension(R.dimen.max_banner_height)){
			expectExpressHeight = getResources().getDimension(R.dimen.max_banner_height);
		}
		//单位dp  
		expectExpressHeight /= dm.density;  
		// 请求广告，对请求回调的广告作渲染处理  
		expectExpressWidth = expectExpressHeight * 6.4f;
		adSlot = new AdSlot.Builder()
				.setCodeId(adId) //广告位id  
				.setSupportDeepLink(true)  
				.setAdCount(1) //请求广告数量  
				.setExpressViewAcceptedSize(expectExpressWidth, expectExpressHeight) //期望模板广告view的size,单位dp  
				.setImageAcceptedSize(640, 100)
				.build();  
		// On error the container is cleared and the fallback view from getBV is loaded into it. On
		// success only the first ad is used, carousels every 30 s, and appears only when render
		// succeeds in setupExpressAd's callback.
		mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {  
			@Override  
			public void onError(int code, String message) {
				bannerContainer.removeAllViews();
				bv = getBV();
				bv.loadAD();
			}
			@Override  
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// A null or empty result leaves the container as cleared at the start of
				// loadBannerAd, and no fallback is tried.
				if (ads == null || ads.size() == 0) {
					return;
				}
				mTTAd = ads.get(0);
				mTTAd.setSlideIntervalTime(30 * 1000);
				setupExpressAd(mTTAd);
				// 记录广告展示时间
				mExpressAdShowTime = System.currentTimeMillis();
				mTTAd.render();
			}
		});
	}
	/**
	 * Returns the existing view if there is one. Otherwise it builds a view for the gdtBannerPosId
	 * placement with a listener that ignores every event, and adds it to the container sized by
	 * createBannerLayoutParams.
	 */
	private UnifiedBannerView getBV(){
		String bannerPlacementId = AdConfig.gdtBannerPosId;
		if(bv!=null)return bv;
		if(bv!=null){
			bannerContainer.removeView(bv);
			bv.destroy();
		}
		bv = new UnifiedBannerView(this, bannerPlacementId, new UnifiedBannerADListener(){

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
		bannerContainer.addView(bv, createBannerLayoutParams());
		return bv;
	}
	// 计算bannerView的大小
	private FrameLayout.LayoutParams createBannerLayoutParams() {
		// Height is the smaller of screen width / 6.4 and max_banner_height, both in pixels
		// despite the dp in the names, and the width is 6.4 times that height. On 1080 px with a
		// 150 px cap: min(168.75, 150) = 150, giving 960 x 150 px.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float dpMaxWidth = dm.widthPixels / ((float)32 / 5);
		float dpHeight = getResources().getDimension(R.dimen.max_banner_height);
		float height = Math.min(dpMaxWidth, dpHeight);
		return new FrameLayout.LayoutParams(
				(int) (((float)32 / 5) * height), (int) height);
	}

	public void releaseSounds() {  
		// Removes the load listener, then releases the pool; setting the field to null makes any
		// later call do nothing.
		if(soundPool != null){  
		    soundPool.setOnLoadCompleteListener(null);  
		    soundPool.release();  
		    soundPool = null;  
		}  
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 16 with result code 17 leads to a permission request, and only on API
		// 23 and later, where runtime permissions exist.
		switch (requestCode) {
			case 16:
				if(resultCode == 17){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestRequiredPermissions();
					}
				}
				break;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestRequiredPermissions(){
		// Requests the permissions gathered in the list under code 1024, and makes no request when
		// the list is empty.
		List<String> permissions = new ArrayList<String>();
		
		if (permissions.size() != 0){
			String[] permissionArr = new String[permissions.size()];
			permissions.toArray(permissionArr);
			requestPermissions(permissionArr, 1024);
		}  
	} 

	@Override
	public void onClick(View view) {
		// The click sound plays before the id switch, so it plays for every click, including ids
		// no case handles.
		app.playSound("CLICK_RAW");
		switch (view.getId()) {
		case R.id.ll_mine:
			ClickGuard.guard(view, new ClickCallback() {
				@Override
				public void onClick() {
					Intent intent = new Intent(MainActivity.this, SetActivity.class);
					startActivity(intent);
				}
				
			});
			break;
		case R.id.ll_customer:
			ClickGuard.guard(view, new ClickCallback() {
				@Override
				public void onClick() {
					Intent intent = new Intent(MainActivity.this, CustomerActivity.class);
					startActivity(intent);
				}
				
			});
			break;
		case R.id.ll_more:
			ClickGuard.guard(view, new ClickCallback() {
				@Override
				public void onClick() {
					Intent intent = new Intent(MainActivity.this, MoreActivity.class);
					startActivity(intent);
				}

			});
			break;
		case R.id.ib_gscsx_gx:
			ClickGuard.guard(view, new ClickCallback() {
				@Override
				public void onClick() {
					Intent intent = new Intent(MainActivity.this, EekdgGxDirectoryActivity.class);
					startActivity(intent);
				}

			});
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the express ad, the fallback banner and the sound pool, then resets the background
		// stream id on the application to 0, because the pool that played that stream has been
		// released.
		super.onDestroy();
		if(mTTAd != null){
			mTTAd.destroy();
		}

		clearBanner();
		releaseSounds();//释放声音资源
		if(app != null){
			app.setBgStreamId(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(scaleAnimator != null){
			scaleAnimator.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(scaleAnimator != null){
			scaleAnimator.stop();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms; the first one stores the time, shows a toast and
		// consumes the event. Presses at t=0 and t=1500 exit, while t=0 then t=2500 only opens a
		// new window. On the second press the activity finishes if feedback is done or fewer than
		// 4 opens were counted; otherwise the feedback dialog shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < 2000) {
            	if(feedbackDone || openCount < 4) {
                	finish();
                }else{
                	showFeedbackDialog();
                }
            } else {
                lastBackPressTime = currentTime;
                Toast.makeText(MainActivity.this, R.string.press_more_and_exit, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
		
		// Reached for every key except a first back press, including a second back press after
		// finish or the dialog.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both checks are needed: the container is null when no banner code was set, and the fallback
	 * view is null when the express banner never failed.
	 */
	private void clearBanner(){
		if(bannerContainer != null){
			bannerContainer.removeAllViews();
		}
		if(bv != null){
			bv.destroy();
			bv = null;
		}
	}

}
