/*
 * Manages a Bluetooth LE link to one device for a Cordova plugin and turns the device's
 * characteristic values into JSON results for JavaScript callbacks. The constructor connects by
 * MAC or by scanning. On each connection the GATT callback caches the service's characteristics,
 * subscribes to them and reads their current values, while disconnects and adapter power-on start
 * reconnects. IO-status values feed two small trackers that report taxameter occupancy and
 * emergency state through devCallbacks. Trip-data values are checksum-checked, decoded and then
 * overwritten with an empty value, and the authorization, Wi-Fi and temperature characteristics
 * carry JSON. The Wi-Fi path drives an update upload: the phone opens a hotspot, writes its
 * credentials over Bluetooth, waits for an IP in a notification and uploads the file over HTTP,
 * for at most three rounds.
 */
package at.nortatix.bluetoothDevice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import at.norvatix.utils.FahrerappUtils;
import at.norvatix.utils.ToastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TstMini extends BleManager {

    public static final String TAG = "TstMini";
    /**
     * These UUID strings are parsed with UUID.fromString each time the service is checked after a
     * connection.
     */
    private static final String SRV_TSD_UUID = "00001700-0000-1000-8000-00805f9b34fb";
    private static final String CHR_IOS_UUID = "00001a00-0000-1000-8000-00805f9b34fb";
    private static final String CHR_FDS_UUID = "00001a01-0000-1000-8000-00805f9b34fb";
    private static final String CHR_WIFI_UUID = "00001a02-0000-1000-8000-00805f9b34fb";
    private static final String CHR_AUTH_UUID = "00001a03-0000-1000-8000-00805f9b34fb";
    private static final String CHR_DEBUG_UUID = "00001a04-0000-1000-8000-00805f9b34fb";
    private static final String CHR_TEMP_UUID = "00001a05-0000-1000-8000-00805f9b34fb";

    private CordovaInterface cordova;
    private BluetoothAdapter mAdapter = null;
    private CallbackContext connStatCallbackContext;
    private Handler handler;
    private FastBleTaxuhrSTatus taxuhrSTatus;
    private FastBleEmergencyStatus emergencyStatus;
    private CallbackContext taxmtrStateCallbackContext;
    private CallbackContext emgcyStateCallbackContext;
    private CallbackContext taxmtrTripCallbackContext;
    private CallbackContext deviceDataCallbackContext;
    /**
     * When true at construction, the phone hotspot is started right away. The flag is also
     * reported as CONFIG_MODE 1 or 0 in the device data.
     */
    private boolean configMode = false;
    /**
     * devName and devMac are reused for every reconnect. devMac may start empty and is then filled
     * in from the first matching scan result.
     */
    private String devName = "";
    private String devMac = "";
    /**
     * devSerial is derived from devName in the constructor and written back as answerBack in each
     * authorization write. swVersion is replaced from each authorization notification.
     */
    private String devSerial = "";
    private String swVersion = "";

    /**
     * Reference value for change detection in onNotificationTempData. Because it starts this high,
     * a first reading such as 40.0 differs by more than 1.0 and is reported.
     */
    private Double procTemp = 999.99;

    /**
     * Follows adapter power changes. While the adapter is turning off, the link and any scan are
     * stopped. Once it is on again, a fresh connect starts with the stored name and MAC, and that
     * connect scans if the MAC is still empty.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("LongLogTag")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, " BluetoothAdapter.STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, " BluetoothAdapter.STATE_TURNING_OFF");
                        disconnectFromDevice();
                        stopScan();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, " BluetoothAdapter.STATE_ON");
                        connectWithDevice(cordova.getContext(), devName, devMac);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, " BluetoothAdapter.STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    /** @noinspection unused*/
    public TstMini(CordovaInterface cordovaInterface, CallbackContext connStatCbCtx, String deviceName, int devPin, String deviceMac, int deviceRssi, boolean configMode) {
        super(cordovaInterface.getContext());
        // Any exception in the body is only logged, including the NullPointerException thrown when
        // there is no default adapter, and the object then stays partly set up.
        try {
            cordova = cordovaInterface;
            connStatCallbackContext = connStatCbCtx;
            devName = deviceName;
            devMac = deviceMac;
            this.configMode = configMode;
            // Get the device serial
            if (devName.toUpperCase(Locale.ROOT).startsWith("TSDMINI")) {
                // Everything after the seven-character prefix becomes the serial, e.g.
                // "TSDmini1234" gives "1234". The prefix test ignores case, and names without the
                // prefix leave devSerial empty.
                devSerial = devName.substring(7);
            }
            // This handler is bound to the looper of the constructing thread and schedules the
            // reconnects and hotspot restarts.
            handler = new Handler();
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter == null)
                throw new NullPointerException();
            // Requests power-on only if the adapter is off. The connect below is attempted anyway,
            // and the receiver registered at the end reacts to a later STATE_ON.
            enableBtAdapter();

            // Both trackers are built before the connect because the IO-status callback
            // dereferences them. devCallbacks is already set here, since field initializers run
            // before the constructor body.
            taxuhrSTatus = new FastBleTaxuhrSTatus(this, devCallbacks);
            emergencyStatus = new FastBleEmergencyStatus(this, devCallbacks);

            // Bluetooth-connect with TSDmini
            connectWithDevice(cordovaInterface.getContext(), devName, devMac);

            // The hotspot manager must exist before startFileTransfer or retryFileTransfer is
            // called. In config mode the hotspot opens at once, so hotspotCallbacks can cache its
            // configuration for a later transfer.
            wifiHotspotManager = new WifiHotspotManager(this.cordova.getActivity().getApplicationContext(), hotspotCallbacks);
            if(this.configMode){
                    // Hotspot control needs API 26 or newer. Older versions only get a 30-second
                    // error toast.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        wifiHotspotManager.turnOnHotspot();
                    } else {
                        ToastManager.showToasty(this.cordova.getContext(), "To carry out a TSDmini update, a minimum version of Android 8 is required! Please use a newer smartphone!", ToastManager.ToastyType.ERROR, 30 * 1000);
                    }
            }

            //Broadcast receiver for Bluetooth adapter state changes
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            cordovaInterface.getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "TstMini() " + e);
        }
    }

    /**
     * Sends a plain string result. keepCallback true keeps the JavaScript callback open for more
     * results, and a null context drops the result silently.
     */
    private void sendCordovaResult(CallbackContext callbackContext,
                                   boolean keepCallback,
                                   PluginResult.Status status,
                                   String str) {

        PluginResult result = new PluginResult(status, str);
        result.setKeepCallback(keepCallback);
        if (callbackContext != null)
            callbackContext.sendPluginResult(result);
    }

    /**
     * Sends the bundle as a JSON object string built by bundle2JsonObj. If a JSONException occurs
     * it is only logged, and the callback then receives nothing.
     */
    private void sendCordovaResult(CallbackContext callbackContext,
                                   boolean keepCallback,
                                   PluginResult.Status status,
                                   Bundle bundle) {
        try {
            JSONObject retJsonObj = bundle2JsonObj(bundle);
            PluginResult result = new PluginResult(status, retJsonObj.toString());
            result.setKeepCallback(keepCallback);
            if (callbackContext != null)
                callbackContext.sendPluginResult(result);

        } catch (JSONException e) {
            Log.e(TAG, "sendCordovaResult() failed", e);
        }
    }

    /**
     * Sends a JSON array string with one object per non-null bundle. Null entries are skipped
     * rather than sent as JSON null.
     */
    private void sendCordovaResult(CallbackContext callbackContext,
                                   boolean keepCallback,
                                   PluginResult.Status status,
                                   Bundle[] bundleArray) {
        JSONArray jsonArrType = new JSONArray();
        try {
            for (int i = 0; i < bundleArray.length; i++) {
                Bundle bundle = bundleArray[i];
                if (bundle != null) {
                    jsonArrType.put(bundle2JsonObj(bundle));
                }
            }

            PluginResult result = new PluginResult(status, jsonArrType.toString());
            Log.d(TAG, "sendCordovaResult(): " + jsonArrType.toString());
            result.setKeepCallback(keepCallback);
            if (callbackContext != null)
                callbackContext.sendPluginResult(result);

        } catch (JSONException e) {
            Log.e(TAG, "sendCordovaResult() failed", e);
        }
    }

    /**
     * Copies each non-null value into a JSON object under the same key. Boolean values become 1 or
     * 0, and null values are left out. E.g. A=true, B="x", C=null gives {"A":1,"B":"x"}.
     */
    JSONObject bundle2JsonObj(Bundle bundle) throws JSONException {
        Set<String> keys = bundle.keySet();
        JSONObject json = new JSONObject();
        for (String key : keys) {
            Object obj = bundle.get(key);
            if (obj != null) {
                Log.d(TAG, "jsonObjAddBundle " + key + " = " + obj.toString());
                if (obj instanceof Boolean) {
                    if (((Boolean) obj).booleanValue() == true) {
                        json.put(key, 1);
                    } else {
                        json.put(key, 0);
                    }
                } else {
                    json.put(key, obj);
                }
            }
        }
        return json;
    }

    /**
     * Sends {"STATE": name} using the enum's toString and keeps the callback open. Nothing is sent
     * for UNKNOWN or for a null context.
     */
    private void returnActTaxState(CallbackContext callbackContext, Taxameter.eTaxState taxState) {
        if (callbackContext != null && taxState != Taxameter.eTaxState.UNKNOWN) {
            Bundle bundle;
            bundle = new Bundle();
            //Taxistatus als String
            bundle.putString("STATE", taxState.toString());

            sendCordovaResult(callbackContext, true, PluginResult.Status.OK, bundle);
        }
    }

    /**
     * Stores the state callback and then replays the last known state, so a newly registered
     * listener gets it at once. Nothing is replayed while the state is still UNKNOWN.
     */
    public void initTaxmtrStateCallback(CallbackContext callbackContext) {
        taxmtrStateCallbackContext = callbackContext;
        Log.d(TAG, "initTaxmtrStateCallback()");

        if (taxuhrSTatus != null) {
            taxuhrSTatus.updateTaxuhrStatus();
        }
    }

    /**
     * Writes the authorization JSON with ShiftEnd "true". It then answers OK with an empty JSON
     * object as soon as the write is queued, without waiting for the device. A null context
     * returns before anything is written.
     */
    public void taxmetrStopShift(CallbackContext callbackContext) {
        if (callbackContext == null) return;
        try {
            setAuthorizationData(true);

            Bundle bundle = new Bundle();
            sendCordovaResult(callbackContext, false, PluginResult.Status.OK, bundle);
        } catch (Exception e) {
            Log.e(TAG, "");

            if (callbackContext != null)
                callbackContext.error(0);
        }
    }

    /**
     * returnEmergencyState sends the ordinal of this enum, so OFF goes out as 0 and ON as 1. The
     * invalid state is never sent.
     */
    private enum eEmgcyState {
        EMGCY_OFF,
        EMGCY_ON,
        ENGCY_INVA,
    }

    private void returnEmergencyState(eEmgcyState emGyState) {
        if (emGyState != eEmgcyState.ENGCY_INVA) {
            Bundle bundle;
            bundle = new Bundle();
            bundle.putInt("STATE", emGyState.ordinal());

            sendCordovaResult(emgcyStateCallbackContext, true, PluginResult.Status.OK, bundle);
        }
    }

    /**
     * Stores the emergency callback and replays the last known state. Nothing is replayed before
     * the first IO-status value has been handled.
     */
    public void initEmergencyCallback(CallbackContext callbackContext) {
        emgcyStateCallbackContext = callbackContext;
        Log.d(TAG, "initEmergencyCallback()");

        if (emergencyStatus != null) {
            emergencyStatus.updateEmergencyState();
        }
    }

    /**
     * A NumberFormatException from the tracker becomes an error result; this happens, for example,
     * before any IO status has been read, while the stored value is still empty. Otherwise success
     * is sent as soon as the write is queued, and also when no tracker exists.
     */
    public void setEmergencyState(CallbackContext callbackContext, int emrgState) {
        if (emergencyStatus != null) {
            try {
                emergencyStatus.setEmergencyState(emrgState);
            } catch (NumberFormatException e) {
                callbackContext.error(e.toString());
                return;
            }
        }
        callbackContext.success();
    }

    /**
     * Parses byteLen hex characters starting at stringStart, so byteLen counts characters, not
     * bytes: 2 reads one byte and 6 reads three. E.g. ("040B2A", 4, 2) gives 0x2A = 42. A string
     * too short gives 0 instead of throwing, while invalid hex digits throw NumberFormatException.
     */
    private int hexByteStrToInt(String hexStr, int stringStart, int byteLen) {
        int retVal = 0;
        if (hexStr.length() >= stringStart + byteLen) {
            String substr = hexStr.substring(stringStart, stringStart + byteLen);
            retVal = Integer.parseInt(substr, 16);
        }
        return retVal;
    }

    /**
     * Zero-pads to at least len digits: (5, 2) gives "05" and (123, 2) gives "123". With len 1
     * there is no padding.
     */
    private String int2String(long nStellen, int len) {
        return String.format("%0" + len + "d", nStellen);
    }

    /**
     * Accepts only exactly 44 hex characters, i.e. 22 bytes, starting with "040B".
     */
    private boolean checkFDSChecksum(String strFds){
        if (strFds.length() != 44) return false;
        if(!strFds.startsWith("040B")) return false;
        int ix, c = 0;
        // XOR over the first 21 bytes, compared with the last byte
        for(ix = 0; ix < 42; ix+=2) c ^= hexByteStrToInt(strFds, ix, 2);
        // The final pair must equal the XOR of the other 21 bytes. E.g. if those bytes XOR to
        // 0x5A, the string must end in "5A".
        return(c == hexByteStrToInt(strFds, 42, 2));
    }

    /**
     * Decodes a checksum-checked string by fixed character offsets. Each time field joins two
     * single-byte values, each padded to two digits, e.g. bytes 0C and 1E give "1230".
     */
    private Bundle createTripData(String strFds) {
        Bundle bundle = new Bundle();
        bundle.putString("ID", int2String(hexByteStrToInt(strFds, 4, 2), 1));
        bundle.putString("DRIVESTARTTIME", int2String(hexByteStrToInt(strFds, 6, 2), 2) +
                int2String(hexByteStrToInt(strFds, 8, 2), 2));
        // Start and end counters are 3-byte values at offsets 10 and 20, and DRIVEKM is their
        // difference. E.g. 000064 (100) to 0000C8 (200) gives "100", while a smaller end value
        // gives a negative number.
        long startKm = hexByteStrToInt(strFds, 10, 6);
        long endKm = hexByteStrToInt(strFds, 20, 6);
        long drvKm = endKm - startKm;
        bundle.putString("DRIVEKM", int2String(drvKm, 1));
        bundle.putString("DRIVEENDTIME", int2String(hexByteStrToInt(strFds, 16, 2), 2) +
                int2String(hexByteStrToInt(strFds, 18, 2), 2));
        // The end date comes from the phone clock at decoding time, not from the payload. It uses
        // the pattern ddMMyyyy in the default locale.
        bundle.putString("DRIVEENDDATE", new SimpleDateFormat("ddMMyyyy").format(new Date(System.currentTimeMillis())));
        // BONUS and PRICE are 2-byte values at offsets 32 and 36. They are sent as unpadded
        // decimal strings.
        bundle.putString("BONUS", int2String(hexByteStrToInt(strFds, 32, 4), 1));
        bundle.putString("PRICE", int2String(hexByteStrToInt(strFds, 36, 4), 1));
        // The option byte at offset 40 holds four flags in its top bits. E.g. A0 sets 0x80 and
        // 0x20, which gives EURO "1" and CREDITDRIVE "1", with ALLINCLUSIVE and SEATCONTACT "0".
        int opt = hexByteStrToInt(strFds, 40, 2);

        if ((opt & 0x80) > 0) bundle.putString("EURO", "1");
        else bundle.putString("EURO", "0");
        if ((opt & 0x40) > 0) bundle.putString("ALLINCLUSIVE", "1");
        else bundle.putString("ALLINCLUSIVE", "0");
        if ((opt & 0x20) > 0) bundle.putString("CREDITDRIVE", "1");
        else bundle.putString("CREDITDRIVE", "0");
        if ((opt & 0x10) > 0) bundle.putString("SEATCONTACT", "1");
        else bundle.putString("SEATCONTACT", "0");

        return bundle;
    }

    /**
     * Delivers decoded trip data only when a trip callback is registered, and keeps that callback
     * open for later trips. Trips that arrive before registration are decoded but not delivered.
     */
    private void returnTripData(String strFds) {
        Bundle bundle = createTripData(strFds);
        if (!bundle.isEmpty()) {
            if (taxmtrTripCallbackContext != null)
                sendCordovaResult(taxmtrTripCallbackContext, true, PluginResult.Status.OK, bundle);
        }
    }

    public void initTripDataCallback(CallbackContext callbackContext) {
        taxmtrTripCallbackContext = callbackContext;
        Log.d(TAG, "initTripDataCallback()");
    }

    /**
     * Stores the callback that receives the two device-data entries each time an authorization
     * notification is handled.
     */
    public void initPeriphDataCb(CallbackContext callbackContext) {
        deviceDataCallbackContext = callbackContext;
    }

    /**
     * Sends a two-element array: the fixed taxameter entry first, the device entry second, each
     * tagged with a TYPE ordinal.
     */
    private void sendCordovaDeviceData(){
        Bundle[] bundleArn = new Bundle[2];
            bundleArn[0] = getTaxameterDeviceData();
            bundleArn[1] = getTsdMiniDeviceData();
            sendCordovaResult(deviceDataCallbackContext, true, PluginResult.Status.OK, bundleArn);
    }

    /**
     * Holds fixed values only; the serial, driver and software fields are sent empty.
     */
    private Bundle getTaxameterDeviceData() {
        Bundle devBundle = new Bundle();
        devBundle.putInt("TYPE", smartHubX.eDevDataType.TAXAMETER.ordinal());
        devBundle.putString("TAXAMETER", "HALE");
        devBundle.putString("SERIAL", "");
        devBundle.putString("DRIVER", "");
        devBundle.putString("SOFTWARE", "");
        return devBundle;
    }

    /**
     * Reflects the current devSerial, the last swVersion received over the authorization
     * characteristic, and configMode as 1 or 0.
     */
    private Bundle getTsdMiniDeviceData() {
        Bundle tsdMiniDataBundle = new Bundle();
        tsdMiniDataBundle.putInt("TYPE", smartHubX.eDevDataType.TSD_MINI.ordinal());
        tsdMiniDataBundle.putString("SERIAL_NBR", devSerial);
        tsdMiniDataBundle.putString("APPL_VERSION", swVersion);
        tsdMiniDataBundle.putInt("CONFIG_MODE", configMode ? 1 : 0);
        return tsdMiniDataBundle;
    }

    /**
     * PIN is always 0 here. The status number comes from devCallbacks: 3 for connected and 4 for
     * disconnected.
     */
    private void sendCordovaConnectionStatus(int status, String deviceName, String deviceMac, String deviceFullName) {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putInt("STATUS", status);
        bundle.putString("NAME", deviceName);
        bundle.putInt("PIN", 0);
        bundle.putString("MAC", deviceMac);
        bundle.putString("FULLNAME", deviceFullName);

        sendCordovaResult(connStatCallbackContext, true, PluginResult.Status.OK, bundle);
    }

    @SuppressLint("LongLogTag")
    protected void enableBtAdapter() {
        Log.d(TAG, "enableBtAdapter()");
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
    }

    @Override
    public int getMinLogPriority() {
        return Log.VERBOSE;
    }

    @Override
    public void log(final int priority, final String message) {
        // You can redirect the log to any other logging framework
        // or use a custom UI to show the logs like: myLoggerFragment.log(priority, message);
        final String strLogMsg = message;
        // Writes each library message to Logcat under this class's TAG, at the priority the
        // library supplies.
        android.util.Log.println(priority, TAG, strLogMsg);
    }

    /**
     * GATT callback the library uses for each connection. It checks the service, queues the setup
     * requests and drops the cached characteristics when services are invalidated.
     */
    private class MyGattCallbackImpl extends BleManagerGattCallback {

        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            final BluetoothGattService tsdService = gatt.getService(UUID.fromString(SRV_TSD_UUID));
            if (tsdService != null) {
                tsdMiniIOStatusCharacteristic = tsdService.getCharacteristic(UUID.fromString(CHR_IOS_UUID));
                tsdMiniTripDataCharacteristic = tsdService.getCharacteristic(UUID.fromString(CHR_FDS_UUID));
                tsdMiniWifiCharacteristic = tsdService.getCharacteristic(UUID.fromString(CHR_WIFI_UUID));
                tsdMiniAuthCharacteristic = tsdService.getCharacteristic(UUID.fromString(CHR_AUTH_UUID));
                tsdMiniTempCharacteristic = tsdService.getCharacteristic(UUID.fromString(CHR_TEMP_UUID));
            }
            return (tsdMiniIOStatusCharacteristic != null
                    && tsdMiniTripDataCharacteristic != null
                    && tsdMiniWifiCharacteristic != null
                    && tsdMiniAuthCharacteristic != null);
        }

        @Override
        protected void initialize() {
            // Requests are queued and run in order. The 256-byte MTU request comes first, which
            // allows larger values per packet. For each characteristic the callback is set before
            // notifications are enabled, and the initial read reuses that callback, so the current
            // value is handled like a notification.
            requestMtu(256).enqueue();
            // IO-Status referenzieren und Callback registrieren
            setNotificationCallback(tsdMiniIOStatusCharacteristic).with(onNotificationIOStatus);
            // Referenz senden
            enableNotifications(tsdMiniIOStatusCharacteristic).enqueue();
            // IO-Status lesen
            readCharacteristic(tsdMiniIOStatusCharacteristic).with(onNotificationIOStatus).enqueue();
            //FDS referenzieren und Callback registrieren
            setNotificationCallback(tsdMiniTripDataCharacteristic).with(onNotificationTripData);
            // Referenz senden
            enableNotifications(tsdMiniTripDataCharacteristic).enqueue();
            // FDS lesen
            readCharacteristic(tsdMiniTripDataCharacteristic).with(onNotificationTripData).enqueue();
            //Wifi Parameter referenzieren und Callback registrieren
            setNotificationCallback(tsdMiniWifiCharacteristic).with(onNotificatioWifiData);
            // Referenz senden
            enableNotifications(tsdMiniWifiCharacteristic).enqueue();
            //Authentication referenzieren und Callback registrieren
            setNotificationCallback(tsdMiniAuthCharacteristic).with(onNotificationAuthData);
            // Referenz senden
            enableNotifications(tsdMiniAuthCharacteristic).enqueue();
            // Authentication lesen
            readCharacteristic(tsdMiniAuthCharacteristic).with(onNotificationAuthData).enqueue();
            // Temperature is optional, so its whole setup is skipped when the characteristic was
            // not found.
            if(tsdMiniTempCharacteristic != null){
                //TempData referenzieren und Callback registrieren
                setNotificationCallback(tsdMiniTempCharacteristic).with(onNotificationTempData);
                // Referenz senden
                enableNotifications(tsdMiniTempCharacteristic).enqueue();
                // TempData lesen
                readCharacteristic(tsdMiniTempCharacteristic).with(onNotificationTempData).enqueue();
            }
        }

        @Override
        protected void onServicesInvalidated() {
            // Nulls every cached handle when services are invalidated. The next service check
            // after a connection fills them again.
            tsdMiniIOStatusCharacteristic = null;
            tsdMiniTripDataCharacteristic = null;
            tsdMiniWifiCharacteristic = null;
            tsdMiniAuthCharacteristic = null;
            tsdMiniTempCharacteristic = null;
        }
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new MyGattCallbackImpl();
    }

    /**
     * Derives taxameter occupancy from the IO-status string and reports it through devCallbacks
     * only when it changes.
     */
    public static class FastBleTaxuhrSTatus {
        private ITstMiniCallbacks devCallbacks;
        private TstMini tstMini;
        private Taxameter.eTaxState oldTaxState;

        public FastBleTaxuhrSTatus(TstMini tstMini, ITstMiniCallbacks devCallbacks) {
            this.oldTaxState = Taxameter.eTaxState.UNKNOWN;
            this.tstMini = tstMini;
            this.devCallbacks = devCallbacks;
        }

        public void onIoStatusCharacteristicRead(String data) {
            Log.d(TAG, "onIoStatusCharacteristicRead() IO-STATUS: " + data);

            // Takes the digits above the millions place. E.g. "12345678" gives 12345678 %
            // 100000000 / 1000000 = 12, which means OCCUPIED, and "00995678" gives 0, which means
            // FREE. Non-numeric data throws NumberFormatException.
            long nVal = Long.parseLong(data) % 100000000 / 1000000;
            onTaxuhrStatusUpdate(nVal > 0 ? Taxameter.eTaxState.OCCUPIED : Taxameter.eTaxState.FREE);
        }

        private void onTaxuhrStatusUpdate(Taxameter.eTaxState newTaxState) {
            // Repeated and UNKNOWN states are ignored, so the listener sees only transitions. The
            // first reading always counts as a change, because oldTaxState starts as UNKNOWN and
            // this method never receives UNKNOWN.
            if (newTaxState == oldTaxState || newTaxState == Taxameter.eTaxState.UNKNOWN)
                return;
            oldTaxState = newTaxState;

            if (devCallbacks != null) {
                devCallbacks.onTaxameterStatusChanged(newTaxState == Taxameter.eTaxState.OCCUPIED);
            }
        }

        public void updateTaxuhrStatus() {
            // Replays the stored state for a newly registered callback, and only once a real state
            // is known.
            if (devCallbacks != null && oldTaxState != Taxameter.eTaxState.UNKNOWN) {
                devCallbacks.onTaxameterStatusChanged(oldTaxState == Taxameter.eTaxState.OCCUPIED);
            }
        }
    }

    /**
     * Derives the emergency state from the same IO-status string. It keeps the last raw value so
     * that setEmergencyState can modify it.
     */
    public static class FastBleEmergencyStatus {
        private ITstMiniCallbacks devCallbacks;
        private TstMini tstMini;
        private eEmgcyState oldState;
        private String lastIOValue;

        public FastBleEmergencyStatus(TstMini tstMini, ITstMiniCallbacks devCallbacks) {
            // Starts in the invalid state, so the first reading is always reported and nothing is
            // replayed before it. lastIOValue starts empty, and Long.parseLong rejects an empty
            // string.
            this.oldState = eEmgcyState.ENGCY_INVA;
            this.lastIOValue = "";
            this.tstMini = tstMini;
            this.devCallbacks = devCallbacks;
        }

        public void onIoStatusCharacteristicRead(String data) {
            Log.d(TAG, "onIoStatusCharacteristicRead() IO-STATUS: " + data);
            lastIOValue = data;

            // Uses the ten-thousands and hundred-thousands digits, and zero means engaged. E.g.
            // "12005678" gives 5678 / 10000 = 0, which is EMGCY_ON, and "12345678" gives 34, which
            // is EMGCY_OFF.
            long nVal = Long.parseLong(new String(data)) % 1000000 / 10000;
            onEmergencyStatusUpdate(nVal == 0 ? eEmgcyState.EMGCY_ON : eEmgcyState.EMGCY_OFF);
        }

        private void onEmergencyStatusUpdate(eEmgcyState newState) {
            if (newState == oldState || newState == eEmgcyState.ENGCY_INVA)
                return;
            oldState = newState;

            if (devCallbacks != null) {
                devCallbacks.onEmergencyStateChanged(newState == eEmgcyState.EMGCY_ON);
            }
        }

        public void updateEmergencyState() {
            if (devCallbacks != null && oldState != eEmgcyState.ENGCY_INVA) {
                devCallbacks.onEmergencyStateChanged(oldState == eEmgcyState.EMGCY_ON);
            }
        }

        /**
         * Changes the two-digit field of the last IO value and writes the result back. E.g. with
         * "12005678" and request 0 the field is 0, so 10000 is added to give "12015678". With
         * "12015678" and request 1 the field is 1, so 10000 is subtracted, giving "12005678". Any
         * other combination writes the value unchanged.
         */
        public void setEmergencyState(int nEmgcyState) {
            String newIoVal = lastIOValue;
            long nLastIO = Long.parseLong(newIoVal), nNewIO = nLastIO;
            long nVal = nLastIO % 1000000 / 10000;
            if ((nVal == 0) && nEmgcyState == 0) {
                nNewIO = nLastIO + 10000;
            }
            if (nVal > 0 && nEmgcyState > 0) {
                nNewIO = nLastIO - 10000;
            }
            // %08d keeps leading zeros, e.g. 5678 becomes "00005678". The write gets no response,
            // and the queued read that follows passes the new value through onNotificationIOStatus
            // to both trackers.
            newIoVal = String.format("%08d", nNewIO);

            // IO-Status schreiben
            tstMini.writeCharacteristic(tstMini.tsdMiniIOStatusCharacteristic,
                    newIoVal.getBytes(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE).enqueue();
            // IO-Status lesen
            tstMini.readCharacteristic(tstMini.tsdMiniIOStatusCharacteristic)
                    .with(tstMini.onNotificationIOStatus).enqueue();
        }

        /**
         * Inside this class, eEmgcyState names this nested enum, not the outer one. The outer
         * listener converts between the two through a boolean.
         */
        private enum eEmgcyState {
            EMGCY_OFF,
            EMGCY_ON,
            ENGCY_INVA,
        }
    }

    // Datenaustausch zwischen den Devices und der Bluetooth-Verbindung
    private interface ITstMiniCallbacks {
        void onConnectionStateChanged(boolean isConnected, String deviceName, String macAdr, String deviceFullName);

        void onTaxameterStatusChanged(boolean occupied);

        void onEmergencyStateChanged(boolean engaged);

        void onTripDataReceived(String strFds);
    }

    /**
     * The single listener that turns tracker and connection events into Cordova results.
     */
    private final ITstMiniCallbacks devCallbacks = new ITstMiniCallbacks() {
        @Override
        public void onConnectionStateChanged(boolean isConnected, String deviceName, String macAdr, String deviceFullName) {
            sendCordovaConnectionStatus(isConnected ? 3 : 4, deviceName, macAdr, deviceFullName);
        }

        @Override
        public void onTaxameterStatusChanged(boolean occupied) {
            returnActTaxState(taxmtrStateCallbackContext, occupied ?
                    Taxameter.eTaxState.OCCUPIED : Taxameter.eTaxState.FREE);
        }

        @Override
        public void onEmergencyStateChanged(boolean engaged) {
            // Converts the boolean back into the outer enum. That enum's ordinal becomes the STATE
            // value sent.
            returnEmergencyState(engaged ? eEmgcyState.EMGCY_ON : eEmgcyState.EMGCY_OFF);
        }

        @Override
        public void onTripDataReceived(String strFds) {
            // Only non-empty data is checked. Strings that fail the length, prefix or checksum
            // test are sent to the server debug log instead of being decoded.
            if (strFds != null && strFds.length() > 0) { // Notification triggered
                if (checkFDSChecksum(strFds))
                    returnTripData(strFds);
                else {
                    sendServerDebugMsg("TSDmini: Received invalid FDS: " + strFds);
                }
            }
        }
    };

    /**
     * Passes each IO-status value to both trackers. The bytes are decoded as text with the
     * platform default charset.
     */
    private DataReceivedCallback onNotificationIOStatus = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            Log.d(TAG, "IOs onDataReceived: " + new String(data.getValue()));

            taxuhrSTatus.onIoStatusCharacteristicRead(new String(data.getValue()));
            emergencyStatus.onIoStatusCharacteristicRead(new String(data.getValue()));
        }
    };

    /**
     * Trip data is validated and delivered first. After any non-empty value, the characteristic is
     * overwritten with zero bytes, whether or not the checksum matched.
     */
    private DataReceivedCallback onNotificationTripData = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            Log.d(TAG, "FDS onDataReceived: " + new String(data.getValue()));

            if (devCallbacks != null)
                devCallbacks.onTripDataReceived(new String(data.getValue()));
            if(data != null && data.size() > 0){
                clearLastTripData();
            }
        }
    };

    /**
     * Expects JSON with the key "ipAdress". Bad JSON or a missing key is only logged, so no upload
     * starts.
     */
    private DataReceivedCallback onNotificatioWifiData = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            try {
                final String strJson = new String(data.getValue());
                JSONObject jObject = new JSONObject(strJson);
                Log.d(TAG, jObject.toString());
                String strIp = jObject.getString("ipAdress");
                Log.d(TAG, "IP = " + strIp);
                OnTsdMiniConnectedToWifi(strIp);
            } catch (final Throwable tx) {
                Log.e(TAG, "Could not parse malformed JSON: \"" + new String(data.getValue()) + "\"");
            }
        }
    };

    /**
     * Stores the reported version, then answers with an authorization write that has ShiftEnd
     * false. The finally block sends device data to Cordova even when parsing failed, and
     * swVersion then keeps its earlier value.
     */
    private DataReceivedCallback onNotificationAuthData = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            try {
                final String strJson = new String(data.getValue());
                JSONObject jObject = new JSONObject(strJson);
                Log.d(TAG, jObject.toString());
                swVersion = jObject.optString("version", "");
                Log.d(TAG, "Version = " + swVersion);
                String strAnswerBack = jObject.optString("answerBack", "");
                Log.d(TAG, "answerBack = " + strAnswerBack);
                setAuthorizationData(false);
            } catch (final Throwable tx) {
                Log.e(TAG, "Could not parse malformed JSON: \"" + new String(data.getValue()) + "\"");
            } finally {
                sendCordovaDeviceData();
            }
        }
    };

    /**
     * A missing "Ptemp" key reads as 0.0. A reading is reported only if it differs from the last
     * reported value by more than 1.0. E.g. from 45.0, a reading of 45.8 is ignored, while 46.2 is
     * reported and becomes the new reference.
     */
    private DataReceivedCallback onNotificationTempData = new DataReceivedCallback() {
        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            try {
                final String strJson = new String(data.getValue());
                JSONObject jObject = new JSONObject(strJson);
                Log.d(TAG, jObject.toString());
                String strTemp = jObject.optString("Ptemp", "0.0");
                Log.d(TAG, "Act Ref. Temp = " + String.valueOf(procTemp));
                Double newTemp = Double.parseDouble(strTemp);
                if(Math.abs(procTemp - newTemp) > 1.0){
                    procTemp = newTemp;
                    Log.d(TAG, "New Ref. Temp = " + String.valueOf(procTemp));
                    sendServerDebugMsg("TSDmini: Processor Temp: " + String.valueOf(procTemp) + " Celsius");
                }
            } catch (final Throwable tx) {
                Log.e(TAG, "Could not parse malformed JSON: \"" + new String(data.getValue()) + "\"");
            }
        }
    };

    private SuccessCallback onConnectSuccess = new SuccessCallback() {
        @Override
        public void onRequestCompleted(@NonNull BluetoothDevice device) {
            Log.d(TAG, "SuccessCallback: onSuccess");
        }
    };

    /**
     * Once the connect request fails after its retries, the device is searched by scan. That scan
     * filters by MAC when devMac is set.
     */
    private FailCallback onConnectFail = new FailCallback() {
        @Override
        public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
            Log.d(TAG, "Successcallback: onError");
            scanForDevice(devName, devMac);
        }
    };

    /**
     * Only the connected and disconnected events change anything; the other events just log.
     */
    private ConnectionObserver onConnectionStateChanged = new ConnectionObserver() {
        @Override
        public void onDeviceConnecting(@NonNull BluetoothDevice device) {
            Log.d(TAG, "Observer: onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(@NonNull BluetoothDevice device) {
            // Reports connected with the stored devName plus the device's own address and
            // advertised name.
            Log.d(TAG, "Observer: onDeviceConnected");

            if (devCallbacks != null)
                devCallbacks.onConnectionStateChanged(true, devName, device.getAddress(), device.getName());
        }

        @Override
        public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {
            Log.d(TAG, "Observer: onDeviceFailedToConnect");
        }

        @Override
        public void onDeviceReady(@NonNull BluetoothDevice device) {
            Log.d(TAG, "Observer: onDeviceReady");
        }

        @Override
        public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
            Log.d(TAG, "Observer: onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {
            // Reports the disconnect, queues a disconnect, then schedules a reconnect in 3 s.
            // Pending reconnects are removed first, so at most one stays queued.
            Log.d(TAG, "Observer: onDeviceDisconnected");
            if (devCallbacks != null)
                devCallbacks.onConnectionStateChanged(false, devName, device.getAddress(), device.getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                disconnectFromDevice();
                handler.removeCallbacks(reconnectRunnable);
                handler.postDelayed(reconnectRunnable, 3 * 1000);
            }
        }
    };

    /**
     * These scan objects are rebuilt on every scanForDevice call.
     */
    BluetoothLeScannerCompat scanner;
    ScanSettings settings;
    List<ScanFilter> filters;

    /**
     * A result is accepted when the advertised name contains devName or the address contains
     * devMac. With an empty devMac the address test accepts any address, since contains("") is
     * true. On a match the scan stops, devMac is updated, and a connect by MAC starts.
     */
    ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.d(TAG, "scanResult");
            BluetoothDevice btDevice = result.getDevice();
            if (btDevice != null) {
                if ((btDevice.getName() != null && btDevice.getName().contains(devName)) || btDevice.getAddress().contains(devMac)) {
                    stopScan();
                    devMac = btDevice.getAddress();
                    connectWithMac(cordova.getContext(), devName, devMac);
                }
            }
        }
    };

    /**
     * wifiConfiguration caches the credentials from the last hotspot start. A non-empty filePath
     * means an upload is pending, and updateRetryCnt counts failed upload rounds.
     */
    private WifiHotspotManager wifiHotspotManager;
    WifiConfiguration wifiConfiguration;
    String filePath = "";
    int updateRetryCnt = 0;

    /**
     * Receives the hotspot configuration once the hotspot starts, or null. A configuration is
     * cached, and if a transfer callback is set, its SSID and key are written to the device. Null
     * ends a set transfer callback with an error.
     */
    private WifiHotspotManager.WifiHotspotCallbacks hotspotCallbacks = new WifiHotspotManager.WifiHotspotCallbacks() {
        @Override
        public void OnWifiHotspotStarted(WifiConfiguration wifiConfig) {
            if(wifiConfig != null){
                wifiConfiguration = wifiConfig;
                if(fileTransferCbContext != null
                        && filePath != null && wifiConfig != null){ // HotSpot has been opened and Wifi Parameters retrieved -> Send Wifi Params to TSDmini
                    setWifiParameterNew(wifiConfig.SSID, wifiConfig.preSharedKey);
                }
            } else if(fileTransferCbContext != null){
                sendCordovaResult(fileTransferCbContext, false, PluginResult.Status.ERROR, "TSDmini Update failed!");
            }
        }
    };

    /**
     * Reconnects by MAC only. It is scheduled 3 s after a disconnect or after a failed upload
     * round.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connectWithMac(cordova.getContext(), devName, devMac);
        }
    };

    /**
     * Unlike setEmergencyState, no read follows this write, so the trackers update only if the
     * device sends a notification.
     */
    public void enableFluxCapacitor() {
        // Send "123" as IO-Status
        writeCharacteristic(tsdMiniIOStatusCharacteristic, "123".getBytes(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE).enqueue();
    }

    /**
     * Writes zero bytes without response. This is called after each non-empty trip-data
     * notification.
     */
    private void clearLastTripData() {
        //Empty byte field
        writeCharacteristic(tsdMiniTripDataCharacteristic, "".getBytes(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE).enqueue();
    }
    /**
     * Sends the hotspot credentials as JSON with a fixed host name and an empty "ipAdress". A
     * later notification on this characteristic is parsed for "ipAdress", and that starts the
     * upload in OnTsdMiniConnectedToWifi.
     */
    public void setWifiParameterNew(String SSID, String PASS) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("host", "tsdMiniHost");
            jObject.put("ssid", SSID);
            jObject.put("pwd", PASS);
            jObject.put("ipAdress", "");
            String strJson = jObject.toString();
            Log.d(TAG, "setWifiParameter() ssid=" + SSID);
            writeCharacteristic(tsdMiniWifiCharacteristic, strJson.getBytes(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE).enqueue();
        } catch (Exception e) {
            Log.e(TAG, "");
        }
    }

    /**
     * Writes version, answerBack (the serial), a fixed app version, and ShiftEnd as the string
     * "true" or "false". Errors while building the JSON are only logged.
     */
    public void setAuthorizationData(boolean bStopShift) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("version", swVersion);
            jObject.put("answerBack", devSerial);
            jObject.put("AppVersion", "4.4.10");
            jObject.put("ShiftEnd", bStopShift? "true" : "false");
            String strJson = jObject.toString();
            Log.d(TAG, "Authorization: " + strJson);
            // Callbacks NICHT notwendig. Ergebnis kommt in onDatareceived von tsdMiniAuthCharacteristic
            writeCharacteristic(tsdMiniAuthCharacteristic, strJson.getBytes(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE).enqueue();
        } catch (Exception e) {
            Log.e(TAG, "setAuthorizationData() " + e.getMessage());
        }
    }

    /**
     * Set through initServerDebugMessage and read only by sendServerErrorMsg. sendServerDebugMsg
     * goes to FahrerappUtils instead.
     */
    CallbackContext sendServerDebugMsgCallbackContext;

    public void initServerDebugMessage(CallbackContext callbackContext) {
        initServerDbgMsgCallback(callbackContext);
    }

    private void initServerDbgMsgCallback(CallbackContext callbackContext) {
        sendServerDebugMsgCallbackContext = callbackContext;
    }

    private void sendServerErrorMsg(String str) {
        if (sendServerDebugMsgCallbackContext != null)
            sendCordovaResult(sendServerDebugMsgCallbackContext, true, PluginResult.Status.OK, str);
    }
    private void sendServerDebugMsg(String strLongMsg) {
        FahrerappUtils.sendDebugMsgToServer(strLongMsg);
    }

    /**
     * Reports status 4 before each attempt. It then connects by MAC if one is known, or scans by
     * name otherwise.
     */
    private void connectWithDevice(Context context, @NonNull String deviceName, @NonNull String deviceMac) {
        if (devCallbacks != null)
            devCallbacks.onConnectionStateChanged(false, deviceName, deviceMac, "");
        // Do we have a device MAC?
        if (deviceMac.length() > 0)
            // Yes: Connect to known MAC address
            connectWithMac(context, deviceName, deviceMac);
        else
            // No: Scan for known device
            scanForDevice(deviceName, deviceMac);
    }

    /**
     * Connects through the system adapter with up to 10 retries 250 ms apart, auto-connect, and a
     * timeout of 24*60*60*1000 = 86,400,000 ms. getRemoteDevice throws IllegalArgumentException
     * for an address that is not a valid MAC. The observer is set again on each call.
     */
    public void connectWithMac(@NonNull Context context, @NonNull String deviceName, @NonNull String deviceMac) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(deviceMac);

        // Set Observer & Callbacks - Connect to Device
        setConnectionObserver(onConnectionStateChanged);
        connect(device).retry(10, 250).useAutoConnect(true).timeout(24 * 60 * 60 * 1000).
                done(onConnectSuccess).fail(onConnectFail).enqueue();
    }

    public void disconnectFromDevice() {
        disconnect().enqueue();
    }

    public void stopScan() {
        Log.d(TAG, "stopScan");
        // Stops the scan that was started with scanCallback.
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
    }

    /**
     * Filters by MAC when one is known, otherwise by exact advertised name. The scan uses balanced
     * mode, no hardware filtering and immediate reports (delay 0), and a device matches after one
     * advertisement.
     */
    private void scanForDevice(String deviceName, String deviceMac) {
        scanner = BluetoothLeScannerCompat.getScanner();

        // set the scan settings
        settings = new ScanSettings.Builder().
                setUseHardwareFilteringIfSupported(false).
                setScanMode(ScanSettings.SCAN_MODE_BALANCED).
                setReportDelay(0l).
                setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT).
                build();

        // set the scan filter
        filters = new ArrayList<>();
        if (deviceMac.length() > 0)
            filters.add(new ScanFilter.Builder().setDeviceAddress(deviceMac).build());
        else
            filters.add(new ScanFilter.Builder().setDeviceName(deviceName).build());

        scanner.startScan(filters, settings, scanCallback);
    }

    /**
     * Returns true only when Send reports success. Any exception gives false.
     */
    public boolean transferFileHttpUpload(String Url, String File) {
        try {
            httpFileUpload = new HttpFileUpload(Url, File);
            if(httpFileUpload.Send()) {
                return(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "");
        }
        return false;
    }

    private void OnTsdMiniConnectedToWifi(String strIP){
        // Starts an upload only when the IP is non-empty, a file is pending and fewer than three
        // rounds have failed. The upload runs on Cordova's thread pool, off the Bluetooth callback
        // thread.
        if(strIP.length() > 0 && filePath.length() > 0 && updateRetryCnt < 3){ //HotSpot opened, IP received, FileTransfer pending, max 3 retrys!
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String Url = "http://" + strIP + "/update";
                    if(transferFileHttpUpload(Url, filePath)){
                        // On success the pending path and the retry count are reset. The transfer
                        // callback then gets a final OK with TYPE 0, and the update-status
                        // callback gets three fixed entries for TYPE 0, 1 and 2.
                        filePath = "";
                        updateRetryCnt = 0;
                        Bundle updSuccBundle = new Bundle();
                        updSuccBundle.putInt("TYPE", 0);
                        sendCordovaResult(fileTransferCbContext, false, PluginResult.Status.OK, updSuccBundle);
                        Bundle[] bundleArn = new Bundle[3];
                        bundleArn[0] = new Bundle();
                        bundleArn[0].putInt("TYPE", 0);
                        bundleArn[0].putInt("STATUS", 0);
                        bundleArn[0].putInt("CHECKSUM", 0);
                        bundleArn[1] = new Bundle();
                        bundleArn[1].putInt("TYPE", 1);
                        bundleArn[1].putInt("STATUS", 2);
                        bundleArn[1].putInt("CHECKSUM", 0);
                        bundleArn[2] = new Bundle();
                        bundleArn[2].putInt("TYPE", 2);
                        bundleArn[2].putInt("STATUS", 0);
                        bundleArn[2].putInt("CHECKSUM", 0);
                        sendCordovaResult(updateStatusCbContext, true, PluginResult.Status.OK, bundleArn);
                    } else {
                        // A failed upload starts another round through retryFileTransfer.
                        retryFileTransfer();
                    }
                }
            });

        }
    }

    /**
     * Callback for the current update. Results sent to it with keepCallback false close it.
     */
    CallbackContext fileTransferCbContext;

    /**
     * Needs API 26 or newer. It stores the callback and file path and resets the retry count. If
     * the hotspot is up and credentials are cached, they are sent at once; otherwise starting the
     * hotspot makes hotspotCallbacks send them. Older versions get error 1 and a toast.
     */
    public void startFileTransfer(CallbackContext callbackContext, String strFilePath, int timeOutMS) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            fileTransferCbContext = callbackContext;
            filePath = strFilePath;
            updateRetryCnt = 0;
            if(wifiHotspotManager.isHotspotStarted() && (wifiConfiguration != null)) {
                setWifiParameterNew(wifiConfiguration.SSID, wifiConfiguration.preSharedKey);
            } else {
                wifiHotspotManager.turnOnHotspot();                 // retrieve Wifi Parameters and send them to TSDmini
            }
        } else {
            callbackContext.error(1);
            ToastManager.showToasty(cordova.getContext(), "To carry out a TSDmini update, a minimum version of Android 8 is required! Please use a newer smartphone!", ToastManager.ToastyType.ERROR, 30 * 1000);
        }
    }

    /**
     * Receives the three status entries after a successful upload. It is set by
     * initUpdateStatusCb.
     */
    CallbackContext updateStatusCbContext;

    /**
     * Each failed round shuts the hotspot, drops the cached credentials, and re-establishes the
     * Bluetooth link after 3 s. While fewer than three rounds have failed and a file is pending,
     * the hotspot restarts after 10 s, which repeats the credential exchange. E.g. the third
     * failure sets the count to 3 and ends the transfer with an error instead.
     */
    public void retryFileTransfer() {
        Log.d(TAG, "retryFileTransfer()");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            updateRetryCnt++;
            wifiHotspotManager.turnOffHotspot();
            wifiConfiguration = null;   
            // Disconnect Bluetooth
            disconnectFromDevice();
            handler.removeCallbacks(reconnectRunnable);
            handler.postDelayed(reconnectRunnable, 3 * 1000);   // Try re-connect after ~3s
            if(updateRetryCnt < 3 && filePath.length() > 0) {
                ShowToastyOnUiThread(cordova.getContext(), "TSDmini Update: " + updateRetryCnt + ". attempt failed! Retry...", ToastManager.ToastyType.INFO, 10 * 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiHotspotManager.turnOnHotspot();
                    }
                }, 10 * 1000);
            }
            else {
                ShowToastyOnUiThread(cordova.getContext(), "TSDmini Update failed!", ToastManager.ToastyType.ERROR, 10 * 1000);
                sendCordovaResult(fileTransferCbContext, false, PluginResult.Status.ERROR, "TSDmini Update failed!");
            }
        }
    }

    /**
     * Posts the toast to the activity's UI thread, since some callers run on Cordova's thread
     * pool.
     */
    public void ShowToastyOnUiThread(final Context context, final String msg, final ToastManager.ToastyType type, final int duration) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.showToasty(context, msg, type, duration);
            }
        });
    }

    public void initUpdateStatusCb(CallbackContext callbackContext) {
        Log.d(TAG, "smartHubX.initUpdateStatusCb()");
        updateStatusCbContext = callbackContext;
    }

    /**
     * Characteristic handles cached per connection by the GATT callback. They are null after
     * services are invalidated, and the temperature handle stays null on devices that lack it.
     */
    private BluetoothGattCharacteristic tsdMiniIOStatusCharacteristic,
            tsdMiniTripDataCharacteristic,
            tsdMiniWifiCharacteristic,
            tsdMiniAuthCharacteristic,
    tsdMiniDebugCharacteristic,
    tsdMiniTempCharacteristic;

    /**
     * Holds the upload object created by the last transferFileHttpUpload call.
     */
    HttpFileUpload httpFileUpload;
}
