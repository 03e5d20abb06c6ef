/*
 * Refreshes the action bar connection indicator through MainActivity.setLedState whenever a
 * broadcast arrives.
 */
package com.belvevia.universalremotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MainActivity.setLedState(context);
		
	}
}
