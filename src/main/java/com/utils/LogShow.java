/*
 * Thin static wrappers over android.util.Log at debug, info and error levels. Overloads without a
 * tag use "LogShow", and those taking a Class use that class's simple name.
 */
package com.utils;

import android.util.Log;

/**
 * The app's log: every line goes to android.util.Log, a null message as "null".
 */
public class LogShow {

    private static final String TAG = "LogShow";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(Class<?> cls, String msg) {
        i(cls.getSimpleName(), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg, Throwable tr) {
        i(TAG, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * For example, e(AutoUpdateAPK.class, msg, tr) logs under the tag "AutoUpdateAPK".
     */
    public static void e(Class<?> cls, String msg, Throwable tr) {
        e(cls.getSimpleName(), msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
