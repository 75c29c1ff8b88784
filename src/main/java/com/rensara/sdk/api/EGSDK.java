/*
 * Forms the public entry point that game code calls. Nearly every method forwards to the EGSDKImpl
 * singleton, and the lifecycle methods relay the host activity's events to it. Defines the result
 * codes, the UserInfo record handed to login and bind callbacks, and the callback interfaces.
 * Event logging reports each event to both AppsFlyer and the Facebook wrapper, and skips both when
 * the SDK has no context yet. The version query builds a sorted parameter map and posts it through
 * NetWorkMgr.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.rensara.sdk.mgr.EGSDKLifeCycle;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGHttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class EGSDK implements EGSDKLifeCycle {
	/**
	 * Login result codes passed to LoginCallback.
	 */
	public static final int CODE_USER_LOGIN_SUCCESS = 0;
	public static final int CODE_USER_LOGIN_CANCEL = 1;
	public static final int CODE_USER_LOGIN_FAIL = 2;
	public static final int CODE_USER_LOGOUT = 3;


	/**
	 * Bind codes reuse the same numbers as the login and pay codes, so a value only has meaning
	 * together with the callback that delivered it.
	 */
	public static final int CODE_BIND_EG_SUCCESS = 0;
	public static final int CODE_BIND_CANCEL = 1;
	public static final int CODE_BIND_FAIL = 2;
	public static final int CODE_BIND_EMAIL_SUCCESS = 3;

	public static final int CODE_PAY_SUCCESS = 0;
	public static final int CODE_PAY_CANCEL = 1;
	public static final int CODE_PAY_FAIL = 2;
	
	private static final String TAG = "EGSDK";

	
	private static EGSDK mEGSDK;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static EGSDK getInstance() {

		if (mEGSDK == null) {
			mEGSDK = new EGSDK();
		}
		return mEGSDK;
	}
	
	/**
	 * 游戏初始化
	 * @param gameActivity
	 * @param appid
	 * @param appkey
	 * @param channel
	 */
	public void init(Activity gameActivity, String appid, String appkey,
			String channel, Bundle savedInstanceState) {
		// EGSDKImpl.init takes channel before appkey, the reverse of this method's parameter
		// order. The impl's onCreate is then run with the bundle given here.
		EGSDKImpl.getInstance().init(gameActivity, appid, channel,appkey);
		EGSDKImpl.getInstance().onCreate(savedInstanceState);
	}

	public static class UserInfo {
		public String account;
		public String longUid;
		public String uid;
		public String token;
		public boolean isnew = false;// EG账号是不是新注册的
		public boolean silent;
		public boolean phonebound;
		public boolean emailBound;
		public boolean accountBound;
		/**
		 * Starts at the fail code, so a new UserInfo never counts as logged in until the code is
		 * set to success.
		 */
		public int code = CODE_USER_LOGIN_FAIL;

		public String thirdUid = null;
		public String thirdAccountType = null;
		public String thirdNickName = null;
		public UserInfo() {
			this.silent = false;
			this.phonebound = false;
			this.emailBound = false;
			this.accountBound = false;
		}

		/**
		 * Resets the login fields and bind flags, but leaves silent and thirdNickName unchanged.
		 */
		public void clear() {
			this.account = null;
			this.longUid = null;
			this.uid = null;
			this.token = null;
			this.isnew = false;
			this.phonebound = false;
			this.emailBound = false;
			this.accountBound = false;
			this.code = CODE_USER_LOGIN_FAIL;
			this.thirdAccountType = null;
			this.thirdUid = null;
		}

		public boolean isLogined() {
			// True only when both uid and longUid are set and the code is the login-success code.
			return (uid != null && longUid != null && (code == CODE_USER_LOGIN_SUCCESS))
					? true
					: false;

		}

		public boolean needBind() {
			// True for a logged-in user whose account is null or empty.
			return (isLogined() && (account == null || account.length() <= 0))
					? true
					: false;
		}

	}

	public interface LoginCallback {
		public void onLoginResult(int code, UserInfo loginUser);
	}

	public interface BindindCallback {
		public void onBindResult(int code, UserInfo loginUser);
	}

	public interface PayCallback {
		public void onPayResult(int result);
	}
	
	/**
	 * 登录
	 */
	public void login() {
		// Reports the start event before the login flow is opened.
		logEvent("1.2.1_sdk_start");
		EGSDKImpl.getInstance().login();
	}

	/**
	 * 实现这个方法才能监听到用户登录ui是否取消。
	 * @param callback
	 */
	public void setLoginCallback(LoginCallback callback) {
		EGSDKImpl.getInstance().setLoginCallback(callback);
	}
	
	/**
	 * 切换账号
	 */
	public void switchAccount() {
		EGSDKImpl.getInstance().switchAccount();
	}
	
	/**
	 * 调用appsflyer上报,及facebook上报
	 */
	public void logEvent(String eventName) {
		Log.i("tag**","logEvent---"+eventName);
		Context context = EGSDKImpl.getInstance().getContext();
		// Without a context nothing is reported to either service.
		if(context==null){
			return;
		}
		// AppsFlyer receives an empty value map for events without parameters.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		AppsFlyerLib.getInstance().logEvent(EGSDKImpl.getInstance().getContext(),
				eventName, eventValue);
		Fb.getInstance().logEvent(eventName);
	}

	/**
	 * 调用appsflyer上报,及facebook上报, 带参数
	 * 
	 * @param eventName
	 * @param params json格式的参数
	 */
	public void logEvent(String eventName, String params) {
		Context context = EGSDKImpl.getInstance().getContext();
		if(context==null){
			return;
		}
		Map<String, Object> eventValue = new HashMap<String, Object>();
		Bundle fbParams = new Bundle();
		// A null or empty params string is not sent at all. Otherwise the raw string is sent
		// unparsed under the key "params" to both services.
		if(!TextUtils.isEmpty(params)){
			eventValue.put("params",params);
			fbParams.putString("params", params);
		}
		
		AppsFlyerLib.getInstance().logEvent(EGSDKImpl.getInstance().getContext(),
				eventName, eventValue);
		Fb.getInstance().logEvent(eventName,fbParams);
	}


	/**
	 * 充值
	 * @param info
	 * @param callback
	 */
	public void pay(Map<String,String> info, final PayCallback callback){

		EGSDKImpl.getInstance().pay(info, callback);
	}
	
	/**
	 * 上传游戏角色信息
	 * @param roleMessage
	 */
	public void setRoleMessage(Map<String,String> roleMessage){
		EGSDKImpl.getInstance().setRoleMessage(roleMessage);
	}

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public interface GoogleSubsCallback {
		void onGoogleSubsCallback(int code);
	}
	/**
	 * 获取google订阅商品列表
	 * 
	 * @param callback
	 */
	public void getGoogleSubs(GoogleSubsCallback callback) {
		EGSDKImpl.getInstance().getGoogleSubs(callback);
	}

	public void connectGoogle() {
		EGSDKImpl.getInstance().connectGoogle();
	}

	/**
	 * 显示google成就框
	 */
	public void doShowAchievements() {
		EGSDKImpl.getInstance().doShowAchievements();
	}

	/**
	 * 成就解锁
	 * @param achievementId
	 */
	public void achievementUnlock(String achievementId) {
		EGSDKImpl.getInstance().achievementUnlock(achievementId);
	}

	public void openUCenter() {
		EGSDKImpl.getInstance().floatOpenItemUCenter();
	}

	public void setActivity(Activity activity) {
		EGSDKImpl.getInstance().setActivity(activity);
	}

	public interface VersionCallback {
		void oncallbackback(int resultCode, String inCountry, String url, String versionId);
		void oncallError(int resultCode, String msg);
	}
	public void getVersionUrl(String versionKey, String version, VersionCallback callback){
		// TreeMap keeps the request parameters in key order.
		TreeMap<String,String> params = new TreeMap<>();
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		params.put("version_key", versionKey);
		params.put("client_version", version);
        NetWorkMgr.getInstance().doReqVersionUrl(EGHttpUtil.Method.POST, "https://api.sdkvendor.example/gameusersdk/user/get_version_url", params, callback);

	}

	public void bindingUser(String bindType,final BindindCallback callback){
		EGSDKImpl.getInstance().bindingUser(bindType,callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EGSDKImpl.getInstance().onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		EGSDKImpl.getInstance().onStart();
	}

	@Override
	public void onResume() {
		EGSDKImpl.getInstance().onResume();
	}

	/**
	 * Pause is not forwarded to the implementation.
	 */
	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {
		EGSDKImpl.getInstance().onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		EGSDKImpl.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EGSDKImpl.getInstance().onActivityResult(requestCode,resultCode,data);
	}

	public void destroy() {
		EGSDKImpl.getInstance().destroy();
	}

}
