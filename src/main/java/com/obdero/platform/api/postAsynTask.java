/*
 * Wraps a Runnable as an AsyncTask that runs it on the background thread and returns null.
 */
package com.obdero.platform.api;

import android.os.AsyncTask;

class postAsynTask extends AsyncTask<String, Integer, String>{
	
	private Runnable runnable = null;
	
	public postAsynTask(Runnable r) {
		super();
		runnable = r;
	}
	
	@Override
	protected String doInBackground(String... params) {
		runnable.run();
        return null;
	}

}
