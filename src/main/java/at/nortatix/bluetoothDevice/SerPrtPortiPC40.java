/*
 * Drives a PortiPC40 device that mostly reads magnetic cards; status request, codepage and logo do
 * nothing. Incoming fragments collect in recvMsg until a trailing LF, and the whole buffer is then
 * split on 0x1C into card tracks. A print job sends its text and at once reports ERRNR 0, without
 * asking the device.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class SerPrtPortiPC40 extends SerialPrinter { 

	private static final byte E_STAT_PRT_BUSY	= 0x01;
	private static final byte E_STAT_COV_OPEN	= 0x04;
	private static final byte E_STAT_PAP_EMPTY	= 0x20;
	private static final byte E_STAT_PRT_OHEAT	= 0x40;
	    
	private CallbackContext mStatRequAnswerCallback = null; 
	
	byte[] recvMsg = new byte[0]; 
	
	public SerPrtPortiPC40(Handler aHandler, IPrtSendFunc aPrtSendFunc) {
		super(aHandler, aPrtSendFunc, "PORTI");
	}

	@Override
	public void initPrinter(){
		setPrtCodepage();
	}
	
	/**
	 * No request is sent here, so statusRequest(CallbackContext) stores its callback but sends no
	 * answer from this class.
	 */
	private void statusRequest(){
		return;
	}
	 
	@Override
	public void setPrtCodepage(){
		return;
	}
	
	private void printLogo()
	{
		return;
	}

	/**
	 * Sends an empty command and reports success at once, without waiting for a reply.
	 */
	@Override
	public void startCardReading(CallbackContext callbackContext) {
		Log.d("BTPlugin", "PortiPC40.startCardReading()");
        byte[] strCardOn= {};
        prtSendData(strCardOn);
        callbackContext.success();
	}
	
	/**
	 * Sends the single byte 0x04 and reports success at once.
	 */
	@Override
	public void stopCardReading(CallbackContext callbackContext) {
		Log.d("BTPlugin", "PortiPC40.stopCardReading()");
        byte[] strCardOn= {0x04};
        prtSendData(strCardOn);
        callbackContext.success();
	}
  
	
	/**
	 * Splits on 0x1C and accepts exactly five fields, taking fields 1 to 3 as tracks. For example,
	 * "X␜t1␜t2␜t3␜Y" gives SPUR1=t1, SPUR2=t2, SPUR3=t3. Any other field count sends nothing.
	 */
	private void parseMagCardData(byte[] recvData, int nbrDataBytes){
		String[] magCardData = {"", "", ""};
		String strData = new String(recvData);
		byte[] delimeter = {0x1c};
		String strDelimt = new String(delimeter);

		String[] strArrCardData = strData.split(strDelimt);
		
		if (strArrCardData.length == 5){
			byte[] exceptionData = {0x00};
			String exceptionTeminator = new String(exceptionData);
			// A field ending in 0 is cut at its first 0 byte, so any text after an inner 0 is
			// dropped too.
			for(int i = 2; i < 5; i++) {
				if(strArrCardData[i].endsWith(exceptionTeminator)) {
					strArrCardData[i] = strArrCardData[i].substring(0, strArrCardData[i].indexOf(exceptionTeminator));
				}
			}
			magCardData[0] = strArrCardData[1];
			magCardData[1] = strArrCardData[2];
			magCardData[2] = strArrCardData[3];
		
			Log.d("BTPlugin","PortiPC40.readMagCardData() " + magCardData[0] + " " + magCardData[1] + " " + magCardData[2]);

	         Bundle bundle = new Bundle();
	         bundle.putString("SPUR1",  magCardData[0]);
	         bundle.putString("SPUR2",  magCardData[1]);
	         bundle.putString("SPUR3",  magCardData[2]);

	         if ( mCardReaderCallbackCtx != null )
	             sendCordovaResult( mCardReaderCallbackCtx, true, PluginResult.Status.OK, bundle);
		}
	}
	
	/**
	 * Unlike the printer classes, no pending request is checked: each LF-ended buffer is parsed as
	 * card data.
	 */
	private void recvTgmFragment(byte[] recvTgmFrag){
	    int len = recvTgmFrag.length;
		int lenExist = recvMsg.length;
	    int newLen = len + lenExist;   
		
		final byte Terminator = 0x0A;

		byte[] combineArrays = new byte[newLen];  
		
		System.arraycopy(recvMsg, 0, combineArrays, 0, lenExist);  
		System.arraycopy(recvTgmFrag, 0, combineArrays, lenExist, len);  
		
		recvMsg = combineArrays;

		switch (recvMsg[recvMsg.length-1]) {
		    case Terminator:
                            parseMagCardData(recvMsg, recvMsg.length);
                            // The buffer is cleared even when the parse rejected the field count,
                            // so a bad card read does not corrupt the next one.
                            recvMsg = new byte[0];
                        break;
		}
		
		if(recvMsg.length > 2048){		//check message buffersize
			recvMsg = new byte[0];
		}
    }

	
    @Override
    public void handleMessageCallback(Message mMsg){
		switch (mMsg.what) {
		    case MSG_STAT_REQ_TMO:
			    					break;
        }
        super.handleMessageCallback(mMsg);
    }
	
	@Override
	public void prtRecvData(byte[] retMsg){
		recvTgmFragment(retMsg);

	}


	@Override
	public void startPrintJob(CallbackContext mPrintCallbackContext, boolean preprint, String text, String reference, String qrCodeString) {
	    byte[] data;
		this.mPrintCallbackContext = mPrintCallbackContext; 
		if(preprint)
			printLogo();
		try {
	        data = Charset.isSupported("") ? text.getBytes("") : text.getBytes();
	    } catch (UnsupportedEncodingException ex) {
			Log.e("BTPlugin", ex.getMessage());
	        data = text.getBytes();
	    }
	    prtSendData(data);
		
		this.mStatRequAnswerCallback = this.mPrintCallbackContext;

		// Reports success right after sending, since this device gets no status reply.
		PluginResult.Status cbRespStatus = PluginResult.Status.OK;
		Bundle bundle = new Bundle();
		bundle.putLong("ERRNR",  0);
		sendCordovaResult(mStatRequAnswerCallback, false, cbRespStatus, bundle);
	}

	@Override
	public void statusRequest(CallbackContext mStatusRequCallbackCtx) {
		this.mStatusRequCallbackCtx = mStatusRequCallbackCtx;
		this.mStatRequAnswerCallback = this.mStatusRequCallbackCtx;
		statusRequest();
	}
}
