/*
 * Lets a Cordova app pair with a BLE smart plug and switch it so the phone battery stays roughly
 * between 20 and 80 percent. initialize creates the BleManager subclass only on one device model
 * and then reads the saved usage choice. That choice leads to a GPS and permission dialog, a
 * connection to the saved MAC address, or an assignment run. An assignment run scans for plugs and
 * toggles each candidate while watching whether the phone starts and stops charging; the first
 * plug that passes is saved. Once connected, a repeating 60 second timer compares switch state,
 * charging state and battery level, switches the plug and pushes status changes to JavaScript
 * through one persistent callback. SharedPreferences hold usage, MAC and name; testDeviceList
 * marks whether assignment is running.
 */
package at.nortatix.mokosmartplug;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import at.norvatix.utils.FahrerappUtils;
import at.norvatix.utils.ToastManager;
import at.torvivan.fahrerapp.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MokosmartPlugin extends CordovaPlugin {

    /**
     * Used for every Log call here; MokoSmartPlug.log writes library messages under the same
     * literal string.
     */
    private static final String TAG = "smartplug";

    /**
     * These outer UUIDs have the same names as fields inside MokoSmartPlug, which shadow them
     * there, so the GATT lookup uses the inner copies. The read characteristic shares its UUID
     * with the service.
     */
    private final UUID MOKO_SRV_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private final UUID MOKO_CHR_READ = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private final UUID MOKO_CHR_WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    private final UUID MOKO_CHR_NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    /**
     * Serves both as the permission request code and as the activity request code for the location
     * settings screen; onRequestPermissionResult and onActivityResult both switch on it.
     */
    private static final int GPS_ENABLE_REQUEST = 1;
    /**
     * Together with UPPER_CHARGE_LIMIT this forms a band: checkLoadingStatus turns the plug on
     * only at 20 % or less and off only at 80 % or more, so at e.g. 50 % it leaves the switch as
     * it is.
     */
    private static final int LOWER_CHARGE_LIMIT = 20;      // if charge level is below 20 % de smartplug should be set on
    private static final int UPPER_CHARGE_LIMIT = 80;      // if charge is more then 80 % the smartplug should be set off

    // smartplug status
    private MokoSmartPlug mokoSmartPlug;

    /**
     * UNKNOWN holds until the first read answer or notification sets ON or OFF; checkLoadingStatus
     * and checkLoadingStatusOfTestDevice match neither branch while it is UNKNOWN.
     */
    public enum eSwitchStatus {
        UNKNOWN,
        OFF,
        ON
    }
    /**
     * The ordinal is sent to JavaScript as STATUS, so the constant order is part of that
     * interface: DISCONNECTED 0, CONNECTED_RECHARGE 1, CONNECTED_DISCHARGE 2, CONNECTED_UNPLUGGED
     * 3.
     */
    private enum eMokoServerStat {
        DISCONNECTED ,
        CONNECTED_RECHARGE,
        CONNECTED_DISCHARGE,
        CONNECTED_UNPLUGGED
    }
    /**
     * Changed only through setMokoServerStat, which reports each change to JavaScript.
     */
    eMokoServerStat mokoServerStat = eMokoServerStat.DISCONNECTED;

    // assignment mode
    Set<String> testDeviceList = new LinkedHashSet<String>();

    /**
     * Scan callback for assignment mode. Devices already in testDeviceList are ignored and the
     * scan keeps running; the first new one stops the scan and is tested.
     */
    ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.d(TAG, "onScanResult() " + result.getDevice().getName());

            // The address is recorded before connecting, so isAssignmentRunning is already true
            // when the connect callbacks fire.
            if (!isDeviceAlreadyTestet(result.getDevice())) {
                mokoSmartPlug.stopScan(this);
                addToTestedDeviceList(result.getDevice());
                startTestMokoSmartPlug(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // startAssignMokoSmartPlug stops this callback before scanning again, so the same
            // callback is not registered twice.
            startAssignMokoSmartPlug();
        }
    };

    /**
     * Stays null until JavaScript calls initStatusCallback; status messages sent before that are
     * dropped because sendCordovaResult skips a null context.
     */
    CallbackContext mokoStatusCallbackContext;

    /**
     * Sends only on a real change, so the 60 second check repeating CONNECTED_RECHARGE produces no
     * message. The stored plug name goes into both NAME and FULLNAME, and the plug count is always
     * 0.
     */
    private void setMokoServerStat(eMokoServerStat status) {
        if (status != mokoServerStat) {
            sendCordovaConnectionStatus(status, getMokoPlugName(), 0, getMokoPlugMac(), getMokoPlugName());
        }
        mokoServerStat = status;
    }

    private eMokoServerStat getMokoServerStat() { return  mokoServerStat; }

    /**
     * Copies each Bundle entry into JSON, skips null values and stores booleans as 1 or 0.
     * Example: flag=true, n=3 gives {"flag":1,"n":3}.
     */
    JSONObject bundle2JsonObj(Bundle bundle) throws JSONException {
        Set<String> keySet = bundle.keySet();
        JSONObject result = new JSONObject();
        for (String key : keySet) {
            Object value = bundle.get(key);
            if (value == null) {
                // pass
            } else {
                Log.d(TAG,"jsonObjAddBundle "+key + " type: " +  value.getClass().toString());
                if(value instanceof Boolean) {
                    if((Boolean)value) { result.put(key,1); }
                    else { result.put(key,0); }
                }
                else {  result.put(key,value); }
            }
        }
        return result;
    }

    // Send status callback result
    private void sendCordovaResult(CallbackContext cc, boolean bPersistent, PluginResult.Status status, String msg) {
        // keepCallback true lets the same JavaScript callback receive further results later.
        PluginResult pluginResult = new PluginResult(status, msg);
        pluginResult.setKeepCallback(bPersistent);
        if (cc != null) { cc.sendPluginResult(pluginResult); }
    }


    // send Bundle
    private void sendCordovaResult(CallbackContext cc, boolean bPersistent, PluginResult.Status status, Bundle msg) {
        // If the conversion throws, the error is only logged and nothing reaches JavaScript.
        try {
            JSONObject jsonMsg = bundle2JsonObj(msg);
            PluginResult pluginResult = new PluginResult(status, jsonMsg.toString());
            pluginResult.setKeepCallback(bPersistent);
            if (cc != null) { cc.sendPluginResult(pluginResult); }
        } catch (JSONException e) {
            Log.e(TAG,"sendCordovaResult() failed",e);
        }
    }

    /**
     * Builds the status message with the keys STATUS, NAME, PIN, MAC and FULLNAME and sends it as
     * JSON text that keeps the callback open.
     */
    private void sendCordovaConnectionStatus(eMokoServerStat serverStat, String devName, int nrPlugs, String sdkDevice, String devStat) {
        Bundle msg = new Bundle();
        msg.putInt("STATUS",serverStat.ordinal());
        msg.putString("NAME",devName);
        msg.putInt("PIN",nrPlugs);
        msg.putString("MAC",sdkDevice);
        msg.putString("FULLNAME",devStat);
        sendCordovaResult(mokoStatusCallbackContext,true,PluginResult.Status.OK,msg);
    }

    // Init status callback
    private void initStatusCallback(CallbackContext callbackContext) {
        // A later call replaces the earlier callback, so only the newest JavaScript listener gets
        // status updates.
        mokoStatusCallbackContext = callbackContext;
        // Sends the current state at once, so JavaScript sees it even if no change happens
        // afterwards.
        sendCordovaConnectionStatus(mokoServerStat, getMokoPlugName(), 0, getMokoPlugMac(),getMokoPlugName());
    }

    // Cordova Plugin execute() function
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Both branches return true, and so does any other action name, which then does nothing.
        // clearAppData sends nothing back on callbackContext.
        if (action.equals("initStatusCallback")) {  initStatusCallback(callbackContext); }
        else if (action.equals("clearAppData"))  {  resetMokoPlugSettings(); }
        return true;
    }

    /*
   assignment mode:
   used for finding and assigning moko smart plug devices
    */

    private boolean isAssignmentRunning() {
        // Assignment counts as running while at least one address is recorded;
        // stopAssignMokoSmartPlug clears the set to end it.
        return testDeviceList.isEmpty() == false;
    }

    /**
     * Keyed by address, so a device seen again in later scans is skipped.
     */
    private void addToTestedDeviceList(BluetoothDevice dev) {
        testDeviceList.add(dev.getAddress());
    }

    private boolean isDeviceAlreadyTestet(BluetoothDevice dev) {
        return testDeviceList.contains(dev.getAddress());
    }

    /**
     * LinkedHashSet keeps insertion order, so the last array element is the device added most
     * recently. The device object is rebuilt from the system adapter; returns null when the set is
     * empty.
     */
    private BluetoothDevice getLastTestedDevice() {
        BluetoothDevice dev = null;
        String[] tArray = testDeviceList.toArray(new String[0]);
        if (tArray.length > 0) {
            String testedMac = tArray[tArray.length - 1];
            BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) cordova.getContext().getSystemService(Activity.BLUETOOTH_SERVICE)).getAdapter();
            dev = mBluetoothAdapter.getRemoteDevice(testedMac);
        }

        return dev;
    }

    /**
     * Connects to one candidate. On success the test countdown starts; on failure the scan
     * restarts and skips the devices already recorded. Both callbacks check isAssignmentRunning so
     * that results arriving after assignment ended are ignored.
     */
    private void startTestMokoSmartPlug(BluetoothDevice dev) {
        ToastManager.showToasty(cordova.getContext(),cordova.getActivity().getResources().getString(R.string.txt_start_test)+" "+dev.getName()+" "+dev.getAddress(),ToastManager.ToastyType.INFO,3000);
        mokoSmartPlug.connectWithDevice(dev,new SuccessCallback() {

            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                if (isAssignmentRunning()) {
                    startTestCountDown();
                }
            }
        }, new FailCallback() {
            @Override
            public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                if (isAssignmentRunning()) {
                    startAssignMokoSmartPlug();
                }
            }
        });
    }

    /**
     * The saved MAC is what connectToMokoPlug later reads to reconnect.
     */
    private void saveFoundDevice(BluetoothDevice dev) {
        setMokoPlugInfos(dev.getAddress(), dev.getName());
    }

    /**
     * Clearing testDeviceList must come after the getLastTestedDevice check, because that check
     * returns null once the set is empty and then no disconnect would be queued.
     */
    private void stopAssignMokoSmartPlug() {
        Log.d(TAG,"stopAssignMokoSmartPlug()");
        mokoSmartPlug.stopScan(scanCallback);
        if (getLastTestedDevice() != null) { mokoSmartPlug.cancelConnect(); }
        testDeviceList.clear();
    }

    /**
     * Unlike stopAssignMokoSmartPlug this keeps testDeviceList, so each restart skips devices
     * already tested. It always returns true.
     */
    private boolean startAssignMokoSmartPlug() {
        Log.d(TAG,"startAssignMokoSmartPlug()");
        mokoSmartPlug.stopScan(scanCallback);
        if (getLastTestedDevice() != null) { mokoSmartPlug.cancelConnect(); }
        mokoSmartPlug.scanForMokoSmartPlugDevice(scanCallback);
        return true;
    }


    /**
     * An empty MAC means no plug has been assigned yet (never, or after clearAppData), so the user
     * is asked to prepare an assignment test; otherwise the saved plug is connected.
     */
    private void connectToMokoPlug() {
        String macAddress = getMokoPlugMac();
        String devName = getMokoPlugName();
        if (macAddress.length() == 0) {
            showStartTestDeviceDialog();
        }
        else {
            ToastManager.showToasty(cordova.getContext(),cordova.getActivity().getResources().getString(R.string.txt_dev_trycon)+" "+ devName,ToastManager.ToastyType.INFO,5000);
            mokoSmartPlug.autoConnectWithMac(macAddress);
        }
    }


    /*
    smart plug stuff:
    used to control connection, switch state and battery state of smart plug
     */
    private static boolean isAndroid10Autobooker() {
        // Gates the whole plugin to one model and manufacturer; initialize creates mokoSmartPlug
        // only when this is true.
        return Build.MODEL.equals("Nokia 1.3") && Build.MANUFACTURER.equals("HMD Global");
    }

    /**
     * Returns the battery level in percent; below Lollipop it stays 0, which checkLoadingStatus
     * reads as at or below LOWER_CHARGE_LIMIT.
     */
    private int getBatteryStatus() {
        int batLevel = 0;
        BatteryManager bm = (BatteryManager)cordova.getContext().getSystemService(Context.BATTERY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return batLevel;
    }

    private boolean isCurrentlyCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping a registration.
        Intent batteryStatus = cordova.getActivity().getApplicationContext().registerReceiver(null, ifilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a plug that is on with a full phone does not count
        // as a mismatch.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        return isCharging;
    }

    /**
     * Reacts to power plug events only by showing a toast with the action name.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch(intent.getAction()) {
                case Intent.ACTION_POWER_CONNECTED:
                    ToastManager.showToasty(cordova.getContext(),"ACTION_POWER_CONNECTED",ToastManager.ToastyType.NORMAL,5000);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    ToastManager.showToasty(cordova.getContext(),"ACTION_POWER_DISCONNECTED",ToastManager.ToastyType.NORMAL,5000);
                    break;
            }
        }
    };

    /**
     * Registers on the application context, so unregisterPowerStateReceiver must use that same
     * context.
     */
    private void registerPowerStateReceiver() {
        Log.d(TAG,"registerPowerStateReceiver()");
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        cordova.getActivity().getApplicationContext().registerReceiver(broadcastReceiver,ifilter);
    }

    private void unregisterPowerStateReceiver() {
        cordova.getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * One shot of 60 seconds with 10 second ticks; onFinish runs the check and starts the timer
     * again, which makes it repeat. It is started in onDeviceConnected and cancelled in
     * onDeviceDisconnected.
     */
    CountDownTimer countDownTimer1 = new CountDownTimer(60000, 10000) {
        @Override
        public void onTick(long l) {
            Log.d(TAG,"CountDownTimer1: onTick ");
        }
        @Override
        public void onFinish() {
            Log.d(TAG,"CountDownTimer1: Restart() ");
            checkLoadingStatus();
            // restart timer
            countDownTimer1.cancel();
            countDownTimer1.start();
        }
        };

    // check switch and charging state every 60sec
    private void checkLoadingStatus() {
        // A mismatch means the plug switch and the phone disagree: on but not charging, or off but
        // charging. A fresh switch read is requested, but its answer arrives later by
        // notification, so the rest of this pass still uses the cached switch value.
        if (mokoSmartPlug.getSwitchStatus() == eSwitchStatus.ON && isCurrentlyCharging() == false || mokoSmartPlug.getSwitchStatus() == eSwitchStatus.OFF && isCurrentlyCharging() == true) {
            mokoSmartPlug.requestSwitchStatus();
            ToastManager.showToasty(cordova.getContext(),"\n"+cordova.getActivity().getResources().getString(R.string.txt_not_plugged)+" "+mokoSmartPlug.getDeviceName()+"\n",ToastManager.ToastyType.ERROR,15000);
            FahrerappUtils.sendDebugMsgToServer("smartplug ERROR: switch status: "+mokoSmartPlug.getSwitchStatus().name()+ " charging status: "+ isCurrentlyCharging());
            setMokoServerStat(eMokoServerStat.CONNECTED_UNPLUGGED);
        }

        // Example: battery at 85 %, switch ON, phone charging, so the plug is set OFF and the
        // status becomes CONNECTED_DISCHARGE. switchStatus itself changes only when the plug
        // answers or notifies.
        if (getBatteryStatus() >= UPPER_CHARGE_LIMIT && mokoSmartPlug.getSwitchStatus()==eSwitchStatus.ON && isCurrentlyCharging() == true) { // set off
            mokoSmartPlug.setSwitchStatus(eSwitchStatus.OFF);
            FahrerappUtils.sendDebugMsgToServer("smartplug INFO: set switch status off!  charging level: "+getBatteryStatus()+"%" );
            setMokoServerStat(eMokoServerStat.CONNECTED_DISCHARGE);
        }
        // Example: battery at 15 %, switch OFF, phone not charging, so the plug is set ON and the
        // status becomes CONNECTED_RECHARGE.
        if (getBatteryStatus() <= LOWER_CHARGE_LIMIT && mokoSmartPlug.getSwitchStatus()==eSwitchStatus.OFF && isCurrentlyCharging() == false) { // set on
            mokoSmartPlug.setSwitchStatus(eSwitchStatus.ON);
            FahrerappUtils.sendDebugMsgToServer("smartplug INFO: set switch status on!  charging level: "+getBatteryStatus()+"%" );
            setMokoServerStat(eMokoServerStat.CONNECTED_RECHARGE);
        }
        // Recovery from UNPLUGGED or DISCONNECTED: once switch and charging agree again, the
        // matching connected state is reported. A mismatch found earlier in this pass leaves both
        // inner tests false.
        if (getMokoServerStat() == eMokoServerStat.CONNECTED_UNPLUGGED || getMokoServerStat() == eMokoServerStat.DISCONNECTED ) { // plugged back in
            if (mokoSmartPlug.getSwitchStatus() == eSwitchStatus.OFF && isCurrentlyCharging() == false) {
                setMokoServerStat(eMokoServerStat.CONNECTED_DISCHARGE);
            }
            if (mokoSmartPlug.getSwitchStatus() == eSwitchStatus.ON && isCurrentlyCharging() == true) {
                setMokoServerStat(eMokoServerStat.CONNECTED_RECHARGE);
            }
        }
    }

    /**
     * Checks only the GPS provider; network location does not count.
     */
    public final static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    String[] permissions = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Always uses GPS_ENABLE_REQUEST, whatever code is passed; the answer arrives in
     * onRequestPermissionResult.
     */
    protected void getGpsPermission(int requestCode) {
        cordova.requestPermissions(this, GPS_ENABLE_REQUEST, permissions);
    }

    /**
     * Returns true only if every permission is held. At the first missing one it starts a request
     * and returns false, so the caller must wait for onRequestPermissionResult.
     */
    protected boolean checkGpsPermission() {
        boolean isGiven = false;
        for (String p : permissions) {
            if (!cordova.hasPermission(p)) {
                getGpsPermission(GPS_ENABLE_REQUEST);
                return false;
            }
            isGiven = true;
        }
        return isGiven;
    }

    /**
     * Any denied result, or an empty result array, shows the usage dialog again and stops here.
     * Only a full grant for GPS_ENABLE_REQUEST stores usage as 1 and connects.
     */
    @Override
    public void onRequestPermissionResult(int requestCode,
                                          String[] permissions, int[] grantResults)
            throws JSONException {

        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    showRequestUseDeviceDialog();
                    return;
                }
            }
        } else  {
            showRequestUseDeviceDialog();
            return;
        }

        switch (requestCode) {
            case GPS_ENABLE_REQUEST:
                setMokoPlugUsage(true);
                connectToMokoPlug();
                break;
        }

    }


    /**
     * Asks whether to use the plug. The message depends on whether GPS is on. OK either checks
     * permissions and connects, or opens the location settings. Cancel stores usage 0, so
     * checkMokoPlugUsageSettings stops asking.
     */
    private void showRequestUseDeviceDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( cordova.getActivity());
            alertDialogBuilder.setTitle("FMS SMART PLUG");

            if(isGpsEnabled(cordova.getContext())) {
                alertDialogBuilder.setMessage(cordova.getActivity().getResources().getString(R.string.txt_grant_gps));
            } else  {
                alertDialogBuilder.setMessage(cordova.getActivity().getResources().getString(R.string.txt_enable_gps));
            }

            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(cordova.getActivity().getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(isGpsEnabled(cordova.getContext())) {

                        // When a permission is missing this returns false after starting the
                        // request, and onRequestPermissionResult finishes the flow.
                        if (checkGpsPermission()) {
                            setMokoPlugUsage(true);
                            connectToMokoPlug();
                        }

                    } else {

                        // Without this, the settings screen result would not be routed to this
                        // plugin's onActivityResult.
                        cordova.setActivityResultCallback(MokosmartPlugin.this);
                        cordova.getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_ENABLE_REQUEST);
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(cordova.getActivity().getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setMokoPlugUsage(false);
                }
            });

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged.
            Log.e(TAG,"showRequestUseDeviceDialog()");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG,"activity result in plugin: requestCode("+requestCode+"), resultCode("+resultCode+")");
        switch(requestCode) {
            case GPS_ENABLE_REQUEST:
                showRequestUseDeviceDialog();
                break;
        }
    }

    /**
     * OK starts assignment mode. Cancel does nothing, so no MAC is saved and the next
     * connectToMokoPlug shows this dialog again.
     */
    private void showStartTestDeviceDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cordova.getActivity());
            alertDialogBuilder.setTitle("FMS SMART PLUG");

            alertDialogBuilder.setMessage(cordova.getActivity().getResources().getString(R.string.txt_prepare_test));

            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(cordova.getActivity().getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAssignMokoSmartPlug();
                }
            });

            alertDialogBuilder.setNegativeButton(cordova.getActivity().getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            Log.e(TAG,"showRequestUseDeviceDialog()");
        }
    }

    /**
     * Counts completed test cycles of the current candidate; startTestCountDown resets it.
     */
    int testCnt = 0;
    /**
     * Runs every 3 seconds after a candidate connects. Each pass first requires switch and
     * charging to agree. Trace: passes 1 to 5 (3 to 15 s) toggle the switch and count to 5; pass 6
     * (18 s) reports success, saves the plug and ends assignment, and counts to 6; pass 7 (21 s)
     * connects to the saved MAC. Any failed check shows an error and scans for the next candidate.
     */
    private void startTestCountDown() {
        testCnt = 0;
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d(TAG,"countDownTmrTestDevice: onTick ");
            }
            public void onFinish() {
                Log.d(TAG,"countDownTmrTestDevice: Restart() ");
                if (checkLoadingStatusOfTestDevice()) {
                    if (testCnt < 5) {
                        testCnt++;
                        if (mokoSmartPlug.getSwitchStatus() == eSwitchStatus.ON) {
                            mokoSmartPlug.setSwitchStatus(eSwitchStatus.OFF);
                        } else  {
                            mokoSmartPlug.setSwitchStatus(eSwitchStatus.ON);
                        }
                        // cancel then start reruns this same 3 second timer for the next pass.
                        cancel();
                        start();
                    } else if (testCnt == 5) {
                        testCnt++;
                        ToastManager.showToasty(cordova.getContext(),cordova.getActivity().getResources().getString(R.string.txt_test_success)+" "+getLastTestedDevice().getName()+" "+getLastTestedDevice().getAddress(),ToastManager.ToastyType.SUCESS,5000);
                        // Must run before stopAssignMokoSmartPlug, because clearing testDeviceList
                        // makes getLastTestedDevice return null.
                        saveFoundDevice(getLastTestedDevice());
                        stopAssignMokoSmartPlug();
                        cancel();
                        start();
                    }
                    else /* (testCnt > 5) */ {
                        // On this pass assignment has ended and the MAC is saved, so
                        // connectToMokoPlug takes its auto-connect branch.
                        connectToMokoPlug();
                    }
                } else {
                    ToastManager.showToasty(cordova.getContext(),cordova.getActivity().getResources().getString(R.string.txt_test_error)+" "+getLastTestedDevice().getName()+" "+getLastTestedDevice().getAddress(),ToastManager.ToastyType.ERROR,5000);
                    startAssignMokoSmartPlug();
                }
            }
        }.start();
    }


    /**
     * True when the phone follows the switch: ON and charging, or OFF and not charging. UNKNOWN
     * always gives false.
     */
    private boolean checkLoadingStatusOfTestDevice() {
        return (mokoSmartPlug.getSwitchStatus() == eSwitchStatus.ON && isCurrentlyCharging() == true) ||
                (mokoSmartPlug.getSwitchStatus() == eSwitchStatus.OFF && isCurrentlyCharging() == false);
    }

    /*
    preferences stuff:
    used to read/write settings and last used moko smart plug
    initial access is get permissions(location questionaere) and of course check if user wants to use this device.
     */

    private final String SHARED_PREF_NAME = getClass().getSimpleName();

    /**
     * 1 connects, -1 asks the user, and 0 (declined) does nothing.
     */
    private void checkMokoPlugUsageSettings() {
        int usageSetting = getMokoPlugUsage();
        switch(usageSetting) {
            case 1: // User wants to use a moko smart plug
                connectToMokoPlug();
                break;
            case -1: // usage of smart plug hasn't been asked until now. lets ask the user if he wants to use it.
                showRequestUseDeviceDialog();
                break;
        }
    }

    /**
     * commit writes synchronously, so connectToMokoPlug can read the MAC right after.
     */
    private void setMokoPlugInfos(String mac, String name) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = cordova.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("mac", mac);
        editor.putString("name",name);
        editor.commit();
    }

    private void setMokoPlugUsage(boolean isUsed) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = cordova.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt("usage", isUsed == true ? 1 : 0);
        editor.commit();
    }

    /**
     * Writes the same values the getters return as defaults, so the next start behaves like a
     * first start.
     */
    private void resetMokoPlugSettings() {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = cordova.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt("usage", -1);
        editor.putString("mac", "");
        editor.putString("name",  "");
        editor.commit();
    }

    /**
     * Returns -1 when nothing is stored, which makes checkMokoPlugUsageSettings show the usage
     * dialog.
     */
    private int getMokoPlugUsage() {
        SharedPreferences prefs = cordova.getContext().getSharedPreferences(SHARED_PREF_NAME, 33554432);
        return prefs.getInt("usage", -1 /* -1: never asked, 0: no, 1: yes */);
    }

    /**
     * Returns an empty string when nothing is stored, which connectToMokoPlug treats as no
     * assigned plug.
     */
    private String getMokoPlugMac() {
        SharedPreferences prefs = cordova.getContext().getSharedPreferences(SHARED_PREF_NAME, 33554432);
        return prefs.getString("mac", "");
    }

    private String getMokoPlugName() {
        SharedPreferences prefs = cordova.getContext().getSharedPreferences(SHARED_PREF_NAME, 33554432);
        return prefs.getString("name", "");
    }

    /**
     * Created in initialize and used for the check delayed by 5 seconds after a connection.
     */
    private Handler handler;

    /**
     * On the matching device this creates the BLE manager and acts on the saved usage choice at
     * once; on other devices mokoSmartPlug stays null.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG,"initialize()");
        handler = new Handler();
        if(isAndroid10Autobooker()) {
            mokoSmartPlug = new MokoSmartPlug(cordova.getActivity().getApplicationContext());
            checkMokoPlugUsageSettings();
        }
    }

    /*
    Alarm Manager stuff
    */
    Intent alarmIntent;
    PendingIntent pendingIntent;
    AlarmManager manager;


    /**
     * Schedules an inexact wakeup alarm starting now and repeating about every 60 seconds that
     * broadcasts to AlarmReceiver. FLAG_UPDATE_CURRENT with the fixed request code reuses one
     * PendingIntent, so calling this again replaces the earlier alarm.
     */
    public void createAlert() {

        Intent intent = new Intent(cordova.getActivity().getApplicationContext(), AlarmReceiver.class);

        PendingIntent broadcast = PendingIntent.getBroadcast(cordova.getActivity(), 0x1234, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long millis = System.currentTimeMillis();

        ((AlarmManager)cordova.getActivity().getSystemService(Context.ALARM_SERVICE))
                .setInexactRepeating(AlarmManager.RTC_WAKEUP, millis, 60000L, broadcast);
    }

    /**
     * Shows only a short toast each time the alarm fires.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context,"I'm running",Toast.LENGTH_SHORT).show();
        }
    }

    /*
    MokoSmartPlug Device Class implementation
    This class is used for handling connection request, scan requests and moko smart controller communication.
    The class is derived from no.nordicsemi.android.ble lib (BleManager class)
     */


    private class MokoSmartPlug extends BleManager { // Moko SmartPlug Device

        /**
         * Set in isRequiredServiceSupported and cleared in onServicesInvalidated; all reads and
         * writes go through them.
         */
        private BluetoothGattCharacteristic chrMokoRead;
        private BluetoothGattCharacteristic chrMokoWrite;
        private BluetoothGattCharacteristic chrMokoNotify;
        /**
         * Set by autoConnectWithMac and used by getDeviceName and by the reconnect scan filter.
         */
        private String mac = "";
        private String name = "";
        /**
         * Updated only by read answers and switch notifications; setSwitchStatus does not change
         * it.
         */
        private eSwitchStatus switchStatus = eSwitchStatus.UNKNOWN;

        /**
         * Reassigned on every scan start.
         */
        List<ScanFilter> filters;
        BluetoothLeScannerCompat scanner;
        ScanSettings settings;

        private final UUID MOKO_SRV_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
        private final UUID MOKO_CHR_READ = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
        private final UUID MOKO_CHR_WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
        private final UUID MOKO_CHR_NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");


        /**
         * Stores the given name and MAC; the one-argument constructor passes empty strings.
         */
        public MokoSmartPlug(Context context, String name, String mac) {
            super(context);
            this.name = name;
            this.mac = mac;
        }

        public MokoSmartPlug(Context context) {
            this(context,"", "");
        }

        /**
         * Sends the BLE library's own log lines to Logcat; with getMinLogPriority at VERBOSE,
         * every level is passed through.
         */
        @Override
        public void log(int priority, String message) {
            Log.println(priority,"smartplug",message);
        }

        @Override
        public int getMinLogPriority() {
            return Log.VERBOSE;
        }

        /**
         * Supplies a new callback object each time the library asks for one.
         */
        @Override
        protected BleManagerGattCallback getGattCallback() {
            return new MyGattCallbackImpl();
        }

        private class MyGattCallbackImpl extends BleManagerGattCallback {

            @Override
            protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {

                // All three characteristics must exist; returning false makes the library treat
                // the device as unsupported.
                BluetoothGattService service = gatt.getService(MOKO_SRV_UUID);
                if (service != null) {
                    chrMokoRead = service.getCharacteristic(MOKO_CHR_READ);
                    chrMokoWrite = service.getCharacteristic(MOKO_CHR_WRITE);
                    chrMokoNotify = service.getCharacteristic(MOKO_CHR_NOTIFY);
                }
                return (chrMokoRead != null && chrMokoWrite != null && chrMokoNotify != null);
            }

            @Override
            protected void initialize() {

                // notifications of read characteristic
                setNotificationCallback(chrMokoRead).with(onNotificationUpdate);
                enableNotifications(chrMokoRead).enqueue();

                // notifications of write characteristic
                setNotificationCallback(chrMokoWrite).with(onNotificationUpdate);
                enableNotifications(chrMokoWrite).enqueue();

                // notifications of notify characteristic
                setNotificationCallback(chrMokoNotify).with(onNotificationUpdate);
                enableNotifications(chrMokoNotify).enqueue();

                // read power on state
                readPowerOnState();

                // read state of smartplug switch
                readSwitchState();
            }

            @Override
            protected void onServicesInvalidated() {
                chrMokoRead = null;
                chrMokoWrite = null;
                chrMokoNotify = null;
            }
        }

        /**
         * Asks the system adapter for the name of the stored MAC; returns an empty string when no
         * MAC is set, and the adapter may return null for an unknown name.
         */
        public String getDeviceName() {
            String devName = "";
            if(mac.length() > 0) {
                BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) cordova.getContext().getSystemService(Activity.BLUETOOTH_SERVICE)).getAdapter();
                BluetoothDevice dev = mBluetoothAdapter.getRemoteDevice(mac);
                if (dev != null) {
                    devName = dev.getName();
                }
            }
            return devName;
        }

        /**
         * Queues a three-byte request on the read characteristic; the answer comes back as a read
         * answer with item 0x04 and goes to onPowerOnStateRead.
         */
        private void readPowerOnState() {
            byte[] byte_yellow = { (byte)0xb0, 0x04, 0x00 };
            writeCharacteristic(chrMokoRead, byte_yellow, 1).enqueue();
        }

        /**
         * Public entry for a fresh switch read; the answer updates switchStatus later.
         */
        public void requestSwitchStatus() {
            readSwitchState();
        }

        private void readSwitchState() {
            byte[] byte_green = { (byte)0xb0, 0x03, 0x00};
            writeCharacteristic(chrMokoRead, byte_green, 1).enqueue();
        }

        /**
         * Any value other than OFF, UNKNOWN included, writes the on state.
         */
        public void setSwitchStatus(eSwitchStatus switchStatus) {
            if (switchStatus == eSwitchStatus.OFF) {
                writeSwitchState(false);
            } else {
                writeSwitchState(true);
            }
        }

        private void writeSwitchState(boolean on) {
            // The last byte carries the wanted state, 1 for on and 0 for off; the plug confirms
            // with a write answer for item 0x03.
            byte[] byte_green = {(byte) 0xb2, 0x03, 0x01, (byte)( on==true? 0x01 : 0x00) };
            writeCharacteristic(chrMokoWrite, byte_green, 1).enqueue();
        }

        /**
         * Called for read answers of item 0x03; a nonzero value byte means ON.
         */
        private void onSwitchStateRead(boolean on) {
            switchStatus = on == true ? eSwitchStatus.ON : eSwitchStatus.OFF;
            if(on)  Log.d(TAG,"onSwitchStateRead(): Switch is On!");
            else    Log.d(TAG,"onSwitchStateRead(): Switch is Off!");
        }

        private void onWriteSwitchStateResult(boolean success) {

            if(success)  Log.d(TAG,"switch state set successfully!");
            else   Log.e(TAG,"Error set switch state!");
        }

        /**
         * Logs the reported power-on mode; any value other than 1 causes writePowerOnState to
         * store 1.
         */
        private void onPowerOnStateRead(byte state) {
            switch (state) {
                case 0:
                    Log.d(TAG, "onPowerOnStateRead(): " + state + "= Switch off");
                    break;
                case 1:
                    Log.d(TAG, "onPowerOnStateRead(): " + state + " Switch on");
                    break;
                case 2:
                    Log.d(TAG, "onPowerOnStateRead(): " + state + "Revert to last status");
                    break;
                default:
                    Log.d(TAG, "onPowerOnStateRead(): Unknown Answer:" + state);
                    break;

            }

            if(state != 1) { // force power on state "switch on"
                writePowerOnState();
            }

        }

        private void writePowerOnState() {
            Log.d(TAG,"writePowerOnState()");
            // Same layout as the switch write with item 0x04; the value byte is fixed at 1.
            byte[] byte_yellow = { (byte)0xb2, 0x04, 0x01, 0x01 };
            writeCharacteristic(chrMokoWrite, byte_yellow, 1).enqueue();
        }

        private void onWritePowerOnStateResult(boolean success) {

            if(success)  Log.d(TAG,"power on state set successfully!");
            else   Log.e(TAG,"error set power on state!");
        }

        /**
         * Parses every incoming message: byte 0 is the message class (read answer, write answer or
         * notification), byte 1 the item, byte 2 a result flag that must be 1, and byte 3 the
         * value. Example: b1 03 01 01 calls onSwitchStateRead(true). For write answers a value
         * byte of 0 counts as success.
         */
        private DataReceivedCallback onNotificationUpdate = new DataReceivedCallback() {
            @Override
            public void onDataReceived(BluetoothDevice device, Data data) {

                // Turns the raw bytes into text with the platform charset only for the log line.
                Log.d(TAG, "onNotificationUpdate: " + new String(data.getValue()));

                byte[] byte_array = data.getValue();

                // Shorter messages are only logged as invalid.
                if(byte_array.length >= 3) {
                    byte bResult = byte_array[2];
                    switch (byte_array[0]) {
                        case (byte)0xb1: /* Read Answers */
                            switch (byte_array[1]) {
                                case 0x03:
                                    if(bResult == 1) {
                                        onSwitchStateRead(byte_array[3] > 0 ? true: false);
                                    }
                                    break;
                                case 0x04:
                                    if(bResult == 1) {
                                        onPowerOnStateRead(byte_array[3]);
                                    }
                                    break;
                                default:
                                    Log.e(TAG, "Received Unknown Read Answer!");
                                    break;

                            }
                            break;
                        case (byte)0xb3: /* Write Answers */
                            switch (byte_array[1]) {
                                case 0x03:
                                    if(bResult == 1) {
                                        onWriteSwitchStateResult( byte_array[3] == 0 ? true: false);
                                    }
                                    break;
                                case 0x04:
                                    if(bResult == 1) {
                                        onWritePowerOnStateResult( byte_array[3] == 0? true: false);
                                    }
                                    break;
                                default:
                                    Log.e(TAG, "Received Unknown Write Answer!");
                                    break;

                            }
                            break;

                        case (byte)0xb4:
                            switch (byte_array[1]) {
                                case 0x01: /* Notifications */
                                    if(bResult == 1) {
                                        onSwitchStateNotify(byte_array[3] != 0 ? true: false);
                                    }
                                    break;

                                default:
                                    Log.v(TAG, "Received Notifactions!");
                                    break;

                            }
                            break;
                        default:
                            Log.e(TAG, "Received Unknown Msg!");
                            break;

                    }
                }
                else {
                    Log.e(TAG, "Received Invalid Msg!");
                }
            }
        };

        /**
         * Same effect on switchStatus as a read answer, but triggered by the plug itself when the
         * switch changes.
         */
        private void onSwitchStateNotify(boolean on) {
            switchStatus = on == true ? eSwitchStatus.ON : eSwitchStatus.OFF;
            if(on)  Log.d(TAG,"NOTIFY: Switch is On!");
            else    Log.d(TAG,"NOTIFY: Switch is Off!");
        }

        public eSwitchStatus getSwitchStatus() {
            return switchStatus;
        }

        /**
         * Stores the MAC, installs the connection observer and queues a connect with 5 retries 250
         * ms apart, auto-connect and a timeout of 86400000 ms, that is 24 hours. A final failure
         * starts a scan for this MAC.
         */
        private void autoConnectWithMac(String macAddress) {
            Log.d(TAG,"autoConnectWithMac() "+macAddress);
            BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) cordova.getContext().getSystemService(Activity.BLUETOOTH_SERVICE)).getAdapter();
            BluetoothDevice dev = mBluetoothAdapter.getRemoteDevice(macAddress);

            mac  = macAddress;

            setConnectionObserver(onConnectionStateChanged);
            connect(dev)
                    .retry(5, 250)
                    .useAutoConnect(true)
                    .timeout(86400000)
                    .done(onConnectSuccess)
                    .fail(onConnectFail)
                    .enqueue();
        }
        /**
         * Used by assignment mode: 3 retries 1000 ms apart with the caller's callbacks; it does
         * not change mac or the observer.
         */
        public void connectWithDevice(@NonNull BluetoothDevice dev,  @NonNull SuccessCallback successCallback, @NonNull FailCallback failCallback) {
            Log.d(TAG,"connectWithDevice() "+dev.getName()+" "+dev.getAddress());
            connect(dev)
                    .retry(3, 1000)
                    .done(successCallback)
                    .fail(failCallback)
                    .enqueue();
        }

        /**
         * Queues a disconnect so the assignment run can move on to the next candidate.
         */
        public void cancelConnect() {
            disconnect().enqueue();
        }

        private SuccessCallback onConnectSuccess = new SuccessCallback() {

            @Override
            public void onRequestCompleted(@NonNull BluetoothDevice device) {
                Log.d(TAG, "SuccessCallback: onConnectSuccess");
            }
        };

        /**
         * After a failed connect, starts a scan filtered on the stored MAC; its result calls
         * autoConnectWithMac again, so a missing plug keeps being retried.
         */
        private FailCallback onConnectFail = new FailCallback() {

            @Override
            public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                Log.d(TAG, "Successcallback: onRequestFailed");
                // when connection error appears --> try to scan for device to fire connection
                scanForDevice(mac);
            }
        };

        /**
         * Drives the periodic check from the link state: connecting starts the 60 second timer and
         * disconnecting cancels it.
         */
        private ConnectionObserver onConnectionStateChanged = new ConnectionObserver() {
            @Override
            public void onDeviceConnecting(@NonNull BluetoothDevice device) {
                Log.d(TAG,"Observer: onDeviceConnecting");
            }

            @Override
            public void onDeviceConnected(@NonNull BluetoothDevice device) {
                Log.d(TAG,"Observer: onDeviceConnected");
                countDownTimer1.start();
                ToastManager.showToasty(cordova.getContext(),cordova.getActivity().getResources().getString(R.string.txt_dev_connected)+" "+ device.getName()+"!",ToastManager.ToastyType.SUCESS,10000);

                FahrerappUtils.sendDebugMsgToServer("smartplug SUCCESS: connected with  " + device.getName());
                // The first check runs 5 seconds after connecting, and only when usage is yes and
                // a MAC is saved.
                if (getMokoPlugUsage() == 1 && getMokoPlugMac().length() > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkLoadingStatus();
                        }
                    }, 5000);
                }
            }

            @Override
            public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {
                Log.d(TAG,"Observer: onDeviceFailedToConnect");
            }

            @Override
            public void onDeviceReady(@NonNull BluetoothDevice device) {
                Log.d(TAG,"Observer: onDeviceReady");
            }

            @Override
            public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
                Log.d(TAG,"Observer: onDeviceDisconnecting");
            }

            @Override
            public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {
                Log.d(TAG,"Observer: onDeviceDisconnected");
                // Stops the periodic check and reports DISCONNECTED; setMokoServerStat sends it
                // only if the state changed.
                countDownTimer1.cancel();
                ToastManager.showToasty(cordova.getContext(),cordova.getActivity().getResources().getString(R.string.txt_dev_lostcon)+" "+ device.getName(),ToastManager.ToastyType.ERROR,10000);
                FahrerappUtils.sendDebugMsgToServer("smartplug ERROR: lost connection to " + device.getName());
                setMokoServerStat(eMokoServerStat.DISCONNECTED);
            }
        };

        /**
         * Scans only for advertisements from the given address and reports to the inner
         * scanCallback.
         */
        private void scanForDevice(String macAddress) {
            scanner = BluetoothLeScannerCompat.getScanner();
            settings = new ScanSettings.Builder()
                    .setUseHardwareFilteringIfSupported(false)
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .setReportDelay(0L)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                    .build();
            filters = new ArrayList<ScanFilter>();
            filters.add( new ScanFilter.Builder().setDeviceAddress(macAddress).build());
            scanner.startScan(filters, settings, scanCallback);
        }

        /**
         * Separate from the plugin's assignment callback: on a match it stops this scan and
         * reconnects to mac.
         */
        ScanCallback scanCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                Log.d(TAG, "scanResult");
                BluetoothDevice dev = result.getDevice();
                if (dev != null && dev.getAddress().contains(mac)) {
                    stopScan();
                    autoConnectWithMac(mac);
                }
            }
        };

        /**
         * Stops only the inner reconnect scan; stopScan(ScanCallback) stops any other given
         * callback.
         */
        public void stopScan() {
            Log.d(TAG,"stopScan");
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
        }

        /**
         * Matches any device that advertises manufacturer data with this id, whatever its content;
         * results go to the given callback.
         */
        public void scanForMokoSmartPlugDevice(ScanCallback callback) {
            scanner = BluetoothLeScannerCompat.getScanner();
            settings = new ScanSettings.Builder()
                    .setUseHardwareFilteringIfSupported(false)
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .setReportDelay(0L)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                    .build();
            filters = new ArrayList<ScanFilter>();
            filters.add( new ScanFilter.Builder().setManufacturerData(0x20FF, null).build()); // filter by Moko SmartPlug manufacturer id

            scanner.startScan(filters, settings, callback);
        }

        public void stopScan(ScanCallback callback) {
            Log.d(TAG,"stopScan");
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(callback);
        }
    }
}
