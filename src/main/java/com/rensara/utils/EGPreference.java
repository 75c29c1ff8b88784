/*
 * Wraps Android SharedPreferences so that every value is stored and read as a string, with ints
 * turned into text on save and parsed on read. There are two families of methods. The ...ByPref
 * methods take the file name from the caller. readString, saveString, readInt, saveInt and
 * clearPrefs always use the fixed EG_SDK_PREF_TAG file. Every write goes through commit, so the
 * data is on disk before the method returns, and the bind-time and guest-count helpers build on
 * the ...ByPref methods with their own file names.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.sdk.api.EGSDKImpl;

public class EGPreference {

    /**
     * Name of the file used by readString, saveString, readInt, saveInt and clearPrefs.
     */
    private static String EG_SDK_PREF_TAG = "com.mngo.sdk.acc2";

    private static String EG_SDK_SDCARD_DIR = "/com.mngo.sdk2";

    private static String EG_SDK_SDCARD_FILE = "/acc";

    private static final String TAG="EGSDK.Pref";
    public static String EG_PREF_NAME = "eg_account";

    public static String EG_PREF_OLDPWD = "eg_oldPwd";

    public static String EG_PREF_NEWPWD = "eg_newPwd";

    public static String EG_PREF_REMEMBER_PWD = "remember_pwd";

    public static String EG_PREF_LOGIN_DIRECTLY = "login_directly";

    public static String EG_PREF_TYPE = "eg_type";

    public static String EG_PREF_PWD_LEN = "pwd_len";
    public static String EG_PREF_LOGIN_TYPE = "login_type";
    public static String EG_PREF_ISBINDED = "isbinged";

    /**
     * File name for upload times, where each user gets its own key made of userId plus
     * "bind_time".
     */
    private static String EG_PREF_BIND_TIME = "eg_bind_time";

    /**
     * File name holding the guest login count under the key "sdk_guest_login_count".
     */
    private static String EG_PREF_SDK_COUNT = "eg_sdk_count";
    public static String EG_SDK_DEVICEID = "deviceid";
    public static String EG_SDK_DEVICEREG = "devicereg";

    public static String EG_SDK_ISFIRST = "isfirst";
    
    /**
     * File name EGUtil uses for its cached "google_id" and "device_code" entries.
     */
    public static final String SAVE_ORDER = "save_order";
    
    public static int getIntByPref(Activity activity, String key,
                                   int defaultValue, String prefName) {
        // The default is passed in as text, so a missing key parses back to the same number. A
        // stored empty string or unparsable text also gives defaultValue, e.g. "abc" with default
        // 0 gives 0.
        String valueString = getStrByPref(activity, key, defaultValue + "",
                prefName);
        if (valueString != null && valueString.length() > 0) {
            return EGUtil.getIntFromString(valueString, defaultValue);
        }
        return defaultValue;
    }

    public static String getStrByPref(Context context, String key,
                                      String defaultValue, String prefName) {
        // A null context falls back to the SDK singleton's context, and if that is null too the
        // default is returned without touching storage.
        if(context==null){
            context= EGSDKImpl.getInstance().getContext();
        }
        if(context==null){
            return defaultValue;
        }
        SharedPreferences pref = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        logDbg("getPref: " + key);
        return pref.getString(key, defaultValue);
    }

    public static void saveByPref(Context context, String key, String value,
                                  String prefName) {
        // Unlike getStrByPref, this has no context fallback, so context must not be null; the
        // commit result is discarded.
        SharedPreferences pref = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        pref.edit().putString(key, value).commit();
        EGUtil.log(TAG, "savePref: " + key);
    }

    public static void removeKeyByPref(Context context, String prefName, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        logDbg("removePrefs sharedpref");
        pref.edit().remove(key).commit();
    }

    public static void clearFileByPref(Context context, String prefName) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        logDbg("clearPrefs sharedpref");
        pref.edit().clear().commit();
    }

    public static void saveUploadTimes(Activity activity, String userId) {
        // Stored as whole seconds, e.g. 12345678 ms becomes "12345"; getUploadTime reads it back.
        long time = System.currentTimeMillis() / 1000;
        saveByPref(activity, userId + "bind_time", String.valueOf(time),
                EG_PREF_BIND_TIME);
    }

    /**
     * 获取游客登录次数
     *
     * @param activity
     * @return
     */
    public static int getGuestLoginCount(Activity activity) {
        // Gives 0 when no count was saved or the stored text is not a number.
        return EGPreference.getIntByPref(activity, "sdk_guest_login_count", 0,
                EG_PREF_SDK_COUNT);
    }

    /**
     * 设置游客登录次数
     *
     * @param activity
     * @param count
     */
    public static void setGuestLoginCount(Activity activity, int count) {
        EGPreference.saveByPref(activity, "sdk_guest_login_count",
                String.valueOf(count), EG_PREF_SDK_COUNT);
    }

    public static long getUploadTime(Activity activity, String userId) {
        // A user with no saved time gets 0, because the default "0" is what gets parsed.
        return Long.valueOf(getStrByPref(activity, userId + "bind_time", "0",
                EG_PREF_BIND_TIME));
    }

    public static String getGuestServerTimes(Activity activity) {
        // Reads from EGUtil's "eg_ol_cfg" file rather than this class's files, returning "3" when
        // the key is absent.
        return EGUtil.getParam(activity, "bind_times", "3");
    }

    public static int readInt(final Context context, String field, int defVal) {

        // readString returns "" for a missing key, so both absent and unparsable values end at
        // defVal.
        String val = readString(context, field);

        if (val != null && val.length() > 0)
            return EGUtil.getIntFromString(val, defVal);
        return defVal;
    }

    // save an int as a string
    public static boolean saveInt(final Context context, String key, int val) {

        // A null context gives false with nothing written; otherwise the result is saveString's
        // commit result.
        if (context == null)
            return false;

        return saveString(context, key, String.valueOf(val));
    }

    public static boolean clearPrefs(final Context context) {

        // Empties only the fixed file; files named through the ...ByPref methods are untouched.
        SharedPreferences pref = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);

        logDbg("clearPrefs sharedpref");
        return pref.edit().clear().commit();
    }

    public static String readString(final Context context, String field) {
        final SharedPreferences pref = context.getSharedPreferences(EG_SDK_PREF_TAG
                , Context.MODE_PRIVATE);

        // "" marks a missing key, so callers cannot tell an absent entry from a stored empty
        // string.
        String data = pref.getString(field, "");

        logDbg("readString from data:" + field);

        return data;
    }

    public static boolean saveString(final Context context, String key, String val) {

        if (context == null)
            return false;

        SharedPreferences pref = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);

        logDbg("saveString to data:" + key);
        // Returns commit's result, true when the value reached storage.
        return pref.edit().putString(key, val).commit();
    }

    private static void logDbg(String s) {
        EGUtil.log(TAG, s);
    }
}
