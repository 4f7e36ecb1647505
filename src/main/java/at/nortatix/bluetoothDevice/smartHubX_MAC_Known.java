/*
 * Makes the generic hub driver reconnect to one known MAC address instead of searching for
 * devices. Adapter-on and reconnect messages look up that device, and then either connect to it or
 * pair with it. Search or connect failures schedule a reconnect message 5 s later, which runs the
 * same path again. The retries stop only when the adapter is switched off, and all other messages
 * go to smartHubX.
 */
package at.nortatix.bluetoothDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;

public class smartHubX_MAC_Known extends smartHubX {

    public smartHubX_MAC_Known(CordovaInterface pcordova, CallbackContext pcallbackContext, String devMacAdress,
                     int trialCounterMax, String pin, int pinLength, boolean doConnect, String sCardReaderDevName) {
        super(pcordova, pcallbackContext, devMacAdress, trialCounterMax, pin, pinLength, doConnect, sCardReaderDevName);
    }

    @Override
    public void handleMessageCallback(Message msg) {

        Log.v("BTPlugin", "smartHubX_MAC_Known.handleMessageCallback(): Msg = " + msg.what);
        switch (msg.what) {
            // adapter switched on / reconnect request / restart timer elapsed
            case MSG_BTADP_STATE_CH_ON:
            case MSG_BTDEV_RECONNECT: {
                Log.d("BTPlugin", "smartHubX_MAC_Known: Msg = MSG_BTADP_STATE_CH_ON/MSG_BTDEV_RECONNECT");
                // Cancels any pending retry so an adapter-on event and a timer retry cannot start
                // two attempts at once.
                stopTimer(MSG_BTDEV_RECONNECT);
                // With an invalid address nothing is tried and no retry is scheduled, so the loop
                // ends here.
                if (BluetoothAdapter.checkBluetoothAddress(devMacAdress)) {
                    try {
                        BluetoothDevice device = mAdapter.getRemoteDevice(devMacAdress);
                        conFailedSummand = 0;

                        // Devices that are already bonded are connected directly, while the others
                        // start pairing first.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            connect(device);
                        }
                        else {
                            pairDevice(device);
                        }
                    } catch (IllegalArgumentException ex) {
                        // Only logs the error, and no retry timer is started on this path.
                        Log.e("BTPlugin", "mAdapter.getRemoteDevice(devMacAdress) failed!");
                    }
                }
            }
            break;

            case MSG_NO_BT_DEVICE_FOUND:
            case MSG_SEARCH_FINISHED:
            case MSG_CONNECT_FAILED: {
                Log.d("BTPlugin", "smartHubX_MAC_Known: Msg = MSG_NO_BT_DEVICE_FOUND");

                // retry
                startTimer(MSG_BTDEV_RECONNECT, 5000);
            }
            break;

            case MSG_BTADP_STATE_CH_OFF: {
                // Stops the retry loop while the adapter is off. The base class still gets the
                // message for its own shutdown handling.
                stopTimer(MSG_BTDEV_RECONNECT);
                super.handleMessageCallback(msg);
            }
            break;

            default: {
                super.handleMessageCallback(msg);
            }
            break;
        }
    }
}
