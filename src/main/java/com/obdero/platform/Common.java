/*
 * Module that answers Unity requests with empty strings for the two notification tag calls, and
 * with the MD5 of the app's libil2cpp.so for getSoFileMd5; getModule returns a new instance on
 * each call.
 */
package com.obdero.platform;

import android.app.Activity;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.Util;

import java.io.File;

/**
 * 用来处理 Unity 和 Android 之间的交互策略，根据具体情况可修改
 */
public class Common extends Module {
    public static Module getModule()
    {
        return new Common();
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
    }

    public String onCallsetNotificationTag(final Request req) {
        return "";
    }

    public String onCalldeleteNotificationTag(final Request req) {
        return "";
    }

    public String onCallgetSoFileMd5(final Request req) {
        // The parent of the files dir is the app data dir, so a files dir of <data>/files gives
        // the path <data>/lib/libil2cpp.so.
        String dataDirPath = mActivity.getFilesDir().getParent();

        File file = new File(dataDirPath + "/lib/libil2cpp.so");
        return Util.getFileMD5(file);
    }
}
