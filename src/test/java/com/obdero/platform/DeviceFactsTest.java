/*
 * Checks the device facts the Mngo module hands the game, and the Wi-Fi address helper, each after
 * a launch so the activity and its shadows exist. The expected device id is read back from the
 * random ANDROID_ID that Game.launch stored.
 */
package com.obdero.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.obdero.hero3d.Game;
import com.rensara.utils.EGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
	@Test
	public void mngoTellsTheDeviceFacts() {
		Game game = Game.launch();
		Activity a = game.activity;
		// Replaces the app's signatures with one built from the hex text 0102, so getSignMd5
		// hashes two known bytes.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures =
				new Signature[] {new Signature("0102")};
		// MD5 of the certificate bytes 01 02, as keytool prints it
		assertEquals("0C:B9:88:D0:42:A7:F2:8D:D5:FE:2B:55:B3:F5:AC:7A", game.call("Mngo", "getSignMd5", ""));
		assertEquals("US", game.call("Mngo", "getCountry", ""));
		assertEquals(Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID),
				game.call("Mngo", "getDeviceId", ""));
		assertEquals("0700002", game.call("Mngo", "GetPlatformId", ""));
		game.finish();
	}

	@Test
	public void wifiAddressReadsInItsOrder() throws Exception {
		Game game = Game.launch();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		// Once the shadow WifiManager returns this info, getLocalIPAddress must give the address
		// back as the same dotted text, first octet first.
		shadowOf((WifiManager) game.activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("192.168.1.20", EGUtil.getLocalIPAddress(game.activity));
		game.finish();
	}
}
