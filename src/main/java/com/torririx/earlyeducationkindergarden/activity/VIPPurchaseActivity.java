/*
 * A membership purchase screen: the user picks one of two tiers, then pays either through the
 * WeChat app via a server-created order or by moving to a QR-code pay screen. Network calls run on
 * background threads and hand their results back over the LiveEventBus channel
 * "MSG_VIPPurchaseActivity". The observer registered in onCreate dispatches on the message type: a
 * JSONObject is an order response, and an Integer is a failure code, a close-order result or the
 * delayed re-enable token 65536. Two flags gate ordering: ordering blocks re-entry into onClick
 * until a branch or the observer clears it, and canOrder blocks a new order until the delayed
 * token arrives.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.model.Thumbnail;
import adapter.VipEquityAdapter;
import listener.ClickCallback;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.HttpUtil;
import util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 购买会员页面
 */
public class VIPPurchaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Adds this screen to the app's activity list in onCreate and removes the last entry in
     * onDestroy.
     */
    private EarlyEducationApp app;
    private TTNativeExpressAd expressAd;
    /**
     * Cleared by placeOrder and set back to true only when the observer receives the 65536 token,
     * which is posted 5000 ms after a pay press.
     */
    private boolean canOrder = true;              // 是否允许下单
    /**
     * Set at the start of onClick; each branch clears it, except the app-pay order path, which
     * leaves it to the observer when the order response or failure code 5 arrives.
     */
    private boolean ordering;                     // 防止快速点击下单
    private BroadcastReceiver wxReceiver;         // 微信
    private IWXAPI wxApi;                         // 微信
    /**
     * The two checkboxes act as one exclusive choice through the listeners set in onCreate.
     */
    CheckBox cbAppPay, cbQrPay;
    private LinearLayout llVip3, llVip6;
    private RadioButton rbVip3, rbVip6;
    /**
     * Holds hundredths of the displayed price: tier 3 gives 990 for the shown 9.90, and tier 6
     * gives 1590 for 15.90.
     */
    int amount;
    private Button btnVip;
    /**
     * Read from preferences key "OPEN_ID" in onCreate and sent as user_id when placing an order.
     */
    String openId;

    /**
     * 关单
     */
    private void requestCloseOrder(String vip_order) {
        // Runs on a new thread because it does a network request, and the result reaches the UI
        // only through the event bus.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server's integer code is posted as is; the observer shows 11 as a close
                    // success and 12 as a close failure.
                    String result = HttpUtil.post("https://shop.example/web22/close_order", "vip_order", vip_order);
                    JSONObject jsonObject = new JSONObject(result);
                    // 获取服务端的返回结果
                    int errorCode = jsonObject.getInt("code");
                    // 返回结果给主线程处理
                    LiveEventBus.get("MSG_VIPPurchaseActivity").post(errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or JSON failure posts 15, which the observer treats the same as
                    // a server failure code of 12.
                    LiveEventBus.get("MSG_VIPPurchaseActivity").post(15);
                }
            }
        }).start();
    }

    // 组装会员权益实体类列表
    private List<Thumbnail> buildBenefits() {
        // Builds four benefit entries in display order, each pairing an asset bitmap with a string
        // resource; with the 4-column grid set in onCreate, they fill one row.
        List<Thumbnail> thumbnails = new ArrayList<>();
        Thumbnail thumbnail = new Thumbnail(AssetLoader.loadBitmap(this, "images/background/access_all_functions.pcs"), getResources().getString(R.string.access_all_functions));
        thumbnails.add(thumbnail);
        thumbnail = new Thumbnail(AssetLoader.loadBitmap(this, "images/background/vip_no_ad.pcs"), getResources().getString(R.string.no_ad));
        thumbnails.add(thumbnail);
        thumbnail = new Thumbnail(AssetLoader.loadBitmap(this, "images/background/qq_group.pcs"), getResources().getString(R.string.study_qq_group));
        thumbnails.add(thumbnail);
        thumbnail = new Thumbnail(AssetLoader.loadBitmap(this, "images/background/vip_customer.pcs"), getResources().getString(R.string.vip_customer));
        thumbnails.add(thumbnail);
        return thumbnails;
    }

    /**
     * 使用微信发起支付
     */
    private void sendWxPayRequest(String appId, String partnerId, String prepayId, String packageStr, String noncestr, String timestamp, String sign) {
        // Copies the signed fields from the server's order response into a PayReq unchanged and
        // sends it through wxApi, so registerWxApp must already have run.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageStr;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        wxApi.sendReq(request);
    }

    /**
     * 下单
     */
    private void placeOrder(String user_id, String vip_price, String wx_app_id) {
        // canOrder is cleared on the calling thread before the request starts, so a second press
        // in the next 5 seconds gets the duplicate-order toast.
        canOrder = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // vip_price arrives as the amount in string form, for example "990" for the 3
                    // tier.
                    String result = HttpUtil.post("https://shop.example/web22/place_an_order", "user_id", user_id, "vip_price", vip_price, "wx_app_id", wx_app_id);
                    JSONObject jsonObject = new JSONObject(result);
                    // 服务端处理的返回结果传递给主线程
                    LiveEventBus.get("MSG_VIPPurchaseActivity").post(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure code 5 makes the observer show a failure toast and clear ordering,
                    // so the button works again.
                    LiveEventBus.get("MSG_VIPPurchaseActivity").post(5);
                }
            }
        }).start();
    }

    // 注册微信应用
    private void registerWxApp() {
        // Creates the WeChat API handle for the app id and registers it. The receiver is
        // registered only if it exists, so onCreate must assign wxReceiver before calling this.
        String APP_ID = "YOUR_WX_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        wxApi.registerApp(APP_ID);
        if (null != wxReceiver)
            registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        try {
            // Drops clicks while an earlier one is still being handled; ordering is set only after
            // this check passes.
            if (ordering) return;
            int id = view.getId();
            ordering = true;
            Object activity_id = view.getTag();
            if (activity_id != null) {
                String activityId = (String) activity_id;
            }
            switch (id) {
                case R.id.iv_back:
                    // 直接关闭当前页面, 返回页面上一级
                    ClickGuard.guard(view, new ClickCallback() {
                        @Override
                        public void onClick() {
                            onBackPressed();
                            ordering = false;
                        }
                    });
                    break;
                case R.id.btn_vip:
                    ClickGuard.guard(btnVip, new ClickCallback() {
                        @Override
                        public void onClick() {
                            //用户确定了要购置会员的级别后，即按确认键后再下单
                            if (canOrder) {
                                // checked6 == checked3 is true both when no tier is selected and
                                // when both are, so exactly one tier must be selected to go on.
                                boolean checked3 = rbVip3.isChecked();
                                boolean checked6 = rbVip6.isChecked();
                                if (checked6 == checked3) {
                                    // 有且只能选择一个级别
                                    Toast.makeText(VIPPurchaseActivity.this, R.string.vip_level_choose_error, Toast.LENGTH_SHORT).show();
                                    ordering = false;
                                    return;
                                } else {
                                    // 用户已经选定了会员的级别，并按了支付按钮
                                    if (checked3) {
                                        amount = 990;
                                    } else if (checked6) {
                                        amount = 1590;
                                    }
                                    // 5秒后才可以再次发起下单，防止乱点造成多次下单
                                    LiveEventBus.get("MSG_VIPPurchaseActivity").postDelay(65536, 5000);
                                    // The QR screen gets the amount as the "AMOUNT" extra.
                                    // ordering is cleared at once because no server response is
                                    // awaited here.
                                    if (cbQrPay.isChecked()) {
                                        // 跳转微信扫码支付页面
                                        Intent intent = new Intent(VIPPurchaseActivity.this, WechatQRPayActivity.class);
                                        intent.putExtra("AMOUNT", amount);
                                        startActivity(intent);
                                        ordering = false;
                                    } else {
                                        // 判断用户当前手机是否已经安装了微信，并且版本支持才调用官方支付接口
                                        if (!AssetCopier.isWechatInstalled(VIPPurchaseActivity.this)) {
                                            Toast.makeText(VIPPurchaseActivity.this, "未安装微信或者当前版本不支持，请选择微信扫码支付", Toast.LENGTH_LONG).show();
                                            cbQrPay.setChecked(true);
                                            cbAppPay.setChecked(false);
                                            ordering = false;
                                            return;
                                        }
                                        // ordering stays true here until the observer handles the
                                        // order response or failure code 5.
                                        placeOrder(openId, amount + "", "YOUR_WX_APP_ID");
                                    }
                                }
                            } else {
                                // Reached when a pay press comes within 5 seconds of the last
                                // order attempt, before the 65536 token has re-enabled canOrder.
                                Toast.makeText(VIPPurchaseActivity.this, "请勿重复下单，麻烦稍后再试", Toast.LENGTH_SHORT).show();
                                ordering = false;
                            }
                        }
                    });
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_purchase);
        // 页面背景图
        ((RelativeLayout) findViewById(R.id.rl_root)).setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        // 退出按钮
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        canOrder = true;
        app = (EarlyEducationApp) this.getApplication();
        app.getSoundPool();
        app.getSoundMap();
        // 添加新页面
        app.addActivity(this);
        // 微信刷新时重新注册应用
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
        };
        // 注册微信应用
        registerWxApp();
        // 防止快速点击下单
        ordering = false;
        // 获取用户登录过的openId
        openId = PrefsUtil.getString(VIPPurchaseActivity.this, "OPEN_ID");

        // 显示两个会员级别的价格
        TextView tv_vip_3 = findViewById(R.id.tv_vip_3);
        // Formats the tier prices as "9.90元" and "15.90元" and appends them in red; they must match
        // the amounts 990 and 1590 set in onClick.
        String  month3 = String.format("%.2f", 9.9f) + "元";
        String month6 = String.format("%.2f", 15.9f) + "元";
        tv_vip_3.append(Html.fromHtml("<font color=\"#FF0000\">("+month3+")</font>"));

        TextView tv_vip_6 = findViewById(R.id.tv_vip_6);
        tv_vip_6.append(Html.fromHtml("<font color=\"#FF0000\">("+month6+")</font>"));

        TextView tv_vip_levle = findViewById(R.id.tv_vip_levle_choose);
        tv_vip_levle.append(Html.fromHtml("<font color=\"#FF0000\">(限时优惠)</font>"));

        // 组装数据
        RecyclerView recyclerView = findViewById(R.id.recyclerViewVIP);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);
        List<Thumbnail> mDatas = buildBenefits();
        recyclerView.setAdapter(new VipEquityAdapter(this, mDatas, null, 0));

        // 支付选项
        cbAppPay = findViewById(R.id.cb_app_pay);
        cbQrPay = findViewById(R.id.cb_qr_pay);
        // Preselects app pay when WeChat is installed and QR pay otherwise.
        if (AssetCopier.isWechatInstalled(this)) {
            cbAppPay.setChecked(true);
            cbQrPay.setChecked(false);
        } else {
            cbAppPay.setChecked(false);
            cbQrPay.setChecked(true);
        }
        // Each checkbox sets the other to the opposite state. Checking app pay unchecks QR, whose
        // listener then sets app pay to true, which it already is, so setChecked does nothing
        // further and the chain stops.
        cbAppPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton nCheckBox, boolean isChecked) {
                cbQrPay.setChecked(!isChecked);
            }
        });
        cbQrPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton nCheckBox, boolean isChecked) {
                cbAppPay.setChecked(!isChecked);
            }
        });

        llVip3 = findViewById(R.id.ll_vip_3);
        llVip6 = findViewById(R.id.ll_vip_6);
        // These listeners read rbVip3 and rbVip6 only when clicked, which is after they are
        // assigned below.
        llVip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbVip3.setChecked(true);
                rbVip6.setChecked(false);
                llVip3.setBackground(getDrawable(R.drawable.vip_level_selected_bg));
                llVip6.setBackground(getDrawable(R.drawable.vip_level_unselected_bg));

            }
        });
        llVip6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbVip6.setChecked(true);
                rbVip3.setChecked(false);
                llVip6.setBackground(getDrawable(R.drawable.vip_level_selected_bg));
                llVip3.setBackground(getDrawable(R.drawable.vip_level_unselected_bg));
            }
        });
        rbVip3 = findViewById(R.id.rb_vip3);
        rbVip6 = findViewById(R.id.rb_vip6);
        // When rbVip3 is checked, it unchecks rbVip6 and highlights its own row. When it is
        // unchecked, it highlights the 6 row. So selecting tier 6 runs this else branch and leaves
        // the same backgrounds as rbVip6's listener sets.
        rbVip3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton nCheckBox, boolean isChecked) {
                if (isChecked) {
                    rbVip3.setChecked(true);
                    rbVip6.setChecked(false);
                    llVip3.setBackground(getDrawable(R.drawable.vip_level_selected_bg));
                    llVip6.setBackground(getDrawable(R.drawable.vip_level_unselected_bg));
                } else {
                    rbVip3.setChecked(false);
                    llVip6.setBackground(getDrawable(R.drawable.vip_level_selected_bg));
                    llVip3.setBackground(getDrawable(R.drawable.vip_level_unselected_bg));
                }
            }
        });
        rbVip6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton nCheckBox, boolean isChecked) {
                if (isChecked) {
                    rbVip6.setChecked(true);
                    rbVip3.setChecked(false);
                    llVip6.setBackground(getDrawable(R.drawable.vip_level_selected_bg));
                    llVip3.setBackground(getDrawable(R.drawable.vip_level_unselected_bg));
                } else {
                    rbVip6.setChecked(false);
                    llVip3.setBackground(getDrawable(R.drawable.vip_level_selected_bg));
                    llVip6.setBackground(getDrawable(R.drawable.vip_level_unselected_bg));
                }
            }
        });

        // Pay button clicks go through this activity's onClick, case R.id.btn_vip.
        btnVip = findViewById(R.id.btn_vip);
        btnVip.setOnClickListener(this);
        setPrivacyText();
        // 用于处理本类自定义变量传递的消息的监听器
        LiveEventBus.get("MSG_VIPPurchaseActivity").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (o instanceof JSONObject) {
                    try {
                        // 服务端处理会员下单的返回结果
                        JSONObject object = (JSONObject) o;
                        int resultCode = object.getInt("code");
                        // userInfo is read before the switch, so any response without it,
                        // including code 7, ends in the "下单异常" toast.
                        JSONObject userInfo = object.getJSONObject("userInfo");
                        switch (resultCode) {
                            // Code 6: the order was created, and userInfo carries the signed
                            // WeChat pay fields and the merchant order number.
                            case 6:
                                // 下单成功
                                String appid, partnerid, prepayid, noncestr, timestamp, sign, vip_order;
                                String packageStr;
                                // 获取微信支付需要的参数
                                appid = userInfo.getString("appid");
                                partnerid = userInfo.getString("partnerid");
                                prepayid = userInfo.getString("prepayid");
                                packageStr = userInfo.getString("packageStr");
                                noncestr = userInfo.getString("noncestr");
                                timestamp = userInfo.getString("timestamp");
                                sign = userInfo.getString("sign");
                                // 商户的订单号
                                vip_order = userInfo.getString("vip_order");
                                // 保存订单号
                                PrefsUtil.putString(VIPPurchaseActivity.this, "vip_order", vip_order);
                                // 下单成功后, 调起微信支付页面
                                sendWxPayRequest(appid, partnerid, prepayid, packageStr, noncestr, timestamp, sign);
                                break;
                            // Code 106: an order already exists, so it is closed. The close result
                            // comes back later as an Integer message.
                            case 106:
                                // 已有订单
                                vip_order = userInfo.getString("vip_order");
                                // 订单号非空时关闭该订单
                                if (!TextUtils.isEmpty(vip_order))
                                    requestCloseOrder(vip_order);
                                break;
                            case 7:
                                // 用户不存在
                                Toast.makeText(VIPPurchaseActivity.this, "找不到用户", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(VIPPurchaseActivity.this, "下单异常", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Every order response, success or not, clears ordering here.
                        ordering = false;
                    }
                } else if (o instanceof Integer) {
                    int i = (int) o;
                    switch (i) {
                        // The token posted 5 seconds after a pay press; it lets the next order go
                        // through.
                        case 65536:
                            // 重置可以下单的标志
                            canOrder = true;
                            break;
                        case 11:
                            // 关闭微信支付订单成功
                            Toast.makeText(VIPPurchaseActivity.this, "关单成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            // 下单失败
                            Toast.makeText(VIPPurchaseActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
                            ordering = false;
                            break;
                        // 15 is the local close failure from requestCloseOrder; it falls through
                        // to share the toast for server code 12.
                        case 15:
                            //  关单失败
                        case 12:
                            // 关闭微信支付订单失败
                            Toast.makeText(VIPPurchaseActivity.this, "关单失败", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the WeChat receiver that registerWxApp registered, and removes the last
        // entry from the app's activity list.
        super.onDestroy();
        ordering = false;
        // 释放广告实例内存
        if (null != expressAd)
            expressAd.destroy();
        // 注销微信广播接收器
        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver);
        }
        // 删除页面
        if (null != app) {
            app.removeLastActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    // 设置可点击字段
    public void setPrivacyText() {
        TextView view_tv = findViewById(R.id.tv_privacy);
        // Characters 12 to 18 (end exclusive) are the six characters of "《支付协议》": the prefix
        // "下单购买即视为您已经同意" takes indexes 0 to 11.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                "下单购买即视为您已经同意《支付协议》");
        // 设置指定位置文字的点击事件
        spannableStringBuilder.setSpan(new PrivacySpan(), 12, 18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置文本视图的文本可点击
        view_tv.setMovementMethod(LinkMovementMethod.getInstance());
        view_tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a background colour from showing when the link is tapped.
        view_tv.setHighlightColor(Color.TRANSPARENT);
        view_tv.setText(spannableStringBuilder);
    }

    /**
     * 继承 ClickableSpan 类，定义点击指定文字后的响应事件
     */
    private class PrivacySpan extends ClickableSpan {

        /**
         * Opens PrivacyActivity with PRIVACY_TYPE 2 to show the payment agreement.
         */
        @Override
        public void onClick(View widget) {
            // 打开协议页面
            Intent intent = new Intent(VIPPurchaseActivity.this, PrivacyActivity.class);
            intent.putExtra("PRIVACY_TYPE", 2);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the span in red with no underline, over the default link style.
            super.updateDrawState(ds);
            // 设置能点击的文字的颜色
            ds.setColor(Color.RED);
            // 去除文字的下划线
            ds.setUnderlineText(false);
        }
    }
}
