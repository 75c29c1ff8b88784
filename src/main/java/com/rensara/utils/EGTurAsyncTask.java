package com.rensara.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executors;

/**
 * Runs the SDK's network requests off the main thread, the way the bridge's postTurAsyncTask does:
 * an AsyncTask whose background step runs the Runnable.
 */
public class EGTurAsyncTask extends AsyncTask<String, Integer, String> {

    private Runnable runnable;

    private EGTurAsyncTask(Runnable r) {
        runnable = r;
    }

    @Override
    protected String doInBackground(String... params) {
        runnable.run();
        return null;
    }

    public static void runAsyncParallel(Runnable r) {
        new EGTurAsyncTask(r).executeOnExecutor(Executors.newCachedThreadPool());
    }
}
