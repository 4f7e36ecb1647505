package at.nortatix.myposgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import org.apache.cordova.PluginResult;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import at.torvivan.fahrerapp.WebFront;
import myposcloud.MyPosCloudServer;

/**
 * MyposGoPlugin jobs through MainActivity against the myPOS cloud stand-in on 127.0.0.1. The test
 * plays the card holder at the terminal through the stand-in. Requests run on the plugin's SOAP
 * thread; settle() waits for them and hands their answers to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MyposGoPluginTest {
    private static final String SERVICE = "MyposGoPlugin";
    /**
     * PluginResult.getStatus() returns an int, so the two statuses are kept as ordinals and
     * compared directly.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    /**
     * ppInit sends this login padded with spaces, while the server is built with the bare value.
     */
    private static final String LOGIN = "merchant@test.invalid";
    private static final String TID = "T100";

    /** Test keys, made here: the app's key pair and the server's key pair with its certificate. */
    private static KeyPair client;
    /**
     * The server signs its answers with this pair, and the certificate passed to ppInit normally
     * certifies it.
     */
    private static KeyPair server;
    /**
     * A third pair that neither side expects, used to break the signature check in either
     * direction.
     */
    private static KeyPair stranger;

    private WebFront front;
    private MyPosCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Generating three 2048-bit RSA pairs is slow, so it happens only while the static fields
        // are still null, and later tests in the same loaded class reuse the keys.
        if (client == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            client = g.generateKeyPair();
            server = g.generateKeyPair();
            stranger = g.generateKeyPair();
        }
        // The server signs answers with its own private key and checks request signatures with the
        // app's public key.
        cloud = new MyPosCloudServer(LOGIN, server.getPrivate(), client.getPublic());
        cloud.addTerminal(TID);
        front = new WebFront();
        init(client, server);
    }

    @After
    public void tearDown() {
        // Quitting the SOAP threads keeps their loopers from running into the next test.
        // soapThreads() finds them by name because the plugin creates them.
        cloud.stop();
        for (HandlerThread t : soapThreads()) {
            t.quit();
        }
    }

    /**
     * Configures the plugin so that it signs with signer's private key and accepts answers from
     * the key in certified's self-signed certificate. Tests call it again to swap either side.
     */
    private void init(KeyPair signer, KeyPair certified) throws Exception {
        WebFront.Calls c = front.exec(SERVICE, "ppInit", new JSONObject().put("login_name", " " + LOGIN + " ")
                .put("tid", TID).put("currency", "978").put("api_url", cloud.url())
                .put("private_key", pem("PRIVATE KEY", signer.getPrivate().getEncoded()))
                .put("public_crt", pem("CERTIFICATE", certificate(certified))));
        // ppInit gives no result on its callback.
        assertEquals(0, c.count());
    }

    private static String pem(String type, byte[] der) {
        // Base64.DEFAULT wraps lines and ends with a newline, so the END marker starts on its own
        // line.
        return "-----BEGIN " + type + "-----\n" + Base64.encodeToString(der, Base64.DEFAULT) + "-----END " + type + "-----\n";
    }

    /** A self-signed X.509 certificate of the key pair. */
    private static byte[] certificate(KeyPair kp) throws Exception {
        // The same AlgorithmIdentifier goes inside the signed part and in the outer sequence,
        // because an X.509 certificate must name the same algorithm in both places.
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V1TBSCertificateGenerator g = new V1TBSCertificateGenerator();
        g.setSerialNumber(new ASN1Integer(1));
        g.setSignature(alg);
        // Issuer and subject are equal, and the key signs its own TBS data, which makes the
        // certificate self-signed.
        g.setIssuer(new X500Name("CN=test cloud"));
        g.setSubject(new X500Name("CN=test cloud"));
        g.setStartDate(new Time(new Date(0)));
        g.setEndDate(new Time(new Date(4102444800000L)));
        g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        TBSCertificate tbs = g.generateTBSCertificate();
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(kp.getPrivate());
        // The signature covers the DER encoding of the TBS structure. The outer SEQUENCE of TBS,
        // algorithm and signature bit string is the certificate.
        s.update(tbs.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(s.sign()));
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }

    /**
     * The list is rebuilt on every call, so threads started by a WebFront created mid-test are
     * included too, and there can be more than one.
     */
    private static List<HandlerThread> soapThreads() {
        List<HandlerThread> list = new java.util.ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.isAlive() && "MyPosGoSoap".equals(t.getName())) {
                list.add((HandlerThread) t);
            }
        }
        return list;
    }

    /** Runs the main looper and the SOAP threads until no answer is left to hand over. */
    private static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Idling the main looper can queue requests on a SOAP thread, and idling that thread can
        // post answers back to the main looper, so the loop repeats until the main looper has
        // nothing pending.
        do {
            main.idle();
            for (HandlerThread t : soapThreads()) {
                shadowOf(t.getLooper()).idle();
            }
        } while (!main.isIdle());
    }

    /** Lets the clock run on, then settles. */
    private static void advance(long millis) {
        // idleFor moves the clock and runs the main-looper tasks that come due, such as poll or
        // cancel timers. settle() then sends the requests those timers queued and delivers their
        // answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private WebFront.Calls pay(long amount, String reference, int duration) throws Exception {
        WebFront.Calls c = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", amount).put("reference", reference).put("duration", duration));
        // After settle() the first request, MPRPurchase, has reached the server.
        settle();
        return c;
    }

    private WebFront.Calls reverse(long amount, String reference) throws Exception {
        WebFront.Calls c = front.exec(SERVICE, "ppStartReversal",
                new JSONObject().put("amount", amount).put("reference", reference).put("duration", 30));
        settle();
        return c;
    }

    private JSONObject approvedPayment(long amount, String reference) throws Exception {
        WebFront.Calls c = pay(amount, reference, 60);
        assertTrue(cloud.terminalApproves(TID, "4111********1111", "VISA"));
        // One 2500 ms step triggers a single status poll, which finds the approval and answers the
        // call.
        advance(2500);
        assertEquals(OK, c.last().getStatus());
        return new JSONObject(c.last().getStrMessage());
    }

    @Test
    public void payPollsStatusUntilApproved() throws Exception {
        WebFront.Calls c = pay(1234, "R-1", 60);
        assertEquals(Arrays.asList("MPRPurchase"), cloud.received());
        advance(2500);
        assertEquals(Arrays.asList("MPRPurchase", "MPRGetTxnStatus"), cloud.received());
        // While the terminal has not decided, polls go out but the callback gets nothing.
        assertEquals(0, c.count());

        assertTrue(cloud.terminalApproves(TID, "4111********1111", "VISA"));
        advance(2500);
        assertEquals(1, c.count());
        PluginResult r = c.last();
        assertEquals(OK, r.getStatus());
        // The approval is the final answer, so the callback is not kept open.
        assertFalse(r.getKeepCallback());
        JSONObject o = new JSONObject(r.getStrMessage());
        assertEquals(2, o.getInt("TYPE"));
        assertEquals(1, o.getInt("TRANSTYPE"));
        assertEquals(0, o.getInt("TRANSRESULT"));
        assertEquals(1234, o.getInt("AMOUNT"));
        assertEquals(TID, o.getString("TERMINALID"));
        // The payment is the first transaction on a fresh server and gets id "1". A purchase has
        // no original transaction, so ORIGTRANSID stays empty.
        assertEquals("1", o.getString("PAYWORKSTRANSID"));
        assertEquals("", o.getString("ORIGTRANSID"));
        assertEquals(6, o.getString("AUTHORIZATIONCODE").length());
        assertEquals("VISA", o.getString("CARDBRAND"));
        assertEquals("4111********1111", o.getString("MASKEDPAN"));
        assertEquals("R-1", o.getString("ASTRANSREFERENCE"));
    }

    @Test
    public void payDeclined() throws Exception {
        WebFront.Calls c = pay(500, "R-2", 60);
        assertTrue(cloud.terminalDeclines(TID, "05"));
        advance(2500);
        assertEquals(ERROR, c.last().getStatus());
        // The error result carries JSON null as its message.
        assertEquals("null", c.last().getStrMessage());
        // Nothing was approved, so there is nothing to reverse.
        assertEquals(ERROR, reverse(500, "").last().getStatus());
    }

    @Test
    public void payTimedOutIsCancelled() throws Exception {
        WebFront.Calls c = pay(500, "R-3", 0);
        // The duration is raised to 180 s; the terminal gets 10 s less before the cancel.
        advance(169000);
        assertFalse(cloud.received().contains("MPRCancel"));
        advance(1000);
        assertTrue(cloud.received().contains("MPRCancel"));
        // The cancel on its own yields no answer. The next poll, 2500 ms later, reports the error.
        assertEquals(0, c.count());
        advance(2500);
        assertEquals(ERROR, c.last().getStatus());
    }

    @Test
    public void reversalOfTheLastPayment() throws Exception {
        JSONObject paid = approvedPayment(1250, "R-4");
        WebFront.Calls c = reverse(999, paid.getString("PAYWORKSTRANSID"));
        // A reversal goes to the server as MPRLastTxnVoid.
        assertEquals("MPRLastTxnVoid", cloud.received().get(cloud.received().size() - 1));
        advance(2500);
        assertEquals(OK, c.last().getStatus());
        JSONObject o = new JSONObject(c.last().getStrMessage());
        assertEquals(2, o.getInt("TRANSTYPE"));
        // The stored amount is reversed, not the one asked for.
        assertEquals(1250, o.getInt("AMOUNT"));
        assertEquals(paid.getString("PAYWORKSTRANSID"), o.getString("ORIGTRANSID"));
        // The void is the server's second transaction, so it gets id "2".
        assertEquals("2", o.getString("PAYWORKSTRANSID"));

        // A reversed payment can't be reversed again.
        int sent = cloud.received().size();
        assertEquals(ERROR, reverse(1250, paid.getString("PAYWORKSTRANSID")).last().getStatus());
        // The refusal is made locally, and no request is sent.
        assertEquals(sent, cloud.received().size());
    }

    @Test
    public void reversalRefusedWhenItDoesNotMatch() throws Exception {
        approvedPayment(1250, "R-5");
        int sent = cloud.received().size();
        // "999" names no payment the plugin knows, so the refusal comes without a request.
        assertEquals(ERROR, reverse(1250, "999").last().getStatus());
        assertEquals(sent, cloud.received().size());

        // The server voids only the terminal's last transaction: after a declined payment the
        // app's last success is no longer that.
        pay(100, "R-6", 60);
        cloud.terminalDeclines(TID, "51");
        advance(2500);
        // "1" is the id of the approved payment, so this time the request does go out, and the
        // server refuses it.
        WebFront.Calls c = reverse(1250, "1");
        assertEquals("MPRLastTxnVoid", cloud.received().get(cloud.received().size() - 1));
        assertEquals(ERROR, c.last().getStatus());
    }

    @Test
    public void abortCancelsTheRunningPayment() throws Exception {
        WebFront.Calls c = pay(700, "R-7", 60);
        // ppAbortTransaction takes no arguments.
        WebFront.Calls abort = front.exec(SERVICE, "ppAbortTransaction");
        settle();
        assertEquals("MPRCancel", cloud.received().get(cloud.received().size() - 1));
        advance(2500);
        assertEquals(ERROR, c.last().getStatus());
        // The abort's own callback stays silent. The error arrives on the payment's callback after
        // the next poll.
        assertEquals(0, abort.count());

        // With nothing running, an abort sends nothing.
        int sent = cloud.received().size();
        front.exec(SERVICE, "ppAbortTransaction");
        settle();
        assertEquals(sent, cloud.received().size());
    }

    @Test
    public void retransmitAfterRestartReportsTheApprovedPayment() throws Exception {
        pay(880, "R-8", 60);
        // The app is started again while the terminal is still busy; the payment goes through.
        front = new WebFront();
        cloud.terminalApproves(TID, "5500********0004", "MASTERCARD");
        WebFront.Calls c = front.exec(SERVICE, "ppRetransmitTransaction");
        // A settle is enough without moving the clock: the retransmit asks for the state of the
        // attempt once.
        settle();
        assertEquals(OK, c.last().getStatus());
        JSONObject o = new JSONObject(c.last().getStrMessage());
        assertEquals(880, o.getInt("AMOUNT"));
        assertEquals("MASTERCARD", o.getString("CARDBRAND"));

        // The attempt is done with; the payment can now be reversed.
        WebFront.Calls again = front.exec(SERVICE, "ppRetransmitTransaction");
        settle();
        // With the attempt already reported, a second retransmit gives no result at all.
        assertEquals(0, again.count());
        WebFront.Calls rev = reverse(880, o.getString("PAYWORKSTRANSID"));
        advance(2500);
        assertEquals(OK, rev.last().getStatus());
    }

    @Test
    public void retransmitAfterRestartReportsADeclinedPaymentAsAnError() throws Exception {
        pay(880, "R-18", 60);
        front = new WebFront();
        cloud.terminalDeclines(TID, "05");
        WebFront.Calls c = front.exec(SERVICE, "ppRetransmitTransaction");
        settle();
        // The declined attempt produces exactly one result, and it is an error.
        assertEquals(1, c.count());
        assertEquals(ERROR, c.last().getStatus());
    }

    @Test
    public void subscribeTerminal() throws Exception {
        WebFront.Calls c = front.exec(SERVICE, "ppSubscribeTerminal", new JSONObject().put("modus", 1).put("tid", TID));
        settle();
        assertEquals(OK, c.last().getStatus());
        // The answer is the server's subscription object, passed through as its string form.
        assertEquals(cloud.subscription(TID).toString(), c.last().getStrMessage());

        WebFront.Calls unknown = front.exec(SERVICE, "ppSubscribeTerminal", new JSONObject().put("modus", 1).put("tid", "T999"));
        settle();
        assertEquals(ERROR, unknown.last().getStatus());
        // The message is a JSON string, so its quotes are part of the expected text.
        assertEquals("\"Invalid terminal\"", unknown.last().getStrMessage());
        // No subscription is recorded for the unknown terminal.
        assertNull(cloud.subscription("T999"));
    }

    @Test
    public void logout() throws Exception {
        WebFront.Calls c = front.exec(SERVICE, "ppLogOutAndDisconnect");
        // Logout answers at once, without any settle.
        assertEquals(OK, c.last().getStatus());
    }

    @Test
    public void signatureFailuresBothWays() throws Exception {
        // The answer is signed by a key that the given certificate doesn't certify.
        init(client, stranger);
        WebFront.Calls c = pay(100, "R-9", 60);
        // The request is valid, but the answer fails verification against the certificate.
        assertEquals(ERROR, c.last().getStatus());

        // The server refuses a request signed by a key it doesn't know.
        init(stranger, server);
        WebFront.Calls c2 = pay(100, "R-10", 60);
        assertEquals(ERROR, c2.last().getStatus());
        // Both purchases reach the server: one is answered and then rejected by the app, the other
        // is refused by the server. Neither leads to another request during the settle.
        assertEquals(Arrays.asList("MPRPurchase", "MPRPurchase"), cloud.received());
    }

    @Test
    public void secondStartIsRefusedAndCancelsTheFirst() throws Exception {
        WebFront.Calls first = pay(100, "R-11", 60);
        WebFront.Calls second = pay(200, "R-12", 60);
        // The second start is refused at once. The only request it causes is MPRCancel for the
        // first payment.
        assertEquals(ERROR, second.last().getStatus());
        assertEquals(Arrays.asList("MPRPurchase", "MPRCancel"), cloud.received());
        advance(2500);
        // The cancelled first payment reports its error on the next poll.
        assertEquals(ERROR, first.last().getStatus());
    }

    @Test
    public void reversalRefusedWhileAPaymentRunsLeavesThePaymentItsResult() throws Exception {
        JSONObject paid = approvedPayment(1250, "R-16");
        WebFront.Calls running = pay(300, "R-17", 60);
        WebFront.Calls rev = reverse(1250, paid.getString("PAYWORKSTRANSID"));
        assertEquals(ERROR, rev.last().getStatus());

        assertTrue(cloud.terminalApproves(TID, "4111********1111", "VISA"));
        advance(2500);
        // The refused reversal did not take over the payment's callback: the payment gets exactly
        // one answer, for its own amount of 300.
        assertEquals(1, running.count());
        assertEquals(OK, running.last().getStatus());
        assertEquals(300, new JSONObject(running.last().getStrMessage()).getInt("AMOUNT"));
        // The reversal still holds only its earlier refusal.
        assertEquals(1, rev.count());
    }

    @Test
    public void pinTimeoutEndsThePayment() throws Exception {
        WebFront.Calls c = pay(100, "R-13", 600);
        // The terminal now reports that it is waiting for the PIN.
        cloud.terminalWaits(TID, "55");
        advance(2500);
        // Waiting for the PIN, polls slow down to 7.5 s and the payment ends after 60 s.
        int sent = cloud.received().size();
        // 7400 ms is 100 ms short of the slower 7500 ms poll interval, so no request goes out yet.
        advance(7400);
        assertEquals(sent, cloud.received().size());
        advance(100);
        assertEquals(sent + 1, cloud.received().size());
        assertEquals(0, c.count());
        // The four steps add up to 2500 + 7400 + 100 + 52500 = 62500 ms. That is 60 s past the 2.5
        // s poll that first saw the PIN wait.
        advance(52500);
        assertEquals(ERROR, c.last().getStatus());
    }

    @Test
    public void busyTerminalCancelsItsOpenTransactionFirst() throws Exception {
        pay(100, "R-14", 60);
        // The restarted front does not know about the first payment, which the terminal still
        // holds open.
        front = new WebFront();
        WebFront.Calls c = pay(300, "R-15", 60);
        // The server names the open transaction; it is cancelled and the new payment fails.
        assertEquals(Arrays.asList("MPRPurchase", "MPRPurchase", "MPRCancel"), cloud.received());
        advance(2500);
        // The new payment fails after the following poll.
        assertEquals(ERROR, c.last().getStatus());
        assertNotNull(c.last());
    }
}
