/*
 * Helpers for Android runtime permissions: check current grants, ask for them behind an explaining
 * dialog, read the request's answer, and spot permanent denials so the user can be sent to the
 * app's settings page. The calls fit together in this order: hasSelfPermissions, then
 * requestPermissionActivity, then checkRequestResultGranted inside onRequestPermissionsResult, and
 * on a denial somePermissionPermanentlyDenied followed by showAppSettingsDialog. The class keeps
 * no state beyond the audio permission array.
 */
package com.obdero.platform.channelutils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限的检查与申请
 */
public class PermissionUtil {
    /**
     * Ready-made argument for the methods below when audio recording is needed.
     */
    public static final String[] permissionRecord_Audio = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * True only when every permission is granted; an empty argument list gives true.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty result means the request was interrupted, which counts as not granted.
     */
    public static boolean checkRequestResultGranted(String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // permissions is not read; the answer rests on grantResults alone.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * After a denial, a permission that is still missing and needs no rationale was denied with
     * "don't ask again", so only the settings page can grant it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, String... permissions) {
        // Only meaningful after a denial: before the first request the rationale check is also
        // false. Stops at the first match; an empty list gives false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel only closes the dialog, and nothing reports back whether the user changed anything in
     * settings.
     */
    public static void showAppSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("权限已被拒绝，请在设置中开启")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" URI selects this app's own details page in system
                        // settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the tip first; the system request with requestCode follows when it is confirmed, and
     * its answer reaches the activity's onRequestPermissionsResult.
     */
    public static void requestPermissionActivity(final Activity activity, final String tipText,
                                                 final String[] permissions, final int requestCode) {
        // Dialogs must be built on the UI thread, so posting here lets callers on any thread use
        // this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancellable and with no negative button, so the only way out is to confirm,
                // which always leads to the system request.
                new AlertDialog.Builder(activity)
                        .setMessage(tipText)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            }
                        })
                        .show();
            }
        });
    }
}
