package com.dalvito.maizhuanbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * The start, not a test: it does Unity's part and no more. Android is Robolectric. It starts the
 * activity that -Dactivity names (the launcher when none), allows what the manifest asks for, as
 * a user who taps allow, turns Bluetooth on, with -Dlocation=lat,lng gives the device that fix and
 * with -Dprinter=name,address puts a label printer in range. Then it makes each call of -Dcalls ("_OpenURL(example.com);_IsOpenBluetooth()") on the
 * game's thread, as Unity's AndroidJavaObject.Call does, and prints what the app sends to Unity,
 * each toast and each intent that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private Activity activity;
    private int messagesShown;
    private int toastsShown;
    private BluetoothDevice found;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int printedShown;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startPrinter();
        String location = System.getProperty("location", "");
        if (!location.isEmpty()) {
            String[] latLng = location.split(",");
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(latLng[0].trim()));
                fix.setLongitude(Double.parseDouble(latLng[1].trim()));
                fix.setTime(System.currentTimeMillis());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            }
        }
        String name = System.getProperty("activity", "UnityPlayerNativeActivity");
        activity = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + name)
                .asSubclass(Activity.class)).setup().get();
        System.out.println("started " + name);
        settle();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isBlank()) {
                call(call.trim());
                settle();
            }
        }
    }

    /**
     * The label printer in Bluetooth range, named by -Dprinter=name,address: a device of the
     * imaging class that a search finds. It takes what the app sends it (Robolectric gives every
     * device one socket).
     */
    private void startPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String[] printer = System.getProperty("printer", "").split(",");
        if (printer.length == 2) {
            found = Unity.withClass(adapter.getRemoteDevice(printer[1].trim()), BluetoothClass.Device.Major.IMAGING | 0x80);
            shadowOf(found).setName(printer[0].trim());
        }
        final PipedInputStream sink = new PipedInputStream(1 << 20);
        shadowOf(adapter.getRemoteDevice("00:00:00:00:00:00").createRfcommSocketToServiceRecord(UUID.randomUUID()))
                .setOutputStream(new PipedOutputStream(sink));
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                while (true) {
                    int n = Math.min(sink.available(), buffer.length);
                    if (n > 0) {
                        n = sink.read(buffer, 0, n);
                        synchronized (printed) {
                            printed.write(buffer, 0, n);
                        }
                    } else {
                        Thread.sleep(10);
                    }
                }
            } catch (IOException | InterruptedException e) {
                System.out.println("  printer stopped: " + e);
            }
        }, "printer");
        reader.setDaemon(true);
        reader.start();
    }

    /** A search under way finds the printer, if any, and ends. */
    private void discover() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) {
            return;
        }
        adapter.cancelDiscovery();
        if (found != null) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                    .putExtra(BluetoothDevice.EXTRA_CLASS, found.getBluetoothClass()));
        }
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /** "method(a,b)": the public method of that name, its int parameters parsed, on the game's thread. */
    private void call(String call) throws Exception {
        System.out.println("> " + call);
        int open = call.indexOf('(');
        String name = open < 0 ? call : call.substring(0, open);
        String inside = open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')'));
        for (final Method method : activity.getClass().getMethods()) {
            int count = method.getParameterCount();
            final String[] given = count == 0 ? new String[0] : inside.split(",", -1);
            if (!method.getName().equals(name) || given.length != count) {
                continue;
            }
            final Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                args[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(given[i].trim()) : given[i];
            }
            Thread game = new Thread(() -> {
                try {
                    method.invoke(activity, args);
                } catch (InvocationTargetException e) {
                    System.out.println("  threw " + e.getCause());
                } catch (IllegalAccessException e) {
                    System.out.println("  threw " + e);
                }
            }, "UnityMain");
            game.start();
            while (game.isAlive()) {
                runTasks();
                game.join(10);
            }
            return;
        }
        System.out.println("  no such method: " + call);
    }

    /** Runs the main looper until the call's work, here and on other threads, shows nothing new. */
    private void settle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 10 && round < 500; round++) {
            discover();
            quiet = runTasks() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Runs the main looper's due tasks one by one, printing after each; true when any printed. */
    private boolean runTasks() {
        boolean any = print();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            any |= print();
        }
        return any;
    }

    private boolean print() {
        boolean any = false;
        List<String[]> messages = UnityPlayer.messages;
        for (; messagesShown < messages.size(); messagesShown++, any = true) {
            String[] m = messages.get(messagesShown);
            System.out.println("  UnitySendMessage " + m[0] + " " + m[1] + " \"" + m[2] + "\"");
        }
        synchronized (printed) {
            if (printedShown < printed.size()) {
                String all = new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
                System.out.println("  printer has got " + all.length() + " bytes, "
                        + (all.split("\r\nPRINT ", -1).length - 1) + " labels");
                printedShown = printed.size();
                any = true;
            }
        }
        if (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; any = true) {
            StringBuilder line = new StringBuilder("  intent " + intent.getAction());
            if (intent.getData() != null) {
                line.append(" ").append(intent.getData());
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    line.append(" ").append(key).append('=').append(extras.get(key));
                }
            }
            System.out.println(line);
        }
        return any;
    }
}
