/*
 * Returns the default display's height or width in pixels. Each call fills a fresh DisplayMetrics
 * from the activity's window manager, so the two values come from separate reads.
 */
package com.belvevia.universalremotecontrol.helpers;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class ScreenHelper {

    public static int getHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static int getWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
