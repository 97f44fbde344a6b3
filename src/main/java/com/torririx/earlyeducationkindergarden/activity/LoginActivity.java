/*
 * Gates startup on a signature check. It then shows the privacy and user agreement dialog until
 * that has been accepted once, and moves on to SplashActivity1.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torririx.earlyeducationkindergarden.R;

import util.LicenseChecker;
import util.PrefsUtil;

public class LoginActivity extends Activity
{
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 16 is the agreement dialog. Result 17 stores FIRST_INSTALL, so the dialog is
            // skipped next time, and 18 finishes. Other result codes leave this activity open.
            case 16:
                // 同意并进入应用
                if (resultCode == 17){
                    PrefsUtil.putBoolean(this, "FIRST_INSTALL", true);
                    startActivity(new Intent(this, SplashActivity1.class));
                    finish();
                } else if (resultCode == 18){ // 拒绝服务条款
                	finish();
                }
                break;
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// expected signing certificate SHA-1 fingerprint
		LicenseChecker checker = new LicenseChecker(this, "93:AB:C1:16:E0:84:1D:10:77:55:DF:C3:6B:A9:7F:7F:13:9C:6A:F2");
		if (checker.checkSignature())
		{
			setContentView(R.layout.activity_login);

			if (! PrefsUtil.getBoolean(this, "FIRST_INSTALL"))
	        {
				startActivityForResult(new Intent(this, PrivacyAndUserAgreementDialogActivity.class), 16);
	        }
			else
			{
				startActivity(new Intent(this, SplashActivity1.class));
				finish();
			}
		}
		else
		{
			// A failed check never shows the layout; what follows is left to LicenseChecker.
			checker.handleInvalidSignature();
		}
	}
}
