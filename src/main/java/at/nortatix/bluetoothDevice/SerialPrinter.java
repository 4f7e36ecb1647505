/*
 * Base for the printer drivers: it holds the worker handler and send function of its link, the
 * Cordova callbacks of the pending requests and what is known of the printer (name, serial number,
 * firmware, line width, euro sign). A driver implements initPrinter and setPrtCodepage, overrides
 * the requests its printer supports, and gets printer bytes through prtRecvData and transfer
 * results through the two transfer callbacks. Its timers are handler messages on the shared worker
 * handler, routed back through handleMessageCallback, and its answers go to Cordova through
 * sendCordovaResult or sendCordovaIntResult.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the printer drivers, on the SPP link or behind the hub. It runs on the worker handler of
 * its link and sends through an IPrtSendFunc.
 * The overridable functions give the behaviour of a printer without the function: print and
 * status requests keep their callback for the driver, logo upload and accu check are answered
 * with error 0 (as SerPrtSRP350PlusIII does for what it lacks), and the card reader, which
 * reports its tracks on its own through the kept card reader callback, is switched on and off
 * with success.
 */
public abstract class SerialPrinter implements IPrtRecvFunc, IPrtTxtTransferCb {

    public enum ePrtType {
        FMS_DPT200_USBT,
        FMS_DPT200_ABT,
        BIX_SRP350_PLUS
    }

    /**
     * The ASCII escape byte that starts printer command sequences in the drivers.
     */
    protected static final byte ESC = 0x1B;

    // handler messages of the printer timers
    protected static final int MSG_STAT_REQ_TMO = 771;
    /**
     * These codes differ from SppDevice's message codes 0 to 25, so on a shared worker handler,
     * removing or testing one printer timer cannot touch a link message.
     */
    protected static final int MSG_FIRMWARE_REQ_TMO = 772;
    protected static final int MSG_SERIALNBR_REQ_TMO = 773;
    protected static final int MSG_STD_MSG_TMO = 774;

    protected Handler mWorkerHandler;
    protected IPrtSendFunc mPrtSendFunc;

    /**
     * Callback of the running print job; startPrintJob replaces it, so a second job before the
     * answer loses the first callback.
     */
    protected CallbackContext mPrintCallbackContext = null;
    protected CallbackContext mStatusRequCallbackCtx = null;
    protected CallbackContext mCardReaderCallbackCtx = null;

    protected String printerName;
    /**
     * Empty until a driver calls setSerialNbr; the same holds for firmwareVers and setFirmwareVer.
     */
    protected String serialNbr = "";
    protected String firmwareVers = "";
    protected int printerWidth;
    protected boolean euroSymSupp;

    public SerialPrinter(Handler workerHandler, IPrtSendFunc prtSendFunc, String name) {
        // A 32-character line with the euro sign supported.
        this(workerHandler, prtSendFunc, name, 32, true);
    }

    public SerialPrinter(Handler workerHandler, IPrtSendFunc prtSendFunc, String name, int printerWidth, boolean euroSymSupp) {
        this.mWorkerHandler = workerHandler;
        this.mPrtSendFunc = prtSendFunc;
        this.printerName = name;
        this.printerWidth = printerWidth;
        this.euroSymSupp = euroSymSupp;
    }

    public abstract void initPrinter();

    public abstract void setPrtCodepage();

    /**
     * Empty hook; a driver overrides it to react to its timer messages when the link passes them
     * on.
     */
    public void handleMessageCallback(android.os.Message msg) {
    }

    public void startPrintJob(CallbackContext callbackContext, boolean printLogo, String prtTxt, String qrCodePlchldr, String qrCodeTxt) {
        mPrintCallbackContext = callbackContext;
    }

    public void statusRequest(CallbackContext callbackContext) {
        mStatusRequCallbackCtx = callbackContext;
    }

    public void setLogo(CallbackContext callbackContext, String base64data, int logoNumber) {
        callbackContext.error(0);
    }

    public void checkAccu(CallbackContext callbackContext) {
        sendCordovaIntResult(callbackContext, false, PluginResult.Status.ERROR, 0);
    }

