/*
 * Routes string-keyed calls from the host to loaded modules and passes Android lifecycle callbacks
 * on to them. init must run first: it builds the module list from the semicolon-separated config,
 * makes the first module that loads the default, and calls each module's init. A call is first
 * offered to the first module listening for its action, then sent to the module matched by name,
 * or else by alias. callModule turns the params string into a Request and picks one of four
 * handlers: the typed User or Pay handler, a reflected onCall<Action> method, or the generic
 * onCall. Shared values go through GlobalVar, which onDestroy clears.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PlatformMgr implements LifeCircle
{
	public static final String ACT_BBS = "Bbs";
	/** Activity 生命周期 Destroy **/
	public static final String ACT_DESTROY = "Destroy";
	/** 退出游戏事 **/
	public static final String ACT_EXIT = "Exit";
	public static final String ACT_EXIT_RESULT = "ExitResult";
	public static final String ACT_LOGIN = "Login";
	public static final String ACT_LOGIN_RESULT = "LoginResult";
	public static final String ACT_LOGIN_RESULT2 = "LoginResult2";
	public static final String ACT_LOGOUT = "Logout";
	public static final String ACT_LOGOUT_RESULT = "LogoutResult";
	public static final String ACT_PAY = "Pay";
	public static final String ACT_PAY_RESULT = "PayEvent";
	public static final String ACT_SWITCH = "SwitchAccount";
	public static final String ACT_UCENTER = "PersonalCenter";
	public static final String CALL_RESULT_FAIL = "Result=Fail";
	public static final String CALL_RESULT_SUCCESS = "Result=Success";
	public static final String KEY_ACTION = "Action";
	public static final String KEY_MODULE = "Module";
	public static final String KEY_RESULT = "Result";
	public static final String KEY_UID = "Uid";
	public static final String MODULE_NATIVE = "Native";	
	public static final String MODULE_PAY = "Pay";
	public static final String MODULE_USER = "User";
	private static final String TAG = "PlatformMgr";
	
	/**
	 * Created on the first getInstance call; every static call method goes through it.
	 */
	protected static PlatformMgr mInstance = null;
	private static boolean mJavaNativeEnabled = false;
	private static boolean mNativeEnabled = true;
	/**
	 * Stays null until init runs loadModules, so lifecycle methods and calls made before init have
	 * no list to walk.
	 */
	protected List<Module> mModules;
	private Activity mActivity;
	/**
	 * First module that loaded successfully; it is the target of call(action, params) and of call
	 * with a module name of null or "Default".
	 */
	protected Module mDefaultModule;
	
	//这里代表的是应用集成的SDK
	private String MODULES_CFG = "Mngo:User,Pay;Common;AppsFlyer";
	
	/**
	 * Returns CALL_RESULT_FAIL when no module loaded, because callModule rejects a null module.
	 */
	public static String call(String action, String params) {
		return callModule(getInstance().mDefaultModule, action, params);
	}
	
	/**
	 * The listener's result wins over the target's, but the target is still invoked: if module A
	 * listens to Pay and the call names module B, both run and A's answer is returned.
	 */
	public static String call(String moduleName, String action, String params) 
	{
		String ret = null;
		ret = dispatchCallToListener(action, params);
		if (moduleName == null || moduleName.contentEquals("Default")) {
			String tret = call(action, params);
			return (ret == null) ? tret : ret;
		}
		// Exact name matches are tried across all modules before any alias, and only the first
		// match is called.
		for (Module m : getInstance().mModules)
		{
			if ((m != null) && m.isName(moduleName))
			{
				String tret = callModule(m, action, params);
				ret = (ret == null) ? tret : ret;
				return ret;
			}
		}
		for (Module m : getInstance().mModules)
		{
			if ((m != null) && m.hasAlias(moduleName))
			{
				String tret = callModule(m, action, params);
				ret = (ret == null) ? tret : ret;
				return ret;
			}
		}
		// Reached when neither a name nor an alias matched; a listener's result still counts here.
		return (ret == null) ? CALL_RESULT_FAIL : ret;
	}
	
	/**
	 * Every module is called in load order, the results are discarded, and success is reported
	 * regardless.
	 */
	public static String callAll(String action, String params) 
	{
		for (Module m : getInstance().mModules)
		{
			callModule(m, action, params);
		}
		return CALL_RESULT_SUCCESS;
	}
	
	public static String callExitResult() {
		return call(MODULE_NATIVE, ACT_EXIT_RESULT, "");
	}
	
	public static String callLoginResult(String uid) {
		return call(MODULE_NATIVE, ACT_LOGIN_RESULT, KEY_UID + "=" + uid);
	}
	/**
	 * Builds a Uid=..|birthday=..|login_type=.. string, which callModule splits back into keys
	 * through getInfoMap.
	 */
	public static String callLoginResult2(String uid, String birthday, String login) {
		return call(MODULE_NATIVE, ACT_LOGIN_RESULT2, KEY_UID + "=" + uid + "|birthday=" + birthday + "|login_type=" + login);
	}
	
	public static String callLogoutResult() {
		return call(MODULE_NATIVE, ACT_LOGOUT_RESULT, "");
	}
	
	private static String callModule(Module m, String action, String params)
	{
		if (m == null) {
			return CALL_RESULT_FAIL;
		}
		String ret = CALL_RESULT_SUCCESS;
		// The params are parsed once into the Request, and a null params string gives an empty
		// map.
		Request req = new Request(m.mName, action, Util.getInfoMap(params));
		// Login, logout, switch, exit, destroy and user-center actions take this typed path only
		// when the module is a User; otherwise they fall through to the reflective or onCall path
		// below.
		if ((action.contentEquals(ACT_LOGIN) || action.contentEquals(ACT_LOGOUT) || action.contentEquals(ACT_SWITCH) || 
				action.contentEquals(ACT_EXIT) || action.contentEquals(ACT_DESTROY) || action.contentEquals(ACT_UCENTER))
				&& (m instanceof User)) {
			User user = (User)m;
			if (action.contentEquals(ACT_LOGIN)) {
				user.onLogin();
			} else if (action.contentEquals(ACT_LOGOUT)) {
				user.onLogout();
			} else if (action.contentEquals(ACT_SWITCH)) {
				user.onSwitchAccount();
			} else if (action.contentEquals(ACT_EXIT)) {
				// The value of onExit is turned into a string and becomes the call result; the
				// other typed branches keep CALL_RESULT_SUCCESS.
				ret = "" + user.onExit();
			} else if (action.contentEquals(ACT_DESTROY)) {
				// Destroy tears down every module and clears GlobalVar, not just this one module.
				PlatformMgr.getInstance().onDestroy();
			} else if (action.contentEquals(ACT_UCENTER)) {
				user.onUserCenter();
			}
		} else if (action.contentEquals(ACT_PAY) && !action.contains("PaySuccess") && (m instanceof Pay)) {
			((Pay)m).onBuy(req);
		} else {
			// 先通过反射调用 onCall<action>，找不到时回退到 onCall
			boolean found = false;
			try {
				// The class is looked up by module name under com.obdero.platform, and the method
				// must be public and take exactly one Request, e.g. onCallPay(Request). Any
				// failure, including an exception thrown inside the method, falls back to onCall.
				Class<?> moduleClass = Class.forName("com.obdero.platform." + m.mName);
				Class<?>[] methodParams = new Class<?>[]{Request.class};
				Method method = moduleClass.getMethod("onCall" + action, methodParams);
				if(method != null){
	            	ret = ((String) method.invoke(m, req));
	            	// A null return counts as not handled, so onCall runs as well.
	            	if (ret != null && ret instanceof String) {
	            		found = true;
	            	}
				}
				try {
					Log.d(TAG, "\t callModule done by reflect " + m.mName + ".onCall" + action);
				} catch (Exception e) {}
			} catch (Exception e) {
				
			}
			if (!found) {
				ret = m.onCall(req);
			}
		}
		Log.d(TAG, "callModule " + ((m == null) ? "null" : m.mName) + "." + action +
				" [" + params + "] result:" + ret);
		return ret;
	}
	
	public static String callPayEvent(int result) {
		Log.d(TAG, "callPayEvent");
		return call(MODULE_NATIVE, ACT_PAY_RESULT, KEY_RESULT + "=" + result);
	}

	/**
	 * Only the first listening module in load order gets the action; null means no module listens
	 * for it.
	 */
	private static String dispatchCallToListener(String action, String params) 
	{
		for (Module m : getInstance().mModules)
		{
			if ((m != null) && m.isListenAction(action))
			{
				Log.d(TAG, "dispatchCallToListener find intrested:" + m.mName);
				return callModule(m, action, params);
			}
		}
		return null;
	}
	
	/**
	 * Prefers a public static no-argument getModule() on the class, invoked with the class as the
	 * ignored receiver. If that fails, a public no-argument constructor is used, and a result that
	 * is not a Module gives null.
	 */
	private static Module doLoadModuleByName(String name)
	{
		Module m = null;
		try {
			Class<?> cls = Class.forName("com.obdero.platform." + name);
			m = (Module)cls.getMethod("getModule").invoke(cls);
			Log.d(TAG, "\t getModule by static getModule()");
		} catch (Exception e) {
			try {
				Object o = Class.forName("com.obdero.platform." + name).newInstance();
				if (o != null) {
					if (o instanceof Module)
					{
						m = (Module)o;
						Log.d(TAG, "\t getModule by reflect newInstance()");
					}
				}
			} catch (Exception e2){
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		return m;
	}
	
	public static PlatformMgr getInstance()
	{
		if (mInstance == null) {
			mInstance = new PlatformMgr();
		}
		return mInstance;
	}
	
	/**
	 * Spaces are removed, entries are split on semicolons, and the part of each entry before the
	 * colon names the class. For example "A:User,Pay;B" tries A and then B; if A fails to load, B
	 * becomes the default, because i counts only loaded modules.
	 */
	private boolean loadModules()
	{
		mModules = new ArrayList<Module>();
		String cfg = MODULES_CFG.replaceAll(" ", "");
		String[] minfos = cfg.split(";");
		int i = 0;
		for (String info : minfos)
		{
			Log.d(TAG, "try loadModule " + info);
			System.out.println(TAG + "try loadModule " + info);
			Module m = doLoadModuleByName(Module.getNameFromInfo(info));
			if (m != null)
			{
				// Name and aliases are set after loading, overriding whatever the module set
				// itself.
				m.setModuleNameInfo(info);
				mModules.add(m);
				if (i == 0) {
					mDefaultModule = m;
				}
				i++;
			}
		}
		return true;
	}
	
	public static void logD(String msg) {
		Log.d(TAG, msg);
	}
	
	public static void logD(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	public static void logE(String msg) {
		Log.e(TAG, msg);
	}
	
	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	/**
	 * Ignored before init, because the list does not exist yet; modules added here are not init-ed
	 * by this method.
	 */
	public void addModule(Module m) {
		if (mModules != null) {
			mModules.add(m);
		}
	}
	
	public void addVar(String key, Object value) {
		GlobalVar.getInstance().add(key, value);
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public Context getContext() {
		return mActivity;
	}
	
	public Object getVar(String key) {
		return GlobalVar.getInstance().get(key);
	}
	
	/**
	 * All modules are loaded before any is init-ed, and each receives the same Activity in config
	 * order.
	 */
	@Override
	public void init(Activity activity)
	{
		mActivity = activity;
		loadModules();
		Util.postToUserCdnList("3");
		for (Module m : mModules)
		{
			m.init(activity);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		for (Module m : mModules)
		{
			m.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		for (Module m : mModules)
		{
			m.onConfigurationChanged(newConfig);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		for (Module m : mModules)
		{
			m.onCreate(savedInstanceState);
		}
	}
	
	@Override
	public void onDestroy() {
		for (Module m : mModules)
		{
			m.onDestroy();
		}
		// Runs after the modules' onDestroy, so they can still read shared values; the store's
		// singleton is then dropped.
		GlobalVar.getInstance().destroy();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		for (Module m : mModules)
		{
			m.onNewIntent(intent);
		}
	}

	@Override
	public void onPause() {
		for (Module m : mModules)
		{
			m.onPause();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (Module m : mModules)
		{
			m.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onRestart() {
		for (Module m : mModules)
		{
			m.onRestart();
		}
	}
	
	@Override
	public void onResume() {
		for (Module m : mModules)
		{
			m.onResume();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		for (Module m : mModules)
		{
			m.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStart() {
		for (Module m : mModules)
		{
			m.onStart();
		}
	}
	
	@Override
	public void onStop() {
		for (Module m : mModules)
		{
			m.onStop();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		for (Module m : mModules)
		{
			m.onWindowFocusChanged(hasFocus);
		}
	}
	
	public void setJavaNativeEnabled(boolean enabled)
	{
		mJavaNativeEnabled = enabled;
	}

	public void setNativeEnabled(boolean enabled) {
		mNativeEnabled = enabled;
	}

}
