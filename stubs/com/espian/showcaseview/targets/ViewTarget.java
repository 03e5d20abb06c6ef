/*
 * Replacement (stubs/, see README) for the ShowcaseView library's view target.
 */
package com.espian.showcaseview.targets;

import android.app.Activity;

public class ViewTarget implements Target {

    public ViewTarget(int viewId, Activity activity) {
    }
}
