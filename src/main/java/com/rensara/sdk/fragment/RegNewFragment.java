/*
 * Shows a registration form with a name field, a masked password field with a show/hide toggle, a
 * terms checkbox and a header with login and register tabs. Pressing register runs doReg, which
 * validates the input, calls NetWorkMgr.doRegister with the md5 of the password and, on code 0,
 * logs in with the same credentials. A successful login logs analytics events, finishes the host
 * context, saves the account as default, writes the "nofirst" flag, turns on auto login and
 * notifies EGSDKMgr. Auto login is turned off at setup, before each attempt and when registration
 * fails. The header tabs swap colours and ask NewMainDialogActivity to show another fragment.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDK.LoginCallback;
import com.rensara.sdk.api.EGSDK.UserInfo;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

public class RegNewFragment extends BaseFragment {

	private static final String TAG = "RegNewFragment";

	private View view;
	private Button reg_btn;
	private Button reg_service;
	private ImageButton reg_image;
	private EditText et_username;
	private EditText et_pwd;
	/**
	 * Captured in onCreateView and used for the auto-login switch and for AccountMgr.
	 */
	private Activity mActivity;
	private RelativeLayout eg_new_image_eye;
	private ImageView eg_new_image_eye_now;
	/**
	 * True while the password is masked; the eye toggle flips it, and it starts true to match the
	 * masked field.
	 */
	private boolean isHideFirst = true;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both setup calls run before super.onActivityCreated, and both depend on the views
		// inflated in onCreateView.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(
				context,
				res.getIdentifier("eg_new_account_reg_fragment_layout", "layout",
						context.getPackageName()), null);

		reg_btn = (Button) view.findViewById(res.getIdentifier(
				"eg_reg_btn_register", "id", context.getPackageName()));

		reg_service = (Button) view.findViewById(res.getIdentifier(
				"eg_reg_btn_service_text", "id", context.getPackageName()));

		reg_image = (ImageButton) view.findViewById(res.getIdentifier(
				"eg_reg_btn_service_image", "id", context.getPackageName()));

		et_username = (EditText) view.findViewById(res.getIdentifier(
				"eg_reg_et_input_username", "id", context.getPackageName()));

		et_pwd = (EditText) view.findViewById(res.getIdentifier(
				"eg_reg_et_input_pwd", "id", context.getPackageName()));
		et_pwd.setTransformationMethod(new PasswordTransformationMethod());

		eg_new_image_eye = (RelativeLayout) view.findViewById(res
				.getIdentifier("eg_new_image_eye", "id", context
						.getPackageName()));
		eg_new_image_eye_now = (ImageView)view.findViewById(res
				.getIdentifier("eg_new_image_eye_now", "id", context
						.getPackageName()));

		return view;
	}

	/**
	 * 初始化用户名
	 */
	private void initDatas() {
		// Math.random() * 1E07 gives a whole number from 0 to 9,999,999, padded to at least six
		// digits, so 42 becomes mngo000042 and 1234567 stays seven digits as mngo1234567.
		String randomName = "mngo" + String.format("%06d", Integer.valueOf((int) (Math.random() * 1E07)));
		et_username.setText(randomName);
	}

	private void initListeners() {
		
		Log.i(TAG, "RegNewFragment----> initListeners");
		
		// Auto login is turned off as soon as the form is set up, so a half-finished registration
		// cannot sign in automatically.
		EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
		
		final Drawable selected = res.getDrawable(res.getIdentifier(
				"eg_new_reg_fuwu_selected_gb", "drawable", context
						.getPackageName()));
		final Drawable unSelected = res.getDrawable(res.getIdentifier(
				"eg_new_reg_fuwu_unselected_gb", "drawable", context
						.getPackageName()));

		reg_image.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Same toggle rule as above: any tag other than "yes", including null, becomes
				// "yes" and shows the selected drawable.
				if ("yes".equals((String) reg_image.getTag())) {
					reg_image.setTag("no");
					reg_image.setBackground(unSelected);
				} else {
					reg_image.setTag("yes");
					reg_image.setBackground(selected);
				}
			}
		});

		reg_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Log.i(TAG, "RegNewFragment----> open DisclaimersNewActivity.class");
				
				Intent intent = new Intent(context, DisclaimersNewActivity.class);
				context.startActivity(intent);
			}
		});

		reg_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginType();
			}
		});
		
		eg_new_image_eye.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Each tap swaps between plain and masked text along with the matching eye icon,
				// then puts the cursor after the last character so typing continues at the end.
				int cursorIndex = 0;
                if (isHideFirst) {
                	eg_new_image_eye_now.setBackground(RUtils
                			.getDrawable(context, "eg_new_eye_open"));
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isHideFirst = false;
                } else {
                	eg_new_image_eye_now.setBackground(RUtils
                			.getDrawable(context, "eg_new_eye_close"));
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isHideFirst = true;
                }
                String pwdText = et_pwd.getText().toString();
                cursorIndex = pwdText.length();
                et_pwd.setSelection(cursorIndex);
			}
		});
	}

	/**
	 * Currently just delegates to doReg.
	 */
	private void loginType() {
			doReg();
	}

	private void doReg() {
		// Turned off again before each attempt, because a failed attempt must not leave an earlier
		// true value in place.
		EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
		// Both inputs are trimmed, and the trimmed password is the one that gets hashed, sent and
		// stored.
		final String username = et_username.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		String checkPwdMsg = EGUtil
				.checkRegisterPwd(context, username, pwd);
		if (checkPwdMsg != null) {
			UiUtil.showToast(context, checkPwdMsg);

			return;
		}

		// Only an explicit "no" tag blocks; an untagged checkbox lets registration go ahead.
		if ("no".equals((String) reg_image.getTag())) {
			UiUtil
					.showToast(
							context,
							res.getIdentifier(
									"eg_string_user_reg_not_checked_hint",
									"string", context.getPackageName()));
			return;
		}

		UiUtil.showLoading(context,
				res.getString(res.getIdentifier("eg_string_user_login_loading",
						"string", context.getPackageName())));

		// Computed once and reused for the register call, the login call and the stored account.
		final String md5Pwd = EGUtil.md5(pwd);
		NetWorkMgr.getInstance().doRegister(username,
				md5Pwd, new LoginCallback() {

					@Override
					public void onLoginResult(int code, UserInfo userInfo) {
						
						EGUtil.log(TAG,"doRegister:code="+code);
						
						if (code == 0) {

							// The second hash joins the password and then the name, so password
							// "abc" with name "mngo1" is hashed as "abcmngo1".
							NetWorkMgr.getInstance().doLogin(username, md5Pwd,
									            EGUtil.md5(pwd+username), // 此时需要secondmd5
									            "0", new LoginCallback() {

									@Override
									public void onLoginResult(int code,UserInfo userInfo) {
										UiUtil.dissmissLoading(context);
										
										
										if (code == 0) {
											// The Facebook-specific event is added only when the
											// "fb_login" preference holds a non-empty string.
											EGSDK.getInstance().logEvent("2.2_egLoginSuccess");
											//egFbLoginSuccess
											if (!TextUtils.isEmpty(EGPreference.getStrByPref(context, "fb_login", "", EGPreference.SAVE_ORDER))) {
												EGSDK.getInstance().logEvent("2.2_egFbLoginSuccess");
											}
											// The host context is finished before the account is
											// saved; the steps after this line still run inside
											// this callback.
											context.finish();
											AccountMgr.Account acct = new AccountMgr.Account(
													username,
													EGUtil.md5(pwd+ username),
													md5Pwd, "0");

											// Stored as name, second hash, first hash and type
											// "0", the same values used for the login.
											AccountMgr.getInstance(mActivity).addDefault(acct);
											// 保存登录标识
											EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
													  EGPreference.EG_SDK_ISFIRST, "nofirst");

											EGSDKMgr.getInstance().setAutoLogin(mActivity,true);
											EGSDKMgr.getInstance().setLastLoginType(0);
											EGSDKMgr.getInstance().notifyLoginDone(code, userInfo);

											// Post to Facebook server
											AppEventsLogger logger = AppEventsLogger.newLogger(context);
											Bundle params = new Bundle();
											params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,"EGAccount");
											logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,params);

										} else {
											UiUtil.showToast(context,StateCodeUtil.getStringByCode(context, code));
										}
									}
								});

						} else {
							// On a failed registration the loading indicator is closed, auto login
							// stays off and the code is turned into a message for the toast.
							UiUtil.dissmissLoading(context);
							EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
							UiUtil.showToast(context,StateCodeUtil.getStringByCode(context, code));
						}
					}
				});
	}
	
	/**
	 * Wires the header tabs; at the end this fragment paints the right tab as selected.
	 */
	private void changeHeaderListeners(){
		LinearLayout header_left_btn = (LinearLayout) view.findViewById(res.getIdentifier(
				"eg_new_fragment_header_left_btn", "id",
				context.getPackageName()));
		
		final ImageView left_image = (ImageView) view.findViewById(res.getIdentifier(
				"eg_new_fragment_header_left_image", "id",
				context.getPackageName()));
		
		final TextView left_tv = (TextView)view.findViewById(res.getIdentifier(
				"eg_new_fragment_header_left_tv", "id",
				context.getPackageName()));
		
		LinearLayout header_right_btn = (LinearLayout) view.findViewById(res
				.getIdentifier("eg_new_fragment_header_right_btn", "id",
						context.getPackageName()));
		
		final ImageView right_image = (ImageView) view.findViewById(res.getIdentifier(
				"eg_new_fragment_header_right_image", "id",
				context.getPackageName()));
		
		final TextView right_tv = (TextView)view.findViewById(res.getIdentifier(
				"eg_new_fragment_header_right_tv", "id",
				context.getPackageName()));
		
		// drawable_blue holds the unselected logo and drawable_write holds the selected one, so
		// each tab swaps between them.
		final Drawable drawable_blue = res.getDrawable(res.getIdentifier(
				"eg_new_login_unselected_logo", "drawable", context
						.getPackageName()));
		
		final Drawable drawable_write = res.getDrawable(res.getIdentifier(
				"eg_new_login_selected_logo", "drawable", context
						.getPackageName()));
		final int selected = RUtils.getColor(context,"eg_color_title_login_bule");
		final int unSelected = RUtils.getColor(context,"eg_edit_color_title_main_white");
		final Drawable drawable_white_selected = res.getDrawable(res.getIdentifier(
				"eg_new_login_header_selected", "drawable", context
						.getPackageName()));
		
		header_left_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				left_image.setBackground(drawable_write);
				left_tv.setTextColor(selected);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);
				// When EG_SDK_ISFIRST reads "nofirst" the "Login" fragment opens, and otherwise
				// "Loginentry" opens.
				String first = EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
				if(first.equals("nofirst")){
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}
			} 
		});
		
		header_right_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				right_image.setBackground(drawable_write);
				right_tv.setTextColor(selected);
				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);
				// Re-creates the "Reg" fragment even though this fragment is already shown.
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});
		
		// Initial header state shows the right (registration) tab as selected.
		right_image.setBackground(drawable_write);
		right_tv.setTextColor(selected);
		left_image.setBackground(drawable_blue);
		left_tv.setTextColor(unSelected);
	}

}
