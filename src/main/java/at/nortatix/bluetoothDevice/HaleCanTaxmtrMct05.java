/*
 * Adapts the CAN taxameter base to the Mct05+ model. Its constructors take no flag, so the base
 * always receives false. Initialisation adds nothing beyond the base. Switch-on rate level, start
 * pause and stop pause are answered with an immediate failure result, naming the runtime class,
 * instead of being sent to the device.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class HaleCanTaxmtrMct05 extends HaleCanTaxameter {

    public HaleCanTaxmtrMct05(Handler h, ISHXSendFunc sf)
    {
        super(h, sf, false);
    }

    public HaleCanTaxmtrMct05(Handler h, ISHXSendFunc sf, Taxameter.eTaxState initialTaxState) {
        super(h, sf, initialTaxState, false);
    }

    @Override
    protected String getTaxameterName() {
        return "Mct05+";
    }

    @Override
    public void initTaxmeter() {
        super.initTaxmeter();
    }

    /**
     * Fails at once with the action class TaxActSetSwitchOnRateLevel. The switchOnRateLevel
     * argument is not read.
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
