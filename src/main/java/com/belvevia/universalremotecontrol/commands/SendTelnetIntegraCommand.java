/*
 * Frames a command with a prefix whose twelfth token is replaced by a computed length, adds an
 * optional hex suffix, and sends the result through an AsyncTaskSocketIntegra bound to the page's
 * host and port.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvevia.universalremotecontrol.data.Page;

public class SendTelnetIntegraCommand extends RemoteCommand {

	private static final String TAG = "SendTelnetIntegraCommand";

	private final Context context;
	private final Fragment fragment;

	public SendTelnetIntegraCommand(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public void sendCommand(String command, String type, Page page, int pause) {

		String host = page.getIp();
		String port = page.getPort();
		String pref = page.getPref();
		String suf = page.getSuf();

        // The port must be a decimal number; a null or non-numeric port throws
        // NumberFormatException before anything is sent.
        AsyncTaskSocketIntegra telnetTaskIntegra = new AsyncTaskSocketIntegra(context, fragment, pause, host, Integer.parseInt(port));

		// The length written is the command length plus 17, so a 5-char command gives a char of
		// value 22. A prefix with fewer than twelve tokens carries no length at all.
		int size = command.length() + 17;

		String prefIntegra = "";
		String sufIntegra = "";

		if (pref != null && pref.trim().length() > 0) {
			String[] splitted = pref.split("/");
			for (int i = 0; i < splitted.length; i++) {
				// the twelfth prefix byte carries the data length
				if (i == 11) {
					prefIntegra = prefIntegra + Character.toString((char) size);
				} else {
					prefIntegra = prefIntegra + Character.toString((char) Integer.parseInt(splitted[i], 16));
				}
			}
		}

		if (suf != null && suf.trim().length() > 0) {
			for (String s : suf.split("/")) {
				sufIntegra = sufIntegra + Character.toString((char) Integer.parseInt(s, 16));
			}
		}

		String strCommand = prefIntegra + command + sufIntegra;
		telnetTaskIntegra.execute(strCommand);
	}
}
