/*
 * Opens the phone's side of a USB accessory link and turns its byte stream back into frames. The
 * constructor posts connect to the main thread. connect registers a receiver for the permission
 * answer and for detach, then opens the first accessory either at once or after permission is
 * granted. openAccessory wraps one descriptor in two streams and starts a reader thread that calls
 * onReceive on that thread. send may write from other threads, and closeAccessory clears running
 * to end the reader.
 */
package cc.cume.usb.device;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import cc.cume.usb.device.utils.LogUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Talks to the device over USB accessory mode (the phone is the accessory, the device the host).
 * Opening starts on the main thread right after construction: the first attached accessory is
 * opened, asking the user for permission first when needed. A reader thread then collects the
 * bulk transfers and hands each complete frame (see UsbUtils) to onReceive.
 */
public abstract class AccessoryCommunicator {

    private static final String ACTION_USB_PERMISSION = "cc.cume.usb.USB_PERMISSION";
    /**
     * USB accessory reads must be made with a buffer of at least one bulk transfer.
     */
    private static final int BUFFER_SIZE = 16384;

    private final Context context;
    private final android.hardware.usb.UsbManager usbManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor fileDescriptor;
    private FileInputStream inStream;
    private FileOutputStream outStream;
    private Thread receiveThread;
    /**
     * Read by the reader thread and cleared by closeAccessory from another thread, hence volatile.
     */
    private volatile boolean running = false;
    /**
     * Keeps stop from unregistering a receiver that connect never registered.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_ACCESSORY);
                // An answer with the grant extra false, or with no accessory, counts as denied.
                if (intent.getBooleanExtra(android.hardware.usb.UsbManager.EXTRA_PERMISSION_GRANTED, false) && accessory != null) {
                    openAccessory(accessory);
                } else {
                    onError("USB accessory permission denied");
                }
            } else if (android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                // Closing first means send already returns false when onDisconnected runs.
                closeAccessory();
                onDisconnected();
            }
        }
    };

    public AccessoryCommunicator(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.usbManager = (android.hardware.usb.UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        // Posting defers connect and its callbacks to a later main-thread turn, so when built on
        // the main thread the subclass constructor has finished before any callback runs.
        mainHandler.post(this::connect);
    }

    /**
     * One complete frame received from the device.
     */
    public abstract void onReceive(byte[] data, int length);

    public abstract void onError(String errorMessage);

    public abstract void onConnected();

    public abstract void onDisconnected();

    private void connect() {
        if (usbManager == null) {
            onError("USB service not available");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and up take an export flag for runtime receivers; not exported limits it
            // to broadcasts from the system and this app.
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }
        receiverRegistered = true;

        UsbAccessory[] accessories = usbManager.getAccessoryList();
        // Only the first listed accessory is used.
        UsbAccessory accessory = accessories == null || accessories.length == 0 ? null : accessories[0];
        if (accessory == null) {
            onError("No USB accessory attached");
            return;
        }
        if (usbManager.hasPermission(accessory)) {
            openAccessory(accessory);
        } else {
            // From Android 12 a mutability flag is required; mutable lets the system add the
            // accessory and grant extras, and setPackage makes the intent explicit.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), flags);
            usbManager.requestPermission(accessory, permissionIntent);
        }
    }

    private void openAccessory(UsbAccessory accessory) {
        fileDescriptor = usbManager.openAccessory(accessory);
        if (fileDescriptor == null) {
            onError("Could not open USB accessory");
            return;
        }
        FileDescriptor fd = fileDescriptor.getFileDescriptor();
        inStream = new FileInputStream(fd);
        outStream = new FileOutputStream(fd);
        running = true;
        receiveThread = new Thread(this::receiveLoop, "AccessoryReceive");
        receiveThread.start();
        // onConnected runs on the opening thread, which is the main thread on both the direct path
        // and the permission path.
        onConnected();
    }

    /**
     * Gathers transfers until a whole frame (4-byte head length, head, 4-byte body length, body)
     * is buffered, then passes it on; a transfer may also hold the end of one frame and the start
     * of the next.
     */
    private void receiveLoop() {
        byte[] buffer = new byte[BUFFER_SIZE];
        byte[] pending = new byte[0];
        while (running) {
            int read;
            try {
                read = inStream.read(buffer);
            } catch (IOException e) {
                LogUtils.e("AccessoryCommunicator read: " + e.getMessage());
                break;
            }
            if (read < 0) {
                break;
            }
            if (read == 0) {
                continue;
            }
            byte[] joined = Arrays.copyOf(pending, pending.length + read);
            System.arraycopy(buffer, 0, joined, pending.length, read);
            pending = joined;

            int frameLength;
            // One transfer can complete several frames. For example, with head 10 and body 100 a
            // frame is 118 bytes: with 60 bytes buffered the loop waits, and with 200 it passes
            // 118 and keeps 82 for the next frame.
            while ((frameLength = completeFrameLength(pending)) > 0) {
                byte[] frame = Arrays.copyOf(pending, frameLength);
                pending = Arrays.copyOfRange(pending, frameLength, pending.length);
                onReceive(frame, frame.length);
            }
            // Impossible lengths leave no way to find where the next frame starts, so everything
            // buffered is dropped and parsing restarts with the next transfer.
            if (frameLength < 0) {
                LogUtils.e("AccessoryCommunicator: broken frame, dropping " + pending.length + " bytes");
                pending = new byte[0];
            }
        }
        // If running is still true, the read ended by itself rather than through closeAccessory;
        // only then is the link closed here and onDisconnected posted to the main thread.
        if (running) {
            closeAccessory();
            mainHandler.post(this::onDisconnected);
        }
    }

    /**
     * Length of the first frame in data, 0 if it is not complete yet, -1 if the lengths are
     * impossible.
     */
    private static int completeFrameLength(byte[] data) {
        if (data.length < 4) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int headLength = buffer.getInt();
        if (headLength < 0) {
            return -1;
        }
        // Long arithmetic stops a huge headLength from overflowing, and the body length int must
        // be buffered before it can be read.
        if (data.length < 8 + (long) headLength) {
            return 0;
        }
        buffer.position(4 + headLength);
        int bodyLength = buffer.getInt();
        if (bodyLength < 0) {
            return -1;
        }
        long total = 8L + headLength + bodyLength;
        // A frame longer than Integer.MAX_VALUE cannot fit in one array.
        if (total > Integer.MAX_VALUE) {
            return -1;
        }
        return data.length >= total ? (int) total : 0;
    }

    /**
     * Writes one frame; false when the link is not open or the write fails.
     */
    public synchronized boolean send(byte[] data) {
        // Synchronized with closeAccessory, so a write never meets streams that are being closed.
        if (outStream == null || data == null) {
            return false;
        }
        try {
            outStream.write(data);
            outStream.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e("AccessoryCommunicator send: " + e.getMessage());
            return false;
        }
    }

    public void stop() {
        closeAccessory();
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(usbReceiver);
            } catch (Exception e) {
                LogUtils.e("AccessoryCommunicator stop: " + e.getMessage());
            }
            receiverRegistered = false;
        }
    }

    private synchronized void closeAccessory() {
        // Cleared first so the reader loop ends at its next check and does not report a second
        // disconnect.
        running = false;
        try {
            // Each close has its own try, so one failure does not leave the others open.
            if (inStream != null) {
                inStream.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (outStream != null) {
                outStream.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException ignored) {
        }
        // Nulled so send returns false and a second close does nothing.
        inStream = null;
        outStream = null;
        fileDescriptor = null;
    }
}
