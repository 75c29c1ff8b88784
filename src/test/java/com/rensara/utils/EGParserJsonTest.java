package com.rensara.utils;

import android.app.Activity;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The server's replies as the login and settings requests read them (shapes of stubs/server/AccountServer.java). */
@RunWith(RobolectricTestRunner.class)
public class EGParserJsonTest {
	private static String user(String name, String bound) {
		return "{\"code\":0,\"reason\":\"success\",\"result\":{\"userinfo\":{\"uid\":\"1000007919\",\"shortUid\":\"100001\","
				+ "\"username\":\"" + name + "\",\"accessToken\":\"t0k\",\"isBindEmail\":\"1\",\"isBindPhone\":\"0\",\"isBindEgAccount\":\"" + bound + "\"}}}";
	}

	@Test
	public void loginReplyGivesTheUserOrOnlyTheCode() {
		EGSDK.UserInfo u = EGParserJson.parserLoginJson(user("bob", "1"));
		assertTrue(u.isLogined());
		assertEquals("100001", u.uid);
		assertEquals("1000007919", u.longUid);
		assertEquals("bob", u.account);
		assertEquals("t0k", u.token);
		assertTrue(u.emailBound && u.accountBound);
		assertFalse(u.phonebound);
		// a guest has no name
		EGSDK.UserInfo guest = EGParserJson.parserFastRegister(user("", "0"));
		assertTrue(guest.isLogined());
		assertNull(guest.account);
		assertFalse(guest.accountBound);

		u = EGParserJson.parserLoginJson("{\"code\":2007,\"reason\":\"wrong password\"}");
		assertEquals(2007, u.code);
		assertNull(u.uid);
		// no answer or no JSON: a failed login
		assertEquals(EGSDK.CODE_USER_LOGIN_FAIL, EGParserJson.parserLoginJson(null).code);
		assertEquals(EGSDK.CODE_USER_LOGIN_FAIL, EGParserJson.parserFastRegister("<html>").code);
		// success without a short uid is not a login
		assertFalse(EGParserJson.parserLoginJson(user("bob", "1").replace("100001", "")).isLogined());
	}

	@Test
	public void plainRepliesTellNetworkFromServerErrors() {
		NetWorkMgr.NetworkResult r = EGParserJson.parserPostJson("{\"code\":2009,\"reason\":\"account already bound\"}");
		assertEquals(2009, r.code);
		assertEquals("account already bound", r.result);
		// no answer at all (EGHttpUtil: null) is the network; an answer that is no reply (""), the server
		assertEquals(EGSDKMgr.NETWORK_ERROR, EGParserJson.parserPostJson(null).code);
		assertEquals(EGSDKMgr.SERVER_ERROR, EGParserJson.parserPostJson("").code);
		// the GET parser reads it the other way round, with its own word for the network
		assertEquals(EGSDKMgr.SERVER_ERROR, EGParserJson.parserGetResultforPaypal(null).code);
		assertEquals(EGSDKMgr.NETWORK_ERROR, EGParserJson.parserGetResultforPaypal("Disconnet").code);
		assertEquals("server error 7001", EGParserJson.parserGetResultforPaypal("{\"code\":7001}").result);
	}

	@Test
	public void settingsAreStoredDecodedWhereTheirReadersLook() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		EGParserJson.parserSyncCfg("{\"code\":0,\"reason\":\"success\",\"result\":{\"paramInfoList\":["
				+ "{\"paramKey\":\"thirdpay\",\"paramValue\":\"only\"},{\"paramKey\":\"bind_times\",\"paramValue\":\"5\"},"
				+ "{\"paramKey\":\"note\",\"paramValue\":\"a%20b%2Bc\"},{\"paramKey\":\"empty\",\"paramValue\":\"\"}]}}", a);
		assertEquals("only", EGUtil.getParam(a, "thirdpay", null));
		assertEquals("5", EGPreference.getGuestServerTimes(a));
		assertEquals("a b+c", EGUtil.getParam(a, "note", null));
		assertNull(EGUtil.getParam(a, "empty", null));
		// an error reply or none changes nothing
		EGParserJson.parserSyncCfg("{\"code\":7002,\"result\":{\"paramInfoList\":[{\"paramKey\":\"thirdpay\",\"paramValue\":\"yes\"}]}}", a);
		EGParserJson.parserSyncCfg(null, a);
		assertEquals("only", EGUtil.getParam(a, "thirdpay", null));

		EGParserJson.parserGoogleKeyJson("{\"code\":0,\"reason\":\"success\",\"result\":{\"key\":\"k1\"}}", a);
		EGParserJson.parserGoogleKeyJson("{\"code\":4008,\"reason\":\"no such app setting\"}", a);
		assertEquals("k1", EGUtil.getParam(a, "googleKey", null));
	}
}
