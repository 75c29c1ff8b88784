// Stand-in for the Facebook SDK's LoginManager: signs in the device's Facebook user (settable
// with setDeviceUser; none there means the login is cancelled) and tells the registered callback
// on the main thread, as the login screen's result would.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String userId = "100000000000001";
    private static String userName = "Facebook User";

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** For tests and runs: who is signed in to Facebook on this device (name null: nobody). Signs the app out. */
    public static void setDeviceUser(String id, String name) {
        userId = id;
        userName = name;
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        final AccessToken token = userName == null ? null : new AccessToken(userId, userName, new HashSet<>(permissions));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                if (callback != null) callback.onCancel();
                return;
            }
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) callback.onSuccess(new LoginResult(token));
        });
    }
}
