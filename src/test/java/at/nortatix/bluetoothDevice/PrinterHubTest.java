package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.nortatix.printer.BtSerialPrinter;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.Charset;

/** Printing behind the hub: a printer on the hub's transparent port and the taximeter's printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterHubTest {

    /**
     * Statuses are compared as ordinals, because getStatus() returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private HubRig rig;
    private BtSerialPrinter printer;

    @Before
    public void setUp() throws Exception {
        rig = new HubRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** Connects the hub with a conf.ini naming the printer and waits for the device data. */
    private String connectWithPrinter(int printerId) throws Exception {
        // Only the printer id changes between tests. The baud rate 9600 set here reappears in the
        // InitTrans command that the first test expects.
        rig.hub.setConfigFile(("[CONFIG]\nversion=1.02\nrevision=7\n[PRINTER]\nid=" + printerId
                + "\nbaudRate=9600\nparity=0\ndataBits=8\nstopBits=1\n[CRYPTOGRAPHY]\nenabled=no\nencryption=\n").getBytes());
        rig.connect(0, null);
        WebFront.Calls periph = rig.front.exec("BluetoothDevicePlugin", "INITPERIPHDATACB", new JSONObject());
        assertTrue(HubRig.await(() -> periph.count() > 0, 20000));
        return periph.last().getStrMessage();
    }

    private WebFront.Calls print(String text) throws Exception {
        return rig.front.exec("BluetoothDevicePlugin", "printText", new JSONObject().put("text", text).put("logo", -1));
    }

    @Test
    public void printsOnThePrinterAtTheTransparentPort() throws Exception {
        printer = new BtSerialPrinter(null, rig.hub.transPortInput());
        // Every write to the hub's transparent port goes to the printer. The array form copies
        // just the off..off+len slice, so the printer never sees bytes from outside the written
        // range.
        rig.hub.attachTransPort(new OutputStream() {
            @Override
            public void write(int b) {
                printer.take(new byte[]{(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                printer.take(java.util.Arrays.copyOfRange(b, off, off + len));
            }
        });
        connectWithPrinter(132);

        WebFront.Calls job = print("Fahrt 4711\nSumme 12,50 \u20ac\n");
        assertTrue(HubRig.await(() -> printer.receivedText().contains("Fahrt 4711\nSumme 12,50 \u20ac\n"), 10000));
        // Within a second the hub must also have been told to set up the port at the conf.ini's
        // 9600 baud.
        assertTrue(rig.hubGot("InitTrans:2:9600:", 1000));
        // the transfer ends, three seconds later the status is asked; the answer comes as ReadTrans
        PrinterRig.advance(4300);
        // The text printed fine, yet the job's result follows the later status answer: paper empty
        // turns it into ERROR with ERRNR 2.
        printer.setStatus(BtSerialPrinter.STAT_PAPER_EMPTY);
        printer.answerStatus();
        PluginResult r = job.await(5000);
        assertNotNull(r);
        assertEquals(ERROR, r.getStatus());
        assertEquals(2, new JSONObject(r.getStrMessage()).getInt("ERRNR"));
    }

    @Test
    public void printsOnTheTaximeterPrinterInCheckedBlocks() throws Exception {
        String devices = connectWithPrinter(133);
        assertTrue(devices, devices.contains("\"SERIAL_NBR\":\"30120077\""));
        assertTrue(devices, devices.contains("\"APPL_VERSION\":\"HALECAN HALE TP30 4.0.4.210-20230315\""));

        // Each line is 27 characters, so 60 lines make 1620. The hub gets them as three TAXPRINT
        // packets but stores them as one document.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++)
            text.append(String.format("Pos %02d  Zuschlag      1,00\n", i));
        WebFront.Calls job = print(text.toString());
        PluginResult r = job.await(15000);
        assertNotNull(r);
        assertEquals(OK, r.getStatus());
        assertEquals(1, rig.hub.taxPrinted().size());
        // The document arrives in CP850, with each newline turned into a carriage return.
        assertEquals(text.toString().replace('\n', '\r'), new String(rig.hub.taxPrinted().get(0), Charset.forName("CP850")));
        assertEquals(3, rig.hub.received().stream().filter(p -> p.startsWith("TAXPRINT")).count());

        rig.hub.setTaxPrinterState("PAPEROUT");
        // With paper out, the job fails with 103 and the block is not sent again, as the packet
        // count below shows.
        r = print("Quittung\n").await(5000);
        assertEquals(ERROR, r.getStatus());
        assertEquals(103, new JSONObject(r.getStrMessage()).getInt("ERRNR"));

        // busy: the block is sent again twice, three seconds apart, then the job fails with 102
        rig.hub.setTaxPrinterState("BUSY");
        WebFront.Calls busy = print("Quittung\n");
        // 6.5 s covers the two three-second gaps before the two resends.
        PrinterRig.advance(6500);
        r = busy.await(5000);
        assertEquals(102, new JSONObject(r.getStrMessage()).getInt("ERRNR"));
        // That makes three packets for the long text, one for the paper-out job and three for the
        // busy one.
        assertEquals(3 + 1 + 3, rig.hub.received().stream().filter(p -> p.startsWith("TAXPRINT")).count());
    }

    @Test
    public void mobileProStatusIsReadBehindACardSwipe() throws Exception {
        // The bytes sent to the printer are only captured here, and the test writes the printer's
        // replies itself.
        java.io.ByteArrayOutputStream toPrinter = new java.io.ByteArrayOutputStream();
        rig.hub.attachTransPort(toPrinter);
        connectWithPrinter(135);
        OutputStream fromPrinter = rig.hub.transPortInput();

        // a card swiped while the status is asked stays in front of the status answer
        WebFront.Calls st = rig.front.exec("BluetoothDevicePlugin", "printerStatusRequest", new JSONObject());
        // ESC S is the status request, and the reply is written only after it has gone out.
        assertTrue(HubRig.await(() -> toPrinter.toString().endsWith("\u001bS"), 5000));
        // The card track line ends in CR and comes first. The status frame between 0x02 and 0x03
        // follows, and its zero byte gives OK with ERRNR 0.
        fromPrinter.write("%B4711^TAXI WIEN?;4711=2512?\r".getBytes());
        fromPrinter.write(new byte[]{0x02, 0x00, 0x03});
        PluginResult r = st.await(5000);
        assertNotNull(r);
        assertEquals(OK, r.getStatus());
        assertEquals(0, new JSONObject(r.getStrMessage()).getInt("ERRNR"));

        // paper empty is an error, as on the other printers
        st = rig.front.exec("BluetoothDevicePlugin", "printerStatusRequest", new JSONObject());
        // The second request adds another ESC S, so the captured bytes must now end with two of
        // them.
        assertTrue(HubRig.await(() -> toPrinter.toString().endsWith("\u001bS\u001bS"), 5000));
        fromPrinter.write(new byte[]{0x02, 0x20, 0x03});
        r = st.await(5000);
        assertEquals(ERROR, r.getStatus());
        assertEquals(2, new JSONObject(r.getStrMessage()).getInt("ERRNR"));
    }
}
