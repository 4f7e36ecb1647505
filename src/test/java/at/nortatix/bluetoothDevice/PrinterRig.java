package at.nortatix.bluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import at.nortatix.printer.BtSerialPrinter;
import at.torvivan.fahrerapp.WebFront;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

/**
 * A paired Bluetooth printer on a Robolectric Bluetooth socket with the printer stand-in on its
 * far end, and the plug-in as MainActivity made it.
 */
class PrinterRig {

    /**
     * openConnection names only "DPT200", so the device is found by this name's prefix.
     */
    static final String NAME = "DPT200-0815";
    static final String MAC = "00:11:22:33:44:55";

    final WebFront front;
    final BluetoothAdapter adapter;
    final BtSerialPrinter printer;
    WebFront.Calls conn;

    PrinterRig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        front = new WebFront();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Only this device is bonded, so a lookup by name or by MAC finds it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // This is the well-known Serial Port Profile UUID.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        // What the plug-in writes reaches the printer through the sink, and the printer's answers
        // come through the feeder.
        printer = new BtSerialPrinter(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        printer.start();
    }

    /**
     * openConnection as the web front sends it: with the MAC the battery powered link
     * (SppPrtIfBattPwr), without it the plain one found by name. Returns the connection callback.
     */
    WebFront.Calls open(BluetoothDevicePlugin.eDevType type, boolean withMac) throws Exception {
        // An empty mac makes the plug-in search by name, and reenableTmo 0 is passed as the web
        // front sends it.
        JSONObject arg = new JSONObject().put("name", "DPT200").put("mac", withMac ? MAC : "").put("pin", 1234)
                .put("device", type.ordinal()).put("reenableTmo", 0);
        conn = front.exec("BluetoothDevicePlugin", "openConnection", arg);
        return conn;
    }

    /** Connects and waits until the printer's init has ended (its device data are out). */
    WebFront.Calls connectAndInit(BluetoothDevicePlugin.eDevType type, boolean withMac) throws Exception {
        open(type, withMac);
        WebFront.Calls periph = exec("INITPERIPHDATACB", new JSONObject());
        if (!HubRig.await(() -> periph.count() > 0, 20000))
            throw new AssertionError("printer init did not end");
        return periph;
    }

    WebFront.Calls exec(String action, JSONObject arg) throws Exception {
        return front.exec("BluetoothDevicePlugin", action, arg);
    }

    /** Lets the Robolectric clock run for the given time, with the worker thread keeping pace. */
    static void advance(long clockMillis) {
        // The clock moves in 50 ms steps with a 5 ms real sleep after each, so a thread running on
        // real time can catch up. For example, 3100 ms takes 62 steps.
        for (long t = 0; t < clockMillis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the clock stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    void close() {
        printer.stop();
        front.controller.pause().stop().destroy();
    }
}
