package at.nortatix.bluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The test's TSDmini: GATT service 0x1700 played through Robolectric's Bluetooth shadows, with
 * IO status (0x1a00), trip data (0x1a01), Wi-Fi (0x1a02) and authorisation (0x1a03). It keeps the
 * IO status that the phone writes, answers reads with its values, and, when given Wi-Fi parameters,
 * joins that network and reports its address from {@link #address}. It is in range: each connect
 * of the phone is answered.
 */
class TsdMiniDevice {

    /**
     * Short ids on the Bluetooth base UUID: 0x1700 gives "00001700-0000-1000-8000-00805f9b34fb".
     */
    static final UUID SERVICE = uuid(0x1700);
    static final UUID IO = uuid(0x1a00);
    static final UUID TRIP = uuid(0x1a01);
    static final UUID WIFI = uuid(0x1a02);
    static final UUID AUTH = uuid(0x1a03);
    /**
     * Client characteristic configuration descriptor; the phone writes it to turn on
     * notifications.
     */
    private static final UUID CCCD = uuid(0x2902);

    final BluetoothDevice device;
    /** Every write of the phone, as "uuid-short:text". */
    final List<String> writes = Collections.synchronizedList(new ArrayList<>());
    /** Wi-Fi networks the phone handed over. */
    final List<JSONObject> wifis = Collections.synchronizedList(new ArrayList<>());
    /** The address the device reports once on the hotspot, asked anew for each join. */
    Supplier<String> address = () -> "";
    /**
     * Read by the phone at connect; it survives reconnects because serve() sets it again.
     */
    String io = "00010000";
    String version = "2.0.17";
    int connects;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattService service;
    /**
     * True only inside set(), so values the device sets itself are not logged as phone writes.
     */
    private boolean own;

    TsdMiniDevice(Application app, String mac, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Every connectGatt of the phone reaches serve(), which is why the device counts as in
        // range.
        shadowOf(device).setGattConnectionInterceptor(this::serve);
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    /**
     * Builds a new service on each connect; only io and version carry over from the last link.
     */
    private void serve(BluetoothGatt newGatt) {
        gatt = newGatt;
        connects++;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : new UUID[] {IO, TRIP, WIFI, AUTH}) {
            service.addCharacteristic(characteristic(u));
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadow.allowCharacteristicNotification(c);
        }
        set(IO, io);
        set(TRIP, "");
        set(AUTH, "{\"version\":\"" + version + "\",\"answerBack\":\"\"}");
        // Reported on the main looper, so tests see the connection only once they idle it.
        main.post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    private BluetoothGattCharacteristic characteristic(final UUID uuid) {
        int props = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE;
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                boolean set = super.setValue(value);
                // Null values and the device's own values are kept out of the write log.
                if (value != null && !own) {
                    receive(uuid, new String(value, StandardCharsets.UTF_8));
                }
                return set;
            }
        };
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Sets a value without it counting as a write of the phone. */
    private void set(UUID uuid, String value) {
        own = true;
        service.getCharacteristic(uuid).setValue(value.getBytes(StandardCharsets.UTF_8));
        own = false;
    }

    private void receive(UUID to, String value) {
        // The top 32 bits of the UUID hold the short id: 0x1a03 prints as "1a03", so each entry
        // starts with four hex digits and a colon.
        writes.add(String.format("%04x", to.getMostSignificantBits() >>> 32) + ":" + value);
        if (to.equals(IO)) {
            io = value;
        } else if (to.equals(WIFI)) {
            try {
                wifis.add(new JSONObject(value));
            } catch (Exception e) {
                // A write that is not JSON stays in the log but is not taken as a network, and no
                // address is sent.
                return;
            }
            // joins the hotspot and tells the phone its address
            main.post(() -> notify(WIFI, "{\"ipAdress\":\"" + address.get() + "\"}"));
        }
    }

    /** The device changes a value and notifies the phone. */
    void notify(UUID uuid, String value) {
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        set(uuid, value);
        if (uuid.equals(IO)) {
            io = value;
        }
        // The callback runs directly on the calling thread, not on the main looper.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, bytes);
    }

    /** The last write of the phone to a characteristic (short id like "1a03"), or null. */
    String lastWrite(String shortId) {
        // Iterating a synchronized list needs its lock held.
        synchronized (writes) {
            for (int i = writes.size() - 1; i >= 0; i--) {
                if (writes.get(i).startsWith(shortId + ":"))
                    return writes.get(i).substring(5);
            }
        }
        return null;
    }

    /** Number of writes of the phone to a characteristic (short id like "1a03"). */
    int writesTo(String shortId) {
        synchronized (writes) {
            return (int) writes.stream().filter(w -> w.startsWith(shortId + ":")).count();
        }
    }

    /** The device goes out of range. */
    void leave() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }
}
