/*
 * Checks three Mngo services against the messages the game receives: Facebook sharing and its
 * result, the microphone permission flow with its tip and settings dialogs, and opening the AIHelp
 * support chat. Permission answers are delivered by changing the shadow grants and then calling
 * onRequestPermissionsResult directly. settle runs after each step, so posted work lands before
 * the last message is read.
 */
package com.obdero.platform;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.facebook.login.LoginManager;
import com.obdero.hero3d.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MngoServicesTest {
	private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

	/** The text of the last message to the game. */
	private static String lastMessage() {
		List<String> m = Game.messages();
		// Fails with an index error if the game has received nothing yet. The GameRoot prefix is
		// cut so tests compare the Act text alone.
		return m.get(m.size() - 1).replaceFirst("^GameRoot callUnityFromAndroid ", "");
	}

	@Test
	public void shareGoesToFacebookAndItsResultToTheGame() {
		Game game = Game.launch();
		String share = "Title=Hero|Desc=Join me|Image=https://cdn.sdk.example/a.png|Link=";
		game.call("Mngo", "ShareDirect", share + "https://game.example/invite");
		assertEquals("Act=FacebookShareResult|Result=0", lastMessage());
		List<ShadowLog.LogItem> fb = ShadowLog.getLogsForTag("AppEventsLogger");
		// A successful share also logs share_success to Facebook's app events.
		assertEquals("share_success", fb.get(fb.size() - 1).msg);
		// Facebook refuses a link that is not a web address
		game.call("Mngo", "ShareDirect", share + "game.example/invite");
		assertEquals("Act=FacebookShareResult|Result=-1", lastMessage());
		// nobody signed in to Facebook on the phone: the sign-in is cancelled, nothing is shared
		LoginManager.setDeviceUser("1", null);
		game.call("Mngo", "ShareDirect", share + "https://game.example/invite");
		assertEquals("Act=FacebookShareResult|Result=-1", lastMessage());
		game.finish();
	}

	@Test
	public void audioPermissionIsAskedForAndTheAnswerReachesTheGame() {
		Game game = Game.launch();
		ShadowActivity activity = shadowOf(game.activity);
		ShadowApplication app = shadowOf(game.activity.getApplication());
		game.call("Mngo", "requestAudioPermission", "");
		// While the permission is not held, the first request answers -1 at once and shows the tip
		// dialog.
		assertEquals("Act=requestAudioPermissionResult|Result=-1", lastMessage());
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.activity.getString(com.obdero.hero3d.R.string.mngo_string_user_permission_tips_content),
				shadowOf(tip).getMessage().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.settle();
		ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
		// Pressing the tip's positive button asks for RECORD_AUDIO with request code 100, which
		// the result calls below reuse.
		assertEquals(100, asked.requestCode);
		assertArrayEquals(MIC, asked.requestedPermissions);
		// Clears the queue of started activities, so the settings intent checked at the end is the
		// next one.
		activity.clearNextStartedActivities();
		// the player allows it
		app.grantPermissions(MIC);
		// The shadow grant comes before the result call, so the permission is held when the game's
		// handler runs.
		game.activity.onRequestPermissionsResult(100, MIC, new int[]{PackageManager.PERMISSION_GRANTED});
		game.settle();
		assertEquals("Act=requestAudioPermissionResult|Result=0", lastMessage());
		// held: answered at once, no tip
		ShadowAlertDialog.reset();
		game.call("Mngo", "requestAudioPermission", "");
		assertEquals("Act=requestAudioPermissionResult|Result=0", lastMessage());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// refused but may be asked again: no settings dialog
		app.denyPermissions(MIC);
		// A rationale of true marks a denial that can be asked again; the game gets -1 and no
		// dialog appears.
		shadowOf(game.activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC[0], true);
		game.activity.onRequestPermissionsResult(100, MIC, new int[]{PackageManager.PERMISSION_DENIED});
		game.settle();
		assertEquals("Act=requestAudioPermissionResult|Result=-1", lastMessage());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// refused for good: the dialog leads to the app's settings
		shadowOf(game.activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC[0], false);
		game.activity.onRequestPermissionsResult(100, MIC, new int[]{PackageManager.PERMISSION_DENIED});
		game.settle();
		// With the rationale false the denial is final, and the dialog's positive button opens the
		// app's details settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.settle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.getNextStartedActivity().getAction());
		game.finish();
	}

	@Test
	public void supportChatOpensForThePlayerWithTheTags() {
		Game game = Game.launch();
		assertEquals("1", game.call("Mngo", "OpenAiHelp", "userName=Bob|userUid=100001|serverId=s1|lan=en|args=vip::whale"));
		List<ShadowLog.LogItem> chat = ShadowLog.getLogsForTag("AIHelp");
		String opened = chat.get(chat.size() - 1).msg;
		// The chat must open with the player name, uid, server and language from the call. The
		// args text vip::whale must be split at the double colon into the tags vip and whale.
		assertTrue(opened, opened.startsWith("showElva game=Pocket Knights 2 language=en player=Bob uid=100001 server=s1 ")
				&& opened.endsWith(" {elva-custom-metadata={elva-tags=[vip, whale]}}"));
		game.finish();
	}
}
