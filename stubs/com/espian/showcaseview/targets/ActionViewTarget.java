/*
 * Replacement (stubs/, see README) for the ShowcaseView library's action bar target.
 */
package com.espian.showcaseview.targets;

import android.app.Activity;

public class ActionViewTarget implements Target {

    public enum Type {
        HOME
    }

    public ActionViewTarget(Activity activity, Type type) {
    }
}
