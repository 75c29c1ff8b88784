// Stand-in for Audience Network's RewardedVideoAd: loadAd loads (an empty placement id is an
// error); show plays the video to its end: impression, completion, close. A loaded ad lasts an
// hour and plays once. Listener calls come on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private long loadedAt;
    private boolean shown;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError("Invalid placement id"));
            } else {
                loadedAt = System.currentTimeMillis();
                shown = false;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdInvalidated() {
        return destroyed || shown || loadedAt == 0 || System.currentTimeMillis() - loadedAt > 3600 * 1000L;
    }

    public boolean show() {
        if (isAdInvalidated()) return false;
        shown = true;
        post(() -> {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) r.run();
        });
    }
}
