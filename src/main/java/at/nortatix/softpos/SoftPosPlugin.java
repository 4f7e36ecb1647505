/*
 * Bridges Cordova JavaScript calls to a SoftPosClient and sends the client's asynchronous answers
 * back as plugin results. execute maps each action string to eAction. Payment and reversal
 * requests are parked in cdvPendingTransReq while a provision status query runs first, and the
 * status or provision callback then either reprovisions or starts the parked request. Each kind of
 * answer has a CallbackContext field that is filled when the client accepts a request and read
 * when the matching SoftPosResCb callback fires. Init is posted through a Handler with a 7.5 s
 * delay and is cancelled and re-posted as the activity is paused and resumed.
 */
package at.nortatix.softpos;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.nortatix.mypos.SoftPosTransRes;
import pl.jaldevan.app2app.ProvisionStatusBroadcastReceiver;
import pl.jaldevan.app2app.nonretailerapi.ProvisionResponse;
import pl.jaldevan.nexo.retailerapi.RTRErrorConditionType;
import pl.jaldevan.nexo.retailerapi.RTRPaymentResponse;
import pl.jaldevan.nexo.retailerapi.RTRPaymentType;
import pl.jaldevan.nexo.retailerapi.RTRReconciliationResponse;
import pl.jaldevan.nexo.retailerapi.RTRResultType;
import pl.jaldevan.nexo.retailerapi.RTRReversalResponse;

/**
 * Serves both as the Cordova entry point and as the client's result listener; initialize passes
 * this instance to the SoftPosClient it creates.
 */
public class SoftPosPlugin extends CordovaPlugin implements SoftPosResCb {

    private static final String TAG = "SoftPosPlugin";
    /**
     * Static, so every plugin instance shares it. It is false while the activity is paused or
     * while another activity tops the task, and while false the deferred init is not posted.
     */
    private static boolean isVisible = true;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The client only exists after this call, which is why onNewIntent checks it for null
        // before forwarding.
        softposClient = new SoftPosClient(cordova.getContext(), this);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();

