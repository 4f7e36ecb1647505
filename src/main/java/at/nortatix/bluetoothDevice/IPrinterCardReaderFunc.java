package at.nortatix.bluetoothDevice;

import org.apache.cordova.CallbackContext;

/**
 * Declares the calls a combined printer and card reader offers: connection state, logo upload as
 * Base64 with a logo number, magnetic card reading, charge check, status request and printing.
 * Every method except openPrinterCardReaderInterface takes a Cordova callback context; that one
 * selects the interface by an integer type.
 */
public interface IPrinterCardReaderFunc {
    void getConnectionState(CallbackContext callbackContext);
    void setLogo(CallbackContext callbackContext, String logoCodeAsBase64, int logoNumber);

    void startMagCardReadFunc(CallbackContext callbackContext);
    void stopMagCardReadFunc(CallbackContext callbackContext);

    void openPrinterCardReaderInterface(int selectedInterfaceType);

    void checkAccuCharge(CallbackContext callbackContext);

    void initCardReaderCallback(CallbackContext callbackContext);

    void printerStatusRequest(CallbackContext callbackContext);
    void printText(CallbackContext callbackContext, boolean keepBackend, String firstText, String secondText, String printText);
}
