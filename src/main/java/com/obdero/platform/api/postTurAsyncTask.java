/*
 * Starts each Runnable on a new cached thread pool and remembers only the latest task;
 * handlerRemove cancels that task only while it is running.
 */
package com.obdero.platform.api;

import android.os.AsyncTask;

import java.util.concurrent.Executors;

public class postTurAsyncTask {
	
	private static postAsynTask task;
	
	public static void handlerRemove(){
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
	}
	
	public  static void runAsyncParallel(Runnable r) {
		task = (postAsynTask) new postAsynTask(r).executeOnExecutor(Executors.newCachedThreadPool());
    }
}
