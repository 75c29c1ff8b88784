/*
 * Takes an account name and password, checks them and the terms checkbox, then sends them to
 * NetWorkMgr.doBindingRegister. On code 0 it logs in with the same credentials. After a successful
 * login it stores the account as default in AccountMgr, writes the "nofirst" flag, turns on auto
 * login, notifies EGSDKMgr and logs a Facebook registration event, then picks a next step from the
 * "thirdpay" parameter. The bind button handler writes the fields account and pwd, and the shared
 * callback reads them later, so it depends on a click having set them first.
 */
package com.rensara.sdk.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK.LoginCallback;
import com.rensara.sdk.api.EGSDK.UserInfo;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.mgr.NetWorkMgr.EGNetCallBack;
import com.rensara.sdk.mgr.NetWorkMgr.NetworkResult;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class RegBandingEGAccountFragment extends BaseFragment {

	private static String TAG = "RegBandingEGAccountFragment";
	private View view;
	private Button bandingBtn;
	private Button serviceBtn;
    private ImageButton closeBtn;
	private ImageView selectIb;
	private EditText pwdEt;
	private EditText accountEt;
	/**
	 * Written on each bind click and read when the network reply arrives; a second click before
	 * the reply overwrites them, so the login uses the latest values.
	 */
	private String account, pwd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Layout and view ids are looked up by name at runtime, so each string must match a
		// resource in the host package; getIdentifier returns 0 for an unknown name.
		view = View.inflate(context, res.getIdentifier("eg_new_pay_reg_or_banding_fragment_layout", "layout", context.getPackageName()), null);
		bandingBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_or_banding_btn", "id", context.getPackageName()));
		serviceBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_service_btn", "id", context.getPackageName()));
		selectIb = (ImageView) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_select_ib", "id", context.getPackageName()));
		pwdEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_input_pwd_et", "id", context.getPackageName()));
		accountEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_account_et", "id", context.getPackageName()));
		closeBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_pay_reg_bind_close_btn", "id", context.getPackageName()));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here, after onCreateView has inflated every view they use.
		initListeners();
	}
	private void initListeners(){
		EGUtil.log(TAG, 
				"initListeners...");
		bandingBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored in the shared fields rather than locals so the callback can reuse them
				// after the request returns.
				pwd = pwdEt.getText().toString();
				account = accountEt.getText().toString();
				// checkRegisterPwd returns a message when the input is rejected and null when it
				// passes.
				String checkPwdMsg= EGUtil.checkRegisterPwd(context, account, pwd);
				if (checkPwdMsg != null) {
					UiUtil.showToast(context, checkPwdMsg);
					return;
				}
				
				// Only an explicit "no" tag blocks registration; any other tag, including none,
				// lets it continue.
				if ("no".equals(selectIb.getTag())) {
					UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
					return;
				}
				UiUtil.showLoading(context,
						res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
				// The password goes out as its EGUtil.md5 digest, and the reply is handled by
				// callback.
				NetWorkMgr.getInstance().doBindingRegister(account,EGUtil.md5(pwd), callback);
			}
		});
		
		// Both drawables are loaded once here and captured by the checkbox listener.
		final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb", "drawable", context.getPackageName()));
		final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb", "drawable", context.getPackageName()));
		selectIb.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Any tag other than "yes", including null, switches to "yes", so the first tap on
				// an untagged view selects it.
				if ("yes".equals(selectIb.getTag())) {
					selectIb.setTag("no");
					selectIb.setBackground(unSelected);
				} else {
					selectIb.setTag("yes");
					selectIb.setBackground(selected);
				}
			}
		});
		
		serviceBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DisclaimersNewActivity.class);
				context.startActivity(intent);
			}
		});
		
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EGSDKMgr.getInstance().showPayviewByBack(getActivity());
			}
		});
	}
	
	/**
	 * Runs in two stages: a non-zero code from the bind request ends here with a toast, and code 0
	 * starts doLogin with md5(pwd), a second hash md5(pwd + account) and login type "0".
	 */
	private EGNetCallBack callback = new EGNetCallBack() {
		
		@Override
		public void onResult(int code, NetworkResult result) {
			if (code == 0) {
				NetWorkMgr.getInstance().doLogin(account, EGUtil.md5(pwd),
						EGUtil.md5(pwd+account), "0",
						new LoginCallback() {

							@Override
							public void onLoginResult(int code,
									UserInfo userInfo) {
								UiUtil.dissmissLoading(context);
								if (code == 0) {
									// Saves the same two hashes that were just sent to login, in
									// the order name, second hash, first hash, type.
									AccountMgr.Account acct = new AccountMgr.Account(
											account,
											EGUtil.md5(pwd + account),
											EGUtil.md5(pwd), "0");
									AccountMgr.getInstance(
											RegBandingEGAccountFragment.this
													.getActivity()).addDefault(
											acct);
									// 保存登录标识
									EGPreference
											.saveString(
													EGSDKImpl.getInstance()
															.getContext(),
													EGPreference.EG_SDK_ISFIRST,
													"nofirst");
									// Auto login is turned on only after both the bind and the
									// login have returned code 0.
									EGSDKMgr.getInstance().setAutoLogin(
											RegBandingEGAccountFragment.this
													.getActivity(),
											true);
									EGSDKMgr.getInstance()
											.setLastLoginType(0);
									EGSDKMgr.getInstance().notifyLoginDone(
											code, userInfo);
									// Post to Facebook server
									AppEventsLogger logger = AppEventsLogger
											.newLogger(context
													);
									Bundle params = new Bundle();
									params.putString(
											AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,
											"EGAccount");
									logger.logEvent(
											AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
											params);
									
									// "thirdpay" defaults to "no". "yes" opens the BandingSuccess
									// dialog fragment, "only" requests points and then runs
									// isJudge, and any other value ends the flow here.
									String isThirdPay = EGUtil.getParam(context,"thirdpay", "no");
									if ("yes".equals(isThirdPay)) {	
										NewMainDialogActivity.getInstance().createFragmentForDialog("BandingSuccess");
									} else if("only".equals(isThirdPay)){
										//第三方支付
										NetWorkMgr.getInstance().doRequestEGPoint(new EGNetCallBack() {
											
											@Override
											public void onResult(int code, NetworkResult result) {
												UiUtil.dissmissLoading(context);
												// Code 0 from the point request moves on to isJudge;
												// any other code is shown as a toast.
												if (code == 0) {
													isJudge();
												} else {
													UiUtil.showToast(context,
															StateCodeUtil.getStringByCode(context, code));
												}
											}
										});
									}
									
								} else {
									UiUtil.showToast(
											context,
											StateCodeUtil
													.getStringByCode(
															context,
															code));
								}

							}
						});
			} else {
				UiUtil.dissmissLoading(context);
				UiUtil.showToast(
						context,
						StateCodeUtil
								.getStringByCode(
										context,
										code));
			}
		}
	};
	
	/**
	 * Picks one of two EGSDKImpl calls from mPayInfo. If the key server_price is present but maps
	 * to null, it calls whichShowByEgPoint; if the key is absent or has a value, it calls
	 * getServerPrice. For example, {"server_price": null} takes the first branch and {} takes the
	 * second.
	 */
	public void isJudge(){
		Map<String,String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
	    if(mPayInfo.containsKey("server_price") && mPayInfo.get("server_price") == null){
	    	EGSDKImpl.getInstance().whichShowByEgPoint("yes");
	    } else {
	    	EGSDKImpl.getInstance().getServerPrice("yes");
	    }
	}
}
