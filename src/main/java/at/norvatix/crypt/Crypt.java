/*
 * Cordova plugin entry point that maps an action name sent from JavaScript onto an AES encrypt or
 * decrypt call in CryptAES and reports the outcome through the call's CallbackContext. execute
 * reads two string arguments and hands them to encrypt or decrypt, which return the CryptAES
 * result as success or a bare error code on a security failure.
 */
package at.norvatix.crypt;

import android.util.Log;

import java.security.GeneralSecurityException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Crypt extends CordovaPlugin {

    private final static String TAG = Crypt.class.getSimpleName();

    /**
     * Constant names are matched exactly, case included, against the action string by valueOf in
     * execute.
     */
    public enum eAction {
        ENCRYPT_AES,
        DECRYPT_AES
    }

    @Override
    public boolean execute(String serviceAction, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean actionExecuted = false;

        eAction action = eAction.valueOf(serviceAction);
        switch (action) {
            case ENCRYPT_AES:
                Log.d(TAG, "Encrypt AES: ");
                // Argument 0 is passed on as salt and argument 1 as workingkey; if either is
                // absent, getString throws JSONException out of execute.
                encrypt(args.getString(0), args.getString(1), callbackContext);
                actionExecuted = true;
                break;
            case DECRYPT_AES:
                Log.d(TAG, "Decrypt AES: ");
                decrypt(args.getString(0), args.getString(1), callbackContext);
                actionExecuted = true;
                break;
            default:
                Log.e(TAG, "unknown action");
                callbackContext.error("unknown action");
                break;
        }
        // True tells Cordova the action was handled, and the actual result reaches JavaScript only
        // through callbackContext.
        return actionExecuted;
    }

    /**
     * Hands CryptAES.encrypt the key first and the salt second, the reverse of this method's
     * parameter order. A GeneralSecurityException is reported to JavaScript as the numeric error 0
     * with no message.
     */
    void encrypt(String salt, String workingkey, CallbackContext callbackContext) throws JSONException {
        try {
            callbackContext.success(CryptAES.encrypt(workingkey, salt));
        } catch (GeneralSecurityException e) {
            callbackContext.error(0);
        }
    }

    /**
     * Mirrors encrypt with the same swapped argument order and the same error 0 on a
     * GeneralSecurityException.
     */
    void decrypt(String salt, String workingkey, CallbackContext callbackContext) throws JSONException {
        try {
            callbackContext.success(CryptAES.decrypt(workingkey, salt));
        } catch (GeneralSecurityException e) {
            callbackContext.error(0);
        }
    }

    // Override Functions taken from CordovaPlugin.java
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }
}
