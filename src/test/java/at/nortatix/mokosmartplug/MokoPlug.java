package at.nortatix.mokosmartplug;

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
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The test's smart plug: a GATT server with service 0xFFB0 (read requests to 0xFFB0, write requests
 * to 0xFFB1, notifications on 0xFFB2) played through Robolectric's Bluetooth shadows. It answers
 * the requests as the plug's protocol says, notifies each change of its switch, and its switch
 * powers the phone's charger when the phone hangs on it.
 */
class MokoPlug {

    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;
    final List<byte[]> requests = new ArrayList<>();
    boolean on;
    /**
     * Starts at a value other than 1, so reading 1 after a connection shows that the phone's 0x04
     * write arrived.
     */
    byte powerOnState = 2;
    /** Whether the phone's charger hangs on this plug. */
    boolean feedsPhone = true;

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    MokoPlug(Application app, String mac, String name, boolean on) {
        this.app = app;
        this.on = on;
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        // Every connectGatt call on this device runs serve, which gives the new connection its
        // plug service.
        shadow.setGattConnectionInterceptor(this::serve);
    }

    private void serve(BluetoothGatt newGatt) {
        // A new connection replaces the old one, so send, connect and disconnect always act on the
        // latest gatt.
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(READ));
        service.addCharacteristic(characteristic(WRITE));
        notify = characteristic(NOTIFY);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        // Notification is allowed on every characteristic, so enabling it on any of them succeeds
        // under the shadow.
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadow.allowCharacteristicNotification(c);
        }
    }

    private BluetoothGattCharacteristic characteristic(final UUID uuid) {
        // All three can notify, but only the read and write characteristics accept writes.
        int props = BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | (uuid.equals(NOTIFY) ? 0 : BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                boolean set = super.setValue(value);
                // Every value set on the read or write characteristic is taken as a request from
                // the phone. The clone keeps the recorded request from changing if the caller
                // reuses its array. A null value is not recorded.
                if (!uuid.equals(NOTIFY) && value != null) {
                    receive(uuid, value.clone());
                }
                return set;
            }
        };
        // Gives each characteristic the descriptor that enabling notifications writes to.
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** A request from the phone; the answer comes a moment later as a notification. */
    private void receive(UUID to, byte[] request) {
        requests.add(request);
        // A request must have at least two bytes, or this line throws.
        byte cmd = request[1];
        if (to.equals(READ) && request[0] == (byte) 0xb0) {
            // Command 0x03 reads the switch (1 on, 0 off). Any other read command is answered with
            // powerOnState.
            byte value = cmd == 0x03 ? (byte) (on ? 1 : 0) : powerOnState;
            answer((byte) 0xb1, cmd, value);
        } else if (to.equals(WRITE) && request[0] == (byte) 0xb2 && request.length == 4) {
            if (cmd == 0x03) {
                on = request[3] != 0;
                powerPhone();
            } else if (cmd == 0x04) {
                powerOnState = request[3];
            }
            // The 0xb3 acknowledgement comes first, then for a switch change the same 0xb4 frame
            // the button sends. Both are posted in this order, so they arrive in this order.
            answer((byte) 0xb3, cmd, (byte) 0);
            if (cmd == 0x03) {
                answer((byte) 0xb4, (byte) 0x01, (byte) (on ? 1 : 0));
            }
        }
    }

    private void answer(byte type, byte cmd, byte value) {
        final byte[] frame = {type, cmd, 1, value};
        // The answer is posted rather than sent, so it reaches the phone only after the write call
        // has returned and the test runs the main looper.
        main.post(() -> send(frame));
    }

    /** The plug sends a frame on its notify characteristic. */
    void send(byte[] frame) {
        // This calls the app's callback on the calling thread. It needs a connection made through
        // serve, because gatt is null before one.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
    }

    /** The button on the plug switches it by hand; the plug tells the phone. */
    void pressButton() {
        on = !on;
        powerPhone();
        // Sent at once, not posted, unlike the answers to requests.
        send(new byte[] {(byte) 0xb4, 0x01, 1, (byte) (on ? 1 : 0)});
    }

    /** The plug is in range and takes the connection. */
    void connect() {
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** The plug goes out of range. */
    void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    boolean connecting() {
        // True once the app has asked to connect, before the link is up.
        return gatt != null;
    }

    private void powerPhone() {
        if (feedsPhone) {
            charger(app, on);
        }
    }

    /** The phone's battery state as Android keeps it: the sticky ACTION_BATTERY_CHANGED. */
    @SuppressWarnings("deprecation")
    static void charger(Application app, boolean charging) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        // The broadcast is sticky, so a later read of the battery state gets the latest value.
        // Each call replaces the previous one.
        app.sendStickyBroadcast(battery);
    }
}
