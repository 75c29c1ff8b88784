// Stand-in for Play services' AdvertisingIdClient on a phone without Google Play services:
// there is no advertising id, so callers fall back to their own id.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

public class AdvertisingIdClient {
    public abstract static class Info {
        public abstract String getId();
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        throw new IOException("Google Play services not available");
    }
}
