/*
 * Keeps the last connected printer's name and address in a private preferences file. saveBluetooth
 * writes both keys in one edit with apply: readers see the values at once and the disk write
 * happens later. The getters return an empty string when nothing has been saved.
 */
package com.dalvito.maizhuanbao.printfUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The printer connected last time: saved when a connection succeeds, read back to reconnect.
 */
public class SharedPreferencesManager {

    private static final String FILE = "printf";
    private static final String NAME = "bluetooth_name";
    private static final String ADDRESS = "bluetooth_address";

    public static void saveBluetooth(Context context, String name, String address) {
        preferences(context).edit().putString(NAME, name).putString(ADDRESS, address).apply();
    }

    public static String getBluetoothName(Context context) {
        return preferences(context).getString(NAME, "");
    }

    public static String getBluetoothAddress(Context context) {
        return preferences(context).getString(ADDRESS, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
