package at.nortatix.mokosmartplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import java.time.Duration;

import at.norvatix.utils.NoShell;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MokosmartPluginTest {

    private static final int OK = PluginResult.Status.OK.ordinal();

    @Rule
    public final NoShell noShell = new NoShell();

    private final Application app = RuntimeEnvironment.getApplication();
    private WebFront front;

    @After
    public void tearDown() {
        if (front != null) {
            front.controller.pause().stop().destroy();
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MokosmartPlugin", Context.MODE_PRIVATE);
    }

    private static JSONObject status(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    @Test
    public void statusCallbackGetsTheStoredPlugAtOnce() throws Exception {
        prefs().edit().putInt("usage", 1).putString("mac", "C4:7C:8D:6A:11:22").putString("name", "MK117").commit();
        front = new WebFront();
        WebFront.Calls c = front.exec("MokosmartPlugin", "initStatusCallback");
        assertTrue(c.returned);
        PluginResult r = c.last();
        assertEquals(OK, r.getStatus());
        assertTrue(r.getKeepCallback());
        JSONObject s = status(r);
        assertEquals(0, s.getInt("STATUS"));
        assertEquals("MK117", s.getString("NAME"));
        assertEquals(0, s.getInt("PIN"));
        assertEquals("C4:7C:8D:6A:11:22", s.getString("MAC"));
        assertEquals("MK117", s.getString("FULLNAME"));
    }

    @Test
    public void deleteAppDataForgetsThePlug() throws Exception {
        prefs().edit().putInt("usage", 0).putString("mac", "C4:7C:8D:6A:11:22").putString("name", "MK117").commit();
        front = new WebFront();
        WebFront.Calls c = front.exec("FahrerappUtils", "DELETE_APP_DATA");
        assertEquals(OK, c.last().getStatus());
        assertEquals(-1, prefs().getInt("usage", 0));
        assertEquals("", prefs().getString("mac", null));
        assertEquals("", prefs().getString("name", null));

        WebFront.Calls direct = front.exec("MokosmartPlugin", "clearAppData");
        assertTrue(direct.returned);
        assertEquals(0, direct.count());
    }

    private static final String MAC = "C4:7C:8D:6A:11:22";

    /** The Nokia 1.3 autobooker, the only phone that drives the plug, with its radios on. */
    private void nokia(int batteryPercent, boolean charging) {
        ShadowBuild.setManufacturer("HMD Global");
        ShadowBuild.setModel("Nokia 1.3");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        battery(batteryPercent);
        MokoPlug.charger(app, charging);
    }

    private void battery(int percent) {
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    private static void run(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int lastStatus(WebFront.Calls c) throws Exception {
        return status(c.last()).getInt("STATUS");
    }

    private static boolean wrote(MokoPlug plug, int... frame) {
        byte[] expected = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            expected[i] = (byte) frame[i];
        }
        System.out.println("DBG wrote? " + plug.requests.size() + " " + System.identityHashCode(plug));
        for (byte[] r : plug.requests) {
            if (java.util.Arrays.equals(r, expected)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storedPlugIsConnectedAndKeepsTheBatteryBetweenItsLimits() throws Exception {
        prefs().edit().putInt("usage", 1).putString("mac", MAC).putString("name", "MK117").commit();
        nokia(85, true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MokoPlug plug = new MokoPlug(app, MAC, "MK117", true);
        front = new WebFront();
        WebFront.Calls status = front.exec("MokosmartPlugin", "initStatusCallback");
        System.out.println("DBG step run1");
        run(1);
        assertTrue(plug.connecting());
        System.out.println("DBG step connect");
        plug.connect();
        System.out.println("DBG step run2");
        run(2);
        System.out.println("DBG step ran2 " + Thread.currentThread().getName());
        // the plug's state is read, its power-on state forced to "on"
        assertTrue(wrote(plug, 0xb0, 0x04, 0x00));
        assertTrue(wrote(plug, 0xb0, 0x03, 0x00));
        assertTrue(wrote(plug, 0xb2, 0x04, 0x01, 0x01));
        assertEquals(1, plug.powerOnState);

        // 85 %, charging on the plug: it is switched off
        run(5);
        assertFalse(plug.on);
        assertEquals(2, lastStatus(status));

        // between the limits nothing changes
        battery(50);
        int known = status.count();
        run(60);
        assertFalse(plug.on);
        assertEquals(known, status.count());

        // 20 %: switched on again
        battery(20);
        run(60);
        assertTrue(plug.on);
        assertEquals(1, lastStatus(status));

        plug.disconnect();
        run(1);
        assertEquals(0, lastStatus(status));
    }
}
