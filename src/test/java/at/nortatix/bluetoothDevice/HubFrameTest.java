/*
 * Drives the frame layer between the plug-in and the SmartHub: the CRC routine against known
 * values, resending a frame the hub refuses, dropping a frame after unanswered tries while later
 * frames still get through, and rejecting a corrupted frame while joining a valid one that arrives
 * in two writes. The hub counts frames and refuses or ignores them on request; frames toward the
 * app are written straight into the socket's input feeder.
 */
package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.nortatix.hub.SmartHub;
import at.torvivan.fahrerapp.WebFront;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/** The hub link's frame layer: CRC, framing, ACK/NAK and retries. */
@RunWith(RobolectricTestRunner.class)
public class HubFrameTest {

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
    public void crc16IsTheCcittVariantOverTheBytes() {
        // 0x29B1 is the usual check value of the CRC-16/CCITT variant with start value 0xFFFF for
        // the digits 1 to 9; an empty input leaves the start value unchanged.
        assertEquals(0x29B1, CRC.crc16("123456789".getBytes()));
        assertEquals(0xFFFF, CRC.crc16(new byte[0]));
    }

    /** A NAK makes the app send the same frame again; the queue goes on once it is taken. */
    @Test
    public void refusedFrameIsSentAgain() throws Exception {
        rig.hub.refuseFrames(2);
        rig.connect(0, null);
        assertTrue(rig.hubGot("PARAM[1:", 10000));
        List<String> got = rig.hub.received();
        assertTrue(got.get(0), got.get(0).startsWith("[ID:fms-BT-Plugin]"));
        assertEquals(1, got.stream().filter(p -> p.startsWith("[ID:")).count());
        // Each of the two refused frames is sent again, so the hub sees at least two frames more
        // than the payloads it took, while the single [ID: payload shows the resend is not taken
        // twice.
        assertTrue(rig.hub.framesSeen() >= got.size() + 2);
    }

    /** Without any answer a frame is sent ten times, one second apart, then dropped. */
    @Test
    public void unansweredFrameIsDroppedAfterTenTries() throws Exception {
        rig.connect(0, null);
        WebFront.Calls periph = rig.front.exec("BluetoothDevicePlugin", "INITPERIPHDATACB", new JSONObject());
        assertTrue(HubRig.await(() -> periph.count() > 0, 20000));
        int seen = rig.hub.framesSeen();
        rig.hub.ignoreFrames(10);
        WebFront.Calls sleep = rig.front.exec("BluetoothDevicePlugin", "HUBPOWERDOWN", new JSONObject());
        // no ACK within 5 s: the sleep request fails
        assertTrue(HubRig.await(() -> sleep.count() > 0, 10000));
        assertEquals(1, HubRig.json(sleep.last()).getInt("ERRNR"));
        assertTrue(HubRig.await(() -> rig.hub.framesSeen() - seen >= 10, 10000));

        rig.front.exec("BluetoothDevicePlugin", "SETHUBEMERGENCYSTATE", new JSONObject().put("state", 1));
        assertTrue(HubRig.await(() -> "20".equals(rig.hub.param(4)), 10000));
        // Ten ignored tries of the sleep frame plus the one emergency frame make exactly eleven
        // new frames, and the hub never slept because the sleep frame was never taken.
        assertEquals(seen + 11, rig.hub.framesSeen());
        assertFalse(rig.hub.isAsleep());
    }

    /** A frame with a wrong CRC is dropped; a good one is put together from its fragments. */
    @Test
    public void framesAreCheckedAndJoined() throws Exception {
        rig.connect(0, null);
        WebFront.Calls periph = rig.front.exec("BluetoothDevicePlugin", "INITPERIPHDATACB", new JSONObject());
        assertTrue(HubRig.await(() -> periph.count() > 0, 20000));
        WebFront.Calls emergency = rig.front.exec("BluetoothDevicePlugin", "INITEMERGENCYSTATUS", new JSONObject());

        OutputStream toApp = rig.shadowSocket.getInputStreamFeeder();
        byte[] good = SmartHub.frame(0x41, "PARAM[4:20]".getBytes());
        byte[] bad = good.clone();
        // Overwrites one byte of an otherwise valid frame so its CRC check fails.
        bad[6] = 'X';
        toApp.write(bad);
        toApp.flush();
        // A condition that never holds turns await into a plain pause that still runs the main
        // looper.
        HubRig.await(() -> false, 500);
        assertEquals(0, emergency.count());

        toApp.write(Arrays.copyOfRange(good, 0, 5));
        toApp.flush();
        HubRig.await(() -> false, 200);
        toApp.write(Arrays.copyOfRange(good, 5, good.length));
        toApp.flush();
        assertTrue(HubRig.await(() -> emergency.count() > 0, 5000));
        assertEquals(1, HubRig.json(emergency.last()).getInt("STATE"));
    }
}
