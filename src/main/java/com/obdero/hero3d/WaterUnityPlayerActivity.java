/*
 * Unity host activity that hands each Android callback it overrides to the PlatformMgr singleton,
 * except key dispatch, configuration changes and low memory. onCreate builds a Native module and
 * registers it with PlatformMgr, and only then forwards onCreate, so the module is in place before
 * lifecycle events reach it. Each forwarding callback calls super first and then PlatformMgr, in
 * that order. Low memory goes straight to the Unity GameRoot object instead.
 */
package com.obdero.hero3d;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obdero.platform.Native;
import com.obdero.platform.api.PlatformMgr;
import com.platinmods.PMLauncher;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class WaterUnityPlayerActivity extends UnityPlayerActivity {
    /**
     * Used only to prefix the onCreate log line.
     */
    private String TAG = "GameActivity--";

    /**
     * Native module built in onCreate; the activity keeps this reference and registers the same
     * instance with PlatformMgr.
     */
    private com.obdero.platform.api.Module mNativeModule;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PMLauncher.init(this);
        super.onCreate(savedInstanceState);

        System.out.println(TAG + "onCreate");
        // The module is named with PlatformMgr.MODULE_NATIVE and given the activity before
        // PlatformMgr.init runs, and it is added only after setJavaNativeEnabled(true).
        mNativeModule = new Native();
        mNativeModule.mName = PlatformMgr.MODULE_NATIVE;
        mNativeModule.init(this);

        PlatformMgr.getInstance().init(this);
        PlatformMgr.getInstance().setJavaNativeEnabled(true);

        //公共的Native
        PlatformMgr.getInstance().addModule(mNativeModule);


        // Forwarded last so that the registered Native module is already in PlatformMgr when the
        // create event is delivered.
        PlatformMgr.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformMgr.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Unity报告低内存警告
        UnityPlayer.UnitySendMessage("GameRoot", "applicationDidReceiveMemoryWarning", "");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformMgr.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformMgr.getInstance().onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PlatformMgr.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformMgr.getInstance().onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlatformMgr.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        PlatformMgr.getInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        PlatformMgr.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PlatformMgr.getInstance().onWindowFocusChanged(hasFocus);
    }
}
