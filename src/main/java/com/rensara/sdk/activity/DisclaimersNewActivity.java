package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensara.utils.EGConfig;

/**
 * The terms of service page, opened from the register and bind screens; back closes it.
 */
public class DisclaimersNewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(EGConfig.HOST_LOGIN_SERVICE);
    }
}
