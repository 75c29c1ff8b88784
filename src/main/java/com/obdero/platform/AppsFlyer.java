/*
 * Forwards the game's user id, custom events and purchases to the AppsFlyer SDK through its shared
 * AppsFlyerLib instance. init must run before any onCall handler, because it initialises and
 * starts the SDK that the handlers report to. Each handler reads its fields from the Request, logs
 * through the SDK and returns an empty string.
 */
package com.obdero.platform;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 归因与事件上报，接收 Mngo 转来的 SetCustomerUserId、ReportEvent、ReportPurchasEvent
 */
public class AppsFlyer extends Module {
    private static final String TAG = "AppsFlyer";

    private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Gives a new, not yet initialised instance on every call.
     */
    public static Module getModule()
    {
        return new AppsFlyer();
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init");
        super.init(activity);
        // A null conversion listener means no attribution data is delivered back here; start then
        // begins tracking for this launch.
        AppsFlyerLib.getInstance().init(DEV_KEY, null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity);
    }

    /**
     * Events logged after this call are tied to the given uid.
     */
    public String onCallSetCustomerUserId(Request request) {
        AppsFlyerLib.getInstance().setCustomerUserId(request.get("uid"));
        return "";
    }

    /**
     * EventDesc goes along as the event's description when the game sent one.
     */
    public String onCallReportEvent(Request request) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        String eventDesc = request.get("EventDesc");
        // When EventDesc is absent the key is left out, not set to null, so the event can go with
        // an empty map.
        if (eventDesc != null) {
            eventValue.put(AFInAppEventParameterName.DESCRIPTION, eventDesc);
        }
        AppsFlyerLib.getInstance().logEvent(mActivity, request.get("EventName"), eventValue);
        return "";
    }

    /**
     * Money arrives in cents, so "999" is reported as revenue 9.99.
     */
    public String onCallReportPurchasEvent(Request request) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Double division keeps the cents: "999" gives 999.0 / 100 = 9.99. Money that is not a
        // number throws NumberFormatException out of this handler.
        eventValue.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(request.get("Money")) / 100);
        eventValue.put(AFInAppEventParameterName.CURRENCY, request.get("Currency"));
        AppsFlyerLib.getInstance().logEvent(mActivity, AFInAppEventType.PURCHASE, eventValue);
        return "";
    }
}
