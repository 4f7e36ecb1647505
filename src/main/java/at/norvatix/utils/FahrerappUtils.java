/*
 * Exposes device, network, permission, logging and kiosk helpers to the web app as one Cordova
 * plugin. execute maps each action string to an eAction and calls a handler, which answers through
 * the passed CallbackContext. Some handlers keep their context in a field and answer later: from
 * onActivityResult after a settings or account screen closes, or from the default network callback
 * when connectivity changes. initialize sets up the shared state before any action runs: the log
 * paths, the identifier file, the main-thread handler, a reset of logging, the network callback on
 * API 24+, and the runtime permission policy when the app is device owner. A device identifier is
 * kept both in an AES-encrypted file and in a SharedPreferences copy, and getImeiAndroid10 reads
 * them back in that order.
 */
package at.norvatix.utils;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import at.nortatix.headwindmdm.HeadwindMDMPlugin;
import at.nortatix.knoxcustomization.DevAdminReceiver;
import at.nortatix.knoxcustomization.KnoxStandardSDK;
import at.torvivan.fahrerapp.R;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initialize must run before execute, because the handlers rely on the directories, devFile and
 * handler it sets; onDestroy undoes the Wi-Fi timer and the network callback.
 */
public class FahrerappUtils extends CordovaPlugin {

    /**
     * Checked before the account chooser and the stored-serial lookup. When it is missing, the
     * caller gets error code 1 and the permission is requested, so the web app has to call the
     * action again after the user grants it.
     */
    public static final String PERM_WRITE       = "android.permission.WRITE_EXTERNAL_STORAGE";

    private static final String TAG             = FahrerappUtils.class.getClass().getSimpleName();
    /**
     * The request codes tell apart the screens whose results arrive in onActivityResult: 1 for the
     * account chooser, 2 for overlay settings and 3 for unknown-sources settings. Code 4 is used
     * only for the storage permission request.
     */
    private static final int REQUEST_CODE_EMAILADD=1;
    private static final int REQUEST_CODE_DRAWOVER=2;
    private static final int REQUEST_CODE_UNKWNSRC=3;
    private static final int REQUEST_CODE_WRITEPERM=4;

    /**
     * Used only for the batch of runtime permissions that initialize requests when the app is
     * device owner.
     */
    private static final int REQUEST_ALL_RT_PERMISSIONS=5;

    /**
     * Static, so it is shared by every plugin instance. It is set to true once the overlay
     * permission has been seen, or at startup on the Android 10 model, and no shown code sets it
     * back to false.
     */
    private static boolean  hasDrawOverPermission=false;
    /**
     * getOwnPhoneNumberFromSimCard looks for this text inside contact display names, using a
     * case-sensitive contains check.
     */
    private static final String SIM_NAME_OWN_PHONE_NBR = "autobooker";

    /**
     * execute converts the incoming action string with valueOf, so every JavaScript action name
     * must match a constant here exactly, including case; a name not listed throws
     * IllegalArgumentException out of execute.
     */
    public enum eAction {
        GET_DEVICE_INFO, GET_APP_VERSION, GET_APP_VERSION_OF_PASSED_APK_FULL_PATH, GET_APP_VERSION_CODE, GET_APP_VERSION_CODE_OF_PASSED_APK_FULL_PATH, GET_GOOGLE_APPS_VERSIONS, OPEN_APP_BY_PACKAGE_NAME, EXIT_TO_HOME_SCREEN,
        FREE_MEMORY, BILDSCHIRMAUSRICHTUNG, KILL_APP, USER_DISABLED_DATA, TURN_WIFI_OFF, GO_TO_WLAN_SETTINGS, GO_TO_ETHERNET_SETTINGS, SET_DEBUG_MODE, CREATE_LOG_FILE, DELETE_LOG_FILE, DELETE_APP_DATA,
        GET_WEBRTC_STATUS, GET_IMEI_FROM_GMAIL, GET_ANDROID10AB_SERIAL, SHOW_UNLOCK_DEV_DIALOG, IS_APP_DEVICE_OWNER, REBOOT_OS, CHECK_DRAW_OVER_PERMISSION, REQU_DRAW_OVER_PERMISSION, CHECK_UNKNOWN_SRC_PERMISSION, REQU_UNKNOWN_SRC_PERMISSION, INIT_SEND_SRV_DEBUGMSG, GET_SOFTPOS_APP_VERSION, GET_SOFTPOS_PIN_VERSION, SHOW_TOAST, HIDE_TOAST, GET_UPTIME }

    /**
     * Keeps startWifiTimer from queuing a second turn-off runnable while one is pending. The
     * runnable clears it when it fires, and stopWifiTimer clears it when it cancels.
     */
    private boolean                     wifiTimerStarted = false;

    /**
     * The public Downloads folder. The log directory sits below it, and setDebugMode creates both
     * when missing.
     */
    private File                        appDirectory;
    private File                        logDirectory;
    private File                        devDirectory;
    /**
     * logcat writes here when debug mode is on. With rotation the previous file becomes
     * logcat.log.1, and createLogFile joins the two into one export.
     */
    private File                        logFile;
    private File                        devFile;
    /**
     * In seconds. startWifiTimer multiplies it by 1000 to get the postDelayed delay.
     */
    private int                         wifiTimeoutInSec;
    private Handler                     handler;

    /**
     * Kept alive after INIT_SEND_SRV_DEBUGMSG, so every later sendServerDebugMsg arrives on the
     * same JavaScript callback.
     */
    CallbackContext serverDebugMsgCbCtx;
    /**
     * Stored by GET_WEBRTC_STATUS and reused by the network callback to push later changes of
     * webRtcPossible.
     */
    private CallbackContext webRtcCbCtx;
    /**
     * The next three fields hold the contexts that onActivityResult answers once the account
     * chooser, the overlay settings or the unknown-sources settings screen returns.
     */
    private CallbackContext getEmailAccCbCtx;
    private CallbackContext drawOverPermCbCtx;
    private CallbackContext unknownSourcesPermCbCtx;

    /**
     * Written only by networkCallback.onAvailable. It starts as UNKNOWN, so the first Wi-Fi
     * connection counts as a change and sends a debug message.
     */
    eConnectionType                     actConnectionType = eConnectionType.UNKNOWN;
    /**
     * 0 or 1 is sent to the web app from this flag. Only the 2G branch of onAvailable sets it to
     * false.
     */
    private boolean                     webRtcPossible=false;

    /**
     * Set in initialize, so the static sendDebugMsgToServer reaches the most recently initialized
     * plugin, and null before any plugin exists.
     */
    private static FahrerappUtils instance;
    /**
     * Assigned only on API 24 and later. On older versions it stays null, and the unregister in
     * onDestroy throws an exception that is logged.
     */
    private ConnectivityManager         cManager ;


    /**
     * The classification that onAvailable gives the current default network. Only changes into or
     * out of WIFI produce debug messages.
     */
    private enum eConnectionType {
        UNKNOWN, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G
    }


