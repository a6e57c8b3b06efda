package com.igexin.push.extension.distribution.gbd.log;

import android.util.Log;

/**
 * Stand-in for the push SDK's log: it writes to Android's log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(Throwable e) {
        Log.e("GBD", e.toString(), e);
    }
}
