/*
 * Sends one command over Telnet using Apache Commons Net and hands the reply, together with the
 * command, to the MainFragment. The params are, in order, the command, the host and the port. The
 * result is the reply text, or one of "NoConnect" (no connection made), "InputError",
 * "InputBuffErr" (no reply in time) or "Exception". The command is kept in a field so that
 * onPostExecute, which runs later on the UI thread, can pass it on.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.belvevia.universalremotecontrol.fragments.MainFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.SocketException;

import org.apache.commons.net.telnet.TelnetClient;

class AsyncTaskTelnet extends AsyncTaskCommand<String, String, String> {

	private static final String TAG = "AsyncTaskTelnet";

    private final Context context;
    private final Fragment fragment;

	private int waitAfterCommand;
	private PrintStream out;
	private InputStream in;
	private String command;
	
	public AsyncTaskTelnet(Context c, Fragment f, int wait) {
		super(c, f);
		this.context = c;
		this.fragment = f;
		this.waitAfterCommand = wait;
	}

	@Override
	protected String doInBackground(String... params) {

		String  line = "NoConnect";
		// params needs at least three entries, and params[2] must be a decimal port number.
		String host = params[1];
		int port = Integer.parseInt(params[2]);
		command = params[0];

		TelnetClient telnet = new TelnetClient();
		telnet.setConnectTimeout(1000);
		
		try {
			if(!telnet.isConnected())
				telnet.connect(host, port);
		    
			// From here on, a connection exists; "InputError" stays the result only when data was
			// available but read returned 0 or less.
			line = "InputError";
			
		    out = new PrintStream(telnet.getOutputStream());
		    out.print(command);
		    out.flush();

		    // The 1000 ms timeout is set after the write, so it bounds only the read.
		    telnet.setSoTimeout(1000);
		    
		    in = telnet.getInputStream();
			byte[] buffer = new byte[1024];
			
		    // For example, a reply arriving after 35 ms is seen at the fourth 10 ms check; with no
		    // reply, the loop stops after 100 checks, about one second.
		    int read = 0;
			// available() does not wait, so the reply is given up to the read timeout to arrive; a
			// device that stays silent gives "InputBuffErr".
			for (int waited = 0; waited < 1000 && in.available() == 0; waited += 10)
				Thread.sleep(10);
			if (in.available() > 0)
				read = in.read(buffer);
		    else
		    	line = "InputBuffErr";

		    // The bytes are decoded with the platform default charset, and only the first 1024
		    // bytes are kept.
		    if (read > 0)
		    	line = new String(buffer, 0, read);

		    if (waitAfterCommand > 0) {
				try {
					Thread.sleep(waitAfterCommand);
				} catch (InterruptedException e) {
					Log.e(TAG, "InterruptedException " + e.getMessage());						
				}
			}

		}catch (ConnectException e) {
			Log.e(TAG, "ConnectException " + e.getMessage());
			line = "Exception";
		} catch (SocketException e) {
			Log.e(TAG, "ConnectException " + e.getMessage());
			line = "Exception";
		} catch (IOException | InterruptedException e) {
			Log.e(TAG, "ConnectException " + e.getMessage());
			line = "Exception";
		} finally {
		    if (telnet.isConnected()){
		        try {
		        	telnet.disconnect();
		        } catch (IOException e) {
					Log.e(TAG, "IOException " + e.getMessage());
					line = "Exception";
		        }
		    }
		}

		// The log shows each command paired with its outcome.
		Log.i(TAG, command + "|" + line);
		return line;
	}

	@Override
	protected void onPostExecute(String result) {
		// super runs first, so the indicator is updated before the fragment; fragment must be a
		// MainFragment for the cast to succeed.
		super.onPostExecute(result);
		((MainFragment)fragment).updateFragmentFromAsyncTask(result, command);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
