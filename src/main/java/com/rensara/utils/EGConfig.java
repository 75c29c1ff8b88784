/*
 * Compile-time constants for the SDK: a version label, the endpoint addresses of the user and
 * payment services, and a set of event tag strings. The class holds no state and no logic.
 */
package com.rensara.utils;

public class EGConfig {
	public static final String sdk_version = "V2.6.4.3";

	/**
	 * The user-service endpoints sit under the gameusersdk path of the host in EG_HOST_URL. Each
	 * is written as a full literal rather than built from that constant, so moving the host means
	 * editing every line.
	 */
	public static final String GET_VERSION_URL = "https://api.gamesdk.example/gameusersdk/user/get_version_url";
	/**
	 * The payment endpoints sit under the gamepaysdk path, most of them below its pay/sdk
	 * sub-path.
	 */
	public static final String HOST_EGPOINT_QUERY_URL = "https://api.gamesdk.example/gamepaysdk/pay/sdk/get_egpoint";
	public static final String HOST_GET_THIRD_PAY_USER = "https://api.gamesdk.example/gamepaysdk/pre_pay_v3";
	public static final String HOST_GET_GOOGLE_KEY_URL = "https://api.gamesdk.example/gamepaysdk/pay/sdk/google_key/get";
	public static final String HOST_GET_GOOGLE_ORDERID_URL = "https://api.gamesdk.example/gamepaysdk/google/purchase_order/create";
	public static final String GOOGLE_EG_NOTIFY = "https://api.gamesdk.example/gamepaysdk/google/v3/google_pay";
	public static final String HOST_RECHARGE_ORDERID_URL = "https://api.gamesdk.example/gamepaysdk/pay/sdk/recharge_order/create";
	public static final String HOST_RESUME_EGPOINT_URL = "https://api.gamesdk.example/gamepaysdk/pay/sdk/purchase_order/eg_pay";
	public static final String HOST_THIRD_PAY_MYCARD_GET_AUTHCODE = "https://api.gamesdk.example/gamepaysdk/pay/sdk/mycard/authcode";
	public static final String HOST_THIRD_PAY_MYCARD_SDKCALL = "https://api.gamesdk.example/gamepaysdk/pay/sdk/mycard/sdkcall";
	/**
	 * This is the user-service base path alone. HOSET_PAY_URL below is the matching payment base
	 * path.
	 */
	public static final String LOGIN_HOST_URL = "https://api.gamesdk.example/gameusersdk";
	public static final String LOGIN_HOST_LOGIN_URL = "https://api.gamesdk.example/gameusersdk/user/login";
	public static final String LOGIN_HOST_REG_URL = "https://api.gamesdk.example/gameusersdk/user/regist";
	public static final String LOGIN_HOST_FAST_LOGIN_URL = "https://api.gamesdk.example/gameusersdk/user/fast_login";
	public static final String LOGIN_HOST_BINDING_REGIST = "https://api.gamesdk.example/gameusersdk/user/regist_bind";
	public static final String HOST_GET_EMAIL_URL = "https://api.gamesdk.example/gameusersdk/email/get";
	public static final String HOST_BIND_EMAIL_URL = "https://api.gamesdk.example/gameusersdk/email/bind";
	public static final String LOGIN_HOST_CHECK_YANZMA_URL = "https://api.gamesdk.example/gameusersdk/user/check_code";
	public static final String LOGIN_HOST_GET_YANZMA_URL = "https://api.gamesdk.example/gameusersdk/code/get_code";
	public static final String LOGIN_HOST_PHONE_CHG_PWD_URL = "https://api.gamesdk.example/gameusersdk/user/phonenum_reset_password";
	public static final String LOGIN_HOST_EMAIL_FIND_PWD_URL = "https://api.gamesdk.example/gameusersdk/user/email_reset_password";
	/**
	 * Unlike the neighbouring entries, this one points at the center host rather than the API
	 * host.
	 */
	public static final String HOST_LOGIN_SERVICE = "https://center.gamesdk.example/html";
	public static final String UPDATE_REFERRER_LIST = "https://api.gamesdk.example/gameusersdk/user/update_referrer_list";;
	public static final String INSTALL_REFERRER_LIST =  "https://api.gamesdk.example/gameusersdk/user/install_referrer_list";
	public static final String HOST_OLCFG_URL = "https://api.gamesdk.example/gameusersdk/param/confirm";
	public static final String HOST_GET_ORDERID_URL = "https://api.gamesdk.example/gamepaysdk/purchase_order/create";
	public static final String HOST_GET_PRICE_URL = "https://api.gamesdk.example/gamepaysdk/pay/sdk/good/price";
	public static final String HOSET_PAY_URL = "https://api.gamesdk.example/gamepaysdk";
	public static final String EG_HOST_URL = "https://api.gamesdk.example";




	/**
	 * Each event tag is a numeric prefix, an underscore and an event name. Several login tags
	 * share the same prefix and differ only by name.
	 */
	public static final String sdk_start = "1.2.1_sdk_start";
	public static final String sdk_login_success = "1.2.2_sdk_login_success";
	public static final String startDeviceLogin = "2.2_startDeviceLogin";
	public static final String startFbLogin = "2.2_startFbLogin";
	public static final String startGoogleLogin = "2.2_startGoogleLogin";
	public static final String deviceLoginSuccess = "2.2_deviceLoginSuccess";
	public static final String egFbLoginSuccess ="2.2_egFbLoginSuccess";
	public static final String egGoogleLoginSuccess = "2.2_egGoogleLoginSuccess";
	public static final String fbLoginSuccess = "2.2_fbLoginSuccess";
	public static final String googleLoginSuccess = "2.2_googleLoginSuccess";
	public static final String egLoginSuccess = "2.2_egLoginSuccess";
	public static final String showFastLoginPage = "2.2_showFastLoginPage";



	/**
	 * The two center URLs below are concatenated from this constant. Because all of them are
	 * static final constant expressions, Java inlines their values into the classes that use them,
	 * so a change here needs those classes recompiled too.
	 */
	public static final String EG_HOST_CENTER_MAIN_URL = "https://center.gamesdk.example";
	public static final String CENTER_HOST_H5_PAY_URL = EG_HOST_CENTER_MAIN_URL + "/recharge/index";
	public static final String CENTER_HOST_USER_CENTER_URL = EG_HOST_CENTER_MAIN_URL + "/user";
}
