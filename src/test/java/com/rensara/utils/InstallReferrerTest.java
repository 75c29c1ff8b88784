/*
 * Checks that the install referrer is sent to the server once and that a login adds the uid to
 * what was sent. The test sets the referrer the client will return, launches, and advances the
 * main looper past the delay before the referrer is read. It then reads back through the stub what
 * is held for this device's code. A second launch after the stub is reset must send nothing.
 */
package com.rensara.utils;

import android.app.Activity;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.obdero.hero3d.Game;
import com.rensara.sdk.api.EGSDKImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
	@Test
	public void firstStartSendsTheReferrerOnceAndLoginAddsTheUid() throws Exception {
		InstallReferrerClient.setReferrer("utm_source=news&utm_medium=cpc", 1700000000L, 1700000100L);
		Game game = Game.launch();
		final Activity a = game.activity;
		final String device = EGUtil.get_device_code(a);
		// EGSDKImpl.init reads the referrer 2 s after the start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The first_install flag in the save_order preferences is awaited before the stub is read.
		game.await(() -> "true".equals(EGPreference.getStrByPref(a, "first_install", "", "save_order")));
		JSONObject sent = referrer(device);
		// The referrer string and both times are held as strings under these keys.
		assertEquals("utm_source=news&utm_medium=cpc", sent.getString("referrer_date"));
		assertEquals("1700000000", sent.getString("referrer_click_time"));
		assertEquals("1700000100", sent.getString("refferrer_install_time"));

		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		String uid = EGSDKImpl.getInstance().getUserInfo().longUid;
		// The long uid, not the short one, is added to the device's record after the login, and it
		// is awaited because it is sent after the LoginResult.
		assertEquals(uid, game.await(() -> referrer(device).optString("uid", null)));
		game.finish();

		// the next start doesn't send it again
		Game.stub("reset", "");
		// After the stub reset, a null record for the device shows that this start sent no
		// referrer.
		game = Game.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		game.settle();
		assertNull(referrer(device));
		game.finish();
	}

	/** What the server stand-in holds for the device, or null. */
	private static JSONObject referrer(String device) {
		try {
			// Returns the entry under the device code in the reply's data object, or null when
			// there is none. A JSONException becomes an AssertionError, so callers, including
			// lambdas, need not handle it.
			return new JSONObject(Game.stub("referrer", "device_code=" + device)).getJSONObject("data").optJSONObject(device);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}
}
