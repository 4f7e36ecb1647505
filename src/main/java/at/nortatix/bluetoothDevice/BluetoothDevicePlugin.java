/*
 * Connects a Cordova web app to several Bluetooth and serial devices: a hub (shx), a serial
 * printer, a Pritavel taxameter and a TstMini. JS calls arrive at execute, which turns the action
 * string into an eAction and hands the arguments and callback to a small method. That method picks
 * whichever device object exists, often in a fixed order, and either forwards the call or sends an
 * error. Device objects are created only by the openConnection action and then kept, so every
 * other action depends on an earlier connect. Local broadcasts can suspend or restart the printer
 * or hub connection, and Bundle results are turned into JSON strings before they go back to JS.
 */
package at.nortatix.bluetoothDevice;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.norvatix.utils.FahrerappUtils;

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
 * Cordova entry point for the Bluetooth and serial devices. It holds at most one instance each of
 * the hub (shx), the serial printer (sppPrt), Pritavel and TstMini, and routes each JS action to
 * whichever of them exists.
 */
public class BluetoothDevicePlugin extends CordovaPlugin {
    /**
     * Tag for every log line this class writes, so filtering on it shows all of the plugin's
     * traffic.
     */
    public static final String TAG="BTPlugin";

    /**
     * Current hub driver, one of six concrete classes chosen in devConnectToDevice by device type
     * and by whether the MAC is a valid Bluetooth address. It is assigned only while null, and no
     * code in this class sets it back to null, so the first hub connected stays in place for the
     * life of this plugin object.
     */
    private smartHubX shx = null;
    /**
     * Serial printer driver, created for the three printer device types and, like shx, set once
     * and kept. When a printer and a hub both exist, the order between them differs per action:
     * printing and card reading prefer the hub, while reconnect, suspend and the power check
     * prefer the printer.
     */
    private SppPrtInterface sppPrt = null;
    /**
     * Pritavel and TstMini drivers are created without an openConnection call and are not released
     * in onDestroy. They take part only in the actions that name them explicitly below.
     */
    private Pritavel pritavel = null;
    private TstMini tstmini = null;

    /**
     * Callback registered by INIT_SEND_SRV_DEBUGMSG. It is kept here so that a hub or TstMini
     * connected after that registration still receives it in devConnectToDevice. Each new
     * registration replaces it.
     */
    CallbackContext serverDebugMsgCbCtx;


    /**
     * Listener for the local suspend and restart broadcasts. It is non-null from its registration
     * in initialize until onDestroy clears it, which lets initialize skip a second registration.
     */
    BroadcastReceiver broadcastReceiver;


    /**
     * Each constant's name is the action string the JS side passes to execute, matched exactly by
     * valueOf, so renaming a constant breaks the JS caller. Constants without a case in execute,
     * such as the ML_ and PP_ groups, fall to its default branch.
     */
    public enum eAction {
        INIT,
        openConnection,
        printText,
        reConnect,
        setLogo,
        initCardReader,
        crStartMagCardRead,
        crStopMagCardRead,
        printerStatusRequest,
        checkPower,
        GETCONSTATE,
        INITTAXSTATUS,
        INITVOICESTATECB,
        INITTAXTRIPDATA,
        INITTAXHISTDATA,
        INITTAXSHIFTDATA,
        INITTAXCTRLCNTDATA,
        INITEMERGENCYSTATUS,
        INIT_GPRS_INFO_CB,
        INITPERIPHDATACB,

        SETHUBEMERGENCYSTATE,

        HUBPOWERDOWN,
        HUBFORCEPWRDWN,

        HUBCLEARNVRAM,
        HUBFACTORYRESET,
        
        HUBSIMULATEMSG,
        HUBSENDTGMTOSERVER,

        FT_INIT_UPDATE_STATUS_CB,
        FT_START_TRANSFER,
        FT_TRIGGER_UPDATE,

        SHXPP_START_TRANSACTION,
        SHXPP_START_REVERSAL,
        SHXPP_MAKE_RECEIPT_COPY,
        SHXPP_MAKE_END_OF_DAY,
        SHXPP_READ_MAG_CARD,
        SHXPP_STATUS_CHECK,

        TAXMTR_SET_ORDER_FEE_FLAG,
        TAXMTR_SET_ETS,
        TAXMTR_SET_ALLINCLUSIVE,
        TAXMTR_START_SHIFT,
        TAXMTR_STOP_SHIFT,
        TAXMTR_SET_DISCOUNT,
        TAXMTR_SET_ADDFEE,
        TAXMTR_SET_TIP,
        TAXMTR_SET_CURRCONVFACT,
        TAXMTR_SET_ENTRYADDRESS,
        TAXMTR_SET_EXITADDRESS,
        TAXMTR_SET_ORDERMODUS,
        TAXMTR_RESET_SETTINGS,
        TAXMTR_GET_CTRLCNT,
        TAXMTR_START_PRTOUT_MODE,
        TAXMTR_START_PAUSE,
        TAXMTR_STOP_PAUSE,
        TAXMTR_INIT_EXEC_PENDING_ACT,

        TAXMTR_SET_LICENSE,
        TAXMTR_SHOW_LICENSE,

        TAXMTR_SET_TMS30_JSON_OBJ,

        ML_INIT_INTERFACE,
        ML_DEVINFO_INIT_CB,
        ML_CERTIFIC_INIT_CB,
        ML_CONNINFO_INIT_CB,
        ML_DISPLINFO_INIT_CB,
        ML_EVENTINFO_INIT_CB,
        ML_DEVSTATUS_INIT_CB,
        ML_KEYEVENT_INIT_CB,
        ML_NOTIFICATION_INIT_CB,
        ML_CONTEXTINFO_INIT_CB,

        ML_COMMONAPI_GETAPILEVEL,
        ML_DEVINFO_GETVERSION,
        ML_DEVINFO_CLIENTINFO,
        ML_DEVINFO_GETVIRTKEYBOARD,
        ML_CERTINFO_CERTSTATUS,
        ML_CERTINFO_CERTENTITIES,
        ML_CONNINFO_ISSESSIONESTABLISHED,
        ML_CONNINFO_GETAUDIOCONNECTIONS,
        ML_CONNINFO_GETREMOTEDISPLAYCON,
        ML_DISPLINFO_DISPLAYCONF,
        ML_DISPLINFO_GETCLIENTPIXELFMT,
        ML_EVENTINFO_GETEVENTCONFIG,
        ML_EVENTINFO_GETEVENTMAPPING,
        ML_DEVSTATUS_ISINDRIVEMODE,
        ML_DEVSTATUS_ISINNIGHTMODE,
        ML_DEVSTATUS_ISMICROPHONEON,
        ML_DEVSTATUS_SETMICROPHONEOPEN,
        ML_GPSSERVICE_AVAILABLE,
        ML_GPSSERVICE_INITCB,
        ML_CONTEXTINFO_SETAUDIOINFO,
        ML_SET_APP_TO_FOREGROUND,
        ML_RESET_APP_TO_FOREGROUND,

        PP_OPEN_CONNECTION,
        PP_GET_CONNECT_STATUS,
        PP_GET_TERMINAL_INFO,
        PP_GET_TERMINAL_TIME,
        PP_SET_TERMINAL_TIME,
        PP_START_TRANSACTION,
        PP_START_REVERSAL,
        PP_START_CLEARING,
        PP_MAKE_RECEIPT_COPY,
        PP_CHECK_LAST_TRANSACTION,
        PP_GET_TERMINAL_ID,
        PP_MAKE_READ_MAGCARD,

        NAVI_START_GUIDANCE,
        ROOFLIGHT_ON_OFF,

