/*
 * Shows a prompt that offers a choice between continuing as a guest and binding an account.
 * onCreateView inflates the layout through RUtils and keeps the host activity. onActivityCreated
 * turns off auto login and wires both buttons. The guest button marks the guest login as
 * confirmed, finishes the activity and reports login done with code 0. The relate button opens the
 * "BindAccount" fragment.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

public class LoginBandTipsFragment extends BaseFragment{


	private static String TAG = "LoginBandTipsFragment";
	private View mView;
	private Activity mActivity;
	private Button guestLoginBtn; //游客登录
	private Button relateBtn; //关联账号
	
	/**
	 * Resolves a view id by name through mActivity and looks it up in mView, so it works only
	 * after both fields are assigned in onCreateView.
	 */
	private View getView(String key){
		return mView.findViewById(RUtils.getViewId(mActivity, key));
	}

	private void initListener(){
		//不给自动登录
		EGSDKMgr.getInstance().setAutoLogin(mActivity,false);
		guestLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGUtil.log(TAG,TAG + "-->click guest login again...");
				// The current user info is read first and handed to notifyLoginDone after the
				// activity is finished.
				EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();
				EGSDKImpl.getInstance().guestLoginConfirmed = true;
				mActivity.finish();
				EGSDKMgr.getInstance().notifyLoginDone(0,userInfo);
			}
		});
		relateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGUtil.log(TAG,TAG + "-->click relate...");
				NewMainDialogActivity.getInstance().createFragmentForDialog("BindAccount");
			}
		});

	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super.onActivityCreated; it needs only the fields that onCreateView already
		// set.
		initListener();
		super.onActivityCreated(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(RUtils.getLayoutId(context,"eg_new_login_guest_bind_tips_fragment_layout"), null);
		// Must be assigned before the getView calls below, because they resolve ids through
		// mActivity.
		mActivity = getActivity();
		guestLoginBtn = (Button) getView("eg_new_login_bind_tip_guest_login");
		relateBtn = (Button)getView("eg_new_login_bind_tip_relate_btn");
		return mView;
	}

}
