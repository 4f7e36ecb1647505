/*
 * Bridges a Cordova JavaScript API to the myPOS Glass SDK for card payments and voids (reversals).
 * execute maps each action string to an eAction and either stores a callback context or opens an
 * SDK activity. Results come back through onActivityResult, routed by the eTransType ordinal used
 * as request code, and are sent as SoftPosTransRes JSON. Terminal info arrives asynchronously
 * through the listener registered in initialize; it is cached in posInfo and its terminal id is
 * saved in shared preferences, so a later status check can fall back on it. Callback contexts are
 * fields shared between the request that stores them and the asynchronous replies that answer
 * them.
 */
package at.nortatix.mypos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import at.nortatix.knoxcustomization.KnoxStandardSDK;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mypos.glasssdk.Currency;
import com.mypos.glasssdk.MyPOSAPI;
import com.mypos.glasssdk.MyPOSPayment;
import com.mypos.glasssdk.MyPOSRefund;
import com.mypos.glasssdk.MyPOSVoid;
import com.mypos.glasssdk.OnPOSInfoListener;
import com.mypos.glasssdk.data.POSInfo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPosPlugin extends CordovaPlugin {
    public static final String TAG = "MyPos";
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the plugin; only the delayed status-check reply uses it.
     */
    private Handler mHandler = new Handler();
    /**
     * Each context is stored by one request and answered later from an asynchronous callback; a
     * new request of the same kind replaces the previous one.
     */
    CallbackContext paymentCallbackContext;
    CallbackContext provisionCallbackContext;
    CallbackContext reversalCallbackContext;
    private CallbackContext debugCbContext;
    CallbackContext statusCheckResultCbCtx;
    private CallbackContext abortTransactionCallbackContext;

    /**
     * Reacts to any package-added broadcast whose data contains the myPOS app id, which is how a
     * pending status check learns the app has appeared.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getData().toString().contains("com.mypos.top")) {
                // EXTRA_REPLACING is true only when the added package replaced an existing
                // install, so this log fires for updates.
                boolean isNewInstall = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (isNewInstall) {
                    Log.d(TAG, "new installed!");
                }
                // Closes the com.android.vending app through the Knox helper and then starts the
                // home screen.
                KnoxStandardSDK.stopApp("com.android.vending");
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(it);
                // If the SDK has still not delivered terminal info, reports status 5 with error
                // code 1, which keeps the status-check callback open for a later reply.
                if (posInfo == null) {
                    sendStatusCheckResult(5, "", 1);
                }
            }
        }
    };

    /**
     * Preference file name is the simple class name, shared by the terminal-id getter and setter.
     */
    private final String prefName = this.getClass().getSimpleName();
    /**
     * Set by the SDK listener or built from the saved terminal id; null means no terminal info is
     * known yet.
     */
    private POSInfo posInfo;

    private void listenForSoftPosInstallation() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered again on every status check that finds no terminal info.
        cordova.getContext().registerReceiver(broadcastReceiver, filter);
    }

    private void unregisterSoftPosInstallationListender() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is caught and only logged.
            cordova.getContext().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.d(TAG, "unregisterSoftPosInstallationListender() " + e);
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        Log.d(TAG, "initialize()");
        // The SDK calls this listener asynchronously, possibly after a status check has already
        // run.
        MyPOSAPI.registerPOSInfo(cordova.getContext(), new OnPOSInfoListener() {
            @Override
            public void onReceive(POSInfo info) {
                Log.d(TAG, "onPosInfo() " + info);
                posInfo = info;
                // Saving the TID lets makeStatusCheck rebuild a POSInfo when the SDK does not
                // deliver it again.
                setLastTerminalId(posInfo.getTID());
            }
        });
    }

    // POSInfo is not delivered again after a device reboot; fall back to the stored terminal id
    private POSInfo getLastPosInfoIfDevRebooted() {
        // Returns a POSInfo holding only the saved TID when no live info exists, the myPOS app is
        // installed and a TID was saved; in every other case it clears the saved TID and returns
        // null.
        POSInfo ret = null;
        if (posInfo == null && isMyPosAppInstalled() && getLastTerminalId().length() > 0) {
            ret = new POSInfo();
            ret.setTID(getLastTerminalId());
        } else {
            setLastTerminalId("");
        }
        return ret;
    }

    private void setLastTerminalId(String tid) {
        Context ctx = cordova.getActivity();
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tid", tid);
        // commit writes synchronously, so the TID is stored before this method returns.
        editor.commit();
    }

    private String getLastTerminalId() {
        Context ctx = cordova.getActivity();
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, 33554432);
        // A missing key yields the empty string, which getLastPosInfoIfDevRebooted treats as no
        // saved TID.
        return prefs.getString("tid", "");
    }

    private boolean isMyPosAppInstalled() {
        boolean ret = false;
        try {
            Context ctx = cordova.getActivity();
            // getPackageInfo throws when the package is not installed; any exception is taken to
            // mean not installed.
            ctx.getPackageManager().getPackageInfo("com.mypos.top", 0);
            ret = true;
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy...");
        try {
            unregisterSoftPosInstallationListender();
        } catch (Exception ex) {
            Log.i(TAG, "unregister Recevier");
        }

        super.onDestroy();
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.v(TAG, "MiuraM010 received:" + action);

        // Fallback when the action string names no enum constant, so it lands in the default
        // branch.
        eAction act = eAction.ppInvalidAction;
        try {
            // valueOf needs an exact, case-sensitive match to a constant name and throws
            // IllegalArgumentException otherwise.
            act = eAction.valueOf(action);
        } catch (IllegalArgumentException iae) {
            //noinspection ConstantConditions
            Log.e(TAG, " eAction.valueOf() + " + iae.getMessage());
        }
        switch (act) {
            case ppInit:
                initSoftPos(action, args, callbackContext);
                break;
            case ppInitStatusCheck:
                initStatusCheckResultCallback(callbackContext);
                makeStatusCheck();
                break;
            case ppInitDebugTgm:
                initDebugCallbackCtx(callbackContext);
                break;
            case ppStartTransaction:
                // Remembered so a later ppAbortTransaction can push an error to the call that
                // started this transaction.
                abortTransactionCallbackContext = callbackContext;
                startPayment(action, args, callbackContext);
                break;
            case ppStartReversal:
                abortTransactionCallbackContext = callbackContext;
                startReversal(action, args, callbackContext);
                break;
            case ppAbortTransaction:
                // The abort call itself succeeds at once, while the running transaction's context
                // gets an ERROR whose keepCallback is true.
                callbackContext.success();
                sendPluginResult(abortTransactionCallbackContext, PluginResult.Status.ERROR, true, null);
                break;
            // Enum members without a case, such as ppGetTransactionData, also end up here.
            default:
                Log.e(TAG, "execute(): received unknown action " + action.toString());
        }
        // Returns true for every action, including unknown ones, so Cordova never raises its own
        // invalid-action error.
        return true;
    }

    private void sendPluginResult(CallbackContext cbCtx, PluginResult.Status status, boolean keepCallback, Object pluginResult) {
        // Stays empty if Jackson serialization fails, and the empty string is still sent.
        String s = "";
        try {
            ObjectMapper Obj = new ObjectMapper();
            s = Obj.writeValueAsString(pluginResult);
            Log.d(TAG, "JSON STRING = " + s);
        } catch (Exception ex) {
            Log.d(TAG, "JACKSON ERROR = " + ex.toString());
        }

        PluginResult result = new PluginResult(status, s);
        result.setKeepCallback(keepCallback);
        // With no stored context the result is dropped silently.
        if (cbCtx != null) {
            cbCtx.sendPluginResult(result);
        }
    }

    private void initDebugCallbackCtx(CallbackContext callbackContext) {
        debugCbContext = callbackContext;
    }

    /**
     * Sends only once a ppInitDebugTgm call has registered a channel, and keeps that channel open
     * for further messages.
     */
    private void sendDebugTelegram(String debugTgm) {
        if (debugCbContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, debugTgm);
            result.setKeepCallback(true);
            debugCbContext.sendPluginResult(result);
        }
    }

    private void initSoftPos(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // getString throws JSONException when a required key is missing, which leaves execute
        // before the context is stored.
        JSONObject arg_object = args.getJSONObject(0);
        String user = arg_object.getString("user");
        String password = arg_object.getString("password");
        String api_key = arg_object.getString("api_key");
        String merchantId = arg_object.getString("merchant_id");
        String storeId = arg_object.getString("store_id");
        // Answered later by sendProvisionResult from makeStatusCheck.
        provisionCallbackContext = callbackContext;
    }

    private void sendProvisionResult(PluginResult.Status status) {
        if (provisionCallbackContext != null) {
            if (status == PluginResult.Status.OK) {
                provisionCallbackContext.success();
            } else {
                // Failure is reported as an error whose payload is the number 0.
                provisionCallbackContext.error(0);
            }
        }
    }

    private void initStatusCheckResultCallback(CallbackContext callbackContext) {
        statusCheckResultCbCtx = callbackContext;
    }

    private void sendStatusCheckResult(int errNr, String terminalId, int errCode) {
        // Status is always OK, even for errors; an error travels in ERRNR/ERRCODE, and errCode > 0
        // keeps the callback open so a later success can still arrive.
        sendPluginResult(statusCheckResultCbCtx, PluginResult.Status.OK, errCode > 0, new StatusCheckResult(errNr, "SoftPosDevice", terminalId, errCode));
    }

    /**
     * Three outcomes: a known TID gives provision OK and status 0; terminal info with an empty TID
     * gives provision error and status 5 after 30 s; no info gives status 6 and starts listening
     * for the app install.
     */
    private void makeStatusCheck() {
        // Falls back to the saved TID when the SDK has not delivered info since the plugin
        // started.
        if (posInfo == null) posInfo = getLastPosInfoIfDevRebooted();

        if (posInfo != null) {
            if (posInfo.getTID() != null && posInfo.getTID().length() > 0) {
                sendProvisionResult(PluginResult.Status.OK);
                sendStatusCheckResult(0, posInfo.getTID(), 0);
            } else {    // timeout
                // Posts a reply 30000 ms later that reports provision error and status 5.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        sendProvisionResult(PluginResult.Status.ERROR);
                        sendStatusCheckResult(5, "", 1);
                    }
                }, 30000);
            }
        } else {
            // Error code 1 keeps the callback open, so the install receiver can report again
            // later.
            sendStatusCheckResult(6, "", 1);
            listenForSoftPosInstallation();   
        }
    }

    /**
     * Serialized by Jackson from its public fields, so the JSON keys are the upper-case field
     * names.
     */
    public static class StatusCheckResult {
        public int ERRNR;
        public String DEVICENAME; // Only for MyPos "SoftPosDevice"
        public int TYPE = 5; // always!
        public String TERMINALID; // MyPos TerminalId
        public int ERRCODE;

        StatusCheckResult(int errnr, String deviceName, String terminalId, int errCode) {
            this.ERRNR = errnr;
            this.DEVICENAME = deviceName;
            this.TERMINALID = terminalId;
            this.ERRCODE = errCode;
        }
    }

    private void startPayment(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject arg_object = args.getJSONObject(0);
        // getInt and getString throw JSONException on missing keys, while the opt* reads fall back
        // to defaults.
        int amount = arg_object.getInt("amount");
        int currency = arg_object.getInt("currency");
        String reference = arg_object.getString("reference");
        int displayDelay = arg_object.optInt("signOnDispl", 0);
        String referenceNumber = arg_object.optString("article", "");
        boolean displaySignaturePad = (displayDelay == 1);
        paymentCallbackContext = callbackContext;
        // Converts minor units to a major-unit double: amount 1250 becomes 1250 / 100 = 12.5.
        // Dividing by 100 always terminates, so BigDecimal.divide cannot throw here.
        payment(new BigDecimal(amount).divide(new BigDecimal(100)).doubleValue(), currency, reference);
    }

    private Currency getCurrencyFromCode(int code) {
        Currency ret;
        // 978, 208 and 756 map to EUR, DKK and CHF; any other code falls back to EUR.
        switch (code) {
            case 978:
                ret = Currency.EUR;
                break;
            case 208:
                ret = Currency.DKK;
                break;
            case 756:
                ret = Currency.CHF;
                break;
            default:
                ret = Currency.EUR;
                break;
        }
        return ret;
    }

    private void payment(Double amount, int currencyCode, String reference) {
        Currency currency = getCurrencyFromCode(currencyCode);
        // The caller's reference is used both as the foreign transaction id and as the payment
        // reference.
        MyPOSPayment payment = MyPOSPayment
                .builder()
                .productAmount(amount)
                .currency(currency)
                .foreignTransactionId(reference)
                .tippingModeEnabled(false)
                .tipAmount(0.0)
                .reference(reference, 1)
                .mastercardSonicBranding(true)
                .visaSensoryBranding(true)
                .build();

        // Required so the activity result is delivered to this plugin's onActivityResult.
        cordova.setActivityResultCallback(this);
        // The PAYMENT ordinal (0) is the request code that onActivityResult uses to route the
        // result.
        MyPOSAPI.openPaymentActivity(cordova.getActivity(), payment, eTransType.PAYMENT.ordinal());
    }

    private void getPaymentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {

            // Only the approval flag decides success; the result code only confirms the activity
            // returned data.
            Boolean success = data.getBooleanExtra("transaction_approved", false);
            if (success) {
                SoftPosTransRes result = createTransactionResult(data, eTransType.PAYMENT);
                // keepCallback stays true after an approval, so the payment context can still
                // receive an abort error.
                sendPluginResult(paymentCallbackContext, PluginResult.Status.OK, true, result);
            } else {
                String error_message = data.getStringExtra("response_code");
                // A decline closes the callback with an empty error payload; the response code
                // goes only to the debug channel.
                sendPluginResult(paymentCallbackContext, PluginResult.Status.ERROR, false, null);
                sendDebugTelegram("SoftPos Payment failed: " + error_message);
            }
        } else {
            // Reached when the activity was cancelled or returned no intent.
            sendPluginResult(paymentCallbackContext, PluginResult.Status.ERROR, false, null);
            sendDebugTelegram("SoftPos Payment failed!");
        }
    }

    /**
     * Helper used only to print each extra's runtime class in the log below.
     */
    private Class<?> getClass(Object o) {
        return o.getClass();
    }

    private SoftPosTransRes createTransactionResult(Intent data, eTransType transType) {
        SoftPosTransRes transRes = new SoftPosTransRes();
        Bundle bundle = data.getExtras();
        // Logs every returned extra with its class, which helps map SDK keys to result fields.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                Log.d(TAG, "KEY:" + key + "\t\t" + getClass(value) + "\t\t" + value.toString());
            }
        }
        String test_field = data.getStringExtra("test_field");
        String referenceNumber = data.getStringExtra("reference_number");
        String cardholderName = data.getStringExtra("cardholder_name");
        String dateTime = data.getStringExtra("date_time");
        int status = data.getIntExtra("status", 0);
        String statusText = data.getStringExtra("status_text");
        String cardBrand = data.getStringExtra("card_brand");
        String cardEntryMode = data.getStringExtra("card_entry_mode");
        String respCode = data.getStringExtra("response_code");
        String authCode = data.getStringExtra("authorization_code");
        Boolean signatureRequired = data.getBooleanExtra("signature_required", false);
        String EMVTSI = data.getStringExtra("TSI");
        String EMVTVR = data.getStringExtra("TVR");
        String aid = data.getStringExtra("AID");
        int stan = data.getIntExtra("STAN", 0);
        String cardHolderVerificationMethod = data.getStringExtra("CVM");
        String tkMaskedPan = data.getStringExtra("pan");
        String contactlessCard = data.getStringExtra("application_name");
        boolean transactionApproved = data.getBooleanExtra("transaction_approved", false);
        String tid = data.getStringExtra("TID");
        boolean updatePending = data.getBooleanExtra("update_pending", false);
        String responseCode = data.getStringExtra("resp_code");
        String expireDate = data.getStringExtra("expire_date");
        Double amount2 = data.getDoubleExtra("amount", 0);
        String currency2 = data.getStringExtra("currency");
        int requestCode = data.getIntExtra("request_code", 0);
        String foreignTransactionId = data.getStringExtra("foreign_transaction_id");
        try {
            // 0: approved, 1: declined
            transRes.TRANSRESULT = transactionApproved ? 0 : 1;
            // BigDecimal.valueOf goes through the double's decimal string, so 12.5 becomes 12.5 ×
            // 100 = 1250 exactly.
            transRes.AMOUNT = BigDecimal.valueOf(amount2).multiply(new BigDecimal(100)).intValue();
            // A null currency is switched on as the empty string, which reaches the default
            // branch.
            switch (currency2 != null ? currency2 : "") {
                case "EUR":
                case "\u20ac":
                    transRes.CURRENCY = 978;
                    break;
                case "DKK":
                    transRes.CURRENCY = 208;
                    break;
                case "CHF":
                    transRes.CURRENCY = 756;
                    break;
                default:
                    // A non-null unrecognised currency gives 0; a missing one gives the code
                    // stored by startReversal, or 0 if none was stored.
                    transRes.CURRENCY = currency2 != null ? 0 : currCodeRequest;
                    break;
            }

            // 0 marks a payment; every other type, here only REVERSAL, gives 1.
            transRes.TRANSTYPE = (transType == eTransType.PAYMENT ? 0 : 1);
            transRes.PAYWORKSTRANSID = Integer.toString(stan);
            transRes.ASTRANSREFERENCE = foreignTransactionId;
            // Splits a 12-character stamp into two six-digit numbers: "123456789012" gives DATE
            // 123456 and TIME 789012. A null or short stamp throws here, and the catch below
            // handles it.
            transRes.DATE = Integer.parseInt(dateTime.substring(0, 6));
            transRes.TIME = Integer.parseInt(dateTime.substring(6, 12));
            transRes.TERMINALID = tid;
            transRes.AUTHORIZATIONCODE = authCode;
            // origStan comes from the most recent startReversal call.
            if (transType != eTransType.PAYMENT) transRes.ORIGTRANSID = Integer.toString(origStan);
            transRes.MASKEDPAN = tkMaskedPan;
            transRes.CARDBRAND = contactlessCard;
        } catch (Exception e) {
            Log.e(TAG, "createTransactionResult() " + e);
        }

        return transRes;
    }

    private void refund() {
        // Builds a fixed 1.23 EUR refund with a random UUID as foreign id; its result would be
        // routed by the REFUND ordinal (1).
        MyPOSRefund refund = MyPOSRefund
                .builder()
                .refundAmount(1.23)
                .currency(Currency.EUR)
                .foreignTransactionId(UUID.randomUUID().toString())
                .build();

        MyPOSAPI.openRefundActivity(cordova.getActivity(), refund, eTransType.REFUND.ordinal());
    }

    private void startReversal(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject arg_object = args.getJSONObject(0);
        int amount = arg_object.getInt("amount");
        int currency = arg_object.getInt("currency");
        int transRef = arg_object.getInt("transRef");
        String autorCode = arg_object.getString("autorCode");
        String zeitStempel = arg_object.getString("zeitstempel");

        // Stored for createTransactionResult in case the SDK result carries no currency.
        currCodeRequest = currency;
        reversalCallbackContext = callbackContext;

        // Zeitstempel: HHmmss-ddMM
        Integer hour = Integer.valueOf(zeitStempel.substring(0, 2));
        Integer min = Integer.valueOf(zeitStempel.substring(2, 4));
        Integer sec = Integer.valueOf(zeitStempel.substring(4, 6));
        // Index 6 holds the separator, so the day sits at 7–8 and the month at 9–10.
        Integer day = Integer.valueOf(zeitStempel.substring(7, 9));
        Integer month = Integer.valueOf(zeitStempel.substring(9, 11));

        Calendar c = Calendar.getInstance();
        // Two-digit year taken from the device clock, since the stamp carries none.
        int year = (c.get(Calendar.YEAR) - 2000);
        int cmonth = c.get(Calendar.MONTH) + 1;
        // new year case
        int cday = c.get(Calendar.DATE);
        // A stamp from the last day of December, read on the first day of January, belongs to the
        // previous year.
        if (cmonth == 1 && cday == 1 && month == 12 && day == 31) {
            year--;
        }
        // Each field is zero-padded to two digits, giving a 12-digit
        // year-month-day-hour-minute-second string for the void request.
        String dateTime = String.format("%02d%02d%02d%02d%02d%02d", year, month, day, hour, min, sec);
        // Kept so the reversal result can report the original STAN as ORIGTRANSID.
        origStan = transRef;
        reversal(transRef, autorCode, dateTime);
    }

    private void reversal(int stan, String authCode, String dateTime) {
        MyPOSVoid myPOSVoid = MyPOSVoid
                .builder()
                .STAN(stan)
                .authCode(authCode)
                .dateTime(dateTime)
                .build();

        cordova.setActivityResultCallback(this);
        // The REVERSAL ordinal (2) is the request code that onActivityResult routes back to
        // getReversalResult.
        MyPOSAPI.openVoidActivity(cordova.getActivity(), myPOSVoid, eTransType.REVERSAL.ordinal(), true);
    }

    private void getReversalResult(int requestCode, int resultCode, Intent data) {
        // Same decision as getPaymentResult, reported on the reversal context.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Boolean success = data.getBooleanExtra("transaction_approved", false);
            if (success) {
                SoftPosTransRes result = createTransactionResult(data, eTransType.REVERSAL);
                sendPluginResult(reversalCallbackContext, PluginResult.Status.OK, true, result);
            } else {
                String error_message = data.getStringExtra("response_code");
                sendPluginResult(reversalCallbackContext, PluginResult.Status.ERROR, false, null);
                sendDebugTelegram("SoftPos Reversal failed: " + error_message);
            }
        } else {
            sendPluginResult(reversalCallbackContext, PluginResult.Status.ERROR, false, null);
            sendDebugTelegram("SoftPos Reversal failed!");
        }
    }

    private int currCodeRequest = 0;    // used when the SDK returns no currency
    /**
     * STAN of the transaction being reversed, copied into ORIGTRANSID of non-payment results.
     */
    private int origStan = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is used as an index into values(), so only the ordinals 0–2 used when
        // opening the activities are valid.
        eTransType reqType = eTransType.values()[requestCode];
        switch (reqType) {
            case PAYMENT:
                getPaymentResult(requestCode, resultCode, data);
                break;
            case REFUND:
                getRefundResult(requestCode, resultCode, data);
                break;
            case REVERSAL:
                getReversalResult(requestCode, resultCode, data);
                break;
        }
    }

    private void getRefundResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Ordinals serve as activity request codes, so reordering the constants changes how results
     * are routed.
     */
    private enum eTransType {
        PAYMENT, REFUND, REVERSAL
    }

    /**
     * Constant names must match the JavaScript action strings exactly, because execute resolves
     * them with valueOf.
     */
    private enum eAction {
        ppInit, ppStartTransaction, ppStartReversal, ppAbortTransaction, ppSetSignatureBmp, ppGetTransactionData, ppGetTransactionStatus, ppPrintCustomerRcpt,
        ppPrintMerchantRcpt, ppSendEmailRcpt, ppStartBtScan, ppStopBtScan, ppSetPairingConfirmation, ppReadMagCard, ppAbortReadMagCard, ppInitStatusCheck,
        ppReadMagCardStatusCheck, ppRetransmitTransaction, ppInitDebugTgm, ppCheckLastTransaction, ppShowPinpadStatus, ppResetPinpad, ppSetUnternehmer, ppInvalidAction
    }

    private void showToast(final String text) {
        Toast.makeText(cordova.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
