/*
 * Logs under tag test. String.valueOf logs a null message as the text null.
 */
package com.calnemex.rh.zhijianapplication.utils;

import android.util.Log;

public class Loge {
    private static final String TAG = "test";

    public static void iii(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void eee(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
