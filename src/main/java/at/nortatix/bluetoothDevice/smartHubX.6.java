package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import at.norvatix.utils.ToastManager;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Smart hub device. Its handler routes incoming messages
 * to the printer, pinpad, taxameter and hardware-test components and to the Cordova callbacks.
 */
public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc, IPrtSendFunc {

    private SerialPrinter printer = null;
    private PinPadIPP350 pinpad = null;
    private Taxameter taxameter = null;

    private BeepTest beepTest = new BeepTest();
    private MotionSensortest motionSensortest = new MotionSensortest();
    EmergencyHwTest emergencyHwTest;
    private eEmgcyState newEmgcyState = eEmgcyState.ENGCY_INVA;
    SppPrtIfBattPwr.SavedPrtJob savedPrtJob = null;
    private CallbackContext emergencyCallbackContext = null;
    private CallbackContext taxmtrStateCallbackContext = null;
    private CallbackContext taxmtrTripCallbackContext = null;
    private CallbackContext taxmtrHistDataCallbackContext = null;
    private CallbackContext taxmtrShiftCallbackContext = null;
    private CallbackContext taxmtrCtrlCntCallbackContext = null;
    private CallbackContext shxSleepCmdCallbackContext = null;
    private CallbackContext shxForcePwrDwnCmdCallbackContext = null;
    private CallbackContext shxClearNvRamCallbackContext = null;
    private CallbackContext shxTaxStartPrtOutModeCallbackContext = null;
    private CallbackContext shxFactoryResetCallbackContext = null;
    private CallbackContext updateStatCallbackContext = null;
    boolean configMode = false;
    private SHXKonfigUpload configUpload = null;
    private Map<String, String> configMap = null;
    private SHXGprsInfo gprsInfo = null;
    private GpsLocation gpsLocation = null;
    private int waitSwVers = 0;
    private String localNewConfigFile = null;
    private final Navigation navigation;
    private final Rooflight rooflight;
    private final HardwareKonfigTest hardwareTest;
    private final PrtTxtTransferLayer prtTxtTransferLayer;
    String crypto;



    /**
     * Dispatches one message from the worker handler, including timer expiries and requests
     * carrying a CallbackContext in msg.obj. This class handles its codes first, then always
     * passes the same message on to super, the printer and the taxameter, so a code may be acted
     * on by more than one of them.
     */
    @Override
    public void handleMessageCallback(Message msg)
    {
        Log.v("BTPlugin", "smartHubX.handleMessageCallback(): Msg = " + msg.what);

        CallbackContext cbc;
        Bundle bundle;
        Bundle data;

        // message codes are the raw values used by the worker handler and the timers
        switch(msg.what)
        {
            // Connection state change: arg1 of 3 counts as connected, 4 as Bluetooth disabled, any
            // other value as a failed connection.
            case 0:
                int state = msg.arg1;
                Log.d("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_STATE_CHANGE " + Integer.toString(state));

                // Once connected, the init messages are sent one second later through timer 258
                // instead of at once. Any other state tears down the file transfer and pending
                // acks and stops timer 278.
                if (state == 3)
                {
                    startTimer(258,1000);
                }
                else
                {
                    connectionLostShxFileTrans();
                    WaitForAckConnectionLost();
                    stopTimer(278);
                }

                if (state == 3)conStatAct = eConStat.CONNECT_OK;
                else if(state == 4) conStatAct = eConStat.BT_DISABLED;
                else conStatAct = eConStat.CONNECT_FAILED;

                // The status is reported to Cordova only when it differs from the last one
                // reported. Repeated state messages with the same outcome therefore send nothing.
                if(conStatAct != conStatOld)sendCordovaConnectionStatus(conStatAct.ordinal(),devNamePattern,devPin,devMacAdress,devNameFull);
                // conStatOld is updated even when nothing was sent, so it always mirrors the
                // latest state.
                conStatOld = conStatAct;
                break;

            case 3:
                Log.d("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_DEVICE_NAME");
                break;

            case 5:
                Log.v("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_READ");
                byte[] tgmFragment = (byte[]) msg.obj;
                recvTgmFragment(tgmFragment);
                break;

            case 6:
                Log.v("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_WRITE");
                break;

            // Pairing results share the connection status change detection, so a PAIR_OK or
            // PAIR_FAILED equal to the previous status is not reported again.
            case 15:
                conStatAct = eConStat.PAIR_FAILED;
                if(conStatAct != conStatOld)sendCordovaConnectionStatus(conStatAct.ordinal(),devNamePattern,devPin,devMacAdress,devNameFull);
                conStatOld = conStatAct;
                break;

            case 13:
                conStatAct = eConStat.PAIR_OK;
                if(conStatAct != conStatOld)sendCordovaConnectionStatus(conStatAct.ordinal(),devNamePattern,devPin,devMacAdress,devNameFull);
                conStatOld = conStatAct;
                break;

            case 257:
                Log.d("BTPlugin", "SmartHubX: MSG_ACK_TIMEOUT");
                AcknowledgeTimeout();
                break;

            case 258:
                sendInitMessages();
                break;

            case 259:
                bundle = new Bundle();
                // The sleep command result goes to the callback stored by message 270. If 270
                // never arrived, the stored context is still null.
                sendCordovaResult(shxSleepCmdCallbackContext, false, PluginResult.Status.OK,bundle);
                break;

            case 260:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxSleepCmdCallbackContext, false, PluginResult.Status.ERROR,bundle);
                break;

            case 270:
                // The callback is stored before the command is sent, so that the later OK (259) or
                // error (260) message can reach it.
                shxSleepCmdCallbackContext = (CallbackContext) msg.obj;
                sendSleepCommand();
                break;

            case 1025:
            case 1026:
                setSpecDevVersRequReady(4);
                break;

            case 261:
                if(printer != null)
                {
                    cbc = (CallbackContext) msg.obj;
                    printer.initCardReaderCallback(cbc);
                }
                break;

            // Card reader requests are checked in this order: not connected gives error 3, no
            // printer configured gives error 4.
            case 320:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc,3);
                else if(printer == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    if(printer != null)
                    {
                        printer.startCardReading(cbc);
                    }
                }
                break;

            case 321:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc,3);
                else if(printer == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    if(printer != null)
                    {
                        printer.stopCardReading(cbc);
                    }
                }
                break;

            case 264:
                if(printer != null)
                {
                    cbc = (CallbackContext) msg.obj;
                    printer.statusRequest(cbc);
                }
                break;

            case 265:
                sendCordovaConnectionStatus(getState(),devNamePattern,devPin,devMacAdress,devNameFull);
                break;

            case 323:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_CHECK_ACCU");
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendCordovaErrorInt(cbc,3);
                else if(printer == null)sendCordovaErrorInt(cbc, 4);
                else
                {
                    if(printer != null)
                    {
                        // The file path and type read here are not used. Only the callback is
                        // passed to checkAccu.
                        bundle = msg.getData();
                        String strFileName = bundle.getString("FILE_PATH");
                        int    fileType    = bundle.getInt("STR_FILE_NBR");
                        printer.checkAccu(cbc);
                    }
                }

                break;

            case 322:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_SET_LOGO");
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc,3);
                else if(printer == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    if(printer != null)
                    {
                        bundle = msg.getData();
                        String strBase64Logo = bundle.getString("BASE64_LOGO");
                        int logoPrtNr = bundle.getInt("LOGO_NUMBER");
                        printer.setLogo(cbc, strBase64Logo, logoPrtNr);
                    }
                }
                break;

            // A print job is stored in savedPrtJob and started later by message 281, which clears
            // it. A second job that arrives before 281 replaces the first one.
            case 262:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_NEW_JOB");
                if(this.printer != null)
                {
                    cbc = (CallbackContext) msg.obj;
                    bundle = msg.getData();
                    boolean logo = bundle.getBoolean("PRT_LOGO");
                    String txt = bundle.getString("PRT_TEXT");
                    String qrcWc = bundle.getString("PRT_QRC_WC");
                    String qrcCnt = bundle.getString("PRT_QRC_CNT");
                    savedPrtJob = new SppPrtIfBattPwr.SavedPrtJob(cbc, logo, txt, qrcWc, qrcCnt);

                    if(getState() == 3 )
                    {
                        // Printers that implement SerPrtCommonIf can print at once. Other printers
                        // need the transparent interface opened first. Timer 283 then forces the
                        // start after 10 s (10000 ms) if no ready message (282) arrives.
                        if(printer instanceof SerPrtCommonIf)mWorkerHandler.sendEmptyMessage(281);
                        else
                        {
                            openTransInterfaceAccordingConfFile();
                            startTimer(283, 10000);// 10 seconds
                        }
                    }
                    else
                    {
                        // Without a connection, message 292 is queued to retry the interface setup
                        // after 30 s (30000 ms). Message 293 cancels it on reconnect.
                        mWorkerHandler.sendEmptyMessageDelayed(292,30000);
                    }
                }
                else
                {
                    cbc = (CallbackContext) msg.obj;
                    bundle = new Bundle();
                    bundle.putLong("ERRNR", 1L);
                    sendCordovaResult(cbc, false, PluginResult.Status.ERROR,bundle);
                    // With no printer configured, the caller gets ERRNR 1 as a long, unlike the
                    // int ERRNR used elsewhere, and a 5 s toast is shown.
                    ToastManager.showToasty(applContext, "Kein Drucker konfiguriert!", ToastManager.ToastyType.ERROR,5 * 1000);
                }
                break;

            case 281:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_START_PRINTOUT");
                // Both checks make a duplicate 281 a no-op. Messages 282 and 283 can each trigger
                // 281 for the same job, and only the first one prints.
                if(printer != null && savedPrtJob != null)
                {
                    printer.startPrintJob(savedPrtJob.cbc, savedPrtJob.logo,savedPrtJob.txt, savedPrtJob.qrcWc, savedPrtJob.qrcCnt);
                    savedPrtJob = null;
                }
                break;

            case 282:
                Log.v("BTPlugin", "SmartHubX: MSG_TRANSIFACE_READY");
                stopTimer(283);

                // While bit 0x02 of waitSwVers is set, the print start is held back. If printer
                // init timer 412 is still running, the printer is initialised now and the timer is
                // cancelled.
                if((waitSwVers & 0x02) == 0)mWorkerHandler.sendEmptyMessage(281);
                if(isTimerRunning(412) == true)
                {
                    if(printer != null)printer.initPrinter();
                }
                stopTimer(412);
                break;

            case 283:
                Log.v("BTPlugin", "SmartHubX: MSG_TRANSIFACE_TIMEOUT");
                mWorkerHandler.sendEmptyMessage(281);
                break;

            case 412:
                Log.v("BTPlugin", "SmartHubX: MSG_TRANSIFACE_PRT_INIT_TMO");
                if(printer != null)printer.initPrinter();
                break;

            // On a new connection, the delayed retry (292) is cancelled, and a pending job follows
            // the same setup path as message 262.
            case 293:
                stopTimer(292);
                if(printer != null && savedPrtJob != null)
                {
                    if(printer instanceof SerPrtCommonIf)mWorkerHandler.sendEmptyMessage(281);
                    else
                    {
                        openTransInterfaceAccordingConfFile();
                        startTimer(283, 10000);// 10 seconds
                    }
                }
                break;

            case 292:
               // The delayed retry runs without checking the connection or savedPrtJob. Message
               // 281 then does nothing if no job is pending.
               if(printer instanceof SerPrtCommonIf == false)
               {
                   openTransInterfaceAccordingConfFile();
                   startTimer(283, 10000);// 10 seconds
               }
               else
               {
                   mWorkerHandler.sendEmptyMessage(281);
               }
               break;

            case 302:
                initServerDbgMsgCallback((CallbackContext) msg.obj);
               break;

            case 303:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)cbc.error(1);
                else getHubConfigFileContent(cbc);
                break;

            case 400:
                shxClearNvRamCallbackContext = (CallbackContext) msg.obj;
                sendClearNvRamCommand();
                break;

            case 299:
                shxForcePwrDwnCmdCallbackContext = (CallbackContext) msg.obj;
                sendForcePwrDownCmdCommand();
                break;

            case 300:
                sendCordovaResult(shxForcePwrDwnCmdCallbackContext, false,PluginResult.Status.OK,new Bundle());
                break;

            case 301:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxForcePwrDwnCmdCallbackContext, false,PluginResult.Status.ERROR,bundle);
                break;

            case 402:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxClearNvRamCallbackContext, false,PluginResult.Status.ERROR,bundle);
                break;

            case 403:
                shxFactoryResetCallbackContext = (CallbackContext) msg.obj;
                sendFactoryResetCommand();
                break;

            case 405:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxFactoryResetCallbackContext, false,PluginResult.Status.ERROR,bundle);
                break;

            case 408:
                shxTaxStartPrtOutModeCallbackContext = (CallbackContext) msg.obj;
                sendStartPrintoutModeCommand();
                break;

            case 409:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxTaxStartPrtOutModeCallbackContext,false, PluginResult.Status.ERROR,bundle);
                break;

            case 275:
                updateStatCallbackContext = (CallbackContext) msg.obj;
                break;

            case 276:
                triggerShxUpdate((CallbackContext) msg.obj);
                break;

            case 274:
                searchForDevice();
                break;

            case 777:
                setSpecDevVersRequReady(2);
                break;

            case 284:
                CallbackContext callbackContext = (CallbackContext) msg.obj;
                if(gprsInfo != null)gprsInfo.initCallback(callbackContext);
                break;

            case 285:
                navigation.startNaviGuidance((CallbackContext) msg.obj, msg.getData().getDouble("NAV_LATITUDE"), msg.getData().getDouble("NAV_LONGITUDE"));
                break;

            case 368:
                navigation.naviGuidenceResponseTmo();
                break;

            case 286:
                rooflight.setRooflightStatus((CallbackContext) msg.obj, msg.getData().getInt("ROOFLIGHT_STAT"));
                break;

            case 369:
                rooflight.setRLStatusResponseTmo();
                break;

            case 287:
                taxmtrCtrlCntCallbackContext = (CallbackContext) msg.obj;
                break;

            case 350:
                taxmtrShiftCallbackContext = (CallbackContext) msg.obj;
                break;

            case 288:
                taxmtrHistDataCallbackContext = (CallbackContext) msg.obj;
                break;

            case 268:
                taxmtrTripCallbackContext = (CallbackContext) msg.obj;
                break;

            case 267:
                taxmtrStateCallbackContext = (CallbackContext) msg.obj;
                returnActTaxState(taxmtrStateCallbackContext);
                break;

            case 289:
                setVoiceCallback((CallbackContext) msg.obj);
                break;

            case 290:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)cbc.error(0);
                else demandVoiceVolume(cbc, msg.getData().getInt("VOICE_VOLUME"));
                break;

            case 291:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)cbc.error(0);
                else demandStopVoiceCall(cbc);
                break;

            //################ pinpad #################
            case 304:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else if(gprsInfo == null || gprsInfo.getModemStatus() != SHXGprsInfo.eGprsConStat.CONNECTED)sendPinpadErrorCb(cbc,5);
                else
                {
                    data = msg.getData();
                    int amount = data.getInt("PP_AMOUNT");
                    int currency = data.getInt("PP_CURRENCY");
                    pinpad.startTransaction(cbc, amount, currency);
                }
                break;

            case 309:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else pinpad.statusCheck(cbc);
                break;

            case 306:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int receiptNumber = data.getInt("PP_RECEIPT");
                    pinpad.makeReceiptCopy(cbc, receiptNumber);
                }
                break;

            case 305:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int transRef = data.getInt("PP_TRANSREF");
                    int amount = data.getInt("PP_AMOUNT");
                    int currency = data.getInt("PP_CURRENCY");
                    pinpad.startReversal(cbc,transRef,amount,currency);
                }
                break;

            case 307:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else pinpad.makeEndOfDay(cbc);
                break;

            case 308:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int timeOut = data.getInt("PP_TIMEOUT");
                    pinpad.readMagCard(cbc, timeOut);
                }
                break;
            //################# taxameter ##############
            case 336:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ORDERED");
                    taxameter.setOrderedTrip(cbc, value);
                }
                break;

            case 351:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.startPause(cbc);
                break;

            case 352:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.stopPause(cbc);
                break;

            case 345:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    String town = data.getString("TAX_ADDR_TOWN");
                    String street = data.getString("TAX_ADDR_STREET");
                    taxameter.setEntryAddress(cbc, town, street);
                }
                break;

            case 346:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    String town = data.getString("TAX_ADDR_TOWN");
                    String street = data.getString("TAX_ADDR_STREET");
                    taxameter.setExitAddress(cbc, town, street);
                }
                break;

            case 339:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int driverId = data.getInt("TAX_DRIVERID");
                    String driverName = data.getString("TAX_NAME");
                    taxameter.startShift(cbc, driverId, driverName);
                }
                break;

            case 340:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.stopShift(cbc);
                break;

            case 338:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_PRICE");
                    taxameter.setAllInclusivePrice(cbc, value);
                }
                break;

            case 341:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_REBATE");
                    taxameter.setRebate(cbc, value);
                }
                break;

            case 342:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ADDFEE");
                    taxameter.setAddFee(cbc, value);
                }
                break;

            case 343:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_TIP");
                    taxameter.setTip(cbc, value);
                }
                break;

            case 344:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_CURRFACT");
                    taxameter.setCurrConvFact(cbc, value);
                }
                break;

            case 337:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ETS");
                    taxameter.setSwitchOnRateLevel(cbc, value);
                }
                break;

            case 348:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.resetSettings(cbc);
                break;

            case 347:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ORDER_MODUS");
                    taxameter.setOrderModus(cbc, value);
                }
                break;

            case 349:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.getCtrlCounter(cbc);
                break;

            case 353:
                if(taxameter != null)taxameter.initExecPendingActionsCb((CallbackContext) msg.obj);
                break;

            // If the licence call returns false, the caller gets error 5. The licence server comes
            // from the configuration map, with a fixed default URL when the key is missing.
            case 354:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else if(taxameter.setTaxameterLicense(cbc, getOptStringFromConfMap(configMap,"TAXAMETER.haleLicSrv","https://partner.hale.de/apis/device-portal/license-summaries/base64-encoded"))== false)cbc.error(5);
                break;

            case 355:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else if(taxameter.showTaxameterLicense(cbc, getOptStringFromConfMap(configMap,"TAXAMETER.haleLicSrv","https://partner.hale.de/apis/device-portal/license-summaries/base64-encoded")) == false)cbc.error(5);
                break;

            case 356:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    String jsonStr = data.getString("TAX_JSON_OBJ_OBJ");
                    taxameter.setHaleTms30JsonObj(cbc,jsonStr);
                }
                break;

            case 384:
                cbc = (CallbackContext) msg.obj;
                data = msg.getData();
                int destInt = data.getInt("STATION_ID");
                initRecvShxSendServerCallback(cbc, destInt);
                break;

            case 385:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)cbc.error(1);
                else
                {
                    data = msg.getData();
                    String tgm = data.getString("TELEGRAMM");
                    recvFromServerSendToShx(cbc, tgm);
                }
                break;

            case 410:
                cbc = (CallbackContext) msg.obj;
                int deviceNr = msg.getData().getInt("DEVICE");
                // The copy is only attempted when an uploaded configuration file exists. Otherwise
                // the callback is never answered.
                if(configUpload != null && configUpload.confFileExists() == true)configUpload.copyConfFile(cbc, deviceNr);
                break;

            case 386:
                sendMsgToServer(msg.getData().getString("PRT_TEXT"));
                break;

            case 411:
                simulateHubMsg(msg.getData().getString("PRT_TEXT"));
                break;

                //################# hardware test #################
            case 406:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)cbc.error(1);
                else
                {
                    data = msg.getData();
                    int deviceTag = data.getInt("DEVICE");
                    int aktion = data.getInt("AKTION");
                    int wert = data.getInt("WERT");
                    switch(deviceTag)
                    {
                        case 1:
                            hardwareTest.startHardwareTest(cbc, gprsInfo);
                            break;

                        case 2:
                            hardwareTest.startHardwareTest(cbc, taxameter);
                            break;

                        case 3:
                            hardwareTest.startHardwareTest(cbc, gpsLocation);
                            break;

                        case 4:
                            // The emergency test object is created on demand with the current
                            // emergency state and is discarded when the test stops (407 with
                            // DEVICE 4), so each run starts fresh.
                            if(emergencyHwTest == null)
                            {
                                emergencyHwTest = new EmergencyHwTest(newEmgcyState);
                            }
                            hardwareTest.startHardwareTest(cbc, emergencyHwTest);
                            break;

                        case 5:
                            hardwareTest.startHardwareTest(cbc, beepTest);
                            break;

                        case 6:
                            hardwareTest.startHardwareTest(cbc, motionSensortest, aktion, wert);
                            break;
                    }
                }
                break;

            case 407:
                cbc = (CallbackContext) msg.obj;
                if(getState() != 3)cbc.error(1);
                else
                {
                    data = msg.getData();
                    int deviceTag = data.getInt("DEVICE");
                    switch(deviceTag)
                    {
                        case 1:
                            hardwareTest.stopHardwareTest(gprsInfo);
                            break;

                        case 2:
                            hardwareTest.stopHardwareTest(taxameter);
                            break;

                        case 3:
                            hardwareTest.stopHardwareTest(gpsLocation);
                            break;

                        case 4:
                            hardwareTest.stopHardwareTest(emergencyHwTest);
                            emergencyHwTest = null;
                            break;

                        case 5:
                            hardwareTest.stopHardwareTest(beepTest);
                            break;

                        case 6:
                            // This last case has no break, which is harmless because it is the
                            // last one.
                            hardwareTest.stopHardwareTest(motionSensortest);
                    }
                }
                break;
                //############### transparent interface ############
            case 263:
                // comNr is read but not used. The interface always opens with the fixed parameters
                // given here.
                if(printer != null && printer instanceof SerPrtCommonIf == false)
                {
                    int comNr = msg.getData().getInt("PRT_COM");
                    openTransparentInterface(2,9600,0,8,1);
                }
                break;
            //###############################################
            case 310:
            case 311:
                setSpecDevVersRequReady(8);
                break;
            //############### EMERGENCY interface ###########################
            case 269:
                SetEmergencyState((CallbackContext) msg.obj, msg.getData().getInt("EMGCY_STATE"));
                break;
            case 266:
                emergencyCallbackContext = (CallbackContext) msg.obj;
                break;
            //############### file transfer interface ########################
            case 273:
                restartShxFileTrans();
                break;

            case 272:
                cbc = (CallbackContext)msg.obj;
                data = msg.getData();
                String strFileName = data.getString("FILE_PATH");
                int    fileType    = data.getInt("FILE_TYPE");
                openShxTransFile(cbc, strFileName, fileType);
                break;
            //############## peripheral #################
            case 271:
                getPeripheral((CallbackContext) msg.obj);
                break;
            //#######################################################################
            case 295:
                int startBlockNr = msg.arg1;
                prtTxtTransferLayer.recvActTxtBlkAck(startBlockNr);
                break;

            case 296:
                prtTxtTransferLayer.sendNextTxtBlock();
                break;

            case 297:
                int blockNrNack = msg.arg1;
                prtTxtTransferLayer.recvActTxtBlkNak(blockNrNack);
                break;

            case 298:
                prtTxtTransferLayer.repeatActTxtBlock();
                break;

            // The configuration file has been written, so it is parsed and the device is set up
            // from it. In configuration mode, printer and taxameter are first cleared so that
            // initDeviceFromConfFile builds them anew.
            case 277:
                String strConfTxtPath = configUpload.getConfFileName();
                Log.d("BTPlugin", "ConfFileWritten: " + strConfTxtPath);
                parseConfFile(strConfTxtPath);
                double confVers = getConfFileVersion();
                if (configMode == false)
                {
                    initDeviceFromConfFile(confVers);
                    setSpecDevVersRequReady(1);
                    int anz = getOptIntFromConfMap(configMap, "SIMDATA.simDataCount", 1);
                    // Number of SIM configurations from the configuration map, 1 when the key is
                    // missing. gprsInfo is used without a null check here.
                    gprsInfo.setSimCardConfig(anz);
                    // A non-zero waitSwVers means version requests are still pending. Timer 280
                    // forces completion after 10 s (10000 ms).
                    if(waitSwVers != 0)startTimer(280,10000);
                    IniFileWriter iniFileWriter = new IniFileWriter(applContext, strConfTxtPath, crypto);
                    // The path of the rewritten file is kept so that timer 280 can transfer it to
                    // the hub afterwards.
                    localNewConfigFile = iniFileWriter.getResultFilePath();
                }
                else
                {
                    printer = null;
                    taxameter = null;

                    initDeviceFromConfFile(confVers);
                    setSpecDevVersRequReady(1);
                    if(waitSwVers != 0)startTimer(280,10000);
                }
                break;

            case 278:
               configUpload.uploadMsgTimeout("TIMEOUT");
               break;

            case 280:
                setSpecDevVersRequReady(255);
                // The rewritten configuration is sent only after the version wait ends. A null
                // callback means no Cordova caller is answered.
                if(localNewConfigFile != null)openShxTransFile(null, localNewConfigFile, 0);
                break;

            case 279:
                bundle = msg.getData();
                // UNKNOWN is used when the error bundle has no ERROR_MSG.
                String errMsg = bundle.getString("ERROR_MSG", "UNKNOWN");
                sendServerDebugMsg("INI-FILE UPLOAD FAILED: " + errMsg);

                setSpecDevVersRequReady(255);
                break;

            default:
                break;
        }


        // Delegation runs after the local handling, so the base class and the components see any
        // fields set above. This includes printer and taxameter set to null in configuration mode,
        // which then skips their handlers.
        super.handleMessageCallback(msg);

        if(printer != null)printer.handleMessageCallback(msg);
        if(taxameter != null)taxameter.handleMessageCallback(msg);
    }
}
