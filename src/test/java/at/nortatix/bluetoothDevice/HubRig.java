/*
 * Sets up a bonded hub device with known name and MAC, an RFCOMM socket whose streams are wired to
 * a SmartHub built with 512345, and a WebFront holding the plug-in. connect starts the hub and
 * opens the link; await and hubGot poll while advancing the Robolectric clock; close tears both
 * down.
 */
package at.nortatix.bluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import at.nortatix.hub.SmartHub;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A paired hub on a Robolectric Bluetooth socket with the hub stand-in on its far end, and the
 * plug-in as MainActivity made it.
 */
class HubRig {

    static final String NAME = "SMARTHUBX-512345";
    static final String MAC = "00:11:22:AA:BB:CC";
    /**
     * The hub's conf.ini at start, with cryptography off and an empty key; tests may replace it
     * before connecting.
     */
    static final String CONF = "[CONFIG]\nversion=1.02\nrevision=7\n[CRYPTOGRAPHY]\nenabled=no\nencryption=\n";

    final WebFront front;
    final BluetoothSocket socket;
    final ShadowBluetoothSocket shadowSocket;
    final SmartHub hub;
    WebFront.Calls conn;

    HubRig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        front = new WebFront();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The UUID is the standard Serial Port Profile one.
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowSocket = shadowOf(socket);
        // The hub reads what the app writes through the output sink and writes its answers into
        // the feeder the app reads from.
        hub = new SmartHub(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), "512345");
        hub.setConfigFile(CONF.getBytes());
    }

    /** openConnection as the web front sends it; waits for the connected status. */
    WebFront.Calls connect(int config, String crypto) throws Exception {
        // The hub is started before openConnection so it is reading when the app's first frames
        // arrive.
        hub.start();
        JSONObject arg = new JSONObject().put("name", NAME).put("mac", MAC).put("pin", 1234)
                .put("device", BluetoothDevicePlugin.eDevType.SMARTHUBX.ordinal()).put("reenableTmo", 0)
                .put("config", config);
        if (crypto != null)
            arg.put("crypto", crypto);
        conn = front.exec("BluetoothDevicePlugin", "openConnection", arg);
        // The wait's result is not checked; on timeout the callback comes back without results for
        // the caller's assertions to catch.
        await(() -> conn.count() > 0, 10000);
        return conn;
    }

    /** Lets the worker thread, its timers (Robolectric clock) and the hub run until the condition holds. */
    static boolean await(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            // Each round moves the main looper's clock 50 ms and sleeps 10 ms of real time so
            // other threads can run; a 10000 ms wait thus covers at most about 50 s of clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Waits until the hub has taken a frame whose payload starts so. */
    boolean hubGot(String prefix, long realMillis) {
        return await(() -> hub.received().stream().anyMatch(p -> p.startsWith(prefix)), realMillis);
    }

    static JSONObject json(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    void close() {
        // The hub is stopped before the front's controller takes it through pause, stop and
        // destroy.
        hub.stop();
        front.controller.pause().stop().destroy();
    }
}
