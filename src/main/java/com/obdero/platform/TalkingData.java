/*
 * Forwards game requests to the TalkingData analytics SDK. init must run first: it stores the
 * activity that later preference and device-id lookups use, and it starts the SDK. onCallEvent
 * reports each event name at most once, using a private preferences file to remember which names
 * were sent. onCallReportInfo creates a profile from the first role id it receives. It then
 * updates that profile's server and level on entering the game, creating a role and levelling up,
 * and routes role creation through onCallEvent.
 */
package com.obdero.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;
import com.tendcloud.tenddata.TDGAProfile;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TalkingData extends Module {
	
	private static final String TAG = "TalkingData";
	
	private static final String APP_ID = "YOUR_TALKINGDATA_APP_ID";	
	private static final String CHANNEL_ID = "play.google.com";
	
	/**
	 * Created lazily from the first non-null role id and reused afterwards; stays null until then.
	 */
	private TDGAProfile mAccount = null;
	
	@Override
	public void init(Activity activity) {
		Log.d(TAG, "init");
		super.init(activity);
		TalkingDataGA.init(activity, APP_ID, CHANNEL_ID);
	}
	
	/**
	 * Returns whether the event was already recorded and records it as a side effect, so only the
	 * first call for a given name returns false.
	 */
	public boolean isExistEvent(String eventName) {
		String keyName = "evkey_" + eventName;
		SharedPreferences preferences = mActivity.getSharedPreferences("TalkingData", Context.MODE_PRIVATE);
		boolean isExist = preferences.getBoolean(keyName, false);
		if (!isExist) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(keyName, true);
			// commit writes synchronously, so the flag is stored before onCallEvent sends the
			// event.
			editor.commit();
		}
		return isExist;
	}
	
	public String onCallEvent(Request request) {
		// 每个事件只上报一次
		String eventName = request.get("EventName");
		if (!isExistEvent(eventName)) {
			Log.d(TAG, "onCallTalkingDataEvent " + request.getParamsStr());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("EventName", eventName);
			TalkingDataGA.onEvent(eventName, params);
		}
		// Returns "1" whether or not the event was reported.
		return "1";
	}
	
	public void onCallReportInfo(Request request) {
		Log.d(TAG, "onCallReportInfo");
		String roleId 		= request.get("RoleId");
		int roleLevel 		= request.getInt("RoleLv", 0);
		String gameServer 	= request.get("ServerId");
		String sendType 	= request.get("SendType");
		
		// 首次传过来roleId时设置账号
		if (mAccount == null && roleId != null) {
			mAccount = TDGAProfile.setProfile(roleId);
			mAccount.setProfileType(TDGAProfile.ProfileType.TYPE1);
			// The profile is named after the device id, not the role.
			mAccount.setProfileName(TalkingDataGA.getDeviceId(mActivity));
		}
		// 进入游戏或创建角色
		if (sendType.equals("EnterGame") || sendType.equals("NewRole")) { 
			if (mAccount != null) {
				mAccount.setGameServer(gameServer);
				mAccount.setLevel(roleLevel);
			}
			if (sendType.equals("NewRole")) {
				// Going through onCallEvent means create_role is reported only once, even when
				// several roles are created.
				onCallEvent(new Request("EventName=create_role|EventDesc= "));
			}

		// 升级
		} else if (sendType.equals("LevelUp") && mAccount != null) {
			mAccount.setLevel(roleLevel);
		}
	}

}
