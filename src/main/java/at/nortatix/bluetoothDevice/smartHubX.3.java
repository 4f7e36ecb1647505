package at.nortatix.bluetoothDevice;
import android.os.Bundle;
import android.util.Log;

import at.norvatix.fahrerapp.MessageLayerHandler;
import at.norvatix.fahrerapp.messagelayer.MessageLayerProperties;
import at.norvatix.utils.FahrerappUtils;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class smartHubX extends SppDevice
        implements IPrinterCardReaderFunc, ISHXSendFunc, IPrtSendFunc {

    private enum eEmgcyState {
        EMGCY_OFF,
        EMGCY_ON,
        ENGCY_INVA
    }

    private eEmgcyState oldEmgcyState = eEmgcyState.ENGCY_INVA;
    private eEmgcyState newEmgcyState = eEmgcyState.ENGCY_INVA;
    private Taxameter.eTaxState oldTaxState = Taxameter.eTaxState.UNKNOWN;
    private int voiceVol = 255;
    private int voiceStat = 255;

    private CallbackContext emergencyCallbackContext = null;
    private CallbackContext taxmtrStateCallbackContext = null;
    private CallbackContext shxSleepCmdCallbackContext = null;
    private CallbackContext shxForcePwrDwnCmdCallbackContext = null;
    private CallbackContext shxClearNvRamCallbackContext = null;
    private CallbackContext shxTaxStartPrtOutModeCallbackContext = null;
    private CallbackContext shxFactoryResetCallbackContext = null;
    private CallbackContext voiceCallbackContext = null;
    private CallbackContext sendCallbackContext = null;
    private CallbackContext sendServerDebugMsgCallbackContext = null;
    boolean configMode=false;
    private static boolean bTseVersion;
    private static int stationid;

    private String applVersion = "";
    private String biosVersion = "";
    private String serialNbr = "";
    private String modemImei = "";

    private SerialPrinter printer = null;
    private PinPadIPP350 pinpad = null;
    private Taxameter taxameter = null;
    private SHXKonfigUpload configUpload = null;
    private SHXGprsInfo gprsInfo = null;
    private GpsLocation gpsLocation = null;

    private final Navigation navigation;
    private final Rooflight rooflight;
    EmergencyHwTest emergencyHwTest;


    private void initRecvShxSendServerCallback(CallbackContext cCallbackContext, int sId){
        sendCallbackContext = cCallbackContext;
        stationid = sId;
    }
    private void initServerDbgMsgCallback(CallbackContext sCallbackContext){
        sendServerDebugMsgCallbackContext = sCallbackContext;
    }
    private void sendServerDebugMsg(String msg) {
        if (sendServerDebugMsgCallbackContext != null) {
            sendCordovaResult(sendServerDebugMsgCallbackContext, true, PluginResult.Status.OK, msg);

        }
    }

    private void parseRecvShxSendSrvCommand(String msg) {
        boolean success = msg.startsWith("SEND:");

        if (success) {
            String msgToServer = msg.substring(5);             // cut away "SEND:"

            // Replaces the four characters after the first two with the station id padded to four
            // digits. Example: with station id 42, "{A1234xyz" becomes "{A0042xyz". Shorter
            // messages or non-numeric ids pass through unchanged.
            if (msgToServer.startsWith("{") && (msgToServer.length() > 6)&&isInteger(msgToServer.substring(2,6))) {
                msgToServer = "{" + msgToServer.charAt(1) + String.format("%04d", stationid) + msgToServer.substring(6);
            }
            sendCordovaResult(sendCallbackContext, true, PluginResult.Status.OK, msgToServer);
        }
    }
    private void sendTaxameterStateToServer() {
        returnActTaxState(taxmtrStateCallbackContext);
        FahrerappUtils.sendDebugMsgToServer("Send Tax State after reconnect: " + oldTaxState.toString());
    }

    private void recvFromServerSendToShx(CallbackContext context, String msg) {
        int sysId = 0;
        // Same rewrite as on the outgoing path, but the id is always written as 0000 and the
        // message gets the "RECEIVE:" prefix; messages that do not match are queued without the
        // prefix.
        if (msg.startsWith("{") && (msg.length() > 6)&&isInteger(msg.substring(2,6))) {
            msg = "RECEIVE:{" + msg.charAt(1) + String.format("%04d", sysId) + msg.substring(6);
        }
        InsertMsgInQueue(msg.getBytes(), 65535);
        context.success();
    }

    private void sendCordovaVoiceStatus(int status, int volume) {
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS", status);
        bundle.putInt("VOLUME", volume);
        sendCordovaResult(voiceCallbackContext, true, PluginResult.Status.OK, bundle);
    }

    protected void setVoiceCallback(CallbackContext vCallbackContext) {
        voiceCallbackContext = vCallbackContext;
    }

    protected void requestVoiceVolume() {
        Log.d("BTPlugin", "requestVoiceVolume() ");
        String msg = "PARAM[10:]";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    protected void receivedVoiceVolume(int vol) {
        // Reports only changes; the first reply always differs from the initial 255 and is
        // reported.
        if (voiceVol != vol) {
            sendCordovaVoiceStatus(voiceStat, vol);
        }
        voiceVol = vol;
    }

    protected void demandVoiceVolume(CallbackContext context, int volume) {
        Log.d("BTPlugin", "demandVoiceVolume() Vol =  " + volume);

        String msg = "PARAM[10:" + Integer.toString(volume) + "]";
        InsertMsgInQueue(msg.getBytes(), 65535);
        context.success();
        // Asks for the volume again so the app hears the value the hub actually applied, not the
        // one requested.
        requestVoiceVolume();
        return;
    }
    protected void demandStopVoiceCall(CallbackContext context) {
        Log.d("BTPlugin", "stopVoiceCall()");
        String msg = "PARAM[36:0]";
        InsertMsgInQueue(msg.getBytes(), 65535);
        context.success();
        return;
    }
    protected void requestVoiceStatus() {
        Log.d("BTPlugin", "requestVoiceStatus() ");
        String msg = "PARAM[36:]";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    protected void receivedVoiceStatus(int status) {
        if (voiceStat != status) {
            sendCordovaVoiceStatus(status, voiceVol);
            // A status change also triggers a fresh volume read, because the hub may change volume
            // together with the call state.
            requestVoiceVolume();
        }
        voiceStat = status;
    }

    /**
     * Sets the static flag shared by all instances; a version string that does not parse as
     * dot-separated integers clears it. A hub reporting "050-00-00" style versions never parses
     * here and leaves the flag false.
     */
    private static void setTseVersion(String devVersion) {   // minimum: 5.1.4.100

        boolean bRet = false;

        do {            // begin of Test frame
            int[]   iDevVers;

            iDevVers = parseVersionString(devVersion);
            if (iDevVers == null) {
                bTseVersion = false;
                break;          // end of Test frame
            }

            int[]   iMinVers = new int[]{5, 1, 4, 100};

            bRet = checkMinVerRequ(iDevVers, iMinVers);

            bTseVersion = bRet;
            break;
        } while (false);         // end of Test frame
    }

    public static boolean isTseVersion() {
        return bTseVersion;
    }

    private void He2000ParseParamMsg(byte trId, String msg) {
        // smartHub answered with msg like:
        // PARAM[1:048-00-00;2:050-00-00;4:00;5:00;31:510946;10:]

        // cut off msg signs
        int x1 = msg.indexOf('[');
        // Throws StringIndexOutOfBoundsException if the message has no closing bracket or it comes
        // before the opening one.
        int x2 = msg.lastIndexOf(']');
        String s = msg.substring(x1 + 1, x2);

        String[] subs = s.split(";");

        for (String sub : subs) {
            String[] att = sub.split(":");
            // Entries with an empty value such as "10:" split into one element and are skipped, so
            // echoed request keys do not change any state.
            if (att.length == 2) {
                // A non-numeric key throws here and ends parsing of the rest of the message; only
                // the value fields below are guarded.
                int nParam = Integer.parseInt(att[0], 10);

                if (nParam == 4) {
                    // Unlike the other values this parse is not guarded, so a malformed value for
                    // parameter 4 throws out of the parser.
                    int state = Integer.parseInt(att[1], 16);

                    // Bit 0x20 of the IO board state is the emergency flag; SetEmergencyState
                    // writes the same bit.
                    if ((state & 0x20) != 0)
                        newEmgcyState = eEmgcyState.EMGCY_ON;
                    else
                        newEmgcyState = eEmgcyState.EMGCY_OFF;
                    // While a hardware test object is set, state changes go only to the test and
                    // the stored old state is frozen, so the app is not notified during the test.
                    if (emergencyHwTest == null) {
                        if ((newEmgcyState != oldEmgcyState) && (emergencyCallbackContext != null)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("STATE", newEmgcyState.ordinal());

                            sendCordovaResult(emergencyCallbackContext, true, PluginResult.Status.OK, bundle);
                        }
                        // Updated even when no callback is registered, so a change that arrives
                        // before registration is never reported later.
                        oldEmgcyState = newEmgcyState;
                    }else{
                        emergencyHwTest.setState(newEmgcyState);
                    }
                }

                if (nParam == 1) {  // Param 1: Bios-Version
                    biosVersion = att[1]; // = xx9-yy-zz
                }

                if (nParam == 2) {  // Param 2: Appl-Version
                    applVersion = att[1]; // = xx9-yy-zz
                    setTseVersion(applVersion);
                }

                if (nParam == 5) {  // Connection state
                    int state;

                    try {
                        state = Integer.parseInt(att[1], 16);

                    } catch (NumberFormatException err) {
                        state = 0;
                        Log.e("BTPlugin", "parseGprsConfigMsg() failed", err);
                    }

                    // Only the exact value 0x55 counts as connected; a parse failure falls back to
                    // 0 and reports disconnected.
                    if (state == 0x55) {
                        if (this.gprsInfo != null) {
                            this.gprsInfo.setConnectedStatus(true);
                        }
                    } else {
                        if (this.gprsInfo != null) {
                            this.gprsInfo.setConnectedStatus(false);
                        }
                    }
                }

                if (nParam == 10) {  // Voice Volume
                    int vol;

                    try {
                        vol = Integer.parseInt(att[1], 10);

                    } catch (NumberFormatException err) {
                        vol = 0;
                        Log.e("BTPlugin", "parseGprsConfigMsg() failed", err);
                    }
                    receivedVoiceVolume(vol);
                }
                if (nParam == 36) {  // Voice Call Status
                    int state;

                    try {
                        state = Integer.parseInt(att[1], 10);

                    } catch (NumberFormatException err) {
                        state = 0;
                        Log.e("BTPlugin", "parseGprsConfigMsg() failed", err);
                    }
                    receivedVoiceStatus(state);
                }

                if (nParam == 31) {  // Param 31: SerialNumber
                    serialNbr = att[1];
                }

                if (nParam == 90) {  // Param 90: Modem IMEI
                    modemImei = att[1];
                    if (this.gprsInfo != null) {
                        this.gprsInfo.setModemImei(modemImei);
                    }
                }
            }
        }
    }

    private void shxTransInterfaceReady() {
        mWorkerHandler.sendEmptyMessage(282);
    }

    private void He2000ParseMsg(byte trId, byte[] data) {
        String msg = new String(data);

        // The order of these checks matters: the specific TAX, DEVICERESULT and JSONRESULT
        // prefixes must come before the general DEVICERESULT and SEND branches further down.
        if (msg.startsWith("TAXERROR") || msg.startsWith("CANTAXERROR")) {
            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if (taxameter != null) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        if (msg.startsWith("TAXCMD")) {
            He2000ParseTaxmtrMsg(trId, msg);

            if (taxameter != null) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        if (msg.startsWith("TAXRESULT") || msg.startsWith("CANTAXRESULT")) {
            // When the tax message handler returns true the message is not passed on to the
            // taxameter object, but the printer still receives it.
            boolean bQuit = He2000ParseTaxmtrMsg(trId, msg);

            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if ((taxameter != null) && !bQuit) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        // Only DEVICERESULT messages that name one of these tax tags are routed here; all others
        // fall through to the general device result handler below.
        if (msg.startsWith("DEVICERESULT") && (msg.contains("TAXLIC") || msg.contains("TAXSIGN") || msg.contains("TAXJSON"))) {
             // smartHubTou answered with msg like:
             //   DEVICERESULT[xxx],[TAXLIC],[BEGIN]
             //   DEVICERESULT[xxx],[TAXJSON],[BEGIN]
             //   DEVICERESULT[xxx],[TAXJSON],[RECEIVED]
             //   DEVICERESULT[xxx],[TAXJSON],[COMPLETED]

            boolean bQuit = He2000ParseTaxmtrMsg(trId, msg);

            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if ((taxameter != null) && !bQuit) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        if (msg.startsWith("JSONRESULT") && msg.contains("SET")) {
             // smartHubTou answered with msg like:
             //   JSONRESULT,[SET],[OK]

            boolean bQuit = He2000ParseTaxmtrMsg(trId, msg);

            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if ((taxameter != null) && !bQuit) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        if (msg.startsWith("TAXSTATE")) {
            // smartHubTou answered with "TAXSTATE,..."
            He2000ParseTaxmtrMsg(trId, msg);
            return;
        }

        if (msg.startsWith("TAXPRINT")) {
            // smartHubTou answered with "TAXPRINT,<data>"
            if (printer instanceof SerPrtCommonIf) {
                printer.prtRecvData(data);
            }
            return;
        }

        if (msg.startsWith("ReadTrans")) {
            // smartHubTou answered with "ReadTrans"
            He2000ParseReadTransMsg(trId, data);
            return;
        }

        if (msg.startsWith("WriteTransReceived")) {
            // smartHubTou answered with "WriteTransReceived"
            He2000ParseTransMsgReady(trId, msg);
            return;
        }

        if (msg.startsWith("TDEVICE_NOTREADY")) {
            // smartHubTou answered with "TDEVICE_NOTREADY"
            He2000ParseTransMsgNotReady(trId, msg);
            return;
        }

        if (msg.startsWith("PARAM")) {
            // smartHubTou answered with msg like:
            // PARAM[1:048-00-00;2:050-00-00;4:00;5:00;31:510946;10:]
            He2000ParseParamMsg(trId, msg);
            return;
        }

        if (msg.startsWith("DLDATA")) {
            // smartHubTou answered with msg like:
            // DLDATA[xxx],[GPRSWAKEUPNR],[nn]
            He2000ParseDwlDataMsg(trId, msg);
            return;
        }

        if (msg.startsWith("UPDATE")) {
            // smartHubTou answered with msg like:
            // UPDATE[xxx],[APPL],[START]
            He2000ParseUpdateMsg(trId, msg);
            return;
        }

        if (msg.startsWith("REBOOT")) {
            // smartHubTou answered with msg like:
            // REBOOT
            He2000ParseRebootMsg(trId, msg);
            return;
        }

        if (msg.startsWith("UPLOAD")) {
             // smartHubTou answered with msgs like:
             //    UPLOAD STARTED
             //    UPLOAD CHECK OK
             //    UPLOAD FINISHED <NN>
             //    UPLOAD CHECKERR x
             //    UPLOAD FW ERROR x
             if (configUpload != null) {
                 configUpload.parseUploadMessage(trId, msg);
             }
             return;
        }

        if (msg.startsWith("PINPAD")) {
            if(pinpad != null)
                pinpad.parsePinpadMsg(trId, data);
            return;
       }

       if (msg.startsWith("TDEVICE READY")) {
            shxTransInterfaceReady();
            return;
        }

        if (msg.startsWith("GPRSCONFIG")) {
            if (gprsInfo != null) {
                gprsInfo.parseConfMsg(trId, msg);
            }
            return;
        }
        if (msg.startsWith("NAVRESULT")) {
            // Navigation and rooflight are final fields used without null checks.
            navigation.parseNaviGuidanceResultMsg(trId, msg);
            return;
        }
        if (msg.startsWith("SWITCHRESULT")) {
            rooflight.parseRooflightResultMsg(trId, msg);
            return;
        }
        if (msg.startsWith("DEVICERESULT")||msg.startsWith("[DEVICE]")) {
            He2000ParseDeviceResultMsg(trId, msg);
            return;
        }
        if (msg.startsWith("MOTION")) {
            He2000ParseMotionSensorMsg(trId, msg);
            return;
        }
        if (msg.startsWith("SEND")) {
            parseRecvShxSendSrvCommand(msg);
        }
        else {
            // Messages without a known prefix are routed by the transaction id; masking turns the
            // signed byte -1 into 0xff.
            int devTrId = 0x00ff & trId;
            switch (devTrId) {
                case 0xff:
                    if (gprsInfo != null) {
                        gprsInfo.parseConfMsg(0xff, msg);
                    }
                    break;
                case 0x17:
                    if (this.gpsLocation != null) {
                        this.gpsLocation.parseShxGpsTgm(msg);
                    }
                    break;
            }
            return;
        }
    }

    private void sendSleepCommand() {
        // State 3 is treated as connected. When connected, the timer is armed as a reply timeout;
        // otherwise the registered callback gets error number 1 at once.
        if (getState() == 3) {     // connected
            int step = 5000;

            String msgSleep = "SLEEP";
            InsertMsgInQueue(msgSleep.getBytes(), 65535);

            startTimer(260, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxSleepCmdCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    private void sendForcePwrDownCmdCommand() {
        if (getState() == 3) {     // connected
            int step = 5000;

            String msg = "FORCEPWDOWN";
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(301, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxForcePwrDwnCmdCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    private void sendClearNvRamCommand() {
        if (getState() == 3) {     // connected
            int step = 5000;

            // The object id is sent as at least three uppercase hex digits, for example 26 becomes
            // "01A".
            String msg = String.format("DEVICE[%03X],[NVRAM],[DELETE]", getObjId());
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(402, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxClearNvRamCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }
    private void sendStartPrintoutModeCommand() {
        if (getState() == 3) {     // connected
            int step = 5000;

            String msg = String.format("DEVICESET[%03X],[DEVICE:TAXAMETER],[FUNC:MCT06],[INTERFACE:DPT200USB]", getObjId());
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(409, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxTaxStartPrtOutModeCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    private void sendFactoryResetCommand() {
        if (getState() == 3) {     // connected
            String msg = String.format("DEVICE[%03X],[FACTORYRESET]", getObjId());
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(405, getFactoryResetTimeout());
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxFactoryResetCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    private void sendDoBeepCommand() {
        String msg = "DOBEEP[FREQUENCY:500][DURATION:1000]";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    private void simulateHubMsg(String msg) {
        // Feeds a message through the normal parser as if the hub had sent it on transaction id
        // 16; nothing happens when not connected.
        if (getState() == 3) {     // connected
            byte trId = 16;

            He2000ParseMsg(trId, msg.getBytes());
        }
    }

    private void getPeripheral(CallbackContext context) {
        Bundle bundle = new Bundle();
        bundle.putInt("PRINTER", 1);
        bundle.putInt("TAXAMETER", 1);
        bundle.putInt("PINPAD", 0);

        // Reports fixed values: printer and taxameter present, pinpad absent.
        sendCordovaResult(context, false, PluginResult.Status.OK, bundle);
    }

    private void returnActTaxState(CallbackContext context) {
        if ((context != null) && (taxameter != null)) {
            // Nothing is sent until a tax state other than UNKNOWN has been recorded.
            if (oldTaxState != Taxameter.eTaxState.UNKNOWN) {
                Bundle bundle = new Bundle();
                String sState = oldTaxState.toString();
                bundle.putString("STATE", sState);

                sendCordovaResult(context, true, PluginResult.Status.OK, bundle);
            }
        }
    }

    /**
     * Keys without values are read requests; 41 to 43 carry values and so set the accelerometer
     * trigger at the same time.
     */
    private void getAllParams() {
        Log.d("BTPlugin", "getAllParams() ");
        String msg;
        msg = "PARAM[1:";                         // biosversion
        msg += ";2:";                             // SoftwareVersion
        msg += ";4:";                             // IO Board State
        msg += ";5:";                             // GPRS connection state
        msg += ";31:";                            // Serial Number
        msg += ";10:";                            // Voice Volume
        msg += ";36:";                            // Voice Call Status
        msg += ";90:";                            // Modem IMEI
        msg += ";41:5";                           // accelerometer trigger event
        msg += ";42:10";                          // accelerometer trigger number
        msg += ";43:1]";                          // accelerometer trigger mode

        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    private void getTimestamp() {
        Log.d("BTPlugin", "getTimestamp() ");
        String msg = String.format("DEVICEGET[%03X],[RTC]", getObjId());
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    private void setWorkshopMode() {
        Log.d("BTPlugin", "setWorkshopMode() ");
        String msg;

        msg = "WORKSHOPON";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    private void SetEmergencyState(CallbackContext context, int nState) {
        int nVal = 0;

        Log.d("BTPlugin", "SetEmergencyState() ");
        if (getState() == 3) {     // connected
            // Any value other than 1 clears the flag. The local old state is set before sending,
            // so the hub's echo of the same value does not raise a change event.
            if (nState == 1) {
                nVal = 0x20;
                oldEmgcyState = eEmgcyState.EMGCY_ON;
            }
            else
               oldEmgcyState = eEmgcyState.EMGCY_OFF;

            // Written as two hex digits: "20" for on, "00" for off.
            String value = String.format("%02X", nVal);
            String msg = new String("PARAM[4:" + value + "]");
            InsertMsgInQueue(msg.getBytes(), 65535);

            Bundle bundle = new Bundle();

            sendCordovaResult(context, false, PluginResult.Status.OK, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(context, false, PluginResult.Status.ERROR, bundle);
        }
    }

    /**
     * Accepts an optional sign and digits within long range; an empty string returns false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            Long.parseLong(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private String getSerialNumberFromBtName() {
        String serial;

        // The serial number is taken as the last six characters of the device name pattern. A name
        // shorter than six characters gives an empty serial; six characters that are not digits
        // are still returned, only reported.
        if(devNamePattern.length() >= 6) {

            serial = devNamePattern.substring(devNamePattern.length()-6);
            if(!isNumeric(serial))
                sendServerDebugMsg("Invalid Serial Number:  " + devNamePattern);
        }else{
            serial = "";
            sendServerDebugMsg("Invalid Serial Number:  " + devNamePattern);
        }
        return serial;
    }

    /**
     * Pads each byte to two lowercase hex digits, so a 32-byte SHA-256 digest gives 64 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for(int i = 0; i < bytes.length; i++) {

            String h = Integer.toHexString(bytes[i] & 0xFF);
            if(h.length() == 1)
                sb.append('0');
            sb.append(h);
        }
        return sb.toString();
    }


    /**
     * Returns an empty string if hashing fails; the error text is cut to 500 characters before it
     * is sent to the server.
     */
    private String hashValue(String strValue) {
        String hashedValue = "";

        try {
            MessageDigest MD = MessageDigest.getInstance("SHA-256");
            byte[] byteHash = MD.digest(strValue.getBytes(StandardCharsets.UTF_8));
            hashedValue = bytesToHex(byteHash);

        }
        catch (Exception err) {
            Log.e("BTPlugin", "hashValue() failed: " + err);
            hashedValue = "";
            String errText = err.toString();
            sendServerDebugMsg("Hash Error:  " + errText.substring(0, Math.min(errText.length(), 500)));
        }
        return hashedValue;
    }

    private int getAppStationId() {
        int nId = 0;

        MessageLayerProperties msp = MessageLayerHandler.getMessageLayerProperties();

        if (msp != null) {
            nId = msp.nStationId;
        }
        return nId;
    }

    private void SendFmsLoginMsg() {
        Log.d("BTPlugin", "SendFmsLoginMsg() ");

        String strAttr;
        String strvalue;

        String strUrl[] = SvnRevision.svnUrl.split("/");

        // Uses the last path segment of the repository URL as the repository name.
        String strName = strUrl[strUrl.length - 1];
        long unixTime = (long)(System.currentTimeMillis() / 1000);
        String devSerialNr = getSerialNumberFromBtName();

        strAttr = new String("[ID:fms-BT-Plugin],");

        strvalue = "[REPO:" + strName + "],";
        strAttr = strAttr + strvalue;

        strvalue = "[REV:" + SvnRevision.svnRev + "],";
        strAttr = strAttr + strvalue;

        strvalue = "[DATE:" + SvnRevision.svnDate + "],";
        strAttr = strAttr + strvalue;

        strvalue = "[MOD:" + SvnRevision.svnMod + "],";
        strAttr = strAttr + strvalue;

        strAttr = strAttr + "[TIME:" + unixTime + "],";

        strAttr = strAttr + "[CHK:";
        // The check value is the SHA-256 hash of "fms", the serial, the MAC address and the same
        // Unix time sent in the TIME field, so the receiver can recompute it from these fields.
        String strHash = "fms" + devSerialNr + devMacAdress + unixTime;
        strAttr = strAttr + hashValue(strHash) + "],";

        int sysId = getAppStationId();

        strAttr = strAttr + String.format("[DF:%04d]", sysId);

        InsertMsgInQueue(strAttr.getBytes(), 65535, 60, true);
    }

    /**
     * The login message must be queued first. gprsInfo and configUpload are used without null
     * checks and must be set before this runs.
     */
    private void sendInitMessages() {
        SendFmsLoginMsg();
        gprsInfo.resetStatusInfo();
        // get params (includes APPL and BIOS version)
        getAllParams();
        // get timestamp
        getTimestamp();
        gprsInfo.sendGetProviderInfoMsg();
        if(configMode) {
            configUpload.deleteConfFile();
            gprsInfo.stopHubServerConnect();
            setWorkshopMode();
            if(devNamePattern.length() >= 6) {
                String devSerialNr = devNamePattern.substring(devNamePattern.length() - 6);
                // The beep is sent only for hubs whose serial number starts with 5.
                if (devSerialNr.startsWith("5"))
                    sendDoBeepCommand();
            }
        }
        // check if conf file exists
        if (!configUpload.confFileExists()) {

            setWaitVersRequAnswIniFile(true);
            configUpload.resetRetryCounter();
            configUpload.initUpload();
        } else {
            double dFilevers = getConfFileVersion();
            initDeviceFromConfFile(dFilevers);
        }
    }


    /**
     * Returns null on null input or on any part that is not a decimal integer; an empty part such
     * as in "5..1" makes the whole result null.
     */
    protected static int[] parseVersionString(String version) {
        String[] strArray;
        int[] intArray = null;

        try {
            strArray = version.split("\\.");
            intArray = new int[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                intArray[i] = Integer.parseInt(strArray[i]);
            }
        } catch (Exception err) {
            Log.e("BTPlugin", "parseVersionString() failed " + err);
            intArray = null;
        }
        return intArray;
    }

    protected static boolean checkMinVerRequ(int[] iDevVers, int[] iMinVers) {
        boolean bRet = false;

        do {            // begin of Test frame
            if (iDevVers == null || iMinVers == null)
                break;          // end of Test frame

            // Only versions with the same number of parts are compared; "5.1.4" against a
            // four-part minimum always fails.
            if (iDevVers.length < 1 || iDevVers.length != iMinVers.length)
                break;          // end of Test frame

            int nEntries = iDevVers.length;

            // reduce last entry by one so that an equal version
            // also passes the "greater than" comparison below
            iMinVers[nEntries - 1]--;
            for (int i = 0; i < nEntries; i++) {
                if (iDevVers[i] > iMinVers[i]) {
                    bRet = true;
                    break;          // end of Test frame
                }
                // otherwise ... version must be greater or equal than iVersMin
                // (including min. version)

                // check ...
                if (iDevVers[i] != iMinVers[i]) {
                    bRet = false;
                    break;          // end of Test frame
                }
            }
            // Reached only when every part equals the lowered minimum, which cannot happen because
            // the last part was lowered by one, so bRet stays false.
            break;
        } while (false);         // end of Test frame

        return bRet;
    }

}
