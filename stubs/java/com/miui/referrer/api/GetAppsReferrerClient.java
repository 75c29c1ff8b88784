// Stand-in for Xiaomi's GetApps install referrer client, which the AppsFlyer SDK uses when it is
// present: it answers as a phone without the Xiaomi app store does, service unavailable.
package com.miui.referrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GetAppsReferrerClient {
    public static final Companion Companion = new Companion();
    private static final int SERVICE_UNAVAILABLE = 1;

    public boolean isReady() {
        return false;
    }

    public void startConnection(final GetAppsReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
            }
        });
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("GetApps referrer service is not connected");
    }

    public void endConnection() {
    }

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
