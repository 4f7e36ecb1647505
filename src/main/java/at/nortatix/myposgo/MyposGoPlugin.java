/*
 * Connects a Cordova web app to a MyPosGo payment terminal. execute maps each action name to a
 * handler that reads the first JSON object of its arguments, starts a payment, reversal, cancel,
 * status inquiry or subscription on the shared MyPosGo instance, and answers through the callback
 * with a Jackson-serialized result. PersistentData, created in initialize, holds the configuration
 * and two transaction records: the last attempt, written right after an operation starts and
 * cleared when a final answer arrives, and the last success, which a later reversal must match.
 * While a payment or reversal runs, the home key is disabled through KnoxStandardSDK and
 * re-enabled on each result, error or exception path.
 */
package at.nortatix.myposgo;

import android.util.Base64;
import android.util.Log;

import at.norvatix.utils.FahrerappUtils;
import at.nortatix.knoxcustomization.KnoxStandardSDK;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyposGoPlugin extends CordovaPlugin {
    public static final String TAG = "MyposGoPlugin";

    /**
     * Action names sent from JavaScript must match these constants exactly, because execute
     * resolves them with valueOf; ppInvalidAction is the value used for any name that does not
     * match.
     */
    private enum eAction {

        ppInit,
        ppStartTransaction,
        ppStartReversal,
        ppAbortTransaction,
        ppRetransmitTransaction,
        ppInitDebugTgm,
        ppSubscribeTerminal,
        ppLogOutAndDisconnect,

        ppInvalidAction, // always Last action

    }


    /**
     * Created once in initialize from persistentData; its getState tells startTransaction whether
     * another operation is still running.
     */
    private MyPosGo myPosGo;
    /**
     * Shared store read and written by the payment, reversal and inquiry handlers; initialize
     * creates it before any execute call can use it.
     */
    private PersistentData persistentData;


    //region LIFECYCLE

    /**
     * Plugin init lifecycle method
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Must come first, because the signature setup and the MyPosGo instance below both read
        // their settings from it.
        persistentData = new PersistentData(cordova.getContext());
        Signature.initSignature(persistentData.getPrivateKey(), persistentData.getPublicCrt());
        myPosGo = new MyPosGo(persistentData);

    }

    /**
     * Returns true for every name, known or not, so Cordova never reports an unknown action
     * itself; unknown names are only logged.
     */
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {

        eAction currentAction = eAction.ppInvalidAction;
        try {
            // valueOf throws IllegalArgumentException for a name that is not a constant, and the
            // catch turns that into ppInvalidAction so the switch falls to its default case.
            currentAction = eAction.valueOf(action);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, " eAction.valueOf() + " + e.getMessage());
            currentAction = eAction.ppInvalidAction;
        }

        switch (currentAction) {
            case ppInit:
                InitPersistantData(action, data, callbackContext);
                // Re-runs signature setup so the key and certificate just stored take effect
                // without restarting the plugin.
                Signature.initSignature(persistentData.getPrivateKey(), persistentData.getPublicCrt());
                break;
            case ppRetransmitTransaction:
                checkLastTransaction(action, data, callbackContext);
                break;
            case ppStartTransaction: // PAYMENT
                startTransaction(action, data, callbackContext);
                break;
            case ppStartReversal:
                startReversal(action, data, callbackContext);
                break;
            case ppAbortTransaction:
                abortTransaction(action, data, callbackContext);
                break;
            case ppSubscribeTerminal:
                startSubscribe(action, data, callbackContext);
                break;
            case ppLogOutAndDisconnect:
                logOutAndDisconnect(action, data, callbackContext);
                break;
            default:
                Log.e(TAG, "execute(): received unknown action " + action.toString());
                break;
        }

        return true;
    }


    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

    }

    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

    }

    /**
     * Lifecycle method that is called just after the WebView is destroyed
     */
    public void onDestroy() {
        super.onDestroy();
    }


    //endregion

    //region PAYMENT API

    private void sendPluginResult(CallbackContext callbackContext, PluginResult.Status status, boolean keepCallback, Object data) {
        // Serializes data with Jackson, so a null payload becomes the text null and a String
        // payload is sent quoted, for example code abc arrives as "abc"; if serialization throws,
        // the error is logged and an empty string is sent with the requested status unchanged.
        String strResult = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            strResult = objectMapper.writeValueAsString(data);
            Log.d(TAG, "JSON STRING = " + strResult);
        } catch (Exception ex) {
            Log.d(TAG, "JACKSON ERROR = " + ex.toString());
        }

        PluginResult pluginResult = new PluginResult(status, strResult);
        // Every call in this class passes false, so each JavaScript callback receives exactly one
        // answer and is then released.
        pluginResult.setKeepCallback(keepCallback);
        if (callbackContext != null)
            callbackContext.sendPluginResult(pluginResult);

    }


    /**
     * Init Persistant data
     *
     * @param action
     * @param data
     * @param callbackContext
     */
    public void InitPersistantData(String action, final JSONArray data, final CallbackContext callbackContext) {
        // All six keys are required: a missing one makes getString throw, the exception is logged
        // and init is not called. No result is sent to the callback in either case.
        try {

            JSONObject joIn = data.getJSONObject(0);
            String myposgo_login = joIn.getString("login_name");
            String myposgo_tid = joIn.getString("tid");
            String myposgo_currency = joIn.getString("currency"); // "978"
            String myposgo_API_URL = joIn.getString("api_url");

            String myposgo_privateKey = joIn.getString("private_key");
            String myposgo_publicCrt = joIn.getString("public_crt");

            // Login, tid, currency and URL are trimmed of surrounding spaces; the key and
            // certificate are stored exactly as given.
            persistentData.init(myposgo_login.trim(), myposgo_tid.trim(), myposgo_currency.trim(), myposgo_API_URL.trim(), myposgo_privateKey, myposgo_publicCrt);


        } catch (Exception exc) {
            Log.e(TAG, "InitPersistantData() " + exc);
        }
    }


    /**
     * Method for start biller payment
     */
    public void startTransaction(String action, final JSONArray data, final CallbackContext callbackContext) {

        try {
            // A new payment is refused while MyPosGo is not IDLE: the caller gets an error and a
            // cancel of the running operation is started instead.
            if (myPosGo.getState() != MyPosGo.State.IDLE) {
                try {
                    PersistentData.TransDataRef transData = persistentData.getLastAttemptTransaction();
                    // Picks the running attempt's ruid by its type and formats it as a time of
                    // day, treating it as milliseconds since the epoch; a ruid of 45296000 prints
                    // 12:34:56 on a device set to UTC. A missing attempt or a non-numeric ruid
                    // throws, and the catch sends the message without a time.
                    long ruid = Long.parseLong(transData.transType == PersistentData.eTransType.PAYMENT ? transData.ruidTransaction : transData.ruidReversal);
                    Date date = new Date(ruid);

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    String dateStr = formatter.format(date);
                    FahrerappUtils.sendDebugMsgToServer("MyPoS Go Payment failed - Transaction started at " + dateStr + " is still running - try to cancel it now!");
                } catch (Exception e) {
                    FahrerappUtils.sendDebugMsgToServer("MyPoS Go Payment failed - Transaction is still running - try to cancel it now!");

                } finally {
                    sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
                    myPosGo.startCancel();
                }
            } else {

                JSONObject joIn = data.getJSONObject(0);
                final long amountInCents = joIn.getLong("amount");
                final String reference = joIn.getString("reference");
                // duration is given in seconds and converted to milliseconds, with a floor of
                // 180000; for example duration 60 gives 60000, is raised to 180000, and
                // startPayment receives 170000 after the 10000 subtraction below.
                long timeout = (joIn.getLong("duration"))*1000;

                if (timeout < 180000)
                    timeout = 180000;

                // Disabled before the payment starts; each callback path and the catch below turn
                // it back on.
                KnoxStandardSDK.setHomeKeyEnabledState(false);

                // startPayment returns an id, which is stored as the attempt's ruid after this
                // call so it can be looked up later.
                String id = myPosGo.startPayment(amountInCents, reference, timeout-10000, new MyPosGo.IActionStatusResult() {
                    @Override
                    public void onResult(MPRStatusResp response) {
                        Log.d(TAG, "onPaymentResult(): " + response);
                        // Only ruid_original_status 0 counts as success; any other status, or a
                        // null response, yields an error reply.
                        if (response != null && response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status == 0) {
                            MyPosGoTransRes result = MyPosGoTransRes.createTransactionResult(response, PersistentData.eTransType.PAYMENT, "");
                            sendPluginResult(callbackContext, PluginResult.Status.OK, false, result);
                            // The success record keeps the ruid and stan reported by the terminal
                            // plus the requested amount; startReversal later matches its reference
                            // against this stan and reverses this amount.
                            PersistentData.TransDataRef transData = new PersistentData.TransDataRef(PersistentData.eTransType.PAYMENT, response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original, response.body.getTxnStatusResponse.getTxnStatusResult.stan, amountInCents);
                            persistentData.setLastSuccTransaction(transData);
                        } else {
                            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
                            if (response != null)
                                FahrerappUtils.sendDebugMsgToServer("MyPoS Go Payment failed: " + response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status + " " + (response.body.getTxnStatusResponse.getTxnStatusResult.response_code != null ? response.body.getTxnStatusResponse.getTxnStatusResult.response_code : "null"));
                        }
                        // Once a final answer has arrived the attempt is cleared, whether it
                        // succeeded or failed, so ppRetransmitTransaction has nothing left to
                        // inquire about.
                        persistentData.clearLastAttempt();
                        KnoxStandardSDK.setHomeKeyEnabledState(true);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Log.e(TAG, "onPaymentResult(): " + errorMessage);
                        sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
                        persistentData.clearLastAttempt();
                        KnoxStandardSDK.setHomeKeyEnabledState(true);
                        FahrerappUtils.sendDebugMsgToServer("MyPoS Go Payment failed: " + errorMessage);
                    }
                });

                // The stan is empty here because it is known only once a result arrives; the
                // record lets ppRetransmitTransaction inquire about this id and lets the busy
                // branch report its start time.
                PersistentData.TransDataRef transData = new PersistentData.TransDataRef(PersistentData.eTransType.PAYMENT, id, "", amountInCents);
                persistentData.setLastAttemptTransaction(transData);
            }
        } catch (Exception exc) {
            // Catches bad or missing input fields and exceptions thrown while starting the
            // payment; the home key is re-enabled and the callback gets error code 0.
            Log.e(TAG, "startTransaction() " + exc);
            KnoxStandardSDK.setHomeKeyEnabledState(true);
            callbackContext.error(0);
        }
    }

    /**
     * Method for cancel transaction
     *
     * @param action
     * @param data
     * @param callbackContext
     */
    public void abortTransaction(final String action, final JSONArray data, final CallbackContext callbackContext) {
        // Only starts a cancel on MyPosGo; nothing is sent to this action's own callback.
        myPosGo.startCancel();
    }


    /**
     * Method for reversal of the last successful transaction
     *
     * @param action
     * @param data
     * @param callbackContext
     */
    public void startReversal(String action, final JSONArray data, final CallbackContext callbackContext) {

        try {
            JSONObject joIn = data.getJSONObject(0);
            long amountInCents = joIn.getLong("amount");
            final String reference = joIn.getString("reference");
            // Same conversion as for payments but with a floor of 60000; duration 30 gives 30000,
            // is raised to 60000, and startReversal receives 50000.
            long timeout = (joIn.getLong("duration"))*1000;

            if (timeout < 60000)
                timeout = 60000;

            // This object is later changed in place, both after the start call and in the success
            // callback, before being stored again.
            final PersistentData.TransDataRef transData = persistentData.getLastSuccTransaction();

            Log.d(TAG, "Start Reversal: Reference: " + reference + " Last Succ. Transaction RUID: " + (transData != null ? transData.ruidTransaction : null));

            KnoxStandardSDK.setHomeKeyEnabledState(false);

            // A reversal starts only when the last success is still a PAYMENT and its stan
            // contains the reference as a substring; for example stan 000123 matches reference
            // 123. The amount reversed is the one stored with that payment.
            if (transData != null && transData.transType == PersistentData.eTransType.PAYMENT && transData.stanTransaction.contains(reference)) {
                final String id = myPosGo.startReversal(transData.amount, transData.ruidTransaction, timeout-10000, new MyPosGo.IActionStatusResult() {
                    @Override
                    public void onResult(MPRStatusResp response) {
                        Log.d(TAG, "onReversalResult(): " + response);
                        if (response != null && response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status == 0) {
                            // The original payment's stan is passed along so the result can refer
                            // back to the payment being reversed.
                            MyPosGoTransRes result = MyPosGoTransRes.createTransactionResult(response, PersistentData.eTransType.REVERSAL, transData.stanTransaction);
                            sendPluginResult(callbackContext, PluginResult.Status.OK, false, result);
                            // Marking the record as REVERSAL makes the check above fail for a
                            // second reversal of the same payment.
                            transData.transType = PersistentData.eTransType.REVERSAL;
                            transData.ruidReversal = response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original;
                            transData.stanReversal = response.body.getTxnStatusResponse.getTxnStatusResult.stan;
                            persistentData.setLastSuccTransaction(transData);
                        } else {
                            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
                            if (response != null)
                                FahrerappUtils.sendDebugMsgToServer("MyPoS Go Reversal failed: " + response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status);
                        }
                        persistentData.clearLastAttempt();
                        KnoxStandardSDK.setHomeKeyEnabledState(true);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Log.e(TAG, "onReversalResult(): " + errorMessage);
                        sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
                        persistentData.clearLastAttempt();
                        KnoxStandardSDK.setHomeKeyEnabledState(true);
                        FahrerappUtils.sendDebugMsgToServer("MyPoS Go Reversal failed: " + errorMessage);
                    }
                });

                // The attempt is stored as a REVERSAL with the new id, so checkLastTransaction
                // will inquire by ruidReversal rather than by the payment's ruid.
                transData.transType = PersistentData.eTransType.REVERSAL;
                transData.ruidReversal = id;

                persistentData.setLastAttemptTransaction(transData);
            } else {
                // No matching payment: MyPosGo is not called, the home key is re-enabled and the
                // callback gets error code 0.
                KnoxStandardSDK.setHomeKeyEnabledState(true);
                callbackContext.error(0);
            }
        } catch (Exception exc) {
            Log.e(TAG, "");
            KnoxStandardSDK.setHomeKeyEnabledState(true);
            callbackContext.error(0);
        }

    }


    /**
     * Checks the status of the last attempted transaction
     *
     * @param action
     * @param data
     * @param callbackContext
     */
    public void checkLastTransaction(final String action, final JSONArray data, final CallbackContext callbackContext) {
        // Recovers the outcome of an attempt whose result never arrived, for example after the app
        // was closed during a payment.
        final PersistentData.TransDataRef transData = persistentData.getLastAttemptTransaction();

        // With no attempt, or one of type UNKNWOWN, only a log line is written and the callback
        // receives no answer.
        if (transData == null || transData.transType == PersistentData.eTransType.UNKNWOWN) {
            Log.d(TAG, "checkLastTransaction() nothing to do");
        } else {
            // Payments are looked up by the id returned from startPayment, reversals by the id
            // returned from startReversal.
            String ruid = transData.transType == PersistentData.eTransType.PAYMENT ? transData.ruidTransaction : transData.ruidReversal;

            myPosGo.startInquiry(ruid, new MyPosGo.IActionStatusResult() {
                @Override
                public void onResult(MPRStatusResp response) {
                    if (response != null && response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status == 0) {
                        Log.d(TAG, "onStatusInquiryResult(): " + response);
                        // For a payment attempt stanTransaction is still the empty string set at
                        // start; for a reversal attempt it holds the original payment's stan.
                        MyPosGoTransRes result = MyPosGoTransRes.createTransactionResult(response, transData.transType, transData.stanTransaction);
                        sendPluginResult(callbackContext, PluginResult.Status.OK, false, result);
                        // The recovered success keeps the attempt's type, so a recovered reversal
                        // is stored as REVERSAL and blocks a further reversal of that payment.
                        PersistentData.TransDataRef succTransData = new PersistentData.TransDataRef(transData.transType, response.body.getTxnStatusResponse.getTxnStatusResult.ruid_original, response.body.getTxnStatusResponse.getTxnStatusResult.stan, transData.amount);
                        persistentData.setLastSuccTransaction(succTransData);
                        // The attempt is cleared only after a successful status. A failed status
                        // and onError reply with an error and keep the attempt for another try.
                        persistentData.clearLastAttempt();
                    } else {
                        sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "onStatusInquiryResult(): " + errorMessage);
                    sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
                }
            });
        }
    }



    /**
     * Subscribes the terminal
     *
     * @param action
     * @param data
     * @param callbackContext
     */
    public void startSubscribe(String action, final JSONArray data, final CallbackContext callbackContext) {
        try {
            JSONObject joIn = data.getJSONObject(0);

            // The tid value is sent as the registration token, and modus is passed to
            // startSubsribe unchanged as an integer.
            final int modus = joIn.getInt("modus");
            final String regToken = joIn.getString("tid");

            myPosGo.startSubsribe(regToken, modus, new MyPosGo.IActionSubscribeResult() {
                @Override
                public void onResult(MPRSubscripeResp response) {
                    // Status 0 sends the subscription code as the success payload; any other
                    // status sends status_msg, or null when there is no response.
                    if (response != null && response.body.subscribeResponse.subscribeResult.status == 0) {
                        Log.d(TAG, "onSubsribeResult(): " + response);
                        sendPluginResult(callbackContext, PluginResult.Status.OK, false, response.body.subscribeResponse.subscribeResult.code);
                    } else {
                        sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, response != null ? response.body.subscribeResponse.subscribeResult.status_msg : null);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "onSubsribeResult(): " + errorMessage);
                    // Unlike the payment handlers, the error text itself is forwarded to the
                    // caller as the payload.
                    sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, errorMessage);
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, "startSubscribe() " + ex);
            // Covers a missing first element or missing modus or tid keys; the exception message
            // becomes the error payload.
            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, ex.getMessage());
        }
    }


    /**
     * Log out and disconnect; only reports success
     *
     * @param action
     * @param data
     * @param callbackContext
     */
    private void logOutAndDisconnect(final String action, final JSONArray data, final CallbackContext callbackContext) {
        try {
            Log.d(TAG, "logOutAndDisconnect()");
            callbackContext.success();
        } catch (Exception ex) {
            Log.e(TAG, "cancelTransaction failed: " + ex);
            sendPluginResult(callbackContext, PluginResult.Status.ERROR, false, null);
        }
    }

    //endregion PAYMENT API


    private String decrypt(String seed, String encrypted) {
        try {
            IvParameterSpec iv = new IvParameterSpec(new byte[16]);
            SecretKeySpec skeySpec = new SecretKeySpec(seed.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(decrypted).substring(iv.getIV().length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
