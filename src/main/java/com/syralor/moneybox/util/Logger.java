/*
 * Thin wrappers over logcat: log and d write at debug level, info and error at their own levels,
 * all under one fixed tag unless log is given its own.
 */
package com.syralor.moneybox.util;

import android.util.Log;

/**
 * Writes to logcat under the app's tag.
 */
public class Logger {

    private static final String TAG = "moneybox";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
