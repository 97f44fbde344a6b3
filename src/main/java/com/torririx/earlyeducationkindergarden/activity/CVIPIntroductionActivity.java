/*
 * Shows a VIP membership screen with two priced plans, a list of perks, a pay-policy link and an
 * optional banner ad, and passes the chosen plan to COrderDetailActivity. onCreate wires the
 * views, starts a banner load when an ad code id is configured, and registers an observer before
 * starting a background fetch of perk texts. The fetch posts the value 4 on a LiveEventBus key,
 * and the observer then replaces the default perk list. Taps go through onClick, where the
 * clickLocked flag ignores further taps until the chosen action's callback clears it. onDestroy
 * releases the banner ad and removes the activity from the application's list.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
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

import ad.AdManager;
import config.AdConfig;
import listener.ClickCallback;
import util.AssetLoader;
import util.ClickGuard;
import util.HttpUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the back image and the VIP button, which onCreate registers.
 */
public class CVIPIntroductionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Becomes true at the first download-progress callback and then stays true.
     */
    private boolean downloadStarted = false;
    private EarlyEducationApp app;
    private TextView answerText;
    private ViewGroup bannerContainer;
    private TTAdNative adNative;
    /**
     * Holds the most recently loaded banner so that onDestroy can destroy it.
     */
    private TTNativeExpressAd bannerAd;

    /**
     * Attaches the render and dislike listeners, plus a download listener for interaction type 4.
     * This must run before render() in loadBannerAd, because the banner view only reaches the
     * container in onRenderSuccess.
     */
    private void setupBannerAd(TTNativeExpressAd ttad) {
            ttad.setExpressInteractionListener( new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                    // Clearing first means a newly rendered banner replaces the old one instead of
                    // stacking under it.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                }
            });
            setupDislike(ttad);
            //可选，下载监听设置
            if (ttad.getInteractionType() == 4) {
                ttad.setDownloadListener(new TTAppDownloadListener() {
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
                    public void onInstalled(String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }
                });
            }
        }

        private void setupDislike(TTNativeExpressAd ttad) {
            ttad.setDislikeCallback(CVIPIntroductionActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Choosing a dislike reason hides the banner by emptying its container. The ad
                    // object stays alive until onDestroy.
                    bannerContainer.removeAllViews();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    private long bannerLoadTime;
    /**
     * Filled by the background fetch. It stays null until a response containing a "vip_interest"
     * array is parsed.
     */
    private String[] vipInterests;
    /**
     * Runs the request off the main thread and stores the parsed texts in vipInterests. It then
     * posts 4 so that the observer registered in onCreate shows them on the main thread. Network
     * or JSON failures are only printed, and the default perks stay on screen.
     */
    private void loadVipInterests() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Appending the current time in milliseconds makes each request URL different.
                    String json = HttpUtil.get("https://app-content.example/etyy_vip_interest.json?t=" + System.currentTimeMillis());
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.has("vip_interest")){
                        JSONArray vipInterestArr = jsonObject.getJSONArray("vip_interest");
                        // If an element lacks an "interest" string, getString throws inside the
                        // loop and the event below is never posted.
                        vipInterests = new String[vipInterestArr.length()];
                        for(int i = 0 ; i<vipInterests.length; i++) {
                            JSONObject interestObj = vipInterestArr.getJSONObject(i);
                            vipInterests[i] = interestObj.getString("interest");
                        }
                        // Posted only after every array slot has been filled. The observer acts
                        // only on the value 4.
                        LiveEventBus.get("MSG_PythonVIPIntroductionActivity")
                                .post(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears the container, requests one express banner sized to the screen width in dp, and on
     * load configures and renders it.
     */
    private void loadBannerAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float expressWidth = dm.widthPixels;
        // Converts pixels to dp. For example, 1080 px at density 3 gives 360 dp.
        expressWidth = expressWidth / dm.density;
        // Keeps the 640:100 aspect ratio, so 360 dp wide gives 360 / 6.4 = 56.25 dp high.
        float expressHeight = expressWidth / (640F / 100F);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 100)
                .build();
        //请求广告
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the container empty, as it was cleared at the
                // start.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                bannerAd = ads.get(0);
                // Passes 30 * 1000 = 30000 to the SDK as the banner's slide interval.
                bannerAd.setSlideIntervalTime(30 * 1000);
                setupBannerAd(bannerAd);
                bannerLoadTime = System.currentTimeMillis();
                bannerAd.render();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires the policy box first, then exactly one plan. Every path clears clickLocked so that
     * the next tap is handled.
     */
    private void vipBtnClicked() {
        if(!policyCheckBox.isChecked())
        {
            clickLocked = false;
            Toast.makeText(this, R.string.please_agree_pay_policy_first, Toast.LENGTH_SHORT).show();
        } else {
            // 判断选择的vip级别
            boolean vip3Checked = vip3Radio.isChecked();
            boolean vip6Checked = vip6Radio.isChecked();
            // The radio listeners uncheck the other button, so equal states here mean that neither
            // plan is selected.
            if (vip6Checked == vip3Checked) {
                Toast.makeText(this, R.string.vip_level_choose_error, Toast.LENGTH_SHORT).show();
                clickLocked = false;
            } else {
                // The amount sent as the AMOUNT extra is 990 for the first plan and 1590 for the
                // second, which is 100 times the displayed prices of 9.9 and 15.9.
                int totleAmount = 0;
                if (vip3Checked) {
                    totleAmount = 990;
                } else if (vip6Checked) {
                    totleAmount = 1590;
                }
                Intent intent = new Intent(this, COrderDetailActivity.class);
                intent.putExtra("AMOUNT", totleAmount);
                startActivity(intent);
                clickLocked = false;
            }
        }
    }

    /**
     * Set by onClick before dispatching and cleared by the dispatched callbacks, so a tap made
     * while an action is still pending is ignored.
     */
    private boolean clickLocked;
    @Override
    public void onClick(View arg0)
    {
        try
        {
            // While locked, the tap falls through without any action.
            if (!clickLocked) {
                int buttonId = arg0.getId();
                clickLocked = true;
                switch (buttonId)
                {

                    case R.id.btn_vip:
                        // The guard is given vipButton rather than the clicked view, but both are
                        // the same button for this id.
                        ClickGuard.guard(vipButton, new ClickCallback() {
                            @Override
                            public void onClick() {
                                vipBtnClicked();
                            }
                        });
                        break;
                    case R.id.iv_back:
                        ClickGuard.guard(arg0, new ClickCallback() {
                            @Override
                            public void onClick() {
                                CVIPIntroductionActivity.this.onBackPressed();
                                // Unlocks after navigating back so that the screen reacts again if
                                // it stays visible.
                                clickLocked = false;
                            }
                        });
                        break;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Button vipButton;
    private RadioButton vip3Radio;
    private RadioButton vip6Radio;
    private CheckBox policyCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_introduction);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_root);
        // Uses an asset loaded by AssetLoader from the given path as the root layout's background.
        Drawable drawable = AssetLoader.loadDrawable(this, "images/background/game_bg.bek");
        relativeLayout.setBackgroundDrawable(drawable);
        ImageView imageView = (ImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(this);
        app = (EarlyEducationApp) getApplication();
        app.getSoundPool();
        app.getSoundMap();
        // Registers the activity with the application. It is paired with removeLastActivity in
        // onDestroy.
        app.addActivity(this);
        clickLocked = false;
        TextView vip3TextView = (TextView) findViewById(R.id.tv_vip_3);
        float vip3Amount = 9.9f;
        // Formats the price to two decimals, so 9.9f becomes "9.90" before the suffix. The result
        // is appended in red after the label's existing text.
        String vip3Text = String.format("%.2f", vip3Amount) + "元";
        float vip6Amount = 15.9f;
        String vip6Text = String.format("%.2f", vip6Amount) + "元";
        vip3TextView.append(Html.fromHtml("<font color=\"#FF0000\">(" + vip3Text + ")</font>"));
        TextView vip6TextView = (TextView) findViewById(R.id.tv_vip_6);
        vip6TextView.append(Html.fromHtml("<font color=\"#FF0000\">(" + vip6Text + ")</font>"));
        TextView vipChooseTextView = (TextView) findViewById(R.id.tv_vip_levle_choose);
        vipChooseTextView.append(Html.fromHtml("<font color=\"#FF0000\">(限时优惠)</font>"));
        answerText = (TextView) findViewById(R.id.tv_answer);
        // Writes default perk lines. They are replaced only if the background fetch succeeds and
        // posts its event.
        answerText.append(Html.fromHtml("在VIP会员有效期内可享受如下权益；"));
        answerText.append("\n");
        answerText.append(Html.fromHtml("1、<font color=\"#ffff00\">解锁应用内所有学习内容（包括后续更新增加的优质内容）</font>；"));
        answerText.append("\n");
        answerText.append(Html.fromHtml("2、应用去广告；"));
        answerText.append("\n");
        vip3Radio = (RadioButton) findViewById(R.id.rb_vip3);
        vip6Radio = (RadioButton) findViewById(R.id.rb_vip6);
        // Checking this button unchecks the other one, so the two plans stay mutually exclusive.
        // Unchecking it only clears itself.
        vip3Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    vip3Radio.setChecked(true);
                    vip6Radio.setChecked(false);
                } else {
                    vip3Radio.setChecked(false);
                }
            }
        });
        vip6Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    vip6Radio.setChecked(true);
                    vip3Radio.setChecked(false);
                } else {
                    vip6Radio.setChecked(false);
                }
            }
        });
        vipButton = (Button) findViewById(R.id.btn_vip);
        vipButton.setOnClickListener(this);

        setupPrivacyText();
        policyCheckBox = (CheckBox) findViewById(R.id.cb_aggre);
        setupPrivacyText();

        // The banner is set up only when a code id is configured. bannerContainer is looked up
        // only here, and loadBannerAd clears it first, so the load must stay inside this branch.
        if(!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
            if (adNative == null) {
                adNative = AdManager.get().createAdNative(this);
            }
            loadBannerAd(AdConfig.ttBannerCodeId);
        }
        // The observer is bound to this activity's lifecycle and is registered before
        // loadVipInterests starts the fetch. The cast below expects every event on this key to be
        // an Integer.
        LiveEventBus
                .get("MSG_PythonVIPIntroductionActivity")
                .observe(CVIPIntroductionActivity.this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object event) {
                        Integer busType = (Integer) event;
                        if (busType == 4) {
                            if (vipInterests != null) {
                                // Drops the default perks, then appends each fetched text as HTML,
                                // with newlines only between entries.
                                answerText.setText("");
                                int vipInterestSize = vipInterests.length;
                                for(int i = 0 ;i < vipInterestSize;i++) {
                                    answerText.append(Html.fromHtml(vipInterests[i]));
                                    if(i <vipInterestSize-1) {
                                        answerText.append("\n");
                                    }
                                }
                            }
                        }
                    }
                });
        loadVipInterests();
    }

    /**
     * Makes the tail of the agree_pay_policy string a red, non-underlined link that opens
     * PrivacyActivity. LinkMovementMethod is needed for the span to receive taps, and the
     * transparent highlight hides the press colour.
     */
    public void setupPrivacyText() {
    //隐私条款点击响应
        TextView privacy_text = findViewById(R.id.tv_privacy);
        //配置隐私文本
        String agree_pay_policy = this.getResources().getString(R.string.agree_pay_policy);
        SpannableStringBuilder privacy_text_ssb =new SpannableStringBuilder(agree_pay_policy);
        int privacy_end_index = privacy_text_ssb.length()-1;
        // The span covers the four characters just before the last one. For a 20-character string,
        // end is 19 and start is 15, so indices 15 to 18 are clickable. The string must have at
        // least five characters, or start becomes negative.
        int privacy_start_index = privacy_end_index - 4;
        //设置隐私条款点击范围
        privacy_text_ssb.setSpan(new PrivacyLinkSpan(), privacy_start_index, privacy_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy_text.setMovementMethod(LinkMovementMethod.getInstance());
        //设置点击生效
        privacy_text.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_text.setHighlightColor(Color.TRANSPARENT);
        privacy_text.setText(privacy_text_ssb);
    }

    private class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            //这里实现隐私条款的点击事件
            Intent intent = new Intent(CVIPIntroductionActivity.this, PrivacyActivity.class);
            // Passes 2 as PRIVACY_TYPE to the privacy screen.
            intent.putExtra("PRIVACY_TYPE", 2);
            startActivity(intent);
        }

        //修改Text的Paint样式
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Red link colour with no underline, applied after the default link styling from
            // super.
            ds.setColor(Color.RED);            //设置颜色
            ds.setUnderlineText(false);        //去掉下划线
        }
    }


    /** 销毁 */
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the native banner and unregisters the activity from the application's list that
        // onCreate added it to.
        clickLocked = false;
        if(bannerAd != null) {
            bannerAd.destroy();
        }
        if (app != null) {
            app.removeLastActivity();
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
    }

}
