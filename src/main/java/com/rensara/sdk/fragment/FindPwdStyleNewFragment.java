/*
 * Shows the password-recovery choice screen, where the user picks recovery by phone or by email.
 * onCreateView inflates the layout and keeps its three buttons in fields. onActivityCreated then
 * wires their clicks. Each click hands control to the NewMainDialogActivity singleton, either to
 * build the next fragment or to go back.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.utils.EGUtil;

public class FindPwdStyleNewFragment extends BaseFragment {
	private static String TAG = "FindPwdStyleNewFragment";
	private Button phoneStyle;
	private Button emailStyle;
	private ImageButton back;

	/**
	 * Uses the button fields assigned in onCreateView, so it must run after that method;
	 * onActivityCreated follows onCreateView in the fragment lifecycle.
	 */
	private void initListeners() {
		// 点击事件
		EGUtil.log(TAG, "initListeners...");

		// 手机方式
		phoneStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The string key chooses which fragment the host dialog activity builds next; the
				// email button passes "Email" the same way.
				NewMainDialogActivity.getInstance().createFragmentForDialog("Phone");
			}
		});
		// 邮箱方式
		emailStyle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
			}
		});

		// 返回键
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(back);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// The layout and view ids are resolved by name at runtime with getIdentifier, which
		// returns 0 when no resource has that name, so these names must match the host package's
		// resources.
		view = View.inflate(
				context,
				res.getIdentifier("eg_new_findpwd_style_fragment_layout", "layout", context.getPackageName()),
				null);
		phoneStyle = (Button) view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_phone_btn",
				"id", context.getPackageName()));
		emailStyle = (Button) view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_email_btn",
				"id", context.getPackageName()));
		back = (ImageButton) view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_back_btn",
				"id", context.getPackageName()));
		return view;
	}
}
