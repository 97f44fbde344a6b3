/*
 * Runs a WeChat QR payment: it asks the server for an order, draws the returned code URL as a QR
 * image, then counts down and polls the order until it is paid or time runs out, opening the
 * result screen with 10 or 11. Worker threads and delayed self-posts report through the one
 * LiveEventBus channel "MSG_WechatQRPayActivity", and the observer set up in onCreate drives the
 * flow from there. JSONObject messages carry the order reply and Integer messages carry step
 * codes. The busy and canOrder flags keep clicks and repeat orders apart, and a banner ad is
 * loaded when a code id is configured.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;
import util.HttpUtil;
import util.PrefsUtil;
import qrcode.QrCodeGenerator;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 发起微信扫码支付
 */
public class WechatQRPayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the countdown tip while the QR is live, or the text shown when QR generation fails.
     */
    TextView payTipView;
    /**
     * Receives qrBitmap once the 131075 message reports that encoding finished.
     */
    ImageView qrImageView;
    /**
     * Looked up only when AdConfig.ttBannerCodeId is non-empty; the ad callbacks that use it only
     * run after a load started from that same branch.
     */
    private ViewGroup bannerContainer;
    /**
     * First ad of the last successful load, destroyed in onDestroy.
     */
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;

    /**
     * Price in hundredths of a yuan, read from the "AMOUNT" extra with 0 as default; it is
     * displayed divided by 100 and sent to the server as its decimal string, e.g. 990 is shown as
     * 9.90元 and sent as "990".
     */
    int amount;
    /**
     * Read from preferences key "OPEN_ID" and sent as user_id when ordering.
     */
    String openId;
    /**
     * Set when a click is accepted and cleared by whichever path ends that click; while true,
     * onClick returns at once.
     */
    private boolean busy;
    private EarlyEducationApp earlyEducationApp;
    private BroadcastReceiver wxReceiver;

    /**
     * Cleared by placeOrder and set again by the 65536 message posted 5 seconds before each order,
     * so orders can be placed at most about once every 5 seconds.
     */
    private boolean canOrder = true;

    /**
     * Registers the app id with WeChat and, if the receiver exists, listens for WeChat's refresh
     * broadcast so the app can register again. onCreate builds wxReceiver before calling this;
     * called earlier, the null check would skip the receiver.
     */
    private void registerWxApp() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if(wxReceiver != null){
            final IntentFilter intentFilter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
            registerReceiver(wxReceiver,intentFilter);
        }
    }

    /**
     * Asks before leaving while a QR code is shown: cancel only dismisses, so the countdown and
     * polling continue, and confirm finishes the activity.
     */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("是否退出当前界面")
                .setMessage("您还未完成支付或者支付结果还未返回，请确认是否退出当前界面？")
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
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 绑定广告的交互、不喜欢和下载监听
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        // The interaction listener only acts on render success; clicks, shows and render failures
        // are ignored.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
            }

            @Override
            public void onAdShow(View view, int i) {
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                // Clearing first keeps at most one ad view in the container when a render succeeds
                // again, e.g. after the 30-second slide interval.
                bannerContainer.removeAllViews();
                //渲染成功后，返回的view 添加到容器中
                bannerContainer.addView(view);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
            }
        });
        bindDislikeCallback(ad);
        // 只有下载类广告才设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        // Reached only for ads of interaction type 4; the listener only records that a download
        // became active, and every other callback is a no-op.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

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
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }


    /**
     * 设置广告的不喜欢回调，选择后移除广告
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        // Choosing any dislike option empties the banner container; cancel and show are ignored.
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
     * Takes the first ad only (the slot asks for one), sets a 30-second carousel interval, binds
     * the listeners and renders; the rendered view arrives through onRenderSuccess.
     */
    private TTAdNative.NativeExpressAdListener nativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // With no ads the container stays as loadBannerAd left it, already emptied.
            if (ads == null || ads.size() == 0) {
                return;
            }
            expressAd = ads.get(0);
            expressAd.setSlideIntervalTime(30 * 1000);
            bindExpressAd(expressAd);

            adLoadTime = System.currentTimeMillis();
            expressAd.render();
        }

        @Override
        public void onError(int i, String s) {
            bannerContainer.removeAllViews();
        }

    };

    private long adLoadTime;
    private IWXAPI wxApi;

    /**
     * Closes an order on a background thread and posts the server's integer code to the bus; the
     * observer shows success for 11 and failure for 12, and ignores other codes.
     */
    private void closeOrder(final String vipOrder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = HttpUtil.post("https://server.example/web22/close_order",
                            "vip_order", vipOrder);
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    LiveEventBus.get("MSG_WechatQRPayActivity").post(code);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A network or parse failure posts 15, which the observer treats the same as
                    // code 12.
                    LiveEventBus.get("MSG_WechatQRPayActivity").post(15);
                }
            }
        }).start();
    }


    private void generateQrCode(String codeUrl) {
        // Encoding runs off the main thread; the result comes back only through the bus.
        new Thread(() -> createQrBitmap(codeUrl)).start();
    }

    private void createQrBitmap(String codeUrl) {
        try {
            final int dimension = 680;
            // The bitmap is stored in the field on this worker thread, and the 131075 message
            // tells the main thread to read it.
            qrBitmap = QrCodeGenerator.encode(codeUrl, dimension);
            LiveEventBus.get("MSG_WechatQRPayActivity").post(131075);
        } catch (Exception ex) {
            ex.printStackTrace();
            LiveEventBus.get("MSG_WechatQRPayActivity").post(131076);
        }
    }

    private void loadBannerAd(String codeId) {
        //释放资源
        bannerContainer.removeAllViews();

        //使用TTAdNative创建广告请求
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        int maxWidth = metrics.widthPixels;
        // Keeps a 6.4:1 banner no wider than the screen; e.g. with a 1080 px wide screen, density
        // 3 and max_banner_height resolving to 150 px, min(168.75, 150) gives 150 px, which is 50
        // dp high and 320 dp wide.
        float definedHeight = Math.min(maxWidth / 6.4f, maxHeight);
        float viewHeight = definedHeight / metrics.density;
        float viewWidth = 6.4f * viewHeight;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)//固定参数
                .setAdCount(1)
                .setExpressViewAcceptedSize(viewWidth, viewHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        // The result arrives in nativeExpressAdListener.
        adNative.loadBannerExpressAd(adSlot, nativeExpressAdListener);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once a QR code exists, Back is consumed and the exit confirmation appears instead of
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && qrBitmap != null) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs one order-status query; only code 8 posts 131078, which opens the paid result. Any
     * other code or a failure does nothing, so the next scheduled poll tries again.
     */
    private final class QueryOrderTask implements Runnable {
        String orderNo;

        public QueryOrderTask(String orderNo) {
            this.orderNo = orderNo;
        }

        @Override
        public void run() {
            try {
                String body = HttpUtil.post("https://server.example/web22/query_order",
                        "vip_order", orderNo);
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.getInt("code");
                if (code == 8) {
                    LiveEventBus.get("MSG_WechatQRPayActivity").post(131078);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Seconds left to pay; set to 600 when the QR is shown and lowered by one on each 131074 tick.
     */
    private int countdownSeconds;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean downloadStarted = false;
    /**
     * Order number from the code 6 reply; it is also saved to preferences and used by every status
     * poll.
     */
    String vipOrder;
    Bitmap qrBitmap;
    /**
     * Single-thread executor created when the QR is shown, so status queries run one after
     * another; polling only reschedules while it is non-null.
     */
    ExecutorService queryExecutor;

    @Override
    public void onClick(View v) {
        try {
            // Drops clicks while an earlier click is still being handled.
            if (busy) {
                return;
            }
            int id = v.getId();
            busy = true;
            String price = null;
            if (v.getTag() != null) {
                price = (String) v.getTag();
            }
            switch (id) {
                case R.id.btn_vip:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            if (canOrder) {
                                // Re-enables ordering after 5 seconds, then places the order. busy
                                // stays true until the server reply reaches the JSON branch or
                                // code 5 arrives.
                                LiveEventBus.get("MSG_WechatQRPayActivity").postDelay(65536, 5000);
                                placeOrder(openId, amount + "", "YOUR_WECHAT_APP_ID");
                            } else {
                                Toast.makeText(WechatQRPayActivity.this, "请勿重复下单，麻烦稍后再试", Toast.LENGTH_SHORT).show();
                                // No request is sent here, so busy must be released at once.
                                busy = false;
                            }
                        }
                    });

                    break;
                case R.id.iv_back:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // With a QR code shown, leaving must be confirmed first, the same as
                            // with the Back key.
                            if (qrBitmap != null) {
                                showExitDialog();
                            } else {
                                WechatQRPayActivity.this.onBackPressed();
                            }
                            busy = false;
                        }
                    });

                    break;
                case R.id.ib_music_switch:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // This button only releases busy.
                            busy = false;
                        }
                    });

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qr_pay);
        RelativeLayout rootLayout = findViewById(R.id.rl_root);
        rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        canOrder = true;
        earlyEducationApp = (EarlyEducationApp) this.getApplication();
        earlyEducationApp.getSoundPool();
        earlyEducationApp.getSoundMap();
        earlyEducationApp.addActivity(this);

        // Created before registerWxApp because that method registers the receiver only when it is
        // non-null; on a refresh broadcast it registers the app id with WeChat again.
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        };
        registerWxApp();

        busy = false;
        Intent intent = this.getIntent();
        amount = intent.getIntExtra("AMOUNT", 0);
        String[] vipLevels = getResources().getStringArray(R.array.vip_level);
        int resourceIndex = 0;
        // Only 990 and 1590 have their own level text; any other amount falls back to index 0.
        if (amount == 990) {
            resourceIndex = 0;
        } else if (amount == 1590) {
            resourceIndex = 1;
        }
        payTipView = findViewById(R.id.tv_pay_qr_tip);
        qrImageView = findViewById(R.id.iv_pay_qr);
        TextView vipLevelText = findViewById(R.id.tv_order_detail);
        vipLevelText.setText(vipLevels[resourceIndex]);
        TextView vipPriceText = findViewById(R.id.tv_order_price);
        // e.g. 1590 becomes "15.90元"; the format uses the default locale.
        vipPriceText.setText(String.format("%.2f", 1f * amount / 100) + "元");


        // Without a configured code id no banner is looked up or loaded.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // 加入banner广告
            bannerContainer = findViewById(R.id.bannerContainer);
            // 只有穿山甲广告才用到这个
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            loadBannerAd(AdConfig.ttBannerCodeId);
        }

        openId = PrefsUtil.getString(this, "OPEN_ID");

        // The observer is tied to this activity's lifecycle, so bus messages are handled here
        // while the screen is alive.
        LiveEventBus.get("MSG_WechatQRPayActivity").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object obj) {
                int msg = -1;
                JSONObject jsobObj = null;
                if (obj instanceof JSONObject) {
                    try {
                        jsobObj = (JSONObject) obj;
                        msg = jsobObj.getInt("code");
                        // Every JSON reply must carry userInfo; if it is missing, the catch shows
                        // "下单异常".
                        JSONObject userInfo = jsobObj.getJSONObject("userInfo");

                        switch (msg) {
                            case 6:
                                // Code 6 means the order was created: store its number, then
                                // encode the pay URL as a QR image.
                                String codeUrl = userInfo.getString("code_url");
                                vipOrder = userInfo.getString("vip_order");
                                PrefsUtil.putString(WechatQRPayActivity.this, "vip_order", vipOrder);
                                generateQrCode(codeUrl);
                                break;
                            case 7:
                                Toast.makeText(WechatQRPayActivity.this, "找不到用户", Toast.LENGTH_SHORT).show();
                                break;
                            // Code 106 asks to close the order it names, if one is given.
                            case 106:
                                String vip_order = userInfo.getString("vip_order");
                                if (!TextUtils.isEmpty(vip_order)) {
                                    closeOrder(vip_order);
                                }
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(WechatQRPayActivity.this, "下单异常", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Any JSON reply, good or bad, ends the click that placed the order.
                        busy = false;
                    }
                } else if (obj instanceof Integer) {
                    msg = (int) obj;
                    switch (msg) {
                        case 65536:
                            canOrder = true;
                            break;
                        case 131074:
                            // Countdown tick: shows the current value, then either opens the
                            // result with 11 at zero or schedules the next tick 1 second later.
                            // Starting from 600 the value 0 is shown on the 601st tick, so about
                            // 600 seconds pass before timing out.
                            String mess = "请在<font color=\"#ff0000\">" + countdownSeconds + "秒</font>内用另一个手机的微信扫码支付";
                            payTipView.setText(Html.fromHtml(mess));
                            if (countdownSeconds <= 0) {
                                Intent intentResult = new Intent(WechatQRPayActivity.this, CVIPPayResultActivity.class);
                                intentResult.putExtra("PAY_RESULT", 11);
                                startActivity(intentResult);
                                finish();
                            } else {
                                LiveEventBus.get("MSG_WechatQRPayActivity").postDelay(131074, 1000);
                            }
                            countdownSeconds--;
                            break;
                        case 131075:
                            // QR ready: show it, start the countdown at once, create the query
                            // executor and schedule the first status poll 10 seconds later.
                            qrImageView.setImageBitmap(qrBitmap);
                            countdownSeconds = 600;
                            LiveEventBus.get("MSG_WechatQRPayActivity").post(131074);
                            queryExecutor = Executors.newSingleThreadExecutor();
                            LiveEventBus.get("MSG_WechatQRPayActivity").postDelay(131077, 10000);
                            break;
                        case 131076:
                            payTipView.setText("生成支付二维码失败");
                            break;
                        case 11:
                            Toast.makeText(WechatQRPayActivity.this, "关单成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 15:
                        case 12:
                            Toast.makeText(WechatQRPayActivity.this, "关单失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(WechatQRPayActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
                            busy = false;
                            break;
                        case 131077:
                            // Each poll queues one query and schedules the next one 5 seconds
                            // later, until the activity leaves.
                            if(queryExecutor != null){
                                queryExecutor.execute(new QueryOrderTask(vipOrder));
                                LiveEventBus.get("MSG_WechatQRPayActivity").postDelay(131077, 5000);
                            }
                            break;
                        case 131078:
                            // Code 131078 means the order was paid: open the result with 10 and
                            // close this screen.
                            Intent intentResult = new Intent(WechatQRPayActivity.this, CVIPPayResultActivity.class);
                            intentResult.putExtra("PAY_RESULT", 10);
                            startActivity(intentResult);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // The first order is placed automatically on entry, and ordering is allowed again 5
        // seconds later.
        LiveEventBus.get("MSG_WechatQRPayActivity").postDelay(65536, 5000);
        placeOrder(openId, amount + "", "YOUR_WECHAT_APP_ID");
    }

    private void placeOrder(final String userId, final String vipPrice, final String wxAppId) {
        // Cleared before the thread starts, so a second order click arriving before the 65536
        // message only shows the repeat-order toast.
        canOrder = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = HttpUtil.post("https://server.example/web22/place_native_order",
                            "user_id", userId, "vip_price", vipPrice, "wx_app_id", wxAppId);
                    JSONObject jsonObject = new JSONObject(body);
                    // The whole reply is posted as a JSONObject, which sends it to the observer's
                    // code-and-userInfo branch.
                    LiveEventBus.get("MSG_WechatQRPayActivity").post(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A network or parse failure posts 5, which shows the order-failed toast and
                    // releases busy.
                    LiveEventBus.get("MSG_WechatQRPayActivity").post(5);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        busy = false;
        // Frees the ad loaded by the banner listener, if any.
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (wxReceiver != null) {
            // Same condition as in registerWxApp, so only a receiver that was registered is
            // unregistered.
            unregisterReceiver(wxReceiver);
        }
        if (earlyEducationApp != null) {
            earlyEducationApp.removeLastActivity();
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
}
