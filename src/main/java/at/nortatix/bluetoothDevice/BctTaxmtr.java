/*
 * Adapts the Hale CAN taxameter base to a device named BCT, adding shift tracking on top of the
 * base state handling. Initialisation queues a shift-status query ahead of the base state request.
 * Replies are turned into an ordered key/value map by msg2Map. SHIFTSTATUS replies update a static
 * driver id and shift state, shared by every instance and read through the static getters. All
 * other replies go to the base parser. Shift, pause and switch-on rate requests are answered at
 * once as unsupported.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.cordova.CallbackContext;

public class BctTaxmtr extends HaleCanTaxameter {

    
    /**
     * Shared by all instances; it holds the DRIVER value of the last successful shift reply and
     * stays "" until one arrives.
     */
    private static String driverId = "";
    /**
     * ZWS means no active shift; a LOGIN reply sets FREE, which makes isBctShiftActive return
     * true.
     */
    private static eTaxState bctShiftState = eTaxState.ZWS;

    public BctTaxmtr(Handler pCbHndlr, ISHXSendFunc pShxSend)  { super(pCbHndlr, pShxSend, false); }
    public BctTaxmtr(Handler pCbHndlr, ISHXSendFunc pShxSend, eTaxState pSwitchOnTaxstate)  { super(pCbHndlr, pShxSend, pSwitchOnTaxstate, false); }


    @Override
    public void initTaxmeter() {
	shiftRequest();
	stateRequest();
    }
    
    /********************************************************
     * private shiftRequest 
     ********************************************************/
    private void shiftRequest() {
	qShiftRequest( new ExecShiftRequest(), null );
    }

    /******************************************************** 
     * public static function getBctDriverId
     ********************************************************/
    public static String getBctDriverId() {
	return driverId;
    }

    public static boolean isBctShiftActive() {
	return (bctShiftState != eTaxState.ZWS);
    }

    /**
     * Both arguments are ignored; the object id is sent as three hex digits, e.g. 26 gives
     * "TAXGET[01A],[SHIFTSTATUS]".
     */
    private class ExecShiftRequest implements TaxmtrActions.IExecute {
        public void execute(CallbackContext pShiftType, Object ...pNouse) {
            String msg = String.format("TAXGET[%03X],[SHIFTSTATUS]", getObjId());

            // Abfrage erfolgt nur ein Mal!
            sendToShx( msg.getBytes() );
        }
    }
    
    /**
     * Example: "TAXRESULT[01A],[SHIFTSTATUS],[SHIFT:LOGIN]" gives OBJECT_ID=01A, SUCCESS=TRUE,
     * TAXRESULT="", SHIFTSTATUS="", SHIFT=LOGIN, in that insertion order.
     */
    public static LinkedHashMap<String, String> msg2Map(String pMsg) {
	LinkedHashMap<String, String> taxmtrMsgItms = new LinkedHashMap<String, String>();
	String[] msgItems = pMsg.split(",");
	int OBJID_SIZE = 3;

	// Only the first item's brackets give OBJECT_ID; without them the key is absent and every
	// later key moves up one position.
	int i = msgItems[0].indexOf('[');
	if (i >= 0) {
	    int j= msgItems[0].lastIndexOf(']');
            if(j > 0) {
        	taxmtrMsgItms.put("OBJECT_ID", msgItems[0].substring(i+1, j));
                // Keeps the text before '[', so "TAXRESULT[01A]" becomes "TAXRESULT".
                msgItems[0] = msgItems[0].substring(0, (i+1)-1);
            }
	}

        // alle Strings im Array von Leereichzeichen und Klammern befreien
	for(i = 0; i < msgItems.length; i++) {
	    msgItems[i] = msgItems[i].trim();
	    if(msgItems[i].startsWith("[") && msgItems[i].endsWith("]")) {
        	msgItems[i] = msgItems[i].substring(1, msgItems[i].length()-1);
	    }
	}

	if(msgItems[0].equals("TAXERROR") || msgItems[0].equals("CANTAXERROR")) {
	    // SUCCESS is set only when the reply has at least three items; shorter replies carry no
	    // SUCCESS key at all.
	    if(msgItems.length >= OBJID_SIZE) {
		taxmtrMsgItms.put("SUCCESS", "FALSE");
	    }
	}

	if(msgItems[0].equals("TAXRESULT") || msgItems[0].equals("CANTAXRESULT") || msgItems[0].equals("TAXCMD")) {
	    if(msgItems.length >= OBJID_SIZE) {
		taxmtrMsgItms.put("SUCCESS", "TRUE");
	    }
	}
	
        // Only items with exactly one colon split into key and value; "a:b:c" or a bare word
        // becomes a key with an empty value, and a repeated key overwrites its value but keeps its
        // first position.
        for(i = 0; i < msgItems.length; i++) {
            String[] keyVal = msgItems[i].split(":");
            if(keyVal.length == 2) {
        	taxmtrMsgItms.put(keyVal[0], keyVal[1]);
            } else {
        	taxmtrMsgItms.put(msgItems[i], "");
            }
        }

	return taxmtrMsgItms;
    }

    public static void setBctShiftData(String pMsg) {
	LinkedHashMap<String, String> msgItmsHsh = msg2Map(pMsg);
	setBctShiftDataFromMap( msgItmsHsh);
    }

    private static void setBctShiftDataFromMap( LinkedHashMap<String, String> pMsgItmsHsh) {
	ArrayList<String> msgItmsKys = new ArrayList<String>(pMsgItmsHsh.keySet());
	ArrayList<String> msgItmsVls = new ArrayList<String>(pMsgItmsHsh.values());

	// A successful reply with any SHIFT other than LOGIN resets the state to ZWS, and DRIVER is
	// copied even then; a failed reply leaves both statics unchanged.
	if(pMsgItmsHsh.get("SUCCESS").equals("TRUE")) {
	    if(pMsgItmsHsh.get("SHIFT").equals("LOGIN")) {
		bctShiftState = eTaxState.FREE;
	    } else {
		bctShiftState = eTaxState.ZWS;
	    }
	    driverId = pMsgItmsHsh.get("DRIVER");
        }

	return;
    }
    
    @Override
    public void parseTaxameterMessage(byte pMsgType, String pMsg) {
	LinkedHashMap<String, String> msgItmsHsh = msg2Map(pMsg);
	ArrayList<String> msgItmsKys = new ArrayList<String>(msgItmsHsh.keySet());
	ArrayList<String> msgItmsVls = new ArrayList<String>(msgItmsHsh.values());
	int authorizedOBJID = -1;
	
	try {

	    // A missing or non-hex OBJECT_ID throws NumberFormatException, which is logged and leaves
	    // the id at -1.
	    authorizedOBJID = Integer.parseInt(msgItmsHsh.get("OBJECT_ID"), 16);
	} catch(NumberFormatException e) {
	    Log.e("TAXAMETER", "parseTaxameterMessage() failed", e);
	}
	

	// Index 3 holds the item after the reply type, as long as OBJECT_ID and SUCCESS were inserted
	// first, as in the msg2Map example.
	if(msgItmsKys.size() >= 4 && msgItmsKys.get(3).equals("SHIFTSTATUS")) {
	    if(msgItmsHsh.get("SUCCESS").equals("TRUE")) {
		setBctShiftDataFromMap(msgItmsHsh);

		// Object id 0 updates the shift data without resolving a queued action; -1, from a failed
		// parse, still resolves it.
		if(authorizedOBJID != 0) {
		    successAction(at.nortatix.bluetoothDevice.TaxmtrActions.TaxActShiftRequest.class, null);
		}
	    } else {
        	if(authorizedOBJID != 0) {
		    // The error text is the value of the fifth map entry, the item following SHIFTSTATUS.
		    errorAction(at.nortatix.bluetoothDevice.TaxmtrActions.TaxActShiftRequest.class, null, msgItmsVls.get(4));
        	}
	    }
        } 
	else super.parseTaxameterMessage(pMsgType, pMsg);
    }

    /**
     * This and the following overrides send nothing to the device; they report failure at once,
     * naming the runtime class.
     */
    public void startShift(CallbackContext pCb, int pShiftId, String pDriverId) {
        String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxmtrActShiftStart.class, false, String.format("StartShift NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

    public void stopShift(CallbackContext pCb) {
	    String taxmtr = getClass().getSimpleName();
        taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActShiftEnd.class, false, String.format("StopShift NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }
    
    @Override
    public void setSwitchOnRateLevel(CallbackContext pCb, int pSwitchOnRateLevel) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActSetSwitchOnRateLevel.class, false, String.format("SetETS NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }
	
	@Override
    public void startPause(CallbackContext pCb) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActStartPause.class, false, String.format("StartPause NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }

	@Override
    public void stopPause(CallbackContext pCb) {
	String taxmtr = getClass().getSimpleName();
	taxmActionResult(pCb, at.nortatix.bluetoothDevice.TaxmtrActions.TaxActStopPause.class, false, String.format("StopPause NOT SUPPORTED FOR TAXAMETER %s", taxmtr));
    }
    
	@Override
    protected boolean getSetAddFeeInOccupiedState() { return true; }
	
    protected String getTaxameterName() { return "BCT"; }
}
