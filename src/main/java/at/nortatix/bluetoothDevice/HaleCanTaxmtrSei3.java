/*
 * Adapts the shared CAN taxameter base to the SEI3 model. Constructors pass their arguments
 * through unchanged. Initialisation adds one startup read, chosen by the inherited configMode
 * flag. Pause actions are refused, the reset sequence gets two extra queued actions, and license
 * requests use the model code "SEI-03" with the serial from bundleSpec. The display name "SEI3"
 * and the license code "SEI-03" are separate strings.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class HaleCanTaxmtrSei3 extends HaleCanTaxameter {

    public HaleCanTaxmtrSei3(Handler h, ISHXSendFunc sf, boolean showBoxTaxActions)
    {
        super(h, sf, showBoxTaxActions);
    }

    public HaleCanTaxmtrSei3(Handler h, ISHXSendFunc sf, Taxameter.eTaxState initialTaxState, boolean showBoxTaxActions) {
        super(h, sf, initialTaxState, showBoxTaxActions);
    }

    @Override
    protected String getTaxameterName() {
        return "SEI3";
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
     * Nothing reaches the device. Failure is reported at once, with a message naming the runtime
     * class, here "HaleCanTaxmtrSei3".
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
     * Returns true only if bundleSpec is present and holds "SERIAL". Only then is
     * getTaxameterLicense started, with "SEI-03", that serial and setLicenseInTaxameterCallback.
     * Otherwise it returns false without a request.
     */
    @Override
    protected boolean setTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "SEI-03", bundleSpec.getString("SERIAL"), setLicenseInTaxameterCallback);
            }
        return bRetVal;
    }

    /**
     * Uses the same checks and return value as setTaxameterLicense. The license result is routed
     * to showLicenseDetailsCallback.
     */
    @Override
    protected boolean showTaxameterLicense(CallbackContext callbackContext, String argumentsAsJson) {
        boolean bRetVal = false;
        if (bundleSpec != null)
            if (bundleSpec.containsKey("SERIAL")) {
                bRetVal = true;
                getTaxameterLicense(callbackContext, argumentsAsJson, "SEI-03", bundleSpec.getString("SERIAL"), showLicenseDetailsCallback);
            }
        return bRetVal;
    }
}
