package com.rensara.utils;

/**
 * Runs the SDK's network requests off the main thread: the bridge's postTurAsyncTask does it.
 */
public class EGTurAsyncTask extends com.obdero.platform.api.postTurAsyncTask {
}
