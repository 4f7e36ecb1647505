package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The hub jobs through the plug-in against the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {

    private HubRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HubRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private WebFront.Calls exec(String action, JSONObject arg) throws Exception {
        return rig.front.exec("BluetoothDevicePlugin", action, arg);
    }

    private static String file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : null;
    }

    /** The hub's conf.ini comes up, is stored, rewritten with the app's key and sent back. */
    @Test
    public void configFileIsUploadedRewrittenAndSentBack() throws Exception {
        rig.connect(0, "K3Y");
        WebFront.Calls periph = exec("INITPERIPHDATACB", new JSONObject());
        assertTrue(HubRig.await(() -> periph.count() > 0, 20000));
        String devices = periph.last().getStrMessage();
        assertTrue(devices, devices.contains("\"SERIAL_NBR\":\"512345\"") && devices.contains("\"APPL_VERSION\":\"4.5.4.40\""));
        assertTrue(devices, devices.contains("\"VERSION\":\"1.02\"") && devices.contains("\"FILE_NAME\":\"conf.ini\""));

        assertTrue(HubRig.await(() -> rig.hub.downloadedFile(0) != null, 20000));
        String sent = new String(rig.hub.downloadedFile(0), StandardCharsets.ISO_8859_1);
        assertTrue(sent, sent.contains("encryption=K3Y") && sent.contains("enabled=yes") && sent.contains("revision=7"));
        // the hub is rebooted to take the new file into use
        assertTrue(HubRig.await(() -> rig.hub.rebootCount() == 1, 10000));
        assertEquals(sent, new String(rig.hub.getConfigFile(), StandardCharsets.ISO_8859_1));
    }

    /** The taximeter does not answer at start: the version wait ends by its timer, the file is sent once. */
    @Test
    public void rewrittenConfigFileIsSentOnceAfterTheVersionWaitTimesOut() throws Exception {
        rig.hub.setConfigFile((HubRig.CONF + "[TAXAMETER]\nid=143\n").getBytes());
        rig.hub.taxAnswerNext("SILENT", "SILENT");
        rig.connect(0, "K3Y");
        assertTrue(HubRig.await(() -> rig.hub.rebootCount() == 1, 30000));
        assertEquals(1, rig.hub.received().stream().filter(p -> p.startsWith("DLDATA") && p.contains("[BLOCKNUM:0]")).count());
    }

    /** Waits until the hub's conf.ini has come up and the device data are out. */
    private void connectAndSettle(int config) throws Exception {
        rig.connect(config, null);
        WebFront.Calls periph = exec("INITPERIPHDATACB", new JSONObject());
        assertTrue(HubRig.await(() -> periph.count() > 0, 20000));
    }

    /** A firmware image goes to the hub in blocks with progress, then the hub is rebooted. */
    @Test
    public void firmwareIsTransferredAndUpdateTriggered() throws Exception {
        connectAndSettle(0);
        byte[] image = new byte[1600];
        for (int i = 0; i < image.length; i++)
            image[i] = (byte) (i * 7);
        System.arraycopy("4.5.4.41".getBytes(), 0, image, 256, 8);
        System.arraycopy("SMARTHUBX 3G".getBytes(), 0, image, 336, 12);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "appl.bin");
        Files.write(f.toPath(), image);

        WebFront.Calls ft = exec("FT_START_TRANSFER", new JSONObject().put("path", f.getAbsolutePath()).put("type", 1));
        assertTrue(HubRig.await(() -> ft.count() > 0 && ft.last().getStrMessage().contains("\"TYPE\":0"), 20000));
        assertTrue(ft.results.stream().anyMatch(r -> r.getStrMessage().contains("\"PROGESSVAL\":100")));
        assertTrue(java.util.Arrays.equals(image, rig.hub.downloadedFile(1)));

        WebFront.Calls trigger = exec("FT_TRIGGER_UPDATE", new JSONObject());
        assertTrue(HubRig.await(() -> trigger.count() > 0, 10000));
        assertEquals(PluginResult.Status.OK.ordinal(), trigger.last().getStatus());
        assertEquals(1, rig.hub.rebootCount());
    }

    /** Sleep, clearing the NVRAM and the emergency state are carried out by the hub. */
    @Test
    public void hubIsControlled() throws Exception {
        connectAndSettle(0);
        WebFront.Calls sleep = exec("HUBPOWERDOWN", new JSONObject());
        assertTrue(HubRig.await(() -> sleep.count() > 0, 10000));
        assertEquals(PluginResult.Status.OK.ordinal(), sleep.last().getStatus());
        assertTrue(rig.hub.isAsleep());

        WebFront.Calls nvram = exec("HUBCLEARNVRAM", new JSONObject());
        assertTrue(HubRig.await(() -> nvram.count() > 0, 10000));
        assertEquals(PluginResult.Status.OK.ordinal(), nvram.last().getStatus());

        WebFront.Calls emergency = exec("SETHUBEMERGENCYSTATE", new JSONObject().put("state", 1));
        assertTrue(HubRig.await(() -> "20".equals(rig.hub.param(4)) && emergency.count() > 0, 10000));
        assertEquals(PluginResult.Status.OK.ordinal(), emergency.last().getStatus());
    }

    /** Telegrams are relayed between hub and server side with the station id put in. */
    @Test
    public void telegramsAreRelayed() throws Exception {
        connectAndSettle(0);
        WebFront.Calls fromHub = exec("INIT_RECVSHX_SENDSRV_CB", new JSONObject().put("stationId", 42));
        rig.hub.sendToServer("{X1234POS;48.2;16.3}");
        assertTrue(HubRig.await(() -> fromHub.count() > 0, 10000));
        assertEquals("{X0042POS;48.2;16.3}", fromHub.last().getStrMessage());

        WebFront.Calls toHub = exec("TGM_RECVSRV_SENDSHX", new JSONObject().put("tgm", "{X9999ORDER;7}"));
        assertTrue(HubRig.await(() -> rig.hub.serverTelegrams().contains("{X0000ORDER;7}"), 10000));
        assertEquals(PluginResult.Status.OK.ordinal(), toHub.last().getStatus());
    }

    /** The emergency hardware test shows the hub's emergency button as it changes. */
    @Test
    public void emergencyHardwareTestFollowsHub() throws Exception {
        connectAndSettle(1);
        WebFront.Calls test = exec("KONFIG_TEST_START", new JSONObject().put("device", 4));
        assertTrue(HubRig.await(() -> test.count() > 0, 10000));
        assertTrue(test.last().getStrMessage().contains("STATE: EMERGENCY INACTIVE"));

        rig.hub.changeParam(4, "20");
        assertTrue(HubRig.await(() -> test.last().getStrMessage().contains("STATE: EMERGENCY ACTIVE"), 10000));

        // stopping the test switches an active emergency off on the hub
        exec("KONFIG_TEST_STOP", new JSONObject().put("device", 4));
        assertTrue(HubRig.await(() -> "00".equals(rig.hub.param(4)), 10000));
    }
}
