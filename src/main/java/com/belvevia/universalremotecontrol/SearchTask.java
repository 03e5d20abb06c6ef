/*
 * Scans the phone's Wi-Fi /24 subnet on a background thread and passes each reachable host to
 * SearchDeviceFragment. onPreExecute cancels the task at once when Wi-Fi is not connected.
 * doInBackground pings addresses .0 to .255, publishing a SearchResult for each reply and a null
 * progress tick after each address. onProgressUpdate, on the UI thread, adds the MAC address and
 * vendor through NetworkHelper and DbHelper before handing each result to the fragment. It also
 * forwards the progressStatus field, which reaches 100 when the scan completes.
 */
package com.belvevia.universalremotecontrol;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.belvevia.universalremotecontrol.data.SearchResult;
import com.belvevia.universalremotecontrol.fragments.SearchDeviceFragment;
import com.belvevia.universalremotecontrol.helpers.DbHelper;
import com.belvevia.universalremotecontrol.helpers.NetworkHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SearchTask extends AsyncTask<String, SearchResult, List<SearchResult>> {
    private static final String TAG = "SearchTask";
    private static final int PROGRESS_STATUS_COMPLETE = 100;

    /**
     * Held for the whole scan; its activity supplies the system services and the database context.
     */
    SearchDeviceFragment fragment;
    /**
     * Percent complete, 0 to 100, set by doInBackground and shown on every progress update.
     */
    int progressStatus;

    public SearchTask(SearchDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeContent(String... content) {
        // From Honeycomb on, the thread pool lets this scan run alongside other AsyncTasks instead
        // of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
        } else {
            execute(content);
        }
    }

    protected void customCancelMethod() {
        // A cancelled task gets no onPostExecute and no later progress, so the stop is shown here.
        fragment.setProgressStatus(PROGRESS_STATUS_COMPLETE);
    }

    @Override
    protected List<SearchResult> doInBackground(String... params) {
        List<SearchResult> listResult = new ArrayList<>();

        WifiManager wm = (WifiManager) fragment.getActivity().getSystemService(Context.WIFI_SERVICE);
        NetworkInterface networkInterface = NetworkHelper.getWifiNetworkInterface(wm);
        String localhostAddr = null;
        if (networkInterface != null) {
            localhostAddr = NetworkHelper.getIPv4Address(networkInterface);
        }
        // Without a Wi-Fi interface or an IPv4 address, the scan ends with an empty list.
        if (localhostAddr == null || localhostAddr.trim().length() <= 0) {
            return listResult;
        }
        // The first three octets of the device's own address fix the subnet: an address a.b.c.d
        // scans a.b.c.0 through a.b.c.255.
        String[] ipArray = localhostAddr.split("\\.");
        InetAddress currentPingAddr;
        int max = 255;
        // Ping every address of the local /24 subnet
        for (int i = 0; i <= max; i++) {
            // Cancellation is checked once per address; onCancelled tells the UI the scan has
            // stopped.
            if (isCancelled()) {
                progressStatus = PROGRESS_STATUS_COMPLETE;
                publishProgress((SearchResult[]) null);
                return listResult;
            }
            try {
                String tmpHost = ipArray[0] + "." + ipArray[1] + "." + ipArray[2] + "." + i;
                currentPingAddr = InetAddress.getByName(tmpHost);
                // Each address gets a 50 ms reachability timeout.
                if (currentPingAddr.isReachable(50)) {

                    SearchResult found = new SearchResult();
                    found.setIpAddress(tmpHost);
                    String hostname = currentPingAddr.getCanonicalHostName();
                    // When reverse lookup finds nothing, the canonical name equals the IP text, so
                    // only a real name is stored.
                    if (!hostname.equalsIgnoreCase(tmpHost)) {
                        found.setHostName(hostname);
                    }
                    // The device's own address takes its MAC from WifiInfo and is labelled "My
                    // device".
                    if (tmpHost.equalsIgnoreCase(localhostAddr)) {
                        WifiManager wifiManager = (WifiManager) fragment.getActivity().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wInfo = wifiManager.getConnectionInfo();
                        String macAddress = wInfo.getMacAddress();
                        found.setMacAddress(macAddress);
                        found.setHostName("My device");
                    }

                    listResult.add(found);

                    publishProgress(found);
                }
            } catch (UnknownHostException ex) {
                Log.e(TAG, ex.toString());
            } catch (IOException ex) {
                Log.e(TAG, ex.toString());
            }
            // Example: after address 128 the bar shows ceil(100 / 255 × 128) = ceil(50.2) = 51,
            // and after address 255 it reaches 100.
            progressStatus = (int) Math.ceil(((float) PROGRESS_STATUS_COMPLETE / max) * i);
            // A null array only moves the bar forward; onProgressUpdate skips its result loop for
            // it.
            publishProgress((SearchResult[]) null);
        }
        return listResult;
    }

    @Override
    protected void onCancelled() {
        customCancelMethod();
    }

    @Override
    protected void onPostExecute(List<SearchResult> result) {
        super.onPostExecute(result);

        Log.d(TAG, "onPostExecute()");
        if (isCancelled()) {
            customCancelMethod();
        }
        fragment.setProgressStatus(progressStatus);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d(TAG, "onPreExecute()");

        progressStatus = 0;
        // Without Wi-Fi the task cancels itself, warns with a toast and shows the bar as complete.
        if (!NetworkHelper.isConnected(fragment.getActivity())) {
            cancel(true);
            Toast.makeText(fragment.getActivity(), "Wifi is not connected!", Toast.LENGTH_LONG).show();
            fragment.setProgressStatus(PROGRESS_STATUS_COMPLETE);
        } else {
            fragment.setProgressStatus(progressStatus);
        }
    }

    @Override
    protected void onProgressUpdate(SearchResult... values) {
        super.onProgressUpdate(values);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                String ipAdr = values[i].getIpAddress();
                String mac = values[i].getMacAddress();
                // Only the device's own entry arrives with a MAC address, so other hosts get
                // theirs looked up by IP through NetworkHelper.
                if (mac == null || mac.length() <= 0) {
                    values[i].setMacAddress(NetworkHelper.getMacAddress(ipAdr));
                    mac = values[i].getMacAddress();
                }
                // When the fragment is detached, the vendor is skipped but the result is still
                // handed over.
                if (fragment.getActivity() != null) {
                    // A database connection is opened and closed for each result.
                    DbHelper db = new DbHelper(fragment.getActivity());
                    db.openDataBase();
                    String vendor = db.getMacVendor(mac);

                    values[i].setVendor(vendor);
                    db.close();
                }
                fragment.handleResults(values[i]);
            }
        }
        fragment.setProgressStatus(progressStatus);
    }
}
