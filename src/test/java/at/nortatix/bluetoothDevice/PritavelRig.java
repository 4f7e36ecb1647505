package at.nortatix.bluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import at.nortatix.mpt5.Mpt5Taximeter;
import at.torvivan.fahrerapp.WebFront;

import com.pritavel.mpt5lib.MPT5;
import com.pritavel.mpt5lib.MPT5BluetoothService;
import com.pritavel.mpt5lib.MyBluetoothSocket;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A bonded "BT-MPT5…" taximeter on a Robolectric Bluetooth socket with the taximeter stand-in on
 * its far end, the library's Bluetooth service ready for binding, and the plug-in as MainActivity
 * made it.
 */
class PritavelRig {

    /**
     * FULLNAME is this name followed by SERIAL padded to five digits: "BT-MPT5-0815" + "04711".
     */
    static final String NAME = "BT-MPT5-0815";
    static final String MAC = "00:80:25:11:22:33";
    static final int SERIAL = 4711;
    static final String PLATE = "1AB2345";

    final WebFront front;
    final Mpt5Taximeter taximeter;
    final ServiceController<MPT5BluetoothService> service;
    WebFront.Calls conn;

    PritavelRig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // statics of an earlier test in this sandbox
        ReflectionHelpers.setStaticField(Pritavel.class, "firstResponse", true);
        MyBluetoothSocket.ZrusRestartovatTerminalKvuliChybeBluetooth();
        front = new WebFront();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // the shadow's socket knows no remote device; a real one is made for its device
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        taximeter = new Mpt5Taximeter(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), SERIAL, PLATE);
        service = Robolectric.buildService(MPT5BluetoothService.class).create();
        // Binding MPT5BluetoothService gives the binder of the service built here, so the library
        // talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MPT5BluetoothService.class),
                service.get().onBind(new Intent(app, MPT5BluetoothService.class)));
    }

    /** openConnection for device 9 as the web front sends it; waits for the connected status. */
    WebFront.Calls connect() throws Exception {
        // The taximeter is started before openConnection so it answers from the first frame on.
        taximeter.start();
        JSONObject arg = new JSONObject().put("name", NAME).put("mac", MAC).put("pin", 0)
                .put("device", BluetoothDevicePlugin.eDevType.PRITAVEL_TAXMETER.ordinal()).put("reenableTmo", 0);
        conn = front.exec("BluetoothDevicePlugin", "openConnection", arg);
        // STATUS 3 is the connected state, and 4 is the not-connected state.
        await(() -> status(conn) == 3, 20000);
        return conn;
    }

    /** STATUS of the newest connection result, or -1. */
    static int status(WebFront.Calls calls) {
        try {
            PluginResult r = calls.last();
            // -1 also covers a message that is not JSON or has no STATUS.
            return r == null ? -1 : json(r).getInt("STATUS");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Lets the library, the service's thread (Robolectric clock) and the taximeter run until the condition holds. */
    static boolean await(BooleanSupplier condition, long realMillis) {
        // realMillis is wall time; the main looper's clock moves 50 ms for each 10 ms of sleep, so
        // it runs ahead of real time.
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Waits until a result with this STATE has come on the callback. */
    static boolean awaitState(WebFront.Calls calls, String state) {
        return await(() -> {
            try {
                PluginResult r = calls.last();
                // Only the newest result is matched, so an earlier result with this STATE does not
                // count.
                return r != null && state.equals(json(r).optString("STATE"));
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    static JSONObject json(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    void close() {
        // The library is exited before its service is destroyed, and the taximeter is stopped
        // before the activity.
        MPT5.InternalExit();
        service.destroy();
        taximeter.stop();
        front.controller.pause().stop().destroy();
    }
}
