package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import at.nortatix.printer.BtSerialPrinter;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** A Bluetooth printer: print, status, logo, accu, card reader and the kept print job. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSppTest {

    /**
     * These are compared as ordinals, the form that getStatus() returns.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private PrinterRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PrinterRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private static JSONObject json(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    private static JSONObject receipt(String text) throws Exception {
        return new JSONObject().put("text", text).put("logo", -1);
    }

    /**
     * Waits up to ten seconds for the text to appear among the bytes the printer has received.
     */
    private boolean printed(String text) {
        return HubRig.await(() -> rig.printer.receivedText().contains(text), 10000);
    }

    /** Status request answered with the given bits: the ERRNR that comes back. */
    private PluginResult statusWith(int bits) throws Exception {
        // The bits are set first, and the answer is sent only after the request has been made, so
        // the reply belongs to this request.
        rig.printer.setStatus(bits);
        WebFront.Calls st = rig.exec("printerStatusRequest", new JSONObject());
        rig.printer.answerStatus();
        return st.await(5000);
    }

    @Test
    public void printsReceiptAndAnswersWithThePrinterStatus() throws Exception {
        // CONNECT_OK and the printer's name come back on the connection callback. The device data
        // wait until the printer has answered its firmware request.
        WebFront.Calls conn = rig.open(BluetoothDevicePlugin.eDevType.PRINTER_DPT200_USBT, false);
        WebFront.Calls periph = rig.exec("INITPERIPHDATACB", new JSONObject());
        assertTrue(HubRig.await(() -> conn.count() > 0, 10000));
        assertEquals(SppDevice.eConStat.CONNECT_OK.ordinal(), json(conn.last()).getInt("STATUS"));
        assertEquals(PrinterRig.NAME, json(conn.last()).getString("FULLNAME"));
        // a second after connecting the printer is set up: code page, then the firmware request
        PrinterRig.advance(1300);
        rig.printer.answerFirmware();
        assertTrue(HubRig.await(() -> periph.count() > 0, 10000));
        String devices = periph.last().getStrMessage();
        // The firmware answer shows up as APPL_VERSION, with its leading space kept.
        assertTrue(devices, devices.contains("\"TYPE\":2") && devices.contains("\"APPL_VERSION\":\" 2.11\""));

        WebFront.Calls job = rig.exec("printText", receipt("Fahrt 4711\nSumme 12,50 \u20ac\n"));
        assertTrue(printed("Fahrt 4711\nSumme 12,50 \u20ac\n"));
        // three seconds after the transfer the printer is asked for its status
        PrinterRig.advance(3100);
        // There is no result yet, because the job waits for the status answer and not just for the
        // transfer.
        assertEquals(0, job.count());
        rig.printer.answerStatus();
        PluginResult r = job.await(5000);
        assertNotNull(r);
        assertEquals(OK, r.getStatus());
        assertEquals(0, json(r).getInt("ERRNR"));
    }

    @Test
    public void statusErrorsComeInOrderOfWeightAndTimeOut() throws Exception {
        rig.connectAndInit(BluetoothDevicePlugin.eDevType.PRINTER_DPT200_USBT, false);

        // With two bits set, one error is reported. Cover open with paper empty gives 1, and paper
        // empty with head hot gives 2, so each pair yields its heavier error.
        PluginResult r = statusWith(BtSerialPrinter.STAT_COVER_OPEN | BtSerialPrinter.STAT_PAPER_EMPTY);
        assertEquals(ERROR, r.getStatus());
        assertEquals(1, json(r).getInt("ERRNR"));
        assertEquals(2, json(statusWith(BtSerialPrinter.STAT_PAPER_EMPTY | BtSerialPrinter.STAT_HEAD_HOT)).getInt("ERRNR"));
        assertEquals(3, json(statusWith(BtSerialPrinter.STAT_HEAD_HOT | BtSerialPrinter.STAT_BUSY)).getInt("ERRNR"));

        // no answer: error 4 after three seconds
        WebFront.Calls st = rig.exec("printerStatusRequest", new JSONObject());
        // The timeout lies between 2.9 and 3.2 s: there is no result at the first mark and ERROR 4
        // after the second.
        PrinterRig.advance(2900);
        assertEquals(0, st.count());
        PrinterRig.advance(300);
        r = st.await(5000);
        assertEquals(ERROR, r.getStatus());
        assertEquals(4, json(r).getInt("ERRNR"));
    }

    @Test
    public void logoIsStoredInThePrinter() throws Exception {
        rig.connectAndInit(BluetoothDevicePlugin.eDevType.PRINTER_DPT200_USBT, false);
        // A 16x8 all-black image is sent as Base64 PNG, to be stored at address 7.
        Bitmap bmp = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Marks where this test's bytes start, since connecting already sent others.
        int before = rig.printer.received().length;

        WebFront.Calls logo = rig.exec("setLogo", new JSONObject()
                .put("logo", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).put("address_nr", 7));
        assertEquals(OK, logo.await(5000).getStatus());
        // The length byte 27 in the command counts the 11 parameter bytes after it plus 16 bytes
        // of image data. That is why the test waits for 16 + 16 bytes.
        assertTrue(HubRig.await(() -> rig.printer.received().length >= before + 16 + 16, 5000));
        byte[] msg = Arrays.copyOfRange(rig.printer.received(), before, before + 16);
        // GS ( L store command: store number as two digits, width and height little-endian
        assertArrayEquals(new byte[]{0x1d, 0x28, 0x4c, 16 + 11, 0, 0x30, 0x43, 0x30, '0', '7', 0x01, 16, 0, 8, 0, 0x31}, msg);
    }

    @Test
    public void cardReaderReportsTracksBetweenStartAndStop() throws Exception {
        rig.connectAndInit(BluetoothDevicePlugin.eDevType.PRINTER_DPT200_USBT, false);
        // The reader callback is registered before reading starts, and the tracks later arrive on
        // it.
        WebFront.Calls reader = rig.exec("initCardReader", new JSONObject());
        assertEquals(OK, rig.exec("crStartMagCardRead", new JSONObject()).await(5000).getStatus());

        // a swipe with all tracks empty is read again, not reported
        rig.printer.swipeCard("", "", "");
        rig.printer.swipeCard("B4711^TAXI WIEN", "4711=2512", "");
        PluginResult tracks = reader.await(5000);
        assertNotNull(tracks);
        // There is just one result, so the empty swipe produced none.
        assertEquals(1, reader.count());
        assertEquals("B4711^TAXI WIEN", json(tracks).getString("SPUR1"));
        assertEquals("4711=2512", json(tracks).getString("SPUR2"));
        // The callback is kept, so later swipes can be reported on the same call.
        assertTrue(tracks.getKeepCallback());

        assertEquals(OK, rig.exec("crStopMagCardRead", new JSONObject()).await(5000).getStatus());
    }

    @Test
    public void accuChargeAndStatusRetriesOfTheBatteryPrinter() throws Exception {
        // This device type is the battery printer, with accu reading and a one-byte status.
        rig.connectAndInit(BluetoothDevicePlugin.eDevType.PRINTER_DPT200_ABT, false);

        rig.printer.setAccuLevel('2');
        WebFront.Calls accu = rig.exec("checkPower", new JSONObject());
        rig.printer.answerAccu();
        PluginResult r = accu.await(5000);
        assertEquals(OK, r.getStatus());
        // Level '2' from the printer comes back as the message "50".
        assertEquals("50", r.getMessage());

        // an error status (one byte on this printer) is asked again a second later, up to three
        // times; fixed in between, the request reports OK
        rig.printer.setStatus(BtSerialPrinter.STAT_PAPER_EMPTY);
        WebFront.Calls st = rig.exec("printerStatusRequest", new JSONObject());
        rig.printer.answerStatusByte();
        // At 0.5 s the error has not been reported yet, because it is held for a retry. The status
        // is then cleared, and at 1.1 s the retry's zero byte gives OK with ERRNR 0.
        PrinterRig.advance(500);
        assertEquals(0, st.count());
        rig.printer.setStatus(0);
        PrinterRig.advance(600);
        rig.printer.answerStatusByte();
        r = st.await(5000);
        assertEquals(OK, r.getStatus());
        assertEquals(0, json(r).getInt("ERRNR"));
    }

    @Test
    public void batteryPrinterThatDoesNotAnswerTheCheckIsConnectedAnew() throws Exception {
        rig.printer.setAnswering(false);
        // With the second argument true, the printer is checked after connecting, and the test
        // waits for that one check.
        WebFront.Calls conn = rig.open(BluetoothDevicePlugin.eDevType.PRINTER_DPT200_USBT, true);
        assertTrue(HubRig.await(() -> conn.count() > 0 && rig.printer.validStatusChecks() == 1, 10000));
        int known = conn.count();
        // no answer in 500 ms: 3 s later the link is closed and opened again (Robolectric's one
        // Bluetooth socket cannot be opened a second time, so the new attempt reports a failure)
        PrinterRig.advance(3200);
        // Right after the advance nothing new has come, and the new attempt reports a little
        // later.
        assertEquals(known, conn.count());
        assertTrue(HubRig.await(() -> conn.count() > known, 5000));
        assertEquals(SppDevice.eConStat.CONNECT_FAILED.ordinal(), json(conn.last()).getInt("STATUS"));
    }

    @Test
    public void jobKeptWhilePrinterIsAwayIsPrintedOnceAfterReconnect() throws Exception {
        // With the adapter off, opening reports BT_DISABLED and no connection is attempted.
        shadowOf(rig.adapter).setEnabled(false);
        WebFront.Calls conn = rig.open(BluetoothDevicePlugin.eDevType.PRINTER_DPT200_USBT, true);
        assertTrue(HubRig.await(() -> conn.count() > 0, 10000));
        assertEquals(SppDevice.eConStat.BT_DISABLED.ordinal(), json(conn.last()).getInt("STATUS"));

        WebFront.Calls replaced = rig.exec("printText", receipt("Beleg 0814\n"));
        rig.exec("printText", receipt("Beleg 0815\n"));
        PrinterRig.advance(1000);
        assertEquals("", rig.printer.receivedText());
        // the kept job that the second one replaces is answered: not connected
        assertEquals(3, json(replaced.last()).getInt("ERRNR"));

        // Bluetooth comes back: the printer is reconnected by its MAC, checked and initialised
        shadowOf(rig.adapter).setEnabled(true);
        // The STATE_ON broadcast is what the plug-in reacts to. It reconnects, and then the kept
        // second job is printed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(printed("Beleg 0815\n"));
        assertEquals(SppDevice.eConStat.CONNECT_OK.ordinal(), json(conn.last()).getInt("STATUS"));
        assertEquals(1, rig.printer.validStatusChecks());

        // the 30 s fallback of the kept job was stopped: it is not printed a second time
        PrinterRig.advance(31000);
        String all = rig.printer.receivedText();
        // The first and last positions of the receipt match only if it was printed once.
        assertEquals(all.indexOf("Beleg 0815"), all.lastIndexOf("Beleg 0815"));
    }
}
