package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGConfig;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * User center page of the logged-in user in a WebView, with EGCenterPlugin as the page's
 * JavaScript bridge under the name "EGCenterPlugin". Payments made from here count as type
 * "center", so a recharge only brings the page back to its start and reloads it.
 */
public class Center extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EGSDKMgr.getInstance().setPaymentType(getPaymentType());

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open in this view, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new EGCenterPlugin(this), "EGCenterPlugin");
        setContentView(mWebView);
        mWebView.loadUrl(getPageUrl());
    }

    protected String getPaymentType() {
        return "center";
    }

    protected String getPageUrl() {
        return getUserUrl(EGConfig.CENTER_HOST_USER_CENTER_URL);
    }

    /**
     * The page address with the logged-in user's uid and token, the app id and the sign.
     */
    protected String getUserUrl(String url) {
        EGSDK.UserInfo user = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new TreeMap<String, String>();
        params.put("uid", user.longUid);
        params.put("token", user.token);
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("sign", EGUtil.getMd5Sign(params));
        return EGHttpUtil.pingGetUrl(url, params);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public boolean canGoBack() {
        return onWebView(0);
    }

    public void webViewGoBack() {
        onWebView(1);
    }

    public void webViewReload() {
        onWebView(2);
    }

    /**
     * EGCenterPlugin calls in from the page's JavaScript thread, while a WebView only takes calls
     * on the UI thread: the work runs there and this waits for it.
     */
    private boolean onWebView(final int what) {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (what == 1) {
                    mWebView.goBack();
                } else if (what == 2) {
                    mWebView.reload();
                }
                return mWebView.canGoBack();
            }
        });
        runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }
}
