/*
 * Plugin that lets the web layer keep the app alive, wake the screen, raise the app and update a
 * status notification. execute maps each action string onto an eAction and calls a handler, which
 * answers through the callback. Starting the alive service launches MaintenanceService, schedules
 * the CheckAppRunning alarm and takes a partial wake lock; stopping undoes those steps.
 * isInForeground, isLaunchIntentSet and windowFlagsSet are shared by the handlers and the onPause
 * and onResume hooks to decide when the window flags added while waking the screen must be
 * cleared. initialize must run first, because it gives those Boolean fields and the handler their
 * values.
 */
package at.norvatix.background;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import at.torvivan.fahrerapp.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class BackgroundPlugin extends CordovaPlugin {

    /**
     * The constant names must match the action strings sent from JavaScript exactly, because
     * execute looks them up with valueOf.
     */
    public enum eAction {
        BRING_APP_TO_FOREGROUND,
        SET_PERMANENT_NOTIFICATION,
        START_APP_ALIVE_SERVICE,
        STOP_APP_ALIVE_SERVICE,
        TURN_SCREEN_OFF,
        KEEP_SCREEN_ON
    }

    private static final String TAG = BackgroundPlugin.class.getSimpleName();
    /**
     * Alarm interval handed to CheckAppRunning.start, which multiplies it by 1000: 60 gives 60000
     * ms.
     */
    private static final int CHECK_APP_RUNNING_SECONDS = 60;
    private NotificationManager notificationManger;
    /**
     * Partial wake lock held while the alive service runs. It is created once and reused across
     * start calls.
     */
    private WakeLock wl;
    /**
     * Bright screen lock taken when the screen is woken. It is replaced on each wake and released
     * by turnScreenOff.
     */
    private WakeLock screenLock;
    /**
     * Set to false in onPause and to true in onResume and initialize. bringAppToForeground fires
     * the launch intent only when it is false.
     */
    private Boolean isInForeground;
    /**
     * Marks that the app was raised by the launch intent, so the next onPause resets this mark
     * instead of clearing the window flags.
     */
    private Boolean isLaunchIntentSet;
    /**
     * True while the wake-screen window flags are set, so clearFlags clears them only once.
     */
    private Boolean windowFlagsSet;
    private Handler handler;

    private static class ProblemDevice
    {
        private String name;
        private int min_sdk;

        ProblemDevice(String name, int min_sdk) {
            this.name = name;
            this.min_sdk = min_sdk;
        }
    }

    /**
     * Answers the status query registered in initialize: sends APP_STARTED when MaintenanceService
     * is found running and APP_STOPED otherwise.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMaintenanceServiceRunning())
                cordova.getActivity()
                        .sendBroadcast(new Intent("at.torvivan.app.APP_STARTED"));
            else
                cordova.getActivity()
                        .sendBroadcast(new Intent("at.torvivan.app.APP_STOPED"));
        }
    };

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callback) throws JSONException {
        boolean ret = true;

        switch (eAction.valueOf(action)) {
            case BRING_APP_TO_FOREGROUND:
                Log.d(TAG, "Brings the app to the foreground");
                bringAppToForeground(callback);
                break;
            case SET_PERMANENT_NOTIFICATION:
                Log.d(TAG, "Create permanent notification");
                // args[0] is the occupied state as an int, where any non-zero value means
                // occupied. args[1] is the notification text.
                setPermanentNotification(callback, args.getInt(0), args.getString(1));
                break;
            case START_APP_ALIVE_SERVICE:
                Log.d(TAG, "Start app alive service");
                startAppAliveService(callback, args.getInt(0));
                // Sent after startAppAliveService even when the service was already running, so
                // every start request produces this broadcast.
                cordova.getActivity().sendBroadcast(new Intent("at.torvivan.app.APP_STARTED"));
                // When the screen is off, the app is raised and the screen woken; 3000 ms later
                // the screen lock is released and the flags are cleared. Both calls pass a null
                // callback because the request was already answered by startAppAliveService.
                if (isScreenOff()) {
                    bringAppToForeground(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            turnScreenOff(null);
                        }
                    }, 3000);
                }
                break;
            case STOP_APP_ALIVE_SERVICE:
                Log.d(TAG, "Stopp app alive service");
                // Calls another plugin's stopAddApps action through the plugin manager, reusing
                // this request's callback id.
                this.webView.getPluginManager()
                        .exec("KnoxCustomizationPlugin", "stopAddApps", callback.getCallbackId(), "[]");
                stopAppAliveService(callback);
                cordova.getActivity().sendBroadcast(new Intent("at.torvivan.app.APP_STOPED"));
                break;
            case TURN_SCREEN_OFF:
                Log.d(TAG, "Turn screen off");
                turnScreenOff(callback);
                break;
            case KEEP_SCREEN_ON:
                Log.d(TAG, "Change keep screen on to: " + args.getBoolean(0));
                keepScreenOn(args.getBoolean(0), callback);
                break;
            default:
                Log.e(TAG, "unknown action");
                callback.error("unknown action");
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Inverts PowerManager.isScreenOn, so it returns true when the screen is not interactive.
     */
    private boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) cordova.getActivity().getSystemService(Context.POWER_SERVICE);
        Boolean result = false;

        result = powerManager.isScreenOn();     // deprecated
        return !result;
    }

    /**
     * Raises the app and wakes the screen as needed, then reports 1 to the callback if it had to
     * wake the screen and 0 otherwise. A null callback skips the report.
     */
    void bringAppToForeground(CallbackContext callbackContext) {
        final Context context = cordova.getActivity().getApplicationContext();
        PowerManager powerManager = (PowerManager) cordova.getActivity()
                .getSystemService(Context.POWER_SERVICE);
        Boolean screenWasTurnedOn = false;

        if (!isInForeground) {
            Log.d(TAG, "Put app in foreground!");
            String pkgName = context.getPackageName();
            Intent i = context.getPackageManager().getLaunchIntentForPackage(pkgName);

            // REORDER_TO_FRONT brings an existing activity forward instead of stacking a new one,
            // and SINGLE_TOP avoids creating a new instance when it is already on top.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
            // Tells the next onPause to reset this mark instead of calling clearFlags.
            isLaunchIntentSet = true;
        }
        if (!powerManager.isScreenOn()) {
            Log.d(TAG, "Turn screen on!");
            // Window flags are changed on the UI thread. These three let the activity turn the
            // screen on and show above the keyguard.
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = cordova.getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            });
            PowerManager pm = (PowerManager) cordova.getActivity().
                    getSystemService(Context.POWER_SERVICE);
            // A lock held from an earlier wake is released before its reference is replaced;
            // otherwise that lock could no longer be released and would keep the screen on.
            if (screenLock != null && screenLock.isHeld())
                screenLock.release();
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on at once. The lock
            // has no timeout and stays held until turnScreenOff or the next wake.
            screenLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
                    "fahrerapp:mywakelogtag");
            screenLock.acquire();
            Log.d(TAG, "UNLOCK Screen");
            windowFlagsSet = true;
            screenWasTurnedOn = true;
        }
        if (callbackContext != null)
            callbackContext.success(screenWasTurnedOn ? 1 : 0);
    }

    /**
     * Undoes the three window flags added by bringAppToForeground. windowFlagsSet is unboxed here,
     * so initialize must already have set it.
     */
    void clearFlags() {
        Log.d(TAG, "clear flags, windowFlagSet: " + windowFlagsSet.toString());
        if (windowFlagsSet) {
            Log.d(TAG, "Clear flags");
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = cordova.getActivity().getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            });
            windowFlagsSet = false;
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the UI thread. Success is reported right away, before
     * the posted change has run.
     */
    void keepScreenOn(final Boolean keep, CallbackContext callbackContext) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = cordova.getActivity().getWindow();
                if (keep) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        callbackContext.success();
    }

    /**
     * Releases the screen lock if held, so the device can sleep on its normal timeout, then clears
     * the wake flags. The callback is null when this is called from the delayed task in execute.
     */
    void turnScreenOff(CallbackContext callbackContext) {
        if (screenLock != null && screenLock.isHeld()) {
            screenLock.release();
            Log.d(TAG, "LOCK Screen");
        }
        clearFlags();
        if (callbackContext != null)
            callbackContext.success();
    }

    void setPermanentNotification(CallbackContext callbackContext, int occupied, String text) {
        Context context = cordova.getActivity();
        Intent broadcastIntent = new Intent("service.notification");

        // Converted to a boolean because MaintenanceService reads isOccupied with getBooleanExtra.
        broadcastIntent.putExtra("isOccupied", occupied != 0);
        broadcastIntent.putExtra("text", text);
        // Only a running MaintenanceService has a receiver registered for this action; it rebuilds
        // the ongoing notification.
        context.sendBroadcast(broadcastIntent);
        callbackContext.success();
    }

    /**
     * Starts MaintenanceService and the 60-second alarm only when the service is not already
     * running, so repeated calls do not add alarms. The partial wake lock is acquired on any call
     * where it is not held, which keeps the CPU running while the screen is off.
     */
    public void startAppAliveService(CallbackContext callbackContext, int occupied) {
        Context context = cordova.getActivity();
        MainActivity mainActivity = (MainActivity) cordova.getActivity();

        if (!isMaintenanceServiceRunning()) {
            // Sets MainActivity's public started field; stopAppAliveService sets it back to false.
            mainActivity.isServiceStarted = true;
            cordova.getActivity()
                    .startService(new Intent(context, MaintenanceService.class));
            new CheckAppRunning().start(context, CHECK_APP_RUNNING_SECONDS);
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wl == null)
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fahrerapp:mywakelogtag");
        if (!wl.isHeld())
            wl.acquire();
        callbackContext.success();
    }

    public void stopAppAliveService(CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();
        MainActivity mainActivity = (MainActivity) cordova.getActivity();

        if (isMaintenanceServiceRunning()) {
            mainActivity.isServiceStarted = false;
            cordova.getActivity().stopService(new Intent(activity, MaintenanceService.class));
        }
        // Cancels the alarm even when the service was not found running, so an alarm left from an
        // earlier start is still removed.
        new CheckAppRunning().stop(activity);
        // Any exception from releasing the lock is logged, so the rest of the teardown and the
        // success callback still happen.
        try {
            if (wl != null && wl.isHeld())
                wl.release();
        } catch (Exception e) {
            Log.e(TAG, "stopAppAliveService()" + e);
        }
        if (notificationManger != null)
            notificationManger.cancelAll();
        callbackContext.success();

    }

    /**
     * Scans the running services for one whose class name equals MaintenanceService's canonical
     * name. Any exception makes it return false.
     */
    public boolean isMaintenanceServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) cordova.getActivity()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String className = MaintenanceService.class.getCanonicalName();

            // Integer.MAX_VALUE asks for every running service rather than a capped list.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                if (className.equals(service.service.getClassName()))
                    return true;
            return false;
        } catch (Exception e) {
            Log.i("Utils", "isMaintenanceServiceRunning Exception:" + e.getMessage());
            return false;
        }
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        isInForeground = false;
        // When the pause follows the launch intent from bringAppToForeground, only the mark is
        // reset. Otherwise the wake flags are removed, so the screen is not forced on the next
        // time the activity shows.
        if (isLaunchIntentSet)              // restore settings
            isLaunchIntentSet = false;
        else                                // remove the flags set when the screen was turned on
            clearFlags();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        isInForeground = true;
    }

    @Override
    public void onDestroy() {
        try {
            // Paired with registerReceiver in initialize. The catch absorbs the exception thrown
            // when the receiver is not registered.
            cordova.getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy()");
        }
        super.onDestroy();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);
        isInForeground = true;
        // Both flags start at false. execute and the lifecycle hooks unbox these fields, so they
        // must be set here before either runs.
        this.windowFlagsSet = this.isLaunchIntentSet = false;
        // Stops any MaintenanceService still running, so it does not run again until
        // START_APP_ALIVE_SERVICE is sent.
        cordova.getActivity().stopService(new Intent(cordova.getActivity(), MaintenanceService.class));
        cordova.getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("at.torvivan.app.GET_APP_STATUS"));
        // Created on the thread that runs initialize, so the delayed task posted in execute runs
        // on that thread's looper.
        handler = new Handler();
    }
}
