/*
 * After a guest login, decides whether to show the bound-account notice, a prompt to bind, or to
 * finish the login straight away. A guest login counter kept in preferences is compared with a
 * threshold that is also stored there as a string. The two public flags record which branch was
 * taken for the current session.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.util.Log;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

public class EGLoginBindMgr {
	private final static String TAG = "EGLoginBindMgr";
	private static EGLoginBindMgr mInstance;

	public static EGLoginBindMgr getInstance(){
		if(mInstance == null){
			mInstance = new EGLoginBindMgr();
		}
		return mInstance;
	}

	//游客是否已显示绑定提示
	public boolean isGuestBind = false;
	//游客登陆游戏后是否已绑定
	public boolean isGameGuestLogin = false;

	//游客登录次数 + 1
	public void countGuestLogin(EGSDK.UserInfo userInfo,Activity mActivity){
		// Only guest logins (thirdAccountType "1") add to the count; userInfo must not be null.
		if(isGuestLogin(userInfo)){
			EGPreference.setGuestLoginCount(mActivity,(EGPreference.getGuestLoginCount(mActivity)+1));
		}
	}

	//游客登录次数超过服务器配置的次数时，提示绑定
	public boolean isShowBindTips(Activity activity){
		int count = EGPreference.getGuestLoginCount(activity);
		Log.i(TAG, "guestLoginCount-----"+ count);
		// The test is strictly greater: with a threshold of 3, the prompt appears from the fourth
		// guest login.
		return count > Integer.valueOf(EGPreference.getGuestServerTimes(activity));
	}

	/**
	 * 账户已绑定时显示提示框，否则提示绑定或直接完成登录
	 * @param activity
	 */
	public void showGuestBoundDialog(Activity activity){
		if (null == activity) {
			return;
		}

		EGUtil.log(TAG, "guest is bound....");
		EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		//绑定账号 提示框
		if (userInfo != null && userInfo.accountBound) {
			isGameGuestLogin = true;
			// The account name fills the placeholder in the dialog text resource.
			String tipsContentStr = String.format(RUtils.getString(activity, "eg_string_login_guest_bound_dialog_content_eg"),userInfo.account);
			Log.i(TAG, "guest is bound.------" + tipsContentStr);
			UiUtil.showTipsGuestBound(activity, tipsContentStr);
		} else {
			showTipsOrLoginAuto(activity);
		}
	}

	private void showTipsOrLoginAuto(Activity activity) {
		// When the bind prompt is shown, login success is not reported here.
		if(isShowBindTips(activity)){
			isGuestBind = true;
			//绑定提示
			EGSDKMgr.getInstance().showBindTips();
			return;
		}
		EGSDKImpl.getInstance().guestLoginConfirmed = true;
		EGSDKMgr.getInstance().notifyLoginDone(EGSDKMgr.CODE_LOGIN_SUCCESS,EGSDKImpl.getInstance().getUserInfo());

	}

	private boolean isGuestLogin(EGSDK.UserInfo userInfo){
		return (userInfo.thirdAccountType != null && userInfo.thirdAccountType.equals("1"));
	}

}
