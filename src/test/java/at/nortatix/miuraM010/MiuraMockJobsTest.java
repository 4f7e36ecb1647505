package at.nortatix.miuraM010;

import static io.mpos.shared.processors.payworks.PaymentServerJobsTest.loopbackOnly;
import static at.nortatix.miuraM010.MiuraFront.MAG_CARD;
import static at.nortatix.miuraM010.MiuraFront.PRINT_TXT;
import static at.nortatix.miuraM010.MiuraFront.SIGN_REQ;
import static at.nortatix.miuraM010.MiuraFront.STAT_MSG;
import static at.nortatix.miuraM010.MiuraFront.TRANS_RES;
import static at.nortatix.miuraM010.MiuraFront.await;
import static at.nortatix.miuraM010.MiuraFront.awaitType;
import static at.nortatix.miuraM010.MiuraFront.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import at.torvivan.fahrerapp.WebFront;

import io.mpos.CoreInitProvider;
import io.mpos.Mpos;
import io.mpos.mock.MockConfiguration.PaymentAccessoryOptions;
import io.mpos.provider.ProviderMode;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.EnumSet;
import java.util.Map;

/**
 * The card payment jobs in MOCK mode, where the SDK's mock reader and mock gateway answer in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuraMockJobsTest {

    /**
     * Package-visible, as are start(), payment() and outcome(), so other tests can start a front
     * the same way.
     */
    static final String MERCHANT_ID = "5d0c7a3e-2b1f-4c8d-9e6a-7f1b2c3d4e5f";
    static final String MERCHANT_KEY = "Secret0815";
    /**
     * PluginResult.getStatus() returns the status as an int, so it is compared with these
     * ordinals.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private ProxySelector previousProxySelector;
    private MiuraFront miura;

    /**
     * Runs ppInit in the given mode and fails unless the first answer is OK within 20 s.
     */
    static MiuraFront start(ProviderMode mode) throws JSONException {
        MiuraFront miura = new MiuraFront();
        WebFront.Calls init = miura.exec("ppInit", new JSONObject().put("mode", mode.ordinal())
                .put("merchantID", MERCHANT_ID).put("merchantKey", MERCHANT_KEY));
        assertEquals(OK, await(init, 0, 20000).getStatus());
        return miura;
    }

    static JSONObject payment(int amount, String reference, boolean signOnDisplay) throws JSONException {
        return new JSONObject().put("amount", amount).put("currency", 978).put("reference", reference)
                .put("signOnDispl", signOnDisplay ? 1 : 0);
    }

    /** The outcome of a payment: its first result from the given position on that is no status message. */
    static PluginResult outcome(WebFront.Calls calls, int from, long millis) throws JSONException {
        // Each position gets its own wait of up to millis. If one doesn't arrive in time the loop
        // stops and null is returned.
        for (int i = from; await(calls, i, millis) != null; i++) {
            JSONObject json = json(calls.results.get(i));
            // A result whose message gives no JSON object counts as the outcome. The approval's
            // message "null" is one of these.
            if (json == null || json.getInt("TYPE") != STAT_MSG) {
                return calls.results.get(i);
            }
        }
        return null;
    }

    @Before
    public void setUp() throws JSONException {
        // The default ProxySelector is JVM-wide. The previous one is kept so tearDown can put it
        // back for later tests.
        previousProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(loopbackOnly(9));
        // Set up before start(), whose ppInit needs the SDK that this provider initialises.
        Robolectric.setupContentProvider(CoreInitProvider.class, "at.torvivan.fahrerapp.mposinitprovider");
        miura = start(ProviderMode.MOCK);
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(previousProxySelector);
        // The mock's settings live as long as the SDK component; a rule picked by one payment stays.
        Mpos.getSdkComponent().mockConfiguration().resetToDefaults();
    }

    @Test
    public void initRejectsAnEmptyMerchant() throws JSONException {
        // An empty merchantID is refused with this message.
        WebFront.Calls init = miura.exec("ppInit", new JSONObject().put("mode", ProviderMode.MOCK.ordinal())
                .put("merchantID", "").put("merchantKey", MERCHANT_KEY));
        PluginResult result = await(init, 0, 5000);
        assertEquals(ERROR, result.getStatus());
        assertEquals("MerchantID invalid!", result.getStrMessage());
    }

    /** The mock card verifies the cardholder by online PIN, so no signature is asked for even when it could be given on the display. */
    @Test
    public void paymentIsApprovedAndStored() throws Exception {
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(1250, "Fahrt-1", true));

        assertApprovedAndStored(pay, 0);
        // A wait of 0 looks only at results already there. The outcome has come, so no SIGN_REQ
        // can still be due before it.
        assertNull(awaitType(pay, 0, SIGN_REQ, 0));
        // A signature with no payment waiting for it is refused.
        WebFront.Calls sign = miura.exec("ppSetSignatureBmp", new JSONObject().put("strEncBmp", png()));
        // Read at once: the refusal comes back within exec.
        assertEquals(ERROR, sign.last().getStatus());
    }

    /** A card that asks for a signature: the front end is asked for it and sends what the customer drew on the display. */
    @Test
    public void paymentWithSignatureOnTheDisplayIsApproved() throws Exception {
        // Makes the mock reader ask for a signature. tearDown resets it for the next test.
        Mpos.getSdkComponent().mockConfiguration().setPaymentAccessoryOptions(EnumSet.of(PaymentAccessoryOptions.ASK_SIGNATURE));
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(1250, "Fahrt-7", true));
        assertNotNull("no SIGN_REQ", awaitType(pay, 0, SIGN_REQ, 30000));
        // The outcome is searched from here on, so the results before the signature request are
        // skipped.
        int asked = pay.count();

        WebFront.Calls sign = miura.exec("ppSetSignatureBmp", new JSONObject().put("strEncBmp", png()));

        assertApprovedAndStored(pay, asked);
        // The signature call itself answers nothing; the approval arrives on the payment's
        // channel.
        assertEquals(0, sign.count());
    }

    /** In MOCK mode the approval carries no transaction result object; trans.data holds the payment as completed. */
    private void assertApprovedAndStored(WebFront.Calls pay, int from) throws Exception {
        PluginResult approved = outcome(pay, from, 30000);
        assertEquals(OK, approved.getStatus());
        // In MOCK mode the approval's message is the text "null".
        assertEquals("null", approved.getStrMessage());
        Map<String, String> ids = miura.transData();
        assertNotNull(ids.get("REGISTRATION"));
        // Both keys holding the same id means the registered payment was completed.
        assertEquals(ids.get("REGISTRATION"), ids.get("COMPLETITION"));
    }

    /** In MOCK mode an article that names a behaviour of the mock reader picks it: the card declines online. */
    @Test
    public void paymentDeclinedByTheCardEndsWithAnError() throws Exception {
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(1250, "Fahrt-6", false).put("article", "DECLINE_ONLINE"));

        assertDeclined(miura, pay);
    }

    /** A declined payment ends with an error after a DECLINED update; trans.data holds it as failed. */
    static void assertDeclined(MiuraFront miura, WebFront.Calls pay) throws Exception {
        assertEquals(ERROR, outcome(pay, 0, 30000).getStatus());
        // PROCESSSTATE 17 is the DECLINED update named in the message.
        assertNotNull("no DECLINED update", stateUpdate(pay, 17));
        Map<String, String> ids = miura.transData();
        // FAILURE takes the registration's id, and COMPLETITION stays empty.
        assertEquals(ids.get("REGISTRATION"), ids.get("FAILURE"));
        assertNull(ids.get("COMPLETITION"));
    }

    /**
     * A blank 40 x 20 bitmap as PNG, in Base64 with line breaks (DEFAULT). Its content doesn't
     * matter to the jobs.
     */
    static String png() {
        Bitmap signature = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void abortEndsThePaymentWithAnError() throws Exception {
        // An abort with no payment running is refused at once.
        assertEquals(ERROR, miura.exec("ppAbortTransaction", null).last().getStatus());

        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(990, "Fahrt-2", true));
        JSONObject status;
        int i = 0;
        // Each result must arrive within 30 s. The abort is sent only after a status update marks
        // the payment ABORTABLE, and i ends one past that update.
        do {
            assertNotNull(await(pay, i, 30000));
            status = json(pay.results.get(i++));
        } while (status.getInt("TYPE") != STAT_MSG || !status.getBoolean("ABORTABLE"));
        WebFront.Calls abort = miura.exec("ppAbortTransaction", null);

        assertEquals(ERROR, outcome(pay, i, 30000).getStatus());
        // The abort answers nothing; its error arrives on the payment's channel.
        assertEquals(0, abort.count());
        Map<String, String> ids = miura.transData();
        assertEquals(ids.get("REGISTRATION"), ids.get("FAILURE"));
        assertNull(ids.get("COMPLETITION"));
    }

    @Test
    public void refundTakesBackTheLastPayment() throws Exception {
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(2340, "Fahrt-3", false));
        assertEquals(OK, outcome(pay, 0, 30000).getStatus());

        // No arguments: the last payment is the one refunded.
        WebFront.Calls refund = miura.exec("ppStartReversal", null);

        assertEquals(OK, outcome(refund, 0, 30000).getStatus());
        Map<String, String> ids = miura.transData();
        assertEquals(ids.get("REGISTRATION"), ids.get("COMPLETITION"));
    }

    @Test
    public void storedPaymentIsLookedUpForReceiptsAfterARestart() throws Exception {
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(1870, "Fahrt-4", false));
        assertEquals(OK, outcome(pay, 0, 30000).getStatus());

        // A new start of the app finds the payment's id in trans.data.
        MiuraFront restarted = start(ProviderMode.MOCK);
        // Both only fill the plugin's cache and answer nothing.
        WebFront.Calls data = restarted.exec("ppGetTransactionData", null);
        WebFront.Calls status = restarted.exec("ppGetTransactionStatus", null);
        WebFront.Calls merchant = restarted.exec("ppPrintMerchantRcpt", null);
        JSONObject receipt = awaitType(merchant, 0, PRINT_TXT, 20000);
        // The merchant receipt is RCPT_TYPE 0 and the customer receipt 1.
        assertEquals(0, receipt.getInt("RCPT_TYPE"));
        JSONObject customer = awaitType(restarted.exec("ppPrintCustomerRcpt", null), 0, PRINT_TXT, 20000);
        assertEquals(1, customer.getInt("RCPT_TYPE"));
        assertEquals(OK, await(restarted.exec("ppSendEmailRcpt", new JSONObject().put("email", "fahrgast@example.org")), 0, 20000).getStatus());
        // Checked last, so answers that came late during the receipt waits are counted too.
        assertEquals(0, data.count() + status.count());
    }

    @Test
    public void readCardBringsTheTracksOfTheSwipedCard() throws Exception {
        assertEquals(ERROR, miura.exec("ppAbortReadMagCard", null).last().getStatus());

        WebFront.Calls read = miura.exec("ppReadMagCard", null);

        JSONObject card = awaitType(read, 0, MAG_CARD, 30000);
        assertFalse(card.getString("SPUR2").isEmpty());
        assertEquals(OK, read.last().getStatus());
        // PROCESSSTATE 4 of a card read: the reader waits for the card
        assertNotNull("no WAITING_FOR_CARD_PRESENTATION update", stateUpdate(read, 4));
    }

    /**
     * The payment's outcome is lost: 60 s of the main looper's clock pass after a PROCESSING
     * update. The plugin then looks the registered transaction up and answers with what it finds.
     */
    @Test
    public void paymentWithoutOutcomeIsLookedUpAfter60Seconds() throws Exception {
        // Both channels are opened before the payment so they can receive what the later lookup
        // sends.
        WebFront.Calls retransmit = miura.exec("ppRetransmitTransaction", null);
        WebFront.Calls debug = miura.exec("ppInitDebugTgm", null);
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(1500, "Fahrt-5", false));
        // Steps of 10 ms, at most 3000 of them, until PROCESSSTATE 9, the PROCESSING update.
        for (int t = 0; t < 30000 && stateUpdate(pay, 9) == null; t += 10) {
            MiuraFront.run(10);
        }
        assertNotNull("no PROCESSING update", stateUpdate(pay, 9));
        String id = miura.transData().get("REGISTRATION");

        // Nothing may reach either channel before the clock is moved on.
        assertEquals(0, retransmit.count() + debug.count());
        // Moves the main looper's clock 60 s at once, which makes the lookup of the registered
        // payment due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The mock gateway finds it approved: the result goes to the retransmit channel and to the waiting payment.
        JSONObject result = json(await(retransmit, 0, 20000));
        assertEquals(TRANS_RES, result.getInt("TYPE"));
        assertEquals(id, result.getString("PAYWORKSTRANSID"));
        // 1 s is enough: the retransmit channel already has the result.
        assertNotNull(awaitType(pay, 0, TRANS_RES, 1000));
        assertEquals(id, miura.transData().get("COMPLETITION"));
        assertEquals(0, debug.count());
    }

    /** The first status update with this PROCESSSTATE, or null. */
    private static JSONObject stateUpdate(WebFront.Calls calls, int state) throws JSONException {
        // Looks only at results already there and never waits.
        for (int i = 0; i < calls.count(); i++) {
            JSONObject json = json(calls.results.get(i));
            if (json != null && json.getInt("TYPE") == STAT_MSG && json.getInt("PROCESSSTATE") == state) {
                return json;
            }
        }
        return null;
    }
}
