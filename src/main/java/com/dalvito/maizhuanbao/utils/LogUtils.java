/*
 * Sends app messages to logcat at info level under one fixed tag.
 */
package com.dalvito.maizhuanbao.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "maizhuanbao";

    public static void show(String msg) {
        Log.i(TAG, msg);
    }
}
