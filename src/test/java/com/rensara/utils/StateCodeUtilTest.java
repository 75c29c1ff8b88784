/*
 * Runs under Robolectric to check that StateCodeUtil.getStringByCode gives codes 2007, -1 and -3
 * their own English messages. Other codes, such as 1234 and -9, fall back to a general message
 * that quotes the code.
 */
package com.rensara.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StateCodeUtilTest {
	@Test
	public void aCodeHasItsOwnTextOrTheGeneralOne() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("Wrong password.", StateCodeUtil.getStringByCode(c, 2007));
		assertEquals("Server error. Please try again later.", StateCodeUtil.getStringByCode(c, -1));
		assertEquals("Network error. Please check your connection.", StateCodeUtil.getStringByCode(c, -3));
		assertEquals("Request failed (code 1234).", StateCodeUtil.getStringByCode(c, 1234));
		assertEquals("Request failed (code -9).", StateCodeUtil.getStringByCode(c, -9));
	}
}
