/*
 * Bridges a Cordova web view to a card terminal reached over Bluetooth, exposing payments,
 * refunds, receipts, card reads, pairing and a readiness check as named actions. execute turns
 * each action string into an eAction and dispatches it. Results go back as Jackson-serialized JSON
 * whose TYPE field tells the script which kind of message it got, and long flows keep their
 * callback open until a final result. Ids of the last registered, completed and failed
 * transactions live in a map persisted to a private file, so a restart can look them up and resend
 * results. A Handler ties the readiness check to a short card read, and one broadcast receiver
 * drives pairing from adapter, bond and power events.
 */
package at.nortatix.miuraM010;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.norvatix.utils.ToastManager;
import at.nortatix.knoxcustomization.KnoxCustSdkProKioskMode;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.Mpos;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.LookupTransactionListener;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactionprovider.SendReceiptListener;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all session state in instance fields, so actions are not independent: ppInit must succeed
 * before any transaction, refund, card read or receipt action, because those reach the provider
 * through getTransactionProvider, which throws until it is set. Callback contexts stored in fields
 * (pairing, debug, retransmit) outlive the execute call that delivered them and are answered later
 * from listeners and receivers.
 */
public class MiuraM010Plugin extends CordovaPlugin {
    public static final String TAG = "MiuraM010";
    /**
     * Name of the file in the app's private files directory that holds the serialized id map;
     * readHashMap, writeHashMap and getConfFilePath all resolve it against the same directory.
     */
    private static final String FILENAME = "trans.data";
    AccessoryParameters accessoryParameters;
    TransactionProvider transactionProvider;
    BroadcastReceiver broadcastReceiver;
    private TransactionProcess transactionProcess;
    /**
     * Cache of the last approved transaction; receipts, e-mail and reversal use it first and only
     * fall back to a lookup by the stored completion id when it is null.
     */
    private Transaction lastCompletedTrans;
    /**
     * Cache of the transaction reported by onRegistered; when it is null at init and the
     * registration id matches neither the completion nor the failure id, initMposParameter looks
     * it up and re-reports it.
     */
    private Transaction lastRegisteredTrans;
    /**
     * In-memory copy of the persisted id map, keyed by eEntryType; every write goes through
     * writeTransId, which rewrites the whole file, so the file and this map stay equal after each
     * change.
     */
    private LinkedHashMap<eEntryType, String> hashMap;
    /**
     * Set when a matching device finishes bonding during a scan; it decides whether the handler or
     * stopBtScan sends the restart broadcast for other Bluetooth users, so only one of them does
     * so.
     */
    private boolean newPinpadPaired = false;
    /**
     * Timer task for the transaction in progress, created in onRegistered; status updates re-arm
     * it and onCompleted cancels it, so it only fires if no PROCESSING update or completion
     * arrives for 60 seconds.
     */
    private TransTimeOutCheck transTimeOutCheck = null;
    private String extStoragePath;
    private String intStoragePath;
    /**
     * Receipt width in characters, default 32; every alignment helper pads or splits against this
     * value, and the printer_attributes broadcast may change it at any time.
     */
    int prtLineLength = 32;
    /**
     * When false, amounts containing the euro sign are rewritten with the word Euro in
     * createReceiptText.
     */
    boolean euroSymSupp = true;
    private BluetoothAdapter mAdapter;
    /**
     * Built once with no callback context; initStatusCheck installs the one that readiness results
     * are sent to. The same Handler also runs the transaction timeout runnables posted with a
     * token.
     */
    private final StaticInnerHandler mHandler = new StaticInnerHandler(this);
    /**
     * True from startBtScan until a matching device is found, the adapter turns off or the scan is
     * stopped; while true, finished discoveries are restarted and an adapter turning on starts
     * one.
     */
    private boolean isScanning;
    /**
     * Card read started by ppReadMagCard, kept so ppAbortReadMagCard can abort it; a separate
     * field holds the readiness check's read so the two never cancel each other.
     */
    private CardProcess readCardProces;
    private CardProcess readCardProcStatCheck;
    /**
     * Makes startDiscovery call enableBluetoothPairing only once per plugin instance, however many
     * scans are started.
     */
    private boolean isParingEnabled = false;
    /**
     * Shared buffer for receipt text; createReceiptText replaces it on each call, so two receipts
     * built at once would share it.
     */
    private StringBuilder sb;
    /**
     * Callback of the running ppStartBtScan; bond results, adapter-off errors and stopBtScan
     * answer it, and stopBtScan then sets it to null.
     */
    CallbackContext pairingCbContext;
    /**
     * Set by ppInitDebugTgm and kept open; sendDebugTelegram pushes failure details to it and does
     * nothing while it is null.
     */
    CallbackContext debugCbContext;
    /**
     * Set by ppRetransmitTransaction; onQueryTransactionResult sends the results of looked-up
     * approved transactions here, keeping the callback open for more.
     */
    CallbackContext retransCbContext;
    /**
     * Shared instance obtained in initialize with mHandler; execute stops it before most actions,
     * and checkChargingState and the bond receiver start it.
     */
    private StatusCheck statusCheck;

    /**
     * Runs the readiness check's state machine on the main looper. Every message it handles must
     * carry an ordinal of StatusCheck.Constants in what; runnables posted with postAtTime bypass
     * handleMessage. Being static, it reaches the plugin only through the stored reference.
     */
    private static class StaticInnerHandler extends Handler {
        /**
         * Opens a window between a successful connect and the first card-read state that decides
         * the result; card-read updates outside that window are ignored, so ordinary card reads
         * cannot send readiness results.
         */
        private boolean evaluate = false;
        private MiuraM010Plugin miuraM010Plugin;
        private CallbackContext callbackContext;
        /**
         * The device from the connect-success message, used only for its name in the toasts.
         */
        private BluetoothDevice device;

        public StaticInnerHandler(MiuraM010Plugin miuraM010Plugin, CallbackContext callbackContext) {
            this.miuraM010Plugin = miuraM010Plugin;
            this.callbackContext = callbackContext;
            this.device = null;
        }

        public StaticInnerHandler(MiuraM010Plugin miuraM010Plugin) {
            this(miuraM010Plugin, null);
        }


