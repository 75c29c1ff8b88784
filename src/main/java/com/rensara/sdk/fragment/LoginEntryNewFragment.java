/*
 * Runs the login entry screen: a header with login and register tabs, plus three ways in. These
 * are password login, device fast login, and Facebook login behind a toggle. Each option click
 * stores a key in loginType, and loginType() dispatches on it. Password login opens the "Login"
 * fragment. The fast and Facebook paths record the last login type, show or log progress, and call
 * NetWorkMgr with the shared mFastLoginCallback.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

public class LoginEntryNewFragment extends BaseFragment {
	private static String TAG = LoginEntryNewFragment.class.getSimpleName();

	private View view;
	private Activity mActivity;
	// 第一次密码性登录
	private LinearLayout egLogin;
	// 设备快速登录
	private LinearLayout fastLogin;
	/**
	 * Its tag drives the toggle: when the tag is "no", a click shows the Facebook button and sets
	 * "yes". Any other tag, including none, hides the button and sets "no".
	 */
	private LinearLayout controlfb; // facebook登录控制按钮,获得tag控制显示按钮
	private ImageButton facebookLogin; // facebook登录按钮
	private ImageButton controlImage;
	private ImageButton entry_back;
	/**
	 * Any value other than "fast" or "fb" makes loginType() fall through to egLogin().
	 */
	private String loginType="eg";//初始值

	// 头部切换按钮设置
	private void changeHeaderListeners() {
		LinearLayout layoutLeft = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id",
				context.getPackageName()));
		final ImageView left_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id",
				context.getPackageName()));
		final TextView left_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id",
				context.getPackageName()));
		LinearLayout layoutRight = (LinearLayout) view
				.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
		final ImageView right_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image",
				"id", context.getPackageName()));
		final TextView right_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id",
				context.getPackageName()));
		
		
		// drawable_blue holds the unselected logo and drawable_write the selected one; the two
		// tabs swap them along with the two text colors.
		final Drawable drawable_blue =  res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
		final Drawable drawable_write =   res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));
		final int selected = RUtils.getColor(context, "eg_color_title_login_bule");
		final int unSelected = RUtils.getColor(context, "eg_edit_color_title_main_white");
		
		
		res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable",
				context.getPackageName()));
		layoutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				left_image.setBackground(drawable_write);
				left_tv.setTextColor(selected);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);

				// A stored EG_SDK_ISFIRST of "nofirst" sends the login tab to the "Login"
				// fragment; any other value reopens "Loginentry".
				if (EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST).equals("nofirst")) {
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				} else {
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}
			}
		});

		layoutRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				right_image.setBackground(drawable_write);
				right_tv.setTextColor(selected);
				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);
				// Unlike the login tab, the register tab always opens "Reg", whatever the
				// first-run preference says.
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});
		
		//初值设置
		left_image.setBackground(drawable_write);
		left_tv.setTextColor(selected);
		right_image.setBackground(drawable_blue);
		right_tv.setTextColor(unSelected);
	}

	/**
	 * 点击egLogin
	 */
	private void egLogin() {
		NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
	}
	
	// 快速登录
	private void fastLogin() {
		EGSDK.getInstance().logEvent("2.2_startDeviceLogin");

		// Device login records last login type 1, and fbLogin records 2.
		EGSDKMgr.getInstance().setLastLoginType(1);
		UiUtil.showLoading(context,
				res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
		// The loading dialog is shown before the request; fbLogin, by contrast, shows none.
		NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
	}

	private void fbLogin() {
		EGSDKMgr.getInstance().setLastLoginType(2);
		// Saves "fb_login" as "begin" before the Facebook request starts.
		EGPreference.saveByPref(mActivity, "fb_login", "begin", EGPreference.SAVE_ORDER);
		EGSDK.getInstance().logEvent("2.2_startFbLogin");
		NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
	}

	private void initListeners() {
		EGUtil.log(TAG, TAG + "--------->initListeners");
		// Auto login is disabled whenever this screen wires its listeners.
		EGSDKMgr.getInstance().setAutoLogin(mActivity, false);

		/* 是否登录控制背景显示 */
		final Drawable other_loginnone = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable",
				context.getPackageName()));
		// other_loginnone is shown while the Facebook button is visible, and other_loginshow while
		// it is hidden.
		final Drawable other_loginshow = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable",
				context.getPackageName()));
		// 第一次登录
		egLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				EGUtil.log(TAG, TAG + "---- egLogin");
				loginType="eg";
				loginType();
			}
		});
		// 设备快速登录
		fastLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, TAG + "---- fastLogin");
				loginType="fast";
				loginType();
			}
		});

		// 控制facefook是否显示
		controlfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, TAG + "---- controlfb");
				if ("no".equals(controlfb.getTag())) {
					controlfb.setTag("yes");
					controlImage.setBackground(other_loginnone);
					facebookLogin.setVisibility(View.VISIBLE);
				} else {
					controlfb.setTag("no");
					controlImage.setBackground(other_loginshow);
					facebookLogin.setVisibility(View.GONE);
				}
			}
		});
		// facebook登录按钮响应
		facebookLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, TAG + "---- facebookLogin");
				loginType="fb";
				loginType();
			}
		});

	}
	
	/**
	 * The order of the checks matters only for the fallback: "fast" and "fb" pick their paths, and
	 * anything else goes to password login.
	 */
	private void loginType(){
		if("fast".equals(loginType)){
			fastLogin();
		}else if("fb".equals(loginType)){
			fbLogin();
		}else{
			egLogin();
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initListeners runs before super and changeHeaderListeners after it. Both depend on view
		// and the fields that onCreateView set.
		initListeners();
		super.onActivityCreated(savedInstanceState);
		changeHeaderListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Captured before any listener is wired, because initListeners and fbLogin use mActivity.
		mActivity = getActivity();

		view = View.inflate(
				context,
				res.getIdentifier("eg_new_account_first_login_fragment_layout", "layout", context.getPackageName()),
				null);
		egLogin = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_login_entry_eglogin", "id",
				context.getPackageName()));
		fastLogin = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_login_entry_firstlogin", "id",
				context.getPackageName()));
		// 是否控制第三方登录显示
		controlfb = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll", "id",
				context.getPackageName()));
		facebookLogin = (ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_facebook", "id",
				context.getPackageName()));
		controlImage = (ImageButton) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll_image",
				"id", context.getPackageName()));
		entry_back = (ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_back", "id",
				context.getPackageName()));
		// Logs the page-shown event every time the view is created.
		EGSDK.getInstance().logEvent("2.2_showFastLoginPage");
		return view;
	}
}
