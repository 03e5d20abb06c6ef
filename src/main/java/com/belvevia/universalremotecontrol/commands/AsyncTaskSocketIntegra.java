/*
 * Sends raw strings over a plain TCP socket to a fixed ip and port, and returns the first chunk of
 * the reply. Each parameter is written and flushed in order, then a single read takes up to 1024
 * bytes. The result is the text received, "NoConnect" if nothing arrived, or "Exception" on a
 * socket or I/O error. The base class turns that string into the indicator colour.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

class AsyncTaskSocketIntegra extends AsyncTaskCommand<String, String, String> {

	private static final String TAG = "AsyncTaskSocketIntegra";

    private final Context context;
    private final Fragment fragment;

    private final String ip;
    private final int port;
	private int waitAfterCommand;
	private PrintWriter out;
	private InputStream in;
	
	public AsyncTaskSocketIntegra(Context c, Fragment f, int wait, String ip, int port) {
		super(c, f);
	    this.context = c;
		this.fragment = f;
		this.ip = ip;
		this.port = port;
		this.waitAfterCommand = wait;
	}

	@Override
	protected String doInBackground(String... params) {

		SocketAddress socketAddress = new InetSocketAddress(ip, port);
		String  reply = "NoConnect";
	    Socket socket = new Socket();

		try {

		    // With a 300 ms read timeout, a device that stays silent makes read throw
		    // SocketTimeoutException, an IOException, so the result becomes "Exception" and the
		    // light red.
		    socket.setSoTimeout(300);
			// The socket was just created, so it is not connected and this block always runs.
			if(!socket.isConnected()){

				socket.connect(socketAddress, 3000);
				out = new PrintWriter(socket.getOutputStream());
				in = socket.getInputStream();
				
				for (String command: params){
					out.write(command);
					out.flush();
				}
				
				byte[] buffer = new byte[1024];
				// One read returns only what has arrived so far, which may be part of a longer
				// reply; the bytes are decoded with the platform default charset.
				int read = in.read(buffer);
				// read is -1 when the peer closes without replying
				if (read > 0)
					reply = new String(buffer, 0, read);
				
				Log.i(TAG, reply);
			    
				// The pause comes after the reply, so it delays onPostExecute and the indicator
				// change by waitAfterCommand ms.
				if (waitAfterCommand > 0) {
					try {
						Thread.sleep(waitAfterCommand);
					} catch (InterruptedException e) {
						Log.e(TAG, "InterruptedException " + e.getMessage());						
					}
				}
			}	
			
		}catch (SocketException e) {
			Log.e(TAG, "SocketException " + e.getMessage());
			reply = "Exception";
		} catch (IOException e) {
			Log.e(TAG, "IOException " + e.getMessage());
			reply = "Exception";
		} finally {
		    // A failure while closing replaces even a good reply with "Exception".
		    if (!socket.isClosed()){
		        try {
		        	socket.close();
		        } catch (IOException e) {
					Log.e(TAG, "IOException " + e.getMessage());
					reply = "Exception";
		        }
		    }
		}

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
