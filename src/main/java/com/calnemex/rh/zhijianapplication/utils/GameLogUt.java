/*
 * Writes info logs under tag test with a game: prefix.
 */
package com.calnemex.rh.zhijianapplication.utils;

import android.util.Log;

public class GameLogUt {
    public static void log(String msg) {
        Log.i("test", "game:" + msg);
    }
}
