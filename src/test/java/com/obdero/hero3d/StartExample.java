package com.obdero.hero3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start example (not a test): launches the game's activity with the server stand-in and makes
 * the game's calls from the file named by -Dcalls, one a line as "Module Action K=V|K=V",
 * printing each call's return and every message the game receives. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void run() throws Exception {
		Game game = Game.launch();
		int shown = print(0);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			String[] call = line.trim().split(" ", 3);
			if (call.length < 2 || line.startsWith("#")) {
				continue;
			}
			String ret = game.call(call[0], call[1], call.length > 2 ? call[2] : "");
			System.out.println("call " + line.trim() + " -> " + ret);
			shown = print(shown);
		}
		game.finish();
	}

	private static int print(int from) {
		java.util.List<String> all = Game.messages();
		for (String m : all.subList(from, all.size())) {
			System.out.println("game receives: " + m);
		}
		return all.size();
	}
}
