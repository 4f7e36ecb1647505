/*
 * Robolectric tests of the payment plugin run through WebFront, with the test playing the external
 * payment app. installMyPosApp adds its package to the PackageManager, sendPosInfo broadcasts its
 * terminal id, and nextForResult and answer take the intent the plugin started and return the
 * app's activity result. The tests cover the status check (app missing, installed later, terminal
 * id stored across restarts, 30-second timeout), payments that are approved, declined or
 * cancelled, voids, abort, and unknown currencies and actions.
 */
package at.nortatix.mypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import at.torvivan.fahrerapp.WebFront;

/**
 * MyPosPlugin jobs through MainActivity. The myPOS app is another app: the test takes the intents
 * that the glass SDK stand-in starts, answers them as the app's activity result, and sends the
 * app's POS-info broadcast and the package-added broadcast itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPosPluginTest {
    private static final String SERVICE = "MyPosPlugin";
    private static final int OK = PluginResult.Status.OK.ordinal();
    /**
     * Both constants are ordinals because getStatus() returns an int.
     */
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /**
     * A new front per test; the restart tests build extra fronts that share the application's
     * stored terminal id.
     */
    private final WebFront front = new WebFront();

    private static void installMyPosApp() {
        PackageInfo info = new PackageInfo();
        // The status check reports ERRNR 6 while no package with this name is installed.
        info.packageName = "com.mypos.top";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void sendPosInfo(String tid) {
        // The broadcast is sent from the activity, and idling the looper makes its receivers run
        // before the next assertion.
        front.activity.sendBroadcast(new Intent("com.mypos.broadcast.POS_INFO").putExtra("TID", tid));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject json(PluginResult r) throws Exception {
        return new JSONObject(r.getStrMessage());
    }

    private WebFront.Calls statusCheck() throws Exception {
        return front.exec(SERVICE, "ppInitStatusCheck");
    }

    /**
     * ERRCODE follows keep: while the terminal is not ready (ERRNR 6 or 5) the callback stays open
     * with ERRCODE 1, and the final ERRNR 0 with a terminal id closes it with ERRCODE 0.
     */
    private static void assertStatus(PluginResult r, int errNr, String tid, boolean keep) throws Exception {
        assertEquals(OK, r.getStatus());
        JSONObject o = json(r);
        assertEquals(5, o.getInt("TYPE"));
        assertEquals(errNr, o.getInt("ERRNR"));
        assertEquals("SoftPosDevice", o.getString("DEVICENAME"));
        assertEquals(tid, o.getString("TERMINALID"));
        assertEquals(keep ? 1 : 0, o.getInt("ERRCODE"));
        assertEquals(keep, r.getKeepCallback());
    }

    /** Takes the intent the stand-in started for a result, after the plugin asked for the result. */
    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(front.activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Routes the result to the activity's onActivityResult under the request code that the
        // plugin used when it started the intent.
        shadowOf(front.activity).receiveResult(started.intent, resultCode, data);
    }

    private static Intent approved(double amount, String currency) {
        // The twelve-digit date_time splits into DATE 240315 and TIME 101112, and the int STAN
        // 4711 comes back as the string "4711".
        return new Intent()
                .putExtra("transaction_approved", true)
                .putExtra("amount", amount)
                .putExtra("currency", currency)
                .putExtra("date_time", "240315101112")
                .putExtra("TID", "T-77")
                .putExtra("STAN", 4711)
                .putExtra("authorization_code", "AC1234")
                .putExtra("pan", "**** 1234")
                .putExtra("application_name", "VISA")
                .putExtra("foreign_transaction_id", "REF-9");
    }

    @Test
    public void statusCheckReportsMissingApp() throws Exception {
        WebFront.Calls c = statusCheck();
        assertTrue(c.returned);
        // With the app missing, ERRNR 6 is answered at once and the callback stays open.
        assertStatus(c.last(), 6, "", true);
    }

    @Test
    public void statusCheckAfterLaterInstallAndPosInfo() throws Exception {
        // ppInit is answered only later: OK once a terminal id arrives, or ERROR with message "0"
        // at the timeout.
        WebFront.Calls init = front.exec(SERVICE, "ppInit", new JSONObject().put("user", "u").put("password", "p")
                .put("api_key", "k").put("merchant_id", "m").put("store_id", "s"));
        WebFront.Calls c = statusCheck();
        assertStatus(c.last(), 6, "", true);

        installMyPosApp();
        // The system hands a receiver that an activity registered that activity as its context
        // (Robolectric would hand its base context), so the test delivers the broadcast itself.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.mypos.top"));
        // Exactly one receiver is registered for package-added, and it is the plugin's.
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(front.activity, added);
        // The installer is left for the home screen, and no terminal data has come yet.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(front.activity).getNextStartedActivity().getCategories().iterator().next());
        // Two results so far: ERRNR 6 before the install, then ERRNR 5 because the app is present
        // but has sent no terminal id.
        assertEquals(2, c.count());
        assertStatus(c.last(), 5, "", true);

        sendPosInfo("T-1");
        WebFront.Calls again = statusCheck();
        // The terminal id T-1 gives the final ERRNR 0, which also answers the pending ppInit with
        // OK.
        assertStatus(again.last(), 0, "T-1", false);
        assertEquals(OK, init.last().getStatus());
    }

    @Test
    public void statusCheckUsesStoredTerminalIdAfterRestart() throws Exception {
        installMyPosApp();
        front.plugin(SERVICE);
        sendPosInfo("T-2");

        // The new front gets T-2 from storage without any broadcast.
        WebFront restarted = new WebFront();
        WebFront.Calls c = restarted.exec(SERVICE, "ppInitStatusCheck");
        assertStatus(c.last(), 0, "T-2", false);
    }

    @Test
    public void storedTerminalIdIsDroppedWhenAppIsGone() throws Exception {
        front.plugin(SERVICE);
        sendPosInfo("T-3");

        WebFront restarted = new WebFront();
        // With the app absent, the stored T-3 is dropped, so installing the app afterwards still
        // gives ERRNR 6 with an empty terminal id.
        assertStatus(restarted.exec(SERVICE, "ppInitStatusCheck").last(), 6, "", true);
        installMyPosApp();
        WebFront third = new WebFront();
        assertStatus(third.exec(SERVICE, "ppInitStatusCheck").last(), 6, "", true);
    }

    @Test
    public void statusCheckTimesOutWithoutTerminalId() throws Exception {
        installMyPosApp();
        WebFront.Calls init = front.exec(SERVICE, "ppInit", new JSONObject().put("user", "u").put("password", "p")
                .put("api_key", "k").put("merchant_id", "m").put("store_id", "s"));
        // An empty terminal id does not count as one, so the status check waits and answers
        // nothing.
        sendPosInfo("");
        WebFront.Calls c = statusCheck();
        assertEquals(0, c.count());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, c.count());
        // The answer comes exactly at the 30-second mark: nothing after 29 seconds, ERRNR 5 one
        // second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStatus(c.last(), 5, "", true);
        assertEquals(ERROR, init.last().getStatus());
        assertEquals("0", init.last().getMessage());
    }

    @Test
    public void payApproved() throws Exception {
        // Amounts are in hundredths: 1250 is sent as 12.5, and currency 208 becomes the string
        // DKK; payments start with request code 0.
        WebFront.Calls c = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", 1250).put("currency", 208).put("reference", "REF-9"));
        ShadowActivity.IntentForResult started = nextForResult();
        assertEquals("com.mypos.transaction.START_TRANSACTION", started.intent.getAction());
        assertEquals("com.mypos.top", started.intent.getPackage());
        assertEquals(0, started.requestCode);
        assertEquals(12.5, started.intent.getDoubleExtra("amount", 0), 0);
        assertEquals("DKK", started.intent.getStringExtra("currency"));
        assertEquals("REF-9", started.intent.getStringExtra("foreign_transaction_id"));

        answer(started, Activity.RESULT_OK, approved(12.5, "DKK"));
        // An approved payment comes back as TYPE 2 and TRANSTYPE 0 on a kept callback, and its
        // amount is converted back to 1250.
        PluginResult r = c.last();
        assertEquals(OK, r.getStatus());
        assertTrue(r.getKeepCallback());
        JSONObject o = json(r);
        assertEquals(2, o.getInt("TYPE"));
        assertEquals(0, o.getInt("TRANSTYPE"));
        assertEquals(0, o.getInt("TRANSRESULT"));
        assertEquals(1250, o.getInt("AMOUNT"));
        assertEquals(208, o.getInt("CURRENCY"));
        assertEquals(240315, o.getInt("DATE"));
        assertEquals(101112, o.getInt("TIME"));
        assertEquals("T-77", o.getString("TERMINALID"));
        assertEquals("4711", o.getString("PAYWORKSTRANSID"));
        assertEquals("AC1234", o.getString("AUTHORIZATIONCODE"));
        assertEquals("**** 1234", o.getString("MASKEDPAN"));
        assertEquals("VISA", o.getString("CARDBRAND"));
        assertEquals("REF-9", o.getString("ASTRANSREFERENCE"));
        // ORIGTRANSID is filled only for voids and stays null for a payment.
        assertTrue(o.isNull("ORIGTRANSID"));
    }

    @Test
    public void payDeclinedReportsOnDebugChannel() throws Exception {
        // Opens a kept callback that receives the failure text of each later payment or reversal.
        WebFront.Calls debug = front.exec(SERVICE, "ppInitDebugTgm");
        WebFront.Calls c = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", 500).put("currency", 978).put("reference", "R"));
        answer(nextForResult(), Activity.RESULT_OK,
                new Intent().putExtra("transaction_approved", false).putExtra("response_code", "05"));
        assertEquals(ERROR, c.last().getStatus());
        assertFalse(c.last().getKeepCallback());
        assertEquals("null", c.last().getStrMessage());
        assertEquals("SoftPos Payment failed: 05", debug.last().getStrMessage());
        assertTrue(debug.last().getKeepCallback());
    }

    @Test
    public void payCancelledInTheAppFails() throws Exception {
        WebFront.Calls debug = front.exec(SERVICE, "ppInitDebugTgm");
        WebFront.Calls c = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", 500).put("currency", 978).put("reference", "R"));
        // A cancel carries no code, so the debug text ends in "!" without a code.
        answer(nextForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(ERROR, c.last().getStatus());
        assertEquals("SoftPos Payment failed!", debug.last().getStrMessage());
    }

    @Test
    public void voidOfAStampedTransaction() throws Exception {
        // transRef becomes the int extra STAN, and zeitstempel "101112-1503" becomes date_time:
        // two free digits, then 0315, then 101112. Voids use request code 2.
        WebFront.Calls c = front.exec(SERVICE, "ppStartReversal", new JSONObject().put("amount", 1250)
                .put("currency", 756).put("transRef", 4711).put("autorCode", "AC1234").put("zeitstempel", "101112-1503"));
        ShadowActivity.IntentForResult started = nextForResult();
        assertEquals("com.mypos.transaction.VOID", started.intent.getAction());
        assertEquals(2, started.requestCode);
        assertEquals(4711, started.intent.getIntExtra("STAN", 0));
        assertEquals("AC1234", started.intent.getStringExtra("authorization_code"));
        assertTrue(started.intent.getStringExtra("date_time").matches("\\d\\d0315101112"));

        // The app sends no currency back: the request's currency is reported.
        Intent result = approved(12.5, null);
        result.removeExtra("currency");
        answer(started, Activity.RESULT_OK, result);
        JSONObject o = json(c.last());
        assertEquals(OK, c.last().getStatus());
        // A void is TRANSTYPE 1, and its ORIGTRANSID is the transRef as a string.
        assertEquals(1, o.getInt("TRANSTYPE"));
        assertEquals(756, o.getInt("CURRENCY"));
        assertEquals("4711", o.getString("ORIGTRANSID"));
    }

    @Test
    public void voidDeclinedAndFailed() throws Exception {
        WebFront.Calls debug = front.exec(SERVICE, "ppInitDebugTgm");
        JSONObject args = new JSONObject().put("amount", 100).put("currency", 978).put("transRef", 1)
                .put("autorCode", "A").put("zeitstempel", "000000-0101");
        WebFront.Calls c = front.exec(SERVICE, "ppStartReversal", args);
        // A result without transaction_approved counts as a failure and reports its response_code
        // 12; null data gives the codeless "failed!" text.
        answer(nextForResult(), Activity.RESULT_OK, new Intent().putExtra("response_code", "12"));
        assertEquals(ERROR, c.last().getStatus());
        assertEquals("SoftPos Reversal failed: 12", debug.last().getStrMessage());

        WebFront.Calls c2 = front.exec(SERVICE, "ppStartReversal", args);
        answer(nextForResult(), Activity.RESULT_OK, null);
        assertEquals(ERROR, c2.last().getStatus());
        assertEquals("SoftPos Reversal failed!", debug.last().getStrMessage());
    }

    @Test
    public void abortAnswersAndFailsTheRunningTransaction() throws Exception {
        // With no payment running, abort answers a single OK.
        WebFront.Calls none = front.exec(SERVICE, "ppAbortTransaction");
        assertEquals(OK, none.last().getStatus());
        assertEquals(1, none.count());

        WebFront.Calls pay = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", 100).put("currency", 978).put("reference", "R"));
        WebFront.Calls abort = front.exec(SERVICE, "ppAbortTransaction");
        assertEquals(OK, abort.last().getStatus());
        // The running payment fails with ERROR, and its callback is kept open.
        assertEquals(ERROR, pay.last().getStatus());
        assertTrue(pay.last().getKeepCallback());
    }

    @Test
    public void unknownCurrencyAndShortTimestampInTheAnswer() throws Exception {
        WebFront.Calls c = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", 100).put("currency", 999).put("reference", "R"));
        ShadowActivity.IntentForResult started = nextForResult();
        // An unknown request currency is paid in EUR.
        assertEquals("EUR", started.intent.getStringExtra("currency"));
        // A four-character date_time is too short to split into date and time.
        Intent result = approved(1.0, "USD").putExtra("date_time", "2403");
        answer(started, Activity.RESULT_OK, result);
        JSONObject o = json(c.last());
        // An answer in USD is reported as currency 0, while the amount 1.0 converts to 100.
        assertEquals(0, o.getInt("CURRENCY"));
        assertEquals(100, o.getInt("AMOUNT"));
        // A short date_time stops the filling: the date and every later field keep their defaults.
        assertEquals(0, o.getInt("DATE"));
        assertTrue(o.isNull("TERMINALID"));
    }

    @Test
    public void unknownActionIsNeverAnswered() throws Exception {
        // Unknown actions return without ever sending a result, so last() stays null.
        WebFront.Calls c = front.exec(SERVICE, "ppPrintCustomerRcpt");
        assertTrue(c.returned);
        assertNull(c.last());
    }
}
