/*
 * Robolectric tests that drive the Bluetooth plug-in through WebFront, the same way the web front
 * calls it, against a simulated TSDmini (TsdMiniDevice), a shadowed local-only hotspot and a local
 * TsdMiniUpdateServer. setUp resets the static hotspot shadow and ToastManager state, grants the
 * Bluetooth rights and builds a fresh device and WebFront. Each test then opens a connection and
 * pumps the main looper with until() or run() while it checks callback results and the device's
 * writes. tearDown stops the server, closes the plug-in's TSDmini, lets queued toasts run out and
 * destroys the activity. Uploads run on Cordova's thread pool, so uploadDone() compares the pool's
 * active count with a snapshot taken before the transfer starts.
 */
package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import at.nortatix.tsdmini.TsdMiniUpdateServer;
import at.norvatix.utils.NoShell;
import at.norvatix.utils.ToastManager;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The TSDmini (device 12) over BLE, its Wi-Fi hotspot and the firmware upload, through the plug-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HotspotShadow.class)
public class TstMiniTest {

    private static final String NAME = "TSDMINI100123";
    private static final String MAC = "F0:12:34:56:78:9A";
    /**
     * Compared with PluginResult.getStatus(), which gives the status as an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();

    @Rule
    public final NoShell noShell = new NoShell();

    private final Application app = RuntimeEnvironment.getApplication();
    private WebFront front;
    private TsdMiniDevice tsd;
    private WebFront.Calls conn;
    /**
     * Only the upload tests start this server, but tearDown stops it after every test.
     */
    private final TsdMiniUpdateServer updateServer = new TsdMiniUpdateServer();

    @Before
    public void setUp() throws Exception {
        // The hotspot shadow's started and stopped counters and its failReason are static, so they
        // would outlive a test; the later assertions such as started == 1 count only this test's
        // calls.
        HotspotShadow.reset();
        // a toast chain left running by an earlier test (its timer lost with the looper) would hold
        // this test's toasts in ToastManager's queue
        Field toasts = ToastManager.class.getDeclaredField("instance");
        toasts.setAccessible(true);
        // Clearing the static field keeps this test from reusing the earlier singleton.
        toasts.set(null, null);
        // Robolectric denies runtime permissions until they are granted, and the plug-in both
        // scans and connects.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tsd = new TsdMiniDevice(app, MAC, NAME);
        front = new WebFront();
    }

    @After
    public void tearDown() throws Exception {
        updateServer.stop();
        Field f = BluetoothDevicePlugin.class.getDeclaredField("tstmini");
        f.setAccessible(true);
        // The plug-in keeps its TSDmini in a private field, read here by reflection; it stays null
        // when a test never opened a connection to one.
        TstMini tstMini = (TstMini) f.get(front.plugin("BluetoothDevicePlugin"));
        if (tstMini != null)
            tstMini.close();
        // lets queued toasts run out, so the next test finds ToastManager idle
        run(60);
        // Destroys the activity together with its plug-ins, so no handler of this test keeps
        // running into the next one.
        front.controller.pause().stop().destroy();
    }

    /** openConnection as the web front sends it for device 12; waits until the TSDmini is ready. */
    private void connect(int config) throws Exception {
        // Device 12 is the TST_MINI ordinal; a config of 1 puts the device in config mode, where
        // the hotspot is opened at connect.
        JSONObject arg = new JSONObject().put("name", NAME).put("mac", MAC).put("pin", 0)
                .put("device", BluetoothDevicePlugin.eDevType.TST_MINI.ordinal()).put("reenableTmo", 0)
                .put("config", config);
        conn = front.exec("BluetoothDevicePlugin", "openConnection", arg);
        // lastWrite gives null until the plug-in has written the authorisation to characteristic
        // 1a03, which it does once the device is ready.
        until(() -> tsd.lastWrite("1a03") != null);
    }

