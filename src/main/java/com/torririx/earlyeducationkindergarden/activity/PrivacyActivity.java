/*
 * Shows one legal or policy page in a WebView with a back icon and a title. The int extra
 * PRIVACY_TYPE selects both the title from the privacy_arr string array and the page URL; the
 * privacy policy (type 0) switches to a different page when AssetCopier reports the vivo channel.
 * Links clicked inside the page open in the same WebView.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;

import listener.ClickCallback;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;

public class PrivacyActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_privacy);
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        // The background comes from an asset file via AssetLoader rather than from a resource.
        rl_root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        TextView tv = (TextView) findViewById(R.id.tv);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ClickGuard.guard(view, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
            }
        });
        WebView wb = (WebView) findViewById(R.id.webView);
        // 2 is WebSettings.LOAD_NO_CACHE, so each opening fetches the page from the network
        // instead of the cache.
        wb.getSettings().setCacheMode(2);
        // Defaults to 0 when the extra is absent. The value indexes the title array directly, so
        // it must lie within privacy_arr's length.
        int type = getIntent().getIntExtra("PRIVACY_TYPE", 0);
        String[] arrays = getResources().getStringArray(R.array.privacy_arr);
        tv.setText(arrays[type]);
        String url = null;
        // Only types 0 to 5 have a URL; any other value leaves url null.
        if (type == 0) {
            url = "http://docs.example/pay_yszc.html";
            String channel = AssetCopier.getChannel(this);
            if ("vivo".equals(channel)) {
                url = "http://docs.example/etzjyey_pay_yszc.html";
            }
        } else if (type == 1) {
            url = "http://docs.example/new_yhxy.html";
        } else if (type == 2) {
            url = "http://docs.example/study_pay.html";
        } else if (type == 3) {
            url = "http://docs.example/user_privacy.html";
        } else if (type == 4) {
            url = "http://docs.example/ysjgrxxqd.html";
        } else if (type == 5) {
            url = "http://docs.example/gxqd.html";
        }
        wb.loadUrl(url);
        wb.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Defers to the WebViewClient default for SSL errors, which cancels the load.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Returning true after loading the URL here keeps navigation inside this WebView
            // instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
