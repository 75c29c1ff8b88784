/*
 * Collects static helpers for an SDK: logging gated by islog, string and number conversions,
 * device identifiers, form validation and order bookkeeping. Device ids are first read from
 * EGPreference's SAVE_ORDER file. If no usable id is cached, they come from the advertising ID
 * service or ANDROID_ID, and some paths write the result back. The form checks return a message
 * looked up by resource name for the first rule broken, or null when the input passes, so callers
 * treat null as success. Other values live in the "eg_ol_cfg" and order-id files, written with
 * synchronous commits.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.basegameutils.ThirdPayTypeName;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EGUtil {
	/**
	 * When false, log drops every message; the direct Log.d and Log.e calls in this class ignore
	 * it.
	 */
	public static boolean islog = true;
	private static String TAG="EGUtil";

	public static void log(String tag, String msg) {
		if (islog) {
			Log.i(tag, msg);
		}
	}

	public static String getLanguage(Activity activity) {
		Locale locale = activity.getResources().getConfiguration().locale;
		// Gives a tag such as "en-US"; a locale with no country gives "en-".
		return locale.getLanguage().toLowerCase() + "-"
				+ locale.getCountry().toUpperCase();
	}

	/**
	 * 获取APP版本号
	 * 
	 * @return
	 */
	public static String getSdkVersion(Activity act) {
		return EGConfig.sdk_version;
	}

	public static String getLocalInfo() {
		// Device model and OS release joined by a comma.
		return Build.MODEL + "," + Build.VERSION.RELEASE;
	}

	public static int getIntFromString(String string, int defaultValue) {
		int value = defaultValue;
		// Any parse failure, including a null string, keeps the default: "42" gives 42, while
		// "4.2" or "12a" gives defaultValue.
		try {
			value = Integer.parseInt(string);
		} catch (Exception e) {
		}
		return value;
	}

	public static String getParam(Activity activity, String key,
			String defaultvalue) {
		// getParam and savePref share the "eg_ol_cfg" file, and EGPreference.getGuestServerTimes
		// reads it too.
		SharedPreferences sp = activity.getSharedPreferences(
				"eg_ol_cfg", Context.MODE_PRIVATE);
		String value = sp.getString(key, defaultvalue);
		log(TAG, "getParam: " + key);
		return value;
	}

	public static void savePref(Activity activity, String key, String value) {
		SharedPreferences sp = activity.getSharedPreferences(
				"eg_ol_cfg", Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
		log(TAG, "savePref: " + key);
	}

	public static String recupAdresseMAC(Context mContext) {
		WifiManager wifiMan = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String mac;

		// The reported MAC is used unless it equals marshmallowMacAddress. In that case the wlan0
		// interface is tried, then the sysfs file. If either throws, marshmallowMacAddress is
		// returned.
		if (wifiInf.getMacAddress().equals(marshmallowMacAddress)) {
			try {
				String interfaceMac = getAdressMacByInterface();
				// An empty string, meaning wlan0 exists but has no hardware address, is not null,
				// so it is returned as the MAC.
				if (interfaceMac != null) {
					Log.d(TAG, "");
					mac = interfaceMac;
				} else {
					mac = getAddressMacByFile(wifiMan);
				}
			} catch (Exception e) {
				mac = marshmallowMacAddress;
				Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
			}
		} else {
			mac = wifiInf.getMacAddress();
		}
		return mac;
	}

	private static final String marshmallowMacAddress = "02:00:00:00:00:00";
	private static final String fileAddressMac = "/sys/class/net/wlan0/address";

	private static String getAddressMacByFile(WifiManager wifiMan)
			throws Exception {
		String ret;
		// The state is captured before Wi-Fi is switched on, so afterwards Wi-Fi stays enabled
		// only if it was enabled before.
		int wifiState = wifiMan.getWifiState();

		wifiMan.setWifiEnabled(true);
		File fl = new File(fileAddressMac);
		FileInputStream fin = new FileInputStream(fl);
		// The text keeps the trailing "\n" that streamToString adds.
		ret = streamToString(fin);
		fin.close();

		boolean enabled = WifiManager.WIFI_STATE_ENABLED == wifiState;
		wifiMan.setWifiEnabled(enabled);

		return ret;
	}

	public static String streamToString(InputStream is) {
		try {
			// Every line gets "\n" appended, the last one included. A null stream gives "" and any
			// read error gives null. The stream is closed in the finally block even when reading
			// fails.
			if (is != null) {
				StringBuilder sb = new StringBuilder();
				String line;

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				} finally {
					is.close();
				}
				return sb.toString();
			} else {
				return "";
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String getAdressMacByInterface() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the first interface named wlan0, in any case, is used; null means no such
				// interface or an error while listing.
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder mac = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte becomes two uppercase hex digits and a colon, e.g. 0x0A and
						// 0xB1 give "0A:B1:", and the trailing colon is removed below.
						mac.append(String.format("%02X:", b));
					}

					if (mac.length() > 0) {
						mac.deleteCharAt(mac.length() - 1);
					}
					return mac.toString();
				}
			}

		} catch (Exception e) {
			Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
		}
		return null;
	}

	/**
	 * 设备号
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(final Context context) {
		String ret = "CannotGetDeviceId";
		if (context == null) {
			return ret;
		}
		// A cached id in the SAVE_ORDER file is returned at once unless it is empty or equals the
		// all-zero text checked here.
		String googleId = EGPreference.getStrByPref(context, "google_id", "",
				EGPreference.SAVE_ORDER);
		if (!TextUtils.isEmpty(googleId)
				&& !"00000000-0000-0000-0000-000000000000".equals(googleId)) {
			return googleId;
		}

		try {
			// getAdvertisingIdInfo blocks and throws on the main thread; any exception is caught,
			// and the ANDROID_ID fallback below takes over.
			AdvertisingIdClient.Info info = AdvertisingIdClient
					.getAdvertisingIdInfo(context);
			googleId = info.getId();
			if (TextUtils.isEmpty(googleId)
					|| "00000000-0000-0000-0000-000000000000"
							.equals(googleId)) {
				// Only this fallback path writes the cache; an id obtained from the service is
				// returned but not saved, so the service is asked again next call.
				googleId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				EGPreference.saveByPref(context, "google_id", googleId,
						EGPreference.SAVE_ORDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers the case where the try block failed, and also rejects "unknown"; ANDROID_ID found
		// here is returned without being cached.
		if (TextUtils.isEmpty(googleId) || "unknown".equals(googleId)
				|| "00000000-0000-0000-0000-000000000000".equals(googleId)) {
			googleId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// If even ANDROID_ID is empty, the fixed text "CannotGetDeviceId" is returned.
		if (!TextUtils.isEmpty(googleId)) {
			ret = googleId;
		}
		return ret;
	}

	/**
	 * Follows the same lookup order as getDeviceId, but caches any non-empty id found in the try
	 * block, so later calls read it from storage.
	 */
	public static String getFirstDeviceId(final Context context) {
		String ret = "CannotGetDeviceId";
		if (context == null) {
			return ret;
		}
		String googleId = EGPreference.getStrByPref(context, "google_id", "",
				EGPreference.SAVE_ORDER);
		if (!TextUtils.isEmpty(googleId)
				&& !"00000000-0000-0000-0000-000000000000".equals(googleId)) {
			return googleId;
		}

		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient
					.getAdvertisingIdInfo(context);
			googleId = info.getId();

			if (TextUtils.isEmpty(googleId) || "unknown".equals(googleId)
					|| "00000000-0000-0000-0000-000000000000".equals(googleId)) {
				googleId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if (!TextUtils.isEmpty(googleId)) {
				EGPreference.saveByPref(context, "google_id", googleId,
						EGPreference.SAVE_ORDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(googleId)) {
			ret = googleId;
		}
		return ret;
	}

	/**
	 * Picks length characters from the 62 letters and digits with java.util.Random; zero or a
	 * negative length gives "".
	 */
	public static String createRandomStr(int length) {
		String src = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer resultBuffer = new StringBuffer();
		for (int i = 0; i < length; i++) {
			resultBuffer.append(src.charAt(random.nextInt(src.length())));
		}
		return resultBuffer.toString();
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Values below 0x10 get a leading zero so each byte yields two lowercase hex digits, e.g.
		// 0x0A gives "0a", and the 16-byte digest becomes 32 characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static String get_device_code(Activity activity) {
		// A null activity gets a fixed string that is never stored.
		if (activity == null) {
			return "11231";
		}
		String deviceCode = EGPreference.getStrByPref(activity, "device_code", "",
				EGPreference.SAVE_ORDER);
		// Generated once and then reused: seconds since epoch plus 8 random characters are hashed
		// and saved under "device_code".
		if (TextUtils.isEmpty(deviceCode)) {
			deviceCode = md5(System.currentTimeMillis() / 1000 + createRandomStr(8));
			EGPreference
					.saveByPref(activity, "device_code", deviceCode, EGPreference.SAVE_ORDER);
		}
		return deviceCode;
	}

	public static boolean googleStoreExist(Activity activity) {
		boolean isExist = false;
		final PackageManager packageManager = activity.getPackageManager();
		// Scans every installed package, logging each name, and stops at the Play Store package.
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
		for (PackageInfo info : installedPackages) {
			EGUtil.log("tag**", "name----" + info.packageName);
			if ("com.android.vending".equals(info.packageName)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public static String urlEncodeUtf8(String s) {
		// Null gives "", and so would an encoding failure; URLEncoder uses form encoding, so a
		// space becomes "+".
		if (s == null) {
			return "";
		}
        String ret = "";
		try {
             ret = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}     
		return ret;
	}

	// 检查手机号
	public static String checkPhoneNumberAndAccount(Activity act,
			String phoenumber, String accountText) {
		// Checks run in order and the first failure wins. The order is empty account, empty phone,
		// account length outside 3 to 30, then a phone that is not 6 to 12 digits, e.g. "12345"
		// fails only the last rule.
		String phoneRegex = "^\\d{6,12}$";
		Pattern phonePattern = Pattern.compile(phoneRegex);
		Matcher phoneMatcher = phonePattern.matcher(phoenumber);
		if (TextUtils.isEmpty(accountText)) {
			// The message is looked up by resource name at run time in the app's own package.
			return act.getString(act
					.getResources()
					.getIdentifier("eg_new_string_phone_chgpwd_account",
							"string", act.getPackageName()));
		} else if (TextUtils.isEmpty(phoenumber)) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_new_string_phone_chgpwd_phone",
							"string", act.getPackageName()));
		} else if (accountText.length() < 3 || accountText.length() > 30) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_new_string_phone_chgpwd_account_tip",
							"string", act.getPackageName()));
		} else if (!phoneMatcher.matches()) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_new_string_phone_chgpwd_phone_tip",
							"string", act.getPackageName()));
		}
		return null;
	}

	public static String checkLoginNamePwd(Activity act, String accountText,
			String pwdText) {

		// Empty fields are reported before lengths; the account must be 2 to 30 characters and the
		// password 4 to 30.
		if (TextUtils.isEmpty(accountText)) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_name_empty", "string",
							act.getPackageName()));
		} else if (TextUtils.isEmpty(pwdText)) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_pwd_empty", "string",
							act.getPackageName()));
		} else if (accountText.length() < 2) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_name_short", "string",
							act.getPackageName()));
		} else if (accountText.length() > 30) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_name_long", "string",
							act.getPackageName()));
		} else if (pwdText.length() < 4) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_pwd_short", "string",
							act.getPackageName()));
		} else if (pwdText.length() > 30) {
			return act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_pwd_long", "string",
							act.getPackageName()));
		}
		return null;
	}

	
	//检查新密码
		public static String checkChangePwd(Activity act, String newPwd,
				String resetPwd) {
			String tip;
			if (TextUtils.isEmpty(newPwd) && TextUtils.isEmpty(resetPwd)) {
				tip = act.getString(act
						.getResources()
						.getIdentifier("eg_new_string_user_phone_tip1", "string",
								act.getPackageName()));
				return tip;
			}
			// The mismatch check comes before any length rule, so only two equal passwords reach
			// the 6 to 18 character limit.
			if (!newPwd.equals(resetPwd)) {
				tip = act.getString(act
						.getResources()
						.getIdentifier("eg_new_string_user_phone_tip2", "string",
								act.getPackageName()));
				return tip;
			}
			if (newPwd.length() < 6) {
				tip = act.getString(act
						.getResources()
						.getIdentifier("eg_string_user_hint_pwd_short",
								"string", act.getPackageName()));
				return tip;
			} else if (newPwd.length() > 18) {
				tip = act.getString(act
						.getResources()
						.getIdentifier("eg_string_user_hint_pwd_long",
								"string", act.getPackageName()));
				return tip;
			} 
			return null;
		}
	/**
	 * 检查注册密码合法
	 * 
	 * @param act
	 * @param name
	 * @param pwd
	 * @return
	 */
	public static String checkRegisterPwd(Activity act, String name, String pwd) {
		// The name must be a letter followed by letters, digits or underscores. This is checked
		// last, after the 6 to 18 limits on name and password, e.g. "1abcdef" passes every length
		// rule but fails here.
		String namePattern = "^[a-zA-Z][a-zA-Z0-9_]*$";
		Pattern pattern = Pattern.compile(namePattern);

		Matcher nameMatcher = pattern.matcher(name);
		String tip;
		if (TextUtils.isEmpty(name)) {
			tip = act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_name_empty", "string",
							act.getPackageName()));
			return tip;
		}
		if (TextUtils.isEmpty(pwd)) {
			tip = act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_pwd_empty", "string",
							act.getPackageName()));
			return tip;
		}
		if (name.length() < 6) {
			tip = act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_name_short", "string",
							act.getPackageName()));
			return tip;
		} else if (name.length() > 18) {
			tip = act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_name_long", "string",
							act.getPackageName()));
			return tip;
		} else if (pwd.length() < 6) {
			tip = act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_pwd_short", "string",
							act.getPackageName()));
			return tip;
		} else if (pwd.length() > 18) {
			tip = act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_pwd_long", "string",
							act.getPackageName()));
			return tip;
		} else if (!nameMatcher.matches()) {
			tip = act.getString(act
					.getResources()
					.getIdentifier("eg_string_user_hint_name_confirm",
							"string", act.getPackageName()));
			return tip;
		}
		return null;
	}

	/**
	 * Parses "key=value" entries separated by '|' into a map.
	 * 
	 * @param text
	 * @return
	 */
	public static Map<String, String> getKeyValueMap(String text) {
		// The existing comment covers the parsing rules; an empty text yields an empty map.
		Map<String, String> map = new HashMap<String, String>();
		// text must not be null. An entry needs '=' after its first character, and only the text
		// before the second '=' is kept as the value. "a=1|b=2=x|=3|c|d=" gives {a=1, b=2}: "d="
		// splits to one part and is dropped. A later duplicate key overwrites an earlier one.
		String[] array = text.split("\\|");
		for (int i = 0; i < array.length; i++) {
			String entry = array[i];
			if (entry.indexOf("=") > 0) {
				String[] items = entry.split("=");
				if (items.length >= 2) {
					String key = items[0];
					String value = items[1];
					map.put(key, value);
				}
			}
		}
		return map;
	}

	public static void setOrderId(Activity activity, String orderNo,
			String value) {
		// Order entries live in their own file keyed by orderNo, and getOrderId returns "" for an
		// unknown key.
		SharedPreferences sp = activity.getSharedPreferences(
				ORDER_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(orderNo, value);
		e.commit();
	}

	public static String getOrderId(Activity activity, String key) {
		SharedPreferences sp = activity.getSharedPreferences(
				ORDER_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	public static String getMd5Sign(Map<String,String> params){
		// Keys are sorted and entries with empty values skipped before joining as key=value with
		// "&". For example {b=2, a=1, c=""} gives "a=1&b=2", which is passed with PayConfig.APPKEY
		// to EGRSASignature.sign.
		List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        String prestr = "";
        for (String key : keys) {
        	if(TextUtils.isEmpty(params.get(key))){
        		continue;
        	}
            if (prestr.length()>0) {
                prestr = prestr + "&";
            }
            prestr = prestr + key + "=" + params.get(key);
        }
		return EGRSASignature.sign(prestr, PayConfig.APPKEY);
	}
	private static String ORDER_FILE_NAME = "orderId_fileName";

	public static int indexOfPaytypeId(
			ArrayList<ThirdPayTypeName> payTypes, int paytypeId) {
		// Linear scan returning the first position whose paytype id matches, or -1 when none does.
		for (int j = 0; j < payTypes.size(); j++) {
			ThirdPayTypeName thirdName = payTypes.get(j);
			if (thirdName.getPaytype_id() == paytypeId) {
				return j;
			}
		}
		return -1;
	}
	
	  //int转换成ip地址  
    public static String intToIp(int ipInt) {    
        StringBuilder sb = new StringBuilder();    
        sb.append((ipInt >> 24) & 0xFF).append(".");    
        sb.append((ipInt >> 16) & 0xFF).append(".");    
        sb.append((ipInt >> 8) & 0xFF).append(".");    
        sb.append(ipInt & 0xFF);    
        return sb.toString();    
    } 
    
    public static String getLocalIPAddress(Context context) {
    	WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifimanager == null ? null : wifimanager.getConnectionInfo();
		if (wifiinfo != null) {
			int ipAddr = wifiinfo.getIpAddress();
			return intToIp(Integer.reverseBytes(ipAddr));
		}
        return null;
    }
}
