package at.nortatix.bluetoothDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;

public class fmsHubMsc extends smartHubX {
    public fmsHubMsc(CordovaInterface pcordova, CallbackContext pcallbackContext, String devMacAdress,
                     int trialCounterMax, String pin, int pinLength, boolean mockServer) {
        super(pcordova, pcallbackContext, devMacAdress, trialCounterMax, pin, pinLength, mockServer, null);
        // Both types are assigned after the base constructor has run, so they replace whatever the
        // base class set.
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
        return checkHubMscDigGrundAufzVersion(version);
    }

    public static boolean checkHubMscDigGrundAufzVersion(String version) {
        int[] myVer = parseVersionString(version);
        int[] minVer = new int[]{1,5,37,1};

        boolean isOk = checkMinVerRequ(myVer, minVer);

        return isOk;
    }
}
