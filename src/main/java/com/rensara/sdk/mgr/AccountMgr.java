/*
 * Keeps a cache of previously used accounts with the most recent first, so index 0 is the default
 * account. The cache is stored in preferences as numbered name, old password, new password and
 * type entries, with their count under "eg_cursor". getInstance creates the single instance and
 * loads the list once. Each method that changes the list (addDefault, delDefaultPwd, setDefault,
 * removeAt) edits the in-memory list and then calls save, which rewrites every entry using the
 * SDK's context rather than the one given at load.
 */
package com.rensara.sdk.mgr;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 以前登陆过的帐号 缓存。
 */
public class AccountMgr {

	public static Context getContext() {
		return EGSDKImpl.getInstance().getContext();
	}

	private static AccountMgr mInstance = null;

	/**
	 * The context is only used on the first call, to load the list; later calls ignore it.
	 */
	public static AccountMgr getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new AccountMgr();

			mInstance.load(ctx);// 初始化，从配置中加载
		}
		return mInstance;
	}

	public List<Account> mAccounts = null;

	public static class Account {
		public Account() {
		}

		public Account(String name, String old, String newpassword, String type) {
			account = name;
			old_pwd = old;
			new_pwd = newpassword;
			this.type = type;
		}

		public String account = null;
		public String old_pwd = null;
		public String new_pwd = null;
		public String type = null;
	}

	/** 加载所有的 */
	public void load(Context ctx) {
		// A missing count reads as 0, so a fresh install starts with an empty list.
		int count = EGPreference.readInt(ctx, "eg_cursor", 0);
		mAccounts = new ArrayList<Account>();

		for (int i = 0; i < count; i++) {
			// 获得用户名
			String name = EGPreference.readString(ctx, EGPreference.EG_PREF_NAME + i);
			String old = EGPreference.readString(ctx, EGPreference.EG_PREF_OLDPWD + i);
			String newpassword = EGPreference.readString(ctx, EGPreference.EG_PREF_NEWPWD + i);
			String type = EGPreference.readString(ctx, EGPreference.EG_PREF_TYPE + i);

			// Slots with an empty name are dropped, so list positions can differ from the stored
			// slot numbers.
			if (name == null || name.length() < 1) {
				continue;
			}

			Account acc = new Account(name, old, newpassword, type);

			mAccounts.add(acc);
		}

	}

	public void save() {
		Context ctx = getContext();
		if (mAccounts == null) {
			EGPreference.clearPrefs(ctx);
			return;
		}

		// Stored slots are packed: a list of [a, "", b] writes a to slot 0 and b to slot 1, and
		// stores 2 as the count.
		int count = 0; // 实际账号个数。
		for (int i = 0; i < mAccounts.size(); i++) {
			Account acc = mAccounts.get(i);
			if (acc.account == null || acc.account.length() < 1) {
				continue; // 有名字才保存
			}

			// 保存用户名和密码
			EGPreference.saveString(ctx, EGPreference.EG_PREF_NAME + count, mAccounts.get(i).account);
			EGPreference.saveString(ctx, EGPreference.EG_PREF_OLDPWD + count, mAccounts.get(i).old_pwd);
			EGPreference.saveString(ctx, EGPreference.EG_PREF_NEWPWD + count, mAccounts.get(i).new_pwd);
			EGPreference.saveString(ctx, EGPreference.EG_PREF_TYPE + count, mAccounts.get(i).type);
			count++;
		}

		EGPreference.saveInt(ctx, "eg_cursor", count);
	}

	/** 毫无条件的添加，放到最前面 */
	public void addDefault(Account acc) {
		if (mAccounts.size() > 0 && mAccounts.get(0).account != null && acc.account != null
				&& mAccounts.get(0).account.contentEquals(acc.account)) {
			// 与首个帐号相同，先移除
			mAccounts.remove(0);
		}

		// 移除以前可能存在的同名帐号
		Iterator<Account> i = mAccounts.iterator();
		// Removes every remaining entry with the same name, so after the insert below the name
		// appears exactly once.
		while (i.hasNext()) {
			Account temp = i.next();
			if (temp == null || temp.account == null || temp.account.contentEquals(acc.account) != true) {
				continue;
			}

			i.remove(); // 移除与现有帐号名等同的帐号
		}

		// Example: with [x, y, z], adding y gives [y, x, z].
		mAccounts.add(0, acc); // 插入表头
		save();
	}

	public void delDefaultPwd() {
		Account acc = getDefault();
		// Only the passwords of the head account are blanked; its name and type stay, so it still
		// shows up as the default.
		acc.new_pwd = "";
		acc.old_pwd = "";
		save();
	}

	/** 将指定位置的帐号移到最前面 */
	public void setDefault(int position) {
		// Position 0 is already the default, and positions past the end are ignored, so neither
		// case saves.
		if (position > 0 && position < mAccounts.size()) {
			Account temp = mAccounts.get(position);
			mAccounts.remove(position);
			mAccounts.add(0, temp);
			save();
		}
	}

	public void removeAt(int pos) {
		if (mAccounts == null) {
			return;
		}
		// An index past the end leaves the list and the stored entries unchanged.
		if (pos >= mAccounts.size()) {
			return;
		}

		mAccounts.remove(pos);
		save();
	}

	public Account getAt(int pos) {
		Account ret = null;
		if (mAccounts == null || mAccounts.size() <= 0) {
			return ret;
		}

		ret = mAccounts.get(pos);
		return ret;
	}

	public int getAccCnt() {
		return mAccounts.size();
	}

	/**
	 * An empty list gives null rather than an exception.
	 */
	public Account getDefault() {
		if (mAccounts.size() <= 0) {
			return null;
		}
		return mAccounts.get(0);
	}

	/**
	 * Scans in order and returns the first entry whose name matches exactly, or null if there is
	 * no match or either input is null.
	 */
	public Account getByName(String accname) {
		Account ret = null;
		if (mAccounts == null || accname == null) {
			return ret;
		}

		Iterator<Account> i = mAccounts.iterator();
		while (i.hasNext()) {
			Account temp = i.next();
			if (temp == null || temp.account == null || temp.account.contentEquals(accname) != true) {
				continue;
			}
			ret = temp;
			break;
		}
		return ret;
	}
}
