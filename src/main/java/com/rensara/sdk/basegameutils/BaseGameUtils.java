package com.rensara.sdk.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games sign-in helpers for EGSDKImpl.
 */
public class BaseGameUtils {

	/**
	 * Starts the resolution of a failed connection; its result comes back to the activity's
	 * onActivityResult with requestCode. Returns false when nothing was started: with no
	 * resolution the fallback text is shown, and when the resolution cannot start the client
	 * connects again.
	 */
	public static boolean resolveConnectionFailure(Activity activity,
			GoogleApiClient client, ConnectionResult result, int requestCode,
			String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (Exception e) {
				client.connect();
				return false;
			}
		}
		showAlert(activity, fallbackErrorMessage + " (" + result.getErrorCode() + ")");
		return false;
	}

	/**
	 * Shows the text of errorDescription for a sign-in that came back without success.
	 */
	public static void showActivityResultError(Activity activity,
			int requestCode, int actResp, int errorDescription) {
		showAlert(activity, activity.getString(errorDescription));
	}

	private static void showAlert(Activity activity, String message) {
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).show();
	}
}
