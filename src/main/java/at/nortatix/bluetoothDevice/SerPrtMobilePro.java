/*
 * Drives a MobilePro printer with its own one-at-a-time request queue. insertMsgInQueue adds a
 * request, and testQueue sends it only when actPrtMsg is empty, starting that request's timeout
 * timer. Incoming fragments collect in recvMsg. A trailing CR is parsed as magnetic card data, and
 * a trailing ETX is parsed as the answer to a pending status request. Both a parsed answer and a
 * timeout stop the timer, clear actPrtMsg and send the next queued request. Print text is sent
 * directly, and its result is reported through the status request that follows.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class SerPrtMobilePro extends SerialPrinter { 

    /**
     * Bit masks tested against the status byte of an ESC 'S' reply.
     */
    private static final byte E_STAT_PRT_BUSY = 0x01;
    private static final byte E_STAT_COV_OPEN = 0x04;
    private static final byte E_STAT_PAP_EMPTY = 0x20;
    private static final byte E_STAT_PRT_OHEAT = 0x40;

    /**
     * The request type decides which reply terminator may complete the pending request.
     */
    private enum ePrtMsgType  {E_MSG_STANDARD, E_GET_SERIALNBR, E_GET_FIRMWAREVER, E_GET_STATUSREQ};
    
    private CallbackContext mStatRequAnswerCallback = null; 

    /**
     * Receive buffer that accumulates fragments until a terminator completes a message.
     */
    byte[] recvMsg = new byte[0]; 

    /**
     * A queued request: the bytes to send, its type, its timeout in ms, and the handler message id
     * used both to start and to stop its timer.
     */
    private class prtQMsg{
        private byte[] prtMsg;
        private ePrtMsgType type;
        private int tmo;
        private int hdlrMsg;
        
        prtQMsg(byte[] prt, ePrtMsgType t, int tmOut, int msg){
            prtMsg = prt; 
            type = t;
            tmo = tmOut;
            hdlrMsg = msg;
        }
    }

    /**
     * The request currently awaiting an answer; null means none is in flight and the queue head
     * may be sent.
     */
    private prtQMsg actPrtMsg = null;
    Queue<prtQMsg> q = null;
    
    public SerPrtMobilePro(Handler aHandler, IPrtSendFunc aPrtSendFunc) {
        super(aHandler, aPrtSendFunc, "MOBILEPRO");
    
        q = new LinkedList<prtQMsg>();
    }

	@Override
	public void initPrinter(){
	}
    
    private void sendWaitForAnswer(prtQMsg msg){
	    prtSendData(msg.prtMsg);
	    startTimer(msg.hdlrMsg, msg.tmo);
	}
    
    /**
     * Sends nothing while a request is pending, which keeps at most one request on the wire.
     */
    private void testQueue(){
        if ( actPrtMsg == null ){
            actPrtMsg = q.poll();
            if( actPrtMsg != null ) {
                Log.d("BTPlugin", "testQueue(): sendWaitForAnswer:" + actPrtMsg.type.toString());
                sendWaitForAnswer(actPrtMsg);
            }
        }
    }

    private void stopActPrtMsgTimeout(){
        if(actPrtMsg != null) {
        	Log.d("BTPlugin", "stopActPrtMsgTimeout():" + actPrtMsg.type.toString());
        	stopTimer(actPrtMsg.hdlrMsg);
        }
	}
	
	/**
	 * Releases the expired request so that the queue is not blocked and the next entry is sent.
	 */
	private void prtMsgTimeout(){
		if(actPrtMsg != null) {
			Log.d("BTPlugin", "stopActPrtMsgTimeout():" + actPrtMsg.type.toString());
		}
		stopActPrtMsgTimeout();
		
		actPrtMsg = null;
		testQueue();
	}

	private void prtMsgReceivedAnwer(){
		stopActPrtMsgTimeout();
		actPrtMsg = null;
		testQueue();
	}
	
    /**
     * Adds the request at the tail and sends it at once if nothing is pending.
     */
    private void insertMsgInQueue(byte[] prtMsg, ePrtMsgType type, int tmo, int msgHdlr){
		Log.d("BTPlugin", "insertMsgInQueue(): " + type.toString());
	    q.add(new prtQMsg( prtMsg, type, tmo, msgHdlr));
	    testQueue();
	}
    
	/**
	 * Only the last three bytes are read, so leading noise in the buffer is ignored. The frame
	 * must be 0x02, status, 0x03.
	 */
	private boolean checkPrinterStatus(byte[] recvMsg, ePrtMsgType recvType){
        PluginResult.Status cbRespStatus = PluginResult.Status.OK;
        final byte xSTX = 0x02;
        final byte xSTS = 0x03;
        int n = recvMsg.length;
		if (recvType == ePrtMsgType.E_GET_STATUSREQ &&
			n >= 3) {				
            
            if (recvMsg[n-3] == xSTX && recvMsg[n-1] == xSTS) {
                // Busy alone gives 2, but the cover, paper and overheat bits override it. For
                // example, 0x01 gives 2, 0x05 gives 1 and 0x41 gives 3.
                int errNbr = ((recvMsg[n-2]&E_STAT_PRT_BUSY)==E_STAT_PRT_BUSY)?2:0;
                if ((recvMsg[n-2]&E_STAT_COV_OPEN)==E_STAT_COV_OPEN) errNbr = 1;
                else if ((recvMsg[n-2]&E_STAT_PAP_EMPTY)==E_STAT_PAP_EMPTY) errNbr = 2;
                else if ((recvMsg[n-2]&E_STAT_PRT_OHEAT)==E_STAT_PRT_OHEAT) errNbr = 3;

                if (errNbr != 0) {
                	cbRespStatus = PluginResult.Status.ERROR;
                }

                Bundle bundle = new Bundle();
                bundle.putLong("ERRNR",  errNbr);
                sendCordovaResult(mStatRequAnswerCallback, false, cbRespStatus, bundle);
                return true;
            }
		}
		return false;
	}
    
    /**
     * Expects '%' … CR, strips both ends and splits the rest on '?' into track strings. For
     * example, "%A?B?C\r" gives SPUR1=A, SPUR2=B, SPUR3=C.
     */
    private void parseMagCardData(byte[] recvData, int nbrDataBytes){
    	String[] magCardData = {"", "", ""};
    	String strData = new String(recvData);
    	
        if (strData.startsWith("%") && strData.endsWith("\r")) {	//Check if startCharacter and endCharacter is present
        	strData = strData.substring(1, strData.length()-1);	//remove first and last Element from String
        	String[] strArrCardData = strData.split("\\?");		//parse String Array
        	
        	if (strArrCardData.length >= 1) {
				// The cases fall through, so 2 pieces fill tracks 1 and 2. Split drops trailing
				// empty pieces, and with 4 or more pieces no case matches, so all three tracks
				// stay empty.
				switch (strArrCardData.length) {
					case 3:	magCardData[2] = strArrCardData[2];
					case 2: magCardData[1] = strArrCardData[1];
				    case 1: magCardData[0] = strArrCardData[0];
				    		break;

				}
				   				
                Log.d("BTPlugin","PrtMobilePro.readMagCardData() " + magCardData[0] + " " + magCardData[1] + " " + magCardData[2]);

	            Bundle bundle = new Bundle();
	            bundle.putString("SPUR1",  magCardData[0]);
	            bundle.putString("SPUR2",  magCardData[1]);
	            bundle.putString("SPUR3",  magCardData[2]);

	            if ( mCardReaderCallbackCtx != null )
	                sendCordovaResult( mCardReaderCallbackCtx, true, PluginResult.Status.OK, bundle);
        	}
		}
    }
    
    /**
     * A buffer is cleared only when its message was handled. A CR-ended buffer that arrives while
     * a non-standard request is pending stays buffered.
     */
    private void recvTgmFragment(byte[] recvTgmFrag){
	    int len = recvTgmFrag.length;
		int lenExist = recvMsg.length;
	    int newLen = len + lenExist;   
		
		final byte xETX = 0x03;
		final byte CR = 0x0D;

		byte[] combineArrays = new byte[newLen];  
		
		System.arraycopy(recvMsg, 0, combineArrays, 0, lenExist);  
		System.arraycopy(recvTgmFrag, 0, combineArrays, lenExist, len);  
		
		recvMsg = combineArrays;
		
		switch (recvMsg[recvMsg.length-1]) {
		    case CR:		if(actPrtMsg == null || actPrtMsg.type == ePrtMsgType.E_MSG_STANDARD) { //pr√ºfen, ob nur zu PrtCardInterface gendet wird
                            parseMagCardData(recvMsg, recvMsg.length);
                            recvMsg = new byte[0];
                        }
                        break;
            case xETX:  if(actPrtMsg != null && actPrtMsg.type == ePrtMsgType.E_GET_STATUSREQ){
			                Log.d("BTPlugin","Received Status Answer: " + actPrtMsg.type.toString());
                            // False when the last three bytes are not STX, status, ETX, so the
                            // request stays pending and more bytes are awaited.
                            if (checkPrinterStatus(recvMsg, actPrtMsg.type)) {
                                prtMsgReceivedAnwer();
                                recvMsg = new byte[0];
                            }
                        }
                        break;
		}
		
		if(recvMsg.length > 2048){		//check message buffersize
			recvMsg = new byte[0];
		}
    }

    private void printLogo() {
		byte[] outLogo = { };
		prtSendData(outLogo);
    }
	
	private void statusRequest()
    {
        byte[] statusRequ = {ESC, 'S'};
	    Log.d("BTPlugin","DPT200.statusRequest()");
        insertMsgInQueue(statusRequ, ePrtMsgType.E_GET_STATUSREQ, 3000, MSG_STAT_REQ_TMO);
    }
    
    @Override
    public void setPrtCodepage() {
	    Log.d("BTPlugin","DPT200.SetPrtCodepage()");
	}
	
    @Override
    public void handleMessageCallback(Message mMsg){
		switch (mMsg.what) {
		    // A status timeout is reported to the waiting callback as ERRNR 4 before the queue is
		    // released.
		    case MSG_STAT_REQ_TMO:	Log.d("BTPlugin", "Received Handler Msg: MSG_STAT_REQ_TMO");
									Bundle bundle = new Bundle();
									bundle.putLong("ERRNR",  4);
									sendCordovaResult(mStatRequAnswerCallback, false, PluginResult.Status.ERROR, bundle);
		    						prtMsgTimeout();
			    					break;

            case MSG_SERIALNBR_REQ_TMO:	Log.d("BTPlugin", "Received Handler Msg: MSG_SERIALNBR_REQ_TMO");
										prtMsgTimeout();
										break;
			case MSG_FIRMWARE_REQ_TMO: Log.d("BTPlugin", "Received Handler Msg: MSG_FIRMWARE_REQ_TMO");
                    					prtMsgTimeout();
                    					break;
            case MSG_STD_MSG_TMO:	Log.d("BTPlugin", "Received Handler Msg: MSG_STD_MSG_TMO");
                    				prtMsgTimeout();
                    				break;                        
            default:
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
	    } catch (UnsupportedEncodingException e) {
			Log.e("BTPlugin", e.getMessage());
	        data = text.getBytes();
	    }
	    // The text goes out directly rather than through the queue. Only the status request after
	    // it waits for an answer.
	    prtSendData(data);
		
		// The print callback receives the status reply, so the job's outcome is that reply's
		// ERRNR.
		this.mStatRequAnswerCallback = this.mPrintCallbackContext;
		statusRequest();
	}

	/**
	 * Routes the answer of the next status reply to this caller's callback.
	 */
	@Override
	public void statusRequest(CallbackContext mStatusRequCallbackCtx) {
		this.mStatusRequCallbackCtx = mStatusRequCallbackCtx;
		this.mStatRequAnswerCallback = this.mStatusRequCallbackCtx;
		statusRequest();
	}
}
