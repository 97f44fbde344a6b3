/*
 * Holds app-wide state: a SoundPool with a tag-to-sound-id map, the id of the looping background
 * stream, a list of tracked activities and a count of started activities. onCreate registers the
 * instance as its own lifecycle callbacks. When the started count falls to zero, the background
 * stream is paused; the next start resumes it or starts it anew, depending on MUSIC_ON. The pool
 * and map come in through setters and must be set before playSound or the music resume logic can
 * play anything. initAdSdk initializes each ad SDK only when at least one of its AdConfig values
 * is non-empty.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.torririx.earlyeducationkindergarden.R;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import config.AdConfig;

import ad.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.PrefsUtil;

public class EarlyEducationApp extends Application implements Application.ActivityLifecycleCallbacks {

	/**
	 * Set when the started count reaches zero and cleared by the next start, so the music logic in
	 * onActivityStarted skips the first launch.
	 */
	private boolean inBackground = false;
	/**
	 * Raised in onActivityStarted and lowered in onActivityStopped.
	 */
	private int activityCount;//统计已启动Activity的个数
	/**
	 * Created lazily by addActivity; finishActivities and removeLastActivity both accept a null
	 * list.
	 */
	private List<Activity> activities;

	public void addActivity(Activity activity) {
		if(this.activities == null) {
			this.activities = new ArrayList<Activity>();
		}
		this.activities.add(activity);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/**
	 * Finishes every tracked non-null activity, then clears the list so they are not finished
	 * twice.
	 */
	public void finishActivities() {
		if(activities != null && activities.size() > 0) {
			for(Activity activity : activities) {
				if(activity != null) {
					activity.finish();
				}
			}
			activities.clear();
		}
	}

	public int getBgStreamId() {
		return bgStreamId;
	}

	public Map getSoundMap() {
		return soundMap;
	}

	public SoundPool getSoundPool() {
		return soundPool;
	}

	/**
	 * 初始化广告配置
	 */
	public void initAdSdk(){
		// Any exception thrown during SDK setup is caught, and its stack trace is printed.
		try {

			/**
			 * 穿山甲SDK
			 */

			if(!AdConfig.ttBannerCodeId.equals("") || !AdConfig.splashCodeId.equals("") || !AdConfig.ttAppKey.equals("")) {
				AdManager.init(this);
			}

			/*
			* 优量汇SDK
			 *
			* */

			if(!AdConfig.gdtBannerPosId.equals("") || !AdConfig.gdtSecretId.equals("") || !AdConfig.gdtToken.equals("")  || !AdConfig.gdtKey.equals("")) {

				// 不允许读取设备信息
				Map<String, Boolean> map = new HashMap<>();
				// The map passed to setAgreeReadPrivacyInfo marks each of these three items false.
				map.put("mac_address", false);
				map.put("android_id", false);
				map.put("device_id", false);

				GlobalSetting.setAgreeReadPrivacyInfo(map);
				GlobalSetting.setEnableCollectAppInstallStatus(false);
				// Initializes without starting, then start() reports the outcome only through the
				// log lines in the listener.
				GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");//优量汇 App ID
				GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
					@Override
					public void onStartSuccess() {
						Log.e("gdt", "gdt onStartSuccess");
					}

					@Override
					public void onStartFailed(Exception e) {
						Log.e("gdt onStartFailed:", e.toString());
					}
				});
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSound(String tag) {
		if (this.soundMap != null && this.soundPool != null) {
			// Plays once (loop 0) at full volume and skips an id of 0. A missing CLICK_RAW id, or one
			// of 0 or less, is reloaded instead; that call plays nothing and the next call uses the new id.
			if (this.soundMap.containsKey(tag) && this.soundMap.get(tag) !=0) {
				soundPool.play(this.soundMap.get(tag), 1f, 1f, 0, 0, 1f);
			}else if("CLICK_RAW".equals(tag) && (!this.soundMap.containsKey(tag) || this.soundMap.get(tag) <=0)){
				//如果没有，则从头加载
				this.soundMap.put("CLICK_RAW",soundPool.load(this, R.raw.click, 1));
			}
		}
	}

	/**
	 * Drops only the newest entry and does not finish it. Example: with 3 entries index 2 is
	 * removed, and an empty list gives -1, which is skipped.
	 */
	public void removeLastActivity() {
		if(this.activities != null) {
			int topIdx = this.activities.size() - 1;
			if (topIdx >= 0) {
				this.activities.remove(topIdx);
			}
		}
	}

	public void setBgStreamId(int bgStreamId) {
		this.bgStreamId = bgStreamId;
	}

	public void setSoundMap(Map soundMap) {
		this.soundMap = soundMap;
	}

	public void setSoundPool(SoundPool soundPool) {
		this.soundPool = soundPool;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		activityCount++;
		if(inBackground){
			//切换到前台
			inBackground = false;
			//恢复音乐播放
			if (PrefsUtil.getBoolean(EarlyEducationApp.this, "MUSIC_ON")) {
				//恢复或开始播放背景音乐
				if (getBgStreamId() != 0 && soundPool != null) {
					soundPool.resume(getBgStreamId());
				}else{
					if (soundMap != null && soundPool != null) {
						int BGStreamId = soundPool.play(soundMap.get("BGSONG_RAW"), 1f, 1f, 0, -1, 1f);
						setBgStreamId(BGStreamId);
					}
				}
			}else{
				//暂停背景音乐
				if (getBgStreamId() != 0 && soundPool != null) {
					soundPool.pause(getBgStreamId());
				}
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		activityCount--;
		// Zero means the last started activity has stopped, so the app has gone to the background.
		if(activityCount == 0){
			//切换到后台
			inBackground = true;
			//暂停音乐播放
			if (getBgStreamId() != 0) {
				soundPool.pause(getBgStreamId());
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * 0 means no background stream has been started. The switch in CustomerActivity and
	 * onActivityStarted both test this value.
	 */
	private int bgStreamId;
	private Map<String, Integer> soundMap;

	private SoundPool soundPool;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering here routes every activity's start and stop through this instance.
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Resets the stream id so a later check sees no stream.
		bgStreamId = 0;
		unregisterActivityLifecycleCallbacks(this);
	}


}
