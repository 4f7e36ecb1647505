/*
 * Exposes device location to a Cordova web layer as one-shot fixes, continuous watches, GPS on/off
 * notices and mock-location checks. When Google Play services are usable, a GoogleApiClient fused
 * provider delivers fixes, and calls that arrive before it connects are stored as CordovaExecParam
 * fields and replayed in onConnected; otherwise the platform LocationManager is used and polled by
 * a repeating CountDownTimer. Every fix passes through onLocationChanged into the static GpsValidy
 * helper, which also receives fixes broadcast under ACTION_SHX_GPS_LOCATION and decides which of
 * the two sources is forwarded to the kept watch callback. Broadcast receivers react to provider
 * changes, power plug changes and package replacement, and initialize must run before any of them,
 * because it sets the static instance GpsValidy calls back into.
 */
package at.nortatix.gps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import at.norvatix.utils.FahrerappUtils;
import at.nortatix.knoxcustomization.KnoxStandardSDK;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Play services connection and location listener interfaces itself, so the plugin
 * instance is passed as the callback target to the API client and to every fused update request.
 */
public class GpsPlugin extends CordovaPlugin implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener  {

    /**
     * While false, startLocationUpdates requests fused updates only on a connected client; setting
     * it true would skip that connection check.
     */
    private static final boolean GPS_WORKAROUND = false;
    private static final String TAG = "GpsPlugin";
    /**
     * Request codes routed back through onActivityResult: 1 marks the location settings resolution
     * dialog and 2 the Play services error dialog.
     */
    protected static final int REQUEST_GPS_SETTINGS = 1;
    protected static final int REQUEST_GOOGLE_PLAY_SERVICES = 2;
    /**
     * Used only for cordova.requestPermissions, whose answer arrives in onRequestPermissionResult,
     * so sharing the value 1 with REQUEST_GPS_SETTINGS does not collide.
     */
    private static final int REQU_CODE_PERM_ALL = 1;
    /**
     * mGpsReceiver listens for the location action and expects the fix as the Parcelable extra
     * "location"; the enable action is broadcast by enableShxLocationUpdates to ask for such
     * fixes.
     */
    public static final String ACTION_SHX_GPS_LOCATION="at.nortatix.SHX_GPS_LOCATION";
    public static final String ACTION_SHX_GPS_ENABLE="at.nortatix.SHX_GPS_ENABLE";


    /**
     * Built once in initialize and replaced by reenableLocationUpdates after a suspension or
     * failed connection; execute reconnects it when it is neither connected nor connecting.
     */
    private GoogleApiClient mGApiClient;
    private CallbackContext gpsEnabledWatcherCbCtxt;
    /**
     * Callback of the current watch; fixes are sent to it with keepCallback true, and its callback
     * id is reused for the foreground request in backgroundCountDownTimer.
     */
    private CallbackContext locationUpdateCbCtxt;
    /**
     * Its callback id is handed to the message layer plugin by createGpsTgm, so it must be set
     * before that method runs.
     */
    private CallbackContext msgLayerSendGpsCbCtxt;
    private int stationid;
    /**
     * Last known GPS provider state, seeded in initialize, so mGpsOnOffReceiver reports only real
     * on/off transitions and not every provider change.
     */
    private boolean mGpsEnabled = false;
    /**
     * Read from watch argument index 3 and kept across calls when that index is absent; while
     * true, a declined or disabled GPS setting triggers the settings dialog again.
     */
    private boolean mustGpsEnable = true;
    private boolean pwrSafeActive = false;
    /**
     * Read from watch argument index 6 and reset to false whenever that index is missing; it
     * inverts the mock-provider filter in onLocationChanged.
     */
    private boolean enableMinHDOP = false;
    /**
     * Watch argument index 5, used as the ordinal of GpsValidy.eSrcSet; values of 4 or more leave
     * the current source set unchanged.
     */
    private int source = 0;
    private boolean playSrvUpdate = false;
    /**
     * Non-null only on the LocationManager path: set in initialize for devices without usable Play
     * services, and reacquired by every stopLocationUpdatesLocMgr call.
     */
    private LocationManager locationManager;



    private LocationRequest mLocationRequest;
    /**
     * Remembered calls: getLastLocPar, startLocUpdParSrvCon and stopLocUpdPar are replayed in
     * onConnected, while the normal and power-save watch variants are swapped by
     * mPowerStatusReceiver.
     */
    private CordovaExecParam getLastLocPar;
    private CordovaExecParam startLocUpdParSrvCon;
    private CordovaExecParam startLocUpdParPwrNorm;
    private CordovaExecParam startLocUpdParPwrSave;
    private CordovaExecParam stopLocUpdPar;
    private Handler handler;
    /**
     * Posted 60 seconds after a suspended or failed connection; onConnected removes it again, so a
     * recovered connection is not rebuilt.
     */
    Runnable reenableLocationUpdatesRunnable = () -> {
        reenableLocationUpdates();
    };



    /**
     * Set in initialize; GpsValidy's static methods reach the plugin through getInstance to
     * forward fixes and to enable external updates, so they need initialize to have run.
     */
    private static GpsPlugin instance;
    BroadcastReceiver broadcastReceiver;
    private static GpsPlugin getInstance(){
        return instance;
    }

    /**
     * Requested together on Android 10 and later, where background access is a separate
     * permission.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };
    private boolean isInBackground = false;
    /**
     * Background watchdog: runs 60 seconds with a tick every 10 seconds. Ticks remember the most
     * recent non-null fused fix; at the end, if no fix is available now but one was seen earlier
     * and the app is still backgrounded, it brings the app forward, allows settings editing and
     * shows the permission prompt. The remembered fix is never cleared, so it carries over between
     * restarts.
     */
    private final CountDownTimer backgroundCountDownTimer = new CountDownTimer(60 * 1000L, 10 * 1000L) {
        private Location lastLocation = null;

        public void onTick(long millisUntilFinished) {
            Location gpsLocation = getLastLocation();
            if(gpsLocation != null) lastLocation = gpsLocation;
        }

        public void onFinish() {
            Location newGpsLocation = getLastLocation();
            if(newGpsLocation == null && lastLocation != null && isInBackground) {
                // Uses the watch callback's id, which onPause guarantees is non-null before it
                // starts this timer.
                webView.getPluginManager().exec("BackgroundPlugin", "BRING_APP_TO_FOREGROUND", locationUpdateCbCtxt.getCallbackId(), "[]");
                KnoxStandardSDK.setAllowEditSettings(true);
                displayPromptForEnablingGPS(cordova.getActivity());
            }
        }
    };

    /**
     * Set by the gpsMockupActive action; receives a kept OK result without payload for each mock
     * fix that onLocationChanged filters out.
     */
    private CallbackContext mockLocatationCbCtxt;

    /**
     * Polling timer of the LocationManager path; replaced on every start and cancelled by
     * stopPeriodicLocationUpdatesLocMgr.
     */
    CountDownTimer countDownTimer;
    /**
     * Wall-clock time of the last LocationManager (re)start; the polling timer waits at least 60
     * seconds after it before restarting again.
     */
    private long lastGpsInitialization = 0l;
    boolean sendGpsTgm = false;

