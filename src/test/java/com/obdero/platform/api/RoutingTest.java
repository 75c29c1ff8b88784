/*
 * Checks how PlatformMgr routes a call. A call is found by module name, alias or the default
 * module, and goes to an onCall<Action> method or else to Module.onCall. Listeners of an action
 * hear it first. The test also checks how a module's name:aliases text is parsed.
 */
package com.obdero.platform.api;

import com.obdero.hero3d.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
	@Test
	public void callFindsTheModuleByNameAliasOrDefault() {
		Game game = Game.launch();
		// Mngo.onCallGetPlatformId found by reflection, reached by name, alias and as the default
		assertEquals("0700002", game.call("Mngo", "GetPlatformId", ""));
		assertEquals("0700002", game.call("Pay", "GetPlatformId", ""));
		assertEquals("0700002", game.call("Default", "GetPlatformId", ""));
		assertEquals("0700002", game.call(null, "GetPlatformId", ""));
		// no onCall<Action>: Module.onCall answers
		assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, game.call("User", "NoSuchAction", ""));
		assertEquals(PlatformMgr.CALL_RESULT_FAIL, game.call("Nowhere", "GetPlatformId", ""));
		game.finish();
	}

	@Test
	public void exitAnswersZero() {
		Game game = Game.launch();
		assertEquals("0", game.call("User", "Exit", ""));
		game.finish();
	}

	@Test
	public void listenersHearFirstAndCallAllReachesEveryModule() {
		Game game = Game.launch();
		final List<String> heard = new ArrayList<>();
		Module ear = new Module() {
			@Override
			public String onCall(Request req) {
				heard.add(req.getAction() + " " + req.getParamsStr());
				return "heard";
			}
		};
		ear.listenAction("Ping");
		PlatformMgr.getInstance().addModule(ear);
		int from = Game.messages().size();
		// the listener's answer wins, and the named module is still called
		assertEquals("heard", game.call("Native", "Ping", "k=v"));
		// Even for a module that does not exist, the listener hears the call and its answer is
		// returned.
		assertEquals("heard", game.call("Nowhere", "Ping", ""));
		assertEquals(PlatformMgr.CALL_RESULT_SUCCESS, PlatformMgr.callAll("All", "k=v"));
		assertEquals(List.of("Ping k=v", "Ping ", "All k=v"), heard);
		// Only the Native call and callAll reach GameRoot; the call to Nowhere sends nothing to
		// the game.
		assertEquals(List.of("GameRoot callUnityFromAndroid Act=Ping|k=v", "GameRoot callUnityFromAndroid Act=All|k=v"),
				Game.messages().subList(from, Game.messages().size()));
		game.finish();
	}

	@Test
	public void aNameBeatsAnAlias() {
		Module m = new Module();
		// The text before the colon is the name and the comma-separated rest are aliases. Setting
		// Common afterwards drops the old aliases.
		assertTrue(m.setModuleNameInfo("Mngo:User,Pay"));
		assertTrue(m.isName("Mngo") && m.hasAlias("User") && m.hasAlias("Pay"));
		assertFalse(m.isName("User") || m.hasAlias("Mngo"));
		m.setModuleNameInfo("Common");
		assertFalse(m.hasAlias("User"));

		Game game = Game.launch();
		Module user = new Module() {
			@Override
			public String onCall(Request req) {
				return "named";
			}
		};
		user.setModuleNameInfo("User");
		PlatformMgr.getInstance().addModule(user);
		// added after Mngo, whose alias is User
		assertEquals("named", game.call("User", "GetPlatformId", ""));
		assertEquals("0700002", game.call("Pay", "GetPlatformId", ""));
		game.finish();
	}
}
