/*
 * Runs the card payment, refund, receipt, e-mail and card-read actions in TEST mode against a
 * local PaymentServer, with the card at the reader set by ExternalCommunicationModule.presentCard.
 * setUp starts the server with one merchant and one reader, replaces the SDK's lazily built
 * component with one whose HTTP module targets the server's port, and only then runs ppInit.
 * tearDown puts the component back, stops the server and restores the proxy selector. The pay
 * helper drives a payment through to its merchant receipt. The tests compare the plugin's JSON
 * results with the transaction the server recorded and with the ids kept in trans.data.
 */
package at.nortatix.miuraM010;

import static at.nortatix.miuraM010.MiuraFront.MAG_CARD;
import static at.nortatix.miuraM010.MiuraFront.PRINT_TXT;
import static at.nortatix.miuraM010.MiuraFront.SIGN_REQ;
import static at.nortatix.miuraM010.MiuraFront.TRANS_RES;
import static at.nortatix.miuraM010.MiuraFront.await;
import static at.nortatix.miuraM010.MiuraFront.awaitType;
import static at.nortatix.miuraM010.MiuraFront.json;
import static at.nortatix.miuraM010.MiuraMockJobsTest.MERCHANT_ID;
import static at.nortatix.miuraM010.MiuraMockJobsTest.MERCHANT_KEY;
import static at.nortatix.miuraM010.MiuraMockJobsTest.assertDeclined;
import static io.mpos.shared.processors.payworks.PaymentServerJobsTest.loopbackOnly;
import static at.nortatix.miuraM010.MiuraMockJobsTest.outcome;
import static at.nortatix.miuraM010.MiuraMockJobsTest.payment;
import static at.nortatix.miuraM010.MiuraMockJobsTest.png;
import static at.nortatix.miuraM010.MiuraMockJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.torvivan.fahrerapp.WebFront;

import io.mpos.CoreInitProvider;
import io.mpos.Mpos;
import io.mpos.SdkComponentBuilderKt;
import io.mpos.comlinks.bluetooth.ExternalCommunicationModule;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.processors.payworks.PaymentServerJobsTest;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ProxySelector;

import paymentserver.PaymentServer;

