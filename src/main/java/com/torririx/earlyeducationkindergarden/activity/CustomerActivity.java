/*
 * Shows a contact and settings screen with a background-music switch and an optional banner ad.
 * onCreate loads asset images into fixed views and routes clicks through ClickGuard into onClick.
 * It binds the music switch to the MUSIC_ON preference and to the SoundPool and stream id held by
 * EarlyEducationApp. When AdConfig.ttBannerCodeId is non-empty, loadExpressAd requests one TT
 * express banner: a successful load is set up by setupExpressAd and rendered into bannerContainer,
 * while an error falls back to a UnifiedBannerView built by getBannerView in the same container.
 * onDestroy calls releaseBannerAd, and onResume re-reads MUSIC_ON into the switch.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torririx.earlyeducationkindergarden.R;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.suke.widget.SwitchButton;

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

import java.util.List;
import java.util.Map;

public class CustomerActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener{

	/**
	 * Created in onCreate only when ttBannerCodeId is non-empty, so it stays null otherwise.
	 */
	private TTAdNative adNative;// 链接广告工厂
	/**
	 * Holds the first ad of the latest successful load, which is configured and then rendered.
	 */
	private TTNativeExpressAd expressAd; //链接广告对象
	private UnifiedBannerView bannerView;
	/**
	 * Set to System.currentTimeMillis() each time a load returns at least one ad.
	 */
	private long lastAdLoadTime; //上次广告加载成功时间
	/**
	 * Flips to true on the first download-progress callback and is not reset in this class.
	 */
	private boolean downloadStarted = false; //下载是否启动了
	/**
	 * Assigned only inside the ttBannerCodeId branch of onCreate; the ad callbacks run only after
	 * that branch, and releaseBannerAd checks it for null.
	 */
	private ViewGroup bannerContainer; //广告容器
	/**
	 * onResume dereferences this, so onCreate must assign it first.
	 */
	SwitchButton musicSwitch;//音乐开关

	private EarlyEducationApp application;

	/**
	 * 设置广告的交互、不感兴趣和下载监听
	 */
	private void setupExpressAd(TTNativeExpressAd ad) {
		// A successful render swaps the rendered view in for any previous child; a render failure
		// leaves the container as loadExpressAd emptied it.
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) { }

			@Override
			public void onAdShow(View view, int type) { }

			@Override
			public void onRenderFail(View view, String msg, int code) { }

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				// 渲染当前对象（成功）
				bannerContainer.removeAllViews();
				bannerContainer.addView(view);
			}
		});

		// 不感兴趣回调
		setupDislikeCallback(ad);

		// APP下载（交互类型 4）
		if (ad.getInteractionType() != 4) {
			return;
		}

		// Reached only for interaction type 4; for other types the method returns once the dislike
		// callback is attached.
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() { }

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String name, String appName) {
				// 标记下载已启动
				if (!downloadStarted) {
					downloadStarted = true;
				}
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String name, String appName) { }

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String name, String appName) { }

			@Override
			public void onInstalled(String name, String appName) { }

			@Override
			public void onDownloadFinished(long totalBytes, String name, String appName) { }
		});
	}

	/**
	 * 用户选择不感兴趣时移除广告
	 */
	private void setupDislikeCallback(TTNativeExpressAd ad) {
		// Choosing any dislike reason empties the container and so removes the banner; position,
		// value and enforce are ignored.
		ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onShow() { }

			@Override
			public void onSelected(int position, String value, boolean enforce) {
				bannerContainer.removeAllViews();
			}

			@Override
			public void onCancel() { }
		});
	}

	/**
	 * 此方法在onDestroy中被调用
	 */
	private void releaseBannerAd() {
		// The container is null when no ad slot was configured.
		if (this.bannerContainer != null) {
			this.bannerContainer.removeAllViews();
		}
		if (this.bannerView != null) {
			// Nulling the field after destroy means a later getBannerView call builds a new view
			// instead of returning the destroyed one.
			this.bannerView.destroy();
			this.bannerView = null;
		}
	}

	/**
	 * 优量汇banner广告
	 */
	private UnifiedBannerView getBannerView() {
		final String posId = AdConfig.gdtBannerPosId;
		// Returns the cached view, so repeated fallbacks reuse one UnifiedBannerView and add it to
		// the container only once.
		if (this.bannerView != null) {
			return this.bannerView;
		}
		if (this.bannerView != null) {
			this.bannerContainer.removeView(bannerView);
			this.bannerView.destroy();
		}
		// The listener callbacks are empty, so no load result changes the container here; the
		// caller starts loading with loadAD.
		this.bannerView = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
			@Override
			public void onNoAD(AdError error) { }

			@Override
			public void onADReceive() { }

			@Override
			public void onADExposure() { }

			@Override
			public void onADClosed() { }

			@Override
			public void onADLeftApplication() { }

			@Override
			public void onADClicked() { }
		});
		// The view is attached before loading, sized by createBannerLayoutParams.
		this.bannerContainer.addView(this.bannerView, this.createBannerLayoutParams());
		return this.bannerView;
	}

	/**
	 * 设置优量汇广告位尺寸
	 */
	private FrameLayout.LayoutParams createBannerLayoutParams() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float max_banner_height = getResources().getDimension(R.dimen.max_banner_height);
		// Keeps a 6.4:1 aspect ratio, capped by max_banner_height. Example: widthPixels 1080 gives
		// 168.75; with a cap of 150px, min is 150 and the params are 960 by 150; with a larger cap
		// they are 1080 by 168, truncated by the int casts.
		float bannerWidth = dm.widthPixels/6.4f;
		float min = Math.min(bannerWidth, max_banner_height);
		return new FrameLayout.LayoutParams((int)(6.4f * min), (int)min);
	}

	/**
	 * 加载穿山甲banner广告，加载失败时改用优量汇banner广告
	 */
	private void loadExpressAd(String codeId) {

		// 获取Banner 广告的宽度和高度

		bannerContainer.removeAllViews();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float max_banner_height = getResources().getDimension(R.dimen.max_banner_height);
		float bannerWidth = dm.widthPixels/6.4f;

		// Same pixel size as createBannerLayoutParams, converted to dp by dividing by density.
		// Example: 1080px wide at density 3 gives 168.75 / 3 = 56.25 dp high, so the accepted size
		// is 360 by 56.25.
		float expressViewHeight = Math.min(bannerWidth,max_banner_height) / dm.density;

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(6.4f * expressViewHeight, expressViewHeight)
				.setImageAcceptedSize(640, 100)
				.build();

		// onError falls back to the other banner, and onNativeExpressAdLoad sets up and renders
		// the first ad.
		adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

			@Override
			public void onError(int code, String msg) {
				// 移除原生广告
				bannerContainer.removeAllViews();

				// Because getBannerView caches its view, a second error reloads the existing view
				// rather than adding another.
				UnifiedBannerView bannerView = getBannerView();
				bannerView.loadAD();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty result renders nothing, so the container stays empty.
				if (ads == null || ads.size() == 0) {
					return;
				}
				expressAd = ads.get(0);
				expressAd.setSlideIntervalTime(30*1000); // 轮播时间30秒
				// Listeners must be attached before render(), because onRenderSuccess is what
				// places the view in the container.
				setupExpressAd(expressAd);
				lastAdLoadTime = System.currentTimeMillis();
				expressAd.render();
			}
		});
	}

	/**
	 * 通过QQ打开链接
	 */
	public boolean openUrlInQq(String copyLlink) {

		Intent data = new Intent();
		// The target URI is AdConfig.qqChatUrlPrefix followed by the argument.
		data.setData(Uri.parse(AdConfig.qqChatUrlPrefix + copyLlink));

		try {
			// startActivity throws when no activity can handle the URI; the catch shows the no_qq
			// toast and the method returns false.
			this.startActivity(data);
			return true;
		}catch (Exception e) {
			//防止闪退代码
			Toast.makeText(this, R.string.no_qq, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onClick(final View v) {
		// Captured as a final local so the ClickGuard callback can switch on it.
		final int viewId = v.getId();
		ClickGuard.guard(v, new ClickCallback() {
			@Override
			public void onClick() {
				switch (viewId) {
					case R.id.iv_back:
						onBackPressed();
						break;
					case R.id.rl_vip:
						Intent intent = new Intent(CustomerActivity.this,SetActivity.class);
						startActivity(intent);
						break;
					case R.id.rl_user_info_share_sdks:
						// Reuses the intent variable declared in the rl_vip case, since all switch
						// cases share one scope.
						intent = new Intent(CustomerActivity.this, ComplainActivity.class);
						startActivity(intent);
						break;
					case R.id.rl_yszc:
						openUrlInQq(AdConfig.qqNumber);
						break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);

		ImageView iv_mine = findViewById(R.id.iv_mine);
		iv_mine.setBackgroundDrawable(AssetLoader.loadDrawable(CustomerActivity.this, "images/background/mine2.ccp"));

		RelativeLayout rl_vip = (RelativeLayout)findViewById(R.id.rl_vip);
		rl_vip.setOnClickListener(this);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		RelativeLayout rl_root = (RelativeLayout)findViewById(R.id.rl_root);
		rl_root.setBackgroundDrawable(AssetLoader.loadDrawable(this,"images/background/game_bg.bek"));

		// The cast throws unless EarlyEducationApp is the application class; its SoundPool and map
		// feed the music switch below.
		application = (EarlyEducationApp)getApplication();
		final SoundPool soundPool = application.getSoundPool();
		final Map soundMap = application.getSoundMap();

		RelativeLayout rl_yszc = (RelativeLayout)findViewById(R.id.rl_yszc);
		rl_yszc.setOnClickListener(this);

		ImageView iv_qq_group = findViewById(R.id.iv_qq_group);
		iv_qq_group.setImageBitmap(AssetLoader.loadBitmap(CustomerActivity.this,"images/background/qq_group.pcs"));
		ImageView iv_qq_group_detail = findViewById(R.id.iv_qq_group_detail);
		iv_qq_group_detail.setImageBitmap(AssetLoader.loadBitmap(CustomerActivity.this,"images/background/enter.gmr"));

		RelativeLayout rl_yhxy = (RelativeLayout)findViewById(R.id.rl_yhxy);
		rl_yhxy.setOnClickListener(this);
		ImageView iv_qq = findViewById(R.id.iv_qq);
		iv_qq.setImageBitmap(AssetLoader.loadBitmap(CustomerActivity.this,"images/background/qq_offical_item.pcs"));
		RelativeLayout rl_user_info_list = findViewById(R.id.rl_user_info_list);
		rl_user_info_list.setOnClickListener(this);
		ImageView iv_email = findViewById(R.id.iv_email);
		iv_email.setImageBitmap(AssetLoader.loadBitmap(CustomerActivity.this,"images/background/email.ccp"));
		RelativeLayout rl_user_info_share_sdks = (RelativeLayout)findViewById(R.id.rl_user_info_share_sdks);
		rl_user_info_share_sdks.setOnClickListener(this);
		ImageView iv_complain = findViewById(R.id.iv_complain);
		iv_complain.setImageBitmap(AssetLoader.loadBitmap(CustomerActivity.this,"images/background/complain.cgn"));
		ImageView iv_complain_detail = findViewById(R.id.iv_complain_detail);
		iv_complain_detail.setImageBitmap(AssetLoader.loadBitmap(CustomerActivity.this,"images/background/enter.gmr"));

		TextView tv_explanation = findViewById(R.id.tv_explanation);
		tv_explanation.setText("有以下任意问题都可联系我们客服咨询:\n" +
				"1、VIP会员权益、功能如何使用等;\n" +
				"2、功能内容需求、投诉建议等;\n" +
				"PS: 您的信息我们不一定能实时回复，但我们客服会在3个工作日内响应您的咨询。");

		musicSwitch = (SwitchButton) findViewById(R.id.switch_button);

		musicSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				// Stores the new state and then branches on the stored value.
				PrefsUtil.putBoolean(CustomerActivity.this, "MUSIC_ON", isChecked);
				if (!(PrefsUtil.getBoolean(CustomerActivity.this, "MUSIC_ON"))) {
					//暂停背景音乐
					if (application.getBgStreamId() != 0 ) {
						soundPool.pause(application.getBgStreamId());
					}
				}else{
					//恢复或开始播放背景音乐
					if (application.getBgStreamId() != 0 ) {
						soundPool.resume(application.getBgStreamId());
					}else{
						// Loops forever (loop -1) at full volume. The id is stored on the
						// application so that its lifecycle callbacks can pause and resume this
						// same stream; soundMap must hold an Integer id under BGSONG_RAW for the
						// unboxing cast.
						int BGStreamId = soundPool.play((Integer)soundMap.get("BGSONG_RAW"), 1f, 1f, 0, -1, 1f);
						application.setBgStreamId(BGStreamId);
					}
				}
			}

		});

		//穿山甲的坑位Id不为空时才加载广告
		if(!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
			bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);

			// 穿山甲
			adNative = AdManager.get().createAdNative(this);
			// Both bannerContainer and adNative are assigned just above, and loadExpressAd and its
			// callbacks use them.
			loadExpressAd(AdConfig.ttBannerCodeId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the container and destroys the UnifiedBannerView.
		releaseBannerAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads MUSIC_ON so the switch matches the stored value when the screen returns.
		musicSwitch.setChecked(PrefsUtil.getBoolean(CustomerActivity.this, "MUSIC_ON"));
	}
}
