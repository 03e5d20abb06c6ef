/*
 * Base for background command tasks that drives a status light in the action bar: gray before the
 * work starts, then red or green once it ends, depending on the result string. After 800 ms,
 * MainActivity.setLedState is called to reset the light. Subclasses supply doInBackground; their
 * overrides of onPreExecute and onPostExecute call super, so the light updates keep working.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.R;

/**
 * Async task command.
 * 
 * Support for a change indicator in the ActionBar menu
 */
abstract class AsyncTaskCommand<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private static final String TAG = "AsyncTaskCommand";
	
	private int waitAfterCommand;
	private final Context context;
	private final Fragment fragment;

	public AsyncTaskCommand(Context c, Fragment f) {

		this.context = c;
		this.fragment = f;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		// The result must be non-null, because toString is called on it here.
		String res = result.toString();
		MenuItem mi = MainActivity.getActionBarMenuItem(R.id.indicator);

		if (mi != null) {
			// The subclasses signal failure with "NoConnect", "Exception" or "401"; any other
			// string, including a reply body, turns the light green.
			if (res.equalsIgnoreCase("NoConnect")
					|| res.equalsIgnoreCase("Exception")
					|| res.equalsIgnoreCase("401")) {
				mi.setIcon(R.drawable.led_red_light);
			} else {
				mi.setIcon(R.drawable.led_green_light);
			}
		}

		// The Handler is created on the UI thread, where onPostExecute runs, so the delayed reset
		// also runs there.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.setLedState(context);
			}
		}, 800);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		MenuItem mi = MainActivity.getActionBarMenuItem(R.id.indicator);
		if (mi != null)
			mi.setIcon(R.drawable.led_gray_light);

	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
	}

	@Override
	abstract protected Result doInBackground(Params... params);

}
