/*
 * Adapts the shared CAN taxameter base to the MM03 model. Constructors pass their arguments
 * through unchanged. Initialisation adds one startup read, which depends on the inherited
 * configMode flag. Pause actions are refused, the reset sequence gets two extra queued actions,
 * and license requests are started with the model code "MM-03" and the serial held in bundleSpec.
 * The display name "MM03" and the license model code "MM-03" are separate strings and differ.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class HaleCanTaxmtrMM03 extends HaleCanTaxameter {

    public HaleCanTaxmtrMM03(Handler h, ISHXSendFunc sf, boolean showBoxTaxActions)
    {
        super(h, sf, showBoxTaxActions);
    }

    public HaleCanTaxmtrMM03(Handler h, ISHXSendFunc sf, Taxameter.eTaxState initialTaxState, boolean showBoxTaxActions) {
        super(h, sf, initialTaxState, showBoxTaxActions);
    }

    @Override
    protected String getTaxameterName() {
        return "MM03";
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
     * Nothing is sent to the device. Failure is reported at once through taxmActionResult, and the
     * message names the runtime class, so here it ends with "HaleCanTaxmtrMM03".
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
     * getTaxameterLicense started, with "MM-03", that serial and setLicenseInTaxameterCallback.
     * With no bundle or no serial, it returns false and starts no request.
     */
    @Override
    protected boolean setTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "MM-03", bundleSpec.getString("SERIAL"), setLicenseInTaxameterCallback);
            }
        return bRetVal;
    }

    /**
     * Uses the same checks and return value as setTaxameterLicense. The license result goes to
     * showLicenseDetailsCallback instead.
     */
    @Override
    protected boolean showTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "MM-03", bundleSpec.getString("SERIAL"), showLicenseDetailsCallback);
            }
        return bRetVal;
    }
}
