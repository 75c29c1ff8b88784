/*
 * Connects to the Google Play install referrer service, reads the referrer details and hands them
 * to NetWorkMgr for upload. The work happens in the listener callback, after startConnection has
 * returned, and the connection is closed there whatever the response code. The shared instance
 * keeps no state of its own; each init call opens a new client.
 */
package com.rensara.utils;

import android.app.Activity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.rensara.sdk.mgr.NetWorkMgr;

/**
 * Reads the store's install referrer and sends it with NetWorkMgr.install_referrer_list, which
 * stores "first_install" once the server takes it. EGSDKImpl.init calls init only while that is
 * unset.
 */
public class InstallReferrerUtils {

    private static final String TAG = "InstallReferrerUtils";

    private static InstallReferrerUtils mInstance;

    public static InstallReferrerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new InstallReferrerUtils();
        }
        return mInstance;
    }

    public void init(final Activity activity) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                EGUtil.log(TAG, "install referrer setup: " + responseCode);
                // Any other response code, such as service unavailable or feature not supported,
                // sends nothing.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        // The Google Play instant flag is sent as 1 or 0, and both timestamps in
                        // seconds.
                        NetWorkMgr.getInstance().install_referrer_list(activity, details.getInstallReferrer(),
                                details.getReferrerClickTimestampSeconds(),
                                details.getInstallBeginTimestampSeconds(),
                                details.getGooglePlayInstantParam() ? 1 : 0);
                    } catch (Exception e) {
                        // A failure while reading or sending is only logged, and the connection is
                        // still ended below.
                        EGUtil.log(TAG, "install referrer failed: " + e);
                    }
                }
                // Must come after getInstallReferrer, which needs the connection open; ending it
                // releases the service binding.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                EGUtil.log(TAG, "install referrer service disconnected");
            }
        });
    }
}
