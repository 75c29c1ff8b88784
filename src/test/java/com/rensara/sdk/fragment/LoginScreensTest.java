package com.rensara.sdk.fragment;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.obdero.hero3d.Game;
import com.rensara.sdk.activity.NewMainDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
	@Test
	public void deviceLoginFromTheEntry() {
		Game game = Game.launch();
		NewMainDialogActivity d = switchAccount(game);
		assertTrue(shown(d) instanceof LoginEntryNewFragment);
		game.click(d, "eg_new_login_entry_firstlogin");
		System.out.println("XX " + Game.messages());
		System.out.println("XX toast " + ShadowToast.getTextOfLatestToast());
		assertEquals(1, results(game, 1).size());
		assertTrue(d.isFinishing());
		game.finish();
	}

	@Test
	public void facebookLoginFromTheEntry() {
		Game game = Game.launch();
		LoginManager.setDeviceUser("100000000000777", "Ann Lee");
		NewMainDialogActivity d = switchAccount(game);
		game.click(d, "eg_new_login_entry_facebook");
		System.out.println("XX " + Game.messages());
		System.out.println("XX toast " + ShadowToast.getTextOfLatestToast());
		assertEquals(1, results(game, 1).size());
		game.finish();
	}

	/** User SwitchAccount as the game calls it: the SDK's screens open on the login entry. */
	static NewMainDialogActivity switchAccount(Game game) {
		game.call("User", "SwitchAccount", "");
		return game.started(NewMainDialogActivity.class);
	}

	static Fragment shown(NewMainDialogActivity d) {
		return d.getSupportFragmentManager().findFragmentById(
				d.getResources().getIdentifier("eg_new_account_login_frame", "id", d.getPackageName()));
	}

	static String text(NewMainDialogActivity d, String name) {
		return d.getString(d.getResources().getIdentifier(name, "string", d.getPackageName()));
	}

	/** The game's LoginResult messages, once there are n of them. */
	static List<String> results(Game game, int n) {
		return game.await(() -> {
			List<String> out = new ArrayList<>();
			for (String m : Game.messages()) {
				if (m.contains("Act=LoginResult|")) {
					out.add(m.substring(m.indexOf("Act=")));
				}
			}
			return out.size() >= n ? out : null;
		});
	}
}
