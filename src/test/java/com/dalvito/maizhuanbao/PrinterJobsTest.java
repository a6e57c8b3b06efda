/*
 * Robolectric tests that drive UnityPlayerNativeActivity's underscore methods the way Unity's
 * scripts call them. They check four things: the messages sent to Unity, read from
 * UnityPlayer.messages through Unity.sent; the saved printer; the Bluetooth adapter's shadow; and
 * the bytes written to the printer's socket. setUp resets all shared state before each test, and
 * connect() runs the call order a connection needs: _InitPrintf, then _IsOpenBluetooth, then
 * _ConnectPrintfDevice. Connecting and printing finish off the test thread, so tests poll with
 * Unity.await, which idles the main looper between checks.
 */
package com.dalvito.maizhuanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dalvito.maizhuanbao.printfUtils.PrintfManager;
import com.dalvito.maizhuanbao.printfUtils.SharedPreferencesManager;
import com.dalvito.maizhuanbao.qrcodeUtils.ZXingUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** The Bluetooth label printer, called as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {

    /**
     * Every test fetches its device by this address, so the app's connection reaches the one
     * socket prepared in setUp.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private ShadowBluetoothSocket printer;
    private PipedInputStream printed;
    private UnityPlayerNativeActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The message list is static, so it is cleared here; otherwise each Unity.sent list would
        // also hold earlier tests' messages.
        UnityPlayer.messages.clear();
        // The PrintfManager singleton is nulled by reflection so no connection or state carries
        // over from an earlier test; getInstance then builds a fresh one.
        Field instance = PrintfManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Location is not granted here, so searchWaitsForLocationPermission sees the request, and
        // searchReportsNewImagingDevicesUntilFinished grants it itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setName("LabelP");
        // Robolectric gives every device one socket; a large pipe lets a whole job through.
        socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
        printer = shadowOf(socket);
        // 1 << 20 bytes is far more than two copies need, each about 18,300 bytes, so the writer
        // never blocks while the test is not yet reading.
        printed = new PipedInputStream(1 << 20);
        printer.setOutputStream(new PipedOutputStream(printed));
        // setup() takes the activity through create, start and resume before any underscore call.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    private void connect() throws InterruptedException {
        activity._InitPrintf();
        activity._IsOpenBluetooth();
        activity._ConnectPrintfDevice("LabelP", ADDRESS);
        // The connection is made off the main thread, so this waits for status "1"; await gives up
        // after about 500 rounds of 10 ms.
        Unity.await(() -> Unity.sent("setPrintfConnectStatus").contains("1"));
    }

    private void found(BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper delivers the broadcast to the receiver before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReconnectsSavedPrinter() throws Exception {
        // The printer is saved before _InitPrintf, so init finds it and reconnects without a
        // _ConnectPrintfDevice call.
        SharedPreferencesManager.saveBluetooth(app, "LabelP", ADDRESS);
        activity._InitPrintf();
        Unity.await(() -> !Unity.sent("setCurrentConnectPrintfDevice").isEmpty());
        assertEquals(Arrays.asList("1"), Unity.sent("setPrintfConnectStatus"));
        assertEquals("LabelP," + ADDRESS, Unity.sent("setCurrentConnectPrintfDevice").get(0));
    }

    @Test
    public void initWithoutSavedPrinterFails() throws Exception {
        activity._InitPrintf();
        Unity.await(() -> !Unity.sent("setPrintfConnectStatus").isEmpty());
        assertEquals(Arrays.asList("0"), Unity.sent("setPrintfConnectStatus"));
    }

    @Test
    public void reportsBluetoothOnAndOff() {
        activity._IsOpenBluetooth();
        shadowOf(adapter).setEnabled(false);
        activity._IsOpenBluetooth();
        // Each call reports the adapter's state at that moment: "1" while enabled, "0" after it is
        // disabled.
        assertEquals(Arrays.asList("1", "0"), Unity.sent("setBluetoothStatus"));
    }

    @Test
    public void asksToEnableBluetooth() {
        activity._OpenBuletoothSetting();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void searchReportsNewImagingDevicesUntilFinished() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity._InitPrintf();
        activity._StartSearchPrintfDevice();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice label = Unity.withClass(adapter.getRemoteDevice(ADDRESS), BluetoothClass.Device.Major.IMAGING | 0x80);
        found(label);
        found(label);
        found(Unity.withClass(adapter.getRemoteDevice("00:11:22:33:44:66"), BluetoothClass.Device.Major.PHONE));
        // Finding the same device twice gives one message, and the phone-class device gives none.
        assertEquals(Arrays.asList("LabelP," + ADDRESS), Unity.sent("setNewBluetoothDevice"));

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        activity._StopSearchBlueTooth();
        // The finish broadcast and the stop call together add a single "3" after the "2" sent when
        // the search started.
        assertEquals(Arrays.asList("2", "3"), Unity.sent("setBluetoothStatus"));
        // After the stop, no receiver is left registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void searchWaitsForLocationPermission() {
        activity._InitPrintf();
        activity._StartSearchPrintfDevice();
        assertEquals(134, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(adapter.isDiscovering());
        // The result must carry the same request code, 134, for the activity to start discovery.
        activity.onRequestPermissionsResult(134, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isDiscovering());
        assertEquals(Arrays.asList("2"), Unity.sent("setBluetoothStatus"));
    }

    @Test
    public void connectsAndSavesPrinter() throws Exception {
        connect();
        // "0" answers _InitPrintf: no printer was saved then.
        assertEquals(Arrays.asList("2", "0", "1"), Unity.sent("setPrintfConnectStatus"));
        assertEquals("LabelP," + ADDRESS, Unity.sent("setCurrentConnectPrintfDevice").get(0));
        // The address is saved only once the connection succeeds; see failedConnectionSendsZero.
        assertEquals(ADDRESS, SharedPreferencesManager.getBluetoothAddress(app));
    }

    @Test
    public void failedConnectionSendsZero() throws Exception {
        socket.close(); // a socket that can't connect
        activity._InitPrintf();
        activity._IsOpenBluetooth();
        activity._ConnectPrintfDevice("LabelP", ADDRESS);
        // This waits for a count rather than a value, because a "0" is already expected from
        // _InitPrintf.
        Unity.await(() -> Unity.sent("setPrintfConnectStatus").size() == 3);
        assertEquals(Arrays.asList("2", "0", "0"), Unity.sent("setPrintfConnectStatus"));
        assertEquals("", SharedPreferencesManager.getBluetoothAddress(app));
    }

    @Test
    public void printsRotatedLabelCopies() throws Exception {
        connect();
        // The third argument is the copy count, so the loop below reads exactly two labels.
        activity._StartPrintf("http://example.com/brick/42", "A1234", "2");
        DataInputStream in = new DataInputStream(printed);
        for (int copy = 0; copy < 2; copy++) {
            String head = "SIZE 48 mm,50 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nBITMAP 0,0,48,380,0,";
            byte[] text = new byte[head.length()];
            in.readFully(text);
            assertEquals(head, new String(text, StandardCharsets.US_ASCII));
            // Each row is 48 bytes, that is 384 dots, of which 380 are used; 380 rows give 48 ×
            // 380 = 18,240 bytes.
            byte[] dots = new byte[48 * 380];
            in.readFully(dots);
            text = new byte["\r\nPRINT 1,1\r\n".length()];
            in.readFully(text);
            assertEquals("\r\nPRINT 1,1\r\n", new String(text, StandardCharsets.US_ASCII));

            // Turned back by 180°: the QR code above, untouched, and the code's text under it.
            int[] pixels = new int[380 * 380];
            int textDots = 0;
            for (int y = 0; y < 380; y++) {
                for (int x = 0; x < 380; x++) {
                    // A clear bit is a dark dot. Bit 7 is the leftmost dot of its byte: x = 9
                    // reads byte 1 with mask 0x80 >> 1 = 0x40.
                    boolean dark = (dots[y * 48 + x / 8] & (0x80 >> (x % 8))) == 0;
                    // Mirroring both axes undoes a 180° turn: the printed dot (0,0) lands at pixel
                    // (379,379).
                    pixels[(379 - y) * 380 + 379 - x] = dark ? 0xFF000000 : 0xFFFFFFFF;
                    // Rows 340–379 of the turned-back image hold the text; more than 100 dark dots
                    // there shows that text was drawn.
                    textDots += dark && 379 - y >= 340 ? 1 : 0;
                }
            }
            assertTrue(textDots > 100);
            int[] qr = new int[340 * 340];
            ZXingUtil.encodeQRCode("http://example.com/brick/42", 340, 340).getPixels(qr, 0, 340, 0, 0, 340, 340);
            for (int y = 0; y < 340; y++) {
                for (int x = 0; x < 380; x++) {
                    // The 340-pixel code is centred in the 380-pixel width, leaving 20 white
                    // columns on each side: x = 20 reads QR column 0, and x = 360 is margin again.
                    assertEquals(x < 20 || x >= 360 ? 0xFFFFFFFF : qr[y * 340 + x - 20], pixels[y * 380 + x]);
                }
            }
            // The whole turned-back image, margins and text included, must still decode to the
            // URL.
            String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(380, 380, pixels)))).getText();
            assertEquals("http://example.com/brick/42", decoded);
        }
        // Nothing is left after two copies, so no extra label or bytes were sent.
        assertEquals(0, printed.available());
    }

    @Test
    public void printRefusedWhileConnectingOrDisconnectedOrEmpty() throws Exception {
        activity._InitPrintf();
        activity._StartPrintf("http://example.com", "", "1");
        // The toast is shown through the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打印内容为空", ShadowToast.getTextOfLatestToast());

        activity._StartPrintf("http://example.com", "A1", "1");
        // With no printer connected, the print is refused: the status list holds two "0"s, and a
        // Bluetooth "1" appears although the test never called _IsOpenBluetooth at this point.
        assertEquals(Arrays.asList("0", "0"), Unity.sent("setPrintfConnectStatus"));
        assertEquals(Arrays.asList("1"), Unity.sent("setBluetoothStatus"));

        // Connecting is held until unblockConnect, so the manager stays in its connecting state
        // while the next print is tried.
        printer.blockConnect();
        activity._IsOpenBluetooth();
        activity._ConnectPrintfDevice("LabelP", ADDRESS);
        PrintfManager manager = PrintfManager.getInstance(app);
        Unity.await(manager::isCONNECTING);
        activity._StartPrintf("http://example.com", "A1", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("蓝牙正在连接，请稍候。", ShadowToast.getTextOfLatestToast());
        // A print tried during connecting shows the toast and adds a second "2".
        assertEquals(Arrays.asList("0", "0", "2", "2"), Unity.sent("setPrintfConnectStatus"));
        printer.unblockConnect();
        Unity.await(() -> Unity.sent("setPrintfConnectStatus").contains("1"));
        // Even after the connection completes, the refused print wrote nothing to the printer.
        assertEquals(0, printed.available());
    }

    @Test
    public void disconnects() throws Exception {
        connect();
        activity._DisConnectPrintfDevice();
        // No await is needed here: the manager reports disconnected as soon as
        // _DisConnectPrintfDevice returns.
        assertFalse(PrintfManager.getInstance(app).isConnect());
    }
}
