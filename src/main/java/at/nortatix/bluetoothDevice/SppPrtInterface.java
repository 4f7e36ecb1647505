/*
 * Connects a Bluetooth serial printer, chosen by type in the constructor, to Cordova callbacks.
 * The public request methods only pack their arguments into Messages and post them to
 * mWorkerHandler. handleMessageCallback later runs each request, checks the connection state and
 * whether a printer exists, and hands the work to the SerialPrinter. It then passes every message
 * on to the base class and to the printer too. Connection and pairing changes go out on a kept
 * status callback, while results and errors go back as JSON built from Bundles. A print job that
 * arrives while disconnected is held in savedPrtJob and started on reconnect or after a 30-second
 * wait.
 */
package at.nortatix.bluetoothDevice;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SppPrtInterface extends SppDevice implements IPrinterCardReaderFunc, IPrtSendFunc {

    /**
     * Bundle keys written by the request methods below and read back by the matching handler
     * cases, so a key must be spelled the same on both sides.
     */
    protected static final String STR_PRT_LOGO			= "PRT_LOGO";
    protected static final String STR_PRT_TEXT			= "PRT_TEXT";
    protected static final String STR_PRT_QRC_WC		= "PRT_QRC_WC";
    protected static final String STR_PRT_QRC_CNT		= "PRT_QRC_CNT";
    protected static final String STR_PRT_CBCTX			= "PRT_CBCTX";
    protected static final String STR_BASE64_LOGO       = "BASE64_LOGO";
    protected static final String STR_LOGO_NUMBER       = "LOGO_NUMBER";
    protected static final String STR_PRT_COM           = "PRT_COM";

    /**
     * Message ids handled in the same switch as the base-class ids such as MSG_STATE_CHANGE; a
     * value equal to one of those would be a duplicate case label and would not compile.
     */
    public class SppPrtCrIfConst {
        protected static final int 	MSG_PRT_CR_INIT             = 512;
        protected static final int 	MSG_PRT_NEW_JOB             = 513;
        protected static final int 	MSG_PRT_INIT_COM            = 514;
        protected static final int 	MSG_PRT_STAT_REQU    = 515;
        protected static final int 	MSG_GET_CON_STATE    = 516;
        protected static final int 	MSG_OPEN_CONNECTION  = 517;
        protected static final int 	MSG_INIT_DEVICE      = 518;
        protected static final int 	MSG_PRT_START_CARDREADING    = 519;
        protected static final int 	MSG_PRT_STOP_CARDREADING    = 520;
        protected static final int 	MSG_PRT_JOB_RECONNECT_TMO    = 521;
        protected static final int 	MSG_PRT_SET_LOGO             = 522;
        protected static final int 	MSG_PRT_CHECK_ACCU           = 523;
        protected static final int 	MSG_PRT_DEV_WAIT_RECONNECT   = 524;
        protected static final int 	MSG_PRT_DEV_RECONNECTED      = 525;
    }

    /**
     * Stays null when the printer type matches no branch in the constructor; every
     * printer-dependent case then skips its work or answers with error 4.
     */
    SerialPrinter printer = null;
    /**
     * Receives every connection and pairing status; results are sent with keepCallback true so it
     * can be answered many times.
     */
    private CallbackContext    connStatCallbackContext;
    private CallbackContext    cardReaderCallbackContext;

    /**
     * Holds at most one print job that arrived while disconnected. It is cleared once the job is
     * started, or when a job arrives while connected.
     */
    private SppPrtIfBattPwr.SavedPrtJob savedPrtJob = null;
    
    public SppPrtInterface(Context ctx, CallbackContext connectStatusCallbackContext, 
    		String BtDeviceName, int pairingPin, String macAddr, SerialPrinter.ePrtType prtType, int version) {
    	super(ctx, BtDeviceName, pairingPin, macAddr, version);
        connStatCallbackContext = connectStatusCallbackContext;
        
        // FMS_DPT200_USBT picks BtPrtDPT200 only when the runtime object is an SppPrtIfBattPwr
        // subclass, and SerPrtDPT200 otherwise; the other two types each map to one class.
        if(prtType == SerialPrinter.ePrtType.FMS_DPT200_USBT) {
            if(this instanceof SppPrtIfBattPwr)
                printer = new BtPrtDPT200(mWorkerHandler, this);
            else
                printer = new SerPrtDPT200(mWorkerHandler, this);
        }
        else if(prtType == SerialPrinter.ePrtType.FMS_DPT200_ABT)
            printer = new SerPrtDPT200ABT(mWorkerHandler, this);
        else if(prtType == SerialPrinter.ePrtType.BIX_SRP350_PLUS)
            printer = new SerPrtSRP350PlusIII(mWorkerHandler, this);
    }
    
    /**
     * Copies each Bundle entry into a JSONObject under the same key, skipping null values and
     * turning Booleans into 1 or 0; for example {A=true, B=null, C="x"} becomes {"A":1,"C":"x"}.
     */
    JSONObject bundle2JsonObj(Bundle bnd) throws JSONException
    {
    	Set<String> keys = bnd.keySet();    	
    	JSONObject jsonObj = new JSONObject();
    	
    	for(String key : keys)
    	{
    		Object o = bnd.get(key); 
    		
    		if (o != null) {
    			Log.d("BTPlugin", "jsonObjAddBundle " + key + " type: " + o.getClass().toString());
    		
    			if(o instanceof Boolean) {
    				Boolean b = (Boolean)o;
    				if(b)
    					jsonObj.put(key, 1);
    				else
    					jsonObj.put(key, 0);
    			}
    			else
    				jsonObj.put(key, o);
    		}
    	}
    	return jsonObj;
    }
    

	/**
	 * Sends one JSON object as a string payload. With a null context the result is built and then
	 * dropped, and a JSONException is only logged, so the caller gets no reply in either case.
	 */
	private void sendCordovaResult(CallbackContext callbackContext, boolean keepCbCtx, 
			PluginResult.Status stat, Bundle cbData)
	{
		try {
			JSONObject jsonObj = bundle2JsonObj(cbData);
        	
        	PluginResult result = new PluginResult(stat, jsonObj.toString());
        	result.setKeepCallback(keepCbCtx);
        	if(callbackContext != null) {
        		callbackContext.sendPluginResult(result);
        	}
        } catch (JSONException e) {
        	Log.e("BTPlugin", "sendCordovaResult() failed", e);
        }
	}
    
	/**
	 * Array form: each non-null Bundle becomes one element of a JSON array and null entries are
	 * skipped, so {b1, null, b2} yields a two-element array; cbData itself must not be null.
	 */
	private void sendCordovaResult(CallbackContext callbackContext, boolean keepCbCtx, 
			PluginResult.Status stat, Bundle[] cbData)
	{
		JSONArray jsonObjArr = new JSONArray();

		try {
			for(int i = 0; i < cbData.length; i++) {
				Bundle nxtBundle = cbData[i];
				if (nxtBundle != null) {
					JSONObject jsonObj = bundle2JsonObj(nxtBundle);
					jsonObjArr.put(jsonObj);					
				}				
			}

			PluginResult result = new PluginResult(stat, jsonObjArr.toString());
			Log.d("BTPlugin", "sendCordovaResult(): " + jsonObjArr.toString());
			result.setKeepCallback(keepCbCtx);
			if(callbackContext != null) {
				callbackContext.sendPluginResult(result);
			}
		} catch (JSONException e) {
			Log.e("BTPlugin", "sendCordovaResult() failed", e);
		}
	}

	/**
	 * Packs the status ordinal with the device's name, pin, MAC address and full name. It is sent
	 * on the kept connection-status callback.
	 */
	protected void sendCordovaConnectionStatus(int status, String name, int pin, String mac, 
								String fullname) 
	{
		Bundle cbData = new Bundle();
		cbData.putInt("STATUS", status);
    	cbData.putString("NAME", name);
    	cbData.putInt("PIN", pin);
    	cbData.putString("MAC", mac);
    	cbData.putString("FULLNAME", fullname);

		sendCordovaResult(connStatCallbackContext, true, PluginResult.Status.OK, cbData);
    }
    
	/**
	 * Returns an empty Bundle when there is no printer, so sendCordovaDeviceData then sends [{}].
	 */
	private Bundle getPrinterDeviceData() {
    	
    	Bundle cbBundle = new Bundle();

		if(printer != null) {
			// TYPE carries the ordinal of smartHubX.eDevDataType.PRINTER, so reordering that enum
			// changes the number the script side sees.
			cbBundle.putInt("TYPE", smartHubX.eDevDataType.PRINTER.ordinal());
			cbBundle.putString("SERIAL_NBR", printer.prtGetSerialNbr());
			cbBundle.putString("APPL_VERSION", printer.prtGetPrinterName() + " " + printer.prtGetFirmwareVer());
		}

    	return cbBundle;
    }

    private void sendCordovaDeviceData() 
    {
    	Bundle cbData[] = new Bundle[1];
    	
    	cbData[0] = getPrinterDeviceData();
		// Sent as a one-element array with keepCallback true on periphDeviceDataCbCtx.
		sendCordovaResult(periphDeviceDataCbCtx, true, PluginResult.Status.OK, cbData);
    }
 
	/**
	 * Replies with a bare integer error and closes the callback; unlike sendCordovaResult there is
	 * no null check, so a null context throws NullPointerException.
	 */
	private void sendCordovaErrorInt(CallbackContext callbackContext, int intValue)
	{
		PluginResult resInt = new PluginResult(PluginResult.Status.ERROR, intValue);
		resInt.setKeepCallback(false);
		callbackContext.sendPluginResult(resInt);
	}
	
	/**
	 * Replies with an {"ERRNR":n} object and closes the callback. In the cases below, 3 means not
	 * connected and 4 means no printer.
	 */
	private void sendPinpadErrorCb(CallbackContext callbackContext, int errNr)
	{
		Bundle cardData = new Bundle();
		cardData.putInt("ERRNR", errNr);
		sendCordovaResult(callbackContext, false, PluginResult.Status.ERROR, cardData);
	}
	
	/**
	 * Incoming bytes are not handled here; they reach the printer through the MSG_READ case of
	 * handleMessageCallback.
	 */
	@Override
	public void receiveData(byte[] readData)
	{
	}
	
	/**
	 * Runs on the thread of mWorkerHandler for every posted message. The local switch runs first,
	 * then the base class and then the printer see the same message, so a printer-specific id
	 * still reaches the printer even when this class ignores it.
	 */
	@Override
    public void handleMessageCallback(Message msg)
    {
        CallbackContext retCtx;
        
        Log.d("BTPlugin", "SppPrtInterface.handleMessageCallback(): Msg = 0x" + Integer.toHexString(msg.what));

        switch(msg.what)
        {
	        case MSG_STATE_CHANGE:
	        	Log.d("BTPlugin", "SppPrtInterface: Constants.MESSAGE_STATE_CHANGE");
	        	int conStat = msg.arg1;
	        	// state 3 = connected, 4 = Bluetooth disabled
	        	if(conStat == STATE_CONNECTED) {
	        		
	        		// Printer initialisation is deferred by 1000 via startTimer and runs in the
	        		// MSG_INIT_DEVICE case; each CONNECTED state change schedules it again.
	        		startTimer(SppPrtCrIfConst.MSG_INIT_DEVICE, 1000);
	        	}

				Log.i("BTPlugin", "PrtInterface: STATE = " + 
						((conStat == STATE_CONNECTED) ? "CONNECTED" : "DISCONNECTED"));
				
	            
	        	
	        	// Any state other than connected or Bluetooth-disabled counts as CONNECT_FAILED.
	        	if(conStat == STATE_CONNECTED)
	        		conStatAct = eConStat.CONNECT_OK;
	        	else if(conStat == STATE_BT_DISABLED)
	        		conStatAct = eConStat.BT_DISABLED;
	        	else
	        		conStatAct = eConStat.CONNECT_FAILED;

	        	// Only a change is reported. For example, CONNECTED followed by CONNECTED sends
	        	// one status, while CONNECTED, then a failure, then CONNECTED sends three.
	        	if (conStatAct != conStatOld)
	        	{
					sendCordovaConnectionStatus(conStatAct.ordinal(), devNamePattern, devPin,
												devMacAdress, devNameFull);	        		
	        	}
	        	
	        	conStatOld = conStatAct;
	            break;
	        case MSG_DEVICE_NAME:
	        	Log.d("BTPlugin", "SppPrtInterface: Constants.MESSAGE_DEVICE_NAME");
	        	
	            break;
	        case MSG_WRITE:
	        	Log.d("BTPlugin", "SppPrtInterface: Constants.MESSAGE_WRITE");
	            // nothing
	            break;
	        case MSG_READ:
	        	Log.d("BTPlugin", "SppPrtInterface: Constants.MESSAGE_READ");
	            // send data to upper layer
	        	if(printer != null)
	        		printer.prtRecvData((byte[])msg.obj);
	            break;
	        // The pairing cases share conStatOld with the state-change case, so a PAIR_OK followed
	        // by CONNECT_OK reports both.
	        case MSG_PAIRING_OK:
	        	// pairing succeeded
	        	conStatAct = eConStat.PAIR_OK;
	        	if (conStatAct != conStatOld)
	            {
	                sendCordovaConnectionStatus(conStatAct.ordinal(),  devNamePattern, devPin, 
									devMacAdress, devNameFull);
	        	}
	        	
	        	conStatOld = conStatAct;
	        	
	        	break;
	        case MSG_PAIRING_FAILED:
	        	// pairing failed
	        	conStatAct = eConStat.PAIR_FAILED;
	        	if (conStatAct != conStatOld)
	            {
	                sendCordovaConnectionStatus(conStatAct.ordinal(),  devNamePattern, devPin, 
									devMacAdress, devNameFull);
	        	}
	        	
	        	conStatOld = conStatAct;
	        	
	        	break;
        	        	
        	// Constants
        	case SppPrtCrIfConst.MSG_PRT_CR_INIT:
        		Log.d("BTPlugin", "SppPrtInterface: Constants.MSG_PRT_CR_INIT");
        		if(printer != null) {
        			// msg.obj carries the Cordova callback that the request method put into the
        			// message.
        			retCtx = (CallbackContext)msg.obj;
	        		printer.initCardReaderCallback(retCtx);
        		}
	        	break;
        	case SppPrtCrIfConst.MSG_PRT_NEW_JOB:
        		Log.d("BTPlugin", "SppPrtInterface: Constants.MSG_PRT_NEW_JOB");
        		if(printer != null) {
        			retCtx = (CallbackContext)msg.obj;
        			Bundle b = msg.getData();
        			boolean prtLogo = b.getBoolean(STR_PRT_LOGO);
        			String prtText = b.getString(STR_PRT_TEXT);
        			String prtqrcWc = b.getString(STR_PRT_QRC_WC);
        			String prtqrcCnt = b.getString(STR_PRT_QRC_CNT);

        			// A job that arrives while connected prints at once. Clearing savedPrtJob
        			// keeps a pending wait or reconnect message from printing an older job.
        			if(getState() == STATE_CONNECTED) {
        				savedPrtJob = null;
	        			printer.startPrintJob(retCtx, prtLogo, prtText, prtqrcWc, 
	        									prtqrcCnt);
        			} else {
                        // not connected: keep the job and print it after reconnect or timeout
                        if(savedPrtJob != null)
                            sendPinpadErrorCb(savedPrtJob.cbc, 3);
                        // Only the newest job is kept; an earlier held job has already been failed
                        // with error 3 above. Each held job posts its own 30000 ms wait message,
                        // and whichever message fires first prints the job while later ones find
                        // savedPrtJob null.
                        savedPrtJob = new SppPrtIfBattPwr.SavedPrtJob(retCtx, prtLogo, prtText, prtqrcWc, prtqrcCnt);
                        mWorkerHandler.sendEmptyMessageDelayed(SppPrtCrIfConst.MSG_PRT_DEV_WAIT_RECONNECT, 30000L);                       
                    }
        		}
	        	break;
	        case SppPrtCrIfConst.MSG_PRT_STAT_REQU:
        		if(printer != null) {
	        		retCtx = (CallbackContext)msg.obj;
	        		printer.statusRequest(retCtx);
        		}
	        	break;	
	        case SppPrtCrIfConst.MSG_GET_CON_STATE:
	        	// Always reports the current state, even if unchanged, and leaves conStatOld
	        	// alone, so the next state change is still compared against the last reported
	        	// change.
	        	int curStat = getState();
	        	sendCordovaConnectionStatus(((curStat == STATE_CONNECTED) ? eConStat.CONNECT_OK :
	        			(curStat == STATE_BT_DISABLED) ? eConStat.BT_DISABLED : eConStat.CONNECT_FAILED).ordinal(),  devNamePattern, devPin, 
	        								devMacAdress, devNameFull);
	        	break;
	        case SppPrtCrIfConst.MSG_OPEN_CONNECTION:
	        	// The device search starts on the worker thread, whichever thread called
	        	// openConnection.
	        	searchForDevice();
	        	break;
	        case SppPrtCrIfConst.MSG_INIT_DEVICE:
	        	Log.d("BTPlugin", "SppPrtInterface: Constants.MSG_INIT_DEVICE");
	        	if(printer != null)
	        		printer.initPrinter();
	        	break;
	        case SppPrtCrIfConst.MSG_PRT_START_CARDREADING:
	        	Log.d("BTPlugin", "SppPrtInterface: Constants.MSG_PRT_START_CARDREADING");
	        	retCtx = (CallbackContext)msg.obj;
	        	// The connection is checked before the printer, so a disconnected interface with
	        	// no printer answers 3, not 4.
	        	if(getState() != STATE_CONNECTED) 
	        	{
            		sendPinpadErrorCb(retCtx, 3);
	        		break;
	        	}
	        	
	        	if(printer == null)
	        	{
            		sendPinpadErrorCb(retCtx, 4);
	        		break;
	        	}	
	        	
	        	if(printer != null) {
	        		printer.startCardReading(retCtx);
	        	}
	        	break;
	        case SppPrtCrIfConst.MSG_PRT_STOP_CARDREADING:
	        	Log.d("BTPlugin", "SppPrtInterface: Constants.MSG_PRT_STOP_CARDREADING");
	        	retCtx = (CallbackContext)msg.obj;
	        	if(getState() != STATE_CONNECTED) 
	        	{
            		sendPinpadErrorCb(retCtx, 3);
	        		break;
	        	}
	        	
	        	if(printer == null)
	        	{
            		sendPinpadErrorCb(retCtx, 4);
	        		break;
	        	}	
	        	
	        	if(printer != null) {
	        		printer.stopCardReading(retCtx);
	        	}
	        	break;
	        // The reconnect message is posted rather than handled inline. It therefore runs after
	        // this dispatch has also passed through the base class and printer handlers, which
	        // means device data is sent before any held job starts.
	        case 777:
	            // report device data, then resume a waiting print job
	            sendCordovaDeviceData();
	            mWorkerHandler.sendEmptyMessage(SppPrtCrIfConst.MSG_PRT_DEV_RECONNECTED);
	            break;
	        case SppPrtCrIfConst.MSG_PRT_SET_LOGO:
                Log.v("BTPlugin", "SppPrtInterface: MSG_PRT_SET_LOGO");
                retCtx = (CallbackContext)msg.obj;
                if(getState() != STATE_CONNECTED) 
                {
                    sendPinpadErrorCb(retCtx, 3);
                    break;
                }   

                if(printer == null)
                {
                    sendPinpadErrorCb(retCtx, 4);
                    break;
                }   
                
                if(printer != null) {
                    Bundle b = msg.getData();
                    // Missing keys give null for the string and 0 for the logo number.
                    String base64coded = b.getString(STR_BASE64_LOGO);
                    int logoNumber = b.getInt(STR_LOGO_NUMBER);
                    printer.setLogo(retCtx, base64coded, logoNumber);
                }

                
                break;	        	
	        case SppPrtCrIfConst.MSG_PRT_CHECK_ACCU:
                Log.v("BTPlugin", "SppPrtInterface: MSG_PRT_CHECK_ACCU");
                // Unlike the card-reading and logo cases, errors here go back as a bare integer (3
                // or 4) through sendCordovaErrorInt, not as an ERRNR object.
                retCtx = (CallbackContext)msg.obj;
                if(getState() != STATE_CONNECTED) 
                {
                    sendCordovaErrorInt(retCtx, 3);
                    break;
                }   

                if(printer == null)
                {
                    sendCordovaErrorInt(retCtx, 4);
                    break;
                }   
                
                if(printer != null) {
                    printer.checkAccu(retCtx);
                }

                
                break;
	        case SppPrtCrIfConst.MSG_PRT_DEV_WAIT_RECONNECT:
	            // Fires 30000 ms after a job was held and starts it without checking the
	            // connection state.
	            if(printer != null && savedPrtJob != null) {
	                printer.startPrintJob(savedPrtJob.cbc, savedPrtJob.logo,
	                                savedPrtJob.txt, savedPrtJob.qrcWc,
	                                savedPrtJob.qrcCnt);
	                savedPrtJob = null;
	            }
	            break;
	        case SppPrtCrIfConst.MSG_PRT_DEV_RECONNECTED:
	            // Calls stopTimer with the same id as the 30-second wait before resuming the held
	            // job on reconnect.
	            stopTimer(SppPrtCrIfConst.MSG_PRT_DEV_WAIT_RECONNECT);
	            if(printer != null && savedPrtJob != null) {
	                printer.startPrintJob(savedPrtJob.cbc, savedPrtJob.logo,
	                                savedPrtJob.txt, savedPrtJob.qrcWc,
	                                savedPrtJob.qrcCnt);
	                savedPrtJob = null;
	            }
	            break;
	        
        
	        	
        // Constants End
        	
        }
        
        // Runs after the local switch for every message, including ids that matched no case.
        super.handleMessageCallback(msg);
        
        if(printer != null) {
        	printer.handleMessageCallback(msg);
        }	
    }	
	
	/////////////////////////////////////////////////////////////
    // Methoden für IPrtSendFunc-Interface
    @Override
	public void prtSendData(byte[] writeBuf, final IPrtTxtTransferCb cb) {
			
		// The completion callback fires as soon as write returns.
		write(writeBuf);

		if(cb != null)
			cb.prtTxtTransferCompleteCb();		
	}
	////////////////////////////////////////////////////////////////
	
	// Methoden für IPrinterCardReaderFunc-Interface
	@Override
	public void initCardReaderCallback(CallbackContext cbc) {
		Log.d("BTPlugin", "SppPrtInterface.initCardReader()");
			
		// The request methods below all follow this pattern: they build a Message and post it to
		// mWorkerHandler, so the work runs later on the worker thread in posting order. The
		// callback travels in obj and any arguments travel in a Bundle.
		Message nxtMsg = new Message();
		nxtMsg.what = SppPrtCrIfConst.MSG_PRT_CR_INIT;
		nxtMsg.obj = cbc;
		mWorkerHandler.sendMessage(nxtMsg);		
	}

	@Override
	public void printText(CallbackContext cbc, boolean prtLogo, String prtTxt, String qrcWc, 
			String qrcCnt) {
		Log.d("BTPlugin", "SppPrtInterface.printText()");
		Message nxtMsg = new Message();
		nxtMsg.what = SppPrtCrIfConst.MSG_PRT_NEW_JOB;
		nxtMsg.obj = cbc;
		Bundle data = new Bundle();
		data.putBoolean(STR_PRT_LOGO, prtLogo);
		data.putString(STR_PRT_TEXT, prtTxt);
		data.putString(STR_PRT_QRC_WC, qrcWc);
		data.putString(STR_PRT_QRC_CNT, qrcCnt);
		nxtMsg.setData(data);
		mWorkerHandler.sendMessage(nxtMsg);
        
	}

	@Override
	public void openPrinterCardReaderInterface(int comport) {
		// Carries no callback, only the port number under STR_PRT_COM. The switch above has no
		// case for MSG_PRT_INIT_COM, so the message is handled only by the base class and the
		// printer.
		Log.d("BTPlugin", "SppPrtInterface.printText()");
		Message nxtMsg = new Message();
		nxtMsg.what = SppPrtCrIfConst.MSG_PRT_INIT_COM;
		Bundle data = new Bundle();
		data.putInt(STR_PRT_COM, comport);		
		nxtMsg.setData(data);
		mWorkerHandler.sendMessage(nxtMsg);		
	}

	@Override
	public void printerStatusRequest(CallbackContext cbc) {
		Log.d("BTPlugin", "SppPrtInterface.printerStatusRequest()");
		Message nxtMsg = new Message();
		nxtMsg.what = SppPrtCrIfConst.MSG_PRT_STAT_REQU;
		nxtMsg.obj = cbc;
		mWorkerHandler.sendMessage(nxtMsg);		
	}

	
	// Methoden für IPrinterCardReaderFunc-Interface End
	
	@Override
	public void getConnectionState(CallbackContext cbc) {
		Log.d("BTPlugin", "SppPrtInterface.getConnectionState()");
        Message nxtMsg = new Message();
	    nxtMsg.what = SppPrtCrIfConst.MSG_GET_CON_STATE;
	    nxtMsg.obj = cbc;
	    mWorkerHandler.sendMessage(nxtMsg);		
	}

	public void openConnection() {
		Log.d("BTPlugin", "SppPrtInterface.openConnection()");
		// Posts an empty message so that searchForDevice runs in the MSG_OPEN_CONNECTION case on
		// the worker thread.
		mWorkerHandler.sendEmptyMessage(SppPrtCrIfConst.MSG_OPEN_CONNECTION);		
		
	}

	@Override
	public void startMagCardReadFunc(CallbackContext cbc) {
		Log.d("BTPlugin", "SppPrtInterface.startMagCardReadFunc()");
		Message nxtMsg = new Message();
		nxtMsg.what = SppPrtCrIfConst.MSG_PRT_START_CARDREADING;
		nxtMsg.obj = cbc;
		mWorkerHandler.sendMessage(nxtMsg);
		
	}

	@Override
	public void stopMagCardReadFunc(CallbackContext cbc) {
		Log.d("BTPlugin", "SppPrtInterface.stopMagCardReadFunc()");
		Message nxtMsg = new Message();
		nxtMsg.what = SppPrtCrIfConst.MSG_PRT_STOP_CARDREADING;
		nxtMsg.obj = cbc;
		mWorkerHandler.sendMessage(nxtMsg);
				
	}
    
    @Override
    public void setLogo(CallbackContext cbc, String base64coded, int logoNumber) {
        Log.d("BTPlugin", "smartHubX.setLogo()");
        Message nxtMsg = new Message();
        nxtMsg.what = SppPrtCrIfConst.MSG_PRT_SET_LOGO;
        nxtMsg.obj = cbc;
        Bundle data = new Bundle();
        data.putString(STR_BASE64_LOGO, base64coded);
        data.putInt(STR_LOGO_NUMBER, logoNumber);
        nxtMsg.setData(data);
        mWorkerHandler.sendMessage(nxtMsg);

    }
    
    @Override
    public void checkAccuCharge(CallbackContext cbc) {
        Log.d("BTPlugin", "smartHubX.checkAccuCharge()");
        Message nxtMsg = new Message();
        nxtMsg.what = SppPrtCrIfConst.MSG_PRT_CHECK_ACCU;
        nxtMsg.obj = cbc;
        mWorkerHandler.sendMessage(nxtMsg);

    }

    @Override
    protected int getConnectThreadTmo() {
        return 1000;
    }    
	

}
