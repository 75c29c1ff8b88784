/*
 * Checks what a launch sets up: the four modules in order, the SDK holding the activity as its
 * context, and the settings fetched from the server. It also checks that lifecycle events reach an
 * added module, and that destroy clears the context.
 */
package com.obdero.platform.api;

import android.app.Activity;

import com.obdero.hero3d.Game;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launchLoadsTheModulesAndHandsThemTheLifecycle() {
		Game game = Game.launch();
		List<String> names = new ArrayList<>();
		for (Module m : PlatformMgr.getInstance().mModules) {
			names.add(m.mName);
		}
		assertEquals(List.of("Mngo", "Common", "AppsFlyer", "Native"), names);
		assertSame(game.activity, EGSDKImpl.getInstance().getContext());
		// Mngo's onCreate started the SDK, which asked the server for its settings
		Activity a = game.activity;
		// The settings can arrive after launch returns, so thirdpay is awaited; bind_times is then
		// read directly.
		assertEquals("no", game.await(() -> EGUtil.getParam(a, "thirdpay", null)));
		assertEquals("3", EGUtil.getParam(a, "bind_times", null));

		final List<String> seen = new ArrayList<>();
		PlatformMgr.getInstance().addModule(new Module() {
			@Override public void onPause() { seen.add("pause"); }
			@Override public void onResume() { seen.add("resume"); }
			@Override public void onDestroy() { seen.add("destroy"); }
		});
		game.controller.pause().resume();
		game.finish();
		// The first pause and resume come from the explicit calls; finish adds the second pause
		// and the destroy.
		assertEquals(List.of("pause", "resume", "pause", "destroy"), seen);
		assertNull(EGSDKImpl.getInstance().getContext());
	}
}
