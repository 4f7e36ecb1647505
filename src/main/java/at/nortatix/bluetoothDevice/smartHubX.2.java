package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc , IPrtSendFunc {
    private class QueueMsg {
        byte[] msg;
        int retryCnt;
        IMsgAckFunc msgAckFunc;
        IMsgAckFunc msgNakFunc;

        public QueueMsg(byte[] newMsg, int newRetryCnt, IMsgAckFunc ack, IMsgAckFunc nak) {
            msg = newMsg;
            retryCnt = newRetryCnt;
            msgAckFunc = ack;
            msgNakFunc = nak;
        }

        public QueueMsg(byte[] newMsg) {
            // By default a message is sent with 10 retries and no ack or nak handlers.
            this(newMsg, 10, null, null);
        }
    }

    long conTimestamp = 0;
    private Taxameter.eTaxState oldTaxState = Taxameter.eTaxState.UNKNOWN;
    private Taxameter.eTaxState newTaxState = Taxameter.eTaxState.UNKNOWN;

    private CallbackContext taxmtrStateCallbackContext = null;
    private CallbackContext taxmtrTripCallbackContext = null;
    private CallbackContext taxmtrHistDataCallbackContext = null;
    private CallbackContext taxmtrShiftCallbackContext = null;
    private CallbackContext taxmtrCtrlCntCallbackContext = null;
    private CallbackContext shxClearNvRamCallbackContext = null;
    private CallbackContext shxTaxStartPrtOutModeCallbackContext = null;
    private CallbackContext shxFactoryResetCallbackContext = null;
    private CallbackContext updateStatCallbackContext = null;
    private CallbackContext triggerUpdateCallbackContext = null;
    private SerialPrinter printer = null;
    private Taxameter taxameter = null;
    private SHXKonfigUpload configUpload=null;

    public eHubType hubType = eHubType.SmartHubX;

    private MotionSensortest motionSensortest = new MotionSensortest();

    // TODO: put into class SHXFileTransfer ...
    SHXFileTransfer shxFileTrans = null;
    CallbackContext shxFileTransCbContext = null;

    private void openShxTransFile(CallbackContext cbContext, String fileName, int fileType) {

        try {
            // The callback is stored before the transfer is created, so the catch blocks can
            // report failure through it.
            shxFileTransCbContext = cbContext;
            shxFileTrans = new SHXFileTransfer(fileName, fileType, hubType);

            sendInitFileTrans();
            Log.d("BTPlugin", "openShxTransFile(): " + " type = " + Integer.toString(fileType) + " size = " + shxFileTrans.getFileContent().length + " path = " + fileName);
        } catch (FileNotFoundException e) {
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "openShxTransFile() failed", e);
        } catch (IOException e1) {
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "openShxTransFile() failed", e1);
        } catch (IllegalArgumentException e2) {
            sendServerDebugMsg("ERROR: " + e2.getMessage());
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "openShxTransFile() failed", e2);
        }
    }

    private void restartShxFileTrans() {
        Log.d("BTPlugin", "restartShxFileTrans()");
        stopTimer(273);

        // When no retries are left, the transfer state is dropped and the caller gets an error, so
        // a new transfer has to be opened.
        if (shxFileTrans == null || shxFileTrans.isRetryLeft() == false) {
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "restartShxFileTrans(): no retries left!");
            shxFileTrans = null;
            shxFileTransCbContext = null;
        } else {
            shxFileTrans.resetTransData();

            sendInitFileTrans();
        }
    }

    private void connectionLostShxFileTrans() {
        // This does nothing unless a transfer is in progress. It cancels the block timer so that
        // no retry fires after the link has gone.
        if (shxFileTrans != null && shxFileTransCbContext != null) {
            stopTimer(273);
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            shxFileTrans = null;
            shxFileTransCbContext = null;
        }
    }

    private void He2000ParseDwlDataMsg(byte b, String str) {
        String[] strArray = str.split(",");
        if (strArray.length >= 2) {
            String blkNr = strArray[0].substring(strArray[0].indexOf(91) + 1, strArray[0].lastIndexOf(93));
            try {

                int blkNrInt = Integer.parseInt(blkNr, 16);

            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "He2000ParseDwlDataMsg(): ", e);
            }

            // The block timer is stopped even when the block number cannot be parsed. The parsed
            // number itself is not used.
            stopTimer(273);

            String sts = strArray[1].substring(strArray[1].indexOf(91) + 1, strArray[1].lastIndexOf(93));

            // An OK status queues the next block. Any other status restarts the whole transfer
            // from the beginning while retries remain.
            if (sts.equals("OK")) {
                addNextFileBlkInQ();
            } else {
                restartShxFileTrans();
            }
        }
    }

    private void He2000ParseUpdateMsg(byte b, String str) {
        String[] strArray = str.split(",");
        Bundle[] bundles = new Bundle[3];

        if (strArray.length >= 1) {

            int j = 0;
            // The non-short-circuit & still checks both bounds, because both operands are plain
            // booleans with no side effects.
            for (int i = 0; i < strArray.length & j < 3; i++) {
                // An element without '[' gives indexOf -1, so the substring starts at 0. An
                // element without ']' makes lastIndexOf -1 and substring throws.
                String substr = strArray[i].substring(strArray[i].indexOf(91) + 1, strArray[i].lastIndexOf(93));

                if (substr.startsWith("TYPE:")) {
                    String type = substr.substring(5);
                    if (bundles[j] == null) {
                        bundles[j] = new Bundle();
                    }
                    try {
                        int typeInt = Integer.parseInt(type);
                        bundles[j].putInt("TYPE", typeInt);
                    } catch (NumberFormatException e) {
                        Log.e("BTPlugin", "He2000ParseUpdateMsg(): ", e);
                    }
                    j++;
                }
            }

            j = 0;
            for (int i = 0; i < strArray.length & j < 3; i++) {
                String substr = strArray[i].substring(strArray[i].indexOf(91) + 1, strArray[i].lastIndexOf(93));

                if (substr.startsWith("STATUS:")) {
                    String type = substr.substring(7);
                    if (bundles[j] == null) {
                        bundles[j] = new Bundle();
                    }
                    try {
                        int typeInt = Integer.parseInt(type);
                        bundles[j].putInt("STATUS", typeInt);
                    } catch (NumberFormatException e) {
                        Log.e("BTPlugin", "He2000ParseUpdateMsg(): ", e);
                    }
                    j++;
                }
            }

            j = 0;
            for (int i = 0; i < strArray.length & j < 3; i++) {
                String substr = strArray[i].substring(strArray[i].indexOf(91) + 1, strArray[i].lastIndexOf(93));

                if (substr.startsWith("CHECKSUM:")) {
                    String type = substr.substring(9);
                    if (bundles[j] == null) {
                        bundles[j] = new Bundle();
                    }
                    try {
                        int typeInt = Integer.parseInt(type, 16);
                        bundles[j].putInt("CHECKSUM", typeInt);
                    } catch (NumberFormatException e) {
                        Log.e("BTPlugin", "He2000ParseUpdateMsg(): ", e);
                    }
                    j++;
                }
            }

            // Unused slots of bundles[] stay null when fewer than three entries arrive.
            sendCordovaResult(updateStatCallbackContext, true, PluginResult.Status.OK, bundles);
        }

    }

    private void triggerShxUpdate(CallbackContext callback) {
        triggerUpdateCallbackContext = callback;
        // The object id is sent as three upper-case hex digits, for example 26 becomes
        // "REBOOT[01A]".
        InsertMsgInQueue(String.format("REBOOT[%03X]", getObjId()).getBytes(), 65535);
    }

    private void sendMsgToServer(String msg) {
        InsertMsgInQueue(("SEND:" + msg).getBytes(), 65535);
    }

    private void He2000ParseRebootMsg(byte b, String str) {
        String[] strArray = str.split(",");


        for (int i = 0; i < strArray.length; i++) {

            String substr = strArray[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArray[i] = substr.substring(1, substr.length() - 1);
            } else {
                continue;
            }

            // On OK the link is suspended and a reconnect request to the same device is scheduled
            // on the worker thread after 15 seconds. For a file of type 0 the config file is
            // deleted first.
            if (strArray[i].startsWith("OK")) {
                if ((shxFileTrans != null) && (shxFileTrans.getFileType() == 0)) {
                    if (configUpload != null) configUpload.deleteConfFile();
                }
                sendCordovaResult(triggerUpdateCallbackContext, false, PluginResult.Status.OK, new Bundle());
                suspendConnect();
                sendMsgToWorkerThread(25, mAdapter.getRemoteDevice(devMacAdress),new Bundle(), 15 * 1000);
                return;
            }
            if (strArray[i].startsWith("ERRNR:")) {
                int errorCode = 0;
                try {
                    // If the number cannot be parsed, error 0 is reported.
                    errorCode = Integer.parseInt(strArray[i].substring(6));
                } catch (NumberFormatException e) {
                    Log.e("BTPlugin", "He2000ParseRebootMsg() failed", e);
                }


                Bundle bundle = new Bundle();
                bundle.putInt("ERRNR", errorCode);
                sendCordovaResult(triggerUpdateCallbackContext, false, PluginResult.Status.ERROR, bundle);
                return;
            }

        }
    }

    /**
     * Parses the hex digits between the first '[' and the last ']'. For example, "X[01A]" gives
     * 26. It returns -1 if there is no bracket or the text cannot be parsed.
     */
    private int getObjId(String str) {
        int tmpObjId = -1;
        int startBrkt = str.indexOf('[');
        if (startBrkt >= 0) {
            int endBrkt = str.lastIndexOf(']');
            // If the last ']' comes before the first '[', substring throws
            // StringIndexOutOfBoundsException, which is not caught here.
            if (endBrkt > 0) {
                try {
                    tmpObjId = Integer.parseInt(str.substring(startBrkt + 1, endBrkt), 16);
                } catch (NumberFormatException e) {
                    Log.e("BTPlugin", "getObjId() failed", e);
                }
            }
        }
        return tmpObjId;
    }

    private boolean He2000ParseTaxmtrMsg(byte b, String str) {
        String[] strArrayHead = str.split(",");

        boolean bLostConState = false;

        // The object id is read from the first element before its brackets are stripped. It is -1
        // when that element has no hex id in brackets.
        int objId = getObjId(strArrayHead[0]);

        for (int i = 0; i < strArrayHead.length; i++) {
            String substr = strArrayHead[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArrayHead[i] = substr.substring(1, substr.length() - 1);
            }
        }

        // strArrayHead[1] is the message kind. The STATE, SHIFTSTATUS, DRIVEDATA, SHIFTDATA and
        // CTRLCNT branches are checked one after another, not as else-ifs.
        if ((strArrayHead.length > 1) && strArrayHead[1].startsWith("STATE")) {
            boolean validState = true;
            for (String strLog : strArrayHead) {
                if (strLog.startsWith("LOGTIME")) {
                    String[] LogTimeData = strLog.split(":");
                    if (LogTimeData.length == 2) {
                        // check if the logtime value is smaller than connection timestamp
                        // means, it may be an older logstate, which should not be used
                        long logTime = 0;
                        try {
                            logTime = Long.parseLong(LogTimeData[1]);
                        } catch (Exception e) {
                            Log.e("BTPlugin", "Parse Logtime failed: " + e.getMessage());
                        }
                        // A log time earlier than the RTC timestamp from the connect message marks
                        // a replayed state. If either value is 0 (unset or unparsable), the state
                        // counts as current.
                        if ((logTime > 0) && (conTimestamp > 0) && (logTime < conTimestamp)) {
                            validState = false;
                            bLostConState = true;
                        }
                        // Only the first well-formed LOGTIME entry is checked.
                        break;
                    }
                }
            }
            if (validState == true) {
                Bundle bundle = new Bundle();
                for (int i = 0; i < strArrayHead.length; i++) {
                    String substr = strArrayHead[i];

                    // Once "STATE" is seen, i is advanced past its value. The BCT checks below
                    // then look at that value, not at the "STATE" key.
                    if ((substr.compareTo("STATE") == 0) && (i < strArrayHead.length - 1)) {
                        i++;
                        bundle.putString(substr, strArrayHead[i]);
                        try {
                            newTaxState = Taxameter.eTaxState.valueOf(strArrayHead[i]);
                        } catch (IllegalArgumentException e) {
                            Log.e("BTPlugin", e.getMessage());
                            newTaxState = Taxameter.eTaxState.UNKNOWN;
                        }
                    }

                    if ((taxameter != null) && (taxameter instanceof BctTaxmtr)) {
                        if (strArrayHead[i].equals("PAUSE_ON")) {
                            bundle.remove("STATE");
                            bundle.putString("STATE", "PAUSE_ON");
                            newTaxState = Taxameter.eTaxState.PAUSE_ON;
                        }
                        if (strArrayHead[i].startsWith("DRIVERID:"))
                        {
                            String tmpId = strArrayHead[i].substring(9);
                            // Long.parseLong throws NumberFormatException on a non-numeric id, and
                            // it is not caught here. An id of "0" is dropped, so the fallback
                            // driver id below is used.
                            if ((tmpId.length() > 0) && (Long.parseLong(tmpId) > 0)) {
                                bundle.putString("DRIVERID", tmpId);
                            }
                        }
                    }
                }

                // BCT: always report a driver id
                if ((taxameter != null) && (taxameter instanceof BctTaxmtr)) {
                    if (!bundle.containsKey("DRIVERID")) {
                        bundle.putString("DRIVERID", BctTaxmtr.getBctDriverId());
                    }
                }
                // && binds tighter than ||, so any bundle holding DRIVERID is always reported,
                // even if the state did not change. For BCT meters a DRIVERID is always added
                // above, so every valid STATE message is sent on.
                if ((bundle.isEmpty() == false) && oldTaxState != newTaxState || bundle.containsKey("DRIVERID")) {
                    if (taxmtrStateCallbackContext != null) {
                        sendCordovaResult(taxmtrStateCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }

                if (taxameter != null) {
                    taxameter.showHwTestMsg("STATE = " + newTaxState.toString());
                }

                oldTaxState = newTaxState;
            } else {
                // older logged state: report it as history data only
                Bundle bundle = new Bundle();
                for (int i = 0; i < strArrayHead.length; i++) {
                    String substr = strArrayHead[i];

                    if ((substr.compareTo("STATE") == 0) && (i < strArrayHead.length - 1)) {
                        i++;
                        bundle.putString(substr, strArrayHead[i]);
                    }

                    if (substr.startsWith("LOGTIME")) {
                        String[] LogTimeData = substr.split(":");
                        if (LogTimeData.length == 2) {
                            bundle.putString(LogTimeData[0], LogTimeData[1]);
                        }
                    }
                }
                if (bundle.isEmpty() == false) {
                    if (taxmtrHistDataCallbackContext != null) {
                        sendCordovaResult(taxmtrHistDataCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }
            }
        }

        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("SHIFTSTATUS")) {
            if ((taxameter != null) && (taxameter instanceof BctTaxmtr)) {
                BctTaxmtr.setBctShiftData(str);

                // Without an active BCT shift the state is forced to ZWS. A state change here is
                // reported together with the stored driver id.
                if (BctTaxmtr.isBctShiftActive() == false) {
                    newTaxState = Taxameter.eTaxState.ZWS;
                }

                if (newTaxState != oldTaxState) {
                    if (taxmtrStateCallbackContext != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("STATE", newTaxState.toString());
                        bundle.putString("DRIVERID", BctTaxmtr.getBctDriverId());
                        sendCordovaResult(taxmtrStateCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }
                oldTaxState = newTaxState;
            }
        }

        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("DRIVEDATA")) {
            Bundle bundle = new Bundle();

            for (String substr : strArrayHead) {
                String[] splittedData = substr.split(":");
                // Entries with no ':' or more than one ':' are skipped, so values that contain a
                // colon are dropped.
                if (splittedData.length == 2) {
                    if (splittedData[0].equals("STARTADR") || splittedData[0].equals("ENDADR")) {
                        try {
                            // STARTADR and ENDADR arrive Base64 encoded. If decoding fails, the
                            // raw text is passed on.
                            String adr = new String(Base64.decode(splittedData[1], Base64.NO_WRAP));
                            bundle.putString(splittedData[0], adr);
                        } catch (Exception e) {
                            Log.e("BTPlugin", "Decode Drivedata failed: " + e.getMessage());
                            bundle.putString(splittedData[0], splittedData[1]);
                        }
                    } else {
                        bundle.putString(splittedData[0], splittedData[1]);
                    }
                }
            }

            if (bundle.isEmpty() == false) {
                if (taxmtrTripCallbackContext != null) {
                    sendCordovaResult(taxmtrTripCallbackContext, true, PluginResult.Status.OK, bundle);
                }
            }
        }

        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("SHIFTDATA")) {
            Bundle bundle = new Bundle();

            for (String substr : strArrayHead) {
                String[] splittedData = substr.split(":");
                if (splittedData.length == 2) {
                    bundle.putString(splittedData[0], splittedData[1]);
                }
            }

            if (bundle.isEmpty() == false) {
                if (taxmtrShiftCallbackContext != null) {
                    sendCordovaResult(taxmtrShiftCallbackContext, true, PluginResult.Status.OK, bundle);
                }
            }
        }

        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("CTRLCNT")) {
            Bundle bundle = new Bundle();

            for (String String : strArrayHead) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    bundle.putString(splittedData[0], splittedData[1]);
                }
            }
            if (bundle.isEmpty() == false) {
                if (taxameter != null) {
                    taxameter.showHwTestMsg("CONTROL COUNTER: OK\n");
                }

                if (taxmtrCtrlCntCallbackContext != null) {
                    // Control counter results go to the callback only for object id 0.
                    if (objId == 0) {
                        sendCordovaResult(taxmtrCtrlCntCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }
            }
        }

        return bLostConState;
    }

    private void He2000ParseDeviceResultMsg(byte b, String str) {
        String[] strArray = str.split(",");
        boolean bParseTaxmtr = false;
        boolean bParseNvRam = false;
        boolean bParseFactoryReset = false;

        for (int i = 0; i < strArray.length; i++) {
            String substr = strArray[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArray[i] = substr.substring(1, substr.length() - 1);
            }
        }

        for (String String : strArray) {
            // An RTC entry sets the connection timestamp that is later used to reject older logged
            // states. It returns at once, so later entries in the same message are ignored.
            if (String.startsWith("RTC")) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    try {
                        conTimestamp = Long.parseLong(splittedData[1]);
                    } catch (Exception e) {
                        Log.e("BTPlugin", "PARSE RTC Timestamp failed: " + e.getMessage());
                    }
                    return;
                }
            }

            if (String.startsWith("NVRAM")) {
                bParseNvRam = true;
            }

            // ERROR is read as the clear-NVRAM result only after an NVRAM tag has been seen
            // earlier in the same message.
            if (bParseNvRam && (String.startsWith("ERROR"))) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    if (shxClearNvRamCallbackContext != null) {
                        stopTimer(402);
                        if (splittedData[1].equals("OK")) {
                            shxClearNvRamCallbackContext.success();
                        } else {
                            shxClearNvRamCallbackContext.error(2);
                        }
                        return;
                    }
                }
            }

            if (String.startsWith("TAXAMETER")) {
                bParseTaxmtr = true;
            } else if (bParseTaxmtr == true) {
                stopTimer(409);
                if (shxTaxStartPrtOutModeCallbackContext != null) {
                    if (String.startsWith("OK")) {
                        shxTaxStartPrtOutModeCallbackContext.success();
                    } else {
                        shxTaxStartPrtOutModeCallbackContext.error(2);
                    }
                }
            }

            if (String.startsWith("FACTORYRESET")) {
                bParseFactoryReset = true;
            }

            if (bParseFactoryReset && (String.startsWith("ERROR"))) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    if (shxFactoryResetCallbackContext != null) {
                        stopTimer(405);
                        if (splittedData[1].equals("OK")) {
                            shxFactoryResetCallbackContext.success();
                            // After a successful factory reset a reboot is queued with no callback
                            // to receive its result.
                            triggerShxUpdate(null);
                        } else {
                            shxFactoryResetCallbackContext.error(splittedData[1]);
                        }
                        return;
                    }
                }
            }
        }
    }

    private void He2000ParseMotionSensorMsg(byte b, String str) {
        String[] strArray = str.split(",");

        for (int i = 0; i < strArray.length; i++) {
            String substr = strArray[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArray[i] = substr.substring(1, substr.length() - 1);
            }
        }

        for (String String : strArray) {
            if (String.startsWith("TYPE")) {
                if (motionSensortest != null) {
                    motionSensortest.onTriggered();
                }
            }
        }
    }

    private void He2000ParseReadTransMsg(byte b, byte[] byteArray) {
        byte[] cardData = readTransComPort(byteArray);

        if (printer != null && cardData != null && cardData.length > 0) {
            printer.prtRecvData(cardData);
        }
    }

    private void He2000ParseTransMsgReady(byte b, String str) {

        try {
            if (printer != null) {
                String[] strArray = str.split(":");
                if (strArray != null && strArray.length == 3) {
                    Message msg = new Message();
                    msg.what = 0x127;  // transcom ready
                    // A three-part message is expected. The port number is the third field, and a
                    // non-numeric value is caught below.
                    msg.arg1 = Integer.parseInt(strArray[2]);   // portnr
                    mWorkerHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Log.e("BTPlugin", "He2000ParseTransMsgReady failed " + e);
        }
    }

    private void He2000ParseTransMsgNotReady(byte b, String str) {
        if (printer != null) {
            Message msg = new Message();
            msg.what = 0x129; // transcom not ready
            mWorkerHandler.sendMessage(msg);
        }
    }

    private void He2000RecvAckAction(QueueMsg pMsg) {
        if (pMsg != null) {
            String strMsg = new String(pMsg.msg);
            // An ACK for SLEEP or FORCEPWDOWN tells the worker thread to go ahead and stops the
            // matching timeout timer.
            if (strMsg.contains("SLEEP")) {
                Log.d("BTPlugin", "ACK ACTION: SLEEP");
                mWorkerHandler.sendEmptyMessage(0x103);
                stopTimer(0x104);
            }
            if (strMsg.contains("FORCEPWDOWN")) {
                Log.d("BTPlugin", "ACK ACTION: FORCEPWDOWN");
                mWorkerHandler.sendEmptyMessage(0x12C);
                stopTimer(0x12D);
            }
            if (strMsg.contains("DLDATA")) {
                Log.d("BTPlugin", "received DLDATA ACK");
            }
        }
    }

    private void he2000RecvNoAck(byte[] pMsg) {
        if (pMsg != null) {
            String strMsg = new String(pMsg);
            if (strMsg.contains("DLDATA")) {
                Log.d("BTPlugin", "RECEIVED NO ACK AFTER RETRIES: DLDATA");
            }
        }
    }

    /**
     * Returns true only if the whole string parses as a 32-bit int. Overflow, empty input and null
     * all give false.
     */
    public static boolean isInteger(String str) {
        boolean bExibit = true;
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            bExibit = false;
        }
        return bExibit;
    }

}
