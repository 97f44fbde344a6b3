/*
 * Consent dialog shown as an activity, asking the user to accept the privacy policy and user
 * agreement. onCreate widens the window, sets the inner panel to 90% of the screen width and fills
 * every text in code. The two policy links open PrivacyActivity with type 0 or 1 and leave the
 * dialog open. The two buttons finish it with result 18 or 17 for the caller to read.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torririx.earlyeducationkindergarden.R;

import listener.ClickCallback;
import util.ClickGuard;

public class PrivacyAndUserAgreementDialogActivity extends Activity implements View.OnClickListener {
    private EarlyEducationApp app;

    public void onClick(View v) {
        // The sound plays for any click, including views with no case below, before ClickGuard is
        // consulted.
        this.app.playSound( "CLICK_RAW");
        switch (v.getId()) {
            case R.id.btn_back:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // The result is set before finish() so that it is what the calling
                        // activity receives.
                        setResult(18);
                        finish();
                    }
                });
                return;
            case R.id.btn_qq:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // btn_qq reports 17, distinct from btn_back's 18, so the caller can tell
                        // the two choices apart.
                        setResult(17);
                        finish();
                    }
                });
                return;
            case R.id.tv_privacy:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // Starts PrivacyActivity on top of the dialog without finishing it, so the
                        // user comes back to the same choice.
                        Intent intent = new Intent(PrivacyAndUserAgreementDialogActivity.this, PrivacyActivity.class);
                        intent.putExtra("PRIVACY_TYPE", 0);
                        startActivity(intent);
                    }
                });
                return;
            case R.id.tv_user_agreement:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(PrivacyAndUserAgreementDialogActivity.this, PrivacyActivity.class);
                        intent.putExtra("PRIVACY_TYPE", 1);
                        startActivity(intent);
                    }
                });
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_dialog_privacy_user);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the window spans the full width and sizes
        // its height to the content.
        params.width = -1;
        params.height = -2;
        getWindow().setAttributes(params);
        // The inner panel is 90% of the screen width with wrapped height; for example, a 1080 px
        // screen gives a 972 px panel.
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams((int) (((double) dm.widthPixels) * 0.9d), -2);
        ((LinearLayout) findViewById(R.id.ll_root)).setLayoutParams(ll_params);
        this.app = (EarlyEducationApp) getApplication();
        Button btn_back = (Button) findViewById(R.id.btn_back);
        Button btn_qq = (Button) findViewById(R.id.btn_qq);
        btn_back.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv);
        TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        TextView tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        TextView tv_1 = (TextView) findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_privacy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        // The sentence about the policies is built from tv_1, the privacy link, tv_2, the
        // agreement link and tv_3, so only the two bracketed titles are clickable.
        tv.setText("请阅读并理解以下信息：\n\n1、我们非常重视您的设备信息和隐私保护并在您的授权下提供内容；\n2、为了存储公号二维码图片，如果您同意我们会申请存储权限；");
        tv_1.setText("3、详细的");
        tv_privacy.setText("《隐私政策》");
        tv_2.setText("和");
        tv_user_agreement.setText("《用户协议》");
        tv_3.setText("；");
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back, together with setFinishOnTouchOutside(false), means the dialog can only
        // close through its two buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
