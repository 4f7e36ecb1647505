/*
 * Adapts the shared CAN taxameter base to the SPT03-R model. Constructors pass their arguments
 * through unchanged. Initialisation adds one startup read, chosen by the inherited configMode
 * flag. Pause actions are refused, the reset sequence gets two extra queued actions, and license
 * requests use the model code "SPT-03R" with the serial from bundleSpec. The display name "SPT03-R
 * CAN" and the license code "SPT-03R" are distinct strings.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class HaleCanTaxmtrSpt03R extends HaleCanTaxameter {

    public HaleCanTaxmtrSpt03R(Handler h, ISHXSendFunc sf, boolean showBoxTaxActions)
    {
        super(h, sf, showBoxTaxActions);
    }

    public HaleCanTaxmtrSpt03R(Handler h, ISHXSendFunc sf, Taxameter.eTaxState initialTaxState, boolean showBoxTaxActions) {
        super(h, sf, initialTaxState, showBoxTaxActions);
    }

    @Override
    protected String getTaxameterName() {
        return "SPT03-R CAN";
    }

    /**
     * The base initialisation runs first. Then, in configuration mode, the license is requested;
     * otherwise the control counter is read. Both calls pass a null callback context.
     */
    @Override
    public void initTaxmeter() {
        super.initTaxmeter();

        if (configMode) getLicense(null); else getCtrlCounter(null);
    }

    /**
     * No command is sent. Failure is reported immediately, and the message is built from the
     * runtime class name, here "HaleCanTaxmtrSpt03R".
     */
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

    /**
     * Returns true only when bundleSpec exists and contains "SERIAL". Only then is
     * getTaxameterLicense called, with "SPT-03R", that serial and setLicenseInTaxameterCallback. A
     * null bundle or a missing serial gives false and no request.
     */
    @Override
    protected boolean setTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "SPT-03R", bundleSpec.getString("SERIAL"), setLicenseInTaxameterCallback);
            }
        return bRetVal;
    }

    /**
     * Uses the same checks and return value as setTaxameterLicense, but the license result goes to
     * showLicenseDetailsCallback.
     */
    @Override
    protected boolean showTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "SPT-03R", bundleSpec.getString("SERIAL"), showLicenseDetailsCallback);
            }
        return bRetVal;
    }

}
