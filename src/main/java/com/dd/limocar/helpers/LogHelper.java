/*
 * Thin static wrappers that send debug, info and error messages to the Android log, all under one
 * shared tag.
 */
package com.dd.limocar.helpers;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "LimoCar";

    public static void debugLog(String message) {
        Log.d(TAG, message);
    }

    public static void informationLog(String message) {
        Log.i(TAG, message);
    }

    public static void errorLog(String message) {
        Log.e(TAG, message);
    }
}
