/*
 * Drives a settings and account screen: it shows the stored score, the VIP or guest state, an
 * official-account QR image, VIP and service grids, privacy links, a music switch and an optional
 * banner ad. WeChat login ends in registerUser, which posts a result code on the "MSG_SetActivity"
 * LiveEventBus channel. The observer set up in onCreate then saves OPEN_ID, refreshes the header
 * and calls queryUserInfo, which posts 14 so refreshVipState can run. Preferences (SCORE, OPEN_ID,
 * VIP_LEFT_DAYS, MUSIC_ON) are the shared state, and onCreate, onResume and onActivityResult
 * re-read them. Background threads reach the UI only through the event bus.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.suke.widget.SwitchButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import adapter.VipEquityAdapter;

import app.model.Thumbnail;

import listener.ClickCallback;
import listener.LotteryListener;

import config.AdConfig;

import ad.AdManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.HttpUtil;
import util.PrefsUtil;
import util.ScreenUtils;

import org.json.JSONObject;

public class SetActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Both views are bound in onCreate and rewritten from the SCORE preference and the VIP state
     * whenever the screen resumes or a child activity returns.
     */
    TextView scoreText, vipLevelText;
    SwitchButton musicSwitch;
    private EarlyEducationApp app;

    /** container of the banner ad views */
    private ViewGroup bannerContainer;

    /** instance of UnifiedBannerView */
    private UnifiedBannerView banner;

    private NativeExpressADView nativeAd;

    private TTAdNative adNative;

    /**
     * Holds the first ad from the last successful TT load; its render callback puts the ad view
     * into bannerContainer.
     */
    private TTNativeExpressAd expressAd;

    private Button btnWxLogin;

    /**
     * Account names from the wechat_official_account array, indexed by AdConfig.wechatIndex
     * together with qrImgRes.
     */
    String[] wechatAccounts;

    /**
     * Holds three drawables, so AdConfig.wechatIndex must be 0, 1 or 2 for every lookup into it.
     */
    int qrImgRes[];

    private ImageView ivHead, ivDetail;

    private boolean showDownLoadDialog = false;

    /**
     * Created in onCreate before registerWxApp runs, because registerWxApp only registers a
     * receiver that is not null; onDestroy unregisters it.
     */
    private BroadcastReceiver wxReceiver;

    private IWXAPI wxApi;

    /**
     * The registration id built from a login result as "8" + id + "x"; the bus observer writes it
     * to the OPEN_ID preference once the server reports login or registration success.
     */
    private String openId;

    private long lastAdTime;

    /**
     * Written by the queryUserInfo worker thread and read on the main thread when event 14
     * arrives, so the bus post must come after the assignment.
     */
    private int vipLeftDays;

    /**
     * Storage permission flow used on API 23 to 28. It saves at once if WRITE_EXTERNAL_STORAGE is
     * held. Otherwise it asks the system only the first time, tracked by HAS_SETTED_PERMISSION;
     * later taps just show a toast telling the user to grant it in settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void saveQrWithPermiss() {
        List<String> permissions = new ArrayList();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //已经获得了权限
        if (permissions.size() == 0) {
            // The decoded QR drawable is chosen by AdConfig.wechatIndex, the same index used for
            // the image shown on screen.
            boolean result = saveImageToFile(BitmapFactory.decodeResource(getResources(), qrImgRes[AdConfig.wechatIndex]));
            if (result)
                Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
        } else {
            //权限没有申请过
            if (!PrefsUtil.getBoolean(this, "HAS_SETTED_PERMISSION")) {
                String[] permiss = new String[permissions.size()];
                permissions.toArray(permiss);
                // Request code 1024 must match the check in onRequestPermissionsResult, where a
                // grant triggers the save.
                requestPermissions(permiss, 1024);
                // The flag is set as soon as the request is sent, whatever the user answers, so
                // the system prompt is never shown twice from here.
                PrefsUtil.putBoolean(this, "HAS_SETTED_PERMISSION", true);
            } else { //已经申请过权限
                Toast.makeText(this, "请进入设置里面授权存储权限", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Remove all views from {@link #bannerContainer} and destroy {@link #banner}.
     */
    private void clearBanner() {
        if (null != bannerContainer) {
            bannerContainer.removeAllViews();
        }
        if (null != banner) {
            banner.destroy();
            banner = null;
        }
    }

    /**
     * Returns the existing banner if one is already built. Otherwise it creates a GDT unified
     * banner, adds it to bannerContainer and returns it, and the caller then calls loadAD. Every
     * listener callback is empty, so this class never reacts to a load failure or a close.
     */
    private UnifiedBannerView loadBanner() {
        String posID = AdConfig.gdtBannerPosId;
        if (null != banner) {
            return banner;
        }
        if (null != banner) {
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        this.banner = new UnifiedBannerView(this, posID, new UnifiedBannerADListener() {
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
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }
        });
        // bannerContainer must already be assigned; the only caller is the TT error path, which
        // runs after onCreate has set it.
        bannerContainer.addView(banner, getUnifiedBannerLayoutParams());
        return banner;
    }

    /**
     * Keeps a 6.4:1 banner that fits both the screen width and the max_banner_height dimension.
     * For example, a 1080 px screen gives 1080 / 6.4 = 168.75. If max_banner_height were 150 px,
     * the height becomes 150 and the width 150 * 6.4 = 960 px. Otherwise it is 168 by 1080 px.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float itemStandardSize = Math.min(displayMetrics.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams((int) (itemStandardSize * 6.4f), (int) itemStandardSize); // 单位：px,Size
    }

    /**
     * Returns an empty string if the package lookup fails, so the version label then reads just
     * the "V" prefix.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        String versionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void openMarket() {
        String str = "market://details?id=" + getPackageName();
        Uri localUri = Uri.parse(str);
        Intent intent = new Intent("android.intent.action.VIEW", localUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Any single denial makes the result false. An empty array contains no denial, so it counts as
     * granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Order matters: the service grid listener maps index 0 to the QQ chat entry, 1 to the store
     * listing and 2 to the QQ group.
     */
    private List<Thumbnail> getServiceItems() {
        List<Thumbnail> list = new ArrayList<>();
        Bitmap qqBitmap = AssetLoader.loadBitmap(this, "images/background/qq_offical_item.pcs");
        list.add(new Thumbnail(qqBitmap, getResources().getString(R.string.qq_group)));
        Bitmap fbBitmap = AssetLoader.loadBitmap(this, "images/background/feedback_well.pcs");
        list.add(new Thumbnail(fbBitmap, getResources().getString(R.string.feedback_well)));

        Bitmap serverBitmap = AssetLoader.loadBitmap(this, "images/background/customer_service.pcs");
        list.add(new Thumbnail(serverBitmap, getResources().getString(R.string.contact_customer)));
        return list;
    }

    /**
     * Order matters: the VIP grid listener maps indexes 0 to 3 to full access, no ads, the QQ
     * study group and the VIP customer service text, in this order.
     */
    private List<Thumbnail> getVipItems() {
        List<Thumbnail> list = new ArrayList<>();
        Bitmap accessAll = AssetLoader.loadBitmap(this, "images/background/access_all_functions.pcs");
        list.add(new Thumbnail(accessAll, getResources().getString(R.string.access_all_functions)));
        Bitmap noAdBitmap = AssetLoader.loadBitmap(this, "images/background/vip_no_ad.pcs");
        list.add(new Thumbnail(noAdBitmap, getResources().getString(R.string.no_ad)));

        Bitmap qqBitmap = AssetLoader.loadBitmap(this, "images/background/qq_group.pcs");

        list.add(new Thumbnail(qqBitmap, getResources().getString(R.string.study_qq_group)));
        Bitmap customerBitmap = AssetLoader.loadBitmap(this, "images/background/vip_customer.pcs");

        list.add(new Thumbnail(customerBitmap, getResources().getString(R.string.vip_customer)));
        return list;
    }

    /**
     * Asks the TT SDK for one banner express ad sized in dp. The pixel size is worked out as in
     * getUnifiedBannerLayoutParams and then divided by density. For example, 168.75 px at density
     * 3 gives 56.25 dp high and 360 dp wide. On error it clears the container and falls back to
     * the GDT banner.
     */
    private void loadExpressAd(String codeId) {
        bannerContainer.removeAllViews();
        // 设置广告参数
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float itemStandardSize = Math.min(displayMetrics.widthPixels / 6.4f, maxHeight);

        //px转换为dp
        float adHeight = itemStandardSize / displayMetrics.density;
        float adWidth = adHeight * 6.4f;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adWidth, adHeight) //设置期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 100)
                .build();
        // The callbacks run after the request completes, so bannerContainer may still show older
        // content until onRenderSuccess swaps it.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                bannerContainer.removeAllViews();
                //使用GDT广告作为补充
                loadBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list leaves the container as it was; no fallback is loaded in
                // that case.
                if (list == null || list.size() == 0) {
                    return;
                }
                expressAd = list.get(0);
                //设置轮询时间，30s
                expressAd.setSlideIntervalTime(30 * 1000);
                // Listeners are attached before render() so onRenderSuccess can place the view
                // once rendering finishes.
                setupExpressAd(expressAd);
                lastAdTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }

    /**
     * Creates the WeChat API handle and registers the app id. The wxReceiver registered here
     * registers the id again each time the refresh broadcast arrives.
     */
    private void registerWxApp() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (null != wxReceiver)
            registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Posts the user id on a worker thread and forwards the server's "code" to the bus: 1 means
     * login, 2 registration, 3 failure. Any exception, including a body that is not JSON or has no
     * code, is reported as 4.
     */
    private void registerUser(String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", userId);
                    // Sends the package name's last dot-separated segment; for example "a.b.c"
                    // sends "c".
                    params.put("user_reserved_field_str", getPackageName().substring(getPackageName().lastIndexOf(".") + 1));
                    String responseResult = HttpUtil.post("https://app-server.example/web22/register", params);

                    int code = new JSONObject(responseResult).getInt("code");

                    LiveEventBus.get("MSG_SetActivity").post(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    LiveEventBus.get("MSG_SetActivity").post(4);
                }
            }
        }).start();
    }

    /**
     * A non-empty openId hides the login button and shows the detail arrow. The avatar and level
     * text then depend on the cached VIP_LEFT_DAYS being above zero. An empty or null id shows the
     * guest avatar and text instead.
     */
    private void updateLoginState(LinearLayout layout, Button btnWxLogin, String openId) {
        if (!TextUtils.isEmpty(openId)) {
            //已经登录
            btnWxLogin.setVisibility(View.GONE);

            ivDetail.setVisibility(View.VISIBLE);
            vipLeftDays = PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0);
            if (vipLeftDays > 0) {
                ivHead.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/user_vip_icon.pcs"));
                vipLevelText.setText(R.string.user_vip);
            } else {
                ivHead.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/user_normal_icon.pcs"));
                vipLevelText.setText(R.string.user_normal);
            }
        } else {
            //未登录
            btnWxLogin.setVisibility(View.VISIBLE);
            ivDetail.setVisibility(View.GONE);
            vipLevelText.setText(R.string.traveller);
            ivHead.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/user_travaller.pcs"));
        }
    }

    /**
     * For a VIP, it sets the stored score to 999 and blanks every ad id in AdConfig. onCreate
     * loads the TT banner only when ttBannerCodeId is non-empty, so that load is then skipped. The
     * login header is then rebuilt from OPEN_ID.
     */
    private void refreshVipState(int vipLeftDays) {

        if (vipLeftDays > 0) {
            PrefsUtil.putInt(this, "SCORE", 999);
            scoreText.setText("999");
            AdConfig.ttBannerCodeId = "";
            AdConfig.gdtKey = "";
            AdConfig.ttAppKey = "";
            AdConfig.gdtBannerPosId = "";
            AdConfig.gdtSecretId = "";
            AdConfig.gdtToken = "";
        }

        String openId = PrefsUtil.getString(this, "OPEN_ID");
        updateLoginState(null, btnWxLogin, openId);
    }

    /**
     * Shows the coin explanation dialog. After show(), its window is made transparent and as wide
     * as the screen minus two horizontal margins, for example 1080 - 2 * 48 = 984 px.
     */
    private void showScoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_coin_tip, null);
        TextView buttonOK = view.findViewById(R.id.btn_coin_confirm);

        AlertDialog dialog = builder.setView(view)
                .setCancelable(true)
                .create();

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();


        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Layout must be set after show(), since the window attributes are only in effect for
            // a dialog that is already displayed.
            window.setLayout(displayMetrics.widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * type==1: 微信登录复用
     */
    private void showLoginDialog(int type) {
        // Shows the login choices: the WeChat icon row and the confirm button both start WeChat
        // authorization, and the QR row opens WechatQRLoginActivity. Type 1, used by the login
        // button, hides the title; the VIP and avatar entries pass 0 and keep it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.layout_custom_dialog, null);
        LinearLayout wxLogin2 = view.findViewById(R.id.ll_wx_login2);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        if (type == 1) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setVisibility(View.VISIBLE);
        }
        //设置登录方式
        TextView dialogLoginTitle = view.findViewById(R.id.tv_login2_title);
        dialogLoginTitle.setText(R.string.qr_scan_title);
        TextView textMessage = view.findViewById(R.id.dialog_message);
        //设置文本
        SpannableStringBuilder spannable = new SpannableStringBuilder("通过微信登录和扫码登录可以快速注册登录成为我们的会员，在您注册登录前请先阅读我们的《用户服务协议》，点击上面微信图标、微信登录按钮或者扫码登录图标后即视为您已同意前述协议。");
        //添加《用户服务协议》字符串
        spannable.setSpan(new PrivacySpan(), 41, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textMessage.setMovementMethod(LinkMovementMethod.getInstance());
        textMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from getting a coloured background.
        textMessage.setHighlightColor(Color.TRANSPARENT);
        textMessage.setText(spannable);
        TextView buttonCancel = view.findViewById(R.id.btn_cancel);
        TextView buttonOK = view.findViewById(R.id.btn_confirm);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        wxLogin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        // WeChat must be installed to send an auth request; otherwise the QR-only
                        // fallback dialog is offered.
                        if (AssetCopier.isWechatInstalled(SetActivity.this)) {
                            final SendAuth.Req req = new SendAuth.Req();
                            // Asks for the snsapi_userinfo scope. An OPEN_ID extra delivered back
                            // to this activity is handled in onNewIntent.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            wxApi.sendReq(req);
                        } else {
                            showWechatFallbackDialog(1);
                        }
                    }
                });
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
            }
        });

        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();

                        if (AssetCopier.isWechatInstalled(SetActivity.this)) {
                            // 已安装微信;
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            wxApi.sendReq(req);
                        } else {
                            showWechatFallbackDialog(1);
                        }
                    }
                });
            }
        });


        LinearLayout llInviteLogin = view.findViewById(R.id.ll_invite_code_login);
        llInviteLogin.setVisibility(View.VISIBLE);
        ImageView inviteLoginView = view.findViewById(R.id.iv_invite_code_login);
        Bitmap bitmap = AssetLoader.loadBitmap(this, "images/background/wechat_login_qr.pty");
        inviteLoginView.setImageBitmap(bitmap);
        llInviteLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        Intent intent = new Intent(SetActivity.this, WechatQRLoginActivity.class);
                        // Request code 120 is what onActivityResult checks, together with result
                        // 121, to read the scanned OPEN_ID.
                        startActivityForResult(intent, 120);
                    }
                });
            }
        });
        dialog.show();


        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Sets Dialog size
            int dialogWidth = (int) (ScreenUtils.getScreenWidth(this) * 0.9f);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = dialogWidth;
            window.setAttributes(layoutParams);
        }

    }

    /**
     * Offers to cancel or open the lottery screen with request code 34. No branch in
     * onActivityResult handles 34, but it always re-reads SCORE, so coins won there appear on
     * return.
     */
    private void showNoCoinDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_no_coin, null);
        TextView buttonCancel = view.findViewById(R.id.btn_no_coin_cancel);
        TextView buttonLottery = view.findViewById(R.id.btn_no_coin_lottery);

        AlertDialog dialog = builder.setView(view)
                .setCancelable(true)
                .create();

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonLottery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(SetActivity.this, LuckyDrawDialogActivity.class), 34);
            }
        });
        dialog.show();

        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            window.setLayout(displayMetrics.widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Shows a message dialog. With type 0 only the btn_positive view is visible, and it just
     * dismisses; any other type also shows btn_negative, which likewise only dismisses.
     */
    private void showVipTipDialog(String tip, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_vip_tip, null);
        TextView message = view.findViewById(R.id.tv_dialog_message);
        TextView buttonCancel = view.findViewById(R.id.btn_positive);
        TextView buttonLottery = view.findViewById(R.id.btn_negative);
        message.setText(tip);

        AlertDialog dialog = builder.setView(view)
                .setCancelable(true)
                .create();

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (type != 0) {
            buttonLottery.setVisibility(View.VISIBLE);
            buttonLottery.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            buttonLottery.setVisibility(View.GONE);
        }
        dialog.show();

        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            window.setLayout(displayMetrics.widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * The login dialog for devices without a usable WeChat: it hides the WeChat icon row and sets
     * a title explaining why. The confirm button and the QR row both open WechatQRLoginActivity
     * with request code 120.
     */
    private void showWechatFallbackDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.layout_custom_dialog, null);
        LinearLayout wxLogin2 = view.findViewById(R.id.ll_wx_login2);
        wxLogin2.setVisibility(View.GONE);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText("未安装微信或者版本不支持，请使用微信扫码注册登录。");
        dialogTitle.setVisibility(View.VISIBLE);
        //设置登录方式
        TextView dialogLoginTitle = view.findViewById(R.id.tv_login2_title);
        dialogLoginTitle.setText(R.string.qr_scan_title);
        TextView textMessage = view.findViewById(R.id.dialog_message);
        //设置文本
        SpannableStringBuilder spannable = new SpannableStringBuilder("通过微信扫码可以快速注册登录成为我们的会员，在您登录前请先阅读我们的《用户服务协议》，点击上面扫码登录按钮或者扫码登录图标后即视为您已同意前述协议。");
        //添加《用户服务协议》字符串
        spannable.setSpan(new PrivacySpan(), 34, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textMessage.setMovementMethod(LinkMovementMethod.getInstance());
        textMessage.setMovementMethod(LinkMovementMethod.getInstance());
        textMessage.setHighlightColor(Color.TRANSPARENT);
        textMessage.setText(spannable);
        TextView buttonCancel = view.findViewById(R.id.btn_cancel);
        TextView buttonOK = view.findViewById(R.id.btn_confirm);
        buttonOK.setText(R.string.qr_scan_title);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
            }
        });

        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        Intent intent = new Intent(SetActivity.this, WechatQRLoginActivity.class);
                        startActivityForResult(intent, 120);
                    }
                });
            }
        });


        LinearLayout llInviteLogin = view.findViewById(R.id.ll_invite_code_login);
        llInviteLogin.setVisibility(View.VISIBLE);
        ImageView inviteLoginView = view.findViewById(R.id.iv_invite_code_login);
        Bitmap bitmap = AssetLoader.loadBitmap(this, "images/background/wechat_login_qr.pty");
        inviteLoginView.setImageBitmap(bitmap);
        llInviteLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        Intent intent = new Intent(SetActivity.this, WechatQRLoginActivity.class);
                        startActivityForResult(intent, 120);
                    }
                });
            }
        });
        dialog.show();


        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Sets Dialog size
            int dialogWidth = (int) (ScreenUtils.getScreenWidth(this) * 0.9f);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = dialogWidth;
            window.setAttributes(layoutParams);
        }

    }

    /**
     * Fetches the user record on a worker thread. Only a response code of 4 counts as success
     * here, unlike the bus code 4 from registerUser. It then stores vip_period_ot_validity as the
     * VIP day count and posts 14 so the main thread applies it. Errors are only logged, so the
     * cached VIP state stays unchanged.
     */
    private void queryUserInfo(String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseResult = HttpUtil.post("https://app-server.example/web22/query_user_info", "user_id", userId);

                    JSONObject object = new JSONObject(responseResult);
                    int code = object.getInt("code");
                    if (code == 4) {
                        // userInfo arrives as a JSON string nested inside the response, so it is
                        // parsed a second time.
                        JSONObject userInfo = new JSONObject(object.getString("userInfo"));

                        vipLeftDays = userInfo.getInt("vip_period_ot_validity");

                        PrefsUtil.putInt(SetActivity.this, "VIP_LEFT_DAYS", vipLeftDays);

                        LiveEventBus.get("MSG_SetActivity").post(14);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Wires render, dislike and, for interaction type 4 only, download callbacks onto the express
     * ad. A successful render replaces whatever the banner container held with the ad view.
     */
    private void setupExpressAd(TTNativeExpressAd nativeExpressVideoAd) {
        nativeExpressVideoAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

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
                //返回view的宽高 单位 dp
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //dislike设置
        setupDislikeCallback(nativeExpressVideoAd);

        //仅下载类广告设置下载监听
        if (nativeExpressVideoAd.getInteractionType() != 4) {
            return;
        }
        nativeExpressVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Only flips the flag on the first progress event; later progress callbacks leave
                // it set.
                if (!showDownLoadDialog) {
                    showDownLoadDialog = true;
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
     * Choosing any dislike option removes the ad from the container; no replacement is loaded.
     */
    private void setupDislikeCallback(TTNativeExpressAd nativeExpressVideoAd) {
        nativeExpressVideoAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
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
     * 聊天
     */
    public boolean openQq(String qqnumber) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(AdConfig.qqChatUrlPrefix + qqnumber));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_qq, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 加群
     */
    public boolean openQqGroup(String qqnumber) {
        Intent intent = new Intent();
        String url = AdConfig.qqGroupUrlPrefix + qqnumber;
        intent.setData(Uri.parse(url));

        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_qq, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 保存文件到指定路径
     */
    public boolean saveImageToFile(Bitmap bmp) {
        boolean status = true;
        File appDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
        File file = null;
        // 首先保存图片
        File imageDir = new File(appDir, "images");
        String fileName = "lsxjj_qr.jpg";
        // mkdirs() returns false when the folder already exists, so isDirectory() covers that
        // case.
        if (imageDir.mkdirs() || imageDir.isDirectory()) {
            file = new File(imageDir, fileName);
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;

            bmp.compress(format, quality, fos);

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            status = false;
        } catch (IOException e) {
            e.printStackTrace();
            status = false;
        }
        //其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // On API 19 and later a single-file scan is requested, and a scan broadcast is sent
            // for the resulting URI. Older systems get a media-mounted broadcast for the folder
            // instead.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            String relationDir = file.getParent();
            File file1 = new File(relationDir);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
        }

        return status;
    }

    //图片保存在相册
    public boolean saveImageToMediaStore(Bitmap image) {
        ContentValues values = null;
        boolean success = false;
        try {
            values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "lsxjj_qr.jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the location is given as a relative path; older versions take an
                // absolute path in the DATA column.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/signImage");
            } else {
                values.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    image.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();

                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The score is refreshed for every returning child activity. Request 104 with result 105 or
     * 112 reloads the header from OPEN_ID. Request 120 with result 121 carries the QR login id to
     * register.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int score = PrefsUtil.getInt(this, "SCORE");
        scoreText.setText(score + "");
        if (requestCode == 104) {
            if (resultCode == 105 || resultCode == 112) {
                openId = null;
                // This local shadows the field just cleared, so the header is rebuilt from the
                // stored preference and not from the field.
                String openId = PrefsUtil.getString(this, "OPEN_ID");
                updateLoginState(null, btnWxLogin, openId);
            }
        } else if (requestCode == 120) {
            if (resultCode == 121) {
                String oid = data.getStringExtra("OPEN_ID");
                // For example, an extra "abc" becomes "8abcx". Registration is skipped when the
                // raw extra is empty or absent.
                openId = "8" + oid + "x";
                if (!TextUtils.isEmpty(oid))
                    registerUser(openId);
            }
        }
    }

    /**
     * Captures the view id first, then runs the action through ClickGuard.guard. The VIP and
     * avatar entries need a stored OPEN_ID and otherwise open the login dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        ClickGuard.guard(v, new ClickCallback() {
            @Override
            public void onClick() {
                switch (id) {
                    case R.id.btn_vip:
                        if (!TextUtils.isEmpty(PrefsUtil.getString(SetActivity.this, "OPEN_ID"))) {
                            Intent intent = new Intent(SetActivity.this, VIPPurchaseActivity.class);
                            startActivity(intent);
                        } else {
                            showLoginDialog(0);
                        }
                        break;
                    case R.id.btn_wechat_login:
                        showLoginDialog(1);
                        break;
                    case R.id.iv_detail:
                    case R.id.iv_head:
                        if (!TextUtils.isEmpty(PrefsUtil.getString(SetActivity.this, "OPEN_ID"))) {
                            Intent intent = new Intent(SetActivity.this, VIPInfoActivity.class);
                            intent.putExtra("TYPE", 1);
                            // Request code 104 lets onActivityResult refresh the login header when
                            // VIPInfoActivity returns 105 or 112.
                            startActivityForResult(intent, 104);
                        } else {
                            showLoginDialog(0);
                        }
                        break;
                    case R.id.ll_score:
                        showScoreDialog();
                        break;
                    case R.id.iv_back:
                        onBackPressed();
                        break;

                    case R.id.btn_wechat: {
                        try {
                            // Chooses a save path by API level: 23 to 28 go through the runtime
                            // permission flow, 29 and up use MediaStore, and below 23 write the
                            // file directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                saveQrWithPermiss();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                boolean result = saveImageToMediaStore(BitmapFactory.decodeResource(getResources(), qrImgRes[AdConfig.wechatIndex]));
                                if (result)
                                    Toast.makeText(SetActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(SetActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                //获取bitmap资源文件

                                boolean result = saveImageToFile(BitmapFactory.decodeResource(getResources(), qrImgRes[AdConfig.wechatIndex]));
                                if (result)
                                    Toast.makeText(SetActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(SetActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SetActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                    case R.id.ll_wechat: {
                        //1、 获取系统的剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                        //2、创建 普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", wechatAccounts[AdConfig.wechatIndex]);

                        //3、将ClipData内容放到系统剪贴板里
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(SetActivity.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case R.id.ll_get_scores:
                        // VIPs are told that points are granted to them and the lottery offer is
                        // skipped.
                        if (PrefsUtil.getInt(SetActivity.this, "VIP_LEFT_DAYS", 0) > 0) {
                            Toast.makeText(SetActivity.this, "VIP会员有积分赠送，无需手动获取！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showNoCoinDialog(0);
                        break;
                    // Each document row opens PrivacyActivity with its own PRIVACY_TYPE: 0, 1, 4
                    // and 5 here, and 3 from the agreement link in the login dialogs.
                    case R.id.rl_yszc:
                        Intent intent = new Intent(SetActivity.this, PrivacyActivity.class);
                        intent.putExtra("PRIVACY_TYPE", 0);
                        startActivity(intent);
                        break;
                    case R.id.rl_yhxy:
                        Intent intentYhxy = new Intent(SetActivity.this, PrivacyActivity.class);
                        intentYhxy.putExtra("PRIVACY_TYPE", 1);
                        startActivity(intentYhxy);
                        break;
                    case R.id.rl_user_info_list:
                        Intent intentUserInfo = new Intent(SetActivity.this, PrivacyActivity.class);
                        intentUserInfo.putExtra("PRIVACY_TYPE", 4);
                        startActivity(intentUserInfo);
                        break;
                    case R.id.rl_user_info_share_sdks:
                        Intent intentSharedSdk = new Intent(SetActivity.this, PrivacyActivity.class);
                        intentSharedSdk.putExtra("PRIVACY_TYPE", 5);
                        startActivity(intentSharedSdk);
                        break;
                    case R.id.rl_complain:
                        Intent complainIntent = new Intent(SetActivity.this, ComplainActivity.class);
                        startActivity(complainIntent);
                        break;
                }
            }
        });
    }

    /**
     * Builds the screen in order: WeChat registration, score and version labels, click wiring, the
     * QR image sized to the screen, login state, both grids, the bus observer, the music switch
     * and, last, the optional TT banner. The receiver must exist before registerWxApp, and the
     * views before the first updateLoginState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        };
        registerWxApp();
        scoreText = (TextView) findViewById(R.id.tv_score);
        vipLevelText = findViewById(R.id.tv_vip_level);
        int score = PrefsUtil.getInt(this, "SCORE");
        scoreText.setText(score + "");


        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("版本：V" + getVersionName());

        ivHead = findViewById(R.id.iv_head);
        ivDetail = findViewById(R.id.iv_detail);
        ivHead.setOnClickListener(this);
        ivDetail.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_wechat).setOnClickListener(this);
        findViewById(R.id.ll_score).setOnClickListener(this);
        findViewById(R.id.ll_get_scores).setOnClickListener(this);

        RelativeLayout rlRoot = findViewById(R.id.rl_root);
        rlRoot.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        //设置背景音
        app = (EarlyEducationApp) getApplication();
        SoundPool soundPool = app.getSoundPool();
        final Map<String, Integer> soundMap = app.getSoundMap();

        findViewById(R.id.btn_wechat).setOnClickListener(this);

        wechatAccounts = getResources().getStringArray(R.array.wechat_official_account);
        qrImgRes = new int[]{R.drawable.wechat_eng, R.drawable.wechat_history, R.drawable.wechat_cs};

        TextView tvTitle = (TextView) findViewById(R.id.tv_wechat_title);
        // The title gets the account name appended, using the index that also picks the QR
        // drawable below.
        tvTitle.setText(getResources().getString(R.string.wechat_group_title) + wechatAccounts[AdConfig.wechatIndex]);

        int padding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

        ImageView iv = (ImageView) findViewById(R.id.iv);
        iv.setImageResource(qrImgRes[AdConfig.wechatIndex]);
        // Scales the QR image from a 1080-wide design to the screen width minus two margins. For
        // example, a 1080 px screen with 32 px margins gives w = 1016 and scale = 1016 / 1080 ≈
        // 0.9407. Height is then int(0.9407 * 371) = 349 px, or 370 px for index 1 or 2, which use
        // 394.
        int w = ScreenUtils.getScreenWidth(this) - 2 * padding;
        int lineWidth = 1080;
        int ivHeightStd = 371;
        if (AdConfig.wechatIndex == 1)
            ivHeightStd = 394;
        else if (AdConfig.wechatIndex == 2)
            ivHeightStd = 394;
        float scale = w * 1.f / lineWidth;
        int ivH = (int) (scale * ivHeightStd);
        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(w, ivH);
        ivLp.topMargin = padding;
        ivLp.gravity = Gravity.CENTER_HORIZONTAL;
        iv.setLayoutParams(ivLp);

        findViewById(R.id.btn_vip).setOnClickListener(this);
        btnWxLogin = findViewById(R.id.btn_wechat_login);
        btnWxLogin.setOnClickListener(this);
        openId = PrefsUtil.getString(this, "OPEN_ID");

        onStateRefresh();
        updateLoginState(null, btnWxLogin, openId);

        RecyclerView recyclerViewVIP = findViewById(R.id.recyclerViewVIP);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerViewVIP.setLayoutManager(layoutManager);
        List<Thumbnail> vipList = getVipItems();
        // Four-column VIP grid; the listener gets the tapped item's index in the getVipItems
        // order. Only QQ group entry (index 2) acts for a VIP; the other entries show tip dialogs.
        LotteryListener mListener = new LotteryListener() {
            @Override
            public void onLotteryStart() {

            }

            @Override
            public void onLotteryEnd() {

            }

            @Override
            public void onReward(String des, int rewardType, int index) {
                int vipDays = PrefsUtil.getInt(SetActivity.this, "VIP_LEFT_DAYS", 0);
                switch (index) {
                    case 0:
                        //解锁所有功能和内容
                        if (vipDays > 0)
                            showVipTipDialog("您已经是VIP会员，已经解锁了所有功能和内容。", 0);
                        else
                            showVipTipDialog("开通VIP会员后自动解锁所有功能和内容。", 0);
                        break;
                    case 1:
                        if (vipDays > 0)
                            showVipTipDialog("您已经是VIP会员，已经去除了所有广告。", 0);
                        else
                            showVipTipDialog("开通VIP会员后自动去除广告。", 0);
                        break;
                    case 2:
                        if (vipDays > 0)
                            openQq(AdConfig.qqNumber);
                        else
                            showVipTipDialog("开通VIP会员后才可以进入学习交流QQ群。", 0);
                        break;
                    case 3:
                        if (vipDays > 0) {
                            showVipTipDialog("专属客服联系方式:\n微信号：example_service\nQQ号：100000000\nPS: 添加客服联系方式时请备注应用名称和会员ID，谢谢! 客服在线时间：工作日9:00-12:00和14:00-17:00，客服不一定能实时回复消息，但我们承诺在一个工作日内回复。", 0);
                        } else
                            showVipTipDialog("开通VIP会员后方可查看专属客服联系方式。", 0);
                        break;
                }
            }
        };
        VipEquityAdapter mAdapter = new VipEquityAdapter(this, vipList, mListener, 0);
        recyclerViewVIP.setAdapter(mAdapter);


        RecyclerView recyclerViewMoreService = findViewById(R.id.recyclerViewMoreService);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 3);
        recyclerViewMoreService.setLayoutManager(layoutManager2);
        List<Thumbnail> thumbnailList = getServiceItems();
        // Three-column service grid. QQ chat costs 80 points once, remembered by PAIED_QQ, unless
        // qqAccessMode is 2, which opens the chat for free.
        LotteryListener mListener2 = new LotteryListener() {
            @Override
            public void onLotteryStart() {

            }

            @Override
            public void onLotteryEnd() {

            }

            @Override
            public void onReward(String des, int rewardType, int index) {
                switch (index) {
                    case 0:
                        //qq群聊
                        if (AdConfig.qqAccessMode == 2) {
                            openQq(AdConfig.qqNumber);
                            return;
                        }
                        if (PrefsUtil.getBoolean(SetActivity.this, "PAIED_QQ"))
                            openQq(AdConfig.qqNumber);
                        else {
                            int score2 = PrefsUtil.getInt(SetActivity.this, "SCORE");
                            // For example, a score of 100 becomes 20, both stored and shown,
                            // before the chat opens; below 80 the no-coin dialog appears.
                            if (score2 >= 80) {
                                app.playSound("PAY_COIN");
                                PrefsUtil.putInt(SetActivity.this, "SCORE", score2 - 80);
                                scoreText.setText((score2 - 80) + "");
                                PrefsUtil.putBoolean(SetActivity.this, "PAIED_QQ", true);
                                openQq(AdConfig.qqNumber);
                            } else
                                showNoCoinDialog(1);
                        }
                        break;
                    case 1:
                        //意见反馈
                        openMarket();
                        break;
                    case 2:
                        //联系客服
                        openQqGroup(AdConfig.qqGroupKey);
                        break;
                }
            }
        };
        VipEquityAdapter mAdapter2 = new VipEquityAdapter(this, thumbnailList, mListener2, 1);
        recyclerViewMoreService.setAdapter(mAdapter2);


        // Lifecycle-bound observer for the worker threads' codes; the cast assumes every post on
        // this channel is an Integer. Codes 1 and 2 persist openId, refresh the header and fetch
        // VIP data; 14 applies that data.
        LiveEventBus.get("MSG_SetActivity")
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        int what = (int) o;
                        switch (what) {
                            case 14://vip情况
                                refreshVipState(vipLeftDays);
                                break;
                            case 1://登录成功
                                Toast.makeText(SetActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                PrefsUtil.putString(SetActivity.this, "OPEN_ID", openId);
                                updateLoginState(null, btnWxLogin, openId);
                                //查询用户信息
                                queryUserInfo(openId);
                                break;
                            case 2://注册成功
                                Toast.makeText(SetActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                PrefsUtil.putString(SetActivity.this, "OPEN_ID", openId);
                                updateLoginState(null, btnWxLogin, openId);
                                //查询用户信息
                                queryUserInfo(openId);
                                break;
                            case 3://注册失败
                                Toast.makeText(SetActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                                break;
                            case 4://异常
                                Toast.makeText(SetActivity.this, "注册异常", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });

        findViewById(R.id.rl_complain).setOnClickListener(this);
        ImageView complain = findViewById(R.id.iv_complain);
        Bitmap complainBitmap = AssetLoader.loadBitmap(this, "images/background/complain.cgn");
        complain.setImageBitmap(complainBitmap);

        findViewById(R.id.rl_yszc).setOnClickListener(this);
        findViewById(R.id.rl_yhxy).setOnClickListener(this);
        findViewById(R.id.rl_user_info_list).setOnClickListener(this);
        findViewById(R.id.rl_user_info_share_sdks).setOnClickListener(this);

        musicSwitch = findViewById(R.id.switch_button);
        // The preference is written first and then read back to decide the action. Stream id 0
        // means no background stream exists yet, so turning music on starts BGSONG_RAW looping
        // (-1) at full volume. Otherwise it pauses or resumes the existing stream.
        musicSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PrefsUtil.putBoolean(SetActivity.this, "MUSIC_ON", isChecked);
                if (!PrefsUtil.getBoolean(SetActivity.this, "MUSIC_ON")) {
                    if (app.getBgStreamId() != 0) {
                        soundPool.pause(app.getBgStreamId());
                    }
                } else {
                    if (app.getBgStreamId() != 0)
                        soundPool.resume(app.getBgStreamId());
                    else {
                        int streamId = soundPool.play(soundMap.get("BGSONG_RAW"), 1, 1, 0, -1, 1);
                        app.setBgStreamId(streamId);
                    }
                }
            }
        });
        // The banner container is looked up and the TT ad requested only when a TT code id is
        // configured. refreshVipState blanks that id for VIP users.
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    public void onStateRefresh() {
    }

    /**
     * Unregisters the WeChat receiver registered in registerWxApp, then releases the GDT banner
     * and native ad views if they exist.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != wxReceiver)
            unregisterReceiver(wxReceiver);

        clearBanner();
        if (null != nativeAd) {
            nativeAd.destroy();
        }
    }

    /**
     * setIntent makes getIntent return the new intent. A non-empty OPEN_ID extra is wrapped as "8"
     * + id + "x" and registered, the same as the QR login result path.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String id = getIntent().getStringExtra("OPEN_ID");
        openId = "8" + id + "x";
        if (!TextUtils.isEmpty(id))
            registerUser(openId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A granted request 1024 repeats the save that saveQrWithPermiss deferred. The else branch
     * shows the permission toast for a denial and for any other request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && allGranted(grantResults)) {
            //获取bitmap资源文件

            boolean result = saveImageToFile(BitmapFactory.decodeResource(getResources(), qrImgRes[AdConfig.wechatIndex]));
            if (result)
                Toast.makeText(SetActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(SetActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(SetActivity.this, "保存图片需要授予存储权限", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Re-reads the music flag, score and login state on every return to the screen, since other
     * activities may have changed those preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        musicSwitch.setChecked(PrefsUtil.getBoolean(this, "MUSIC_ON"));
        int score = PrefsUtil.getInt(this, "SCORE");
        scoreText.setText(score + "");
        String openId = PrefsUtil.getString(this, "OPEN_ID");
        updateLoginState(null, btnWxLogin, openId);
    }

    /**
     * Link span for the service agreement text in both login dialogs. It opens PrivacyActivity
     * with PRIVACY_TYPE 3 and draws red text without an underline.
     */
    private class PrivacySpan extends ClickableSpan {
        public PrivacySpan() {
        }

        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(SetActivity.this, PrivacyActivity.class);
            intent.putExtra("PRIVACY_TYPE", 3);
            SetActivity.this.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }
    }
}
