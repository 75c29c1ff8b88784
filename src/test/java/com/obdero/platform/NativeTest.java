/*
 * Checks that PlatformMgr's result calls and the Native module become GameRoot messages in call
 * order, and that an empty uid shows a retry toast instead of a message.
 */
package com.obdero.platform;

import com.obdero.hero3d.Game;
import com.obdero.platform.api.PlatformMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
	@Test
	public void resultsReachGameRoot() {
		Game game = Game.launch();
		// Only messages after this index count, which leaves out those logged during launch.
		int from = Game.messages().size();
		PlatformMgr.callLoginResult("7");
		PlatformMgr.callLoginResult2("7", "2000-01-01", "1");
		PlatformMgr.callExitResult();
		PlatformMgr.callLogoutResult();
		game.call("Native", "ShareSuccess", "");
		game.call("Native", "VedioStatusResult", "Result=2");
		// A low-memory callback on the activity reaches GameRoot as
		// applicationDidReceiveMemoryWarning with empty text.
		game.activity.onLowMemory();
		assertEquals(List.of("GameRoot callUnityFromAndroid Act=LoginResult|Uid=7",
				"GameRoot callUnityFromAndroid Act=LoginResult|Uid=7|birthday=2000-01-01|login_type=1",
				"GameRoot callUnityFromAndroid Act=ExitResult",
				"GameRoot callUnityFromAndroid Act=LogoutResult",
				"GameRoot callUnityFromAndroid Act=ShareSuccess",
				"GameRoot callUnityFromAndroid Act=VedioStatusResult|Result=2",
				"GameRoot applicationDidReceiveMemoryWarning "), Game.messages().subList(from, Game.messages().size()));
		game.finish();
	}

	@Test
	public void anEmptyUidAsksToRetryInsteadOfSending() {
		Game game = Game.launch();
		int from = Game.messages().size();
		int toasts = ShadowToast.shownToastCount();
		PlatformMgr.callLoginResult("");
		PlatformMgr.callLoginResult2("", "2000-01-01", "1");
		game.settle();
		// Each empty-uid login result shows one toast, two in all, and no message reaches the
		// game.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("登录Uid无效,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(from, Game.messages().size());
		game.finish();
	}
}