        /**
         * Must be called by initStatusCheck before a check runs; until then results go to null,
         * which sendPluginResult drops silently.
         */
        public void setCallbackContext(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        /**
         * Sends PP_CONFIG_ERR with the formatted device name and keeps the callback open; called
         * when initialisation, a transaction or a card read finds the provider missing.
         */
        public void reportConfigError() {
            miuraM010Plugin.sendPluginResult(callbackContext, PluginResult.Status.OK, true,
                    new StatusCheckResult(StatusCheck.ppStatus.PP_CONFIG_ERR.ordinal(), miuraM010Plugin.getFormatedDeviceName()));
        }

        @Override
        public void handleMessage(Message msg) {
            // Maps what back to the enum by ordinal, so senders and this code must use the same
            // StatusCheck.Constants order; a value outside the enum throws and is swallowed by the
            // catch below.
            StatusCheck.Constants mes = StatusCheck.Constants.values()[msg.what];

            try {
                switch (mes) {
                    // A failed connect ends the window and forwards the sender's ERRNR value as
                    // the status, keeping the callback open.
                    case MESSAGE_CONNECT_ERROR:
                        evaluate = false;
                        miuraM010Plugin.sendPluginResult(callbackContext, PluginResult.Status.OK, true, new StatusCheckResult(msg.getData().getInt("ERRNR"), miuraM010Plugin.getFormatedDeviceName()));
                        break;
                    // On connect success the check continues by starting a card read through
                    // execute with a null callback, so its status updates reach this Handler and
                    // the script gets no card-read messages.
                    case MESSAGE_CONNECT_SUCCESS:
                        evaluate = true;
                        device = (BluetoothDevice) msg.obj;
                        miuraM010Plugin.execute(eAction.ppReadMagCardStatusCheck.toString(), new JSONArray(), null);
                        break;
                    // STATUS holds the ordinal of CardProcessDetailsStateDetails put there by
                    // startReadMagCard's onStatusChanged.
                    case MSG_READCARD_STATUS:
                        if (evaluate) {
                            int status = msg.getData().getInt("STATUS");
                            CardProcessDetailsStateDetails type = CardProcessDetailsStateDetails.values()[status];
                            String devicename = "unknown";
                            switch (type) {
                                // A failed read means the device connected but cannot process
                                // cards, so PP_CONFIG_ERR is reported; after a fresh pairing, the
                                // other Bluetooth users that startBtScan suspended are released.
                                case FAILED:
                                    miuraM010Plugin.showToast("Pinpad Konfigurationsfehler: " + (device != null ? device.getName() : devicename));
                                    evaluate = false;
                                    miuraM010Plugin.sendPluginResult(callbackContext, PluginResult.Status.OK, true, new StatusCheckResult(StatusCheck.ppStatus.PP_CONFIG_ERR.ordinal(), miuraM010Plugin.getFormatedDeviceName()));
                                    if (miuraM010Plugin.newPinpadPaired)
                                        miuraM010Plugin.restartSeperateBtActions();
                                    break;
                                // Waiting for a card proves the device is usable; the read is
                                // aborted 500 ms later by MSG_STOP_CARDREADING, and that step, not
                                // this one, reports PP_READY.
                                case WAITING_FOR_CARD_PRESENTATION:
                                    miuraM010Plugin.showToast("Pinpad " + (device != null ? device.getName() : devicename) + "  einsatzbereit!");
                                    evaluate = false;
                                    if (miuraM010Plugin.newPinpadPaired)
                                        miuraM010Plugin.restartSeperateBtActions();
                                    sendEmptyMessageDelayed(StatusCheck.Constants.MSG_STOP_CARDREADING.ordinal(), 500);
                                    break;
                                // The read ended without a verdict, so the window closes and
                                // nothing is reported.
                                case ABORTED:
                                case COMPLETED:
                                    evaluate = false;
                                    break;
                            }
                        }
                        break;
                    // Aborts the readiness read, reports PP_READY and marks the check successful,
                    // which stops checkChargingState from starting another one.
                    case MSG_STOP_CARDREADING:
                        if (miuraM010Plugin.readCardProcStatCheck != null)
                            miuraM010Plugin.readCardProcStatCheck.requestAbort();
                        miuraM010Plugin.sendPluginResult(callbackContext, PluginResult.Status.OK, true, new StatusCheckResult(StatusCheck.ppStatus.PP_READY.ordinal(), miuraM010Plugin.getFormatedDeviceName()));
                        miuraM010Plugin.statusCheck.setStatusCheckSuccess();
                        break;
                    // Closes the window and aborts any readiness read without reporting a result.
                    case MSG_STOP_STATUS_CHECK:
                        evaluate = false;
                        if (miuraM010Plugin.readCardProcStatCheck != null)
                            miuraM010Plugin.readCardProcStatCheck.requestAbort();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }

        }
    }


    /**
     * Base of the JSON results sent to the script; Jackson serializes the public fields by name,
     * so TYPE and the other upper-case field names form the message format the script parses.
     */
    private class MiuraResult {
        public int TYPE;

        MiuraResult(eTransCbCont transCbCont) {
            TYPE = transCbCont.ordinal();
        }

    }

    /**
     * Readiness result; static so the static Handler can build it. ERRNR carries a
     * StatusCheck.ppStatus ordinal or a connect error number, and TYPE is fixed to
     * E_CONT_STATUS_CHK.
     */
    public static class StatusCheckResult{
        public int TYPE = eTransCbCont.E_CONT_STATUS_CHK.ordinal();
        public int ERRNR;
        public String DEVICENAME;

        StatusCheckResult(int errnr, String name){
            this.ERRNR = errnr;
            this.DEVICENAME = name;
        }
    }


    /**
     * Progress message for transactions and card reads, sent with the callback kept open.
     */
    private class StatusResult extends MiuraResult {
        public String STATUSTEXT1;
        public String STATUSTEXT2;
        /**
         * For transactions this holds an eOldProc number from ProcStateCrossTable; for card reads
         * it holds the raw state detail ordinal.
         */
        public int PROCESSSTATE;
        public boolean ABORTABLE;

        StatusResult() {
            super(eTransCbCont.E_CONT_STAT_MSG);
        }


    }


    /**
     * Final card-read result with the three tracks; absent tracks become empty strings and
     * sentinels are stripped in createReadMagCardDataResult.
     */
    private class MagCardDataResult extends MiuraResult {
        MagCardDataResult() {
            super(eTransCbCont.E_CONT_MAG_CARD);
        }

        public String SPUR1;
        public String SPUR2;
        public String SPUR3;
    }

    /**
     * Receipt text ready to print; RCPT_TYPE is an eRcptType ordinal, 0 for merchant and 1 for
     * customer.
     */
    private class PrintResult extends MiuraResult {
        PrintResult() {
            super(eTransCbCont.E_CONT_PRINT_TXT);
        }

        public int RCPT_TYPE;
        public String PRTTXT = "";
    }

    /**
     * Sent when the card needs a signature and signing on the display was requested; the script
     * must answer with ppSetSignatureBmp for the transaction to continue.
     */
    private class DisplSignatureReq extends MiuraResult {
        DisplSignatureReq() {
            super(eTransCbCont.E_CONT_SIGN_REQ);
        }

    }

    private class TransactionResult extends MiuraResult {
        TransactionResult() {
            super(eTransCbCont.E_CONT_TRANS_RES);
        }

        public int TRANSRESULT;
        /**
         * Minor units, e.g. an amount of 12.34 is sent as 1234.
         */
        public int AMOUNT;
        public int CURRENCY;
        public int TRANSTYPE;
        public String ASTRANSREFERENCE;
        public String PAYWORKSTRANSID;
        /**
         * Packed as YYMMDD from the creation timestamp, and TIME as HHMM, so 14:05 becomes 1405.
         */
        public int DATE;
        public int TIME;
        public String TERMINALID;
        public String AUTHORIZATIONCODE;
        public int CARDTECHNOLOGY;
        public int CSTMRVERIFICATION;
        public String MASKEDPAN;
        /**
         * Card scheme ordinal plus 1000, and CARDBRAND is the scheme name with underscores turned
         * into spaces.
         */
        public int CARDTYPE;
        public String CARDBRAND;
    }

    /**
     * Runnable posted on mHandler with the transaction id as token; when it fires it looks the
     * transaction up and hands the result, with the original callback, to
     * onQueryTransactionResult.
     */
    class TransTimeOutCheck implements Runnable {
        String id;
        CallbackContext cbCtx;

        public TransTimeOutCheck(String id, CallbackContext cbCtx) {
            this.id = id;
            this.cbCtx = cbCtx;
        }

        public String getId() {
            return id;
        }

        public CallbackContext getCbCtx() {
            return cbCtx;
        }

        @Override
        public void run() {
            try {
                getTransactionProvider().getTransactionModule().lookupTransaction(this.id, new LookupTransactionListener() {
                    @Override
                    public void onCompleted(String rsid, Transaction result, MposError error) {
                        // Lookup errors are dropped, leaving the original callback waiting; only a
                        // returned transaction is reported.
                        if (error == null) {
                            onQueryTransactionResult(result, TransTimeOutCheck.this.cbCtx);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "");
            }
        }
    }

    /**
     * Finds a bonded device whose name contains devLabel or "MIURA" and whose trailing digits, cut
     * to the last 6, are a suffix of devSerial. For example, the name "Miura 123456" with serial "123456" gives the
     * digits "123456", which match. Returns null for empty inputs or no match.
     */
    private BluetoothDevice getWantedBluetoothDevice(String devLabel, String devSerial) {
        if (devLabel != null && devSerial != null && devLabel.length() > 0 && devSerial.length() > 0) {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                String devDesc = device.getName();
                if (devDesc != null && devDesc.length() > 0) {
                    int pos = devDesc.length() - 1;
                    // Walks back over trailing digits but stops at index 0, so for "Miura
                    // 0123456789" the part is "0123456789", which is then cut to "456789" and must
                    // end the stored serial.
                    while (pos > 0 && Character.isDigit(devDesc.charAt(pos)))
                        pos--;
                    String devSerPart = devDesc.substring(pos + 1, devDesc.length()).trim();
                    if (devSerPart.length() > 6)
                        devSerPart = devSerPart.substring(devSerPart.length() - 6);
                    if ((devDesc.toUpperCase().contains(devLabel.toUpperCase()) || devDesc.toUpperCase().contains("MIURA"))
                            && devSerPart.length() > 0 && devSerial.endsWith(devSerPart)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the last battery broadcast without a real receiver, since registerReceiver with a null
     * receiver returns the sticky intent; a full battery counts as charging.
     */
    private boolean isCurrentlyCharging() {
        // Are we charging / charged?
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = cordova.getActivity().getApplicationContext().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        // How are we charging?
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return isCharging;
    }

    /**
     * Starts a readiness check only when a device name was configured, the device is on power and
     * no check has succeeded yet; the bonded device may be null if none matches, and the check is
     * given 10000.
     */
    private void checkChargingState() {
        if (devNameLabel != null && devNameSerial != null && devNameLabel.length() > 0 && devNameSerial.length() > 0) {
            if (isCurrentlyCharging() && !statusCheck.getStatusCheckSuccess()) {
                BluetoothDevice btDevice = getWantedBluetoothDevice(devNameLabel, devNameSerial);
                statusCheck.startStatusCheck(btDevice, devNameLabel, devNameSerial, 10000);
            }
        }
    }

    /**
     * Order matters: the file path and id map need the activity context, and the adapter must be
     * set before the receiver and enable calls that use it. The printer_attributes receiver lets
     * another component set receipt width and euro support, defaulting to 32 and true when extras
     * are missing.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "initialize()");
        initFilePath();
        initHashMap();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        registerBtOnOffReceiver();
        enableBtAdapter();
        isScanning = false;
        statusCheck = StatusCheck.getInstance(cordova, mHandler);

        // Guarded so a repeated initialize does not register a second local receiver; onDestroy
        // unregisters it and sets the field back to null.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("printer_attributes")) {
                        int prtLineLen = intent.getIntExtra("width", 32);
                        setPrinterWidth(prtLineLen);
                        boolean euroSupp = intent.getBooleanExtra("euroSymbol", true);
                        setEuroSymSupport(euroSupp);
                    }
                }
            };
            LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).
                    registerReceiver(broadcastReceiver, new IntentFilter("printer_attributes"));
        }
    }

    /**
     * Throws NullPointerException instead of returning null; callers catch it to report
     * PP_CONFIG_ERR, so ppInit must have completed first.
     */
    private TransactionProvider getTransactionProvider() {
        if (transactionProvider != null) {
            return transactionProvider;
        } else {
            throw new NullPointerException("Error: transactionProvider = null!");
        }
    }

    /**
     * Always a Bluetooth accessory of the given family; the result is also stored in the field
     * that transactions and card reads use.
     */
    private AccessoryParameters initAccessoryParameter(AccessoryFamily accessoryFamily) {
        accessoryParameters = new AccessoryParameters.Builder(accessoryFamily).
                bluetooth().
                build();
        return accessoryParameters;
    }

    private AccessoryParameters getAccessoryParameters() {
        if (accessoryParameters != null) {
            return accessoryParameters;
        } else {
            throw new NullPointerException("Error: accessoryParameters = null!");
        }
    }

    /**
     * Reads whether USB debugging is on; the global setting is read without a default, so a
     * missing value throws and is treated as off.
     */
    private boolean getAdbSetting() {
        boolean result = false;
        try {
            if (cordova != null && cordova.getActivity() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    int state = Settings.Global.getInt(cordova.getActivity().getApplicationContext().getContentResolver(), Settings.Global.ADB_ENABLED);
                    result = (state == 1);
                } else {
                    int state = Settings.Secure.getInt(cordova.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
                    result = (state == 1);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getAdbSetting() failed: " + e);
        }
        return result;
    }

    /**
     * Toasts only appear while USB debugging is on, so action names and pairing messages show on
     * debugging devices and stay silent elsewhere; the toast is posted to the UI thread.
     */
    private void showToast(final String text) {
        if (cordova != null && cordova.getActivity() != null && getAdbSetting()) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.showToasty(cordova.getContext(), text, ToastManager.ToastyType.INFO, 4000);
                }
            });
        }
    }

    private void showLongToast(final String text, final ToastManager.ToastyType toastyType, final int time) {
        ToastManager.showToasty(cordova.getContext(), text, toastyType, time);
    }

    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Kept open so each failure adds another message to the same script callback.
     */
    private void sendDebugTelegram(String debugMsg) {
        if (debugCbContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, debugMsg);
            result.setKeepCallback(true);
            debugCbContext.sendPluginResult(result);
        }
    }

    /**
     * Always returns true, so Cordova never reports an unknown action; names must match eAction
     * constants exactly because valueOf is used, and anything else becomes ppInvalidAction and is
     * only logged.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        eAction cdvAction;
        Log.v(TAG, TAG + " received:" + action);
        showToast(action);
        try {
            cdvAction = eAction.valueOf(action);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, " eAction.valueOf() + " + e.getMessage());
            cdvAction = eAction.ppInvalidAction;
        }

        // Any new action cancels a running readiness check, except the check's own card read and
        // stopping a scan, which may be sent while pairing leads into a check.
        if (cdvAction != eAction.ppReadMagCardStatusCheck && cdvAction != eAction.ppStopBtScan)
            statusCheck.stopStatusCheck();

        switch (cdvAction) {
            case ppInit:
                initMposParameter(cdvAction, args, callbackContext);
                break;
            case ppInitStatusCheck:
                initStatusCheck(cdvAction, args, callbackContext);
                checkChargingState();
                break;
            case ppStartTransaction:
                startTransaction(cdvAction, args, callbackContext);
                break;
            case ppStartReversal:
                startReversal(cdvAction, args, callbackContext);
                break;
            case ppAbortTransaction:
                startAbort(cdvAction, args, callbackContext, transactionProcess);
                break;
            case ppSetSignatureBmp:
                setSignatureBitmap(cdvAction, args, callbackContext, transactionProcess);
                break;
            case ppGetTransactionData:
                getLastCompletedTransData(cdvAction, args, callbackContext);
                break;
            case ppGetTransactionStatus:
                getLastRegisteredTransData(cdvAction, args, callbackContext);
                break;
            case ppRetransmitTransaction:
                // Only stores the callback; results arrive later from onQueryTransactionResult for
                // transactions looked up after a restart or a timeout.
                retransCbContext = callbackContext;
                break;
            case ppPrintCustomerRcpt:
                printCustomerRcpt(cdvAction, args, callbackContext);
                break;
            case ppPrintMerchantRcpt:
                printMerchantRcpt(cdvAction, args, callbackContext);
                break;
            case ppSendEmailRcpt:
                sendEmailRcpt(cdvAction, args, callbackContext);
                break;
            case ppStartBtScan:
                startBtScan(cdvAction, args, callbackContext);
                break;
            case ppStopBtScan:
                stopBtScan(cdvAction, args, callbackContext);
                break;
            case ppSetPairingConfirmation:
                break;
            case ppReadMagCard:
                // Regular and readiness reads are kept in different fields, so aborting one does
                // not touch the other.
                readCardProces = startReadMagCard(cdvAction, args, callbackContext);
                break;
            case ppAbortReadMagCard:
                abortReadMagCard(cdvAction, args, callbackContext, readCardProces);
                break;
            case ppReadMagCardStatusCheck:
                readCardProcStatCheck = startReadMagCard(cdvAction, args, callbackContext);
                break;
            case ppInitDebugTgm:
                debugCbContext = callbackContext;
                break;
            default:
                Log.e(TAG, "execute(): received unknown action " + action.toString());
                break;

        }
        return true;
    }

    /**
     * Parses options on the caller's thread, so a missing key throws JSONException to Cordova,
     * then builds the provider on the thread pool. mode indexes ProviderMode.values(); the mock
     * mode selects the mock accessory and every other mode the Miura family. success() is sent
     * right after setup and does not wait for the lookups started here.
     */
    private void initMposParameter(eAction action, JSONArray args, final CallbackContext cbCtx) throws JSONException {
        final JSONObject options = args.getJSONObject(0);
        final int mode = options.getInt("mode");
        final String merchantID = options.getString("merchantID");
        final String merchantKey = options.getString("merchantKey");
        final Activity activity = cordova.getActivity();

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProviderMode providerMode = ProviderMode.values()[mode];
                    if (merchantID == null || merchantID.length() == 0) {
                        throw new IllegalArgumentException("MerchantID invalid!");
                    }
                    if (merchantKey == null || merchantKey.length() == 0) {
                        throw new IllegalArgumentException("merchantKey invalid!");
                    }

                    AccessoryFamily accessoryFamily = null;
                    // Only MOCK uses the mock accessory; every other mode uses the real device
                    // family.
                    if (providerMode == ProviderMode.MOCK) {
                        accessoryFamily = AccessoryFamily.MOCK;
                    } else {
                        accessoryFamily = AccessoryFamily.MIURA_MPI;
                    }
                    Log.d(TAG, "initTransactionProvider(): Mode = " + providerMode.toString() + " ID = " + merchantID);
                    // Setup the Transaction Provider
                    transactionProvider = Mpos.createTransactionProvider(activity, providerMode, merchantID, merchantKey);

                    transactionProvider = getTransactionProvider();
                    accessoryParameters = initAccessoryParameter(accessoryFamily);
                    // Outside mock mode the last completed transaction is loaded into the cache,
                    // and only after that lookup succeeds is a transaction with unknown outcome
                    // looked up and reported.
                    if (providerMode != ProviderMode.MOCK) {
                        initLastSuccessTransaction(new ILookupTransactionCallback() {
                            @Override
                            public void onLookupTransactionSuccess() {
                                // Re-reports a registered transaction whose outcome was never
                                // recorded, e.g. after the app stopped mid-payment; the null
                                // callback means the result only goes to retransCbContext.
                                if (isLastRegisteredTransStatUnknown() && lastRegisteredTrans == null) {
                                    getLastRegisteredTrans(new LookupTransactionListener() {
                                        @Override
                                        public void onCompleted(String rsid, Transaction result, MposError error) {
                                            if (error == null) {
                                                try {
                                                    lastRegisteredTrans = result;
                                                    onQueryTransactionResult(result, null);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "getLastRegisteredTrans() " + e);
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLookupTransactionError() {
                            }
                        });
                    }
                    cbCtx.success();
                } catch (MposRuntimeException e) {
                    Log.e(TAG, "initMposParameter() failed: " + e);
                    cbCtx.error(e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "initMposParameter() failed: " + e);
                    cbCtx.error(e.getMessage());
                    mHandler.reportConfigError();
                } catch (NullPointerException e) {
                    Log.e(TAG, "initMposParameter() failed: " + e);
                    cbCtx.error(e.getMessage());
                    mHandler.reportConfigError();
                }
            }
        });

    }

    /**
     * Splits the device name into label and serial for matching and for results, and routes all
     * later readiness results to this callback.
     */
    private void initStatusCheck(eAction cdvAction, JSONArray args, CallbackContext callbackContext) throws JSONException{
        final JSONObject options = args.getJSONObject(0);
        setDeviceNameAndSerial(options.getString("name"));
        mHandler.setCallbackContext(callbackContext);
    }

    /**
     * Amount arrives in minor units, currency as a numeric code and signOnDispl as 1 for signing
     * on the screen. Errors end the call with ERROR, and a missing provider or accessory also
     * reports PP_CONFIG_ERR.
     */
    private void startTransaction(eAction action, JSONArray args, final CallbackContext cbCtx) throws JSONException {
        JSONObject options = args.getJSONObject(0);
        final int amount = options.getInt("amount");
        final int currency = options.getInt("currency");
        final String reference = options.getString("reference");
        final Boolean signOnDiplay = options.optInt("signOnDispl", 0) == 1;
        final String article = options.optString("article", "");

        // Minor units become a decimal, e.g. 1234 gives 12.34; the SDK amount is built from this
        // double.
        double amountD = ((double) amount) / 100;

        try {
            transaction(amountD, getCurrencyFromCode(currency), reference, cbCtx, signOnDiplay, article);
        } catch (MposRuntimeException e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        } catch (NullPointerException e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
            mHandler.reportConfigError();
        } catch (Exception e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }

    }

    /**
     * Refunds the transaction whose id is stored as completed. When the cached transaction says it
     * cannot be refunded or already was, ERROR is sent without contacting the terminal; with no
     * cached transaction the refund is tried directly.
     */
    private void startReversal(eAction action, JSONArray args, CallbackContext cbCtx) throws JSONException {
        final String transactionId = readIdFromHashMap(eEntryType.COMPLETITION);
        try {
            if (lastCompletedTrans != null) {
                RefundDetailsStatus status = lastCompletedTrans.getRefundDetails().getStatus();
                if (status == RefundDetailsStatus.NON_REFUNDABLE || status == RefundDetailsStatus.REFUNDED) {
                    this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                } else {
                    refund(transactionId, cbCtx);
                }
            } else {
                refund(transactionId, cbCtx);
            }
        } catch (MposRuntimeException e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        } catch (Exception e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }
    }

    /**
     * Only requests the abort; the outcome arrives through the transaction listener's onCompleted.
     * ERROR is sent when no transaction is running, which is also the case after onCompleted
     * cleared the field.
     */
    private void startAbort(eAction action, JSONArray args, CallbackContext cbCtx, TransactionProcess transactionProcess) throws JSONException {
        try {
            if (transactionProcess != null) {
                transactionProcess.requestAbort();
            } else {
                this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
            }
        } catch (MposRuntimeException e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        } catch (Exception e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }
    }

    /**
     * The card read's own listener sends the final ABORTED result; this call answers only when
     * there is no read to abort.
     */
    private void abortReadMagCard(eAction action, JSONArray args, CallbackContext cbCtx, CardProcess readCardProces) throws JSONException {
        try {
            if (readCardProces != null) {
                readCardProces.requestAbort();
            } else {
                this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
            }
        } catch (MposRuntimeException e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);

        } catch (Exception e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }
    }

    private String getStringFromBitmap(Bitmap bitmapPicture) {
        String encodedImage;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    private Bitmap getBitmapFromString(String encodedImage) {
        byte[] encodeByte = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

    /**
     * Completes a display signature request: the base64 image is decoded and re-encoded as PNG
     * before it is handed to the running transaction. An undecodable image yields a null bitmap,
     * whose use throws and is answered with ERROR.
     */
    private void setSignatureBitmap(eAction action, JSONArray args, CallbackContext cbCtx, TransactionProcess transactionProcess) throws JSONException {
        String encStr = args.getJSONObject(0).getString("strEncBmp");
        try {
            if (transactionProcess != null) {
                Bitmap bmp = decodeBase64(encStr);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                transactionProcess.continueWithCustomerSignature(stream.toByteArray(), true);
            } else {
                this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
            }
        } catch (MposRuntimeException e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);

        } catch (Exception e) {
            this.sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }
    }

    /**
     * Lets initMposParameter chain a second lookup after the completed-transaction lookup
     * finishes.
     */
    private interface ILookupTransactionCallback {
        void onLookupTransactionSuccess();

        void onLookupTransactionError();
    }

    /**
     * Loads the stored completed transaction into the cache and then tells the callback; if no
     * completion id is stored no lookup runs and neither method is called.
     */
    private void initLastSuccessTransaction(final ILookupTransactionCallback iTransactionCallback) {
        getLastCompletedTrans(new LookupTransactionListener() {
            @Override
            public void onCompleted(String s, Transaction transaction, MposError mposError) {
                if (mposError == null) {
                    Log.d(TAG, "initLastSuccessTransaction() success: " + transaction.toString());
                    lastCompletedTrans = transaction;
                    if (iTransactionCallback != null) iTransactionCallback.onLookupTransactionSuccess();
                } else {
                    if (iTransactionCallback != null) iTransactionCallback.onLookupTransactionError();
                }
            }
        });
    }

    private void initLastRegisteredTransaction() {
        getLastRegisteredTrans(new LookupTransactionListener() {
            @Override
            public void onCompleted(String s, Transaction transaction, MposError mposError) {
                if (mposError == null) {
                    Log.d(TAG, "initLastRegisteredTransaction() success: " + transaction.toString());
                    lastRegisteredTrans = transaction;
                }
            }
        });
    }

    /**
     * Only fills the cache when it is empty; receipts and reversal read it later. Nothing is sent
     * on cbCtx.
     */
    private void getLastCompletedTransData(eAction action, JSONArray args, final CallbackContext cbCtx) throws JSONException {
        if (lastCompletedTrans == null) {
            getLastCompletedTrans(new LookupTransactionListener() {
                @Override
                public void onCompleted(String s, Transaction transaction, MposError mposError) {
                    if (mposError == null) {
                        Log.d(TAG, "getLastTransactionData() success: " + transaction.toString());
                        lastCompletedTrans = transaction;
                    } else {
                        Log.e(TAG, "getLastTransactionData() error: " + mposError.getException());
                    }
                }
            });
        }
    }

    private void getLastRegisteredTransData(eAction action, JSONArray args, final CallbackContext cbCtx) throws JSONException {
        if (lastRegisteredTrans == null) {
            getLastRegisteredTrans(new LookupTransactionListener() {
                @Override
                public void onCompleted(String s, Transaction transaction, MposError mposError) {
                    if (mposError == null) {
                        Log.d(TAG, "getLastTransactionStatus() success: " + transaction.toString());
                        lastRegisteredTrans = transaction;
                    } else {
                        Log.e(TAG, "getLastTransactionStatus() error: " + mposError.getException());
                    }
                }
            });
        }
    }

    /**
     * Builds the customer receipt from the cache or, when empty, from a lookup of the stored
     * completion id. The callback closes with the text or with ERROR; when no completion id is
     * stored the lookup does not run and no answer follows.
     */
    private void printCustomerRcpt(eAction action, JSONArray args, final CallbackContext cbCtx) throws JSONException {

        try {
            if (lastCompletedTrans == null) {
                getLastCompletedTrans(new LookupTransactionListener() {
                    @Override
                    public void onCompleted(String s, Transaction transaction, MposError mposError) {
                        if (mposError == null) {
                            Log.d(TAG, "printCustomerRcpt() -> getLastCompletedTrans() success: " + transaction.toString());
                            lastCompletedTrans = transaction;
                            PrintResult pr = createPrintResult(eRcptType.E_RCPT_CUSTOMER, transaction);
                            sendPluginResult(cbCtx, PluginResult.Status.OK, false, pr);
                        } else {
                            Log.e(TAG, "printCustomerRcpt() -> getLastCompletedTrans() error: " + mposError.getException());
                            sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                        }
                    }
                });
            } else {
                PrintResult pr = createPrintResult(eRcptType.E_RCPT_CUSTOMER, lastCompletedTrans);
                sendPluginResult(cbCtx, PluginResult.Status.OK, false, pr);
            }
        } catch (Exception e) {
            sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }
    }

    /**
     * Same flow as the customer receipt but with the merchant copy.
     */
    private void printMerchantRcpt(eAction action, JSONArray args, final CallbackContext cbCtx) throws JSONException {

        try {

            if (lastCompletedTrans == null) {
                getLastCompletedTrans(new LookupTransactionListener() {
                    @Override
                    public void onCompleted(String s, Transaction transaction, MposError mposError) {
                        if (mposError == null) {
                            Log.d(TAG, "printMerchantRcpt() -> getLastCompletedTrans() success: " + transaction.toString());
                            lastCompletedTrans = transaction;
                            PrintResult pr = createPrintResult(eRcptType.E_RCPT_MERCHAND, transaction);
                            sendPluginResult(cbCtx, PluginResult.Status.OK, false, pr);
                        } else {
                            Log.e(TAG, "printMerchantRcpt() -> getLastCompletedTrans() error: " + mposError.getException());
                            sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                        }
                    }
                });
            } else {
                PrintResult pr = createPrintResult(eRcptType.E_RCPT_MERCHAND, lastCompletedTrans);
                sendPluginResult(cbCtx, PluginResult.Status.OK, false, pr);
            }
        } catch (Exception e) {
            sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }
    }

    /**
     * Sends the customer receipt by e-mail through the SDK for the cached or looked-up last
     * completed transaction; sendEmail closes the callback.
     */
    private void sendEmailRcpt(eAction action, JSONArray args, final CallbackContext cbCtx) throws JSONException {
        final JSONObject options = args.getJSONObject(0);
        final String Email = options.getString("email");

        try {
            if (lastCompletedTrans == null) {
                getLastCompletedTrans(new LookupTransactionListener() {
                    @Override
                    public void onCompleted(String s, Transaction transaction, MposError mposError) {
                        if (mposError == null) {
                            Log.d(TAG, "printMerchantRcpt() -> getLastCompletedTrans() success: " + transaction.toString());
                            lastCompletedTrans = transaction;
                            sendEmail(transaction.getIdentifier(), Email, cbCtx);
                        } else {
                            Log.e(TAG, "printMerchantRcpt() -> getLastCompletedTrans() error: " + mposError.getException());
                            sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                        }
                    }
                });
            } else {
                sendEmail(lastCompletedTrans.getIdentifier(), Email, cbCtx);
            }
        } catch (Exception e) {
            sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
        }
    }

    /**
     * Starts a card read and returns its process, or null when the provider is missing, after
     * reporting PP_CONFIG_ERR. Each status change goes both to the script and, as
     * MSG_READCARD_STATUS, to the Handler, which ignores it unless a readiness check is
     * evaluating. cbCtx is null for readiness reads.
     */
    private CardProcess startReadMagCard(eAction cdvAction, JSONArray args, final CallbackContext cbCtx) throws JSONException {
        try {
            return getTransactionProvider().readCard(accessoryParameters, new ReadCardProcessListener() {
                        @Override
                        public void onStatusChanged(CardProcess cardProcess, CardProcessDetails cardProcessDetails) {
                            Log.d(TAG, "status changed: " + Arrays.toString(cardProcessDetails.getInformation()));
                            StatusResult sr = new StatusResult();
                            // The SDK information array is read at indices 0 and 1 as two display
                            // lines.
                            sr.STATUSTEXT1 = cardProcessDetails.getInformation()[0];
                            sr.STATUSTEXT2 = cardProcessDetails.getInformation()[1];
                            if (cardProcess != null)
                                sr.ABORTABLE = cardProcess.canBeAborted();
                            else
                                sr.ABORTABLE = true;
                            sr.PROCESSSTATE = cardProcessDetails.getStateDetails().ordinal();
                            sendPluginResult(cbCtx, PluginResult.Status.OK, true, sr);
                            Log.d(TAG, "STATE DETAILS: " + cardProcessDetails.getStateDetails().ordinal() + " : " + cardProcessDetails.getStateDetails().toString());
                            Message m = new Message();
                            m.what = StatusCheck.Constants.MSG_READCARD_STATUS.ordinal();
                            Bundle info = new Bundle();
                            info.putInt("STATUS", cardProcessDetails.getStateDetails().ordinal());
                            m.setData(info);
                            mHandler.sendMessage(m);
                        }

                        @Override
                        public void onCompleted(CardProcess cardProcess, CardProcessDetails cardProcessDetails) {
                            // Only COMPLETED returns track data; every other final state closes
                            // the callback with ERROR.
                            switch (cardProcessDetails.getState()) {
                                case COMPLETED:
                                    MagCardDataResult mc = createReadMagCardDataResult(cardProcess.getCardDetails());
                                    sendPluginResult(cbCtx, PluginResult.Status.OK, false, mc);
                                    break;
                                case FAILED:
                                    sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                                    break;
                                case ABORTED:
                                    sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                                    break;
                                default:
                                    sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                                    break;
                            }
                        }
                    }
            );
        } catch (NullPointerException e) {
            Log.e(TAG, "startReadMagCard failed()", e);
            mHandler.reportConfigError();
            return null;
        }
    }

    private void createDummyFile() {
        LinkedHashMap<eEntryType, String> hashMap = new LinkedHashMap<eEntryType, String>();
        hashMap.put(eEntryType.DUMMY, "2");
        writeHashMap(hashMap);
    }

    private String getConfFileName() {
        String file = "";
        Context ctx = cordova.getActivity().getApplicationContext();
        File internalStorage = ctx.getFilesDir();
        File dir = new File(internalStorage, FILENAME);
        if (dir.exists()) {
            file = dir.getName();
        }
        return file;
    }

    /**
     * Creates an empty file when none exists, so readHashMap always finds a file; reading an empty
     * file then fails and yields an empty map.
     */
    private String getConfFilePath() {
        String file = "";
        Context ctx = cordova.getActivity().getApplicationContext();
        File internalStorage = ctx.getFilesDir();
        File dir = new File(internalStorage, FILENAME);
        if (!dir.exists()) {
            createFile(FILENAME);
        }
        file = dir.getAbsolutePath();
        return file;
    }

    private boolean confFileExists() {
        boolean rslt = false;
        Context ctx = cordova.getActivity().getApplicationContext();
        File internalStorage = ctx.getFilesDir();
        File dir = new File(internalStorage, FILENAME);
        rslt = dir.exists();
        return rslt;
    }

    /**
     * Returns false when the file did not exist.
     */
    private boolean deleteFile(String fileName) {
        boolean rslt = false;
        Context ctx = cordova.getActivity().getApplicationContext();
        File internalStorage = ctx.getFilesDir();
        File dir = new File(internalStorage, fileName);
        rslt = dir.delete();
        return rslt;
    }

    private boolean createFile(String fileName) {
        boolean rslt = false;
        try {
            Context ctx = cordova.getActivity().getApplicationContext();
            File internalStorage = ctx.getFilesDir();
            File dir = new File(internalStorage, fileName);
            rslt = dir.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "createFile() failed: " + e.getMessage());
        }
        return rslt;
    }

    /**
     * Deletes and rewrites the whole file each time; Java serialization stores enum keys by name,
     * so renaming an eEntryType constant makes older files unreadable and they are read back as an
     * empty map. Write failures are only logged, leaving the in-memory map ahead of the file.
     */
    private void writeHashMap(LinkedHashMap<eEntryType, String> HashMapToWrite) {
        Context ctx = cordova.getActivity().getApplicationContext();
        ObjectOutputStream oos = null;
        FileOutputStream fout = null;
        deleteFile(FILENAME);
        try {
            fout = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(HashMapToWrite);
            oos.close();
        } catch (Exception e) {
            Log.e(TAG, "writeHashMap() failed: " + e.getMessage());
        }
    }

    /**
     * Any read failure, including an empty or missing file, gives an empty map rather than null,
     * so later lookups see empty ids.
     */
    private LinkedHashMap<eEntryType, String> readHashMap() {
        LinkedHashMap<eEntryType, String> hashMapReaded = null;
        Log.d(TAG, "readHashMap()... ");
        try {
            String fName = getConfFilePath();
            File file = new File(fName);
            FileInputStream is = new FileInputStream(file);
            ObjectInputStream ois = null;
            ois = new ObjectInputStream(is);
            hashMapReaded = (LinkedHashMap<eEntryType, String>) ois.readObject();
            ois.close();
        } catch (Exception e) {
            hashMapReaded = new LinkedHashMap<eEntryType, String>();
            Log.e(TAG, "readHashMap() failed: " + e.getMessage());
        }
        Log.d(TAG, "readHashMap() size = " + hashMapReaded.size());
        return hashMapReaded;
    }

    /**
     * Replaces any earlier id of the same type, so only the last registered, completed and failed
     * ids are kept.
     */
    private void writeTransId(eEntryType type, String id) {
        hashMap.put(type, id);
        writeHashMap(hashMap);
    }

    private void writeRegistrationId(String transId) {
        writeTransId(eEntryType.REGISTRATION, transId);
    }

    private void writeCompletitionId(String transId) {
        writeTransId(eEntryType.COMPLETITION, transId);
    }

    private void writeFailureId(String transId) {
        writeTransId(eEntryType.FAILURE, transId);
    }

    /**
     * Returns an empty string for a missing type; getPastTransData and getLastRefundedTrans treat
     * that as no lookup.
     */
    private String readIdFromHashMap(eEntryType type) {
        String id = "";
        if (hashMap.containsKey(type)) {
            Log.d(TAG, "readIdFromHashMap(): found Type " + type.toString());
            id = hashMap.get(type);
        } else {
            Log.d(TAG, "readIdFromHashMap() Type not found: " + type.toString());
        }
        return id;
    }

    /**
     * Looks up the refund transaction and prints its merchant receipt. Its id is stored as both
     * registration and completion, so the registration is not seen as unknown later and a further
     * reversal targets the refund. Failure sends ERROR with an empty PrintResult.
     */
    private void getAndPrintRefundTransaction(final CallbackContext cbCtx,final String transid) {
        getLastRefundedTrans(new LookupTransactionListener() {
            @Override
            public void onCompleted(String s, Transaction transaction, MposError mposError) {
                if (mposError == null) {
                    Log.d(TAG, "getAndPrintRefundTransaction() -> getLastRefundedTrans() success: " + transaction.toString());
                    lastCompletedTrans = transaction;
                    writeRegistrationId(transid);
                    writeCompletitionId(transid);
                    PrintResult pr = createPrintResult(eRcptType.E_RCPT_MERCHAND, transaction);
                    sendPluginResult(cbCtx, PluginResult.Status.OK, false, pr);
                } else {
                    Log.e(TAG, "getAndPrintRefundTransaction() -> getLastRefundedTrans() error: " + mposError.getException());
                    sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, new PrintResult());
                }
            }
        }, transid);
    }

    /**
     * Skips the lookup for an empty id, in which case the listener is never called.
     */
    private void getLastRefundedTrans(LookupTransactionListener listener, String transid) {
        Log.d(TAG, "getLastRefundedTrans()..");
        TransactionProvider transactionProvider = getTransactionProvider();
        if (!transid.equals("") && transactionProvider != null)
            transactionProvider.getTransactionModule().lookupTransaction(transid, listener);
    }

    private void getLastRegisteredTrans(LookupTransactionListener listener) {
        Log.d(TAG, "getLastRegisteredTrans()..");
        getPastTransData(eEntryType.REGISTRATION, listener);
    }

    private void getLastCompletedTrans(LookupTransactionListener listener) {
        getPastTransData(eEntryType.COMPLETITION, listener);
    }

    private void getLastFailedTrans(LookupTransactionListener listener) {
        getPastTransData(eEntryType.FAILURE, listener);
    }

    /**
     * Unknown means the last registered id equals neither the completion nor the failure id. With
     * registration "A", completion "B" and failure "" the result is true; with no ids stored all
     * three are empty strings and it is false.
     */
    private boolean isLastRegisteredTransStatUnknown() {
        boolean unknown = false;
        String registrationId = readIdFromHashMap(eEntryType.REGISTRATION);
        String completitionId = readIdFromHashMap(eEntryType.COMPLETITION);
        String failId = readIdFromHashMap(eEntryType.FAILURE);
        unknown = !registrationId.equals(completitionId) && !registrationId.equals(failId);
        return unknown;
    }

    // Schedules a lookup of the pending transaction, identified by the token
    private void startTransTmoCheck(Runnable runnable, String token, long delay) {
        mHandler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Removes only runnables posted with this token; the same String object from getId is used
     * when posting and removing, and Handler matches tokens by reference.
     */
    private void stopTransTmoCheck(Runnable runnable, String token) {
        mHandler.removeCallbacks(runnable, token);
    }

    /**
     * Cancels the pending check and posts it again 60000 ms from now, so the timeout counts from
     * the latest PROCESSING update.
     */
    private void restartTransTmoCheck(Runnable runnable, String token) {
        stopTransTmoCheck(runnable, token);
        startTransTmoCheck(runnable, token, 60000L);
    }

    /**
     * Starts the SDK transaction and wires its listener to the script callback. Progress is sent
     * with the callback open, selection steps are answered automatically, and onCompleted sends
     * the closing result. Both payments and refunds come through here.
     */
    private TransactionProcess transactionProcedure(final CallbackContext cbCtx, TransactionProvider transactionProvider, AccessoryParameters accessoryParameters, TransactionParameters transactionParameters, final boolean signOnDisplay) {
        return transactionProvider.startTransaction(transactionParameters, accessoryParameters, new TransactionProcessWithRegistrationListener() {

            @Override
            public void onRegistered(TransactionProcess transactionProcess, Transaction transaction) {
                Log.d(TAG, "transaction identifier is: " + transaction.getIdentifier() + ". Store it in your backend so that you can always query its status.");
                // The id is persisted before anything else so that a crash before completion
                // leaves a registration with no matching completion or failure, which init later
                // treats as unknown.
                writeRegistrationId(transaction.getIdentifier());
                lastRegisteredTrans = transaction;
                transTimeOutCheck = new TransTimeOutCheck(transaction.getIdentifier(), cbCtx);
            }

            @Override
            public void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                Log.d(TAG, "status changed: " + Arrays.toString(transactionProcessDetails.getInformation()));
                StatusResult sr = new StatusResult();
                sr.STATUSTEXT1 = transactionProcessDetails.getInformation()[0];
                sr.STATUSTEXT2 = transactionProcessDetails.getInformation()[1];

                if (transaction != null)
                    sr.ABORTABLE = transaction.canBeAborted();
                else
                    sr.ABORTABLE = true;
                // The SDK state is translated to the fixed eOldProc numbers the script expects, so
                // SDK enum changes do not change the numbers sent.
                sr.PROCESSSTATE = ProcStateCrossTable.getCrossTableEntry(transactionProcessDetails.getStateDetails());
                // PROCESSSTATE holds an eOldProc number, so it is compared with eOldProc's PROCESSING.
                if (sr.PROCESSSTATE == ProcStateCrossTable.eOldProc.PROCESSING.getNumVal() && transTimeOutCheck != null) {
                    restartTransTmoCheck(transTimeOutCheck, transTimeOutCheck.getId());
                }
                sendPluginResult(cbCtx, PluginResult.Status.OK, true, sr);
                Log.d(TAG, "STATE DETAILS: " + transactionProcessDetails.getStateDetails().ordinal() + " : " + transactionProcessDetails.getStateDetails().toString());
            }

            @Override
            public void onCheckingSavingsSelectionRequired(TransactionProcess transactionProcess, Transaction transaction) {

            }

            @Override
            public void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> list) {
                // The first application offered by the card is chosen without asking the customer.
                transactionProcess.continueWithSelectedApplication(list.get(0));
            }

            @Override
            public void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction) {
                // Identity verification is always answered with false.
                transactionProcess.continueWithCustomerIdentityVerified(false);
            }

            @Override
            public void onDccSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, DccInformation dccInformation) {
                // Currency conversion is always declined in favour of the original amount.
                transactionProcess.continueDccSelectionWithOriginalAmount();
            }

            @Override
            public void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction) {

                // Without display signing the customer signs on the printed receipt; otherwise the
                // script is asked for an image and must call ppSetSignatureBmp.
                if (!signOnDisplay)
                    transactionProcess.continueWithCustomerSignatureOnReceipt();
                else {
                    DisplSignatureReq dsr = new DisplSignatureReq();
                    sendPluginResult(cbCtx, PluginResult.Status.OK, true, dsr);
                }
            }

            @Override
            public void onCompleted(TransactionProcess transactionProcess, Transaction
                    transaction, TransactionProcessDetails transactionProcessDetails) {
                Log.d(TAG, "completed");
                // Completion of any kind cancels the timeout lookup so the result is not reported
                // twice.
                if (transTimeOutCheck != null)
                    stopTransTmoCheck(transTimeOutCheck, transTimeOutCheck.getId());
                if (transactionProcessDetails.getState() == TransactionProcessDetailsState.APPROVED) {
                    Log.d(TAG, "Result: " + transactionProcessDetails.getState().toString());
                    lastCompletedTrans = transaction;
                    TransactionResult tr = null;
                    // In mock mode no result object is built, so the script receives the JSON text
                    // null; the callback stays open after it.
                    if (accessoryParameters.getAccessoryFamily() != AccessoryFamily.MOCK) {
                        tr = createTransactionResult(transaction);
                    }
                    sendPluginResult(cbCtx, PluginResult.Status.OK, true, tr);
                    // Written after the result is sent; from now on reversal and receipts use this
                    // id.
                    writeCompletitionId(transaction.getIdentifier());
                    if (accessoryParameters.getAccessoryFamily() != AccessoryFamily.MOCK) {
                        RefundTransaction rt = null;
                        // An approved transaction that carries refund transactions takes the first
                        // one's receipt through a lookup; otherwise the merchant receipt is
                        // printed directly. Either way that receipt message closes the callback.
                        if (transaction.getRefundDetails() != null) {
                            List<RefundTransaction> alrt = transaction.getRefundDetails().getRefundTransactions();
                            if (alrt != null && alrt.size() >= 1) {
                                rt = alrt.get(0);
                            }
                        }
                        if (rt == null) {
                            PrintResult pr = createPrintResult(eRcptType.E_RCPT_MERCHAND, transaction);
                            sendPluginResult(cbCtx, PluginResult.Status.OK, false, pr);
                        } else {
                            getAndPrintRefundTransaction(cbCtx, rt.getIdentifier());
                        }
                    }
                    String txt = "";
                    for (String line : transactionProcessDetails.getInformation())
                        txt += line + "\n";
                    showLongToast(txt, ToastManager.ToastyType.SUCESS, 10000);
                } else {
                    Log.d(TAG, "Result: " + transactionProcessDetails.getState().toString());
                    // Any state other than APPROVED closes the callback with ERROR and, when the
                    // transaction has an id, records it as failed so it is not re-reported at
                    // init.
                    sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                    if (transaction != null && transaction.getIdentifier() != null) {
                        writeFailureId(transaction.getIdentifier());
                    }
                    String txt = "";
                    for (String line : transactionProcessDetails.getInformation())
                        txt += line + "\n";

                    showLongToast(txt, ToastManager.ToastyType.ERROR, 10000);
                    if (transaction != null) {
                        String tmp = transaction.getCustomIdentifier();

                        if (transaction.getError() != null && transaction.getError().getInfo() != null)
                            tmp += " " + transaction.getError().getInfo();
                        if (transaction.getStatusDetails().getDescription() != null)
                            tmp += " " + transaction.getStatusDetails().getDescription();
                        sendDebugTelegram(tmp);
                    } else {
                        txt = txt.replace("\n", " ");
                        sendDebugTelegram(txt);
                    }
                }
                // Cleared after every completion, so later abort or signature actions answer ERROR
                // instead of touching a finished process.
                MiuraM010Plugin.this.transactionProcess = null;
            }
        });
    }

    /**
     * Reports a transaction found by a later lookup, after a timeout or at init. Approved ones are
     * sent to the retransmit callback and, when they match the stored registration id, also to the
     * original transaction callback with their merchant receipt. Failed ones that match are
     * recorded and answered with ERROR.
     */
    private void onQueryTransactionResult(Transaction transaction, CallbackContext mposCbCtx) {
        try {
            if (transaction.getStatus() == TransactionStatus.APPROVED) {
                String regTransId = readIdFromHashMap(eEntryType.REGISTRATION);
                // Matching the stored registration id marks the transaction whose outcome this
                // plugin never saw; only then is the original callback used and the completion id
                // written.
                boolean isTimeOutTrans = regTransId.equals(transaction.getIdentifier());
                TransactionResult tr = createTransactionResult(transaction);
                sendPluginResult(retransCbContext, PluginResult.Status.OK, true, tr);
                if (isTimeOutTrans && mposCbCtx != null)
                    sendPluginResult(mposCbCtx, PluginResult.Status.OK, true, tr);

                PrintResult pr = createPrintResult(eRcptType.E_RCPT_MERCHAND, transaction);
                sendPluginResult(retransCbContext, PluginResult.Status.OK, true, pr);
                if (isTimeOutTrans && mposCbCtx != null)
                    sendPluginResult(mposCbCtx, PluginResult.Status.OK, true, pr);
                if (isTimeOutTrans) {
                    writeCompletitionId(transaction.getIdentifier());
                }
            } else {
                String regTransId = readIdFromHashMap(eEntryType.REGISTRATION);
                // Only the four final failure statuses are recorded; others, such as one still in
                // progress, leave the registration unresolved.
                if (regTransId.equals(transaction.getIdentifier())) {
                    TransactionStatus status = transaction.getStatus();
                    if (status == TransactionStatus.DECLINED || status == TransactionStatus.ERROR
                            || status == TransactionStatus.ABORTED || status == TransactionStatus.INCONCLUSIVE) {
                        writeFailureId(transaction.getIdentifier());
                        sendPluginResult(mposCbCtx, PluginResult.Status.ERROR, true, null);
                    }
                }

                String txt = "";
                if (transaction != null) {
                    txt = "ERROR: ID: " + transaction.getCustomIdentifier();
                    if (transaction.getError() != null && transaction.getError().getInfo() != null)
                        txt += " " + transaction.getError().getInfo();
                    if (transaction.getStatusDetails().getDescription() != null) {
                        txt += " " + transaction.getStatusDetails().getDescription();
                    }
                } else
                    txt = "TRANSACTION FAILED";
                sendDebugTelegram(txt);
                showLongToast(txt, ToastManager.ToastyType.ERROR, 10000);
            }
        } catch (Exception e) {
            Log.e(TAG, "onTransactionResult() " + e);
        }

    }

    /**
     * Looks up the stored id of the given type; with no id stored nothing is requested and the
     * listener is never called, while a missing provider throws NullPointerException to the
     * caller.
     */
    private void getPastTransData(eEntryType type, LookupTransactionListener listener) {
        String transId = readIdFromHashMap(type);
        Log.d(TAG, "Start createTransactionProvider()");
        TransactionProvider transactionProvider = getTransactionProvider();
        Log.d(TAG, "Stop createTransactionProvider()");
        if (!transId.equals(""))
            transactionProvider.getTransactionModule().lookupTransaction(transId, listener);
    }

    /**
     * Loads the file only once per instance; later calls keep the in-memory map.
     */
    private void initHashMap() {
        if (hashMap == null)
            hashMap = readHashMap();
    }

    private void initPastTransData() {
    }

    /**
     * Maps ISO 4217 numeric codes: 208 to DKK, 756 to CHF and 978 to EUR; any other code is
     * charged in EUR.
     */
    private Currency getCurrencyFromCode(int val) {
        Currency res = null;
        switch (val) {
            case 208:
                res = Currency.DKK;
                break;
            case 756:
                res = Currency.CHF;
                break;
            case 978:
                res = Currency.EUR;
                break;
            default:
                res = Currency.EUR;
        }
        return res;
    }

    /**
     * The article becomes the transaction subject and the reference the custom identifier, which
     * later appears as ASTRANSREFERENCE.
     */
    void transaction(double amount, Currency currency, final String reference, final CallbackContext cbCtx, boolean signOnDisplay, String article) {

        TransactionParameters transactionParameters = new TransactionParameters.Builder()
                .charge(BigDecimal.valueOf(amount), currency).subject(article)
                .customIdentifier(reference)
                .build();
        transactionProcess = transactionProcedure(cbCtx, getTransactionProvider(), getAccessoryParameters(), transactionParameters, signOnDisplay);
    }

    /**
     * Refunds the given transaction id; signing on the display is not offered for refunds.
     */
    private void refund(String transactionId, CallbackContext cbCtx) {
        TransactionParameters transactionParameters = new TransactionParameters.Builder()
                .refund(transactionId)
                .build();
        transactionProcess = transactionProcedure(cbCtx, getTransactionProvider(), getAccessoryParameters(), transactionParameters, false);
    }

    /**
     * Closes the callback with OK on success or ERROR on any SDK error.
     */
    private void sendEmail(String transid, String email, final CallbackContext cbCtx) {
        getTransactionProvider().getTransactionModule().sendCustomerReceiptForTransaction(transid, email, new SendReceiptListener() {
            @Override
            public void onCompleted(String s, MposError mposError) {
                if (mposError == null) {
                    Log.d(TAG, "Email successfully sent!");
                    sendPluginResult(cbCtx, PluginResult.Status.OK, false, null);
                } else {
                    Log.d(TAG, "Error sending email: " + mposError.getInfo());
                    sendPluginResult(cbCtx, PluginResult.Status.ERROR, false, null);
                }
            }
        });
    }

    private void setPrinterWidth(int width) {
        prtLineLength = width;
    }

    private void setEuroSymSupport(boolean supp) {
        euroSymSupp = supp;
    }

    /**
     * Pads to the middle with the integer half of the free space, e.g. a 7-character text on 32
     * columns gets 12 spaces. A text longer than the width is split at its last space and both
     * halves centered recursively, the second half keeping the leading space; a text with no
     * usable space is printed unpadded.
     */
    private StringBuilder printCenteredLine(String text, StringBuilder sb) {
        int offset = (prtLineLength - text.length()) / 2;
        if (offset < 0) {
            int space = text.lastIndexOf(' ');
            if (space > 0) {
                printCenteredLine(text.substring(0, space), sb);
                printCenteredLine(text.substring(space), sb);
            } else {
                printLeftAlignedLine(text, sb);
            }
        } else {
            for (int i = 0; i < offset; i++) {
                sb.append(' ');
            }
            sb.append(text + '\n');
        }
        return sb;

    }

    private StringBuilder printLeftRightAlignedLine(String textLeft, String textRight, StringBuilder sb) {
        int padding = prtLineLength - (textLeft.length() + textRight.length());
        // Label and value need at least two spaces between them; otherwise they go on two lines,
        // label left and value right, e.g. 6 and 9 characters on 32 columns give 17 spaces, while
        // 20 and 11 give 1 and are split.
        if (padding <= 1) {
            printLeftAlignedLine(textLeft, sb);
            printRightAlignedLine(textRight, sb);
        } else {
            sb.append(textLeft);
            for (int i = 0; i < padding; i++) {
                sb.append(' ');
            }
            sb.append(textRight + '\n');

        }
        return sb;
    }

    private StringBuilder printLeftAlignedLine(String text, StringBuilder sb) {
        sb.append(text + '\n');
        return sb;
    }

    /**
     * A text as long as the width gets no padding; a longer one is printed left-aligned.
     */
    private StringBuilder printRightAlignedLine(String text, StringBuilder sb) {
        int padding = prtLineLength - (text.length());
        if (padding < 0) {
            printLeftAlignedLine(text, sb);
        } else {
            for (int i = 0; i < padding; i++) {
                sb.append(' ');
            }
            sb.append(text + '\n');
        }
        return sb;
    }

    /**
     * Chooses the label from the system locale's language, German or French, falling back to
     * English.
     */
    private String getSignatureText() {
        String res = "Signature";
        String currentLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        if (currentLanguage.equals("de"))
            res = "Unterschrift";
        else if (currentLanguage.equals("fr"))
            res = "signature";
        return res;
    }

    /**
     * Leaves two blank lines for the signature, then a dash rule as wide as the receipt with the
     * centered label below.
     */
    private StringBuilder printSignatureLine(StringBuilder sb) {
        StringBuilder sbr = sb;
        sbr = printBlankLine(sbr);
        sbr = printBlankLine(sbr);
        for (int i = 0; i < prtLineLength; i++) {
            sbr.append("-");
        }
        sbr.append("\n");
        sbr = printCenteredLine(getSignatureText(), sbr);
        return sbr;
    }

    private StringBuilder printBlankLine(StringBuilder sb) {
        sb.append('\n');
        return sb;
    }

    private void printDummyReceipt() {
        sb = new StringBuilder(512);
        sb = printCenteredLine("EXAMPLE VENDOR", sb);
        sb = printCenteredLine("1000 Musterstadt", sb);
        sb = printLeftAlignedLine("Betrag.........12Euro", sb);
        sb = printLeftAlignedLine("Karte..........Visa", sb);
    }

    /**
     * Lays out merchant details, receipt and transaction type, subject, amount, payment details,
     * status, date and time, clearing details, identifier and an optional signature line. Any
     * exception stops the layout and the text built so far is returned, so a partial receipt is
     * possible but never null.
     */
    private StringBuilder createReceiptText(eRcptType type, Transaction transaction) {
        sb = new StringBuilder(512);
        try {


            int idx = 0;
            ReceiptLineItem receiptLineItem;
            Receipt rc;
            // The merchant copy is used only for E_RCPT_MERCHAND; every other type prints the
            // customer copy.
            if (type == eRcptType.E_RCPT_MERCHAND)
                rc = transaction.getMerchantReceipt();
            else
                rc = transaction.getCustomerReceipt();
            List<ReceiptLineItem> rcLi = rc.getMerchantDetails();
            for (; idx < rcLi.size(); idx++) {
                receiptLineItem = rcLi.get(idx);
                Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());
                sb = printCenteredLine(receiptLineItem.getValue(), sb);
            }
            receiptLineItem = rc.getReceiptType();
            Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());

            ReceiptLineItem tTypeItem = rc.getTransactionType();
            Log.d(TAG, "NAME: " + tTypeItem.getKey() + "  LABEL: " + tTypeItem.getLabel() + " VALUE: " + tTypeItem.getValue());

            // Both labels share a line when they fit with one space, e.g. lengths 16 and 4 give 21
            // of 32 columns; otherwise each is centered on its own line.
            if ((rc.getReceiptType().getValue().length() + 1 + rc.getTransactionType().getValue().length()) <= prtLineLength) {
                sb = printCenteredLine(rc.getReceiptType().getValue() + " " + rc.getTransactionType().getValue(), sb);
            } else {
                sb = printCenteredLine(rc.getReceiptType().getValue(), sb);
                sb = printCenteredLine(rc.getTransactionType().getValue(), sb);
            }


            sb = printBlankLine(sb);

            receiptLineItem = rc.getSubject();
            Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());

