package com.obdero.platform;

import com.obdero.hero3d.Game;
import com.obdero.platform.api.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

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
		assertEquals("2", r.get("result"));
		assertEquals("no such record", r.get("wrongMsg"));
		game.finish();
	}

	private static Map<String, String> result(Game game, String params) {
		ShadowLog.clear();
		assertEquals("1", game.call("Mngo", "getVersionUrl", params));
		return Util.getInfoMap(game.awaitMessage("Act=GetVersionUrlResult"));
	}
}
