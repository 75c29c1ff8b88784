package com.rensara.sdk.pay.paypal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGConfig;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Web payments (PayPal, Stripe) through the pay server: an order is created for the pending pay
 * info, its page opens in H5PayActivity, and when that page is closed the order's status is
 * reported to the pay callback (0 paid, 1 cancelled, 2 failed).
 */
public class PayPalPay {
	private static PayPalPay mInstance;
	private static String TAG = "PayPalPay";

	public static PayPalPay getInstance() {
		if (mInstance == null) {
			mInstance = new PayPalPay();
		}
		return mInstance;
	}

	/**
	 * @param paytypeId the paylist's paytype_id
	 */
	public void payforPaypal(String paytypeId) {
		createOrder(paytypeId);
	}

	/**
	 * @param type "alipay" or "wechat"
	 */
	public void payforStripe(String type) {
		createOrder("stripe_" + type);
	}

	/**
	 * A failed create shows the state code's text and reports 2. The order id is kept by
	 * EGParserJson as "paypal_or_stripe_orderid".
	 */
	private void createOrder(String payType) {
		final Activity activity = EGSDKImpl.getInstance().getContext();
		Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", EGSDKImpl.getInstance().getUserInfo().longUid);
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		params.put("goods_id", payInfo.get("goodsId"));
		params.put("goods_name", payInfo.get("goodsName"));
		// The game's price is "pay_description", as EGSDKMgr checks it.
		params.put("total_money", payInfo.get("pay_description"));
		params.put("role_id", payInfo.get("role_id"));
		params.put("server_id", payInfo.get("server_id"));
		params.put("pay_type", payType);
		params.put("sign", EGUtil.getMd5Sign(params));

		NetWorkMgr.getInstance().doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.GET,
				EGConfig.HOSET_PAY_URL + "/pay/sdk/paypal/create", params, new NetWorkMgr.EGNetCallBack() {

			@Override
			public void onResult(int code, final NetWorkMgr.NetworkResult obj) {
				if (code != 0 || TextUtils.isEmpty(obj.result)) {
					EGUtil.log(TAG, "create fail " + code + " " + obj.result);
					UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity,
							code == 0 ? EGSDKMgr.SERVER_ERROR : code));
					EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent it = new Intent(activity, H5PayActivity.class);
						it.putExtra("url", obj.result);
						activity.startActivity(it);
					}
				});
			}
		}, false);
	}

	/**
	 * Called when the payment page closes. Any answer other than paid or cancelled, or none at
	 * all, reports 2.
	 */
	public void queryPayResult() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", EGSDKMgr.getInstance().mPayInfo.get("paypal_or_stripe_orderid"));
		params.put("sign", EGUtil.getMd5Sign(params));

		NetWorkMgr.getInstance().doReqForEGNetCallWithDeviceId(EGHttpUtil.Method.GET,
				EGConfig.HOSET_PAY_URL + "/pay/sdk/paypal/status", params, new NetWorkMgr.EGNetCallBack() {

			@Override
			public void onResult(int code, NetWorkMgr.NetworkResult obj) {
				int status = EGSDKMgr.CODE_PAY_FAIL;
				if (code == 0 && ("0".equals(obj.result) || "1".equals(obj.result))) {
					status = Integer.parseInt(obj.result);
				}
				EGSDKMgr.getInstance().notifyPayFinalResult(status);
			}
		}, false);
	}
}