    public void initCardReaderCallback(CallbackContext callbackContext) {
        mCardReaderCallbackCtx = callbackContext;
    }

    public void startCardReading(CallbackContext callbackContext) {
        callbackContext.success();
    }

    public void stopCardReading(CallbackContext callbackContext) {
        callbackContext.success();
    }

    @Override
    public void prtRecvData(byte[] recvData) {
    }

    @Override
    public void prtTxtTransferCompleteCb() {
    }

    @Override
    public void prtTxtTransferErrorCb(int errCode) {
    }

    // ---------------------------------------------------------------- helpers

    protected void startTimer(int what, int ms) {
        // Removing first makes a restart replace the pending timeout instead of adding a second
        // one: startTimer(774, 3000) called twice leaves one message, due 3 s after the second
        // call.
        mWorkerHandler.removeMessages(what);
        mWorkerHandler.sendEmptyMessageDelayed(what, ms);
    }

    protected void stopTimer(int what) {
        mWorkerHandler.removeMessages(what);
    }

    protected void prtSendData(byte[] data) {
        // A null callback means the caller gets no completion or error notice for this transfer.
        prtSendData(data, null);
    }

    protected void prtSendData(byte[] data, IPrtTxtTransferCb cb) {
        mPrtSendFunc.prtSendData(data, cb);
    }

    /**
     * Null arrays are skipped in both passes, so {1,2}, null, {3} gives {1,2,3} and no arrays or
     * only nulls give an empty array.
     */
    protected static byte[] concatByteArrays(byte[]... arrays) {
        int len = 0;
        for (byte[] a : arrays)
            if (a != null)
                len += a.length;
        byte[] res = new byte[len];
        int pos = 0;
        for (byte[] a : arrays) {
            if (a != null) {
                System.arraycopy(a, 0, res, pos, a.length);
                pos += a.length;
            }
        }
        return res;
    }

    /**
     * Does nothing for a null callback; cbData must not be null.
     */
    protected void sendCordovaResult(CallbackContext callbackContext, boolean keepCbCtx, PluginResult.Status stat, Bundle cbData) {
        if (callbackContext == null)
            return;
        try {
            JSONObject jsonObj = new JSONObject();
            for (String key : cbData.keySet()) {
                Object o = cbData.get(key);
                // Booleans go out as 1 or 0 and null values are left out, so a Bundle with "a" =
                // true and "b" = null gives the string {"a":1}.
                if (o instanceof Boolean)
                    jsonObj.put(key, ((Boolean) o) ? 1 : 0);
                else if (o != null)
                    jsonObj.put(key, o);
            }
            // The JSON is sent as a string, so the JavaScript side gets text to parse, not an
            // object.
            PluginResult result = new PluginResult(stat, jsonObj.toString());
            // With keepCbCtx true, the same callback can get more results later, as the card
            // reader does.
            result.setKeepCallback(keepCbCtx);
            callbackContext.sendPluginResult(result);
        } catch (JSONException e) {
            // On a JSON failure nothing is sent, and the callback stays without an answer.
            android.util.Log.e("BTPlugin", "sendCordovaResult() failed", e);
        }
    }

    protected void sendCordovaIntResult(CallbackContext callbackContext, boolean keepCbCtx, PluginResult.Status stat, int value) {
        if (callbackContext == null)
            return;
        PluginResult result = new PluginResult(stat, value);
        result.setKeepCallback(keepCbCtx);
        callbackContext.sendPluginResult(result);
    }

    protected void setFirmwareVer(String version) {
        firmwareVers = version;
    }

    protected void setSerialNbr(String serial) {
        serialNbr = serial;
    }

    public String prtGetFirmwareVer() {
        return firmwareVers;
    }

    public String prtGetSerialNbr() {
        return serialNbr;
    }

    public String prtGetPrinterName() {
        return printerName;
    }

    public int prtGetPrinterWidth() {
        return printerWidth;
    }

    public boolean prtGetEuroSymSupp() {
        return euroSymSupp;
    }
}
