/*
 * Cordova plugin that caches device management details from the HeadwindMDM library and exposes
 * them through static getters. initialize stores the instance and obtains the library. onResume
 * connects if there is no connection yet. The connect and config-change callbacks, or a resume
 * while already connected, refresh the cached fields through loadSettings. The static getters
 * return false or null until a plugin instance exists.
 */
package at.nortatix.headwindmdm;

import com.hmdm.HeadwindMDM;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class HeadwindMDMPlugin extends CordovaPlugin implements HeadwindMDM.EventHandler  {
    private static final String TAG = "headwind";

    /**
     * Set in initialize so the static getters can reach the live plugin; it is null before that.
     */
    private static HeadwindMDMPlugin instance;

    private HeadwindMDM headwindMDM;
    private boolean isManaged;
    private String imei;
    private int version;
    private String deviceid;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        instance = this;
        headwindMDM = HeadwindMDM.getInstance();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if (!headwindMDM.isConnected()) {
            headwindMDM.setApiKey("YOUR_API_KEY");
            // Passing this as the event handler means onHeadwindMDMConnected loads the settings
            // once the connection is made.
            headwindMDM.connect(cordova.getContext(), this);
        }
        else {
            loadSettings();
        }
    }

    @Override
    public void onDestroy() {
        headwindMDM.disconnect(cordova.getContext());
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only this action is dispatched.
        if (action.equals("initStatusCallback")) {
            initStatusCallback(callbackContext);
        }
        return true;
    }

    @Override
    public void onHeadwindMDMConnected() {
        loadSettings();
    }

    @Override
    public void onHeadwindMDMDisconnected() {
    }

    @Override
    public void onHeadwindMDMConfigChanged() {
        loadSettings();
    }

    /**
     * Copies the current values from the library into fields so the static getters can read them
     * without calling the library.
     */
    private void loadSettings() {
        isManaged = headwindMDM.isManaged();
        imei = headwindMDM.getImei();
        version = headwindMDM.getVersion();
        deviceid = headwindMDM.getDeviceId();
    }

    private static HeadwindMDMPlugin getInstance() {
        return instance;
    }

    public static boolean isManaged() {
        // Before initialize has run, this returns false instead of failing on a null instance.
        return getInstance() != null ? getInstance().isManaged : false;
    }

    public static String getImei() {
        return getInstance() != null ? getInstance().imei : null;
    }

    public static String getImsi() {
        return null;
    }

    public static String getSimSerial() {
        return null;
    }

    public static String getSimTelephoneNbr() {
        return null;
    }

    private void initStatusCallback(CallbackContext callbackContext) {
    }
}
