/*
 * Maps a numeric screen id to a new fragment instance for the SDK's login, account recovery,
 * payment and binding screens. Ids are grouped by range: 101–103 for login and registration,
 * 1101–1104 for recovery, and 2101–2110 for payment, binding and tips.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.BandingEmailFragment;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGBandingNewFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.FindEmailNewFragment;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.sdk.fragment.GameNewPayInputPwdFragment;
import com.rensara.sdk.fragment.LoginBandTipsFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.PayThirdAllPayFragment;
import com.rensara.sdk.fragment.PayThirdPayFragment;
import com.rensara.sdk.fragment.RechargeAndBuyNewFragment;
import com.rensara.sdk.fragment.RegBandingEGAccountFragment;
import com.rensara.sdk.fragment.RegNewFragment;

public class FragmentFactory {
	/**
	 * Builds a fresh fragment on every call, so callers never share an instance. For example, id
	 * 1102 yields a new FindPhoneNewFragment.
	 */
	public static BaseFragment createNewFragment(int id) {
		BaseFragment fragment = null;
		switch (id) {
		// login and registration
		case 101:
			fragment = new LoginEntryNewFragment();
			break;
		case 102:
			fragment = new EGNewLoginFragment();
			break;
		case 103:
			fragment = new RegNewFragment();
			break;
		// account recovery
		case 1101:
			fragment = new FindPwdStyleNewFragment();
			break;
		case 1102:
			fragment = new FindPhoneNewFragment();
			break;
		case 1103:
			fragment = new FindEmailNewFragment();
			break;
		case 1104:
			fragment = new FindPwdPhoneNewFragment();
			break;

		// payment and binding
		case 2101:
			fragment = new ChooseWhichPaymentFragment();
			break;
		case 2102:
			fragment = new GameNewPayInputPwdFragment();
			break;
		case 2103:
			fragment = new EGBandingNewFragment();
			break;

		case 2104:
			fragment = new RechargeAndBuyNewFragment();
			break;
		case 2105:
			fragment = new RegBandingEGAccountFragment();
			break;

		case 2106:
			fragment = new BandingEGAccountFragment();
			break;
		case 2107:
			fragment = new BandingEmailFragment();
			break;

		case 2108:
			fragment = new PayThirdPayFragment();
			break;
		case 2109:
			fragment = new PayThirdAllPayFragment();
			break;

		case 2110:
			fragment = new LoginBandTipsFragment();
			break;

		// Any id outside the listed cases returns null, so callers must check the result before
		// using it.
		default:
			fragment = null;
			break;
		}
		return fragment;
	}
}
