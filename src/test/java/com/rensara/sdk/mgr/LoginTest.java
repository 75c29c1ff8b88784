/*
 * Exercises User Login and User Logout through the game's call interface, and EGSDKMgr's choice of
 * auto-login method. The first test shows that a first start makes a guest, that the next start
 * logs back into the same uid, and that the first login is reported once. The second logs out from
 * the game and then from the user center page. The third sets the last login type and the saved
 * accounts by hand and calls the SDK's login to see which way it goes. results waits until enough
 * LoginResult uids are present, and count tallies messages at once.
 */
package com.rensara.sdk.mgr;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerProperties;
import com.obdero.hero3d.Game;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User Login and User Logout, and the auto-login choice they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void firstLoginIsAGuestAndTheNextStartLogsBackIntoIt() {
		Game game = Game.launch();
		game.call("User", "Login", "");
		String uid = results(game, 1).get(0);
		assertTrue(uid.matches("\\d+"));
		assertEquals("Guest , welcome back! \n Bind an account to keep your progress safe.", game.awaitToast());
		// The uid is also given to AppsFlyer as its app user id.
		assertEquals(uid, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
		game.finish();

		game = Game.launch();
		game.call("User", "Login", "");
		// Both uids match, so the second start logged back into the guest made on the first start.
		assertEquals(List.of(uid, uid), results(game, 2));
		// the first login is reported once
		List<String> reports = new ArrayList<>();
		// The reports are read from Robolectric's captured log under the FirebaseAnalytics tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			if (item.msg.startsWith("Create_Platform_Uid ")) {
				reports.add(item.msg);
			}
		}
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).contains("uid=" + uid));
		game.finish();
	}

	@Test
	public void logoutFromTheGameAndFromTheUserCenter() {
		Game game = Game.launch();
		game.call("User", "Login", "");
		results(game, 1);
		game.call("User", "Logout", "");
		// count is not a wait: it tallies the messages present now, matching those that end in a
		// space and then the text.
		assertEquals(1, count("Act=LogoutResult"));
		// the SDK is logged out too, so the next login is made anew
		assertFalse(EGSDKImpl.getInstance().isLogined());
		game.call("User", "Login", "");
		results(game, 2);

		game.call("User", "PersonalCenter", "");
		Center center = game.started(Center.class);
		// The user center content is a WebView. Its JavaScript interface object is taken from the
		// shadow, and its logout is called as the page would call it.
		WebView page = (WebView) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
		((EGCenterPlugin) shadowOf(page).getJavascriptInterface("EGCenterPlugin")).logout();
		game.settle();
		assertTrue(center.isFinishing());
		assertEquals(2, count("Act=LogoutResult"));
		assertFalse(EGSDKImpl.getInstance().isLogined());
		// Logging out from the center also turns auto login off, unlike the game's Logout above,
		// after which the SDK's next login went through.
		assertFalse(EGSDKMgr.getInstance().isAutoLogin());
		game.finish();
	}

	/** EGSDKMgr.login: auto login off gives a device login, else the last login type chooses. */
	@Test
	public void autoLoginTakesTheLastWayUsed() {
		Game game = Game.launch();
		EGSDKMgr mgr = EGSDKMgr.getInstance();
		AccountMgr accounts = AccountMgr.getInstance(game.activity);
		game.call("User", "Login", "");
		String guest = results(game, 1).get(0);
		// A guest login records last login type 1 and leaves auto login on.
		assertEquals(1, mgr.getLastLoginType());
		assertTrue(mgr.isAutoLogin());

		// Type 2 makes the SDK's login a third-party one, giving a new uid with thirdAccountType
		// "2".
		mgr.setLastLoginType(2);
		login(game);
		String fb = results(game, 2).get(1);
		assertNotEquals(guest, fb);
		assertEquals("2", EGSDKImpl.getInstance().getUserInfo().thirdAccountType);

		NetWorkMgr.getInstance().doRegister("annlee", EGUtil.md5("secret1"), null);
		game.settle();
		// The account is saved with the two hashes the test builds, md5 of password plus name and
		// md5 of the password, to match the registration just made.
		accounts.addDefault(new AccountMgr.Account("annlee", EGUtil.md5("secret1annlee"), EGUtil.md5("secret1"), "0"));
		// Type 0 logs in with the front saved account, which gives a uid different from both
		// earlier ones.
		mgr.setLastLoginType(0);
		login(game);
		assertFalse(List.of(guest, fb).contains(results(game, 3).get(2)));
		assertEquals("annlee", EGSDKImpl.getInstance().getUserInfo().account);
		assertTrue(mgr.isAutoLogin());

		// a wrong saved password is cleared; the device login follows
		accounts.getDefault().new_pwd = EGUtil.md5("wrong1");
		login(game);
		assertEquals(guest, results(game, 4).get(3));
		// The refused login blanks both saved passwords but keeps the account name in front.
		assertEquals("", accounts.getDefault().new_pwd);
		assertEquals("", accounts.getDefault().old_pwd);
		assertEquals("annlee", accounts.getDefault().account);

		// the saved-account way without a saved account: auto login goes off and nothing happens
		game.settle();
		accounts.removeAt(0);
		mgr.setLastLoginType(0);
		mgr.setAutoLogin(game.activity, true);
		// results(game, 0) returns at once, so the sizes compare the messages before and after the
		// call.
		int before = results(game, 0).size();
		login(game);
		assertEquals(before, results(game, 0).size());
		assertFalse(mgr.isAutoLogin());
		game.finish();
	}

	/** Mngo's login when it holds no uid: the SDK's login. */
	private static void login(Game game) {
		EGSDK.getInstance().login();
		game.settle();
	}

	private static int count(String text) {
		int n = 0;
		for (String m : Game.messages()) {
			n += m.endsWith(" " + text) ? 1 : 0;
		}
		return n;
	}

	/** The uids of the game's LoginResult messages, once there are n of them. */
	private static List<String> results(Game game, int n) {
		// Keeps everything after "Uid=" (its four characters skipped) from each LoginResult. It
		// returns null until at least n are present.
		return game.await(() -> {
			List<String> out = new ArrayList<>();
			for (String m : Game.messages()) {
				if (m.contains("Act=LoginResult|Uid=")) {
					out.add(m.substring(m.indexOf("Uid=") + 4));
				}
			}
			return out.size() >= n ? out : null;
		});
	}
}
