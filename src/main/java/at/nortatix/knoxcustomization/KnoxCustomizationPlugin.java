package at.nortatix.knoxcustomization;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.NetworkStats;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Cordova front of the Knox lock-down (service name "KnoxCustomizationPlugin"). It joins the package's
 * parts when Cordova creates it: KnoxStandardSDK gets the CordovaInterface, the locked mode is built on
 * the ProKiosk manager with its ParamStore, DevAdminReceiver reports to this plugin, HardKeyReceiver and
 * ControlVolume are registered.
 */
public class KnoxCustomizationPlugin extends CordovaPlugin {

    private static final String TAG = "KnoxCustomization";

    /** Set by the update receivers when the app has just been replaced by a new version. */
    public static boolean isFirstRunAfterUpdate = false;

    static ILockedMode lockedMode = null;

    ParamStore paramStore;
    ControlVolume controlVolume;

    public enum eRecvRes {
        ADMIN_ENABLED,
        ADMIN_DISABLED,
        PASSWORD_CHANGED
    }

    public interface ReceiverCallback {
        void result(eRecvRes res, Object data);
    }

    public interface IAppDataUsageCallback {
        void onAppDataUsage(List<NetworkStats> networkStats);
    }

    private enum eAction {
        stopAddApps
    }

    @Override
    protected void pluginInitialize() {
        // Runs before anything else here calls KnoxStandardSDK.
        KnoxStandardSDK.init(cordova);
        paramStore = new ParamStore(cordova.getActivity());
        // Replaced on every pluginInitialize; the static helpers below read whichever mode was
        // built last.
        lockedMode = new KnoxCustSdkProKioskMode(cordova, paramStore);
        new DevAdminReceiver(cordova, new ReceiverCallback() {
            @Override
            public void result(eRecvRes res, Object data) {
                onAdminResult(res);
            }
        });
        HardKeyReceiver.registerHardKeyReceiver(cordova.getActivity(), cordova);
        // Tried at once in case the device admin is already active; if it is not, onAdminResult
        // repeats it on ADMIN_ENABLED.
        enableHardKeyEvents();
        controlVolume = new ControlVolume(cordova, 0);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // An action name that is not a constant of eAction makes valueOf throw
        // IllegalArgumentException; execute never returns false.
        switch (eAction.valueOf(action)) {
            case stopAddApps:
                // The args are the packages allowed beside the fixed list; all other launchable apps are
                // disabled again.
                String[] allowedApps = new String[args.length()];
                for (int i = 0; i < args.length(); i++) {
                    allowedApps[i] = args.getString(i);
                }
                KnoxStandardSDK.disableAllUnallowedApplications(allowedApps);
                callbackContext.success();
                break;
        }
        return true;
    }

    @Override
    public void onResume(boolean multitasking) {
        HardKeyReceiver.setVisibility(true);
    }

    @Override
    public void onPause(boolean multitasking) {
        HardKeyReceiver.setVisibility(false);
    }

    @Override
    public void onDestroy() {
        HardKeyReceiver.unregisterHardKeyReceiver(cordova.getActivity());
        // controlVolume is still null if pluginInitialize threw before its last line.
        if (controlVolume != null) {
            cordova.getActivity().getContentResolver().unregisterContentObserver(controlVolume);
        }
    }

    /**
     * Knox sends the hard-key and focus intents that HardKeyReceiver handles only when asked to; both
     * settings need the device admin, so they are made again once the admin is enabled.
     */
    private void enableHardKeyEvents() {
        KnoxStandardSDK.setHardKeyIntentState(true);
        KnoxStandardSDK.initFocusMonitoringList();
    }

    private void onAdminResult(eRecvRes res) {
        Log.d(TAG, "device admin: " + res);
        if (res == eRecvRes.ADMIN_ENABLED) {
            enableHardKeyEvents();
        }
    }

    /** The Knox API level of the device's Knox SDK, or -1 without Knox. */
    public static int getKnoxCustomSdkVersion() {
        try {
            // NoClassDefFoundError is caught as well: without the Knox classes the first use of
            // EnterpriseDeviceManager fails with an Error, which catch (Exception) alone would not
            // take.
            return EnterpriseDeviceManager.getAPILevel();
        } catch (Exception | NoClassDefFoundError e) {
            Log.e(TAG, "getKnoxCustomSdkVersion() failed: " + e);
        }
        return -1;
    }

    /** True if ADB is enabled; false when it is off or cannot be read. */
    public static boolean getAdbSetting(CordovaInterface cordova) {
        boolean result = false;
        try {
            if (cordova != null && cordova.getActivity() != null) {
                // Settings.Global exists from API 17 on; before it, ADB_ENABLED is read from
                // Settings.Secure. getInt without a default throws SettingNotFoundException when
                // the setting is absent, which is caught and gives false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    result = Settings.Global.getInt(cordova.getActivity().getContentResolver(), Settings.Global.ADB_ENABLED) == 1;
                } else {
                    result = Settings.Secure.getInt(cordova.getActivity().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getAdbSetting() failed: " + ex);
        }
        return result;
    }

    /** True while the locked (ProKiosk) mode is on. */
    public static boolean isInLockedState() {
        // Also false before pluginInitialize has built the mode.
        return lockedMode != null && lockedMode.getLockedMode();
    }

    /** Allows settings changes and enables every settings item of the locked mode. */
    public static boolean enableAllSettings() {
        // Runs even when lockedMode is null; the result is then false although editing was
        // allowed.
        KnoxStandardSDK.setAllowEditSettings(true);
        return lockedMode != null && lockedMode.setSettingEnabledItems(7);
    }
}
