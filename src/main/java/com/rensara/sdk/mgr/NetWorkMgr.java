/*
 * Sends the SDK's account, referral and payment requests to a remote HTTP service and hands the
 * parsed replies back through callbacks. Most methods follow one pattern: build a String map from
 * the shared EGSDKImpl singleton (app id, CHANNEL_ID, device id, current user), add a "sign" entry
 * computed by EGUtil.getMd5Sign over the fields already in the map, send it by POST or GET inside
 * a Runnable given to EGTurAsyncTask.runAsyncParallel or a new Thread, parse the body with an
 * EGParserJson routine, and report through EGNetCallBack or an EGSDK callback. Login and register
 * replies write the shared user slot EGSDKMgr.mUserInfo, and the payment calls read order fields
 * from EGSDKMgr.mPayInfo, so that map must be filled before they run. handleGGPayByServer and
 * initPaymentParams are the exceptions: they do their work on the calling thread and return or
 * assign directly.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; getInstance creates one shared object on first call, and all state it
 * touches lives in the static fields below or in EGSDKImpl, EGSDKMgr, PayConfig and preferences.
 */
public class NetWorkMgr {
    private static NetWorkMgr mInstance = null;
    /**
     * Last EG point balance from doRequestEGPoint; it holds "-100" until a query returns code 0,
     * and only such a reply overwrites it.
     */
    public static String egpoint = "-100";
    private static String TAG = "NetWorkMgr";
    /**
     * Values sent as third_type by doFastRegister: DeviceLogin from loginFastDeviceInternal,
     * FBLogin from loginFastFbInternal.
     */
    private static String DeviceLogin = "1";
    private static String FBLogin = "2";

