/*
 * Exercises the game's Mngo BindUser call together with the account and e-mail bind screens it
 * opens in NewMainDialogActivity. The call answers "1" when it opens a screen or refuses, and "0"
 * once the requested binding exists. Each attempt types into a screen's fields and clicks its
 * button. The outcome is read from the toast shown and from the Act=BindUserResult messages sent
 * to the game, where Result=0 is a bound account or address and Result=1 a closed screen. Some
 * tests first post straight to the user service so that names and addresses are already taken.
 */
package com.rensara.sdk.fragment;

import com.obdero.hero3d.Game;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGHttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mngo BindUser: EGSDKImpl.bindingUser, EGSDKMgr.checkIsBind and the two bind screens. */
@RunWith(RobolectricTestRunner.class)
public class BindScreensTest {
	@Test
	public void bindUserBindsTheGuestToAnAccountThenAnEmail() {
		Game game = loggedIn();
		// The freshly logged-in guest has no account yet, so the account bind screen opens.
		assertEquals("1", game.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true"));
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof BandingEGAccountFragment);
		assertEquals("Account bound.", bindAccount(game, d, "heroine", "secret1"));
		assertEquals(List.of("Result=0"), results(game, 1));
		// Asked again once the account is bound, the call answers "0".
		assertEquals("0", game.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true"));

		assertEquals("1", game.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true"));
		d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof BandingEmailFragment);
		assertEquals("E-mail bound.", bindEmail(game, d, "heroine@example.com"));
		// results counts every BindUserResult so far, so two are expected after the second bind.
		assertEquals(List.of("Result=0", "Result=0"), results(game, 2));
		assertEquals("0", game.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true"));
		game.finish();
	}

	@Test
	public void bindUserNeedsALoginAndNeedBind() {
		Game game = Game.launch();
		assertEquals("1", game.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true"));
		assertEquals("Please log in first.", game.awaitToast());
		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		// With NeedBind=false the call still answers "1" but starts no screen and sends no result.
		assertEquals("1", game.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=false"));
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		assertEquals(List.of(), results(game, 0));
		game.finish();
	}

	@Test
	public void accountScreenChecksItsInputAndRefusesATakenName() {
		Game game = loggedIn();
		// Registers "takenname" at the server first, so the last attempt below meets an existing
		// name.
		server("user/regist", "username", "takenname", "password", "x");
		game.call("Mngo", "BindUser", "Type=bindAccount|NeedBind=true");
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		assertEquals("Please enter an account.", bindAccount(game, d, "", "secret1"));
		assertEquals("The password is too short.", bindAccount(game, d, "takenname", "abc"));
		// The terms box is toggled off here and back on below. Each attempt fails one check on the
		// screen, and only the last reaches the server.
		game.click(d, "eg_new_pay_reg_banding_select_ib");
		assertEquals("Please accept the terms of service.", bindAccount(game, d, "takenname", "secret1"));
		game.click(d, "eg_new_pay_reg_banding_select_ib");
		assertEquals("The user name is already taken.", bindAccount(game, d, "takenname", "secret1"));
		assertEquals(List.of(), results(game, 0));
		game.finish();
	}

	@Test
	public void emailNeedsAnAccountFirstThenAFreeValidAddress() throws Exception {
		Game game = loggedIn();
		ShadowToast.reset();
		game.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true");
		// For a guest without an account, an e-mail bind is sent to the account bind screen with
		// this toast.
		assertEquals("Please bind an account first.", game.awaitToast());
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof BandingEGAccountFragment);
		game.click(d, "eg_new_bind_eg_close_btn");
		assertTrue(d.isFinishing());
		// Closing the screen reports Result=1.
		assertEquals(List.of("Result=1"), results(game, 1));

		// the guest gets a name at the server; someone else holds the address
		EGSDK.UserInfo me = EGSDKImpl.getInstance().getUserInfo();
		// Names the guest through the server directly, so the next call reaches the e-mail screen
		// without the account UI.
		server("user/regist_bind", "uid", me.longUid, "access_token", me.token, "username", "mailless", "password", "x");
		// A second user is registered to own the address; its uid comes from result.userinfo.uid
		// in the JSON reply.
		String other = new JSONObject(server("user/regist", "username", "mailowner", "password", "x"))
				.getJSONObject("result").getJSONObject("userinfo").getString("uid");
		server("email/bind", "uid", other, "email", "taken@example.com");
		game.call("Mngo", "BindUser", "Type=bindEmail|NeedBind=true");
		d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof BandingEmailFragment);
		// An address without a domain ending is refused with the validity toast.
		assertEquals("Please enter a valid e-mail address.", bindEmail(game, d, "me@example"));
		assertEquals("The e-mail address is already registered.", bindEmail(game, d, "taken@example.com"));
		game.click(d, "eg_new_account_bind_email_back_btn");
		assertTrue(d.isFinishing());
		// The back button also reports Result=1, giving two results in all.
		assertEquals(List.of("Result=1", "Result=1"), results(game, 2));
		game.finish();
	}

	/**
	 * Launches and waits for the LoginResult message, so callers start with a logged-in guest.
	 */
	private static Game loggedIn() {
		Game game = Game.launch();
		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		return game;
	}

	private static Object screen(NewMainDialogActivity d) {
		// The current screen is the first fragment the activity's manager holds.
		return d.getSupportFragmentManager().getFragments().get(0);
	}

	/** Types into the account screen, presses bind and returns the toast it gives. */
	private static String bindAccount(Game game, NewMainDialogActivity d, String name, String password) {
		Game.type(d, "eg_new_pay_reg_banding_account_et", name);
		Game.type(d, "eg_new_pay_reg_banding_input_pwd_et", password);
		// Clearing the toast record first means the awaited toast belongs to this click, not an
		// earlier one.
		ShadowToast.reset();
		game.click(d, "eg_new_pay_reg_or_banding_btn");
		return game.awaitToast();
	}

	/**
	 * Types the address into the e-mail screen, clears old toasts, presses bind and returns the
	 * toast that follows.
	 */
	private static String bindEmail(Game game, NewMainDialogActivity d, String email) {
		Game.type(d, "eg_new_account_bind_et_email_add", email);
		ShadowToast.reset();
		game.click(d, "eg_new_account_bind_email_btn");
		return game.awaitToast();
	}

	/** The BindUserResult messages, once there are as many as expected. */
	private static List<String> results(Game game, int count) {
		return game.await(() -> {
			List<String> r = Game.messages().stream().filter(m -> m.contains("Act=BindUserResult|"))
					.map(m -> m.substring(m.indexOf('|') + 1)).collect(Collectors.toList());
			// null keeps await polling. The list must reach exactly count entries, so an extra
			// result keeps it from matching.
			return r.size() == count ? r : null;
		});
	}

	/**
	 * Posts a form built from alternating key and value arguments to the user service path and
	 * returns the reply text; an odd count throws at kv[i + 1].
	 */
	private static String server(String path, String... kv) {
		Map<String, String> form = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		return EGHttpUtil.doPost("https://api.sdkhost.example/gameusersdk/" + path, form, "UTF-8");
	}
}
