/*
 * Shows the signed-in user's membership level and remaining days, offers logout, account deletion
 * and purchase navigation, and shows a banner ad. onCreate reads the stored id and day count from
 * preferences. It either renders that state at once or starts a background query. The worker
 * threads in queryUserInfo and deleteAccount never touch views. Instead they post integer commands
 * to the "MSG_MyVIPActivity" bus, whose observer, registered in onCreate and tied to this
 * activity's lifecycle, updates the UI or finishes. The banner path runs from loadBanner, which
 * requests the ad, to initAdListener, which attaches callbacks, and then to onRenderSuccess, which
 * places the rendered view in bannerContainer.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Implements View.OnClickListener so that a single onClick handles the back, purchase, copy-id,
 * exit and cancel-account clicks registered in onCreate.
 */
public class VIPInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Remaining membership days, loaded from "VIP_LEFT_DAYS" in onCreate. queryUserInfo's worker
     * thread overwrites it before posting command 4, and exit resets it to 0.
     */
    private int vipLeftDays;
    /**
     * Value stored under "OPEN_ID". It is displayed, copied to the clipboard and sent as user_id
     * to both server calls, and it becomes null after exit or deletion.
     */
    private String userId;
    /**
     * Click gate: onClick returns early while this is true, and each handled button's callback
     * sets it back to false after its action runs.
     */
    private boolean busy;
    Button purchaseButton;
    /**
     * Loaded from R.array.user_level. updateVipState uses index 0 for non-members and index 1 for
     * members, so the array needs at least two entries.
     */
    private String[] levelNames;
    private TextView vipLevelText;
    private TextView leftDaysText;

    /**
     * Posts user_id to the delete endpoint on a new thread and maps the response code to a bus
     * command: 4 to 14, 5 or 6 to 15, and any exception (request, JSON parsing, missing "code") to
     * 17. Any other code posts nothing, so no toast appears.
     */
    private void deleteAccount(final String userId) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    String data = HttpUtil.post("https://app-server.example/web22/delete_account", "user_id", userId);
                    JSONObject json = new JSONObject(data);
                    int code = json.getInt("code");
                    switch (code) {
                        case 4: {
                            // Results reach the UI only through the bus, because this code runs
                            // off the main thread and the observer in onCreate does the view work.
                            LiveEventBus.get("MSG_MyVIPActivity").post(14);
                            break;
                        }
                        case 5:
                        case 6: {
                            LiveEventBus.get("MSG_MyVIPActivity").post(15);
                            break;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    LiveEventBus.get("MSG_MyVIPActivity").post(17);
                }
            }
        });
        t.start();
    }

    /**
     * Assigned only in onCreate when AdConfig.ttBannerCodeId is non-empty, just before loadBanner.
     * Every ad callback that touches it exists only after that call.
     */
    private ViewGroup bannerContainer;
    private TTAdNative mTTAdNative;
    /**
     * The most recently loaded banner; onDestroy releases it.
     */
    private TTNativeExpressAd bannerAd;
    private long lastAdShowTime;
    private boolean mHasShowDownloadActive = false;

    /**
     * Attaches the render listener and the dislike callback to every ad, and a download listener
     * only to download-type ads. The rendered view reaches the screen only in onRenderSuccess; on
     * a render failure the container stays as loadBanner left it, empty.
     */
    private void initAdListener(TTNativeExpressAd ad) {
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
                // Clearing before adding keeps at most one rendered banner view in the container.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad);
        // Non-download ads return here with no download listener attached.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag latches true on the first progress callback and is never reset in this
                // class.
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * 设置不喜欢原因
     */
    private void bindDislike(TTNativeExpressAd ad) {
        // Choosing a dislike reason removes the banner from the container; cancelling leaves it
        // shown.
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
     * Clears the container, sizes the slot to a 6.4:1 strip capped by R.dimen.max_banner_height,
     * and requests one express banner for pos_id.
     */
    private void loadBanner(String pos_id) {
        bannerContainer.removeAllViews();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float max_banner_height = getResources().getDimension(R.dimen.max_banner_height);
        // Height is the screen width divided by 6.4, capped at the dimension, both in pixels.
        // Example: a width of 1080 px, a cap of 150 px and a density of 3 give min(168.75, 150) =
        // 150 px, then 50 after the density division, and a width of 320.
        float height = Math.min((float) displayMetrics.widthPixels / 6.4f, max_banner_height);
        // Dividing by density turns pixels into density-independent units before the size is
        // passed to the slot.
        height = height / displayMetrics.density;
        // Width is derived from the final height, so the 6.4:1 ratio survives the cap.
        float width = height * 6.4f;
        //创建广告位ID
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(pos_id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(640, 100)
                .build();
        //加载广告
        mTTAdNative.loadBannerExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result ends silently and leaves the container cleared.
                if (ads == null || ads.size() == 0)
                    return;
                bannerAd = ads.get(0);
                // The rotation interval is given in milliseconds: 30 seconds.
                bannerAd.setSlideIntervalTime(30 * 1000);
                initAdListener(bannerAd);
                lastAdShowTime = System.currentTimeMillis();
                // Listeners are attached by initAdListener before render, so the render outcome
                // reaches onRenderSuccess or onRenderFail.
                bannerAd.render();
            }
        });
    }

    private TextView tv_user_id;

    /**
     * With positive days it stores SCORE 999 and blanks the five AdConfig ad identifiers,
     * including ttBannerCodeId, which the banner check in onCreate reads after this call. It also
     * hides the purchase button and shows level 1 in red. With zero or fewer days it shows the
     * purchase button and level 0 in black. The day count is shown in both cases. It touches
     * views, so callers run it on the main thread.
     */
    private void updateVipState(int left_days) {
        if (left_days > 0) {
            PrefsUtil.putInt(VIPInfoActivity.this, "SCORE", 999);
            AdConfig.ttBannerCodeId = "";
            AdConfig.ttAppKey = "";
            AdConfig.splashCodeId = "";
            AdConfig.gdtBannerPosId = "";
            AdConfig.gdtSecretId = "";
            purchaseButton.setVisibility(View.GONE);
            vipLevelText.setText(levelNames[1]);
            vipLevelText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        } else {
            purchaseButton.setVisibility(View.VISIBLE);
            vipLevelText.setText(levelNames[0]);
            vipLevelText.setTextColor(getResources().getColor(android.R.color.black));
        }
        leftDaysText.setText(String.valueOf(left_days));

    }

    /**
     * Only response code 4 is handled. Other codes and exceptions just print a stack trace and
     * leave the screen unchanged.
     */
    private void queryUserInfo(final String open_id) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    String data = HttpUtil.post("https://app-server.example/web22/query_user_info", "user_id", open_id);
                    JSONObject json = new JSONObject(data);
                    int code = json.getInt("code");
                    switch (code) {
                        case 4: {
                            // userInfo is itself a JSON string, so it is parsed a second time to
                            // reach the day count.
                            String user_info = json.getString("userInfo");
                            json = new JSONObject(user_info);
                            vipLeftDays = json.getInt("vip_period_ot_validity");
                            // The field is written here before the post, so the observer's
                            // updateVipState call for command 4 reads the fresh value.
                            PrefsUtil.putInt(VIPInfoActivity.this, "VIP_LEFT_DAYS", vipLeftDays);
                            LiveEventBus.get("MSG_MyVIPActivity").post(4);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        try {
            // A click arriving while an earlier action is pending is dropped.
            if (busy)
                return;
            int id = v.getId();
            // busy is set before dispatch; only the ClickGuard callbacks clear it.
            busy = true;
            switch (id) {
                case R.id.iv_back:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // Back navigates explicitly to SetActivity instead of only finishing,
                            // matching onKeyDown.
                            startActivity(new Intent(VIPInfoActivity.this, SetActivity.class));
                            finish();
                            busy = false;
                        }
                    });
                    break;
                case R.id.btn_purchase_vip:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            startActivity(new Intent(VIPInfoActivity.this, VIPPurchaseActivity.class));
                            finish();
                            busy = false;
                        }
                    });
                    break;
                case R.id.ll_user_id:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            ClipboardManager cmb = (ClipboardManager) VIPInfoActivity.this.getSystemService(CLIPBOARD_SERVICE);
                            // Copies the current userId as plain text under the clip label
                            // "Label".
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", userId));
                            Toast.makeText(VIPInfoActivity.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                            busy = false;
                        }
                    });
                    break;
                case R.id.btn_exit:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // Logout clears the id and days both in memory and in preferences,
                            // then reports result code 112 to the caller.
                            userId = null;
                            vipLeftDays = 0;
                            PrefsUtil.putString(VIPInfoActivity.this, "OPEN_ID", null);
                            PrefsUtil.putInt(VIPInfoActivity.this, "VIP_LEFT_DAYS", 0);
                            Toast.makeText(VIPInfoActivity.this, R.string.exit_success, Toast.LENGTH_SHORT).show();
                            setResult(112);
                            finish();
                            busy = false;
                        }
                    });
                    break;
                case R.id.btn_qq:
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // busy is cleared once the dialog is shown, not when the user confirms
                            // or cancels.
                            showCancelDialog();
                            busy = false;
                        }
                    });

                    break;
                default:
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_info);
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        // The root background is a drawable loaded from the asset path through AssetLoader.
        rl_root.setBackgroundDrawable(AssetLoader.loadDrawable(this,"images/background/game_bg.bek"));
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        busy = false;

        LinearLayout tb_user_id=(LinearLayout)findViewById(R.id.ll_user_id);
        tb_user_id.setOnClickListener(this);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        vipLevelText=(TextView)findViewById(R.id.tv_my_vip_level);
        leftDaysText=(TextView)findViewById(R.id.tv_my_vip_letf_days);
        userId = PrefsUtil.getString(this, "OPEN_ID");
        vipLeftDays = PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0);

        levelNames = getResources().getStringArray(R.array.user_level);
        Intent intent=getIntent();
        // The TYPE extra defaults to 0. Only the value 1 makes the exit and cancel-account buttons
        // visible here; otherwise they keep their layout visibility.
        int type=intent.getIntExtra("TYPE",0);

        purchaseButton = (Button) findViewById(R.id.btn_purchase_vip);
        purchaseButton.setOnClickListener(this);
        Button exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.btn_qq);
        cancelButton.setOnClickListener(this);

        if (type==1) {
            exitButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        // With no stored id there is no query and no state update, so the level and days views
        // keep their layout defaults.
        if (!TextUtils.isEmpty(userId)) {
            tv_user_id.setText(userId);
            // Zero or negative cached days trigger a server query; a positive cached count is
            // shown without contacting the server.
            if (vipLeftDays<=0) {//如果没有
                queryUserInfo(userId);
            }else{
                updateVipState(vipLeftDays);
            }
        }
        // The ad SDK is initialised before the banner check and before an ad-native instance is
        // created.
        EarlyEducationApp eeaApp = (EarlyEducationApp) (getApplication());
        eeaApp.initAdSdk();
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
            // An existing ad-native instance is reused rather than recreated.
            if (mTTAdNative == null) {
                mTTAdNative = AdManager.get().createAdNative(this);
            }
            loadBanner(AdConfig.ttBannerCodeId);
        }
        // Handles the commands posted by the worker threads: 14 deletes local account state, 15
        // and 17 report failure, and 4 refreshes the membership display.
        LiveEventBus.get("MSG_MyVIPActivity").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // The cast expects an Integer payload; every post in this class sends an int.
                int command = (Integer) o;
                switch (command) {
                    case 14://删除账号成功
                    {
                        // Mirrors logout but reports result code 105, so the caller can tell
                        // deletion from exit.
                        userId = null;
                        //set openId as null;
                        PrefsUtil.putString(VIPInfoActivity.this, "OPEN_ID", null);
                        PrefsUtil.putInt(VIPInfoActivity.this, "VIP_LEFT_DAYS", 0);
                        Toast.makeText(VIPInfoActivity.this, R.string.account_cancellation_success, Toast.LENGTH_SHORT).show();
                        setResult(105);
                        finish();
                        break;
                    }
                    case 15://删除账号失败
                    case 17://删除账号异常
                    {
                        Toast.makeText(VIPInfoActivity.this, R.string.account_cancellation_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // vipLeftDays was already set by queryUserInfo's thread before this command
                    // was posted.
                    case 4: {
                        updateVipState(vipLeftDays);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        busy = false;
        //释放广告资源
        if (bannerAd != null) {
            // Releases the banner loaded by loadBanner, if one arrived.
            bannerAd.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // The back key behaves like iv_back, opening SetActivity and finishing; returning true
        // consumes the event.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, SetActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(KeyCode, event);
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
     * Confirming dismisses the dialog and calls deleteAccount with the current userId. Cancelling,
     * by button or back, only dismisses it.
     */
    private void showCancelDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("账号注销说明");
        dialog.setMessage("1、账号注销您将失去所有的会员权益;\n2、我们会删除您账号的所有信息并且不做任何备份;");
        dialog.setCancelable(true);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteAccount(userId);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
}
