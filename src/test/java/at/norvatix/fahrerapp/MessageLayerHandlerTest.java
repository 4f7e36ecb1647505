/*
 * Tests for the MessageLayer plugin against local DispatchServer instances on 127.0.0.1. Each test
 * calls initMessageLayer with host and port lists and timing settings, then keeps the returned
 * Calls object. That object collects the layer's events, which arrive as JSON with a "res" field,
 * and server message bodies, which arrive as plain strings. Tests act on the servers (deliver,
 * lose acks, stay silent) or on device shadows (screen, SIM, Wi-Fi, airplane mode), then wait for
 * the expected events under deadlines. The plugin is destroyed and every server closed after each
 * test.
 */
package at.norvatix.fahrerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.norvatix.dispatchserver.DispatchServer;
import at.norvatix.fahrerapp.messagelayer.MessageLayerProperties;
import at.torvivan.fahrerapp.WebFront;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MessageLayerHandlerTest {

    /**
     * This body starts the activity and wakes the screen. The same text with X in place of U is
     * only passed to the page.
     */
    private static final String ORDER_HEADER = "{7AB12345U0001\r";

    /**
     * A fresh WebFront is made in setUp for each test.
     */
    private WebFront front;
    /**
     * Every server made through server() is listed here so tearDown closes all of them.
     */
    private final List<DispatchServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        front = new WebFront();
    }

    @After
    public void tearDown() {
        // The plugin's onDestroy runs first, then each server is closed; JUnit runs this whether
        // or not the test passed.
        front.plugin("MessageLayer").onDestroy();
        for (DispatchServer server : servers) {
            server.close();
        }
    }

    private DispatchServer server() throws Exception {
        DispatchServer server = new DispatchServer();
        servers.add(server);
        return server;
    }

    /** initMessageLayer([hosts, ports, stationId, pingSec, pingRetryMax, sendRetrySec, sendRetryMax]). */
    private WebFront.Calls init(String pingSec, String pingRetryMax, String sendRetrySec, String sendRetryMax,
                                DispatchServer... to) throws Exception {
        // hosts and ports are parallel arrays: entry i of each names the i-th server, in the order
        // given. The switch test shows this is the order in which the layer tries them.
        JSONArray hosts = new JSONArray();
        JSONArray ports = new JSONArray();
        for (DispatchServer server : to) {
            hosts.put("127.0.0.1");
            ports.put(String.valueOf(server.getPort()));
        }
        // The station id is fixed at "42"; all seven arguments are passed as strings.
        JSONArray args = new JSONArray().put(hosts).put(ports).put("42").put(pingSec).put(pingRetryMax)
                .put(sendRetrySec).put(sendRetryMax);
        WebFront.Calls c = front.exec("MessageLayer", "initMessageLayer", args);
        // init must return true from execute and answer "-initmsg done" first. The same Calls
        // keeps collecting later layer events, which is why callers keep it.
        assertTrue(c.returned);
        assertEquals("-initmsg done", res(c.results.get(0)));
        return c;
    }

    private static String res(PluginResult r) throws Exception {
        // Layer events are JSON objects; this reads their "res" field, for example "-ping ack".
        return new JSONObject(r.getStrMessage()).getString("res");
    }

    /** The results with an OK string message, in order (layer events as their "res"). */
    private static List<String> texts(WebFront.Calls c) throws Exception {
        List<String> out = new ArrayList<>();
        // Results keep arriving while the test runs, so the list is copied before the walk. ERROR
        // results such as "-msg deleted" are left out.
        for (PluginResult r : new ArrayList<>(c.results)) {
            if (r.getStatus() == PluginResult.Status.OK.ordinal() && r.getStrMessage() != null) {
                String s = r.getStrMessage();
                out.add(s.startsWith("{\"res\"") ? res(r) : s);
            }
        }
        return out;
    }

    /** Waits until the callback has had a result with this text; returns its JSON (or null for a body). */
    private static JSONObject await(WebFront.Calls c, String text, long millis) throws Exception {
        // Polls until the deadline. Each pass scans all results for a JSON event whose "res"
        // equals text, or a plain body equal to text. Between passes, awaitMore waits up to 50 ms
        // for a result beyond the current count. An event returns its JSON, so callers can read
        // fields like "err". A body returns null. On timeout, the error lists what did arrive.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (PluginResult r : new ArrayList<>(c.results)) {
                String s = r.getStrMessage();
                if (s != null && s.startsWith("{\"res\"") && res(r).equals(text)) {
                    return new JSONObject(s);
                } else if (text.equals(s)) {
                    return null;
                }
            }
            c.awaitMore(c.count(), 50);
        }
        throw new AssertionError("no " + text + " in " + texts(c));
    }

    @Test
    public void messagesGoToTheDispatchServerAndBack() throws Exception {
        DispatchServer server = server();
        WebFront.Calls init = init("2", "3", "1", "3", server);
        front.exec("MessageLayer", "startPinging");
        await(init, "-ping ack", 10000);
        // The first ping shows protocol version 2, station 42, last received sequence -1 because
        // nothing has come from the server yet, and no data.
        DispatchServer.Packet ping = server.await("ping", 1, 2000).get(0);
        assertEquals(2, ping.version);
        assertEquals(42, ping.station);
        assertEquals(-1, ping.lastRecvSeq);
        assertTrue(ping.noData);

        // After sendMessage answers "", the "-login done" event and the server's inbox confirm the
        // message. It went out as sequence 1 in the same session as the ping.
        WebFront.Calls msg = front.exec("MessageLayer", "sendMessage", "hello");
        await(msg, "", 10000);
        await(init, "-login done", 2000);
        assertEquals("[hello]", server.inbox().toString());
        DispatchServer.Packet sent = server.await("msg", 1, 2000).get(0);
        assertEquals(1, sent.seq);
        assertEquals(ping.session, sent.session);

        // The delivered body reaches the init callback as a plain string, and the ack carries its
        // sequence as the last received sequence.
        int seq = server.deliver("Auftrag 7", 300, 5);
        await(init, "Auftrag 7", 10000);
        DispatchServer.Packet ack = server.await("ack", 1, 10000).get(0);
        assertEquals(seq, ack.lastRecvSeq);
        assertTrue(server.isAcknowledged(seq));

        // logout clears the static properties, so getMessageLayerProperties is null afterwards.
        front.exec("MessageLayer", "logout");
        assertNull(MessageLayerHandler.getMessageLayerProperties());
    }

    @Test
    public void serverMessageIsDeliveredOnceWhenItsAckIsLost() throws Exception {
        DispatchServer server = server();
        WebFront.Calls init = init("2", "3", "1", "3", server);
        front.exec("MessageLayer", "startPinging");
        await(init, "-ping ack", 10000);

        // The server drops the first ack and sends the message again, so two acks arrive, yet the
        // page sees the body once. The first and last index are equal; contains is also checked
        // because both indexes are -1 when the body is absent.
        server.loseAcks(1);
        int seq = server.deliver("Storno", 300, 5);
        assertEquals(2, server.await("ack", 2, 10000).size());
        assertTrue(server.isAcknowledged(seq));
        List<String> got = texts(init);
        assertEquals(got.indexOf("Storno"), got.lastIndexOf("Storno"));
        assertTrue(got.contains("Storno"));
    }

    @Test
    public void orderHeaderWakesTheScreenAndBringsTheAppForward() throws Exception {
        DispatchServer server = server();
        WebFront.Calls init = init("2", "3", "1", "3", server);
        front.exec("MessageLayer", "startPinging");
        await(init, "-ping ack", 10000);
        shadowOf(front.activity.getApplication()).clearNextStartedActivities();

        // This body reaches the page but starts no activity while the screen is on.
        server.deliver("{7AB12345X0001\r", 300, 5);
        await(init, "{7AB12345X0001\r", 10000);
        assertNull(shadowOf(front.activity.getApplication()).getNextStartedActivity());

        // With the screen off, ORDER_HEADER starts the WebFront activity and leaves a wake lock
        // held.
        shadowOf(front.activity.getSystemService(PowerManager.class)).setIsInteractive(false);
        server.deliver(ORDER_HEADER, 300, 5);
        await(init, ORDER_HEADER, 10000);
        Intent started = shadowOf(front.activity.getApplication()).getNextStartedActivity();
        assertEquals(front.activity.getComponentName(), started.getComponent());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void silentServerGivesConnectionErrorAndTheNextServerTakesOver() throws Exception {
        DispatchServer silent = server();
        silent.setSilent(true);
        DispatchServer live = server();
        // The err code follows the device state set up in each test: 1 here with airplane mode on,
        // 3 with no SIM and Wi-Fi off, 4 with only the SIM absent.
        Settings.Global.putInt(front.activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        final List<String> local = new ArrayList<>();
        // Records the actions of local broadcasts in order. LocalBroadcastManager delivers them
        // through the main looper, so the list is read only after idling it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("connection_lost");
        filter.addAction("connection_ok");
        LocalBroadcastManager.getInstance(front.activity.getApplicationContext()).registerReceiver(receiver, filter);

        // Pings every second with 2 retries; the silent server is listed first and the live one
        // second.
        WebFront.Calls init = init("1", "2", "1", "3", silent, live);
        front.exec("MessageLayer", "startPinging");
        assertEquals(1, await(init, "-connection error", 4000).getInt("err"));
        await(init, "-server switch", 1000);
        await(init, "-ping ack", 10000);
        List<String> events = texts(init);
        // "-connection ok" must come directly before "-ping ack" in the event list.
        assertEquals(events.indexOf("-ping ack") - 1, events.indexOf("-connection ok"));
        // Both servers received pings: the silent one first, then the live one after the switch.
        assertFalse(silent.await("ping", 1, 2000).isEmpty());
        assertFalse(live.await("ping", 1, 2000).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connection_lost, connection_ok]", local.toString());
    }

    @Test
    public void failingLastServerStopsTheSwitchingAndResetsTheLayer() throws Exception {
        DispatchServer silent = server();
        silent.setSilent(true);
        // With no SIM and Wi-Fi off the error is 3. With a single server there is nowhere to
        // switch, so only "-server switch stopped" appears.
        shadowOf(front.activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ((WifiManager) front.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        WebFront.Calls init = init("1", "2", "1", "3", silent);
        front.exec("MessageLayer", "startPinging");
        assertEquals(3, await(init, "-connection error", 15000).getInt("err"));
        await(init, "-server switch stopped", 10000);
        assertFalse(texts(init).contains("-server switch"));
        // The layer resets some time after that event, so the properties are polled for up to 5 s,
        // waking on new results, before the null check.
        long end = System.currentTimeMillis() + 5000;
        while (MessageLayerHandler.getMessageLayerProperties() != null && System.currentTimeMillis() < end) {
            init.awaitMore(init.count(), 50);
        }
        assertNull(MessageLayerHandler.getMessageLayerProperties());
    }

    @Test
    public void unacknowledgedMessageIsDroppedAfterItsRetries() throws Exception {
        DispatchServer silent = server();
        silent.setSilent(true);
        shadowOf(front.activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        // A send retry every second with a retry maximum of 1: the message goes out with transmit
        // count 1, then 2, and is then answered ERROR "-msg deleted".
        WebFront.Calls init = init("2", "3", "1", "1", silent);
        WebFront.Calls msg = front.exec("MessageLayer", "sendMessage", "verloren");
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for the last result to become ERROR; awaitMore returns early when a new
        // result comes.
        while (msg.last().getStatus() != PluginResult.Status.ERROR.ordinal() && System.currentTimeMillis() < end) {
            msg.awaitMore(msg.count(), 2000);
        }
        assertEquals(PluginResult.Status.ERROR.ordinal(), msg.last().getStatus());
        assertEquals("-msg deleted", msg.last().getStrMessage());
        assertEquals(4, await(init, "-connection error", 5000).getInt("err"));
        List<DispatchServer.Packet> tries = silent.await("msg", 2, 5000);
        assertEquals(1, tries.get(0).transmitCount);
        assertEquals(2, tries.get(1).transmitCount);
        assertEquals("verloren", tries.get(1).body);
    }

    @Test
    public void settingsFallBackToTheirDefaultsButPortAndStationMustBeNumbers() throws Exception {
        DispatchServer server = server();
        // Non-numeric timing values fall back to defaults: ping 5000 ms, 5 ping retries, send
        // retry 3000 ms, 20 send retries. The station id 42 is still parsed.
        init("x", "x", "x", "x", server);
        MessageLayerProperties p = MessageLayerHandler.getMessageLayerProperties();
        assertEquals(5000, p.pingInterval);
        assertEquals(5, p.pingRetryMax);
        assertEquals(3000, p.sendRetryInterval);
        assertEquals(20, p.sendRetryMax);
        assertEquals(42, p.nStationId);

        // Seconds are stored as milliseconds (7 gives 7000), and a send retry of 0 seconds becomes
        // 1000 ms.
        init("7", "2", "0", "4", server);
        p = MessageLayerHandler.getMessageLayerProperties();
        assertEquals(7000, p.pingInterval);
        assertEquals(1000, p.sendRetryInterval);

        // A non-numeric port makes execute return false, with no result at all.
        JSONArray bad = new JSONArray().put(new JSONArray().put("127.0.0.1")).put(new JSONArray().put("abc"))
                .put("42").put("2").put("3").put("1").put("3");
        WebFront.Calls c = front.exec("MessageLayer", "initMessageLayer", bad);
        assertFalse(c.returned);
        assertEquals(0, c.count());
    }

    @Test
    public void webViewWithoutLifeSignIsBroughtForward() throws Exception {
        // initCheckAlive keeps its callback open, so the watchdog can ask the page for life signs
        // on it.
        WebFront.Calls alive = front.exec("MessageLayer", "initCheckAlive");
        Object plugin = front.plugin("MessageLayer");
        // The watchdog task is a private inner class. Reflection builds it with the plugin as its
        // outer instance, so one tick can be run directly.
        Constructor<?> task = Class.forName(MessageLayerHandler.class.getName() + "$CheckAliveTimerTask")
                .getDeclaredConstructor(MessageLayerHandler.class);
        task.setAccessible(true);
        shadowOf(front.activity.getApplication()).clearNextStartedActivities();

        // the 30 s tick of the watchdog timer, run at once
        ((Runnable) task.newInstance(plugin)).run();
        // A tick asks the page with "-requestLifeSign". When stillAlive answers, nothing is
        // started even after 6 s of looper time.
        assertEquals("-requestLifeSign", alive.last().getStrMessage());
        front.exec("MessageLayer", "stillAlive");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(front.activity.getApplication()).getNextStartedActivity());

        ((Runnable) task.newInstance(plugin)).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(front.activity.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(front.activity.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(front.activity.getComponentName(), started.getComponent());
    }
}
