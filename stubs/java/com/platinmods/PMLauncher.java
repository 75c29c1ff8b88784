// Stand-in for the Platinmods launcher: init does nothing but say so in the log.
package com.platinmods;

import android.app.Activity;
import android.util.Log;

public class PMLauncher {
    public static void init(Activity activity) {
        Log.i("PMLauncher", "init " + activity.getClass().getName() + " (stand-in: nothing to launch)");
    }
}
