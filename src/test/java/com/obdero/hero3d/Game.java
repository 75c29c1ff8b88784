package com.obdero.hero3d;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.obdero.platform.api.PlatformMgr;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part in a run: starts the server stand-in (its own process), launches
 * WaterUnityPlayerActivity as Android does, makes calls through PlatformMgr as the game does and
 * reads what the game receives (UnityPlayer's log tag "Unity").
 */
public class Game {
	private static final long WAIT_MS = 20000;

	public final ActivityController<WaterUnityPlayerActivity> controller;
	public final WaterUnityPlayerActivity activity;

	private Game() {
		startServer();
		controller = Robolectric.buildActivity(WaterUnityPlayerActivity.class);
		// a phone has an ANDROID_ID; a new one each run keeps device accounts apart
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID,
				UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		controller.setup();
		activity = controller.get();
		settle();
	}

	public static Game launch() {
		return new Game();
	}

	/** Launches after the test's own call has set the server's settings ("thirdpay=only|..." as a form), so start-up stores them. */
	public static Game launch(String settings) {
		startServer();
		stub("reset", "");
		stub("settings", settings);
		return new Game();
	}

	public String call(String module, String action, String params) {
		String ret = PlatformMgr.call(module, action, params);
		settle();
		return ret;
	}

	/** Every message the game has received, as "object method text". */
	public static List<String> messages() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			out.add(item.msg);
		}
		return out;
	}

	/** Waits for the first message to GameRoot that starts with the text, e.g. "Act=LoginResult". */
	public String awaitMessage(final String start) {
		return await(() -> {
			for (String m : messages()) {
				String text = m.replaceFirst("^GameRoot callUnityFromAndroid ", "");
				if (text.startsWith(start)) {
					return text;
				}
			}
			return null;
		});
	}

	public String awaitToast() {
		return await(() -> ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main thread and waits for background work until the answer is there. */
	public <T> T await(Supplier<T> answer) {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(activity.getMainLooper()).idle();
			T t = answer.get();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			sleep(50);
		}
		throw new AssertionError("nothing came within " + WAIT_MS + " ms");
	}

	/** Lets the main thread and the background requests finish: until nothing new is logged. */
	public void settle() {
		int seen = -1;
		int quiet = 0;
		long end = System.currentTimeMillis() + WAIT_MS;
		while (quiet < 15 && System.currentTimeMillis() < end) {
			shadowOf(activity == null ? android.os.Looper.getMainLooper() : activity.getMainLooper()).idle();
			int now = ShadowLog.getLogs().size();
			quiet = now == seen ? quiet + 1 : 0;
			seen = now;
			sleep(100);
		}
	}

	/** The activity the app started last, of that class, created and shown as Android would. */
	public <T extends Activity> T started(Class<T> cls) {
		Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return started;
	}

	/** A view of a screen, by its resource name, as the code finds it. */
	public static <V extends View> V view(Activity screen, String idName) {
		V v = screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
		assertNotNull("no view " + idName, v);
		return v;
	}

	public void click(Activity screen, String idName) {
		view(screen, idName).performClick();
		settle();
	}

	public static void type(Activity screen, String idName, String text) {
		((EditText) view(screen, idName)).setText(text);
	}

	public void finish() {
		controller.pause().stop().destroy();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A test's own call to the server stand-in (its /stub/ control paths); returns the body. */
	public static String stub(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://api.gamesdk.example/stub/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder sb = new StringBuilder();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null; ) {
					sb.append(line);
				}
			}
			return sb.toString();
		} catch (Exception e) {
			throw new AssertionError("server stand-in: " + path, e);
		}
	}

	/** Starts the server stand-in once for the JVM; it stops when the JVM does. */
	static synchronized void startServer() {
		if (System.getProperty("server.started") != null) {
			return;
		}
		try {
			// the last test JVM's server may still be letting go of the port: try again a while
			for (int tries = 0; tries < 40; tries++) {
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/AccountServer.java",
						System.getProperty("server.keystore"), System.getProperty("server.password"),
						"stubs/server/settings.properties", System.getProperty("server.ip")).redirectErrorStream(true).start();
				BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = out.readLine()) != null && !line.contains("AccountServer ready")) {
					System.out.println("[server] " + line);
				}
				if (line != null) {
					Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
					Thread drain = new Thread(() -> {
						try {
							for (String l; (l = out.readLine()) != null; ) {
								System.out.println("[server] " + l);
							}
						} catch (Exception ignored) { }
					});
					drain.setDaemon(true);
					drain.start();
					System.setProperty("server.started", "true");
					return;
				}
				sleep(250);
			}
			throw new IllegalStateException("the server stand-in did not start");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