/**
 * The card payment jobs in TEST mode, against the Miura reader stand-in (stubs/miurareader) and the
 * payment server stand-in (stubs/paymentserver) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuraTestModeJobsTest {

    // A chip card valid to 12/2049, and the same card expired 12/2020.
    private static final String TRACK1 = "%B4761739001010119^DOE/JOHN^49122011758928889000000?";
    /**
     * Each TRACK2 repeats its TRACK1's card number; the card-read test compares SPUR1 and SPUR2 to
     * these strings exactly.
     */
    private static final String TRACK2 = "4761739001010119=49122011758928889";
    /**
     * Differs from TRACK1 only in the expiry field, which gets the card declined by the reader.
     */
    private static final String EXPIRED_TRACK1 = "%B4761739001010119^DOE/JOHN^20122011758928889000000?";
    private static final String EXPIRED_TRACK2 = "4761739001010119=20122011758928889";
    // A Mastercard chip card valid to 12/2049.
    private static final String MASTERCARD_TRACK1 = "%B5413330089020011^DOE/JANE^49122011758928889000000?";
    /**
     * Paid with signOnDisplay in the signed-payment test; its result must carry
     * CARDTYPE_MASTERCARD.
     */
    private static final String MASTERCARD_TRACK2 = "5413330089020011=49122011758928889";
    // CARDTYPE of the plugin's transaction result for Mastercard
    private static final int CARDTYPE_MASTERCARD = 1006;
    /**
     * Status ordinals, since PluginResult.getStatus() returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    // PROCESSSTATE of the plugin's status messages while the reader waits for a card
    private static final int WAITING_FOR_CARD = 12;

    /**
     * A new instance per test, started in setUp and stopped in tearDown, knowing only the merchant
     * and reader added in setUp.
     */
    private final PaymentServer server = new PaymentServer();
    private ProxySelector previousProxySelector;
    /**
     * Set as a side effect of componentValue(), which must run before this field is read.
     */
    private Object lazyComponent;
    /**
     * What the holder held before setUp; tearDown writes it back so later tests see the SDK as it
     * was.
     */
    private Object previousComponent;
    private MiuraFront miura;

    /**
     * Mpos builds its SDK component once, on first use, with the real HTTP module; the test puts its
     * own component, built with the stand-in's HTTP module, in that place.
     */
    private Field componentValue() throws ReflectiveOperationException {
        // The static field holds the Kotlin lazy holder of Mpos's component; writing its _value
        // field makes later reads of the component return the written object.
        Field delegate = Mpos.class.getDeclaredField("sdkComponent$delegate");
        delegate.setAccessible(true);
        lazyComponent = delegate.get(null);
        Field value = lazyComponent.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        return value;
    }

    @Before
    public void setUp() throws Exception {
        previousProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(loopbackOnly(9));
        // Started before the merchant is added and before getPort() is read for the HTTP module
        // below.
        server.start();
        server.addMerchant(MERCHANT_ID, MERCHANT_KEY, "Taxi 40100", "Ring 1", "1010", "Wien");
        server.addReader(MERCHANT_ID, "MIURA_M010", "100200300", null, null, null);
        Robolectric.setupContentProvider(CoreInitProvider.class, "at.torvivan.fahrerapp.mposinitprovider");
        Field value = componentValue();
        // Read before the swap so tearDown can restore it.
        previousComponent = value.get(lazyComponent);
        // Built on the real application context; only the HTTP module, aimed at the local server's
        // port, and the build type are set here.
        value.set(lazyComponent, SdkComponentBuilderKt.createAndroidSdkComponentBuilder(RuntimeEnvironment.getApplication())
                .httpServiceWrapperModule(new PaymentServerJobsTest.StandInHttpModule(server.getPort()))
                .sdkBuildType(new SdkBuildType(false))
                .build());
        // ppInit runs only after the swap, so it reaches the local server; start() fails the test
        // unless the answer is OK within 20 s.
        miura = start(ProviderMode.TEST);
    }

    @After
    public void tearDown() throws Exception {
        // The component goes back first, while the server is still up, and the proxy selector is
        // restored last.
        componentValue().set(lazyComponent, previousComponent);
        server.stop();
        ProxySelector.setDefault(previousProxySelector);
    }

    /** Pays with the card held at the reader (swiped, then inserted as its chip asks); returns the transaction result. */
    private JSONObject pay(MiuraFront miura, String track1, String track2, int amount, String reference, boolean signOnDisplay) throws Exception {
        // Set before the payment starts, so the card is there when the reader first asks for one.
        ExternalCommunicationModule.presentCard(track1, track2, null);
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(amount, reference, signOnDisplay));
        if (signOnDisplay) {
            assertNotNull("no SIGN_REQ", awaitType(pay, 0, SIGN_REQ, 60000));
            // The signature call's own results go unchecked; the payment's TRANS_RES shows whether
            // it was taken.
            miura.exec("ppSetSignatureBmp", new JSONObject().put("strEncBmp", png()));
        }
        // Each wait searches from index 0, finding the first result of its TYPE however many
        // status messages came first.
        JSONObject result = awaitType(pay, 0, TRANS_RES, 60000);
        assertNotNull(result);
        // The merchant receipt follows and closes the call.
        JSONObject receipt = awaitType(pay, 0, PRINT_TXT, 20000);
        // 0 is the merchant receipt; the restart test expects 1 for the customer's.
        assertEquals(0, receipt.getInt("RCPT_TYPE"));
        assertEquals(OK, pay.last().getStatus());
        return result;
    }

    @Test
    public void paymentSignedOnTheDisplayIsApprovedByTheServer() throws Exception {
        JSONObject result = pay(miura, MASTERCARD_TRACK1, MASTERCARD_TRACK2, 1250, "Fahrt-11", true);

        assertEquals(0, result.getInt("TRANSRESULT"));
        assertEquals(1250, result.getInt("AMOUNT"));
        assertEquals(978, result.getInt("CURRENCY"));
        assertEquals("Fahrt-11", result.getString("ASTRANSREFERENCE"));
        String id = result.getString("PAYWORKSTRANSID");
        // The plugin's fields are matched against the server's record, fetched by the id the
        // plugin reported.
        assertEquals("APPROVED", server.getTransaction(id).get("status").asText());
        assertEquals(server.getTransaction(id).at("/clearingDetails/authorizationCode").asText(), result.getString("AUTHORIZATIONCODE"));
        assertEquals(CARDTYPE_MASTERCARD, result.getInt("CARDTYPE"));
        assertEquals(server.getTransaction(id).at("/clearingDetails/terminalIdentifier").asText(), result.getString("TERMINALID"));
        assertEquals(id, miura.transData().get("COMPLETITION"));
    }

    /** The reader declines an expired card offline (AAC at the first generate AC); the server keeps the voided transaction as declined. */
    @Test
    public void paymentWithAnExpiredCardIsDeclinedByTheReader() throws Exception {
        ExternalCommunicationModule.presentCard(EXPIRED_TRACK1, EXPIRED_TRACK2, null);

        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(1250, "Fahrt-15", false));

        // assertDeclined checks the plugin side: an ERROR outcome, a PROCESSSTATE 17 update, and
        // FAILURE equal to REGISTRATION in trans.data.
        assertDeclined(miura, pay);
        // The server keeps the failed transaction under that same id, as DECLINED.
        assertEquals("DECLINED", server.getTransaction(miura.transData().get("FAILURE")).get("status").asText());
    }

    /** No card is held at the reader; the payment is aborted while it waits for one and voided at the server. */
    @Test
    public void abortedPaymentIsVoidedAtTheServer() throws Exception {
        WebFront.Calls pay = miura.exec("ppStartTransaction", payment(990, "Fahrt-14", false));
        int i = 0;
        // Reads results one at a time until a status message reports WAITING_FOR_CARD; i ends one
        // past it, so the outcome is sought only among later results.
        do {
            assertNotNull(await(pay, i, 30000));
        } while (json(pay.results.get(i++)).getInt("PROCESSSTATE") != WAITING_FOR_CARD);

        // The abort call's own results are not checked.
        miura.exec("ppAbortTransaction", null);

        assertEquals(ERROR, outcome(pay, i, 30000).getStatus());
        // The server's record under the registered id must read ABORTED.
        assertEquals("ABORTED", server.getTransaction(miura.transData().get("REGISTRATION")).get("status").asText());
    }

    @Test
    public void refundTakesBackTheLastPayment() throws Exception {
        // ppStartReversal takes no options and works on the last payment, so one is made first.
        String id = pay(miura, TRACK1, TRACK2, 2340, "Fahrt-12", false).getString("PAYWORKSTRANSID");

        WebFront.Calls refund = miura.exec("ppStartReversal", null);

        assertNotNull(awaitType(refund, 0, TRANS_RES, 60000));
        assertNotNull(awaitType(refund, 0, PRINT_TXT, 20000));
        assertEquals(OK, refund.last().getStatus());
        // Checked only as text anywhere in the server's JSON of the payment.
        assertTrue(server.getTransaction(id).toString().contains("REFUND"));
    }

    @Test
    public void storedPaymentIsLookedUpForReceiptsAfterARestart() throws Exception {
        String id = pay(miura, TRACK1, TRACK2, 1870, "Fahrt-13", false).getString("PAYWORKSTRANSID");

        // A second front end with its own ppInit; it finds the payment through trans.data.
        MiuraFront restarted = start(ProviderMode.TEST);
        JSONObject receipt = awaitType(restarted.exec("ppPrintCustomerRcpt", null), 0, PRINT_TXT, 20000);
        assertEquals(1, receipt.getInt("RCPT_TYPE"));
        // The merchant name added in setUp must appear in the receipt text.
        assertTrue(receipt.getString("PRTTXT").contains("Taxi 40100"));
        WebFront.Calls mail = restarted.exec("ppSendEmailRcpt", new JSONObject().put("email", "fahrgast@example.org"));

        assertEquals(OK, await(mail, 0, 20000).getStatus());
        // The first receipt the server recorded; this test sends no other.
        PaymentServer.SentReceipt sent = server.getSentReceipts().get(0);
        assertEquals(id, sent.transactionIdentifier);
        assertEquals("fahrgast@example.org", sent.emailAddress);
    }

    @Test
    public void readCardBringsTheTracksOfTheSwipedCard() throws Exception {
        ExternalCommunicationModule.presentCard(TRACK1, TRACK2, null);

        WebFront.Calls read = miura.exec("ppReadMagCard", null);

        JSONObject card = awaitType(read, 0, MAG_CARD, 30000);
        assertEquals(TRACK1, card.getString("SPUR1"));
        assertEquals(TRACK2, card.getString("SPUR2"));
        // presentCard was given null as the third track, which comes back as an empty SPUR3.
        assertEquals("", card.getString("SPUR3"));
    }
}