    /**
     * Order matters here: the static instance and the Handler must exist before any connection
     * callback or GpsValidy call, and the API client is connected first so pending execute calls
     * can be replayed once it is up.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "initialize...");
        super.initialize(cordova, webView);
        instance = this;
        handler = new Handler();

        // A second initialize keeps the existing client instead of building and connecting another
        // one.
        if(mGApiClient == null) {
            mGApiClient = buildGoogleApiClient();
            mGApiClient.connect();
        }
        // Default request before any watch arguments arrive: priority 100 (high accuracy), 5000 ms
        // interval, 1000 ms fastest interval.
        mLocationRequest = createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY, 5000, 1000);

        // checkGooglePlayServices can show a dialog and sets the activity result callback, so the
        // LocationManager is only prepared on devices that are not matched by isAutobooker and
        // that either match isMyPosDevice or lack usable Play services.
        if (!isAutobooker() && (isMyPosDevice() || !checkGooglePlayServices())) {
            locationManager=(LocationManager)cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        mGpsEnabled = !isGPSdisabled();
        registerGpsOnOffReceiver();
        listenForPlayServicesUpdate();

        // The power receiver, and with it the switch between normal and power-save watches, is
        // skipped on devices matched by isMyPosDevice.
        if (!isMyPosDevice())
            registerPowerStatusReceiver();
    }

    /**
     * True when Build.MANUFACTURER and Build.MODEL equal either of two hard-coded pairs; the
     * second check keeps the first result when it does not match.
     */
    private boolean isMyPosDevice(){
        String vendor = Build.MANUFACTURER;
        String model = Build.MODEL;

        boolean myPosDevice = vendor.equals("PAX") && model.equals("A920");
        myPosDevice = vendor.equals("QUALCOMM") && model.equals("F20") ? true : myPosDevice;
        return myPosDevice;
    }

    /**
     * Same two-pair manufacturer/model match as isMyPosDevice, with a different pair list.
     */
    private boolean isAutobooker(){
        String vendor = Build.MANUFACTURER;
        String model = Build.MODEL;

        boolean fmsDevice = vendor.equals("PIPO") && model.equals("X8");
        fmsDevice = vendor.equals("intel") && model.equals("anzhen4_mrd8_w") ? true : fmsDevice;
        return fmsDevice;
    }


