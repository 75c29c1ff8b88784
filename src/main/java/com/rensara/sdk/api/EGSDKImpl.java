/*
 * A singleton facade that the game calls into for login, binding, payment, Play Games achievements
 * and activity lifecycle forwarding. init() must run first: it stores the app id, key, channel and
 * activity, starts Facebook and device-id setup, builds the internal login hook and the Google API
 * client, and fetches remote config. Every login entry point hands that hook to the managers; it
 * updates preferences and analytics, may divert a guest login into a bind dialog, then forwards to
 * the game's callback. pay() routes each order to Google billing, a pay-way chooser or an EG point
 * flow, based on goods type, a "thirdpay" param and server replies.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.basegameutils.BaseGameUtils;
import com.rensara.sdk.mgr.EGLoginBindMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.InstallReferrerUtils;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.math.BigDecimal;
import java.util.Map;

/**
 * EGSDK类基础实现功能类
 */
public class EGSDKImpl implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Game-supplied callback set through setLoginCallback; it gets results only after
     * mLoginCallbackHook has processed them, and if it is null the hook skips the welcome view and
     * referrer upload too.
     */
    private EGSDK.LoginCallback mLoginCallback;
    /**
     * Created in init() and passed to every login, fast-login and switch-account call, so those
     * calls made before init() pass null.
     */
    private EGSDK.LoginCallback mLoginCallbackHook;
    /**
     * Created lazily by getInstance() and cleared by destroy(), after which the next call builds a
     * fresh object with all instance fields unset.
     */
    private static EGSDKImpl mInstance;
    /**
     * Static, unlike the instance fields, so the app id and key outlive destroy() while the
     * activity and clients do not.
     */
    private static String APPID ;
    private static String APPKEY;
    public String CHANNEL_ID;
    private Activity mActivity;
    /**
     * Read by the login hook: while false, a guest login that arrives when a session already
     * exists is diverted to the guest-bind dialog instead of completing.
     */
    public boolean guestLoginConfirmed = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code handed to resolveConnectionFailure and matched in onActivityResult to finish a
     * Play Games sign-in resolution.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * True while a sign-in resolution screen may be showing, so repeated failures only retry
     * connect() instead of launching another resolution.
     */
    private boolean mResolvingConnectionFailure = false;
    private static final String TAG = "EGSDKImpl";

    /**
     * Same value as Activity.RESULT_OK, used to test the sign-in resolution result.
     */
    private static final int RESULT_OK = -1;

    public static EGSDKImpl getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKImpl();
        }
        return mInstance;
    }

    /**
     * A null id is ignored; if Play Games is not connected the unlock is not queued, only a
     * connection is started, so the caller has to unlock again once signed in.
     */
    public void achievementUnlock(String achievementId){
        if (achievementId==null)
            return;

        if(isSignedIn()){
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
        }else{
            mGoogleApiClient.connect();
        }
    }

    public void bindingUser(String type,EGSDK.BindindCallback callback) {
        // Binding needs a full session as defined by isLogined(); otherwise a toast is shown from
        // a string resource looked up by name.
        if(!isLogined()){
            UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_check_no_login",  "string", mActivity.getPackageName())));
            return;
        }

        // Cleared before the check so the bind manager runs this as a user-started bind rather
        // than a guest bind.
        EGLoginBindMgr.getInstance().isGuestBind=false;
        EGSDKMgr.getInstance().checkIsBind(type,callback);
    }

    public void connectGoogle(){
        mGoogleApiClient.connect();
    }

    public void destroy() {
        // Teardown order: float view, Play Games client, manager, then the singleton reference
        // before Fb and GGPay, so getInstance() afterwards returns a new, uninitialised object.
        FloatViewWelcome.exit();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        EGSDKMgr.getInstance().destroy();
        mInstance = null;
        Fb.getInstance().onDestroy();
        GGPay.getInstance().destroy();
    }

    public void doShowAchievements(){
        if(isSignedIn()){
            Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
            // 5001 is matched in onActivityResult, where a 10001 result disconnects the client.
            mActivity.startActivityForResult(intent, 5001);
        }else{
            mGoogleApiClient.connect();
        }

    }

    public void floatOpenItemUCenter() {
        if(!isLogined()){
            UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_check_no_login",  "string", mActivity.getPackageName())));
            return ;
        }
        Intent intent = new Intent(mActivity,Center.class);
        mActivity.startActivity(intent);
    }

    public String getAppId() {
        return APPID;
    }
    public String getAppName(){
        Activity context = EGSDKImpl.getInstance().getContext();
        // Reads the "fb_appname" string from the current activity; if that resource does not exist
        // getIdentifier yields 0 and getString throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier("fb_appname", "string", context.getPackageName()));
    }
    public Activity getContext() {
        return mActivity;
    }

    public void getGoogleSubs(EGSDK.GoogleSubsCallback callback){
        // The callback is stored on GGPay first so the "subs" query started next can report
        // through it.
        GGPay.getInstance().setmGoogleSubsCallback(callback);
        GGPay.getInstance().goPayOrCheck(mActivity,"subs");
    }

    /**
     * 调取服务器储存的支付金额
     */
    public void getServerPrice(final String type){
        // On success (0) the stored prices are evaluated by whichShowByEgPoint with the caller's
        // mode, e.g. "only" from pay(); any other code becomes a localized toast.
        NetWorkMgr.getInstance().dogetPayPrice(new NetWorkMgr.EGNetCallBack() {

            @Override
            public void onResult(int type_result, NetWorkMgr.NetworkResult data) {
                if (type_result == 0) {
                    whichShowByEgPoint(type);
                } else {
                    UiUtil.showToast(getContext(), StateCodeUtil.getStringByCode(getContext(), type_result));
                }
            }
        });
    }

    public EGSDK.UserInfo getUserInfo() {
        return EGSDKMgr.getInstance().getUserInfo();
    }

    /**
     * The Play Games client built at the end is not connected here; connection starts later from
     * connectGoogle, achievementUnlock or doShowAchievements.
     */
    public void init(Activity context, String appId, String channelId, String appKey){
        EGUtil.log(TAG, "init  sdk channelId = " + channelId);
        APPID = appId;
        // The key is written both here and into PayConfig.APPKEY so payment code reads the same
        // value.
        APPKEY = PayConfig.APPKEY = appKey;
        mActivity = context;
        CHANNEL_ID = channelId;
        Fb.getInstance().init(mActivity);

        //初始化获取DeviceId
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Device id lookup runs on a background thread so init() does not block the
                // caller.
                EGUtil.getFirstDeviceId(mActivity);
            }
        }).start();

        String orderStr = EGPreference.getStrByPref(mActivity, "first_install", "", EGPreference.SAVE_ORDER);
        // The install referrer is only requested while the "first_install" entry in the order
        // preferences is empty.
        if(TextUtils.isEmpty(orderStr)) {
            // The Handler is bound to the calling thread's looper, so init() must run on a thread
            // with a Looper, normally the UI thread; the referrer request waits 2 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InstallReferrerUtils.getInstance().init(mActivity);
                }
            },2000);
        }
        mLoginCallbackHook = new EGSDK.LoginCallback() {

            @Override
            public void onLoginResult(int code, final EGSDK.UserInfo userinfo) {
                Log.i("tag**", "onLoginResult----" + code);
                // On success the first-launch marker is set and auto-login enabled before any
                // account-specific handling.
                if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
                    EGPreference.saveString(mActivity, EGPreference.EG_SDK_ISFIRST, "nofirst");
                    EGSDKMgr.getInstance().setAutoLogin(mActivity, true);
                    if (userinfo != null) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                        Bundle fbParams = new Bundle();
                        // Type "1" is the device/guest account; "2" below is the Facebook account.
                        if ("1".equals(userinfo.thirdAccountType)) {
                            String isDeviRegist = EGPreference.readString(mActivity,
                                    EGSDKImpl.getInstance().getAppId() + EGPreference.EG_SDK_DEVICEREG);
                            // A guest login while a session already exists shows the guest-bind
                            // dialog and returns early. The welcome view and mLoginCallback are
                            // then skipped. login() and switchAccount() reset guestLoginConfirmed to
                            // false, so this path is live after both.
                            if (!guestLoginConfirmed) {
                                if (isLogined()) {
                                    Log.i("tag**", "guestLoginConfirmed----" + guestLoginConfirmed);
                                    EGLoginBindMgr.getInstance().showGuestBoundDialog(mActivity);
                                    return;
                                }
                            }
                            // Reached for a guest login when the guest was confirmed or no session
                            // existed; counts the login and records login type 1.
                            EGLoginBindMgr.getInstance().countGuestLogin(userinfo, mActivity);
                            EGSDKMgr.getInstance().setLastLoginType(1);
                            // "no" marks that the device registration event was already logged for
                            // this app id, so the event fires at most once per app id on a device.
                            if (!isDeviRegist.equals("no")) {
                                fbParams.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Device");
                                EGSDK.getInstance().logEvent("2.2_deviceLoginSuccess");
                                EGPreference.saveString(mActivity, EGSDKImpl.getInstance().getAppId()
                                        + EGPreference.EG_SDK_DEVICEREG, "no");
                            }
                        } else if ("2".equals(userinfo.thirdAccountType)) {
                            // The key is app id plus longUid, so the Facebook registration event
                            // fires once per Facebook user and also clears the "fb_login" marker
                            // set by loginFastFb().
                            String isfbregit = EGPreference.readString(mActivity, EGSDKImpl.getInstance()
                                    .getAppId() + userinfo.longUid);
                            if (!isfbregit.equals("no")) {
                                fbParams.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Facebook");
                                EGSDK.getInstance().logEvent("2.2_fbLoginSuccess");
                                EGPreference.removeKeyByPref(EGSDKImpl.getInstance().getContext(), EGPreference.SAVE_ORDER, "fb_login");
                                EGPreference.saveString(mActivity, EGSDKImpl.getInstance().getAppId() + userinfo.longUid, "no");
                            }
                        }

                    }
                } else if (code != EGSDK.CODE_USER_LOGOUT) {
                    // Any code other than success or logout counts as a failure: auto-login is
                    // turned off and a fresh login() is started, which also resets
                    // guestLoginConfirmed.
                    EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
                    EGSDKImpl.getInstance().login();
                }
                if (mLoginCallback != null) {
                    // For Facebook users the nickname comes from Fb's last fetched user, or null
                    // if none was loaded.
                    if (userinfo != null && userinfo.thirdAccountType != null && userinfo.thirdAccountType.contentEquals("2")) {
                        userinfo.thirdNickName = Fb.getInstance().mLastUser == null ? null : Fb.getInstance().mLastUser.Name;
                    }

                    // The welcome view is shown for every code, but the referrer upload and
                    // success event only follow a successful login.
                    EGSDKMgr.getInstance().showWelcome(code, userinfo);
                    if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
                        EGSDK.getInstance().logEvent("1.2.2_sdk_login_success");
                        //上传referrer
                        NetWorkMgr.getInstance().upload_referrer_list(mActivity,userinfo.longUid);
                    }
                    mLoginCallback.onLoginResult(code, userinfo);
                }
            }
        };

        //拉取getKey
        NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID, "", APPID, mActivity);

        // Sync config and payment parameters are requested right after the key fetch, all with the
        // same channel and app id.
        NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID, "", APPID, mActivity);
        NetWorkMgr.getInstance().initPaymentParams(mActivity);

        // Create the Google Api Client with access to the Play Games services
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                // add the connection callbacks
                .addConnectionCallbacks(this)
                // and the onConnectionFailedListener
                .addOnConnectionFailedListener(this)
                        // request access to the Play Games API
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                        // build the GoogleApiClient
                .build();
    }

    public boolean isLogined() {
        EGSDK.UserInfo userinfo = EGSDKMgr.getInstance().getUserInfo();
        // A session counts as logged in only when user info exists with both longUid and uid
        // non-null.
        return (userinfo != null && userinfo.longUid != null && userinfo.uid != null);
    }

    public boolean isSignedIn(){
        return mGoogleApiClient!=null && mGoogleApiClient.isConnected();
    }

    public void logOut() {
        // Auto-login is turned off after the logout so the next launch does not sign the old
        // account back in.
        EGSDKMgr.getInstance().doLogout();
        EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
    }

    public void login() {
        // Resetting the flag re-enables the guest-bind check in the login hook for this attempt.
        guestLoginConfirmed = false;
        EGSDKMgr.getInstance().login(mLoginCallbackHook);
    }

    public void loginFastDevice(){
        EGSDK.getInstance().logEvent("2.2_startDeviceLogin");
        // Unlike login() and switchAccount(), this leaves guestLoginConfirmed unchanged.
        NetWorkMgr.getInstance().loginFastDeviceInternal(mLoginCallbackHook);
    }

    public void loginFastFb(){
        // The "begin" marker stays in the order preferences until the hook sees the first
        // successful Facebook login for that user.
        EGPreference.saveByPref(mActivity, "fb_login",
                "begin", EGPreference.SAVE_ORDER);
        EGSDK.getInstance().logEvent("2.2_startFbLogin");
        NetWorkMgr.getInstance().loginFastFbInternal(mLoginCallbackHook);
    }

    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        // Facebook sees every result first; the Play Games handling below only reacts to its own
        // request codes.
        Fb.getInstance().onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            // The resolution has finished either way, so the flag is cleared before reconnecting
            // or showing the error.
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                BaseGameUtils
                        .showActivityResultError(
                                mActivity,
                                requestCode,
                                resultCode,
                                mActivity
                                        .getResources()
                                        .getIdentifier(
                                                "signin_other_error",
                                                "string",
                                                mActivity.getPackageName()));
            }
        }
        else if(requestCode==5001){
            if(resultCode==10001){
                mGoogleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure during an active resolution only retries connect(); otherwise the flag is set
        // and a resolution is attempted, and a false return clears the flag so the next failure
        // tries again.
        if (mResolvingConnectionFailure) {
            mGoogleApiClient.connect();
            return;
        }
        mResolvingConnectionFailure = true;
        if (!BaseGameUtils.resolveConnectionFailure(mActivity,
                mGoogleApiClient, connectionResult, RC_SIGN_IN,
                "There was an issue with sign-in, please try again later.")) {
            mResolvingConnectionFailure = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    public void onCreate(Bundle savedInstanceState){
        Fb.getInstance().onCreate(savedInstanceState);
    }

    public void onResume() {
        GGPay.getInstance().onResume(mActivity);
    }

    public void onSaveInstanceState(Bundle outState) {
        Fb.getInstance().onSaveInstanceState(outState);
    }

    public void onStart(){}

    public void onStop(){}

    public void pay(Map<String, String> pay_info, EGSDK.PayCallback callback) {
        // Without a session the call returns silently and the callback is never invoked.
        if (!isLogined()) {
            return;
        }

        // Any non-zero code from preparePay stops here; preparePay received the callback and is
        // left to report it.
        int code = EGSDKMgr.getInstance().preparePay(pay_info,callback);
        Log.d(TAG, "支付code------------："+code);
        if (code != 0) {
            return;
        }

        String goodtype = pay_info.get("goods_type");
        Log.d(TAG, "支付类型------------："+goodtype);

        Activity mContext = EGSDKImpl.getInstance().getContext();
        // The "thirdpay" param defaults to "no" and picks the route: "yes" shows the chooser,
        // "only" uses EG points, anything else asks the server.
        String strThirdPay = EGUtil.getParam(mContext, "thirdpay", "no");
        // Subscriptions always go straight to Google billing, whatever "thirdpay" says.
        if(goodtype.equals("subs")){
            getInstance().payGG(pay_info,callback);
        }else if("yes".equals(strThirdPay)){
            EGSDKMgr.getInstance().showChoosePayway(pay_info,callback);
        }else if("only".equals(strThirdPay)){
            EGSDK.UserInfo mainUser = EGSDKImpl.getInstance().getUserInfo();
            // A user whose account field is null is sent to the binding pay-way first instead of
            // paying with points.
            if(mainUser!=null && mainUser.account==null){
                EGSDKMgr.getInstance().showBandingPayway(pay_info,callback);
                return ;
            }

            // Loading stays visible until the point balance request answers; success then fetches
            // the server price and continues in whichShowByEgPoint("only").
            UiUtil.showLoading(mContext, mContext.getResources().getString(mContext.getResources().getIdentifier("eg_string_user_login_loading",  "string", mContext.getPackageName())));
            NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int type_result, NetWorkMgr.NetworkResult data) {
                    UiUtil.dissmissLoading(mContext);
                    if (type_result == 0) {
                        getServerPrice("only");
                    } else {
                        UiUtil.showToast(mContext, StateCodeUtil.getStringByCode(mContext, type_result));
                    }
                }
            });
        }else{
            NetWorkMgr.getInstance().getThirdpayUser(new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int type_result, NetWorkMgr.NetworkResult data) {
                    if (type_result == 0) {
                        // The server decides per user: "yes" opens the chooser, any other value
                        // goes to Google billing on the UI thread, and a request failure reports
                        // CODE_PAY_FAIL.
                        if(data.result.equals("yes")){
                            EGSDKMgr.getInstance().showChoosePayway(pay_info,callback);
                        }else{
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().payGG(pay_info,callback);
                                }
                            });
                        }
                    }else{
                        UiUtil.showToast(mContext, StateCodeUtil.getStringByCode(mContext, type_result));
                        callback.onPayResult(EGSDK.CODE_PAY_FAIL);
                    }
                }
            });
        }
    }

    public void payGG(Map<String, String> pay_info, EGSDK.PayCallback callback){
        // Neither argument is used; GGPay starts the Google order from the activity alone.
        Activity mContext = EGSDKImpl.getInstance().getContext();
        GGPay.getInstance().payGoogleGetOrder(mContext);
    }

    public void setActivity(Activity activity){
        // Later dialogs, toasts and resource lookups use this activity, and Fb is moved to it as
        // well.
        this.mActivity = activity;
        Fb.getInstance().setActivity(activity);
    }

    public void setLoginCallback(EGSDK.LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    public void setRoleMessage(Map<String, String> roleInfo){
        // Role info is stored before the "inapp" query so GGPay has it when that check runs.
        GGPay.getInstance().setRoleMessage(roleInfo);
        GGPay.getInstance().goPayOrCheck(mActivity,"inapp");
    }

    public void setUserCancelCallback() {
        // The cancel goes straight to the game callback with null user info, bypassing the hook's
        // preference and analytics handling.
        if(mLoginCallback!=null){
            mLoginCallback.onLoginResult(EGSDK.CODE_USER_LOGIN_CANCEL, null);
        }
    }

    public void switchAccount() {
        guestLoginConfirmed = false;
        // Logging out first clears the session and auto-login before the manager starts the new
        // login with the hook.
        logOut();
        EGSDKMgr.getInstance().switchaccount(mLoginCallbackHook);
    }
    private void isJudge() {
        String egPointNum = NetWorkMgr.getInstance().egpoint;//获取的服务器储存的egpoint
        // Compares the raw "price" against the balance and copies it into "egpoint"; e.g. price
        // "500" with balance "300" shows recharge, while 300 or less shows the enough-points view.
        int price = Integer.valueOf(EGSDKMgr.getInstance().mPayInfo.get("price"));//金额
        EGSDKMgr.getInstance().mPayInfo.put("egpoint", "" + price);

        if (price > Integer.valueOf(egPointNum)) {
            EGSDKMgr.getInstance().showRechargePayway();
        } else {
            EGSDKMgr.getInstance().showEGPointEnoughPayway();
        }
    }

    public void whichShowByEgPoint(String typeWhich){
        Map mPayInfo = EGSDKMgr.getInstance().mPayInfo;
        // "server_price" must already be in mPayInfo, filled by the price fetch in getServerPrice.
        String amount = (String) mPayInfo.get("server_price");

        //点数 根据比例 * 100取整
        int egPoint = new BigDecimal(amount).movePointRight(2).intValue();
        // Points are the price times 100, truncated: "4.99" gives 499, and "4.999" gives 499.9,
        // kept as 499.
        mPayInfo.put("egpoint", "" + egPoint);

        String egPointNum = NetWorkMgr.getInstance().egpoint;
        // "yes" shows the result as fragments of NewMainDialogActivity, other modes use EGSDKMgr's
        // pay-way screens; in both, a balance equal to the cost counts as enough.
        if(typeWhich.equals("yes")){
            if (egPoint > Integer.valueOf(egPointNum)) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Recharge");
            } else {
                NewMainDialogActivity.getInstance().createFragmentForDialog("EGPointEnoughPay");
            }
        }else{
            if (egPoint > Integer.valueOf(egPointNum)) {
                EGSDKMgr.getInstance().showRechargePayway();
            } else {
                EGSDKMgr.getInstance().showEGPointEnoughPayway();
            }
        }
    }

}
