// Stand-in for Unity's UnityPlayer: UnitySendMessage hands a message to the game, here written to
// the log under the tag "Unity" as "object method text".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String text) {
        Log.i("Unity", obj + " " + method + " " + text);
    }
}
