/*
 * Checks the rules in front of a Pay Pay call from the game. Each test launches a Game, sometimes
 * with a server setting such as thirdpay, logs in and sends a pay string built from FIELDS, and
 * results collects the PayEvent results. The tests cover refusal before login and with a blank
 * required field, the thirdpay=yes chooser and the subscriptions that bypass it, the price check
 * of the other mode, and the activity the loading dialog uses. The last test covers the RSA
 * signature that EGUtil.getMd5Sign puts on request parameters.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import com.obdero.hero3d.Game;
import com.obdero.platform.channelutils.ChannelConfig;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under Pay Pay: EGSDKMgr.preparePay's checks, the thirdpay modes, the request sign. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	/**
	 * The required fields, each blanked in turn by the first test. pay() wraps them with
	 * TotalMoney, GoodsType and an empty NotifyUrl.
	 */
	static final String[] FIELDS = {"GoodsId=gem_60", "GoodsName=60 Gems", "RoleId=r1", "ServerId=s1", "PayDescription=0.99"};

	@Test
	public void payNeedsALoginAndEachRequiredField() {
		Game game = Game.launch();
		// A pay before login produces no PayEvent at all, as the empty result after the login
		// shows.
		game.call("Pay", "Pay", pay("inapp"));
		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		assertEquals(List.of(), results(game, 0));
		for (String missing : FIELDS) {
			// replaceFirst keeps the key and empties its value, for example "GoodsId=gem_60"
			// becomes "GoodsId=".
			game.call("Pay", "Pay", pay("inapp").replace(missing, missing.replaceFirst("=.*", "=")));
		}
		// Each blank field gives Result=2, and no activity is started for any of them.
		assertEquals(List.of("Result=2", "Result=2", "Result=2", "Result=2", "Result=2"), results(game, 5));
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		game.finish();
	}

	@Test
	public void thirdpayYesOpensTheChooserButSubscriptionsAlwaysGoToGooglePlay() {
		Game game = Game.launch("thirdpay=yes");
		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		game.call("Pay", "Pay", pay("subs"));
		assertEquals(List.of("Result=1"), results(game, 1)); // Play's flow, ended without a purchase
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		game.call("Pay", "Pay", pay("inapp"));
		Intent chooser = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(NewMainDialogActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser is the dialog activity, started with Action "paythirdone".
		assertEquals("paythirdone", chooser.getStringExtra("Action"));
		game.finish();
	}

	@Test
	public void otherModeAsksTheServerWhichFailsForUnpricedGoods() {
		Game game = Game.launch("thirdpay=other");
		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		// gem_free has no price set on the server, so the pay fails with that toast and Result=2.
		game.call("Pay", "Pay", pay("inapp").replace("gem_60", "gem_free"));
		assertEquals("The item price is not set.", game.awaitToast());
		assertEquals(List.of("Result=2"), results(game, 1));
		game.finish();
	}

	@Test
	public void payShowsItsLoadingOnTheActivityTheGameSets() {
		Game game = Game.launch();
		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
		EGSDK.getInstance().setActivity(recreated); // the host activity made anew
		game.call("Pay", "Pay", pay("subs"));
		// The loading dialog's context wraps the activity set last, not the one the game was
		// launched with.
		assertSame(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		game.finish();
	}

	@Test
	public void requestsAreSignedWithTheAppKeyOverTheSortedNonEmptyParams() throws Exception {
		// The empty value of c is left out and the keys are sorted, so the string signed is
		// "a=1&b=2".
		Map<String, String> params = new HashMap<>();
		params.put("b", "2");
		params.put("a", "1");
		params.put("c", "");
		PayConfig.APPKEY = ChannelConfig.MNGO_CLIENT_APPKEY; // the placeholder the build ships: no key
		// With that key value, getMd5Sign returns null instead of a signature.
		assertNull(EGUtil.getMd5Sign(params));

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		// APPKEY takes the Base64 of the private key's PKCS#8 encoding. The result is checked as a
		// Base64 SHA256withRSA signature over "a=1&b=2" with the public key.
		PayConfig.APPKEY = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		String sign = EGUtil.getMd5Sign(params);
		Signature check = Signature.getInstance("SHA256withRSA");
		check.initVerify(keys.getPublic());
		check.update("a=1&b=2".getBytes(StandardCharsets.UTF_8));
		assertTrue(check.verify(Base64.getDecoder().decode(sign)));
	}

	private static String pay(String goodsType) {
		// For example pay("subs") gives
		// "TotalMoney=99|GoodsId=gem_60|...|PayDescription=0.99|GoodsType=subs|NotifyUrl=".
		return "TotalMoney=99|" + String.join("|", FIELDS) + "|GoodsType=" + goodsType + "|NotifyUrl=";
	}

	/** Server settings are read at start-up: the first launch starts the server stand-in. */
	private static List<String> results(Game game, int count) {
		// Keeps what follows the first '|' of each PayEvent, for example "Result=2". It returns
		// null until the count matches exactly, so a missing or extra event keeps the await going.
		return game.await(() -> {
			List<String> r = Game.messages().stream().filter(m -> m.contains("Act=PayEvent|"))
					.map(m -> m.substring(m.indexOf('|') + 1)).collect(Collectors.toList());
			return r.size() == count ? r : null;
		});
	}
}
