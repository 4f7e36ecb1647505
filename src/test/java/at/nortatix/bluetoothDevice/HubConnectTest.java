/*
 * Opens the link to the hub through the plug-in and follows the connection callback from first
 * status to shutdown: the connected status with name and MAC, the login frame the hub takes with a
 * check value recomputed here, the PARAM and DEVICEGET frames after it, a state query answered on
 * that same callback, and the suspend broadcast reported as a failed connection.
 */
package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.torvivan.fahrerapp.WebFront;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Connect to the hub and report the connection state. */
@RunWith(RobolectricTestRunner.class)
public class HubConnectTest {

    /**
     * A fresh rig per test, so each test starts with its own hub, socket and plug-in.
     */
    private HubRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HubRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void connectsLogsInAndReportsState() throws Exception {
        WebFront.Calls conn = rig.connect(0, null);
        JSONObject status = HubRig.json(conn.results.get(0));
        assertEquals(SppDevice.eConStat.CONNECT_OK.ordinal(), status.getInt("STATUS"));
        assertEquals(HubRig.NAME, status.getString("FULLNAME"));
        assertEquals(HubRig.MAC, status.getString("MAC"));

        // one second after connecting the hub gets the login with the check value it can recompute
        assertTrue(rig.hubGot("[ID:fms-BT-Plugin]", 10000));
        String login = rig.hub.received().stream().filter(p -> p.startsWith("[ID:")).findFirst().get();
        Matcher m = Pattern.compile("\\[TIME:(\\d+)\\],\\[CHK:([0-9a-f]+)\\]").matcher(login);
        assertTrue(login, m.find());
        // The check value is SHA-256 over the fixed prefix, the MAC and the TIME digits taken from
        // the frame; formatting with %064x keeps leading zeros, so the 64 lowercase hex digits
        // compare with the frame text.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(("fms512345" + HubRig.MAC + m.group(1)).getBytes());
        assertEquals(String.format("%064x", new BigInteger(1, hash)), m.group(2));
        assertTrue(rig.hubGot("PARAM[1:;2:", 5000));
        assertTrue(rig.hubGot("DEVICEGET", 5000));

        // the state is answered on the kept connection callback
        int known = conn.count();
        rig.front.exec("BluetoothDevicePlugin", "GETCONSTATE", new JSONObject());
        // Only a callback result newer than those counted before the query is taken as the answer.
        assertTrue(HubRig.await(() -> conn.count() > known, 5000));
        assertEquals(3, HubRig.json(conn.last()).getInt("STATUS"));

        // the app's "suspend" broadcast closes the link, which is reported as not connected
        int before = conn.count();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("btdev_suspend_connect"));
        assertTrue(HubRig.await(() -> conn.count() > before, 5000));
        assertEquals(SppDevice.eConStat.CONNECT_FAILED.ordinal(), HubRig.json(conn.last()).getInt("STATUS"));
    }
}
