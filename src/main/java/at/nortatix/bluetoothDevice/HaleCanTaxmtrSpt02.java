/*
 * Adapts the CAN taxameter base to the Spt02 model. Its constructors take no flag, so the base
 * always receives false. Initialisation adds a control-counter read. Shift start, shift end,
 * switch-on rate level, start pause and stop pause are all answered with an immediate failure
 * result, whose message names the runtime class and the refused function.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class HaleCanTaxmtrSpt02 extends HaleCanTaxameter {

    public HaleCanTaxmtrSpt02(Handler h, ISHXSendFunc sf)
    {
        super(h, sf, false);
    }

    public HaleCanTaxmtrSpt02(Handler h, ISHXSendFunc sf, Taxameter.eTaxState initialTaxState) {
        super(h, sf, initialTaxState, false);
    }

    @Override
    protected String getTaxameterName() {
        return "Spt02";
    }

    /**
     * After the base initialisation, the control counter is read in every mode with a null
     * callback context. There is no configMode branch.
     */
    @Override
    public void initTaxmeter() {
        super.initTaxmeter();

        getCtrlCounter(null);
    }

    /**
     * Fails at once with the action class TaxmtrActShiftStart. Neither driverNr nor driverName is
     * read.
     */
    @Override
    public void startShift(CallbackContext callbackContext, int driverNr, String driverName) {
        String tmeterName = getClass().getSimpleName();
        taxmActionResult(callbackContext, TaxmtrActions.TaxmtrActShiftStart.class, false, "StartShift NOT SUPPORTED FOR TAXAMETER "+tmeterName);
    }

    @Override
    public void stopShift(CallbackContext callbackContext) {
        String tmeterName = getClass().getSimpleName();
        taxmActionResult(callbackContext, TaxmtrActions.TaxActShiftEnd.class, false, "StopShift NOT SUPPORTED FOR TAXAMETER "+tmeterName);
    }

    /**
     * Fails at once with the action class TaxActSetSwitchOnRateLevel. The requested level is not
     * read.
     */
    @Override
    public void setSwitchOnRateLevel(CallbackContext callbackContext, int switchOnRateLevel) {
        String tmeterName = getClass().getSimpleName();
        taxmActionResult(callbackContext, TaxmtrActions.TaxActSetSwitchOnRateLevel.class, false, "SetETS NOT SUPPORTED FOR TAXAMETER "+tmeterName);
    }

    @Override
    public void startPause(CallbackContext callbackContext) {
        String tmeterName = getClass().getSimpleName();
        taxmActionResult(callbackContext, TaxmtrActions.TaxActStartPause.class, false, "StartPause NOT SUPPORTED FOR TAXAMETER "+tmeterName);
    }

    @Override
    public void stopPause(CallbackContext callbackContext) {
        String tmeterName = getClass().getSimpleName();
        taxmActionResult(callbackContext, TaxmtrActions.TaxActStopPause.class, false, "StopPause NOT SUPPORTED FOR TAXAMETER "+tmeterName);
    }

    @Override
    protected boolean getSetAddFeeInOccupiedState() { return true; }

}
