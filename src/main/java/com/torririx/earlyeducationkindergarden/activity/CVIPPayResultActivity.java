/*
 * Shows the outcome of a VIP payment and reconciles it with the server. onCreate reads the
 * PAY_RESULT extra and the stored "vip_order" ID. A result other than 10 marks the screen as
 * failed and starts closeOrder, while 10 starts queryOrder. Each call runs on its own thread and
 * turns the server's JSON code into an int posted on the "MSG_PythonVIPPayResultActivity" bus
 * channel, and the observer registered in onCreate turns that int into a toast and, for query
 * results, into the result text and image. When a banner code ID is configured, an express banner
 * is loaded, rendered and placed in bannerContainer, and the back icon, the VIP button and the
 * Back key all open VIPInfoActivity and finish this screen.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.content.Intent;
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
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jeremyliao.liveeventbus.LiveEventBus;

import ad.AdManager;
import listener.ClickCallback;
import config.AdConfig;
import util.AssetLoader;
import util.ClickGuard;
import util.HttpUtil;
import util.PrefsUtil;

import java.util.List;

import org.json.JSONObject;

public class CVIPPayResultActivity extends AppCompatActivity implements View.OnClickListener {
    private EarlyEducationApp app;
    /**
     * Set on the first accepted click and reset only inside the guarded callback or in onDestroy,
     * so further taps on the back icon or VIP button are ignored while it is true.
     */
    private boolean clicking;
    private TextView resultText;
    private ImageView resultImage;
    private Button vipButton;
    private TTAdNative adNative;
    private ViewGroup bannerContainer;
    /**
     * Holds the loaded banner ad so onDestroy can destroy it; it stays null if no ad was ever
     * loaded.
     */
    private TTNativeExpressAd expressAd;
    private long lastRenderTime;
    private boolean downloadStarted = false;

    /**
     * Attaches the render and dislike listeners, plus a download listener for download-type ads
     * only; loadBannerAd calls this before render() so that onRenderSuccess reaches the listener
     * set here.
     */
    private void bindExpressAd(final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {}

            @Override
            public void onRenderFail(View view, String msg, int code) {}

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clears the container first so it holds only the newly rendered banner view.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        bindDislike(ad);
        // Ads that are not download-type return here without a download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {}

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {}

            @Override
            public void onInstalled(String fileName, String appName) {}
        });
    }

    private void bindDislike(final TTNativeExpressAd ad) {
        ad.setDislikeCallback(CVIPPayResultActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {}

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason hides the banner by emptying the container; the ad
                // object itself is kept until onDestroy.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Sends the order ID to the close-order endpoint on a new thread, keeping the network call off
     * the main thread. Server codes 10, 11 and 12 become 4099, 4096 and 4097, and any other code
     * posts nothing.
     */
    private void closeOrder(final String orderID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = HttpUtil.post("https://service.example/web22/close_order", "vip_order", orderID);
                    JSONObject resJson = new JSONObject(res);
                    int code = resJson.getInt("code");
                    switch (code) {
                        case 10:
                            LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(4099);
                            break;
                        case 11:
                            LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(4096);
                            break;
                        case 12:
                            LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(4097);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request, unparsable JSON or a missing "code" key all end here and
                    // post 4098, which the observer shows as the close-order exception toast.
                    LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(4098);
                }
            }
        }).start();
    }

    private void loadBannerAd(String codeId) {
        // Removes any old banner before the request, so a failed or empty load leaves the area
        // blank.
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // The banner is a 6.4:1 strip across the screen width, capped by max_banner_height. For
        // example, 1080 px wide gives about 168.75 px, and at density 3 that is about 56.25 dp
        // tall and 360 dp wide when the cap is not reached.
        float height = Math.min(dm.widthPixels / 6.4f, maxHeight);
        float heightDp = height / dm.density;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(heightDp * 6.4f, heightDp).setImageAcceptedSize(640, 100).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result returns with the container still empty from the clear
                // above.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                lastRenderTime = System.currentTimeMillis();
                // The rendered view is added to the container only from onRenderSuccess, not here.
                expressAd.render();
            }

            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
            }
        });
    }

    /**
     * Follows the same thread-and-post pattern as closeOrder, against the query endpoint. Server
     * codes 8, 9, 10 and 208 become 8192, 8193, 8195 and 8194, and other codes leave the result
     * text and image as they were.
     */
    private void queryOrder(final String orderID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = HttpUtil.post("https://service.example/web22/query_order", "vip_order", orderID);
                    JSONObject resJson = new JSONObject(res);
                    int code = resJson.getInt("code");
                    switch (code) {
                        case 8:
                            LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(8192);
                            break;
                        case 9:
                            LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(8193);
                            break;
                        case 10:
                            LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(8195);
                            break;
                        case 208:
                            LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(8194);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors post 4098 here too, so a failed query shows the close-order exception
                    // toast and leaves the result text and image unchanged.
                    LiveEventBus.get("MSG_PythonVIPPayResultActivity").post(4098);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
        super.onActivityResult(reqCode, resCode, intent);
    }

    @Override
    public void onClick(View view) {
        try {
            // Any click that arrives while a previous one is still pending is ignored.
            if (!clicking) {
                int id = view.getId();
                clicking = true;
                switch (id) {
                    // The back icon and the VIP button run the same steps inside ClickGuard: open
                    // VIPInfoActivity, clear clicking, call app.finishActivities() when app is
                    // set, then finish this activity.
                    case R.id.iv_back:
                        ClickGuard.guard(view, new ClickCallback() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(CVIPPayResultActivity.this, VIPInfoActivity.class);
                                startActivity(intent);
                                clicking = false;
                                if (app != null) {
                                    app.finishActivities();
                                }
                                finish();
                            }
                        });
                        break;
                    case R.id.btn_vip:
                        ClickGuard.guard(view, new ClickCallback() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(CVIPPayResultActivity.this, VIPInfoActivity.class);
                                startActivity(intent);
                                clicking = false;
                                if (app != null) {
                                    app.finishActivities();
                                }
                                finish();
                            }
                        });
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay_result);
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(CVIPPayResultActivity.this, "images/background/game_bg.bek"));
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        clicking = false;
        resultText = (TextView) findViewById(R.id.tv_pay_result);
        resultImage = (ImageView) findViewById(R.id.iv_pay_result);
        vipButton = (Button) findViewById(R.id.btn_vip);
        vipButton.setOnClickListener(this);
        app = (EarlyEducationApp) getApplication();
        app.getSoundPool();
        app.getSoundMap();
        // The banner container and ad client are set up only when a banner code ID is configured;
        // otherwise bannerContainer stays null and no ad code runs. adNative is created only if it
        // does not exist yet.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            this.loadBannerAd(AdConfig.ttBannerCodeId);
        }
        // The observer is registered with this activity as lifecycle owner and before closeOrder
        // or queryOrder start below, so the values those threads post have a receiver.
        LiveEventBus.get("MSG_PythonVIPPayResultActivity").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object obj) {
                // Every value posted on this channel by closeOrder or queryOrder is an Integer; a
                // value of any other type would fail this cast.
                int code = (int) obj;
                // 4096-4099: close-order results, 8192-8195: query-order results
                switch (code) {
                    case 4099:
                        Toast.makeText(CVIPPayResultActivity.this, R.string.close_order_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case 4096:
                        Toast.makeText(CVIPPayResultActivity.this, R.string.close_order_success, Toast.LENGTH_SHORT).show();
                        break;
                    case 4097:
                        Toast.makeText(CVIPPayResultActivity.this, R.string.close_order_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case 4098:
                        Toast.makeText(CVIPPayResultActivity.this, R.string.close_order_exception, Toast.LENGTH_SHORT).show();
                        break;
                    // Only query results (8192-8195) change the result text and image. Close
                    // results only show a toast, because the failed state was already set in
                    // onCreate.
                    case 8192:
                        resultText.setText(R.string.pay_success);
                        resultImage.setImageResource(R.drawable.game_feedback_correct);
                        Toast.makeText(CVIPPayResultActivity.this, R.string.query_order_success, Toast.LENGTH_SHORT).show();
                        break;
                    case 8193:
                        resultText.setText(R.string.pay_fail);
                        resultImage.setImageResource(R.drawable.game_feedback_incorrect);
                        Toast.makeText(CVIPPayResultActivity.this, R.string.query_order_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case 8194:
                        resultText.setText(R.string.pay_fail);
                        resultImage.setImageResource(R.drawable.game_feedback_incorrect);
                        Toast.makeText(CVIPPayResultActivity.this, R.string.query_order_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 8195:
                        resultText.setText(R.string.pay_fail);
                        resultImage.setImageResource(R.drawable.game_feedback_incorrect);
                        Toast.makeText(CVIPPayResultActivity.this, R.string.query_order_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        Intent intent = getIntent();
        // A missing extra defaults to 11, so only an explicit 10 counts as paid. For example, 11
        // or an absent extra shows failure and closes the stored order.
        int code = intent.getIntExtra("PAY_RESULT", 11);
        String orderID = PrefsUtil.getString(this, "vip_order");
        // With no stored order ID, neither server call is made: a failure shows only the failed
        // state, and a success keeps the layout's default text and image.
        if (code != 10) {
            resultText.setText(R.string.pay_fail);
            resultImage.setImageResource(R.drawable.game_feedback_incorrect);
            if (!TextUtils.isEmpty(orderID)) {
                closeOrder(orderID);
            }
        } else if (!TextUtils.isEmpty(orderID)) {
            queryOrder(orderID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clicking = false;
        // Destroys the banner ad only if one was loaded.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key repeats the back icon's navigation but without ClickGuard or the clicking
        // flag, and returns true to consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(CVIPPayResultActivity.this, VIPInfoActivity.class);
            startActivity(intent);
            if (app != null) {
                app.finishActivities();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
