/*
 * Builds a text command framed by optional prefix and suffix characters and sends it, together
 * with the host and port, through a new AsyncTaskTelnet.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvevia.universalremotecontrol.data.Page;

public class SendTelnetCommand extends RemoteCommand {

	private static final String TAG = "SendTelnetCommand";

	private final Context context;
	private final Fragment fragment;

	public SendTelnetCommand(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public void sendCommand(String command, String type, Page page, int pause) {
		// A new task is made per call because an Android AsyncTask instance can be executed only
		// once.
		AsyncTaskTelnet telnetTask = new AsyncTaskTelnet(context,fragment, pause);

		String host = page.getIp();
		String port = page.getPort();
		String pref = page.getPref();
		String suf = page.getSuf();

		String prefString = "";
		String sufString = "";

		// Prefix and suffix are slash-separated hex codes, and each code becomes one char. For
		// "21/31" the prefix is the two chars with codes 0x21 and 0x31, and a token that is not
		// hex throws NumberFormatException.
		if (pref != null && pref.trim().length() > 0) {
			for (String s : pref.split("/")) {
				prefString = prefString + Character.toString((char) Integer.parseInt(s, 16));
			}
		}

		if (suf != null && suf.trim().length() > 0) {
			for (String s : suf.split("/")) {
				sufString = sufString + Character.toString((char) Integer.parseInt(s, 16));
			}
		}

		String strCommand = prefString + command + sufString;
		telnetTask.execute(strCommand, host, port);
	}
}
