/*
 * Shows a VIP order detail screen: it places an order on a server and hands the returned payment
 * fields to the WeChat SDK, and it shows a banner ad when an ad code id is configured. Background
 * threads in placeOrder and closeOrder post their results, either a JSONObject or an Integer code,
 * to the "MSG_PythonOrderDetailActivity" event bus channel. The observer registered in onCreate
 * reacts to those messages, so that channel name ties the network code to the UI code. Two flags
 * gate input: clickLocked stops overlapping clicks until a callback or bus message clears it, and
 * canOrder blocks a new order until a delayed 0x10000 message arrives five seconds after the order
 * click.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;
import util.HttpUtil;
import util.PrefsUtil;

import java.util.List;

import org.json.JSONObject;

public class COrderDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private Button vipButton;
    /**
     * Set by the first accepted click in onClick and cleared by the click callbacks, by the bus
     * observer after any JSON reply or code 5, and in onDestroy; while set, every click is
     * ignored.
     */
    private boolean clickLocked;
    private EarlyEducationApp app;
    /**
     * Price in cents from the "AMOUNT" extra, so 990 is shown as "9.90元"; it is sent to the server
     * as a decimal string such as "990".
     */
    int orderAmount;
    /**
     * Read from preferences under "OPEN_ID" in onCreate and sent as the user_id form field.
     */
    String openId;
    private IWXAPI wxApi;
    /**
     * Cleared by placeOrder and set back to true by the delayed 0x10000 bus message; a failed
     * order does not restore it.
     */
    private boolean canOrder = true;

    /**
     * Built in onCreate before initWxApi, because initWxApi registers it only when it is non-null;
     * onDestroy unregisters it.
     */
    private BroadcastReceiver wxReceiver;

    private ViewGroup bannerContainer;  //横幅广告界面
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    /**
     * Time in milliseconds of the last banner load that returned at least one ad.
     */
    private long lastAdLoadTime;
    private boolean downloadStarted = false; //用户动作标记


    /**
     * Runs the close request off the main thread and posts the server's integer "code" to the bus.
     * Any failure, whether network, JSON parsing or a missing "code", posts 15, which the observer
     * reports exactly like 12.
     */
    private void closeOrder(String order_id){
        final String orderId=order_id;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpUtil.post("https://server.example/web22/close_order",
                            "vip_order", orderId);
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("code");
                    LiveEventBus.get("MSG_PythonOrderDetailActivity").post(status);
                }catch(Exception ex){
                    ex.printStackTrace();
                    LiveEventBus.get("MSG_PythonOrderDetailActivity").post(15);
                }
            }
        }).start();
    }

    /**
     * Copies the seven server-supplied fields unchanged into a PayReq and sends it through wxApi,
     * so initWxApi must have run first.
     */
    private void sendWxPay(String appid, String partnerid, String prepayid, String packagestr,
                           String noncestr, String timestamp, String sign){
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId= prepayid;
        request.packageValue = packagestr;
        request.nonceStr= noncestr;
        request.timeStamp= timestamp;
        request.sign= sign;
        wxApi.sendReq(request);
    }

    //启动横幅
    private void loadBannerAd(String id) {
        bannerContainer.removeAllViews();                    //清理旧的广告，防泄露
        //横幅宽度使用屏幕宽度（转为 dp）
        DisplayMetrics dm = getResources().getDisplayMetrics();   //获取屏幕尺寸
        // Converts pixels to dp; for example, 1080 px at density 3.0 gives 360 dp wide, and 360 /
        // 6.4 gives a 56.25 dp tall banner.
        float screenWidthDp = dm.widthPixels / dm.density;
        float bannerHeightDp = screenWidthDp / 6.4f;     //长宽比为6.4的自适应广告
        //设置属性
        AdSlot adSlot = new AdSlot.Builder().setCodeId(id).setSupportDeepLink(true)
                .setAdCount(1).setExpressViewAcceptedSize(screenWidthDp, bannerHeightDp)
                .setImageAcceptedSize(640, 100).build();
        //初始化
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            // Clears the container so a failed load leaves no stale banner behind.
            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();                    //清理旧的广告，防泄露
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used; a null or empty list leaves the container as it was.
                if (ads == null || ads.size() == 0) return;
                expressAd = ads.get(0);
                expressAd.setSlideIntervalTime(30 * 1000); // 30秒自动刷新
                //绑定事件
                bindAdListeners(expressAd);
                lastAdLoadTime = System.currentTimeMillis();
                // The ad view is added to the container only later, in onRenderSuccess, once
                // rendering completes.
                expressAd.render();   //成功后先 render()
            }
        });

    }

    //绑定各种事件
    private void bindAdListeners(TTNativeExpressAd ad) {
        // Each successful render replaces whatever the container holds with the new ad view; the
        // other callbacks do nothing.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override public void onRenderSuccess(View view, float v, float v1) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
            @Override public void onAdShow(View view, int type) { }
            @Override public void onAdClicked(View view, int type) { }
            @Override public void onRenderFail(View view, String msg, int code) { }
        });
        // The dislike callback is bound before the interaction-type check, so it applies to every
        // ad, not only download ads.
        bindDislikeCallback(ad);
        if (ad.getInteractionType() != 4) return;   //仅下载类广告
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Flips to true once and is never reset anywhere in this class.
                if (!downloadStarted) downloadStarted = true;  //开始下载
            }
            @Override public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) { }
            @Override public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) { }
            @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) { }
            @Override public void onInstalled(String fileName, String appName) { }
            @Override public void onIdle() { }
        });
    }

    /**
     * Choosing a dislike option removes the banner, and nothing here loads a replacement.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override public void onSelected(int position, String value, boolean enforce) {
                        bannerContainer.removeAllViews();
                    }
                    @Override public void onCancel() { }
                    @Override public void onShow() { }
                });
    }


    /**
     * The flag is cleared before the thread starts, so a second tap sees it at once. The whole
     * parsed reply is posted to the bus, and any failure posts 5, which the observer turns into a
     * failure toast and a click unlock.
     */
    private void placeOrder(String user_id, String vip_price, String applet_id){
        canOrder = false;   //锁住下单
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = user_id;
                String vipPrice = vip_price;
                String appletId = applet_id;
                try {
                    String result = HttpUtil.post("https://server.example/web22/place_an_order",
                        "user_id", userId, "vip_price", vipPrice, "wx_app_id", appletId);
                    JSONObject wxPayParam = new JSONObject(result);
                    LiveEventBus.get("MSG_PythonOrderDetailActivity").post(wxPayParam);
                }catch(Exception ex){
                    ex.printStackTrace();
                    LiveEventBus.get("MSG_PythonOrderDetailActivity").post(5);
                }
            }
        }).start();
    }

    /**
     * Creates and registers the API with the app id, then listens for the refresh broadcast so
     * wxReceiver can register the app again.
     */
    private void initWxApi(){
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        if(wxReceiver != null)
            registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The first click sets clickLocked, and each handled case clears it later from its callback or
     * through a bus message.
     */
    @Override
    public void onClick(View v) {
        try{
            if(!clickLocked){
                int nViewId = v.getId();
                // The lock is taken before the guard callback runs, so taps arriving while a
                // callback is pending are dropped.
                clickLocked = true;
                String vipPrice = "";
                if (v.getTag() != null)
                    vipPrice = (String)v.getTag();
                switch(nViewId){
                    case R.id.iv_back:
                        ClickGuard.guard(v, new ClickCallback(){
                            @Override
                            public void onClick() {
                                onBackPressed();
                                clickLocked = false;
                            }
                        });
                        break;
                    case R.id.btn_vip:
                        ClickGuard.guard(vipButton, new ClickCallback(){
                            @Override
                            public void onClick() {
                                if(canOrder){
                                    // The unlock message is queued before the request, so canOrder
                                    // comes back five seconds later whatever the server answers.
                                    // For example, a tap at 3 s gets the toast, and a tap at 6 s
                                    // can order again.
                                    LiveEventBus.get("MSG_PythonOrderDetailActivity").postDelay(0x10000, 5000);
                                    placeOrder(openId, "" + orderAmount, "YOUR_WX_APP_ID");
                                }else{
                                    Toast.makeText(COrderDetailActivity.this,
                                            "请勿重复下单，麻烦稍后再试", Toast.LENGTH_SHORT).show();
                                    // No request was started, so no bus reply will clear the lock;
                                    // it is released here instead.
                                    clickLocked = false;
                                }
                            }
                        });
                        break;
                    case R.id.ib_music_switch:
                        ClickGuard.guard(v, new ClickCallback(){
                            @Override
                            public void onClick() {
                                clickLocked = false;
                            }
                        });
                    default:
                        break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.rl_root);
        // The root background is loaded from an asset path through AssetLoader instead of a
        // drawable resource.
        Drawable background = AssetLoader.loadDrawable(this, "images/background/game_bg.bek");
        relativeLayout.setBackgroundDrawable(background);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        canOrder = true;
        app = (EarlyEducationApp)getApplication();
        app.getSoundPool();
        app.getSoundMap();
        // Paired with removeLastActivity in onDestroy.
        app.addActivity(this);
        // When the broadcast arrives, the receiver registers the app id with the already created
        // wxApi again.
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
        };
        initWxApi();
        clickLocked = false;
        Intent intent = getIntent();
        orderAmount = intent.getIntExtra("AMOUNT", 0);
        int vipLevel = 0;
        String[] vipLevels;
        // Maps the price to a vip_level index: 990 gives 0, 1590 gives 1, and any other amount
        // also falls back to 0, so the array needs at least two entries.
        if(orderAmount == 990)
            vipLevel = 0;
        else if(orderAmount == 1590)
            vipLevel = 1;
        vipLevels= getResources().getStringArray(R.array.vip_level);
        TextView tvLevel = (TextView)findViewById(R.id.tv_order_detail);
        tvLevel.setText(vipLevels[vipLevel]);
        TextView tvPrice = (TextView)findViewById(R.id.tv_order_price);
        // Cents are divided by 100 and shown with two decimals; for example, 1590 becomes
        // "15.90元".
        tvPrice.setText(String.format("%.2f", ((float)orderAmount / 100.0f)) + "元");
        vipButton = (Button)findViewById(R.id.btn_vip);
        vipButton.setOnClickListener(this);


        // Without a code id, bannerContainer stays null and none of the ad methods run.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);            //初始化横幅容器
            //初始化对象
            if (adNative == null) adNative = AdManager.get().createAdNative(this);
            loadBannerAd(AdConfig.ttBannerCodeId);
        }

        openId = PrefsUtil.getString(this, "OPEN_ID");
        // Tied to this activity's lifecycle; it receives JSON replies from placeOrder and Integer
        // codes from placeOrder, closeOrder and the delayed unlock.
        LiveEventBus.get("MSG_PythonOrderDetailActivity").observe(this, new Observer<Object>(){
            @Override
            public void onChanged(Object o) {
                if(o instanceof JSONObject) {
                    try {
                        JSONObject wxPayParam = (JSONObject) o;
                        // A missing "code" or "userInfo" throws into the catch below and shows
                        // "下单异常"; the finally block clears clickLocked in every case.
                        int code = wxPayParam.getInt("code");
                        JSONObject userInfo = wxPayParam.getJSONObject("userInfo");
                        switch (code) {
                            // Code 6 saves the order id in preferences under "vip_order", then
                            // sends the payment request.
                            case 6:
                                String appID = userInfo.getString("appid");
                                String partnerId = userInfo.getString("partnerid");
                                String prepayId = userInfo.getString("prepayid");
                                String packagestr = userInfo.getString("packageStr");
                                String noncestr = userInfo.getString("noncestr");
                                String timestamp = userInfo.getString("timestamp");
                                String sign = userInfo.getString("sign");
                                String vip_order = userInfo.getString("vip_order");
                                PrefsUtil.putString(COrderDetailActivity.this, "vip_order", vip_order);
                                sendWxPay(appID, partnerId, prepayId, packagestr, noncestr,
                                        timestamp, sign);
                                break;
                            case 7:
                                Toast.makeText(COrderDetailActivity.this, "找不到用户",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            // Code 106 closes the returned order when its id is non-empty; the
                            // outcome comes back later as an Integer from closeOrder.
                            case 106:
                                vip_order = userInfo.getString("vip_order");
                                if(!TextUtils.isEmpty(vip_order))
                                    closeOrder(vip_order);
                                break;
                            default: ;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(COrderDetailActivity.this, "下单异常",
                                Toast.LENGTH_SHORT).show();
                    }finally{
                        clickLocked = false;
                    }
                }else if(o instanceof Integer) {
                    // Code 5 comes from a failed placeOrder, 15 from a failed closeOrder, 11 and
                    // 12 only when the server's close_order code equals them, and 0x10000 from the
                    // delayed post in onClick.
                    switch((int)o){
                        case 5:
                            Toast.makeText(COrderDetailActivity.this, "下单失败",
                                    Toast.LENGTH_SHORT).show();
                            clickLocked = false;
                            break;
                        case 11:
                            Toast.makeText(COrderDetailActivity.this, "关单成功",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 12:
                        case 15:
                            Toast.makeText(COrderDetailActivity.this, "关单失败",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        // Only this message re-enables ordering after placeOrder locked it.
                        case 0x10000:
                            canOrder = true;    //下单解锁
                            break;
                        default: ;
                    }
                }
            }
        });
    }

    /**
     * Releases the ad, the receiver registered in initWxApi and this activity's entry in the
     * application.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        clickLocked = false;
        if (expressAd != null) expressAd.destroy();
        if (wxReceiver != null)
         unregisterReceiver(wxReceiver);
        if(app != null) app.removeLastActivity();
    }

    /**
     * Key handling is left entirely to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg){
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Pause and resume add nothing beyond the superclass behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
