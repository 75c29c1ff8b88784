/*
 * Turns the JSON replies of the SDK server into NetWorkMgr.NetworkResult or EGSDK.UserInfo values.
 * Some replies also go into side effects: saved preferences, or entries in EGSDKMgr's mPayInfo map
 * and its sorted paylist. Each reply carries a string "code" that str2Int converts, and 0 means
 * success. Parse failures are caught and reported through the returned object, by networkErr,
 * serverErr or clear(), rather than thrown to the caller.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.basegameutils.ThirdPayTypeName;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EGParserJson {
	private static String TAG = "EGParserJson";

	/**
	 * Returns true only when code is 0. Any other code, including -1 from a non-numeric code,
	 * shows a toast with that code's message. A missing "code" field throws JSONException and
	 * returns false without a toast.
	 */
	public static boolean parserGGJson(String retJson, Activity pActivity) {
		if (TextUtils.isEmpty(retJson)) {
			return false;
		}
		try {
			JSONObject mjson = new JSONObject(retJson);
			int code = str2Int(mjson.getString("code"), -1);
			if (code == 0) {
				return true;
			} else {
				UiUtil.showToast(pActivity,StateCodeUtil.getStringByCode(pActivity, code));
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Null input is a network error. Both "code" and "reason" must be present, or serverErr is
	 * called.
	 */
	public static NetWorkMgr.NetworkResult parserPostJson(String retJson) {
		NetWorkMgr.NetworkResult ret = new NetWorkMgr.NetworkResult();

		if (retJson == null) {
			ret.networkErr();
			return ret;
		}

		try {
			JSONObject mjson = new JSONObject(retJson);
			ret.code = str2Int(mjson.getString("code"), -1);
			ret.result = mjson.getString("reason");
		} catch (Exception e) {
			ret.serverErr();
		}

		return ret;
	}

	/**
	 * Integer.valueOf throws on a non-numeric code, which the catch logs as a failure. The key is
	 * saved under the "googleKey" preference only when it is non-empty.
	 */
	public static void parserGoogleKeyJson(String retJson, Activity activity) {
		String key = "";
		try {
			JSONObject mjson = new JSONObject(retJson);
			String code = mjson.getString("code");

			if (Integer.valueOf(code) == 0) {
				JSONObject resultjson = mjson.getJSONObject("result");

				key = resultjson.getString("key");
				if (!TextUtils.isEmpty(key)) {
					EGUtil.savePref(activity, "googleKey", key);
				}
			} else {
				EGUtil.log(TAG, "google key get fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			EGUtil.log(TAG, "google key get fail");
		}
	}

	/**
	 * On success, egPoint, price and third_pay are checked in that order, and each overwrites
	 * ret.result. If both price and third_pay are present, third_pay wins. The optional fields are
	 * copied into mPayInfo as they are met. A failure later in the method therefore leaves the
	 * entries already put in place, and then calls serverErr.
	 */
	public static NetWorkMgr.NetworkResult parserGetResult(String retJson) {
		NetWorkMgr.NetworkResult ret = new NetWorkMgr.NetworkResult();

		if (retJson == null) {
			ret.networkErr();
			return ret;
		}

		try {
			JSONObject mjson = new JSONObject(retJson);
			ret.code = str2Int(mjson.getString("code"), -1);
			if (ret.code == 0) {
				JSONObject result = mjson.getJSONObject("result");
				if (result.has("egPoint")) {
					ret.result = result.getString("egPoint");
				}
				if (result.has("price")) {
					ret.result = result.getString("price");
				}
				if (result.has("third_pay")) {
					ret.result = result.getString("third_pay");
				}
				if(result.has("weight")){
					EGSDKMgr.getInstance().mPayInfo.put("weight",result.getString("weight"));
				}
				if(result.has("pre_goods_price")){
					EGSDKMgr.getInstance().mPayInfo.put("pre_goods_price",result.getString("pre_goods_price"));
				}
				if(result.has("pre_goods_name")){
					EGSDKMgr.getInstance().mPayInfo.put("pre_goods_name",result.getString("pre_goods_name"));
				}
				if(result.has("paylist")){
					// The raw paylist string is stored even when it is "not", the value that skips
					// parsing.
					EGSDKMgr.getInstance().mPayInfo.put("payliststr",result.getString("paylist"));

					String paylist = result.getString("paylist");
					if (!paylist.equals("not")){
						// The list is built in full before it is assigned, so paylist is replaced
						// only when every entry has all six fields.
						final ArrayList<ThirdPayTypeName> paylistarr = new ArrayList<ThirdPayTypeName>();
						JSONArray jsonarr = new JSONArray(paylist);
						for (int i = 0; i<jsonarr.length(); i++){
							JSONObject jo = jsonarr.getJSONObject(i);
							ThirdPayTypeName payType = new ThirdPayTypeName(jo.getInt("paytype_id"), jo.getString("icon"),jo.getString("name"),
									              jo.getInt("app_id"), jo.getInt("priority"), jo.getDouble("sale"));
							paylistarr.add(payType);
						}
						for (ThirdPayTypeName p:paylistarr){
							EGUtil.log("EGsdk",p.toString());
						}
						// Ascending priority with a stable sort: priorities 3, 1, 2 become 1, 2,
						// 3, and ties keep the server's order.
						Collections.sort(paylistarr, new Comparator<ThirdPayTypeName>() {

							@Override
							public int compare(ThirdPayTypeName lhs,
									ThirdPayTypeName rhs) {
								return Integer.compare(lhs.priority, rhs.priority);
							}

						});
						for (ThirdPayTypeName p:paylistarr){
							EGUtil.log("EGsdk",p.toString());
						}
						EGSDKMgr.getInstance().paylist = paylistarr;
					}
				}
			} else {
				ret.result = mjson.getString("reason");
			}
		} catch (Exception e) {
			ret.serverErr();
		}

		return ret;
	}

	/**
	 * Null input maps to serverErr, and the exact string "Disconnet" maps to networkErr. Codes 0,
	 * 1 and 2 count as handled. For any other code the result becomes, for example, "server error
	 * 5".
	 */
	public static NetWorkMgr.NetworkResult parserGetResultforPaypal(String retJson) {
		NetWorkMgr.NetworkResult ret = new NetWorkMgr.NetworkResult();

		if (retJson == null) {
			ret.serverErr();
			return ret;
		}

		if ("Disconnet".equals(retJson)) {
			ret.networkErr();
			return ret;
		}

		try {
			JSONObject mjson = new JSONObject(retJson);
			String retCode = mjson.getString("code");
			ret.code = str2Int(retCode, -1);
			if (ret.code == 0 || ret.code == 1 || ret.code == 2){
				if (mjson.has("data")){
					JSONObject data = mjson.getJSONObject("data");
					// When url is present, orderId must be too, or getString throws and serverErr
					// follows. If both url and status are present, status overwrites url.
					if (data.has("url")) {
						ret.result = data.getString("url");
						EGSDKMgr.getInstance().mPayInfo.put("paypal_or_stripe_orderid",data.getString("orderId"));
					}
					if (data.has("status"))
						ret.result = data.getString("status");
				}
			} else {
				ret.result = "server error " + retCode;
			}
		} catch (Exception e) {
			ret.serverErr();
		}

		return ret;
	}

	/**
	 * Accepts any non-null, non-empty string without parsing it.
	 */
	public static boolean parserGGJson(String retJson) {
		if (retJson == null || "".equals(retJson)) {
			return false;
		}
		return true;
	}

	/**
	 * On success orderId is required. An optional price is stored under "goods_price".
	 */
	public static NetWorkMgr.NetworkResult parserGetOrderId(String retJson) {
		NetWorkMgr.NetworkResult ret = new NetWorkMgr.NetworkResult();

		if (retJson == null) {
			ret.networkErr();
			return ret;
		}

		try {
			JSONObject mjson = new JSONObject(retJson);
			ret.code = str2Int(mjson.getString("code"), -1);
			if (ret.code == 0) {
				JSONObject result = mjson.getJSONObject("result");
				ret.result = result.getString("orderId");
				if(result.has("price")){
					EGSDKMgr.getInstance().mPayInfo.put("goods_price",result.getString("price"));
				}
			} else {
				ret.result = mjson.getString("reason");
			}
		} catch (Exception e) {
			ret.serverErr();
		}

		return ret;
	}

	/**
	 * A non-zero code returns with only code set. All seven userinfo fields are required: a
	 * missing one throws, and the catch clears the info. An empty shortUid returns with code 0 but
	 * no uid or token.
	 */
	public static EGSDK.UserInfo parserLoginJson(String retJson) {
		EGSDK.UserInfo ret = new EGSDK.UserInfo();
		ret.clear();

		try {
			JSONObject mjson = new JSONObject(retJson);
			String retCode = mjson.getString("code");
			ret.code = str2Int(retCode, -1);
			if (ret.code != 0) {
				return ret;
			}

			JSONObject result = mjson.getJSONObject("result");
			JSONObject userinfo = result.getJSONObject("userinfo");

			String isBindEmail = userinfo.getString("isBindEmail");
			String isBindPhone = userinfo.getString("isBindPhone");
			String isBindEgAccount = userinfo.getString("isBindEgAccount");
			String shortUid = userinfo.getString("shortUid");
			String uid = userinfo.getString("uid");
			String name = userinfo.getString("username");
			String token = userinfo.getString("accessToken");
			if (shortUid == null || shortUid.length() <= 0) {
				return ret;
			}
			if (name != null && name.length() > 0) {
				ret.account = name;
			}
			ret.longUid = uid;
			ret.uid = shortUid;
			ret.token = token;

			// Only the exact string "1" counts as bound, so "true" or "01" give false.
			if (isBindPhone != null && isBindPhone.contentEquals("1")) {
				ret.phonebound = true;
			} else {
				ret.phonebound = false;
			}

			if (isBindEmail != null && isBindEmail.contentEquals("1")) {
				ret.emailBound = true;
			} else {
				ret.emailBound = false;
			}

			if (isBindEgAccount != null && isBindEgAccount.contentEquals("1")) {
				ret.accountBound = true;
			} else {
				ret.accountBound = false;
			}
		} catch (Exception e) {
			ret.clear();
		}

		return ret;
	}

	/**
	 * Reads only the code. Unparsable input leaves the info as clear() set it.
	 */
	public static EGSDK.UserInfo parserRegJson(String retJson) {
		EGSDK.UserInfo ret = new EGSDK.UserInfo();
		ret.clear();

		try {
			JSONObject json = new JSONObject(retJson);
			String retCode = json.getString("code");
			ret.code = str2Int(retCode, -1);
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * getInt also accepts a numeric string code. Each value is URL-decoded as UTF-8, so "a%20b"
	 * and "a+b" both become "a b". A pair is saved only when its key and value are non-empty. An
	 * exception stops the loop but keeps the pairs already saved.
	 */
	public static void parserSyncCfg(String retJson, Activity activity) {
		try {
			JSONObject json = new JSONObject(retJson);
			int code = json.getInt("code");
			if (0 != code) {
				EGUtil.log(TAG, "parseCfg code " + code);
				return;
			}
			JSONObject result = json.getJSONObject("result");
			JSONArray pairs = result
					.getJSONArray("paramInfoList");
			if (null != pairs && pairs.length() > 0) {
				int pairsSize = pairs.length();
				String k_Name = "paramKey", v_Name = "paramValue";
				for (int i = 0; i < pairsSize; ++i) {
					JSONObject pair = pairs.getJSONObject(i);
					String key = pair.getString(k_Name);
					String value = URLDecoder.decode(pair.getString(v_Name), "UTF-8");
					if (null != key && null != value && key.length() > 0
							&& value.length() > 0) {
						EGUtil.savePref(activity, key, value);
					}
				}
			} else {
				EGUtil.log(TAG, "parseCfg pairs null");
			}


		} catch (Exception e) {
		}
	}

	/**
	 * Same flow as parserLoginJson, except that an empty username is stored explicitly as a null
	 * account.
	 */
	public static EGSDK.UserInfo parserFastRegister(String retJson) {
		EGSDK.UserInfo ret = new EGSDK.UserInfo();
		ret.clear();

		try {
			JSONObject mjson = new JSONObject(retJson);
			String retCode = mjson.getString("code");
			ret.code = str2Int(retCode, -1);
			if (ret.code != 0) {
				return ret;
			}
			JSONObject result = mjson.getJSONObject("result");
			JSONObject userinfo = result.getJSONObject("userinfo");
			String isBindEmail = userinfo.getString("isBindEmail");
			String isBindPhone = userinfo.getString("isBindPhone");
			String isBindEgAccount = userinfo.getString("isBindEgAccount");
			String shortUid = userinfo.getString("shortUid");
			String longUid = userinfo.getString("uid");
			String account = userinfo.getString("username");
			String token = userinfo.getString("accessToken");

			if (shortUid == null || shortUid.length() <= 0) {
				return ret;
			}

			if (TextUtils.isEmpty(account)) {
				account = null;
			}
			ret.account = account;

			ret.longUid = longUid;
			ret.uid = shortUid;
			ret.token = token;

			if (isBindPhone != null && isBindPhone.contentEquals("1")) {
				ret.phonebound = true;
			} else {
				ret.phonebound = false;
			}

			if (isBindEmail != null && isBindEmail.contentEquals("1")) {
				ret.emailBound = true;
			} else {
				ret.emailBound = false;
			}

			if (isBindEgAccount != null && isBindEgAccount.contentEquals("1")) {
				ret.accountBound = true;
			} else {
				ret.accountBound = false;
			}
		} catch (Exception e) {
			ret.clear();
		}

		return ret;
	}

	/**
	 * Returns defaultVal for null, non-numeric or out-of-int-range input. For example, "12" gives
	 * 12, while "ok" or "" give -1 when the default is -1.
	 */
	private static int str2Int(String str, int defaultVal) {
		int ret = defaultVal;

		try {
			ret = Integer.parseInt(str);
		} catch (Exception e) {
		}

		return ret;
	}
}
