/*
 * Runs pin pad jobs through the plug-in with a conf.ini that adds a pin pad section. Setup
 * connects, waits until the plug-in has asked the pin pad for its data and the device data carry
 * the terminal id, then gives the pin pad a card to present. One test pays, reverses, prints a
 * receipt copy and ends the day; the other checks that a payment is refused without GPRS, reads
 * the magnetic stripe and asks for the status.
 */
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

/** The pin pad behind the hub (conf.ini PINPAD.id=1) through the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class PinPadHubTest {

    private TaxiRig taxi;

    @Before
    public void setUp() throws Exception {
        taxi = new TaxiRig("[PINPAD]\nid=1\n");
        taxi.rig.connect(0, null);
        WebFront.Calls periph = exec("INITPERIPHDATACB", new JSONObject());
        // at start the plug-in asks the pin pad for its version and terminal id
        assertTrue(taxi.hubGot("PINPAD:10", 30000));
        // its answer goes to the newest pin pad job; the device data name the terminal id once it is in
        assertTrue(HubRig.await(() -> periph.count() > 0 && periph.last().getStrMessage().contains("\"TERMINAL_ID\":29004711"), 30000));
        taxi.rig.hub.pinPadCard("4761739001010119", "2712", "B4761739001010119^TEST/CARD^27121010000", "4761739001010119=27121010000");
    }

    @After
    public void tearDown() {
        taxi.close();
    }

    private WebFront.Calls exec(String action, JSONObject arg) throws Exception {
        return taxi.exec(action, arg);
    }

    /** The final answer of a pin pad job (CBTYPE 2). */
    private static JSONObject result(WebFront.Calls c) throws Exception {
        JSONObject r = TaxiRig.result(c, "\"CBTYPE\":2");
        assertNotNull(r);
        return r;
    }

    /**
     * Hub parameter 5 set to 55 is what the payment test relies on as a working GPRS link; the 500
     * ms pause lets the plug-in take the change in before a job starts.
     */
    private void gprsConnected() {
        taxi.rig.hub.changeParam(5, "55");
        HubRig.await(() -> false, 500);
    }

    @Test
    public void paymentReversalReceiptCopyAndEndOfDay() throws Exception {
        gprsConnected();
        WebFront.Calls pay = exec("SHXPP_START_TRANSACTION", new JSONObject().put("amount", 1850).put("currency", 978));
        JSONObject paid = result(pay);
        assertEquals(0, paid.getInt("RESULTCODE"));
        assertEquals(1850, paid.getInt("AMOUNT"));
        assertEquals(978, paid.getInt("CURRENCY"));
        // Of the 16-digit card number only the first and last four digits stay; the eight between
        // are masked with #.
        assertEquals("4761########0119", paid.getString("CARDNUMBER"));
        // The amount is in minor units: 1850 is printed as 18.50.
        assertTrue(TaxiRig.result(pay, "PRTTXT").getString("PRTTXT").contains("BETRAG 18.50"));
        int ref = paid.getInt("TRANSREFERENCE");
        int receipt = paid.getInt("RECEIPTNR");

        JSONObject reversed = result(exec("SHXPP_START_REVERSAL", new JSONObject().put("transRef", ref).put("amount", 1850).put("currency", 978)));
        assertEquals(0, reversed.getInt("RESULTCODE"));
        assertEquals(ref, reversed.getInt("ORIGTRANSREF"));
        // a payment is reversed once only
        assertEquals(5, result(exec("SHXPP_START_REVERSAL", new JSONObject().put("transRef", ref).put("amount", 1850).put("currency", 978))).getInt("RESULTCODE"));

        WebFront.Calls copy = exec("SHXPP_MAKE_RECEIPT_COPY", new JSONObject().put("receipt", receipt));
        assertEquals(0, result(copy).getInt("RESULTCODE"));
        String copyText = TaxiRig.result(copy, "PRTTXT").getString("PRTTXT");
        assertTrue(copyText, copyText.contains("KOPIE") && copyText.contains("BELEG " + receipt));

        assertEquals(0, result(exec("SHXPP_START_TRANSACTION", new JSONObject().put("amount", 990).put("currency", 978))).getInt("RESULTCODE"));
        WebFront.Calls eod = exec("SHXPP_MAKE_END_OF_DAY", new JSONObject());
        // The reversed 1850 payment is left out of the day's totals: only the 990 payment counts,
        // as amount 990 and count 1.
        assertEquals(990, result(eod).getInt("AMOUNT"));
        assertTrue(TaxiRig.result(eod, "PRTTXT").getString("PRTTXT").contains("ANZAHL 1"));
    }

    @Test
    public void cardReadStatusAndGprsGate() throws Exception {
        // a payment needs the hub's GPRS connection
        PluginResult noGprs = TaxiRig.answer(exec("SHXPP_START_TRANSACTION", new JSONObject().put("amount", 500).put("currency", 978)));
        assertEquals(PluginResult.Status.ERROR.ordinal(), noGprs.getStatus());
        assertEquals(5, new JSONObject(noGprs.getStrMessage()).getInt("ERRNR"));
        // No PINPAD:01 frame went to the hub, so the refusal happens in the plug-in before the pin
        // pad is asked.
        assertEquals(0, taxi.frames("PINPAD:01"));

        JSONObject card = result(exec("SHXPP_READ_MAG_CARD", new JSONObject().put("timeout", 30)));
        assertEquals(0x0E, card.getInt("RESULTTYPE"));
        assertEquals("4761739001010119=27121010000", card.getString("SPUR2"));
        // Exactly one read request reached the hub for this read.
        assertTrue(taxi.frames("PINPAD:0E0130;") == 1);
        taxi.rig.hub.pinPadCardRemoved();
        // After the card is removed a second read ends with result code 0x64 rather than track
        // data.
        assertEquals(0x64, result(exec("SHXPP_READ_MAG_CARD", new JSONObject().put("timeout", 30))).getInt("RESULTCODE"));

        JSONObject status = result(exec("SHXPP_STATUS_CHECK", new JSONObject()));
        assertEquals(0x0F, status.getInt("RESULTTYPE"));
        assertEquals(0, status.getInt("RESULTCODE"));
        // The status reports the same terminal id the device data showed during setup.
        assertEquals(29004711, status.getInt("TERMINALID"));
    }
}
