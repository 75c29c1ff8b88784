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

/**
 * Maps numeric screen ids to fragments. 1xx ids are login and registration, 11xx are account
 * recovery, and 21xx are payment and binding.
 */
public class FragmentFactory {
	/**
	 * Returns a new instance on every call. An unknown id returns null, so callers must check
	 * before using the result.
	 */
	public static BaseFragment createNewFragment(int id) {
		BaseFragment fm = null;
		switch (id) {
		// login and registration
		case 101:
			fm = new LoginEntryNewFragment();
			break;
		case 102:
			fm = new EGNewLoginFragment();
			break;
		case 103:
			fm = new RegNewFragment();
			break;
		// account recovery
		case 1101:
			fm = new FindPwdStyleNewFragment();
			break;
		case 1102:
			fm = new FindPhoneNewFragment();
			break;
		case 1103:
			fm = new FindEmailNewFragment();
			break;
		case 1104:
			fm = new FindPwdPhoneNewFragment();
			break;

		// payment and binding
		case 2101:
			fm = new ChooseWhichPaymentFragment();
			break;
		case 2102:
			fm = new GameNewPayInputPwdFragment();
			break;
		case 2103:
			fm = new EGBandingNewFragment();
			break;

		case 2104:
			fm = new RechargeAndBuyNewFragment();
			break;
		case 2105:
			fm = new RegBandingEGAccountFragment();
			break;

		case 2106:
			fm = new BandingEGAccountFragment();
			break;
		case 2107:
			fm = new BandingEmailFragment();
			break;

		case 2108:
			fm = new PayThirdPayFragment();
			break;
		case 2109:
			fm = new PayThirdAllPayFragment();
			break;

		case 2110:
			fm = new LoginBandTipsFragment();
			break;

		default:
			fm = null;
			break;
		}
		return fm;
	}
}
