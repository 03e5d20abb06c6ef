/*
 * Starts the app from a fresh install, then checks four things: that user.xml and makro.xml in
 * internal storage match the bundled assets, that the help dialog is showing, that the drawer's
 * first child is "Add device", and that the action bar has the app title. read() turns each stream
 * into UTF-8 text, so each file comparison is one string equality.
 */
package com.belvevia.universalremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.belvevia.universalremotecontrol.data.NavDrawerItem;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A clean install starts: defaults copied, help shown, the drawer offers to add a device. */
public class StartTest extends AppTestBase {

    @Test
    public void aCleanInstallStarts() throws Exception {
        start();
        // Equal text shows the asset was copied without changes.
        assertEquals(read(activity.getAssets().open("user.xml")), read(activity.openFileInput("user.xml")));
        assertEquals(read(activity.getAssets().open("makro.xml")), read(activity.openFileInput("makro.xml")));
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HelpFragment");
        assertTrue(help.getDialog().isShowing());
        assertEquals("Add device", ((NavDrawerItem) drawer().getExpandableListAdapter().getChild(0, 0)).getTitle());
        assertEquals("Universal Remote Control", activity.getSupportActionBar().getTitle());
    }

    /**
     * Reads the whole stream and closes it, even when reading fails.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