    /** The main looper (Nordic's and the plug-in's handler) runs until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Real time limit of 10 s; if the condition never holds, the final assertTrue fails the
        // test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs only tasks that are due now; the short sleep lets worker threads
            // (Cordova's pool, Nordic's real-time waits) move on between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void run(long seconds) {
        // Advances the looper's fake clock, so delayed messages such as the 3 s reconnect or the
        // 10 s hotspot restart fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The text of the newest toast (ToastManager shows a view with one text). */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView());
    }

    /**
     * Depth-first search that returns the first TextView's text found in the tree, or null when
     * there is none.
     */
    private static String text(android.view.View view) {
        if (view instanceof android.widget.TextView)
            return ((android.widget.TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String found = text(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static JSONObject json(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    private static JSONObject arg(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Keys and values alternate, so arg("type", 12) gives {"type":12}; an odd count fails with
        // an index error on the last key.
        for (int i = 0; i < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void connectsReportsStateAndDeviceDataAndAnswersTheAuthorisation() throws Exception {
        // The same request as connect(), but without config and without waiting, so the first
        // status before the connection is seen.
        JSONObject arg = new JSONObject().put("name", NAME).put("mac", MAC).put("pin", 0)
                .put("device", BluetoothDevicePlugin.eDevType.TST_MINI.ordinal()).put("reenableTmo", 0);
        conn = front.exec("BluetoothDevicePlugin", "openConnection", arg);
        WebFront.Calls periph = front.exec("BluetoothDevicePlugin", "INITPERIPHDATACB", arg("type", 12));
        // The first answer carries STATUS 4, the same value reported later when the device leaves;
        // 3 follows once it is connected.
        assertEquals(4, json(conn.results.get(0)).getInt("STATUS"));
        until(() -> periph.count() > 0);
        JSONObject c = json(conn.last());
        assertEquals(3, c.getInt("STATUS"));
        assertEquals(MAC, c.getString("MAC"));
        assertEquals(NAME, c.getString("FULLNAME"));

        JSONArray data = new JSONArray(periph.last().getStrMessage());
        // Entry 1 of the peripheral data is the TSDmini; its serial is the name's digits after
        // "TSDMINI".
        JSONObject mini = data.getJSONObject(1);
        assertEquals(smartHubX.eDevDataType.TSD_MINI.ordinal(), mini.getInt("TYPE"));
        assertEquals("100123", mini.getString("SERIAL_NBR"));
        assertEquals("2.0.17", mini.getString("APPL_VERSION"));
        assertEquals(0, mini.getInt("CONFIG_MODE"));
        JSONObject auth = new JSONObject(tsd.lastWrite("1a03"));
        assertEquals("2.0.17", auth.getString("version"));
        assertEquals("100123", auth.getString("answerBack"));
        assertEquals("4.4.10", auth.getString("AppVersion"));
        assertEquals("false", auth.getString("ShiftEnd"));

        // the taximeter is free (IO status read at connect); a notification says occupied
        WebFront.Calls state = front.exec("BluetoothDevicePlugin", "INITTAXSTATUS");
        assertEquals("FREE", json(state.last()).getString("STATE"));
        // INITTAXSTATUS answered once at once, so the notification's answer is the second result.
        tsd.notify(TsdMiniDevice.IO, "01010000");
        until(() -> state.count() == 2);
        assertEquals("OCCUPIED", json(state.last()).getString("STATE"));

        // out of range: reported, and connected again 3 s later
        tsd.leave();
        until(() -> statusIs(4));
        // The reconnect is a delayed message, so it needs the fake clock moved on by 3 s before it
        // can be awaited.
        run(3);
        until(() -> statusIs(3));
    }

    @Test
    public void emergencyStateIsReportedAndSetThroughTheIoStatus() throws Exception {
        connect(0);
        WebFront.Calls emergency = front.exec("BluetoothDevicePlugin", "INITEMERGENCYSTATUS");
        assertEquals(0, json(emergency.last()).getInt("STATE"));

        WebFront.Calls set = front.exec("BluetoothDevicePlugin", "SETHUBEMERGENCYSTATE", arg("state", 1));
        assertEquals(OK, set.last().getStatus());
        until(() -> emergency.count() == 2);
        // The emergency request is carried out as a write of the IO status to the device.
        assertEquals("00000000", tsd.io);
        assertEquals(1, json(emergency.last()).getInt("STATE"));

        // the alarm is ended on the device
        tsd.notify(TsdMiniDevice.IO, "00010000");
        until(() -> emergency.count() == 3);
        assertEquals(0, json(emergency.last()).getInt("STATE"));
    }

    /** A trip record as the TSDmini sends it: 21 bytes in hex and their XOR. */
    private static String fds(String body) {
        // XOR over every byte of the hex body; for example fds("0102") gives "0102" followed by
        // "03".
        int x = 0;
        for (int i = 0; i < body.length(); i += 2)
            x ^= Integer.parseInt(body.substring(i, i + 2), 16);
        return body + String.format("%02X", x);
    }

    // trip 7, 08:15 at km 4660 to 08:47 at km 4686, bonus 50, price 1234, euro and all-inclusive
    private static final String TRIP = "040B" + "07" + "080F" + "001234" + "082F" + "00124E" + "000000" + "0032" + "04D2" + "C0";

    @Test
    public void tripDataFromANotificationIsReturnedAndClearedOnTheDevice() throws Exception {
        connect(0);
        WebFront.Calls trip = front.exec("BluetoothDevicePlugin", "INITTAXTRIPDATA");
        tsd.notify(TsdMiniDevice.TRIP, fds(TRIP));
        until(() -> trip.count() == 1);
        JSONObject t = json(trip.last());
        assertEquals("7", t.getString("ID"));
        assertEquals("0815", t.getString("DRIVESTARTTIME"));
        assertEquals("0847", t.getString("DRIVEENDTIME"));
        assertEquals("26", t.getString("DRIVEKM"));
        assertEquals("50", t.getString("BONUS"));
        assertEquals("1234", t.getString("PRICE"));
        assertEquals("1", t.getString("EURO"));
        assertEquals("1", t.getString("ALLINCLUSIVE"));
        assertEquals("0", t.getString("CREDITDRIVE"));
        assertEquals("0", t.getString("SEATCONTACT"));
        // The plug-in clears the trip on the device by writing an empty value to 1a01.
        until(() -> "".equals(tsd.lastWrite("1a01")));
    }

    @Test
    public void tripDataWithABadChecksumOrHeadIsDroppedAndReported() throws Exception {
        connect(0);
        WebFront.Calls debug = front.exec("FahrerappUtils", "INIT_SEND_SRV_DEBUGMSG");
        WebFront.Calls trip = front.exec("BluetoothDevicePlugin", "INITTAXTRIPDATA");
        String good = fds(TRIP);
        // Keeps the 21 bytes and swaps the checksum byte for one that surely differs from the
        // correct one.
        String badSum = good.substring(0, 42) + (good.endsWith("00") ? "01" : "00");
        // Head 050B in place of 040B, with a matching checksum, so only the head is wrong.
        String badHead = fds("050B" + TRIP.substring(4));
        // The third record is the 21 bytes without any checksum.
        for (String bad : new String[] {badSum, badHead, good.substring(0, 42)}) {
            int known = debug.count();
            tsd.notify(TsdMiniDevice.TRIP, bad);
            // Each rejection arrives as a server debug message, so the wait is for one result past
            // the count seen before.
            until(() -> debug.count() > known);
            assertEquals("TSDmini: Received invalid FDS: " + bad, debug.last().getStrMessage());
        }
        // After a further second none of the three records has reached the trip callback.
        run(1);
        assertEquals(0, trip.count());
    }

    @Test
    public void shiftEndSendsTheAuthorisationWithShiftEnd() throws Exception {
        connect(0);
        // The shift end is answered at once with an empty object; the authorisation with ShiftEnd
        // "true" is written afterwards.
        WebFront.Calls stop = front.exec("BluetoothDevicePlugin", "TAXMTR_STOP_SHIFT", arg());
        assertEquals(OK, stop.last().getStatus());
        assertEquals("{}", stop.last().getStrMessage());
        until(() -> tsd.lastWrite("1a03").contains("\"ShiftEnd\":\"true\""));
        JSONObject auth = new JSONObject(tsd.lastWrite("1a03"));
        assertEquals("100123", auth.getString("answerBack"));
        assertEquals("2.0.17", auth.getString("version"));
    }

    private File firmware(byte[] image) throws Exception {
        // The server's recorded file name is checked against this name.
        File f = new File(app.getFilesDir(), "tsdmini_2_1_0.bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(image);
        }
        return f;
    }

    /** A loopback port where nothing listens. */
    private static String deadAddress() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed when the try ends, so
        // connections to the port are refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return "127.0.0.1:" + s.getLocalPort();
        }
    }

    @Test
    public void firmwareGoesOverTheHotspotAndIsUploadedAgainAfterAFailedTry() throws Exception {
        updateServer.start();
        byte[] image = new byte[2500];
        // A varying pattern (i * 7 cut to a byte) so that the byte-for-byte comparison of the
        // uploaded image means something.
        for (int i = 0; i < image.length; i++)
            image[i] = (byte) (i * 7);
        File file = firmware(image);
        // the device's web server is not up at its first join of the hotspot
        String dead = deadAddress();
        // While the device has been handed one network, it reports the dead address; after the
        // second join it reports the live server.
        tsd.address = () -> tsd.wifis.size() == 1 ? dead : updateServer.address();
        connect(0);
        WebFront.Calls status = front.exec("BluetoothDevicePlugin", "FT_INIT_UPDATE_STATUS_CB");
        // Snapshot of the pool tasks other plug-ins already keep running, taken before the upload
        // adds its own.
        poolBusy = pool().getActiveCount();
        WebFront.Calls ft = front.exec("BluetoothDevicePlugin", "FT_START_TRANSFER",
                arg("path", file.getAbsolutePath(), "type", 1));

        until(() -> tsd.wifis.size() == 1);
        JSONObject wifi = tsd.wifis.get(0);
        assertEquals("tsdMiniHost", wifi.getString("host"));
        assertTrue(wifi.getString("ssid").contains(HotspotShadow.SSID));
        assertEquals(HotspotShadow.PASS, wifi.getString("pwd"));

        // first try fails: hotspot off, Bluetooth reconnected after 3 s, hotspot on again after 10 s
        until(() -> HotspotShadow.stopped == 1 && uploadDone());
        until(() -> "TSDmini Update: 1. attempt failed! Retry...".equals(toast()));
        assertEquals(0, ft.count());
        run(3);
        // connected again and authorised (Nordic's own waits run in real time)
        until(() -> tsd.connects == 2 && tsd.writesTo("1a03") == 2);
        run(7);
        until(() -> ft.count() == 1);
        assertEquals(2, HotspotShadow.started);
        assertEquals(2, tsd.wifis.size());
        // The transfer answers once, after the second try, with TYPE 0; the status list's entry 1
        // shows STATUS 2 for type 1.
        assertEquals(0, json(ft.last()).getInt("TYPE"));
        assertEquals(1, updateServer.images().size());
        assertEquals("tsdmini_2_1_0.bin", updateServer.images().get(0).fileName);
        assertTrue(java.util.Arrays.equals(image, updateServer.images().get(0).image));
        JSONArray upd = new JSONArray(status.last().getStrMessage());
        assertEquals(2, upd.getJSONObject(1).getInt("STATUS"));
        assertEquals(1, upd.getJSONObject(1).getInt("TYPE"));
    }

    @Test
    public void refusedUploadInConfigModeIsRetriedTwiceThenGivenUp() throws Exception {
        updateServer.start();
        File file = firmware(new byte[0]);
        tsd.address = updateServer::address;
        // in config mode the hotspot is opened at connect and its network handed over at once
        connect(1);
        // In config mode the hotspot is already started at connect, and the transfer reuses it
        // instead of starting it again.
        assertEquals(1, HotspotShadow.started);
        poolBusy = pool().getActiveCount();
        WebFront.Calls ft = front.exec("BluetoothDevicePlugin", "FT_START_TRANSFER",
                arg("path", file.getAbsolutePath(), "type", 1));
        until(() -> tsd.wifis.size() == 1);
        assertEquals(1, HotspotShadow.started);
        // Each round waits until the server has seen the attempt, the hotspot has been stopped and
        // the upload task has ended, then lets the reconnect (3 s) and the restart (7 s more)
        // fire.
        for (int attempt = 1; attempt <= 3; attempt++) {
            final int a = attempt;
            until(() -> updateServer.requests() == a && HotspotShadow.stopped == a && uploadDone());
            run(3);
            until(() -> tsd.writesTo("1a03") == a + 1);
            run(7);
        }
        // After the third refusal there is no restart; 20 s more let the failure run through to
        // its toast and error result.
        run(20);
        until(() -> "TSDmini Update failed!".equals(toast()));
        assertEquals(3, updateServer.requests());
        // One start at connect plus restarts after the first two attempts gives 3.
        assertEquals(3, HotspotShadow.started);
        assertEquals(1, ft.count());
        assertEquals(PluginResult.Status.ERROR.ordinal(), ft.last().getStatus());
        assertTrue(updateServer.images().isEmpty());
    }

    @Test
    public void hotspotThatFailsToStartFailsTheTransfer() throws Exception {
        // With a failure reason set, starting the hotspot fails, so no network is handed to the
        // device and the transfer answers ERROR.
        HotspotShadow.failReason = android.net.wifi.WifiManager.LocalOnlyHotspotCallback.ERROR_INCOMPATIBLE_MODE;
        connect(0);
        WebFront.Calls ft = front.exec("BluetoothDevicePlugin", "FT_START_TRANSFER",
                arg("path", firmware(new byte[0]).getAbsolutePath(), "type", 1));
        until(() -> ft.count() == 1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), ft.last().getStatus());
        assertEquals(0, tsd.wifis.size());
    }

    private java.util.concurrent.ThreadPoolExecutor pool() {
        // Cordova's pool is used as a ThreadPoolExecutor only to read its active task count.
        return (java.util.concurrent.ThreadPoolExecutor) front.plugin("BluetoothDevicePlugin").cordova.getThreadPool();
    }

    /** Tasks that other plug-ins keep running on Cordova's thread pool before an upload starts. */
    private int poolBusy;

    /** The upload (and its retry scheduling) runs on Cordova's thread pool: true when it has ended. */
    private boolean uploadDone() {
        // getActiveCount is only an estimate, so this is polled through until() instead of being
        // checked once.
        return pool().getActiveCount() == poolBusy;
    }

    private boolean statusIs(int status) {
        try {
            // Before the first result conn.last() may be missing or not JSON; any such failure
            // counts as not yet.
            return json(conn.last()).getInt("STATUS") == status;
        } catch (Exception e) {
            return false;
        }
    }

}
