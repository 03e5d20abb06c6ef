/*
 * Drives the running app through Robolectric to check adding, setting up and removing devices.
 * Each test starts the activity, clicks drawer entries and dialog buttons, and lets the main
 * looper run. It then checks the static MainActivity.userPages list, the pager, the drawer and a
 * fresh read of user.xml. Helpers at the end check catalog entries by name in the add dialog,
 * re-read the saved file, and type into fields one character at a time. Adding a device opens its
 * setup screen, so tests that add several pages leave it by Back or by saving before going on.
 */
package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvevia.universalremotecontrol.data.MacroButton;
import com.belvevia.universalremotecontrol.data.MacroCode;
import com.belvevia.universalremotecontrol.data.NavDrawerItem;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.helpers.ViewHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;

/** Devices are added, set up and removed from the drawer, and kept in user.xml. */
public class DevicesTest extends AppTestBase {

    @Test
    public void addDeviceAppendsTheCheckedCatalogPageAndOpensItsSetup() {
        start();
        // With no devices yet, the first child of group 0 opens a dialog too; confirming it with
        // nothing checked must leave userPages empty.
        clickDrawerChild(0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, MainActivity.userPages.size());

        // Group 1's first child is the add dialog used by addDevice, which checks the catalog
        // entry named here.
        addDevice(1, "Sharp TV");
        assertEquals("Sharp TV", MainActivity.userPages.get(0).getName());
        // savedPages re-reads user.xml, so this proves the add was written to disk and not only
        // kept in memory.
        assertEquals("Sharp TV", savedPages().get(0).getName());
        assertEquals(1, MainActivity.pageAdapter.getCount());
        assertEquals("Sharp TV", drawerChild(0, 0));
        // The add ends on the setup screen of the new page, found by its fragment tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DeviceSetupFragment"));
    }

