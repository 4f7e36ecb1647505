/*
 * Cordova plugin that shows a signature dialog for the "new" action and closes it for "close". The
 * dialog fragment gets the JavaScript callback context so it can report its own result. An unknown
 * action, or "close" with no dialog shown, sends an error callback and returns false.
 */
package nl.galmelio.plugin;

import android.app.FragmentManager;

import nl.galmelio.app.SignatureDialogFragment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SignaturePlugin extends CordovaPlugin {
    private SignatureDialogFragment frag;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("new")) {
            // Parse arguments
            String negativeButtonLabel = (args.length() >= 4) ? args.getString(3) : "Cancel";
            String positiveButtonLabel = (args.length() >= 3) ? args.getString(2) : "";
            String title = (args.length() >= 2) ? args.getString(1) : null;
            String hint = (args.length() >= 1) ? args.getString(0) : "Please sign below";

            FragmentManager fragmentManager = this.cordova.getActivity().getFragmentManager();
            // Each "new" overwrites this field, so "close" can reach only the most recent dialog.
            frag = new SignatureDialogFragment();
            frag.setParams(hint, title, positiveButtonLabel, negativeButtonLabel, callbackContext);
            // Back presses and outside touches cannot dismiss the dialog, so it ends only through
            // its own buttons or closeDialog.
            frag.setCancelable(false);
            frag.show(fragmentManager, "dialog");

            return true;
        } else if(action.equals("close")) {
            // Before any "new", frag is null and execution falls through to the "Unknown action:
            // close" error.
            if(frag != null) {
                frag.closeDialog();
                return true;
            }
        }

        callbackContext.error("Unknown action: " + action);
        return false;
    }
}
