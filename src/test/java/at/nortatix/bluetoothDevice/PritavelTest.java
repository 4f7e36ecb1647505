package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.torvivan.fahrerapp.WebFront;

import com.pritavel.mpt5lib.FP5DeviceBase;
import com.pritavel.mpt5lib.UtAndBmpElement;
import com.pritavel.mpt5lib.UtAndBmpMemories;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The MPT5 taximeter (device 9) through the library's Bluetooth service. */
@RunWith(RobolectricTestRunner.class)
public class PritavelTest {

    private PritavelRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PritavelRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void connectsWithIdentityAndFollowsTheTrip() throws Exception {
        WebFront.Calls conn = rig.connect();
        // not connected at first, connected with the first state of the taximeter
        assertEquals(4, PritavelRig.json(conn.results.get(0)).getInt("STATUS"));
        JSONObject status = PritavelRig.json(conn.last());
        assertEquals(3, status.getInt("STATUS"));
        assertEquals(PritavelRig.MAC, status.getString("MAC"));
        // FULLNAME is the rig's name followed by the five-digit serial "04711", while the trip
        // data report the serial as "4711".
        assertEquals(PritavelRig.NAME + "04711", status.getString("FULLNAME"));

        WebFront.Calls state = rig.front.exec("BluetoothDevicePlugin", "INITTAXSTATUS", new JSONObject());
        assertTrue(PritavelRig.awaitState(state, "FREE"));
        WebFront.Calls trip = rig.front.exec("BluetoothDevicePlugin", "INITTAXTRIPDATA", new JSONObject());

        // hire(2, false) later shows in the trip data as TARIF "2" and ALLINCLUSIVE "0".
        rig.taximeter.hire(2, false);
        assertTrue(PritavelRig.awaitState(state, "OCCUPIED"));
        // The distance 12345 comes back as DRIVEKM "123", with the last two digits dropped, while
        // the speed 88 and the price 25050 pass unchanged.
        rig.taximeter.drive(12345, 88, 25050);
        rig.taximeter.addSupplement(300);
        rig.taximeter.addDiscount(115);
        rig.taximeter.pay();
        assertTrue(PritavelRig.awaitState(state, "PAY"));
        assertTrue(PritavelRig.await(() -> trip.count() > 0, 10000));
        JSONObject data = PritavelRig.json(trip.last());
        assertEquals("25050", data.getString("PRICE"));
        assertEquals("300", data.getString("BONUS"));
        // 1.15 * 100.0 gives 114.99999999999999
        assertEquals("115", data.getString("REBATE"));
        assertEquals("123", data.getString("DRIVEKM"));
        assertEquals("88", data.getString("MAXSPEED"));
        assertEquals("2", data.getString("TARIF"));
        assertEquals("0", data.getString("ALLINCLUSIVE"));
        assertEquals("4711", data.getString("SERIAL"));
        assertEquals("1", data.getString("ID"));

        rig.taximeter.free();
        assertTrue(PritavelRig.awaitState(state, "FREE"));
    }

    @Test
    public void startsAndStopsTheShift() throws Exception {
        rig.connect();
        // Starting the shift hands the driver's name to the taximeter. The test then expects birth
        // year 1970, although the request carries only an id and a name.
        WebFront.Calls start = rig.front.exec("BluetoothDevicePlugin", "TAXMTR_START_SHIFT",
                new JSONObject().put("driverID", 12).put("name", "Jan Nov\u00e1k"));
        assertEquals(PluginResultStatus.OK, start.await(5000).getStatus());
        assertEquals("Jan Nov\u00e1k", rig.taximeter.driver());
        assertEquals(1970, rig.taximeter.driverBirthYear());

        // the peripheral data name the logged-in driver and the taximeter's serial number
        WebFront.Calls periph = rig.front.exec("BluetoothDevicePlugin", "INITPERIPHDATACB", new JSONObject());
        // The device data come as a JSON array whose first element describes the taximeter.
        JSONObject taxData = new JSONArray(periph.await(5000).getStrMessage()).getJSONObject(0);
        assertEquals("Jan Nov\u00e1k", taxData.getString("DRIVER"));
        assertEquals("04711", taxData.getString("SERIAL"));
        assertEquals("PRITAVEL_MPT5", taxData.getString("TAXAMETER"));

        WebFront.Calls stop = rig.front.exec("BluetoothDevicePlugin", "TAXMTR_STOP_SHIFT", new JSONObject());
        assertEquals(PluginResultStatus.OK, stop.await(5000).getStatus());
        // After the shift ends, the taximeter has no driver.
        assertNull(rig.taximeter.driver());
    }

    @Test
    public void printsTheRowsOrReportsThePrinterError() throws Exception {
        rig.connect();
        WebFront.Calls print = rig.front.exec("BluetoothDevicePlugin", "printText",
                new JSONObject().put("text", "Taxi 0815\nCelkem 250,50 K\u010d").put("logo", 0));
        assertEquals(0, PritavelRig.json(print.await(5000)).getInt("ERRNR"));
        assertEquals(Arrays.asList("Taxi 0815", "Celkem 250,50 K\u010d"), rig.taximeter.printed());

        rig.taximeter.setPaperOut(true);
        WebFront.Calls again = rig.front.exec("BluetoothDevicePlugin", "printText",
                new JSONObject().put("text", "second").put("logo", 0));
        assertEquals(PluginResultStatus.ERROR, again.await(5000).getStatus());
        // With paper out, the job fails with ERRNR 4 and nothing is added to the printed rows.
        assertEquals(4, PritavelRig.json(again.last()).getInt("ERRNR"));
        assertEquals(2, rig.taximeter.printed().size());

        // the library's facade builds a text row: font, fields 1x1, row 2, left, margin 0, text, end
        UtAndBmpElement row = FP5DeviceBase.GetElementFromString("Taxi", UtAndBmpMemories.FontIDs_t.ARIAL_NARROW_26,
                UtAndBmpMemories.ControlCharIDs_t.LEFT, 0, 2, 1, 1);
        // Only the first 11 bytes of the row data are compared: the header, then the text with its
        // closing zero.
        assertArrayEquals(new byte[]{0, 0x11, 2, 1, 0, 0, 'T', 'a', 'x', 'i', 0}, Arrays.copyOf(row.Data, 11));
    }

    @Test
    public void fiveSilentSecondsTurnTheTaximeterOff() throws Exception {
        WebFront.Calls conn = rig.connect();
        assertEquals(3, PritavelRig.status(conn));
        // A silent taximeter is reported as not connected, STATUS 4, within 20 s.
        rig.taximeter.setSilent(true);
        assertTrue(PritavelRig.await(() -> PritavelRig.status(conn) == 4, 20000));
    }

    /** Ordinals of PluginResult.Status. */
    static final class PluginResultStatus {
        /**
         * These are kept as ints because getStatus() returns the ordinal.
         */
        static final int OK = org.apache.cordova.PluginResult.Status.OK.ordinal();
        static final int ERROR = org.apache.cordova.PluginResult.Status.ERROR.ordinal();
    }
}
