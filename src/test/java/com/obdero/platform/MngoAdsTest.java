/*
 * Checks rewarded video ads. AdvertisementMgr parses a Configs list of advertiser,placement items
 * split by semicolons, and Mngo loads them in that order. Each state goes to the game as a
 * VedioStatusResult message, which videoResults collects in order.
 */
package com.obdero.platform;

import com.obdero.hero3d.Game;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.channelutils.AdItem;
import com.obdero.platform.channelutils.AdvertisementMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MngoAdsTest {
	/** The Result of each VedioStatusResult the game has received, in order. */
	private static List<String> videoResults() {
		List<String> out = new ArrayList<>();
		for (String m : Game.messages()) {
			if (m.contains("Act=VedioStatusResult|")) {
				// Result= is seven characters long, so Act=VedioStatusResult|Result=2 yields 2.
				out.add(m.substring(m.indexOf("Result=") + 7));
			}
		}
		return out;
	}

	@Test
	public void rewardedVideoLoadsInConfigOrderPlaysAndRunsOut() {
		Game game = Game.launch();
		// the first item's empty placement id fails to load, so the second is loaded
		game.call("Mngo", "InitAdsConfig", "Configs=facebook,;facebook,111_222");
		assertEquals(List.of("2"), videoResults());
		boolean failed = false;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("PlatformMgr")) {
			// The failed load shows only in PlatformMgr's log of the AppsFlyer ReportEvent call it
			// made.
			failed |= l.msg.startsWith("callModule AppsFlyer.ReportEvent") && l.msg.contains("EventName=Android_ads_Facebook_fanhui_shibai");
		}
		assertTrue(failed);

		assertEquals("0", game.call("Mngo", "ShowVideoAD", ""));
		List<String> played = videoResults();
		// Showing adds 0 and 1 after the earlier 2. The reload that follows is checked separately,
		// as the list's last entry.
		assertEquals(List.of("2", "0", "1"), played.subList(0, 3));
		// the next ad is loaded after it, and plays again
		assertEquals("2", played.get(played.size() - 1));
		assertEquals("0", game.call("Mngo", "ShowVideoAD", ""));

		int seen = videoResults().size();
		game.call("Mngo", "InitAdsConfig", "Configs=facebook,");
		// Only results after this call count: one item with an empty placement id gives a single
		// 3, and ShowVideoAD then answers 1.
		assertEquals(List.of("3"), videoResults().subList(seen, videoResults().size()));
		assertEquals("1", game.call("Mngo", "ShowVideoAD", ""));
		game.finish();
	}

	/** The game calls from its own thread; each load it posts runs later on the main thread. */
	@Test
	public void aPostedLoadLoadsTheItemOfItsOwnCall() throws InterruptedException {
		Game game = Game.launch();
		Thread unity = new Thread(() -> {
			PlatformMgr.call("Mngo", "InitAdsConfig", "Configs=facebook,111_222");
			PlatformMgr.call("Mngo", "InitAdsConfig", "Configs=");
			PlatformMgr.call("Mngo", "ShowVideoAD", "");
		});
		unity.start();
		unity.join();
		game.settle();
		// The empty config's 3 is reported before the main thread runs. The load posted by the
		// first call then still finds its own item and reports 2.
		assertEquals(List.of("3", "2"), videoResults());
		game.finish();
	}

	@Test
	public void adItemsComeInConfigOrderSkippingFailedOnes() {
		assertFalse(AdvertisementMgr.Init(null));
		// Both null and this malformed list make Init return false, after which GetSingleAdItem
		// has nothing to give.
		assertFalse(AdvertisementMgr.Init("facebook;;x,y,z"));
		assertNull(AdvertisementMgr.GetSingleAdItem());

		assertTrue(AdvertisementMgr.Init("facebook,a;bad;google,b;facebook,c"));
		List<String> order = new ArrayList<>();
		// The update step sets each returned item's status to 0 before the next GetSingleAdItem,
		// and the loop ends when that returns null. The entry bad is never returned.
		for (AdItem item; (item = AdvertisementMgr.GetSingleAdItem()) != null; item.status = 0) {
			order.add(item.advertiser + "," + item.adId);
		}
		assertEquals(List.of("facebook,a", "google,b", "facebook,c"), order);
	}
}
