package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.apache.cordova.CallbackContext;

/**
 * Taxmeter that holds back price and rate-level requests until the meter reaches a state where
 * they can be applied.
 */
public class DigitaxTaxmtr extends HaleCanTaxameter {

	private Integer etsTmp = null;
	private CallbackContext etsCbCtx;
	private CallbackContext allInclCbCtx;
	private int allInclPrice;

	public DigitaxTaxmtr(Handler workerHdlr, ISHXSendFunc sendData) {
		super(workerHdlr, sendData,false);
	}

	public DigitaxTaxmtr(Handler workerHdlr, ISHXSendFunc sendData, eTaxState state) {
		super(workerHdlr, sendData, state,false);
	}
	
	@Override
	public void initTaxmeter() {
		super.initTaxmeter();
		
		//Initiate transfer of time/date to the taxmeter
        setDateTime(null);
	}
	
	@Override
    protected eShiftAction getNextShiftStartAction() {
    	eShiftAction next = eShiftAction.DO_NOTHING;

        Log.d("TAXAMETER","getNextShiftStartAction(): State: "+this.taxmtrState.toString()+" DriverID-Taxmeter =  "+this.driverIdTaxmtr+" DriverID-Server = "+this.driverIdServer);

        // Only a mismatch between two known IDs restarts the shift; a negative taxmeter ID does
        // nothing.
        if((this.driverIdServer > 0 ) &&
        		(this.driverIdTaxmtr > 0 )){
        	//Driver known on server and logged in on the taxmeter
        	if(this.driverIdServer != this.driverIdTaxmtr){
        		//Driver on server doesn't match with the driver on the device
        		next=eShiftAction.RESTART_SHIFT;
        	}else{
        		//everything normal
        		next=eShiftAction.DO_NOTHING;	
        	}
        }else if(this.driverIdTaxmtr == 0){
        	//No driver logged in on the taxmeter
        	next=eShiftAction.START_SHIFT;
        }else{
        	next=eShiftAction.DO_NOTHING;	
        }

        return next;
    }
    
    @Override
    protected eShiftAction getNextShiftStopAction() {
    	eShiftAction next = eShiftAction.DO_NOTHING;

        Log.d("TAXAMETER","getNextShiftStopAction(): State: "+this.taxmtrState.toString()+" DriverID-Taxmeter =  "+this.driverIdTaxmtr+" DriverID-Server = "+this.driverIdServer);

        // Any nonzero taxmeter driver ID, negative ones included, means a shift is open and has to
        // be stopped.
        if(this.driverIdTaxmtr == 0){
        	next = eShiftAction.DO_NOTHING;	
        }else{
        	next = eShiftAction.STOP_SHIFT;
        }

        return next;
    }
	
    
     /*
     * For BEL taxis (or while the country is unknown) the price is set directly only
     * in OCCUPIED or PAY state, or when it is 0 in FREE state.
     * In any other case the request is saved and the price is set in the first
     * following OCCUPIED or PAY state
     * @see at.nortatix.bluetoothDevice.HaleCanTaxameter#setAllInclusivePrice(org.apache.cordova.CallbackContext, int)
     */
    @Override
    public void setAllInclusivePrice(CallbackContext callbackContext, int ntVal) {
    	Bundle specs = getSpecifications();
    	// A missing COUNTRY entry is handled the same as BEL.
    	if( !specs.containsKey("COUNTRY") || specs.getString("COUNTRY").contains("BEL") ) {
	    	//BEL taxis need price first, then send!
	    	if(taxmtrState==Taxameter.eTaxState.OCCUPIED
	    			|| taxmtrState==Taxameter.eTaxState.PAY ) {		//in occupied (or pay) send price immediate!!!
	    		super.setAllInclusivePrice(callbackContext, ntVal);
	    		allInclCbCtx=null;  //disable pending request
	    		allInclPrice=0;
	    	}else if( taxmtrState==Taxameter.eTaxState.FREE && ntVal==0 ) {	//exception-> 0 can be send in first step of initialization (in FREE state)
	    		super.setAllInclusivePrice(callbackContext, ntVal);
	    		allInclCbCtx=null;  //disable pending request
	    		allInclPrice=0;
	    	}else {		//in all other states, remember and send later!
	    		// Only one request is held; a newer one replaces the older, and the older callback
	    		// is never answered.
	    		allInclCbCtx=callbackContext;  //enable pending request
	    		allInclPrice=ntVal;	//store price (to be set when on new state starts)
	    	}
    	}else {			//non BEL app, just set price...
    		super.setAllInclusivePrice(callbackContext, ntVal);
    		allInclCbCtx=null;  //disable pending request
    		allInclPrice=0;
    	}
    }
    
    @Override
    public void setSwitchOnRateLevel(CallbackContext callbackContext, int nMon) {
    	if( taxmtrState==Taxameter.eTaxState.OCCUPIED ) {		//in occupied send rate level immediate!!!
    		super.setSwitchOnRateLevel(callbackContext, nMon);
    		etsCbCtx=null;  //disable pending request
    		etsTmp=null;
    	}else {		//in all other states, remember and send later!
    		// As with the price, a second pending request overwrites the first.
    		etsCbCtx=callbackContext;
    		etsTmp=nMon;	//store rate level (to be set when on new state starts)
    	}
    }
    
    
    @Override
    protected void onTaxStateUpdate(eTaxState oldState, eTaxState locTaxState) {
    	// The base update runs first; then any held requests are sent for the new state.
    	super.onTaxStateUpdate(oldState,locTaxState);
    	
    	if(locTaxState==Taxameter.eTaxState.OCCUPIED
    			|| locTaxState==Taxameter.eTaxState.PAY ) {						//only set it in occupie/pay state not in free
    		// A held price of 0 is never sent later; 0 is only sent at once in FREE state.
    		if( allInclCbCtx!=null && allInclPrice>0 ) {
    			//BEL taxis need price first, then send!
    			super.setAllInclusivePrice(allInclCbCtx, allInclPrice);
    			allInclCbCtx=null;  //disable pending request
    			allInclPrice=0;
    		}
    	}
    	
    	if( locTaxState==Taxameter.eTaxState.OCCUPIED ) {
	    	if( etsCbCtx!=null && etsTmp!=null ) {
	    		super.setSwitchOnRateLevel(etsCbCtx, etsTmp);
				etsCbCtx=null;  //disable pending request
	    		etsTmp=null;
			}
    	}
	}
    
    
	@Override
	protected void addTaxmtrResetFunctions() {
		// The pending price is dropped before the reset queue sends price 0, so an old held price
		// cannot arrive after the reset.
		allInclCbCtx=null;
		allInclPrice=0;
		addFirstActionInQueue(new TaxmtrActions.TaxActSetAllInclusivePrice(new ExecSetAllInclusive(), null, 0));
	}
	@Override
	protected int getShiftEndDelayTimeout() {
		return 5000;    //5 s delay after shift end
	}
    
    @Override
    protected String getTaxameterName() {
        return "DigitaxM1";
    }
}
