/*
 * Keeps a classic Bluetooth serial link to one device, and retries it whenever it fails. Adapter,
 * discovery and pairing broadcasts, reader-thread data and losses, and the public control calls
 * all become messages or runnables on one worker thread, so search, pairing, connect and close
 * mostly run there one after another. The search leads to pairing or straight to connect, connect
 * starts a reader that hands bytes to receiveData, and each failure posts a message that schedules
 * reconnect timer 19 with a growing pause. The suspended flag blocks this cycle from
 * suspendConnect until reconnect() or message 25, and onDestroy ends it for good.
 */
package at.nortatix.bluetoothDevice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import org.apache.cordova.CallbackContext;

/**
 * Classic Bluetooth serial link (SPP/RFCOMM) to one device. The device is found by its MAC
 * address or by the start of its Bluetooth name, paired with the given PIN and connected; all
 * work runs on a worker thread named "SPP-Dev-Worker-Thread", whose handler hands every message
 * to handleMessageCallback of the subclass. Messages posted by this class:
 * 0 state change (arg1 = getState()), 1 no Bluetooth device found, 2 search ended without the
 * device, 3 device name, 5 bytes read (obj = byte[]), 6 bytes written, 7 adapter switched on,
 * 8 adapter switched off, 13 pairing succeeded, 15 pairing failed, 17 connecting failed,
 * 19 reconnect timer, 25 connect to the device in obj.
 */
@SuppressLint("MissingPermission")
public abstract class SppDevice {

    private static final String TAG = "BTPlugin";

    /** Serial port profile */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** getState() values; a state change is posted as message 0 with the state in arg1. */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_BT_DISABLED = 4;

    public static final int MSG_STATE_CHANGE = 0;
    public static final int MSG_NO_BT_DEVICE_FOUND = 1;
    public static final int MSG_SEARCH_FINISHED = 2;
    public static final int MSG_DEVICE_NAME = 3;
    public static final int MSG_READ = 5;
    public static final int MSG_WRITE = 6;
    public static final int MSG_BTADP_STATE_CH_ON = 7;
    public static final int MSG_BTADP_STATE_CH_OFF = 8;
    public static final int MSG_PAIRING_OK = 13;
    public static final int MSG_PAIRING_FAILED = 15;
    public static final int MSG_CONNECT_FAILED = 17;
    public static final int MSG_BTDEV_RECONNECT = 19;
    public static final int MSG_CONNECT_DEVICE = 25;

    /** Pause before the next search after a failed one; each failure adds conFailedSummand. */
    private static final int RECONNECT_DELAY = 5000;
    /**
     * With RECONNECT_DELAY and this step, failed searches wait 5, 10, 15 s and so on;
     * conFailedSummand stops growing at 60000, so the pause peaks at 65 s, and a successful
     * connect resets it to 0.
     */
    private static final int RECONNECT_DELAY_STEP = 5000;
    private static final int RECONNECT_DELAY_MAX = 60000;

    /**
     * Connection status reported to Cordova as STATUS: the ordinal of CONNECT_OK equals the
     * connected state 3 of getState().
     */
    public enum eConStat {
        NONE,
        LISTEN,
        CONNECTING,
        CONNECT_OK,
        CONNECT_FAILED,
        /**
         * Past CONNECT_OK the ordinals no longer match the states: BT_DISABLED is 5 here while
         * STATE_BT_DISABLED is 4.
         */
        BT_DISABLED,
        PAIR_OK,
        PAIR_FAILED
    }

    protected Context applContext;
    protected BluetoothAdapter mAdapter;
    protected Handler mWorkerHandler;
    private final HandlerThread workerThread;

    protected String devNamePattern;
    protected String devNameFull = "";
    /**
     * Sent as four digits on a pairing request.
     */
    protected int devPin;
    /**
     * When this is not a valid address, a successful connect replaces it with the device's
     * address, so later searches go straight by MAC.
     */
    protected String devMacAdress;
    protected int reenableTmo;
    protected BluetoothDevicePlugin.eDevType devType = BluetoothDevicePlugin.eDevType.INVA;

    protected eConStat conStatAct = eConStat.NONE;
    protected eConStat conStatOld = eConStat.NONE;
    /**
     * Extra pause added to RECONNECT_DELAY after each failed search or connect; reset to 0 by
     * connect.
     */
    protected int conFailedSummand = 0;

    protected CallbackContext periphDeviceDataCbCtx = null;

