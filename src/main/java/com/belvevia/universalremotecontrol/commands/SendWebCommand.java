/*
 * Hands login, password, host, port and the raw command, in that positional order, to a new
 * AsyncTaskWeb. The page's prefix and suffix are ignored, and no framing is done here.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvevia.universalremotecontrol.data.Page;

public class SendWebCommand extends RemoteCommand {

	private static final String TAG = "SendWebCommand";

	private final Context context;
	private final Fragment fragment;

	public SendWebCommand(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public void sendCommand(String command, String type, Page page, int pause) {
		String login = page.getLogin();
		String password = page.getPassword();
		String host = page.getIp();
		String port = page.getPort();

		AsyncTaskWeb web = new AsyncTaskWeb(context, fragment, pause);
		web.execute(login, password, host, port, command);
	}
}
