/*
 * Sets up the generic hub driver for the SmartHubX2 model. It keeps all base behaviour except the
 * device and hub type and a factory-reset timeout of 30000 ms.
 */
package at.nortatix.bluetoothDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;

public class smartHubX2 extends smartHubX {
    public smartHubX2(CordovaInterface pcordova, CallbackContext pcallbackContext, String devMacAdress,
                     int trialCounterMax, String pin, int pinLength, boolean doConnect, String sCardReaderDevName) {
        super(pcordova, pcallbackContext, devMacAdress, trialCounterMax, pin, pinLength, doConnect, sCardReaderDevName);
        devType = BluetoothDevicePlugin.eDevType.SMARTHUBX2;
        hubType = smartHubX.eHubType.SmartHubX2;
    }

    @Override
    protected int getFactoryResetTimeout() { return 30000;}
}