        VOICE_SET_VOLUME,
        VOICE_STOP_CALL,

        INIT_RECVSHX_SENDSRV_CB,
        TGM_RECVSRV_SENDSHX,

        INIT_SEND_SRV_DEBUGMSG,

        GET_HUB_CONFIGFILE,

        KONFIG_TEST_START,
        KONFIG_TEST_STOP,

        UPLOAD_KONFIG_FILE
    }

    /**
     * Device codes arrive from JS as integers and are compared against ordinal(), so the
     * declaration order is the contract: INVA is 0, PRINTER_DPT200_USBT 1, SMARTHUBX 2,
     * FMS_HUB_MSC 7, PRITAVEL_TAXMETER 9, SMARTHUBX2 10 and TST_MINI 12. Inserting or reordering a
     * constant shifts every later code. The pinpad and SOFTPOS codes have no branch in
     * devConnectToDevice.
     */
    public enum eDevType {
        INVA,
        PRINTER_DPT200_USBT,
        SMARTHUBX,
        PINPAD_IMP322,
        PRINTER_DPT200_ABT,
        PINPAD_MIURA_M010,
        PRINTER_SRP350_PLUS,
        FMS_HUB_MSC,
        PINPAD_VERIFONE_E355,
        PRITAVEL_TAXMETER,
        SMARTHUBX2,
        SOFTPOS,
        TST_MINI
    }

