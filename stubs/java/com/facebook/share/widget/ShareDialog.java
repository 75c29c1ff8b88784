// Stand-in for the Facebook SDK's ShareDialog: a link share succeeds when the content has an
// http(s) link and fails without one; the callback hears it on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Uri url = content.getContentUrl();
        final boolean link = url != null && ("http".equals(url.getScheme()) || "https".equals(url.getScheme()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (link) callback.onSuccess(new Sharer.Result());
            else callback.onError(new FacebookException("Content Url must be an http:// or https:// url"));
        });
    }
}
