/*
 * Covers a guest (device) login made from the switch-account entry. A guest bound to an account
 * gets an alert that names the account instead of a login, and its OK button leads to account
 * login. An unbound guest whose logins pass the server's bind_times gets the bind tips screen in
 * place of a login, and from there can go on as a guest or move to binding. The helpers count
 * LoginResult messages to tell whether a login reached the game.
 */
package com.rensara.sdk.mgr;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obdero.hero3d.Game;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.LoginBandTipsFragment;
import com.rensara.utils.EGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** EGLoginBindMgr's reminders on a guest (device) login. */
@RunWith(RobolectricTestRunner.class)
public class GuestReminderTest {
	@Test
	public void aBoundGuestIsToldToUseItsAccount() {
		Game game = Game.launch();
		game.call("User", "Login", "");
		logins(game, 1);
		// Binds the current guest to a new account named keeper1, and settle lets that request
		// finish before the next guest login.
		NetWorkMgr.getInstance().doBindingRegister("keeper1", EGUtil.md5("secret1"), null);
		game.settle();

		NewMainDialogActivity entry = guestLogin(game);
		AlertDialog dialog = (AlertDialog) game.await(ShadowDialog::getLatestDialog);
		assertEquals("This guest is bound to the account keeper1. Please log in with that account.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The count stays at 1: the alert took the place of a login, and the entry dialog was
		// closed.
		assertEquals(1, logins(game, 1));
		assertTrue(entry.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(shown(game.started(NewMainDialogActivity.class)) instanceof EGNewLoginFragment);
		game.finish();
	}

	/** The server's bind_times, not the default 3, sets when the tips come: once the guest logins made pass it. */
	@Test
	public void bindTipsComeOnceGuestLoginsPassTheServersBindTimes() {
		// With bind_times=1, the first two guest logins still reach the game (counts 1 and 2), and
		// the third brings the tips.
		Game game = Game.launch("bind_times=1");
		game.call("User", "Login", "");
		logins(game, 1);
		guestLogin(game);
		logins(game, 2);

		NewMainDialogActivity tips = tips(game);
		// Going on as a guest from the tips closes the dialog and makes the login, which brings
		// the count to 3.
		game.click(tips, "eg_new_login_bind_tip_guest_login");
		assertTrue(tips.isFinishing());
		assertEquals(3, logins(game, 3));

		// On the next tips, choosing to bind opens the binding fragment and makes no login, so the
		// count stays at 3.
		tips = tips(game);
		game.click(tips, "eg_new_login_bind_tip_relate_btn");
		assertTrue(shown(tips) instanceof BandingEGAccountFragment);
		assertEquals(3, logins(game, 3));
		game.finish();
		Game.stub("reset", "");
	}

	/** A guest login from the login entry, as after User SwitchAccount. */
	private static NewMainDialogActivity guestLogin(Game game) {
		game.call("User", "SwitchAccount", "");
		NewMainDialogActivity entry = game.started(NewMainDialogActivity.class);
		game.click(entry, "eg_new_login_entry_firstlogin");
		return entry;
	}

	/** A guest login that brings the bind tips instead of reaching the game. */
	private static NewMainDialogActivity tips(Game game) {
		// With n = 0 the wait is satisfied at once and returns the current count.
		int before = logins(game, 0);
		guestLogin(game);
		NewMainDialogActivity tips = game.started(NewMainDialogActivity.class);
		assertTrue(shown(tips) instanceof LoginBandTipsFragment);
		// An unchanged count shows that the tips came instead of a login.
		assertEquals(before, logins(game, 0));
		return tips;
	}

	/**
	 * The frame's id is looked up by resource name at run time, and the fragment in that frame is
	 * the one shown.
	 */
	private static Fragment shown(NewMainDialogActivity d) {
		return d.getSupportFragmentManager().findFragmentById(
				d.getResources().getIdentifier("eg_new_account_login_frame", "id", d.getPackageName()));
	}

	/** How many LoginResult messages the game has, once it has at least n. */
	private static int logins(Game game, int n) {
		// Counts again over all messages on every poll. Returning null while fewer than n have
		// arrived keeps the await going.
		return game.await(() -> {
			int c = 0;
			for (String m : Game.messages()) {
				c += m.contains("Act=LoginResult|") ? 1 : 0;
			}
			return c >= n ? c : null;
		});
	}
}
