package com.obdero.platform.api;

/**
 * Account actions that PlatformMgr.callModule hands to a module: Login, Logout, SwitchAccount,
 * Exit and PersonalCenter.
 */
public interface User
{
	public int onExit();
	
	public void onLogin();
	
	public void onLogout();
	
	public void onSwitchAccount();
	
	public void onUserCenter();
}
