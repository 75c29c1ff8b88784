package com.obdero.platform.channelutils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class Utils {
    /**
     * Fingerprint of the package's signing certificate with the given digest ("MD5", "SHA1",
     * ...), as keytool prints it: upper-case hex pairs joined by ':'. "" when it can't be read.
     */
    public static String getSingInfo(Activity activity, String packageName, String type) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] digest = MessageDigest.getInstance(type).digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
