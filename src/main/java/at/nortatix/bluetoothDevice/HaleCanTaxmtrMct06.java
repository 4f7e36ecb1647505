/*
 * Adapts the CAN taxameter base to the Mct06 model. The base always receives false as its flag.
 * Initialisation adds a control-counter read, pause actions are refused with a failure result, and
 * the reset sequence gets two extra queued actions. Unlike MM03 and MCT07, there is no configMode
 * branch and no license override.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class HaleCanTaxmtrMct06 extends HaleCanTaxameter {

    public HaleCanTaxmtrMct06(Handler h, ISHXSendFunc sf, boolean showBoxTaxActions)
    {
        super(h, sf, false);
    }

    public HaleCanTaxmtrMct06(Handler h, ISHXSendFunc sf, Taxameter.eTaxState initialTaxState, boolean showBoxTaxActions) {
        super(h, sf, initialTaxState, false);
    }

    @Override
    protected String getTaxameterName() {
        return "Mct06";
    }

    /**
     * The control counter is read after the base initialisation in every mode, with a null
     * callback context.
     */
    @Override
    public void initTaxmeter() {
        super.initTaxmeter();

        getCtrlCounter(null);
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

    /**
     * Queues switch-on rate level 0xFF and an all-inclusive price of 0. Each action is created
     * with a null callback context.
     */
    @Override
    protected void addTaxmtrResetFunctions() {
        // Einschalttarifstufe zurücksetzen (0xFF)
        addFirstActionInQueue(new TaxmtrActions.TaxActSetSwitchOnRateLevel(
                new HaleCanTaxameter.ExecSetSwitchOnRateLevel(), null, 0xFF));
        // All-Inclusive Preis löschen
        addFirstActionInQueue(new TaxmtrActions.TaxActSetAllInclusivePrice(
                new HaleCanTaxameter.ExecSetAllInclusive(), null, 0));
    }

    @Override
    protected boolean getSetAddFeeInOccupiedState() { return true; }

}
