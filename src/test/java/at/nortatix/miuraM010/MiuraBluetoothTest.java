/*
 * Drives the plugin's Bluetooth actions through MiuraFront against Robolectric's adapter and
 * device shadows. The cases are a status check before and after a scan that bonds the reader found
 * by name, a pairing that fails, a bonded reader with a longer serial, and a reader that never
 * accepts the link. Each test sends the system broadcasts itself (ACTION_FOUND,
 * ACTION_BOND_STATE_CHANGED), and MiuraFront's waits run the main looper so the plugin's receivers
 * handle them. Results of one call are read by index, so later waits start past the results
 * already checked.
 */
package at.nortatix.miuraM010;

import static at.nortatix.miuraM010.MiuraFront.STATUS_CHK;
import static at.nortatix.miuraM010.MiuraFront.await;
import static at.nortatix.miuraM010.MiuraFront.awaitType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth scan, pairing and the status check of the paired reader, with Robolectric's Bluetooth
 * shadows. No provider is set up here, so a reader that connects ends in the card read's
 * configuration error.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuraBluetoothTest {

    /**
     * The name the plugin is asked for; in the scan test only the device carrying it ends up
     * bonded.
     */
    private static final String READER = "Miura 123456";

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private MiuraFront miura;

    @Before
    public void setUp() {
        // The status check runs only while the device is charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Robolectric's default adapter; its shadow holds the bonded-device set that the later
        // tests fill.
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A new front end per test, so no call results carry over between tests.
        miura = new MiuraFront();
    }

    /**
     * Makes a shadow-backed remote device for the address and names it, since the plugin tells
     * devices apart by name.
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void scanPairsTheReaderFoundAndChecksIt() throws Exception {
        // Collects the actions of app-local broadcasts; starting the scan must send exactly this
        // one.
        List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("btdev_suspend_connect"));
        // No reader is paired yet.
        WebFront.Calls status = miura.exec("ppInitStatusCheck", new JSONObject().put("name", READER));
        // Result 0 of the check; with no bonded device of that name it is PP_NOT_PAIRED, echoing
        // the asked name in DEVICENAME.
        JSONObject check = awaitType(status, 0, STATUS_CHK, 3000);
        assertEquals(StatusCheck.ppStatus.PP_NOT_PAIRED.ordinal(), check.getInt("ERRNR"));
        assertEquals(READER, check.getString("DEVICENAME"));

        // The scan call stays open and is answered only when the bond comes in.
        WebFront.Calls scan = miura.exec("ppStartBtScan", new JSONObject().put("name", READER));
        // Lets the looper handle the start before discovery and the local broadcast are checked.
        MiuraFront.run(50);
        assertTrue(adapter.isDiscovering());
        assertEquals(Collections.singletonList("btdev_suspend_connect"), local);

        BluetoothDevice other = device("00:11:22:33:44:01", "Printer 77");
        BluetoothDevice reader = device("00:11:22:33:44:02", READER);
        // Both devices could bond, so the printer staying BOND_NONE after the run shows that only
        // the device whose name matches was asked to bond.
        shadowOf(other).setCreatedBond(true);
        shadowOf(reader).setCreatedBond(true);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        MiuraFront.run(100);
        assertEquals(BluetoothDevice.BOND_NONE, other.getBondState());
        assertEquals(BluetoothDevice.BOND_BONDED, reader.getBondState());

        // The system reports the new bond; the scan is answered and the reader is checked.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        // The bond broadcast gives the scan its first result, OK.
        PluginResult paired = await(scan, 0, 2000);
        assertEquals(PluginResult.Status.OK.ordinal(), paired.getStatus());
        // Index 1, because result 0 was PP_NOT_PAIRED: the new bond starts a second check, which
        // ends in PP_CONFIG_ERR without a provider.
        check = awaitType(status, 1, STATUS_CHK, 5000);
        assertEquals(StatusCheck.ppStatus.PP_CONFIG_ERR.ordinal(), check.getInt("ERRNR"));

        // Answered at once: last() is read without running the looper.
        WebFront.Calls stop = miura.exec("ppStopBtScan", null);
        assertEquals(PluginResult.Status.OK.ordinal(), stop.last().getStatus());
    }

    @Test
    public void failedPairingAnswersTheScanWithAnError() throws Exception {
        WebFront.Calls scan = miura.exec("ppStartBtScan", new JSONObject().put("name", READER));
        BluetoothDevice reader = device("00:11:22:33:44:02", READER);

        // A bond falling from BONDING back to NONE is a failed pairing; await drives the looper,
        // so no run is needed before it.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));

        assertEquals(PluginResult.Status.ERROR.ordinal(), await(scan, 0, 2000).getStatus());
    }

    @Test
    public void statusCheckFindsAReaderWithASerialOfMoreThanSixDigits() throws Exception {
        BluetoothDevice reader = device("00:11:22:33:44:02", "Miura 0123456789");
        // Already bonded, so no scan is needed; reaching PP_CONFIG_ERR rather than PP_NOT_PAIRED
        // shows the ten-digit serial matched.
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));

        WebFront.Calls status = miura.exec("ppInitStatusCheck", new JSONObject().put("name", "Miura 0123456789"));
        JSONObject check = awaitType(status, 0, STATUS_CHK, 5000);
        assertEquals(StatusCheck.ppStatus.PP_CONFIG_ERR.ordinal(), check.getInt("ERRNR"));
    }

    @Test
    public void statusCheckGivesUpOnAnUnreachableReader() throws Exception {
        BluetoothDevice reader = device("00:11:22:33:44:02", READER);
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        // The reader never accepts the link: the check gives up after its 10 s.
        shadowOf(reader.createRfcommSocketToServiceRecord(UUID.randomUUID())).blockConnect();

        WebFront.Calls status = miura.exec("ppInitStatusCheck", new JSONObject().put("name", READER));
        // run(100) plus idleFor(9800) put the looper clock at 9.9 s, under the 10 s limit, so no
        // answer yet; the next 200 ms reach 10.1 s and the check answers.
        MiuraFront.run(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9800));
        assertEquals(0, status.count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        JSONObject check = awaitType(status, 0, STATUS_CHK, 3000);
        assertEquals(StatusCheck.ppStatus.PP_NOT_CONNECTED.ordinal(), check.getInt("ERRNR"));
    }
}
