/*
 * Adapts the Hale CAN taxameter base to a CIA447 device that supports only a small part of the
 * base operations. Initialisation requests the taxameter state and the control counter. Shift,
 * pause, rebate, fee, tip, price, currency, date, address and order requests are not sent to the
 * device. Each of them reports failure through taxmActionResult, with the matching action class
 * and a text naming the taxameter class.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

public class Cia447Taxameter extends HaleCanTaxameter {

    
    public Cia447Taxameter(Handler pCbHndlr, ISHXSendFunc pShxSend)  { super(pCbHndlr, pShxSend, false); }
    public Cia447Taxameter(Handler pCbHndlr, ISHXSendFunc pShxSend, eTaxState pSwitchOnTaxstate)  { super(pCbHndlr, pShxSend, pSwitchOnTaxstate, false); }


    /**
     * The counter is requested with a null callback, so its reply is not tied to any caller's
     * callback at start-up.
     */
    public void initTaxmeter() {
	stateRequest();
	getCtrlCounter(null);
    }

    /**
     * Delegates unchanged; it keeps the base behaviour for this device, unlike the rejecting
     * overrides below.
     */
    public void getCtrlCounter(CallbackContext pCb) {
	super.getCtrlCounter(pCb);
    }

    /**
     * Pattern for all rejecting methods here: the parameters are ignored and getSimpleName() gives
     * the runtime class, so a subclass would report its own name in the text.
     */
    public void startShift(CallbackContext pCb, int pShiftId, String pDriverId) {
        String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxmtrActShiftStart.class, false, String.format("StartShift NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    public void stopShift(CallbackContext pCb) {
	String taxmtr = getClass().getSimpleName();
        taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActShiftEnd.class, false, String.format("StopShift NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    public void setRebate(CallbackContext pCb, int pRebate) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetRebate.class, false, String.format("SetRebate NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    public void setAddFee(CallbackContext pCb, int pAddFee) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetAddFee.class, false, String.format("SetAddFee NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    public void setTip(CallbackContext pCb, int pTip) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetTip.class, false, String.format("SetTip NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    /**
     * The requested rate level is discarded; callers get a false result with an "SetETS" text
     * rather than a device error.
     */
    public void setSwitchOnRateLevel(CallbackContext pCb, int pSwitchOnRateLevel) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetSwitchOnRateLevel.class, false, String.format("SetETS NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }
	
    public void startPause(CallbackContext pCb) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActStartPause.class, false, String.format("StartPause NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    public void stopPause(CallbackContext pCb) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActStopPause.class, false, String.format("StopPause NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }
    
    /**
     * Reported under the all-inclusive price action class, so a caller waiting on that action is
     * answered immediately.
     */
    public void setAllInclusivePrice(CallbackContext pCb, int pAllInclusivePrice) { 
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetAllInclusivePrice.class, false, String.format("SetAllInclusivePrice NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    public void setCurrConvFact(CallbackContext pCb, int pCurrConvFact) {
        String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetCurrConvFact.class, false, String.format("SetCurrConvFact NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

	/**
	 * Date and time are not pushed to this device; the failure is reported at once rather than
	 * after a device round trip.
	 */
	@Override
    public void setDateTime(CallbackContext pCb) {
        String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetDateTime.class, false, String.format("SetDateTime NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }
    
    /**
     * Street and city are dropped unsent, for both entry and exit addresses.
     */
    @Override
    public void setEntryAddress(CallbackContext pCb, String pStreet, String pCity) {
        String taxmtr = getClass().getSimpleName();
        taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetEntryAddress.class, false, String.format("SetEntryAddress NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    @Override
    public void setExitAddress(CallbackContext pCb, String pStreet, String pCity) {
        String taxmtr = getClass().getSimpleName();
        taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetExitAddress.class, false, String.format("setExitAddress NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    /**
     * The failure is reported under the order-trip-flag action class, so a caller waiting on that
     * action receives this result.
     */
    @Override
    public void setOrderModus(CallbackContext pCb, int pOrderModus) {
        String taxmtr = getClass().getSimpleName();
        taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetOrderTripFlag.class, false, String.format("setOrderModus NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    /**
     * This name identifies the device type to the base class.
     */
    protected String getTaxameterName() { return "CIA447"; }
}