    /**
     * Posts to the UI thread so the toast can be requested from any thread, such as a broadcast
     * receiver.
     */
    private void showToast(final String msg){
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(cordova.getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns 0 when the Play services package cannot be found, because the lookup exception is
     * caught and only logged.
     */
    private int getGooglePlayServiceVersion(){
        int version = 0;
        try{
            version = cordova.getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0 ).versionCode;
        }
        catch (Exception e){
            Log.e(TAG,"getGooglePlayServiceVersion() failed: " + e);
        }
        return version;
    }

    /**
     * Returns true when services are available or the error can be resolved by the user, and false
     * otherwise. On success it calls onActivityResult with RESULT_OK directly, which only logs. An
     * invalid service with package version 0 counts as absent and shows nothing. A resolvable
     * error shows the library dialog, whose result reaches onActivityResult under
     * REQUEST_GOOGLE_PLAY_SERVICES; cancelling it finishes the activity. execute runs this check
     * on every getLocation, addWatch and clearWatch call.
     */
    private boolean checkGooglePlayServices(){
        int gpsServVer = getGooglePlayServiceVersion();
        boolean serviceAvailable = false;
        GoogleApiAvailability gpApi = GoogleApiAvailability.getInstance();
        int res = gpApi.isGooglePlayServicesAvailable(cordova.getActivity().getApplicationContext());
        cordova.setActivityResultCallback(this);
        if( res == ConnectionResult.SUCCESS) {
            serviceAvailable = true;
            onActivityResult(REQUEST_GOOGLE_PLAY_SERVICES, Activity.RESULT_OK, null);
         }
        else
        if( !((res == ConnectionResult.SERVICE_INVALID) && (gpsServVer == 0)) ) {
            if (gpApi.isUserResolvableError(res)) {
                serviceAvailable = true;
                gpApi.getErrorDialog(cordova.getActivity(), res, REQUEST_GOOGLE_PLAY_SERVICES,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cordova.getActivity().finish();
                            }
                        }).show();
            }
        }
        return serviceAvailable;
    }

    protected synchronized GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(cordova.getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Discards the reference to the current client and connects a new one; onConnected on the new
     * client replays stored requests. Exceptions are only logged.
     */
    private void reenableLocationUpdates() {
        Log.d(TAG, "reenableLocationUpdates()...");
        try {
            mGApiClient = null;
            mGApiClient = buildGoogleApiClient();
            mGApiClient.connect();
        } catch (Exception e) {
            Log.e(TAG, "requestLocationUpdates() failed: " + e);
        }
    }


    /**
     * Replays remembered calls in a fixed order: start, then last location, then stop. After a
     * clearWatch both startLocUpdParSrvCon and stopLocUpdPar are still set, so the replay starts
     * updates and then removes them, leaving updates stopped.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "GoogleApiClient onConnected()");
        // cancel reenableLocationUpdatesRunnable if still running
        handler.removeCallbacks(reenableLocationUpdatesRunnable);

        // start location updates if there is an supressed startLocationUpdates() call
        if (startLocUpdParSrvCon != null)
            FahrerappUtils.sendDebugMsgToServer("GPS: GoogleApiClient onConnected()");
        if (startLocUpdParSrvCon != null)
            startLocationUpdates(startLocUpdParSrvCon);
        if (getLastLocPar != null)
            getLastLocation(getLastLocPar);
        if (stopLocUpdPar != null)
            stopLocationUpdates(stopLocUpdPar);
    }

    /**
     * Removing before posting keeps at most one pending reconnect, so repeated suspensions still
     * lead to one rebuild 60 seconds after the latest one.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "GoogleApiClient onConnectionSuspended(): Reason: " + cause);
        FahrerappUtils.sendDebugMsgToServer("GPS: GoogleApiClient onConnectionSuspended: Reason: " + cause);
        // cancel reenableLocationUpdatesRunnable if still running
        handler.removeCallbacks(reenableLocationUpdatesRunnable);
        // start reenableLocationUpdatesRunnable to recover location updates
        handler.postDelayed(reenableLocationUpdatesRunnable, 1000 * 60);
    }

    /**
     * Same recovery as a suspension: one rebuild of the client is scheduled 60 seconds later.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "GoogleApiClient onConnectionFailed()");
        FahrerappUtils.sendDebugMsgToServer("GPS: GoogleApiClient onConnectionFailed");
        // cancel reenableLocationUpdatesRunnable if still running
        handler.removeCallbacks(reenableLocationUpdatesRunnable);
        // start reenableLocationUpdatesRunnable to recover location updates
        handler.postDelayed(reenableLocationUpdatesRunnable, 1000 * 60);
    }


    /**
     * Called when the Play services dialog is cancelled; each remembered request gets an error
     * result with keepCallback true and is then forgotten, so onConnected will not replay it.
     */
    private void errorServiceNotAvailable(){
        Log.d(TAG, "errorServiceNotAvailable()");

        // if location updates were supressed send error Callback
        if (getLastLocPar != null) {
            fail(0, "",getLastLocPar.callbackContext, true);
            getLastLocPar = null;
        }
        if (startLocUpdParPwrNorm != null) {
            fail(0, "",startLocUpdParPwrNorm.callbackContext, true);
            startLocUpdParPwrNorm = null;
        }
        if (stopLocUpdPar != null) {
            fail(0, "",stopLocUpdPar.callbackContext, true);
            stopLocUpdPar = null;
        }

    }

    /**
     * Captures the arguments of one execute call so the same action can be run again later, for
     * example after the API client connects.
     */
    private class CordovaExecParam{
        String action;
        JSONArray args;
        CallbackContext callbackContext;

        public CordovaExecParam(String action, JSONArray args, CallbackContext callbackContext) {
            this.action = action;
            this.args = args;
            this.callbackContext = callbackContext;
        }
    }

    /**
     * Intervals are in milliseconds; the priority is passed unchanged, so the values 100 and 102
     * used in this class select the library's high-accuracy and balanced priorities.
     */
    protected LocationRequest createLocationRequest(int priority, long interval, long fastestInterval) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(priority);
        return locationRequest;
    }

    /**
     * Common sink for fused fixes, LocationManager listener fixes and polled last-known fixes. The
     * provider is overwritten with GPS_PROVIDER before storing, so the reported origin is "gps"
     * for every fix that reaches GpsValidy through here.
     */
    @Override
    public void onLocationChanged(Location location) {

        if(location!=null) {
            location.setProvider(LocationManager.GPS_PROVIDER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                // Keeps only real fixes while enableMinHDOP is false and only mock fixes while it
                // is true; for example, a mock fix with the flag false is dropped here and
                // signalled below instead.
                if( (!enableMinHDOP && !location.isFromMockProvider()) ||
                    ( enableMinHDOP &&  location.isFromMockProvider())) {
                    GpsValidy.setLastIntLocation(location);
                }
                if(location.isFromMockProvider() && !enableMinHDOP && mockLocatationCbCtxt!=null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    result.setKeepCallback(true);
                    mockLocatationCbCtxt.sendPluginResult(result);
                }
            }else{  // older android version, no MockGps test allowed
                GpsValidy.setLastIntLocation(location);
            }
        }
    }


    /**
     * Does nothing unless the client is connected; the caller still reports success.
     */
    protected void stopLocationUpdates() {

        if( mGApiClient!=null && mGApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGApiClient, this);
    }

    /**
     * Needs a connected client and a watch callback; a missing location permission raises
     * SecurityException, which is logged and leaves updates off.
     */
    protected void startLocationUpdates() {
        try {
            if( (GPS_WORKAROUND || (mGApiClient!=null && mGApiClient.isConnected())) && locationUpdateCbCtxt!=null){
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGApiClient,mLocationRequest,this);
            }
        } catch (SecurityException e){
            Log.e(TAG, "startLocationUpdates() failed: "+e);
        }
    }

    /**
     * Returns null when no client exists or the permission check fails; otherwise it returns the
     * fused provider's cached fix, which can itself be null.
     */
    public Location getLastLocation() {
        Location rtnLocation=null;

        try {
            if(mGApiClient!=null){
                rtnLocation = LocationServices.FusedLocationApi.getLastLocation(mGApiClient);
            }
        } catch (SecurityException e){
            Log.e(TAG, "getLastLocation() failed "+e);
            rtnLocation = null;
        }
        return rtnLocation;
    }

    /**
     * One-shot answer: success with the location JSON, or an error when no fix is cached; neither
     * result is kept.
     */
    private void getLastLocation(CordovaExecParam pars){
        Location loc = getLastLocation();
        if( loc != null) {
            win(loc, pars.callbackContext,false);
        }
        else
            fail(0, "",pars.callbackContext,false);

    }

    private void stopLocationUpdates(CordovaExecParam pars){
        stopLocationUpdates();
        pars.callbackContext.success();
    }

    /**
     * Argument layout: 0 priority (default 100), 1 interval in ms (default 5000), 2 fastest
     * interval (default 1000), 3 mustGpsEnable, 4 pwrSafeActive, 5 source ordinal, 6
     * enableMinHDOP. For example [102, 10000, 5000, true, true, 1] requests balanced updates every
     * 10 s and selects INT_BU_SHX. Existing fused updates are removed before the new request is
     * added, so one request is active at a time.
     */
    private void startLocationUpdates(CordovaExecParam pars){
        String action = pars.action;
        JSONArray args = pars.args;
        locationUpdateCbCtxt = pars.callbackContext;


        int    priority = args.optInt(0,100);
        long enableHighAccuracy = args.optLong(1,5000);
        long fastestInterval = args.optLong(2,1000);
        mustGpsEnable = args.optBoolean(3,mustGpsEnable);
        pwrSafeActive = args.optBoolean(4,pwrSafeActive);
        source = args.optInt(5,0);
        // Only ordinals below MAX_GPS_SRC (0 to 3) change the source set; 4 or more keep the
        // previous one.
        if(source<GpsValidy.eSrcSet.MAX_GPS_SRC.ordinal())
            GpsValidy.initSource(GpsValidy.eSrcSet.values()[source]);

        enableMinHDOP = args.optBoolean(6,false);

        Log.d(TAG,"startLocationUpdates: " + (priority==100 ? "HIGH ACC" : "LOW ACC"));

        mLocationRequest = createLocationRequest(priority, enableHighAccuracy, fastestInterval);

        // Starts the asynchronous settings check; updates are requested right away without waiting
        // for its result.
        if(mustGpsEnable)
            checkAndEnableGpsSetting(mLocationRequest);
        stopLocationUpdates();
        startLocationUpdates();
    }

     /**
      * Actions outside the listed names return false so Cordova reports them as invalid. Status
      * and mock actions are answered before any permission or Play services handling; the location
      * actions then go either to the LocationManager path, which returns at once, or to the fused
      * path, which ends by reconnecting an idle client.
      */
     @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action==null || !action.matches("getLocation|addWatch|clearWatch|isGpsEnabled|isGpsEnabledWatcher|goToGpsSettings|isGPSMockupDisabled|gpsMockupActive")) {
            return false;
        }
        Log.i(TAG, "execute() action = "+action);

         if (action.equals("isGpsEnabled")) {
             if (!isGPSdisabled()) {
                 callbackContext.success();
             } else {
                 callbackContext.error("error");
             }
             return true;
         }

         // Only the context is stored; results are sent with keepCallback true by
         // mGpsOnOffReceiver when the provider state changes.
         if (action.equals("isGpsEnabledWatcher")) {
             gpsEnabledWatcherCbCtxt=callbackContext;
             return true;
         }

         if (action.equals("goToGpsSettings")) {
             Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
             cordova.getActivity().startActivity(intent);
             callbackContext.success();
             return true;
         }

         if (action.equals("isGPSMockupDisabled")) {
             isGPSMockupDisabled(callbackContext);
             return true;
         }

         if (action.equals("gpsMockupActive")) {
             mockLocatationCbCtxt=callbackContext;
             return true;
         }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requAllAndroid10Permissions();
        }

        CordovaExecParam pars = new CordovaExecParam(action, args, callbackContext);
        if (isMyPosDevice() || !checkGooglePlayServices()) {
            // Asks only when neither fine nor coarse location is granted; request code 0 is not
            // among the codes this class handles.
            if ( ActivityCompat.checkSelfPermission( cordova.getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission( cordova.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
            if (action.equals("addWatch")) {
                startPeriodicLocationUpdatesLocMgr(pars);
            } else if (action.equals("getLocation")) {
                getLastLocationLocMgr(pars,false);
            } else if (action.equals("clearWatch")) {
                stopPeriodicLocationUpdatesLocMgr(pars);
            }
            return true;
        }
        else
           if (action.equals("getLocation")) {
                // Stored so onConnected can answer it again if the client was not yet connected
                // when it first ran.
                getLastLocPar = pars;
                getLastLocation(pars);
            } else if (action.equals("addWatch")) {
                // keep paramters in local variables
                setPowerSaveFlag(pars);
                // Clearing the stop request keeps a later reconnect from cancelling this new
                // watch.
                stopLocUpdPar = null;
                startLocUpdParPwrNorm = pars;
                // Both variants are kept so mPowerStatusReceiver can switch between them on plug
                // changes. activatatePowerSaving reads the source set before startLocationUpdates
                // applies index 5, so a first addWatch still sees MAX_GPS_SRC and starts the
                // normal variant.
                startLocUpdParPwrSave = createExecParamPwrSafe(pars);
                if( !activatatePowerSaving()){
                    startLocUpdParSrvCon = startLocUpdParPwrNorm;
                    startLocationUpdates(startLocUpdParPwrNorm);
                } else {
                    startLocUpdParSrvCon = startLocUpdParPwrSave;
                    startLocationUpdates(startLocUpdParPwrSave);
                }
            } else if (action.equals("clearWatch")) {
                stopLocUpdPar = pars;
                stopLocationUpdates(pars);
            }



        // A watch stored above is started on connection through onConnected.
        if(!mGApiClient.isConnected() && !mGApiClient.isConnecting())
            mGApiClient.connect();
        return true;
    }

    /**
     * Null input counts as granted; otherwise the first missing permission returns false. The
     * context argument is used only for the null check.
     */
    private boolean hasAllAndroid10Permissions(Context context,String... permissions){
        if(context == null || permissions == null) return true;
        for(String permission : permissions){
            if( !cordova.hasPermission(permission))
                return false;
        }
        return true;
    }

    /**
     * Requests the whole PERMISSIONS set when any one is missing and returns false in every case.
     */
    private boolean requAllAndroid10Permissions(){

        if(!hasAllAndroid10Permissions(cordova.getActivity().getApplicationContext(), PERMISSIONS)) {

            cordova.requestPermissions(this, REQU_CODE_PERM_ALL, PERMISSIONS);
        }

        return false;
    }

    /**
     * Only the first denied permission is acted on. If the system will no longer show a rationale
     * for it, the user is sent to the app settings prompt; otherwise the full set is requested
     * again.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if (grantResults != null && grantResults.length > 0) {
            int i = 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permissions[i])) {
                        displayPromptForEnablingGPS(cordova.getActivity());
                    }else{
                        requAllAndroid10Permissions();
                    }

                    return;
                }
                i++;
            }
        }
    }



     /**
      * Each unregister helper catches the exception for a receiver that was never registered, so
      * teardown can run even after a partial initialize.
      */
     @Override
    public void onDestroy() {
        unregisterExtShxGpsReceiver();
        unregisterGpsOnOffReceiver();
        unregisterPowerStatusReceiver();
        unregisterPlayServicesUpdateListener();
        if(mGApiClient!=null)
            mGApiClient.disconnect();
        super.onDestroy();



    }


    /**
     * Builds {coords:{latitude, longitude, altitude, accuracy, heading, speed, timestamp,
     * satelite, origin}, timestamp}. Values the fix does not have become 0.0; satelite comes from
     * the extras key "satelite" and falls back to 7. A JSONException is logged and the partly
     * built object is still returned.
     */
    public JSONObject returnLocationJSON(Location loc) {

        JSONObject o = new JSONObject();
        JSONObject coords = new JSONObject();
        try {
            coords.put("latitude", loc.getLatitude());
            coords.put("longitude", loc.getLongitude());

           try { coords.put("altitude", (loc.hasAltitude() ? loc.getAltitude() : 0.0)); } catch(Exception e) { coords.put("altitude", 0); }
            try { coords.put("accuracy", (loc.hasAccuracy() ? loc.getAccuracy() : 0.0)); }
            catch(Exception e) { coords.put("accuracy", 0); }
            try { coords.put("heading", (loc.hasBearing() ? loc.getBearing() : 0.0)); }
            catch(Exception e) { coords.put("heading", 0); }
            try { coords.put("speed", (loc.hasSpeed() ? loc.getSpeed() :  0.0)); }
            catch(Exception e) { coords.put("speed", 0); }
            coords.put("timestamp", loc.getTime());
            Bundle satEx = loc.getExtras();
            if(satEx!= null && satEx.containsKey("satelite")) {
                coords.put("satelite", satEx.getInt("satelite"));
            }else{
                coords.put("satelite", 7);
            }
            coords.put("origin", loc.getProvider());

            o.putOpt("coords", coords);
            o.put("timestamp", loc.getTime());


        } catch (JSONException jsonEx) {
            Log.e(TAG, "returnLocationJSON()"+jsonEx);
        }
        // Used only for the debug log line; the formatted time uses the default time zone of
        // SimpleDateFormat.
        Calendar cal  = Calendar.getInstance(Locale.GERMANY);
        cal.setTimeInMillis(loc.getTime());
        Log.d(TAG,"Timestamp: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(cal.getTime())+" Lng: "+ loc.getLongitude()+" lat: "+loc.getLatitude()+" acc: "+loc.getAccuracy()+" timestamp: "+loc.getTime());

        return o;
    }
    /**
     * A null callback context is ignored. keepCallback true keeps a watch callback open for
     * further fixes.
     */
    public void win(Location loc, CallbackContext callbackContext, boolean keepCallback) {
         if( callbackContext!=null) {
             PluginResult result = new PluginResult(PluginResult.Status.OK, this.returnLocationJSON(loc));
             result.setKeepCallback(keepCallback);
             callbackContext.sendPluginResult(result);
         }
    }


    /**
     * Despite its name, the button opens this app's details settings page, where permissions can
     * be granted; the message text comes from the set_gps_permission string resource.
     */
    public void displayPromptForEnablingGPS(final Activity activity)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.R.style.Theme_Material_Dialog_Alert);
        final String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        final String message = cordova.getActivity().getResources().getString(at.torvivan.fahrerapp.R.string.set_gps_permission);

        builder.setMessage(message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                Intent settingsIntent = new Intent(action);
                                settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(settingsIntent);
                            }
                        });
        builder.create().show();
    }

    /**
     * The watchdog only runs on Android 10 and later; restarting cancels any earlier countdown so
     * only one runs.
     */
    private void restartGpsBackgroundCountDown() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundCountDownTimer.cancel();
            backgroundCountDownTimer.start();
        }
    }

    private void stopGpsBackgroundCountDown() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundCountDownTimer.cancel();
        }
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        isInBackground = true;

        // Started only when a watch exists, because the watchdog's foreground request uses that
        // watch's callback id.
        if(locationUpdateCbCtxt != null) restartGpsBackgroundCountDown();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        isInBackground = false;

        stopGpsBackgroundCountDown();
    }

    /**
     * The error payload is an empty JSON object; code and message are not included. keepCallback
     * true leaves a watch callback open after the error.
     */
    public void fail(int code, String message, CallbackContext callbackContext, boolean keepCallback) {
        if( callbackContext!=null){
            JSONObject jo = new JSONObject();

            PluginResult result = new PluginResult(PluginResult.Status.ERROR, jo);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);
        }
    }


    /**
     * Runs on Cordova's thread pool because it queries the package manager for every running
     * service and process. Running services are checked first, then running processes; this app
     * and packages whose name contains MIRRORLINK are skipped. The first package that requests
     * ACCESS_MOCK_LOCATION ends the scan with an error carrying its label; if none does, the
     * callback succeeds.
     */
    private void checkGpsMockServiceRunning(final CallbackContext callbackContext){
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getListener().cordova.getActivity().getApplicationContext().getPackageManager();
                    ActivityManager am = (ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                    List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
                    Log.v(TAG, "runningServices = " + runningServices.toString());
                    String appName = "";
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                        try {
                            String packageName = runningServiceInfo.service.getPackageName();
                            PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                            if (packageName.equals(getListener().cordova.getActivity().getApplicationContext().getPackageName()) || packageName.toUpperCase().contains("MIRRORLINK")) {
                                continue;
                            }
                            String[] requestedPermissions = pi.requestedPermissions;
                            if (requestedPermissions != null) {
                                for (int i = 0; i < requestedPermissions.length; i++) {
                                    if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION")) {
                                        Log.d(TAG, "Mock Gps Service is running" + packageName);
                                        ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
                                        appName = packageManager.getApplicationLabel(ai).toString();
                                        callbackContext.error(appName);
                                        return;
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                    }
                    if(appName.equals("")) {
                        for (ActivityManager.RunningAppProcessInfo processInfo : list) {
                            try {
                                // The process name is looked up as a package name; processes whose
                                // name is not a package name throw NameNotFoundException and are
                                // skipped.
                                ApplicationInfo appInfo = packageManager.getApplicationInfo(processInfo.processName, PackageManager.GET_META_DATA);
                                String packageName = appInfo.packageName;
                                PackageInfo pi = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
                                if (packageName.equals(getListener().cordova.getActivity().getApplicationContext().getPackageName()) || packageName.toUpperCase().contains("MIRRORLINK")) {
                                    continue;
                                }

                                String[] requestedPermissions = pi.requestedPermissions;
                                if (requestedPermissions != null) {
                                    for (int i = 0; i < requestedPermissions.length; i++) {
                                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !appInfo.packageName.equals(getListener().cordova.getActivity().getApplicationContext().getPackageName()))
                                        {
                                            Log.d(TAG, "Mock Gps App is running" + appInfo.packageName);
                                            appName = packageManager.getApplicationLabel(appInfo).toString();
                                            callbackContext.error(appName);
                                            return;
                                        }
                                    }
                                }

                            } catch (PackageManager.NameNotFoundException e) {

                            }
                        }
                    }
                    callbackContext.success();
            }
        });
    }



    /**
     * From Android 6.0 the answer comes asynchronously from checkGpsMockServiceRunning; before
     * that, the secure setting must equal "0" to succeed. If reading the setting throws, the
     * exception is logged and no result is sent.
     */
    private void isGPSMockupDisabled(final CallbackContext callbackContext){
        ContentResolver res;
        res = cordova.getActivity().getApplicationContext().getContentResolver();

        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkGpsMockServiceRunning(callbackContext);
            }else{
                // Treat as before Android 6.0
                String mockgpsactiveStr = Settings.Secure.getString(res, Settings.Secure.ALLOW_MOCK_LOCATION);
                if(mockgpsactiveStr.equals("0")) {
                    callbackContext.success();
                }else{
                    callbackContext.error("");
                }
            }
        }catch(Exception e){
            Log.d(TAG,"isGPSMockupDisabled" + e);
        }
    }

    /**
     * Returns the package names, not ApplicationInfo objects, of installed apps other than this
     * one that request ACCESS_MOCK_LOCATION.
     */
    private ArrayList<ApplicationInfo> getListOfMockPermissionApps(Context context)
    {
        ArrayList rtnList = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        //go through all of the installed applications and see if they request mock permission in their manifest.
        for (ApplicationInfo ai : appList) {

            try {
                PackageInfo pi = packageManager.getPackageInfo(ai.packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = pi.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !ai.packageName.equals(context.getPackageName()))
                        {
                            rtnList.add(ai.packageName);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

        }

        return rtnList;
    }

    /**
     * Reports disabled also when the provider query throws, because gps_enabled stays false.
     */
    private boolean isGPSdisabled(){

        boolean gps_enabled = false;
        LocationManager lm = (LocationManager)cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {ex.printStackTrace();}

        return !gps_enabled;
    }


    /**
     * setAlwaysShow asks the library to show the dialog even when location is not strictly
     * required. When a resolution is needed, the system dialog's result reaches onActivityResult
     * under REQUEST_GPS_SETTINGS, which is why the result callback is registered first. Without a
     * client nothing is checked.
     */
    private void checkAndEnableGpsSetting(LocationRequest mLocationRequest){
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);
        if(mGApiClient!=null) {
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGApiClient, builder.build());
            result.setResultCallback( new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates states = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.d(TAG, "Dialog Result = 0");
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                cordova.setActivityResultCallback(GpsPlugin.this);
                                status.startResolutionForResult(cordova.getActivity(),REQUEST_GPS_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            Log.d(TAG, "Dialog Result = 6");
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.d(TAG, "Dialog Result = 8502");
                            break;
                    }
                }
            });
        }
    }


    /**
     * A cancelled GPS dialog is shown again while mustGpsEnable is true, so the user is asked
     * until they accept. Cancelling the Play services dialog fails all stored requests and
     * finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GPS_SETTINGS:
                if (resultCode == Activity.RESULT_CANCELED && mustGpsEnable)
                    checkAndEnableGpsSetting(mLocationRequest);
                break;

            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_CANCELED) {
                    errorServiceNotAvailable();
                    cordova.getActivity().finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
        Log.d(TAG, "onActivityResult() requestCode = " + requestCode+" resultCode = " +resultCode);
    }

    /**
     * Acts only when the GPS state differs from mGpsEnabled. The watcher gets 1 or 0 with a kept
     * result; when GPS turned off, the watch also receives a kept error, but only if a watcher
     * callback is registered. With mustGpsEnable set, the settings dialog is requested again on
     * every transition.
     */
    public final BroadcastReceiver mGpsOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int enabled = 0;
            String action = intent.getAction();


            if(LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)  ) {
                boolean gpsEnabled = !isGPSdisabled();
                if(gpsEnabled != mGpsEnabled) {
                    mGpsEnabled = gpsEnabled;
                    Log.d(TAG, "PROVIDERS_CHANGED_ACTION: GPS ON = " + gpsEnabled);
                    FahrerappUtils.sendDebugMsgToServer("GPS: " + (gpsEnabled?"ENABLED":"DISABLED") + " ON SMARTPHONE");

                    if( gpsEnabledWatcherCbCtxt!=null) {
                        enabled = gpsEnabled ? 1 : 0;

                        PluginResult result = new PluginResult(PluginResult.Status.OK, enabled);
                        result.setKeepCallback(true);
                        gpsEnabledWatcherCbCtxt.sendPluginResult(result);

                        if(locationUpdateCbCtxt != null && enabled == 0) {
                            fail(0,"",locationUpdateCbCtxt,true);
                        }
                    }

                    // if GPS is required, check the location settings again
                    if( mustGpsEnable)
                        checkAndEnableGpsSetting(mLocationRequest);
                }
            }



        }
    };

    /**
     * Hands each externally broadcast fix to GpsValidy, which decides whether it is forwarded to
     * the watch.
     */
    public final BroadcastReceiver mGpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "mGpsReceiver received: "+action);


            if (ACTION_SHX_GPS_LOCATION.equals(action) ) {
                Location location = intent.getParcelableExtra("location");
                GpsValidy.setLastShxLocation(location);
            }
        }
    };

    /**
     * Unregistering first keeps repeated calls from registering the receiver twice.
     */
    private void registerGpsOnOffReceiver(){
        unregisterGpsOnOffReceiver();
        Log.d(TAG, "registerGpsOnOffReceiver()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        Context context=cordova.getActivity().getApplicationContext();
        context.registerReceiver(mGpsOnOffReceiver,intentFilter);
    }

    protected void unregisterGpsOnOffReceiver() {
        Log.v(TAG, "unregisterGpsOnOffReceiver()");
        try {
            cordova.getActivity().getApplicationContext()
                    .unregisterReceiver(mGpsOnOffReceiver);
        } catch (IllegalArgumentException iae) {
            Log.v(TAG, "unregisterGpsOnOffReceiver() failed ");
        }
    }


    /**
     * The receiver is registered before the enable request is broadcast, so a fix sent in reply is
     * not missed.
     */
    private void enableShxLocationUpdates() {

        Log.d(TAG, "enableShxLocationUpdates()");
        registerExtShxGpsReceiver();
        Intent intent = new Intent();
        intent.setAction(ACTION_SHX_GPS_ENABLE);
        cordova.getActivity().sendBroadcast(intent);

    }


    private void registerExtShxGpsReceiver(){
        unregisterExtShxGpsReceiver();
        Log.d(TAG, "registerExtShxGpsReceiver()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHX_GPS_LOCATION);
        Context context=cordova.getActivity().getApplicationContext();
        // From Android 13 the receiver is registered as not exported, so apart from system
        // broadcasts only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGpsReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGpsReceiver,intentFilter);
        }
    }

    protected void unregisterExtShxGpsReceiver() {
        Log.v(TAG, "unregisterExtGpsReceiver()");
        try {
            cordova.getActivity().getApplicationContext()
                    .unregisterReceiver(mGpsReceiver);
        } catch (IllegalArgumentException iae) {
            Log.v(TAG, "unregisterExtGpsReceiver() failed ");
        }
    }

    /**
     * Power-save variant of a watch: priority 102, 10000 ms interval, 5000 ms fastest interval,
     * with indexes 3 to 5 copied from the original. Index 6 is not copied, so while this variant
     * runs enableMinHDOP is false. Returns null if building the array fails.
     */
    private CordovaExecParam createExecParamPwrSafe(CordovaExecParam pars){
        CordovaExecParam rtnPars = null;
        JSONArray args = new JSONArray();

        try {
            args.put(0,102);        // priority
            args.put(1,10000L);      // interval
            args.put(2,5000L);          // fastestInterval
            args.put(3,pars.args.optBoolean(3,mustGpsEnable));
            args.put(4,pars.args.optBoolean(4,pwrSafeActive));
            args.put(5,pars.args.optLong(5,source));
            rtnPars = new CordovaExecParam(pars.action,args,pars.callbackContext);
        } catch (JSONException e) {
            Log.e(TAG, "createExecParamPwrSafe() failed "+e);
        }
        return rtnPars;
    }


    /**
     * Static state shared by all fixes: the configured source set, the source currently forwarded,
     * and one ExtLocation per source whose handlers send a debug message naming the provider. Each
     * new fix re-evaluates the choice before it is forwarded.
     */
    private static class GpsValidy {
        /**
         * The ordinal is the value of watch argument index 5, so the declaration order defines the
         * interface; MAX_GPS_SRC marks that no source set has been chosen.
         */
        public static enum eSrcSet{
            INT_ONLY,   // android GPS
            INT_BU_SHX, // android GPS Backup SHX
            SHX_BU_INT, // SHX GPS Backup Android
            CMP_INT_SXH,// GPS + SHX comparison

            MAX_GPS_SRC
        };

        /**
         * Which source's fixes setLastIntLocation and setLastShxLocation forward to the watch
         * callback.
         */
        private static enum eSrcUse{
            NO,
            GPS,
            SHX
        };

        /**
         * Stays MAX_GPS_SRC until a watch selects a source; power saving is never applied in that
         * state.
         */
        private static eSrcSet srcSet = eSrcSet.MAX_GPS_SRC;
        private static eSrcUse srcUse = eSrcUse.GPS;
        /**
         * Wall-clock start of the current period in which both sources disagree by more than 1000
         * m; 0 means no such period.
         */
        private static long tsMaxDist = 0;

        private static ExtLocation lastLocation = null;
        private static ExtLocation lastIntLocaction = new ExtLocation(new IExtLoc() {
            @Override
            public void onGpsInvalid(ExtLocation srcLoc) {
                FahrerappUtils.sendDebugMsgToServer("GPS: No Position from " + srcLoc.getProvider());
                Log.d(TAG, "GPS: No Position from " + srcLoc.getProvider());
            }

            @Override
            public void onGpsValid(ExtLocation srcLoc) {
                FahrerappUtils.sendDebugMsgToServer("GPS: New Position from " + srcLoc.getProvider() + ": " + srcLoc.getLocationString());
                Log.d(TAG, "GPS: New Position from " + srcLoc.getProvider()+ ": " + srcLoc.getLocationString());
            }
        });
        private static ExtLocation lastShxLocation = new ExtLocation(new IExtLoc() {
            @Override
            public void onGpsInvalid(ExtLocation srcLoc) {
                FahrerappUtils.sendDebugMsgToServer("GPS: No Position from " + srcLoc.getProvider());
                Log.d(TAG, "GPS: No Position from " + srcLoc.getProvider());
            }

            @Override
            public void onGpsValid(ExtLocation srcLoc) {
                FahrerappUtils.sendDebugMsgToServer("GPS: New Position from " + srcLoc.getProvider() + ": " + srcLoc.getLocationString());
                Log.d(TAG, "GPS: New Position from " + srcLoc.getProvider()+ ": " + srcLoc.getLocationString());
            }
        });


        /**
         * Sets the starting source for the chosen set; every set except INT_ONLY also registers
         * for and requests external fixes through the plugin instance.
         */
        public static void initSource(eSrcSet src){
            GpsValidy.srcSet = src;
            switch(src){
                case INT_ONLY:
                    GpsValidy.srcUse = eSrcUse.GPS;
                    break;
                case INT_BU_SHX:
                    GpsValidy.srcUse = eSrcUse.GPS;
                    getInstance().enableShxLocationUpdates();
                    break;
                case SHX_BU_INT:
                    GpsValidy.srcUse = eSrcUse.SHX;
                    getInstance().enableShxLocationUpdates();
                    break;
                case CMP_INT_SXH:
                    GpsValidy.srcUse = eSrcUse.GPS;
                    getInstance().enableShxLocationUpdates();
                    break;
            }

        }

        public static eSrcSet getSource() {
            return GpsValidy.srcSet;
        }
        /**
         * Stores the fix, re-evaluates the source and forwards this fix as a kept result only
         * while the internal source is selected. Before initSource runs, srcUse keeps its default
         * GPS, so internal fixes are forwarded.
         */
        public static void setLastIntLocation(Location location) {
            lastIntLocaction.setLocation(location);
            evaluateLocations();
            if(srcUse == eSrcUse.GPS)
                getInstance().win(location,getInstance().locationUpdateCbCtxt,true);
        }

        /**
         * Mirror of setLastIntLocation for external fixes; forwarded only while SHX is selected.
         */
        public static void setLastShxLocation(Location location) {
            lastShxLocation.setLocation(location);
            evaluateLocations();
            if(srcUse == eSrcUse.SHX)
                getInstance().win(location,getInstance().locationUpdateCbCtxt,true);
        }


        /**
         * Switching rules: for INT_BU_SHX the external source takes over only when the internal
         * fix is invalid and the external one valid, and control returns as soon as the internal
         * fix is valid again; SHX_BU_INT is the mirror image. While srcSet is MAX_GPS_SRC no case
         * matches and srcUse is left as it is.
         */
        private static void evaluateLocations(){
            switch(srcSet){
                case INT_ONLY:
                    GpsValidy.srcUse = eSrcUse.GPS;
                    break;

                case INT_BU_SHX:
                    checkLocationDistance();
                    if( srcUse == eSrcUse.GPS && !lastIntLocaction.isValid() && lastShxLocation.isValid()){
                        srcUse = eSrcUse.SHX;
                    }
                    else if( srcUse == eSrcUse.SHX && lastIntLocaction.isValid()){
                        srcUse = eSrcUse.GPS;
                    }
                    break;
                case SHX_BU_INT:
                    checkLocationDistance();
                    if( srcUse == eSrcUse.SHX && !lastShxLocation.isValid() && lastIntLocaction.isValid()){
                        srcUse = eSrcUse.GPS;
                    }
                    else if( srcUse == eSrcUse.GPS && lastShxLocation.isValid()){
                        srcUse = eSrcUse.SHX;
                    }
                    break;

                case CMP_INT_SXH:
                    checkLocationDistance();
                    srcUse = comparePositions();
                    break;
            }

        }

        /**
         * Reports a disagreement above 1000 m only after it has lasted more than 30 whole seconds.
         * Example: the first fix 1500 m apart stores the time; a check 31 s later gives 31 > 30,
         * sends the message and resets, so the next report needs a new period. Any check with a
         * distance of 1000 m or less, or an invalid source, resets the timer.
         */
        private static void checkLocationDistance() {
            if( lastShxLocation.isValid() && lastIntLocaction.isValid() ){
                float distance = calcDistBetweenLocations(lastShxLocation.getLocation(),lastIntLocaction.getLocation());
                if( distance > 1000 ){
                    if( tsMaxDist == 0 )
                        tsMaxDist = System.currentTimeMillis();
                    else if( (System.currentTimeMillis() - tsMaxDist)/1000 > 30){
                        String msg = "GPS: Distance " + (int)distance + "m for " + (System.currentTimeMillis() - tsMaxDist)/1000 + "sec! ";
                        FahrerappUtils.sendDebugMsgToServer( msg + lastShxLocation.getProvider() + ": " + lastShxLocation.getLocationString() +" " +  lastIntLocaction.getProvider() +": " + lastIntLocaction.getLocationString());
                        tsMaxDist = 0;
                    }
                } else
                    tsMaxDist = 0;
            }else
                tsMaxDist = 0;

        }

        /**
         * The source with the smaller accuracy radius wins when both are valid, and ties go to
         * GPS; with only one valid source that one is used, and with none GPS is returned.
         */
        private static eSrcUse comparePositions(){


            eSrcUse rtn = eSrcUse.GPS;
            if( lastShxLocation.isValid() && lastIntLocaction.isValid()){
                rtn = lastShxLocation.getLocation().getAccuracy() < lastIntLocaction.getLocation().getAccuracy() ?  eSrcUse.SHX  : eSrcUse.GPS;
            }else if (lastIntLocaction.isValid()){
                rtn = eSrcUse.GPS;
            }else if (lastShxLocation.isValid()){
                rtn = eSrcUse.SHX;
            }


            return rtn;

        }


        /**
         * The first element filled by distanceBetween is the distance in meters.
         */
        private static float calcDistBetweenLocations(Location l1, Location l2){
            float dst[] = new float[3];
            Location.distanceBetween(l1.getLatitude(),l1.getLongitude(),l2.getLatitude(),l2.getLongitude(),dst);
            return dst[0];

        }

        /**
         * Age in whole seconds measured against the wall clock, so a fix stamped in the future
         * gives a negative age.
         */
        private static long LocGetAgeSec(Location loc){
            return (System.currentTimeMillis() - loc.getTime())/1000;
        }

    }


    /**
     * Keeps the previous flag when index 4 is missing and returns the updated value.
     */
    private boolean setPowerSaveFlag(CordovaExecParam pars)  {
        try {
            pwrSafeActive = pars.args.optBoolean(4,pwrSafeActive);
        } catch (Exception e) {
            Log.e(TAG, "setPowerSaveFlag() failed " + e);
        }
        return pwrSafeActive;
    }

    /**
     * Power saving needs the flag, a chosen source set and a battery that is neither charging nor
     * full.
     */
    private boolean activatatePowerSaving(){
        boolean rtn = pwrSafeActive && (GpsValidy.getSource() != GpsValidy.eSrcSet.MAX_GPS_SRC) &&  !isCurrentlyCharging();

        Log.d(TAG,"pwrSafeActive = "+pwrSafeActive +" actGpsSource = " + GpsValidy.getSource().toString() + " rtn = " +rtn);
        return  rtn;
    }

    /**
     * Percentage as level divided by scale; for example level 45 and scale 100 give 45. With both
     * extras missing the defaults -1/-1 give 100.
     */
    private int getAkkuCharging(){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky battery intent without
        // subscribing to later changes.
        Intent batteryStatus = cordova.getActivity().getApplicationContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


        float batteryPct = (level / (float)scale) * 100;
        return (int)batteryPct;
    }

    private boolean isCurrentlyCharging(){
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = cordova.getActivity().getApplicationContext().registerReceiver(null, iFilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a plugged-in full device keeps the normal watch.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return isCharging;
    }

    /**
     * Plugging in switches to the normal watch and unplugging to the power-save watch, but only
     * when power saving is enabled, a source set is chosen and the matching stored parameters
     * exist.
     */
    public final BroadcastReceiver mPowerStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mPowerStatusReceiver received: " + action);
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                Log.d(TAG, "Received Broadcast: ACTION_POWER_CONNECTED");

                if( pwrSafeActive && (GpsValidy.getSource() != GpsValidy.eSrcSet.MAX_GPS_SRC) &&  startLocUpdParPwrNorm != null)
                    startLocationUpdates(startLocUpdParPwrNorm);

            } else if( Intent.ACTION_POWER_DISCONNECTED.equals(action) ) {
                Log.d(TAG, "Received Broadcast: ACTION_POWER_DISCONNECTED");
                if( pwrSafeActive && (GpsValidy.getSource() != GpsValidy.eSrcSet.MAX_GPS_SRC) && startLocUpdParPwrSave != null)
                    startLocationUpdates(startLocUpdParPwrSave);
            }
        }
    };

    /**
     * Unregistering first keeps repeated calls from registering the receiver twice.
     */
    protected void registerPowerStatusReceiver(){
        unregisterPowerStatusReceiver();
        Log.d(TAG, "registerBtOnOffReceiver()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        Context context=cordova.getActivity().getApplicationContext();
        context.registerReceiver(mPowerStatusReceiver,intentFilter);
    }

    protected void unregisterPowerStatusReceiver() {
        Log.v(TAG, "unregisterPowerStatusReceiver()");
        try {
            cordova.getActivity().getApplicationContext()
                    .unregisterReceiver(mPowerStatusReceiver);
        } catch (IllegalArgumentException iae) {
            Log.v(TAG, "unregisterBtOnOffReceiver() failed ");
        }
    }


    /**
     * Listener for the LocationManager path; fixes go through the same onLocationChanged filtering
     * as fused ones.
     */
    android.location.LocationListener locMgrListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG,"onLocationChanged() " + location);
            getListener().onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Log.d(TAG,"onStatusChanged " + s);
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Gives anonymous inner classes a direct reference to the enclosing plugin.
     */
    private GpsPlugin getListener(){
        return this;
    }


    private void checkAndEnableGpsSettingLocMgr(){
    }

    /**
     * Succeeds only for a fix younger than 5000 seconds, about 83 minutes; for example a fix taken
     * 10 minutes ago has age 600 s and is returned. Otherwise an error is sent with the same
     * keepCallback setting.
     */
    private void getLastLocationLocMgr(CordovaExecParam pars, boolean keepCallback) {
        Location loc = getLastLocationLocMgr();
        long ageSec = 0;
        if( loc != null)
            ageSec = age_ms( loc ) / 1000;

        if( loc != null && ageSec < 5000) {
            win(loc , pars.callbackContext,keepCallback);
        }
        else {
            fail(0, "", pars.callbackContext,keepCallback);
        }
    }

    /**
     * Returns null when no LocationManager exists or the permission is missing.
     */
    private Location getLastLocationLocMgr() {
        Location rtnLocation=null;

        try {
            if(locationManager != null){
                rtnLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            }
        } catch (SecurityException e){
            Log.e(TAG, "getLastLocation() failed "+e);
            rtnLocation = null;
        }
        return rtnLocation;
    }

    /**
     * Removes the listener and then reacquires the system LocationManager, so after this call the
     * field is non-null even on devices where initialize did not set it.
     */
    private void stopLocationUpdatesLocMgr() {
        if(locationManager != null){
            locationManager.removeUpdates(locMgrListener);
        }
        locationManager=(LocationManager)cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Requests GPS updates at most every 2000 ms and only after 10 m of movement; nothing happens
     * while locationManager is null.
     */
    private void startLocationUpdatesLocMgr() {
        try {
            if(locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, locMgrListener);
            }
        } catch (SecurityException e){
            Log.e(TAG, "startLocationUpdatesLocMgr() failed" + e);
        }
    }

    /**
     * Parses the same arguments as startLocationUpdates, but the LocationManager request uses its
     * fixed 2000 ms and 10 m and ignores indexes 0 to 2. Stopping first also acquires the manager,
     * which the following start needs, and removes any earlier listener and timer.
     */
    private void startPeriodicLocationUpdatesLocMgr(CordovaExecParam pars){
        String action = pars.action;
        JSONArray args = pars.args;
        locationUpdateCbCtxt = pars.callbackContext;

        int priority = args.optInt(0,100);
        long enableHighAccuracy = args.optLong(1,5000);
        long fastestInterval = args.optLong(2,1000);
        mustGpsEnable = args.optBoolean(3,mustGpsEnable);
        pwrSafeActive = args.optBoolean(4,pwrSafeActive);
        source = args.optInt(5,0);
        if(source<GpsValidy.eSrcSet.MAX_GPS_SRC.ordinal())
            GpsValidy.initSource(GpsValidy.eSrcSet.values()[source]);

        enableMinHDOP = args.optBoolean(6,false);

        if(mustGpsEnable)
            checkAndEnableGpsSettingLocMgr();

        stopPeriodicLocationUpdatesLocMgr(null);

        startLocationUpdatesLocMgr();

        startPeriodicLocationUpdatesLocMgr(5000);
    }

    /**
     * The last known fix is re-stamped to the current time and given accuracy 5 before it is
     * stored, so it is treated as a fresh fix when evaluated and forwarded.
     */
    private void startPeriodicLocationUpdatesLocMgr(long intervallMilli){
        lastGpsInitialization  = System.currentTimeMillis();

        Location lastLoc = getLastLocationLocMgr();
        if( lastLoc!= null) {
            lastLoc.setTime(System.currentTimeMillis());
            lastLoc .setAccuracy(5);
            GpsValidy.setLastIntLocation(lastLoc);
        }

        // poll the last known location and reinitialize the location manager if no fresh position arrives
        countDownTimer = new CountDownTimer(Long.MAX_VALUE, intervallMilli) {

            // Forwards the last known fix on every tick, even if it has not changed. Example: with
            // the manager started 90 s ago and a 70 s old fix, both limits exceed 60000 ms and the
            // manager is restarted; with no fix at all, the restart needs only the 60 s since
            // initialization.
            public void onTick(long millisUntilFinished) {
                long ageMs = 0;
                Location loc = getLastLocationLocMgr();
                if (loc != null)
                    ageMs = age_ms(loc);
                if (loc != null)
                    getListener().onLocationChanged(loc);

                if( loc == null &&  (System.currentTimeMillis() - lastGpsInitialization) > 60000L ){
                    restartLocationUpdatesLocMgr();
                }else if( loc != null && ageMs > 60000L &&  (System.currentTimeMillis() - lastGpsInitialization) > 60000L ){
                    restartLocationUpdatesLocMgr();
                }
            }

            // With Long.MAX_VALUE as duration this is practically never reached; if it is, the
            // timer simply restarts.
            public void onFinish() {
                start();
            }
        }.start();
    }

    /**
     * A null pars is used internally and sends no callback; with pars the callback succeeds even
     * if stopping threw.
     */
    private void stopPeriodicLocationUpdatesLocMgr(CordovaExecParam pars){
        try {
            stopLocationUpdatesLocMgr();
            if( countDownTimer != null)
                countDownTimer.cancel();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(pars != null)
                pars.callbackContext.success();
        }
    }

    /**
     * Resets the restart time first, so the polling timer waits another 60 s before the next
     * restart.
     */
    private void restartLocationUpdatesLocMgr() {
        FahrerappUtils.sendDebugMsgToServer("GPS: reinitialize location manager");
        lastGpsInitialization = System.currentTimeMillis();
        stopLocationUpdatesLocMgr();
        startLocationUpdatesLocMgr();
    }

    public long age_minutes(Location location) {
        return age_ms(location) / 60000L;
    }

    public long age_ms(Location location) {
        return age_ms_api_pre_17(location);
    }

    /**
     * Compares the fix time with the wall clock in milliseconds, not with elapsed realtime, so a
     * changed system clock changes the result.
     */
    private long age_ms_api_pre_17(Location location) {
        //compare the UTC timestamp of the location with the system time
        long currentElapsedRealtimeMillis = System.currentTimeMillis();
        long locationTime = location.getTime();
        long age = currentElapsedRealtimeMillis - (locationTime);

        Log.d(TAG, "Gps Age = " + age);

        return age;
    }

    /**
     * Converts each coordinate to degrees and decimal minutes with Location.convert, replacing a
     * decimal comma so parsing works in any locale. Example: latitude 48.5 gives "48:30" and the
     * part "4830.000,N,"; longitude 16.25 gives "016015.000,E,". Speed, bearing and accuracy are
     * truncated to integers and zero-padded. The result is sent through the MessageLayer plugin
     * and also returned.
     */
    private String createGpsTgm(Location location){
        double latDbl = location.getLatitude();
        double lngDbl = location.getLongitude();

        String[] latDms;
        String hemisphere;
        latDms = Location.convert(Math.abs(latDbl),Location.FORMAT_MINUTES).split(":");
        long latDeg = Long.parseLong(latDms[0]);
        double latMin = Double.parseDouble(latDms[1].replace(',','.'));
        hemisphere = latDbl < 0 ? "S" : "N";
        String gpsTgm = String.format("{9%04d049K",stationid);
        gpsTgm += String.format(Locale.ROOT,"%02d%06.3f,%s,",latDeg,latMin,hemisphere);
        latDms = Location.convert(Math.abs(lngDbl),Location.FORMAT_MINUTES).split(":");
        long lngDeg = Long.parseLong(latDms[0]);
        double lngMin= Double.parseDouble(latDms[1].replace(',','.'));
        hemisphere = lngDbl < 0 ? "W" : "E";
        gpsTgm +=String.format(Locale.ROOT,"%03d%06.3f,%s,",lngDeg,lngMin,hemisphere);
        gpsTgm+= "003,";
        gpsTgm+= "1,";
        gpsTgm+= "07,";
        gpsTgm+= "01,";
        gpsTgm+= "0,";
        gpsTgm+= String.format("%02d,",(int)location.getSpeed());
        gpsTgm+= String.format("%03d,",(int)location.getBearing());
        gpsTgm+= String.format("%04d",(int)location.getAccuracy());
        gpsTgm+= "\r";

        this.webView.getPluginManager().exec("MessageLayer", "sendMessage", msgLayerSendGpsCbCtxt.getCallbackId(), "[\""+gpsTgm+"\"]") ;
        return gpsTgm;
    }


    BroadcastReceiver appUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data URI has the form "package:<name>", so a substring test on its text
            // identifies the Play services package.
            Uri data = intent.getData();
            String rtnAppPackageName = data.toString();
            if( rtnAppPackageName.contains("com.google.android.gms") ) {
                playSrvUpdate = true;
                Log.d(TAG, "GPS: New version of GooglePlayService installed: ");
                showToast("GooglePlayService Update");
                FahrerappUtils.sendDebugMsgToServer("GPS: GooglePlayService Update installed!");
            }

        }
    };

    private void listenForPlayServicesUpdate(){
        IntentFilter softPosIF = new IntentFilter();
        softPosIF.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and the filter only matches them with this
        // scheme added.
        softPosIF.addDataScheme("package");
        cordova.getContext().registerReceiver(appUpdateBroadcastReceiver,softPosIF);



    }

    /**
     * Catches the exception raised when the receiver was never registered.
     */
    private void unregisterPlayServicesUpdateListener(){
        try{
            cordova.getContext().unregisterReceiver(appUpdateBroadcastReceiver);
        }catch(Exception e){
            Log.d(TAG,"unregisterSoftPosInstallationListender() " + e);
        }
    }


}
