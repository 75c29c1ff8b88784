/*
 * Checks getVersionUrl against the test server. The call answers 1 at once, and the answer comes
 * later as a GetVersionUrlResult message, which result parses into a map. The second test calls
 * NetWorkMgr directly with GET and reads its callback.
 */
package com.obdero.platform;

import com.obdero.hero3d.Game;
import com.obdero.platform.api.Util;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VersionUrlTest {
	@Test
	public void versionUrlComesLater() {
		Game game = Game.launch();
		Map<String, String> r = result(game, "version_key=res|client_version=1.0.0");
		assertEquals("1", r.get("result"));
		assertEquals("https://cdn.sdk.example/res/1.0.1/", r.get("url"));
		assertEquals("1.0.1", r.get("version_id"));
		// an "=" in the version id would break the K=V text
		Game.stub("settings", "version.eq=2%3Db%2Chttps%3A%2F%2Fcdn.sdk.example%2Feq%2F");
		assertEquals("2:b", result(game, "version_key=eq|client_version=1.0.0").get("version_id"));
		r = result(game, "version_key=nothing|client_version=1.0.0");
		// An unknown key gives result 2, with the server's message in wrongMsg.
		assertEquals("2", r.get("result"));
		assertEquals("no such record", r.get("wrongMsg"));
		game.finish();
	}

	@Test
	public void versionUrlAlsoComesByGet() {
		Game game = Game.launch();
		Map<String, String> params = new TreeMap<>();
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		params.put("version_key", "res");
		params.put("client_version", "1.0.0");
		final String[] version = {null};
		NetWorkMgr.getInstance().doReqVersionUrl(EGHttpUtil.Method.GET, "https://api.sdkvendor.example/gameusersdk/user/get_version_url",
				params, new EGSDK.VersionCallback() {
			@Override public void oncallbackback(int code, String inCountry, String url, String id) {
				version[0] = code + " " + url + " " + id;
			}
			@Override public void oncallError(int code, String msg) {
				version[0] = code + " " + msg;
			}
		});
		// await polls until the callback has set version; success arrives as code 0 with the url
		// and the id.
		assertEquals("0 https://cdn.sdk.example/res/1.0.1/ 1.0.1", game.await(() -> version[0]));
		game.finish();
	}

	private static Map<String, String> result(Game game, String params) {
		// Clearing the log first makes awaitMessage find this call's result and not an earlier
		// one.
		ShadowLog.clear();
		assertEquals("1", game.call("Mngo", "getVersionUrl", params));
		return Util.getInfoMap(game.awaitMessage("Act=GetVersionUrlResult"));
	}
}
