/*
 * Drives the personal-center page through the game's User PersonalCenter call. The call is refused
 * with a toast until a login has happened, and afterwards it starts Center, whose WebView loads
 * the user page with the logged-in uid and token as query parameters. The test then calls the
 * page's JavaScript bridge object directly to check recharge results, copying to the clipboard and
 * closing.
 */
package com.rensara.sdk.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdero.hero3d.Game;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterTest {
	@Test
	public void personalCenterAsksForLoginThenOpensThePageWithItsBridge() {
		Game game = Game.launch();
		game.call("User", "PersonalCenter", "");
		assertEquals("Please log in first.", game.awaitToast());
		// When refused, the call starts no activity.
		assertNull(shadowOf(game.activity).getNextStartedActivity());

		game.call("User", "Login", "");
		game.awaitMessage("Act=LoginResult");
		game.call("User", "PersonalCenter", "");
		Center center = game.started(Center.class);
		// The page's WebView is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView page = shadowOf(web);
		Uri url = Uri.parse(page.getLastLoadedUrl());
		assertEquals("center.gamesdk.example", url.getHost());
		assertEquals("/user", url.getPath());
		assertEquals(EGSDKImpl.getInstance().getUserInfo().longUid, url.getQueryParameter("uid"));
		assertEquals(EGSDKImpl.getInstance().getUserInfo().token, url.getQueryParameter("token"));
		EGCenterPlugin bridge = (EGCenterPlugin) page.getJavascriptInterface("EGCenterPlugin");

		// a failed recharge only says so; a good one brings the page back to its start and reloads it
		bridge.SuccessRecharge(1);
		assertEquals("Recharge failed.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, page.getReloadInvocations());
		// Two history entries give goBack a previous page to return to.
		page.pushEntryToHistory(page.getLastLoadedUrl());
		page.pushEntryToHistory("https://center.gamesdk.example/recharge/index");
		bridge.SuccessRecharge(0);
		assertEquals("Recharge successful.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, page.getGoBackInvocations());
		assertEquals(1, page.getReloadInvocations());

		bridge.toCopy(" GIFT-CODE-1 ");
		ClipboardManager clip = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard receives the trimmed code, while the toast quotes the untrimmed text,
		// hence two spaces before "copied".
		assertEquals("GIFT-CODE-1", clip.getText().toString());
		assertEquals(" GIFT-CODE-1  copied.", ShadowToast.getTextOfLatestToast());

		assertFalse(center.isFinishing());
		// cancel finishes the Center activity.
		bridge.cancel();
		assertTrue(center.isFinishing());
		game.finish();
	}
}
