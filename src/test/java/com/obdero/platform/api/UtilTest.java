/*
 * Checks how the pipe-separated parameter strings the game passes are split into key/value maps
 * and wrapped in a Request. Also checks that Util.getRequestData and EGHttpUtil.getRequestData
 * write identical encoded text for GET and POST.
 */
package com.obdero.platform.api;

import com.rensara.utils.EGHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void theGamesParamsParseIntoARequest() {
		// a value keeps what follows its first "="; pieces without a key or a value are dropped
		assertEquals(Map.of("a", "1", "b", "x=y", "c", " "), Util.getInfoMap("a=1|b=x=y|=v|k=|plain|c= "));
		// A null string gives an empty map rather than an exception.
		assertEquals(Map.of(), Util.getInfoMap(null));

		Request req = new Request("Mngo", "Pay", Util.getInfoMap("TotalMoney=499"));
		assertEquals("Pay", req.get(PlatformMgr.KEY_ACTION));
		assertEquals("Mngo", req.get(PlatformMgr.KEY_MODULE));
		assertEquals("TotalMoney=499", req.getParamsStr());
		assertEquals(499, req.getInt("TotalMoney", 0));
		Request ev = new Request("EventName=ads|Money=1.5");
		assertEquals("ads", ev.get("EventName"));
		// "1.5" is not a whole number, so getInt returns the default 7 instead of truncating.
		assertEquals(7, ev.getInt("Money", 7));
	}

	@Test
	public void bothRequestBuildersWriteTheSameText() {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("a", "1");
		p.put("b", "x y&z=é");
		p.put("c", null);
		// In GET text a space becomes "+", "&", "=" and é are percent-encoded (é as its two UTF-8
		// bytes), and a null value is written as empty.
		String query = "?a=1&b=x+y%26z%3D%C3%A9&c=";
		assertEquals(query, Util.getRequestData("GET", p, "UTF-8"));
		assertEquals(query, EGHttpUtil.getRequestData("GET", p, "UTF-8"));
		// pingGetUrl appends the same GET text straight after the base URL.
		assertEquals("https://api.sdkhost.example/x" + query, EGHttpUtil.pingGetUrl("https://api.sdkhost.example/x", p));
		// POST text is the same pairs, but it starts with "&" where GET starts with "?".
		String form = "&a=1&b=x+y%26z%3D%C3%A9&c=";
		assertEquals(form, Util.getRequestData("POST", p, "UTF-8"));
		assertEquals(form, EGHttpUtil.getRequestData("POST", p, "UTF-8"));
	}
}
