/*
 * Adapts the shared CAN taxameter base to the MCT07 model. Constructors pass their arguments
 * through unchanged. Initialisation adds one startup read, which depends on the inherited
 * configMode flag. Pause actions are refused, the reset sequence gets two extra queued actions,
 * and license requests use the model code "MCT-07" with the serial from bundleSpec. The display
 * name "MCT07" and the license code "MCT-07" are different strings.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class HaleCanTaxmtrMct07 extends HaleCanTaxameter {

    public HaleCanTaxmtrMct07(Handler h, ISHXSendFunc sf, boolean showBoxTaxActions)
    {
        super(h, sf, showBoxTaxActions);
    }

    public HaleCanTaxmtrMct07(Handler h, ISHXSendFunc sf, Taxameter.eTaxState initialTaxState, boolean showBoxTaxActions) {
        super(h, sf, initialTaxState, showBoxTaxActions);
    }

    @Override
    protected String getTaxameterName() {
        return "MCT07";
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
     * runtime class name, here "HaleCanTaxmtrMct07".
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
     * Returns true only when bundleSpec exists and contains "SERIAL". Only in that case is
     * getTaxameterLicense called, with "MCT-07", that serial and setLicenseInTaxameterCallback.
     * With a null bundle or no serial, it returns false and nothing is requested.
     */
    @Override
    protected boolean setTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "MCT-07", bundleSpec.getString("SERIAL"), setLicenseInTaxameterCallback);
            }
        return bRetVal;
    }

    /**
     * Uses the same checks and return value as setTaxameterLicense, but the license result is
     * passed to showLicenseDetailsCallback.
     */
    @Override
    protected boolean showTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "MCT-07", bundleSpec.getString("SERIAL"), showLicenseDetailsCallback);
            }
        return bRetVal;
    }
}
