package at.nortatix.bluetoothDevice;

import android.content.Context;

import org.apache.cordova.CallbackContext;

/**
 * SPP printer link for a printer whose MAC address is known (battery powered printers).
 * Compile level (issue 8): constructor and the saved print job; the link behaviour of this
 * variant comes with the printer issue.
 */
public class SppPrtIfBattPwr extends SppPrtInterface {

    public SppPrtIfBattPwr(Context ctx, CallbackContext connectStatusCallbackContext,
            String btDeviceName, int pairingPin, String macAddr, SerialPrinter.ePrtType prtType, int version) {
        super(ctx, connectStatusCallbackContext, btDeviceName, pairingPin, macAddr, prtType, version);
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
