/*
 * Keeps one shared manager for the SDK's login, bind and pay flows, along with the result codes
 * those flows report. Each public entry point first stores the caller's callback in a shared
 * field. It then either starts NewMainDialogActivity with an "Action" extra or runs a NetWorkMgr
 * request. Outcomes come back through notifyLoginDone, notifyBindFinalResult and
 * notifyPayFinalResult, which forward to whichever callback was stored last. Two EGPreference
 * values, the auto-login flag and the last login type, decide how login and switchaccount sign in
 * again. Most methods take their Activity from EGSDKImpl.getInstance().getContext(), so that must
 * be able to return a live activity before they run.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.basegameutils.ThirdPayTypeName;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.Map;

public class EGSDKMgr {

	private static EGSDKMgr mInstance = null;
	private static String TAG = "EGSDKMgr";
	/**
	 * Each callback field is overwritten by the method that starts its flow: login, switchaccount,
	 * showLoginView and showLoginEntryView for login, checkIsBind for bind, and preparePay for
	 * pay. A newer flow therefore replaces the earlier receiver, and the notify methods skip
	 * delivery while the field is null.
	 */
	public EGSDK.LoginCallback mLoginCallback;
	public EGSDK.BindindCallback mBindCallback;
	public EGSDK.PayCallback mPayCallback;
	/**
	 * preparePay stores the caller's map here before validating it, so even a map that fails the
	 * check is kept.
	 */
	public Map<String,String> mPayInfo;
	/**
	 * destroy, showLoginView and doLogout set this to null, and getUserInfo returns it.
	 * checkIsBind reads the user from EGSDKImpl instead.
	 */
	public EGSDK.UserInfo mUserInfo;
	/**
	 * Starts as an empty string and is read and written only through getPaymentType and
	 * setPaymentType.
	 */
	private String paymentType="";
	//--------------------------------------------------------------------------------------------
	public static final int CODE_LOGIN_SUCCESS = 0;
	/**
	 * The value 0 is shared by CODE_LOGIN_SUCCESS, CODE_PAY_SUCCESS, CODE_BIND_EG_SUCCESS and
	 * OPERATOR_SUCCESS, so a code's meaning depends on which callback or request carries it.
	 */
	public static final int CODE_LOGIN_CANCEL = 1;
	public static final int CODE_LOGIN_FAIL = 2;
	public static final int CODE_LOGOUT = 3;

	//--------------------------------------------------------------------------------------------
	public static final int CODE_PAY_SUCCESS = 0;
	public static final int CODE_PAY_CANCEL	= 1;
	public static final int CODE_PAY_FAIL = 2;

	//--------------------------------------------------------------------------------------------
	public static final int CODE_BIND_EG_SUCCESS = 0;
	public static final int CODE_BIND_CANCEL	= 1;
	public static final int CODE_BIND_FAIL = 2;
	/**
	 * checkIsBind sends CODE_BIND_EG_SUCCESS (0) when the account is already bound and
	 * CODE_BIND_EMAIL_SUCCESS (3) when the server reports the email is already bound.
	 */
	public static final int CODE_BIND_EMAIL_SUCCESS= 3;

	//--------------------------------------------------------------------------------------------
	public static final int CACHE_ERROR = 5001;

	//--------------------------------------------------------------------------------------------
	// --------------- 服务器与联运应用 -------------
	public static final int SERVER_ERROR = -1;           // 服务器错误

	public static final int NETWORK_ERROR = -3;      // 网络连接异常

	public static final int PARAM_ERROR = -2;            // 参数缺失

	// --------------- 渠道登录 --------------------
	public static final int LONGIN_PARAM_ERROR = 20001;   // 登录参数缺失

	// --------------- 签名校验 ---------------
	public static final int ACCESSTOKEN_ERROR = 3000;     // 会话令牌校验失败

	public static final int SIGN_ERROR = 3001;            // 签名校验错误

	// --------------- 账号服务、平台管理功能 --------------
	public static final int OPERATOR_SUCCESS = 0;         // 账号注册、登录等操作成功

	public static final int NO_SUCH_APPINFO = 4008;       // 不存在此应用定义

	public static final int NOT_BIND_PHONENUMBER = 2014;  // 没有绑定手机号

	/**
	 * checkIsBind branches on NOT_BIND_EMAIL (2016) and NOT_BIND_EGACCOUNT (2010). Any other
	 * failure code is turned into a toast through StateCodeUtil.
	 */
	public static final int NOT_BIND_EMAIL = 2016;        // 没有绑定邮箱

	public static final int CHECK_SIGN_ERROR = 4007;      // 签名校验错误

	public static final int USER_NO_EXISTS_ERROR = 2002;  // 用户不存在

	public static final int ADD_EG_POINT_ERROR = 4005;    // 添加钻石失败

	public static final int ALEADY_EXISTED = 2003;        // 用户已存在

	public static final int USERNAME_ALEADY_EXISTED = 2004; // 用户名已存在

	public static final int PHONENUM_ALEADY_EXISTED = 2005; // 手机号已存在

	public static final int EMAIL_ALEADY_EXISTED = 2006;  // 邮箱已存在

	/**
	 * When a saved-account login returns PASSWORD_ERROR, the stored default password is deleted.
	 */
	public static final int PASSWORD_ERROR = 2007;        // 密码错误

	public static final int NO_SUCH_ORDER = 4001;         // 指定订单不存在

	public static final int USER_TYPE_ERROR = 2008;       // 用户类型错误

	public static final int ALREADY_BINDED = 2009;        // 渠道账号已经绑定了

	public static final int NOT_BIND_EGACCOUNT = 2010;    // 没有绑定易游帐号

	public static final int BIND_KEY_ERROR = 2011;        // 找回密码链接无效

	public static final int ORDER_TYPE_ERROR = 4000;      // 错误的订单类型

	public static final int ORDER_STATUS_ERROR = 4002;    // 不是指定的订单状态

	public static final int BIND_CODE_ERROR = 2012;       // 找回密码验证无效错误

	public static final int BIND_CODE_EXPIRY = 2013;      // 找回密码验证过期了

	public static final int CODE_TYPE_ERROR = 6003;       // 找回密码验证类型错误

	public static final int STATUS_CHANGE_ERROR = 4004;   // 订单状态变化错误

	public static final int PHONE_CODE_ERROR = 6001;      // 手机验证码错误

	public static final int EG_NOT_ENOUGH = 4003;         // 钻石不足

	public static final int UNSURPPORTED_CURRENCY = 4006; // 不支持的钻石类型

	public static final int GOOGLE_VERIFY_ERROR = 4010;   // Google验证失败

	public static final int NO_SUCH_RECORD = 4015;        // 没有此交易记录

	public static final int PHONE_CODE_ERROR_WIFI = 30001;// 手机验证码出错

	public static final int REGISTER_PHONENUM_REPEAT_ERROR = 30002;// 手机号重复注册错误

	public static final int GOODS_PAY_FAIL	= 4012;

	public static final int PRICE_ERROR = 4016;

	public static final int APPID_EMPTY_ERROR = 7002;

	public static final int PLATFORMID_EMPTY_ERROR = 7003;

	public static final int SEND_PHONE_CODE_ERROR = 6002;

	public static final int SEND_CODE_OVER_LIMIT = 6005;

	public static final int INTERFACE_IS_NOT_ALLOW = 7001;// 该接口不允许调用

	public static final int GOODS_PRICE_NOT_SET = 4017;

	public static final int GOODS_PRICE_NOT_EQUALS = 4018;

	public static final int EMAIL_ERRRO = 2017;

	public static final int PHONE_LOGIN_LOCK_NATIONAL_CODE = 2018;

	public static final int PHONE_NUMBER_ERROR = 2015;

	/**
	 * Provider ids use the 100xx range and are visible only to this package and to subclasses.
	 */
	protected static final int PAY_PROVIDER_FORTUMO = 10001;
	protected static final int PAY_PROVIDER_UPAY = 10013;
	protected static final int PAY_PROVIDER_BLUEPAY = 10005;
	protected static final int PAY_PROVIDER_MIMOPAY = 10010;
	protected static final int PAY_PROVIDER_MOL = 10003;
	protected static final int PAY_PROVIDER_MYCARD = 10015;
	
	
	/**第三方支付方式**/
	public ArrayList<ThirdPayTypeName> paylist;
	
	
	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards, so
	 * every field below lives as long as the process.
	 */
	public static EGSDKMgr getInstance() {

		if (mInstance == null) {
			mInstance = new EGSDKMgr();
		}

		return mInstance;
	}

	/**
	 * Clears only the user. The callbacks, pay info and payment type keep their values.
	 */
	public void destroy() {
		mUserInfo = null;
	}

	public EGSDK.UserInfo getUserInfo() {
		return mUserInfo;
	}
	public void setPaymentType(String pType)
	{
		paymentType=pType;
	}
	public String getPaymentType()
	{
		return paymentType;
	}
	
	
	/**
	 * Stores the bind callback first, so any screen this opens can later report through
	 * notifyBindFinalResult.
	 */
	public void checkIsBind(final String action, EGSDK.BindindCallback bindCallback) {
		this.mBindCallback = bindCallback;
		final EGSDK.UserInfo mInfo = EGSDKImpl.getInstance().getUserInfo();
		final Activity context = EGSDKImpl.getInstance().getContext();
		// The account branch runs when action is a suffix of "bindAccount", such as "bindAccount"
		// itself. Any other action goes to the email check.
		if ("bindAccount".endsWith(action)) {
			// Uses the local accountBound flag with no network call. A bound account is reported
			// as success right away, and an unbound one opens the account binding screen.
			if (mInfo.accountBound) {
				notifyBindFinalResult(EGSDKMgr.CODE_BIND_EG_SUCCESS, mInfo);
			} else {
					EGSDKMgr.getInstance().showBindEGAccount();
			}
		} else {
			// Asks the server about email binding. The callback maps the returned state code to a
			// report, a screen or a toast.
			NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {
				
				@Override
				public void onResult(int nStateCode, NetWorkMgr.NetworkResult networkResult) {
					if (nStateCode == OPERATOR_SUCCESS) {
						// Sets emailBound on the UserInfo object held by EGSDKImpl before
						// reporting, so later reads of that object see the binding.
						mInfo.emailBound = true;
						notifyBindFinalResult(CODE_BIND_EMAIL_SUCCESS,mInfo);
					} else if(nStateCode == NOT_BIND_EMAIL) {
						EGSDKMgr.getInstance().showBindEmail();
					} else if (nStateCode == NOT_BIND_EGACCOUNT) {
						// The message is looked up by resource name at runtime. Email binding
						// needs a bound account, so the account binding screen opens next.
						UiUtil.showToast(context,context.getResources().getString( context.getResources().getIdentifier("eg_new_account_binding_email_no_acc", "string", context.getPackageName())));
						//先进行账号绑定
						EGSDKMgr.getInstance().showBindEGAccount();
					}else {
						
						UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, nStateCode));
					}
				}
			});
		}
		
	}
	/**
	 * Decides from local flags only. If the account is bound but the email is not, it opens the
	 * email screen. If the account is unbound, it shows a toast and then opens the account screen.
	 * If both are bound, it does nothing.
	 */
	private void isBindEmail(EGSDK.UserInfo info, Activity activity,int code) {

		if (!info.emailBound && info.accountBound) {  //如果邮箱没有绑定且账号绑定了直接进行邮箱绑定
			//跳转到邮箱绑定页面
			getInstance().showBindEmail();
		} else if (!info.accountBound) {//如果账号没有绑定，进行账号绑定
			//先进行账号的绑定
			UiUtil.showToast(	activity,activity.getResources().getString( activity.getResources().getIdentifier("eg_new_account_binding_email_no_acc", "string", activity.getPackageName())));
			//跳转到账号绑定页面
			getInstance().showBindEGAccount();

		}
	}
	/**
	 * Returns 0 when nothing has been saved yet, so a first run takes the saved-account branch in
	 * login and switchaccount.
	 */
	public int getLastLoginType() {
		return EGPreference.readInt(
				EGSDKImpl.getInstance().getContext(),
				EGPreference.EG_PREF_LOGIN_TYPE, 0);
	}

	public void setLastLoginType(int type) {

		// Only the values 0, 1 and 2 are persisted. For example, calling this with 3 returns
		// without touching the stored value.
		if (type < 0 || type > 2) {
			return;
		}

		EGPreference.saveInt(EGSDKImpl.getInstance().getContext(),
				EGPreference.EG_PREF_LOGIN_TYPE, type);

	}

	/**
	 * setAutoLogin stores the flag as the int 1 or 0, so only a stored 1 counts as enabled.
	 */
	public boolean isAutoLogin() {
		return EGPreference.readInt(EGSDKImpl.getInstance().getContext(),
				EGPreference.EG_PREF_LOGIN_DIRECTLY, 0) == 1;

	}

	public void setAutoLogin(Context context, boolean autoLogin) {
		EGUtil.log(TAG, "setAutoLogin " + autoLogin);
		EGPreference.saveInt(context, EGPreference.EG_PREF_LOGIN_DIRECTLY,
				autoLogin ? 1 : 0);
	}
	
	/**
	 * Each show* launcher below starts NewMainDialogActivity from the host activity and differs
	 * only in the "Action" string it puts on the intent.
	 */
	public void showLoginEntryView(EGSDK.LoginCallback callback) {
		EGPreference.readString(EGSDKImpl.getInstance()
				.getContext(), EGPreference.EG_SDK_ISFIRST);
		mLoginCallback = callback;
		Context context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "Loginentry");
		context.startActivity(it);
	}
	/**
	 * Clears the current user and turns auto-login off before opening the login screen. Within
	 * this class, only a successful saved-account login turns the flag back on.
	 */
	public void showLoginView(EGSDK.LoginCallback callback) {
		mLoginCallback = callback;
		
		mUserInfo=null;
		
		getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
		Context context = EGSDKImpl.getInstance().getContext();
		
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "Login");
		context.startActivity(it);
		
	}

	public void showBindEGAccount() {
		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "BindAccount");
		context.startActivity(it);
	}

	public void showBindEmail() {
		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "BindEmail");
		context.startActivity(it);
	}
	/**
	 * Passes the code straight through, for example CODE_PAY_FAIL (2) from preparePay. It does
	 * nothing while no pay callback is stored.
	 */
	public void notifyPayFinalResult(int code) {
		EGUtil.log(TAG, "notifyPayFinalResult:" + code);

		if (mPayCallback != null) {
			mPayCallback.onPayResult(code);
		}
	}
	public void showRechargePayway() {

		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "Recharge");
		context.startActivity(it);
	}

	/**
	 * All five keys must be non-empty: goodsId, goodsName, server_id, role_id and pay_description.
	 * If any one is missing or empty, the result is CODE_PAY_FAIL. A null map throws
	 * NullPointerException at the first get.
	 */
	private int checkAndEnsureGGPayInfo(Map<String,String> payInfo) {

		String goodsId = payInfo.get("goodsId");
		String goodsName = payInfo.get("goodsName");
		String serverid = payInfo.get("server_id");
		String roleid = payInfo.get("role_id");
		String price = payInfo.get("pay_description");
		if (TextUtils.isEmpty(price)||TextUtils.isEmpty(serverid) || TextUtils.isEmpty(roleid)
				||TextUtils.isEmpty(goodsName)||TextUtils.isEmpty(goodsId)) {
		
			return EGSDKMgr.CODE_PAY_FAIL;
		}
		return EGSDKMgr.OPERATOR_SUCCESS;
	}

	/**
	 * Stores the map and the callback before validating, so a failure can still reach the
	 * callback. For example, a map without role_id makes the callback receive 2 and the method
	 * return 2.
	 */
	public int preparePay(Map<String, String> payInfo,
			EGSDK.PayCallback callback) {
		mPayInfo = payInfo;
		mPayCallback = callback;

		int nCode = checkAndEnsureGGPayInfo(payInfo);

		// Only a failure notifies here. A return of 0 leaves the final pay report to later steps.
		if (nCode != EGSDKMgr.OPERATOR_SUCCESS) {
			notifyPayFinalResult(nCode);
		}
		return nCode;
	}
	public void showEGPointEnoughPayway() {

		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "EGPointEnoughPay");
		context.startActivity(it);
	}

	public void showEGPointEnoughPayway(Map<String, String> payInfo,
			EGSDK.PayCallback callback) {

		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "EGPointEnoughPay");
		context.startActivity(it);
	}
	public void showChoosePayway(Map<String, String> payInfo,
			EGSDK.PayCallback callback) {

		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "paythirdone");
		context.startActivity(it);
	}

	public void showBandingPayway(Map<String, String> payInfo,
			EGSDK.PayCallback callback) {

		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "Banding");
		context.startActivity(it);
	}

	/**
	 * When the "thirdpay" param reads "yes", the running NewMainDialogActivity switches to its
	 * "GooglePay" fragment instead of starting a new activity. Any other value, including the
	 * default "no", reports CODE_PAY_CANCEL and finishes the given activity.
	 */
	public void showPayviewByBack(Activity context) {
		String pay_status = EGUtil.getParam(context, "thirdpay", "no");
		if (pay_status.equals("yes")) {
			NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
		} else {
			if (EGSDKMgr.getInstance().mPayCallback != null) {

				EGSDKMgr.getInstance().mPayCallback
						.onPayResult(EGSDKMgr.CODE_PAY_CANCEL);
			}
			context.finish();
		}

	}

	public void showBindTips() {
		Activity context = EGSDKImpl.getInstance().getContext();
		Intent it = new Intent(context, NewMainDialogActivity.class);
		it.putExtra("Action", "BindTips");
		context.startActivity(it);
	}
		/**
		 * Shows a toast only for CODE_LOGIN_SUCCESS. Every other code returns without touching the
		 * user.
		 */
		public void showWelcome(int resultCode, EGSDK.UserInfo user) {
			if (EGSDKMgr.CODE_LOGIN_SUCCESS == resultCode) {
				Activity context = EGSDKImpl.getInstance().getContext();
				String name = null;
		
				// The display name is chosen in this order: account, then thirdNickName, then the
				// guest string. For example, with a null account and a set nickname, the toast
				// reads "nickname , " followed by the welcome text.
				if (user.account != null) {
					name = user.account;
				} else if (user.thirdNickName != null) {
					name = user.thirdNickName;
				} else {
					name = context.getString(context.getResources()
							.getIdentifier("eg_string_user_guest", "string",
									context.getPackageName()));
				}
		
				// The welcome-new and welcome-back resource ids are resolved by name, and
				// user.isnew picks between them.
				int ID_EG_STRING_WELCOME_NEW = context.getResources()
						.getIdentifier("eg_string_welcome_new", "string",
								context.getPackageName());
				int ID_EG_STRING_WELCOME_BACK = context
						.getResources()
						.getIdentifier("eg_string_welcome_back", "string",
								context.getPackageName());
		
				String guestSuggest = "";
				// For a user whose account is not bound, a guest suggestion is appended on a new
				// line.
				if (!user.accountBound) {
					guestSuggest = " \n "
							+ context.getString(context.getResources()
									.getIdentifier("eg_string_user_guest_suggest",
											"string", context.getPackageName()));
				}
		
				UiUtil.showToast(
						context,
						name
								+ " , "
								+ context.getResources().getString(
										user.isnew ? ID_EG_STRING_WELCOME_NEW
												: ID_EG_STRING_WELCOME_BACK)
								+ guestSuggest);
			}
		}

	/**
	 * Clears the user and then reports CODE_LOGOUT (3) with a null user to the stored login
	 * callback, if there is one.
	 */
	public void doLogout() {

		mUserInfo = null;

		if (mLoginCallback != null) {

			mLoginCallback.onLoginResult(EGSDKMgr.CODE_LOGOUT, null);

		}

	}

	/**
	 * Replaces the login callback and then picks a sign-in path from the stored preferences. With
	 * auto-login off, it opens the login entry screen.
	 */
	public void switchaccount(EGSDK.LoginCallback callback)
	{
		EGUtil.log(TAG, "switchaccount");
		mLoginCallback=callback;
		Activity activity = EGSDKImpl.getInstance().getContext();
         
		boolean autologin= isAutoLogin();
		if (!autologin) {
			EGUtil.log(TAG, "not ------isAutoLogin");
			showLoginEntryView(callback);
			return;
		}
		int lastLogin=getLastLoginType(); 
		if(lastLogin==0){
			// lastLogin 0 replays the default saved account through NetWorkMgr.doLogin.
			AccountMgr.Account account = AccountMgr.getInstance(EGSDKImpl.getInstance().getContext()).getDefault();
			// With no saved account, auto-login is turned off and the method returns without
			// calling back or showing a screen.
			if(account==null){
				getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
				return;
			}
			NetWorkMgr.getInstance().doLogin(account.account,account.new_pwd,account.old_pwd,account.type,new EGSDK.LoginCallback() {
				
				@Override
				public void onLoginResult(int code, EGSDK.UserInfo info) {
					// The auto-login flag follows the outcome: it is true after a success and
					// false after any other code.
					if(code!=EGSDKMgr.CODE_LOGIN_SUCCESS)
					{
						EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
					}else{
						EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), true);
					}
					// Removing the stored password stops the next auto-login from resending the
					// credentials the server rejected.
					if(code==EGSDKMgr.PASSWORD_ERROR)
					{
						AccountMgr.getInstance(EGSDKImpl.getInstance().getContext()).delDefaultPwd();
					}
					notifyLoginDone(code, info);
				}
			});
		
		}else if(lastLogin==1){
			// lastLogin 1 runs a fast device login. lastLogin 2 first dismisses the loading
			// indicator on the activity and then calls loginFastFb.
			EGSDKImpl.getInstance().loginFastDevice();
		}else if(lastLogin==2){
			UiUtil.dissmissLoading(activity);
			EGSDKImpl.getInstance().loginFastFb();
		}else{
			// Any stored value other than 0, 1 or 2 falls back to the login entry screen.
			showLoginEntryView(callback);
		}
	}
	/**
	 * Follows the same branches as switchaccount, except that with auto-login off it goes straight
	 * to a fast device login with no screen.
	 */
	public void login(EGSDK.LoginCallback callback) {
		EGUtil.log(TAG, "login");
		mLoginCallback=callback;
		Activity activity = EGSDKImpl.getInstance().getContext();
        
		boolean autologin= isAutoLogin();
		if (!autologin) {
			EGSDKImpl.getInstance().loginFastDevice();
			return;
		}
		int lastLogin=getLastLoginType(); 
		if(lastLogin==0){
			AccountMgr.Account account = AccountMgr.getInstance(EGSDKImpl.getInstance().getContext()).getDefault();
			if(account==null){
				getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
				return;
			}
			NetWorkMgr.getInstance().doLogin(account.account,account.new_pwd,account.old_pwd,account.type,new EGSDK.LoginCallback() {
					
					@Override
					public void onLoginResult(int code, EGSDK.UserInfo info) {
						if(code!=EGSDKMgr.CODE_LOGIN_SUCCESS)
						{
							EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
						}else{
							EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), true);
						}
						if(code==EGSDKMgr.PASSWORD_ERROR)
						{
							AccountMgr.getInstance(EGSDKImpl.getInstance().getContext()).delDefaultPwd();
						}
						notifyLoginDone(code, info);
					}
				});
	    
			}else if(lastLogin==1){
				EGSDKImpl.getInstance().loginFastDevice();
			}else if(lastLogin==2){
				UiUtil.dissmissLoading(activity);
				EGSDKImpl.getInstance().loginFastFb();
			}else{
				showLoginEntryView(callback);
			}
	}

	/**
	 * Login screens report through the same path as the network logins, so every route ends in
	 * notifyLoginDone.
	 */
	public void onUiLoginDone(int resultCode, EGSDK.UserInfo user) {
		
		EGUtil.log(TAG, "onUiLoginDone");
		notifyLoginDone(resultCode, user); 
	}
	/**
	 * On any non-success code, EGSDKImpl.login() runs first. The stored callback then receives the
	 * code either way.
	 */
	public void notifyLoginDone(int resultCode, EGSDK.UserInfo user) {

		EGUtil.log(TAG, "notifyLoginDone code = " + resultCode);
		if(resultCode != CODE_LOGIN_SUCCESS){
			EGSDKImpl.getInstance().login();
		}
		if (mLoginCallback != null) {

			mLoginCallback.onLoginResult(resultCode, user);

		}

	}
	/**
	 * Forwards codes such as CODE_BIND_EG_SUCCESS (0) or CODE_BIND_EMAIL_SUCCESS (3) to the bind
	 * callback stored by checkIsBind. It does nothing while that callback is null.
	 */
	public void notifyBindFinalResult(int code,EGSDK.UserInfo userinfo) {
		EGUtil.log(TAG, "notifyBindFinalResult:" + code);
		
		if (mBindCallback != null) {

			mBindCallback.onBindResult(code, userinfo);	
		}
	}
}
