/*
 * Lets the web layer change the media (music) stream volume and later put back the level it
 * replaced. execute maps the action string to an enum constant and dispatches. CHANGE_VOLUME saves
 * the current music level in defaultVolume before applying the requested one, and RESET_VOLUME
 * writes that saved level back, so a reset only undoes the most recent change.
 */
package at.norvatix.io;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class InputOutputPlugin extends CordovaPlugin {

    private static final String TAG = InputOutputPlugin.class.getClass().getSimpleName();
    /**
     * Music level saved by the latest changeAudioVolume. It is 0 until a change happens, so a
     * reset before any change sets the music volume to 0.
     */
    private int defaultVolume;

    public enum eAction {
        CHANGE_VOLUME,
        RESET_VOLUME
    };

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        boolean success = false;
        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, and
        // that exception leaves execute.
        eAction anAction = eAction.valueOf(action);

        switch (anAction) {
            case CHANGE_VOLUME:
                Log.d(TAG, "Change volume");

                // getInt throws JSONException when the first argument is missing or not numeric.
                // The value goes to setStreamVolume unchecked.
                changeAudioVolume(args.getInt(0), callbackContext);
                success = true;
                break;
            case RESET_VOLUME:
                Log.d(TAG, "Reset volume");
                resetAudioVolume(callbackContext);
                success = true;
                break;
            default:
                success = false;
                Log.e(TAG, "unknown action");
                callbackContext.error("unknown action");
                break;
        }

        return success;
    }

    void changeAudioVolume (int volume, final CallbackContext callbackContext) {
        AudioManager audio = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Captured before overwriting. With two changes in a row, e.g. 7 then 3 then 10, the
        // second change saves 3, so a reset returns to 3 rather than 7.
        defaultVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Flags 0 omits FLAG_SHOW_UI, so no system volume panel appears.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume,0);

        callbackContext.success();
    }

    void resetAudioVolume (final CallbackContext callbackContext) {
        AudioManager audio = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume,0);
        callbackContext.success();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }
}
