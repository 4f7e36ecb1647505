/*
 * Bluetooth variant of the DPT200 printer. It first checks that the printer's status is valid,
 * then runs the base initialisation once any reply arrives. If the status request times out, it
 * polls card data and schedules a reconnect instead.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BtPrtDPT200 extends SerPrtDPT200 {


    public BtPrtDPT200(Handler pCbHndlr, IPrtSendFunc pCallbackClient) {
	super(pCbHndlr, pCallbackClient);
    }

    public BtPrtDPT200(Handler pCbHndlr, IPrtSendFunc pCallbackClient, String pCmdPrefix) {
        super(pCbHndlr, pCallbackClient, pCmdPrefix);
    }
 
    public void initPrinter() {
        checkPrtValidStatus();
    }

    protected void checkPrtValidStatus() {
        // ESC 'M' 'B'
        byte[] request = { 27, '\115', '\102' };

        Log.d("BTPlugin", "checkPrtValidStatus()");

        // The 775 given here is the same code that handleMessageCallback treats as this request's
        // timeout.
        insertMsgInQueue(request, ePrtMsgType.E_CHK_PRTVALIDSTAT, 500, 775);
    }

    protected void checkNullTermPrtMsg(byte[] pMsg, ePrtMsgType pMsgType) {
	switch(pMsgType) {
	    case E_CHK_PRTVALIDSTAT:
		// Any reply to the status check counts as answered, and only then does the base printer
		// initialisation run.
		prtMsgReceivedAnwer();
		super.initPrinter(); 
	    break;

	    default:
		super.checkNullTermPrtMsg(pMsg, pMsgType);
	}
    }

    @Override
    public void handleMessageCallback(Message msg) {
        // 775: valid status request timed out
        if(msg.what == 775) {
            prtMsgTimeout();
            Log.d("BTPlugin", "Received Handler Msg: MSG_VALIDSTAT_REQ_TMO");
	    // After the timeout it polls magnetic card data ten times and asks for a reconnect after
	    // 3000 ms; the message is still passed to the base handler below.
	    for(int i = 0; i < 10; i++) {
		getMagCardData();
	    }
	    startTimer(SppDevice.MSG_BTDEV_RECONNECT, 3000);
        }
	super.handleMessageCallback(msg);
    }
}
