/*
 * Robolectric tests that drive the smart-plug plugin through WebFront against scripted MokoPlug
 * devices. They cover the stored plug reported at startup, forgetting it on an app-data reset,
 * switching it by battery level, reporting a switch that charging does not follow, the usage
 * prompt, the repeating alarm and assigning a plug found by a scan. The tests share three things:
 * the "MokosmartPlugin" preferences, which are written before a front starts so the plugin reads
 * them; the main looper, which run, idle and until advance; and the fronts list, which tearDown
 * closes.
 */
package at.nortatix.mokosmartplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import at.torvivan.fahrerapp.R;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MokosmartPluginTest {

    /**
     * PluginResult.getStatus() returns an int, so results are compared with the enum's ordinal and
     * not with the enum itself.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();

    @Rule
    public final NoShell noShell = new NoShell();

    /**
     * Robolectric gives every test a fresh application, so preferences and sticky broadcasts
     * written here do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WebFront front;
    /**
     * Every front that startApp creates goes here so that tearDown can close it; tests that build
     * a front directly keep it in the front field instead.
     */
    private final java.util.List<WebFront> fronts = new java.util.ArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (front != null) {
            fronts.add(front);
        }
        for (WebFront f : fronts) {
            // the plugin leaves its plug connected (it has no onDestroy): the test ends the connection
            java.lang.reflect.Field plug = MokosmartPlugin.class.getDeclaredField("mokoSmartPlug");
            plug.setAccessible(true);
            // The plugin's manager field is null if the plugin never started a connection, and
            // closing is then skipped.
            Object manager = plug.get(f.plugin("MokosmartPlugin"));
            if (manager != null) {
                ((no.nordicsemi.android.ble.BleManager) manager).close();
            }
            // The activity is taken through pause, stop and destroy in Android's lifecycle order;
            // this follows the close above, so the connection is gone before the plugin is torn
            // down.
            f.controller.pause().stop().destroy();
        }
    }

    /**
     * The front joins fronts before the plugin loads, so tearDown reaches it even when a dialog
     * that the plugin shows on loading fails an assertion later.
     */
    private WebFront startApp() {
        WebFront f = new WebFront();
        fronts.add(f);
        f.plugin("MokosmartPlugin");
        return f;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MokosmartPlugin", Context.MODE_PRIVATE);
    }

    /**
     * Results carry their status as a JSON string; a message that is not JSON makes this throw and
     * fails the test.
     */
    private static JSONObject status(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    @Test
    public void statusCallbackGetsTheStoredPlugAtOnce() throws Exception {
        // With usage 1 and a stored mac and name, the first status comes at once with STATUS 0 and
        // PIN 0, and the callback is kept so that later changes reach it.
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
        // DELETE_APP_DATA is sent to a different plugin, yet it resets this one: usage becomes -1
        // and mac and name become empty strings.
        prefs().edit().putInt("usage", 0).putString("mac", "C4:7C:8D:6A:11:22").putString("name", "MK117").commit();
        front = new WebFront();
        WebFront.Calls c = front.exec("FahrerappUtils", "DELETE_APP_DATA");
        assertEquals(OK, c.last().getStatus());
        assertEquals(-1, prefs().getInt("usage", 0));
        assertEquals("", prefs().getString("mac", null));
        assertEquals("", prefs().getString("name", null));

        // Calling clearAppData directly returns without sending any result, so the callback count
        // stays 0.
        WebFront.Calls direct = front.exec("MokosmartPlugin", "clearAppData");
        assertTrue(direct.returned);
        assertEquals(0, direct.count());
    }

    private static final String MAC = "C4:7C:8D:6A:11:22";

    /** The Nokia 1.3 autobooker, the only phone that drives the plug, with its radios on. */
    private void nokia(int batteryPercent, boolean charging) {
        ShadowBuild.setManufacturer("HMD Global");
        ShadowBuild.setModel("Nokia 1.3");
        // Battery level and charging come from two separate sources, the BatteryManager capacity
        // property and the sticky broadcast, so both are set below.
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

    /**
     * Moves the looper's clock forward, running every delayed task that falls due, including the
     * plugin's timed checks and the plug's answers posted to the main handler.
     */
    private static void run(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Nordic's library waits on a timer of its own (real time): the looper runs until this holds. */
    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is five seconds of real time; the 10 ms sleep lets the real clock advance
        // between idles, and the final assert fails the test if the condition never held.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int lastStatus(WebFront.Calls c) throws Exception {
        return status(c.last()).getInt("STATUS");
    }

    /**
     * Takes ints so frames can be written as 0xb2 without casts; a frame must match in length and
     * every byte, so wrote(plug, 0xb0, 0x03, 0x00) matches only the three-byte read of the switch.
     */
    private static boolean wrote(MokoPlug plug, int... frame) {
        byte[] expected = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            expected[i] = (byte) frame[i];
        }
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
        MokoPlug plug = new MokoPlug(app, MAC, "MK117", true);
        front = new WebFront();
        WebFront.Calls status = front.exec("MokosmartPlugin", "initStatusCallback");
        run(1);
        // gatt is set only when the plugin opens a connection through the interceptor, so
        // connect() must come after this holds.
        assertTrue(plug.connecting());
        plug.connect();
        // the plug's state is read, its power-on state forced to "on"
        until(() -> wrote(plug, 0xb2, 0x04, 0x01, 0x01));
        // The reads of 0x04 and 0x03 come before the write; the write's fourth byte 0x01 is what
        // MokoPlug stores as powerOnState.
        assertTrue(wrote(plug, 0xb0, 0x04, 0x00));
        assertTrue(wrote(plug, 0xb0, 0x03, 0x00));
        assertTrue(wrote(plug, 0xb2, 0x04, 0x01, 0x01));
        assertEquals(1, plug.powerOnState);

        // 85 %, charging on the plug: it is switched off
        run(5);
        // At 85 % and charging, the plugin has written the switch off within five seconds, and the
        // status becomes 2.
        assertFalse(plug.on);
        assertEquals(2, lastStatus(status));

        // between the limits nothing changes
        battery(50);
        // The callback count is taken so that the 60 seconds at 50 % can be shown to send no
        // further result.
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
        // After a disconnection the status falls back to 0, the same value a stored but
        // unconnected plug reports at startup.
        run(1);
        assertEquals(0, lastStatus(status));
    }

    @Test
    public void switchAndChargingMismatchIsReportedUntilTheyAgreeAgain() throws Exception {
        prefs().edit().putInt("usage", 1).putString("mac", MAC).putString("name", "MK117").commit();
        nokia(50, true);
        MokoPlug plug = new MokoPlug(app, MAC, "MK117", true);
        front = new WebFront();
        WebFront.Calls status = front.exec("MokosmartPlugin", "initStatusCallback");
        run(1);
        plug.connect();
        until(() -> wrote(plug, 0xb2, 0x04, 0x01, 0x01));
        run(5);
        // At 50 % the switch is on and the phone is charging, so they agree and the status is 1.
        assertEquals(1, lastStatus(status));

        // the phone's cable is pulled from the plug: charging no longer follows the switch
        plug.feedsPhone = false;
        // With the switch still on but charging stopped, the status becomes 3, and the first
        // request after this point is a fresh read of the switch.
        MokoPlug.charger(app, false);
        int reads = plug.requests.size();
        run(60);
        assertEquals(3, lastStatus(status));
        assertArrayEquals(new byte[] {(byte) 0xb0, 0x03, 0x00}, plug.requests.get(reads));

        plug.feedsPhone = true;
        // Once charging follows the switch again, the status returns to 1 within a minute.
        MokoPlug.charger(app, true);
        run(60);
        assertEquals(1, lastStatus(status));

        // switched off by hand on the plug: its notification tells the phone, which switches it on at 20 %
        plug.pressButton();
        // The button has turned the switch off and sent notification b4 01 01 00; at 20 % the
        // plugin writes b2 03 01 01 to turn it back on.
        battery(20);
        run(60);
        assertTrue(plug.on);
        assertTrue(wrote(plug, 0xb2, 0x03, 0x01, 0x01));
        assertEquals(1, lastStatus(status));
    }

    @Test
    public void usagePromptIsAskedUntilAnsweredAndLeadsToTheAssignment() throws Exception {
        nokia(50, false);
        startApp();
        // Loading the plugin with no stored usage asks for GPS; the negative button stores usage
        // 0.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_grant_gps), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, prefs().getInt("usage", -1));

        // Clears the recorded dialogs so that the null check proves the second start asked
        // nothing.
        ShadowAlertDialog.reset();
        startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // after a reset of the app data it asks again; with GPS off it sends the driver to the settings
        prefs().edit().putInt("usage", -1).commit();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WebFront f = startApp();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_enable_gps), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The settings screen is started for a result; its request code is passed back to
        // onActivityResult below after GPS has been turned on, and that reopens the GPS question.
        ShadowActivity.IntentForResult settings = shadowOf(f.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        f.plugin("MokosmartPlugin").onActivityResult(settings.requestCode, android.app.Activity.RESULT_OK, null);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_grant_gps), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive answer stores usage 1; with no mac stored, the plugin goes straight on to
        // offer the assignment test.
        assertEquals(1, prefs().getInt("usage", -1));
        // no plug assigned yet: the assignment test is offered
        assertEquals(app.getString(R.string.txt_prepare_test),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void alarmReceiverAnswersTheRepeatingAlarm() throws Exception {
        front = new WebFront();
        ((MokosmartPlugin) front.plugin("MokosmartPlugin")).createAlert();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60000L, alarm.getIntervalMs());
        alarm.operation.send();
        idle();
        assertEquals("I'm running", ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The plug advertises with the manufacturer id 0x20FF; Android's scanner reports it. */
    private void advertise(MokoPlug plug) {
        byte[] adv = {0x02, 0x01, 0x06, 0x05, (byte) 0xff, (byte) 0xff, 0x20, 0x01, 0x02};
        // Android's ScanResult constructor takes the device, event type, primary and secondary
        // PHY, advertising SID, TX power, RSSI, periodic interval, parsed record and timestamp in
        // that order.
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(plug.device, 0x1b, 1, 0, 0xff,
                127, -60, 0, android.bluetooth.le.ScanRecord.parseFromBytes(adv), android.os.SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The callbacks are copied first, so the loop is unaffected if a callback stops or starts
        // a scan during onScanResult.
        for (android.bluetooth.le.ScanCallback c
                : new java.util.ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            c.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    @Test
    public void assignmentKeepsThePlugWhoseSwitchTheChargingFollows() throws Exception {
        // Usage 1 with no mac makes the plugin offer the assignment at startup; the positive
        // answer starts the scan.
        prefs().edit().putInt("usage", 1).commit();
        nokia(50, true);
        MokoPlug other = new MokoPlug(app, "C4:7C:8D:00:00:01", "MK117-A", true);
        // This plug's switch never changes the charging state, so it must fail the test.
        other.feedsPhone = false;
        MokoPlug mine = new MokoPlug(app, MAC, "MK117-B", true);
        startApp();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // a plug that does not feed the phone fails the test at the first toggle
        advertise(other);
        until(other::connecting);
        other.connect();
        until(() -> wrote(other, 0xb2, 0x04, 0x01, 0x01));
        run(3);
        // The first toggle is the write b2 03 01 00 (switch off); charging does not follow it, so
        // no mac is stored.
        assertTrue(wrote(other, 0xb2, 0x03, 0x01, 0x00));
        run(3);
        assertEquals("", prefs().getString("mac", ""));

        // the next plug seen is tested; the failed one is not tested again
        int tried = other.requests.size();
        advertise(other);
        advertise(mine);
        until(mine::connecting);
        mine.connect();
        until(() -> wrote(mine, 0xb2, 0x04, 0x01, 0x01));
        // Six steps of three seconds give the toggles on the second plug time to finish before its
        // mac and name are checked.
        for (int i = 0; i < 6; i++) {
            run(3);
        }
        assertEquals(tried, other.requests.size());
        assertEquals(MAC, prefs().getString("mac", ""));
        assertEquals("MK117-B", prefs().getString("name", ""));
    }
}
