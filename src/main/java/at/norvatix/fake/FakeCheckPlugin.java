/*
 * Detects rooted devices and enabled mock locations, and shows blocking dialogs whose OK button
 * finishes the host activity. The root check runs once when Cordova initializes the plugin. It
 * combines three independent probes: build tags, known su file paths and a `which su` lookup. Two
 * device exemptions are also checked. JavaScript reaches the plugin through execute, which maps
 * the action string onto the enum and either reports the mock-location state or shows the
 * mock-location dialog.
 */
package at.norvatix.fake;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class FakeCheckPlugin extends CordovaPlugin {

    private static final String TAG = FakeCheckPlugin.class.getClass().getSimpleName();

    /**
     * Constant names double as the action strings sent from JavaScript, so renaming one changes
     * the bridge contract.
     */
    public enum eAction {
        IS_GPS_MOCKUP_DISABLED,
        SHOW_GPS_ERROR_AND_QUIT
    };

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // The action string must match a constant name exactly, case included.
        eAction anAction = eAction.valueOf(action);

        boolean success = true;
        switch (anAction) {
            case IS_GPS_MOCKUP_DISABLED:
                Log.d(TAG, "Checks if GPS mockup is disabled");
                isGPSMockSettingDisabled(callbackContext);
                break;
            case SHOW_GPS_ERROR_AND_QUIT:
                Log.d(TAG, "Checks if GPS mockup is disabled");
                showGPSMockupError(callbackContext);
                break;
            default:
                success = false;
                Log.e(TAG, "unknown action");
                callbackContext.error("unknown action");
                break;
        }
        return success;
    }

    public FakeCheckPlugin() {

    }

    /**
     * Error code 0 is reported only on SDK 19 or lower when the mock_location secure setting is
     * anything other than "0". A missing setting returns null, which also counts as enabled there.
     * On SDK 20 and above this always reports success, whatever the setting holds.
     */
    public void isGPSMockSettingDisabled(CallbackContext callbackContext) {
        if (!"0".equals(Settings.Secure.getString(cordova.getActivity().getContentResolver(), "mock_location")) && Build.VERSION.SDK_INT <= 19) {
            callbackContext.error(0);
        } else {
            callbackContext.success();
        }
    }

    public boolean isRooted() {
        String result = new ExecShellFakePlugin().executeCommand(ExecShellFakePlugin.SHELL_CMD.check_su_binary);
        return result != null;
    }

    public void showGPSMockupError(final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Building and showing the dialog must happen on the UI thread, hence the
                // runOnUiThread wrapper; execute itself is not on that thread.
                AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
                builder.setTitle("Mock Location");
                builder.setMessage("Please disable developer settings!");
                // Non-cancelable so back or outside taps cannot dismiss it; OK is the only way out
                // and it closes the activity.
                builder.setCancelable(false);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cordova.getActivity().finish();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Success is sent as soon as the dialog is shown, not when the user taps OK.
                callbackContext.success();
            }
        });
    }

    public void showRootError() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
                builder.setTitle("Rooted Device");
                builder.setMessage("Rooted devices are not supported!");
                builder.setCancelable(false);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cordova.getActivity().finish();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    public static boolean isDeviceRooted() {
        // Probes short-circuit in order of cost. For example, a build tagged test-keys returns
        // true without touching the filesystem or spawning a process.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        // Any one of these paths existing is enough to report root.
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line from which means su was found on the PATH. A failed exec or read
            // falls to the catch and counts as not rooted.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // Destroying the process releases it whether or not a line was read.
            if (process != null) process.destroy();
        }
    }

    // The device check is evaluated but never exempts a device
    private static boolean isMyPosDevice() {
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;

        if (deviceManufacturer.equals("QUALCOMM")) {
            deviceModel.equals("F20");
        }
        return false;
    }

    private boolean isAutobooker() {
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;

        // Exempts exactly two manufacturer and model pairs, compared case-sensitively.
        return (deviceManufacturer.equals("PIPO") && deviceModel.equals("X8")) || (deviceManufacturer.equals("intel") && deviceModel.equals("anzhen4_mrd8_w"));
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        boolean isRootedDevice = isDeviceRooted();
        // The exemption checks only run when a root probe fires, because && short-circuits.
        if (isRootedDevice && !isMyPosDevice() && !isAutobooker())
            showRootError();
    }
}
