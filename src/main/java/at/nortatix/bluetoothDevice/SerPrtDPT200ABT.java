/*
 * Drives a DPT200 ABT printer by reusing the DPT200 request queue and overriding the receive path.
 * Each incoming fragment is appended to recvMsg, and the byte that ends the buffer picks the
 * handler. A lone byte is a status byte, a trailing 0 is the answer to the queued request in
 * actPrtMsg, and a trailing LF holds STX…CRLF frames for status or card data. Status errors are
 * retried through handler message 779, which calls statusRequest() again. The retry budget is
 * restored only when a print job starts.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class SerPrtDPT200ABT extends SerPrtDPT200 { 

	/**
	 * A value of 3 means that, after a print job starts, three error readings in a row are retried
	 * and only the fourth error is reported.
	 */
	private static final int STAT_ERR_RETRIES = 3; // Jeweils mit 1s Verzoegerung
	
    /**
     * Stored by checkAccu so that analyseAccuChargeMsg can answer the caller once the charge reply
     * arrives.
     */
    private CallbackContext cbCtxAccuCharge;
    /**
     * Remembers the last one-byte fragment so that an STX sent alone can be put back in front of a
     * card frame that follows it.
     */
    private byte lastSingleByte = 0;
	private int statErrCnt = STAT_ERR_RETRIES;

	
	public SerPrtDPT200ABT(Handler aHandler, IPrtSendFunc aPrtSendFunc) {
		this(aHandler, aPrtSendFunc, "");
	} 

	public SerPrtDPT200ABT(Handler aHandler, IPrtSendFunc aPrtSendFunc, String aPrtName) {
		super(aHandler, aPrtSendFunc, aPrtName);
	} 

	@Override
	public void checkAccu(CallbackContext callbackContext) {
		// The command is empty, so the queued entry mainly marks E_GET_ACCUCHARGE as pending; the
		// null-terminated reply is then routed to analyseAccuChargeMsg.
		byte[] strCmdGetAccuCharge = {};
        this.cbCtxAccuCharge = callbackContext;
        insertMsgInQueue(strCmdGetAccuCharge, ePrtMsgType.E_GET_ACCUCHARGE, 1000, MSG_STD_MSG_TMO);
	}
	
	/**
	 * Maps the status bits to an error number, checked in priority order: 0x04 gives 1, 0x20 gives
	 * 2 and 0x40 gives 3. For example, 0x24 gives 1, because the first bit tested wins.
	 */
	private void checkPrtStatus(byte status){
        PluginResult.Status cbRespStatus = PluginResult.Status.OK;
        int err = 0;
        
        if ((status&0x04) == 0x04) {	 // Deckel offen
            err = 1;
        }
        else if ((status&0x20) == 0x20) {	 // Papier leer
        	err = 2;
        }
        else if ((status&0x40) == 0x40) { // Ueberhitzung
        	err = 3;
        }

		stopTimer(MSG_STAT_REQ_TMO); //falls Msg schon anliegen, Timer stoppen
		stopTimer(779); //falls Msg schon anliegen, Timer stoppen

        
        // With statErrCnt at 3, the first three error readings only restart the 1s timer
        // (3→2→1→0). A fourth error finds 0 and is sent as ERROR. A status of 0 is always sent as
        // OK.
        if(err != 0 && statErrCnt > 0) {
			statErrCnt--;
			// Statusabfrage nach 1s wiederholen
			startTimer(779, 1000);
		} else {
			 Bundle bundle = new Bundle();
			 bundle.putLong("ERRNR",  err);
			 if(err != 0) {
				 cbRespStatus = PluginResult.Status.ERROR;
			 }
			 
		     sendCordovaResult(mStatRequAnswerCallback, false, cbRespStatus, bundle);
		}
	}

	@Override
	protected void checkNullTermPrtMsg(byte[] recvMsg, ePrtMsgType msgType){
	    
		String strData = new String(recvMsg);
	
		switch (msgType) {
	        // Drops the first character and the last one. When this is reached from
	        // recvTgmFragment, the last character is the 0 terminator.
	        case E_GET_FIRMWAREVER:	strData = strData.substring(1, strData.length()-1);
	        						setFirmwareVer(strData);
	        						break;
	        case E_GET_ACCUCHARGE:	analyseAccuChargeMsg(recvMsg);
									break;
		}
	}

    /**
     * Only a 4-byte reply starting with "7E" is accepted, and its third character sets the charge.
     * '0' or '1' gives 100, '2' gives 50, and anything else gives 10. Any other reply sends no
     * result to cbCtxAccuCharge.
     */
    private void analyseAccuChargeMsg(byte[] recvMsg){
    	int charge;
    	
    	if (recvMsg.length == 4 &&
    		recvMsg[0] == '7' &&
    		recvMsg[1] == 'E') {
    		
    		switch ((char)recvMsg[2]) {
    			case '0': charge = 100;
    						break;
    			case '1': charge = 100;
							break;
    			case '2': charge = 50;
							break;
    			default: charge = 10;
    					 break;
			}
    		
    		sendCordovaIntResult(cbCtxAccuCharge, false, PluginResult.Status.OK, charge );
    	}
    }
    
    /**
     * Cuts the buffer into frames, each running from the first 0x02 to the next CRLF, and
     * dispatches each frame on its second byte. The loop ends when no complete frame remains. The
     * caller discards any rest.
     */
    private void CheckPrtMsg(byte[] recvMsg, int nbrOfBytes){
        int nextSTX, nextETX;
        byte[] singleMsg;
        int singleMsgLen;
	
        do {
        	String tmpStrr = new String(recvMsg);
            nextSTX = tmpStrr.indexOf(2);
            nextETX = tmpStrr.indexOf("\r\n", nextSTX);

            if (nextSTX>=0 && nextETX>=0){
                singleMsg = Arrays.copyOfRange(recvMsg, nextSTX, nextETX+2);
                singleMsgLen = singleMsg.length;

                // Keeps only the bytes after this frame's CRLF, so the next search starts behind
                // it.
                recvMsg = Arrays.copyOfRange(recvMsg, nextETX+2, recvMsg.length);  //remove processed messages from buffer
                
                if ((singleMsgLen>1) && 
                	(singleMsg[0] == 0x02) &&
                    (singleMsg[singleMsgLen-2] == 0x0D) && 
                    (singleMsg[singleMsgLen-1] == 0x0A)){
                    
              		switch ((char)singleMsg[1]) {
      					case '2':   	checkPrtStatus(singleMsg, singleMsgLen);
  									break;
      					case 'F':   	parseMagCardData(singleMsg, singleMsgLen);
      									break;
				    }
                }
            }
        }
        while (nextSTX>=0 && nextETX>=0);  
	}

	/**
	 * Appends the fragment to recvMsg and then decides from the buffer's last byte whether it is
	 * complete. A buffer ending in 0 while no non-standard request is pending, or ending in some
	 * other byte, stays buffered for the next fragment.
	 */
	private void recvTgmFragment(byte[] recvTgmFrag){
	    int len = recvTgmFrag.length;
		int lenExist = recvMsg.length;
	    int newLen = len + lenExist;   

		byte[] combineArrays = new byte[newLen];  

		System.arraycopy(recvMsg, 0, combineArrays, 0, lenExist);  
		System.arraycopy(recvTgmFrag, 0, combineArrays, lenExist, len);  

		recvMsg = combineArrays;


		// A buffer of exactly one byte is treated as a status byte and is also kept in
		// lastSingleByte.
		if(recvMsg.length == 1){
			checkPrtStatus(recvMsg[0]);
			lastSingleByte = recvMsg[0];
			recvMsg = new byte[0];
		}
		else if(recvMsg[recvMsg.length-1] == 0){
			if(actPrtMsg != null && actPrtMsg.type != ePrtMsgType.E_MSG_STANDARD){
				Log.d("BTPlugin", "Received Null Term Msg: " + actPrtMsg.type.toString());
				checkNullTermPrtMsg(recvMsg, actPrtMsg.type);
				prtMsgReceivedAnwer();
				recvMsg = new byte[0];
			}
		}
		else if (recvMsg[recvMsg.length-1] == 10 &&
				(actPrtMsg == null || actPrtMsg.type == ePrtMsgType.E_MSG_STANDARD)) {	//pr√ºfen, ob nur zu PrtCardInterface gendet wird
			//Abschliessender Step to beenden von Magnetkartenleser
        	if(lastSingleByte == 2 && recvMsg[0] == 70) {
	            // A leading 'F' (70) after a lone 0x02 means the STX arrived as its own fragment.
	            // It is put back in front so that CheckPrtMsg can find the frame start.
	            byte[] recvMsg2 = new byte[recvMsg.length+1];
	            recvMsg2[0] = lastSingleByte;
	            System.arraycopy(recvMsg, 0, recvMsg2, 1, recvMsg.length);
	            recvMsg = recvMsg2;
	        }
	        CheckPrtMsg(recvMsg, recvMsg.length);
	        recvMsg = new byte[0];
		}

		// Caps the buffer at 2048 bytes so that unterminated input cannot grow it without limit.
		if(recvMsg.length > 2048){		//check message buffersize
			recvMsg = new byte[0];
		}
	}

	
	@SuppressWarnings("unused")
	@Override
	public void prtRecvData(byte[] retMsg){
		String strData = new String(retMsg); 
        int retLen = retMsg.length;
        String strHex = "";
        for (int i = 0; i < retLen; i++) {
            strHex+=String.format("", retMsg[i]);        
        }
        Log.d("BTPlugin", "prtRecvData() HEX: " + strHex);
        Log.d("BTPlugin", "prtRecvData() ASCII: " + strData);

        recvTgmFragment(retMsg);
	}


	private void sendInitPrinterCmd(){
	    byte[] initPrt= {ESC, 64};
		Log.d("BTPlugin", "DPT200ABT.sendInitPrinterCmd()");
	    insertMsgInQueue(initPrt, ePrtMsgType.E_MSG_STANDARD, 100, MSG_STD_MSG_TMO);
	}

	private void sendDummyStatRequest(){
	    byte[] initPrt= {4, 2};
		Log.d("BTPlugin", "DPT200ABT.sendInitPrinterCmd()");
	    insertMsgInQueue(initPrt, ePrtMsgType.E_MSG_STANDARD, 1000, MSG_STD_MSG_TMO);
	}

	@Override
	public void initPrinter(){
		// Clears any partial reply, then queues the init command, codepage, firmware query and end
		// marker in this order.
		recvMsg = new byte[0];
		sendInitPrinterCmd();
		setPrtCodepage();
		getFirmwareVer();
		markerLastInitMsg();
	}

	@Override
	public void startPrintJob(CallbackContext callbackContext, boolean preprint, String text, String reference, String qrCodeString) {
		// Restores the full retry budget of checkPrtStatus for this job's status check.
		statErrCnt = STAT_ERR_RETRIES;
		super.startPrintJob(callbackContext, preprint, text, reference, qrCodeString);
	}


    @Override
    public void handleMessageCallback(Message mMsg){
		switch (mMsg.what) {
            // This is the retry timer started in checkPrtStatus; the message is still passed on to
            // the base class afterwards.
            case 779:	statusRequest();
                        break;
            default:
        }
        super.handleMessageCallback(mMsg);
    }
}
