/*
 * Checks that the Common module's getSoFileMd5 answers empty with no library file and a digest
 * once one exists, and that setting and deleting a notification tag both answer empty.
 */
package com.obdero.platform;

import com.obdero.hero3d.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	@Test
	public void soFileMd5AndNotificationTags() throws Exception {
		Game game = Game.launch();
		assertEquals("", game.call("Common", "getSoFileMd5", ""));
		File so = new File(game.activity.getFilesDir().getParent(), "lib/libil2cpp.so");
		so.getParentFile().mkdirs();
		Files.write(so.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		// The lowercase hex MD5 of the three bytes abc written above.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", game.call("Common", "getSoFileMd5", ""));
		assertEquals("", game.call("Common", "setNotificationTag", "tag=news"));
		assertEquals("", game.call("Common", "deleteNotificationTag", "tag=news"));
		game.finish();
	}
}