    @Test
    public void setUpDeviceSavesThePageAndItsMacroSteps() throws Exception {
        start();
        addDevice(1, "Denon AVR");
        // Tips are hidden first so Back closes the setup screen instead of only dismissing a tip.
        hideTips();
        activity.onBackPressed();
        idle();
        // One step pointing at the page under its old name, so the rename below can be checked on
        // the saved macro.
        MacroCode step = stepOf(MainActivity.userPages.get(0), "PWON");
        MacroButton macro = new MacroButton();
        macro.setName("Evening");
        macro.addMacroCode(step);
        ArrayList<MacroButton> macros = new ArrayList<>();
        macros.add(macro);
        MainActivity.inp.writeMacro(activity, macros);

        clickDrawerChild(1, 2);
        // Drawer group 1, child 2 lists the user pages; item 0 is the only page, Denon AVR.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        View setup = activity.getSupportFragmentManager().findFragmentByTag("DeviceSetupFragment").getView();
        assertEquals("Denon AVR", text(setup, R.id.pageName));
        // Port and login stay hidden until the advanced box is ticked.
        assertEquals(View.INVISIBLE, setup.findViewById(R.id.layout_port).getVisibility());
        setup.findViewById(R.id.advanced_settings_checkbox).performClick();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.layout_port).getVisibility());
        // The Denon catalog page carries port 23, which also shows up in the saved step below.
        assertEquals("23", text(setup, R.id.pagePort));
        type(setup, R.id.pageIp, "127.0.0.1");
        ((EditText) setup.findViewById(R.id.pageLogin)).setText("user");
        ((EditText) setup.findViewById(R.id.pageName)).setText("Living AVR");
        // Saving renames the page to Living AVR and stores the typed IP and login; the assertions
        // below read them back from user.xml and the macro file.
        shadowOf(activity).clickMenuItem(R.id.ic_action_save);
        idle();

        assertEquals("127.0.0.1", savedPages().get(0).getIp());
        // The renamed page's steps follow it: the new name and the new settings.
        MacroCode saved = MainActivity.inp.getMacro(activity).get(0).getMacroCode(0);
        assertEquals("Living AVR 127.0.0.1 23 user", saved.getPage() + " " + saved.getIp() + " " + saved.getPort() + " " + saved.getLogin());
        // After saving, the setup fragment is popped, the pager is back and the drawer toggle
        // shows its indicator again.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNotNull(pager());
        assertTrue(MainActivity.mDrawerToggle.isDrawerIndicatorEnabled());
    }

    @Test
    public void setupFieldsTakeOnlyWhatTheirFiltersLetThrough() {
        start();
        addDevice(1, "Denon AVR");
        View setup = activity.getSupportFragmentManager().findFragmentByTag("DeviceSetupFragment").getView();
        type(setup, R.id.pageIp, "1a92.168..1.3000.5");
        assertEquals("192.168.1.30", text(setup, R.id.pageIp));
        ((EditText) setup.findViewById(R.id.pagePort)).setText("");
        // x is refused and so is the last 0, which would make 70000, leaving 7000.
        type(setup, R.id.pagePort, "7x0000");
        assertEquals("7000", text(setup, R.id.pagePort));
        ((EditText) setup.findViewById(R.id.pagePort)).setText("");
        // 65535, the highest TCP port, must pass whole.
        type(setup, R.id.pagePort, "65535");
        assertEquals("65535", text(setup, R.id.pagePort));
    }

    @Test
    public void aNewSecondPageShowsTheSwipeTip() {
        start();
        addDevice(1, "Denon AVR");
        hideTips();
        shadowOf(activity).clickMenuItem(R.id.ic_action_save);
        idle();
        // With one page there is no swipe tip yet.
        assertFalse(tipShown(R.string.showcase_second_page_title));
        addDevice(1, "Sharp TV");
        shadowOf(activity).clickMenuItem(R.id.ic_action_save);
        idle();
        // Only the save that leaves two pages shows the second-page tip.
        assertTrue(tipShown(R.string.showcase_second_page_title));
    }

    @Test
    public void removeDevicesDropsTheCheckedPages() {
        startWithDenonAndSharp();
        // Drawer group 1, child 1 opens the remove dialog; item 0 is Denon AVR, the first page
        // added.
        clickDrawerChild(1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, savedPages().size());
        assertEquals("Sharp TV", MainActivity.userPages.get(0).getName());
        assertEquals("Sharp TV", drawerChild(0, 0));
        // The device group shrinks to one child, so the drawer is rebuilt and not only relabelled.
        assertEquals(1, drawer().getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, MainActivity.pageAdapter.getCount());
        assertEquals("Sharp TV", MainActivity.userPages.get(pager().getCurrentItem()).getName());
        // Subtitles number pages from 1, so the remaining page is 1 - Sharp TV.
        assertEquals("1 - Sharp TV", activity.getSupportActionBar().getSubtitle());
        // PWSTANDBY is a Denon code; the shown page view must hold no button with it.
        assertTrue(ViewHelper.getButtonByCode(pageView(), "PWSTANDBY").isEmpty());
    }

    @Test
    public void aRestartKeepsThePagesAndTheLastPageViewed() {
        startWithDenonAndSharp();
        // Moving to 0 first makes the move to 1 a real page change, which ViewPager reports to its
        // listeners; setting the current item again would not.
        pager().setCurrentItem(0);
        pager().setCurrentItem(1);
        // A second start builds a new activity, which must reopen on page 1, the last page viewed.
        start();
        assertEquals(2, MainActivity.userPages.size());
        assertEquals(1, pager().getCurrentItem());
        assertEquals("2 - Sharp TV", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aUserXmlInTheOldDatabasesFolderIsMovedAtStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The databases folder may not exist yet in a fresh test app, so it is created before
        // writing.
        context.getDatabasePath("user.xml").getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(context.getDatabasePath("user.xml"))) {
            // A minimal user.xml with one page holding one button, in the format the app reads.
            out.write(("<main><page name=\"Old\" ip=\"\" port=\"23\" login=\"\" password=\"\" service=\"telnet_standard\""
                    + " company=\"Denon\" pref=\"\" suf=\"0d\"><row><column name=\"On\" code=\"PWON\" type=\"button\"/></row>"
                    + "</page></main>").getBytes("UTF-8"));
        }
        start();
        assertEquals("Old", MainActivity.userPages.get(0).getName());
        // Start must move the file: gone from the databases folder and present in the app's files
        // folder.
        assertFalse(context.getDatabasePath("user.xml").exists());
        assertTrue(context.getFileStreamPath("user.xml").exists());
    }

    private void startWithDenonAndSharp() {
        start();
        for (String device : new String[]{"Denon AVR", "Sharp TV"}) {
            addDevice(1, device);
            hideTips();
            activity.onBackPressed();
            idle();
        }
    }

    /** Add device from the drawer: the catalog page of that name checked, then OK. */
    private void addDevice(int group, String name) {
        clickDrawerChild(group, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < MainActivity.mainPages.size(); i++) {
            // Dialog rows are assumed to follow mainPages order; a name not in the catalog checks
            // nothing, and a duplicate name checks every match.
            if (MainActivity.mainPages.get(i).getName().equals(name)) dialog.getListView().setItemChecked(i, true);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ArrayList<Page> savedPages() {
        // A new AdapterXML reads the file again, independent of the in-memory userPages.
        return new AdapterXML().getUserPages(activity);
    }

    private String drawerChild(int group, int child) {
        return ((NavDrawerItem) drawer().getExpandableListAdapter().getChild(group, child)).getTitle();
    }
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the text a character at a time, as a keyboard does. */
    private static void type(View root, int id, String text) {
        EditText field = (EditText) root.findViewById(id);
        for (char c : text.toCharArray()) {
            // Appending one char at a time runs the field's input filters on each keystroke, so a
            // refused char is dropped on its own while the rest are kept.
            field.getText().append(c);
        }
    }
}
