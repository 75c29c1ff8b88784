/*
 * Static UI helpers for an activity: toasts, a guest-binding alert and a single loading dialog.
 * Each helper returns early for a null activity, and all but the two showToast overloads also
 * return for a finishing or destroyed one. The UI work is posted with runOnUiThread, so the calls
 * can come from other threads. The loading dialog lives in the static mDialog, shared by all
 * activities, so showLoading and dissmissLoading act on the same dialog whichever activity calls
 * them.
 */
package com.rensara.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGSDKMgr;

public class UiUtil {
    /**
     * Only the loading dialog shown most recently is kept here; a new one dismisses the one before.
     * dissmissLoading dismisses that one and resets the field to null.
     */
    private static Dialog mDialog;

    /**
     * Posts the toast to the UI thread; whether the activity is finishing is not checked.
     */
    public static void showToast(Activity context, String info){
        if(context == null) return;
        if(context == null){
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Activity activity,int resId){
        if(activity == null){
            return;
        }

        // Turns the resource id into text on the calling thread, then posts it as the String
        // overload does.
        showToast(activity,activity.getResources().getString(resId));
    }

    /**
     * Shows an alert with a single yes button. If EGLoginBindMgr reports a guest game login at the
     * moment the button is pressed, it opens the login view with EGSDKMgr's stored login callback;
     * otherwise it only dismisses the alert.
     */
    public static void showTipsGuestBound(Activity activity,String message)
    {
        if(activity == null)return;
        if( isFinish(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int themeId = RUtils.getStyleId(activity,"Theme.AppCompat.Light.Dialog.Alert");
                AlertDialog dialog = new AlertDialog.Builder(activity,themeId)
                        .setMessage(message)
                        .setPositiveButton(RUtils.getString(activity,"mol_pay_yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (EGLoginBindMgr.getInstance().isGameGuestLogin) {
                                    EGSDKMgr.getInstance().showLoginView(EGSDKMgr.getInstance().mLoginCallback);
                                }
                                else
                                {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }

    /**
     * Uses the eg_string_user_login_loading text from the app package and, through the
     * two-argument overload, a cancelable dialog.
     */
    public static void showLoading(Activity activity) {
        if (isFinish(activity)) {
            return;
        }
        String loadingStr = activity.getResources().getString(activity.getResources().getIdentifier("eg_string_user_login_loading", "string", activity.getPackageName()));
        showLoading(activity,loadingStr);
    }

    /**
     * isShowLoading only sets whether the user can cancel the dialog; the dialog is shown either
     * way.
     */
    public static void showLoading(final Activity mActivity, final String dialogString, final boolean isShowLoading) {
        // && binds tighter than ||, so the API level check guards only the isDestroyed test, which
        // exists from API 17.
        if (mActivity == null || mActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    int dialogStyleId = mActivity.getResources().getIdentifier("EGThemeDialog",
                            "style",
                            mActivity.getPackageName());

                    // Dismisses the earlier loading dialog first, so at most one dialog made here
                    // is on screen and mDialog always points at it.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // The theme EGThemeDialog, layout eg_progress_dialog and text view
                    // eg_progress_text are found by name in the app package, so the layout must
                    // contain that id.
                    mDialog = new Dialog(mActivity, dialogStyleId);
                    mDialog.setContentView(mActivity.getResources().getIdentifier("eg_progress_dialog",
                            "layout",
                            mActivity.getPackageName()));

                    TextView tv = (TextView) mDialog.findViewById(mActivity.getResources()
                            .getIdentifier("eg_progress_text",
                                    "id",
                                    mActivity.getPackageName()));
                    tv.setText(dialogString);
                    tv.setTextColor(Color.WHITE);
                    mDialog.setCancelable(isShowLoading);
                    mDialog.show();
            }
        });
    }

    /**
     * True for a null, finishing or destroyed activity; showTipsGuestBound and the one-argument
     * showLoading use it.
     */
    static boolean isFinish(Activity mActivity){
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return true;
        }
        return false;
    }
    public static void showLoading(final Activity mActivity, final String dialogString) {
        if (mActivity == null || mActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
            return;
        }
        // Loading dialogs from this overload can be cancelled by the user.
        showLoading(mActivity,dialogString,true);
    }
    /**
     * Dismisses the shared loading dialog, whichever activity showed it, and clears mDialog so the
     * next showLoading has nothing left to dismiss.
     */
    public static void dissmissLoading(final Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
            return;
        }
        // On the UI thread, this check avoids posting a Runnable when no loading dialog is showing.
        // Elsewhere a loading posted by the same thread may not be shown yet, so the dismiss is
        // posted after it.
        if (Looper.myLooper() == Looper.getMainLooper() && (mDialog == null || !mDialog.isShowing())) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because another dismiss may have run between
                // posting and running.
                if (mDialog == null) {
                    return;
                }
                if (!mDialog.isShowing()) {
                    return;
                }
                mDialog.dismiss();
                // A null field tells later calls that no loading dialog is showing, which the
                // early return above relies on.
                mDialog = null;
            }
        });
    }
}
