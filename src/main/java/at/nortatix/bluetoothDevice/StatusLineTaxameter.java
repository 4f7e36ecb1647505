/*
 * Drives a taxameter that supports only a state query: on init and at the start of a hardware test
 * it sends a TAXGET STATE command to the hub. Every other taxameter request answers its Cordova
 * callback at once with error 5 and a message naming the rejected function and the class. The
 * constructor records the taxameter name in the inherited bundleSpec under "TAXAMETER".
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class StatusLineTaxameter extends Taxameter 
{
	public StatusLineTaxameter(Handler msgHandlerWorker, ISHXSendFunc shxComLink) 
    {
        super(msgHandlerWorker, shxComLink);
   	
        bundleSpec.putString("TAXAMETER", getTaxameterName());        
    }

	@Override
	public void initTaxmeter() 
	{
		stateRequest();	
	}
	
	/**
	 * Formats the object id as three uppercase hex digits, so id 26 gives "TAXGET[01A],[STATE]".
	 * The string is sent as bytes in the platform default charset.
	 */
	private void stateRequest() 
	{
		int taxId = getObjId();
		
		String command = String.format("TAXGET[%03X],[STATE]", taxId);
		sendToShx(command.getBytes());		
	}
	
	@Override
	public void startHwTest(IHwKonfigTestInfo hwKonfCallback, int taxId, int ctrlCnt) 
	{
		// The base class sets up the test first; the state request follows so that its reply
		// arrives after the test is set up.
		super.startHwTest(hwKonfCallback, taxId, ctrlCnt);
		
		stateRequest();	
	}
	
	@Override
	public void stopHwTest(IHwKonfigTestInfo taxHwKonfCbCtx)
	{		
		super.stopHwTest(taxHwKonfCbCtx);
	}

	/**
	 * Closes the callback with ERRNR 5 and an ERRMSG that names the function and the taxameter.
	 * Every unsupported override below goes through here.
	 */
	private void SendCordovaResultFuncNotSupported(CallbackContext requestCbContext,
            String taxameterName, String funcName) 
    {
        Bundle cbBundle = new Bundle();
        
        cbBundle.putInt("ERRNR", 5);
        cbBundle.putString("ERRMSG", "DRIVERAPP: FUNCTION " + funcName + " NOT SUPPORTED FOR TAXAMETER " + 
                                            taxameterName);
        
        sendCordovaResult(requestCbContext, false, PluginResult.Status.ERROR, cbBundle);
    }
    

	@Override
	public void getCtrlCounter(CallbackContext controlCounterCbContext) 
	{
		// The anonymous class is declared inside this method, so getEnclosingMethod().getName()
		// yields "getCtrlCounter". getSimpleName() is taken from the runtime class, so a subclass
		// reports its own name, for example "DRIVERAPP: FUNCTION getCtrlCounter NOT SUPPORTED FOR
		// TAXAMETER StatusLineTaxameter".
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(controlCounterCbContext, this.getClass().getSimpleName(), funcName);		
	}
	
	@Override
	public void setOrderedTrip(CallbackContext requestCbContext, int switchOn)
	{
		// Each override uses the same enclosing-method lookup, so copying a body into a new method
		// still reports the new method's name.
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setSwitchOnRateLevel(CallbackContext requestCbContext, int level)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setAllInclusivePrice(CallbackContext requestCbContext, int allIncl)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void startShift(CallbackContext requestCbContext, int rateLevel,
							String shiftId)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void stopShift(CallbackContext requestCbContext)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setRebate(CallbackContext requestCbContext, int rebate)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setAddFee(CallbackContext requestCbContext, int addFee)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setTip(CallbackContext requestCbContext, int tip)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setCurrConvFact(CallbackContext requestCbContext, int convFact)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setEntryAddress(CallbackContext requestCbContext, String street,
								String streetNr)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	@Override
	public void setExitAddress(CallbackContext requestCbContext, String street,
								String streetNr)
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}
	
	@Override
	public void setOrderModus(CallbackContext requestCbContext, int orderModus) 
	{
		String funcName = new Object(){}.getClass().getEnclosingMethod().getName();
        SendCordovaResultFuncNotSupported(requestCbContext, this.getClass().getSimpleName(), funcName);
	}

	@Override
	protected String getTaxameterName() {
		return "Hale";
	}
}
