/*
 * Tracks a device modem's SIM card and mobile-data connection state from text messages, sends text
 * commands back through an ISHXSendFunc, and reports the state as JSON to a Cordova callback.
 * Incoming messages enter through parseConfMsg. Type 0xFF goes to setModemStatus, which maps
 * keywords to an eGprsConStat and reports only when the state changes. Other types carrying a
 * GPRSCONFIG payload fill the SIM id and provider fields and are always reported. Follow-up
 * queries are delayed on the worker Handler, and progress text reaches the hardware-test listener
 * set by startHwTest.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHXGprsInfo implements IHwKonfigTestDevice {

    private static final String TAG = "BTPlugin";

    /**
     * Ordinals of these constants are sent to JavaScript as the ACTION value, so their order is
     * part of the reported data.
     */
    public enum eGprsConStat {
        NO_SIM_CARD,
        PIN_ERROR,
        PUK_ERROR,
        PROV_FOUND,
        CONNECTED,
        NOT_CONNECTED,
        UNKNOWN
    }

    /**
     * Bit flags combined in simCardConfig: READ means presence was reported, PRES means a card was
     * reported present.
     */
    private static final int SIMCARD_CONFIG_READ = 0x01;
    private static final int SIMCARD_CONFIG_PRES = 0x02;

    /**
     * Stays null until initCallback runs; until then every report is built and then dropped by the
     * null checks in sendCordovaResult.
     */
    CallbackContext  gprsInfoConfigCallbackCtx  = null;
    private Handler          mWorkerHandler        = null;
    private ISHXSendFunc     sendFunc              = null;
    private IHwKonfigTestInfo iHwTestInfo           = null;

    private String         simCardId             ="";
    private String         homeProvider          ="";
    private String         actProvider           ="";
    private String         modemImei             ="";
    /**
     * Epoch seconds set by resetStatusInfo; zero means no reset has happened yet, which blocks the
     * timed NO_SIM_CARD decision in parseConfMsg.
     */
    long                   conTimeStamp          = 0;
    private int            simCardConfig         = 0;
    private eGprsConStat conStat               = eGprsConStat.UNKNOWN;
    /**
     * Last state passed to sendCordovaConStatusChange, used to suppress repeated reports of the
     * same state.
     */
    private eGprsConStat oldGprsConStat        = eGprsConStat.UNKNOWN;

    SHXGprsInfo(Handler workerHandler, ISHXSendFunc sendFunc)
    {
        this.mWorkerHandler = workerHandler;
        this.sendFunc       = sendFunc;
    }

    /**
     * Null values are omitted and Booleans become 1 or 0, so JavaScript receives numbers rather
     * than true/false.
     */
    JSONObject bundle2JsonObj(Bundle bundle)
            throws JSONException
    {
        Set<String> keySet = bundle.keySet();
        JSONObject jsonObj = new JSONObject();

        for (String key : keySet) {
            Object prop = bundle.get(key);
            if( prop == null ) continue;

            Log.d( TAG, "jsonObjAddBundle " + key + " = " + prop.toString() );
            if(prop instanceof Boolean)
            {
                Boolean boolVal = (Boolean)prop;
                if( boolVal ) jsonObj.put(key, 1);
                else          jsonObj.put(key, 0);
            }
            else {
                jsonObj.put(key, prop);
            }
        }
        return jsonObj;
    }

    /**
     * Bundles are serialized in order, null entries are skipped, and the whole array is delivered
     * as one JSON string.
     */
    private void sendCordovaResult(CallbackContext ctx, boolean keepCB, PluginResult.Status stat, Bundle[] devInfo)
    {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < devInfo.length; i++)
            {
                Bundle bundle = devInfo[i];
                if (bundle == null) continue;
                array.put(bundle2JsonObj(bundle));
            }

            PluginResult result = new PluginResult(stat, array.toString());
            Log.d(TAG, "sendCordovaResult(): " + array.toString());

            result.setKeepCallback(keepCB);
            if (ctx != null) ctx.sendPluginResult(result);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "sendCordovaResult() failed", e);
        }
    }

    private void sendCordovaResult(CallbackContext ctx, boolean keepCB, PluginResult.Status stat, Bundle devInfo)
    {
        try {
            JSONObject devInfoJsonObj = bundle2JsonObj(devInfo);
            PluginResult result = new PluginResult(stat, devInfoJsonObj.toString());
            result.setKeepCallback(keepCB);
            if (ctx != null) ctx.sendPluginResult(result);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "sendCordovaResult() failed", e);
        }
    }

    private void sendCordovaGprsInfo(eGprsConStat conStat, String simCardId, String homeProvider, String actProvider, String modemImei)
    {
        Bundle devInfoBundle = new Bundle();
        // If presence was read but no card was reported (masked bits equal only READ, e.g.
        // simCardConfig 0x01), ACTION is UNKNOWN's ordinal 6 whatever conStat says; with 0x03 or
        // 0x00 the real state ordinal is sent.
        devInfoBundle.putInt("ACTION", ((simCardConfig & (SIMCARD_CONFIG_PRES | SIMCARD_CONFIG_READ)) == SIMCARD_CONFIG_READ)?SHXGprsInfo.eGprsConStat.UNKNOWN.ordinal():conStat.ordinal());

        devInfoBundle.putInt("SIMSLOT", SIMCARD_CONFIG_READ);
        devInfoBundle.putString("SIMCARDID", simCardId);
        devInfoBundle.putString("HOMEPROV", homeProvider);
        devInfoBundle.putString("ACTUALPROV", actProvider);
        devInfoBundle.putString("MODEMIMEI",  modemImei );

        // keepCallback true leaves the JavaScript callback open, so later status reports can reuse
        // it.
        this.sendCordovaResult(gprsInfoConfigCallbackCtx, true, PluginResult.Status.OK, devInfoBundle);
    }

    private void sendToShx(byte[] cmd)
    {
        // Commands are silently discarded when no send function was given.
        if( sendFunc != null)
            sendFunc.shxSendFunction(cmd);
    }

    public void sendGetProviderInfoMsg()
    {
        Log.d(TAG, "getProviderInfo()");
        sendToShx("SetGPRSCONFIG:03011".getBytes());
    }

    public void sendGetConnectionStatus()
    {
        Log.d(TAG, "getConnectionStatus()");
        sendToShx((new String("PARAM[5:]")).getBytes() );
    }

    public void resetStatusInfo()
    {
        Log.d(TAG, "resetStatusInfo()");
        // Clearing the last reported state makes the next status report go out even if it matches
        // the previous one.
        oldGprsConStat = eGprsConStat.UNKNOWN;
        // Seconds, not milliseconds, to match the 15-second comparison in parseConfMsg.
        conTimeStamp = System.currentTimeMillis() / 1000L;
        // Wait some seconds before requesting new GPRS info
        mWorkerHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendGetProviderInfoMsg();
            }
        }, 15000);
    }

    @Override
    public void startHwTest(IHwKonfigTestInfo hwTestInfo, int mode, int testNo) {
        iHwTestInfo = hwTestInfo;
        // Opens the connection, which queries provider info after a delay; progress is shown
        // through sendHwTestMsg.
        startHubServerConnect();
    }

    @Override
    public void stopHwTest(IHwKonfigTestInfo hwTestInfo) {
        // Closes first, then stores the listener, so messages produced while closing still reach
        // the previous listener.
        stopHubServerConnect();
        iHwTestInfo = hwTestInfo;
    }

    public void sendHwTestMsg(String msg)
    {
        if( null != iHwTestInfo )
            iHwTestInfo.showMessage(msg);
    }

    public void startHubServerConnect()
    {
        Log.d(TAG, "startHubServerConnect()");
        sendToShx((new String("FMLOP")).getBytes() );
        sendHwTestMsg("TRY TO CONNECT...");
        // The provider query is delayed 5 seconds so the connect command has time to act before
        // status is read.
        mWorkerHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendGetProviderInfoMsg();
            }
        }, 5000);
    }

    public void stopHubServerConnect()
    {
        Log.d(TAG, "stopHubServerConnect()");
        sendToShx((new String("FMLCL")).getBytes() );
        // Connection status is re-read 3 seconds after the close command so the report shows the
        // result.
        mWorkerHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendGetConnectionStatus();
            }
        }, 3000);
    }

    public void setSimCardConfig( int mimCardPresent )
    {
        // READ is set on every call and PRES is only ever added, never cleared, so a card once
        // reported present stays present.
        simCardConfig |= SIMCARD_CONFIG_READ;
        if( mimCardPresent > 0 )
           simCardConfig |= SIMCARD_CONFIG_PRES;
    }

    private void setSimCardId(String pSimId)
    {
        // An empty id leaves the earlier id in place; parseConfMsg's case 2 treats a still-empty
        // id as a missing card.
        if( pSimId.length() > 0 )
            simCardId = pSimId;
    }

    public String getSimCardId()
    {
        return simCardId;
    }

    private void setActProvider(String pActPrv)
    {
        actProvider = pActPrv;
    }

    public String getActProvider()
    {
        return actProvider;
    }

    private void setHomeProvider(String pHomePrv)
    {
        homeProvider = pHomePrv;
    }

    public String getHomeProvider()
    {
        return homeProvider;
    }

    private void sendCordovaConStatusChange(eGprsConStat newState)
    {
        if( oldGprsConStat != newState )
        {
            // A state change with no SIM id and no provider known is recorded but not sent to
            // JavaScript.
            if(simCardId.length() > 0 || homeProvider.length() > 0 || actProvider.length() > 0)
                sendCordovaGprsInfo(newState, simCardId, homeProvider, actProvider, modemImei);
            // Reaching PROV_FOUND triggers a fresh provider query, so the provider names follow
            // the new state.
            if( newState == eGprsConStat.PROV_FOUND )
                sendGetProviderInfoMsg();
        }
        // Updated even when nothing was sent, so the same state will not be reported later once
        // data arrives.
        oldGprsConStat = newState;
    }

    private void setModemStatus(String stat)
    {
       // Checks run in order and the first match wins. InitSimCardError counts only when both
       // config bits are set; otherwise later keywords are tried. Text matching nothing keeps the
       // old conStat but still goes through the change check.
       if (stat.contains("TRY_SIM_PROVIDER")) {conStat = eGprsConStat.NOT_CONNECTED;}
       else if (stat.contains("InitSimCardError")
               && (simCardConfig & (SIMCARD_CONFIG_PRES | SIMCARD_CONFIG_READ) ) == (SIMCARD_CONFIG_PRES | SIMCARD_CONFIG_READ)) {
              conStat = eGprsConStat.NO_SIM_CARD;
              sendHwTestMsg("NO SIM CARD!");
       }
       else if (stat.contains("InitPinError")) {conStat = eGprsConStat.PIN_ERROR; sendHwTestMsg("SIM PIN ERROR!");}
       else if (stat.contains("InitPukError")) {conStat = eGprsConStat.PUK_ERROR; sendHwTestMsg("SIM PUK ERROR!");}
       else if (stat.contains("PROVIDER_FOUND")) {conStat = eGprsConStat.PROV_FOUND; sendHwTestMsg("PROVIDER FOUND!");}
       else if (stat.contains("TRY_GPRS")) {conStat = eGprsConStat.PROV_FOUND; sendHwTestMsg("TRY OPEN DATA CONNECTION...");}
       else if (stat.contains("GPRS_OK")) {conStat = eGprsConStat.PROV_FOUND; sendHwTestMsg("DATA CONNECTION OPENED");}
       else if (stat.contains("TRY_SERVER")) {conStat = eGprsConStat.PROV_FOUND; sendHwTestMsg("TRY CONNECT SERVER...");}
       else if (stat.contains("SERVER_FOUND")) {conStat = eGprsConStat.CONNECTED; sendHwTestMsg("CONNECTED TO SERVER!");}
       sendCordovaConStatusChange(conStat);
    }

    public eGprsConStat getModemStatus()
    {
        return conStat;
    }

    public void setConnectedStatus( boolean connected )
    {
        Log.d(TAG, "setConnectedStatus(): " + connected);
        if( ! connected )
        {
            // A disconnect only lowers UNKNOWN or CONNECTED to NOT_CONNECTED; SIM errors and
            // PROV_FOUND are kept so the more specific cause stays visible.
            switch( conStat )
            {
                case UNKNOWN:
                case CONNECTED:
                    conStat = eGprsConStat.NOT_CONNECTED;
                    break;
                default:
                    break;
            }
        }
        else conStat = eGprsConStat.CONNECTED;
        sendCordovaConStatusChange(conStat);
    }

    public void setModemImei(String pModemImei)
    {
        if( pModemImei != null && pModemImei.length() > 0 )
            modemImei = pModemImei;
    }

    public void initCallback( CallbackContext cordovaCb )
    {
        gprsInfoConfigCallbackCtx = cordovaCb;
    }

    public void parseConfMsg( int msgType, String gprsConfigMsg )
    {
        switch( msgType )
        {
            // 0xFF carries free-text modem status; every other type is treated as a possible
            // configuration message.
            case 0xFF:
                setModemStatus(gprsConfigMsg);
            break;

            default:
                if(gprsConfigMsg.startsWith("GPRSCONFIG="))
                {
                    // Drops the 11-character "GPRSCONFIG=" prefix, leaving the two-digit header
                    // and the parameters.
                    String gprsConf = gprsConfigMsg.substring(11,gprsConfigMsg.length());
                    try {
                        // The parsed header is discarded; this only logs a malformed header and
                        // parsing continues.
                        Integer.parseInt(gprsConf.substring(0,2), 16);
                    }
                    catch(NumberFormatException nFExc)
                    {
                        Log.e(TAG, "parseGprsConfigMsg() failed", nFExc);
                    }

                    // Parameters follow the two-digit header, separated by ';', each starting with
                    // a two-digit hex type, e.g. "04XYZ" gives type 4 with value "XYZ". An entry
                    // shorter than two characters is skipped.
                    String[] gprsParam = gprsConf.substring(2).split(";");
                    for (String addInfo : gprsParam) {
                        if (addInfo.length() < 2) continue;
                        // If the type is not valid hex it stays 0, which matches no case, so the
                        // entry is ignored.
                        int addTyp = 0;
                        try {
                            addTyp = Integer.parseInt(addInfo.substring(0, 2), 16);
                        }
                        catch(NumberFormatException nFExc)
                        {
                            Log.e(TAG, "parseGprsConfigMsg() failed", nFExc);
                        }
                        String addVal = addInfo.substring(2);
                        switch (addTyp) {
                            case 4:
                                setHomeProvider(addVal);
                                sendHwTestMsg("SIM PROVIDER: " + addVal);
                                break;
                            case 2:
                                setSimCardId(addVal);
                                // Example: reset at 1000 s, message at 1020 s gives 20 ≥ 15, and
                                // with both config bits set the state becomes NO_SIM_CARD.
                                // Earlier, or with no reset, only the test message is shown.
                                if( simCardId.length() == 0 ) {
                                     if( conTimeStamp > 0  && (System.currentTimeMillis() / 1000L - conTimeStamp) >= 15
                                             && (simCardConfig & (SIMCARD_CONFIG_PRES | SIMCARD_CONFIG_READ)) == (SIMCARD_CONFIG_PRES | SIMCARD_CONFIG_READ) )
                                     {
                                         conStat = eGprsConStat.NO_SIM_CARD;
                                     }
                                     sendHwTestMsg("NO SIM CARD!");
                                 }
                                break;
                            case 3:
                                setActProvider(addVal);
                                break;
                        }
                    }
                    // Sent after every GPRSCONFIG message without updating oldGprsConStat, so a
                    // later status change is still compared with the last change-driven report.
                    sendCordovaGprsInfo(conStat, simCardId, homeProvider, actProvider, modemImei);
                }
            break;
        }
    }
}
