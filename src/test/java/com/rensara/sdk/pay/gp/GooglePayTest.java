/*
 * Runs Pay Pay through the Google Play path, using a billing client whose next flow purchase the
 * test sets. A logged-in game pays for gem_60. A purchase for that product ends in Result=0, a
 * flow with no purchase set ends in Result=1, and a purchase for another product is refused by the
 * server's check with Result=2 and a toast.
 */
package com.rensara.sdk.pay.gp;

import com.android.billingclient.api.BillingClient;
import com.obdero.hero3d.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** Pay Pay by Google Play: server order, product query, billing flow, server check, consume. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	static final String PAY = "TotalMoney=99|GoodsId=gem_60|GoodsName=60 Gems|RoleId=r1|ServerId=s1|GoodsType=inapp|PayDescription=0.99|NotifyUrl=";

	@Test
	public void purchaseIsCheckedByTheServerAndConsumed() throws Exception {
		Game game = loggedIn();
		// Sets the purchase JSON and signature that the next billing flow hands back.
		BillingClient.setNextFlowPurchase(purchase("GPA.3301-0001", "gem_60"), "sig");
		game.call("Pay", "Pay", PAY);
		assertEquals(List.of("Result=0"), results(game, 1));
		game.finish();
	}

	@Test
	public void flowWithoutPurchaseIsCancelledAndAPurchaseTheServerRefusesFails() throws Exception {
		Game game = loggedIn();
		game.call("Pay", "Pay", PAY);
		// No purchase was set, so the flow ends without one and the pay is cancelled with
		// Result=1.
		assertEquals(List.of("Result=1"), results(game, 1));
		// Play hands over another product than the server's order is for
		BillingClient.setNextFlowPurchase(purchase("GPA.3301-0002", "gem_300"), "sig");
		game.call("Pay", "Pay", PAY);
		assertEquals(List.of("Result=1", "Result=2"), results(game, 2));
		assertEquals("Google verification failed.", game.awaitToast());
		game.finish();
	}

	/**
	 * Builds the purchase JSON, with the token formed from the order id and purchaseState 0.
	 */
	private static String purchase(String orderId, String productId) {
		return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"tok-" + orderId
				+ "\",\"purchaseState\":0}";
	}

	private static Game loggedIn() {
		Game game = Game.launch();
		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		return game;
	}

	/**
	 * The first pay's event is still among the messages, so the second pay waits for two results
	 * in order. A count that does not match exactly keeps the await going.
	 */
	private static List<String> results(Game game, int count) {
		return game.await(() -> {
			List<String> r = Game.messages().stream().filter(m -> m.contains("Act=PayEvent|"))
					.map(m -> m.substring(m.indexOf('|') + 1)).collect(Collectors.toList());
			return r.size() == count ? r : null;
		});
	}
}
