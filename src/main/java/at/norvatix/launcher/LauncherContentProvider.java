/*
 * Bridges the web layer to the launcher's shared config store and to broadcasts exchanged with the
 * launcher. execute turns the action string into an enum constant. Most actions read or write one
 * config value through TeuLauncherDb using the ContentResolver captured in initialize, so
 * initialize must run before execute. Two actions finish later: INIT_KILL_AB_SESSION parks its
 * callback in KillSessionReceiver until a kill-session broadcast arrives. START_DRV_APP_UPDATE
 * checks the file, parks its callback in DriverAppUpdateReceiver and broadcasts the update
 * request, and the launcher's result broadcast completes it. Both receivers are registered in
 * initialize and unregistered in onDestroy.
 */
package at.norvatix.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class LauncherContentProvider extends CordovaPlugin {

    private static final String TAG = LauncherContentProvider.class.getClass().getSimpleName();

    /**
     * Integer encodings returned for IS_ADMIN_MODE_ACTIVE, because that answer is sent through
     * success(int) rather than as a boolean.
     */
    private static int FALSE = 0;
    private static int TRUE = 1;

    public enum eAction {
        SET_PIN,
        GET_PIN,
        GET_PIN_VERSION,
        SET_WHITE_LIST,
        GET_WHITE_LIST,
        SET_LAUNCHER_VERSION,
        GET_LAUNCHER_VERSION,
        SET_ADMIN_MODE_START,
        GET_ADMIN_MODE_START,
        IS_ADMIN_MODE_ACTIVE,
        GET_TITLE,
        SET_AUTOSTART_MODE,
        GET_AUTOSTART_MODE,
        INIT_KILL_AB_SESSION,
        START_DRV_APP_UPDATE
    }

    /**
     * Set in initialize and null before it. Every TeuLauncherDb call in execute passes it.
     */
    ContentResolver cr;
    /**
     * The receiver objects are per plugin instance, but the callbacks they complete live in static
     * fields shared by all instances.
     */
    KillSessionReceiver killSessionReceiver = new KillSessionReceiver();
    DriverAppUpdateReceiver driverAppUpdateReceiver = new DriverAppUpdateReceiver();

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Stays true for every known action. Only the default branch reports false.
        boolean success = true;
        eAction anAction = eAction.valueOf(action);

        switch (anAction) {
            case SET_PIN:
                Log.d(TAG, "set new pin to:" + args.getString(0) + ", Version to: " + args.getString(1));
                String pin = args.getString(0);
                String pinVersion = args.getString(1);
                // Both values must be non-empty, or neither is written. For example, pin "1234"
                // with version "" stores nothing, yet success is still reported.
                if (pin != null && pin.length() > 0 && pinVersion != null && pinVersion.length() > 0) {
                    TeuLauncherDb.setPin(cr, pin);
                    TeuLauncherDb.setPinVersion(cr, pinVersion);
                }
                callbackContext.success();
                break;
            case GET_PIN:
                Log.d(TAG, "get the pin");
                String pinS = TeuLauncherDb.getPin(cr);
                Log.d(TAG, "pin: " + pinS);
                callbackContext.success(pinS);
                break;
            case GET_PIN_VERSION:
                Log.d(TAG, "get pin version");
                String pinVersionS = TeuLauncherDb.getPinVersion(cr);
                Log.d(TAG, "pin: " + pinVersionS);
                callbackContext.success(pinVersionS);
                break;
            case SET_WHITE_LIST:
                Log.d(TAG, "set a new whitelist");
                List<String> whiteList = new ArrayList<String>();
                // Every argument becomes one entry. An empty args array stores an empty list.
                for (int i = 0; i < args.length(); i++) {
                    whiteList.add(args.getString(i));
                }
                Log.d(TAG, "new whitelist is: " + whiteList.toString());
                TeuLauncherDb.setWhiteList(cr, whiteList);
                callbackContext.success();
                break;
            case GET_WHITE_LIST:
                Log.d(TAG, "get the current whitelist");
                List<String> whiteListS = TeuLauncherDb.getWhiteList(cr);
                Log.d(TAG, "current whitelist: " + (whiteListS != null ? whiteListS.toString() : "<empty>"));
                // A missing list (null) is sent as an empty array, so the caller cannot tell
                // "never set" from "set to empty".
                callbackContext.success(whiteListS != null ? new JSONArray(whiteListS) : new JSONArray());
                break;
            case SET_LAUNCHER_VERSION:
                Log.d(TAG, "set launcher version to: " + args.getString(0));
                TeuLauncherDb.setLauncherVersion(cr, args.getString(0));
                callbackContext.success();
                break;
            case GET_LAUNCHER_VERSION:
                Log.d(TAG, "get current launcher version");
                callbackContext.success(TeuLauncherDb.getLauncherVersion(cr));
                break;
            case SET_ADMIN_MODE_START:
                Log.d(TAG, "set admin mode start for " + args.getLong(0));
                TeuLauncherDb.setAdminModeStartTime(cr, args.getLong(0));
                callbackContext.success();
                break;
            case GET_ADMIN_MODE_START:
                Log.d(TAG, "get admin mode");
                // success takes an int, so the stored long is narrowed. The unset value -1 comes
                // through as -1.
                callbackContext.success((int) TeuLauncherDb.getAdminModeStartTime(cr));
                break;
            case IS_ADMIN_MODE_ACTIVE:
                Log.d(TAG, "is admin mode active");
                callbackContext.success(TeuLauncherDb.isAdminModeActive(cr) ? TRUE : FALSE);
                break;
            case GET_TITLE:
                Log.d(TAG, "Get Launcher title");
                callbackContext.success(TeuLauncherDb.getAppTitle(cr));
                break;
            case SET_AUTOSTART_MODE:
                Log.d(TAG, "set AB autostart mode " + args.getInt(0));
                TeuLauncherDb.setABAutoStart(cr, args.getInt(0));
                callbackContext.success();
                break;
            case GET_AUTOSTART_MODE:
                Log.d(TAG, "get autostart mode");
                callbackContext.success(TeuLauncherDb.getABAutostart(cr));
                break;
            case INIT_KILL_AB_SESSION:
                Log.d(TAG, "init kill AB Session");
                // No result is sent now. The callback is held until the kill-session broadcast
                // arrives, and a later call replaces an earlier held callback.
                KillSessionReceiver.SetCallbackContext(callbackContext);
                break;
            case START_DRV_APP_UPDATE:
                Log.d(TAG, "start driver app update");
                // The first argument is the path of the update file. getString throws
                // JSONException if it is missing.
                driverAppUpdateOverLauncher(callbackContext, args.getString(0));
                break;
            default:
                success = false;
                Log.e(TAG, "unknown action");
                callbackContext.error("unknown action");
                break;
        }

        return success;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Captured once here and reused for every config read and write in execute.
        cr = cordova.getActivity().getContentResolver();

        // Each receiver is registered for exactly the action it checks again in onReceive.
        cordova.getActivity().registerReceiver(killSessionReceiver, new IntentFilter("at.norvatix.launcher.KILL_SESSION"));
        cordova.getActivity().registerReceiver(driverAppUpdateReceiver, new IntentFilter("at.norvatix.launcher.RESULT_UPDATE_DRIVER_APP"));
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch logs that, and super.onDestroy still runs.
        try {
            cordova.getActivity().unregisterReceiver(killSessionReceiver);
            cordova.getActivity().unregisterReceiver(driverAppUpdateReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy()", e);
        }
        super.onDestroy();
    }

    private void driverAppUpdateOverLauncher(final CallbackContext callbackContext, String path) {
        final File file = new File(path);

        // A missing path or a directory fails at once with error code 0, and no broadcast is sent.
        if (!file.exists() || file.isDirectory()) {
            callbackContext.error(0);
        } else {
            Intent intent = new Intent("at.norvatix.launcher.UPDATE_DRIVER_APP");
            intent.putExtra("path", path);

            // The callback is stored before the broadcast so that a quick result already finds it.
            // This replaces any update callback still pending.
            DriverAppUpdateReceiver.setCallbackContext(callbackContext);
            cordova.getActivity().sendBroadcast(intent);
        }
    }

    public static class KillSessionReceiver extends BroadcastReceiver {
        /**
         * One pending callback for all instances. It stays null until SetCallbackContext is
         * called, and until then broadcasts are ignored.
         */
        private static CallbackContext cbCtx;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Completes the held callback only when the action matches and a callback has been
            // set.
            if (intent != null && intent.getAction().equals("at.norvatix.launcher.KILL_SESSION") && cbCtx != null)
                cbCtx.success();
        }

        public static void SetCallbackContext(CallbackContext cbCtx) {
            KillSessionReceiver.cbCtx = cbCtx;
        }
    }

    public static class DriverAppUpdateReceiver extends BroadcastReceiver {
        private static CallbackContext cbCtx;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("at.norvatix.launcher.RESULT_UPDATE_DRIVER_APP") && cbCtx != null) {
                // A result broadcast without the "result" extra counts as success, because the
                // default is true. False reports error(0), the same code used for a missing file.
                Boolean result = intent.getBooleanExtra("result", true);

                if (result)
                    cbCtx.success();
                else
                    cbCtx.error(0);
            }
        }

        public static void setCallbackContext(CallbackContext cbCtx) {
            DriverAppUpdateReceiver.cbCtx = cbCtx;
        }
    }
}