    /**
     * Runs when Cordova creates the plugin, before any execute call. It first quits HandlerThreads
     * named SPP-Dev-Worker-Thread that are still alive in the process, then registers the local
     * broadcast receiver once.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG,"initialize()");
       
        // stop ALL running 'SPP-Dev-Worker-Thread's
        Thread[] threadArray = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        // Every live thread in the process is checked by name, and only HandlerThreads qualify,
        // because quit() exists only on that class. quit() stops the thread's looper without
        // handling messages still queued, so work left on such a thread is dropped.
        for (Thread t : threadArray) {
            if( t.getName().contains( "SPP-Dev-Worker-Thread" ) && t instanceof HandlerThread ) {
                // A failure to stop one thread is logged, and the scan goes on to the remaining
                // threads.
                try {
                    Log.e(TAG, "SPP Device Worker Thread is still running! Stop it now!");
                    ((HandlerThread)t).quit();
                } catch (Exception e ) {
                    Log.e(TAG, "Stop running SPP device worker threads: "+e);
                }
            }
         }      

        // Skips a second registration if initialize runs again on this object. onDestroy clears
        // the field so that a later initialize registers anew.
        if( broadcastReceiver == null ) {
            broadcastReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context c, Intent i) {
                    String action = i.getAction();
                    // The intent filter admits only the two action names added below, so these two
                    // branches cover every intent that reaches the receiver.
                    if( action.equals("btdev_suspend_connect") ) {
                        devSuspendConnect();
                    }
                    else if( action.equals("btdev_restart_connect")) {
                        devRestartConnect();
                    }
                }
            };

            // register broadcast receiver
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("btdev_suspend_connect");
            intentFilter.addAction("btdev_restart_connect");

            // LocalBroadcastManager delivers only broadcasts sent inside this app process, and it
            // delivers them on the main thread.
            LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver( broadcastReceiver, intentFilter);
        }
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        // The action string must equal an eAction constant name exactly, case included. valueOf
        // throws IllegalArgumentException for any other string, and that exception leaves execute
        // before the log line and the switch.
        eAction ea = eAction.valueOf(action);
        Log.d(TAG,"ACTION = "+action);

        switch(ea)
        {
            case INIT:
                // INIT answers at once with the plain string INIT and without keepCallback, so the
                // JS callback fires once. It touches no device.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,"INIT"));
            break;

            // generic Printer interface (SPP and SHX)
            case printText:         prtPrintText( ea, data, callbackContext ); break;
            case printerStatusRequest: prtStatusRequest( ea, data, callbackContext ); break;
            case initCardReader:    prtInitCardReader( ea, data, callbackContext ); break;
            case crStartMagCardRead: prtStartMagCardRead( ea, data, callbackContext ); break;
            case crStopMagCardRead:  prtStopMagCardRead( ea, data, callbackContext ); break;
            case setLogo:            prtSetLogo( ea, data, callbackContext ); break;
            case checkPower:         prtCheckAccuCharge( ea, data, callbackContext ); break;

            // openConnection is the only action that creates device objects. Every action after it
            // works on whatever it has created so far.
            case openConnection:    devConnectToDevice(ea, data, callbackContext); break;
            case reConnect:         devReconnectToDevice( ea, data, callbackContext ); break;
            case GETCONSTATE:       devGetConnectState(ea, data, callbackContext); break;
            case INITPERIPHDATACB: devGetPeriphData( ea, data, callbackContext ); break;

            case INITTAXSTATUS:
                // Precedence is Pritavel, then TstMini, then the hub. The hub path is skipped while
                // the hub is in config mode.
                if( pritavel != null )
                    pritavel.initTaxmtrStateCallback(callbackContext); 
                else {
                    // TstMini is asked only when no Pritavel exists, even if both have been
                    // connected.
                    if (tstmini != null )
                        tstmini.initTaxmtrStateCallback(callbackContext); 
                    else
                        shxInitTaxmeterStateCb(ea, data, callbackContext);  
                }
                 break;
            // Uses the same precedence and the same hub config-mode rule as INITTAXSTATUS, applied
            // to the trip data callback.
            case INITTAXTRIPDATA:
                if( pritavel != null )
                    pritavel.initTaxmtrTripDataCallback(callbackContext); 
                else {
                    if (tstmini != null )
                        tstmini.initTripDataCallback(callbackContext); 
                    else
                        shxInitTaxmeterTripDataCb(ea, data, callbackContext);  
                }
                break;
            case INITTAXHISTDATA:
                // When a Pritavel exists, this is a no-op and the callback is never answered.
                if( pritavel != null )
                    pritavel = pritavel;
                else 
                    shxInitTaxmeterHistDataCb(ea, data, callbackContext);  
                break;
            case INITTAXSHIFTDATA:
                if( pritavel != null )
                    pritavel = pritavel;
                else 
                    shxInitTaxmeterShiftDataCb(ea, data, callbackContext);  
                 break;
            case INITTAXCTRLCNTDATA: 
                if( pritavel != null )
                    pritavel = pritavel;
                else 
                    shxInitTaxmeterCtrlCntDataCb(ea, data, callbackContext);  
                break;

            // The pending-action callback, the license calls and the emergency and GPRS callbacks
            // below go to the hub path only, except where the handler itself falls back to
            // TstMini.
            case TAXMTR_INIT_EXEC_PENDING_ACT: shxInitTaxExecPendingActionsCbb(ea, data, callbackContext); break;
            case TAXMTR_SET_LICENSE: shxTaxmtrSetLicense(ea, data, callbackContext); break;
            case TAXMTR_SHOW_LICENSE: shxTaxmtrShowLicense(ea, data, callbackContext); break;
 
            case INITEMERGENCYSTATUS: shxInitEmergencyStateCb(ea, data, callbackContext); break;
            case INIT_GPRS_INFO_CB: shxInitGprsInfoCb(ea, data, callbackContext); break;

            case SETHUBEMERGENCYSTATE: shxSetEmergencyState(ea, data, callbackContext); break;

            // In config mode the hub gets the forced power-down instead of the sleep command.
            // Without a hub, the sleep path runs and answers ERRNR 1.
            case HUBPOWERDOWN: 
                if( shx != null && shx.getConfigMode())
                    shxSendForcePwrDownCmd(ea, data, callbackContext);
                else
                    shxSendSleepCmd(ea, data, callbackContext);
            break;
            // Sends the forced power-down whether or not the hub is in config mode.
            case HUBFORCEPWRDWN:  shxSendForcePwrDownCmd(ea, data, callbackContext); break;

            case HUBCLEARNVRAM: shxClearNvRam(ea, data, callbackContext); break;
            case HUBFACTORYRESET: shxFactoryReset(ea, data, callbackContext); break;

            case HUBSIMULATEMSG: shxSimulateHubMsg(ea, data, callbackContext); break;
            case HUBSENDTGMTOSERVER: shxSendTgmToServer(ea, data, callbackContext); break;

            case NAVI_START_GUIDANCE: shxStartNaviGuidance(ea, data, callbackContext); break;

            case ROOFLIGHT_ON_OFF: shxSetRooflightStatus(ea, data, callbackContext); break;

            case FT_START_TRANSFER: shxStartFileTransfer(ea, data, callbackContext); break;
            case FT_INIT_UPDATE_STATUS_CB: shxInitUpdateStatusCb(ea, data, callbackContext); break;
            case FT_TRIGGER_UPDATE: shxTriggerUpdate(ea, data, callbackContext); break;

            case TAXMTR_SET_ORDER_FEE_FLAG:   shxTaxmtrSetOrderFeeFlag(ea, data, callbackContext); break;
            case TAXMTR_SET_ETS:              shxTaxmtrSetEts(ea, data, callbackContext);    break;
            case TAXMTR_SET_ALLINCLUSIVE:     shxTaxmtrSetAllinclusive(ea, data, callbackContext); break;

            case TAXMTR_START_SHIFT:          shxTaxmtrStartShift(ea, data, callbackContext); break;
            case TAXMTR_STOP_SHIFT:           shxTaxmtrStopShift(ea, data, callbackContext); break;

            case TAXMTR_SET_DISCOUNT:         shxTaxmtrSetRebate(ea, data, callbackContext); break;  
            case TAXMTR_SET_ADDFEE:           shxTaxmtrSetAddFee(ea, data, callbackContext); break;  
            case TAXMTR_SET_TIP:              shxTaxmtrSetTip(ea, data, callbackContext); break;

            case TAXMTR_SET_CURRCONVFACT:     shxTaxmtrSetCurrConvFact(ea, data, callbackContext);    break;

            case TAXMTR_SET_ENTRYADDRESS:     shxTaxmtrSetEntryAddress(ea, data, callbackContext);    break;
            case TAXMTR_SET_EXITADDRESS:      shxTaxmtrSetExitAddress(ea, data, callbackContext);    break;

            case TAXMTR_SET_ORDERMODUS:       shxTaxmtrSetOrderModus(ea, data, callbackContext);    break;

            case TAXMTR_SET_TMS30_JSON_OBJ:   shxTaxmtrSetTms30JsonObj(ea, data, callbackContext);    break;


            case TAXMTR_RESET_SETTINGS:       shxTaxmtrResetSettings(ea, data, callbackContext); break;
            case TAXMTR_GET_CTRLCNT:          shxTaxmtrGetCtrlCnt(ea, data, callbackContext); break;

            case TAXMTR_START_PRTOUT_MODE:    shxTaxmtrStartPrtOutMode(ea, data, callbackContext); break;
            case TAXMTR_START_PAUSE:          shxTaxmtrStartPause(ea, data, callbackContext); break;
            case TAXMTR_STOP_PAUSE:           shxTaxmtrStopPause(ea, data, callbackContext); break;

            case SHXPP_START_TRANSACTION:     shxPPStartTransaction(ea, data, callbackContext); break;
            case SHXPP_START_REVERSAL:        shxPPStartReversal(ea, data, callbackContext); break;        
            case SHXPP_MAKE_RECEIPT_COPY:     shxPPMakeReceiptCopy(ea, data, callbackContext); break;
            case SHXPP_MAKE_END_OF_DAY:       shxPPMakeEndOfDay(ea, data, callbackContext); break;
            case SHXPP_READ_MAG_CARD:         shxPPReadMagCard(ea, data, callbackContext); break;
            case SHXPP_STATUS_CHECK:          shxPPStatusCheck(ea, data, callbackContext); break;

            case VOICE_SET_VOLUME:            shxSetVoiceVolume(ea, data, callbackContext);break;
            case VOICE_STOP_CALL:             shxStopVoiceCall(ea, data, callbackContext); break;

            case INITVOICESTATECB:            shxInitVoiceStateCb(ea, data, callbackContext); break;

            case INIT_RECVSHX_SENDSRV_CB:     shxInitRecvShxSendSrvCb(ea, data, callbackContext); break;
            case TGM_RECVSRV_SENDSHX:         shxRecvSrvSendShx(ea, data, callbackContext); break;

            case INIT_SEND_SRV_DEBUGMSG:      initServerDebugMessage(ea, data, callbackContext); break;

            case GET_HUB_CONFIGFILE:          getHubConfigFile(ea, data, callbackContext); break;

            case KONFIG_TEST_START:           startKonfigTest(ea, data, callbackContext); break;
            case KONFIG_TEST_STOP:            stopKonfigTest(ea, data, callbackContext); break;

            case UPLOAD_KONFIG_FILE:          uploadKonfigFile(ea, data, callbackContext); break;

            // Reached for eAction constants that have no case here. Returning false tells Cordova
            // the action was not handled, and Cordova reports that to the JS error callback.
            default:
                Log.e(TAG,"unknown action");
                return false;
        }
        // true means only that the action was dispatched. Any result comes later through
        // callbackContext, and several handlers send none when no matching device exists.
        return true;
    }

    /**
     * Copies each non-null Bundle entry into a new JSONObject under the same key. Booleans become
     * 1 or 0, so JS receives numbers, while other values go in as they are. For example, {ok=true,
     * nr=5, txt=null} becomes {"ok":1,"nr":5}, because null entries are dropped rather than
     * written as JSON null.
     */
    JSONObject bundle2JsonObj( Bundle b ) throws JSONException {
        Set<String> keyset = b.keySet();

        JSONObject jsonObj = new JSONObject();
        Object X;
        for( String key : keyset ) {
            // The keys come from keySet, so a null here means a key stored with a null value, not
            // a missing key.
            X = b.get(key);
            if( X != null ) {
                Log.d( TAG, "jsonObjAddBundle "+key+" type: "+X.getClass().toString());

                if( X instanceof Boolean ) {
                    if((Boolean)X==true )
                        jsonObj.put(key,1);
                    else
                        jsonObj.put(key,0);
                } else {
                    // Any value that is not a Boolean goes to JSONObject.put(String, Object),
                    // which throws JSONException for values it cannot store, such as a non-finite
                    // Double. The exception ends the whole conversion.
                    jsonObj.put(key,X);
                }
            }
        }
        return jsonObj;
    }

