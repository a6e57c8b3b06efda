/*
 * Wraps runtime permission checks and requests for storage, location and phone calls. Each check
 * tests one permission. Requests ask for a pair (storage, location) or a single permission (call)
 * under a fixed code, and the answer arrives later in the activity's onRequestPermissionsResult,
 * keyed by that code. callPhone either calls at once or leaves the call to that later result.
 */
package com.dalvito.maizhuanbao.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Permission checks and requests; the request codes are those that
 * UnityPlayerNativeActivity.onRequestPermissionsResult handles.
 */
public class SystemUtils {

    public static final int REQUEST_CALL_PHONE = 129;
    public static final int REQUEST_STORAGE = 132;
    public static final int REQUEST_LOCATION = 134;

    /**
     * Only write access is checked, although the request asks for write and read together.
     */
    public static boolean checkStoragePermission(Activity activity) {
        return granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void getStoragePermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * Fine location alone counts as granted; coarse location alone does not.
     */
    public static boolean checkLocationPermission(Activity activity) {
        return granted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void getLocationPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    /**
     * Calls at once when CALL_PHONE is held; else asks for it, and the permission result calls.
     */
    public static void callPhone(String phone, Activity activity) {
        if (granted(activity, Manifest.permission.CALL_PHONE)) {
            call(phone, activity);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }

    public static void call(String phone, Activity activity) {
        // ACTION_CALL dials without a confirmation screen and needs CALL_PHONE; the number is
        // appended after tel: exactly as given.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    private static boolean granted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