    /**
     * Returns true for every known action; the answer reaches JavaScript asynchronously through
     * callbackContext, sometimes much later. The default branch is the only path that returns
     * false.
     */
    @Override
    public boolean execute( String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = false;
        eAction actionEnum = eAction.valueOf(action);
        switch (actionEnum) {

            case GET_IMEI_FROM_GMAIL:
                Log.d(TAG, "get Imei From Email");
                ret = true;
                // Without MDM management the IMEI comes from the account chooser and arrives later
                // in onActivityResult. Under management the MDM value is returned at once and also
                // shown in a toast for 10000.
                if (!HeadwindMDMPlugin.isManaged()) {
                    getImeiFromGmailAccount(action, args, callbackContext);
                } else {
                    if (HeadwindMDMPlugin.getImei() != null) {
                        callbackContext.success(HeadwindMDMPlugin.getImei());
                        ToastManager.showToasty(cordova.getContext(), "IMEI: " + HeadwindMDMPlugin.getImei() + "\n" + "SIM: " + HeadwindMDMPlugin.getSimSerial(), ToastManager.ToastyType.INFO, 10000);
                    } else {
                        // Error code 0 with an error toast when the MDM plugin has no IMEI to
                        // offer.
                        callbackContext.error(0);
                        ToastManager.showToasty(cordova.getContext(), "ERROR: IMEI COULD NOT BE DETERMINED!", ToastManager.ToastyType.ERROR, 10000);
                    }
                }
                break;

            case GET_ANDROID10AB_SERIAL:
                Log.d(TAG, "get Android 10 Autobooker Serial");
                ret = true;
                getAndroid10ABSerial(action, args, callbackContext);
                break;

            case IS_APP_DEVICE_OWNER:
                ret = true;
                isAppDeviceOwner(action,args,callbackContext);
                break;

            case REBOOT_OS:
                ret = true;
                rebootOS(action,args,callbackContext);
                break;

            case GET_WEBRTC_STATUS:
                Log.d(TAG, "get WebRTC Status");
                ret = true;
                getWebRtcStatus(action, args, callbackContext);

                // actConnectionType is updated only by the network callback, so before any
                // onAvailable call it is still UNKNOWN and this branch reports a mobile network
                // along with the operator name.
                if (actConnectionType == eConnectionType.WIFI) {
                    sendServerDebugMsg("DATA CONNECTION: WIFI");
                } else {
                    sendServerDebugMsg("DATA CONNECTION: MOBILE NETWORK " + getActProviderName());
                }
                break;

            case GET_DEVICE_INFO:
                Log.d(TAG, "Get device info: ");
                ret = true;
                getDeviceInfo(callbackContext);
                break;

            case GET_APP_VERSION:
                Log.d(TAG, "Get app version: ");
                ret = true;
                getAppVersion(callbackContext);
                break;

            case GET_APP_VERSION_CODE:
                Log.d(TAG, "Get app versioncode: ");
                ret = true;
                getAppVersionCode(callbackContext);
                break;

            case GET_SOFTPOS_APP_VERSION:
                Log.d(TAG, "Get softpos app version: ");
                ret = true;
                getSoftPosAppVersion(callbackContext);
                break;

            case GET_SOFTPOS_PIN_VERSION:
                Log.d(TAG, "Get softpos pin version: ");
                ret = true;
                getSoftPosPinVersion(callbackContext);
                break;

            case GET_APP_VERSION_OF_PASSED_APK_FULL_PATH:
                Log.d(TAG, "Get app version of passed apk path: ");
                ret = true;
                getAppVersionFromApk(args.getString(0), callbackContext);
                break;

            case GET_APP_VERSION_CODE_OF_PASSED_APK_FULL_PATH:
                Log.d(TAG, "Get app version code of passed apk path: ");
                ret = true;
                getAppVersionCodeFromApk(args.getString(0), callbackContext);
                break;

            case GET_GOOGLE_APPS_VERSIONS:
                ret = true;
                getGoogleAppsVersions(callbackContext);
                break;

            case OPEN_APP_BY_PACKAGE_NAME:
                Log.d(TAG, "Opens app by package name");
                ret = true;
                openAppByPackageName(args.getString(0), callbackContext);
                break;

            case EXIT_TO_HOME_SCREEN:
                Log.d(TAG, "Exit to homescreen");
                ret = true;
                exitToHomeScreen(callbackContext);
                break;

            case FREE_MEMORY:
                Log.d(TAG, "Free Memory to activate the garbage collector");
                ret = true;
                freeMemory(callbackContext);
                break;

            case BILDSCHIRMAUSRICHTUNG:
                Log.d(TAG, "Free Memory to activate the garbage collector");
                ret = true;
                bildschirmAusrichtung((int) args.getDouble(0),callbackContext);
                break;

            case KILL_APP:
                Log.d(TAG, "Kills the app");
                ret = true;
                killApp(callbackContext);
                break;
            case USER_DISABLED_DATA:
                Log.d(TAG, "Is Mobile data enabled");
                ret = true;
                userDisabledData(callbackContext);
                break;
            case TURN_WIFI_OFF:
                Log.d(TAG, "Turn wifi off");
                ret = true;
                // The timeout arrives as a JSON number and the cast truncates it, so 30.7 becomes
                // 30 seconds while -1 stays -1, which setTurnWifiOff treats as a request to switch
                // Wi-Fi on.
                setTurnWifiOff((int) args.getDouble(0), callbackContext);
                break;
            case GO_TO_WLAN_SETTINGS:
                Log.d(TAG, "Go to WLAN Settings");
                ret = true;
                goToWLANSettings(callbackContext);
                break;
            case GO_TO_ETHERNET_SETTINGS:
                Log.d(TAG, "Go to Ethernet Settings");
                ret = true;
                goToEthernetSettings(callbackContext);
                break;
            case SET_DEBUG_MODE:
                Log.d(TAG, "set debug mode");
                ret = true;
                // getInt, so the web app must pass a number; 0 only clears the log buffer, and any
                // other value starts file logging.
                setDebugMode(args.getInt(0), callbackContext);
                break;
            case CREATE_LOG_FILE:
                Log.d(TAG, "create Log File");
                ret = true;
                createLogFile(callbackContext);
                break;

            case DELETE_LOG_FILE:
                Log.d(TAG, "delete Log File");
                ret = true;
                deleteLogFile(callbackContext);
                break;

            case DELETE_APP_DATA:
                Log.d(TAG, "delete App data");
                ret = true;
                deleteAppData(callbackContext);
                break;

            case SHOW_UNLOCK_DEV_DIALOG:
                Log.d(TAG, "show unlock device dialog");
                ret = true;
                showUnlockDevicePinDialog(action, args, callbackContext);
                break;

            case CHECK_DRAW_OVER_PERMISSION:
                Log.d(TAG, "check draw over permission");
                ret = true;
                checkDrawOverLayPermission(action, args, callbackContext);
                break;

            case REQU_DRAW_OVER_PERMISSION:
                Log.d(TAG, "request draw over permission");
                ret = true;
                requestDrawOverlayPermission(action, args, callbackContext);
                break;

            case CHECK_UNKNOWN_SRC_PERMISSION:
                Log.d(TAG, "check unknown source permission");
                ret = true;
                checkUnknownSourcesPermission(action, args, callbackContext);
                break;

            case REQU_UNKNOWN_SRC_PERMISSION:
                Log.d(TAG, "request unknown source permission");
                ret = true;
                requestUnknownSourcesPermission(action, args, callbackContext);
                break;

            case INIT_SEND_SRV_DEBUGMSG:
                Log.d(TAG, "init send Server Debug Msg");
                ret = true;
                initServerDebugMessage(action, args, callbackContext);
                break;

            case SHOW_TOAST:
                Log.d(TAG, "show Toast");
                ret = true;
                showToast(action, args, callbackContext);
                break;

            case HIDE_TOAST:
                Log.d(TAG, "hide Toast");
                ret = true;
                hideToast(action, args, callbackContext);
                break;

            case GET_UPTIME:
                Log.d(TAG, "hide Toast");
                ret = true;
                getUptime(action, args, callbackContext);
                break;

            default:
                Log.e(TAG, "unknown action");
                callbackContext.error("unknown action");
                break;


        }

        return ret;
    }


    /**
     * Serializes obj to a JSON string with Jackson and sends it as a string result, so Integer 1
     * reaches JavaScript as "1". When serialization fails the empty string is sent instead, and a
     * null ctx sends nothing, which lets the network callback call this before GET_WEBRTC_STATUS
     * has ever stored a context.
     */
    private void sendResult ( CallbackContext ctx, PluginResult.Status status, boolean keepCbAlive, Object obj ) {

        String json = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            json = mapper.writeValueAsString(obj);
            Log.d(TAG,"JSON STRING = "+json);
        } catch ( Exception e ) {
            Log.d(TAG,"JACKSON ERROR = "+e.toString());
        }

