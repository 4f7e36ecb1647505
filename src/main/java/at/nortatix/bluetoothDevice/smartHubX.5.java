package at.nortatix.bluetoothDevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc, IPrtSendFunc
{
    private CallbackContext connStatCallbackContext = null;
    boolean configMode = false;
    private String applVersion = "";
    private String biosVersion = "";
    private String serialNbr = "";
    private String modemImei = "";

    private SerialPrinter printer = null;
    private PinPadIPP350 pinpad = null;
    private Taxameter taxameter = null;

    public enum eDevDataType
    {
        INVALID,
        SMARTHUBX,
        PRINTER,
        PINPAD,
        TAXAMETER,
        CONF_DATA,
        CONF_SECTIONS,
        TMP_CONFIG_DATA,
        TSD_MINI,
        TMP_TAXAMETER_CONF,
        TMP_MOTIONSENSOR_CONF
    }

    private SHXKonfigUpload configUpload = null;
    private Map<String, String> configMap = null;

    /**
     * Returns the value for key as an int, parsed as hex when it starts with "0x" or "0X" and as
     * decimal otherwise. "0x1f" gives 31 and "42" gives 42. A null or empty map throws
     * ConfMapInvaException and a missing key throws ConfMapKeyNotFoundException. Text that is not
     * a number throws NumberFormatException, which callers must catch themselves.
     */
    private int getIntFromConfMap(Map<String, String> confMapData, String key)
    {
        String str;

        if(confMapData == null || confMapData.isEmpty())
        {
            throw new ConfMapInvaException("Invalid Config Map");
        }
        else if(!confMapData.containsKey(key))
        {
            throw new ConfMapKeyNotFoundException("Key not found: " + key);
        }
        else
        {
            // Upper-casing lets one prefix test cover both "0x" and "0X". Hex digits in either
            // case still parse.
            str = confMapData.get(key).toUpperCase();
            return (str.startsWith("0X"))
                ? Integer.parseInt(str.substring(2), 16)
                : Integer.parseInt(str);
        }
    }

    /**
     * Any failure gives defaultValue: no map, no key, or a value that does not parse. A bad entry
     * therefore looks the same as a missing one.
     */
    private int getOptIntFromConfMap(Map<String, String> confMapData, String key, int defaultValue)
    {
        int rv = defaultValue;
        try
        {
            rv = getIntFromConfMap(confMapData, key);
        }
        catch(Exception ex)
        {
        }
        return rv;
    }

    /**
     * Versions are matched by range. Anything from 0 to 1 gets the default printer setup. Only
     * exactly 1.01 takes the second branch, because it is an exact double comparison. 1.02 and
     * above also set up the card reader. A version between 1 and 1.01, between 1.01 and 1.02, or
     * below 0 sets up no device here.
     */
    private void initDeviceFromConfFile(double version)
    {
        int taxameterId = 0;
        if(0 <= version && version <= 1)
        {
            this.initPrinter_v_Def();
        }
        else if(version == 1.01)
        {
            // The taxameter is set up first because its id is what checkSetDefaultPrinter uses
            // when no printer came from the file.
            taxameterId = this.initTaxameterFromConfFile(version);
            this.initPrinterFromConfFile(version);
            if(this.printer == null)
            {
                this.checkSetDefaultPrinter(version, taxameterId);
            }
            this.initPinpadFromConfFile(version);
        }
        else if(version >= 1.02)
        {
            taxameterId = this.initTaxameterFromConfFile(version);
            this.initPrinterFromConfFile(version);
            if(this.printer == null)
            {
                this.checkSetDefaultPrinter(version, taxameterId);
            }
            this.initPinpadFromConfFile(version);
            this.initCardReaderFromConfFile(version);
        }

        // Printer width and euro-symbol support are broadcast only when a printer ended up set up,
        // whichever branch created it.
        if(this.printer != null)
        {
            Intent broadCastNotification = new Intent("printer_attributes");
            broadCastNotification.putExtra("width", this.printer.prtGetPrinterWidth());
            broadCastNotification.putExtra("euroSymbol", this.printer.prtGetEuroSymSupp());
            LocalBroadcastManager.getInstance(this.applContext).sendBroadcast(broadCastNotification);
        }
    }

    /**
     * TYPE carries the enum ordinal. Reordering or inserting eDevDataType constants changes the
     * numbers the JavaScript side receives.
     */
    private Bundle getConfigFileData()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", eDevDataType.CONF_DATA.ordinal());
        bundle.putString("VERSION", Double.toString(getConfFileVersion()));
        bundle.putString("FILE_NAME", this.configUpload.getConfFileName());

        return bundle;
    }

    /**
     * Collects one entry per section. The ".revision" suffix is stripped from the key, so
     * "PRINTER.revision" = "3" becomes "PRINTER" = "3". With no map the bundle is empty and has no
     * TYPE.
     */
    private Bundle getConfigFileSections()
    {
        String revision = "";
        Set<String> keys;
        Bundle bundle = new Bundle();

        if(this.configMap != null)
        {
            keys = this.configMap.keySet();

            bundle.putInt("TYPE", eDevDataType.CONF_SECTIONS.ordinal());
            for(String key : keys)
            {
                if(key.endsWith(".revision"))
                {
                    try
                    {
                        revision = getStringFromConfMap(this.configMap, key);
                        bundle.putString(key.substring(0, key.lastIndexOf('.')), revision);
                    }
                    catch(ConfMapInvaException e)
                    {
                        Log.e("BTPlugin","getSectionRevisions() failed: " + e.getMessage());
                    }
                    catch(ConfMapKeyNotFoundException e)
                    {
                        Log.e("BTPlugin", "getSectionRevisions() failed: " + e.getMessage());
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Booleans are sent as 1 or 0. Entries that are missing or unreadable fall back to level 0,
     * disabled and no wakeup.
     */
    private Bundle getMotionSensorConfig()
    {
        Bundle bundle = new Bundle();
        if(this.configMap != null)
        {
            bundle.putInt("TYPE", eDevDataType.TMP_MOTIONSENSOR_CONF.ordinal());
            bundle.putInt("LEVEL", getOptIntFromConfMap(this.configMap, "MOTION.wakeupLevel", 0));
            bundle.putInt("ENABLED", getOptBooleanFromConfMap(this.configMap, "MOTION.enabled", false) ? 1 : 0);
            bundle.putInt("WAKEUP", getOptBooleanFromConfMap(this.configMap, "MOTION.wakeup", false) ? 1 : 0);
        }

        return bundle;
    }

    /**
     * If the printer keys are missing or do not parse, the interface is opened with 9600, 0, 8, 1
     * instead, so it is always opened.
     */
    private void openTransInterfaceAccordingConfFile()
    {
        if(this.configMap != null)
        {
            try
            {
                // validates that a printer port is configured
                getIntFromConfMap(this.configMap, "PRINTER.id");
                openTransparentInterface(
                    2,
                    getIntFromConfMap(this.configMap, "PRINTER.baudRate"),
                    getIntFromConfMap(this.configMap, "PRINTER.parity"),
                    getIntFromConfMap(this.configMap, "PRINTER.dataBits"),
                    getIntFromConfMap(this.configMap, "PRINTER.stopBits")
                );
            }
            catch(ConfMapInvaException e)
            {
                Log.e("BTPlugin","evaluateConfFileMap() failed: " + e.getMessage());
                openTransparentInterface(2, 9600, 0, 8, 1);
            }
            catch(ConfMapKeyNotFoundException e)
            {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
                openTransparentInterface(2, 9600, 0, 8, 1);
            }
            catch(NumberFormatException e)
            {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
                openTransparentInterface(2, 9600, 0, 8, 1);
            }
        }
        else
        {
            openTransparentInterface(2, 9600, 0, 8, 1);
        }
    }

    /**
     * Top-level properties are stored as "GLOBAL.<name>" and section properties as
     * "<section>.<name>". configMap must already exist. Any failure, including a null map, is only
     * logged and leaves whatever keys were already added.
     */
    private void parseConfFile(String filename)
    {
        IniFileParser parser = new IniFileParser();
        try
        {
            FileInputStream fis = this.applContext.openFileInput(filename);
            parser.load(fis);

            Iterator<String> props = parser.properties();
            String prop;
            while(props.hasNext())
            {
                prop = props.next();
                Log.d("BTPlugin", "PROPERTY: " + prop + " = " + parser.getProperty(prop));
                configMap.put("GLOBAL." + prop, parser.getProperty(prop));
            }

            Iterator<String> sections = parser.sections();
            while(sections.hasNext())
            {
                String section = sections.next();
                Log.d("BTPlugin", "\nSECTION: " + section);

                // Every section is given a ".revision" key, empty when the file has none.
                // getConfigFileSections then reports every section, not only those with a
                // revision.
                if(parser.getProperty(section, "revision") == null)
                {
                    this.configMap.put(section + ".revision", "");
                }
                props = parser.properties(section);
                while(props.hasNext())
                {
                    prop = props.next();
                    Log.d("BTPlugin", "PROPERTY: " + prop + " = " + parser.getProperty(section, prop));
                    this.configMap.put(section + "." + prop, parser.getProperty(section, prop));
                }
            }

            fis.close();
        }
        catch(Exception ex)
        {
            Log.e("BTPlugin", "parseIniFile() failed", ex);
        }
    }

    /**
     * Reads the number before the first space of CONFIG.version, so "1.02 beta" gives 1.02. A
     * missing map or key, or text that does not parse, returns 0, which initDeviceFromConfFile
     * treats as the default-printer case.
     */
    private double getConfFileVersion()
    {
        double rv = 0;
        try
        {
            String version = getStringFromConfMap(this.configMap, "CONFIG.version").trim();
            int indx = version.indexOf(' ');
            if(indx < 0)
            {
                indx = version.length();
            }
            version = version.substring(0, indx);
            rv = Double.parseDouble(version);
        }
        catch (ConfMapInvaException e)
        {
            Log.e("BTPlugin","evaluateConfFileMap() failed: " + e.getMessage());
        }
        catch (ConfMapKeyNotFoundException e)
        {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }
        catch(NumberFormatException e)
        {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }
        return rv;
    }

    /**
     * Sends the BIOS, application and IMEI header followed by the file text, with line endings
     * normalised to "\n". When configUpload is null no callback is ever sent.
     */
    private void getHubConfigFileContent(CallbackContext callbackContext)
    {
        String line = "";
        if(this.configUpload != null)
        {
            String filePath = this.configUpload.getConfFilePath();
            if(filePath.length() > 0)
            {
                try
                {
                    FileInputStream fis = new FileInputStream(filePath);
                    BufferedReader buff = new BufferedReader(new InputStreamReader(fis));
                    String str = buff.readLine();
                    StringBuilder sb = new StringBuilder();
                    while(str != null)
                    {
                        sb.append(str);
                        sb.append("\n");
                        str = buff.readLine();
                    }

                    line = line + "\n\n";
                    line = line + "BIOS: " + this.biosVersion + "\n";
                    line = line + "APPLICATION: " + this.applVersion + "\n";
                    line = line + "IMEI: " + this.modemImei + "\n\n\n";
                    line = line + sb.toString();
                    callbackContext.success(line);
                }
                catch(Exception ex)
                {
                    Log.e("BTPlugin", "");
                    callbackContext.error(ex.getMessage());
                }
            }
            else
            {
                callbackContext.error("File does not exist");
            }
        }
    }

    /**
     * With tmpConfig set, only identity fields are sent. Otherwise vehicle number, DGAZ and CRYPTO
     * are added.
     */
    private Bundle getSmartHubXDeviceData(boolean tmpConfig)
    {
        Bundle bundle = new Bundle();

        if(tmpConfig)
        {
            bundle.putInt("TYPE", eDevDataType.TMP_CONFIG_DATA.ordinal());
        }
        else
        {
            bundle.putInt("TYPE", eDevDataType.SMARTHUBX.ordinal());
        }
        bundle.putString("SERIAL_NBR", this.serialNbr);
        bundle.putString("APPL_VERSION", this.applVersion);
        bundle.putString("BIOS_VERSION", this.biosVersion);
        bundle.putInt("CONFIG_MODE", this.configMode ? 1 : 0);
        bundle.putString("MODEM_IMEI", this.modemImei);

        if(!tmpConfig)
        {
            bundle.putInt("DF_NUMBER", getOptIntFromConfMap(this.configMap, "EKMDATA.vehicleNbr", 0));

            if(checkDigGrundAufzVersion(applVersion))
            {
                bundle.putInt("DGAZ", 1);
            }
            else
            {
                bundle.putInt("DGAZ", 0);
            }

            boolean crypto = getOptBooleanFromConfMap(this.configMap, "CRYPTOGRAPHY.enabled", false);
            String cryptoType = getOptStringFromConfMap(this.configMap, "CRYPTOGRAPHY.encryption", "");
            // CRYPTO holds the encryption type only when cryptography is enabled and a type is
            // given. Otherwise it is an empty string, never absent.
            if(crypto && (cryptoType.length() > 0))
            {
                bundle.putString("CRYPTO", cryptoType);
            }
            else
            {
                bundle.putString("CRYPTO", "");
            }
        }

        return bundle;
    }

    private Bundle getPrinterDeviceData(boolean tmpConfig)
    {
        Bundle bundle = new Bundle();
        if(this.printer != null)
        {
            bundle.putInt("TYPE", eDevDataType.PRINTER.ordinal());
            if(!tmpConfig)
            {
                bundle.putString("SERIAL_NBR", this.printer.prtGetSerialNbr());
                bundle.putString("APPL_VERSION", this.printer.prtGetPrinterName() + " " + this.printer.prtGetFirmwareVer());
            }
            else
            {
                bundle.putString("SERIAL_NBR", "");
                bundle.putString("APPL_VERSION", this.printer.prtGetPrinterName());
            }
        }
        return bundle;
    }

    private Bundle getPinpadDeviceData()
    {
        Bundle bundle = new Bundle();
        if(this.pinpad != null)
        {
            bundle.putInt("TYPE", eDevDataType.PINPAD.ordinal());
            bundle.putInt("TERMINAL_ID", this.pinpad.getTerminalID());
            bundle.putString("APPL_VERSION", this.pinpad.getSwVersion());
        }
        return bundle;
    }

    /**
     * The TYPE is put before the taxameter's own specifications are merged in, so a "TYPE" key in
     * those specifications would replace it.
     */
    private Bundle getTaxameterDeviceData(boolean tmpConfig)
    {
        Bundle bundle = new Bundle();
        if(this.taxameter != null)
        {
            bundle.putInt("TYPE", (tmpConfig ? eDevDataType.TMP_TAXAMETER_CONF : eDevDataType.TAXAMETER).ordinal());
            bundle.putAll(this.taxameter.getSpecifications());
        }
        return bundle;
    }

    /**
     * Config mode sends five bundles, with no pinpad but with the motion sensor. Normal mode sends
     * five, leaving the sixth slot null, which sendCordovaResult skips. A device that is absent
     * gives an empty bundle, which is still sent as {}.
     */
    private void sendCordovaDeviceData()
    {
        Bundle[] data;
        if(this.configMode)
        {
            data = new Bundle[5];
            data[0] = getSmartHubXDeviceData(true);
            data[1] = getPrinterDeviceData(true);
            data[2] = getTaxameterDeviceData(true);
            data[3] = getConfigFileData();
            data[4] = getMotionSensorConfig();
        }
        else
        {
            data = new Bundle[6];
            data[0] = getSmartHubXDeviceData(false);
            data[1] = getPrinterDeviceData(false);
            data[2] = getPinpadDeviceData();
            data[3] = getTaxameterDeviceData(false);
            data[4] = getConfigFileData();
        }
        // The callback is kept, so later device-data updates reach the same JavaScript listener.
        sendCordovaResult(
            this.periphDeviceDataCbCtx,
            true,
            PluginResult.Status.OK,
            data
        );
    }

    /**
     * Booleans become 1 or 0 and null values are dropped. All other values are passed to
     * JSONObject as they are.
     */
    JSONObject bundle2JsonObj(Bundle bundle) throws JSONException
    {
        JSONObject rv = null;
        Object val;
        Set<String> keys = bundle.keySet();
        rv = new JSONObject();
        for(String key : keys)
        {
            val = bundle.get(key);
            if(val != null)
            {
                Log.d("BTPlugin", "jsonObjAddBundle " + key + " = " + val.toString());
                if(val instanceof Boolean)
                {
                    if((boolean)val)
                    {
                        rv.put(key, 1);
                    }
                    else
                    {
                        rv.put(key, 0);
                    }
                }
                else
                {
                    rv.put(key, val);
                }
            }
        }
        return rv;
    }

    private void sendCordovaResult(CallbackContext callbackContext, boolean keepcb, PluginResult.Status status, Bundle[] data)
    {
        JSONArray jsonArray = new JSONArray();
        Bundle b;
        PluginResult result;

        try
        {
            // Null entries are skipped, so the JSON array can be shorter than data.
            for(int i = 0; i < data.length; i++)
            {
                b = data[i];
                if(b != null)
                {
                    jsonArray.put(bundle2JsonObj(b));
                }
            }
            result = new PluginResult(status, jsonArray.toString());
            Log.d("BTPlugin", "sendCordovaResult(): " + jsonArray.toString());
            result.setKeepCallback(keepcb);
            // With no registered callback the result is built and then discarded.
            if (callbackContext != null)
            {
                callbackContext.sendPluginResult(result);
            }
        }
        catch(JSONException e)
        {
            Log.e("BTPlugin", "sendCordovaResult() failed", e);
        }
    }

    private void sendCordovaResult(CallbackContext callbackContext, boolean keepcb, PluginResult.Status status, Bundle data)
    {
        PluginResult result;

        try
        {
            JSONObject obj = bundle2JsonObj(data);
            result = new PluginResult(status, obj.toString());
            result.setKeepCallback(keepcb);
            if(callbackContext != null)
            {
                callbackContext.sendPluginResult(result);
            }
        }
        catch (JSONException e)
        {
            Log.e("BTPlugin","sendCordovaResult() failed", e);
        }
    }

    private void sendCordovaResult(CallbackContext callbackContext, boolean keepcb, PluginResult.Status status, String msg)
    {
        PluginResult result = new PluginResult(status, msg);
        result.setKeepCallback(keepcb);
        if(callbackContext != null)
        {
            callbackContext.sendPluginResult(result);
        }
    }

    /**
     * The connection callback is kept, so each status change is delivered to the same listener.
     */
    private void sendCordovaConnectionStatus(int status, String name, int pin, String mac, String fullName)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS", status);
        bundle.putString("NAME", name);
        bundle.putInt("PIN", pin);
        bundle.putString("MAC", mac);
        bundle.putString("FULLNAME", fullName);

        this.sendCordovaResult(this.connStatCallbackContext, true, PluginResult.Status.OK, bundle);
    }

    /**
     * callbackContext must not be null here. Unlike sendCordovaResult, this method does not check
     * it.
     */
    protected void sendCordovaErrorInt(CallbackContext callbackContext, int errNr)
    {
        PluginResult result = new PluginResult(PluginResult.Status.ERROR, errNr);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
    }

    /**
     * The error is sent as {"ERRNR": n}, and the callback is released after it.
     */
    private void sendPinpadErrorCb(CallbackContext callbackContext, int errorNr)
    {
        Bundle errorData = new Bundle();
        errorData.putInt("ERRNR", errorNr);
        this.sendCordovaResult(callbackContext, false, PluginResult.Status.ERROR, errorData);
    }

    /**
     * These exceptions are unchecked, so getIntFromConfMap callers are not forced to handle them.
     * Each caller chooses to catch them or let them propagate.
     */
    private class ConfMapKeyNotFoundException extends RuntimeException
    {
        ConfMapKeyNotFoundException(String msg)
        {
            super(msg);
        }
    }

    private class ConfMapInvaException extends RuntimeException
    {
        ConfMapInvaException(String msg)
        {
            super(msg);
        }
    }
}