    /**
     * Sends several Bundles as one JSON array string in array order, skipping null slots; an input
     * of [b0, null, b2] yields a two-element array. multiCB becomes keepCallback, so true keeps
     * the JS callback open for later results and false closes it. A JSONException from any element
     * stops the whole send and is only logged, so JS gets no answer.
     */
    private void sendCordovaResult( CallbackContext callbackContext,  boolean multiCB, PluginResult.Status state, Bundle json[]) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < json.length; i++) {
                if( json[i] ==null ) continue;

                JSONObject itemObj = bundle2JsonObj(json[i]);
                jsonArray.put(itemObj);
            }

            // The payload is the array's string form, so JS receives text that it must parse, not
            // a structured value.
            PluginResult pluginResult = new PluginResult(state, jsonArray.toString() );
            pluginResult.setKeepCallback(multiCB);
            // A null callbackContext is allowed; the result is built and then not sent.
            if( callbackContext != null )
             callbackContext.sendPluginResult(pluginResult);
        } catch( JSONException je ) {
            Log.e( TAG, "sendCordovaResult() failed",je );
        }
    }

    /**
     * Single-Bundle form, with the same conversion and keepCallback handling. The payload is one
     * JSON object string, such as {"ERRNR":1} for the common error case.
     */
    private void sendCordovaResult( CallbackContext callbackContext,  boolean multiCB, PluginResult.Status state, Bundle data) {
       JSONObject jsonObj;
        try {
            jsonObj = bundle2JsonObj(data);
            PluginResult pluginResult = new PluginResult(state, jsonObj.toString() );
            pluginResult.setKeepCallback(multiCB);
            if( callbackContext != null )
             callbackContext.sendPluginResult(pluginResult);
        } catch( JSONException je ) {
            Log.e( TAG, "sendCordovaResult() failed", je );
        }
    }

    /**
     * Reads one settings object from args[0], creates at most one driver for the requested device
     * code and starts its connection. The required keys are name, mac, device and reenableTmo; pin
     * defaults to 0, config to off and crypto to null. Parsing stops at the first missing required
     * key, but the method goes on: a missing device keeps code 0 (INVA), which matches no branch,
     * while a missing reenableTmo leaves the device set and creates it with a timeout of 0 and the
     * defaults.
     */
    private void devConnectToDevice(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        String label = "";
        int device = 0;
        String mac = "";
        int pinpad = 0;
        boolean hub_config_mode = false;
        String crypto = null;

        int reenableTmo = 0;

        try {
            JSONObject tmp = args.getJSONObject(0);
            label = tmp.getString("name");
            pinpad = tmp.optInt("pin", 0);
            mac = tmp.getString("mac");
            // checkBluetoothAddress accepts only upper-case hex such as AA:BB:CC:DD:EE:FF. Without
            // this step, lower-case input from JS would fall to the non-MAC branches below.
            mac = mac.toUpperCase();
            device = tmp.getInt("device");
            reenableTmo = tmp.getInt("reenableTmo");

            // Any non-zero config value turns hub config mode on; 2 counts the same as 1.
            hub_config_mode = (tmp.optInt("config", 0) == 0) ? false : true;
            crypto = tmp.optString("crypto",null);

        } catch( JSONException je ) {
            Log.e(TAG,"devConnectToDevice() failed",je);
        }

        // A valid MAC selects the SppPrtIfBattPwr variant; anything else selects the plain
        // SppPrtInterface, with the string passed through unchanged. Each printer and hub type
        // below repeats this pattern.
        if( device == eDevType.PRINTER_DPT200_USBT.ordinal() ) {
            // If a printer already exists, the request is not applied: the new callbackContext
            // gets no answer, and only a debug message goes to the server. This holds even when
            // the existing printer is a different model from the one requested now.
            if( sppPrt == null ) {
                if( BluetoothAdapter.checkBluetoothAddress(mac) )
                    sppPrt = new SppPrtIfBattPwr(cordova.getActivity().getApplicationContext(), callbackContext, label, pinpad, mac, SerialPrinter.ePrtType.FMS_DPT200_USBT, reenableTmo );
                else
                    sppPrt = new SppPrtInterface(cordova.getActivity().getApplicationContext(), callbackContext, label, pinpad, mac, SerialPrinter.ePrtType.FMS_DPT200_USBT, reenableTmo );

                // openConnection runs only for a newly created driver, whose constructor received
                // this request's callback. The repeated-request branch never swaps that callback.
                sppPrt.openConnection();
            }
            else
                FahrerappUtils.sendDebugMsgToServer("BT-Plugin: Repeated connect request: PRINTER_DPT200_USBT");
        }

        if( device == eDevType.PRINTER_DPT200_ABT.ordinal() ) {
            if( sppPrt == null ){
                if( BluetoothAdapter.checkBluetoothAddress(mac) )
                    sppPrt = new SppPrtIfBattPwr(cordova.getActivity().getApplicationContext(), callbackContext, label, pinpad, mac, SerialPrinter.ePrtType.FMS_DPT200_ABT, reenableTmo );
                else
                    sppPrt = new SppPrtInterface(cordova.getActivity().getApplicationContext(), callbackContext, label, pinpad, mac, SerialPrinter.ePrtType.FMS_DPT200_ABT, reenableTmo );

                sppPrt.openConnection();
            }
            else
                FahrerappUtils.sendDebugMsgToServer("BT-Plugin: Repeated connect request: PRINTER_DPT200_ABT");
        }

        if( device == eDevType.PRINTER_SRP350_PLUS.ordinal() ){
            if( sppPrt == null ){
                if( BluetoothAdapter.checkBluetoothAddress(mac) )
                    sppPrt = new SppPrtIfBattPwr(cordova.getActivity().getApplicationContext(), callbackContext, label, pinpad, mac, SerialPrinter.ePrtType.BIX_SRP350_PLUS, reenableTmo );
                else
                    sppPrt = new SppPrtInterface(cordova.getActivity().getApplicationContext(), callbackContext, label, pinpad, mac, SerialPrinter.ePrtType.BIX_SRP350_PLUS, reenableTmo );
                sppPrt.openConnection();
            }
            else
                FahrerappUtils.sendDebugMsgToServer("BT-Plugin: Repeated connect request: PRINTER_SRP350_PLUS");

        }

        // All three hub types share the single shx slot, so a SMARTHUBX, SMARTHUBX2 or FMS_HUB_MSC
        // request is ignored once any hub exists. Only the two smartHubX families receive the
        // crypto setting.
        if( device == eDevType.SMARTHUBX.ordinal() ){
            if( shx == null ){
                if( BluetoothAdapter.checkBluetoothAddress(mac) )
                    shx = new smartHubX_MAC_Known(cordova, callbackContext, label, pinpad, mac, reenableTmo, hub_config_mode, crypto );
                else
                    shx = new smartHubX(cordova, callbackContext, label, pinpad, mac, reenableTmo, hub_config_mode, crypto );
                shx.openConnection();
            }
            else
                FahrerappUtils.sendDebugMsgToServer("BT-Plugin: Repeated connect request: SMARTHUBX");
        }

       if( device == eDevType.SMARTHUBX2.ordinal() ){
            if( shx == null ){
                if( BluetoothAdapter.checkBluetoothAddress(mac) )
                    shx = new smartHubX2_MAC_Known(cordova, callbackContext, label, pinpad, mac, reenableTmo, hub_config_mode, crypto );
                else
                    shx = new smartHubX2(cordova, callbackContext, label, pinpad, mac, reenableTmo, hub_config_mode, crypto );

                shx.openConnection();
            }
            else
                FahrerappUtils.sendDebugMsgToServer("BT-Plugin: Repeated connect request: SMARTHUBX2");
        }

        // The FMS hub classes take no crypto argument, so a crypto value sent for this device type
        // is not used.
        if( device == eDevType.FMS_HUB_MSC.ordinal() ){
            if( shx == null ){
                if( BluetoothAdapter.checkBluetoothAddress(mac) )
                    shx = new fmsHubMsc_MAC_Known(cordova, callbackContext, label, pinpad, mac, reenableTmo, hub_config_mode );
                else
                    shx = new fmsHubMsc(cordova, callbackContext, label, pinpad, mac, reenableTmo, hub_config_mode  );

                shx.openConnection();
           }
           else
               FahrerappUtils.sendDebugMsgToServer("BT-Plugin: Repeated connect request: FMS_HUB_MSC");
        }

        // Pritavel and TstMini are not given openConnection here, and a repeated request for them is
        // ignored silently.
        if( device == eDevType.PRITAVEL_TAXMETER.ordinal() && pritavel == null )
            pritavel = new Pritavel( cordova, callbackContext, label, pinpad, mac, reenableTmo );

        // TstMini receives hub_config_mode, while Pritavel does not.
        if( device == eDevType.TST_MINI.ordinal() && tstmini == null )
           tstmini = new TstMini(cordova, callbackContext, label, pinpad, mac, reenableTmo, hub_config_mode );

        // The stored debug callback is handed over again after every connect request, repeated
        // ones included. This makes the order of INIT_SEND_SRV_DEBUGMSG and openConnection
        // irrelevant. In this class, the printer and Pritavel never receive it.
        if( shx != null && serverDebugMsgCbCtx != null ) 
            shx.initServerDebugMessage(serverDebugMsgCbCtx);

        if( tstmini != null && serverDebugMsgCbCtx != null ) 
            tstmini.initServerDebugMessage(serverDebugMsgCbCtx);

    }

    /**
     * Reconnects the printer if one exists, otherwise the hub; Pritavel and TstMini are not
     * reconnected. This method sends nothing on callbackContext.
     */
    private void devReconnectToDevice(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( sppPrt !=null )
            sppPrt.reconnect();
        else
            if( shx != null )
                shx.reconnect();            
    }

    /**
     * Unlike reconnect, this asks both the printer and the hub when both exist, each with the same
     * callback, so JS may receive two state results. With neither present, no answer is sent.
     */
    private void devGetConnectState(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( sppPrt !=null )
            sppPrt.getConnectionState(callbackContext);

        if( shx != null) {
            shx.getConnectionState(callbackContext); 
        }
    }

    private void devGetPeriphData(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        // type defaults to 0 when it is absent, and a failed read of args[0] is only logged.
        // Either case takes the path for types other than TST_MINI.
        int device = 0;
        try {
            JSONObject tmp = args.getJSONObject(0);
            device = tmp.optInt("type", 0 ); 
        } catch (Exception e) {
            Log.e(TAG, "devGetPeriphData"+e);
        }

        // A "type" other than TST_MINI uses printer, then hub, then Pritavel. An error with ERRNR 1
        // is sent only when no device exists at all.
        if( device != BluetoothDevicePlugin.eDevType.TST_MINI.ordinal() ) {
            SppDevice dci = null;

            // The printer wins over the hub, so only one of them is registered on this path.
            if( sppPrt != null )
                dci = sppPrt;
            else
                if( shx != null )
                    dci = shx;
                else
                    if( pritavel != null || tstmini != null ) {
                        // Pritavel device or tstmini -> to this device driver NO Params from app!
                    }
                    else {
                        // ERRNR 1 goes out as a JSON object string with keepCallback off.
                        Bundle data = new Bundle();
                        data.putInt("ERRNR",1);
                        sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
                    }

            // If Pritavel exists alongside a printer or hub, both of them register on the same
            // callback.
            if( dci != null )  dci.initPeriphDataCb(callbackContext);

            // Pritavel registers whatever the printer and hub outcome, so a lone Pritavel gets the
            // callback and no error is sent. For a TST_MINI request with no TstMini present, the
            // branch below does nothing, and the callback stays unanswered.
            if( pritavel != null ) pritavel.initPeriphDataCb(callbackContext);
        }
        else if( tstmini != null ) tstmini.initPeriphDataCb(callbackContext);
    }

    /**
     * Called from the local broadcast receiver, not from JS. When a printer and a hub both exist,
     * only the printer is suspended; Pritavel and TstMini are untouched.
     */
    private void devSuspendConnect()
    {
        if( sppPrt !=null )
            sppPrt.suspendConnect();
        else {
            if( shx != null )
                shx.suspendConnect();
        }
    }

    /**
     * Restarting uses reconnect with the same printer-before-hub order as devSuspendConnect. The
     * fields never change in between, so the device restarted is the one that was suspended.
     */
    private void devRestartConnect()
    {
        if( sppPrt !=null )
            sppPrt.reconnect();
        else {
            if( shx != null )
                shx.reconnect();    
        }
    }

    /**
     * Does nothing without a hub, and TstMini is not asked here, although it takes the update
     * status callback and file transfers.
     */
    private void shxTriggerUpdate(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.triggerUpdate(callbackContext);
    }

    /**
     * The hub takes precedence, and TstMini registers only when no hub exists. With neither, the
     * callback is never answered.
     */
    private void shxInitUpdateStatusCb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.initUpdateStatusCb(callbackContext);
        else
            if( tstmini != null )
                tstmini.initUpdateStatusCb(callbackContext);
    }

    /**
     * path and type are both required. A missing key or a missing args[0] is only logged, and no
     * answer reaches JS.
     */
    private void shxStartFileTransfer(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        String Path = "";
        int Type = 0;
        try {
            JSONObject tmp = args.getJSONObject(0);
            Path = tmp.getString("path");
            Type = tmp.getInt("type");
            if( shx !=null )
                shx.startFileTransfer(callbackContext,Path,Type );
            else
                if( tstmini != null )
                    tstmini.startFileTransfer(callbackContext,Path,Type );
        } catch( JSONException je ) {
            Log.e(TAG,"PrintTextNew() failed",je);
        }
    }

    private void shxGetPeripheral(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.getHubPeripheral(callbackContext);
    }

    /**
     * Shows the shape shared by the hub command handlers below: forward to the hub with the
     * caller's callback, or, when no hub exists, send one ERROR object {"ERRNR":1} that closes the
     * callback.
     */
    private void shxSendSleepCmd(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.sendHubSleepCmd(callbackContext );
        else {
            Bundle data = new Bundle();
            data.putInt("ERRNR",1);
            sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
        }
    }

    /**
     * Reached directly from HUBFORCEPWRDWN and, in config mode, from HUBPOWERDOWN.
     */
    private void shxSendForcePwrDownCmd(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.sendForcePwrDownCmd(callbackContext );
        else {
            Bundle data = new Bundle();
            data.putInt("ERRNR",1);
            sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
        }
    }

    /**
     * No argument is read from args, so any JSON array is accepted. The same holds for the factory
     * reset below.
     */
    private void shxClearNvRam(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.clearNvRam(callbackContext );
        else {
            Bundle data = new Bundle();
            data.putInt("ERRNR",1);
            sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
        }
    }

    private void shxFactoryReset(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.factoryReset(callbackContext );
        else {
            Bundle data = new Bundle();
            data.putInt("ERRNR",1);
            sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
        }
    }


    /**
     * The msg key is read before the hub check, so bad arguments take the exception path even when
     * no hub exists. That path only logs, and unlike shxSendTgmToServer it sends JS no error.
     */
    private void shxSimulateHubMsg(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            String msg = args.getJSONObject(0).getString("msg");
            if( shx !=null )
                shx.simulateHubMsg(callbackContext, msg );
            else {
                Bundle data = new Bundle();
                data.putInt("ERRNR",1);
                sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
            }

        } catch( Exception e ) {
            Log.e(TAG,"shxSimulateHubMsg() "+e);
        }
   }

   /**
    * Any exception, including a missing tgm key, ends in callbackContext.error(0) after logging,
    * so JS gets an answer on every path through this method.
    */
   private void shxSendTgmToServer(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            String msg = args.getJSONObject(0).getString("tgm");
            if( shx !=null )
                shx.sendMsgToServer(callbackContext, msg );
            else {
                Bundle data = new Bundle();
                data.putInt("ERRNR",1);
                sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
            }
        } catch( Exception e ) {
            Log.e(TAG,"shxSendTgmToServer() failed: "+e);
            callbackContext.error(0);
        }
    }

    /**
     * Both coordinates are required doubles. The hub call takes latitude before longitude, the
     * reverse of the order they are read in.
     */
    private void shxStartNaviGuidance(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            double Longitude = tmp.getDouble("longitude");
            double Latitude = tmp.getDouble("latitude");
            if( shx !=null )
            {
                shx.startNaviGuidcance(callbackContext, Latitude, Longitude);
            }
            else {
                Bundle data = new Bundle();
                data.putInt("ERRNR",1);
                sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
            }
        } catch( JSONException je ) {
            Log.e(TAG,"shxStartNaviGuidance() failed: "+je);
            callbackContext.error(0);
        }
    }

    /**
     * status is passed to the hub unchanged as an int. A missing key answers error(0) instead of
     * the ERRNR object.
     */
    private void shxSetRooflightStatus(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int status = tmp.getInt("status");
            if( shx !=null ) {
                shx.setRooflightSatus(callbackContext, status);
            }
            else {
                Bundle data = new Bundle();
                data.putInt("ERRNR",1);
                sendCordovaResult(callbackContext,false, PluginResult.Status.ERROR,data);
            }
        }catch( JSONException je ) {
            Log.e(TAG,"shxSetRooflightStatus() failed: "+je);
            callbackContext.error(0);
        }

    }

    /**
     * The hub takes the state first, and TstMini only when there is no hub. With neither, or on a
     * JSON error, which is only logged, JS gets no answer.
     */
    private void shxSetEmergencyState(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int state = tmp.getInt("state");
            if( shx !=null )
                shx.setSHXEmergencyState(callbackContext, state );
            else
                if( tstmini != null )
                    tstmini.setEmergencyState(callbackContext, state );
        } catch( JSONException je ) {
            Log.e(TAG,"PrintTextNew() failed",je);
        }
    }

    /**
     * Uses the same hub-then-TstMini order as shxSetEmergencyState. With neither, the callback
     * stays unanswered.
     */
    private void shxInitEmergencyStateCb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.initEmergencyCallback(callbackContext);
        else
            if( tstmini != null )
                tstmini.initEmergencyCallback(callbackContext);
    }

    /**
     * Has no fallback and sends no error, so without a hub the callback stays unanswered.
     */
    private void shxInitVoiceStateCb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.initVoiceStateCb(callbackContext);
    }

    /**
     * Hub only and silent when the hub is absent, like the voice state callback.
     */
    private void shxInitGprsInfoCb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null ) 
            shx.initGprsInfoCallback(callbackContext);   
    }

    /**
     * Taxameter callbacks go to the hub only while it is not in config mode. In config mode, or
     * with no hub, the request is dropped and nothing is sent. The trip, history, shift and
     * control-count variants below follow the same rule.
     */
    private void shxInitTaxmeterStateCb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null && !shx.getConfigMode() ) 
            shx.initTaxmtrStateCallback(callbackContext);
    }

    /**
     * Unlike the other taxameter callbacks, this one is registered even when the hub is in config
     * mode.
     */
    private void shxInitTaxExecPendingActionsCbb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null ) 
            shx.initExecPendingActionsCallback(callbackContext);
    }

    private void shxInitTaxmeterTripDataCb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx != null && !shx.getConfigMode() ) 
            shx.initTaxmtrTripDataCallback(callbackContext);
    }

    private void shxInitTaxmeterHistDataCb(eAction ea, JSONArray args, CallbackContext callbackContext ) 
    {
        if( shx != null && !shx.getConfigMode() ) 
            shx.initTaxmtrHistDataCallback(callbackContext);   
    }

    private void shxInitTaxmeterShiftDataCb(eAction ea, JSONArray args, CallbackContext callbackContext ) 
    {
        if( shx != null && !shx.getConfigMode() ) 
            shx.initTaxmtrShiftDataCallback(callbackContext);   
    }

    private void shxInitTaxmeterCtrlCntDataCb(eAction ea, JSONArray args, CallbackContext callbackContext ) 
    {
        if( shx != null && !shx.getConfigMode() ) 
           shx.initTaxmtrCtrlCntDataCallback(callbackContext);   
    }

    /**
     * Sends a bare integer as the error payload instead of a JSON object, and closes the callback.
     * In this class only prtCheckAccuCharge uses it, so JS sees 1 there, not {"ERRNR":1}.
     */
    protected void sendCordovaErrorInt(CallbackContext callbackContext, int reason )
    {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, reason);
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Sends the fixed error object {"ERRNR":1} as a closing ERROR result through
     * sendCordovaResult. Callers use it both when no hub exists and when args cannot be parsed.
     */
    private void errorCbShxPinpad(CallbackContext callbackContext, int errno )
    {
        Bundle data = new Bundle();
        data.putInt("ERRNR",1);
        sendCordovaResult(callbackContext,false,PluginResult.Status.ERROR,data);
    }

    /**
     * The flag goes to taxmtrSetOrderTrip. A missing flag or args[0] gives the same error object
     * as a missing hub.
     */
    private void shxTaxmtrSetOrderFeeFlag(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int flag = tmp.getInt("flag");

            if( shx !=null)
                shx.taxmtrSetOrderTrip(callbackContext, flag );
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxPPStartTransaction() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * ets is forwarded as given; zero is not rejected here, unlike price, discount, fee or tip.
     */
    private void shxTaxmtrSetEts(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Ets = tmp.getInt("ets");

            if( shx !=null)
                shx.taxmtrSetEts(callbackContext, Ets );
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxPPStartTransaction() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * A price of 0 is rejected with ERRNR 1 before the hub is checked, so JS cannot tell it apart
     * from a missing hub. Any non-zero value, including a negative one, is forwarded. Discount,
     * additional fee and tip below apply the same non-zero rule.
     */
    private void shxTaxmtrSetAllinclusive(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Ets = tmp.getInt("price");
            if( Ets != 0 ) {
                if (shx != null)
                    shx.taxmetrSetAllInclPrice(callbackContext, Ets);
                else
                    errorCbShxPinpad(callbackContext, 1);
            }
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxPPStartTransaction() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * No argument is read here or in the show-license handler below; the hub driver gets only the
     * callback.
     */
    private void shxTaxmtrSetLicense(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null)
            shx.taxmetrSetLicense( callbackContext );
        else
            errorCbShxPinpad(callbackContext, 1 );
    }

    private void shxTaxmtrShowLicense(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null)
            shx.taxmetrShowLicense( callbackContext );
        else
            errorCbShxPinpad(callbackContext, 1 );
    }

    /**
     * driverID and name are both required. The hub is preferred, and Pritavel takes the shift
     * start only when no hub exists; TstMini is not asked here, unlike in the stop-shift handler
     * below.
     */
    private void shxTaxmtrStartShift(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int driverId = tmp.getInt("driverID");
            String name = tmp.getString("name");

            if( shx !=null)
                shx.taxmetrStartShift( callbackContext, driverId ,name);
            else
                if(pritavel != null )
                    pritavel.taxmetrStartShift( callbackContext, driverId ,name);
                else
                    errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxPPStartTransaction() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * Tries the hub, then Pritavel, then TstMini, and sends ERRNR 1 only when none of them exists.
     */
    private void shxTaxmtrStopShift(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null)
            shx.taxmetrStopShift( callbackContext );
        else
           if( pritavel !=null)
              pritavel.taxmetrStopShift( callbackContext );
           else
              if( tstmini !=null)
                tstmini.taxmetrStopShift( callbackContext );
              else
                errorCbShxPinpad(callbackContext, 1 );
    }

    /**
     * A discount of 0 gets the same ERRNR 1 as a missing hub, following the rule used for the
     * all-inclusive price.
     */
    private void shxTaxmtrSetRebate(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Rebate = tmp.getInt("discount");
            if( Rebate != 0 ) {
                if (shx != null)
                    shx.taxmetrSetRebate(callbackContext, Rebate);
                else
                    errorCbShxPinpad(callbackContext, 1);
            }
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetRebate() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    private void shxTaxmtrSetAddFee(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Addfee = tmp.getInt("addFee");
            if( Addfee != 0 ) {
                if (shx != null)
                    shx.taxmetrSetAddFee(callbackContext, Addfee);
                else
                    errorCbShxPinpad(callbackContext, 1);
            }
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetAddFee() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    private void shxTaxmtrSetTip(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Tip = tmp.getInt("tip");
            if( Tip != 0 ) {
                if (shx != null)
                    shx.taxmetrSetTip(callbackContext, Tip);
                else
                    errorCbShxPinpad(callbackContext, 1);
            }
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetTip() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * args[0] must be a JSON object even though none of its keys is read. An empty argument array
     * takes the JSONException path and sends the error object.
     */
    private void shxTaxmtrGetCtrlCnt(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            if( shx != null)
                shx.taxmtrGetCtrlCnt(callbackContext);
            else
                errorCbShxPinpad(callbackContext, 1 );
        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrGetCtrlCnt() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }


    /**
     * Has the same empty-object precondition as shxTaxmtrGetCtrlCnt.
     */
    private void shxTaxmtrStartPrtOutMode(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            if( shx != null)
                shx.taxmtrStartPrtOutMode(callbackContext);
            else
                errorCbShxPinpad(callbackContext, 1 );
        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrStartPrtOutMode() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * factor goes to the hub as an int; zero is not rejected here, unlike tip or discount.
     */
    private void shxTaxmtrSetCurrConvFact(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Factor = tmp.getInt("factor");

            if( shx != null)
                shx.taxmetrSetCurrConvFact(callbackContext, Factor);
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetTip() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * town and street are both required strings, and empty strings pass through unchanged. The
     * exit address below follows the same rules.
     */
    private void shxTaxmtrSetEntryAddress(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            String Town = tmp.getString("town");
            String Street = tmp.getString("street");

            if( shx != null)
                shx.taxmetrSetEntryAddress(callbackContext, Town, Street);
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetTip() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    private void shxTaxmtrSetExitAddress(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            String Town = tmp.getString("town");
            String Street = tmp.getString("street");

            if( shx != null)
                shx.taxmetrSetExitAddress(callbackContext, Town, Street);
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetTip() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * modus goes to the hub without any range check.
     */
    private void shxTaxmtrSetOrderModus(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Modus = tmp.getInt("modus");

            if( shx != null)
                shx.taxmetrSetOrderModus(callbackContext, Modus);
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetTip() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * The hub receives haleJsonObj as a string. JSONObject.getString turns a non-string JSON value
     * into its text form, so the hub may get a serialized object.
     */
    private void shxTaxmtrSetTms30JsonObj(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            String tms30JsonObj = tmp.getString("haleJsonObj");

            if( shx != null)
                shx.taxmetrSetHaleTms30JsonObject(callbackContext, tms30JsonObj);
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxTaxmtrSetTms30JsonObj() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

     
    /**
     * Reset, start pause and stop pause take no arguments and go to the hub only, sending the
     * error object when the hub is absent.
     */
    private void shxTaxmtrResetSettings(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
            if( shx != null)
                shx.taxmetrResetSettings(callbackContext);
            else
                errorCbShxPinpad(callbackContext, 1 );
    }

    private void shxTaxmtrStartPause(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
            if( shx != null)
                shx.taxmetrStartPause(callbackContext);
            else
                errorCbShxPinpad(callbackContext, 1 );
    }

    private void shxTaxmtrStopPause(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
            if( shx != null)
                shx.taxmetrStopPause(callbackContext);
            else
                errorCbShxPinpad(callbackContext, 1 );
    }




    /**
     * amount and currency must both be present as ints. A missing hub or a missing key sends the
     * error object.
     */
    private void shxPPStartTransaction(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Amount = tmp.getInt("amount");
            int Payment = tmp.getInt("currency");

            if( shx !=null)
               shx.ppStartTransaction( callbackContext, Amount, Payment );
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxPPStartTransaction() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * transRef, amount and currency are all required, and any missing key sends the error object
     * without reaching the hub.
     */
    private void shxPPStartReversal(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int TransRef = tmp.getInt("transRef");
            int Amount = tmp.getInt("amount");
            int Payment = tmp.getInt("currency");

            if( shx !=null)
                 shx.ppStartReversal( callbackContext, TransRef, Amount, Payment );
            else
                    errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"MakeExtTransaction() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    private void shxPPMakeReceiptCopy(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Receipt = tmp.getInt("receipt");

            if( shx !=null)
                shx.ppMakeReceiptCopy( callbackContext, Receipt );
            else
                errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxPPMakeReceiptCopy() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    /**
     * Needs no arguments; only the hub's presence is checked.
     */
    private void shxPPMakeEndOfDay(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
            if( shx !=null)
               shx.ppMakeEndOfDay( callbackContext );
            else
                errorCbShxPinpad(callbackContext, 1 );
    }

    /**
     * timeout is forwarded as given; zero or negative values are not filtered here.
     */
    private void shxPPReadMagCard(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int Timeout = tmp.getInt("timeout");

            if( shx !=null)
                shx.ppReadMagCard(callbackContext, Timeout );
            else
               errorCbShxPinpad(callbackContext, 1 );

        } catch( JSONException je ) {
            Log.e(TAG,"shxPPReadMagCard() failed"+je.getMessage());
            errorCbShxPinpad(callbackContext, 2 );
        }
    }

    private void shxPPStatusCheck(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null)
            shx.ppStatusCheck(callbackContext);
        else
            errorCbShxPinpad(callbackContext, 1 );
    }

    /**
     * The voice handlers answer with callbackContext.error(0), a bare 0, instead of the ERRNR
     * object that the taxameter and pinpad handlers use.
     */
    private void shxSetVoiceVolume(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int volume = tmp.getInt("volume");

            if( shx !=null)
                shx.setVoiceVolume(callbackContext, volume);
            else
                callbackContext.error(0);
        } catch( JSONException je ) {
            Log.e(TAG,"shxSetVoiceVolume() failed"+je.getMessage());
            callbackContext.error(0);
        }
    }

    private void shxStopVoiceCall(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
            if( shx != null)
                shx.stopVoiceCall(callbackContext);
            else
                callbackContext.error(0);
    }

     /**
      * Refused with error(0) while the hub is in config mode, as well as when there is no hub.
      * stationId is required.
      */
     private void shxInitRecvShxSendSrvCb(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int stationId = tmp.getInt("stationId");

            if( shx !=null && !shx.getConfigMode())
                shx.initRecvShxSendSrvCb(callbackContext,stationId);
            else
                callbackContext.error(0);

        } catch( JSONException je ) {
            Log.e(TAG,"shxInitRecvShxSendSrvCb() failed"+je.getMessage());
            callbackContext.error(0);
        }
    }

    /**
     * Follows the same config-mode rule as the relay callback: a telegram goes to the hub only
     * outside config mode.
     */
    private void shxRecvSrvSendShx(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            String Tgm = tmp.getString("tgm");

            if( shx !=null && !shx.getConfigMode() )
               shx.shxRecvSrvSendShx(callbackContext,Tgm);
            else
                callbackContext.error(0);

        } catch( JSONException je ) {
            Log.e(TAG,"shxInitRecvShxSendSrvCb() failed"+je.getMessage());
            callbackContext.error(0);
        }
    }

    /**
     * Stores the callback before forwarding it, so devConnectToDevice can hand it to devices
     * connected later. Each call replaces the stored callback.
     */
    private void initServerDebugMessage(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        serverDebugMsgCbCtx = callbackContext;

        if( shx != null ) 
           shx.initServerDebugMessage(serverDebugMsgCbCtx);

        if( tstmini != null ) 
            tstmini.initServerDebugMessage(serverDebugMsgCbCtx);
    }

    /**
     * Hub only; without a hub the caller gets error(0).
     */
    private void getHubConfigFile(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
         if( shx != null)
            shx.getHubConfigFile(callbackContext);
        else
            callbackContext.error(0);
    }

    private void showTaxameterLicenseDetails(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
         if( shx != null)
            shx.taxmetrShowLicense(callbackContext);
        else
            callbackContext.error(0);
    }

    /**
     * Reverses the relay rule: a config test runs only while the hub is in config mode. device is
     * required, and aktion and wert default to 0.
     */
    private void startKonfigTest(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int DevId = tmp.getInt("device");
            int Aktion = tmp.optInt("aktion",0);
            int Wert = tmp.optInt("wert",0);

            if( shx != null &&  shx.getConfigMode())
               shx.startKonfigTest(callbackContext, DevId, Aktion, Wert );
            else
                callbackContext.error(0);

        } catch( JSONException je ) {
            Log.e(TAG,"startKonfigTest() failed"+je.getMessage());
            callbackContext.error(0);
        }
    }

     /**
      * Needs the same config mode as startKonfigTest.
      */
     private void stopKonfigTest(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int DevId = tmp.getInt("device");

            if( shx != null &&  shx.getConfigMode() )
               shx.stopKonfigTest(callbackContext, DevId);
            else
                callbackContext.error(0);

        } catch( JSONException je ) {
            Log.e(TAG,"stopKonfigTest() failed"+je.getMessage());
            callbackContext.error(0);
        }
    }

    /**
     * dfNr is required. Unlike the config tests, the upload is forwarded whether or not the hub is
     * in config mode.
     */
    private void uploadKonfigFile(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        try {
            JSONObject tmp = args.getJSONObject(0);
            int DfNr = tmp.getInt("dfNr");

            if( shx !=null)
                shx.uploadKonfigFile(callbackContext,DfNr);
            else
                callbackContext.error(0);

        } catch( JSONException je ) {
            Log.e(TAG,"uploadKonfigFile() failed"+je.getMessage());
            callbackContext.error(0);
        }
    }







    /**
     * When a printer and a hub both exist, both get the request, so JS may receive two answers;
     * with neither, nothing is sent.
     */
    private void prtStatusRequest(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( sppPrt !=null )
                sppPrt.printerStatusRequest(callbackContext);

            if( shx != null )
                shx.printerStatusRequest(callbackContext);
    }

    /**
     * The hub is set up first, then the printer. Each registers the callback before its
     * card-reader interface is opened with 0, so the callback is in place when the interface
     * opens. No error is sent when neither device exists.
     */
    private void prtInitCardReader(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null ) {
            shx.initCardReaderCallback(callbackContext);
            shx.openPrinterCardReaderInterface(0);
        }

        if( sppPrt !=null ) {
            sppPrt.initCardReaderCallback(callbackContext);
            sppPrt.openPrinterCardReaderInterface(0);
        }
    }

    /**
     * Card reading prefers the hub, while the power check prefers the printer. ERRNR 1 is sent
     * only when neither exists.
     */
    private void prtStartMagCardRead(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.startMagCardReadFunc(callbackContext);
        else
            if( sppPrt !=null )
                sppPrt.startMagCardReadFunc(callbackContext);
            else
                errorCbShxPinpad(callbackContext, 1 );
    }

    /**
     * Uses the same precedence as starting the read.
     */
    private void prtStopMagCardRead(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
        if( shx !=null )
            shx.stopMagCardReadFunc(callbackContext);
        else
            if( sppPrt !=null )
                sppPrt.stopMagCardReadFunc(callbackContext);
            else
                errorCbShxPinpad(callbackContext, 1 );
    }

    /**
     * text and logo are required, and the QR fields are optional with empty defaults. A parse
     * failure is only logged, and printing still goes ahead with what was read; for example, with
     * text present but logo missing, the text prints with Station 0.
     */
    private void prtPrintText(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
            String Text = "";
            String wildqrcode = "";
            String qrcode = "";
            int Station = 0;

            try {
                 JSONObject tmp = args.getJSONObject(0);
                 Text = tmp.getString("text");
                 // Only the sign of logo matters later, because Station>=0 is what gets passed on.
                 // -1 gives false, while 0 or 3 give true, and the number itself is not forwarded.
                 Station = tmp.getInt("logo");
                 wildqrcode = tmp.optString("qrcWildCard","");
                 qrcode = tmp.optString("qrcContent","");

                } catch( JSONException je ) {
               Log.e(TAG,"prtPrintText() failed",je);
            }

            // Precedence is hub, then printer, then Pritavel. If none of them exists, the callback
            // gets no answer.
            if( shx !=null ) 
                   shx.printText(callbackContext, Station>=0, Text, wildqrcode, qrcode);
            else
            if( sppPrt !=null )
                   sppPrt.printText(callbackContext, Station>=0, Text,wildqrcode, qrcode );
            else{
                if( pritavel != null )
                    pritavel.printText(callbackContext, Station>=0, Text,wildqrcode, qrcode );
            }        
    }

    /**
     * logo holds the logo data as a string and address_nr its number; both keys are required.
     */
    private void prtSetLogo(eAction ea, JSONArray args, CallbackContext callbackContext )
    {
            String LogoBinHex = "";
            int LogoNr = 0;

            try {
                 JSONObject logodata = args.getJSONObject(0);
                 LogoBinHex = logodata.getString("logo");
                 LogoNr = logodata.getInt("address_nr");
                } catch( JSONException je ) {
               Log.e(TAG,"prtSetLogo() failed"+je.getMessage());
               errorCbShxPinpad(callbackContext, 2 );
            }


             // Only the printer takes a logo. With a hub and no printer nothing is sent, and ERRNR
             // 1 goes out only when neither exists.
             if( sppPrt !=null )
                   sppPrt.setLogo(callbackContext, LogoBinHex, LogoNr );
             else
                 if( shx ==null ) 
                    errorCbShxPinpad(callbackContext, 1 );
    }

    /**
     * Tries the printer first, then the hub. With neither, the error is the bare integer 1 from
     * sendCordovaErrorInt, not an ERRNR object.
     */
    private void prtCheckAccuCharge(eAction ea, JSONArray args, CallbackContext callbackContext )
    {    
        if( sppPrt !=null )
            sppPrt.checkAccuCharge(callbackContext);
        else
            if( shx != null)
                shx.checkAccuCharge(callbackContext);
            else
                sendCordovaErrorInt(callbackContext,1);
    }

    /**
     * Called by Cordova when the plugin is torn down. It releases the hub and printer drivers,
     * then removes the broadcast receiver.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy()...");

        // TstMini and Pritavel are not torn down here; only the hub and the printer are.
        if( shx != null )
            shx.onDestroy();

        if( sppPrt != null )
            sppPrt.onDestroy();

        // Unregistering with the same application context and receiver object undoes the
        // registration made in initialize. Clearing the field afterwards lets a later initialize
        // register again.
        if( broadcastReceiver != null )
             LocalBroadcastManager.getInstance( cordova.getActivity().getApplicationContext() ).unregisterReceiver( broadcastReceiver );

         broadcastReceiver = null;
        // The parent teardown runs last, after the drivers and the receiver have been released.
        super.onDestroy();
    }
}
