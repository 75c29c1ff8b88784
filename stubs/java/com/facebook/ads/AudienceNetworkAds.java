// Stand-in for Audience Network's start-up: nothing to set up without Facebook's ad servers.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
