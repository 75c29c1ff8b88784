// Stand-in for Play Install Referrer's client (the Play Store's referrer service): connects on the
// main thread and answers the store's organic referrer (no click; install begun when the app was
// first installed, else now), or what a test set with setReferrer.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public interface InstallReferrerResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
        int DEVELOPER_ERROR = 3;
    }

    private static String referrer = "utm_source=google-play&utm_medium=organic";
    private static long clickSeconds = 0;
    private static long installSeconds = -1;

    /** For tests: the referrer the store answers, with its click and install-begin times in seconds (install -1: when first installed). */
    public static void setReferrer(String referrerUrl, long clickTimestampSeconds, long installBeginTimestampSeconds) {
        referrer = referrerUrl;
        clickSeconds = clickTimestampSeconds;
        installSeconds = installBeginTimestampSeconds;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private final Context context;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        long install = installSeconds;
        if (install < 0) {
            long first = 0;
            try {
                first = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
            }
            install = (first > 0 ? first : System.currentTimeMillis()) / 1000;
        }
        return new ReferrerDetails(referrer, clickSeconds, install);
    }

    public void endConnection() {
        connected = false;
    }
}
