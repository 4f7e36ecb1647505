/*
 * Drives the taximeter that sits behind the hub through the plug-in's actions and checks both what
 * reaches the web front and what the hub receives. Each test builds a TaxiRig whose conf.ini names
 * the taximeter model by id, connects, and waits for the last frame of that model's start-up
 * exchange before giving commands. Commands are fired without waiting, then answered one at a time
 * through TaxiRig.answer, and the hub's recorded frames and settings show order, retries and
 * refusals. The rig is held in a field so tearDown can close it even when an assertion fails.
 */
package at.nortatix.bluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The taximeter behind the hub (conf.ini TAXAMETER.id) through the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class TaximeterHubTest {

    /**
     * Taximeter ids as written into conf.ini under [TAXAMETER] id; the plug-in picks the
     * model-specific behaviour from them.
     */
    private static final int MCT07 = 143;
    private static final int DIGITAX = 12;
    private static final int STATUS_LINE = 129;
    private static final int BCT = 138;
    private static final int SEMITRON = 141;

    /**
     * Set by each test; stays null if the rig's constructor throws, which is why tearDown checks
     * it.
     */
    private TaxiRig taxi;

    @After
    public void tearDown() {
        if (taxi != null)
            taxi.close();
    }

    /** Connects to a hub with this taximeter and waits until the taximeter's start-up requests are answered. */
    private void connect(int taxId, String lastInitFrame) throws Exception {
        // The waited-for frame differs per model because each model's start-up requests end with a
        // different one, e.g. "[CTRLCNT]" for MCT07 and "[STATE]" for the status-line model.
        taxi = new TaxiRig("[TAXAMETER]\nid=" + taxId + "\n");
        taxi.rig.connect(0, null);
        assertTrue(taxi.hubGot(lastInitFrame, 30000));
    }

    private WebFront.Calls exec(String action, JSONObject arg) throws Exception {
        return taxi.exec(action, arg);
    }

    /**
     * Fails the test unless the result is an error, then parses its message as JSON so ERRNR and
     * ERRMSG can be read.
     */
    private static JSONObject error(PluginResult r) throws Exception {
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        return new JSONObject(r.getStrMessage());
    }

    /** State, history, trip, counter and shift data reach their callbacks. */
    @Test
    public void stateTripHistoryShiftAndCounterData() throws Exception {
        // Built by hand rather than through connect because the shift must be opened on the hub
        // before the app connects.
        taxi = new TaxiRig("[TAXAMETER]\nid=" + MCT07 + "\n");
        // a shift opened while the app was away: the hub logged it and replays it after the app's RTC request
        taxi.rig.hub.openShift(42, "Max");
        // Moves the hub's clock on so the replayed shift lies in the past relative to the app's
        // RTC request.
        taxi.rig.hub.advanceClock(600);
        taxi.rig.connect(0, null);
        // The five INIT actions register long-lived callbacks; results for them keep arriving on
        // the same Calls as the taximeter changes state.
        WebFront.Calls history = exec("INITTAXHISTDATA", new JSONObject());
        WebFront.Calls state = exec("INITTAXSTATUS", new JSONObject());
        WebFront.Calls trip = exec("INITTAXTRIPDATA", new JSONObject());
        WebFront.Calls shift = exec("INITTAXSHIFTDATA", new JSONObject());
        WebFront.Calls counter = exec("INITTAXCTRLCNTDATA", new JSONObject());
        // "[CTRLCNT]" is the last start-up request, so after it every callback has had its initial
        // data.
        assertTrue(taxi.hubGot("[CTRLCNT]", 30000));

        JSONObject logged = TaxiRig.result(history, "LOGTIME");
        assertEquals("FREE", logged.getString("STATE"));
        assertEquals("FREE", TaxiRig.result(state, "STATE").getString("STATE"));
        // pending actions may run: the taximeter is FREE
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(exec("TAXMTR_INIT_EXEC_PENDING_ACT", new JSONObject())).getStatus());

        // The address is sent as street and town; the trip data later shows them joined as "Ring 1
        // Wien".
        WebFront.Calls entry = exec("TAXMTR_SET_ENTRYADDRESS", new JSONObject().put("town", "Wien").put("street", "Ring 1"));
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(entry).getStatus());
        taxi.rig.hub.taxHire();
        assertNotNull(TaxiRig.result(state, "OCCUPIED"));
        // Fare and distance are passed as numbers and reported back as strings, 1850 and 5200.
        taxi.rig.hub.taxPay(1850, 5200);
        JSONObject data = TaxiRig.result(trip, "FARE");
        assertEquals("Ring 1 Wien", data.getString("STARTADR"));
        assertEquals("1850", data.getString("FARE"));
        assertEquals("5200", data.getString("DISTANCE"));

        // Only once the trip is paid does the control counter report it: one trip totalling the
        // fare 1850.
        taxi.rig.hub.taxPaid();
        JSONObject counted = TaxiRig.result(counter, "TRIPS");
        assertEquals("1", counted.getString("TRIPS"));
        assertEquals("1850", counted.getString("TOTAL"));

        // the shift's data come when it ends
        WebFront.Calls stop = exec("TAXMTR_STOP_SHIFT", new JSONObject());
        // DRIVERID 42 comes from the shift the hub opened before the app connected, and TOTAL
        // equals the single trip's fare.
        JSONObject shiftData = TaxiRig.result(shift, "TRIPS");
        assertEquals("42", shiftData.getString("DRIVERID"));
        assertEquals("1850", shiftData.getString("TOTAL"));
        assertNotNull(TaxiRig.result(state, "ZWS"));
        // The stop command is answered only after the shift data and the ZWS state have come.
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(stop).getStatus());
    }

    /** Commands given at once are carried out one after the other and reach the taximeter. */
    @Test
    public void commandsRunThroughTheQueueInOrder() throws Exception {
        // All seven commands are issued before any answer is awaited, so they sit in the plug-in's
        // queue together.
        connect(MCT07, "[CTRLCNT]");
        WebFront.Calls shift = exec("TAXMTR_START_SHIFT", new JSONObject().put("driverID", 7).put("name", "Anna Müller"));
        WebFront.Calls order = exec("TAXMTR_SET_ORDER_FEE_FLAG", new JSONObject().put("flag", 1));
        WebFront.Calls tip = exec("TAXMTR_SET_TIP", new JSONObject().put("tip", 250));
        WebFront.Calls exit = exec("TAXMTR_SET_EXITADDRESS", new JSONObject().put("town", "Graz").put("street", "Hauptplatz 3"));
        WebFront.Calls count = exec("TAXMTR_GET_CTRLCNT", new JSONObject());
        WebFront.Calls json = exec("TAXMTR_SET_TMS30_JSON_OBJ", new JSONObject().put("haleJsonObj",
                "{\"type\":2,\"param\":{\"fds\":0},\"payload\":{\"modul\":\"TSE\",\"version\":1}}"));
        WebFront.Calls printout = exec("TAXMTR_START_PRTOUT_MODE", new JSONObject());
        for (WebFront.Calls c : new WebFront.Calls[]{shift, order, tip, exit, json, printout})
            assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(c).getStatus());
        // The counter answer is JSON; no trip has run yet, so TRIPS is "0".
        assertEquals("0", new JSONObject(TaxiRig.answer(count).getStrMessage()).getString("TRIPS"));

        String sets = String.join(" ", taxi.rig.hub.received().stream().filter(p -> p.startsWith("TAXSET")).toArray(String[]::new));
        // Only TAXSET frames are joined, so the regex checks the order in which the settings were
        // sent, matching the order of the exec calls.
        assertTrue(sets, sets.matches(".*SHIFTSTART.*ORDER.*TIP.*ADDRESS.*"));
        assertEquals("FREE", taxi.rig.hub.taxState());
        assertEquals("7", taxi.rig.hub.taxSettings().get("DRIVER"));
        assertEquals("Anna Müller", taxi.rig.hub.taxSettings().get("NAME"));
        assertEquals("1", taxi.rig.hub.taxSettings().get("ORDER"));
        assertEquals("250", taxi.rig.hub.taxSettings().get("TIP"));
        assertEquals("Hauptplatz 3 Graz", taxi.rig.hub.taxSettings().get("EXIT"));
        // The hub stores the payload object wrapped in a one-element array inside its JSON
        // setting.
        assertTrue(taxi.rig.hub.taxSettings().get("JSON").contains("[{\"modul\":\"TSE\",\"version\":1}]"));
        assertEquals("FUNC:MCT06 INTERFACE:DPT200USB", taxi.rig.hub.taxSettings().get("PRINTOUT"));
    }

    /** BUSY is retried, MISSING spends the retry budget at once, silence times out twice, the model refuses pauses. */
    @Test
    public void retryBudgetAnswerTimeoutAndModelRefusal() throws Exception {
        connect(MCT07, "[CTRLCNT]");
        // The hub answers the next two frames BUSY and the third normally, so the tip is sent
        // three times and still succeeds.
        taxi.rig.hub.taxAnswerNext("BUSY", "BUSY");
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(exec("TAXMTR_SET_TIP", new JSONObject().put("tip", 100))).getStatus());
        assertEquals(3, taxi.frames("[TIP]"));

        // With two MISSING answers the command fails with ERRNR 5 after two frames, not three.
        taxi.rig.hub.taxAnswerNext("MISSING", "MISSING");
        JSONObject missing = error(TaxiRig.answer(exec("TAXMTR_SET_DISCOUNT", new JSONObject().put("discount", 50))));
        assertEquals(5, missing.getInt("ERRNR"));
        assertEquals("MISSING", missing.getString("ERRMSG"));
        assertEquals(2, taxi.frames("[REBATE]"));

        // Three unanswered frames end in the timeout error MSG_TAX_ACTION_TMO.
        taxi.rig.hub.taxAnswerNext("SILENT", "SILENT", "SILENT");
        JSONObject silent = error(TaxiRig.answer(exec("TAXMTR_SET_CURRCONVFACT", new JSONObject().put("factor", 1200))));
        assertEquals("MSG_TAX_ACTION_TMO", silent.getString("ERRMSG"));
        assertEquals(3, taxi.frames("[CURRENCY]"));

        // the MCT07 has no pause: refused without a frame to the taximeter
        JSONObject pause = error(TaxiRig.answer(exec("TAXMTR_START_PAUSE", new JSONObject())));
        assertEquals("StartPause NOT SUPPORTED FOR TAXAMETER HaleCanTaxmtrMct07", pause.getString("ERRMSG"));
        assertEquals(0, taxi.frames("PAUSESTART"));
        // the queue goes on after the failures
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(exec("TAXMTR_SET_TIP", new JSONObject().put("tip", 300))).getStatus());
        // The tip of 300 reaching the hub shows the earlier failures left the queue working.
        assertEquals("300", taxi.rig.hub.taxSettings().get("TIP"));
    }

    /** Digitax in Belgium parks the all-inclusive price and the switch-on tariff until the taxi is hired. */
    @Test
    public void digitaxParksPriceAndEtsUntilOccupied() throws Exception {
        // Built by hand so the taximeter's model, serial and country and an open shift can be set
        // before connecting.
        taxi = new TaxiRig("[TAXAMETER]\nid=" + DIGITAX + "\n");
        taxi.rig.hub.setTaximeter("M1", "00012345", "BEL");
        taxi.rig.hub.openShift(3, "Jan");
        taxi.rig.connect(0, null);
        assertTrue(taxi.hubGot("[DATETIME]", 30000));

        // the reset at start-up clears the price on the taximeter (STORNO)
        assertTrue(taxi.hubGot("[ALLINCLUSIVE],[STORNO]", 5000));
        // Both commands are issued while the taxi is not hired, so the plug-in holds them back.
        WebFront.Calls price = exec("TAXMTR_SET_ALLINCLUSIVE", new JSONObject().put("price", 2500));
        WebFront.Calls ets = exec("TAXMTR_SET_ETS", new JSONObject().put("ets", 3));
        // The condition never holds, so this only lets a second pass; the single "[ALLINCLUSIVE]"
        // frame is the STORNO from start-up, no ETS frame was sent and neither call has an answer
        // yet.
        HubRig.await(() -> false, 1000);
        assertEquals(1, taxi.frames("[ALLINCLUSIVE]"));
        assertEquals(0, taxi.frames("[ETS]"));
        assertEquals(0, price.count() + ets.count());

        // Hiring the taxi releases the held commands, which then reach the hub with their values
        // 2500 and 3.
        taxi.rig.hub.taxHire();
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(price).getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(ets).getStatus());
        assertEquals("2500", taxi.rig.hub.taxSettings().get("ALLINCLUSIVE"));
        assertEquals("3", taxi.rig.hub.taxSettings().get("ETS"));
    }

    /** BCT: the driver comes from the shift status, shifts are refused, the queue goes on with the base answers. */
    @Test
    public void bctReportsDriverAndRefusesShift() throws Exception {
        taxi = new TaxiRig("[TAXAMETER]\nid=" + BCT + "\n");
        taxi.rig.hub.openShift(77, "Eva");
        taxi.rig.connect(0, null);
        // "[SHIFTSTATUS]" is where this model learns the driver, so the state callback reports the
        // shift's driver 77.
        assertTrue(taxi.hubGot("[SHIFTSTATUS]", 30000));
        WebFront.Calls state = exec("INITTAXSTATUS", new JSONObject());
        JSONObject reported = TaxiRig.result(state, "DRIVERID");
        assertEquals("77", reported.getString("DRIVERID"));

        JSONObject shift = error(TaxiRig.answer(exec("TAXMTR_START_SHIFT", new JSONObject().put("driverID", 5).put("name", "Tom"))));
        assertEquals("StartShift NOT SUPPORTED FOR TAXAMETER BctTaxmtr", shift.getString("ERRMSG"));
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(exec("TAXMTR_SET_TIP", new JSONObject().put("tip", 150))).getStatus());
        // One STATE and one TIP frame: the refused shift added no frame and did not stop the
        // queue.
        assertEquals(1, taxi.frames("[STATE]"));
        assertEquals(1, taxi.frames("[TIP]"));
        assertEquals(0, taxi.frames("SHIFTSTART"));
    }

    /** Semitron ends a running break before it sets the ordered-trip flag. */
    @Test
    public void semitronEndsBreakBeforeOrderFlag() throws Exception {
        taxi = new TaxiRig("[TAXAMETER]\nid=" + SEMITRON + "\n");
        taxi.rig.hub.openShift(9, "Ida");
        taxi.rig.connect(0, null);
        // Waits for the start-up frame that sets the ordered-trip flag to 0, so the later frame
        // with 1 is the test's own.
        assertTrue(taxi.hubGot("[ORDER],[0]", 30000));
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(exec("TAXMTR_START_PAUSE", new JSONObject())).getStatus());
        assertEquals("PAUSE_ON", taxi.rig.hub.taxSettings().get("BREAK"));

        WebFront.Calls order = exec("TAXMTR_SET_ORDER_FEE_FLAG", new JSONObject().put("flag", 1));
        assertEquals(PluginResult.Status.OK.ordinal(), TaxiRig.answer(order).getStatus());
        String sets = String.join(" ", taxi.rig.hub.received().stream().filter(p -> p.startsWith("TAXSET")).toArray(String[]::new));
        // The break started here must be ended (PAUSEEND) before the order flag frame is sent.
        assertTrue(sets, sets.matches(".*PAUSESTART.*PAUSEEND.*\\[ORDER\\],\\[1\\].*"));
        assertEquals("PAUSE_OFF", taxi.rig.hub.taxSettings().get("BREAK"));
        assertEquals("1", taxi.rig.hub.taxSettings().get("ORDER"));
    }

    /** A status-line taximeter only reports its state: every command is refused at once. */
    @Test
    public void statusLineTaximeterRefusesCommands() throws Exception {
        // For this model the last start-up frame is the state request.
        connect(STATUS_LINE, "[STATE]");
        JSONObject tip = error(TaxiRig.answer(exec("TAXMTR_SET_TIP", new JSONObject().put("tip", 100))));
        assertEquals(5, tip.getInt("ERRNR"));
        assertEquals("DRIVERAPP: FUNCTION setTip NOT SUPPORTED FOR TAXAMETER StatusLineTaxameter", tip.getString("ERRMSG"));
        // A refusal at once means no TAXSET frame of any kind reached the hub.
        assertEquals(0, taxi.frames("TAXSET"));
    }
}
