/*
 * Base class for the modules PlatformMgr loads and routes calls to. setModuleNameInfo takes a
 * module's name and aliases from one config entry of the form name:alias1,alias2, and PlatformMgr
 * matches call targets against them with isName and hasAlias. The listened-action list lets a
 * module receive an action whichever module it was addressed to. Lifecycle callbacks are empty, so
 * subclasses override only what they need, and onCall answers success unless overridden.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Module implements LifeCircle
{
	public String mName = "";
	private String[] mAlias;
	protected Activity mActivity;
	protected List<String> mListenActions = new ArrayList<String>();
	
	/**
	 * Returns the part before the first colon, so "X:User,Pay" gives "X"; a string of only colons
	 * splits to an empty array and yields null.
	 */
	public static String getNameFromInfo(String info)
	{
		String[] vinfos = info.split(":");
		if (vinfos.length < 1) {
			PlatformMgr.logE("Module create info name null");
			return null;
		}
		return vinfos[0];
	}
	
	/**
	 * The match is exact and case-sensitive, and a module configured without a colon part has no
	 * aliases.
	 */
	public boolean hasAlias(String alias) {
		if (mAlias == null) {
			return false;
		}
		for (String sa : mAlias) {
			if (sa == null) continue;
			if (sa.contentEquals(alias)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void init(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * A null action never matches, and the comparison is exact and case-sensitive.
	 */
	public boolean isListenAction(String action) {
		for (String sa : mListenActions) {
			if (action == null) continue;
			if (action.contentEquals(sa)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isName(String name) {
		if (name == null) return false;
		if (mName == null) return false;
		return mName.contentEquals(name);
	}
	
	/**
	 * Duplicates are kept, and each unListenAction call removes only one copy.
	 */
	public void listenAction(String action) {
		mListenActions.add(action);
	}
	
	public void listenActions(List<String> actions) {
		for (String ac : actions) {
			listenAction(ac);
		}
	}
	
	public void listenActions(String[] actions) {
		for (String ac : actions) {
			listenAction(ac);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public String onCall(Request req) {	
		return PlatformMgr.CALL_RESULT_SUCCESS;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * Example: "X:User,Pay" sets mName to "X" and the aliases to {"User","Pay"}; "X" alone clears
	 * the aliases; anything after a second colon is ignored.
	 */
	public boolean setModuleNameInfo(String info)
	{
		if (info == null) {
			PlatformMgr.logE("Module create info null");
			return false;
		}
		String[] vinfos = info.split(":");
		if (vinfos.length < 1) {
			PlatformMgr.logE("Module create info name null");
			return false;
		}
		mName = vinfos[0];
		if (vinfos.length >= 2 && vinfos[1] != null) {
			mAlias = vinfos[1].split(",");
			PlatformMgr.logD("Module added:" + mName + ":" + vinfos[1]);
		} else {
			mAlias = null;
		}
		return true;
	}
	
	public void unListenAction(String action) {
		for (String sa : mListenActions) {
			if (action == null) continue;
			if (action.contentEquals(sa)) {
				// Breaking right after the removal stops the for-each loop before it touches the
				// modified list again.
				mListenActions.remove(sa);
				break;
			}
		}
	}
}
