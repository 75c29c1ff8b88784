// Stand-in for Xiaomi's GetApps install referrer details: never handed out, since the stand-in
// client never connects (see GetAppsReferrerClient).
package com.miui.referrer.api;

public final class GetAppsReferrerDetails {
}
