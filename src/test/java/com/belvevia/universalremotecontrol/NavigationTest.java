/*
 * Checks the drawer, the help and about dialogs, exit, the menu key, the settings screen, Back
 * handling, the one-time tips and the connection indicator of the started MainActivity. Most tests
 * call start, act on the activity or its fragments found by tag, then run the main looper before
 * asserting. Drawer slides are driven by settle, which advances the looper and draws frames. Some
 * tests call start again to check what survives a restart, such as the help-at-start choice and
 * the tips already shown.
 */
package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The drawer, help, about, settings, Back, the tutorials and the indicator of the started app. */
public class NavigationTest extends AppTestBase {

    @Test
    public void aDeviceInTheDrawerMovesThePager() {
        start();
        showPage("Denon AVR", 23);
        showPage("Sharp TV", 10002);
        // Starting from page 0 makes the jump to page 1 observable.
        pager().setCurrentItem(0);
        // Group 0 lists the devices; child 1 is the second page, Sharp TV.
        clickDrawerChild(0, 1);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("2 - Sharp TV", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void macroShowsTheProNoticeAndSettingsOpensItsScreen() {
        start();
        clickDrawerChild(1, 3);
        assertEquals(activity.getString(R.string.macro_dialog_pro_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The macro entry only shows the pro notice; no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Child 4 of group 1 starts SettingsActivity.
        clickDrawerChild(1, 4);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpAboutAndExitGroups() {
        start();
        // Help opens on a first start, so it is dismissed here to prove that group 2 reopens it.
        dialog("HelpFragment").dismiss();
        idle();
        clickDrawerGroup(2);
        assertTrue(dialog("HelpFragment").getDialog().isShowing());
        dialog("HelpFragment").dismiss();
        clickDrawerGroup(3);
        DialogFragment about = dialog("AboutFragment");
        // The version is shown as name and code, here 1.0 and 1.
        assertEquals("1.0 (1)", ((TextView) about.getView().findViewById(R.id.version)).getText().toString());
        assertEquals("Universal Remote Control", shadowOf(about.getDialog()).getTitle());
        about.getView().findViewById(R.id.buttonAboutOk).performClick();
        idle();
        // Once OK is pressed the dialog is either gone or no longer showing.
        assertFalse(about.getDialog() != null && about.getDialog().isShowing());
        clickDrawerGroup(4);
        // Group 4 is exit and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuKeyTogglesTheDrawerAndItsItemsHideWhileItIsOpen() {
        start();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The drawer slides in over frames, so without settle isDrawerOpen would still be false.
        settle();
        assertTrue(drawerLayout.isDrawerOpen(drawer()));
        // While the drawer is open the action bar's indicator item is hidden; closing it shows the
        // item again.
        assertFalse(MainActivity.getActionBarMenuItem(R.id.indicator).isVisible());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle();
        assertFalse(drawerLayout.isDrawerOpen(drawer()));
        assertTrue(MainActivity.getActionBarMenuItem(R.id.indicator).isVisible());
    }

    @Test
    public void helpShowsVersionAndMakersAndAtStartWhileItsBoxIsOnOrOnceAfterAnUpdate() {
        start();
        View help = dialog("HelpFragment").getView();
        assertEquals("1.0 (1)", ((TextView) help.findViewById(R.id.version)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.manufacturers)).getText().toString().contains("TinyControl"));
        CheckBox box = (CheckBox) help.findViewById(R.id.checkBox1);
        // The show-at-start box is ticked by default.
        assertTrue(box.isChecked());
        box.performClick();
        // Unticking it is stored at once in Config, before OK is pressed.
        assertFalse(Config.getInstance(activity).getShowHelpOnStart());
        help.findViewById(R.id.buttonHelpOk).performClick();
        idle();
        assertFalse(dialog("HelpFragment") != null && dialog("HelpFragment").getDialog().isShowing());

        start();
        // With the box off, a restart shows no help.
        assertNull(dialog("HelpFragment"));
        // A stored version code of 0 looks like an older install, so the next start shows help;
        // the start after that does not.
        Config.getInstance(activity).setVersionCode(0);
        start();
        assertNotNull(dialog("HelpFragment"));
        start();
        assertNull(dialog("HelpFragment"));
    }

    @Test
    public void theSettingsScreenKeepsBothBoxesWhereConfigReadsThem() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // Both settings start off; the two loops' clicks on rows 0 and 1 switch click and vibrate
        // on.
        assertFalse(Config.getInstance(settings).getButtonShouldClick());
        for (int i = 0; i < 2; i++) {
            // performItemClick needs the row view, so it is built from the adapter for each
            // position.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        }
        assertTrue(Config.getInstance(settings).getButtonShouldClick());
        assertTrue(Config.getInstance(settings).getButtonShouldVibrate());
    }

    @Test
    public void backHidesATipThenPopsScreensThenExitsOnASecondPress() throws Exception {
        wifi(true);
        start();
        // With Wi-Fi on, the first start shows the main tip.
        assertTrue(tipShown(R.string.showcase_main_title));
        // The first Back only hides the tip; the activity keeps running.
        activity.onBackPressed();
        assertFalse(tipShown(R.string.showcase_main_title));
        assertFalse(activity.isFinishing());

        showPage("Denon AVR", 23);
        openSetup();
        assertTrue(tipShown(R.string.showcase_setup_device_title));
        hideTips();
        activity.getSupportFragmentManager().findFragmentByTag("DeviceSetupFragment").getView()
                .findViewById(R.id.find_device_button).performClick();
        // The find-device button opens the search screen, which shows its own tip.
        assertTrue(tipShown(R.string.showcase_search_device_title));
        hideTips();
        activity.onBackPressed();
        idle();
        // Back pops the search screen, leaving setup on the stack; a second Back pops setup too.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(MainActivity.mDrawerToggle.isDrawerIndicatorEnabled());

        ShadowToast.reset();
        activity.onBackPressed();
        // With nothing stacked, the first Back only shows the exit toast; the second one finishes.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachTipShowsOnce() {
        start();
        assertTrue(tipShown(R.string.showcase_main_title));
        showPage("Denon AVR", 23);
        // The page is written to user.xml so it is still there after the restart below.
        MainActivity.inp.writeXml(activity, MainActivity.userPages);
        openSetup();
        assertTrue(tipShown(R.string.showcase_setup_device_title));
        start();
        // After a restart neither the main tip nor the setup tip shows again.
        assertFalse(tipShown(R.string.showcase_main_title));
        openSetup();
        assertFalse(tipShown(R.string.showcase_setup_device_title));
    }

    @Test
    public void aConnectivityChangeSetsTheIndicator() {
        start();
        // The icon is set to red first so the change made by the broadcast can be seen.
        MainActivity.getActionBarMenuItem(R.id.indicator).setIcon(R.drawable.led_red_light);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // After the connectivity broadcast the indicator shows gray dark.
        assertEquals(R.drawable.led_gray_dark, indicator());
    }

    /** Lets the drawer's slide run: it moves as frames are drawn. */
    private void settle() {
        // A 10 by 10 canvas is enough; only the draw calls matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 60 frames of 20 ms each give the drawer 1.2 s of looper time.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment has the tag, which tests use to check that a dialog was
        // not opened.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
