/*
 * Carries one call's module name, action and key/value parameters to a module. The three-argument
 * constructor writes the Action and Module keys into the given map itself, and getParamsStr strips
 * them again when it rebuilds a k=v|k=v string.
 */
package com.obdero.platform.api;

import java.util.Map;

public class Request
{
	public Map<String, String> mReq;
	public String mModule;
	public String mAction;
	
	public Request(String params)
	{
		mReq = Util.getInfoMap(params);
	}
	
	public Request(String module, String action, Map<String, String> params)
	{
		mReq = params;
		this.mModule = module;
		this.mAction = action;
		mReq = params;
		// The caller's map is changed in place, and any parameter already named Action or Module
		// is overwritten.
		mReq.put(PlatformMgr.KEY_ACTION, action);
		mReq.put(PlatformMgr.KEY_MODULE, module);
		System.out.println("Request"+"-------req = "+ mReq);
	}
	
	public String get(String key)
	{
		return mReq.get(key);
	}
	
	public String getAction()
	{
		return mAction;
	}
	
	/**
	 * Missing or non-integer values return defValue.
	 */
	public int getInt(String key, int defValue)
	{
		try {
			String value = get(key);
			if (value != null) {
				defValue = Integer.valueOf(value);
			}
		} catch(Exception e) {}
		return defValue;
	}
	
	public String getModuleName() {
		return mModule;
	}
	
	public String getParamsStr()
	{
		String ret = "";
		// Order follows HashMap iteration, not the original string: {Uid=7, Action=Pay} gives
		// "Uid=7", and a null value gives "key=".
		for (String key : mReq.keySet()) {
			if (key.contentEquals(PlatformMgr.KEY_ACTION) || key.contentEquals(PlatformMgr.KEY_MODULE)) {
				continue;
			}
			String v = mReq.get(key);
			ret += key + "=" + ((v == null) ? "" : v) + "|";
		}
		if (ret.endsWith("|")) {
			return ret.substring(0, ret.length() - 1);
		} else {
			return ret;
		}
	}
	
	public void set(String key, String value)
	{
		mReq.put(key, value);
	}

}