            // The subject line, filled from the article, is left out when empty.
            if (receiptLineItem.getValue() != null && receiptLineItem.getValue().length() > 0) {
                sb = printLeftRightAlignedLine(receiptLineItem.getLabel(), receiptLineItem.getValue(), sb);
            }

            receiptLineItem = rc.getAmountAndCurrency();
            Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());
            String amCurr = receiptLineItem.getValue();
            // Without euro support the sign is replaced by the word: "12,00 €" becomes "12,00
            // Euro" by cutting the sign and the character before it, and "€12,00" becomes "12,00
            // Euro" by dropping the first character.
            if (amCurr.contains("\u20AC") && !euroSymSupp) {
                if (amCurr.indexOf(0x20AC) > 0) {
                    amCurr = amCurr.substring(0, amCurr.indexOf("\u20AC") - 1) + " Euro";
                } else
                    amCurr = amCurr.substring(1) + " Euro";
            }
            sb = printLeftRightAlignedLine(receiptLineItem.getLabel(), amCurr, sb);
            sb = printBlankLine(sb);

            boolean amexTransaction = false;

            rcLi = rc.getPaymentDetails();
            for (idx = 0; idx < rcLi.size(); idx++) {
                receiptLineItem = rcLi.get(idx);
                Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel());
                sb = printLeftAlignedLine(receiptLineItem.getValue(), sb);
                // The scheme line is checked for either of the two names tested below; a match
                // switches the date line to the transaction timestamp.
                if (receiptLineItem.getValue() != null && receiptLineItem.getKey().equals("PaymentDetailsSchemeOrLabel")) {
                    if (receiptLineItem.getValue() != null && (receiptLineItem.getValue().toUpperCase().contains("AMERICAN EXPRESS") || receiptLineItem.getValue().toUpperCase().contains("AMEX")))
                        amexTransaction = true;
                }
            }
            printBlankLine(sb);

            receiptLineItem = rc.getStatusText();
            Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());

            sb = printCenteredLine(receiptLineItem.getValue(), sb);
            printBlankLine(sb);
            if (!amexTransaction) {
                receiptLineItem = rc.getDate();
                Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());
                ReceiptLineItem timeLI = rc.getTime();
                Log.d(TAG, "NAME: " + timeLI.getKey() + "  LABEL: " + timeLI.getLabel() + " VALUE: " + timeLI.getValue());
                sb = printCenteredLine(rc.getDate().getValue() + " " + rc.getTime().getValue(), sb);
            } else {
                // Formats the creation timestamp in the device time zone as day.month.year and
                // hours:minutes:seconds, with Calendar months shifted from 0-based to 1-based.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(transaction.getCreatedTimestamp());
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                String dateStr = String.format("%02d.%02d.%04d", cal.get(Calendar.DAY_OF_MONTH), month, year);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);
                int sec = cal.get(Calendar.SECOND);
                String timeStr = String.format("%02d:%02d:%02d", hour, min, sec);
                sb = printCenteredLine(dateStr + " " + timeStr, sb);
            }
            printBlankLine(sb);
            rcLi = rc.getClearingDetails();
            for (idx = 0; idx < rcLi.size(); idx++) {
                receiptLineItem = rcLi.get(idx);
                Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());
                printLeftRightAlignedLine(receiptLineItem.getLabel(), receiptLineItem.getValue(), sb);
            }

            receiptLineItem = rc.getIdentifier();
            Log.d(TAG, "NAME: " + receiptLineItem.getKey() + "  LABEL: " + receiptLineItem.getLabel() + " VALUE: " + receiptLineItem.getValue());

            // The identifier is split after 16 characters: the first part goes on the label line
            // and the rest is right-aligned below; a shorter identifier throws and ends the layout
            // here.
            sb = printLeftRightAlignedLine(receiptLineItem.getLabel(), receiptLineItem.getValue().substring(0, 16), sb);
            sb = printRightAlignedLine(receiptLineItem.getValue().substring(16), sb);


            if (rc.isSignatureLineRequired()) {

                sb = printSignatureLine(sb);
            }
            sb = printBlankLine(sb);
            sb = printBlankLine(sb);
        } catch (Exception e) {
            Log.e(TAG, "createReceiptText() " + e);
        }
        Log.d(TAG, "----------------------- RECEIPT: --------------------------- length = " + sb.length());
        return sb;
    }

    /**
     * Serializes the object's public fields to a JSON string with Jackson; a null object becomes
     * the text null, and a serialization error sends an empty string. A null callback drops the
     * result, which readiness reads and unset callbacks rely on.
     */
    private void sendPluginResult(CallbackContext cb, PluginResult.Status status, boolean keepCallback, Object o) {
        String json = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            json = mapper.writeValueAsString(o);
            Log.d(TAG, "JSON STRING length = " + json.length());
        } catch (Exception e) {
            Log.d(TAG, "JACKSON ERROR = " + e.toString());
        }
        PluginResult r = new PluginResult(status, json);
        r.setKeepCallback(keepCallback);
        if (cb != null) {
            cb.sendPluginResult(r);
        }
    }

    /**
     * RCPT_TYPE uses the eRcptType ordinal, so the script distinguishes copies by 0 and 1.
     */
    private PrintResult createPrintResult(eRcptType type, Transaction transaction) {
        PrintResult pr = new PrintResult();
        pr.RCPT_TYPE = type.ordinal();
        pr.PRTTXT = createReceiptText(type, transaction).toString();
        return pr;
    }

    /**
     * Null tracks become empty strings. Tracks of at least four characters lose a leading ';' and,
     * when the second-to-last character is '?', the last two characters, e.g. ";1234=5678?X"
     * becomes "1234=5678".
     */
    private MagCardDataResult createReadMagCardDataResult(CardDetails cd) {
        MagCardDataResult tr = new MagCardDataResult();
        tr.SPUR1 = cd.getTrack1() != null ? cd.getTrack1() : "";
        tr.SPUR2 = cd.getTrack2() != null ? cd.getTrack2() : "";
        tr.SPUR3 = cd.getTrack3() != null ? cd.getTrack3() : "";
        for (int i = 0; i < 3; i++) {
            String spur = "";
            switch (i) {
                case 0:
                    spur = tr.SPUR1;
                    break;
                case 1:
                    spur = tr.SPUR2;
                    break;
                case 2:
                    spur = tr.SPUR3;
                    break;
            }
            if (spur.length() >= 4) {
                if (spur.charAt(0) == ';') spur = spur.substring(1);
                // The end check runs on the string after the leading ';' was removed.
                if (spur.charAt(spur.length() - 2) == '?') spur = spur.substring(0, spur.length() - 2);
                switch (i) {
                    case 0:
                        tr.SPUR1 = spur;
                        break;
                    case 1:
                        tr.SPUR2 = spur;
                        break;
                    case 2:
                        tr.SPUR3 = spur;
                        break;
                }
            }
        }

        return tr;
    }

    /**
     * Builds the result fields one by one; an exception stops the filling and the partly filled
     * result is still returned, with the remaining fields at their defaults.
     */
    private TransactionResult createTransactionResult(Transaction transaction) {
        TransactionResult tr = new TransactionResult();
        Currency c;
        try {
            if (transaction.getStatus() == TransactionStatus.APPROVED)
                tr.TRANSRESULT = 0;
            else
                tr.TRANSRESULT = 1;
            // Converts the decimal amount to minor units, e.g. 12.34 times 100 gives 1234;
            // intValue drops any remaining fraction.
            tr.AMOUNT = transaction.getAmount().multiply(BigDecimal.valueOf(100.0)).intValue();

            c = transaction.getCurrency();
            int accCurr = 0;
            // Reverses getCurrencyFromCode; a currency outside the three mapped ones is sent as 0.
            switch (c) {
                case DKK:
                    accCurr = 208;
                    break;
                case CHF:
                    accCurr = 756;
                    break;
                case EUR:
                    accCurr = 978;
                    break;
                default:
                    break;
            }
            tr.CURRENCY = accCurr;
            tr.TRANSTYPE = transaction.getType().ordinal();
            tr.ASTRANSREFERENCE = transaction.getCustomIdentifier();
            tr.PAYWORKSTRANSID = transaction.getIdentifier();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(transaction.getCreatedTimestamp());
            // Packs the date as YYMMDD, years counted from 2000, with Calendar's 0-based month
            // increased by one.
            tr.DATE = (cal.get(Calendar.YEAR) - 2000) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
            tr.TIME = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
            tr.TERMINALID = transaction.getClearingDetails().getTerminalId();
            tr.AUTHORIZATIONCODE = transaction.getClearingDetails().getAuthorizationCode();
            PaymentDetailsSource pds = transaction.getPaymentDetails().getSource();
            if (pds != null)
                tr.CARDTECHNOLOGY = pds.ordinal();
            PaymentDetailsCustomerVerification pcvs = transaction.getPaymentDetails().getCustomerVerification();
            if (pcvs != null) {
                tr.CSTMRVERIFICATION = pcvs.ordinal();
            }
            tr.MASKEDPAN = transaction.getPaymentDetails().getMaskedAccountNumber();
            tr.CARDTYPE = (transaction.getPaymentDetails().getScheme().ordinal() + 1000);
            String cardbrand = transaction.getPaymentDetails().getScheme().toString();
            cardbrand = cardbrand.replace("_", " ");
            tr.CARDBRAND = cardbrand;
        } catch (Exception e) {
            Log.e(TAG, "createTransactionResult() " + e);
        }
        return tr;
    }

    private StatusResult createStatusResult(Transaction transaction) {
        return null;
    }

    private void testDeviceStatus() {
        String mac = "00:11:22:33:44:55";
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bd = bta.getRemoteDevice(mac);
    }

    /**
     * Pairing is enabled through the kiosk helper once per instance, then the scan filter set is
     * registered; discovery only starts when none is running, since the finished event restarts it
     * while scanning.
     */
    protected void startDiscovery() {
        Log.i(TAG, "startDiscovery()");
        if (!isParingEnabled) {
            KnoxCustSdkProKioskMode.enableBluetoothPairing(cordova.getActivity().getApplicationContext(), mHandler, 3000);
            isParingEnabled = true;
        }
        registerBtScanReceiver();
        if (!mAdapter.isDiscovering()) {
            mAdapter.startDiscovery();
        }
    }

    protected void stopDiscovery() {
        Log.d(TAG, "stopDiscovery()");
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
    }

    /**
     * Calls the hidden BluetoothDevice method by reflection and returns its result, or false when
     * the call fails or the method does not exist.
     */
    private boolean cancelPairingUserInput(BluetoothDevice device) {
        boolean rtn = false;
        try {
            Method cancelMethod = device.getClass().getMethod("cancelPairingUserInput");
            rtn = (boolean) cancelMethod.invoke(device);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            Log.e(TAG, "Invocation of cancelPairingUserInput() failed because of: " + cause.getMessage());
            showToast("cancelPairingUserInput() failed" + cause.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "cancelPairingUserInput() failed: " + e);
        } catch (Exception e) {
            Log.e(TAG, "cancelPairingUserInput() failed: " + e);
        } finally {
            Log.d(TAG, "cancelPairingUserInput() rtn = " + rtn);
        }
        return rtn;
    }

    /**
     * Broadcasts the platform intent that asks system dialogs to close, used after confirming a
     * pairing request so the confirmation prompt does not stay on screen.
     */
    private void closeSystemDialogs(Context ctx) {
        if (ctx != null) {
            Intent itent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            ctx.sendBroadcast(itent);
        }
    }

    /**
     * Confirms a passkey pairing by calling setPairingConfirmation(true) through reflection;
     * failures are logged and shown as a toast on debugging devices.
     */
    private void setPairingConfirmation(BluetoothDevice device) {
        if (device != null) {
            try {
                Method method = device.getClass().getMethod("setPairingConfirmation", boolean.class);
                method.invoke(device, true);
                Log.d(TAG, "Success to setPairingConfirmation.");
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                Log.e(TAG, "Invocation of setPairingConfirmation() failed because of: " + cause.getMessage());
                showToast("setPairingConfirmation" + cause.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "setPairingConfirmation() failed " + e.getMessage());
            }
        }
    }

    private void setBluetoothPairingPin(BluetoothDevice device, byte[] pinCode) {
        try {
            Method method = device.getClass().getMethod("setPairingConfirmation", boolean.class);
            method.invoke(device, true);
            Log.d(TAG, "Success to setPairingConfirmation.");
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            Log.e(TAG, "Invocation of setBluetoothPairingPin() failed because of: " + cause.getMessage());
            showToast("setBluetoothPairingPin() failed " + cause.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "setBluetoothPairingPin() failed " + e.getMessage());
        }
    }

    protected void setPin(BluetoothDevice device, int pinCode) {
        try {
            String pinstr = String.format("%04d", pinCode);
            byte[] byteArr = (byte[]) BluetoothDevice.class.getMethod("convertPinToBytes", String.class).invoke(BluetoothDevice.class, pinstr);
            Log.d(TAG, "Success to Convert Pin: " + pinstr);
            setBluetoothPairingPin(device, byteArr);
        } catch (Exception e) {
            Log.e(TAG, "SetPrinterPin() failed: " + device.getAddress());
        }
    }

    /**
     * Re-registers the scan filter set before bonding so the bond and pairing-request events that
     * follow reach mBtDeviceReceiver; createBond is called by reflection.
     */
    protected void pairDevice(BluetoothDevice device) {
        Log.d(TAG, "pairDevice()");
        registerBtScanReceiver();
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            Log.e(TAG, "Invocation of pairDevice() failed because of: " + cause.getMessage());
            showToast("pairDevice() failed " + cause.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "pairDevice() failed " + e.getMessage());
        }
    }

    /**
     * Removing the bond triggers a BONDED to NONE event, and the receiver answers that by pairing
     * again, so an already bonded device is paired afresh.
     */
    protected void unpairDevice(BluetoothDevice device) {
        Log.d(TAG, "unpairDevice()");
        registerBtScanReceiver();
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            Log.e(TAG, "Invocation of unpairDevice() failed because of: " + cause.getMessage());
            showToast("unpairDevice() failed: " + cause.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "unpairDevice() failed " + e.getMessage());
        }
    }

    /**
     * Enabling is asynchronous; when a scan is pending, the STATE_ON event starts discovery.
     */
    protected void enableBtAdapter() {
        Log.d(TAG, "enableBtAdapter()");
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
    }

    protected void disableBtAdapter() {
        Log.d(TAG, "disableBtAdapter()");
        if (mAdapter.isEnabled()) {
            mAdapter.disable();
        }
    }

    /**
     * The same receiver object serves both filter sets, so all registrations are removed first;
     * the receiver is then registered with exactly one set, here adapter, discovery, found,
     * pairing-request and bond events.
     */
    protected void registerBtScanReceiver() {
        unregisterAllBroadcastReceiver();
        Log.d(TAG, "registerBtDeviceStateReceiver()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        cordova.getActivity().getApplicationContext().registerReceiver(mBtDeviceReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught, so calling this more than once is harmless.
     */
    protected void unregisterBtScanReceiver() {
        Log.v(TAG, "unregisterBtScanReceiver()");
        try {
            cordova.getActivity().getApplicationContext().unregisterReceiver(mBtDeviceReceiver);
        } catch (IllegalArgumentException e) {
            Log.v(TAG, "unregisterBtDeviceStateReceiver() failed ");
        }
    }

    /**
     * Idle set: adapter state and power connect or disconnect events, the latter used to start
     * readiness checks when the device is charged.
     */
    protected void registerBtOnOffReceiver() {
        unregisterAllBroadcastReceiver();
        Log.d(TAG, "registerBtOnOffReceiver()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        cordova.getActivity().getApplicationContext().registerReceiver(mBtDeviceReceiver, filter);
    }

    protected void unregisterBtOnOffReceiver() {
        Log.v(TAG, "unregisterBtOnOffReceiver()");
        try {
            cordova.getActivity().getApplicationContext().unregisterReceiver(mBtDeviceReceiver);
        } catch (IllegalArgumentException e) {
            Log.v(TAG, "unregisterBtOnOffReceiver() failed ");
        }
    }

    /**
     * Both helpers unregister the same receiver object; the second call usually finds it already
     * gone and its exception is caught.
     */
    private void unregisterAllBroadcastReceiver() {
        unregisterBtScanReceiver();
        unregisterBtOnOffReceiver();
    }

    /**
     * Drives pairing and reacts to power changes. Discovery loops while isScanning is set; a found
     * device whose name contains MIURA or the configured label stops the scan and is unpaired
     * first if bonded, then paired; a finished bond reports to pairingCbContext and starts a
     * readiness check.
     */
    public final BroadcastReceiver mBtDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            int var = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);

            String action = intent.getAction();
            Log.v(TAG, "BroadcastReceiver received: " + action);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
                Log.d(TAG, "ACTION_STATE_CHANGED to " + Integer.toString(state));
                // Turning the adapter on while a scan is pending starts discovery; turning it off
                // ends the scan with ERROR on the pairing callback.
                if (state == BluetoothAdapter.STATE_ON && isScanning) {
                    startDiscovery();
                }
                if (state == BluetoothAdapter.STATE_OFF) {
                    isScanning = false;
                    sendPluginResult(pairingCbContext, PluginResult.Status.ERROR, false, null);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.d(TAG, "ACTION_DISCOVERY_STARTED");

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, "ACTION_DISCOVERY_FINISHED");
                // Discovery stops on its own after a while, so it is restarted until a matching
                // device is found or the scan is stopped.
                if (isScanning)
                    startDiscovery();

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                int oldState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                // Only a BONDING to BONDED change counts as a new pairing, and only for a device
                // whose name matches, so bonds of other devices are ignored.
                if (newState == BluetoothDevice.BOND_BONDED && oldState == BluetoothDevice.BOND_BONDING) {
                    if (device != null && device.getName() != null) {
                        Log.d(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Bonding successfull " + device.getName());
                        if (device.getName().toUpperCase().contains("MIURA") || devNameLabel.length() > 0 && device.getName().toUpperCase().contains(devNameLabel.toUpperCase())) {
                            newPinpadPaired = true;
                            sendPluginResult(pairingCbContext, PluginResult.Status.OK, false, null);
                            statusCheck.startStatusCheck(device, devNameLabel, devNameSerial, 10000);
                        }
                    }
                } else if (newState == BluetoothDevice.BOND_NONE && oldState == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Unpair successfull " + device.getName());
                    pairDevice(device);
                } else if (newState == BluetoothDevice.BOND_NONE && oldState == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Pairing failed " + device.getName());
                    sendPluginResult(pairingCbContext, PluginResult.Status.ERROR, false, null);
                    cancelPairingUserInput(device);
                }
                if (newState == BluetoothDevice.BOND_BONDING) {
                    Log.d(TAG, "BT-DEVICE BOND_BONDING..." + device.getName());
                } else {
                    Log.e(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Unknown Pairing Change " + device.getName() + " oldState: " + newState + " prevState: " + oldState);
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.d(TAG, "BT-DEVICE ACTION_FOUND: " + device.getName());
                // Matching is case-insensitive on MIURA or on the label from the configured name;
                // an empty label only allows the MIURA match.
                if (device != null && device.getName() != null && (device.getName().toUpperCase().contains("MIURA") || devNameLabel.length() > 0 && device.getName().toUpperCase().contains(devNameLabel.toUpperCase()))) {
                    // The scan stops before bonding so discovery does not restart while pairing
                    // runs.
                    stopBtScan();
                    if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                        unpairDevice(device);
                    } else
                        pairDevice(device);
                }


            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                Log.d(TAG, "BT-DEVICE ACTION_PAIRING_REQUEST: " + device.getName());
                // Only passkey confirmation requests are answered automatically; other pairing
                // variants are left to the user.
                if (var == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
                    setPairingConfirmation(device);
                    closeSystemDialogs(cordova.getActivity().getApplicationContext());
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                Log.d(TAG, "ACTION_POWER_CONNECTED");
                showToast("ACTION_POWER_CONNECTED");
                // Plugging in power may start a readiness check when a device is configured and no
                // check has succeeded yet.
                checkChargingState();
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                Log.d(TAG, "ACTION_POWER_DISCONNECTED");
                showToast("ACTION_POWER_DISCONNECTED");
            }
        }
    };

    /**
     * An optional name sets the label and serial used to match devices; without it the previous
     * name and the MIURA match apply. Other Bluetooth users are asked to suspend before discovery,
     * and an adapter that is off is enabled first, with discovery then started by the STATE_ON
     * event.
     */
    private void startBtScan(eAction action, JSONArray args, CallbackContext cbCtx) throws JSONException {
        final JSONObject options = args.getJSONObject(0);
        final String devDesc = options.optString("name", "");
        Log.d(TAG, "startBtScan() " + devDesc);
        if (devDesc.length() > 0)
            setDeviceNameAndSerial(devDesc);

        pairingCbContext = cbCtx;
        isScanning = true;
        // Reset so a bond from an earlier scan does not decide who restarts the suspended
        // Bluetooth users.
        newPinpadPaired = false;
        suspendSeperateBtActions();
        if (mAdapter.isEnabled()) {
            startDiscovery();
        } else {
            enableBtAdapter();
        }
    }

    private void stopBtScan(eAction action, JSONArray args, CallbackContext cbCtx) throws JSONException {
        stopBtScan();
        // After a new pairing the readiness Handler sends the restart broadcast once the check
        // reports, so it is only sent here when nothing was paired.
        if (!newPinpadPaired)
            restartSeperateBtActions();
        pairingCbContext = null;
        sendPluginResult(cbCtx, PluginResult.Status.OK, false, null);
    }

    /**
     * Stops the discovery loop and returns the receiver to the idle filter set; a discovery
     * already running is not cancelled here.
     */
    private void stopBtScan() {
        isScanning = false;
        unregisterBtScanReceiver();
        registerBtOnOffReceiver();
    }

    /**
     * Local broadcast to other components of the app asking them to release the Bluetooth link
     * while pairing runs; btdev_restart_connect undoes it.
     */
    private void suspendSeperateBtActions() {
        Intent it = new Intent("btdev_suspend_connect");
        LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(it);
    }

    private void restartSeperateBtActions() {
        Intent it = new Intent("btdev_restart_connect");
        LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(it);
    }

    /**
     * Removes both Bluetooth receivers, the local printer receiver and the shared readiness check
     * before the base class cleanup.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy...");
        unregisterBtScanReceiver();
        unregisterBtOnOffReceiver();
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;

        if (statusCheck != null)
            statusCheck.onDestroy();
        super.onDestroy();
    }

    /**
     * Keys of the persisted id map; DUMMY is a placeholder entry, and the others hold the last
     * registered, completed and failed transaction ids. Constant names are stored in the file, so
     * renames break existing files.
     */
    private enum eEntryType {
        DUMMY,
        REGISTRATION,
        COMPLETITION,
        FAILURE
    }

    /**
     * Ordinals become the TYPE field of every result, so adding or reordering constants changes
     * the numbers the script receives.
     */
    private enum eTransCbCont {
        E_CONT_STAT_MSG,
        E_CONT_PRINT_TXT,
        E_CONT_TRANS_RES,
        E_CONT_SIGN_REQ,
        E_CONT_MAG_CARD,
        E_CONT_STATUS_CHK
    }

    /**
     * Ordinals are sent as RCPT_TYPE; E_RCPT_MERCHAND selects the merchant copy in
     * createReceiptText.
     */
    private enum eRcptType {
        E_RCPT_MERCHAND,
        E_RCPT_CUSTOMER
    }

    /**
     * Constant names are the action strings the script sends to execute; the numbered comments
     * give each constant's ordinal.
     */
    public enum eAction {
        ppInit, // 0
        ppStartTransaction, // 1
        ppStartReversal, // 2
        ppAbortTransaction, // 3
        ppSetSignatureBmp, // 4
        ppGetTransactionData, // 5
        ppGetTransactionStatus, // 6
        ppPrintCustomerRcpt, // 7
        ppPrintMerchantRcpt, // 8
        ppSendEmailRcpt, // 9
        ppStartBtScan, // 10
        ppStopBtScan, // 11
        ppSetPairingConfirmation, // 12
        ppReadMagCard, // 13
        ppAbortReadMagCard, // 14
        ppInitStatusCheck, // 15
        ppReadMagCardStatusCheck, // 16
        ppRetransmitTransaction, // 17
        ppInitDebugTgm, // 18
        ppInvalidAction
    }

    /**
     * Translates the SDK's state details into the fixed eOldProc numbers the script was built
     * against.
     */
    private static class ProcStateCrossTable {
        public enum eOldProc {
            INITIALIZED(0),
            CONNECTING_TO_ACCESSORY(1),
            CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK(2),
            CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE(3),
            CONNECTING_TO_ACCESSORY_UPDATING(4),
            PREPARING_TRANSACTION_ASKING_FOR_TIP(5),
            INITIALIZING_TRANSACTION_REGISTERING(6),
            INITIALIZING_TRANSACTION_QUERYING(7),
            CONNECTING_TO_ACCESSORY_WAITING_FOR_READER(8),
            PROCESSING(9),
            PROCESSING_ACTION_REQUIRED(10),
            PROCESSING_WAITING_FOR_PIN(11),
            PROCESSING_WAITING_FOR_CARD_PRESENTATION(12),
            PROCESSING_WAITING_FOR_CARD_REMOVAL(13),
            PROCESSING_COMPLETED(14),
            NOT_REFUNDABLE(15),
            APPROVED(16),
            DECLINED(17),
            ABORTED(18),
            FAILED(19);

            private int val;

            eOldProc(int value) {
                this.val = value;
            }

            public int getNumVal() {
                return this.val;
            }
        }

        // Indexed by the ordinal of TransactionProcessDetailsStateDetails
        private static eOldProc[] crossTable = new eOldProc[]{
                eOldProc.INITIALIZED,
                eOldProc.CONNECTING_TO_ACCESSORY,
                eOldProc.CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK,
                eOldProc.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE,
                eOldProc.CONNECTING_TO_ACCESSORY_UPDATING,
                eOldProc.PREPARING_TRANSACTION_ASKING_FOR_TIP,
                eOldProc.INITIALIZING_TRANSACTION_REGISTERING,
                eOldProc.INITIALIZING_TRANSACTION_QUERYING,
                eOldProc.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER,
                eOldProc.PROCESSING,
                eOldProc.PROCESSING_ACTION_REQUIRED,
                eOldProc.PROCESSING,
                eOldProc.PROCESSING_WAITING_FOR_PIN,
                eOldProc.PROCESSING_WAITING_FOR_CARD_PRESENTATION,
                eOldProc.PROCESSING_ACTION_REQUIRED,
                eOldProc.PROCESSING_ACTION_REQUIRED,
                eOldProc.PROCESSING_ACTION_REQUIRED,
                eOldProc.PROCESSING_WAITING_FOR_CARD_REMOVAL,
                eOldProc.PROCESSING_COMPLETED,
                eOldProc.NOT_REFUNDABLE,
                eOldProc.APPROVED,
                eOldProc.APPROVED,
                eOldProc.DECLINED,
                eOldProc.ABORTED,
                eOldProc.FAILED,
                eOldProc.FAILED
        };

        /**
         * Looks the state up by ordinal, e.g. ordinal 11 gives PROCESSING, 9, and ordinals 20 and
         * 21 both give APPROVED, 16. An ordinal past the table's 26 entries throws and is caught,
         * returning INITIALIZED, 0.
         */
        public static int getCrossTableEntry(TransactionProcessDetailsStateDetails tpds) {
            int rtn = eOldProc.INITIALIZED.getNumVal();
            try {
                rtn = crossTable[tpds.ordinal()].getNumVal();
            } catch (Exception e) {

            }
            return rtn;
        }
    }

    private void testFunction(JSONArray args) {
    }

    /**
     * The internal path points at the app's private files directory, the same one the id file
     * uses.
     */
    private void initFilePath() {
        extStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleVendor";
        intStoragePath = cordova.getActivity().getApplicationContext().getFilesDir().getPath();
    }

    /**
     * Compresses the bitmap in the given format and quality and returns the bytes as base64 with
     * default flags, including line breaks.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Flag 0 is Base64.DEFAULT; the result is null when the bytes are not an image BitmapFactory
     * can decode, and invalid base64 throws IllegalArgumentException.
     */
    private Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void example(Bitmap bitmapPicture) {
        try {
            final String encodedBase64 = encodeToBase64(bitmapPicture, Bitmap.CompressFormat.JPEG, 100);

            Bitmap bitmap = decodeBase64(encodedBase64);
            saveBitmapToFile(bitmap, "decoded.bmp");
        } catch (Exception e) {
            Log.e(TAG, "eeror" + e);
        }
    }

    private void saveBitmapToFile(Bitmap bitmap, final String fName) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void showBitmap(final String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
        cordova.getActivity().startActivity(intent);
    }

    private Bitmap openBitmapFromFile(String filePath) {
        Bitmap bmp = null;
        try {
            File file = new File(filePath);
            file.setReadable(true, false);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bmp = BitmapFactory.decodeFile(filePath, options);
            }
        } catch (Exception e) {
            Log.e(TAG, "copyFilesToInternalStorage" + e);
        }
        return bmp;
    }

    private Bitmap decAndShowEncBmpStr(String encStr) {
        final String dstFile = extStoragePath + "/" + "decoded.bmp";
        Bitmap bitmap = decodeBase64(encStr);
        saveBitmapToFile(bitmap, dstFile);
        showBitmap(dstFile);
        return bitmap;
    }

    private void saveAndShowBitmap(Bitmap bmp) {
        final String dstFile = extStoragePath + "/" + "decoded.bmp";
        saveBitmapToFile(bmp, dstFile);
        showBitmap(dstFile);
    }

    String decHpLogo = "Qk2SEQAAAAAAADYEAAAoAAAAOwAAADkAAAABAAgAAAAAAAAAAADEDgAAxA4AAAABAAAAAQAAAAAA/wEBAf8CAgL/AwMD/wQEBP8FBQX/BgYG/wcHB/8ICAj/CQkJ/woKCv8LCwv/DAwM/w0NDf8ODg7/Dw8P/xAQEP8RERH/EhIS/xMTE/8UFBT/FRUV/xYWFv8XFxf/GBgY/xkZGf8aGhr/Gxsb/xwcHP8eHh7/Hx8f/yAgIP8hISH/IiIi/yMjI/8kJCT/JSUl/yYmJv8nJyf/KCgo/ykpKf8qKir/LCws/y0tLf8uLi7/Ly8v/zAwMP8xMTH/MjIy/zMzM/80NDT/NjY2/zc3N/84ODj/OTk5/zo6Ov87Ozv/PDw8/z4+Pv8/Pz//QEBA/0ZGRv9HR0f/SEhI/0pKSv9LS0v/TExM/01NTf9OTk7/T09P/1BQUP9RUVH/UlJS/1NTU/9UVFT/VlZW/1hYWP9ZWVn/Wlpa/11dXf9eXl7/X19f/2BgYP9hYWH/Y2Nj/2RkZP9lZWX/ZmZm/2dnZ/9oaGj/ampq/2tra/9sbGz/bW1t/25ubv9vb2//cHBw/3Jycv90dHT/dXV1/3Z2dv93d3f/eHh4/3l5ef96enr/fHx8/319ff+AgID/gYGB/4KCgv+Dg4P/hISE/4WFhf+Ghob/h4eH/4iIiP+JiYn/i4uL/4yMjP+NjY3/jo6O/4+Pj/+RkZH/kpKS/5SUlP+VlZX/lpaW/5eXl/+YmJj/mZmZ/5qamv+bm5v/nZ2d/56env+fn5//oaGh/6Kiov+jo6P/pKSk/6Wlpf+mpqb/p6en/6mpqf+qqqr/q6ur/6ysrP+tra3/rq6u/6+vr/+xsbH/srKy/7Ozs/+0tLT/tbW1/7a2tv+4uLj/ubm5/7q6uv+7u7v/vLy8/76+vv+/v7//wMDA/8HBwf/CwsL/w8PD/8TExP/FxcX/xsbG/8jIyP/Jycn/ysrK/8vLy//MzMz/zc3N/87Ozv/Pz8//0NDQ/9HR0f/S0tL/09PT/9XV1f/W1tb/19fX/9jY2P/Z2dn/2tra/9vb2//c3Nz/3d3d/97e3v/g4OD/4eHh/+Li4v/j4+P/5OTk/+Xl5f/m5ub/5+fn/+jo6P/p6en/6urq/+vr6//s7Oz/7e3t/+7u7v/v7+//8PDw//Hx8f/y8vL/8/Pz//T09P/19fX/9vb2//f39//4+Pj/+fn5//r6+v/7+/v//Pz8//39/f/+/v7//////wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/wAAAP8AAAD/AAAA/97et1YhDzR0ZENv3N3UejYQIFV+Q0PEeERh3t7cmkIXF0GKRESh3t6+XiQPMnFjRGLc25NAGQ8pXr3eANyUCwICBAICAABG3ck4AwICBAICAAG6UAA029lhAwICAwIBAQGL258TAgMDAwQAADXcawMDBxEEAhi7ALoNAhBkfU4GAABG3UgCAz17bRwCAAG6UAA024QFAydzeDIBAQGLxBQCCVp9VAYAADXDCAM+y9ubAwJgAFsCDa7e3tqDAQFGrgIBYtze3sEdAAG6UAA02yQCMc7b3dhBAwGLaAMFnN7e24gBATa9cnKy2tGSAwFGACoCVNze3tvaJgFFeQIM0Nve3tt1AAG6UAA0wAIDj9vc3d2tAwCMOAE9297e2tomATbb25ZOIQUCAQFxACECZNre3tzcOgFGbwIY2tze3tuFAAK6UAA0twICpN7e3t7AAwGNLQJP297e3Nw5ATXccAQCAQICBVnUAEABLNfe3ty/CwJGkQIBo9ze3ttJAAK6UAA00wsDYd7e3t58AgGMTAEa0N7e3MILATTZEwMHQWuOw9rdAIwDBU7H268xAABG0RwDH5/b0WUDAAG6UAA02lICBnrV2YsPAwGLmgQDPr7cuDYAADTWCAJk2tqeICKtANtJAwMGFAQCAABG3ZgGAgIRCAIDAAG6UAA03MMhAgQNDQQDAgGL21YCAwQTBAYAADXcQwIQU1gcBCrYAN3TYwsCAgIfIANG29ufKAEDAgozAQG5TwI23t7AQgMDAgQ5AwGL3dpuDgECAh0gAzbbxj4DAgMCNLreANzd3cmakKjZtKW129vb2auPmceKAQG5uKaw3t7c27yTk7nIAwGL3d3b0JyPpda0pbDc29u3kpGx0rTdAN7e3t7e3t7e3t7e3t7e3t7e3t2KAgK5YSFH3d7e3t7e3t7LAQGL3t7e3t7e3t7e3t7e3t7e3t7dkoqlAN7e3t7e3t7e3t7e3t7e3t7e3t6KAgK6TwE13d7e3t7e3t7LAQGL3t7e3t7e3t7e3t7e3t7e3t7dlWajAN7e3t7e3t7e3t7e3t7e3t7e3tynUVHFgFBr3t7e3t7e3t7QUlGo3t7e3t7e3t7e3t7e3t7e3t7ewarQAN7e3t7e3t7e3t7e3t7e3t7e3t3c3d3d3Nzb3t7e3t7e3t7b3N3c3t7e3t7e3t7e3t7e3t7e3t7e3NvbAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7d3Nzb3t7c293d3dvd3d7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7dzqu53t7Ygdjd3LqpzN3d3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7c3N3bqWMuBgJy3NpqA13b3XkCAypgotrc3N7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7c0n4rAgIBAAFw3JsFAwKP3XoCAQIDAiV3zd7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e29h/GwEBAAAAAAJ5zRwAAAIVxIUBAAAAAAACFXbV3Nve3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7eqjIEAwEBAAAAAAKDYAMAAAIDUpsBAAAAAAACAgMoo9ne3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3tu/aGJiYmJiYmJiYmSsaGJiYmJiZrxiYmJiYmJiYmJiZ7ve3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t3b3d3e3t7e3t7e3tzc3d3e3t7e3Nve3t7e3t7e3t7e29ze3t7e3t7e3t7e3t7eAN7e3t7e3t7e29ypnJubm5ubm5ubm5ubm5ubm5ubm5ubm5ubm5ubm5ubm5ubm5ubm67b3d3e3t7e3t7eAN7e3t7e3t7e2mgDAgEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQRg2t3e3t7e3t7eAN7e3t7e3t7ehyoqKioqKioqKioqKioqKioqKioqKioqKioqKioqKioqKioqKioqKioqdtre3t7e3t7eAN7e3t7e3t7e2drc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc2tze3t7e3t7eAN7e3t7b3Nrb3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3d3b297e3t7eAN7e3t7dyjwvMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDA3vN7e3t7eAN7e3t7cTAEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEDOtvc3t7eAN7e3t7Od3h4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4eHh4dsPc3t7eAN7e3Nze3t7e3t7e3t7e3t7e3t7e3Nzc3N7e3t7e3t7e3t7e3t3c3dze3t7e3t7e3t7e3t7e3tzc3t7eAN7e3LGBgYGBgYGBgYGBgYGBgYGBmNyKgoGBgYGBgYGBgYGBgYPbpIGBgYGBgYGBgYGBgYGBgYCo3t7eAN7e2zgBAQEBAQEBAQEBAQEBAQMGndoNAgEBAQEBAQEBAQEBAQPSuA4BAQEBAQEBAQEBAQEBAQIh2NzeAN7epAMAAAAAAAAAAAAAAAAAAAJp288CAQAAAAAAAAAAAAAAAALB3IcAAAAAAAAAAAAAAAAAAAICi93eAN3bTQEAAAAAAAAAAAAAAAAEA0bX3sUBAAAAAAAAAAAAAAAAAAG03t5iAgAAAAAAAAAAAAAAAAAAONzeAN3MCgEAAAAAAAAAAAAAAAADN9Db3cQBAAAAAAAAAAAAAAAAAAKt3t7YSwAAAAAAAAAAAAAAAAAABLXeANyGAAAAAAAAAAAAAAAAAwI0y97e3ccBAQAAAAAAAAAAAAAAAAKx3t7d1kkDAQEAAAAAAAAAAAAAAmvdANxKAAAAAAAAAAAAAAAAAj/P3N7e3NYEAQAAAAAAAAAAAAAAAAK+3t7d3NdVAQEAAAAAAAAAAAAAATHdANoTAAAAAAAAAAAAAAMDXNfe3t7e3twQAQAAAAAAAAAAAAAAAALN3t7e3t7edggBAQAAAAAAAAAAAQPHALUCAAAAAAAAAAAAABaQ29ve3t7e3t0qAQAAAAAAAAAAAAAAABLd3t7e3t7e3KMjAgAAAAAAAAAAAAGWAI4CAAAAAAAAAgIDTcPc3t7e3t7e3t1GAQAAAAAAAAAAAAAAADPd3t7e3t7e3t7OYAYEAAAAAAAAAABvAHYCAAAAAAAABTag3dzc3t7e3t7e3t1qAgAAAAAAAAAAAAAAAFXc3t7e3t7e3t7d3LNBAgAAAAAAAABXAGcBAQACAgQ/m9ve3t7e3t7e3t7e3t6VAgAAAAAAAAAAAAAAAYDd3t7e3t7e3t7e3t7eqEsHAgICAABFAGMBAQMwbLvb3Nve3t7e3t7e3t7e3t7LBgAAAAAAAAAAAAAAAbbd3t7e3t7e3t7e3t7e29vEdzoGAQFEAJ11l8fd3d7e3t7e3t7e3t7e3t7e3t7bNQAAAAAAAAAAAAACIdzd3t7e3t7e3t7e3t7e3t7e3tzOnneJANzd3dze3t7e3t7e3t7e3t7e3t7e3t7ccAAAAAAAAAAAAAABX97e3t7e3t7e3t7e3t7e3t7e3t3c3N3cAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7cuQQBAAAAAAAAAAACpt7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7d3TsCAAAAAAAAAAAp297e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3osCAAAAAAAAAgJ5297e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3tchAAAAAAAAARTN3d7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3tuCBAMAAAAAA2/e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3tzYLQMAAAAAHtLe3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eogYAAAIFktve3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e22IAAAJP3Nze3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3NQ8AyvO3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAN7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3N3LSb/b3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7e3t7eAA==";
    /**
     * Label and serial parsed from the configured device name; empty until initStatusCheck or
     * startBtScan sets them, which disables the charging check and the label match.
     */
    private String devNameLabel = "";
    private String devNameSerial = "";

    /**
     * Splits the name at its first digit: the part before is the label and the rest the serial,
     * both trimmed, with the serial cut to its last 6 characters. For "Miura 12345678" the label
     * is "Miura" and the serial "345678"; a name without digits gives an empty serial.
     */
    private void setDeviceNameAndSerial(String ssid) {
        int idx = 0;
        for (; idx < ssid.length(); idx++) {
            if (Character.isDigit(ssid.charAt(idx)))
                break;
        }
        devNameLabel = ssid.substring(0, idx);
        devNameLabel = devNameLabel.trim();
        devNameSerial = ssid.substring(idx, ssid.length());
        devNameSerial = devNameSerial.trim();
        if (devNameSerial.length() > 6) {
            devNameSerial = devNameSerial.substring(devNameSerial.length() - 6);
        }
        Log.d(TAG, "setDeviceNameAndSerial() " + ssid + " " + devNameLabel + " " + devNameSerial);
    }

    /**
     * Joins label and serial with a space, giving " " when neither is set; sent as DEVICENAME in
     * readiness results.
     */
    private String getFormatedDeviceName() {
        return devNameLabel + " " + devNameSerial;
    }
}
