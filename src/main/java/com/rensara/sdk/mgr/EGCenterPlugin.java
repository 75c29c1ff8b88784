/*
 * Serves as a JavaScript bridge for a WebView activity, so the page can close it, report a
 * recharge, log out or copy text. A recharge result of zero shows a success toast. Then, for the
 * "center" payment type, the Center WebView is sent back to its first page and reloaded. For other
 * types, the point balance is fetched and compared with the "egpoint" value in EGSDKMgr's shared
 * pay info, which picks the next payment screen. That shared pay info and its callback are read
 * and written here, not owned.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

import java.util.HashMap;

public class EGCenterPlugin {

	public interface RechargeCallBack {
		/**
		 * 充值结果
		 */
		public void onRechargeResult(int result);
	}

	private static String TAG = "EGCenterPlugin";
	private Activity mActivity;

	public EGCenterPlugin(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 关闭
	 */
	@JavascriptInterface
	public void cancel() {
		mActivity.finish();
	}

	/**
	 * 充值成功
	 */
	@JavascriptInterface
	public void SuccessRecharge(int result) {
		resultRecharge(result);
	}

	/**
	 * 充值结果
	 */
	public void resultRecharge(int result) {
		// Any nonzero result only shows a toast, and the activity stays open.
		if (result != 0) {
			// 只是提示一下
			UiUtil.showToast(mActivity,
					mActivity.getResources().getString(
							mActivity.getResources().getIdentifier("eg_string_pay_err_eg_fortume_order", "string",
									mActivity.getPackageName())));
			return;
		}
		UiUtil.showToast(mActivity,
				mActivity.getResources().getString(
						mActivity.getResources().getIdentifier("eg_new_pay_center_plugin", "string",
								mActivity.getPackageName())));

		if (!isCenterPayment()) {
			UiUtil.showLoading(
					mActivity,
					mActivity.getResources().getString(
							mActivity.getResources().getIdentifier("eg_string_user_login_loading", "string",
									mActivity.getPackageName())));
			NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {

				@Override
				public void onResult(final int result, final NetWorkMgr.NetworkResult networkResult) {
					EGUtil.log(TAG, networkResult.result);
					// The loading dialog is dismissed and the activity closed before the result is
					// checked, so both success and failure end this screen.
					UiUtil.dissmissLoading(mActivity);
					mActivity.finish();
					if (result != 0) {
						// The numeric error code is put in front of the failure text.
						UiUtil.showToast(
								mActivity,
								result
										+ mActivity.getResources().getString(
												mActivity.getResources().getIdentifier(
														"eg_string_pay_err_eg_get_fail", "string",
														mActivity.getPackageName())));
						return;
					}
					// The balance is kept as the returned string, then parsed; a non-numeric value
					// makes Integer.valueOf throw.
					NetWorkMgr.egpoint = networkResult.result;
					int mEGPoint = Integer.valueOf(networkResult.result);
					// 所需点数大于当前点数
					boolean isBigEg = Integer.valueOf(EGSDKMgr.getInstance().mPayInfo.get("egpoint"))
							.intValue() > mEGPoint;
					// Example: 100 points needed with a balance of 60 opens the payment-method
					// chooser, while 50 needed opens the enough-points screen; an equal amount
					// counts as enough.
					if (isBigEg) {
						EGSDKMgr.getInstance().showChoosePayway(EGSDKMgr.getInstance().mPayInfo,
								EGSDKMgr.getInstance().mPayCallback);
					} else {
						EGSDKMgr.getInstance().showEGPointEnoughPayway(EGSDKMgr.getInstance().mPayInfo,
								EGSDKMgr.getInstance().mPayCallback);
					}
				}
			});
		} else {
			// Steps back until there is no history, so the reload happens on the WebView's first
			// page.
			if (mActivity instanceof Center) {
				Center center = (Center) mActivity;
				while (center.canGoBack()) {
					center.webViewGoBack();
				}
				center.webViewReload();
			}
		}

	}

	/**
	 * 判断支付类型是否为 center
	 */
	public boolean isCenterPayment() {
		// Putting the literal first means a null payment type gives false instead of throwing.
		if ("center".equals(EGSDKMgr.getInstance().getPaymentType())) {
			return true;
		}
		return false;
	}

	/**
	 * 重新登录
	 */
	@JavascriptInterface
	public void logout() {
		mActivity.finish();
		EGSDKImpl.getInstance().logOut(); // 退出账号
	}

	/**
	 * 复制
	 */
	@JavascriptInterface
	public void toCopy(String result) {
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the clipboard copy is trimmed; the toast below shows the text exactly as received.
		clipboard.setText(result.trim());
		UiUtil.showToast(
				mActivity,
				result
						+ " "
						+ mActivity.getResources().getString(
								mActivity.getResources().getIdentifier("eg_ucenter_tocope_success", "string",
										mActivity.getPackageName())));
	}

	/**
	 * Creates the shared pay info map if needed, so the provider id can be stored before any
	 * payment details exist.
	 */
	public void setPaySDKProviderId(String providerID) {
		if (EGSDKMgr.getInstance().mPayInfo == null) {
			EGSDKMgr.getInstance().mPayInfo = new HashMap<String, String>();
		}
		EGSDKMgr.getInstance().mPayInfo.put("PaySDK-ProviderId", providerID);
	}
}
