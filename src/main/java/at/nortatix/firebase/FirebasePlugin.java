/*
 * Forwards JavaScript log and error-report calls to Firebase Crashlytics and tags the reports with
 * the device identifier. initialize clears the ByteBuddy class directory and sets the Crashlytics
 * user id. execute maps the action name to an enum and sends it to a handler, which answers the
 * callback. For "report", a Throwable subclass named after the given cluster is generated at
 * runtime on the thread pool and recorded, so Crashlytics groups reports by that name. Static
 * helpers let native code log and report without the bridge.
 */
package at.nortatix.firebase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import at.norvatix.utils.FahrerappUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.reflect.Constructor;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.android.AndroidClassLoadingStrategy;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePlugin extends CordovaPlugin {

    private static final String BB_DIRECTORY = "ByteBuddy";

    /**
     * Defaults for the single stack frame that report builds when the caller gives no "file" or
     * "line".
     */
    private static final String ST_FILE = "FirebasePlugin.java";
    private static final String ST_CLASS = "FirebasePlugin";
    private static final String ST_METHOD = "report";
    private static final int ST_LINE = 1;

    public static final String TAG = "Firebase";
    private static final String TELEPHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Private app directory where ByteBuddy writes the generated exception classes. Its files are
     * deleted on each initialize, so they do not pile up across runs.
     */
    File directory;
    int crashCnt = 1;

    /**
     * The names must match the JavaScript action strings exactly, because valueOf is used. inva is
     * the fallback for any unknown name.
     */
    public enum eAction {
        log, logcat, report, crash, inva
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "initialize()");

        Activity activity = cordova.getActivity();
        directory = activity.getDir(BB_DIRECTORY, Context.MODE_PRIVATE);
        if (directory.isDirectory()){
            File[] files = directory.listFiles();
            for (File file : files) {
                file.delete();
            }
        }

        // When no id is available, Crashlytics keeps its default user id.
        String imei  = getImei();
        if (imei != null){
            FirebaseCrashlytics.getInstance().setUserId(imei);
            FirebaseCrashlytics.getInstance().setCustomKey("imei", imei);
        }

    }


    /**
     * Below Android Q the id is read from TelephonyManager when READ_PHONE_STATE is granted, or a
     * placeholder text is used when it is not. An exception is logged and gives null. On Q and
     * later the value comes from FahrerappUtils, and an empty string there is turned into null.
     */
    private String getImei(){
        String imei = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            try {
                if (cordova.hasPermission(TELEPHONE)) {
                    Context context = cordova.getActivity();
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imei =  tm.getDeviceId();
                }
                else {
                    imei = "Unknown IMEI";
                }
            }
            catch (SecurityException ex){
                Log.e(TAG, "getImei() failed: " + ex);
            }
            catch (Exception ex){
                Log.e(TAG, "getImei() failed: " + ex);
            }
        }
        else {
            imei = FahrerappUtils.getImeiAndroid10(cordova.getContext());
            if (imei.length() > 0)
                return imei;
            else
                return null;
        }

        return imei;
    }

    private void showToast(final String message) {
        // Posted to the UI thread so the toast is built on the main looper no matter which thread
        // calls execute.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(cordova.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = true;
        eAction act = eAction.inva;
        Log.v(TAG, "FirebasePlugin received:"+ action);
        showToast(action);
        handled = true;
        // valueOf throws IllegalArgumentException for unknown names, and act then stays inva so
        // that the default branch is taken.
        try { act = eAction.valueOf(action); } catch (IllegalArgumentException ex) { Log.e(TAG, " eAction.valueOf() + " + ex.getMessage()); }
        switch (act){
            case log:       {   log(action, args, callbackContext);     } break;
            case logcat:    {   logcat(action, args, callbackContext);  } break;
            case report:    {   report(action, args, callbackContext);  } break;
            case crash:     {   crash(action, args, callbackContext);   } break;
            default:
                Log.e(TAG, "execute(): unknown action "+action.toString());
                break;
        }

        return handled;
    }


    /**
     * Expects args[0] to be an object with a "text" string. If either is missing, a JSONException
     * sends an empty error to the callback.
     */
    private void log(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject object = args.getJSONObject(0);
            String text = object.getString("text");
            FirebaseCrashlytics.getInstance().log(text);
            callbackContext.success();
        }
        catch (JSONException ex) {
            Log.e(TAG, "log() failed"+ex.getMessage());
            callbackContext.error("");
        }
    }

    /**
     * Takes the same path as log and also writes to the Crashlytics log.
     */
    private void logcat(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject object = args.getJSONObject(0);
            String text = object.getString("text");
            FirebaseCrashlytics.getInstance().log(text);
            callbackContext.success();
        }
        catch (JSONException ex) {
            Log.e(TAG, "logcat() failed"+ex.getMessage());
            callbackContext.error("");
        }
    }


    /**
     * "cluster" and "error" are required, while "file" and "line" fall back to defaults.
     * Generating and loading the class runs on Cordova's thread pool, and the callback is answered
     * from there.
     */
    private void report(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject object         = args.getJSONObject(0);
            final String cluster      = object.getString("cluster");
            final String error        = object.getString("error");
            final String file         = object.optString("file", ST_FILE);
            final int line            = object.optInt("line", ST_LINE);

            cordova.getThreadPool().execute(new Runnable() {
                public void run() {

                    try {
                        Log.d(TAG, "report(): " + cluster + " " + error);
                        ClassLoader classLoader = cordova.getActivity().getClassLoader();

                        // generate a Throwable subclass named after the cluster so reports are grouped by it
                        @SuppressWarnings("unchecked")
                        Class<? extends Throwable> type = (Class<? extends Throwable>) new ByteBuddy().subclass(Throwable.class).name(cluster).make().load(
                                        classLoader, new AndroidClassLoadingStrategy(directory)
                                ).getLoaded();
                        // ByteBuddy's default constructor strategy copies Throwable's public
                        // constructors, so the (String) one exists and sets the message.
                        Constructor<? extends Throwable> constructor = type.getConstructor(String.class);
                        Throwable throwable = constructor.newInstance(error);
                        // Builds a single made-up frame, for example
                        // {"cluster":"Sync","error":"timeout"} gives
                        // Sync.timeout(FirebasePlugin.java:1).
                        throwable.setStackTrace(new StackTraceElement[]{
                                new StackTraceElement(cluster, error, file, line)
                        });

                        FirebaseCrashlytics.getInstance().recordException(throwable);

                        callbackContext.success();
                    }
                    catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                        callbackContext.error("");
                    }
                }
            });
        }
        catch (Exception ex) {
            // Catches only failures from before the task is queued, such as a missing "cluster" or
            // "error".
            Log.e(TAG, ex.getMessage());
            callbackContext.error("");
        }
    }

    private void crash(String action, JSONArray args, CallbackContext callbackContext)
    {
    }

    // public static methods for internal use
    public static void log(final String msg){
        // Lets native code add to the Crashlytics log directly, without a JavaScript call.
        FirebaseCrashlytics.getInstance().log(msg);
    }
    public static void logcat(final String msg){
        FirebaseCrashlytics.getInstance().log(msg);
    }
    public static void report(Throwable ex){
        // Unlike the bridge report, this records the given throwable as it is, with its real class
        // and stack.
        FirebaseCrashlytics.getInstance().recordException(ex);
    }


}
