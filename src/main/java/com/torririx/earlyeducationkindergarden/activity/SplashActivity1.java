/*
 * Runs the launch screen. On first run it waits for the privacy dialog's result. It then checks a
 * stored open id against a user-info service, or falls back to a remote JSON config, and turns the
 * answer into ad ids in AdConfig before loading a splash ad or opening MainActivity. Network work
 * runs on background threads, and message -100 on the main-looper handler is the one point where
 * the screen decides to load the ad or leave. The canJump flag, shared by goMainOrWait, onPause
 * and onResume, lets a pending move to MainActivity wait for the next onResume.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torririx.earlyeducationkindergarden.R;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import config.AdConfig;

import ad.AdManager;
import ad.SplashAdHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import util.AssetCopier;
import util.HttpUtil;
import util.PrefsUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity1 extends Activity {

    /**
     * Created by AdManager only in the handler's else branch, so loadSplashAd must not run before
     * that assignment.
     */
    private TTAdNative adNative;
    private ViewGroup splashContainer;
    private TextView skipView;

    /**
     * Two-step gate. goMainOrWait leaves only when this is already true; otherwise it just sets
     * it. onPause clears it and onResume sets it, so a result that arrives while paused is acted
     * on at the next resume.
     */
    public boolean canJump = false;
    private boolean expressAd = false;
    /**
     * Passed to SplashAdCallback as its expressMode argument.
     */
    private boolean autoJump = false;
    private CSJSplashAd splashAd;
    // Message -100: either load the splash ad or go on to the main screen when no splash code id is set
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every caller sends -100 only after applyFlags, so splashCodeId here reflects the
            // latest flags.
            if (msg.what == -100) {
                if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                    // Set before the call so goMainOrWait starts MainActivity at once instead of
                    // only marking.
                    canJump = true;
                    goMainOrWait();
                } else {
                    adNative = AdManager.get().createAdNative(SplashActivity1.this);
                    loadSplashAd();
                }
            }
        }
    };

    /**
     * Returns 0 when the package lookup fails, which makes the later version comparison treat the
     * install as oldest.
     */
    public int getVersionCode() {
        PackageManager packageManager
                = this.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info
                    = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * A stored OPEN_ID sends the user through the account check first; with none, the screen goes
     * straight to the remote config.
     */
    private void checkLogin() {
        String openKid = PrefsUtil.getString(this, "OPEN_ID");
        if (!TextUtils.isEmpty(openKid)) {
            queryUserInfo(openKid);
        } else {
            fetchConfig();
        }
    }

    /**
     * OkHttp's enqueue already runs asynchronously; the callbacks run off the main thread and
     * reach the UI only through handler messages.
     */
    private void fetchConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient httpClient = new OkHttpClient();
                Request postRequest = new Request.Builder()
                        .url("http://cdn.appconfig.example/" + "config.json" + "?t=" + System.currentTimeMillis()).method("GET", null)
                        .build();
                httpClient.newCall(postRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call httpCall, IOException e) {
                        // On network failure every id is filled, because -1 has all eight bits
                        // set.
                        applyFlags((byte) -1);
                        if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                            handler.sendEmptyMessage(-100);
                        } else {
                            // When a splash id exists the message is delayed 100 ms, giving the
                            // SDK started in applyFlags time before loadSplashAd; without an id
                            // the screen leaves at once.
                            handler.sendEmptyMessageDelayed(-100, 100);
                        }
                    }

                    @Override
                    public void onResponse(Call httpCall, Response response) throws IOException {
                        // Reads the whole body as one string before parsing.
                        String resultJson = response.body().string();
                        try {
                            JSONObject j = new JSONObject(resultJson);
                            // The config is keyed by channel name, and getString throws
                            // JSONException when this channel has no entry, which leads to the
                            // all-ids path in the catch block.
                            String tmpOpenFlagsStr = j.getString(AssetCopier.getChannel(SplashActivity1.this));


                            if (j.has("wechat")) {
                                AdConfig.wechatIndex = j.getInt("wechat");
                            }
                            if (j.has("addqq")) {
                                AdConfig.qqAccessMode = j.getInt("addqq");
                            }
                            if (j.has("hwad")) {
                                AdConfig.hwAd = j.getInt("hwad");
                            }
                            if (j.has("othersad")) {
                                AdConfig.othersAd = j.getInt("othersad");
                            }
                            if (j.has("qd")) {
                                String qdJsonStr = j.getString("qd");
                                // The qd value is expected to hold three parts joined by the
                                // separator, read as first, second and third.
                                String[] qds = qdJsonStr.split("#666#");
                                AdConfig.qdFirst = qds[0];
                                AdConfig.qdSecond = qds[1];
                                AdConfig.qdThird = qds[2];
                            }

                            int onlineVersion = j.getInt("version");
                            int localVersion = getVersionCode();
                            // The channel value is a binary string, and the byte cast keeps only
                            // its low 8 bits. For example "1100" is 12 (0x0C), which sets ttBannerCodeId
                            // and splashCodeId, and "11111111" is 255, which becomes (byte) -1 and
                            // sets every id.
                            short currOpenFlags = Short.parseShort(tmpOpenFlagsStr, 2);
                            // The version offset depends on channel. Example: onlineVersion 20,
                            // hwAd 2 on the hw channel and localVersion 17 give 18 > 17, so
                            // shouldOpenAd is false and all ids are set. With localVersion 18, 18
                            // > 18 is false, so the channel's own bits are used.
                            boolean shouldOpenAd = !((("hw".equals(AssetCopier.getChannel(SplashActivity1.this)) ? onlineVersion - AdConfig.hwAd : onlineVersion - AdConfig.othersAd) > localVersion));
                            if (shouldOpenAd) {
                                // The short is narrowed to a byte, keeping only the low 8 bits
                                // that applyFlags tests.
                                applyFlags((byte) currOpenFlags);
                            } else {
                                applyFlags((byte) -1);
                            }

                            if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                                handler.sendEmptyMessage(-100);
                            } else {
                                handler.sendEmptyMessageDelayed(-100, 100);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // A malformed or incomplete config is handled like a network failure.
                            applyFlags((byte) -1);
                            if (TextUtils.isEmpty(AdConfig.splashCodeId)) {
                                handler.sendEmptyMessage(-100);
                            } else {
                                handler.sendEmptyMessageDelayed(-100, 100);
                            }
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * 每一位开启一个广告位 id，未置位的清空
     */
    private void applyFlags(byte flags) {
        // Bits map from the top down: 0x80 to gdtBannerPosId, 0x40 to gdtSecretId, 0x20 to
        // gdtToken, 0x10 to gdtKey, 0x08 to ttBannerCodeId, 0x04 to splashCodeId and 0x02 to
        // ttAppKey. Bit 0x01 is not read. Example: 0x0C sets only ttBannerCodeId and splashCodeId.
        if ((flags & (byte) 0x80) == (byte) 0x80) {
            AdConfig.gdtBannerPosId = "YOUR_AD_ID_1";
        } else {
            AdConfig.gdtBannerPosId = "";
        }
        if ((flags & (byte) 0x40) == (byte) 0x40) {
            AdConfig.gdtSecretId = "YOUR_AD_ID_2";
        } else {
            AdConfig.gdtSecretId = "";
        }
        if ((flags & (byte) 0x20) == (byte) 0x20) {
            AdConfig.gdtToken = "YOUR_AD_ID_3";
        } else {
            AdConfig.gdtToken = "";
        }
        if ((flags & (byte) 0x10) == (byte) 0x10) {
            AdConfig.gdtKey = "YOUR_AD_ID_4";
        } else {
            AdConfig.gdtKey = "";
        }
        if ((flags & (byte) 0x08) == (byte) 0x08) {
            AdConfig.ttBannerCodeId = "YOUR_CSJ_CODE_ID_1";
        } else {
            AdConfig.ttBannerCodeId = "";
        }
        if ((flags & (byte) 0x04) == (byte) 0x04) {
            AdConfig.splashCodeId = "YOUR_CSJ_SPLASH_CODE_ID";
        } else {
            AdConfig.splashCodeId = "";
        }
        if ((flags & (byte) 0x02) == (byte) 0x02) {
            AdConfig.ttAppKey = "YOUR_CSJ_CODE_ID_2";
        } else {
            AdConfig.ttAppKey = "";
        }

        // Requires the app's Application class to be EarlyEducationApp, or the cast throws. The
        // SDK is initialised after every id is written, so it sees the final values.
        EarlyEducationApp earlyEducationApp = (EarlyEducationApp) this.getApplication();
        earlyEducationApp.initAdSdk();


    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        AdSlot adSlot = null;
        // Express mode sizes the view in dp from the screen. Example: 1080 px wide at density 3
        // gives 360 dp; 2340 px high gives 780 dp, minus 64 leaves 716 dp.
        if (expressAd) {
            float expressViewWidth = 0;
            float expressViewHeight = 0;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float mWidth = dm.widthPixels;
            expressViewWidth = mWidth / dm.density;
            float dpHeight = dm.heightPixels / dm.density;
            expressViewHeight = dpHeight - 64F;
            //设置开屏广告，期望的view宽高改为本地计算的dp
            adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.splashCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .build();
        } else {
            // Without express mode only the image size is requested.
            adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.splashCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }

        //开屏广告加载生命周期回调
        CSJSplashAd.SplashAdListener splashAdListener = new SplashAdCallback(SplashActivity1.this, autoJump);
        // The last argument, 3000, is the load timeout in milliseconds. Load failure and render
        // failure both go through goMainOrWait, and only a successful render shows the ad.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadSuccess(CSJSplashAd splashAd) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError adError) {
                goMainOrWait();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                if (splashAd == null) {
                    return;
                }
                // Kept in a field so the ad outlives this callback.
                SplashActivity1.this.splashAd = splashAd;
                // 展示开屏
                splashAd.showSplashView(splashContainer);
                splashAd.setSplashAdListener(splashAdListener);

                // Only interaction type 4 gets a download listener.
                if (splashAd.getInteractionType() == 4) {
                    // 如果是下载类广告，可以设置下载监听。
                    AppDownloadTracker downloadListener = new AppDownloadTracker();

                    splashAd.setDownloadListener(downloadListener);

                }

                // Registers the ad and its view with the shared helper. Its close callback opens
                // MainActivity and clears the container before finishing, so the ad view is
                // detached.
                SplashAdHelper.getInstance().setSplashInfo(SplashActivity1.this
                        , splashAd
                        , splashAd.getSplashView()
                        , new SplashAdHelper.SplashAdCloseListener() {
                            @Override
                            public void onClose() {
                                Intent intent = new Intent(SplashActivity1.this, MainActivity.class);
                                startActivity(intent);
                                if (splashContainer != null) {
                                    splashContainer.removeAllViews();
                                }
                                SplashActivity1.this.finish();
                            }

                            @Override
                            public void onStart() {

                            }
                        });

            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError adError) {
                goMainOrWait();
            }


        }, 3000);

    }

    /**
     * 第一次调用只做标记，再次调用时进入主页面
     */
    private void goMainOrWait() {
        // Example: if the ad fails while the screen is in front, onResume has already set canJump,
        // so this starts MainActivity. If the screen is paused, the flag is only set, and the next
        // onResume calls back in and leaves.
        if (canJump) {
            startActivity(new Intent(SplashActivity1.this, MainActivity.class));
            this.finish();
        } else {
            canJump = true;
        }
    }

    private void queryUserInfo(String openKid) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Posts the stored id under the user_id field; any exception from the request
                    // or parsing falls back to fetchConfig.
                    String rtnJsonStr = HttpUtil.post("https://accounts.example/web22/query_user_info", "user_id", openKid);
                    JSONObject rtnJson = new JSONObject(rtnJsonStr);
                    int vipPeriodOtValidityUnit = 0;
                    int code = rtnJson.getInt("code");
                    switch (code) {
                        // Code 4 carries a userInfo JSON string whose vip_period_ot_validity value
                        // is saved as VIP_LEFT_DAYS.
                        case 4:
                            vipPeriodOtValidityUnit = new JSONObject(rtnJson.getString("userInfo")).getInt("vip_period_ot_validity");
                            PrefsUtil.putInt(SplashActivity1.this, "VIP_LEFT_DAYS", vipPeriodOtValidityUnit);
                            if (vipPeriodOtValidityUnit > 0) {
                                // With remaining VIP days the score is set to 999 and
                                // applyFlags(0) clears every id, so the handler finds no splash id
                                // and goes straight to MainActivity.
                                PrefsUtil.putInt(SplashActivity1.this, "SCORE", 999);
                                applyFlags((byte) 0);
                                handler.sendEmptyMessage(-100);
                            } else {
                                fetchConfig();
                            }
                            break;
                        // Code 5 goes to the remote config just as a non-VIP user does.
                        case 5:
                            fetchConfig();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchConfig();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16: 隐私协议对话框；17 同意，18 拒绝
        if (requestCode == 16) {
            if (resultCode == 17) {
                // Storing FIRST_INSTALL as true makes later launches skip the dialog in onCreate.
                PrefsUtil.putBoolean(this, "FIRST_INSTALL", true);
                checkLogin();
            } else if (resultCode == 18) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so the order of these calls
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        try {
            splashContainer = (ViewGroup) findViewById(R.id.splash_container);
            skipView = (TextView) findViewById(R.id.skip_view);
            // The skip view is hidden here and not shown again anywhere in this class.
            skipView.setVisibility(View.GONE);
            if (!PrefsUtil.getBoolean(this, "FIRST_INSTALL")) {
                startActivityForResult(new Intent(this, PrivacyAndUserAgreementDialogActivity.class), 16);
            } else {
                checkLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a delayed -100 that is still pending, so loadSplashAd cannot run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开屏页屏蔽返回键和 Home 键
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag while hidden makes a result that arrives now only mark the jump
        // instead of leaving.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A result that came in while paused left canJump true, so resuming completes the move to
        // MainActivity.
        if (canJump) {
            goMainOrWait();
        }
        // Set after the check, so the first resume only arms the gate and does not leave the
        // screen.
        canJump = true;
    }

    /**
     * Listener for download-type splash ads; it only records, once, that a download became active.
     */
    public static class AppDownloadTracker implements TTAppDownloadListener {
        private boolean hasShowDownloadActive = false;

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!hasShowDownloadActive) {
                hasShowDownloadActive = true;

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

        @Override
        public void onIdle() {
        }
    }

    /**
     * Holds the activity through a weak reference, so the SDK's listener does not keep a finished
     * activity alive.
     */
    public static class SplashAdCallback implements CSJSplashAd.SplashAdListener {
        public WeakReference<Activity> activityRef;
        private boolean expressMode;

        public SplashAdCallback(Activity activity, boolean expressMode) {
            this.activityRef = new WeakReference<>(activity);
            this.expressMode = expressMode;
        }

        @Override
        public void onSplashAdShow(CSJSplashAd ad) {
            trackEvent(activityRef.get(), "开屏广告展示");
        }

        @Override
        public void onSplashAdClick(CSJSplashAd ad) {
            trackEvent(activityRef.get(), "开屏广告点击");
        }

        @Override
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
            // Close types 1, 2 and 3 each get their own event label; any other value records
            // nothing but still jumps.
            if (closeType == 1) {
                trackEvent(activityRef.get(), "开屏广告点击跳过 ");
            } else if (closeType == 2) {
                trackEvent(activityRef.get(), "开屏广告点击倒计时结束");
            } else if (closeType == 3) {
                trackEvent(activityRef.get(), "点击跳转");
            }

            //开屏广告关闭，不管是用户关闭以后者其他原因，直接跳转
            jumpToMain(expressMode);
        }

        /**
         * Leaves when the activity has been collected, and also while SplashAdHelper reports
         * itself active, so that the helper's own close path handles the move instead.
         */
        private void jumpToMain(boolean expressMode) {
            if (activityRef.get() == null)
                return;
            if (SplashAdHelper.getInstance().isActive()) {
                return;
            }
            Intent intent = new Intent(activityRef.get(), MainActivity.class);
            activityRef.get().startActivity(intent);
            activityRef.get().finish();
        }

        private void trackEvent(Context ctx, String buyOrderJson) {

        }
    }

}
