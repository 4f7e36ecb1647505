/*
 * Runs a hardware test on one device at a time and streams the device's progress text back to a
 * Cordova callback. A start call stops any previous device, stores the callback, clears the text
 * buffer and passes this object to the device as its message sink. The device then calls
 * showMessage, and each call sends an OK result with keepCallback set, so the JavaScript side
 * keeps receiving updates until the test ends.
 */
package at.nortatix.bluetoothDevice;

import android.content.Context;
import android.util.Log;

import at.norvatix.utils.ToastManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class HardwareKonfigTest implements IHwKonfigTestInfo {

    private static final String TAG = "HardwareKonfigTest";

    private Context context;
    private CallbackContext callbackContext;
    private IHwKonfigTestDevice device;
    /**
     * Holds every line appended by showMessage(String) since the last start. Each result carries
     * the whole buffer, not just the newest line.
     */
    private String text = "";

    public HardwareKonfigTest(Context c)
    {
        context = c;
    }

    // ***********************************************************************************************
    // *** public Funktionen für die Ausgabe des Ergebnis des Hardwaretestes
    // ***********************************************************************************************
    /**
     * Startet den Hardwaretest des angegebenen Geräts
     * @param callbackContext JS callback functions
     * @param hwKonfigTestDevice   zu testendes Gerät
     */
    public void startHardwareTest(CallbackContext callbackContext, IHwKonfigTestDevice hwKonfigTestDevice) {
        // The previous device is told to stop before its reference is overwritten.
        if (device != null) device.stopHwTest(null);

        this.callbackContext = callbackContext;
        device = hwKonfigTestDevice;

        text = "";
        if (device != null) {
            device.startHwTest(this, 0, 0);
        } else {
            // With a null device, no test starts. The callback and the empty buffer have already
            // been stored at this point.
            ToastManager.showToasty(context, "DEVICE NOT CONFIGURED!", ToastManager.ToastyType.ERROR, 5000);
        }
    }

    public void startHardwareTest(CallbackContext callbackContext, IHwKonfigTestDevice hwKonfigTestDevice, int hwTestParam1, int hwTestParam2) {
        if (device != null) device.stopHwTest(null);

        this.callbackContext = callbackContext;
        device = hwKonfigTestDevice;

        text = "";
        if (device != null) {
            device.startHwTest(this, hwTestParam1, hwTestParam2);
        } else {
            ToastManager.showToasty(context, "DEVICE NOT CONFIGURED!", ToastManager.ToastyType.ERROR, 5000);
        }
    }

    /**
     * Beendet den Hardwaretest
     * @param hwKonfigTestDevice   getestetes Gerät
     */
    public void stopHardwareTest(IHwKonfigTestDevice hwKonfigTestDevice) {
        // Stops the device passed in, which need not be the stored one, and then clears the stored
        // reference.
        hwKonfigTestDevice.stopHwTest(null);
        device = null;
    }

    @Override
    public void showMessage(String message) {
        // Before any device calls this, a start call must have set callbackContext. Example: the
        // messages "A" then "B" send "A\n" and then "A\nB\n".
        text += message + "\n";
        PluginResult result = new PluginResult(PluginResult.Status.OK, text);
        result.setKeepCallback(true);       // Callback für weitere Meldungen offen halten
        callbackContext.sendPluginResult(result);
        Log.d(TAG, text+"\n\n\n");

    }

    // Auf 'true' kommt der Text als neue Zeile hinzu, auf false ersetzt der jeweilige Text den alten
    @Override
    public void showMessage(String message, boolean b) {
        // When b is false, only message is sent and text stays unchanged, so the next appended
        // line resends the buffer without it. For example, "A", then ("X", false), then "B" send
        // "A\n", "X", "A\nB\n".
        if (b)
            showMessage(message);
        else {
            PluginResult result = new PluginResult(PluginResult.Status.OK, message);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }

    }
}
