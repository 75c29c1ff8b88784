/*
 * Opens the SDK's login screens the way the game does, through User SwitchAccount, and drives them
 * by clicking and typing. It covers device and Facebook login from the entry, and the account
 * login screen with its saved-accounts list, its input checks and its server errors. It also uses
 * the register screen to create accounts. Success is read from the Act=LoginResult messages sent
 * to the game, which results collects in order. Failures are read from the latest toast, compared
 * with the app's own string resources. Tests that clear the Facebook device user set a signed-in
 * one again before finishing.
 */
package com.rensara.sdk.fragment;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.obdero.hero3d.Game;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.utils.StateCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login entry, account login with the saved accounts, device and Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
	@Test
	public void deviceLoginFromTheEntry() {
		Game game = Game.launch();
		NewMainDialogActivity d = switchAccount(game);
		assertTrue(shown(d) instanceof LoginEntryNewFragment);
		game.click(d, "eg_new_login_entry_firstlogin");
		// A device login reports a LoginResult with a numeric Uid and closes the dialog.
		assertTrue(results(game, 1).get(0).matches("Act=LoginResult\\|Uid=\\d+"));
		assertTrue(d.isFinishing());
		game.finish();
	}

	@Test
	public void facebookLoginFromTheEntry() {
		Game game = Game.launch();
		LoginManager.setDeviceUser("100000000000777", "Ann Lee");
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_facebook");
		assertTrue(results(game, 1).get(0).matches("Act=LoginResult\\|Uid=\\d+"));
		// The welcome toast starts with the Facebook display name followed by " , ".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ann Lee , "));
		assertTrue(d.isFinishing());
		game.finish();
	}

	@Test
	public void cancelledFacebookLoginIsReported() {
		Game game = Game.launch();
		LoginManager.setDeviceUser("100000000000777", null); // nobody signed in: the sign-in is cancelled
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_facebook");
		// Waits for the message of state code 2, looked up through StateCodeUtil in the dialog's
		// context.
		game.await(() -> ShadowToast.showedToast(StateCodeUtil.getStringByCode(d, 2))); // a device login follows
		LoginManager.setDeviceUser("100000000000001", "Facebook User");
		game.finish();
	}

	@Test
	public void savedAccountsListPicksTheEarlierAccount() {
		Game game = Game.launch();
		// Each registration logs the new account in, so bobby22, registered last, is the one the
		// login screen prefills.
		String ann = register(game, "annlee1", "secret1");
		register(game, "bobby22", "secret2");
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_eglogin");
		assertTrue(shown(d) instanceof EGNewLoginFragment);
		// the last account, with its saved password
		assertEquals("bobby22", field(d, "eg_new_account_login_username"));
		// The saved password is shown masked rather than as its text.
		assertEquals("********", field(d, "eg_new_account_login_pwd"));
		game.click(d, "eg_new_egaccount_list_image_btn");
		// The saved-accounts list is the content of the latest popup window.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// newest first: the earlier account is the second row; picking it fills its name
		int tv = d.getResources().getIdentifier("eg_new_login_list_account_tv", "id", d.getPackageName());
		// The adapter builds row 0 directly, so its name can be read without laying out the list.
		assertEquals("bobby22", ((TextView) list.getAdapter().getView(0, null, list).findViewById(tv)).getText().toString());
		list.getAdapter().getView(1, null, list).findViewById(tv).performClick();
		assertEquals("annlee1", field(d, "eg_new_account_login_username"));
		assertEquals("********", field(d, "eg_new_account_login_pwd"));
		game.click(d, "eg_new_account_login_eglogin");
		// The three LoginResults come from two registrations and this login; the third must equal
		// annlee1's result from registering.
		assertEquals(ann, results(game, 3).get(2));
		game.finish();
	}

	@Test
	public void accountLoginChecksWrongPasswordThenTheRightOne() {
		Game game = Game.launch();
		String carol = register(game, "carol33", "secret3");
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_eglogin");
		// Each row holds a name, a password and the string resource the toast must match: an empty
		// password, a one-letter name and a three-letter password.
		String[][] mistakes = {{"carol33", "", "eg_string_user_hint_pwd_empty"},
				{"c", "secret3", "eg_string_user_hint_name_short"}, {"carol33", "abc", "eg_string_user_hint_pwd_short"}};
		for (String[] m : mistakes) {
			login(game, d, m[0], m[1]);
			assertEquals(text(d, m[2]), ShadowToast.getTextOfLatestToast());
		}
		login(game, d, "carol33", "wrong99");
		// The server rejects the wrong password with state code 2007's message, and the password
		// field is then cleared.
		game.await(() -> text(d, "eg_state_code_2007").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", field(d, "eg_new_account_login_pwd"));
		login(game, d, "carol33", "secret3");
		// The registration gave the first LoginResult, so this login is the second.
		assertEquals(carol, results(game, 2).get(1));
		game.finish();
	}

	@Test
	public void failedEmailLoginIsTriedAgainAsAnAccountName() {
		Game game = Game.launch();
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_eglogin");
		login(game, d, "ann@mail.example", "secret1");
		game.await(() -> text(d, "eg_state_code_2002").equals(ShadowToast.getTextOfLatestToast()));
		// by e-mail first, then once more by name, as a phone number is
		assertEquals(2, ShadowLog.getLogsForTag("NetWorkMgr").stream().filter(l -> l.msg.equals("doLogin .....")).count());
		game.finish();
	}

	private static void login(Game game, NewMainDialogActivity d, String name, String pwd) {
		Game.type(d, "eg_new_account_login_username", name);
		Game.type(d, "eg_new_account_login_pwd", pwd);
		game.click(d, "eg_new_account_login_eglogin");
	}

	/** User SwitchAccount as the game calls it: the SDK's screens open on the login entry. */
	static NewMainDialogActivity switchAccount(Game game) {
		// The dialog this call starts is returned for the test to drive.
		game.call("User", "SwitchAccount", "");
		return game.started(NewMainDialogActivity.class);
	}

	/** Registers through the register screen; returns the game's LoginResult. */
	static String register(Game game, String name, String pwd) {
		// Notes how many LoginResults already exist and returns the new one at that index, so
		// earlier results don't shift it.
		int before = results(game, 0).size();
		NewMainDialogActivity d = switchAccount(game);
		// The header's right button opens the register screen.
		game.click(d, "eg_new_fragment_header_right_btn");
		Game.type(d, "eg_reg_et_input_username", name);
		Game.type(d, "eg_reg_et_input_pwd", pwd);
		game.click(d, "eg_reg_btn_register");
		return results(game, before + 1).get(before);
	}

	static Fragment shown(NewMainDialogActivity d) {
		// The screen on display is the fragment in the eg_new_account_login_frame container, found
		// by resource name.
		return d.getSupportFragmentManager().findFragmentById(
				d.getResources().getIdentifier("eg_new_account_login_frame", "id", d.getPackageName()));
	}

	static String field(NewMainDialogActivity d, String id) {
		// Text of the TextView with the given id name.
		return ((TextView) Game.view(d, id)).getText().toString();
	}

	static String text(NewMainDialogActivity d, String name) {
		// A string resource looked up by name in the dialog's package.
		return d.getString(d.getResources().getIdentifier(name, "string", d.getPackageName()));
	}

	/** The game's LoginResult messages, once there are n of them. */
	static List<String> results(Game game, int n) {
		return game.await(() -> {
			List<String> out = new ArrayList<>();
			for (String m : Game.messages()) {
				if (m.contains("Act=LoginResult|")) {
					// Keeps each message from "Act=" on, dropping anything before it.
					out.add(m.substring(m.indexOf("Act=")));
				}
			}
			// n or more messages satisfy the wait, so callers index into the list instead of
			// comparing it whole.
			return out.size() >= n ? out : null;
		});
	}
}
