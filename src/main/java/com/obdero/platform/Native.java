/*
 * Relays Android-side platform events to Unity by sending callUnityFromAndroid messages to the
 * GameRoot object, each payload being pipe-separated text that starts with Act=. Generic requests
 * go through onCall, while login, exit, logout and share results have their own methods. Every
 * method returns an empty string, so the answer to the caller carries no data.
 */
package com.obdero.platform;

import android.app.Activity;
import android.util.Log;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.unity3d.player.UnityPlayer;

/**
 * 用来处理 Unity 和 Android 之间的交互策略，根据具体情况可修改
 */
public class Native extends Module {
    private static final String TAG = "NativeMock";

    @Override
    public void init(Activity activity) {
        // Only stores the activity, which the login methods need for their toast; the superclass
        // init is not called.
        this.mActivity = activity;
    }

    @Override
    public String onCall(Request req) {
        Log.d(TAG, "onCall:" + req.getAction());
        // The payload is the action followed by the request's parameter text, so action Pay with
        // params a=1 sends Act=Pay|a=1.
        UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=" + req.getAction() + "|" + req.getParamsStr());
        return "";
    }

    public String onCallLoginResult(Request req) {
        Log.d(TAG, "onCallLoginResult:" + req.get(PlatformMgr.KEY_UID));
        String Uid = req.get(PlatformMgr.KEY_UID);
        // Only a non-empty uid reaches Unity; a null or empty uid shows a toast, and Unity gets no
        // message at all.
        if ( Uid != null && Uid.length() > 0)
            UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=LoginResult" + "|Uid=" + Uid);
        else
            com.obdero.platform.api.Util.showToast(mActivity, "登录Uid无效,请稍后重试");

        return "";
    }
    public String onCallLoginResult2(Request req) {
        Log.d(TAG, "onCallLoginResult:" + req.get(PlatformMgr.KEY_UID));
        String Uid = req.get(PlatformMgr.KEY_UID);
        String birthday = req.get("birthday");
        String login_type = req.get("login_type");
        // Same uid check as onCallLoginResult. birthday and login_type are appended as they are,
        // so a null one is sent as the text null, as in
        // Act=LoginResult|Uid=7|birthday=null|login_type=null.
        if ( Uid != null && Uid.length() > 0)
            UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=LoginResult" + "|Uid=" + Uid+"|birthday="+ birthday + "|login_type="+ login_type);
        else
            com.obdero.platform.api.Util.showToast(mActivity, "登录Uid无效,请稍后重试");

        return "";
    }
    public String onCallExitResult(Request req) {
        Log.d(TAG, "onCallExitResult");
        UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=ExitResult");
        return "";
    }

    public String onCallLogoutResult(Request req) {
        Log.d(TAG, "onCallLogoutResult");
        UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=LogoutResult");
        return "";
    }

    public String onCallShareSuccess(Request req) {
        Log.d(TAG, "onCallShareSuccess");
        UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=ShareSuccess");
        return "";
    }
}
