/*
 * Sends one command over Telnet, but unlike the plain Telnet task it reports whether the send
 * worked rather than what the device answered. The params are the command, the host and the port.
 * The command is encoded as ISO-8859-1 bytes. The result is "OK" once those bytes are flushed,
 * "NoConnect" if no connection was made, and "Exception" on any exception. The device's reply, or
 * "InputBuffErr" when none comes within about a second, is only logged.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.net.telnet.TelnetClient;

class AsyncTaskTelnetIntegra extends AsyncTaskCommand<String, String, String> {

	private static final String TAG = "AsyncTaskTelnetIntegra";

    private final Context context;
    private final Fragment fragment;

	private int waitAfterCommand;
	private PrintStream out;
	private InputStream in;
	
	
	public AsyncTaskTelnetIntegra(Context c, Fragment f, int wait) {
		super(c, f);

		this.context = c;
		this.fragment = f;
		this.waitAfterCommand = wait;
	}

	@Override
	protected String doInBackground(String... params) {

		String  line = "NoConnect";
		String host = params[1];
		int port = Integer.parseInt(params[2]);
		String command = params[0];
		// This is the value returned: "OK" once the command is written, "Exception" on an
		// exception; line is only logged.
		String  reply = "NoConnect";

		TelnetClient telnet = new TelnetClient();
		// Connecting gives up after 1000 ms and then throws, which the catch-all turns into
		// "Exception".
		telnet.setConnectTimeout(1000);
		
		try {
			if(!telnet.isConnected())
				telnet.connect(host, port);	
		    
			line = "InputError";
			
		    out = new PrintStream(telnet.getOutputStream());
			telnet.setSoTimeout(1000);			
		    in = telnet.getInputStream();

		    
		    // Send command to server ----------------------------------------------------------------
			out.write(command.getBytes("ISO-8859-1"));
			out.flush();
			// "OK" is set only after the flush, so a failed write ends as "Exception"; an
			// exception while waiting for or reading the reply also overrides "OK".
			reply = "OK";
			
			
			// Get reply ----------------------------------------------------------------------------
			byte[] buffer = new byte[1024];
			
		    int read = 0;
			// available() does not wait, so the reply is given up to the read timeout to arrive; a
			// device that stays silent gives "InputBuffErr".
			for (int waited = 0; waited < 1000 && in.available() == 0; waited += 10)
				Thread.sleep(10);
			// When no reply comes, only line changes, so the result stays "OK".
			if (in.available() > 0)
				read = in.read(buffer);
		    else
		    	line = "InputBuffErr";

		    if (read > 0)
		    	line = new String(buffer, 0, read);	

		    
			// The pause delays the indicator update and onPostExecute by waitAfterCommand ms after
			// the reply is read.
			if (waitAfterCommand > 0) {
				try {
					Thread.sleep(waitAfterCommand);
				} catch (InterruptedException e) {
					Log.e(TAG, "InterruptedException " + e.getMessage());						
				}
			}
			

		} catch (Exception e) {
			// This catches every exception inside the try, including InterruptedException from the
			// polling sleep, and always logs it with an "IOException" prefix.
			Log.e(TAG, "IOException " + e.getMessage());
			reply = "Exception";
		} finally {
		    if (telnet.isConnected()){
		        try {
		        	telnet.disconnect();
		        } catch (IOException e) {
					Log.e(TAG, "IOException " + e.getMessage());
					reply = "Exception";
		        }
		    }
		}

		// Here the real reply text appears, since the returned value is only a status.
		Log.i(TAG, command + "|" + line);
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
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
