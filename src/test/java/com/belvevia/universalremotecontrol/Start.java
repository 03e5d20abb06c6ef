/*
 * Prints a report rather than asserting anything. It builds MainActivity through Robolectric's
 * full lifecycle and prints the action bar title and subtitle and one line per drawer group. It
 * then renders the activity window, with any showing dialog centred over it, into a 720×1280
 * bitmap. NATIVE graphics mode is what makes Canvas drawing produce real pixels for the PNG.
 */
package com.belvevia.universalremotecontrol;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belvevia.universalremotecontrol.data.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app as Android does, with Robolectric as its host: mvn -q test -Dtest=Start. Prints
 * the title, subtitle and drawer entries and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        ExpandableListAdapter drawer = ((ExpandableListView) activity.findViewById(R.id.list_slidermenu)).getExpandableListAdapter();
        for (int g = 0; g < drawer.getGroupCount(); g++) {
            @SuppressWarnings("unchecked")
            ArrayList<NavDrawerItem> group = (ArrayList<NavDrawerItem>) drawer.getGroup(g);
            // Each drawer group is a list whose first item supplies the group's title.
            StringBuilder line = new StringBuilder("Drawer: " + group.get(0).getTitle());
            for (int c = 0; c < drawer.getChildrenCount(g); c++) {
                // The first child follows " > " and later ones follow ", ". For example, a group X
                // with children a and b prints "Drawer: X > a, b".
                line.append(c == 0 ? " > " : ", ").append(((NavDrawerItem) drawer.getChild(g, c)).getTitle());
            }
            System.out.println(line);
        }

        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The decor view is measured and laid out again at exactly the bitmap size, so it fills
        // the whole image.
        draw(activity.getWindow().getDecorView(), canvas, 720, 1280);
        Dialog help = ShadowDialog.getLatestDialog();
        if (help != null && help.isShowing()) {
            View dialog = help.getWindow().getDecorView();
            // AT_MOST bounds of 640×1000 let the dialog take its own wrapped size instead of being
            // stretched to the screen.
            dialog.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
            // Centres the dialog on the screen. For example, a 600-wide dialog is shifted right by
            // (720 − 600) / 2 = 60.
            canvas.translate((720 - dialog.getMeasuredWidth()) / 2f, (1280 - dialog.getMeasuredHeight()) / 2f);
            draw(dialog, canvas, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
        }
        // The path is relative to the working directory. PNG is lossless, so the quality value 100
        // has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }

    /**
     * measure, layout and draw must run in that order. EXACTLY forces the given size whatever the
     * view's own layout parameters ask for.
     */
    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(canvas);
    }
}
