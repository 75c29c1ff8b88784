package com.rensara.sdk.mgr;

import android.content.Intent;
import android.os.Bundle;

/**
 * The game activity's lifecycle calls that EGSDK takes and hands on to the SDK.
 */
public interface EGSDKLifeCycle {

	public void onCreate(Bundle savedInstanceState);

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onSaveInstanceState(Bundle outState);

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
