/*
 * Holds one Bluetooth RFCOMM connection to a label printer and sends it TSPL jobs. getInstance
 * builds a single shared object from the application context. openPrinter, called directly or
 * through defaultConnection on the worker thread, drops any old socket, connects, stores the
 * socket, saves the device with SharedPreferencesManager, and posts the result through answer to
 * whichever listener is set. printf builds the whole label on the caller's thread and writes it on
 * the same single worker thread. So queued reconnects and prints run one at a time, in the order
 * they were submitted.
 */
package com.dalvito.maizhuanbao.printfUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvito.maizhuanbao.utils.LogUtils;
import com.dalvito.maizhuanbao.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Bluetooth label printer, one for the app. It speaks TSPL over an RFCOMM socket (the serial
 * port profile). Connection results go to ConnectSuccess and ConnectFailure on the main thread.
 */
public class PrintfManager {

    /**
     * Service UUID the RFCOMM socket is created against in openPrinter; the printer must offer
     * this service record for connect to succeed.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Built lazily by getInstance; it keeps only the application context, so it outlives the
     * activity that first asked for it.
     */
    private static PrintfManager instance;

    private final Context context;
    /**
     * Results are posted here, so ConnectSuccess and ConnectFailure always run on the main thread,
     * whichever thread finished the connect.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker: jobs from defaultConnection and printf run one after another in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read inside the posted runnable, not when the result is posted, so a listener set while a
     * connect is running still gets its answer.
     */
    private ConnectSuccess connectSuccess;
    private ConnectFailure connectFailure;
    /**
     * True from the start of openPrinter until it stores a socket or fails; volatile because the
     * worker writes it while other threads poll isCONNECTING.
     */
    private volatile boolean connecting;
    /**
     * Null when nothing is connected; written by openPrinter and closeSocket, and copied once into
     * a local by readers because another thread may replace it meanwhile.
     */
    private volatile BluetoothSocket socket;

    public interface ConnectSuccess {
        void success();
    }

    public interface ConnectFailure {
        void failure();
    }

