/*
 * Process-wide key/value store reached through a lazily created singleton; destroy empties the map
 * and drops the instance, so the next getInstance call starts with an empty store.
 */
package com.obdero.platform.api;

import java.util.HashMap;
import java.util.Map;

public class GlobalVar 
{
	private static GlobalVar mInstance = null;
	private Map<String, Object> mVars = new HashMap<String, Object>();
	
	private GlobalVar() { }
	
	public static GlobalVar getInstance()
	{
		if (mInstance == null) {
			mInstance = new GlobalVar();
		}
		return mInstance;
	}
	
	public void add(String key, Object value) {
		mVars.put(key, value);
	}
	
	public void destroy() {
		mVars.clear();
		mInstance = null;
	}
	
	public Object get(String key) {
		return mVars.get(key);
	}
	
}
