/*
 * Runs the game's Pay Pay call through the SDK's payment screens under settings passed to
 * Game.launch. "prepay_third_pay=yes" opens the third-party choice screens. "thirdpay=only" takes
 * a guest through registering and binding an account before the points screens. Each test logs in,
 * starts a payment with PAY, follows the screens by clicking and typing, and reads the outcome
 * from the Act=PayEvent message, where Result=0 is paid, 1 cancelled and 2 failed. Web payments
 * end when H5PayActivity closes, after their result has been set through Game.stub, which also
 * sets and reads point balances. Two tests check that no loading dialog stays on screen.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.obdero.hero3d.Game;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGCenterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay Pay through the SDK's pay screens: third-party web payment, points, bind first, recharge. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
	/**
	 * Payment parameters shared by most tests: goods gem_60, TotalMoney 99 and PayDescription
	 * 0.99, which the points screen shows as US$0.99 or 99 points.
	 */
	static final String PAY = "TotalMoney=99|GoodsId=gem_60|GoodsName=60 Gems|RoleId=r1|ServerId=s1|GoodsType=inapp|PayDescription=0.99|NotifyUrl=";

	@Test
	public void serverChosenThirdPartyPaymentIsPaidOnItsWebPage() {
		Game game = Game.launch("prepay_third_pay=yes");
		login(game);
		game.call("Pay", "Pay", PAY);
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof PayThirdPayFragment);
		game.click(d, "eg_new_one_pay"); // the first of the server's list: PayPal
		H5PayActivity page = game.started(H5PayActivity.class);
		String url = page.getIntent().getStringExtra("url");
		// The payment page's URL carries an order id starting with EG, right after "orderId=".
		assertTrue(url, url.startsWith("https://center.gamesdk.example/pay/web?orderId=EG"));
		// The order id is cut from the URL after its first "="; status 0 makes the closed page
		// report success.
		Game.stub("paypal/complete", "orderId=" + url.substring(url.indexOf('=') + 1) + "&status=0");
		page.finish();
		assertEquals("Act=PayEvent|Result=0", game.awaitMessage("Act=PayEvent"));
		game.finish();
	}

	@Test
	public void anIconArrivingAfterTheDialogClosedDoesNotStopThePayment() {
		Game game = Game.launch("prepay_third_pay=yes");
		login(game);
		game.call("Pay", "Pay", PAY);
		// The dialog is built by hand from the started intent so its lifecycle can be taken to
		// destroy while the icon is still pending.
		ActivityController<NewMainDialogActivity> c = Robolectric.buildActivity(NewMainDialogActivity.class,
				shadowOf(game.activity).getNextStartedActivity()).setup();
		GridView grid = Game.view(c.get(), "pay_gridview");
		grid.getAdapter().getView(1, null, grid); // the PayPal cell asks for its icon
		Game.view(c.get(), "eg_new_one_pay").performClick(); // paid at once: the dialog closes before the icon comes
		c.pause().stop().destroy();
		// The web payment must still start although the dialog was destroyed first.
		assertTrue(game.started(H5PayActivity.class).getIntent().getStringExtra("url").contains("orderId=EG"));
		game.finish();
	}

	@Test
	public void noOnePayRowWhenTheListHoldsOnlyGoogleAndPoints() {
		// paylist here holds only the entries named Google and Points, so the single third-party
		// row is hidden.
		Game game = Game.launch("prepay_third_pay=yes&paylist=1:Google:1:1.0,110:Points:2:1.0");
		login(game);
		game.call("Pay", "Pay", PAY);
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof PayThirdPayFragment);
		assertEquals(View.GONE, Game.view(d, "eg_new_one_pay").getVisibility());
		game.finish();
	}

	@Test
	public void fullListPaysWithTheChosenTypeAndAPageClosedUnpaidIsCancelled() {
		Game game = Game.launch("prepay_third_pay=yes");
		login(game);
		game.call("Pay", "Pay", PAY);
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		game.click(d, "eg_new_more_third_pay");
		assertTrue(screen(d) instanceof PayThirdAllPayFragment);
		ListView list = Game.view(d, "eg_lv_list_all_third_pay");
		// The full list shows two entries, and position 1 is picked.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1); // Stripe
		H5PayActivity page = game.started(H5PayActivity.class);
		// With no completion stubbed, the page closed unpaid reports Result=1.
		game.settle();
		page.finish();
		assertEquals("Act=PayEvent|Result=1", game.awaitMessage("Act=PayEvent"));
		game.finish();
	}

	@Test
	public void chooserPaysWithStripeAndAFailedPaymentFails() {
		Game game = Game.launch("prepay_third_pay=yes");
		login(game);
		game.call("Pay", "Pay", PAY);
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		d.createFragmentForDialog("GooglePay"); // as the bind-success and points back buttons do in "yes" mode
		game.settle();
		assertTrue(screen(d) instanceof ChooseWhichPaymentFragment);
		game.click(d, "eg_new_choose_payment_stripe_btn");
		H5PayActivity page = game.started(H5PayActivity.class);
		String url = page.getIntent().getStringExtra("url");
		// Status 2 comes back to the game as Result=2.
		Game.stub("paypal/complete", "orderId=" + url.substring(url.indexOf('=') + 1) + "&status=2");
		page.finish();
		assertEquals("Act=PayEvent|Result=2", game.awaitMessage("Act=PayEvent"));
		game.finish();
	}

	@Test
	public void guestBindsFirstThenPaysWithPoints() {
		Game game = Game.launch("thirdpay=only");
		String uid = login(game);
		Game.stub("points", "uid=" + uid + "&points=99"); // just the price: enough
		NewMainDialogActivity d = bindFirst(game, uid);
		assertTrue(screen(d) instanceof GameNewPayInputPwdFragment);
		assertEquals("Your points: 99", text(d, "eg_new_pay_egpoint_remainder_tv"));
		// 0.99 is shown as 99 points, which the balance exactly covers.
		assertEquals("Price: US$0.99 (99 points)", text(d, "eg_new_pay_input_orderid_number_tv"));
		Game.type(d, "eg_new_pay_egpoint_input_pwd_et", "secret1");
		game.click(d, "eg_new_pay_input_ensure_buy_btn");
		assertEquals("Act=PayEvent|Result=0", game.awaitMessage("Act=PayEvent"));
		// Paying the whole balance leaves egPoint at 0 in the server's reply.
		assertTrue(Game.stub("points", "uid=" + uid).contains("\"egPoint\":\"0\""));
		game.finish();
	}

	@Test
	public void namedAccountGoesStraightToThePointsScreenWhichChecksThePassword() {
		Game game = Game.launch("thirdpay=only");
		String uid = login(game);
		Game.stub("points", "uid=" + uid + "&points=1000");
		NewMainDialogActivity d = bindFirst(game, uid);
		// Backing out of the points screen finishes the dialog and reports Result=1. The next Pay
		// goes straight to the password screen because the account now has a name.
		game.click(d, "eg_new_pay_backImg");
		assertTrue(d.isFinishing());
		assertEquals("Act=PayEvent|Result=1", game.awaitMessage("Act=PayEvent"));
		game.call("Pay", "Pay", PAY);
		d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof GameNewPayInputPwdFragment);
		assertEquals("Please enter your password.", confirm(game, d, ""));
		assertEquals("Wrong password.", confirm(game, d, "secret2"));
		// Neither refused password sends a PayEvent, so only the earlier cancel is counted.
		assertEquals(1, Game.messages().stream().filter(m -> m.contains("Act=PayEvent")).count());
		game.finish();
	}

	@Test
	public void tooFewPointsLeadToTheRechargePage() {
		Game game = Game.launch("thirdpay=only");
		// No points are stubbed, so the balance shows 0 and the recharge screen appears.
		NewMainDialogActivity d = bindFirst(game, login(game));
		assertTrue(screen(d) instanceof RechargeAndBuyNewFragment);
		assertEquals("Your points: 0", text(d, "eg_new_pay_eg_dian_tv"));
		game.click(d, "eg_new_pay_recharge2h5_btn");
		// The recharge button closes the dialog before the page opens.
		assertTrue(d.isFinishing());
		H5PayActivity page = game.started(H5PayActivity.class);
		assertEquals(null, page.getIntent().getStringExtra("url")); // the recharge page, not a web payment
		game.finish();
	}

	@Test
	public void aCentPriceOnePointAboveTheBalanceNeedsARecharge() {
		// goods.gem_29 adds an item priced 0.29 named "29 Gems", URL-encoded as a launch setting.
		Game game = Game.launch("thirdpay=only&goods.gem_29=0.29%2C29+Gems");
		String uid = login(game);
		bindFirst(game, uid);
		Game.stub("points", "uid=" + uid + "&points=28"); // 0.29 is 29 points, though 0.29 * 100 is 28.99... as a double
		game.call("Pay", "Pay", PAY.replace("gem_60", "gem_29"));
		// 28 points is one short of 29, so Pay opens the dialog with the Recharge action instead
		// of paying.
		assertEquals("Recharge", game.started(NewMainDialogActivity.class).getIntent().getStringExtra("Action"));
		game.finish();
	}

	@Test
	public void aSecondPayBeforeTheFirstIsAnsweredLeavesNoLoadingShown() {
		Game game = Game.launch("thirdpay=only");
		bindFirst(game, login(game));
		PlatformMgr.call("Pay", "Pay", PAY); // the game's buy button pressed twice
		PlatformMgr.call("Pay", "Pay", PAY);
		game.settle();
		// After both calls settle, no dialog still showing holds the progress text view.
		assertFalse(loadingShown(game.activity));
		game.finish();
	}

	@Test
	public void aRechargeReportedOnThePagesOwnThreadLeavesNoLoadingShown() throws Exception {
		Game game = Game.launch("thirdpay=only");
		NewMainDialogActivity d = bindFirst(game, login(game));
		game.click(d, "eg_new_pay_recharge2h5_btn");
		H5PayActivity page = game.started(H5PayActivity.class);
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		EGCenterPlugin bridge = (EGCenterPlugin) shadowOf(web).getJavascriptInterface("EGCenterPlugin");
		// the page's script calls on a thread of its own; the points come back before the main thread runs
		Thread script = new Thread(() -> bridge.SuccessRecharge(0));
		script.start();
		// join only waits for the bridge call; the page may finish later, so it is polled every 50
		// ms before settling.
		script.join();
		while (!page.isFinishing()) {
			Thread.sleep(50);
		}
		game.settle();
		assertFalse(loadingShown(page));
		game.finish();
	}

	/** Server settings are read at start-up: the first launch starts the server stand-in. */
	private static String login(Game game) {
		game.call("User", "Login", "");
		// The uid is whatever follows "Act=LoginResult|Uid=" in the message.
		return game.awaitMessage("Act=LoginResult").replace("Act=LoginResult|Uid=", "");
	}

	/** A guest's pay in "only" mode: the register-and-bind screen, then on in the same dialog. */
	private static NewMainDialogActivity bindFirst(Game game, String uid) {
		game.call("Pay", "Pay", PAY);
		NewMainDialogActivity d = game.started(NewMainDialogActivity.class);
		assertTrue(screen(d) instanceof RegBandingEGAccountFragment);
		// The uid in the account name gives each guest a different name.
		Game.type(d, "eg_new_pay_reg_banding_account_et", "payer" + uid);
		Game.type(d, "eg_new_pay_reg_banding_input_pwd_et", "secret1");
		game.click(d, "eg_new_pay_reg_or_banding_btn");
		// Waits until the register-and-bind screen has been replaced, then settles so the next
		// screen is ready.
		game.await(() -> !(screen(d) instanceof RegBandingEGAccountFragment));
		game.settle();
		return d;
	}

	/**
	 * Types a password on the points screen, clears earlier toasts, presses buy and returns the
	 * toast that follows.
	 */
	private static String confirm(Game game, NewMainDialogActivity d, String password) {
		Game.type(d, "eg_new_pay_egpoint_input_pwd_et", password);
		ShadowToast.reset();
		game.click(d, "eg_new_pay_input_ensure_buy_btn");
		return game.awaitToast();
	}

	private static boolean loadingShown(Activity a) {
		int text = a.getResources().getIdentifier("eg_progress_text", "id", a.getPackageName());
		// A loading dialog is recognised by a view with the eg_progress_text id, and only dialogs
		// still showing count.
		return ShadowDialog.getShownDialogs().stream().anyMatch(x -> x.isShowing() && x.findViewById(text) != null);
	}

	private static Object screen(NewMainDialogActivity d) {
		// The current screen is the first fragment the activity's manager holds.
		return d.getSupportFragmentManager().getFragments().get(0);
	}

	private static String text(NewMainDialogActivity d, String id) {
		// Text of the TextView with the given id name.
		return ((android.widget.TextView) Game.view(d, id)).getText().toString();
	}
}