    private PrintfManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls can't both build an instance; later calls ignore their
     * context and return the first object.
     */
    public static synchronized PrintfManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrintfManager(context);
        }
        return instance;
    }

    public void setConnectSuccess(ConnectSuccess connectSuccess) {
        this.connectSuccess = connectSuccess;
    }

    public void setConnectFailure(ConnectFailure connectFailure) {
        this.connectFailure = connectFailure;
    }

    public boolean isCONNECTING() {
        return connecting;
    }

    public boolean isConnect() {
        // One read of the field, so the null check and isConnected apply to the same socket even
        // if it is closed concurrently.
        BluetoothSocket current = socket;
        return current != null && current.isConnected();
    }

    /**
     * Reconnects, off the calling thread, to the printer saved last time; with none saved, or no
     * Bluetooth, the answer is failure.
     */
    public void defaultConnection() {
        // An empty string, which is also what SharedPreferencesManager returns when nothing was
        // saved, means there is no printer to reconnect to.
        String address = SharedPreferencesManager.getBluetoothAddress(context);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (TextUtils.isEmpty(address) || adapter == null) {
            // Answered without using the worker, but still through the main-thread post.
            answer(false);
            return;
        }
        // Building the device object needs no link; the blocking connect runs on the worker.
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                openPrinter(device);
            }
        });
    }

    /**
     * Connects to the printer on the calling thread, which is not the main thread. Success saves
     * it as the printer to reconnect to.
     */
    public void openPrinter(BluetoothDevice device) {
        // Set before the old socket is closed, so isCONNECTING is true for the whole attempt.
        connecting = true;
        // The previous link is dropped first, so a failed attempt leaves isConnect false instead
        // of keeping the old printer.
        closeSocket();
        try {
            BluetoothSocket opened = device.createRfcommSocketToServiceRecord(SPP_UUID);
            opened.connect();
            // Stored only after connect returns, so the field only ever holds a socket whose
            // connect completed.
            socket = opened;
            // Saved before the answer is posted, so a success listener already reads this printer
            // back.
            SharedPreferencesManager.saveBluetooth(context, device.getName(), device.getAddress());
            connecting = false;
            answer(true);
        } catch (IOException | SecurityException e) {
            LogUtils.show("openPrinter failed: " + e);
            connecting = false;
            answer(false);
        }
    }

    /**
     * Prints the bitmap on labels of width × height mm, number times, as TSPL: a label's dots are
     * the bitmap's rows, one bit a dot, and a 0 bit prints a dot where the pixel is dark. The
     * bytes go to the printer off the calling thread.
     */
    public void printf(int width, int height, Bitmap bitmap, final int number, final Context context) {
        // Built now into a byte array, so later changes to the bitmap don't affect the queued job.
        final byte[] label = label(width, height, bitmap);
        // Captured at call time; a reconnect made after this call does not redirect the job.
        final BluetoothSocket printer = socket;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = printer.getOutputStream();
                    // The same bytes are written number times, and each copy ends with its own
                    // PRINT, so 3 gives three labels; 0 or less writes nothing but still flushes.
                    for (int i = 0; i < number; i++) {
                        out.write(label);
                    }
                    out.flush();
                } catch (IOException e) {
                    LogUtils.show("printf failed: " + e);
                    ToastUtils.show(context, "打印失败");
                }
            }
        });
    }

    public void disConnect(String reason) {
        // reason goes only to the log; no listener is told about the disconnect.
        LogUtils.show("disConnect " + reason);
        closeSocket();
    }

    private static byte[] label(int width, int height, Bitmap bitmap) {
        // Bytes per row, rounded up: a 50-pixel-wide bitmap gives (50 + 7) / 8 = 7 bytes, of which
        // the last 6 bits are padding.
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        int rows = bitmap.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String head = "SIZE " + width + " mm," + height + " mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n"
                + "BITMAP 0,0," + rowBytes + "," + rows + ",0,";
        // The header is pure ASCII, so its char count equals its byte count, which makes
        // head.length() a correct byte length.
        out.write(head.getBytes(StandardCharsets.US_ASCII), 0, head.length());
        for (int y = 0; y < rows; y++) {
            for (int b = 0; b < rowBytes; b++) {
                // Each byte starts as all ones (no dot), and a dark pixel clears its bit, leftmost
                // pixel in the top bit: dark at i = 0 and 2 gives 0xFF & ~0x80 & ~0x20 = 0x5F.
                int bits = 0xFF;
                for (int i = 0; i < 8; i++) {
                    int x = b * 8 + i;
                    // Padding positions past the bitmap's width keep their 1 bits, so they print
                    // nothing.
                    if (x < bitmap.getWidth() && isDark(bitmap.getPixel(x, y))) {
                        bits &= ~(0x80 >> i);
                    }
                }
                out.write(bits);
            }
        }
        // The CRLF ends the raw bitmap data before the PRINT command.
        byte[] tail = "\r\nPRINT 1,1\r\n".getBytes(StandardCharsets.US_ASCII);
        out.write(tail, 0, tail.length);
        return out.toByteArray();
    }

    private static boolean isDark(int pixel) {
        // Weighted gray from 0 to 255: pure red gives 255 * 299 / 1000 = 76, which counts as dark,
        // while a pixel with alpha under 128 is never dark, whatever its colour.
        int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && gray < 128;
    }

    private void closeSocket() {
        // The field is cleared before closing, so readers stop picking up this socket at once; a
        // close error is only logged.
        BluetoothSocket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                LogUtils.show("close failed: " + e);
            }
        }
    }

    /**
     * A missing listener for the given outcome means the result is dropped.
     */
    private void answer(final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success && connectSuccess != null) {
                    connectSuccess.success();
                } else if (!success && connectFailure != null) {
                    connectFailure.failure();
                }
            }
        });
    }
}
