package at.nortatix.bluetoothDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import org.apache.cordova.CallbackContext;

/**
 * SPP printer link for a printer whose MAC address is known (battery powered printers, which
 * switch themselves off and drop the link). Like smartHubX_MAC_Known it goes to the device by its
 * MAC address: the adapter switched on and the reconnect timer 19 connect (or pair) at once, also
 * when the link is up, so that BtPrtDPT200 can restart a printer that does not answer; a search or
 * connect that failed is retried after 5 s. A print job that comes while the printer is away is
 * kept as SavedPrtJob and printed after the reconnect (see SppPrtInterface).
 */
public class SppPrtIfBattPwr extends SppPrtInterface {

    public SppPrtIfBattPwr(Context ctx, CallbackContext connectStatusCallbackContext,
            String btDeviceName, int pairingPin, String macAddr, SerialPrinter.ePrtType prtType, int version) {
        super(ctx, connectStatusCallbackContext, btDeviceName, pairingPin, macAddr, prtType, version);
    }

    @Override
    public void handleMessageCallback(Message msg) {

        Log.v("BTPlugin", "SppPrtIfBattPwr.handleMessageCallback(): Msg = " + msg.what);
        switch (msg.what) {
            // adapter switched on / reconnect request / restart timer elapsed
            case MSG_BTADP_STATE_CH_ON:
            case MSG_BTDEV_RECONNECT: {
                Log.d("BTPlugin", "SppPrtIfBattPwr: Msg = MSG_BTADP_STATE_CH_ON/MSG_BTDEV_RECONNECT");
                stopTimer(MSG_BTDEV_RECONNECT);
                // With no valid MAC nothing happens and no retry is scheduled. This class cannot
                // find a printer by name on these messages.
                if (BluetoothAdapter.checkBluetoothAddress(devMacAdress)) {
                    try {
                        BluetoothDevice device = mAdapter.getRemoteDevice(devMacAdress);
                        // The base back-off is reset because this class retries at a fixed 5 s.
                        conFailedSummand = 0;

                        // This also runs while connected; connect() closes the present link first
                        // and so restarts the printer link.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            connect(device);
                        }
                        else {
                            pairDevice(device);
                        }
                    } catch (IllegalArgumentException ex) {
                        Log.e("BTPlugin", "mAdapter.getRemoteDevice(devMacAdress) failed!");
                    }
                }
            }
            break;

            // no device found / search ended / connecting failed
            case MSG_NO_BT_DEVICE_FOUND:
            case MSG_SEARCH_FINISHED:
            case MSG_CONNECT_FAILED: {
                Log.d("BTPlugin", "SppPrtIfBattPwr: Msg = MSG_NO_BT_DEVICE_FOUND");

                // retry
                startTimer(MSG_BTDEV_RECONNECT, 5000);
            }
            break;

            case MSG_BTADP_STATE_CH_OFF: {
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

    /** A print job kept while the printer is not connected. */
    public static class SavedPrtJob {
        final CallbackContext cbc;
        final boolean logo;
        final String txt;
        final String qrcWc;
        final String qrcCnt;

        public SavedPrtJob(CallbackContext cbc, boolean logo, String txt, String qrcWc, String qrcCnt) {
            this.cbc = cbc;
            this.logo = logo;
            this.txt = txt;
            this.qrcWc = qrcWc;
            this.qrcCnt = qrcCnt;
        }
    }
}
