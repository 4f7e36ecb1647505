/*
 * Connects a Bluetooth taximeter, reached through the device library, to a Cordova plugin. The
 * constructor turns on the adapter, opens the preferences file, initialises the library and
 * registers this object as its state listener. The library then pushes state snapshots into
 * OnReceive, which maps them onto Taxameter.eTaxState. Only when the mapped state changes does it
 * send connection status, device data, the current state and, on entering PAY, a trip record
 * through the Cordova callbacks stored by the init* methods. Driver shift start and stop, and
 * receipt printing, call the library directly, and every reply is a Bundle turned into a JSON
 * string.
 */
package at.nortatix.bluetoothDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pritavel.mpt5lib.Drivers;
import com.pritavel.mpt5lib.Identification;
import com.pritavel.mpt5lib.MPT5;
import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;
import com.pritavel.mpt5lib.ParameterOfDrive;
import com.pritavel.mpt5lib.PrintUserTask;
import com.pritavel.mpt5lib.TaximeterState;
import com.pritavel.mpt5lib.UtAndBmpElement;
import com.pritavel.mpt5lib.UtAndBmpMemories;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pritavel implements TaximeterState.OnCurrentStateListener {


    private static  final String TAG = "Pritavel";

    /**
     * Configured name, pin and MAC come from the caller and are echoed in every connection-status
     * message. Only conf_name and conf_pin are read back.
     */
    private int conf_pin = 0;
    private String conf_name = "";
    private String conf_mac = "";
    /**
     * Identity of the connected device, filled in by OnReceive on the first snapshot whose state
     * is not OFF. Until then these are empty strings.
     */
    private String dev_mac = "";
    private String dev_name = "";
    private String dev_serial = "";
    private BluetoothAdapter mAdapter = null;


    /**
     * Static, so once any instance has read the device identity, later instances skip that step.
     */
    private static boolean      firstResponse = true;
    /**
     * oldTaxState is the last state reported. newTaxState is the one just derived, and it is also
     * what initTaxmtrStateCallback replays to a new listener.
     */
    private Taxameter.eTaxState oldTaxState = Taxameter.eTaxState.UNKNOWN;
    private Taxameter.eTaxState newTaxState = Taxameter.eTaxState.UNKNOWN;

    /**
     * driver caches the library's logged-in driver while the taximeter reports UNKNOWN. tmpDriver
     * holds the result of the last taxmetrStartShift so OnReceive can repeat the login once the
     * shift-off state ends.
     */
    Drivers.Driver driver = null;
    Drivers.Driver tmpDriver = null;

    private CallbackContext connStatCallbackContext;
    private CallbackContext deviceDataCallbackContext;
    private CallbackContext taxmtrStateCallbackContext;
    private CallbackContext taxmtrTripCallbackContext;

    private static final String DRVNAME_LOGGED_OUT    = "Nep\u0159ihl\u00e1\u0161en \u0159idi\u010d";
    private static final String TAXAMETERNAME         = "PRITAVEL_MPT5";

    private static final String FILENAME = "PRITAVEL_SHARED_PREF";
    /**
     * Preference key under which the last issued trip ID is persisted across app restarts.
     */
    private static final String TRIP_ID   = "TRIP_ID";
    private SharedPreferences sharedPref;

    private CordovaInterface cordova;

    public Pritavel(CordovaInterface cordova, CallbackContext connStatCallbackContext
                , String conf_name, int conf_pin, String conf_mac, int needPin)
    {

        // Any failure, including the deliberate NullPointerException when the device has no
        // Bluetooth adapter, jumps to the catch. The remaining steps (preferences, first status,
        // library init, listener) are then skipped.
        try {

            this.cordova = cordova;
            this.connStatCallbackContext = connStatCallbackContext;

            this.conf_name = conf_name;
            this.conf_pin = conf_pin;
            this.conf_mac = conf_mac;

            mAdapter = BluetoothAdapter.getDefaultAdapter();

            if(mAdapter == null) {
                throw new NullPointerException();
            } else {
                //Enable bluetooth if needed.
                enableBtAdapter();
            }

            initSharedPreferences();
            // Status 4 is sent before any device is known, so MAC and full name are still empty
            // here.
            sendCordovaConnectionStatus(4, dev_mac, dev_name);

            // The library is initialised before the listener is registered, so snapshots can only
            // arrive once InitAPI has run.
            MPT5.InitAPI(cordova.getActivity().getApplicationContext());
            MPT5Device.SetOnCurrentStateListener(this);

        } catch(Exception e) {
            Log.e(TAG, "Pritavel() " + e);
        }

    }

    //============================================================================
    // Funkce pro pristup k zarizeni
    //============================================================================



    private boolean isDriverLoggedOut(Drivers.Driver driver) {
        // Matching is case-insensitive: both names are upper-cased and the marker only has to
        // appear inside the driver name. A null driver counts as logged in, returning false.
        boolean rtn = false;

        if(driver != null) {
            String strLoggedOut = DRVNAME_LOGGED_OUT.toUpperCase();
            String actDrvName = driver.DriverName.toUpperCase();
            if (actDrvName.contains(strLoggedOut)) {
                rtn = true;
            }
        }

        Log.d(TAG, "isDriverLoggedOut() rtn " + rtn);
        return rtn;
    }

    private boolean driverRequestFailed(Drivers.Driver driver) {
        // A null driver is a failure. Otherwise the request counts as successful if any one of
        // these holds: a non-empty name, a non-zero birth year, or an empty Error string.
        boolean failed = true;

        if(driver != null) {

            if (     !(driver.DriverName).equals("")
                  || (driver.BirthYear != 0)
                  ||  driver.Error.length() <= 0) {
                failed = false;
            }
        }

        Log.d(TAG, "driverRequestFailed() rtn " + failed);
        return failed;
    }

    private long getTimestampFromDate(int year, int month, int day, int hour, int min, int sec) {
        long timeStamp = 0;

        try{
            // The fields are zero-padded into one string and parsed in the default time zone. For
            // example 2024, 3, 5, 7, 8, 9 becomes "2024-03-05 07:08:09". The result is epoch
            // seconds, and 0 means the parse failed.
            final String date_time = String.format(
                    "%04d-%02d-%02d %02d:%02d:%02d",
                    year, month, day, hour, min, sec);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mDate = dateFormat.parse(date_time);
            timeStamp = mDate.getTime() / 1000;

        } catch (Exception e) {
            Log.e(TAG, "getTimestampFromDate() " + e);
        }

        return timeStamp;

    }



    /**
     * Monetary values are sent in hundredths, rounded to the nearest hundredth: a fare of 12.34 gives
     * "1234". Years from the device are two-digit and get 2000 added; dates are DDMMYYYY and times
     * HHMM.
     */
    private Bundle createTripData(TaximeterState.TaxiCurrentState tacsta) {

        // Every call takes a new ID from the persisted counter, even when no trip callback is
        // registered.
        Bundle bundle = new Bundle();

        //fixne hodnoty
        bundle.putString("ID",              Integer.toString(getNextTripDataId()));
        bundle.putString("DRIVESTARTTIME",  String.format("%02d%02d", tacsta.BeginJourney.Hour,  tacsta.BeginJourney.Minute));
        bundle.putString("DRIVESTARTDATE",  String.format("%02d%02d%04d", tacsta.BeginJourney.Day, tacsta.BeginJourney.Month, tacsta.BeginJourney.Year + 2000));
        bundle.putString("DRIVEENDTIME",    String.format("%02d%02d", tacsta.EndJourney.Hour,  tacsta.EndJourney.Minute));
        bundle.putString("DRIVEENDDATE",    String.format("%02d%02d%04d", tacsta.EndJourney.Day, tacsta.EndJourney.Month, tacsta.EndJourney.Year + 2000));
        bundle.putString("PRICE",           Long.toString(Math.round(tacsta.Fare * 100.0) ));
        bundle.putString("BONUS",           Long.toString(Math.round(tacsta.Supplement * 100.0)) );
        bundle.putString("REBATE",          Long.toString(Math.round(tacsta.DiscountAbsolute * 100.0)) );
        bundle.putString("EURO",            "0");
        bundle.putString("TARIF",           Integer.toString(tacsta.CurrentTariff));
        bundle.putString("ALLINCLUSIVE",    tacsta.IsFixedrice ? "1" : "0");
        // Distance is sent in units of 100 m: 12345 m gives "123", with the remainder truncated.
        bundle.putString("DRIVEKM",         Integer.toString(tacsta.JourneyDistance_m / 100));
        bundle.putString("MAXSPEED",        Integer.toString(tacsta.VehicleSpeedInJourney_kmh));
        bundle.putString("SERIAL",          Integer.toString(tacsta.SerialNumber));
        // The snapshot's own timestamp, as epoch seconds, is the time of the report, not the start
        // or end of the journey.
        bundle.putString("TIME",            Long.toString(getTimestampFromDate(tacsta.Year + 2000,tacsta.Month,tacsta.Day,tacsta.Hour,tacsta.Minute,tacsta.Second)));

        // Sent with keepCallback set, so the JavaScript side keeps receiving one message per
        // finished trip on the same callback.
        if(taxmtrTripCallbackContext != null) {
            sendCordovaResult(this.taxmtrTripCallbackContext, true, PluginResult.Status.OK, bundle);
        }

        return bundle;
    }



    @Override
    public void OnReceive(TaximeterState.TaxiCurrentState taximeterState) {

        Log.d(TAG, "OnReceive()" + taximeterState.State);

        // ==========
        // inicializace pri prvnim zpracovani stavu
        // ==========
        if(firstResponse) {
            // Identity is read only once the device reports something other than OFF. Until then
            // firstResponse stays true and each snapshot retries.
            if(taximeterState.State != ParameterOfDrive.TaxiState.OFF) {

                //aktualizace MAC adresy
                dev_mac = getDevBtMacAdress();
                //aktualizace Bluetooth jmena
                dev_name = getDevBtName(dev_mac);
                //aktualizace seriového cisla
                dev_serial = getDevSerial();

                //jméno zarizeni se sklada z Bluetooth jmena a externího seriového cisla
                dev_name += dev_serial;

                //at se to jen inicializuje jednou
                firstResponse = false;
            }
        }

        // ==========
        // navazani stavu taxametru na stavy Taxameter.eTaxState
        // ==========
        switch(taximeterState.State) {


            case FREE:
                newTaxState = Taxameter.eTaxState.FREE;
                break;

            case HIRED:
                newTaxState = Taxameter.eTaxState.OCCUPIED;
                break;

            case KASA:
                newTaxState = Taxameter.eTaxState.PAY;
                break;

            // UNKNOWN from the device means the shift is off. The logged-in driver decides whether
            // it reports as ZWS_OFF (no driver) or FREE_OFF (a driver still logged in).
            case UNKNOWN:

                // cekam na odhlaseni smeny
                newTaxState = Taxameter.eTaxState.ZWS_OFF;

                // The driver is fetched only while none is cached. A failed request clears the
                // cache below, so the next UNKNOWN snapshot asks again.
                if(this.driver == null) {
                    driver = getLoggedInDriver();
                }

                if(driverRequestFailed(driver)) {
                    driver = null;
                } else {
                    if(isDriverLoggedOut(driver)) {
                        newTaxState = Taxameter.eTaxState.ZWS_OFF;
                    } else {
                        newTaxState = Taxameter.eTaxState.FREE_OFF;
                    }
                }

                break;

            case OFF:
            default:
                newTaxState = Taxameter.eTaxState.UNKNOWN;
                break;


        }

        //Pokud se stav zmenil
        if(newTaxState != oldTaxState) {

            // Re-Start smeny
            if(newTaxState != Taxameter.eTaxState.ZWS_OFF && oldTaxState == Taxameter.eTaxState.ZWS_OFF && tmpDriver != null) {
                taxmetrStartShift(null, 0, tmpDriver.DriverName);
                tmpDriver = null;
                driver = null;
            }

            // 4 is sent when the taximeter drops to UNKNOWN and 3 when it leaves UNKNOWN, with
            // device data sent alongside the latter.
            if(newTaxState == Taxameter.eTaxState.UNKNOWN) {
                sendCordovaConnectionStatus(4, dev_mac, dev_name);
            }

            if(oldTaxState == Taxameter.eTaxState.UNKNOWN && newTaxState != Taxameter.eTaxState.UNKNOWN) {
                sendCordovaConnectionStatus(3, dev_mac, dev_name);
                sendCordovaDeviceData();
            }

            // The state is sent before the trip record, so listeners see PAY before the matching
            // trip data.
            returnActTaxState(taxmtrStateCallbackContext, newTaxState);

            // FINISH - Naplneni dat do JSON
            if(newTaxState == Taxameter.eTaxState.PAY) {

                createTripData(taximeterState);
            }

            // oldTaxState is updated last, so every comparison above still sees the previous
            // state.
            oldTaxState = newTaxState;

            Log.i(TAG, "ACTUAL TAX STATE: " + newTaxState.toString());
        }
    }


    /**
     * The current state is replayed at once, so a late subscriber does not wait for the next
     * change. Nothing is sent while the state is UNKNOWN.
     */
    public void initTaxmtrStateCallback(CallbackContext taxmtrStateCallbackContext) {
        this.taxmtrStateCallbackContext = taxmtrStateCallbackContext;
        returnActTaxState(this.taxmtrStateCallbackContext, this.newTaxState);
        Log.d(TAG, "initTaxmtrStateCallback()");
    }

    /**
     * Only stores the callback. Trip data flows only on a later transition into PAY.
     */
    public void initTaxmtrTripDataCallback(CallbackContext taxmtrStateCallbackContext) {
        Log.d(TAG, "initTaxmtrStateCallback()");
        this.taxmtrTripCallbackContext = taxmtrStateCallbackContext;
    }

    /**
     * Logs the driver in through the library and keeps the reply in tmpDriver for the restart
     * logic in OnReceive. It succeeds only when the request did not fail and the returned name
     * does not carry the logged-out marker. A null callbackContext, as used by OnReceive, just
     * skips the Cordova reply.
     */
    public boolean taxmetrStartShift(CallbackContext callbackContext, int optionID, String driverName) {
        boolean rtn = false;

        try {
            tmpDriver = FP5Device.SetCurrentDriver(driverName, 1970);

            if(!driverRequestFailed(tmpDriver) && !isDriverLoggedOut(tmpDriver)) {
                rtn = true;
                if(callbackContext != null) {
                    callbackContext.success();
                }
                rtn = true;
            } else {
                if(callbackContext != null) {
                    callbackContext.error(0);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "taxmetrStartShift() failed: " + e);
            if(callbackContext != null) {
                callbackContext.error(0);
            }
        }

        Log.i(TAG, "taxmetrStartShift() " + driverName + " rtn = " + rtn);
        return rtn;
    }

    /**
     * Replies success once the library's logout call returns without throwing. Any exception is
     * answered with error code 0.
     */
    public void taxmetrStopShift(CallbackContext callbackContext) {
        try {
            FP5Device.LogoutDriver();
            if(callbackContext != null) callbackContext.success();
        } catch (Exception e) {
            Log.e(TAG, "");
            if(callbackContext != null) callbackContext.error(0);
        }
    }

    /**
     * Returns null if the library throws. Callers treat null the same as a failed request.
     */
    public Drivers.Driver getLoggedInDriver() {
        Drivers.Driver rtn = null;

        try {
            rtn = FP5Device.GetLoggedDriver();

        } catch(Exception e) {
            Log.e(TAG, "getLoggedInDriver() " + e);
        }

        return rtn;
    }

    /**
     * Returns an empty string unless the library reports Success and the name lacks the logged-out
     * marker. That empty string is what appears as DRIVER in the device data.
     */
    public String getDriverName() {
        String rtn = "";
        Drivers.Driver activeDriver = getLoggedInDriver();

        if(activeDriver != null) {
            if (activeDriver.Success) {
                String strLoggedOut = DRVNAME_LOGGED_OUT.toUpperCase();
                String actDrvName = activeDriver.DriverName.toUpperCase();
                if (!actDrvName.contains(strLoggedOut)) {
                    rtn = activeDriver.DriverName;
                }
            }
        }

        return rtn;
    }



    private void returnActTaxState(CallbackContext callbackContext, Taxameter.eTaxState newTaxState) {

        if((callbackContext != null) && (newTaxState != Taxameter.eTaxState.UNKNOWN)) {
            Bundle bundle = new Bundle();
            bundle.putString("STATE", newTaxState.toString());
            sendCordovaResult(callbackContext, true, PluginResult.Status.OK, bundle);
        }
    }



    /**
     * An empty string on failure makes getDevBtName return an empty name, because an empty string
     * is not a valid Bluetooth address.
     */
    private String getDevBtMacAdress() {
        String rtn = "";

        try{
            rtn = FP5Device.GetConnectedBluetoothMacAddress();
        } catch (Exception e) {
            Log.e(TAG, "getDevMacAdress() failed " + e);
        }
        return rtn;
    }

    private String getDevSerial() {

        String rtn = "";

        try {
            // The serial is zero-padded to five digits, so 42 becomes "00042". It is empty unless
            // the identification status is VALID.
            Identification.IdentificationMPT5 ident = MPT5Device.GetIdentification();

            if(ident.Status == Identification.IdentStatus.VALID) {
                rtn = String.format("%05d", ident.SerianlNumber);
            }

        } catch (Exception e) {
            Log.e(TAG, "getDevSerial() " + e);
        }

        return rtn;
    }

    protected void enableBtAdapter() {
        Log.d(TAG, "enableBtAdapter()");
        // Enabling is only requested when the adapter is off. The call returns before the adapter
        // is actually on.
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
    }

    private String getDevBtName(String dev_mac) {

        String rtn = "";

        // Rejecting malformed addresses first is needed because getRemoteDevice throws on them.
        if(!BluetoothAdapter.checkBluetoothAddress(dev_mac)) return rtn;
        BluetoothDevice dev = mAdapter.getRemoteDevice(dev_mac);
        if(dev != null) {
            if(dev.getName() != null) {
                rtn = dev.getName();
            }
        }

        return rtn;
    }




    public UtAndBmpElement  GetElementFromString(String text,
                                                                  UtAndBmpMemories.FontIDs_t FontID,
                                                                  UtAndBmpMemories.ControlCharIDs_t ControlCharID,
                                                                  int ParamsStyle,
                                                                  int NumberOfSpaces_in_bitCombination,
                                                                  int indent_in_bitCombination,
                                                                  int width_in_bitCombination)

    {

        // Builds one TEXT_ROW element. Its bytes are: font ordinal, a packed indent/width byte,
        // the space count, the control-char ordinal, the 16-bit style, then the text bytes and a 0
        // terminator.
        byte[] b;

        try {
            b = text.getBytes("Windows-1250");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            b = new byte[0];
        }

        UtAndBmpElement el = new UtAndBmpElement(1);
        el.ElementID = UtAndBmpMemories.BmpUtElementIDs_t.TEXT_ROW;
        el.add((byte) FontID.ordinal());
        // Indent goes in the high nibble and width in the low nibble, each masked to 4 bits:
        // indent 1 and width 1 give 0x11 (17).
        el.add((byte) (((byte)(indent_in_bitCombination & 15) << 4) | ((byte)(width_in_bitCombination) & 15)));
        el.add((byte) NumberOfSpaces_in_bitCombination);
        el.add((byte) ControlCharID.ordinal());
        // 16bitova hodnota, vyssi byte prvni
        el.add((byte) (ParamsStyle >> 8));
        el.add((byte) ParamsStyle);
        if (text.length() > 0) {
            // One encoded Windows-1250 byte is copied per character of the text.
            for (int i = 0; i < text.length(); i++) {
                el.add((byte) b[i]);
            }
        } else {
            // An empty string still produces a printable row of one space, so blank lines keep
            // their height.
            el.add((byte) 32);            //if text is empty add " "
        }
        el.add((byte) 0);                   //string terminator

        return el;
    }

    private UtAndBmpElement[] text2RowElements(String[] lines) {

        UtAndBmpElement[] textRowElements = new UtAndBmpElement[lines.length];

        for(int i = 0; i < lines.length ; i++) {
            // Every line uses the same layout: ARIAL_NARROW_26, left aligned, style 0, space count
            // 2, and indent and width nibbles of 1.
            textRowElements[i] = GetElementFromString(
                    lines[i],
                    UtAndBmpMemories.FontIDs_t.ARIAL_NARROW_26,
                    UtAndBmpMemories.ControlCharIDs_t.LEFT,
                    0,
                    2,
                    1,
                    1
            );
        }

        return textRowElements;
    }

    private UtAndBmpElement[] text2RowElements(String singleRow) {

        UtAndBmpElement[] textRowElements = new UtAndBmpElement[1];
        textRowElements[0] = GetElementFromString(
                    singleRow,
                    UtAndBmpMemories.FontIDs_t.ARIAL_NARROW_26,
                    UtAndBmpMemories.ControlCharIDs_t.LEFT,
                    0,
                    2,
                    1,
                    1
            );

        return textRowElements;
    }

    public void printText(CallbackContext callbackContext, boolean PrintJNumber, String Text, String encryptData, String emTxt) {

        try {

            // String.split drops trailing empty strings, so "a\nb\n" prints two rows. An empty
            // Text still yields one element and prints a single blank row.
            String[] txtLines = Text.split("\n");

            // The rows are printed without the device's own head and heel sections.
            PrintUserTask.ErrorIDs_t err = FP5Device.PrintUserTask_Extended(text2RowElements(txtLines), PrintUserTask.ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL);

            if(err == PrintUserTask.ErrorIDs_t.OK) {
                PluginResult.Status resultType = PluginResult.Status.OK;
                Bundle bundle = new Bundle();
                // ERRNR 0 means printed. 4 covers both a library error code and any thrown
                // exception. keepCallback is false, so each print request gets exactly one reply.
                bundle.putLong("ERRNR", 0);
                sendCordovaResult(callbackContext, false, resultType, bundle);
            } else {
                // emit serial error
                Bundle bundle = new Bundle();
                bundle.putLong("ERRNR", 4);
                sendCordovaResult(callbackContext, false, PluginResult.Status.ERROR, bundle);

            }
        } catch (Exception e) {

            Log.e(TAG, "printText() failed: " + e );

            // emit serial error
            Bundle bundle = new Bundle();
            bundle.putLong("ERRNR", 4);
            sendCordovaResult(callbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }


    /**
     * STATUS is 4 while no taximeter state is known and 3 once one is. The callback is kept open
     * so every later status goes to the same JavaScript handler.
     */
    private void sendCordovaConnectionStatus(int connStat, String
            dev_mac, String dev_name) {
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS", connStat);
        bundle.putString("NAME", this.conf_name);
        bundle.putInt("PIN",  this.conf_pin);
        bundle.putString("MAC", dev_mac);
        bundle.putString("FULLNAME", dev_name);
        sendCordovaResult(this.connStatCallbackContext, true, PluginResult.Status.OK, bundle);
    }

    /**
     * Sends the current device data as soon as the callback is registered, and again on each
     * transition out of UNKNOWN.
     */
    public void initPeriphDataCb(CallbackContext callbackContext) {
        this.deviceDataCallbackContext = callbackContext;

        sendCordovaDeviceData();

    }

    private void sendCordovaDeviceData() {

        // Wrapped in a one-element array so the message has the same JSON-array shape as the
        // multi-device list.
        Bundle[] arr = new Bundle[1];
        arr[0] = getTaxameterDeviceData();
        sendCordovaResult(this.deviceDataCallbackContext, true, PluginResult.Status.OK, arr);
    }

    private Bundle getTaxameterDeviceData() {

        Bundle bundle = new Bundle();
        // TYPE is the ordinal of smartHubX.eDevDataType, so the receiving side depends on that
        // enum's order. Reordering it changes the numbers sent.
        bundle.putInt(    "TYPE",                   smartHubX.eDevDataType.TAXAMETER.ordinal());
        bundle.putString( "TAXAMETER",              TAXAMETERNAME);
        bundle.putString( "SERIAL",                 dev_serial);
        bundle.putString( "DRIVER",                 getDriverName());
        bundle.putString( "SOFTWARE",               "");

        return bundle;
    }

    //type dummy values!!!
    private void sendCordovaConnectionStatus(int connStat, String dev_mac, int conf_pin, String conf_mac, String conf_name) {
        Bundle bundle = new Bundle();
        // Sends status 3 and the fixed identity below, whatever arguments are passed.
        bundle.putInt(   "STATUS", 3);
        bundle.putString( "NAME", "smartHUBX300992");
        bundle.putInt(   "PIN", 0);
        bundle.putString( "MAC", "00:80:25:49:73:89");
        bundle.putString( "FULLNAME", "smartHUBX300992");
        sendCordovaResult(this.connStatCallbackContext, true, PluginResult.Status.OK, bundle);
    }

    //type dummy values!!!
    private void sendCordovaDeviceDataDummy() {

        // The six entries go out in a fixed order. The taximeter entry is the live one from
        // getTaxameterDeviceData.
        Bundle[] arr = new Bundle[6];
        arr[0] = getSmartHubXDeviceData();
        arr[1] = getPrinterDeviceData();
        arr[2] = getPinpadDeviceData();
        arr[3] = getTaxameterDeviceData();
        arr[4] = getConfigFileData();
        arr[5] = getConfigFileSections();

        sendCordovaResult(this.deviceDataCallbackContext, true, PluginResult.Status.OK, arr);
    }

    //type dummy values!!!
    private Bundle getDummyTaxameterDeviceData() {

        Bundle bundle = new Bundle();
        bundle.putInt(    "TYPE",                   smartHubX.eDevDataType.TAXAMETER.ordinal());
        bundle.putString( "TAXAMETER",              "Mct06");
        bundle.putString( "SERIAL",                 "33189");
        bundle.putString( "DRIVER",                 "1293");
        bundle.putString( "SOFTWARE",               "EUD85  15 01 2018");

        return bundle;
    }

    //type dummy values!!!
    private Bundle getPrinterDeviceData()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(    "TYPE",             smartHubX.eDevDataType.PRINTER.ordinal());
        bundle.putString( "SERIAL_NBR",       "FM17040953");
        bundle.putString( "APPL_VERSION",     "fms DPT200USBT V01.07 STOBa FMS 122116");

        return bundle;
    }

    //type dummy values!!!
    private Bundle getSmartHubXDeviceData()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(    "TYPE",             smartHubX.eDevDataType.SMARTHUBX.ordinal());
        bundle.putString( "SERIAL_NBR",       "300992");
        bundle.putString( "APPL_VERSION",     "4.0.4.0091");
        bundle.putString( "BIOS_VERSION",     "1.3.15");
        bundle.putInt(    "DF_NUMBER",        2221);
        bundle.putInt(    "DGAZ",             0);

        return bundle;
    }

    //type dummy values!!!
    private Bundle getPinpadDeviceData()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(    "TYPE",             smartHubX.eDevDataType.PINPAD.ordinal());
        bundle.putInt(    "TERMINAL_ID",      0);
        bundle.putString( "APPL_VERSION",     "");

        return bundle;
    }

    //type dummy values!!!
    private Bundle getConfigFileData()
    {
        Bundle bundle = new Bundle();
        Bundle rtn = new Bundle();
        bundle.putInt(    "TYPE",             smartHubX.eDevDataType.CONF_DATA.ordinal());
        bundle.putString( "VERSION",          "1.01");
        bundle.putString( "FILE_NAME",        "conf.ini");

        return bundle;
    }

    //type dummy values!!!
    private Bundle getConfigFileSections() {

        Bundle bundle = new Bundle();
        bundle.putInt(    "TYPE",           smartHubX.eDevDataType.CONF_SECTIONS.ordinal());
        bundle.putString( "PINPAD",         "0");
        bundle.putString( "SIMDATA",        "0");
        bundle.putString( "TAXAMETER",      "0");
        bundle.putString( "EKMDATA",        "0");
        bundle.putString( "TERMINAL",       "0");
        bundle.putString( "EMERGENCY",      "0");
        bundle.putString( "PRINTER",        "0");
        bundle.putString( "GPRSPARAM",      "0");
        bundle.putString( "BLUETOOTH",      "0");
        bundle.putString( "PROVIDERLIST",   "0");
        bundle.putString( "CONFIG",         "");
        bundle.putString( "CARDREADER",     "0");

        return bundle;
    }

    /**
     * The JSON is sent as a string, so the JavaScript side receives text to parse. With a null
     * callback the bundle is still converted but nothing is sent.
     */
    private void sendCordovaResult(CallbackContext cb, boolean keepCallback,  PluginResult.Status resultStatus, Bundle bundle) {
        try {
            JSONObject jobj = bundle2JsonObj(bundle);
            PluginResult pluginresult = new PluginResult(resultStatus, jobj.toString());

            pluginresult.setKeepCallback(keepCallback);
            if(cb != null){
                cb.sendPluginResult(pluginresult);
            }

        } catch (JSONException e) {
            Log.e(TAG, "sendCordovaResult() failed", e);
        }
    }

    private void sendCordovaResult(CallbackContext cb, boolean keepCallback,  PluginResult.Status resultStatus, Bundle[] arr) {
        try {

            JSONArray array = new JSONArray();

            // Null bundles are skipped rather than sent as null, so six inputs with one null give
            // a five-element array.
            for (int i = 0; i < arr.length; i++) {

                Bundle bundle = arr[i];
                if(bundle != null) {
                    array.put(bundle2JsonObj(bundle));
                }
            }

            PluginResult pluginresult = new PluginResult(resultStatus, array.toString());
            Log.d(TAG, "sendCordovaResult(): " + array.toString());

            pluginresult.setKeepCallback(keepCallback);
            if(cb != null){
                cb.sendPluginResult(pluginresult);
            }

        } catch (JSONException e) {
            Log.e(TAG, "sendCordovaResult() failed", e);
        }
    }

    /**
     * Keys whose value is null are left out. Booleans become 1 or 0, and every other value, such
     * as strings, ints and longs, is stored as-is.
     */
    JSONObject bundle2JsonObj(Bundle bundle) throws JSONException {
        Set<String> keys = bundle.keySet();
        JSONObject json = new JSONObject();

        for (String key : keys) {

            Object value  = bundle.get(key);

            if(value != null) {
                Log.d(TAG, "jsonObjAddBundle " + key + " = " + value.toString());
            }
            else {
                continue;
            }

            if (value instanceof Boolean) {

                if((boolean)value) {
                    json.put(key, 1);
                } else {
                    json.put(key, 0);
                }

            }
            else {
                json.put(key, value);
            }
        }

        return json;
    }




    private int getNextTripDataId() {
        // IDs run from 1 to 65536 and then wrap. A stored 65535 gives 65536, and the next call
        // masks 65536 to 0 and returns 1.
        int act_id = (readSharedPrefInt(Pritavel.TRIP_ID, 0) & 0xFFFF) + 1;

        // 0 is reserved
        if(act_id == 0) act_id++;

        // The new ID is persisted before it is returned, so a crash after this point cannot reuse
        // it.
        writeSharedPrefInt(Pritavel.TRIP_ID, act_id);
        return act_id;
    }

    private void initSharedPreferences() {
        // MODE_PRIVATE keeps the trip counter readable only by this app.
        sharedPref = cordova.getActivity().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    private void writeSharedPrefInt(String key, int n) {

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, n);
        // commit writes synchronously, so the counter is on disk before the trip data is built.
        editor.commit();
    }

    private int readSharedPrefInt(String key, int def) {
        return sharedPref.getInt(key, def);
    }
}