    public static NetWorkMgr getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkMgr();
        }
        return mInstance;
    }

    /**
     * Fixed messages for NetworkResult: index 0 goes with networkErr, index 1 with serverErr.
     */
    private static String[] reasons = new String[]{"please check your network", "server is error"};

    /**
     * Reply carrier passed to EGNetCallBack. code starts as EGSDKMgr.NETWORK_ERROR, so a result
     * whose code a parser never sets reads as a network failure; result holds either the server
     * payload text or one of the reasons messages.
     */
    public static class NetworkResult {
        public int code = EGSDKMgr.NETWORK_ERROR;
        public String result;

        public void networkErr() {
            code = EGSDKMgr.NETWORK_ERROR;
            result = reasons[0];
        }

        public void serverErr() {
            code = EGSDKMgr.SERVER_ERROR;
            result = reasons[1];
        }
    }

    /**
     * Reports install-referrer data once, on a new thread, and gives nothing back to the caller. A
     * null context returns before the thread starts. The only lasting effect is the
     * "first_install" = "true" preference written on a code 0 reply; an empty body, a non-zero
     * code or unparseable JSON leave the preference as it was.
     */
    public void install_referrer_list(final Activity context, final String referrer_date, final long referrer_click_time, final long refferrer_install_time, final int referrer_lanunched) {

        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                params.put("client", "android");
                // Model and OS release are joined with a comma into one field, e.g. "Pixel 7,14".
                params.put("phone_model", android.os.Build.MODEL+","+Build.VERSION.RELEASE);
                params.put("referrer_date", referrer_date);
                params.put("referrer_click_time", referrer_click_time+"");
                params.put("refferrer_install_time", refferrer_install_time+"");
                params.put("referrer_lanunched", referrer_lanunched+"");
                params.put("device_code", EGUtil.get_device_code(context));

                String deviceId = EGUtil.getDeviceId(context);
                // An empty or null device id is replaced by "no" so the field is present and
                // included in the sign.
                params.put("device_id", (TextUtils.isEmpty(deviceId) ? "no" : deviceId));
                // The sign covers only the fields put before this line, which is why it is
                // computed after the map is complete and added last; every request in this class
                // keeps that order.
                String signString = EGUtil.getMd5Sign(params);
                params.put("sign", signString);

                String result = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/user/install_referrer_list", params, "UTF-8");
                Log.i("TAG**", "https://api.sdkhost.example/gameusersdk/user/install_referrer_list-----result---" + result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 when "code" is absent, so a JSON reply with no code field is
                    // treated as success here.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // The preference is written through EGSDKImpl's context rather than the
                        // context argument, so EGSDKImpl must hold a context by the time the reply
                        // arrives.
                        EGPreference.saveByPref(EGSDKImpl.getInstance().getContext(), "first_install", "true", EGPreference.SAVE_ORDER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("TAG**", "JSONException----" + e.toString());
                }
            }
        }).start();

    }
    /**
     * Sends device_code and uid on a new thread so the server can tie the earlier referrer record
     * to this user; the reply is only logged. The surrounding try covers only creating and
     * starting the thread, not anything thrown inside run.
     */
    public void upload_referrer_list(final Activity context,final String uid) {

        if (context == null) {
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("device_code", EGUtil.get_device_code(context));
                    params.put("uid", uid);
                    String signString = EGUtil.getMd5Sign(params);
                    params.put("sign", signString);
                    String result = EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/user/update_referrer_list", params, "UTF-8");
                    Log.i("TAG**", "https://api.sdkhost.example/gameusersdk/user/update_referrer_list-----result---" + result);
                }
            }).start();
        }catch (Exception e){

        }

    }

    /**
     * In every call made from this class, code is the same value as obj.code.
     */
    public interface EGNetCallBack {
        public void onResult(int code, NetworkResult obj);
    }

    /**
     * Receives whatever EGHttpUtil.getBitmapforUrl produced, passed on without any check.
     */
    public interface EGImageCallBack {
        public void onResult(Bitmap obj);
    }

    /**
     * Generic request helper. GET turns params into a query URL with pingGetUrl and parses with
     * parserGetResultforPaypal; POST sends params as a body and parses with parserPostJson. No
     * sign is added here, so any sign field must already be in params. A method other than GET or
     * POST leaves obj null, and the callback is then skipped.
     */
    public void doReqForEGNetCallWithDeviceId(final EGHttpUtil.Method method, final String url, final Map<String, String> params, final EGNetCallBack callback,final boolean bindDeviceId) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                String result = null;
                NetworkResult obj = null;
                if (method == EGHttpUtil.Method.GET) {
                    String getUrl = EGHttpUtil.pingGetUrl(url,params);
                    EGUtil.log(TAG,"url:-----------"+getUrl);
                    result = EGHttpUtil.get(getUrl);
                    obj = EGParserJson.parserGetResultforPaypal(result);
                } else if (method == EGHttpUtil.Method.POST) {
                    result = EGHttpUtil.doPost(url, params, "UTF-8");
                    obj = EGParserJson.parserPostJson(result);
                }

                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + result);
                // The caller hears nothing when obj is null, so code that waits on this callback
                // has no failure signal in that case.
                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }
    /**
     * Version check. Signs params in place, so the caller's own map gains a "sign" entry. Fetches
     * by GET or POST, and on code "0" passes result.version's in_country, version_url and
     * version_id to oncallbackback with 0. Failures go to oncallError with -1 and a short reason;
     * a method other than GET or POST produces no callback.
     */
    public void doReqVersionUrl(final EGHttpUtil.Method method, final String url, final Map<String, String> params, final EGSDK.VersionCallback callback)
    {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = null;
                if (method == EGHttpUtil.Method.GET) {
                    String getUrl = EGHttpUtil.pingGetUrl(url,params);
                    EGUtil.log(TAG,"url:-----------"+getUrl);
                    result = EGHttpUtil.get(getUrl);
                    NetworkResult obj =EGParserJson.parserGetResultforPaypal(result);

                }
                // A GET body fetched above falls through into this shared block; only POST fetches
                // here.
                if (method == EGHttpUtil.Method.GET || method == EGHttpUtil.Method.POST) {
                    if (method == EGHttpUtil.Method.POST) {
                        result = EGHttpUtil.doPost(url, params, "UTF-8");
                    }

                    // A null or empty body counts as a network failure and ends the task before
                    // any parsing.
                    if(TextUtils.isEmpty(result)) {
                        if (callback != null) {
                            callback.oncallError(-1,"network error");
                        }
                        return ;
                    }

                    try
                    {
                        JSONObject json = new JSONObject(result);
                        // getString throws JSONException when "code" is missing, which lands in
                        // the "json error" branch below.
                        String code = json.getString("code");
                        if(code.equals("0")) {
                            // result.version must carry all three keys; if any is missing,
                            // JSONException is thrown and the caller gets "json error" instead of
                            // the version data.
                            JSONObject subjson = json.getJSONObject("result");
                            JSONObject versionjson = subjson.getJSONObject("version");
                            String in_country = versionjson.getString("in_country");
                            String version_url = versionjson.getString("version_url");
                            String version_id = versionjson.getString("version_id");
                            callback.oncallbackback(0,in_country,version_url,version_id);
                        }
                        else
                        {
                            // On a non-zero code the server's "reason" text is passed on as is; a
                            // reply without "reason" throws and is reported as "json error".
                            String reason = json.getString("reason");
                            if (callback != null) {
                                callback.oncallError(-1,reason);
                            }
                        }
                    }
                    catch(JSONException e)
                    {
                        if (callback != null) {
                            callback.oncallError(-1,"json error");
                        }
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        if (callback != null) {
                            callback.oncallError(-1,"network error");
                        }
                    }
                }
                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + result);
            }
        });
    }
    /**
     * Fetches an image on a background task and hands the bitmap to the callback; no parsing or
     * caching is done here.
     */
    public void dogetImageforUrl(final String url, final EGImageCallBack callback) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = EGHttpUtil.getBitmapforUrl(url);
                EGUtil.log(TAG, "doReqForEGNetCall-------- " + url+"----"+bitmap);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        });
    }

    // 注册
    public void doRegister(final String username, final String password, final EGSDK.LoginCallback callback) {
        // Registers a new account. On code 0 the parsed UserInfo becomes the shared
        // EGSDKMgr.mUserInfo; any other code clears that slot. Either way the callback receives
        // the same code and object. The password is sent exactly as passed in, so any hashing is
        // up to the caller.
        EGUtil.log(TAG, "doRegister .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("platform_id", egsdkImpl.CHANNEL_ID);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/user/regist";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doRegister https://api.sdkhost.example/gameusersdk/user/regist " + result);

                // userInfo is dereferenced without a null check, so parserRegJson must return an
                // object for every input, including a null body from a failed post.
                EGSDK.UserInfo userInfo = EGParserJson.parserRegJson(result);
                if (userInfo.code == 0) {
                    EGSDKMgr.getInstance().mUserInfo = userInfo;
                } else {
                    EGSDKMgr.getInstance().mUserInfo = null;
                }

                if (callback != null) {
                    callback.onLoginResult(userInfo.code, userInfo);
                }
            }
        });
    }

    // 已有账号密码登录
    public void doLogin(final String username, final String new_pwd, final String old_pwd, final String type, final EGSDK.LoginCallback callback) {
        // Logs in with an existing account. new_pwd and old_pwd go out as password and
        // old_password, and type is passed through unchanged. As with doRegister, code 0 stores
        // the user in EGSDKMgr.mUserInfo and any other code clears it.
        EGUtil.log(TAG, "doLogin .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_name", username);
                params.put("password", new_pwd);
                params.put("old_password", old_pwd);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("platform_id", egsdkImpl.CHANNEL_ID);
                params.put("type", type);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/user/login";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doLogin https://api.sdkhost.example/gameusersdk/user/login " + result);

                EGSDK.UserInfo userInfo = EGParserJson.parserLoginJson(result);
                // Marks the result as a non-silent login, unlike doFastRegister, which copies its
                // silent argument.
                userInfo.silent = false;
                if (userInfo.code == 0) {
                    EGSDKMgr.getInstance().mUserInfo = userInfo;
                } else {
                    EGSDKMgr.getInstance().mUserInfo = null;
                }

                if (callback != null) {
                    callback.onLoginResult(userInfo.code, userInfo);
                }
            }
        });
    }

    /**
     * Device or third-party login. third_uid, third_type, third_name and third_password identify
     * the account on the server. When silent is true, the existing EGSDKMgr.mUserInfo is left
     * untouched; when false, it is replaced by this reply whatever its code, failures included.
     */
    public void doFastRegister(final String third_uid, final String third_type, final String third_name, final String third_password, final boolean silent, final EGSDK.LoginCallback callback) {

        EGUtil.log(TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type + " third_name=" + third_name);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("third_uid", third_uid);
                params.put("third_type", third_type);
                params.put("third_name", third_name);
                params.put("third_password", third_password);

                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("platform_id", egsdkImpl.CHANNEL_ID);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("phone_model", EGUtil.getLocalInfo());

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/user/fast_login";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doFastRegister https://api.sdkhost.example/gameusersdk/user/fast_login " + result);

                EGSDK.UserInfo userInfo = EGParserJson.parserFastRegister(result);
                // These fields are set before the code is checked, so even a failed reply carries
                // the third uid, type and silent flag back to the callback.
                userInfo.thirdUid = third_uid;
                userInfo.thirdAccountType = third_type;
                userInfo.silent = silent;

                // Example: loginFastDeviceInternal passes silent=false after clearing mUserInfo,
                // so a failed device login ends with the failed UserInfo stored there rather than
                // null.
                if (!silent) {
                    EGSDKMgr.getInstance().mUserInfo = userInfo;
                }

                if (callback != null) {
                    callback.onLoginResult(userInfo.code, userInfo);
                }
            }
        });
    }


    // 发送验证码
    public void doSendYZM(final String account, final String phone, final String type, final EGNetCallBack callback) {
        // Asks the server to send a code to phone for the given account and type. The phone key
        // here is "phone_number", while doCheckYZM uses "phone_num" and doPhoneChgPwd uses
        // "phonenum". Each endpoint expects its own spelling, and the key is part of the signed
        // data.
        EGUtil.log(TAG, "doSendYZM account = " + account + " phone=" + phone);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone_number", phone);
                params.put("type", type);
                params.put("username", account);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("platform_id", egsdkImpl.CHANNEL_ID);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/code/get_code";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doSendYZM https://api.sdkhost.example/gameusersdk/code/get_code " + result);

                NetworkResult obj = EGParserJson.parserPostJson(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 校验通过的验证码发送给后台
    public void doCheckYZM(final String phoneS, final String yzmNumber, final String type, final EGNetCallBack callback) {
        // Sends the phone number, the code the user typed and the same type value to the check
        // endpoint; the server's verdict comes back as the NetworkResult code.
        EGUtil.log(TAG, "doCheckYZM phoneS = " + phoneS);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone_num", phoneS);
                params.put("code", yzmNumber);
                params.put("type", type);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("platform_id", egsdkImpl.CHANNEL_ID);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/user/check_code";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doCheckYZM https://api.sdkhost.example/gameusersdk/user/check_code " + result);

                NetworkResult obj = EGParserJson.parserPostJson(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 通过手机号码修改密码
    public void doPhoneChgPwd(final String md5Pwd, final String phoneNumber, final String yzmNumber, final EGNetCallBack callback) {
        // Resets a password using a phone number and a received code. md5Pwd is sent unchanged as
        // new_password, so the caller must hash it first.
        EGUtil.log(TAG, "doPhoneChgPwd phoneNumber = " + phoneNumber);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("phonenum", phoneNumber);
                params.put("code", yzmNumber);
                params.put("new_password", md5Pwd);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("platform_id", egsdkImpl.CHANNEL_ID);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/user/phonenum_reset_password";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doPhoneChgPwd https://api.sdkhost.example/gameusersdk/user/phonenum_reset_password " + result);

                NetworkResult obj = EGParserJson.parserPostJson(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 通过邮箱修改密码
    public void doChgPwdByEmail(final String account, final String email, final EGNetCallBack callback) {
        // Requests a password reset for account through its email address; the reply is parsed
        // with parserPostJson like the other POST calls.
        EGUtil.log(TAG, "doChgPwdByEmail account = " + account + " email=" + email);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", account);
                params.put("email", email);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("platform_id", egsdkImpl.CHANNEL_ID);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/user/email_reset_password";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doChgPwdByEmail https://api.sdkhost.example/gameusersdk/user/email_reset_password " + result);

                NetworkResult obj = EGParserJson.parserPostJson(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 绑定邮箱
    public void doBindingEmail(final String email, final EGNetCallBack callback) {
        // Binds email to the current user. EGSDKImpl.getUserInfo must not be null when the task
        // runs. Only uid and email are signed; no app, channel or device fields are sent.
        EGUtil.log(TAG, "doBindingEmail .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                EGSDK.UserInfo userInfo = sdk.getUserInfo();
                params.put("uid", userInfo.longUid);
                params.put("email", email);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/email/bind";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doBindingEmail https://api.sdkhost.example/gameusersdk/email/bind " + result);

                NetworkResult obj = EGParserJson.parserPostJson(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 查询绑定邮箱
    public void doGetBindEmail(final EGNetCallBack callback) {
        // Reads the email bound to the current user by GET, with uid and sign encoded by
        // getRequestData and appended to the URL. It needs a logged-in user, as doBindingEmail
        // does.
        EGUtil.log(TAG, "doGetBindEmail .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl sdk = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<String, String>();
                EGSDK.UserInfo userInfo = sdk.getUserInfo();
                params.put("uid", userInfo.longUid);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/email/get";
                String result = EGHttpUtil.get(url + EGHttpUtil.getRequestData("GET", params, "UTF-8"));

                EGUtil.log(TAG, "doGetBindEmail https://api.sdkhost.example/gameusersdk/email/get " + result);

                NetworkResult obj = EGParserJson.parserGetResult(result);

                if (callback != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 绑定账号密码
    public void doBindingRegister(final String username, final String password, final EGNetCallBack callback) {
        // Attaches a username and password to the current session's uid, using its access_token.
        // With no current user it returns without calling the callback at all, so a caller waiting
        // on the callback gets no reply in that case.
        EGUtil.log(TAG, "doBindingRegister .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                EGSDK.UserInfo userInfo = null;
                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
                if (egsdkImpl.getUserInfo() != null) {
                    userInfo = egsdkImpl.getUserInfo();
                } else {
                    return;
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("uid", userInfo.longUid);
                params.put("access_token", userInfo.token);
                params.put("platform_id", egsdkImpl.CHANNEL_ID);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("phone_pattern", "android");
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/user/regist_bind";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doBindingRegister https://api.sdkhost.example/gameusersdk/user/regist_bind " + result);

                NetworkResult obj = EGParserJson.parserPostJson(result);

                if (callback != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }


    // 获取订单号
    public void doGetPurchaseOrderId(final String order_type, final EGNetCallBack callback) {
        // Creates a purchase order for the current user from the fields in EGSDKMgr.mPayInfo. The
        // keys read are role_id, goodsId, weight, pay_description, server_id and notify_cp_url.
        // goods_count is fixed at "1". The parsed order id comes back through the callback via
        // parserGetOrderId.
        EGUtil.log(TAG, "doGetPurchaseOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();

                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

                // Shared map, not a copy: it must be filled before this runs, and changes made
                // elsewhere while the task runs are seen here.
                Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userInfo.longUid);
                params.put("cp_uid", userInfo.uid);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                 
                params.put("order_type", order_type);

                params.put("role_id",  mPayInfo.get("role_id"));
                params.put("goods_id", mPayInfo.get("goodsId"));
                params.put("goods_count", "1"); // 个数
                params.put("app_id", egsdkImpl.getAppId());
                params.put("app_platform_id", egsdkImpl.CHANNEL_ID);


                params.put("os", "android ");
                params.put("phone_model", EGUtil.getLocalInfo());

                // A missing or empty weight is sent as "0", so the field is always present in the
                // signed set.
                if (!TextUtils.isEmpty(mPayInfo.get("weight"))) {
                    params.put("weight", mPayInfo.get("weight"));
                } else {
                    params.put("weight", "0");
                }

                params.put("pay_description", mPayInfo.get("pay_description"));
                params.put("server_id",  mPayInfo.get("server_id"));
                params.put("notify_cp_url",  mPayInfo.get("notify_cp_url"));



                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                
                String url = null;
                String result = null;
                // order_type 为 "1" 时走谷歌下单接口
                if("1".equals(order_type))
                {
                    url = "https://api.sdkhost.example/gamepaysdk/google/purchase_order/create";
                    result = EGHttpUtil.doPost(url, params, "UTF-8");
                }
                else
                {
                    url = "https://api.sdkhost.example/gamepaysdk/purchase_order/create";
                    result = EGHttpUtil.doPost(url, params, "UTF-8");
                }               
 
                EGUtil.log(TAG, "doGetPurchaseOrderId https://api.sdkhost.example/gamepaysdk/purchase_order/create " + result);

                // Both order endpoints are parsed the same way, so they are expected to share one
                // reply format.
                NetworkResult obj = EGParserJson.parserGetOrderId(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 查询EG点数
    public void doRequestEGPoint(final EGNetCallBack callback) {
        // Reads the current user's EG point balance by GET, with uid and access_token in the query
        // string. A code 0 reply's result is stored in the static egpoint before the callback
        // runs, so the callback can read the new value from egpoint.
        EGUtil.log(TAG, "doRequestRechargeOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();

                Map<String, String> params = new HashMap<String, String>();
                params.put("platform_id", egsdkImpl.CHANNEL_ID);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("app_id", egsdkImpl.getAppId());
                params.put("uid", egsdkImpl.getUserInfo().longUid);
                params.put("access_token", egsdkImpl.getUserInfo().token);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gamepaysdk/pay/sdk/get_egpoint" + EGHttpUtil.getRequestData("GET", params, "UTF-8");
                String result = EGHttpUtil.get(url);
                EGUtil.log(TAG, "doRequestEGPoint " + url + " " + result);

                NetworkResult obj = EGParserJson.parserGetResult(result);

                if (obj != null && obj.code == 0) {
                    egpoint = obj.result;
                }

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 创建充值订单
    public void doRequestRechargeOrderId(final String totalMoney, final String currency, final String egPointCount, final EGNetCallBack callback) {
        // Creates a recharge order. pay_platform_id comes from mPayInfo under "PaySDK-ProviderId".
        // Amount fields are optional as a group. The reply is parsed for an order id the same way
        // as doGetPurchaseOrderId.
        EGUtil.log(TAG, "doRequestRechargeOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                Activity activity = EGSDKImpl.getInstance().getContext();

                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

                Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userInfo.longUid);
                params.put("access_token", userInfo.token);
                params.put("pay_platform_id", mPayInfo.get("PaySDK-ProviderId"));

                // The three amount fields go in only when all are non-null. Example: ("4.99",
                // "USD", "500") sends all three, while ("4.99", "USD", null) sends none, and they
                // are then also left out of the sign.
                if (totalMoney != null && currency != null && egPointCount != null) {
                    params.put("total_money", totalMoney);
                    params.put("currency", currency);
                    params.put("eg_point_count", egPointCount);
                }

                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                params.put("app_name", EGSDKImpl.getInstance().getAppName());
                params.put("app_platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
                params.put("pay_phone_type", "android");
                params.put("pay_phone_pattern", EGUtil.getLocalInfo());
                params.put("device_id", EGUtil.getDeviceId(activity));

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gamepaysdk/pay/sdk/recharge_order/create";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doRequestRechargeOrderId https://api.sdkhost.example/gamepaysdk/pay/sdk/recharge_order/create " + result);

                NetworkResult obj = EGParserJson.parserGetOrderId(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 使用EG点数支付订单
    public void doResumeEGPoint(final String orderId, final String pwd, final EGNetCallBack callback) {
        // Pays orderId from the user's EG point balance, authorised by pwd and the session's
        // access_token. It does not refresh egpoint; call doRequestEGPoint again to update the
        // stored balance.
        EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();

                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userInfo.longUid);
                params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
                params.put("order_id", orderId);
                params.put("password", pwd);
                params.put("app_id", egsdkImpl.getAppId());
                params.put("platform_id", egsdkImpl.CHANNEL_ID);
                params.put("access_token", egsdkImpl.getUserInfo().token);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gamepaysdk/pay/sdk/purchase_order/eg_pay";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "doResumeEGPoint https://api.sdkhost.example/gamepaysdk/pay/sdk/purchase_order/eg_pay " + result);

                NetworkResult obj = EGParserJson.parserPostJson(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }

    // 取支付价格
    public void dogetPayPrice(final EGNetCallBack callBack) {

        // Fetches the server price for mPayInfo's goodsId, sent under the key "good_id". A code 0
        // reply's result text is written back into the shared mPayInfo under "server_price" before
        // the callback runs, so later readers of mPayInfo see it.
        EGUtil.log(TAG, "dogetPayPrice.........");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {


                Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;

                Map<String, String> params = new HashMap<String, String>();

                params.put("good_id", mPayInfo.get("goodsId"));

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String url = "https://api.sdkhost.example/gamepaysdk/pay/sdk/good/price";
                String result = EGHttpUtil.get(url + EGHttpUtil.getRequestData("GET",params,"UTF-8"));
                EGUtil.log(TAG, "dogetPayPrice  https://api.sdkhost.example/gamepaysdk/pay/sdk/good/price" + result);
                NetworkResult obj = EGParserJson.parserGetResult(result);


                if (obj != null && obj.code == 0) {
                    mPayInfo.put("server_price", obj.result);
                }

                if (callBack != null) {
                    callBack.onResult(obj.code, obj);
                }
            }
        });
    }

    /**
     * Fetches a key by GET with platform, device and app ids and gives the raw body to
     * parserGoogleKeyJson with the activity. There is no callback; what happens to the key is
     * decided inside that parser.
     */
    public void doGetGoogleKey(final String platform_id, final String deviceid, final String appId, final Activity mActivity) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("platform_id", platform_id);
                params.put("device_id", deviceid);
                params.put("app_id", appId);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String url = "https://api.sdkhost.example/gamepaysdk/pay/sdk/google_key/get" + EGHttpUtil.getRequestData("GET", params, "UTF-8");
                String url1 = EGHttpUtil.get(url);
                EGUtil.log(TAG, "syncGetKey " + url + " GoogleKey json " + url1);

                EGParserJson.parserGoogleKeyJson(url1, mActivity);
            }
        });
    }

    /**
     * Posts the app, platform and device ids with a fixed version "1" and os "android", then gives
     * the raw reply to parserSyncCfg with the activity. The argument named imei is sent as
     * device_id. There is no callback.
     */
    public void doGetSyncCfg(final String platform_id, final String imei, final String appId, final Activity mActivity) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("app_id", appId);
                params.put("platform_id", platform_id);
                params.put("version", "1");
                params.put("os", "android");
                params.put("device_id", imei);


                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String url = "https://api.sdkhost.example/gameusersdk/param/confirm";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");

                EGUtil.log(TAG, "syncCfg https://api.sdkhost.example/gameusersdk/param/confirm " + result);

                EGParserJson.parserSyncCfg(result, mActivity);
            }
        });
    }

    /**
     * Loads payment provider settings from the rensara.properties asset into static PayConfig
     * fields, on the calling thread. try-with-resources closes the stream on both success and
     * failure.
     */
    public void initPaymentParams(Activity activity) {
        EGUtil.log(TAG, "init payment params ...");
        Properties properties = new Properties();
        try (InputStream inputStream = activity.getAssets().open("rensara.properties")) {
            properties.load(inputStream);
            // Properties.get returns null for an absent key, so a key missing from the file sets
            // the matching PayConfig field to null rather than leaving its old value.
            PayConfig.FORTUMO_SERVER_ID = (String) properties.get("FORTUMO_SERVER_ID");
            PayConfig.FORTUMO_INAPP_SECRET = (String) properties.get("FORTUMO_INAPP_SECRET");

            PayConfig.MOLSecret_Key = (String) properties.get("MOLSecret_Key");
            PayConfig.MOLApplication_Code = (String) properties.get("MOLApplication_Code");

            PayConfig.MIMOPAY_merchantCode = (String) properties.get("MIMOPAY_merchantCode");
            PayConfig.MIMOPAY_secretKeyStaging = (String) properties.get("MIMOPAY_secretKeyStaging");
            PayConfig.MIMOPAY_secretKeyGateway = (String) properties.get("MIMOPAY_secretKeyGateway");


            PayConfig.cm_guid = (String) properties.get("cm_guid");
            PayConfig.cm_secretKey = (String) properties.get("cm_secretKey");

            PayConfig.upay_key = (String) properties.get("upay_key");
            PayConfig.upay_secret = (String) properties.get("upay_secret");
            PayConfig.upay_channelkey = (String) properties.get("upay_channelkey");

            PayConfig.mycard_KEY = (String) properties.get("mycard_KEY");
            PayConfig.mycard_FacserviceID = (String) properties.get("mycard_FacserviceID");

            EGUtil.log(TAG, "init payment params success");
        } catch (IOException e) {
            e.printStackTrace();
            EGUtil.log(TAG, "init payment params fail");
        }

    }

    // google 充值
    public boolean handleGGPayByServer(Purchase purchase, Map<String, String> payparam, String isDirect, Activity mActivity) {
        // Sends a completed Google Play Billing purchase to the server and returns parserGGJson's
        // verdict. It runs on the calling thread and returns only after the POST and parsing
        // finish. isDirect is sent as eg_order_id and also chooses whether role fields are added.
        EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

        Map<String, String> params = new HashMap<String, String>();
        // The purchase's original JSON and signature are forwarded unchanged as signed_data and
        // google_signature.
        params.put("signed_data", purchase.getOriginalJson());
        params.put("eg_order_id", isDirect);

        params.put("google_signature", purchase.getSignature());

        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        // With no logged-in user, uid and access_token are simply left out, and the sign covers
        // the smaller set.
        if(userInfo!=null)
        {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }


        // Example: isDirect "0" with a non-null payparam adds the four player_role_* fields from
        // role_id, role_level, server_id and role_name; any other isDirect value, or a null
        // payparam, sends none of them.
        if(payparam!=null&&isDirect.equals("0"))
        {
            params.put("player_role_id", payparam.get("role_id"));
            params.put("player_role_level",payparam.get("role_level"));
            params.put("player_server_id",payparam.get("server_id"));
            params.put("player_role_name", payparam.get("role_name"));
        }
        params.put("device_id", EGUtil.getDeviceId(EGSDKImpl.getInstance().getContext()));
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        String url = "https://api.sdkhost.example/gamepaysdk/google/v3/google_pay";
        String result = EGHttpUtil.doPost(url, params, "UTF-8");
        EGUtil.log(TAG, "handleGGPayByServer ......>>> " + url + " ---->" + result);
       return  EGParserJson.parserGGJson(result,mActivity);
    }

    /**
     * Device-based login. It clears the shared user first, then gets a stable device id and calls
     * doFastRegister with type DeviceLogin, the device id as third uid and its md5 as password,
     * non-silent. A failure found here reaches the callback at once on the calling thread;
     * otherwise the callback comes later from doFastRegister's task.
     */
    public void loginFastDeviceInternal(final EGSDK.LoginCallback callback) {

        EGSDKMgr.getInstance().mUserInfo = null;

        EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
        Activity activity = egsdkImpl.getContext();

        // The first run stores the fetched device id in preferences; later runs read it back, so
        // the same account identity is used even if getDeviceId would return something else.
        String device_id = EGPreference.readString(egsdkImpl.getContext(),EGPreference.EG_SDK_DEVICEID);
        if(device_id.equals("")) {
            device_id = EGUtil.getDeviceId(activity);
            EGPreference.saveString(egsdkImpl.getContext(), EGPreference.EG_SDK_DEVICEID, device_id);
        }

        // An id containing "CannotGetDeviceId" marks that no device id could be obtained, so no
        // request is made.
        if (device_id != null && !device_id.contains("CannotGetDeviceId")) {
            String account = EGUtil.md5(device_id);
            doFastRegister(device_id, DeviceLogin, null, account, false, callback);
        } else {
            callback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
        }

    }


    /**
     * Clears the shared user, then starts Fb login with false. Login proceeds only if ret is 0,
     * userInfo is non-null and Fb.FbUserInfo.getBtoken returns non-empty text. In that case the
     * token becomes the third uid, its md5 the password, and Fb.FbUserInfo.Name the third name,
     * sent with type FBLogin. Any other outcome reports CODE_LOGIN_FAIL with a null user.
     */
    public void loginFastFbInternal(final EGSDK.LoginCallback callback) {

        EGSDKMgr.getInstance().mUserInfo = null;

        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo userInfo, int ret) {
                EGUtil.log(TAG, "loginFb result:" + ret);
                if (ret != 0 || userInfo == null || Fb.FbUserInfo.getBtoken() == null || Fb.FbUserInfo.getBtoken().length() <= 0) {
                    callback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
                } else {
                    // Token and name are read from static members of Fb.FbUserInfo; the userInfo
                    // argument is only checked for null.
                    String token = Fb.FbUserInfo.getBtoken();
                    String account = EGUtil.md5(token);
                    doFastRegister(token, FBLogin, Fb.FbUserInfo.Name, account, false, callback);
                }
            }
        });
    }
    /**
     * Asks the pre-pay endpoint which payment options apply to the current user and goods. It
     * sends uid, cp_uid, app id, platform, device language and goodsId from mPayInfo. The callback
     * receives parserGetResult's output.
     */
    public void getThirdpayUser(final EGNetCallBack callback) {
        EGUtil.log(TAG, "getThirdpayUser ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                final EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();

                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", userInfo.longUid);
                params.put("cp_uid", userInfo.uid);
                params.put("app_id", egsdkImpl.getAppId());

                params.put("platform", "android");
                String languange = EGUtil.getLanguage(EGSDKImpl.getInstance().getContext());
                params.put("language", languange);
                params.put("goods_id", EGSDKMgr.getInstance().mPayInfo.get("goodsId"));
                String roleVip = EGSDKMgr.getInstance().mPayInfo.get("role_vip");
                // role_vip is added only when mPayInfo has a non-empty value, so an absent VIP
                // level changes the signed field set instead of sending an empty string.
                if(!TextUtils.isEmpty(roleVip)) {
                    params.put("role_vip", roleVip);
                }
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String url = "https://api.sdkhost.example/gamepaysdk/pre_pay_v3";
                String result = EGHttpUtil.doPost(url, params, "UTF-8");
                EGUtil.log(TAG, "getThirdpayUser " + url + " " + result);

                NetworkResult obj = EGParserJson.parserGetResult(result);

                if (callback != null && obj != null) {
                    callback.onResult(obj.code, obj);
                }
            }
        });
    }
}
