/*
 * Checks the SoftPosPlugin service, reached through WebFront, against the SoftPOS app classes in
 * org.example.softposapp. Those classes are registered in Robolectric's package manager, and their
 * static state (journal, requests, login) is read directly by the tests. setUp registers the
 * SoftPOS activity and provisioning receiver, gives this app a signature and an app task topped by
 * MainActivity, and opens the debug channel. route() then moves each started activity intent to
 * the side it is meant for until nothing is left. Tests assert plugin results, the JSON they
 * carry, and the messages that reach the debug callback.
 */
package at.nortatix.softpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Collections;

import org.apache.cordova.PluginResult;
import org.example.softposapp.App2AppActivity;
import org.example.softposapp.ProvisionStatusReceiver;
import org.example.softposapp.SoftPosApp;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import at.torvivan.fahrerapp.MainActivity;
import at.torvivan.fahrerapp.WebFront;

/**
 * The SoftPosPlugin jobs from MainActivity against the stand-in SoftPOS app (stubs/softposapp),
 * which is installed here in Robolectric's package manager; route() does the system's part of
 * carrying the intents between the two apps.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftPosPluginTest {

    private static final String SERVICE = "SoftPosPlugin";
    /**
     * SoftPosApp.login takes this key, and payments work only while the plugin's key matches it.
     */
    private static final String API_KEY = "00112233445566778899AABBCCDDEEFF";
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private Application app;
    private WebFront front;
    /**
     * Callback of ppInitDebugTgm. Every debug message the plugin sends lands in its results, and
     * debugSaid searches them.
     */
    private WebFront.Calls debug;

    @Before
    public void setUp() throws Exception {
        // SoftPosApp keeps its state in statics, so it must be cleared before each test.
        SoftPosApp.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Gives this app's package a single signature entry, as an installed app has.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x07})};

        ComponentName activity = new ComponentName(SoftPosApp.PACKAGE, App2AppActivity.class.getName());
        pm.addActivityIfNotPresent(activity);
        IntentFilter app2app = new IntentFilter(SoftPosApp.ACTION_APP_2_APP);
        // Android resolves implicit activity intents only to filters that include
        // CATEGORY_DEFAULT, so the filter needs it.
        app2app.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, app2app);
        ComponentName receiver = new ComponentName(SoftPosApp.PACKAGE, ProvisionStatusReceiver.class.getName());
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(SoftPosApp.ACTION_PROVISION_STATUS_REQUEST));
        // Besides the package-manager entry, a registered instance of the receiver is what
        // broadcasts of the provisioning action are delivered to.
        app.registerReceiver(new ProvisionStatusReceiver(), new IntentFilter(SoftPosApp.ACTION_PROVISION_STATUS_REQUEST));

        front = new WebFront();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo taskInfo = new ActivityManager.RecentTaskInfo();
        taskInfo.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(task).setTaskInfo(taskInfo);
        // The activity manager reports one app task whose top activity is MainActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        // The debug channel is opened first, so it collects messages from everything that follows.
        debug = front.exec(SERVICE, "ppInitDebugTgm");
        // The plugin keeps its visibility in a static flag; a resume sets it as the app shows.
        front.controller.pause().resume();
    }

    /** Carries the started activities between the two apps and runs the looper, until all is answered. */
    private void route() {
        // The loop is capped at 20 rounds, which bounds an exchange that keeps starting
        // activities. Each round idles the looper and handles one started intent.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                return;
            }
            if (SoftPosApp.ACTION_APP_2_APP.equals(next.getAction()) && SoftPosApp.PACKAGE.equals(next.getPackage())) {
                // setup() takes the SoftPOS activity through create, start and resume with the
                // intent, so it handles the request and starts its answer.
                Robolectric.buildActivity(App2AppActivity.class, next).setup();
            } else if (app.getPackageName().equals(next.getPackage())) {
                // Intents for this app's own package are answers, and they reach MainActivity as a
                // new intent. Any other intent is dropped.
                front.controller.newIntent(next);
            }
        }
    }

    /** ppInit as the web front sends it; the plugin runs it 7.5 s later. */
    private WebFront.Calls init() throws Exception {
        WebFront.Calls init = front.exec(SERVICE, "ppInit", new JSONObject().put("user", "driver").put("password", "pw")
                .put("api_key", API_KEY).put("merchant_id", "4711").put("store_id", "S1"));
        // Moving the clock 7500 ms runs the delayed ppInit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        return init;
    }

    private WebFront.Calls pay(int amount, String reference) throws Exception {
        WebFront.Calls pay = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", amount).put("currency", 978).put("reference", reference));
        // route() carries the payment request to the SoftPOS activity and brings its answer back.
        route();
        return pay;
    }

    private static JSONObject json(PluginResult result) throws Exception {
        return new JSONObject(result.getStrMessage());
    }

    private boolean debugSaid(String text) {
        return debugSaidSince(0, text);
    }

    private boolean debugSaidSince(int known, String text) {
        // Only results from index known onward are searched, so a test can ignore messages sent
        // before a given point.
        for (PluginResult result : debug.results.subList(known, debug.count())) {
            if (result.getStrMessage().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginCannotProvisionWithoutTheKeyConstants() throws Exception {
        WebFront.Calls status = front.exec(SERVICE, "ppInitStatusCheck");
        WebFront.Calls init = init();

        assertEquals(ERROR, init.last().getStatus());
        // 32 is the decimal form of 0x20, the same value the status check reports as ERRCODE.
        assertEquals("32", init.last().getMessage().toString());
        JSONObject check = json(status.last());
        assertEquals(5, check.getInt("TYPE"));
        assertEquals(4, check.getInt("ERRNR"));
        assertEquals(0x20, check.getInt("ERRCODE"));
        assertTrue(debugSaid("SoftPos Provision failed"));
        // Nothing reached the SoftPOS app.
        assertTrue(SoftPosApp.requests().isEmpty());
    }

    @Test
    public void payAnswersWithTheTransactionResult() throws Exception {
        SoftPosApp.login(API_KEY);
        init();

        WebFront.Calls pay = pay(1250, "R-1");

        assertEquals(OK, pay.last().getStatus());
        // Unlike an error-free final answer elsewhere, this payment result keeps its callback
        // open.
        assertTrue(pay.last().getKeepCallback());
        JSONObject result = json(pay.last());
        assertEquals(2, result.getInt("TYPE"));
        assertEquals(0, result.getInt("TRANSTYPE"));
        assertEquals(0, result.getInt("TRANSRESULT"));
        assertEquals(1250, result.getInt("AMOUNT"));
        assertEquals(978, result.getInt("CURRENCY"));
        assertEquals("R-1", result.getString("ASTRANSREFERENCE"));
        assertEquals("SOFTPOS-01", result.getString("TERMINALID"));
        assertEquals("411111******1111", result.getString("MASKEDPAN"));
        assertEquals("VISA", result.getString("CARDBRAND"));
        SoftPosApp.Payment payment = SoftPosApp.journal().get(0);
        // The plugin sends 1250 and the SoftPOS app books 12.50. compareTo is used because
        // BigDecimal.equals would also compare the scale.
        assertEquals(0, new BigDecimal("12.50").compareTo(payment.amount));
        assertEquals(payment.saleTransactionId, result.getString("PAYWORKSTRANSID"));
        assertEquals(payment.approvalCode, result.getString("AUTHORIZATIONCODE"));
    }

    @Test
    public void payWhileLoginIsRequiredProvisionsFirst() throws Exception {
        init();
        // Counts the debug messages already sent, so the check after the payment only looks at new
        // ones.
        int known = debug.count();

        WebFront.Calls pay = pay(1250, "R-1");

        // LOGIN_REQUIRED leads to a reprovisioning, which cannot be sent without the key
        // constants: the payment stays parked and nothing reaches the SoftPOS app.
        assertTrue(debugSaidSince(known, "SoftPos provision LOGIN not sent"));
        assertEquals(0, pay.count());
        assertTrue(SoftPosApp.requests().isEmpty());
    }

    @Test
    public void reversalReversesTheOriginalPaymentOnce() throws Exception {
        SoftPosApp.login(API_KEY);
        init();
        JSONObject paid = json(pay(1250, "R-1").last());

        // The reversal names the payment by the PAYWORKSTRANSID from its answer.
        JSONObject args = new JSONObject().put("amount", 1250).put("currency", 978).put("transRef", paid.getString("PAYWORKSTRANSID"));
        WebFront.Calls reversal = front.exec(SERVICE, "ppStartReversal", args);
        route();

        assertEquals(OK, reversal.last().getStatus());
        JSONObject result = json(reversal.last());
        assertEquals(1, result.getInt("TRANSTYPE"));
        assertEquals(1250, result.getInt("AMOUNT"));
        // The reversal answer repeats the original payment's authorization code and transaction
        // id.
        assertEquals(paid.getString("AUTHORIZATIONCODE"), result.getString("AUTHORIZATIONCODE"));
        assertEquals(paid.getString("PAYWORKSTRANSID"), result.getString("PAYWORKSTRANSID"));
        assertTrue(SoftPosApp.journal().get(0).reversed);

        // Repeating the same arguments is refused by the SoftPOS app, which reports NOTALLOWED.
        WebFront.Calls again = front.exec(SERVICE, "ppStartReversal", args);
        route();
        assertEquals(ERROR, again.last().getStatus());
        assertTrue(debugSaid("NOTALLOWED"));

        // args.put changes the same object, so this request names an id that was never paid.
        WebFront.Calls unknown = front.exec(SERVICE, "ppStartReversal", args.put("transRef", "no-such"));
        route();
        assertEquals(ERROR, unknown.last().getStatus());
        assertTrue(debugSaid("SoftPos Reversal Error: rtn = " + 0x4E));
    }

    @Test
    public void checkLastTransactionRetransmitsTheLastPayment() throws Exception {
        SoftPosApp.login(API_KEY);
        init();
        JSONObject paid = json(pay(990, "R-7").last());

        WebFront.Calls retransmit = front.exec(SERVICE, "ppRetransmitTransaction");
        // Both jobs start before a single route. The check gets no result of its own, and the
        // retransmit is answered with the last payment.
        WebFront.Calls check = front.exec(SERVICE, "ppCheckLastTransaction");
        route();

        assertEquals(0, check.count());
        assertEquals(OK, retransmit.last().getStatus());
        JSONObject result = json(retransmit.last());
        assertEquals(paid.getString("PAYWORKSTRANSID"), result.getString("PAYWORKSTRANSID"));
        assertEquals("R-7", result.getString("ASTRANSREFERENCE"));
        assertEquals(990, result.getInt("AMOUNT"));
        // The journal still holds one payment, so nothing was paid again.
        assertEquals(1, SoftPosApp.journal().size());
    }

    @Test
    public void showPinpadStatusShowsTheProvisionStatus() throws Exception {
        // No init is needed: the status request goes straight to the SoftPOS app, and the answer
        // is shown as a toast.
        front.exec(SERVICE, "ppShowPinpadStatus");
        route();
        assertEquals("LOGIN_REQUIRED", ShadowToast.getTextOfLatestToast());

        SoftPosApp.login(API_KEY);
        front.exec(SERVICE, "ppShowPinpadStatus");
        route();
        assertEquals("BOARDING_COMPLETED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinpadStatusDuringAPaymentLeavesThePaymentItsAnswer() throws Exception {
        SoftPosApp.login(API_KEY);
        init();
        WebFront.Calls pay = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", 1250).put("currency", 978).put("reference", "R-9"));
        // Idling only the main looper starts the payment but does not route it, so the status
        // request is sent while the payment is still open.
        shadowOf(Looper.getMainLooper()).idle();

        WebFront.Calls status = front.exec(SERVICE, "ppShowPinpadStatus");
        route();

        // After routing, each call has exactly one answer, and the payment's answer carries its
        // own reference.
        assertEquals(1, pay.count());
        assertEquals(OK, pay.last().getStatus());
        assertEquals("R-9", json(pay.last()).getString("ASTRANSREFERENCE"));
        assertEquals(1, status.count());
        assertEquals(OK, status.last().getStatus());
    }

    @Test
    public void resetPinpadReportsThatItCannotProvision() throws Exception {
        // Without a login, the reset's reprovisioning fails with the same code 0x20 that
        // provisioning gives.
        init();
        WebFront.Calls reset = front.exec(SERVICE, "ppResetPinpad");

        assertEquals(ERROR, reset.last().getStatus());
        assertTrue(debugSaid("SoftPos reprovision Error: rtn = " + 0x20));
    }

    @Test
    public void merchantDataGoesWithTheNextPayment() throws Exception {
        SoftPosApp.login(API_KEY);
        init();

        WebFront.Calls set = front.exec(SERVICE, "ppSetUnternehmer", new JSONObject().put("name", "Taxi Huber")
                .put("strasse", "Ring 1").put("plz", "1010").put("ort", "Wien").put("land", "AT"));
        pay(1000, "R-2");

        // Setting merchant data gives no result. The data shows up in the next payment's journal
        // entry and request, with the address written as street, then postal code and city.
        assertEquals(0, set.count());
        assertEquals("Taxi Huber", SoftPosApp.journal().get(0).sponsoredMerchant);
        assertTrue(SoftPosApp.requests().get(0).contains("MerchantAddress=\"Ring 1, 1010 Wien\""));
    }

    @Test
    public void abortAnswersTheOpenTransaction() throws Exception {
        SoftPosApp.login(API_KEY);
        init();
        WebFront.Calls pay = front.exec(SERVICE, "ppStartTransaction",
                new JSONObject().put("amount", 500).put("currency", 978).put("reference", "R-3"));

        // Neither call is routed: the abort answers OK at once, and the open payment gets an error
        // with its callback kept.
        WebFront.Calls abort = front.exec(SERVICE, "ppAbortTransaction");

        assertEquals(OK, abort.last().getStatus());
        assertEquals(ERROR, pay.last().getStatus());
        assertTrue(pay.last().getKeepCallback());
    }

    @Test
    public void errorAnswersReachTheDebugChannel() throws Exception {
        // The SoftPOS app is logged in with a key different from the plugin's, so it answers with
        // DECRYPTION_ERROR.
        SoftPosApp.login("FFEEDDCCBBAA99887766554433221100");
        init();
        WebFront.Calls pay = pay(1250, "R-4");

        assertTrue(debugSaid("SoftPos error answer: " + SoftPosApp.DECRYPTION_ERROR));
        // The error answer only goes to the debug channel, and the payment's callback stays
        // silent.
        assertEquals(0, pay.count());

        SoftPosApp.login(API_KEY);
        // With the keys matching again, the card that tapCard sets up with true is refused. The
        // payment fails and nothing is booked.
        SoftPosApp.tapCard("MASTERCARD", "5555555555554444", true);
        WebFront.Calls declined = pay(1250, "R-5");

        assertEquals(ERROR, declined.last().getStatus());
        assertTrue(debugSaid("SoftPos Payment Error: result = FAILURE error = REFUSAL"));
        assertTrue(SoftPosApp.journal().isEmpty());
    }
}
