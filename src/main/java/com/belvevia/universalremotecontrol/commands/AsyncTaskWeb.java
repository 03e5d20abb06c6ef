/*
 * Sends an HTTP GET to the device and hands the response body and the command to the MainFragment.
 * The params are, in order, the user, the password, the ip, the port and the command path. The
 * credentials are registered for that ip and port, so the client can answer an authentication
 * challenge. A 200 response yields the body, and a 401 yields "401". An I/O or protocol error
 * yields "Exception". A blank ip or any other status leaves "NoConnect". The base class turns each
 * of these strings into the indicator colour.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.belvevia.universalremotecontrol.fragments.MainFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class AsyncTaskWeb extends AsyncTaskCommand<String, String, String> {

	private static final String TAG = "AsyncTaskWeb";

    private final Context context;
    private final Fragment fragment;

	private int waitAfterCommand;
	private String command;

	public AsyncTaskWeb(Context c, Fragment f, int wait) {
		super(c, f);
		this.context = c;
		this.fragment = f;
		this.waitAfterCommand = wait;
	}

	@Override
	protected String doInBackground(String... params) {

		String reply = "NoConnect";

		String user = params[0];
		String pass = params[1];
		String ip = params[2];
		String port = params[3];
		// params[3] must be a decimal port number.
		int portNum = Integer.parseInt(port);
		command = params[4];
		int code = 0;

		try {

			// A null or blank ip returns "NoConnect" before any client is built, so the light
			// turns red.
			if (ip == null || ip.trim().equals("")) {
				throw new IllegalArgumentException("IP is empty.");
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.toString());
			return reply;
		}

		// Both values are in milliseconds: 3 s to connect and 3 s of silence allowed while
		// reading.
		int timeoutConnection = 3000;
		int timeoutSocket = 3000;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
				user, pass);
		// The AuthScope limits the credentials to this host and port, so they are offered only in
		// answer to that server's challenge.
		httpClient.getCredentialsProvider().setCredentials(
				new AuthScope(ip, portNum), creds);

		HttpUriRequest getRequest = new HttpGet("http://" + ip + ":" + port
				+ command);

		try {

			HttpResponse httpResponse = httpClient.execute(getRequest);
			code = httpResponse.getStatusLine().getStatusCode();

			// Only a 200 response reads the body; any other status leaves reply as "NoConnect",
			// except 401, which is rewritten below.
			if (code == HttpStatus.SC_OK) {
				// Get data from a content:
				HttpEntity entity = httpResponse.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuilder stringBuilder = new StringBuilder();
				String c;

				// readLine drops line terminators, so a body of "a\nb" becomes "ab".
				while ((c = bufferedReader.readLine()) != null) {
					stringBuilder.append(c);
				}

				// Closing the input stream will trigger connection release
				inputStream.close();

				reply = stringBuilder.toString();

				// The pause only happens after a successful 200 response, and it delays
				// onPostExecute by waitAfterCommand ms.
				if (waitAfterCommand > 0) {
					try {
						Thread.sleep(waitAfterCommand);
					} catch (InterruptedException e) {
						Log.e(TAG, "InterruptedException " + e.getMessage());
					}
				}

			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "HttpResponse " + e.getMessage());
			reply = "Exception";
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException " + e.getMessage());
			reply = "Exception";
		} catch (IOException e) {
			Log.e(TAG, "IOException " + e.getMessage());
			reply = "Exception";
		}

		// The message is built before the 401 rewrite, so an unauthorized request is logged as
		// "NoConnect".
		String msg = getRequest.getURI().toString() + " ---> " + reply;

		// This comes after the try, so "401" reaches the base class, which shows it as a red
		// light.
		if(code == HttpStatus.SC_UNAUTHORIZED) reply = "401";

		Log.i(TAG, msg);
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		// The base class sets the indicator first, then the fragment receives the result with its
		// command; fragment must be a MainFragment.
		super.onPostExecute(result);
		((MainFragment) fragment).updateFragmentFromAsyncTask(result, command);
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