    /**
     * Volatile because getState and write may read it off the worker thread.
     */
    private volatile int mState = STATE_NONE;
    /**
     * While true, no search, connect or retry is started; only reconnect() and message 25 clear
     * it.
     */
    private boolean suspended = false;
    /**
     * The device being paired or found by discovery; while it is null, discovery still takes the
     * first matching device, and the broadcast receiver answers pairing requests and bond changes
     * only for this device.
     */
    private BluetoothDevice searchedDevice = null;
    private BluetoothSocket mSocket = null;
    private OutputStream mOutStream = null;
    private ConnectedThread mConnectedThread = null;
    private BroadcastReceiver btReceiver = null;

    public SppDevice(Context ctx, String namePattern, int pin, String macAddress, int reenableTmo) {
        this.applContext = ctx;
        // Nulls become empty strings, so nameMatches and checkBluetoothAddress never see null; an
        // empty pattern then matches no name.
        this.devNamePattern = (namePattern != null) ? namePattern : "";
        this.devPin = pin;
        this.devMacAdress = (macAddress != null) ? macAddress : "";
        this.reenableTmo = reenableTmo;
        // Null on a device without Bluetooth; searchForDevice checks for that on each attempt.
        this.mAdapter = BluetoothAdapter.getDefaultAdapter();

        workerThread = new HandlerThread("SPP-Dev-Worker-Thread");
        workerThread.start();
        // Every message and runnable of this link is handled in order on this thread, which also
        // blocks during connect.
        mWorkerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessageCallback(msg);
            }
        };

        // The receiver stays registered until onDestroy; the constructor starts no search itself.
        registerBtReceiver();
    }

    /** The data read from the device; they also reach handleMessageCallback as message 5. */
    public abstract void receiveData(byte[] readData);

    /** Pause in ms between finding the device and connecting to it. */
    protected int getConnectThreadTmo() {
        // The worker thread sleeps this long in connect before it opens the socket.
        return 500;
    }

    public int getState() {
        return mState;
    }

    /**
     * The subclasses take every state change other than connected (3) and Bluetooth off (4) as a
     * failed connection, so the passing state "connecting" is not posted.
     */
    private void setState(int state) {
        mState = state;
        // arg1 holds the state at the time of the call; when the message is handled, getState()
        // may already be newer.
        if (state != STATE_CONNECTING && state != STATE_LISTEN)
            mWorkerHandler.obtainMessage(MSG_STATE_CHANGE, state, -1).sendToTarget();
    }

    public void initPeriphDataCb(CallbackContext callbackContext) {
        periphDeviceDataCbCtx = callbackContext;
    }

    // ---------------------------------------------------------------- timers and messages

    public void startTimer(int what, int ms) {
        mWorkerHandler.removeMessages(what);
        mWorkerHandler.sendEmptyMessageDelayed(what, ms);
    }

    public void stopTimer(int what) {
        mWorkerHandler.removeMessages(what);
    }

    public boolean isTimerRunning(int what) {
        return mWorkerHandler.hasMessages(what);
    }

    /**
     * The device goes in obj and the Bundle in the data; sendMsgToWorkerThread(MSG_CONNECT_DEVICE,
     * null, null, 0) starts a search, since message 25 without a device searches.
     */
    public void sendMsgToWorkerThread(int what, BluetoothDevice device, Bundle data, int delay) {
        Message msg = mWorkerHandler.obtainMessage(what, device);
        if (data != null)
            msg.setData(data);
        mWorkerHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Base handling, called by the subclasses after their own: adapter on/off, reconnect timer,
     * retries after a failed search or connect, connecting after pairing.
     */
    public void handleMessageCallback(Message msg) {
        switch (msg.what) {
            case MSG_BTADP_STATE_CH_ON:
            case MSG_BTDEV_RECONNECT:
                stopTimer(MSG_BTDEV_RECONNECT);
                // No search while suspended or while a link is up or being opened, so a repeated
                // timer cannot break a working connection.
                if (!suspended && mState != STATE_CONNECTED && mState != STATE_CONNECTING)
                    searchForDevice();
                break;
            case MSG_BTADP_STATE_CH_OFF:
                stopTimer(MSG_BTDEV_RECONNECT);
                // The socket is useless once the adapter is off; state 4 is then posted to the
                // subclass.
                closeConnection();
                setState(STATE_BT_DISABLED);
                break;
            case MSG_NO_BT_DEVICE_FOUND:
            case MSG_SEARCH_FINISHED:
            case MSG_CONNECT_FAILED:
                // While suspended, failures schedule nothing and the link stays idle.
                if (!suspended) {
                    startTimer(MSG_BTDEV_RECONNECT, RECONNECT_DELAY + conFailedSummand);
                    if (conFailedSummand < RECONNECT_DELAY_MAX)
                        conFailedSummand += RECONNECT_DELAY_STEP;
                }
                break;
            case MSG_PAIRING_OK:
                // connect itself returns without action while suspended.
                if (msg.obj instanceof BluetoothDevice)
                    connect((BluetoothDevice) msg.obj);
                break;
            case MSG_CONNECT_DEVICE:
                // Besides reconnect(), this is the only place that lifts a suspend.
                suspended = false;
                if (msg.obj instanceof BluetoothDevice)
                    connect((BluetoothDevice) msg.obj);
                else
                    searchForDevice();
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- search, pair, connect

    /**
     * Looks for the device: by MAC address when it is a valid one, else among the paired devices
     * by the start of the name, else by discovery. Runs on the worker thread.
     */
    protected void searchForDevice() {
        if (mAdapter == null) {
            Log.e(TAG, "SppDevice: no Bluetooth adapter");
            // Message 1 schedules the growing retry, so a missing adapter is checked again after
            // each pause.
            mWorkerHandler.sendEmptyMessage(MSG_NO_BT_DEVICE_FOUND);
            return;
        }
        if (!mAdapter.isEnabled()) {
            Log.e(TAG, "SppDevice: Bluetooth is off");
            // State 4 is posted only once, and no retry is scheduled; the search starts again on
            // message 7 when the adapter is switched on.
            if (mState != STATE_BT_DISABLED)
                setState(STATE_BT_DISABLED);
            return;
        }
        if (mState == STATE_CONNECTED || mState == STATE_CONNECTING)
            return;

        BluetoothDevice device = null;
        // A valid MAC wins over the name pattern; otherwise the first paired device whose name
        // starts with the pattern is taken, in the order getBondedDevices returns.
        if (BluetoothAdapter.checkBluetoothAddress(devMacAdress)) {
            device = mAdapter.getRemoteDevice(devMacAdress);
        } else {
            Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice d : bonded) {
                    if (nameMatches(d.getName())) {
                        device = d;
                        break;
                    }
                }
            }
        }

        if (device != null) {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                connect(device);
            else
                pairDevice(device);
            return;
        }

        // not paired yet: search for it
        searchedDevice = null;
        // Restarting discovery gives a fresh scan; matches come in as ACTION_FOUND, and a scan
        // without a match ends as message 2.
        if (mAdapter.isDiscovering())
            mAdapter.cancelDiscovery();
        if (!mAdapter.startDiscovery())
            mWorkerHandler.sendEmptyMessage(MSG_NO_BT_DEVICE_FOUND);
    }

    private boolean nameMatches(String name) {
        // With an empty pattern, a device can only be found by a valid MAC address.
        return name != null && devNamePattern.length() > 0 && name.startsWith(devNamePattern);
    }

    /** Starts pairing; the result arrives as message 13 or 15 (obj = the device). */
    protected void pairDevice(BluetoothDevice device) {
        // Set before createBond so that the receiver recognises this device in the pairing request
        // and bond broadcasts. Message 15 falls to the default branch of the base
        // handleMessageCallback.
        searchedDevice = device;
        if (!device.createBond())
            mWorkerHandler.obtainMessage(MSG_PAIRING_FAILED, device).sendToTarget();
    }

    /** Opens the RFCOMM socket to the device and starts the reader. */
    protected void connect(BluetoothDevice device) {
        if (device == null)
            return;
        if (suspended)
            return;
        // Closing first stops an earlier reader and socket before the new one replaces them; state
        // 2 is not posted, but it makes searchForDevice and message 19 skip while connecting.
        closeConnection();
        setState(STATE_CONNECTING);
        try {
            // Blocks the worker thread; an interrupt ends the pause early and sets the interrupt
            // flag again.
            Thread.sleep(getConnectThreadTmo());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        BluetoothSocket socket = null;
        try {
            // A running discovery slows an RFCOMM connect, so it is stopped first.
            if (mAdapter.isDiscovering())
                mAdapter.cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks the worker thread until the link is up or fails with an IOException.
            socket.connect();
            mSocket = socket;
            mOutStream = socket.getOutputStream();
            mConnectedThread = new ConnectedThread(socket.getInputStream());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "SppDevice.connect() failed: " + e);
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
            mOutStream = null;
            // State 0 is posted first, then message 17 schedules the growing retry.
            setState(STATE_NONE);
            mWorkerHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
            return;
        }

        conFailedSummand = 0;
        String name = device.getName();
        devNameFull = (name != null) ? name : "";
        // Keeps a MAC address that was already valid; it takes the device's address only when
        // devMacAdress was not one.
        if (!BluetoothAdapter.checkBluetoothAddress(devMacAdress))
            devMacAdress = device.getAddress();
        // The device name is posted before the connected state, so the subclass has the name when
        // it sees state 3.
        mWorkerHandler.obtainMessage(MSG_DEVICE_NAME, devNameFull).sendToTarget();
        // The reader starts before state 3 is set, so receiveData can run on the reader thread
        // before getState() reports connected.
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    /** Sends bytes to the device; message 6 follows a write. */
    public void write(byte[] data) {
        // Read once into a local, so a closeConnection that clears the field after the check
        // cannot null the stream used below.
        OutputStream out = mOutStream;
        if (out == null || mState != STATE_CONNECTED) {
            Log.e(TAG, "SppDevice.write(): not connected");
            return;
        }
        try {
            out.write(data);
            out.flush();
            // Message 6 carries the byte count in arg1 and the array in obj.
            mWorkerHandler.obtainMessage(MSG_WRITE, data.length, -1, data).sendToTarget();
        } catch (IOException e) {
            Log.e(TAG, "SppDevice.write() failed: " + e);
            connectionLost();
        }
    }

    private void connectionLost() {
        closeConnection();
        setState(STATE_NONE);
        // A lost link always retries after the fixed 5 s, not after the growing pause of failed
        // searches.
        if (!suspended)
            startTimer(MSG_BTDEV_RECONNECT, RECONNECT_DELAY);
    }

    private void closeConnection() {
        ConnectedThread reader = mConnectedThread;
        // Cleared before cancel, so the old reader's pending loss runnable sees it is no longer
        // current and does not call connectionLost.
        mConnectedThread = null;
        if (reader != null)
            reader.cancel();
        if (mSocket != null) {
            try {
                // Closing the socket ends the reader's blocked read; its running flag is already
                // false, so it exits without reporting a loss.
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "SppDevice: close failed " + e);
            }
        }
        mSocket = null;
        mOutStream = null;
    }

    // ---------------------------------------------------------------- public control

    /** Closes the link and keeps it closed until reconnect() or message 25. */
    public void suspendConnect() {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set inside the posted runnable, so messages handled after it find the link
                // suspended.
                suspended = true;
                stopTimer(MSG_BTDEV_RECONNECT);
                boolean wasConnected = (mState == STATE_CONNECTED);
                closeConnection();
                // State 0 is also posted when the link was not up but the state was 2 or 4.
                if (wasConnected || mState != STATE_NONE)
                    setState(STATE_NONE);
            }
        });
    }

    /** Closes the link and searches for the device again. */
    public void reconnect() {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                suspended = false;
                if (mState == STATE_CONNECTED) {
                    closeConnection();
                    setState(STATE_NONE);
                }
                // Set without posting, so a stale state of 2 or 4 cannot stop the search that
                // message 19 starts.
                mState = STATE_NONE;
                // Message 19 goes through the subclass's handleMessageCallback, so the subclass
                // decides how it reconnects.
                mWorkerHandler.sendEmptyMessage(MSG_BTDEV_RECONNECT);
            }
        });
    }

    /**
     * Runs on the caller's thread, not on the worker thread.
     */
    public void onDestroy() {
        if (btReceiver != null) {
            try {
                applContext.unregisterReceiver(btReceiver);
            } catch (IllegalArgumentException e) {
                // unregisterReceiver throws this when the receiver is not registered; the rest of
                // the teardown still runs.
                Log.e(TAG, "SppDevice.onDestroy() " + e);
            }
            btReceiver = null;
        }
        suspended = true;
        // Dropping every pending message and runnable before quitSafely means no retry or connect
        // runs after teardown.
        mWorkerHandler.removeCallbacksAndMessages(null);
        closeConnection();
        mState = STATE_NONE;
        workerThread.quitSafely();
    }

    // ---------------------------------------------------------------- adapter events

    private void registerBtReceiver() {
        btReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null)
                    return;
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED: {
                        // Only the final on and off states matter; the turning-on and turning-off
                        // states are ignored.
                        int st = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        if (st == BluetoothAdapter.STATE_ON)
                            mWorkerHandler.sendEmptyMessage(MSG_BTADP_STATE_CH_ON);
                        else if (st == BluetoothAdapter.STATE_OFF)
                            mWorkerHandler.sendEmptyMessage(MSG_BTADP_STATE_CH_OFF);
                        break;
                    }
                    case BluetoothDevice.ACTION_FOUND: {
                        BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Only the first match of a scan is taken; the address is compared
                        // ignoring case.
                        if (d != null && searchedDevice == null && (nameMatches(d.getName())
                                || d.getAddress().equalsIgnoreCase(devMacAdress))) {
                            searchedDevice = d;
                            // Cancelling ends the scan, but the following
                            // ACTION_DISCOVERY_FINISHED posts nothing because searchedDevice is
                            // now set.
                            mAdapter.cancelDiscovery();
                            final BluetoothDevice found = d;
                            // onReceive runs on the main thread, so pairing or connecting is
                            // handed to the worker thread.
                            mWorkerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (found.getBondState() == BluetoothDevice.BOND_BONDED)
                                        connect(found);
                                    else
                                        pairDevice(found);
                                }
                            });
                        }
                        break;
                    }
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        if (searchedDevice == null && mState != STATE_CONNECTED)
                            mWorkerHandler.sendEmptyMessage(MSG_SEARCH_FINISHED);
                        break;
                    case BluetoothDevice.ACTION_PAIRING_REQUEST: {
                        BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (d != null && d.equals(searchedDevice)) {
                            // Zero-padded to four digits: 123 gives "0123", and 12345 stays
                            // "12345".
                            byte[] pin = String.format("%04d", devPin).getBytes();
                            d.setPin(pin);
                        }
                        break;
                    }
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                        BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (d == null || !d.equals(searchedDevice))
                            break;
                        int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        int prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                        // Bonded gives message 13; bond none after bonding gives message 15; other
                        // changes are ignored.
                        if (bond == BluetoothDevice.BOND_BONDED)
                            mWorkerHandler.obtainMessage(MSG_PAIRING_OK, d).sendToTarget();
                        else if (bond == BluetoothDevice.BOND_NONE && prev == BluetoothDevice.BOND_BONDING)
                            mWorkerHandler.obtainMessage(MSG_PAIRING_FAILED, d).sendToTarget();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        applContext.registerReceiver(btReceiver, filter);
    }

    // ---------------------------------------------------------------- reader

    /** Reads from the socket and hands each fragment to the worker thread as message 5. */
    private class ConnectedThread extends Thread {
        private final InputStream in;
        private volatile boolean running = true;

        ConnectedThread(InputStream in) {
            super("SPP-Dev-Reader-Thread");
            this.in = in;
        }

        @Override
        public void run() {
            // Each read is copied out of this 1024-byte buffer, so the next read cannot overwrite
            // data already handed on; a fragment may hold part of a frame or several frames.
            byte[] buffer = new byte[1024];
            while (running) {
                try {
                    int len = in.read(buffer);
                    // A return of -1 means the stream ended, and it is handled as a lost
                    // connection.
                    if (len < 0)
                        throw new IOException("end of stream");
                    if (len == 0)
                        continue;
                    byte[] data = Arrays.copyOf(buffer, len);
                    // receiveData runs on the reader thread; the same bytes then reach the worker
                    // thread as message 5.
                    receiveData(data);
                    mWorkerHandler.obtainMessage(MSG_READ, len, -1, data).sendToTarget();
                } catch (IOException e) {
                    // After cancel the read error is expected, so the reader ends without
                    // reporting a loss.
                    if (running) {
                        Log.e(TAG, "SppDevice: connection lost " + e);
                        mWorkerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A reader already replaced by a newer connect must not tear down
                                // the new link.
                                if (mConnectedThread == ConnectedThread.this)
                                    connectionLost();
                            }
                        });
                    }
                    break;
                }
            }
        }

        void cancel() {
            // The flag marks a deliberate stop; the blocked socket read ends when closeConnection
            // closes the socket.
            running = false;
            interrupt();
        }
    }
}
