/*
 * Runs a WeChat QR-code login screen with an optional banner ad. onCreate starts a background task
 * that fetches an access token and an SDK ticket over HTTP and posts the ticket to the
 * "MSG_WechatQRLoginActivity" event channel. The observer on that channel signs the ticket and
 * starts the diff-device OAuth, and every later UI step also goes through the channel as a String,
 * an Integer code or a JSONObject. Code 131075 shows the QR and starts a 600-second countdown
 * driven by 131074 ticks, while 131076 aborts. Once the user authorizes, the token exchange is
 * answered on ActivityHandler, which returns the open id with result code 121 and finishes.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.wxapi.WechatRequests;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.HttpUtil;
import util.RandomUtil;
import util.SignUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Ad and WeChat callbacks mutate these fields. qrBitmap being non-null switches both back paths to
 * a confirmation dialog.
 */
public class WechatQRLoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned only when a banner code id is configured. The ad callbacks that touch it are
     * registered only in that same case.
     */
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    ImageView payQrView;
    TextView scanTipView;
    TextView payTipView;
    /**
     * Set in onAuthGotQrcode. From then on, back navigation asks for confirmation instead of
     * leaving at once.
     */
    Bitmap qrBitmap;
    /**
     * Created lazily in onCreate. Its single thread runs the token and ticket fetch.
     */
    ExecutorService executor;
    /**
     * While true, onClick ignores every click. It is set before dispatch and cleared by the
     * ClickGuard callbacks, by the JSONObject branch of the observer, and by onDestroy.
     */
    private boolean scanBusy;
    /**
     * Kept so onDestroy can release the loaded banner.
     */
    private TTNativeExpressAd expressAd;
    private long lastAdTime;
    /**
     * Seconds left to scan. Reset to 600 when the QR appears and decremented once per 131074 tick.
     */
    private int countdownSeconds;
    /**
     * Flips to true on the first download-progress callback of a download-type ad and stays true.
     */
    private boolean downloadStarted = false;
    private ActivityHandler activityHandler;

    /**
     * Wires a loaded banner so that a successful render places its view in the container. It also
     * attaches the dislike handling, and for interaction type 4 only it adds a download listener.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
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
                // Clearing first keeps at most one banner view in the container, even when the ad
                // re-renders.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //处理穿山甲sdk模版Banner广告关闭
        bindDislikeCallback(ad);
        // only download-type ads get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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
            public void onInstalled(String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onIdle() {

            }
        });
    }

    /**
     * When the user picks a dislike reason, the banner is hidden by emptying its container. Cancel
     * and show do nothing.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });
    }

    /**
     * Requests one express banner whose accepted size keeps a 6.4:1 width-to-height ratio, capped
     * by max_banner_height.
     */
    private void loadBannerAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // getDimension and widthPixels are both in pixels, and the result is then turned into dp.
        // For example, 1080 px wide at density 3 with a 300 px cap gives min(168.75, 300) = 168.75
        // px, then 56.25 dp, so the accepted size is 360 x 56.25 dp.
        float expectHeight = Math.min(metrics.widthPixels / 6.4f, maxHeight);
        expectHeight = expectHeight / metrics.density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(6.4f * expectHeight, expectHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        // On a load error the container is emptied, so no stale banner remains.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // With no ads returned, the container stays empty because it was already cleared
                // before the request.
                if (ads == null || ads.size() == 0){
                    return;
                }
                expressAd = ads.get(0);
                // Banner rotation interval of 30 000 ms.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                // Rendering completes asynchronously in onRenderSuccess, which inserts the view.
                expressAd.render();
            }
        });
    }

    /**
     * The dialog is cancelable, so back or a tap outside only dismisses it. Only the positive
     * button finishes the activity.
     */
    private void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否退出当前界面").setMessage("您还未完成登录或者扫码登录结果还未返回，请确认是否退出当前界面？")
                .setCancelable(true)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Handles the back button and the music switch. The busy flag is raised before dispatch and
     * lowered inside the ClickGuard callback, so a second tap before that callback runs is
     * dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            if (scanBusy) {
                return;
            }
            int id = v.getId();
            scanBusy = true;
            String tag = null;
            if (v.getTag() != null) {
                tag = (String) v.getTag();
            }
            switch (id) {
                case R.id.iv_back: {
                    // Once a QR has been obtained, leaving needs confirmation; before that, back
                    // behaves normally.
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            if (qrBitmap != null) {
                                showExitDialog();
                            } else {
                                onBackPressed();
                            }
                            scanBusy = false;
                        }
                    });
                    break;
                }
                case R.id.ib_music_switch: {
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            scanBusy = false;
                        }
                    });
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The ordering matters: the event observer must be registered before the background fetch
     * posts the ticket, which the executor starts at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qr_login);
        activityHandler = new ActivityHandler(this);

        RelativeLayout rlRoot = findViewById(R.id.rl_root);
        // The background drawable is loaded from an asset path rather than from resources.
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        scanBusy = false;
        scanTipView = findViewById(R.id.tv_scan_qr_tip);
        payTipView = findViewById(R.id.tv_pay_qr_tip);
        payQrView = findViewById(R.id.iv_pay_qr);

        // The banner is skipped entirely when no code id is configured. An existing adNative is
        // reused.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            loadBannerAd(AdConfig.ttBannerCodeId);
        }

        // A single OAuth instance is captured by the observer and serves every ticket it receives.
        final IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        // The observer is tied to this activity's lifecycle. It handles a JSONObject result, a
        // String ticket, and Integer state codes 131074, 131075 and 131076.
        LiveEventBus
                .get("MSG_WechatQRLoginActivity")
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        // Any missing "code" or "userInfo" key raises an exception that shows a
                        // toast. In every case the finally block releases the click guard.
                        if (o instanceof JSONObject) {
                            try {
                                JSONObject orderInfo = (JSONObject) o;
                                int code = orderInfo.getInt("code");
                                JSONObject userInfo = orderInfo.getJSONObject("userInfo");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(WechatQRLoginActivity.this, "下单异常", Toast.LENGTH_SHORT).show();
                            } finally {
                                scanBusy = false;
                            }
                        } else if (o instanceof String) {
                            // the SDK ticket arrived: sign it and request the login QR code
                            String sdkTicket = (String) o;
                            // The nonce and timestamp must be the same values in the signed text
                            // and in the auth call. The timestamp is in seconds, so 1234567890123
                            // ms becomes "1234567890".
                            String nowStr = RandomUtil.randomString(10);
                            long tmpTime = System.currentTimeMillis();
                            String timeStampStr = "" + (tmpTime / 1000);
                            // The parameters are joined in alphabetical key order (appid,
                            // noncestr, sdk_ticket, timestamp) before SignUtil.sign produces the
                            // signature passed to auth.
                            String shaPlainText = "appid=YOUR_WECHAT_APP_ID" +
                                    "&noncestr=" + nowStr +
                                    "&sdk_ticket=" + sdkTicket +
                                    "&timestamp=" + timeStampStr;

                            String shaText = SignUtil.sign(shaPlainText);
                            // Requests the snsapi_userinfo scope. The callbacks below report the
                            // QR image, the scan, and the final result.
                            diffDevOAuth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo", nowStr, timeStampStr, shaText, new OAuthListener() {
                                @Override
                                public void onAuthGotQrcode(final String s, final byte[] bytes) {
                                    // The bitmap is only stored here. Display is deferred to the
                                    // 131075 case of the observer by posting that code.
                                    qrBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    LiveEventBus
                                            .get("MSG_WechatQRLoginActivity")
                                            .post(131075);
                                }

                                @Override
                                public void onQrcodeScanned() {
                                    scanTipView.setText("用户已扫二维码");
                                }

                                @Override
                                public void onAuthFinish(OAuthErrCode oAuthErrCode, final String s) {
                                    // A zero code is taken as success, and s is the authorization
                                    // code exchanged for an access token. The reply reaches
                                    // activityHandler as what 1. The secret query value is
                                    // concatenated from two AssetCopier.decode results.
                                    if (oAuthErrCode.getCode() == 0) {
                                        WechatRequests.request(
                                                activityHandler,
                                                String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                                                        "YOUR_WECHAT_APP_ID",
                                                        AssetCopier.decode("2426252122232026297270212777", (byte) 17) +
                                                                AssetCopier.decode("202774227075282570292670752023747722", (byte) 17),
                                                        s),
                                                1);
                                    } else {
                                        // On any non-zero code the QR stays on screen, so the user
                                        // can scan again within the remaining countdown.
                                        scanTipView.setText("用户取消或拒绝授权，可重新扫码");
                                    }
                                }
                            });
                        } else if (o instanceof Integer) {
                            int what = (Integer) o;
                            switch (what) {
                                // The text is shown before the check and the decrement happens
                                // after it, so the display reads 600, 599 … 0. The tick that shows
                                // 0 reports a timeout and finishes instead of scheduling the next
                                // tick.
                                case 131074: {
                                    // one-second countdown tick
                                    String countdown = "请在" + "<font color=\"#ff0000\">" + countdownSeconds + "秒</font>内用另一个手机的微信扫码登录";
                                    payTipView.setText(Html.fromHtml(countdown));

                                    if (countdownSeconds <= 0) {
                                        Toast.makeText(WechatQRLoginActivity.this, "扫码超时", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        LiveEventBus
                                                .get("MSG_WechatQRLoginActivity")
                                                .postDelay(131074, 1000L);
                                    }
                                    countdownSeconds--;
                                    break;
                                }
                                // Posted by the background fetch when the token or ticket request
                                // fails.
                                case 131076: {
                                    Toast.makeText(WechatQRLoginActivity.this, "获取登录二维码出错", Toast.LENGTH_SHORT).show();
                                    finish();
                                    break;
                                }
                                // Shows the decoded QR, resets the budget to 600 seconds, and
                                // posts the first tick at once.
                                case 131075: {
                                    payQrView.setImageBitmap(qrBitmap);
                                    scanTipView.setText("二维码加载并显示成功");
                                    countdownSeconds = 600;
                                    LiveEventBus
                                            .get("MSG_WechatQRLoginActivity")
                                            .post(131074);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                });
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Fetches a client-credential access token, then uses it to request a type-2 ticket, and
        // posts the ticket string to the observer. Any HTTP or JSON failure along the way posts
        // 131076 instead, which closes the screen.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String tempAccessToken = HttpUtil.get("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=YOUR_WECHAT_APP_ID&secret=" +
                            AssetCopier.decode("2426252122232026297270212777", (byte) 17) + AssetCopier.decode("202774227075282570292670752023747722", (byte) 17));
                    JSONObject tempAccessTokenResult = new JSONObject(tempAccessToken);
                    // The variable is reused: it first holds the raw response, then the extracted
                    // access_token.
                    tempAccessToken = tempAccessTokenResult.getString("access_token");
                    String apiTicketResponse = HttpUtil.get("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + tempAccessToken + "&type=2");
                    JSONObject jsonObject = new JSONObject(apiTicketResponse);
                    int errcode = jsonObject.getInt("errcode");
                    String apiTicket = jsonObject.getString("ticket");
                    LiveEventBus
                            .get("MSG_WechatQRLoginActivity")
                            .post(apiTicket);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LiveEventBus
                            .get("MSG_WechatQRLoginActivity")
                            .post(131076);
                }
            }
        });
    }

    /**
     * Releases the banner ad if one was loaded and clears the click guard.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanBusy = false;
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * Once a QR is shown, the hardware back key opens the confirmation dialog and the event is
     * consumed. Otherwise default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && qrBitmap != null) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Receives the token-exchange reply from WechatRequests. It holds the activity only weakly, so
     * a pending message does not keep a closed screen in memory.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<WechatQRLoginActivity> activityRef;

        public ActivityHandler(WechatQRLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // hands the open id back to the caller, then always closes the screen
                try {
                    Bundle data = msg.getData();
                    String resultString = data.getString("result");
                    // Expects a JSON "result" string with an "openid" field. On success the open
                    // id is returned as the OPEN_ID extra with result code 121. A parse failure is
                    // swallowed, so the caller gets no result.
                    JSONObject resultJsonObject = new JSONObject(resultString);
                    String openId = resultJsonObject.getString("openid");
                    Intent intent = new Intent(activityRef.get(), SetActivity.class);
                    intent.putExtra("OPEN_ID", openId);
                    activityRef.get().setResult(121, intent);
                } catch (Exception ex) {

                } finally {
                    try {
                        // Drops any queued messages before finishing. If the activity has already
                        // been collected, get() returns null and the resulting exception is
                        // swallowed.
                        removeCallbacksAndMessages(null);
                        activityRef.get().finish();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }
}
