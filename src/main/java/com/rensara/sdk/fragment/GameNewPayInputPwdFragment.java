/*
 * Runs the screen for paying with the user's egpoint balance by entering a password. initDatas
 * fills in the balance and the order amount from the shared pay info. The confirm click checks the
 * password, then either reuses a stored order id or first requests one through callback, and
 * finally calls doResumeEGPoint. payCallBack ends the flow: on success, or after the third wrong
 * password, it reports a final result and finishes the activity. onDestroy clears the stored order
 * id.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class GameNewPayInputPwdFragment extends BaseFragment {
	private static String TAG = "GameNewPayInputPwdFragment";
	/**
	 * Counts PASSWORD_ERROR replies for this fragment instance; payCallBack gives up once it
	 * passes 2.
	 */
	private int pwdErrorCount = 0;
	/**
	 * Kept in a field because callback reads it after the order id arrives asynchronously.
	 */
	private String pwd;
	private View view;
	private TextView amountMoney;
	private EditText pwdEt;
	private Button confirmBtn;
	private TextView egpointTv;
	private ImageButton backBtn;// 返回按钮

	private void initDatas() {
		String temp = res.getString(res.getIdentifier("eg_new_pay_tv_eg_dian", "string", context.getPackageName()));
		// The "+++" placeholder in the string resource is replaced with the current egpoint
		// balance.
		String egpointText = temp.replace("+++", NetWorkMgr.getInstance().egpoint);
		egpointTv.setText(egpointText);
		Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
		// The server price is requested when the key is absent or its value is empty.
		if (!mPayInfo.containsKey("server_price") || mPayInfo.get("server_price").isEmpty()) {
			EGSDKImpl.getInstance().getServerPrice("only");
		}
		String server_price = mPayInfo.get("server_price");

		String sOrderIdNumber = res.getString(res.getIdentifier("eg_new_pay_choose_orderId_number",
				"string", context.getPackageName()));
		// The price goes through a double times 100 and the "######" pattern, which has no
		// fraction digits, so "0.99" becomes 98.999… and rounds to "99". That fills "---", and the
		// raw price fills "+++".
		BigDecimal price = new BigDecimal(server_price);
		DecimalFormat df = new DecimalFormat("######");
		String payNumber = sOrderIdNumber.replace("+++", server_price).replace("---",
				df.format(price.doubleValue() * 100));
		amountMoney.setText(payNumber);
		EGUtil.log(TAG, "sOrderIdNumber = " + payNumber);

	}

	private void initListeners() {
		// 支付
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pwd = pwdEt.getText().toString();

				// Empty input and lengths outside 3 to 30 inclusive each show a toast and return
				// before the loading dialog appears.
				if (TextUtils.isEmpty(pwd)) {
					UiUtil.showToast(context, res.getIdentifier("eg_new_pay_input_pwd_isnull_tip", "string",
							context.getPackageName()));
					return;
				}
				if (pwd.length() < 3 || pwd.length() > 30) {
					UiUtil.showToast(context,
							res.getIdentifier("eg_new_pay_input_pwd_check_tip", "string", context.getPackageName()));
					return;
				}
				// 加个loading
				UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading",
						"string", context.getPackageName())));
				// An order id saved by an earlier attempt is reused, so retrying after a wrong
				// password pays the same order instead of requesting a new one.
				String orderId = EGUtil.getOrderId(context, "orderId");
				EGUtil.log(TAG, "orderId " + orderId);
				if (TextUtils.isEmpty(orderId)) {
					NetWorkMgr.getInstance().doGetPurchaseOrderId("110", callback);
				} else {
					// Only the MD5 hash of the password is passed on.
					NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EGSDKMgr.getInstance().showPayviewByBack(getActivity());
			}
		});
	}

	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult data) {
			// On success the new id is saved before paying, so later retries reuse it. On failure
			// no payment call follows, so the loading dialog is dismissed here.
			if (code == 0) {
				String orderId = data.result;
				// 保存orderId
				EGUtil.setOrderId(context, "orderId", orderId);
				NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
			} else {
				UiUtil.dissmissLoading(context);
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	// eg点支付回调
	private NetWorkMgr.EGNetCallBack payCallBack = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult data) {
			// Every pay result dismisses the loading dialog, whatever the code.
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				EGSDKMgr.getInstance().notifyPayFinalResult(code);
				context.finish();
				return;
			} else if (code == EGSDKMgr.PASSWORD_ERROR) {
				// The first two wrong passwords only show a toast; on the third the count is 3 (>
				// 2), so CODE_PAY_FAIL is reported and the activity finishes. With no return, the
				// toast below still shows.
				pwdErrorCount++;
				if (pwdErrorCount > 2) {
					EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
					context.finish();
				}
			}
			// Reached for every non-zero code, including the password error that ends the flow.
			UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDatas();
		initListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(
				context,
				res.getIdentifier("eg_new_pay_egpay_input_fragment_layout", "layout", context.getPackageName()),
				null);

		amountMoney = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_input_orderid_number_tv",
				"id", context.getPackageName()));
		pwdEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_egpoint_input_pwd_et", "id",
				context.getPackageName()));
		confirmBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_input_ensure_buy_btn", "id",
				context.getPackageName()));
		egpointTv = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_egpoint_remainder_tv", "id",
				context.getPackageName()));
		backBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_pay_backImg", "id",
				context.getPackageName()));
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the saved id makes the next payment screen request a fresh order.
		EGUtil.setOrderId(context, "orderId", "");// 清空orderId
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts input focus in the password field on every resume.
		pwdEt.setFocusable(true);
		pwdEt.setFocusableInTouchMode(true);
		pwdEt.requestFocus();
	}
}
