/*
 * Runs each E355Plugin action through WebFront.exec against a SixmlTerminal listening on a random
 * 127.0.0.x address and port 7784, then checks the JSON results and the requests the terminal
 * logged. setUp picks the address and marks the session as logged in within the "E355Data"
 * preferences. startDevice opens the terminal, can store its address and creates the WebFront, so
 * a test calls it, or builds front itself, before any exec. awaitFinal pumps the main looper until
 * a result without keepCallback arrives, then parses every result, and pay builds on it for a card
 * payment that must end OK. tearDown restores the static subnet prefix and shuts down the activity
 * and the terminal.
 */
package at.nortatix.verifone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import paymentterminal.SixmlTerminal;

/**
 * Each job of E355Plugin from MainActivity through the test helper, against the terminal stand-in
 * on a 127.0.0.x address and the plugin's port 7784.
 */
@RunWith(RobolectricTestRunner.class)
public class E355PluginTest {

    /**
     * Card shown to the terminal before a payment or a magnetic read; the tests expect its track 2
     * text back unchanged as SPUR2 and its last four digits in MASKEDPAN.
     */
    private static final SixmlTerminal.Card CARD = new SixmlTerminal.Card("5413330089010608", "MASTERCARD",
            "B5413330089010608^DOE/JANE^2512201", "5413330089010608=2512201", null);

    /**
     * Terminal address shared by startDevice, the stored LST_IP_ADDRESS preference and the scan
     * test's final assertion.
     */
    private String address;
    private SixmlTerminal device;
    private WebFront front;
    /**
     * Read when the test instance is built, before any test assigns TcpSocket.subnetPrefix, so
     * tearDown can put the static value back; otherwise the loopback prefix set by the scan test
     * would stay for later tests in the same JVM.
     */
    private final String originalSubnet = TcpSocket.subnetPrefix;

