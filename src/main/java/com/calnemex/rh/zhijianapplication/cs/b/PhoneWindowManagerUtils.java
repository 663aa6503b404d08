/*
 * Reads the full physical screen height of an activity. getInstance builds a new wrapper on every
 * call instead of caching one.
 */
package com.calnemex.rh.zhijianapplication.cs.b;

import android.app.Activity;
import android.util.DisplayMetrics;

public class PhoneWindowManagerUtils {
    private final Activity activity;

    private PhoneWindowManagerUtils(Activity activity) {
        this.activity = activity;
    }

    public static PhoneWindowManagerUtils getInstance(Activity activity) {
        return new PhoneWindowManagerUtils(activity);
    }

    /** The height of the whole screen in pixels. */
    public int getWindowHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the areas taken by system decorations such as the status and
        // navigation bars, unlike getMetrics.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
