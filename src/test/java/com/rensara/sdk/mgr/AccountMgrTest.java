/*
 * Checks AccountMgr's ordered list of saved accounts. addDefault puts an account in front,
 * setDefault brings one to the front, removeAt drops one, and delDefaultPwd blanks the passwords
 * of the front account. A fresh AccountMgr loaded from the same activity must see the same list
 * and passwords, so each change is stored.
 */
package com.rensara.sdk.mgr;

import com.obdero.hero3d.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The saved accounts of the account login screen and of auto login. */
@RunWith(RobolectricTestRunner.class)
public class AccountMgrTest {
	@Test
	public void theLastUsedAccountComesFirstAndAllIsStored() {
		Game game = Game.launch();
		AccountMgr m = new AccountMgr();
		m.load(game.activity);
		for (String name : new String[] {"ann", "bob", "cat", "ann"}) {
			// getAccCnt is read before each add, so the passwords take the list size at that
			// moment: ann 0, bob 1, cat 2. The second ann gets 3, because it is counted before it
			// is merged with the first.
			m.addDefault(new AccountMgr.Account(name, "old-" + m.getAccCnt(), "new-" + m.getAccCnt(), "0"));
		}
		// a name used again moves to the front with its new password, and is kept once
		assertEquals(List.of("ann", "cat", "bob"), names(m));
		assertEquals("new-3", m.getDefault().new_pwd);

		// The asserts fit 0-based indexes: [ann, cat, bob] becomes [bob, ann, cat] at index 2,
		// while index 3 lies past the end and changes nothing, as removeAt(2) does later on the
		// two-item list.
		m.setDefault(2);
		m.setDefault(3);
		assertEquals(List.of("bob", "ann", "cat"), names(m));
		m.removeAt(1);
		m.removeAt(2);
		assertEquals(List.of("bob", "cat"), names(m));
		m.delDefaultPwd();

		AccountMgr stored = new AccountMgr();
		stored.load(game.activity);
		assertEquals(List.of("bob", "cat"), names(stored));
		assertEquals("", stored.getDefault().new_pwd);
		assertEquals("", stored.getDefault().old_pwd);
		// cat keeps its passwords: delDefaultPwd cleared only those of the front account, bob.
		assertEquals("new-2", stored.getByName("cat").new_pwd);
		assertEquals("old-2", stored.getByName("cat").old_pwd);
		game.finish();
	}

	/**
	 * Reads the mAccounts field directly, which this test can reach because it is in the same
	 * package.
	 */
	private static List<String> names(AccountMgr m) {
		List<String> out = new ArrayList<>();
		for (AccountMgr.Account a : m.mAccounts) {
			out.add(a.account);
		}
		return out;
	}
}