    @Before
    public void setUp() throws Exception {
        address = "127.0.0." + (2 + new Random().nextInt(250));
        // commit writes synchronously, so the flag is set before the test goes on; the logout test
        // expects the plugin to turn it to false.
        prefs().edit().putBoolean("LOGGED_IN_STATE", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        TcpSocket.subnetPrefix = originalSubnet;
        // front is null when a test fails before creating it; the activity controller is taken
        // through pause, stop and destroy in lifecycle order.
        if (front != null) {
            front.controller.pause().stop().destroy();
        }
        // device stays null in the connection failure test, which never opens a terminal.
        if (device != null) {
            device.close();
        }
    }

    /**
     * The preferences the tests seed and read back: LST_IP_ADDRESS, LST_TRX_SEQ_NBR,
     * LST_TRX_AMOUNT and LOGGED_IN_STATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("E355Data", Context.MODE_PRIVATE);
    }

    /**
     * With storeAddress false, LST_IP_ADDRESS stays unset, so the plugin must locate the terminal
     * by scanning; the terminal is created before the WebFront and before any exec call.
     */
    private void startDevice(boolean storeAddress) throws Exception {
        device = new SixmlTerminal(address, 7784, "T-355");
        if (storeAddress) {
            prefs().edit().putString("LST_IP_ADDRESS", address).commit();
        }
        front = new WebFront();
    }

    /**
     * amount is in minor units (1000 plus 250 prints as "EUR 12.50" at clearing) and 978 is the
     * ISO 4217 numeric code for euro; the result echoes them as AMOUNT and CURRENCY, and reference
     * as ASTRANSREFERENCE.
     */
    private static JSONObject payment(int amount, String reference) throws Exception {
        return new JSONObject().put("amount", amount).put("currency", 978).put("reference", reference);
    }

    /** Runs the main looper (and its clock) until a result without keepCallback came. */
    private static List<JSONObject> awaitFinal(WebFront.Calls calls) throws Exception {
        // Wall-clock limit of 15 s; each round moves the paused main looper clock on by 100 ms, so
        // delayed posts fire, and sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 15000;
        // A result with keepCallback set is an intermediate update; the loop stops at the first
        // final result or at the deadline.
        while (System.currentTimeMillis() < end && (calls.last() == null || calls.last().getKeepCallback())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The two asserts tell apart "nothing at all arrived" from "only intermediate updates
        // arrived" when the deadline passes.
        assertNotNull("no result", calls.last());
        assertFalse("no final result", calls.last().getKeepCallback());
        List<JSONObject> objects = new ArrayList<JSONObject>();
        // Iterates over a copy of calls.results, so results added during parsing do not change the
        // list being walked.
        for (PluginResult result : new ArrayList<PluginResult>(calls.results)) {
            String message = result.getStrMessage();
            // A message that is not a JSON object becomes an empty object, which keeps positions
            // matching the result order; ofType then skips it because TYPE defaults to -1.
            objects.add(message.startsWith("{") ? new JSONObject(message) : new JSONObject());
        }
        return objects;
    }

    /**
     * Returns the first result whose TYPE matches; the -1 default means a result without TYPE
     * never matches. If none matches, it fails with the whole list in the message.
     */
    private static JSONObject ofType(List<JSONObject> results, int type) {
        for (JSONObject result : results) {
            if (result.optInt("TYPE", -1) == type) {
                return result;
            }
        }
        throw new AssertionError("no result of TYPE " + type + " in " + results);
    }

    /**
     * Needs startDevice first; the card is presented before the call, so the payment does not stay
     * waiting for it. The final status must be OK.
     */
    private List<JSONObject> pay(int amount, String reference) throws Exception {
        device.presentCard(CARD);
        WebFront.Calls pay = front.exec("E355Plugin", "ppStartTransaction", payment(amount, reference));
        List<JSONObject> results = awaitFinal(pay);
        assertEquals(PluginResult.Status.OK.ordinal(), pay.last().getStatus());
        return results;
    }

    /**
     * Bluetooth adapter of the app, used to watch it being switched off and on again and to create
     * the paired remote device.
     */
    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void payReportsStatusResultAndMerchantReceipt() throws Exception {
        startDevice(true);
        List<JSONObject> results = pay(1250, "FAHRT-42");

        boolean waitedForCard = false;
        for (JSONObject result : results) {
            // The && short-circuits, so getInt("PROCESSSTATE") runs only for TYPE 0 results and
            // cannot throw on results without that key.
            waitedForCard |= result.optInt("TYPE") == 0 && result.getInt("PROCESSSTATE") == 1;
        }
        assertTrue(results.toString(), waitedForCard);
        JSONObject transaction = ofType(results, 2);
        assertEquals(0, transaction.getInt("TRANSRESULT"));
        assertEquals(1250, transaction.getLong("AMOUNT"));
        assertEquals(978, transaction.getInt("CURRENCY"));
        assertEquals(1, transaction.getInt("TRANSTYPE"));
        assertEquals("FAHRT-42", transaction.getString("ASTRANSREFERENCE"));
        assertEquals("T-355", transaction.getString("TERMINALID"));
        // Twelve stars followed by the last four of the sixteen digits.
        assertEquals("************0608", transaction.getString("MASKEDPAN"));
        assertEquals("MASTERCARD", transaction.getString("CARDBRAND"));
        assertEquals(5, transaction.getInt("CARDTECHNOLOGY"));
        assertEquals(1, transaction.getInt("CSTMRVERIFICATION"));
        // DATE is YYMMDD from the terminal's time stamp, its month counted from 1.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1, transaction.getInt("DATE") / 100 % 100);
        // The merchant receipt (TYPE 1, RCPT_TYPE 0) must be the last result, after the TYPE 2
        // transaction result.
        JSONObject receipt = results.get(results.size() - 1);
        assertEquals(1, receipt.getInt("TYPE"));
        assertEquals(0, receipt.getInt("RCPT_TYPE"));
        assertTrue(receipt.getString("PRTTXT"), receipt.getString("PRTTXT").contains("MERCHANT RECEIPT"));
        // The plugin has to keep the receipt number and amount of the last payment; the reversal
        // test depends on that stored transaction.
        assertEquals(transaction.getLong("RECEIPTNR"), prefs().getLong("LST_TRX_SEQ_NBR", 0));
        assertEquals(1250, prefs().getLong("LST_TRX_AMOUNT", 0));
    }

    @Test
    public void reversalReversesTheLastTransactionOnlyWhenOneIsStored() throws Exception {
        startDevice(true);
        // Preferences start empty in each test, so no transaction is stored yet and the reversal
        // must end with ERROR.
        WebFront.Calls none = front.exec("E355Plugin", "ppStartReversal", new JSONObject());
        awaitFinal(none);
        assertEquals(PluginResult.Status.ERROR.ordinal(), none.last().getStatus());

        pay(3490, "R-1");
        // The arguments are empty, so the reversed amount of 3490 and TRANSTYPE 2 (purchases are
        // 1) can only come from the stored last payment.
        WebFront.Calls reversal = front.exec("E355Plugin", "ppStartReversal", new JSONObject());
        List<JSONObject> results = awaitFinal(reversal);
        JSONObject transaction = ofType(results, 2);
        assertEquals(2, transaction.getInt("TRANSTYPE"));
        assertEquals(3490, transaction.getLong("AMOUNT"));
        assertTrue(results.get(results.size() - 1).getString("PRTTXT").contains("REVERSAL"));
    }

    @Test
    public void receiptCopiesForCustomerAndMerchant() throws Exception {
        startDevice(true);
        pay(800, "K-1");

        // Takes no arguments and reprints the last transaction's receipt: RCPT_TYPE 1 for the
        // cardholder copy, 0 for the merchant copy, each with its own heading.
        WebFront.Calls customer = front.exec("E355Plugin", "ppPrintCustomerRcpt");
        JSONObject copy = awaitFinal(customer).get(0);
        assertEquals(1, copy.getInt("RCPT_TYPE"));
        assertTrue(copy.getString("PRTTXT"), copy.getString("PRTTXT").contains("*** COPY ***"));
        assertTrue(copy.getString("PRTTXT").contains("CARDHOLDER RECEIPT"));

        WebFront.Calls merchant = front.exec("E355Plugin", "ppPrintMerchantRcpt");
        copy = awaitFinal(merchant).get(0);
        assertEquals(0, copy.getInt("RCPT_TYPE"));
        assertTrue(copy.getString("PRTTXT"), copy.getString("PRTTXT").contains("MERCHANT RECEIPT"));
    }

    @Test
    public void endOfDaySendsTheBalanceReceiptThenTheResult() throws Exception {
        startDevice(true);
        // Two purchases, 1000 + 250 = 1250 minor units, which the balance receipt must show as
        // "PURCHASE x2" and "EUR 12.50".
        pay(1000, "E-1");
        pay(250, "E-2");

        WebFront.Calls clearing = front.exec("E355Plugin", "ppStartClearing");
        List<JSONObject> results = awaitFinal(clearing);
        // Exactly two results in order: the balance receipt first, then a TYPE 2 result with
        // TERMINALSTATUS 0.
        assertEquals(2, results.size());
        assertTrue(results.get(0).getString("PRTTXT"), results.get(0).getString("PRTTXT").contains("PURCHASE x2"));
        assertTrue(results.get(0).getString("PRTTXT").contains("EUR 12.50"));
        assertEquals(2, results.get(1).getInt("TYPE"));
        assertEquals(0, results.get(1).getInt("TERMINALSTATUS"));
    }

    @Test
    public void abortEndsThePaymentWaitingForTheCard() throws Exception {
        startDevice(true);
        // No card is presented, so the payment stays pending.
        WebFront.Calls pay = front.exec("E355Plugin", "ppStartTransaction", payment(500, "A-1"));
        long end = System.currentTimeMillis() + 10000;
        // Waits on the terminal's request log, not on the looper, until the transaction request
        // has arrived, so the abort is sent while the terminal waits for a card.
        while (!device.received().contains("FinTransaction/Transaction") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        WebFront.Calls abort = front.exec("E355Plugin", "ppAbortTransaction");
        awaitFinal(pay);
        assertEquals(PluginResult.Status.ERROR.ordinal(), pay.last().getStatus());
        // The abort call itself gets no result; the pending payment ends with ERROR, and the
        // terminal must have received Admin/Cancel.
        assertEquals(0, abort.count());
        assertTrue(device.received().contains("Admin/Cancel"));
    }

    @Test
    public void logoutClosesTheShiftLogsOutAndDisconnects() throws Exception {
        startDevice(true);
        pay(100, "L-1");

        WebFront.Calls logout = front.exec("E355Plugin", "ppLogOutAndDisconnect");
        awaitFinal(logout);
        assertEquals(PluginResult.Status.OK.ordinal(), logout.last().getStatus());
        List<String> received = device.received();
        // The last two requests must be Deactivate and then Logout, in that order; LOGGED_IN_STATE
        // is read with default true, so a removed key would also fail.
        assertEquals("Admin/Deactivate", received.get(received.size() - 2));
        assertEquals("Admin/Logout", received.get(received.size() - 1));
        assertFalse(prefs().getBoolean("LOGGED_IN_STATE", true));
    }

    @Test
    public void readMagCardDeliversTheTracks() throws Exception {
        startDevice(true);
        device.presentCard(CARD);
        WebFront.Calls read = front.exec("E355Plugin", "ppReadMagCard");
        JSONObject card = awaitFinal(read).get(0);
        assertEquals(4, card.getInt("TYPE"));
        assertEquals("5413330089010608=2512201", card.getString("SPUR2"));
        // SPUR1 carries the track 1 text with a leading "%".
        assertTrue(card.getString("SPUR1"), card.getString("SPUR1").startsWith("%B5413330089010608^DOE/JANE"));
        long end = System.currentTimeMillis() + 5000;
        // Dialog mode is closed after the tracks are delivered, so the main looper is pumped for
        // up to 5 s until the terminal logs the close request.
        while (!device.received().contains("Dialog/CloseDialogMode") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(device.received().toString(), device.received().contains("Dialog/CloseDialogMode"));
    }

    @Test
    public void addressIsFoundByTheScanAndStored() throws Exception {
        // With the loopback prefix, the plugin's scan covers 127.0.0.x, where the terminal
        // listens; tearDown restores the prefix.
        TcpSocket.subnetPrefix = "127.0.0.";
        startDevice(false);
        pay(600, "S-1");
        // The address the scan found is stored for later connections.
        assertEquals(address, prefs().getString("LST_IP_ADDRESS", null));
    }

    @Test
    public void connectionFailureErrsAndRestartsBluetooth() throws Exception {
        // The address is stored but no terminal is opened, so connecting to it fails.
        prefs().edit().putString("LST_IP_ADDRESS", address).commit();
        front = new WebFront();
        WebFront.Calls pay = front.exec("E355Plugin", "ppStartTransaction", payment(500, "F-1"));
        awaitFinal(pay);
        assertEquals(PluginResult.Status.ERROR.ordinal(), pay.last().getStatus());
        // The listener switches Bluetooth off right after it has sent the error.
        long end = System.currentTimeMillis() + 5000;
        // Polls with wall-clock sleeps only, without idling the main looper, until the adapter
        // reports it is off.
        while (adapter().isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(adapter().isEnabled());
        Thread.sleep(50);
        // Three seconds of looper time must be enough for the delayed switch back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(adapter().isEnabled());
    }

    /**
     * ppSetPhoneVisible must ask for ACTION_REQUEST_DISCOVERABLE for 180 s; the helper feeds
     * resultCode back to the activity and idles the looper so the plugin handles it, then returns
     * the still-open call.
     */
    private WebFront.Calls setPhoneVisible(int resultCode) throws Exception {
        WebFront.Calls visible = front.exec("E355Plugin", "ppSetPhoneVisible");
        Intent request = shadowOf(front.activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        assertEquals(180, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        shadowOf(front.activity).receiveResult(request, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return visible;
    }

    @Test
    public void pairingWithThePinpadAnswersOkAndForgetsTheAddress() throws Exception {
        startDevice(true);
        WebFront.Calls visible = setPhoneVisible(Activity.RESULT_OK);
        // Accepting visibility gives no result yet; the call stays open until pairing or timeout.
        assertEquals(0, visible.count());

        // A bonded broadcast (BONDING to BONDED) for a device with this name completes the open
        // call.
        BluetoothDevice pinpad = adapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pinpad).setName("VerixBT 0815");
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, pinpad)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(bonded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, visible.count());
        assertEquals(PluginResult.Status.OK.ordinal(), visible.last().getStatus());
        assertEquals("127.0.0.1", prefs().getString("LST_IP_ADDRESS", null));

        // The visibility timer was stopped: nothing more comes after the 180 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(1, visible.count());
    }

    @Test
    public void pairingTimesOutOrIsRefused() throws Exception {
        startDevice(true);
        WebFront.Calls visible = setPhoneVisible(Activity.RESULT_OK);
        // Nothing comes before 180 s of looper time; after 181 s the call has ended with ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals(0, visible.count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PluginResult.Status.ERROR.ordinal(), visible.last().getStatus());

        // Refusing visibility ends the call with ERROR as soon as the looper is idled.
        WebFront.Calls refused = setPhoneVisible(Activity.RESULT_CANCELED);
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.last().getStatus());
    }
}
