// Stand-in for the AIHelp (ELva) support chat SDK: init tells the initialisation callback on the
// main thread; showElva opens the chat for the user, logged under the tag "AIHelp".
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class ELvaChatServiceSdk {
    public interface OnInitializationCallback {
        void onInitialized();
    }

    private static final String TAG = "AIHelp";
    private static OnInitializationCallback initCallback;
    private static String name;
    private static String language;

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initCallback = callback;
    }

    /**
     * The app key is ignored, and the callback fires without any server check.
     */
    public static void init(Activity activity, String appKey, String domain, String appId) {
        Log.i(TAG, "init " + domain + " " + appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initCallback != null) initCallback.onInitialized();
        });
    }

    public static void setName(String gameName) {
        name = gameName;
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void showElva(String playerName, String playerUid, String serverId, String showConversationFlag,
                                HashMap<String, Object> config) {
        // Only logs; unlike the SDK, no chat screen opens.
        Log.i(TAG, "showElva game=" + name + " language=" + language + " player=" + playerName + " uid=" + playerUid
                + " server=" + serverId + " flag=" + showConversationFlag + " " + config);
    }
}
