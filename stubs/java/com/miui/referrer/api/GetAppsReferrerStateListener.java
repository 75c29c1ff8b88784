// Stand-in for Xiaomi's GetApps install referrer API, which the AppsFlyer SDK looks for: these
// machines have no Xiaomi app store, so the service is never there.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
