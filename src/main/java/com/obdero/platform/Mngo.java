/*
 * Connects the game's platform layer to one SDK stack for login, payment, analytics, rewarded
 * video ads and support chat. The host drives it in two ways: through Activity lifecycle hooks,
 * and through onCall* methods that take a Request and return a short string code. Results that
 * arrive later go back to the native module through PlatformMgr.call. Login state lives in mUid
 * and the two bind flags; the EGSDK login and bind callbacks set them, and reporting and binding
 * read them. Rewarded ads run as a loop: onCallInitAdsConfig starts it, each Facebook listener
 * callback reports a status and loads the next item, and onCallShowVideoAD plays what is loaded.
 */
package com.obdero.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Pay;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.User;
import com.obdero.platform.api.Util;
import com.obdero.platform.channelutils.AdItem;
import com.obdero.platform.channelutils.AdvertisementMgr;
import com.obdero.platform.channelutils.ChannelConfig;
import com.obdero.platform.channelutils.PermissionUtil;
import com.obdero.platform.channelutils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Mngo extends Module implements User, Pay {
    private static final String TAG = "MngoModule--";
    private PlatformMgr platformMgr;
    /**
     * Null until init runs; the first-login report, role reports, purchase reports and onCallEvent
     * all log through it, so init must come before any of them.
     */
    private FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * These three credentials are handed to ELvaChatServiceSdk.init in onCreate.
     */
    private String ah_appkey = "YOUR_AIHELP_APP_KEY";
    private String ah_app_domain = "support.example";
    private String ah_appId = "YOUR_AIHELP_APP_ID";
    /**
     * Copied from the EGSDK user info on each successful login or bind; onCallBindUser answers "0"
     * at once when the requested kind is already bound.
     */
    private boolean isBindAccount;
    private boolean isBindEmail;

    /**
     * Null while logged out. A non-null value makes onLogin report the cached uid instead of
     * opening the SDK login, and makes the SDK logout callback notify the platform.
     */
    private String mUid;

    private RewardedVideoAd fb_RewardedVideoAd;
    /**
     * The ad item being loaded or shown, taken from AdvertisementMgr by LoadSinggleAd; it is null
     * when no item is left, which makes onCallShowVideoAD answer "1".
     */
    private AdItem curAdItem;
    /**
     * Set when the Facebook ad finishes loading and cleared when its video completes;
     * ShowFacebookAd plays only while it is true.
     */
    private Boolean adFlag = false;
    /**
     * This and the next two fields are the texts that replace the OSName, ADFBName and ADGGName
     * placeholders in event names inside onCallEvent.
     */
    private String OSName = "Android";
    private String ADFBName = "Facebook";
    private String ADGGName = "Google";
    /**
     * Fills the ADName placeholder in event names; it is set to the Facebook name after each
     * completed video.
     */
    private String CurCompleteADName = ADFBName;

    public static Module getModule() {
        return new Mngo();
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init");
        super.init(activity);
        Util.postToUserCdnList("4");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        platformMgr = PlatformMgr.getInstance();
        Util.postToUserCdnList("5");
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate");
        super.onCreate(bundle);
        Util.postToUserCdnList("10");
        // EGSDK is initialized before its login callback is installed, and the onCreate bundle is
        // handed on with the app id, key and channel.
        EGSDK.getInstance().init(mActivity, ChannelConfig.MNGO_APPID, ChannelConfig.MNGO_CLIENT_APPKEY,
                ChannelConfig.MNGO_CHANNELID, bundle);
        Util.postToUserCdnList("11");
        // Maps SDK login codes onto the platform. Logout reports a logout only if a uid was held.
        // Success caches the uid and bind flags and reports the login. Failure clears the uid and
        // reopens login through onLogin. Any other code counts as a cancel and is reported as a
        // logout only while nobody is logged in.
        EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                Log.d(TAG, "handleLoginResult code=" + code);
                if (code == EGSDK.CODE_USER_LOGOUT) {
                    Log.i(TAG, "Logout successful");
                    if (mUid != null) {
                        mUid = null;
                        PlatformMgr.callLogoutResult();
                    }
                } else if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
                    mUid = userInfo.uid;
                    isBindAccount = userInfo.accountBound;
                    isBindEmail = userInfo.emailBound;
                    // The first-login report and the saved flag come before the login result is
                    // sent; after SaveLoginInfo writes false, isFirstLogin stays false on this
                    // device, so the report is made once.
                    if (isFirstLogin()) {
                        Log.i(TAG, "isFirstLogin");
                        FirstLoginReport();
                        SaveLoginInfo();
                    }
                    PlatformMgr.callLoginResult(mUid);
                    PlatformMgr.call("AppsFlyer", "SetCustomerUserId", "uid=" + mUid);
                    Log.d(TAG, "Login uid=" + mUid);
                    PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "GetVedioConfig", "Result=1");
                } else if (code == EGSDK.CODE_USER_LOGIN_FAIL) {
                    Log.i(TAG, "Login failed!");
                    mUid = null;
                    // With mUid now null, onLogin opens the SDK login again on the UI thread, so a
                    // failure leads straight to another attempt.
                    onLogin();
                } else if (mUid == null) {
                    Log.i(TAG, "Login cancel!");
                    PlatformMgr.callLogoutResult();
                }
            }
        });
        Util.postToUserCdnList("12");
        CrashReport.initCrashReport(mActivity, "YOUR_BUGLY_APP_ID", false);
        Util.postToUserCdnList("13");
        // setInitCallback runs before ELvaChatServiceSdk.init, so the callback is in place when
        // initialization completes; an exception from either is swallowed, so the ad SDK setup
        // after it still runs.
        try {
            setInitCallback();
            Util.postToUserCdnList("14");
            ELvaChatServiceSdk.init(mActivity, ah_appkey, ah_app_domain, ah_appId);
            Util.postToUserCdnList("15");
        } catch (Exception e) {
            // AIHelp initialization failures are ignored
        }
        Util.postToUserCdnList("16");
        AudienceNetworkAds.initialize(mActivity);
        Util.postToUserCdnList("17");
        new Handler(mActivity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 10000L);
        Util.postToUserCdnList("18");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle hook calls the base module first and then the matching EGSDK method,
        // keeping the SDK in step with the Activity.
        EGSDK.getInstance().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        EGSDK.getInstance().onResume();
        Util.postToUserCdnList("21");
        Util.postToUserCdnList("25");
    }

    @Override
    public void onPause() {
        super.onPause();
        EGSDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EGSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // The rewarded ad held by the ad loop is released and the field cleared before the base
        // module and EGSDK are torn down.
        if (fb_RewardedVideoAd != null) {
            fb_RewardedVideoAd.destroy();
            fb_RewardedVideoAd = null;
        }
        super.onDestroy();
        EGSDK.getInstance().destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        EGSDK.getInstance().onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code that onCallrequestAudioPermission passes to
        // requestPermissionActivity, so only that request is handled here. Result=0 means granted
        // and Result=-1 denied. A permanent denial also opens the app settings dialog, since the
        // system will not show the prompt again.
        if (requestCode == 100) {
            if (PermissionUtil.checkRequestResultGranted(permissions, grantResults)) {
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "requestAudioPermissionResult", "Result=0");
            } else {
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "requestAudioPermissionResult", "Result=-1");
                if (PermissionUtil.somePermissionPermanentlyDenied(mActivity, PermissionUtil.permissionRecord_Audio)) {
                    PermissionUtil.showAppSettingsDialog(mActivity);
                }
            }
        }
    }

    /**
     * The FirstLogin flag in the private "LoginInfo" preferences defaults to true, so it reads
     * true until SaveLoginInfo writes false.
     */
    public boolean isFirstLogin() {
        SharedPreferences preferences = mActivity.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        return preferences.getBoolean("FirstLogin", true);
    }

    public void SaveLoginInfo() {
        SharedPreferences preferences = mActivity.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FirstLogin", false);
        // commit writes synchronously, so the flag is stored before the login callback goes on to
        // report the login.
        editor.commit();
    }

    /**
     * mUid must already hold the new uid; the login callback sets it before calling this.
     */
    private void FirstLoginReport() {
        Log.d(TAG, "LoginEventReport");
        Bundle rLoginBundle = new Bundle();
        rLoginBundle.putString("item_name", "Create_Platform_Uid");
        rLoginBundle.putString("uid", mUid);
        mFirebaseAnalytics.logEvent("Create_Platform_Uid", rLoginBundle);
    }

    /**
     * Formats an amount given in hundredths as a decimal with thousands commas, setting a leading
     * minus sign aside first. The input must be a non-empty digit string, because charAt(0) is
     * read at once. For example, "5" gives "0.05", "-12" gives "-0.12" and "123456" gives
     * "1,234.56".
     */
    public String changeToYuan(String s) {
        boolean minusFlag = false;
        if (s.charAt(0) == '-') {
            s = s.substring(1);
            minusFlag = true;
        }
        StringBuffer sb = new StringBuffer();
        if (s.length() == 1) {
            sb.append("0.0").append(s);
        } else if (s.length() == 2) {
            sb.append("0.").append(s);
        } else {
            String wholePart = s.substring(0, s.length() - 2);
            // Walks the whole part from its last digit back to its first, putting a comma before
            // every fourth, seventh and later digit from the right; for "1234" the buffer becomes
            // "432,1", which reverse turns into "1,234" before the cents are appended.
            for (int j = 1; j <= wholePart.length(); j++) {
                if (j != 1 && (j - 1) % 3 == 0) {
                    sb.append(",");
                }
                sb.append(wholePart.substring(wholePart.length() - j, wholePart.length() - j + 1));
            }
            sb.reverse().append(".").append(s.substring(s.length() - 2));
        }
        if (minusFlag) {
            return "-" + sb.toString();
        }
        return sb.toString();
    }

    @Override
    public void onLogin() {
        Log.d(TAG, "onLogin");
        // A cached uid is reported straight back without showing the SDK login again.
        // runOnUiThread runs the login directly when already on the UI thread and posts it
        // otherwise.
        if (mUid != null) {
            PlatformMgr.callLoginResult(mUid);
        } else {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    EGSDK.getInstance().login();
                }
            });
        }
    }

    @Override
    public void onSwitchAccount() {
        Log.d(TAG, "onSwitchAccount");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                EGSDK.getInstance().switchAccount();
            }
        });
    }

    @Override
    public void onLogout() {
        Log.d(TAG, "onLogout");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // the uid goes first, so the SDK's logout callback does not report a second time
                mUid = null;
                EGSDKImpl.getInstance().logOut();
                PlatformMgr.callLogoutResult();
            }
        });
    }

    @Override
    public void onUserCenter() {
        Log.d(TAG, "onUserCenter");
        // Unlike login, switch, logout and pay, the user center is opened on the caller's thread
        // rather than posted to the UI thread.
        EGSDK.getInstance().openUCenter();
    }

    @Override
    public void onBuy(final Request req) {
        Log.d(TAG, "onBuy");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String goodsMoney = req.get("TotalMoney");
                String goodsId = req.get("GoodsId");
                String goodsName = req.get("GoodsName");
                String roleId = req.get("RoleId");
                String userName = req.get("UserName");
                String serverId = req.get("ServerId");
                String goodsType = req.get("GoodsType");

                // Request keys are renamed to the SDK's pay keys; a key missing from the request
                // is stored with whatever value req.get returns for it.
                Map<String, String> payParams = new HashMap<>();
                payParams.put("goodsId", goodsId);
                payParams.put("goodsName", goodsName);
                payParams.put("role_id", roleId);
                payParams.put("server_id", serverId);
                payParams.put("pay_description", req.get("PayDescription"));
                payParams.put("goods_type", goodsType);
                String notifyUrl = req.get("NotifyUrl");
                // notify_cp_url is added only when NotifyUrl is non-empty, so an empty value is
                // never sent to the SDK.
                if (!TextUtils.isEmpty(notifyUrl))
                    payParams.put("notify_cp_url", req.get("NotifyUrl"));

                EGSDK.getInstance().pay(payParams, new EGSDK.PayCallback() {
                    @Override
                    public void onPayResult(int resultCode) {
                        Log.i(TAG, "psy result:" + resultCode);
                        // The SDK's pay result code goes to callPayEvent unchanged.
                        PlatformMgr.callPayEvent(resultCode);
                    }
                });
            }
        });
    }

    @Override
    public int onExit() {
        Log.d(TAG, "onExit");
        return 0;
    }

    public String onCallgetSignMd5(Request request) {
        // Returns the MD5 signing info of the app's own package, in whatever form
        // Utils.getSingInfo produces.
        return Utils.getSingInfo(mActivity, mActivity.getPackageName(), "MD5");
    }

    public String onCallgetCountry(Request request) {
        // The country comes from the locale in the current resource configuration.
        return mActivity.getResources().getConfiguration().locale.getCountry();
    }

    public String onCallgetDeviceId(Request request) {
        // The device id is read through EGUtil using the context held by EGSDKImpl rather than the
        // Activity.
        return EGUtil.getDeviceId(EGSDKImpl.getInstance().getContext());
    }

    public String onCallReportInfo(Request request) {
        Log.d(TAG, "onCallReportInfo---");
        String roleId = request.get("RoleId");
        String roleName = request.get("UserName");
        String serverId = request.get("ServerId");
        String serverName = request.get("ServerName");
        // Dispatches on SendType. NewRole logs Create_Role to Firebase with the role and server
        // details, LevelUp sends RoleLv to Fb (0 when missing), and EnterGame hands the role to
        // EGSDK. Any other type does nothing, and "" is always returned.
        if ("NewRole".equals(request.get("SendType"))) {
            Bundle rCreateRoleBundle = new Bundle();
            rCreateRoleBundle.putString("item_name", "Create_Role");
            rCreateRoleBundle.putString("uid", mUid);
            rCreateRoleBundle.putString("roleId", roleId);
            rCreateRoleBundle.putString("roleName", roleName);
            rCreateRoleBundle.putString("serverId", serverId);
            rCreateRoleBundle.putString("serverName", serverName);
            mFirebaseAnalytics.logEvent("Create_Role", rCreateRoleBundle);
        } else if ("LevelUp".equals(request.get("SendType"))) {
            int roleLevel = request.getInt("RoleLv", 0);
            Fb.getInstance().loggerLevel(roleLevel);
        } else if ("EnterGame".equals(request.get("SendType"))) {
            // The TreeMap keeps the four keys sorted; role_level is sent as a string, so RoleLv 7
            // becomes "7".
            Map roleMessage = new TreeMap();
            roleMessage.put("role_id", roleId);
            roleMessage.put("server_id", serverId);
            roleMessage.put("role_name", roleName);
            roleMessage.put("role_level", request.getInt("RoleLv", 0) + "");
            EGSDK.getInstance().setRoleMessage(roleMessage);
        }

        return "";
    }

    public void onCallInitAdsConfig(final Request request) {
        // Ad loading starts only when AdvertisementMgr accepts the Configs string.
        if (AdvertisementMgr.Init(request.get("Configs"))) {
            LoadSinggleAd();
        }
    }

    private void LoadGoogleAd(String strAdId) {

    }

    private void LoadFacebookAd(String strAdId) {
        // A new ad object is created on every load; the previous one is destroyed first.
        if (fb_RewardedVideoAd != null) {
            fb_RewardedVideoAd.destroy();
        }
        fb_RewardedVideoAd = new RewardedVideoAd(mActivity, strAdId);

        // Listener outcomes map to VedioStatusResult codes: 2 when loaded, 0 when the video
        // completes and 1 when it is closed. LoadSinggleAd sends 3 when no item remains. Each
        // callback also reports an event whose placeholders onCallEvent fills in.
        RewardedVideoAdListener AdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // 视频广告加载失败
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                // A load error resets the current item's status to 0 and moves straight on to the
                // next item, without sending a VedioStatusResult for the failure.
                onCallEvent(new Request("EventName=OSName_ads_ADFBName_fanhui_shibai|EventDesc= "));
                if (curAdItem != null)
                    curAdItem.status = 0;
                LoadSinggleAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // 视频广告加载完成
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");

                onCallEvent(new Request("EventName=OSName_ads_ADFBName_fanhui_chenggong|EventDesc= "));
                // ShowFacebookAd checks adFlag before playing, so a show is possible only after
                // this point.
                adFlag = true;
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "VedioStatusResult", "Result=2");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // 视频广告被点击
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // 视频广告已进入展示状态
                Log.d(TAG, "Rewarded video ad impression logged!");
                onCallEvent(new Request("EventName=OSName_ads_ADFBName_bofang_kaishi|EventDesc= "));
            }

            @Override
            public void onRewardedVideoCompleted() {
                // 激励视频播放完成
                Log.d(TAG, "Rewarded video completed!");
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "VedioStatusResult", "Result=0");
                adFlag = false;
                CurCompleteADName = ADFBName;
                onCallEvent(new Request("EventName=OSName_ads_ADFBName_bofang_wancheng|EventDesc= "));

                // Completion destroys the played ad and loads the next one, so every show needs a
                // fresh load; the null check limits this cleanup to one pass.
                if (fb_RewardedVideoAd != null) {
                    fb_RewardedVideoAd.destroy();
                    fb_RewardedVideoAd = null;
                    // 广告加载后播放完成，加载下一个
                    LoadSinggleAd();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // 视频广告被关闭
                onCallEvent(new Request("EventName=OSName_ads_ADFBName_bofang_guanbi|EventDesc= "));
                Log.d(TAG, "Rewarded video ad closed!");
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "VedioStatusResult", "Result=1");
                // Closing also requests the next item from AdvertisementMgr.
                LoadSinggleAd();
            }
        };

        fb_RewardedVideoAd.setAdListener(AdListener);
        // The request event is reported before loadAd, so it comes before any load-result event.
        onCallEvent(new Request("EventName=OSName_ads_ADFBName_qingqiu|EventDesc= "));

        fb_RewardedVideoAd.loadAd();
    }

    private void LoadSinggleAd() {
        // curAdItem may be replaced before the UI-thread load runs, so the runnable loads the item
        // that was current when it was posted.
        curAdItem = AdvertisementMgr.GetSingleAdItem();
        // A null item means AdvertisementMgr has nothing left; native gets Result=3, and loading
        // stops until another load is requested.
        if (curAdItem == null) {
            Log.d(TAG, "已无广告可加载");
            PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "VedioStatusResult", "Result=3");
            return;
        }
        Log.d(TAG, "LoadSinggleAd: " + curAdItem.adId);
        final AdItem item = curAdItem;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact advertiser "facebook" goes to LoadFacebookAd; every other value
                // goes to LoadGoogleAd.
                if ("facebook".equals(item.advertiser)) {
                    LoadFacebookAd(item.adId);
                } else {
                    LoadGoogleAd(item.adId);
                }
            }
        });
    }

    public String onCallShowVideoAD(Request request) {
        Log.d(TAG, "onCallShowVideoAD: ");
        // "1" tells the caller no video can play now; "0" comes only from ShowFacebookAd once show
        // has been called.
        if (curAdItem == null) return "1";
        Log.d(TAG, "curAdItem.advertiser: " + curAdItem.advertiser);
        if ("facebook".equals(curAdItem.advertiser)) {
            return ShowFacebookAd();
        } else {
            return ShowGoogleAd();
        }
    }

    private String ShowGoogleAd() {
        return "1";
    }

    private String ShowFacebookAd() {
        // Plays only a loaded ad that the SDK still reports as valid. Otherwise it asks for a
        // fresh item and answers "1", so the caller should retry after VedioStatusResult 2.
        if (adFlag && !fb_RewardedVideoAd.isAdInvalidated()) {
            onCallEvent(new Request("EventName=OSName_ads_ADFBName_bofang_wancheng|EventDesc= "));
            fb_RewardedVideoAd.show();
            return "0"; // 播放可用
        }
        LoadSinggleAd();
        return "1";
    }

    public String onCallgetVersionUrl(Request request) {
        Log.d(TAG, "onCallgetVersionUrl");
        String versionKey = request.get("version_key");
        String clientVersion = request.get("client_version");

        // The method returns "1" at once; the real answer reaches native later as
        // GetVersionUrlResult, with result=1 on success and result=2 with the message and code on
        // error.
        EGSDK.getInstance().getVersionUrl(versionKey, clientVersion, new EGSDK.VersionCallback() {

            @Override
            public void oncallbackback(int result, String country_flag, String url, String version_id) {
                Log.d(TAG, "GetVersionUrlResult" + result);
                // The result string uses "=" between key and value and "|" between pairs, so "="
                // in version_id is turned into ":"; for example, "a=b" is sent as "a:b".
                version_id = version_id.replace("=", ":");
                String paramsStr = "result=1|country_flag=" + country_flag + "|url=" + url
                        + "|version_id=" + version_id;
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "GetVersionUrlResult", paramsStr);
            }

            @Override
            public void oncallError(int code, String message) {
                Log.d(TAG, "GetVersionUrlResult wrong" + code);
                String paramsStr = "result=2|wrongMsg=" + message + "|code=" + code;
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "GetVersionUrlResult", paramsStr);
            }
        });
        return "1";
    }

    private String doDirectShare(Request request) {
        // Every request parameter is logged first, then the four share fields are renamed to the
        // feed keys Title, Desc, Url and ImageUrl.
        Map<String, String> params = request.mReq;
        for (String key : params.keySet()) {
            Log.d(TAG, "[" + key + "]" + ":" + params.get(key));
        }
        String description = request.get("Desc");
        String title = request.get("Title");
        String sharedUrl = request.get("Link");
        String picUrl = request.get("Image");

        Log.d(TAG, "FB.publishStory image:" + picUrl);
        Log.d(TAG, "FB.publishStory title:" + title);
        Log.d(TAG, "FB.publishStory link:" + sharedUrl);
        Log.d(TAG, "FB.publishStory desc:" + description);
        Map<String, String> feedParams = new HashMap<String, String>();
        feedParams.put("Title", title);
        feedParams.put("Desc", description);
        feedParams.put("Url", sharedUrl);
        feedParams.put("ImageUrl", picUrl);
        Fb.getInstance().feed(feedParams, new Fb.FeedCallback() {

            @Override
            public void onFeedResult(int status) {
                Log.d(TAG, "onFeedResult");
                String paramsStr = "Result=" + status;
                PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "FacebookShareResult", paramsStr);

                // The feed status goes to native unchanged, and status 0 additionally logs a
                // share_success event to Fb.
                if (status == 0) {
                    Fb.getInstance().logEvent("share_success");
                }

            }

        });
        return "";
    }

    public String onCallShareDirect(Request request) {
        Log.d(TAG, "onCallShareDirect");
        return doDirectShare(request);
    }

    public String onCallBindUser(final Request request) {
        Log.d(TAG, "onCallBindUser");
        final String type = request.get("Type");
        boolean needBind = "true".equals(request.get("NeedBind"));
        // Already-bound kinds answer "0" without calling the SDK. Otherwise the answer is "1", and
        // the SDK binding runs only when NeedBind is exactly "true", its outcome arriving later as
        // BindUserResult; with any other NeedBind nothing more happens.
        if ("bindAccount".equals(type) && isBindAccount) {
            return "0";
        }
        if ("bindEmail".equals(type) && isBindEmail) {
            return "0";
        }
        if (needBind) {
            EGSDK.getInstance().bindingUser(type, new EGSDK.BindindCallback() {

                @Override
                public void onBindResult(int code, EGSDK.UserInfo userInfo) {
                    Log.d(TAG, "BindUserResult：" + code);
                    // Success needs both the kind and the SDK code to match, so a bindEmail
                    // request answered with the account success code reports Result=1; on success
                    // both flags are refreshed from the returned user info.
                    if ("bindAccount".equals(type) && code == EGSDK.CODE_BIND_EG_SUCCESS) {
                        isBindAccount = userInfo.accountBound;
                        isBindEmail = userInfo.emailBound;
                        PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "BindUserResult", "Result=0");
                    } else if ("bindEmail".equals(type) && code == EGSDK.CODE_BIND_EMAIL_SUCCESS) {
                        isBindAccount = userInfo.accountBound;
                        isBindEmail = userInfo.emailBound;
                        PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "BindUserResult", "Result=0");
                    } else {
                        PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "BindUserResult", "Result=1");
                    }
                }

            });
        }
        return "1";
    }

    public void onCallReportPurchasEvent(Request request) {
        Log.i(TAG, "PayEventReport");
        // Money arrives in hundredths and is converted before parsing, so "999" is reported as
        // 9.99; the thousands commas are dropped for parsing.
        String mergedMoney = changeToYuan(request.get("Money")).replace(",", "");
        String currency = request.get("Currency");

        // The same converted value goes to Fb and Firebase, while AppsFlyer receives the original
        // request parameters; for example, Money "123456" becomes "1,234.56", then 1234.56 after
        // the comma is dropped.
        Fb.getInstance().logPurchase(Double.parseDouble(mergedMoney));
        PlatformMgr.call("AppsFlyer", "ReportPurchasEvent", request.getParamsStr());

        Bundle rPurchaseBundle = new Bundle();
        rPurchaseBundle.putDouble("price", Double.parseDouble(mergedMoney));
        rPurchaseBundle.putString("currency", currency);
        rPurchaseBundle.putString("uid", mUid);
        mFirebaseAnalytics.logEvent("ecommerce_purchase", rPurchaseBundle);
    }

    public String onCallEvent(Request request) {
        Log.d(TAG, "onCallEvent:" + request.get("EventName"));
        String eventName = request.get("EventName");
        String eventDesc = request.get("EventDesc") == null ? "" : request.get("EventDesc");

        // Only these three events go to Firebase and Fb. Every event, including these, is
        // forwarded to AppsFlyer, with the names' placeholders filled in.
        boolean OpenReport = "Game_Loading_Start".equals(eventName) || "New_Hand_Complete".equals(eventName) || "First_EnterMajorCity_Loading_End".equals(eventName);

        if (OpenReport) {
            Bundle rEventBundle = new Bundle();
            rEventBundle.putString("eventName", eventName);
            rEventBundle.putString("eventDesc", eventDesc);
            mFirebaseAnalytics.logEvent(eventName, rEventBundle);
            Fb.getInstance().logEvent(eventName);
        }

        // Placeholders are replaced in this order, so "OSName_ads_ADFBName_qingqiu" becomes
        // "Android_ads_Facebook_qingqiu". The rewritten name is written back into the caller's
        // Request before it is forwarded.
        eventName = eventName.replace("OSName", OSName)
                             .replace("ADFBName", ADFBName)
                             .replace("ADGGName", ADGGName)
                             .replace("ADName", CurCompleteADName);
        request.set("EventName", eventName);
        PlatformMgr.call("AppsFlyer", "ReportEvent", request.getParamsStr());

        return "";
    }

    public String onCallrequestAudioPermission(Request request) {
        // 判断权限
        if (PermissionUtil.hasSelfPermissions(mActivity, PermissionUtil.permissionRecord_Audio)) {
            PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "requestAudioPermissionResult", "Result=0");
        } else {
            // Result=-1 is sent before the permission dialog opens; the final answer arrives later
            // from onRequestPermissionsResult under request code 100.
            PlatformMgr.call(PlatformMgr.MODULE_NATIVE, "requestAudioPermissionResult", "Result=-1");

            // The tip text is looked up by resource name at runtime, so a string named
            // mngo_string_user_permission_tips_content must exist in the app's package.
            int iPosID      = mActivity.getResources().getIdentifier("mngo_string_user_permission_tips_content", "string", mActivity.getPackageName());
            String rContent =  mActivity.getResources().getString(iPosID);

            //没有权限，申请
            PermissionUtil.requestPermissionActivity(mActivity, rContent, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        }

        return "";
    }

    public String onCallGetPlatformId(Request request) throws PackageManager.NameNotFoundException {
        // Returns a fixed id whatever the request holds.
        return "0700002";
    }

    public void setInitCallback() {

        // The chat display name is set only after AIHelp reports that initialization is done.
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized() {
                Log.i(TAG, "AIHelp elva Initialization Done!");
                ELvaChatServiceSdk.setName("Pocket Knights 2");
            }
        });
    }

    public String onCallOpenAiHelp(Request request) {
        Log.e(TAG, "-- -- onCallOpenAiHelp");

        String userName = request.get("userName");
        String userUid = request.get("userUid");
        String serverId = request.get("serverId");
        String flag = request.get("flag");
        String lan = request.get("lan");
        String args = request.get("args");

        // The language is set before the chat opens. args is split on "::" into the elva-tags
        // list, which is nested under elva-custom-metadata; for example, "vip::pay" yields the
        // tags vip and pay, and split drops trailing empty pieces.
        ELvaChatServiceSdk.setSDKLanguage(lan);

        HashMap<String, Object> userLinkMap = new HashMap<>();
        HashMap<String, Object> userArgsMap = new HashMap<>();

        ArrayList<String> list = new ArrayList<>();
        String[] tagArgs = args.split("::");
        if (tagArgs.length > 0) {
            for (int i = 0; i < tagArgs.length; i++) {
                list.add(tagArgs[i]);
            }
        }
        userLinkMap.put("elva-tags", list);
        userArgsMap.put("elva-custom-metadata", userLinkMap);

        ELvaChatServiceSdk.showElva(userName, userUid, serverId, lan, userArgsMap);

        return "1";
    }
}
