/*
 * Adapts the MAC-known hub driver, which reconnects straight to a stored address, to the HubMSc.
 * It uses the same type values, timeouts and firmware minimum as fmsHubMsc, but it inherits the
 * reconnect handling of smartHubX_MAC_Known.
 */
package at.nortatix.bluetoothDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;

public class fmsHubMsc_MAC_Known extends smartHubX_MAC_Known {
    public fmsHubMsc_MAC_Known(CordovaInterface pcordova, CallbackContext pcallbackContext, String devMacAdress,
                     int trialCounterMax, String pin, int pinLength, boolean mockServer) {
        super(pcordova, pcallbackContext, devMacAdress, trialCounterMax, pin, pinLength, mockServer, null);
        hubType = smartHubX.eHubType.HubMSc;
        devType = BluetoothDevicePlugin.eDevType.FMS_HUB_MSC;
    }

    @Override
    protected int getFileTransAnswTmo() {
        return 20000;
    }

    @Override
    protected int getPrtTxtTransLayerTmo(int length){
        return 5000;
    }

    @Override
    protected int getTransIfaceOpenTmo() {
        return 10000;
    }

    @Override
    protected boolean checkDigGrundAufzVersion(String version) {
        // Delegates to the static check so both HubMSc variants require the same minimum firmware
        // version.
        return fmsHubMsc.checkHubMscDigGrundAufzVersion(version);
    }
}
