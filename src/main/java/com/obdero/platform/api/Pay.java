package com.obdero.platform.api;

/**
 * The Pay action that PlatformMgr.callModule hands to a module, with the game's pay fields.
 */
public interface Pay
{
	public void onBuy(Request req);
}
