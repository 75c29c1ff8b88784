/*
 * Launches the game and calls the EGSDK facade directly, checking each call by a visible effect.
 * These are the Facebook and AppsFlyer log output for events, the code from the Google Play
 * subscription query, the achievement unlock log and screen intent, and the version URL callback.
 * A second test checks that a Facebook request with no signed-in user reports -1. Answers that
 * arrive asynchronously are polled through game.await.
 */
package com.rensara.sdk.api;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.obdero.hero3d.Game;
import com.rensara.sdk.third.fbv4.Fb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EGSDKCallsTest {
	/**
	 * Collects, in logging order, the messages of every Robolectric log entry whose tag starts
	 * with the given prefix, so several tags sharing a start are gathered together.
	 */
	private static List<String> logs(String tagStart) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.startsWith(tagStart)) {
				out.add(item.msg);
			}
		}
		return out;
	}

	@Test
	public void sdkCallsReachTheirServices() {
		Game game = Game.launch();
		EGSDK sdk = EGSDK.getInstance();

		// events go to Facebook and AppsFlyer (the real SDK, which tells what it tracks in its debug log)
		AppsFlyerLib.getInstance().setDebugLog(true);
		sdk.logEvent("level_5");
		sdk.logEvent("shop_open", "{\"tab\":2}");
		List<String> fb = logs("AppEventsLogger");
		// Only the last two Facebook entries are compared, so earlier events logged at launch
		// can't break the check. The second shows the JSON parameters carried in a Bundle under
		// "params".
		assertEquals(List.of("level_5", "shop_open Bundle[{params={\"tab\":2}}]"), fb.subList(fb.size() - 2, fb.size()));
		game.await(() -> logs("AppsFlyer_").contains("******* sendTrackingWithEvent: level_5")
				&& logs("AppsFlyer_").contains("******* sendTrackingWithEvent: shop_open"));

		// Google Play: the subscriptions query answers 0 once billing is connected
		final int[] subs = {-1};
		// The array cell lets the lambda store the code; -1 means not answered yet, and the await
		// turns that into null so polling continues.
		sdk.getGoogleSubs(code -> subs[0] = code);
		assertEquals(0, (int) game.await(() -> subs[0] < 0 ? null : subs[0]));

		// Play Games: signed in, an achievement is unlocked and the achievements screen is opened
		sdk.connectGoogle();
		// Lets the connection's pending work run before the achievement is unlocked.
		game.settle();
		sdk.achievementUnlock("ach_first_win");
		assertEquals(List.of("achievement unlocked ach_first_win"), logs("Games"));
		sdk.doShowAchievements();
		ShadowActivity.IntentForResult screen = shadowOf(game.activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
		// The achievements screen is started for a result with request code 5001.
		assertEquals(5001, screen.requestCode);

		// the version url, from the server
		final String[] version = {null};
		sdk.getVersionUrl("res", "1.0.0", new EGSDK.VersionCallback() {
			@Override public void oncallbackback(int code, String inCountry, String url, String id) {
				version[0] = code + " " + inCountry + " " + url + " " + id;
			}
			@Override public void oncallError(int code, String msg) {
				version[0] = code + " " + msg;
			}
		});
		// For version 1.0.0 of "res" the success callback gives code 0, inCountry 0, the resource
		// URL and the id 1.0.1.
		assertEquals("0 0 https://cdn.sdk.example/res/1.0.1/ 1.0.1", game.await(() -> version[0]));
		game.finish();
	}

	@Test
	public void facebookRequestWithoutASignInFails() {
		Game game = Game.launch();
		LoginManager.setDeviceUser("100000000000777", null); // nobody signed in: the sign-in is cancelled
		final int[] result = {0};
		Fb.getInstance().request("Join me", code -> result[0] = code);
		// 0 means unanswered; the cancelled sign-in reports -1.
		assertEquals(-1, (int) game.await(() -> result[0] == 0 ? null : result[0]));
		// Puts back a signed-in device user for the tests that follow.
		LoginManager.setDeviceUser("100000000000001", "Facebook User");
		game.finish();
	}
}