        // The PluginResult(status, String) constructor delivers the JSON text as a plain string
        // message; the JavaScript side has to parse it itself.
        PluginResult resultObj = new PluginResult(status, json);
        resultObj.setKeepCallback(keepCbAlive);
        if ( ctx != null ) {
            ctx.sendPluginResult(resultObj);
        }

    }

    /**
     * Stores the callback and answers with keepCallback set, so the network callback can push
     * later 0/1 changes to the same JavaScript handler. This method only ever sets the flag to
     * true; a false value can come only from onAvailable.
     */
    private void getWebRtcStatus ( String action, JSONArray args, CallbackContext callbackContext ) {

        webRtcCbCtx = callbackContext;

        // Get status now if wifi
        if ( getConnectivityStatus ( cordova.getActivity() ) == 1 ) {
            webRtcPossible = true;
        }

        // Below API 24 no network callback is registered, so WebRTC is assumed to be possible
        if ( Build.VERSION.SDK_INT < 24 ) {
            webRtcPossible = true;
        }

        // Answers "1" when WebRTC is considered possible and "0" otherwise, through sendResult.
        sendResult(  webRtcCbCtx, PluginResult.Status.OK, true,  webRtcPossible ? new Integer(1) : new Integer(0) );

   }

    /**
     * Opens the system account chooser limited to Google accounts; the chosen name is turned into
     * an IMEI in onActivityResult under REQUEST_CODE_EMAILADD. Storage permission is checked first
     * because the result is persisted to the external identifier file through setImei.
     */
    private void getImeiFromGmailAccount ( String action, JSONArray args, CallbackContext callbackContext ) {

        getEmailAccCbCtx = callbackContext;

        if ( cordova.hasPermission( PERM_WRITE ) ) {
            // No preselected account and no allowed-account list, only the account type filter.
            // alwaysPromptForAccount is false, so the chooser can return straight away when just
            // one matching account exists.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            cordova.startActivityForResult(this, intent, REQUEST_CODE_EMAILADD);

        } else {
            // The caller gets error 1 before the permission prompt appears; the prompt's outcome
            // does not restart the chooser.
            getEmailAccCbCtx.error(1);
            cordova.requestPermission(this, REQUEST_CODE_WRITEPERM, PERM_WRITE);
        }

    }

    /**
     * Asks for the serial with a numeric keyboard. OK stores the text as entered through setImei
     * and returns it as the success value; Abbrechen answers with error 0.
     */
    private void showSerialNumberDialog(CallbackContext callbackContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getContext());
        builder.setTitle("Autobooker Seriennr.");

        final EditText input = new EditText(cordova.getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String imei = input.getText().toString();
                // persist the entered serial
                setImei(imei);
                callbackContext.success(imei);
            }
        });
        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackContext.error(0);
            }
        });
        builder.show();
    }


    /**
     * Three sources in priority order: MDM values when the device is managed, TelephonyManager
     * when the app is device owner, and otherwise the stored serial or a manual entry dialog. The
     * first two branches and the found-serial branch only show a toast.
     */
    private void getAndroid10ABSerial ( String action, JSONArray args, CallbackContext callbackContext ) {

        if ( HeadwindMDMPlugin.isManaged() ) {

            // get imei and simcard from the MDM settings
            String imsnbr = HeadwindMDMPlugin.getImsi();
            String serial = HeadwindMDMPlugin.getImei();
            String siserial = HeadwindMDMPlugin.getSimSerial();
            ToastManager.showToasty(cordova.getContext(), "IMEI: " + serial + "\n" + "SIM: " + siserial, ToastManager.ToastyType.INFO, 10000);

        } else if ( isAppDeviceOwner() ) {

            String imei = "";
            String imsi = "";

            TelephonyManager telephonyManager = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            // The subscriber ID is read twice, once for the null check and once for the value; a
            // null leaves imsi as "".
            if ( telephonyManager.getSubscriberId() != null ) {
                imsi = telephonyManager.getSubscriberId();
            }

            // getImei exists from API 26 (O); earlier versions use getDeviceId. Both fall back to
            // the ANDROID_ID setting when no IMEI is reported.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                imei = telephonyManager.getImei();
                if ( imei == null ) {
                    imei = Settings.Secure.getString(cordova.getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }

            } else {
                imei = telephonyManager.getDeviceId();
                if ( imei == null ) {
                    imei = Settings.Secure.getString(cordova.getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }


                String siserial = "";
                // Same read-twice pattern as above; a null SIM serial leaves "" in the toast.
                if ( telephonyManager.getSimSerialNumber() != null ) {
                    siserial = telephonyManager.getSimSerialNumber();
                }


            ToastManager.showToasty(cordova.getContext(), "IMEI: " + imei + "\n" + "SIM: " + siserial, ToastManager.ToastyType.INFO, 10000);

        } else {

            if (cordova.hasPermission(PERM_WRITE)) {

                String a10ab_serial = getImeiAndroid10(cordova.getContext());
                // getImeiAndroid10 returns ANDROID_ID as its last fallback, so a value equal to
                // ANDROID_ID is treated like an empty one: no real serial is stored, and the user
                // is asked to type it in.
                if ( (a10ab_serial == null || a10ab_serial.length() == 0)
                        || a10ab_serial.equals(Settings.Secure.getString(cordova.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID) ) ) {

                    showSerialNumberDialog(callbackContext);
                } else {
                    Toast.makeText(cordova.getContext(), "SERIEN-NR: " + a10ab_serial, Toast.LENGTH_LONG).show();
                }

            } else {
                callbackContext.error(1);
                cordova.requestPermission(this, REQUEST_CODE_WRITEPERM, PERM_WRITE);
            }
        }

    }


    /**
     * Any exception from the device policy lookup is logged, and the method then reports false,
     * the same as for an app that is not device owner.
     */
    private boolean isAppDeviceOwner () {

        boolean bIsOwner = false;

        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)cordova.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            bIsOwner = devicePolicyManager.isDeviceOwnerApp(cordova.getContext().getPackageName());
        } catch (Exception e) {
            Log.e(TAG,"isAppDeviceOwner()"+e);
        }

        return bIsOwner;
    }


    /**
     * Success with no value when the app is device owner, error code 0 otherwise.
     */
    private void isAppDeviceOwner ( String action, JSONArray args, CallbackContext callbackContext ) {

        if ( isAppDeviceOwner() ) {
            callbackContext.success();
        } else {
            callbackContext.error(0);
        }

    }

    /**
     * Sets the music stream to the given index with flags 0, so no volume UI is shown. rebootOS
     * calls it with 0 to mute before rebooting.
     */
    void changeAudioVolume(int volumeLevel){
        AudioManager audioManager = null;
        audioManager = (AudioManager)cordova.getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
    }

    /**
     * Only a device owner may reboot. DevicePolicyManager.reboot exists from API 24 (N), so on
     * older versions success is reported without a reboot.
     */
    private void rebootOS ( String action, JSONArray args, CallbackContext callbackContext ) {

        if ( isAppDeviceOwner() ) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)cordova.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Device policy calls must name the app's admin receiver; DevAdminReceiver is the
            // component registered for that.
            ComponentName compName = new ComponentName(cordova.getContext().getApplicationContext(), DevAdminReceiver.class);
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                changeAudioVolume(0);
                devicePolicyManager.reboot ( compName );
            }
            callbackContext.success();
        } else {
            callbackContext.error(0);
        }

    }


    /**
     * Shows a masked numeric PIN prompt whose title adds the kiosk SDK's mode string to a string
     * resource. The entered PIN goes to stopProKioskMode: success answers the callback and then
     * ends the app, failure answers error 1, and cancel answers error 0.
     */
    private void showUnlockDevicePinDialog( String action, JSONArray args, CallbackContext callbackContext  ) {
       AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getContext());
       builder.setTitle(cordova.getActivity().getResources().getString(R.string.stopprokiosk) + " (" + KnoxStandardSDK.getProKioskString()+")");

        // Set up the input
        final EditText input = new EditText(cordova.getContext());
        // Specify the type of input expected; the text is masked as a password
        input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setHint(cordova.getActivity().getResources().getString(R.string.password));
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The PIN is checked by the kiosk SDK; this class never compares it itself.
                boolean bRet = KnoxStandardSDK.stopProKioskMode(input.getText().toString());
                if ( bRet ) {
                    callbackContext.success();
                } else {
                    callbackContext.error(1);
                }

                // killApp runs 1500 ms after the success result has been sent, on the handler
                // field, which initialize sets; killApp ends the process.
                if ( bRet ) {
                    handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                          // killApp accepts null and then skips its own callback.
                          killApp ( null );
                       }
                    }, 1500);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackContext.error(0);
            }
        });
        builder.show();
    }


    /**
     * Long.parseLong also accepts a leading '+' or '-', and anything longer than a long's 19
     * digits fails, so "-1234567890123" counts as numeric.
     */
    public static boolean isNumeric(String str) {
        try {
            Long.parseLong( str );
        }
        catch( NumberFormatException e ) {
            return false;
        }
        return true;
    }

    /**
     * Accepts only account names that end with the fixed suffix and whose prefix is 14 to 16
     * numeric characters, returning that prefix; every other case returns null. A 15-digit prefix
     * plus the suffix returns the 15 digits; a 13-digit prefix returns null.
     */
    private String getImeiFromSelectedAccount ( String emailAddr ) {

        final String domain = "fms@gmail.com";
        String imei = null;

        if ( emailAddr.endsWith(domain) )  {

            // endsWith guarantees indexOf finds the suffix, and substring keeps everything before
            // its first occurrence.
            imei = emailAddr.substring(0,emailAddr.indexOf(domain));
            if ( imei.length() >= 14 && imei.length() <= 16 && isNumeric(imei)) {
                return imei;
            } else {
                imei = null;
            }

        } else {
            imei = null;
        }

        return imei;

    }


    /**
     * Overlays need no runtime grant below API 23 (M), so the answer there is always true. A
     * positive system check is cached in the static flag, and later calls skip the Settings query.
     */
    private boolean checkDrawOverLayPermission ( ) {

        boolean ret = true;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if ( !hasDrawOverPermission ) {
                if (!Settings.canDrawOverlays(cordova.getContext())) {
                    ret = false;
                } else {
                    hasDrawOverPermission = true;
                }
            }
        }


        return ret;

    }

    /**
     * Success with no value when overlays are allowed, error code 0 otherwise.
     */
    private void checkDrawOverLayPermission ( String action, JSONArray args, CallbackContext callbackContext ) {

        if ( checkDrawOverLayPermission() ) {
            callbackContext.success();
        } else {
            callbackContext.error(0);
        }

    }


    /**
     * Opens the overlay settings page for this package unless both the cache and the system
     * confirm the permission. The outcome arrives in onActivityResult under REQUEST_CODE_DRAWOVER,
     * which checks the permission again instead of using the result code.
     */
    private void requestDrawOverlayPermission ( String action, JSONArray args, CallbackContext callbackContext ) {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The OR means a permission that was cached but later revoked in settings still opens
            // the settings page.
            if ( !hasDrawOverPermission || !(Settings.canDrawOverlays(cordova.getContext())) ) {

                drawOverPermCbCtx = callbackContext;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + cordova.getContext().getPackageName()));
                cordova.startActivityForResult ( this, intent, REQUEST_CODE_DRAWOVER );

            } else {
                hasDrawOverPermission = true;
                callbackContext.success();
            }

        } else {
            callbackContext.success();
        }


    }


    /**
     * canRequestPackageInstalls exists from API 26 (O); older versions use a global setting
     * instead of a per-app grant, so true is returned there.
     */
    private boolean checkUnknownSourcesPermission ( ) {

        boolean ret = true;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PackageManager packageManager = cordova.getActivity().getPackageManager();
            ret = packageManager.canRequestPackageInstalls();
        }

        return ret;

    }

    private void checkUnknownSourcesPermission ( String action, JSONArray args, CallbackContext callbackContext ) {

        if ( checkUnknownSourcesPermission() ) {
            callbackContext.success();
        } else {
            callbackContext.error(0);
        }

    }


    /**
     * Opens the per-app unknown-sources settings when installs are not yet allowed.
     * onActivityResult under REQUEST_CODE_UNKWNSRC checks the permission again to decide between
     * success and error 0.
     */
    private void requestUnknownSourcesPermission ( String action, JSONArray args, CallbackContext callbackContext ) {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if ( ! checkUnknownSourcesPermission() ) {

                unknownSourcesPermCbCtx = callbackContext;
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + cordova.getContext().getPackageName()));
                cordova.startActivityForResult ( this, intent, REQUEST_CODE_UNKWNSRC );

            } else {
                callbackContext.success();
            }

        } else {
            callbackContext.success();
        }


    }


    /**
     * Only stores the context; no result is sent now, and later debug messages all go through it
     * with keepCallback set.
     */
    private void initServerDebugMessage ( String action, JSONArray args, CallbackContext callbackContext ) {

        serverDebugMsgCbCtx = callbackContext;

    }


    /**
     * Does nothing until INIT_SEND_SRV_DEBUGMSG has stored a context; each message is sent as an
     * OK string result with the callback kept alive.
     */
    private void sendServerDebugMsg ( String msg ) {

        if ( serverDebugMsgCbCtx != null ) {

            PluginResult resultObj = new PluginResult(PluginResult.Status.OK, msg);
            resultObj.setKeepCallback(true);
            serverDebugMsgCbCtx.sendPluginResult(resultObj);

        }

    }

    /**
     * Gives other classes a static way to send a debug message; it does nothing before initialize
     * has set the instance.
     */
    public static void sendDebugMsgToServer ( String msg ) {
        if ( getInstance() != null ) {
            getInstance().sendServerDebugMsg(msg);
        }
    }

    /**
     * Expects an object in args[0] with msg, typ, tmo and id, such as
     * {"msg":"Hi","typ":0,"tmo":3000,"id":7}. typ indexes ToastyType.values(), so the order of
     * that enum defines the numbers. A missing key or a typ out of range is only logged, and no
     * result is sent either way.
     */
    private void showToast ( String action, JSONArray args, CallbackContext callbackContext ) {
        try {
            JSONObject oSettings = args.optJSONObject(0);
            String msg = oSettings.getString("msg");
            int typ = oSettings.getInt("typ");
            int tmo = oSettings.getInt("tmo");
            int id = oSettings.getInt("id");

            Log.d(TAG,"showToast()  "+msg+" "+tmo+" "+id);
            ToastManager.showToasty( cordova.getContext(), msg, ToastManager.ToastyType.values()[typ], tmo, id );
        } catch (Exception e) {
            Log.e(TAG,"showToast() failed: "+e);
        }
    }


    /**
     * id must match the id given to showToast for the same toast; errors are only logged.
     */
    private void hideToast ( String action, JSONArray args, CallbackContext callbackContext ) {
        try {
            JSONObject oSettings = args.optJSONObject(0);
            int id = oSettings.getInt("id");

            Log.d(TAG,"hideToast()  "+id);
            ToastManager.hideToasty( id );
        } catch (Exception e) {
            Log.e(TAG,"hideToast() failed: "+e);
        }
    }


    /**
     * Seconds since boot as counted by uptimeMillis, which leaves out deep sleep, wrapped by
     * modulo 999999 so the value fits an int: 1000500 s becomes 501. Any failure returns 999999,
     * also as a success.
     */
    private void getUptime ( String action, JSONArray args, CallbackContext callbackContext ) {
        try {

            long v = SystemClock.uptimeMillis() / 1000;
            int uptime = (int)(v % 999999);
            callbackContext.success ( uptime );

        } catch (Exception e) {
            Log.e(TAG,"getUptime() failed: "+e);
            callbackContext.success ( 999999 );
        }
    }


    /**
     * Holds the fields of one contact while getOwnPhoneNumberFromSimCard scans the address book.
     */
    private class ContactsInfo {

        private String contactId;
        private String displayName;
        private String phoneNumber;

        public String getContactId() {
            return contactId;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

    }


    /**
     * Dispatches on the request code and answers the context saved by the matching request method.
     * A result whose code is not listed, such as one from another plugin, is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent) ;

        if(requestCode == REQUEST_CODE_EMAILADD) {
            if (resultCode == Activity.RESULT_OK) {

                // authAccount is the AccountManager key for the chosen account's name, which for
                // Google accounts is the e-mail address.
                String emailAddr = intent.getStringExtra("authAccount");
                String imei = getImeiFromSelectedAccount(emailAddr);

                // The derived value is persisted before the callback is answered, including when
                // getImeiFromSelectedAccount returned null.
                setImei(imei);

                if ( imei != null ) {
                    getEmailAccCbCtx.success(imei);
                } else {
                    getEmailAccCbCtx.error(0);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                getEmailAccCbCtx.error(0);
            }
        } else if ( requestCode == REQUEST_CODE_DRAWOVER ) {
            // The overlay settings screen is checked through the real permission state, not
            // resultCode, and a positive result also updates the static cache.
            if ( checkDrawOverLayPermission() ) {
                hasDrawOverPermission = true;
                drawOverPermCbCtx.success();
            } else {
                drawOverPermCbCtx.error(0);
            }
        } else if ( requestCode == REQUEST_CODE_UNKWNSRC ) {
            if ( checkUnknownSourcesPermission() ) {
                unknownSourcesPermCbCtx.success();
            } else {
                unknownSourcesPermCbCtx.error(0);
            }
        }

    }


    /**
     * Returns 1 for Wi-Fi, 0 for mobile and 8 for every other case, including no active network.
     * It uses the older NetworkInfo API, which still works on the API levels this class supports.
     */
    public int getConnectivityStatus(Context context) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info  = connectivityManager.getActiveNetworkInfo();

        if ( info != null ) {
            if ( info.getType() ==  ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if ( info.getType() ==  ConnectivityManager.TYPE_MOBILE) {
                return 0;
            }
        }

        return 8;
    }


    /**
     * Registered in initialize as the default network callback on API 24+. onAvailable classifies
     * the new network, reports changes between Wi-Fi and mobile to the debug channel, and pushes a
     * new WebRTC flag when it changes.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {

            // Snapshots of the previous state; the comparisons at the end of onAvailable send
            // messages only when these differ from the new values.
            eConnectionType prevType = actConnectionType;
            boolean prevWebrtc = webRtcPossible;
            super.onAvailable(network);

            if ( getConnectivityStatus ( cordova.getContext() ) == 1 ) {
                actConnectionType = eConnectionType.WIFI;
                webRtcPossible = true;
            } else {

                TelephonyManager tm = (TelephonyManager) cordova.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = tm.getNetworkType();
                // Only the 2G network types mark WebRTC as impossible; 3G, LTE and any unknown or
                // newer type keep it possible. Each branch also shows a short toast naming the
                // class, or the raw type number when it is unknown.
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
                        Toast.makeText ( cordova.getContext(), "2G", Toast.LENGTH_SHORT).show();
                        actConnectionType = eConnectionType.MOBILE_2G;
                        webRtcPossible = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:  // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 400-7000 kbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                        Toast.makeText ( cordova.getContext(), "3G", Toast.LENGTH_SHORT).show();
                        actConnectionType = eConnectionType.MOBILE_3G;
                        webRtcPossible = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                        Toast.makeText ( cordova.getContext(), "4G", Toast.LENGTH_SHORT).show();
                        actConnectionType = eConnectionType.MOBILE_4G;
                        webRtcPossible = true;
                        break;

                    // Unknown
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        Toast.makeText ( cordova.getContext(), "Networktype: " + networkType, Toast.LENGTH_SHORT).show();
                        actConnectionType = eConnectionType.UNKNOWN;
                        webRtcPossible = true;
                        break;
                }


            }

            // Only a switch into Wi-Fi, or out of Wi-Fi into any mobile type, sends a message. 2G
            // to LTE changes the type but sends nothing, and so does UNKNOWN to 3G.
            if ( actConnectionType != prevType ) {

                if (actConnectionType == eConnectionType.WIFI ) {
                    sendServerDebugMsg( "DATA CONNECTION: WIFI" );
                } else if (prevType == eConnectionType.WIFI ) {
                    sendServerDebugMsg("DATA CONNECTION: MOBILE NETWORK " + getActProviderName());
                }
            }

            // Sends only on a flag change, such as 3G to 2G going from 1 to 0; sendResult ignores
            // the call when GET_WEBRTC_STATUS has not stored a context yet.
            if ( prevWebrtc != webRtcPossible ) {
                sendResult(webRtcCbCtx, PluginResult.Status.OK, true, webRtcPossible ? new Integer(1) : new Integer(0));
            }

        }

        // Losing a network changes neither the connection type nor the WebRTC flag; the next
        // onAvailable decides both.
        @Override
        public void onLost(Network network) {
            super.onLost(network);

        }
    };


    /**
     * Returns the network operator name, or "" when the telephony service reports none or throws.
     */
    private String getActProviderName () {

        String actprovName = "";

        try {
            final TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            if ( tm.getNetworkOperatorName() != null ) {
                actprovName = tm.getNetworkOperatorName();
            }
        } catch ( Exception e ) {
            Log.e(TAG,"getActProviderName() "+e);
        }

        return actprovName;
    }


    /**
     * Returns "" when the package is not installed; the stack trace is printed and no exception
     * reaches the caller.
     */
    private String getAppVersion(Context context, String pkg) {
        // Get app version
        PackageManager pm = context.getPackageManager();
        String result = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            result =  packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Scans contacts in ascending name order and returns the first number of the first contact
     * with a phone number whose display name contains SIM_NAME_OWN_PHONE_NBR. The number has
     * whitespace removed, and "" is returned when nothing matches or anything throws, for example
     * without contacts permission.
     */
    private String getOwnPhoneNumberFromSimCard(){

        String phoneNr = "";

        try {
            Cursor phones = cordova.getActivity().getContentResolver().query(ContactsContract.
                                    Contacts.CONTENT_URI, null, null, null,
                            ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            int count = phones.getCount();

            if (count > 0) {
                while ( true ) {
                    ContactsInfo contacts = null;
                    // moveToNext returns false after the last row, which is the only exit when no
                    // contact matches.
                    if ( !phones.moveToNext() ) break;

                    // HAS_PHONE_NUMBER is stored as the text "0" or "1" and parsed here; contacts
                    // without a number are skipped before the second query.
                    int hasNumber =
                            Integer.parseInt(phones.getString(phones.getColumnIndex
                                    (ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                    if ( hasNumber > 0 ) {

                        contacts = new ContactsInfo();
                        String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        contacts.setContactId(id);
                        contacts.setDisplayName(name);

                        Cursor phoneCursor = cordova.getActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        // Only the first phone row of the contact is used, even when it has
                        // several numbers.
                        if (phoneCursor.moveToNext()) {
                            contacts.setPhoneNumber(phoneCursor.getString(phoneCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        }
                        phoneCursor.close();

                        if ( contacts.getDisplayName().contains(SIM_NAME_OWN_PHONE_NBR) ) {
                            phoneNr = contacts.getPhoneNumber();
                            // Removes every whitespace character, so "12 34 56" becomes "123456".
                            phoneNr = phoneNr.replaceAll("\\s","");
                            break;
                        }
                    }
                }
            }
            phones.close();
        } catch (Exception e ) {
            Log.e(TAG,"getOwnPhoneNumberFromSimCard() failed: "+e);
        }

        return phoneNr;
    }


    /**
     * Builds the device info JSON along one of three paths: the listed tablet models read an
     * encrypted serial file, API 29+ combines MDM values with whatever telephony data the app may
     * read, and older versions read telephony directly. softPosVersion and the headwindmdm flag
     * are added on every path, and the object goes back as a string.
     */
    void getDeviceInfo(CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();


        if (isAutobooker()) {

            // The serial file is in the root of external storage and is decrypted with
            // Build.SERIAL as the password; any read or decrypt failure leaves imei as "". This
            // path adds no androidId key.
            File encrFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" +"AutobookerInstaller_serial.txt");
            StringBuilder text = new StringBuilder();
            String strEncryKey = android.os.Build.SERIAL;

            result.put("imsi", "");
            result.put("simno", "");
            result.put("phonenr","");
            result.put("homeProv","");
            result.put("actProv","");

            try {
                BufferedReader br = new BufferedReader(new FileReader(encrFile));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();

                String decryptedStrIn = AESCrypt.decrypt(strEncryKey, text.toString());
                result.put("imei", decryptedStrIn);
            }
            catch (Exception e) {
                Log.e("getAutoBookerSerial", "AESCrypt Exception :" + e.getMessage());
                result.put("imei", "");
            }

        } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {

            String IMEI = "";
            String IMSI = "";
            String simNr = "";
            String phoneNr = "";
            String actProvName = "";
            String homeProvName = "";

            TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            try {

                // A phone number supplied by MDM wins over the SIM's line-1 number; null from
                // either ends up as "".
                if ( HeadwindMDMPlugin.getSimTelephoneNbr() != null ) {
                    phoneNr = HeadwindMDMPlugin.getSimTelephoneNbr();
                } else {
                    phoneNr = tm.getLine1Number();
                }
                if ( phoneNr == null ) phoneNr = "";

                // Only on the Android 10 model, and only when no number was found yet, the address
                // book is searched for the own number.
                if (isAndroid10Autobooker()) {
                    if ( phoneNr.length() == 0 )
                        phoneNr = getOwnPhoneNumberFromSimCard();

                }

                // actProv prefers the operator name and falls back to the numeric MCC+MNC code
                // when the name is empty.
                String actualProv = tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
                String actualProvNbr = tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
                actProvName = actualProv.length() > 0 ? actualProv : actualProvNbr;

                String homeProvName1 = tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
                String homeProvNbr1 = tm.getSimOperator() == null ? "" : tm.getSimOperator();

                // homeProv starts as the network's numeric code. The SIM operator name replaces it
                // when present; otherwise, when both codes are longer than three characters and
                // start with the same three-digit MCC, the network name is used. Network 23201
                // with SIM 23210 and no SIM name gives the network name, because both start with
                // 232.
                homeProvName = actualProvNbr;

                if ( homeProvName1.length() > 0 ) {
                    homeProvName = homeProvName1;
                } else if ( actualProvNbr.length() > 3 && homeProvNbr1.length() > 3 ) {
                    if ( actualProvNbr.substring(0,3).equals(homeProvNbr1.substring(0,3)) ) {
                        homeProvName = actualProv;
                    }
                }
            } catch (SecurityException e) {
                Log.e(TAG,"SecurityException()"+e);
            }


            // IMSI, IMEI and SIM serial each prefer the MDM value, then a telephony read that only
            // a device owner may make. Otherwise IMSI and SIM serial stay "", and the IMEI comes
            // from getImeiAndroid10.
            if ( HeadwindMDMPlugin.getImsi() != null ) {
                IMSI = HeadwindMDMPlugin.getImsi();
            } else if ( isAppDeviceOwner() ) {
                if (tm.getSubscriberId() != null)
                    IMSI = tm.getSubscriberId();
            }

            if ( HeadwindMDMPlugin.getImei() != null ) {
                IMEI = HeadwindMDMPlugin.getImei();
            } else if (isAppDeviceOwner()) {

                IMEI = tm.getImei();
                if ( IMEI == null ) {
                    IMEI = Settings.Secure.getString(cordova.getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }

            } else {
                // getImeiAndroid10 falls back to ANDROID_ID, so imei is the stored serial when one
                // exists and the ANDROID_ID value otherwise.
                IMEI = getImeiAndroid10(cordova.getContext());
            }

            if ( HeadwindMDMPlugin.getSimSerial() != null ) {
                simNr = HeadwindMDMPlugin.getSimSerial();
            } else if ( isAppDeviceOwner() ) {
                if ( tm.getSimSerialNumber() != null )
                    simNr = tm.getSimSerialNumber();
            }


            result.put("imsi", IMSI);
            result.put("imei", IMEI);
            result.put("simno", simNr);
            result.put("phonenr", phoneNr);
            result.put("homeProv",homeProvName);
            result.put("actProv",actProvName);
            result.put("androidId", Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));

        } else {
            // Standard way to read deviceinfo

            String IMEI = "";
            String IMSI = "";
            String simNr = "";
            String phoneNr = "";
            String actProvName = "";
            String homeProvName = "";

            TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // On versions before Q these reads need READ_PHONE_STATE. Any of them may return
                // null, and JSONObject.put with a null value removes the key instead of storing
                // null.
                IMSI = tm.getSubscriberId();
                IMEI = tm.getDeviceId();
                simNr = tm.getSimSerialNumber();
                phoneNr = tm.getLine1Number();
                if ( phoneNr == null ) phoneNr = "";

                String actualProv = tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
                String actualProvNbr = tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
                actProvName = actualProv.length() > 0 ? actualProv : actualProvNbr;

                String homeProvName1 = tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
                String homeProvNbr1 = tm.getSimOperator() == null ? "" : tm.getSimOperator();

                homeProvName = actualProvNbr;

                if ( homeProvName1.length() > 0 ) {
                    homeProvName = homeProvName1;
                } else if ( actualProvNbr.length() > 3 && homeProvNbr1.length() > 3 ) {
                    if ( actualProvNbr.substring(0,3).equals(homeProvNbr1.substring(0,3)) ) {
                        homeProvName = actualProv;
                    }
                }



            } catch (SecurityException e) {
                Log.e(TAG,"SecurityException()"+e);
            }

            result.put("imsi", IMSI);
            result.put("imei", IMEI);
            result.put("simno", simNr);
            result.put("phonenr", phoneNr);
            result.put("homeProv",homeProvName);
            result.put("actProv",actProvName);
            result.put("androidId", Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));

            // Only this older path stores the telephony IMEI through setImei, so later
            // getImeiAndroid10 calls can find it.
            setImei(IMEI);

        }

        // "" when the fixed point-of-sale package is not installed.
        String softPosVersionName = getAppVersion(cordova.getContext(), "com.mypos.top");
        result.put("softPosVersion", softPosVersionName);

        // The managed flag goes out as the strings "1" or "0", not as a boolean.
        result.put("headwindmdm", HeadwindMDMPlugin.isManaged() ? "1" : "0" );

        callbackContext.success(result.toString());
    }

    /**
     * Answers "unknown" when the own package lookup fails.
     */
    void getAppVersion(CallbackContext callbackContext) throws JSONException {
        String packageName = cordova.getActivity().getPackageName();
        PackageManager packageManager = cordova.getActivity().getPackageManager();

        String VersionName = "unknown";

        try {
            VersionName = packageManager.getPackageInfo(packageName, 0).versionName;
            Log.d(TAG, "VersionName is: " + VersionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Classname not found");
        }
        callbackContext.success(VersionName );
    }

    /**
     * Answers the integer versionCode, or 0 when the lookup fails.
     */
    void getAppVersionCode(CallbackContext callbackContext) throws JSONException {
        String packageName = cordova.getActivity().getPackageName();
        PackageManager packageManager = cordova.getActivity().getPackageManager();

        int VersionCode = 0;

        try {
            VersionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            Log.d(TAG, "VersionCode is: " + VersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Classname not found");
        }
        callbackContext.success(VersionCode);
    }

    /**
     * Returns "" for any failure, including a package that is not installed, so callers test
     * length() to move on to the next candidate.
     */
    private String getVersionOfPackage( String pkgName ) {

        String version = "";

        try {
            version = cordova.getActivity().getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch ( Exception e ) {
            Log.e(TAG,"getVersionOfPackage() "+e);
        }

        return version;
    }


    /**
     * Tries the package variants in the order listed and takes the first installed one; then
     * everything from the first '-' onward is dropped, so "2.4.1-uat" becomes "2.4.1". "" is
     * returned when none is installed.
     */
    void getSoftPosAppVersion( CallbackContext callbackContext) throws JSONException {


        String version = getVersionOfPackage( "com.fdi.softpos.uat" );
        if ( version.length() == 0 ) {
            version = getVersionOfPackage( "com.fdi.softpos.uat.debug" );
        }

        if ( version.length() == 0 ) {
            version = getVersionOfPackage( "com.fdi.softpos.uat2" );
        }
        if ( version.length() == 0 ) {
            version = getVersionOfPackage( "com.fdi.softpos.uat2.debug" );
        }
        if ( version.length() == 0 ) {
            version = getVersionOfPackage( "com.fdi.softpos.int" );
        }
        if ( version.length() == 0 ) {
            version = getVersionOfPackage( "com.fdi.softpos.int.debug" );
        }
        if ( version.length() == 0 ) {
            version = getVersionOfPackage( "com.fdi.softpos" );
        }

        if ( version.length() > 0 && version.contains("-") ) {
            String[] parts = version.split("-");
            version = parts[0];
        }

        callbackContext.success(version);
    }


    /**
     * Answers "" when the package is not installed.
     */
    void getSoftPosPinVersion( CallbackContext callbackContext) throws JSONException {

        String version = getVersionOfPackage( "com.fdi.softpos.pin" );
        callbackContext.success(version);
    }


    /**
     * getPackageArchiveInfo returns null for a missing or unreadable archive, so reading
     * versionName throws and the catch answers with the error message.
     */
    void getAppVersionFromApk(String apkpath, CallbackContext callbackContext ) throws JSONException {
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        Log.d(TAG, "Get VersionName of: " + apkpath);
        try {
            PackageInfo info = packageManager.getPackageArchiveInfo( apkpath, 0 );
            Log.d(TAG, "VersionName is: " + info.versionName);
            callbackContext.success(info.versionName );
        } catch (Exception e) {
            Log.e(TAG, "APK not found or invalid");
            callbackContext.error("APK not found or invalid");
        }

    }


    /**
     * Same null handling as getAppVersionFromApk, but answers the integer versionCode.
     */
    void getAppVersionCodeFromApk(String apkpath, CallbackContext callbackContext) throws JSONException {

        PackageManager packageManager = cordova.getActivity().getPackageManager();
        Log.d(TAG, "Get VersionCode of: " + apkpath);
        try {
            PackageInfo info = packageManager.getPackageArchiveInfo( apkpath, 0 );
            Log.d(TAG, "VersionCode is: " + info.versionCode);
            callbackContext.success(info.versionCode );
        } catch (Exception e) {
            Log.e(TAG, "APK not found or invalid");
            callbackContext.error("APK not found or invalid");
        }

    }


    /**
     * Answers a JSON string that maps each listed package to its version name cut at the first
     * space, so "23.45.12 (190400-123)" becomes "23.45.12". A package that is not installed maps
     * to "".
     */
    void getGoogleAppsVersions(CallbackContext callbackContext) throws JSONException {
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        JSONObject versions = new JSONObject();

        String[] packages = {
                "com.google.android.gms",
                "com.android.vending",
                "com.google.android.apps.maps",
        };

        for ( int p = 0; p < packages.length; ++p ) {
            try {
                String version = packageManager.getPackageInfo(packages[p], 0).versionName;
                if ( version.contains(" ") ) {
                    String[] parts = version.split(" ");
                    version = parts[0];
                }
                versions.put(packages[p], version);
            } catch (Exception e) {
                Log.e(TAG, "getGoogleAppsVersions err: "+ packages[p] + e.getMessage() );
                versions.put(packages[p], "");
            }
        }
        callbackContext.success(versions.toString());
    }



    /**
     * Names starting with "android." are used as intent actions, so "android.settings.SETTINGS"
     * opens the system settings. Other names use the package's launch intent, which is null for a
     * package that is not installed; the resulting exception answers "packagename not found".
     */
    void openAppByPackageName( String packagename, CallbackContext callbackContext ) throws JSONException {
        PackageManager packageManager = cordova.getActivity().getPackageManager();
        Log.d(TAG, "Open app with package name: " + packagename);
        try {

            Intent launchIntent;
            if ( packagename.startsWith("android.") ) {
                launchIntent = new Intent(packagename);
            } else {
                launchIntent = packageManager.getLaunchIntentForPackage(packagename);
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the launched app out of the back stack
                // and out of the recent apps list.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            cordova.getActivity().startActivity(launchIntent);

            callbackContext.success();
        } catch (Exception e) {
            Log.e(TAG, "APK not found or invalid");
            callbackContext.error("packagename not found");
        }
    }


    // Callbackcontext is optional
    public void exitToHomeScreen (CallbackContext callbackContext) {
        try {
            if (isAndroid10Autobooker()) {
                // show the app's own launcher
                Intent showLauncherIntent = new Intent("at.torvivan.app.SHOW_LAUNCHER");
                cordova.getActivity().sendBroadcast(showLauncherIntent);
            }
            else {
                // show regular Android launcher
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                cordova.getActivity().startActivity(intent);
            }
        }
        catch (Exception ex) {
            Log.e( TAG,"Exception occurred: " + ex.getMessage());
        }

        if (callbackContext != null) {
            callbackContext.success();
        }
    }


    /**
     * System.gc only asks the runtime to collect; the callback succeeds whether or not any memory
     * is freed.
     */
    public void freeMemory(CallbackContext callbackContext ) {
        System.gc();
        callbackContext.success();
    }

    // Callbackcontext is optional
    public void killApp ( CallbackContext callbackContext ) {

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from a Context that may
        // not be an Activity.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.getContext().startActivity(startMain);

        KnoxStandardSDK.stopApp("com.android.vending");
        KnoxStandardSDK.stopApp("com.teamviewer.quicksupport.market");

        android.os.Process.killProcess(android.os.Process.myPid());

        if ( callbackContext != null ) {
            callbackContext.success();
        }
    }


    public void bildschirmAusrichtung(int ausrichtung, CallbackContext callbackContext) {
        cordova.getActivity();
        callbackContext.success();
    }

    /**
     * Answers 0 when mobile data is on and airplane mode is off, and 1 otherwise; data on with
     * airplane on gives 1.
     */
    public void userDisabledData ( CallbackContext callbackContext ) {
        boolean isMobileDataEnabled = isMobileDataEnabled();
        boolean isAirplaneModeOn = isAirplaneModeOn();
        callbackContext.success((isMobileDataEnabled && !isAirplaneModeOn)?0:1);
    }

    private boolean isMobileDataEnabled(){

        // Reads the "mobile_data" secure setting with a default of 1, so a device without that
        // setting counts as data enabled.
        return ( Settings.Secure.getInt(cordova.getActivity().getContentResolver(), "mobile_data", 1) == 1);

    }

    private boolean isAirplaneModeOn() {
        // Below API 17 the airplane flag lives in the System table, read here with the same key
        // name that Global uses.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(cordova.getActivity().getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(cordova.getActivity().getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * Schedules Wi-Fi to be switched off after wifiTimeoutInSec, so 30 means postDelayed with
     * 30000 ms. It needs a non-null handler and does nothing while a turn-off is already pending.
     */
    private void startWifiTimer () {
        if ( !wifiTimerStarted ) {
            final WifiManager wifiManager = (WifiManager) cordova.getActivity().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiManager.setWifiEnabled(false);
                    wifiTimerStarted = false;
                }
            }, wifiTimeoutInSec * 1000);
            wifiTimerStarted = true;
        }
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending post on the current handler, not only
     * the Wi-Fi runnable.
     */
    private void stopWifiTimer () {
        if ( handler != null ) {
            handler.removeCallbacksAndMessages(null);
            wifiTimerStarted = false;
        }
    }


    /**
     * With a SIM present and a positive timeout, it registers the Wi-Fi receiver, starts the timer
     * when Wi-Fi is already on, and answers success. Otherwise -1 switches Wi-Fi on, and every
     * other value, including any timeout without a SIM, answers error 0.
     */
    public void setTurnWifiOff(int timeoutInSec, CallbackContext callbackContext) {
        int simState = ((TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getSimState();

        if ( simState != TelephonyManager.SIM_STATE_ABSENT && timeoutInSec > 0 ) {
            wifiTimeoutInSec = timeoutInSec;

            // A new Handler on the calling thread's Looper; runnables already posted on the
            // previous handler still run.
            handler = new Handler();

            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            cordova.getActivity().registerReceiver(wifiBroadcastReceiver, wifiFilter);

            if ( isWifiOn() ) {
                startWifiTimer();
            }
            callbackContext.success();
        } else {

            if ( timeoutInSec == -1 ) {
                final WifiManager wifiManager = (WifiManager) cordova.getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            } else {
                callbackContext.error(0);
            }
        }
    }

    /**
     * Exact, case-sensitive match on two manufacturer and model pairs; getDeviceInfo uses it to
     * pick the encrypted serial file path.
     */
    private boolean isAutobooker() {
        boolean bRet = false;
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if ( (manufacturer.equals("PIPO") && model.equals("X8") )
        || (manufacturer.equals("intel") && model.equals("anzhen4_mrd8_w") )
        ) {
            bRet = true;
        }
        return bRet;
    }


    /**
     * Reports whether Wi-Fi is switched on, not whether it is connected.
     */
    public boolean isWifiOn() {
        final WifiManager wifiManager = (WifiManager) cordova.getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        return wifiManager.isWifiEnabled();

    }

    /**
     * SCAN_RESULTS_AVAILABLE_ACTION is also registered, but only network state changes act here:
     * Wi-Fi on starts the timer, which is a no-op while one is pending, and Wi-Fi off cancels it.
     */
    BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                if ( isWifiOn() )  {
                    Log.d(TAG,"WLAN on: " );
                    startWifiTimer();
                } else {
                    Log.d(TAG,"WLAN off: " );
                    stopWifiTimer();
                }
            }
        }
    };

    // Callbackcontext is optional
    public void goToWLANSettings ( CallbackContext callbackContext ) {
        Intent intent = new Intent( Settings.ACTION_WIFI_SETTINGS );
        cordova.getActivity().startActivity(intent);
    }

    // Callbackcontext is optional
    public void goToEthernetSettings ( CallbackContext callbackContext ) {
        Intent intent = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Non-zero mode creates the folders, deletes earlier .txt exports, clears the logcat buffer
     * and starts logcat writing to logFile. Mode 0 only clears the buffer, which is what
     * initialize does at startup. Success is sent only when a callback was passed.
     */
    public void setDebugMode(int mode, CallbackContext callbackContext) {
        try {
            if ( mode != 0 ) {

                if ( !appDirectory.exists() ) {
                    appDirectory.mkdir();
                }
                if ( !logDirectory.exists() ) {
                    logDirectory.mkdir();
                }

                // Only .txt files are removed; logcat.log and logcat.log.1 have other extensions
                // and stay.
                deleteFilesByExtension ( logDirectory, "txt" );

                try {
                    Process process = Runtime.getRuntime().exec("logcat -c");

                    String sCmd = "";
                    // The resulting command is "logcat -f <logFile> -v time -n 1 -r 5000 *:S
                    // BTPlugin:I": timestamps on each line, one rotated file, rotation at 5000 KB,
                    // and every tag silenced except BTPlugin at info level and above.
                    sCmd = "logcat -f " + logFile;
                    sCmd += " -v time";
                    sCmd += " -n 1";
                    sCmd += " -r 5000";
                    sCmd += " *:S ";
                    sCmd += "BTPlugin:I ";

                    Process pr = Runtime.getRuntime().exec(sCmd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG,"setDebugMode 0 -> stop Logging" );
                try {
                    Process process = Runtime.getRuntime().exec("logcat -c");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (callbackContext != null) {
                callbackContext.success();
            }
        } catch (Exception e) {
            Log.e(TAG,"setDebugMode() failed "+e);
        }
    }

    /**
     * Deletes files whose extension matches exactly and case-sensitively, so "a.txt" goes and
     * "a.TXT" stays. listFiles returns null for a missing directory, which the null check covers.
     */
    private void deleteFilesByExtension(File dir, final String ext) {
        File[] allFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String fileExt = getFileExtension(name);
                return fileExt.equals(ext);
            }
        });
        if (allFiles != null) {
            for (File file : allFiles) {
                if (!file.delete())
                    Log.e(TAG, "Can't remove " + file.getAbsolutePath());
            }
        }
    }


    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character: ".hidden" gives "" and "a.tar.txt" gives "txt".
     */
    private String getFileExtension(String fileName)
    {
        if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
            return fileName.substring(fileName.lastIndexOf(".")+1);
        else
            return "";
    }

    /**
     * Writes the first input and then the second into a freshly created output in the same
     * directory. A missing input is skipped, so the output may hold one file or nothing. It
     * returns false only when an exception occurs.
     */
    private boolean concenateFiles(String directory, String fileNameIn1, String fileNameIn2, String fileNameOut )
    {
        FileChannel fciFile1   = null;
        FileChannel fciFile2   = null;
        FileChannel fcoFile   = null;

        try {
            File fileIn1 = new File(directory + File.separator + fileNameIn1);
            File fileIn2 = new File(directory + File.separator + fileNameIn2);
            File fileOut = new File(directory + File.separator + fileNameOut);

            if (fileOut.exists() && fileOut.isDirectory() == false)
            {
                fileOut.delete();
            }

            fcoFile = new FileOutputStream(fileOut).getChannel();


            if (fileIn1.exists() && fileIn1.isDirectory() == false)
            {
                fciFile1 = new FileInputStream(fileIn1).getChannel();
                fciFile1.transferTo(0, fciFile1.size(), fcoFile);
            }

            // Moves the output position to its end, so the second transfer starts after the bytes
            // of the first.
            fcoFile.position ( fcoFile.size() );

            if (fileIn2.exists() && fileIn2.isDirectory() == false)
            {
                fciFile2 = new FileInputStream(fileIn2).getChannel();
                fciFile2.transferTo(0, fciFile2.size(), fcoFile);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            try {
                if (fciFile1 != null )
                    fciFile1.close();
                if (fciFile2 != null)
                    fciFile2.close();
                if (fcoFile != null)
                    fcoFile.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Builds the export name from the current time as logcat-yyMMdd-HHmmss.txt and joins the older
     * rotated log first and the current log second, so the lines come out in time order. On
     * success it answers {"path": full export path}; any failure answers error 0.
     */
    public void createLogFile ( CallbackContext callbackContext ) {

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd-HHmmss");
        String outFileName = "logcat-"+  df.format(currentTime) + ".txt";

        if ( concenateFiles (logDirectory.getAbsolutePath(),
            logFile.getName()+".1",
            logFile.getName(),
            outFileName) ) {

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("path", logDirectory.getAbsolutePath() +
                        File.separator + outFileName
                );

                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObj.toString()));
            }
            catch (Exception e) {
                callbackContext.error( 0 );
            }

        } else {
            callbackContext.error ( 0 );
        }


    }

    /**
     * Removes every .txt export in the log directory, which keeps the live logcat files, and then
     * answers success.
     */
    public void deleteLogFile ( CallbackContext callbackContext ) {
        deleteFilesByExtension ( logDirectory, "txt" );

        callbackContext.success();
    }


    /**
     * clearApplicationUserData exists from API 19 (KITKAT) and wipes this app's own data. A
     * clearAppData action is then forwarded to another plugin with this call's callback id, and
     * the store app's data is wiped through the kiosk SDK before this plugin answers success.
     */
    public void deleteAppData ( CallbackContext callbackContext ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                ((ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
            } catch ( Exception e ) {
                Log.e(TAG,"deleteAppData() "+e);
            }
        }

        // reset mokosmart
        webView.getPluginManager().exec("MokosmartPlugin", "clearAppData", callbackContext.getCallbackId(), "[]" );

        KnoxStandardSDK.wipeApplicationData ("com.android.vending");

        callbackContext.success();
    }




    /**
     * A hidden ".fms" folder under the public Downloads directory, created when missing. mkdir
     * does not create parents, so Downloads has to exist already.
     */
    private static String getDevDirPath() {

        String sPathExtStorg = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        File d = new File(sPathExtStorg);
        File devDirectory = new File(d + "/.fms");
        if (!devDirectory.exists()) {
            devDirectory.mkdir();
        }

        return devDirectory.getAbsolutePath();
    }

    /**
     * The encrypted identifier file; initialize turns this path into devFile, which setImei
     * writes.
     */
    private static String getDevFilePath() {

        String sDevDirPath = getDevDirPath();
        File devFile = new File(sDevDirPath, "imei.dat");

        return devFile.getAbsolutePath();
    }

    /**
     * Exact, case-sensitive match on one model and manufacturer pair; it decides the own-launcher
     * path, the contacts phone lookup and the overlay cache at startup.
     */
    private static boolean isAndroid10Autobooker() {

        String sModelName = android.os.Build.MODEL;
        String sManufactur = android.os.Build.MANUFACTURER;

        if ( sModelName.equals("Nokia 1.3") && sManufactur.equals("HMD Global") ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the SharedPreferences copy first, then the encrypted file, whose value, even an empty
     * one, is copied into the preferences, and finally ANDROID_ID. ANDROID_ID is never written
     * back, so a later stored serial replaces it.
     */
    public static String getImeiAndroid10 ( Context context ) {

        String sImei = readStringFromSharedPref( context, "imei");
        if ( sImei == null || sImei.length() == 0 ) {
            sImei = readDecryptedStringFromFile ( context, getDevFilePath());
            writeStringToSharedPref(context, "imei", sImei);
        }

        if ( sImei == null || sImei.length() == 0 ) {
            // Fallback: use the Android ID
            sImei = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return sImei;
    }

    /**
     * The preferences copy changes only after the file write succeeds, so a failed write leaves
     * both stores unchanged.
     */
    private void setImei(String sImei) {
        if ( writeEncryptedStringToFile (devFile.getAbsolutePath(), sImei) ) {
            writeStringToSharedPref(cordova.getContext(), "imei", sImei);
        }
    }


    /**
     * Encrypts with the package name as the password and overwrites the whole file. Error is
     * caught as well as Exception; both show an error toast for 5000 and make the method return
     * false.
     */
    private boolean writeEncryptedStringToFile ( String fileName, String sInput ) {

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bufWriter = new BufferedWriter(outputStreamWriter);
            bufWriter.write( AESCrypt.encrypt( cordova.getContext().getPackageName(), sInput )
            );
            bufWriter.close();
            return true;
        }
        catch(Exception e) {
            Log.e(TAG,"writeEncryptedStringToFile()"+e);
            ToastManager.showToasty(cordova.getContext(), "Fehler beim Schreiben: " + e.getMessage(),
                    ToastManager.ToastyType.ERROR, 5000);

        }
        catch(Error e) {
            Log.e(TAG,"writeEncryptedStringToFile() "+e);
            ToastManager.showToasty(cordova.getContext(), "Fehler beim Schreiben: " + e.getMessage(),
                    ToastManager.ToastyType.ERROR, 5000);
        }

        return false;
    }

    /**
     * Reads only the first line and decrypts it with the package name as the password, matching
     * writeEncryptedStringToFile. A missing file or a failed decrypt returns "".
     */
    private static String readDecryptedStringFromFile ( Context ctx, String fileName ) {

        String sDecryp = "";

        try {
            FileInputStream fileInputStream = new FileInputStream(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String receiveString = "";

            receiveString = bufReader.readLine();
            sDecryp = AESCrypt.decrypt(ctx.getPackageName(), receiveString );

        } catch (Exception e) {
            Log.e(TAG,"readDecryptedStringFromFile()");
        }

        return sDecryp;
    }


    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    private static void writeStringToSharedPref( Context ctx, String sKey, String sWriteVal ) {
        SharedPreferences pref = ctx.getSharedPreferences("devData", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(sKey, sWriteVal); // Storing string
        editor.commit(); // commit changes
    }


    /**
     * Returns "" when the key was never written.
     */
    private static String readStringFromSharedPref ( Context ctx, String sKey ) {
        String sReadVal = "";
        SharedPreferences pref = ctx.getSharedPreferences("devData", 0); // 0 - for private mode
        sReadVal = pref.getString(sKey, ""); // getting String

        return sReadVal;
    }

    /**
     * Cancels pending Wi-Fi work and unregisters the network callback before the base cleanup. The
     * unregister throws when no callback was registered, as below API 24, and that is only logged.
     */
    @Override
    public void onDestroy () {

        stopWifiTimer();
        try {
            cManager.unregisterNetworkCallback(networkCallback);
        } catch ( Exception e ) {
            Log.e(TAG, "onDestroy()"+e);
        }

        super.onDestroy();
    }


    /**
     * Order matters: super sets cordova and webView, which every later line uses; the paths and
     * the handler must exist before any action, and setDebugMode(0) then clears the logcat buffer.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        instance = this;

        appDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        logDirectory = new File(appDirectory + "/log");
        logFile = new File(logDirectory, "logcat.log");
        devFile = new File(getDevFilePath());
        // The kiosk unlock posts its delayed killApp here; TURN_WIFI_OFF may replace it later.
        handler = new Handler(Looper.getMainLooper());

        // set logging to "normal"
        setDebugMode ( 0, null );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            cManager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The default network callback fires onAvailable for the current network soon after
            // registration, so the connection type and WebRTC flag are filled in without an action
            // call.
            cManager.registerDefaultNetworkCallback(networkCallback);
        }

        // The Android 10 model is treated as always allowed to draw overlays, without a system
        // check.
        if ( isAndroid10Autobooker() ) {
            hasDrawOverPermission = true;
        }

        if ( isAppDeviceOwner() ) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager)cordova.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName compName = new ComponentName(cordova.getContext().getApplicationContext(), DevAdminReceiver.class);
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // With PERMISSION_POLICY_AUTO_GRANT a device owner's runtime permission requests
                // are granted without a prompt, so the request below completes without user
                // interaction.
                devicePolicyManager.setPermissionPolicy(compName, DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT);

                cordova.requestPermissions(this, REQUEST_ALL_RT_PERMISSIONS,
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.RECORD_AUDIO
                        }
                );

            }
        }

    }

    /**
     * Returns the plugin most recently set up by initialize, or null before that.
     */
    private static FahrerappUtils getInstance () {
        return instance;
    }



}
