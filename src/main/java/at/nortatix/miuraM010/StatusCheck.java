package at.nortatix.miuraM010;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.cordova.CordovaInterface;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth status check of the paired pinpad. It opens an RFCOMM link to the reader on Cordova's
 * thread pool and reports the outcome through MiuraM010Plugin's handler: MESSAGE_CONNECT_SUCCESS
 * with msg.obj = the BluetoothDevice, or MESSAGE_CONNECT_ERROR with the ppStatus ordinal in the
 * bundle entry "ERRNR". The link is closed again before success is reported, so the card read that
 * the plugin starts next can connect to the reader itself. The plugin ends the check with
 * setStatusCheckSuccess once the reader waits for a card.
 */
public class StatusCheck {
    private static final String TAG = "StatusCheck";
    // Serial Port Profile, the RFCOMM service of the reader
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * One instance for the process; getInstance hands it the current cordova and handler.
     */
    private static StatusCheck instance;

    /**
     * The ordinals are sent to the plugin's handler as msg.what.
     */
    public enum Constants {
        /**
         * Don't reorder: the handler tells the messages apart by these ordinals.
         */
        MESSAGE_CONNECT_ERROR,
        MESSAGE_CONNECT_SUCCESS,
        MSG_READCARD_STATUS,
        MSG_STOP_CARDREADING,
        MSG_STOP_STATUS_CHECK
    }

    /**
     * The ordinals are sent to the front end as ERRNR. 0 (ready) and 4 (configuration error) mean
     * what they mean in the status checks of the other pinpad plugins; 1 (no device) and 3 (not
     * connected) follow the Bluetooth plugin's error numbers.
     */
    public enum ppStatus {
        /**
         * Don't reorder: the front end reads these ordinals as error numbers.
         */
        PP_READY,
        PP_NOT_PAIRED,
        PP_BT_OFF,
        PP_NOT_CONNECTED,
        PP_CONFIG_ERR
    }

    private CordovaInterface cordova;
    private Handler handler;
    private BluetoothSocket socket;
    private boolean running = false;
    private boolean statusCheckSuccess = false;
    // Counts the checks; a report of a check that was stopped or replaced is dropped.
    private int checkNr = 0;

    /**
     * Closes the link of a connect that has not finished within the time given to the check.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "status check timed out");
            synchronized (StatusCheck.this) {
                closeSocket(socket);
            }
        }
    };

    private StatusCheck() {
    }

    /**
     * The instance reports to the handler passed last, so a new plugin instance takes it over.
     */
    public static synchronized StatusCheck getInstance(CordovaInterface cordova, Handler handler) {
        if (instance == null)
            instance = new StatusCheck();
        instance.cordova = cordova;
        instance.handler = handler;
        return instance;
    }

    /**
     * Starts a check of the device; a check still running is stopped first. A null device (no
     * bonded reader matches) is reported as PP_NOT_PAIRED.
     */
    public synchronized void startStatusCheck(final BluetoothDevice device, String label, String serial, int timeoutMs) {
        // Stopping first raises checkNr, so the worker of the previous check can neither store its
        // socket nor report.
        stopStatusCheck();
        Log.d(TAG, "startStatusCheck() " + label + " " + serial);
        statusCheckSuccess = false;
        running = true;
        final int nr = ++checkNr;
        // Posted before the connect is queued, so the timeout also covers the time the task waits
        // in the thread pool.
        handler.postDelayed(timeout, timeoutMs);
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                connect(nr, device);
            }
        });
    }

    /**
     * Ends a running check: the link is closed and the handler aborts the card read of the check.
     */
    public synchronized void stopStatusCheck() {
        if (!running)
            return;
        Log.d(TAG, "stopStatusCheck()");
        running = false;
        // Makes the running check's worker drop its report, even if its connect still succeeds.
        checkNr++;
        handler.removeCallbacks(timeout);
        closeSocket(socket);
        handler.sendEmptyMessage(Constants.MSG_STOP_STATUS_CHECK.ordinal());
    }

    /**
     * After this, stopStatusCheck returns at once, so no MSG_STOP_STATUS_CHECK is sent for a check
     * that succeeded.
     */
    public synchronized void setStatusCheckSuccess() {
        running = false;
        statusCheckSuccess = true;
    }

    public synchronized boolean getStatusCheckSuccess() {
        return statusCheckSuccess;
    }

    /**
     * instance is cleared only if it still is this object; the next getInstance then builds a new
     * one.
     */
    public void onDestroy() {
        stopStatusCheck();
        synchronized (StatusCheck.class) {
            if (instance == this)
                instance = null;
        }
    }

    private void connect(int nr, BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Checked before the adapter, so a missing pairing is reported even while Bluetooth is
        // off.
        if (device == null) {
            reportError(nr, ppStatus.PP_NOT_PAIRED);
            return;
        }
        if (adapter == null || !adapter.isEnabled()) {
            reportError(nr, ppStatus.PP_BT_OFF);
            return;
        }
        BluetoothSocket s = null;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // False when the check was stopped or replaced before the socket existed; the socket
            // is then closed without connecting.
            if (!setSocket(nr, s)) {
                s.close();
                return;
            }
            s.connect();
            s.close();
            reportSuccess(nr, device);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "connect() failed: " + e.getMessage());
            if (s != null)
                closeSocket(s);
            reportError(nr, ppStatus.PP_NOT_CONNECTED);
        }
    }

    /**
     * The socket is kept only for the current check, so stop and timeout close the link of that
     * check and no older one.
     */
    private synchronized boolean setSocket(int nr, BluetoothSocket s) {
        if (nr != checkNr)
            return false;
        socket = s;
        return true;
    }

    private synchronized void closeSocket(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.e(TAG, "closeSocket() failed: " + e.getMessage());
            }
            // The field is cleared only while it still holds this socket; a newer check's socket
            // stays.
            if (socket == s)
                socket = null;
        }
    }

    private synchronized void reportSuccess(int nr, BluetoothDevice device) {
        if (nr != checkNr)
            return;
        handler.removeCallbacks(timeout);
        // running stays true: the check lasts until the plugin calls setStatusCheckSuccess or
        // stopStatusCheck.
        socket = null;
        handler.sendMessage(handler.obtainMessage(Constants.MESSAGE_CONNECT_SUCCESS.ordinal(), device));
    }

    private synchronized void reportError(int nr, ppStatus status) {
        if (nr != checkNr)
            return;
        // An error ends the check, so a later stopStatusCheck sends nothing.
        running = false;
        handler.removeCallbacks(timeout);
        Message m = handler.obtainMessage(Constants.MESSAGE_CONNECT_ERROR.ordinal());
        Bundle data = new Bundle();
        data.putInt("ERRNR", status.ordinal());
        m.setData(data);
        handler.sendMessage(m);
    }
}
