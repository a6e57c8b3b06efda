package com.dalvito.maizhuanbao.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder, which the picture picker writes into.
 */
public class CacheManager {

    private static File cacheDir;

    public static void init(Context context) {
        File dir = context.getExternalCacheDir();
        cacheDir = dir != null ? dir : context.getCacheDir();
        cacheDir.mkdirs();
    }

    public static File getCacheDir() {
        return cacheDir;
    }
}
