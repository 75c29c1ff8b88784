/*
 * Declares the callbacks a platform module implements to follow the game activity: init with the
 * activity, then the Android Activity callbacks for lifecycle, results, permissions, new intents,
 * configuration and window focus, each matching the Activity method of the same name.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle that PlatformMgr receives from the game activity and hands to every module.
 */
public interface LifeCircle
{
	public void init(Activity activity);
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	public void onConfigurationChanged(Configuration newConfig);

	public void onCreate(Bundle savedInstanceState);

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public void onPause();

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public void onRestart();

	public void onResume();

	public void onSaveInstanceState(Bundle outState);

	public void onStart();

	public void onStop();

	public void onWindowFocusChanged(boolean hasFocus);
}
