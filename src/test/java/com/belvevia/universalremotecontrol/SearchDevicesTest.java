package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belvevia.universalremotecontrol.adapters.SearchDeviceListAdapter;
import com.belvevia.universalremotecontrol.data.SearchResult;
import com.belvevia.universalremotecontrol.fragments.SearchDeviceFragment;
import com.belvevia.universalremotecontrol.helpers.DbHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

/** The setup screen's search scans the Wi-Fi subnet, here 127.0.0.x, and hands an IP back. */
public class SearchDevicesTest extends AppTestBase {

    @Test
    public void searchFindsThisDeviceAndATapFillsTheIpField() throws Exception {
        wifi(true);
        start();
        showPage("Denon AVR", 23);
        showPage("Sharp TV", 10002);
        pager().setCurrentItem(0);
        View setup = openSetup();
        setup.findViewById(R.id.find_device_button).performClick();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("SearchDeviceFragment")
                .getView().findViewById(R.id.lstFoundDevices);
        // The adapter fills while the scan is still running, so the test polls until the address
        // is listed instead of reading it once.
        await(() -> position(list, "127.0.0.1") >= 0);
        int position = position(list, "127.0.0.1");
        SearchResult self = ((SearchDeviceListAdapter) list.getAdapter()).getValues().get(position);
        // Joining the three fields with spaces lets one assertion cover host name, MAC and vendor
        // together.
        assertEquals("My device 00:05:CD:12:34:56 D&M Holdings Inc.", self.getHostName() + " " + self.getMacAddress() + " " + self.getVendor());

        // performItemClick needs a row view, so the adapter builds a new one for that position.
        // The id argument 0 is not checked here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // idle() lets the click's follow-up work run before the IP field is read.
        idle();
        assertEquals("127.0.0.1", ((EditText) setup.findViewById(R.id.pageIp)).getText().toString());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Copying the vendor database on the first search leaves the remembered page alone.
        controller.pause().resume();
        assertEquals(0, Config.getInstance(activity).getSelectedRemotePage());
    }

    @Test
    public void withoutWifiTheSearchDoesNotScan() throws Exception {
        wifi(false);
        start();
        showPage("Denon AVR", 23);
        View setup = openSetup();
        ShadowToast.reset();
        setup.findViewById(R.id.find_device_button).performClick();
        // Waits 300 ms before idle() so that work the click started elsewhere can post its toast
        // first.
        Thread.sleep(300);
        idle();
        assertEquals("Wifi is not connected!", ShadowToast.getTextOfLatestToast());
        FragmentManager fm = activity.getSupportFragmentManager();
        ListView list = (ListView) fm.findFragmentByTag("SearchDeviceFragment").getView().findViewById(R.id.lstFoundDevices);
        // A count of 0 shows that the search added no results while Wi-Fi was off.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aCancelledSearchShowsItsProgressComplete() throws Exception {
        wifi(true);
        start();
        showPage("Denon AVR", 23);
        // The scan is held before its first address, so the cancel finds it unfinished.
        ShadowPausedAsyncTask.overrideExecutor(scan -> { });
        openSetup().findViewById(R.id.find_device_button).performClick();
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag("SearchDeviceFragment");
        // The task is reached through the fragment's private weak reference, which is read by
        // reflection. The cancel only works while the fragment still holds that task.
        Field task = SearchDeviceFragment.class.getDeclaredField("asyncTaskWeakRef");
        task.setAccessible(true);
        ((WeakReference<SearchTask>) task.get(search)).get().cancel(true);
        idle();
        // A progress of 100 after a scan that never ran shows that cancelling, not finishing the
        // scan, completed the bar.
        assertEquals(100, ((ProgressBar) search.getView().findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void vendorLookupByMacPrefix() {
        start();
        DbHelper db = new DbHelper(activity);
        db.openDataBase();
        // The lookup succeeds when the address's leading bytes match an entry, even though the
        // remaining bytes are arbitrary.
        assertEquals("Dream-Multimedia-Tv GmbH", db.getMacVendor("00:09:34:ab:cd:ef"));
        // A prefix with no entry gives null, not an empty string.
        assertNull(db.getMacVendor("02:00:00:00:00:00"));
        db.close();
    }
    /**
     * Linear search over the adapter's values that returns -1 when the address is absent. The
     * test's wait uses the -1 as "not yet found".
     */
    private static int position(ListView list, String ip) {
        List<SearchResult> found = ((SearchDeviceListAdapter) list.getAdapter()).getValues();
        for (int i = 0; i < found.size(); i++) {
            if (ip.equals(found.get(i).getIpAddress())) return i;
        }
        return -1;
    }
}
