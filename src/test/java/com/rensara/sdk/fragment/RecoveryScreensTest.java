/*
 * Drives the forgot-password screens of the login dialog through a launched Game, one test by
 * e-mail and one by phone. Each test registers an account with the helpers shared from
 * LoginScreensTest and reaches the recovery screen from the account login entry. It then feeds a
 * table of wrong inputs, checking each toast against the named string resource, before taking the
 * path that succeeds. The private helpers retype every field and press one button, so each row
 * replaces what the row before it typed. The phone test reads the sent code from a stub and ends
 * by logging in with the new password.
 */
package com.rensara.sdk.fragment;

import com.obdero.hero3d.Game;
import com.rensara.sdk.activity.NewMainDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.rensara.sdk.fragment.LoginScreensTest.register;
import static com.rensara.sdk.fragment.LoginScreensTest.results;
import static com.rensara.sdk.fragment.LoginScreensTest.shown;
import static com.rensara.sdk.fragment.LoginScreensTest.switchAccount;
import static com.rensara.sdk.fragment.LoginScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgot password by e-mail and by phone, with their input checks and refusals. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryScreensTest {
	@Test
	public void emailResetFromTheLoginScreen() {
		Game game = Game.launch();
		register(game, "erin555", "secret5");
		// the reset needs a bound e-mail: bind one as the game asks for it
		game.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true");
		NewMainDialogActivity b = game.started(NewMainDialogActivity.class);
		Game.type(b, "eg_new_account_bind_et_email_add", "erin@mail.example");
		game.click(b, "eg_new_account_bind_email_btn");
		// The bind result comes back after the click returns, so the toast is awaited before the
		// account is switched away.
		game.await(() -> text(b, "eg_new_account_binding_email_success").equals(ShadowToast.getTextOfLatestToast()));

		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_eglogin");
		game.click(d, "eg_new_account_login_forgetpwd");
		assertTrue(shown(d) instanceof FindEmailNewFragment);
		// Each row is name, e-mail and expected toast: an empty name, a two-letter name and an
		// address without '@'. They are asserted right after the click with no await, unlike the
		// server refusals below, since the screen turns them down itself.
		String[][] mistakes = {{"", "erin@mail.example", "eg_new_string_email_chgpwd_tip1"},
				{"er", "erin@mail.example", "eg_new_string_phone_chgpwd_account_tip"}, {"erin555", "erin.mail", "eg_new_string_email_chgpwd_tip2"}};
		for (String[] m : mistakes) {
			emailReset(game, d, m[0], m[1]);
			assertEquals(text(d, m[2]), ShadowToast.getTextOfLatestToast());
		}
		// A well-formed address that is not the bound one passes the screen's checks and is
		// refused by the server with state code 2017, so the toast is awaited.
		emailReset(game, d, "erin555", "other@mail.example");
		game.await(() -> text(d, "eg_state_code_2017").equals(ShadowToast.getTextOfLatestToast()));
		// The bound address succeeds, and the dialog goes back to the account login fragment.
		emailReset(game, d, "erin555", "erin@mail.example");
		game.await(() -> shown(d) instanceof EGNewLoginFragment);
		game.finish();
	}

	@Test
	public void phoneResetThenLoginWithTheNewPassword() {
		Game game = Game.launch();
		String fred = register(game, "fred666", "secret6");
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_eglogin");
		// The forget-password screen is opened by its fragment name on the activity instance
		// rather than through the login link. settle lets that fragment change run before the
		// phone style button is clicked.
		NewMainDialogActivity.getInstance().createFragmentForDialog("ForgetPwd");
		game.settle();
		game.click(d, "eg_new_find_pwd_style_phone_btn");
		assertTrue(shown(d) instanceof FindPhoneNewFragment);
		// Each row is name, phone and expected toast, all with an empty code and pressed on next.
		// The last row is otherwise valid, so it checks the message for a missing code.
		String[][] mistakes = {{"", "123456789", "eg_new_string_phone_chgpwd_account"}, {"fred666", "", "eg_new_string_phone_chgpwd_phone"},
				{"fr", "123456789", "eg_new_string_phone_chgpwd_account_tip"}, {"fred666", "12ab", "eg_new_string_phone_chgpwd_phone_tip"},
				{"fred666", "123456789", "eg_new_string_yzm_tip1"}};
		for (String[] m : mistakes) {
			phoneStep(game, d, m[0], m[1], "", "eg_new_findpwd_next_btn");
			assertEquals(text(d, m[2]), ShadowToast.getTextOfLatestToast());
		}
		// the code goes to +60 (the screen's first country) 123456789
		phoneStep(game, d, "fred666", "123456789", "", "eg_new_findpwd_input_yanzma_btn");
		// The stub is asked for the number with the screen's first country, 60, in front, and the
		// regex keeps only the digits of sms_code from its reply.
		String code = Game.stub("sms", "phone=60123456789").replaceAll(".*\"sms_code\":\"(\\d+)\".*", "$1");
		// This press repeats the last row of the table, but a code has now been requested, so the
		// toast is yzm_tip2 instead of yzm_tip1.
		phoneStep(game, d, "fred666", "123456789", "", "eg_new_findpwd_next_btn");
		assertEquals(text(d, "eg_new_string_yzm_tip2"), ShadowToast.getTextOfLatestToast());
		// A leading 9 makes a code that cannot match, and the server answers with state 6001.
		phoneStep(game, d, "fred666", "123456789", "9" + code, "eg_new_findpwd_next_btn");
		game.await(() -> text(d, "eg_state_code_6001").equals(ShadowToast.getTextOfLatestToast()));
		phoneStep(game, d, "fred666", "123456789", code, "eg_new_findpwd_next_btn");
		game.await(() -> shown(d) instanceof FindPwdPhoneNewFragment);

		// Each row is new password, confirmation and toast: both empty, two that differ, and one
		// three characters long.
		String[][] pwdMistakes = {{"", "", "eg_new_string_user_phone_tip1"}, {"newpass7", "newpass8", "eg_new_string_user_phone_tip2"},
				{"abc", "abc", "eg_string_user_hint_pwd_short"}};
		for (String[] m : pwdMistakes) {
			newPassword(game, d, m[0], m[1]);
			assertEquals(text(d, m[2]), ShadowToast.getTextOfLatestToast());
		}
		newPassword(game, d, "newpass7", "newpass7");
		game.await(() -> shown(d) instanceof EGNewLoginFragment);
		Game.type(d, "eg_new_account_login_username", "fred666");
		Game.type(d, "eg_new_account_login_pwd", "newpass7");
		game.click(d, "eg_new_account_login_eglogin");
		// Index 1 is the login made after the reset, and it must give the same uid that register
		// returned for fred666.
		assertEquals(fred, results(game, 2).get(1));
		game.finish();
	}

	/**
	 * Fills the account and e-mail fields of the e-mail reset screen and presses its find button.
	 */
	private static void emailReset(Game game, NewMainDialogActivity d, String name, String email) {
		Game.type(d, "eg_new_email_change_pwd_et_account", name);
		Game.type(d, "eg_new_email_change_pwd_et_email_add", email);
		game.click(d, "eg_new_email_findpwd_btn");
	}

	/**
	 * All three fields are typed on every call, so an empty code clears any code typed before. The
	 * button decides whether the press requests a code or goes to the next step.
	 */
	private static void phoneStep(Game game, NewMainDialogActivity d, String name, String phone, String code, String button) {
		Game.type(d, "eg_new_findpwd_egaccount", name);
		Game.type(d, "eg_new_findpwd_input_phone", phone);
		Game.type(d, "eg_new_findpwd_input_yanzma_tv", code);
		game.click(d, button);
	}

	private static void newPassword(Game game, NewMainDialogActivity d, String pwd, String again) {
		Game.type(d, "eg_new_input_pwd_new_et", pwd);
		Game.type(d, "eg_new_input_pwd_confirm_et", again);
		game.click(d, "eg_new_change_pwd_btn");
	}
}
