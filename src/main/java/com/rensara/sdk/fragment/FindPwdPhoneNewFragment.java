/*
 * Sets a new password for an account verified by phone. The number and verification code arrive
 * through the static fields phoneNumber and yzmNumber, filled in by the phone code check step;
 * views are bound in onCreateView and listeners wired in onActivityCreated. On change, both
 * entries are validated, the new password is passed through EGUtil.md5 and sent with those fields,
 * and success returns to the Login screen.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 *
 * 手机修改密码
 */
public class FindPwdPhoneNewFragment extends BaseFragment {

	private static String TAG = FindPwdPhoneNewFragment.class.getSimpleName();

	//声明控件
	private ImageButton backBtn;
	private Button changeBtn;
	private EditText newPwd, confirmPwd;
	//所需要传入的变量
	public static String phoneNumber = "";
	/**
	 * Both default to empty strings, so if no check step has assigned them the request carries
	 * empty values; being static, they keep their last values across instances.
	 */
	public static String yzmNumber = "";

	private NetWorkMgr.EGNetCallBack phoneCallback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int state, NetWorkMgr.NetworkResult nr) {
			UiUtil.dissmissLoading(context);
			// A state of 0 sends the user back to the Login screen; other states are shown as the
			// message StateCodeUtil maps them to.
			if (state == 0) {
				NewMainDialogActivity.getInstance().createFragmentForDialog(
						"Login", true);
			} else {
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, state));
			}
		}
	};

    /**
     * 初始化监听
     */
	private void initListeners() {
		EGUtil.log(TAG, "initListeners...");
		//点击返回
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});
		//点击进行修改操作
		changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPwdText = newPwd.getText().toString().trim();
				String confirmPwdText = confirmPwd.getText().toString().trim();
				// 验证新密码与确认密码的合法性
				String result = EGUtil.checkChangePwd(context, newPwdText, confirmPwdText);
				// checkChangePwd returns null when the pair passes and otherwise the message to
				// show, which stops the request here.
				if (result != null) {
					UiUtil.showToast(context, result);
					return;
				}
				// Only the EGUtil.md5 result of the trimmed password is sent, not the typed text
				// itself.
				String newPassword = EGUtil.md5(newPwdText);
				UiUtil.showLoading(context,
						res.getString(res.getIdentifier(
								"eg_string_user_login_loading", "string",
								context.getPackageName())));
				NetWorkMgr.getInstance().doPhoneChgPwd(newPassword, phoneNumber, yzmNumber,
						phoneCallback);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//加载布局
		View v = View.inflate(
				context,
				res.getIdentifier(
						"eg_new_findpwd_phone_changepwd_fragment_layout",
						"layout", context.getPackageName()), null);
		//查找视图
		backBtn = (ImageButton)v.findViewById(res.getIdentifier(
				"eg_new_change_password_back", "id", context.getPackageName()));
		changeBtn = (Button)v.findViewById(res.getIdentifier(
				"eg_new_change_pwd_btn", "id", context.getPackageName()));
		newPwd = (EditText)v.findViewById(res.getIdentifier(
				"eg_new_input_pwd_new_et", "id", context.getPackageName()));
		confirmPwd = (EditText)v.findViewById(res.getIdentifier(
				"eg_new_input_pwd_confirm_et", "id", context.getPackageName()));
		return v;
	}
}
