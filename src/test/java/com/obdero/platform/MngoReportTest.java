/*
 * Checks where Mngo's reports go by reading back the log tags written for analytics, Facebook and
 * the AppsFlyer module. It covers role reports, purchase amounts and named events. It also covers
 * the hand-off that lets GGPay have an earlier Google purchase checked at the test server and
 * consumed. changeToYuan is checked on its own, without a launch.
 */
package com.obdero.platform;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obdero.hero3d.Game;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.utils.EGHttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MngoReportTest {
	private static List<String> logs(String tag) {
		List<String> out = new java.util.ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	private static String last(String tag) {
		List<String> l = logs(tag);
		// Gives an empty string when nothing was logged under the tag, so assertions compare text
		// instead of failing on an index.
		return l.isEmpty() ? "" : l.get(l.size() - 1);
	}

	/** What reached the AppsFlyer module: its PlatformMgr line, "" when its handler threw. */
	private static String toAppsFlyer(String action) {
		String line = "";
		// Keeps the last matching line, so the latest call to the action wins.
		for (String m : logs("PlatformMgr")) {
			if (m.startsWith("callModule AppsFlyer." + action + " ")) {
				line = m;
			}
		}
		// A line with anything after result: gives empty, so contains checks on the result then
		// fail.
		return line.endsWith("] result:") ? line : "";
	}

	@Test
	@SuppressWarnings("unchecked")
	public void roleReportsReachAnalyticsFacebookAndTheGooglePurchaseCheck() throws Exception {
		Game game = Game.launch();
		game.call("User", "Login", "");
		// The uid is whatever follows the fixed LoginResult prefix in the first such message.
		String uid = game.awaitMessage("Act=LoginResult|Uid=").substring("Act=LoginResult|Uid=".length());
		String role = "RoleId=r7|UserName=Bob|ServerId=s1|ServerName=One|RoleLv=12|SendType=";

		game.call("Mngo", "ReportInfo", role + "NewRole");
		String created = last("FirebaseAnalytics");
		assertTrue(created, created.startsWith("Create_Role ") && created.contains("roleId=r7") && created.contains("uid=" + uid));
		game.call("Mngo", "ReportInfo", role + "LevelUp");
		// A level-up reaches Facebook with the role level 12 as valueToSum.
		assertEquals("fb_mobile_level_achieved valueToSum=12.0", last("AppEventsLogger"));

		// an earlier Google purchase the game never checked: its order at the server, Google's order id
		// reported, the purchase still owned at Google
		Map<String, String> order = new TreeMap<>();
		// The order is created at the test server for the logged-in user. Its orderId is then
		// linked to the Google id GPA.7 by the PUT_EGORDER_GOOGLE_ORDER request, as a finished
		// purchase would have done.
		order.put("uid", EGSDKImpl.getInstance().getUserInfo().longUid);
		order.put("order_type", "1");
		order.put("goods_id", "gem_60");
		order.put("role_id", "r7");
		order.put("server_id", "s1");
		String egOrder = new JSONObject(EGHttpUtil.doPost("https://api.sdkhost.example/gamepaysdk/google/purchase_order/create",
				order, "UTF-8")).getJSONObject("result").getString("orderId");
		Map<String, String> report = new TreeMap<>();
		report.put("eg_order_id", egOrder);
		report.put("google_order_id", "GPA.7");
		EGHttpUtil.get(EGHttpUtil.pingGetUrl(GGPay.PUT_EGORDER_GOOGLE_ORDER, report));
		Purchase bought = new Purchase("{\"orderId\":\"GPA.7\",\"purchaseToken\":\"t7\",\"productId\":\"gem_60\",\"purchaseState\":0}", "sig");
		// The purchase's type and BillingClient's static owned list are set by reflection. Adding
		// to owned makes the purchase look held at Google.
		Field type = Purchase.class.getDeclaredField("type");
		type.setAccessible(true);
		type.set(bought, "inapp");
		Field held = BillingClient.class.getDeclaredField("owned");
		held.setAccessible(true);
		List<Purchase> owned = (List<Purchase>) held.get(null);
		owned.add(bought);

		// entering the game hands the role to GGPay, which has the purchase checked at the server and consumed
		game.call("Mngo", "ReportInfo", role + "EnterGame");
		// Passes once the owned list is empty, meaning the purchase was consumed; await fails
		// after 20 seconds otherwise.
		game.await(owned::isEmpty);
		game.finish();
	}

	@Test
	public void purchaseReportGoesToFacebookAppsFlyerAndAnalyticsInWholeUnits() {
		Game game = Game.launch();
		game.call("Mngo", "ReportPurchasEvent", "Money=123456|Currency=USD");
		// Money is in hundredths: 123456 becomes 1234.56 for Facebook and analytics, while
		// AppsFlyer gets the raw value.
		assertEquals("fb_mobile_purchase 1234.56 USD", last("AppEventsLogger"));
		String af = toAppsFlyer("ReportPurchasEvent");
		assertTrue(af, af.contains("Money=123456") && af.contains("Currency=USD"));
		String analytics = last("FirebaseAnalytics");
		assertTrue(analytics, analytics.startsWith("ecommerce_purchase ") && analytics.contains("price=1234.56")
				&& analytics.contains("currency=USD"));
		game.finish();
	}

	@Test
	public void namedEventsGoToAnalyticsAndFacebookEveryEventToAppsFlyer() {
		Game game = Game.launch();
		game.call("Mngo", "Event", "EventName=New_Hand_Complete|EventDesc=tutorial");
		String analytics = last("FirebaseAnalytics");
		assertTrue(analytics, analytics.startsWith("New_Hand_Complete ") && analytics.contains("eventDesc=tutorial"));
		assertEquals("New_Hand_Complete", last("AppEventsLogger"));
		assertTrue(toAppsFlyer("ReportEvent").contains("EventName=New_Hand_Complete"));

		int analyticsSeen = logs("FirebaseAnalytics").size();
		int facebookSeen = logs("AppEventsLogger").size();
		game.call("Mngo", "Event", "EventName=Shop_Open|EventDesc=x");
		assertTrue(toAppsFlyer("ReportEvent").contains("EventName=Shop_Open"));
		// Shop_Open reaches only AppsFlyer, so the counts taken before the call must not grow.
		assertEquals(analyticsSeen, logs("FirebaseAnalytics").size());
		assertEquals(facebookSeen, logs("AppEventsLogger").size());
		game.finish();
	}

	@Test
	public void changeToYuanWritesHundredthsAsWholeUnitsWithThousandsCommas() {
		Mngo mngo = new Mngo();
		assertEquals("0.05", mngo.changeToYuan("5"));
		assertEquals("0.50", mngo.changeToYuan("50"));
		assertEquals("123.45", mngo.changeToYuan("12345"));
		// Hundredths become whole units with two decimals and a comma every three digits, and the
		// sign is kept; e.g. 123456789 gives 1,234,567.89.
		assertEquals("1,234,567.89", mngo.changeToYuan("123456789"));
		assertEquals("-1,234.56", mngo.changeToYuan("-123456"));
	}
}