        // Only intents with this action are forwarded to the client; the base class has already
        // seen every intent.
        if ("at.torvivan.fahrerapp.app2app_client".equals(action)) {
            if (softposClient != null) {
                softposClient.onNewIntent(intent);
            }
        }
    }


    /**
     * Constants match the JavaScript action names exactly, because execute resolves them with the
     * case-sensitive valueOf.
     */
    private enum eAction {
        ppInit,
        ppStartTransaction,
        ppStartReversal,
        ppAbortTransaction,

        ppSetSignatureBmp,
        ppGetTransactionData,
        ppGetTransactionStatus,

        ppPrintCustomerRcpt,
        ppPrintMerchantRcpt,
        ppSendEmailRcpt,

        ppStartBtScan,
        ppStopBtScan,
        ppSetPairingConfirmation,
        ppReadMagCard,
        ppAbortReadMagCard,

        ppInitStatusCheck,  /* status check */
        ppReadMagCardStatusCheck, /* status check */

        ppRetransmitTransaction,

        ppInitDebugTgm,     /* private Requests */

        ppCheckLastTransaction, /* SOFTPOS specific */
        ppShowPinpadStatus, /* SOFTPOS specific */
        ppResetPinpad, /* SOFTPOS specific */

        ppSetUnternehmer,

        /**
         * Target for any unmatched name; it falls to the default branch of execute and is only
         * logged.
         */
        ppInvalidAction
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the plugin, so the
     * posted init runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Set by startInitSoftPosTimer and cleared after a successful init, so onResume can re-post an
     * init that has not run yet.
     */
    private Runnable initSoftPosRunner;

    /**
     * Returns true for every action, unknown ones included, so Cordova never reports an invalid
     * action. Actions without work below leave their callback unanswered.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        eAction cdvAction;
        try {

            cdvAction = eAction.valueOf(action);
        } catch (IllegalArgumentException e) {

            // A name with no matching constant throws IllegalArgumentException, which is turned
            // into ppInvalidAction here.
            Log.e(TAG, " eAction.valueOf() + " + e.getMessage());
            cdvAction = eAction.ppInvalidAction;
        }

        switch (cdvAction) {
            case ppInit:
                startInitSoftPosTimer(cdvAction, args, callbackContext);
                break;

            case ppInitStatusCheck:
                initStatusCheckResultCallback(callbackContext);
                break;

            // Also stored as the abort target, so a later ppAbortTransaction can end this call.
            // The request waits in cdvPendingTransReq until the provision status answer arrives.
            case ppStartTransaction:
                abortTransactionCallbackContext = callbackContext;

                cdvPendingTransReq = new CdvExecReq(cdvAction, args, callbackContext);
                getProvisionStatusRequest();
                break;

            case ppStartReversal:
                abortTransactionCallbackContext = callbackContext;

                cdvPendingTransReq = new CdvExecReq(cdvAction, args, callbackContext);
                getProvisionStatusRequest();
                break;

            // Acknowledges the abort call itself, then sends ERROR with keepCallback set to the
            // last started payment or reversal; sendPluginResult skips the send if no such context
            // exists.
            case ppAbortTransaction:
                callbackContext.success();
                sendPluginResult(abortTransactionCallbackContext, PluginResult.Status.ERROR, true, null);
                break;

            // This and the following empty cases accept the action but send no result.
            case ppSetSignatureBmp:
                break;

            case ppGetTransactionData:
                break;

            case ppGetTransactionStatus:
                break;

            case ppPrintCustomerRcpt:
                break;

            case ppPrintMerchantRcpt:
                break;

            case ppSendEmailRcpt:
                break;

            case ppStartBtScan:
                break;

            case ppStopBtScan:
                break;

            case ppSetPairingConfirmation:
                break;

            case ppReadMagCard:
                break;
            case ppAbortReadMagCard:
                break;
            case ppReadMagCardStatusCheck:
                break;

            case ppRetransmitTransaction:
                // Only remembers the context; ppCheckLastTransaction later uses it as the target
                // for payment and reversal answers.
                retransCbContext = callbackContext;
                break;

            case ppCheckLastTransaction:
                checkLastTransaction(cdvAction, args, callbackContext);
                break;

            case ppShowPinpadStatus:
                showPinpadStatus(cdvAction, args, callbackContext);
                break;

            case ppInitDebugTgm:
                // Registers the long-lived channel that sendDebugTelegram writes to. The field is
                // static, so every plugin instance uses it.
                debugCbContext = callbackContext;
                break;

            case ppResetPinpad:
                reprovision(cdvAction, args, callbackContext);
                break;

            case ppSetUnternehmer:
                setUnternehmer(cdvAction, args, callbackContext);
                break;

            default:
                Log.e(TAG, "execute(): received unknown action " + action.toString());
                break;
        }

        return (true);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

        // Clearing visibility first is required, because stopInitSoftPosTimer only removes the
        // runner while isVisible is false.
        isVisible = false;
        stopInitSoftPosTimer();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        isVisible = true;
        // Re-posts a still pending init with a fresh 7.5 s delay; nothing is posted once init has
        // run and cleared the runner.
        restartInitSoftPosTimer();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        super.onDestroy();
    }

    /**
     * The runner field is cleared only when initSoftPos returns normally. A JSONException from
     * missing keys is caught and logged and leaves the runner set, so a later onResume posts it
     * again.
     */
    private Runnable initSoftPosRunnable(eAction cdvAction, JSONArray args, CallbackContext callbackContext) {
        return new Runnable() {

            @Override
            public void run() {
                try {
                    initSoftPos(cdvAction, args, callbackContext);
                    initSoftPosRunner = null;
                } catch (Exception e) {
                    Log.e(TAG, "initSoftPosRunnable() failed");
                }
            }
        };
    }

    /**
     * When another activity tops the task, visibility is forced to false, so init waits until
     * onResume instead of being posted now.
     */
    private void startInitSoftPosTimer(eAction cdvAction, JSONArray args, CallbackContext callbackContext) {
        initSoftPosRunner = initSoftPosRunnable(cdvAction, args, callbackContext);

        if (isSystemDialogActive()) {
            isVisible = false;
        }

        if (isVisible) {
            restartInitSoftPosTimer();
        } else {
            stopInitSoftPosTimer();
        }
    }

    private void restartInitSoftPosTimer() {
        if ((initSoftPosRunner != null) && (isVisible)) {
            // 7500 ms delay; the runner and visibility must both be set for anything to be posted.
            handler.postDelayed(initSoftPosRunner, 7500);
        }
    }

    private void stopInitSoftPosTimer() {
        // Removes queued posts of the runner so a paused app does not start provisioning.
        if ((initSoftPosRunner != null) && (!isVisible)) {
            handler.removeCallbacks(initSoftPosRunner);
        }
    }


    /**
     * Compares the top activity of the first app task with this plugin's activity; when the top
     * class name does not contain the activity's simple name, a dialog counts as active. Below API
     * 23 the result is false.
     */
    private boolean isSystemDialogActive() {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityManager am = (ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> taskInfo = am.getAppTasks();

            ActivityManager.RecentTaskInfo r = taskInfo.get(0).getTaskInfo();

            ComponentName c = r.topActivity;

            String str = cordova.getActivity().getClass().getSimpleName();

            // contains is used because getClassName is fully qualified while str holds only the
            // simple name.
            if (!c.getClassName().contains(str)) {
                result = true;
            }
        }

        return (result);
    }

    /**
     * Holds one parked payment or reversal call until the provision status is known; a newer
     * request replaces the older one.
     */
    private class CdvExecReq {

        public eAction action;
        JSONArray args;
        CallbackContext context;

        CdvExecReq(eAction action, JSONArray args, CallbackContext callbackContext) {
            this.action = action;
            this.args = args;
            this.context = callbackContext;
        }

    }

    /*
     ############################################################################################
     */

    private SoftPosClient softposClient;
    /**
     * Each context is set when the client accepts a request and read by the matching callback; a
     * second request of the same kind overwrites the first.
     */
    CallbackContext paymentCallbackContext;
    CallbackContext reversalCallbackContext;

    CallbackContext abortTransactionCallbackContext;

    CallbackContext provisionCallbackContext;
    /**
     * Non-null means a transaction is waiting. This decides whether onProvisionResponse and
     * onProvisonStatusRequResp treat an answer as part of a transaction or as a manual provision
     * or status query.
     */
    CdvExecReq cdvPendingTransReq;

    private static CallbackContext retransCbContext;
    private static CallbackContext debugCbContext;
    CallbackContext statusCheckResultCbCtx;
    CallbackContext pinpadStatusCallbackContext;

    /*
     ############################################################################################
     */

    private void initSoftPos(eAction action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects args[0] to hold user, password, api_key, merchant_id and store_id. A nonzero
        // client return fails the call and sends a status check with error number 4; on zero the
        // context waits for onProvisionResponse.
        JSONObject jSON0 = args.getJSONObject(0);

        String user = jSON0.getString("user");
        String password = jSON0.getString("password");
        String apikey = jSON0.getString("api_key");
        String merchant = jSON0.getString("merchant_id");
        String store = jSON0.getString("store_id");

        softposClient.setClientApiKey(apikey);
        softposClient.setProvisionData(SoftPosClient.eProvision.LOGIN, user, password, merchant, store);
        int rtn = softposClient.provision();
        if (rtn != 0) {
            callbackContext.error(rtn);
            sendStatusCheckResult(4, "", rtn);
            sendDebugTelegram("SoftPos Provision failed: rtn = " + rtn);
        } else {
            provisionCallbackContext = callbackContext;
        }
    }

    /**
     * With no parked transaction this answers an earlier ppInit: success sends the external
     * terminal id in a status check with error number 0, failure sends error number 4 with rtn.
     * With a parked transaction the provision result is not examined and the transaction is
     * started.
     */
    @Override
    public void onProvisionResponse(ProvisionResponse provisionResponse, int rtn) {
        if (cdvPendingTransReq == null) { // keine TransaktionsAnforderung => manuelle Provisionierung

            if (provisionCallbackContext != null) {
                if (provisionResponse.getSuccess()) {
                    provisionCallbackContext.success();
                    sendStatusCheckResult(0, provisionResponse.getExternalTerminalId(), 0);


                    // Only a present, non-empty deviceSerialNumber entry is reported, and only
                    // through the debug channel.
                    Map<String, String> additionalProvisionResponseData = provisionResponse.getAdditionalProvisionResponseData();
                    if (additionalProvisionResponseData != null) {
                        if (additionalProvisionResponseData.size() > 0) {
                            String terminalData = additionalProvisionResponseData.get("deviceSerialNumber");
                            if (terminalData != null) {
                                if (terminalData.length() > 0) {
                                    sendDebugTelegram("SoftPos Serial: " + terminalData);
                                }
                            }
                        }
                    }

                } else {
                    provisionCallbackContext.error(0);

                    sendStatusCheckResult(4, "", rtn);
                    sendDebugTelegram("SoftPos Provision failed!");
                }
            } else {
                sendDebugTelegram("SoftPos: No provision Cb-Ctx!");
            }

        } else {
            startPendingTransaction();
        }

    }

    /**
     * Dispatches the parked request by its action and clears it in finally, so a thrown
     * JSONException or client error still frees the slot for the next request.
     */
    public void startPendingTransaction() {
        if (cdvPendingTransReq != null) {
            try {
                switch (cdvPendingTransReq.action) {
                    case ppStartTransaction: // Initialisierung einer Transaction
                        startPayment(cdvPendingTransReq.action, cdvPendingTransReq.args, cdvPendingTransReq.context);
                        break;

                    case ppStartReversal: // Initialisierung einer Reversalbuchung
                        startReversal(cdvPendingTransReq.action, cdvPendingTransReq.args, cdvPendingTransReq.context);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "startPendingTransaction()" + e);
            } finally {
                cdvPendingTransReq = null;
            }
        }
    }

    /**
     * A nonzero return means the status query could not be sent, so the parked transaction starts
     * at once without a status check. On zero the answer arrives later through
     * onProvisonStatusRequResp.
     */
    public void getProvisionStatusRequest() {
        int rtn = softposClient.getProvisionStatus();

        if (rtn != 0) {
            startPendingTransaction();
        }
    }

    @Override
    public void onProvisonStatusRequResp(ProvisionStatusBroadcastReceiver.PROVISION_STATUS provisionStatus) {
        if (cdvPendingTransReq != null) {
            // On LOGIN_REQUIRED the request stays parked during reprovisioning and is started when
            // onProvisionResponse reports back.
            if (provisionStatus == ProvisionStatusBroadcastReceiver.PROVISION_STATUS.LOGIN_REQUIRED) {
                softposClient.reprovision();
            } else {
                startPendingTransaction();
            }
        } else {
            // With nothing pending, for example after ppShowPinpadStatus, the status is shown
            // as a toast and sent to the status request's callback.
            Toast toast = Toast.makeText(cordova.getContext(), provisionStatus.toString(), Toast.LENGTH_LONG);
            toast.show();
            sendPluginResult(pinpadStatusCallbackContext, PluginResult.Status.OK, false, provisionStatus.toString());
            pinpadStatusCallbackContext = null;
        }
    }

    /*
     ############################################################################################
     */

    private void startPayment(eAction action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Reads the amount in cents; currency is only read, so a missing key throws and the
        // payment is not started.
        JSONObject jSON0 = args.getJSONObject(0);
        int amount = jSON0.getInt("amount");
        jSON0.getInt("currency");
        String ref = jSON0.getString("reference");
        Boolean signOnDisplay = (jSON0.optInt("signOnDispl", 0) == 1);
        String article = jSON0.optString("article", "");
        final boolean jumpInTransaction = jSON0.optInt("jumpin", 0) > 0;


        // Converts cents to decimal units: 1250 divided by 100 gives 12.5. The divisor has the
        // exact value 100, so divide terminates for any int amount and does not throw.
        BigDecimal firstTotal = new BigDecimal(amount);
        BigDecimal secTotal = new BigDecimal(100.0);
        BigDecimal totalAmount = firstTotal.divide(secTotal);

        int rtn = softposClient.payment(totalAmount, ref, jumpInTransaction);
        // On a nonzero return the error is sent with the callback closed; on zero the context
        // waits for onPaymentResponse.
        if (rtn != 0) {
            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
            sendDebugTelegram("SoftPos Payment Error: rtn = " + rtn);
        } else {
            paymentCallbackContext = callbackContext;
        }
    }


    /**
     * Only SUCCESS builds a result, which is sent with keepCallback true and also returned to the
     * client. Any other result sends a closed ERROR and returns null, as does a missing context.
     */
    @Override
    public SoftPosTransRes onPaymentResponse(RTRPaymentResponse paymentResponse, String ref) {
        SoftPosTransRes transactionResult = null;

        if (paymentCallbackContext != null) {
            RTRResultType paymentResult = paymentResponse.getResponse().getResult();
            RTRErrorConditionType paymentErrorCondition = paymentResponse.getResponse().getErrorCondition();

            if (paymentResult == RTRResultType.SUCCESS) {
                transactionResult = createTransactionResult(paymentResponse, ref);
                sendPluginResult(paymentCallbackContext, PluginResult.Status.OK, true, transactionResult);
            } else {
                sendPluginResult(paymentCallbackContext, PluginResult.Status.ERROR, false, null);
                sendDebugTelegram("SoftPos Payment Error: result = " + paymentResult + " error = " + paymentErrorCondition);
            }
        } else {
            sendDebugTelegram("no payment Cb-Ctx!");
        }

        return (transactionResult);
    }

    /*
     ############################################################################################
     */

    private void startReversal(eAction action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // transRef identifies the payment to reverse; the amount is passed to the client as read,
        // with no division by 100.
        JSONObject jSON0 = args.getJSONObject(0);
        int amount = jSON0.getInt("amount");
        jSON0.getInt("currency");
        String tranRef = jSON0.getString("transRef");

        BigDecimal totalAmount = new BigDecimal(amount);

        int rtn = softposClient.reversal(totalAmount, tranRef);
        if (rtn != 0) {
            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
            sendDebugTelegram("SoftPos Reversal Error: rtn = " + rtn);
        } else {
            reversalCallbackContext = callbackContext;
        }

    }

    /**
     * transactionReference supplies the original card and terminal data copied into the result.
     * Success keeps the callback open, failure closes it, and null is returned unless a result was
     * built.
     */
    @Override
    public SoftPosTransRes onReversalResponse(RTRReversalResponse reversalResponse, SoftPosTransRes transactionReference) {
        SoftPosTransRes reversalResult = null;

        if (reversalCallbackContext != null) {
            RTRResultType reversalResultType = reversalResponse.getResponse().getResult();
            RTRErrorConditionType reversalErrorCondition = reversalResponse.getResponse().getErrorCondition();

            if (reversalResultType == RTRResultType.SUCCESS) {
                reversalResult = createReversalResult(reversalResponse, transactionReference);
                sendPluginResult(reversalCallbackContext, PluginResult.Status.OK, true, reversalResult);
            } else {
                sendPluginResult(reversalCallbackContext, PluginResult.Status.ERROR, false, null);
                sendDebugTelegram("SoftPos Reversal Error: result = " + reversalResultType + " error = " + reversalErrorCondition);
            }
        } else {
            sendDebugTelegram("SoftPos: no reversal Cb-Ctx!");
        }

        return (reversalResult);
    }

    /*
     ############################################################################################
     */


    private void checkLastTransaction(eAction action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        int rtn = softposClient.checkLastTransaction();

        if (rtn != 0) {
            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
            sendDebugTelegram("SoftPos Check Last Transaction Error: rtn = " + rtn);
        } else {
            // The answer comes back through onPaymentResponse or onReversalResponse, so both
            // targets point at the context stored by ppRetransmitTransaction. This call's own
            // context gets no answer on success.
            reversalCallbackContext = paymentCallbackContext = retransCbContext;
        }
    }

    /**
     * Reconciliation answers are accepted and dropped.
     */
    @Override
    public void onReconciliationResponse(RTRReconciliationResponse reconciliationResponse) {
    }


    /*
     ############################################################################################
     */

    private void showPinpadStatus(eAction action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Sends the same status query a transaction uses. With nothing parked, the answer is shown
        // as a toast and returned to the stored context instead of starting a payment.
        int rtn = softposClient.getProvisionStatus();

        if (rtn != 0) {
            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
            sendDebugTelegram("SoftPos Check Last Transaction Error: rtn = " + rtn);
        } else {
            // This context is kept for the status answer, which arrives through
            // onProvisonStatusRequResp.
            pinpadStatusCallbackContext = callbackContext;
        }
    }

    /*
     ############################################################################################
     */

    private void reprovision(eAction action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Success sends nothing to this context; the outcome arrives at onProvisionResponse, which
        // answers the provisionCallbackContext of an earlier init, if one exists.
        int rtn = softposClient.reprovision();

        if (rtn != 0) {
            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
            sendDebugTelegram("SoftPos reprovision Error: rtn = " + rtn);
        }
    }

    /*
     ############################################################################################
     */

    private void setUnternehmer(eAction action, JSONArray args, CallbackContext callbackContext) {
        // Reads five string fields from args[0] and hands them to the client. Any failure is only
        // logged, and the JavaScript callback gets no answer on either path.
        try {
            JSONObject jSON0 = args.getJSONObject(0);
            String name = jSON0.getString("name");
            String strasse = jSON0.getString("strasse");
            String plz = jSON0.getString("plz");
            String ort = jSON0.getString("ort");
            String land = jSON0.getString("land");

            softposClient.setUnternehmer(name, strasse, plz, ort, land);
        } catch (Exception e) {
            Log.e(TAG, "setUnternehmer() " + e);
        }
    }

    /*
     ############################################################################################
     */

    private void sendPluginResult(CallbackContext cbContext, PluginResult.Status status, boolean cbContEnabled, Object cbValue) {

        // Jackson writes a null cbValue as the text null. A serialization failure leaves the empty
        // string, so a result is still sent. cbContEnabled becomes keepCallback, which lets the
        // same JavaScript callback receive later results.
        String jsonStr = "";

        try {
            ObjectMapper mapper = new ObjectMapper();
            jsonStr = mapper.writeValueAsString(cbValue);
            Log.d(TAG, "JSON STRING = " + jsonStr);
        } catch (Exception e) {
            Log.d(TAG, "JACKSON ERROR = " + e.toString());
        }

        PluginResult plugRes = new PluginResult(status, jsonStr);
        plugRes.setKeepCallback(cbContEnabled);
        // A context that was never registered is skipped here, after serialization.
        if (cbContext != null) {
            cbContext.sendPluginResult(plugRes);
        }
    }

    /**
     * Text is dropped unless ppInitDebugTgm registered a callback; each telegram keeps that
     * callback open for the next one.
     */
    private void sendDebugTelegram(String debugTgm) {
        if (debugCbContext != null) {
            PluginResult plugRes = new PluginResult(PluginResult.Status.OK, debugTgm);
            plugRes.setKeepCallback(true);
            debugCbContext.sendPluginResult(plugRes);
        }
    }

    @Override
    public void onDebugMessage(String debugTgm) {
        sendDebugTelegram(debugTgm);
    }


    /**
     * Fields are filled in order; the first exception stops filling and a partly filled object is
     * returned rather than null.
     */
    private SoftPosTransRes createTransactionResult(RTRPaymentResponse paymentResponse, String ref) {

        SoftPosTransRes transactionResult = new SoftPosTransRes();

        try {
            if (paymentResponse.getResponse().getResult() == RTRResultType.SUCCESS) {
                transactionResult.TRANSRESULT = 0;
            } else {
                transactionResult.TRANSRESULT = 1;
            }

            // Authorized amount back to cents: 12.5 times 100 gives 1250; intValue drops any
            // remaining fraction.
            transactionResult.AMOUNT = (paymentResponse.getPaymentResult().getAmountsResp().getAuthorizedAmount().multiply(BigDecimal.valueOf(100))).intValue();
            // Both the code text and the euro sign map to 978; any unlisted currency gives 0. A
            // null currency throws and leaves the later fields unset.
            switch (paymentResponse.getPaymentResult().getAmountsResp().getCurrency()) {
                case "EUR":
                case "€":
                    transactionResult.CURRENCY = 978;
                    break;

                case "CHF":
                    transactionResult.CURRENCY = 756;
                    break;

                case "DKK":
                    transactionResult.CURRENCY = 208;
                    break;

                default:
                    transactionResult.CURRENCY = 0;
                    break;
            }

            // Any payment type other than NORMAL is marked as 1.
            if (paymentResponse.getPaymentResult().getPaymentType() == RTRPaymentType.NORMAL) {
                transactionResult.TRANSTYPE = 0;
            } else {
                transactionResult.TRANSTYPE = 1;
            }

            transactionResult.PAYWORKSTRANSID = paymentResponse.getSaleData().getSaleTransactionID().getTransactionID();
            transactionResult.ASTRANSREFERENCE = ref;

            /* epoche .. seconds */
            Calendar calendar = Calendar.getInstance();
            // The timestamp is read as Unix seconds and scaled to milliseconds; a non-numeric
            // value throws and leaves the date, time and card fields unset.
            calendar.setTimeInMillis(Long.parseLong(paymentResponse.getSaleData().getSaleTransactionID().getTimeStamp()) * 1000);
            // Packs year minus 2000, one-based month and day as YYMMDD digits; MONTH is
            // zero-based, hence the +1. Calendar.getInstance uses the device's default time zone.
            transactionResult.DATE = (calendar.get(Calendar.YEAR) - 2000) * 10000
                    + (calendar.get(Calendar.MONTH) + 1) * 100
                    + calendar.get(Calendar.DAY_OF_MONTH);
            // Packs hour and minute as HHMM, so 14:05 becomes 1405; seconds are dropped.
            transactionResult.TIME = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

            transactionResult.TERMINALID = paymentResponse.getPaymentResult().getPaymentAcquirerData().getAcquirerPoiId();
            transactionResult.AUTHORIZATIONCODE = paymentResponse.getPaymentResult().getPaymentAcquirerData().getApprovalCode();
            transactionResult.MASKEDPAN = paymentResponse.getPaymentResult().getPaymentInstrumentData().getCardData().getMaskedPAN();
            transactionResult.CARDBRAND = paymentResponse.getPaymentResult().getPaymentInstrumentData().getCardData().getPaymentBrand();

        } catch (Exception e) {
            Log.e(TAG, "createTransactionResult() " + e);
        }

        return transactionResult;
    }


    /*
     ############################################################################################
     */


    private SoftPosTransRes createReversalResult(RTRReversalResponse reversalResponse, SoftPosTransRes transactionReference) {

        // Amount and timestamp come from the reversal answer; currency, ids and card data are
        // copied from the original transactionReference.
        SoftPosTransRes reversalResult = new SoftPosTransRes();

        try {
            if (reversalResponse.getResponse().getResult() == RTRResultType.SUCCESS) {
                reversalResult.TRANSRESULT = 0;
            } else {
                reversalResult.TRANSRESULT = 1;
            }

            // Reversed amount in cents, computed the same way as in createTransactionResult.
            reversalResult.AMOUNT = (reversalResponse.getReversedAmount().multiply(BigDecimal.valueOf(100))).intValue();
            reversalResult.CURRENCY = transactionReference.CURRENCY;
            // A reversal is always marked with type 1.
            reversalResult.TRANSTYPE = 1;

            reversalResult.PAYWORKSTRANSID = transactionReference.PAYWORKSTRANSID;

            /* epoche .. seconds */
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(reversalResponse.getSaleData().getSaleTransactionID().getTimeStamp()) * 1000);
            reversalResult.DATE = (calendar.get(Calendar.YEAR) - 2000) * 10000
                    + (calendar.get(Calendar.MONTH) + 1) * 100
                    + calendar.get(Calendar.DAY_OF_MONTH);
            reversalResult.TIME = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

            reversalResult.TERMINALID = transactionReference.TERMINALID;
            reversalResult.AUTHORIZATIONCODE = transactionReference.AUTHORIZATIONCODE;
            reversalResult.ORIGTRANSID = transactionReference.ORIGTRANSID;
            reversalResult.MASKEDPAN = transactionReference.MASKEDPAN;
            reversalResult.CARDBRAND = transactionReference.CARDBRAND;

        } catch (Exception e) {
            Log.e(TAG, "createTransactionResult() " + e);
        }

        return reversalResult;
    }


    /*
     ############################################################################################
     */

    public static class StatusCheckResult {

        /**
         * Jackson serializes these public fields by name. TYPE stays 5; ERRNR is 0 after a
         * successful provision and 4 after a failed one.
         */
        public int TYPE = 5;
        public int ERRNR;
        public String DEVICENAME;
        public String TERMINALID;
        public int ERRCODE;

        StatusCheckResult(int errnr, String devicename, String terminalid, int errcode) {
            ERRNR = errnr;
            DEVICENAME = devicename;
            TERMINALID = terminalid;
            ERRCODE = errcode;
        }
    }


    /**
     * Stores the context that later provision outcomes are reported to; this action itself gets no
     * immediate answer.
     */
    private void initStatusCheckResultCallback(CallbackContext cdvCbContext) {
        statusCheckResultCbCtx = cdvCbContext;
    }

    private void sendStatusCheckResult(int errnr, String terminalid, int errcode) {
        // DEVICENAME is fixed. The result is sent without keepCallback, which ends the JavaScript
        // callback after one result.
        sendPluginResult(statusCheckResultCbCtx, PluginResult.Status.OK, false, new StatusCheckResult(errnr, "SoftPosDevice", terminalid, errcode));
    }

}
