package com.dalvito.maizhuanbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.Parcel;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tests' side of Unity: what the app sent it. */
final class Unity {

    /** The messages sent to the AddressManager's method, in order. */
    static List<String> sent(String method) {
        List<String> found = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            if (m[0].equals("(Singleton) AddressManager") && m[1].equals(method)) {
                found.add(m[2]);
            }
        }
        return found;
    }

    /** Runs the main looper until work on other threads has done what it should. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The device, of the Bluetooth class that the bits give (BluetoothClass has no public constructor). */
    static BluetoothDevice withClass(BluetoothDevice device, int bits) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(bits);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return device;
    }
}
