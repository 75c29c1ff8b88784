/*
 * Drives the register fragment, opened from the header button of the switch-account dialog. A
 * table of bad name and password pairs is checked against toasts. The terms box is then unticked
 * to show that registration is refused until it is accepted, and ticked again for a registration
 * that logs in and becomes the default saved account. A second register dialog with the same name
 * gets the server's state code 2004 and stays open.
 */
package com.rensara.sdk.fragment;

import com.obdero.hero3d.Game;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.AccountMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.rensara.sdk.fragment.LoginScreensTest.results;
import static com.rensara.sdk.fragment.LoginScreensTest.shown;
import static com.rensara.sdk.fragment.LoginScreensTest.switchAccount;
import static com.rensara.sdk.fragment.LoginScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The register screen, its input checks and a taken name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {
	@Test
	public void checksThenANewNameThenATakenOne() {
		Game game = Game.launch();
		NewMainDialogActivity d = openRegister(game);
		// Each row is name, password and expected toast: empty name, empty password, a four-letter
		// name, a three-character password and a name that starts with a digit.
		String[][] mistakes = {{"", "secret4", "eg_string_user_hint_name_empty"}, {"dave44", "", "eg_string_user_hint_pwd_empty"},
				{"dave", "secret4", "eg_string_user_hint_name_short"}, {"dave44", "abc", "eg_string_user_hint_pwd_short"},
				{"4dave44", "secret4", "eg_string_user_hint_name_confirm"}};
		for (String[] m : mistakes) {
			register(game, d, m[0], m[1]);
			assertEquals(text(d, m[2]), ShadowToast.getTextOfLatestToast());
		}
		// The terms box starts accepted. This click unticks it, so the valid pair below is refused
		// with the not-checked hint and the dialog stays open, and the next click ticks it again.
		game.click(d, "eg_reg_btn_service_image");
		register(game, d, "dave44", "secret4");
		assertEquals(text(d, "eg_string_user_reg_not_checked_hint"), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());

		game.click(d, "eg_reg_btn_service_image");
		register(game, d, "dave44", "secret4");
		// A new registration logs in at once: the first LoginResult carries a numeric uid, and the
		// dialog finishes.
		assertTrue(results(game, 1).get(0).matches("Act=LoginResult\\|Uid=\\d+"));
		assertTrue(d.isFinishing());
		assertEquals("dave44", AccountMgr.getInstance(d).getDefault().account);

		NewMainDialogActivity again = openRegister(game);
		register(game, again, "dave44", "secret9");
		// The taken name is found by the server, so its toast is awaited, and the second dialog
		// stays open.
		game.await(() -> text(d, "eg_state_code_2004").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		game.finish();
	}

	/**
	 * Opens the switch-account dialog, moves to the register fragment and checks that the fragment
	 * is shown before returning the dialog.
	 */
	private static NewMainDialogActivity openRegister(Game game) {
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_fragment_header_right_btn");
		assertTrue(shown(d) instanceof RegNewFragment);
		return d;
	}

	private static void register(Game game, NewMainDialogActivity d, String name, String pwd) {
		Game.type(d, "eg_reg_et_input_username", name);
		Game.type(d, "eg_reg_et_input_pwd", pwd);
		game.click(d, "eg_reg_btn_register");
	}
}
