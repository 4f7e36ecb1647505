package at.nortatix.verifone;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.nortatix.knoxcustomization.KnoxCustSdkProKioskMode;
import at.nortatix.knoxcustomization.KnoxStandardSDK;
import at.torvivan.fahrerapp.R;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.Amount;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.CardTrackData;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.DefaultTerminalListener;
import com.velneria.timapi.MerchantOption;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.PrintOption;
import com.velneria.timapi.Receipt;
import com.velneria.timapi.ReceiptRequestResponse;
import com.velneria.timapi.ShowDialogRequest;
import com.velneria.timapi.ShowDialogResponse;
import com.velneria.timapi.SystemInformationResponse;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalSettings;
import com.velneria.timapi.TimEvent;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TimeDate;
import com.velneria.timapi.TransactionData;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.Cvm;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.MerchantOptionType;
import com.velneria.timapi.constants.PrintFlag;
import com.velneria.timapi.constants.PrintFormat;
import com.velneria.timapi.constants.ProtocolType;
import com.velneria.timapi.constants.Reason;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.Recipient;
import com.velneria.timapi.constants.ResourceId;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.TransactionType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova calls initialize before any execute; request state lives in instance fields, except the
 * write-settings request counter, which is static and shared by every instance in the process.
 */
public class E355Plugin extends CordovaPlugin {

	/**************************************************************************
	 * 
	 *   P l u g I n   U n d   S o n s t i g e s   Typedefs
	 *    
	 **************************************************************************
	 */
	public static final String TAG = "E355";
	/**
	 * Name of the SharedPreferences file; every preference read and write below opens it with mode
	 * 0 (MODE_PRIVATE).
	 */
	private static final String PREFS_NAME = "E355Data";
	/**
	 * Keys for the last successful transaction, written by saveLastTransData and read back by
	 * startReversal to build the reversal request.
	 */
	private static final String LST_TRX_SEQ_NBR = "LST_TRX_SEQ_NBR";
	private static final String LST_TRX_AMOUNT  = "LST_TRX_AMOUNT";
	private static final String LST_TRX_CURRENCY  = "LST_TRX_CURRENCY";
	/**
	 * Key for the cached pinpad address; when it is absent, getLastIpAddress returns
	 * IP_ADDRESS_LOCAL_HOST.
	 */
	private static final String LST_IP_ADDRESS = "LST_IP_ADDRESS";
	/**
	 * Marks "no pinpad address known". It is the default of getLastIpAddress and the starting
	 * value in determinePinpadIpAddress, and execute rebuilds a terminal configured with it.
	 */
	private static final String IP_ADDRESS_LOCAL_HOST = "127.0.0.1";
	/**
	 * Key for the flag that initialize reads to decide whether the tethering setup runs; execute
	 * clears it on ppLogOutAndDisconnect.
	 */
	private static final String LOGGED_IN_STATE = "LOGGED_IN_STATE";
	/**
	 * Bluetooth name of the pinpad, compared ignoring case: as a prefix when choosing an ARP
	 * entry, but as a substring when a new bond completes.
	 */
	private static final String BT_NAME_E355 = "VerixBT";
	   
	/**
	 * Base of every payload sent to JavaScript. TYPE carries the eTransCbCont ordinal, so
	 * reordering that enum changes the numbers the front end receives.
	 */
	private class E355Result {
		public int TYPE;
	
		E355Result(eTransCbCont typ) {
			TYPE = typ.ordinal(); 
		}
	}
	
	/**
	 * Status-check payload tagged with the E_CONT_STATUS_CHK ordinal; being static, it can be
	 * built without a plugin instance.
	 */
	public static class StatusCheckResult {
		public int TYPE = eTransCbCont.E_CONT_STATUS_CHK.ordinal();
		public int ERRNR;
		public String DEVICENAME;
		
		StatusCheckResult(int errnr, String devname) {
			ERRNR = errnr; 
			DEVICENAME = devname;
		}
	}
	/**
	 * Magnetic-card payload. getCardTrackData fills SPUR1, SPUR2 and SPUR3 from track numbers 1, 2
	 * and 3 and leaves a field null when that track is absent.
	 */
	private class MagCardDataResult extends E355Result{
		public String SPUR1;
		public String SPUR2;
		public String SPUR3;
		MagCardDataResult() {
			super(eTransCbCont.E_CONT_MAG_CARD);
		}
	}
	

	/**
	 * Payload carrying only the E_CONT_SIGN_REQ tag, with no data fields.
	 */
	private class DisplSignatureReq extends E355Result {
		DisplSignatureReq() {
			super(eTransCbCont.E_CONT_SIGN_REQ);
		}
	}

	/**
	 * Transaction outcome that Jackson serializes from its public fields. Strings start empty and
	 * numbers start at zero, so fields that createTransactionResult does not reach still appear in
	 * the JSON with these defaults.
	 */
	private class TransactionResult extends E355Result {
		public int TRANSRESULT = 0;
		public long AMOUNT = 0;
		public int CURRENCY = 0;
		public int TRANSTYPE = 0;
		public int DATE = 0;
		public int TIME = 0;
		public String ASTRANSREFERENCE = "";
		public String PAYWORKSTRANSID = "";
		public String TERMINALID = "";
		public String AUTHORIZATIONCODE = "";
		public String MASKEDPAN = "";
		public int CARDTECHNOLOGY = 0;
		public int CARDTYPE = 0;
		public String CARDBRAND = "";
		public int CSTMRVERIFICATION = 0;
		public long RECEIPTNR = 0;
		TransactionResult() {
			super(eTransCbCont.E_CONT_TRANS_RES);
		}
	}

	/**
	 * Balance outcome. Its TYPE is the E_CONT_TRANS_RES ordinal (2), the same as
	 * TransactionResult, so the front end tells the two apart by which callback receives them.
	 * TERMINALSTATUS is 0 on success and 1 when the event carried an exception.
	 */
	private class BalanceResult extends E355Result {
		public int TERMINALSTATUS;
		
		BalanceResult() {
			super(eTransCbCont.E_CONT_TRANS_RES);
		}
	}
	
	/**
	 * Receipt text for one recipient. RCPT_TYPE is the eRcptType ordinal, and PRTTXT stays empty
	 * when no matching receipt exists.
	 */
	private class PrintResult  extends E355Result{
		public int RCPT_TYPE = 0;
		public String PRTTXT = "";
		PrintResult() {
			super(eTransCbCont.E_CONT_PRINT_TXT);
		}
	}
	
	/**
	 * Progress message sent while a transaction runs. terminalStatusChanged sets only ABORTABLE
	 * and PROCESSSTATE, so both text fields go out empty.
	 */
	private class StatusResult extends E355Result {
		public String STATUSTEXT1 = "";
		public String STATUSTEXT2 = "";
		public boolean ABORTABLE = true;
		public int PROCESSSTATE = 0;
		
		StatusResult() {
			super(eTransCbCont.E_CONT_STAT_MSG);
		}
	}

	
	/**
	 * Action names that JavaScript passes to execute. They must match these constants exactly,
	 * because execute resolves them with valueOf, which is case-sensitive.
	 */
	public static enum eAction {
		ppStartTransaction, 
		ppStartReversal,
		ppPrintCustomerRcpt,
		ppPrintMerchantRcpt,
		ppStartClearing,
		ppAbortTransaction,
		ppSetPhoneVisible,
		ppLogOutAndDisconnect,
		ppReadMagCard,
		
		ppAbortReadMagCard,
		ppInvalidAction
	}

	/**
	 * Result tags sent as ordinals in TYPE: STAT_MSG 0, PRINT_TXT 1, TRANS_RES 2, SIGN_REQ 3,
	 * MAG_CARD 4, STATUS_CHK 5, BALANCE_RES 6.
	 */
	private static enum eTransCbCont {
		E_CONT_STAT_MSG,
		E_CONT_PRINT_TXT,
		E_CONT_TRANS_RES,
		E_CONT_SIGN_REQ,
		E_CONT_MAG_CARD,
		E_CONT_STATUS_CHK,
		E_CONT_BALANCE_RES
	}   
	
	/**
	 * Receipt selector. MERCHAND picks the MERCHANT receipt and CUSTOMER picks the CARDHOLDER one;
	 * SYSTEM matches neither branch in createPrintResult, so its text stays empty.
	 */
	private static enum eRcptType {
		E_RCPT_MERCHAND,
		E_RCPT_CUSTOMER,
		E_RCPT_SYSTEM
	}
	
	/**
	 * Last purchase request, kept so createTransactionResult can copy its reference into
	 * ASTRANSREFERENCE; startReversal does not replace it.
	 */
	TransactionRequest transactionRequest = null;
	/**
	 * Set by the two reprint actions before their request starts; receiptRequestCompleted reads it
	 * to pick which receipt to return.
	 */
	private eRcptType copyRcptType = eRcptType.E_RCPT_CUSTOMER;
	
	/**
	 * Reruns the write-settings and tethering check whenever the adapter reports STATE_ON, for
	 * example after reeenableBluetooth switches it back on; every other state is ignored.
	 */
	public final BroadcastReceiver mBtAdapterStateOnOffReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				switch (state) {

					case BluetoothAdapter.STATE_ON:
						checkWriteSettingsEnableBtTethereing();
						break;
					case BluetoothAdapter.STATE_OFF:
						break;
				}
			}
		}
	};
	
	/**
	 * Receipt width and euro flag, updated by the printer_attributes local broadcast. initEcr
	 * reads prtLineLength only while building print options, so a new width takes effect at the
	 * next terminal rebuild.
	 */
	int 	prtLineLength = 32;
	boolean euroSymSupp = true; 
	
	/**
	 * Reflection handles for the hidden BluetoothPan class, filled by enableBtTethering; noparams
	 * is the empty parameter list used to look up isTetheringOn.
	 */
	BluetoothAdapter 	mBluetoothAdapter = null;
	Class 				classBluetoothPan = null;
	Constructor 		BTPanCtor = null;
	Object 	  				BTSrvInstance = null;
	BTPanServiceListener 	btPanServiceListener = null;
	Class[] 			noparams = new Class[] {};
	Method 				mIsBTTetheringOn;
	
	/**
	 * Allow-edit-settings value saved when the tethering dialog's OK is pressed; onActivityResult
	 * restores it once tethering reports on.
	 */
	boolean btTethSetting = false;

    /**
     * One stored callback per request kind. A new request of the same kind replaces the previous
     * callback, so listener events answer the most recent caller. While a field is still null,
     * sendPluginResult sends nothing.
     */
    private CallbackContext transactionCbCtx;
    private CallbackContext receiptCopyCbCtx;
    private CallbackContext balanceCbCtx;
    CallbackContext btParingCbContext;
    CallbackContext readMagCardCbContext;
    
    /**
     * Terminal configuration and connection. initEcr builds both only while settings is null, and
     * reinitEcr clears them to force a rebuild.
     */
    private TerminalSettings settings = null;
    private Terminal terminal = null;
    
    /**
     * Starts as LOGGED_OUT and changes only in terminalStatusChanged. execute rebuilds the
     * terminal when it reads DISCONNECTED, and logOutAndDisconnect sends a logout only when it
     * reads LOGGED_IN.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.LOGGED_OUT;

    /**
     * One row of the ARP table. name stays UNKNOWN until determinePinpadIpAddress finds a paired
     * device with the same MAC address.
     */
    class Node { //class für die IP-Adressen
    	String ip;
    	String mac;
    	String nwif;
    	String name;
	    Node(String i, String m, String n) {
	    	ip = i;
	    	mac = m;
	    	nwif = n; 
	    	name = "UNKNOWN";
	   	}
	    /**
	     * IP, MAC and interface separated by spaces; name is not included.
	     */
	    public String toString(){
	    	return ip + " " + mac + " " + nwif;
	    }
	}
	/**
	 * Pinpad candidates. readArpTable clears and refills this list, and determinePinpadIpAddress
	 * removes entries from it in place.
	 */
	ArrayList<Node>	listNode = new ArrayList<Node>();
	
	
	private long terminalid;

	/**************************************************************************
	 * 
	 *   T I M   A P I   L i s t e n e r    
	 *    
	 **************************************************************************
	 */
	private class TimApiListener extends DefaultTerminalListener {
	    
	    /**
	     * notify on the current terminal status
	     * (e.g. showing the current transaction status and connection status to the host)
	     */
	    @Override
	    public void terminalStatusChanged(Terminal terminal) {
	    	try {
	    		Log.d(TAG, "terminalStatusChanged: " + terminal.getTerminalStatus().toString());
	    		// Each status change goes out with keepCallback true, so the transaction callback
	    		// stays open for the final result. PROCESSSTATE is the ordinal of the terminal's
	    		// transaction status.
	    		StatusResult statRes = new StatusResult();
	    		statRes.ABORTABLE = true;
	    		statRes.PROCESSSTATE = terminal.getTerminalStatus().getTransactionStatus().ordinal();
	    		sendPluginResult(transactionCbCtx, PluginResult.Status.OK, true, statRes);
	    		// This is the only place connectionStatus changes, so execute and
	    		// logOutAndDisconnect act on the state from the latest status event.
	    		setConnectionStatus(terminal.getTerminalStatus().getConnectionStatus());
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "terminalStatusChanged() Exception: " + e);	    		
	    	}	    	
	    }
	    
	    /**
	     * notify that a transaction completed
	     */
	    @Override
	    public void transactionCompleted(TimEvent orgEventId, TransactionResponse response) {
		    TransactionResult trxRes;
		    try {
		    	Log.d(TAG, "transactionCompleted() -> Exception = " + orgEventId.getException());
				super.transactionCompleted(orgEventId, response);
				// Success path. The saved sequence, amount and currency let startReversal undo
				// this transaction; a successful reversal also passes here and overwrites them.
				if (orgEventId.getException() == null) {
					Log.e(TAG, "transaction successfull!");
					if ((response != null) &&
						(response.getTransactionInformation() != null)){
						// The currency is stored as its numeric code from getCodeFromCurreny, for
						// example 978 for EUR.
						saveLastTransData(response.getTransactionInformation().getTransSeq(), 
								response.getAmount().getAmount(),
								getCodeFromCurreny(response.getAmount().getCurrency()));						
					}
					
					// The result goes out with keepCallback true, and the merchant receipt follows
					// with keepCallback false. One success therefore produces two messages, and
					// the receipt closes the callback.
					trxRes = createTransactionResult(orgEventId, response);
					sendPluginResult(transactionCbCtx, PluginResult.Status.OK, true, trxRes);			
					PrintResult printRes = createPrintResult(eRcptType.E_RCPT_MERCHAND, response.getPrintData());
					sendPluginResult(transactionCbCtx, PluginResult.Status.OK, false, printRes);		
				}
				else {
					// Failure path. The error carries a null payload, which Jackson turns into the
					// text null. A connect failure additionally cycles Bluetooth off and on.
					Log.e(TAG, "transaction failed! obtained Exception: " + orgEventId.getException());
					showToast(orgEventId.getException().getResultCode().toString());
					sendPluginResult(transactionCbCtx, PluginResult.Status.ERROR, false, null);
					if (orgEventId.getException().getResultCode() == ResultCode.API_CONNECT_FAIL_TERMINAL)
						reeenableBluetooth();
				}
		    }
		    catch (Exception e) {
		        // Any exception while building or sending the success messages ends here. It is
		        // reported with status OK and TRANSRESULT 255, not as an error.
		        Log.e(TAG, "transaction failed! catched Exception: " + e);
		        showToast(e.getMessage());
				trxRes = createTransactionResult(255);
				sendPluginResult(transactionCbCtx, PluginResult.Status.OK, false, trxRes);
		    }
		    finally {
	        	Log.d(TAG, "-------------------------------------------------------");
		    }
	    }

	    /**
	     * notify that a balance request completed
	     */
	    @Override
	    public void balanceCompleted(TimEvent orgEventId, BalanceResponse response) {
		    BalanceResult balRes;
		    try {
		    	Log.d(TAG, "balanceCompleted");
				super.balanceCompleted(orgEventId, response);
				// Success needs both no exception and a response. The optional merchant receipt
				// goes first with keepCallback true, then the balance result closes the callback.
				if ((orgEventId.getException() == null) && (response != null)) {
					if (response.getPrintData() != null) {
						PrintResult printRes = createPrintResult(eRcptType.E_RCPT_MERCHAND, response.getPrintData());
						sendPluginResult(balanceCbCtx, PluginResult.Status.OK, true, printRes);
					}
					balRes = createBalanceResult(orgEventId, response);
					sendPluginResult(balanceCbCtx, PluginResult.Status.OK, false, balRes);
				}
				else {
					// Failure sends the balance result, with TERMINALSTATUS 1 when an exception is
					// present, as an error.
					balRes = createBalanceResult(orgEventId, response);
					sendPluginResult(balanceCbCtx, PluginResult.Status.ERROR, false, balRes);
				}
		    }
		    catch (Exception e) {
		    	Log.e(TAG, "balanceCompleted() Exception: " + e);
		    	// The catch path reads the event's exception again to toast its result code and to
		    	// check for a connect failure.
		    	showToast(orgEventId.getException().getResultCode().toString());
				sendPluginResult(balanceCbCtx, PluginResult.Status.ERROR, false, null);
				if (orgEventId.getException().getResultCode() == ResultCode.API_CONNECT_FAIL_TERMINAL)
					reeenableBluetooth();
		    	
		    }
	    }
	    
	    
	    /**
	     * notify that the request for the system information completed
	     */
	    @Override
	    public void systemInformationCompleted(TimEvent orgEventId,
	            SystemInformationResponse response) {
	    	try {
	    		// Only logged; nothing reaches JavaScript.
	    		Log.d(TAG, "systemInformationCompleted");
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "systemInformationCompleted() Exception: " + e);	    		
	    	}	    	
	    }

	    /**
	     * notify about the receipt print (e.g. from a reprint request)
	     */
	    @Override
	    public void receiptRequestCompleted(TimEvent orgEventId,
	            ReceiptRequestResponse response) {
	    	try {
	    		Log.d(TAG, "receiptRequestCompleted ");
				// copyRcptType, set by the reprint action that started this request, decides
				// whether the cardholder or the merchant receipt is extracted.
				if (response != null){
		    		PrintResult printResult = createPrintResult(copyRcptType, response.getPrintData());
		    		sendPluginResult(receiptCopyCbCtx, PluginResult.Status.OK, false, printResult);
				}
				else {
		    		// Without a response, an empty PrintResult is still sent with status OK, so
		    		// the front end sees an empty PRTTXT; the error message is shown as a toast.
		    		sendPluginResult(receiptCopyCbCtx, PluginResult.Status.OK, false, new PrintResult()); 
		    		showToast(orgEventId.getException().getErrorMessage());
					if (orgEventId.getException().getResultCode() == ResultCode.API_CONNECT_FAIL_TERMINAL)
						reeenableBluetooth();
				}
	    	}
	    	catch (Exception e) {
	    		showToast(orgEventId.getException().getErrorMessage());
	    		Log.e(TAG, "receiptRequestCompleted() Exception: " + e);
				if (orgEventId.getException().getResultCode() == ResultCode.API_CONNECT_FAIL_TERMINAL)
					reeenableBluetooth();
	    	}	    	
	    }	    	
	    
	    /**
	     * notify about the receipts to print 
	     */
	    @Override
	    public void printReceipts(Terminal response, PrintData printData) {
	    	try {
	    		// Receipts pushed here are only logged; receipt text reaches JavaScript through
	    		// the completion events instead.
	    		Log.v(TAG, "printReceipts");
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "printReceipts() Exception: " + e);	    		
	    	}
	    }
	    
	    @Override
	    public void openDialogModeCompleted(final TimEvent orgEventId) {
	    	try {
	    		Log.d(TAG, "openDialogModeCompleted()");
	    		super.openDialogModeCompleted(orgEventId);
				// The card prompt is posted on handler 500 ms after dialog mode opens, rather than
				// being shown inline.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showDialogAsync();
					}
				}, 500);
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "openDialogModeCompleted() Exception: " + e);	    		
	    	}	    	
	    }
	    
	    @Override
	    public void showDialogCompleted(final TimEvent orgEventId, final ShowDialogResponse resp) {
	    	try {
	    		Log.d(TAG, "showDialogCompleted()");
	    		super.showDialogCompleted(orgEventId, resp);
				// Loop of the card read. When the response carries track data or the reason is
				// STOP, the tracks are sent and dialog mode closes after 500 ms. Otherwise the
				// prompt is shown again after 500 ms, and this repeats until one of those two
				// cases occurs.
				if (
						((resp!=null)&&(resp.getCardData()!=null)&&(resp.getCardData().getCardTrackDatas()!=null)) || 
						((resp.getReason() != null) &&(resp.getReason()==Reason.STOP))) {
					getCardTrackData(orgEventId, resp);
					handler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							closeDialogModeAsync();
						}
					}, 500);
				}
				else {
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showDialogAsync();
						}
					}, 500);
				}
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "showDialogCompleted() Exception: " + e);	    		
	    	}	    	
	    }
	    
	    @Override
	    public void closeDialogModeCompleted(TimEvent orgEventId) {
	    	try {
	    		Log.d(TAG, "closeDialogModeCompleted()");
	    		super.closeDialogModeCompleted(orgEventId);
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "closeDialogModeCompleted() Exception: " + e);	    		
	    	}	    	    	
	    }
	}

	/**
	 * Created in initialize with the no-argument constructor, so it posts to the looper of the
	 * thread that ran initialize. Delayed Bluetooth, tethering and dialog steps all run through
	 * it.
	 */
	android.os.Handler handler;
	
	/**************************************************************************
	 * 
	 *   P l u g I n   E v e n t   A u s w e r t u n g   
	 *    
	 **************************************************************************
	 */
	@Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
        Log.d(TAG, "initialize()");
        handler = new android.os.Handler();
        // Everything below runs only while broadcastReceiver is null, which onDestroy restores, so
        // a repeated initialize does not register the receivers twice.
        if (broadcastReceiver == null){
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Printer attributes arrive as a local broadcast; missing extras default to a
                    // 32-character line with the euro symbol supported.
                    if (intent.getAction().equals("printer_attributes")){
                    	int width = intent.getIntExtra("width", 32);
                		setPrinterWidth(width);
                    	boolean euroSymbol = intent.getBooleanExtra("euroSymbol", true);
                		setEuroSymSupport(euroSymbol);
                   		
                    }
                }
            };
            LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver(broadcastReceiver , new IntentFilter("printer_attributes"));
            // Bluetooth is switched on and the pairing receiver registered before the tethering
            // check, which needs the adapter.
            turnBluetoothOn();        
	        registerBluetoothPairingReceiver();
	        // When the stored flag is false (first start, or after ppLogOutAndDisconnect), the
	        // tethering check runs. The flag is then saved as true only if btPanServiceListener is
	        // still null afterwards, for example when only the write-settings request was
	        // launched.
	        if (!getLoggedInState()) {
	        	checkWriteSettingsEnableBtTethereing();
	        	if (btPanServiceListener == null){
	        		saveLoggedInState(true);
	        	}
	        }
			// Adapter on/off events go to mBtAdapterStateOnOffReceiver on the Cordova context;
			// onDestroy unregisters it.
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			cordova.getContext().registerReceiver(mBtAdapterStateOnOffReceiver, filter);
        }
    }

	private void setPrinterWidth(int len){
		prtLineLength = len;
	}
	private void setEuroSymSupport(boolean sup){
		euroSymSupp = sup;
	}
	
    private void showToast(final String message) {
		// Toasts must be created on the UI thread, so the message is posted there and callers on
		// any thread can use this.
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(cordova.getActivity().getApplicationContext(),
								   message, //text to toast to the user
								  Toast.LENGTH_SHORT);
								toast.show();
			}
		});
    }    
    
	public boolean execute(final String action, final JSONArray inParams, final CallbackContext callbackContext) 
			throws JSONException {
        Log.v(TAG, "E355 received:" + action);
        // Every incoming action name is shown as a toast.
        showToast(action);
    	eAction a;
    	try {
    		a = eAction.valueOf(action);
    	} catch (IllegalArgumentException e) {
    		Log.e(TAG, " eAction.valueOf() + " + e.getMessage());
    		a = eAction.ppInvalidAction;
			return true;
    	}        	
    	
		// For every action except ppSetPhoneVisible, the terminal is rebuilt first when it does
		// not exist, was last reported DISCONNECTED, or still targets 127.0.0.1. A rebuild also
		// searches for the pinpad address again.
		if (a != eAction.ppSetPhoneVisible){
	    	if ((terminal == null) || 
	    			(connectionStatus == ConnectionStatus.DISCONNECTED) ||
	    			(settings.getConnectionIPString().equals(IP_ADDRESS_LOCAL_HOST))) {
	    		reinitEcr();
	    	}
		}		 
    	switch (a) {
    		case ppStartTransaction: startTransaction(a, inParams, callbackContext); break;
    		case ppStartReversal: startReversal(a, inParams, callbackContext); break;
    		case ppPrintCustomerRcpt: printCustomerRcpt(a, inParams, callbackContext); break;
    		case ppPrintMerchantRcpt: printMerchantRcpt(a, inParams, callbackContext); break;
    		case ppStartClearing: startBalance(a, inParams, callbackContext); break;	
    		case ppAbortTransaction: abortTransaction(a, inParams, callbackContext); break;
    		case ppSetPhoneVisible: setPhoneVisible(a, inParams, callbackContext); break;
    		// The logged-in flag is cleared before disconnecting, so the next initialize reruns
    		// the tethering check even if the disconnect then fails.
    		case ppLogOutAndDisconnect: saveLoggedInState(false); logOutAndDisconnect(a, inParams, callbackContext); break;
    		case ppReadMagCard: readMagCardAsync(a, inParams, callbackContext); break;
    		// ppAbortReadMagCard does nothing beyond the rebuild check above.
    		case ppAbortReadMagCard: break;
    		default: Log.e(TAG, "execute(): received unknown action " + action.toString());
    	}
        
        // Always true, so Cordova never reports the action as invalid; results arrive later
        // through the stored callbacks.
        return true;
	}
	
	BroadcastReceiver broadcastReceiver;
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy...");
		if (broadcastReceiver != null){
			LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = null;
		unregisterBluetoothPairingReceiver();
		if (terminal != null){
			terminal.dispose();
		}
		cordova.getContext().unregisterReceiver(mBtAdapterStateOnOffReceiver);
		super.onDestroy();
	}

	/**************************************************************************
	 * 
	 *   B l u e t o o t h      R o u t e n
	 *    
	 **************************************************************************
	 */

	private BluetoothAdapter getBTAdapter(){
		BluetoothAdapter adapter;
		// BluetoothManager exists only from API 18, so level 17 and below use the static default
		// adapter.
		if (android.os.Build.VERSION.SDK_INT <=17){
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		else {
			BluetoothManager bluetoothManager =
				        (BluetoothManager) cordova.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = bluetoothManager.getAdapter();
		}
		return adapter;    		
	}
	
		/**
		 * Does nothing without an adapter; an exception from enable is caught and only logged.
		 */
		private void turnBluetoothOn(){
			BluetoothAdapter adapter = getBTAdapter();
			if (adapter != null){
		        try {
		        	if(!adapter.isEnabled())
		        	{
		        		adapter.enable();
		        	}
		        }
		        catch (Exception e) { 
		        	Log.e(TAG, "turnBluetoothOn() " + e);
		        }
	        }
		}
		/**
		 * Counterpart of turnBluetoothOn, with the same handling of a missing adapter and of
		 * exceptions.
		 */
		private void turnBluetoothOff(){
			BluetoothAdapter adapter = getBTAdapter();
			if (adapter != null){
		        try {
		        	if(adapter.isEnabled())
		        	{
		        		adapter.disable();
		        	}
		        }
		        catch (Exception e) { 
		        	Log.e(TAG, "turnBluetoothOn() " + e);
		        }
	        }
		}
		/**
		 * Turns Bluetooth off, then back on 3 seconds later via handler. The STATE_ON broadcast
		 * that follows reruns the tethering check.
		 */
		private void reeenableBluetooth(){
			turnBluetoothOff();
			handler.postDelayed(new Runnable() {
				public void run() {
					turnBluetoothOn();
				}
			}, 3000);
		}

		/**
		 * Returns a copy of the bonded devices, or null when there is no adapter or the query
		 * throws.
		 */
		private ArrayList<BluetoothDevice> getPairedDevices()
		{
			BluetoothAdapter adapter = getBTAdapter();
			ArrayList<BluetoothDevice> rets = null;
			if (adapter != null){
		        try {
					Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
					rets = new ArrayList<BluetoothDevice>(pairedDevices);
		        }
		        catch (Exception e) { 
		        	Log.e(TAG, "getPairedDevices() " + e);
		        }
	        }
			return rets;
		}

		/**
		 * Builds the hidden BluetoothPan profile by reflection, through its constructor taking
		 * Context and ServiceListener. btPanServiceListener then reports the tethering state. A
		 * reflection failure is only logged and leaves the fields not yet reached at their
		 * previous values.
		 */
		private void enableBtTethering(){
			Context c = cordova.getActivity().getApplicationContext();
			mBluetoothAdapter = getBTAdapter();
			try {
				classBluetoothPan = Class.forName("android.bluetooth.BluetoothPan");
				mIsBTTetheringOn = classBluetoothPan.getDeclaredMethod("isTetheringOn", noparams);
				BTPanCtor = classBluetoothPan.getDeclaredConstructor(Context.class, BluetoothProfile.ServiceListener.class);
				BTPanCtor.setAccessible(true);
				btPanServiceListener = new BTPanServiceListener(c);
				BTSrvInstance = BTPanCtor.newInstance(c, btPanServiceListener);
			} catch (Exception e) {
				Log.e(TAG, "enableBtTethering()" + e);
			}
		}
			
		private void showBtTetheringSetting(){
			try { 
				// The dialog cannot be cancelled. OK saves the current allow-edit setting, permits
				// editing, routes the activity result to this plugin and opens the system tether
				// settings under REQUEST_ENABLE_BTTETH.
				AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
				builder.setTitle(cordova.getActivity().getResources().getString(R.string.text_bt_tethering));
				builder.setMessage(cordova.getActivity().getResources().getString(R.string.enable_bt_tethering));
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												     public void onClick(DialogInterface dialog, int id) {
												    	 btTethSetting = KnoxStandardSDK.getAllowEditSettings();
												    	 KnoxStandardSDK.setAllowEditSettings(true);
												    	 cordova.setActivityResultCallback(E355Plugin.this);
														Intent intent = new Intent(Intent.ACTION_MAIN, null);
														intent.setComponent(new ComponentName("com.android.settings", 
																							  "com.android.settings.TetherSettings"));
														cordova.getActivity().startActivityForResult(intent, REQUEST_ENABLE_BTTETH);
												     }
												   });
				AlertDialog alert = builder.create();			
				alert.show();    			
			}
			catch (Exception e) {
	    		Log.e(TAG, "showBtTetheringSetting()");
	    	}		
		}
		
		/**
		 * False until enableBtTethering has created the listener; after that, the listener's own
		 * answer is returned.
		 */
		private boolean isBTTetheringEnabled() {
			if (btPanServiceListener != null) {
				return btPanServiceListener.isTethOn();
			}
			return false;
	    }
		
	/**
	 * The request codes 100, 200 and 300 differ so that onActivityResult can route each result.
	 */
	private static final int REQUEST_ENABLE_BTTETH = 300;
	/**
	 * Opens the system screen for this app's write-settings permission from a pool thread. Its
	 * result returns under REQUEST_WRITE_SETTINGS and triggers another check.
	 */
	private void requestWriteSettingsAsync() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + cordova.getActivity().getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				cordova.startActivityForResult(E355Plugin.this, intent, REQUEST_WRITE_SETTINGS);
			}
		};
		cordova.getThreadPool().execute(runnable);
	    
	}
	/**
	 * Below API 23 no runtime decision exists for this permission, so the check passes there.
	 */
	public boolean checkWriteSettingsPermission() {
	    // Getting decison from the system [user]
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			  return Settings.System.canWrite(cordova.getActivity().getApplicationContext());
		return true;
	}
	
	private static final int REQUEST_WRITE_SETTINGS = 100;
	/**
	 * Static, so the limit counts across plugin instances in the process. Denials 1 to 10 open the
	 * settings screen again; the 11th and later do nothing.
	 */
	private static int reqWrtSetCnt = 0;
	private void checkWriteSettingsEnableBtTethereing() {
		// With permission, tethering is set up and checked 3 seconds later; if it is still off,
		// the user is sent to the tethering settings through the dialog.
		if (checkWriteSettingsPermission()) {
			enableBtTethering();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (!isBTTetheringEnabled() ) {
			    		showBtTetheringSetting();
					}
				}
			}, 3000);
		}
	    else {
	    	reqWrtSetCnt++;
	    	if (reqWrtSetCnt <= 10) {
	    		requestWriteSettingsAsync();
	    	}
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG,"activity result in plugin: requestCode(" + requestCode + "), resultCode(" + resultCode + ")");
		switch (requestCode){
		// Returning from tether settings, the dialog reappears until tethering reports on; only
		// then is the saved allow-edit setting restored.
		case REQUEST_ENABLE_BTTETH: 
			if (btPanServiceListener != null) {
				if (!isBTTetheringEnabled() ) {
					showBtTetheringSetting();
				}
				else {
					KnoxStandardSDK.setAllowEditSettings(btTethSetting);
				}
			}
			break;
		case REQUEST_SET_PHONE_VISIBLE:
			// The discoverable request returns RESULT_CANCELED when refused. Otherwise a 180000 ms
			// timer, matching the 180-second discoverable duration, starts waiting for a pinpad
			// bond.
			if (resultCode != android.app.Activity.RESULT_CANCELED) {
				startBtVisibleTimer(180000);
				KnoxCustSdkProKioskMode.enableBluetoothPairing(cordova.getContext(), handler, 1000);
			}
			else {
				sendPluginResult(btParingCbContext, PluginResult.Status.ERROR, false, null);
			}
			break;
		case REQUEST_WRITE_SETTINGS:
			// After the write-settings screen closes, the permission is checked again and
			// tethering is set up if it was granted.
			checkWriteSettingsEnableBtTethereing();
			break;
		}
	}	
	
	/**************************************************************************
	 * 
	 *   P l u g I n    S P E Z I F I S C H E     F u n k t i o n e n   
	 *    
	 **************************************************************************
	 */
	private void initEcr() {
        // Builds only while settings is null; reinitEcr nulls it to force a new terminal. The
        // settings are read from in-memory ini text rather than a file.
        if (settings == null){
            settings = new TerminalSettings(
                    new InputStreamReader(new ByteArrayInputStream("[global]\n_EnableHacks_= 763".getBytes())));

            // setup level of logging for integration
            Logger.getLogger(Terminal.LOGGER_NAME).setLevel(Level.FINE);
            // The handler is removed before it is added, so repeated builds leave exactly one copy
            // on the shared logger.
            Logger.getLogger(Terminal.LOGGER_NAME).removeHandler(logHandler);
            Logger.getLogger(Terminal.LOGGER_NAME).addHandler(logHandler);

            settings.setConnectionMode(ConnectionMode.ON_FIX_IP);
            // The pinpad address is resolved on every build, and this can block. On newer Android
            // it can wait up to 15 seconds; on older versions it runs a 100 ms reachability probe
            // per candidate.
            String pinpadIP = determinePinpadIpAddress();
            Log.d(TAG, "Pinpad-IP: " + pinpadIP);
            settings.setConnectionIPString(pinpadIP);
            // Fixed-IP connection on port 7784 using the SIXML protocol, with automatic shift
            // management and auto commit.
            settings.setConnectionIPPort(7784);
            settings.setFetchBrands(false);
            settings.setAutoShiftManagement(true);
            settings.setProtocolType(ProtocolType.SIXML);
            settings.setAutoCommit(true); 
            settings.setCommitTimeout(30);
            
            settings.setGuides(EnumSet.of(Guides.RETAIL, Guides.DIALOG));
            settings.setIntegratorId("00000000-0000-0000-0000-000000000000");
            
            terminal = new Terminal(settings);
            // The listener is attached before any request, so completion events reach the stored
            // callbacks.
            terminal.addListener(new TimApiListener());

            // Setup basic information
            terminal.setPosId("ECR-01");
            terminal.setUserId(1234);

            List<PrintOption> lstPrtOpt = new ArrayList<PrintOption>();
            // Cardholder and merchant receipts are both requested in normal format at the current
            // prtLineLength.
            lstPrtOpt.add(new PrintOption(Recipient.CARDHOLDER, PrintFormat.NORMAL, prtLineLength, EnumSet.noneOf(PrintFlag.class)));
            lstPrtOpt.add(new PrintOption(Recipient.MERCHANT, PrintFormat.NORMAL, prtLineLength, EnumSet.noneOf(PrintFlag.class)));
            terminal.setPrintOptions(lstPrtOpt);
        }
	}

	/**
	 * Parses /proc/net/arp, whose rows split on runs of spaces into the IP at index 0, the MAC at
	 * 3 and the interface at 5. The header row drops out because its fourth field is not a
	 * colon-separated MAC. A read error is printed, and the rows parsed so far are kept.
	 */
	private void readArpTable() {
		listNode.clear();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] splitted = line.split(" +");
				if ((splitted != null) && (splitted.length >= 6)) {
					String ip = splitted[0];
					String mac = splitted[3];
					String nwif = splitted[5];
					if (mac.matches("..:..:..:..:..:..")) {
						Node aNode = new Node(ip, mac, nwif);
						listNode.add(aNode);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resolves the pinpad address: from the ARP table before Android 10, otherwise from the cache
	 * or a parallel search. When nothing is found, the result is 127.0.0.1.
	 */
	private String determinePinpadIpAddress(){
		String PinpadIPaddress = IP_ADDRESS_LOCAL_HOST;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q){
			readArpTable();
			if (listNode != null){
				//Delete all entries without bt-pan (we use only bt-pan)
				for(int i = listNode.size(); i > 0; i--){
					Node node = listNode.get(i-1);
					if ((!node.ip.startsWith("192.168.4")) || (!node.nwif.equals("bt-pan"))){
						listNode.remove(i - 1);
					}		    	
				}
			}
			if (listNode != null){
				// Exactly one candidate is taken as the pinpad without further checks.
				if (listNode.size() == 1){
					PinpadIPaddress = listNode.get(0).ip; // just one we use it!
				}
				else {
					//look if we have in list paired devices with name e355
					ArrayList<BluetoothDevice> listDevices = getPairedDevices();
					// Otherwise, each remaining entry is named after the paired device with the
					// same MAC, compared ignoring case and surrounding spaces.
					for(int i = 0; i < listNode.size(); i++){
						//get name from hypothetic pinpad (each paired entity with bt-pan)
						Node mac =  listNode.get(i);
						for (BluetoothDevice device : listDevices) {
							if ((device.getAddress().toUpperCase().trim().equals(mac.mac.toUpperCase().trim())) &&
									(device.getName() != null)){
								mac.name = device.getName();
							}
						}
					}
					// Entries whose name does not start with the pinpad name are dropped,
					// including UNKNOWN ones that had no matching paired device.
					for(int i = listNode.size(); i > 0; i--){
						if (!listNode.get(i - 1).name.toUpperCase().startsWith(BT_NAME_E355.toUpperCase())){
							listNode.remove(i - 1);
						}
					}
					if (listNode != null){
						if (listNode.size() == 1){
							PinpadIPaddress = listNode.get(0).ip; // just one we use it!
						}
						else {
							//more than 1 IP address present
							InetAddress mInetAddress;
							// With several candidates, each is probed with a 100 ms reachability
							// check, and the first reachable one is returned. The address is
							// assigned before each probe, so if none answers the last candidate is
							// kept; with no candidates the result stays 127.0.0.1.
							for(int i = 0; i < listNode.size(); i++){
								Node node = listNode.get(i);
								try {
									PinpadIPaddress = node.ip;
									mInetAddress = InetAddress.getByName(node.ip);
									if (mInetAddress.isReachable(100)){
										PinpadIPaddress = node.ip;
										return PinpadIPaddress;
									}
								} catch (Exception e) {
									Log.e(TAG, e.getMessage());
								}
							}
						}
					}
				}
			}
			
		}
		else {
			//Android 10 und höher
			String lastIPaddress = getLastIpAddress();
			// From Android 10 on, a cached address is used directly. Otherwise twelve TcpSocket
			// tasks (indices 0 to 11, each given 25) run on the pool, sharing a one-count latch
			// and a one-slot result array.
			if (lastIPaddress.equals(IP_ADDRESS_LOCAL_HOST)){
				final CountDownLatch latch = new CountDownLatch(1);
				String[] arrIpAddressFound = new String[1];
				arrIpAddressFound[0] = IP_ADDRESS_LOCAL_HOST;
				for (int i = 0; i <= 11; i++) {
					  Runnable r = new TcpSocket(i, 25, latch, arrIpAddressFound);
					  cordova.getThreadPool().execute(r);
				}
				try {
					 latch.await(15L, TimeUnit.SECONDS);
				} catch (Exception e) {
				  Log.e(TAG, "Exception e");
				}
				PinpadIPaddress = arrIpAddressFound[0];
				if (!PinpadIPaddress.equals(IP_ADDRESS_LOCAL_HOST)){
					saveLastIpAddress(PinpadIPaddress);
				}
			}
			else {
				PinpadIPaddress = lastIPaddress;
			}
		}
		return PinpadIPaddress;
	}
	private String getPinpadIpAddress(){
		String PinpadIPaddress = getLastIpAddress();
		if (PinpadIPaddress.equals(IP_ADDRESS_LOCAL_HOST)){
			PinpadIPaddress = determinePinpadIpAddress();
			saveLastIpAddress(PinpadIPaddress);
		}
		return PinpadIPaddress;
	}
	/**
	 * Disconnects and disposes the old terminal, then nulls terminal and settings so initEcr's
	 * guard lets it build anew. If disconnect or dispose throws, the old objects stay and nothing
	 * is rebuilt.
	 */
	private void reinitEcr() {
		if (terminal != null){
			try {
				terminal.disconnect();
				terminal.dispose();
				terminal = null;
				settings = null;
				initEcr();
			}
	    	catch (Exception e) {
	    		Log.e(TAG, "Connect failed: " + e);
	    	}			
		}
		else {
			initEcr();
		}
	}

	  
	private void setConnectionStatus(ConnectionStatus connectionStatus) {
		this.connectionStatus = connectionStatus;
	}	
	
	 /**
	  * Forwards the terminal library's java.util.logging records to Logcat under E355_TIM_API;
	  * only the raw message is written, without its parameters filled in.
	  */
	 private final Handler logHandler = new Handler() {
	        public void close() {
	        }

	        public void flush() {
	        }

	        public void publish(LogRecord r) {
	            Log.d("E355_TIM_API", r.getMessage());
	        }
	    };
	
	/**
	 * Serializes the payload with Jackson, which by default picks up the public upper-case fields,
	 * and sends it as a string message that JavaScript must parse. A null payload becomes the text
	 * null, and a serialization failure sends an empty string. keepCallback true keeps the
	 * callback open for later messages; a null ctx is skipped without notice.
	 */
	private void sendPluginResult(CallbackContext ctx, PluginResult.Status stat, boolean keepCallback, Object toBeSend){
        
 		String jsonRes = "";
		try {
			ObjectMapper mapper = new ObjectMapper();
			jsonRes = mapper.writeValueAsString(toBeSend); 
			Log.v(TAG,"JSON STRING = " + jsonRes);
		} catch (Exception e1) {
			Log.v(TAG,"JACKSON ERROR = " + e1.toString());
		}
 		PluginResult res;
 		res = new PluginResult(stat, jsonRes);
 		res.setKeepCallback(keepCallback);
 		if (ctx != null)
 			ctx.sendPluginResult(res);
	}	
	
	
	/**
	 * Maps ISO 4217 numeric codes to currencies: 208 DKK, 756 CHF, 978 EUR. Any other code,
	 * including the 0 an empty preference yields, falls back to EUR.
	 */
	private Currency getCurrencyFromCode(int code) {
		switch(code){
			case 208: return Currency.DKK;
			case 756: return Currency.CHF;
			case 978: return Currency.EUR; 
			default: return Currency.EUR;
		}
	}
	/**
	 * Inverse mapping; any currency other than CHF or DKK yields 978.
	 */
	private int getCodeFromCurreny(Currency curr) {
		int numCode = 978;
		switch (curr){
			case CHF: numCode = 756; break;
			case DKK: numCode = 208; break;
			case EUR: numCode = 978;
			
		}
		return numCode;
	}

	/**
	 * Reads amount, currency and reference from the first argument object; a missing key throws
	 * and is answered with an error. Transaction data is cleared first, so a sequence set by an
	 * earlier reversal does not carry over. The reference travels as ADDITIONAL_MERCHANT_DATA and
	 * returns in ASTRANSREFERENCE.
	 */
	private void startTransaction(eAction act, final JSONArray inParams,  CallbackContext trxCb) throws JSONException {
        
		try {
			JSONObject obj = inParams.getJSONObject(0);
			int amount = obj.getInt("amount");
			int currency = obj.getInt("currency");
            String reference = obj.getString("reference");
			Boolean signOnDispl = obj.optInt("signOnDispl", 0) == 1;
            String article = obj.optString("article", "");
            
			Log.d(TAG, "startTransaction(): Amount: " + amount + " Currency: " + currency + " Reference: " + reference);
        	// The callback is stored before the asynchronous call, so status events arriving
        	// during the purchase find it.
        	transactionCbCtx = trxCb;
        	terminal.setTransactionData(null);
        	
            transactionRequest = new TransactionRequest();
            List<MerchantOption> lstOpts = new ArrayList<MerchantOption>();
            lstOpts.add(new MerchantOption(MerchantOptionType.ADDITIONAL_MERCHANT_DATA, reference));
            transactionRequest.setMerchantOptions(lstOpts);
            transactionRequest.setAmount(new Amount(amount, getCurrencyFromCode(currency)));
            
            terminal.transactionAsync(TransactionType.PURCHASE, transactionRequest);
		}
		catch (Exception e) {
	        Log.e(TAG, "startTransaction failed: " + e);
	        sendPluginResult(trxCb, PluginResult.Status.ERROR, false, null);
		}
	}

	/**
	 * Reverses the last saved transaction using its stored sequence, amount and currency. A stored
	 * sequence of 0, the default when none was saved, is answered with an error.
	 */
	private void startReversal(eAction act, final JSONArray inParams,  CallbackContext trxCb) throws JSONException {
		try {
        	Log.d(TAG, "startReversal");
			if (getLastTrxSeq() != 0){
				TransactionData trData = new TransactionData();
				trData.setTransSeq(getLastTrxSeq());
				terminal.setTransactionData(trData);
	        	transactionCbCtx = trxCb;
	        	terminal.transactionAsync(TransactionType.REVERSAL, 
	        			new Amount(getLastAmount(), getCurrencyFromCode(getLastCurrency())));
			}
			else {
				Log.d(TAG, "lastTrxSeq = 0!");
				sendPluginResult(trxCb, PluginResult.Status.ERROR, false, null);
			}
		}
		catch (TimException e) {
	        Log.e(TAG, "startReversal failed: " + e);
	        sendPluginResult(trxCb, PluginResult.Status.ERROR, false, null);
		}
	}

	/**
	 * Starts a balance request. On a TimException only a log entry is written, and the callback
	 * gets no answer.
	 */
	private void startBalance(eAction act, final JSONArray inParams,  CallbackContext balCb) {
		try {
			Log.d(TAG, "startBalance()...");
        	terminal.setTransactionData(null);
        	balanceCbCtx = balCb;
        	terminal.balanceAsync();
		}
		catch (TimException e) {
	        Log.e(TAG, "startPurchase failed: " + e.getMessage());
		}
	}
	
	/**
	 * Both reprint actions issue the same REPRINT request and differ only in copyRcptType. It must
	 * be set before the request, so receiptRequestCompleted extracts the matching receipt.
	 */
	private void printCustomerRcpt(eAction act, final JSONArray inParams,  CallbackContext rcptCb) {
		try {
			Log.d(TAG, "printCustomerRcpt()...");
			copyRcptType = eRcptType.E_RCPT_CUSTOMER;
			receiptCopyCbCtx = rcptCb;
			terminal.receiptRequestAsync(ReceiptRequestType.REPRINT);
		}
		catch (TimException e) {
	        Log.e(TAG, "printCustomerRcpt failed: " + e);
	        sendPluginResult(rcptCb, PluginResult.Status.ERROR, false, null);
		}
	}

	private void printMerchantRcpt(eAction act, final JSONArray inParams,  CallbackContext rcptCb) {
		try {
			Log.d(TAG, "printMerchantRcpt()...");
			copyRcptType = eRcptType.E_RCPT_MERCHAND;
			receiptCopyCbCtx = rcptCb;
			terminal.receiptRequestAsync(ReceiptRequestType.REPRINT);
		}
		catch (TimException e) {
	        Log.e(TAG, "printMerchantRcpt failed: " + e);
	        sendPluginResult(rcptCb, PluginResult.Status.ERROR, false, null);
		}
	}
	
	/**
	 * Requests cancellation only. Success sends nothing on this callback; the outcome of the
	 * cancelled transaction arrives through transactionCompleted on the transaction callback.
	 */
	private void abortTransaction(eAction act, final JSONArray inParams,  CallbackContext abrtTrnsCb) {
		try {
			Log.d(TAG, "cancelTransaction()...");
			terminal.cancel();
		}
		catch (TimException e) {
	        Log.e(TAG, "cancelTransaction failed: " + e);
	        sendPluginResult(abrtTrnsCb, PluginResult.Status.ERROR, false, null);
		}
	}
	
	/**
	 * Logout is sent only while LOGGED_IN. Then the connection is closed and success reported; the
	 * terminal object itself is kept for the next rebuild check.
	 */
	private void logOutAndDisconnect(eAction act, final JSONArray inParams,  CallbackContext discnctCb) {
		try {
			Log.d(TAG, "logOutAndDisconnect()");
			if (connectionStatus == ConnectionStatus.LOGGED_IN) {
				terminal.logout();
			}
			terminal.disconnect();
			discnctCb.success();
		}
		catch (TimException e) {
	        Log.e(TAG, "cancelTransaction failed: " + e);
	        sendPluginResult(discnctCb, PluginResult.Status.ERROR, false, null);
		}
	}
	
	private void openDialogModeAsync() {
		try {
			Log.d(TAG, "openDialogModeAsync");
			// Exceptions are only logged; the card-read callback gets no answer in that case.
			terminal.openDialogModeAsync();
		}
		catch (Exception e) {
	        Log.e(TAG, "openDialogModeAsync Exc:" + e);
		}		
	}
	
	/**
	 * Shows the WELCOME_CARD prompt. The listener calls it 500 ms after dialog mode opens and
	 * again after each response without card data.
	 */
	private void showDialogAsync() {
		try {
			Log.d(TAG, "showDialogAsync");
			ShowDialogRequest showDialogRequest = new ShowDialogRequest();
			showDialogRequest.setResourceId(ResourceId.WELCOME_CARD);
			terminal.showDialogAsync(showDialogRequest);
		}
		catch (Exception e) {
	        Log.e(TAG, "showDialogAsync Exc:" + e);
		}		
	}

	/**
	 * Converts each track's bytes to a String with the platform charset, strips the framing and
	 * stores the text by track number. The result is sent even when no tracks were present, with
	 * all three fields null. Always returns true.
	 */
	private boolean getCardTrackData(TimEvent orgEventId, ShowDialogResponse resp){
		MagCardDataResult magCardDataRes = new MagCardDataResult();
	    try {
	    	String str;	    	
	    	if ((resp!=null)&&(resp.getCardData()!=null)&&(resp.getCardData().getCardTrackDatas()!=null)) {
				for (CardTrackData ctd : resp.getCardData().getCardTrackDatas())   {
					byte[] bytes = ctd.getData();
					str = new String(bytes);
					// Framing is removed only from strings of at least 4 characters. Example:
					// ";1234?X" loses the leading ';' to give "1234?X". Its second-to-last
					// character is '?', so the last two characters go and "1234" remains.
					if (str.length() >= 4) {//it's 4, because [start-sentinel][1char][end-sentinel][LRC] = 4
						if (str.charAt(0) == LRC_CARDDATA_TRACK_STARTSENTINEL)
							str = str.substring(1,str.length());
						if (str.charAt(str.length()-2) == LRC_CARDDATA_TRACK_ENDSENTINEL)
							str = str.substring(0,str.length()-2);
					}
					// Track numbers other than 1, 2 and 3 are ignored.
					switch (ctd.getTrackNum()) {
				  		case LRC_CARDDATA_TRACK1ASCII_ID:
							magCardDataRes.SPUR1 = str;
							break;
						case LRC_CARDDATA_TRACK2BCD_ID:
							magCardDataRes.SPUR2 = str;
							break;
						case LRC_CARDDATA_TRACK3BCD_ID:
							magCardDataRes.SPUR3 = str;
					}
				}	    		
	    	}
			sendPluginResult(readMagCardCbContext, PluginResult.Status.OK, false, magCardDataRes);
	    }
	    catch (Exception e) {
	        Log.e(TAG, "getCardTrackData()");
			sendPluginResult(readMagCardCbContext, PluginResult.Status.ERROR, false, magCardDataRes);
			
	    }
	    return true;
	}

	/**
	 * Track numbers reported by the terminal, plus the framing characters that getCardTrackData
	 * checks.
	 */
	private final byte LRC_CARDDATA_TRACK1ASCII_ID = 0x01;	
	private final byte LRC_CARDDATA_TRACK2BCD_ID = 0x02;
	private final byte LRC_CARDDATA_TRACK3BCD_ID = 0x03;
	private final byte LRC_CARDDATA_TRACK_STARTSENTINEL = ';';
	private final byte LRC_CARDDATA_TRACK_ENDSENTINEL = '?';
	/**
	 * Two uppercase hex digits per byte, high nibble first. Masking after promotion to int handles
	 * negative bytes, so {0x1A, (byte)0xF0} gives "1AF0".
	 */
	String ByteToHexString( byte [] byteArray ) {
	    final char [] HEXADECIMAL = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	        'A', 'B', 'C', 'D', 'E', 'F' };
	    char [] hexString = new char[2 * byteArray.length];
	    for ( int i = 0; i < byteArray.length; ++i ) {
	        hexString[2*i] = HEXADECIMAL[(byteArray[i]&0xF0)>>4];
	        hexString[2*i+1] = HEXADECIMAL[byteArray[i]&0x0F];
	    }
	    return new String(hexString);
	}	
	
	/**
	 * Returns a copy with one character replaced; null passes through, and a pos outside the
	 * string throws StringIndexOutOfBoundsException.
	 */
	private String replaceCharAt(String s, int pos, char c) {
		if (s != null){ 
			StringBuilder buf = new StringBuilder(s);
			buf.setCharAt(pos, c);
			return buf.toString();
		}
		else {
			return s;
		}
	}
	
	/**
	 * Ends the card-read loop; the listener posts it 500 ms after card data or a STOP reason.
	 */
	private void closeDialogModeAsync() {
		try {
			Log.d(TAG, "closeDialogModeAsync");
			terminal.closeDialogModeAsync();
		}
		catch (Exception e) {
	        Log.e(TAG, "closeDialogModeAsync Exc:" + e);
		}		
	}

	/**
	 * Starts the card read. Opening dialog mode asynchronously fires openDialogModeCompleted,
	 * which drives the prompt loop; getCardTrackData later answers the stored callback.
	 */
	private void readMagCardAsync(eAction act, final JSONArray inParams,  CallbackContext magCardDataCb) {
		try {
        	Log.d(TAG, "readMagCard");
        	readMagCardCbContext = magCardDataCb;
			terminal.openDialogModeAsync();
		}
		catch (Exception e) {
	        Log.e(TAG, "readMagCardAsync Exc:" + e);
		}		
	}
	
	/**
	 * Blocking variant that opens dialog mode and shows the prompt with synchronous calls. It
	 * stores no callback and sends no result itself.
	 */
	private void readMagCard(eAction act, final JSONArray inParams,  CallbackContext magCardDataCb) {
		try {
			Log.d(TAG, "readMagCard");
			terminal.openDialogMode();
			ShowDialogRequest showDialogRequest = new ShowDialogRequest();
			showDialogRequest.setResourceId(ResourceId.WELCOME_CARD);
			terminal.showDialog(showDialogRequest);
		}
		catch (Exception e) {
	        Log.e(TAG, "readMagCard Exc:" + e);
		}		
	}
	
	private static final int REQUEST_SET_PHONE_VISIBLE = 200;
	/**
	 * Asks the user to make the phone discoverable for 180 seconds; the answer arrives in
	 * onActivityResult under REQUEST_SET_PHONE_VISIBLE. The allow-edit setting is restored in
	 * finally, right after the request starts rather than after the user answers.
	 */
	private void setPhoneVisible(eAction act, final JSONArray inParams,  CallbackContext btParingCb) {
		boolean btTethSet = true;
		try {
			btTethSet = KnoxStandardSDK.getAllowEditSettings();
			KnoxStandardSDK.setAllowEditSettings(true);
	    	btParingCbContext = btParingCb;
	    	cordova.setActivityResultCallback(this);
	    	Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	    	discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 180);
	    	cordova.getActivity().startActivityForResult(discoverableIntent, REQUEST_SET_PHONE_VISIBLE);
		}
		catch (Exception e) {
	        Log.e(TAG, "setPhoneVisible failed: " + e);
	        sendPluginResult(btParingCb, PluginResult.Status.ERROR, false, null);
		}
		finally {
			KnoxStandardSDK.setAllowEditSettings(btTethSet);
		}
	}

	/**
	 * Builds the success payload from the response, which must carry transaction information
	 * because RECEIPTNR reads it unchecked.
	 */
	private TransactionResult createTransactionResult(TimEvent orgEventId, TransactionResponse response){
	    TransactionResult trxRes = new TransactionResult();
    	// TRANSRESULT is 0 without an exception and 1 with one.
    	if (orgEventId.getException() == null) {
    		trxRes.TRANSRESULT = 0;
    	}
    	else {
    		trxRes.TRANSRESULT = 1;
    	}
    	// RECEIPTNR and PAYWORKSTRANSID both carry the transaction sequence number, one as a
    	// number and one as text.
    	trxRes.RECEIPTNR = response.getTransactionInformation().getTransSeq();
        if (response.getAmount() != null){
        	trxRes.AMOUNT = response.getAmount().getAmount();
        	trxRes.CURRENCY = getCodeFromCurreny(response.getAmount().getCurrency());
        }
        // REVERSAL becomes TRANSTYPE 2; every other type, PURCHASE included, becomes 1.
        TransactionType tt = response.getTransactionType();
        switch (tt) {
        	case REVERSAL: trxRes.TRANSTYPE = 2; break;
        	default: trxRes.TRANSTYPE = 1;
        }

        trxRes.ASTRANSREFERENCE = "";
        // The reference of the last purchase request is copied back from its first
        // ADDITIONAL_MERCHANT_DATA option.
        if(transactionRequest != null) {
        	for (MerchantOption mo : transactionRequest.getMerchantOptions()) {
        		if (mo.getType() == MerchantOptionType.ADDITIONAL_MERCHANT_DATA) {
        			trxRes.ASTRANSREFERENCE = mo.getValue();
        			break;
        		}   
        	}    
        }
        if(response.getTransactionInformation() != null) {
        	trxRes.PAYWORKSTRANSID = Long.toString(response.getTransactionInformation().getTransSeq());
        }
        if(response.getTransactionInformation() != null && response.getTransactionInformation().getTimeStamp() != null) {
        	TimeDate td = response.getTransactionInformation().getTimeStamp();
        	// DATE is (year-2000)*10000 + (getMonth()+1)*100 + day. TIME is hour*100 + minute, so
        	// 14:05 gives 1405.
        	trxRes.DATE = (td.getYear()-2000)*10000 + 100* (td.getMonth()+1) + td.getDay();
        	trxRes.TIME = td.getHour()*100 + td.getMinute();
        }
        
        trxRes.TERMINALID = terminal.getTerminalId();
        if(response.getTransactionInformation() != null && response.getTransactionInformation().getAuthCode() != null) {
            trxRes.AUTHORIZATIONCODE = response.getTransactionInformation().getAuthCode();
        }

        if(response.getTransactionInformation() != null && response.getTransactionInformation().getPosEntryMode() != null) { 
            // Maps the entry mode to CARDTECHNOLOGY: 1 chip, 2 magnetic stripe, 3 stripe fallback,
            // 4 manual, 5 contactless chip, 6 contactless stripe, 0 for the rest. Modes not listed
            // keep the default 0.
            switch (response.getTransactionInformation().getPosEntryMode()) {
            case BAR_CODE: trxRes.CARDTECHNOLOGY = 0; break;
            case CTLESS_ICC: trxRes.CARDTECHNOLOGY = 5; break;
            case CTLESS_MAG_STRIGE: trxRes.CARDTECHNOLOGY = 6; break;
            case ECOMMERCE: trxRes.CARDTECHNOLOGY = 0; break;
            case EMERGENCY_DATA_ENTRY: trxRes.CARDTECHNOLOGY = 0; break;
            case ICC: trxRes.CARDTECHNOLOGY = 1; break;    
            case MAG_STRIPE: trxRes.CARDTECHNOLOGY = 2; break;
            case MAG_STRIPE_FALLBACK: trxRes.CARDTECHNOLOGY = 3; break;
            case MAG_STRIPE_FALLBACK_AGAIN: trxRes.CARDTECHNOLOGY = 3; break; 
            case MAG_STRIPE_FALLBACK_ICC_FAIL: trxRes.CARDTECHNOLOGY = 3; break;     
            case MAG_STRIPE_INCOMPLETE: trxRes.CARDTECHNOLOGY = 2; break;
            case MANUAL: trxRes.CARDTECHNOLOGY = 4; break;
            case OCR: trxRes.CARDTECHNOLOGY = 0; break;
            case UNSPECIFIED: trxRes.CARDTECHNOLOGY = 0; break;
            default:
            }
        } 
        else {
            trxRes.CARDTECHNOLOGY = 0;
        }
        
        // CSTMRVERIFICATION codes: 1 none, 2 signature, 3 PIN, 4 PIN plus signature, 5 on device,
        // 0 for any other method.
        if(response.getTransactionInformation() != null && response.getTransactionInformation().getCvm() != null) {
            Cvm cvm = response.getTransactionInformation().getCvm();
            if (cvm != null) {
                switch (cvm) {
                case NO_CVM: trxRes.CSTMRVERIFICATION = 1; break;
                case ON_DEVICE: trxRes.CSTMRVERIFICATION = 5; break;
                case PIN: trxRes.CSTMRVERIFICATION = 3; break;
                case PIN_SIGNATURE: trxRes.CSTMRVERIFICATION = 4; break;
                case SIGNATURE: trxRes.CSTMRVERIFICATION = 2; break;
                default: trxRes.CSTMRVERIFICATION = 0; break;
                }
            }
        }
        
        // CARDTYPE takes the card number encryption key index. The brand falls back to the tender
        // name when no brand name is given.
        if (response.getCardData() != null) { 
            trxRes.CARDTYPE =response.getCardData().getCardNumberEncKeyIndex();
            if(response.getCardData().getCardNumberPrintableCardholder() != null) {
                trxRes.MASKEDPAN = response.getCardData().getCardNumberPrintableCardholder();
            }
            if(response.getCardData().getBrandName() != null) {
                trxRes.CARDBRAND = response.getCardData().getBrandName();
            }
            else if(response.getCardData().getTenderName() != null) {
                trxRes.CARDBRAND = response.getCardData().getTenderName();
            }
        }
	    return trxRes;
	}

	/**
	 * Variant without a response. TRANSRESULT is the ordinal of the exception's result code, or 0
	 * without an exception.
	 */
	private TransactionResult createTransactionResult(TimEvent orgEventId){
	    TransactionResult trxRes = new TransactionResult();
    	if (orgEventId.getException() == null) {
    		trxRes.TRANSRESULT = 0;
    	}
    	else {
    		trxRes.TRANSRESULT = orgEventId.getException().getResultCode().ordinal();
    	}
	    return trxRes;
	}	
		
	/**
	 * Carries only an error number, for example 255 for exceptions caught in transactionCompleted.
	 */
	private TransactionResult createTransactionResult(int TrnsErrNr){
	    TransactionResult trxRes = new TransactionResult();
	    trxRes.TRANSRESULT = TrnsErrNr;
	    return trxRes;
	}	

	/**
	 * TERMINALSTATUS depends only on whether the event carries an exception; the response content
	 * is not read.
	 */
	private BalanceResult createBalanceResult(TimEvent orgEventId, BalanceResponse response){
	    BalanceResult balRes = new BalanceResult();
	    if (orgEventId.getException() == null){
	    	balRes.TERMINALSTATUS = 0;
	    }
	    else {
	    	balRes.TERMINALSTATUS = 1;
	    }
	    return balRes;
	}
	
	
	/**
	 * Takes the first receipt addressed to the requested recipient, and later matches are ignored.
	 * E_RCPT_SYSTEM or missing print data leave PRTTXT empty.
	 */
	private PrintResult createPrintResult(eRcptType rt, PrintData prD){
		PrintResult prRes = new PrintResult();
		prRes.RCPT_TYPE = rt.ordinal();
		if ((prD != null)&&(prD.getReceipts() != null)) {
			for (Receipt rc : prD.getReceipts()) {
				Log.d(TAG, "Receipt = " + rc.getValue());
				if ((rc.getRecipient() == Recipient.CARDHOLDER) && (rt == eRcptType.E_RCPT_CUSTOMER)) {
					prRes.PRTTXT = rc.getValue();
					break;
				}
				if ((rc.getRecipient() == Recipient.MERCHANT) && (rt == eRcptType.E_RCPT_MERCHAND)) {
					prRes.PRTTXT = rc.getValue();
					break;
				}
			}
		}
		return prRes;
	}


	/**
	 * Same selection as createPrintResult, but reading the print data from a receipt request
	 * response, which must not be null.
	 */
	private PrintResult createCopyResult(eRcptType rt, ReceiptRequestResponse response){
		PrintResult prRes = new PrintResult();
		prRes.RCPT_TYPE = rt.ordinal();
		if ((response.getPrintData() != null)&&(response.getPrintData().getReceipts() != null)) {
			for (Receipt rc : response.getPrintData().getReceipts()) {
				Log.d(TAG, "Receipt = " + rc.getValue());
				if ((rc.getRecipient() == Recipient.CARDHOLDER) && (rt == eRcptType.E_RCPT_CUSTOMER)) {
					prRes.PRTTXT = rc.getValue();
					break;
				}
				if ((rc.getRecipient() == Recipient.MERCHANT) && (rt == eRcptType.E_RCPT_MERCHAND)) {
					prRes.PRTTXT = rc.getValue();
					break;
				}
			}
		}
		return prRes;
	}
	
	/**
	 * Only opens the preference file; nothing is read or written.
	 */
	private void initE355Preferences() {
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
	}

	/**
	 * commit writes synchronously, so in transactionCompleted the values are stored before the
	 * result is sent to JavaScript.
	 */
	private void saveLastTransData(long seq, long am, int cur) {
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = lastData.edit();
		editor.putLong(LST_TRX_SEQ_NBR, seq);
		editor.putLong(LST_TRX_AMOUNT, am);
		editor.putInt(LST_TRX_CURRENCY, cur);
		editor.commit();
	}

	/**
	 * 0 means no transaction was saved, and startReversal treats it as nothing to reverse.
	 */
	private long getLastTrxSeq() {
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		return lastData.getLong(LST_TRX_SEQ_NBR, 0);
	}

	private long getLastAmount() {
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		return lastData.getLong(LST_TRX_AMOUNT, 0);
	}

	/**
	 * Defaults to 0, which getCurrencyFromCode maps to EUR.
	 */
	private int getLastCurrency() {
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		return lastData.getInt(LST_TRX_CURRENCY, 0);
	}

	private void saveLastIpAddress(String ip){
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = lastData.edit();
		editor.putString(LST_IP_ADDRESS, ip);
		editor.commit();
	}
	private boolean getLoggedInState(){
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		return lastData.getBoolean(LOGGED_IN_STATE, false);
	}
	private void saveLoggedInState(boolean loggedIn){
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = lastData.edit();
		editor.putBoolean(LOGGED_IN_STATE, loggedIn);
		editor.commit();
	}
	private String getLastIpAddress(){
		SharedPreferences lastData = cordova.getActivity().getSharedPreferences(PREFS_NAME, 0);
		return lastData.getString(LST_IP_ADDRESS, IP_ADDRESS_LOCAL_HOST);
	}

	/**
	 * Sends the local broadcast btdev_suspend_connect to any receivers registered in the app;
	 * startBtVisibleTimer sends it when the discoverable period begins.
	 */
	private void suspendSeperateBtActions() {
		Intent intent = new Intent("btdev_suspend_connect");
		LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(intent);
	}
	
	/**
	 * Sends btdev_restart_connect, after a bond or when the discoverable timeout fires.
	 */
	private void restartSeperateBtActions() {
		Intent intent = new Intent("btdev_restart_connect");
		LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(intent);
	}	
	/**
	 * Delayed restart. handler is created here if initialize has not yet created it.
	 */
	private void restartSeperateBtActions(int milli) {
		if (handler == null) {
			handler = new android.os.Handler(); 
		}
		handler.postDelayed(new Runnable() {
			public void run() {
				restartSeperateBtActions();
			}
		}, milli);
	}	
	/**
	 * Runs when the discoverable timer expires without a pinpad bond: it fails the pairing
	 * callback and sends the restart broadcast.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			sendPluginResult(btParingCbContext, PluginResult.Status.ERROR, false, null);
			restartSeperateBtActions();
		}
	};
	
	/**
	 * Posts the timeout and sends the suspend broadcast; stopBtVisibleTimer removes the timeout
	 * when the pinpad bonds first.
	 */
	private void startBtVisibleTimer(int i) {
		if (handler == null) {
			handler = new android.os.Handler(); 
		}
		handler.postDelayed(runnable, i);
		suspendSeperateBtActions();
	}
	private void stopBtVisibleTimer() {
		if (handler != null) 
			handler.removeCallbacks(runnable);
	}
	
	  /**
	   * Unregisters first, so a repeated call leaves a single registration. Unregistering a
	   * receiver that is not registered throws IllegalArgumentException, which is caught and
	   * logged.
	   */
	  protected void registerBluetoothPairingReceiver() {
		  unregisterBluetoothPairingReceiver();
		  Log.d(TAG, "registerBluetoothPairingReceiver()");
	      IntentFilter filter = new IntentFilter();
	      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	      cordova.getActivity().getApplicationContext().registerReceiver(mBtDeviceReceiver, filter);
	      
	  }
	  
	  protected void unregisterBluetoothPairingReceiver() {
		  Log.v(TAG, "unregisterBluetoothPairingReceiver()");
		  try {
			  cordova.getActivity().getApplicationContext().unregisterReceiver(mBtDeviceReceiver);
		  } catch (IllegalArgumentException e) {
			  Log.v(TAG, "unregisterBluetoothPairingReceiver() failed ");
		  }
	  }	  
	  
	  /**
	   * Watches bond state changes for all devices on the application context; only a completed
	   * bond of a device named like the pinpad changes any state.
	   */
	  public final BroadcastReceiver mBtDeviceReceiver = new BroadcastReceiver() {
		     @Override
			public void onReceive(Context context, Intent intent) {
			  BluetoothDevice device =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			  short rssi =  intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
			  int kind =  intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
			  
			  String action = intent.getAction();
			  Log.v(TAG, "BroadcastReceiver received: " + action);
			  if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				  int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
				  int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
				  
				  // Android bond states are 10 BOND_NONE, 11 BOND_BONDING and 12 BOND_BONDED, so
				  // 11 to 12 is a completed bond.
				  if ((newState == 12) && (prevState == 11)) {
					  if ((device != null) && (device.getName() != null)) {
						  Log.d(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Bonding successfull " + device.getName());  
						  // For the pinpad, the timeout is cancelled and the cached address reset,
						  // so the next rebuild searches anew. The pairing callback is answered
						  // OK, and the restart broadcast follows after 30 seconds.
						  if (device.getName().toUpperCase().contains(BT_NAME_E355.toUpperCase())){
							  stopBtVisibleTimer();
							  saveLastIpAddress(IP_ADDRESS_LOCAL_HOST);
							  sendPluginResult(btParingCbContext, PluginResult.Status.OK, false, null);
							  restartSeperateBtActions(30000);
						  }
					  }
				  }
				  else {
					  // 12 to 10 is an unpair and 11 to 10 a failed bonding; both are only logged.
					  if ((newState == 10) && (prevState == 12)) {
						  Log.d(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Unpair successfull " + device.getName());  	
					 }
					 else {
						 if ((newState == 10) && (prevState == 11)) {
							 Log.d(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Pairing failed " + device.getName());  	
						 }
					 }	  
				 }
				 // Every new state other than BOND_BONDING, including a completed bond, is also
				 // written at error level.
				 if (newState == BluetoothDevice.BOND_BONDING) {
					 Log.d(TAG, "BT-DEVICE " + "BOND_BONDING..." + device.getName());
				 }
				 else {
					 Log.e(TAG, "BT-DEVICE ACTION_BOND_STATE_CHANGED: Unknown Pairing Change " + device.getName()
							  										+ " oldState: " + newState + " prevState: " + prevState);
				 }
			  }
		   }
		};	  
	/**
	 * Copies src into dstFolder as IMG_ plus a timestamp with one-second resolution and .jpg, so
	 * two exports in the same second target the same file. Returns null if src is missing or if a
	 * single mkdir cannot create the folder, which requires its parent to exist.
	 */
	private File exportFile(File src, File dstFolder) throws IOException {
		if(!src.exists()) {
			return null;
		}
		if(!dstFolder.exists() && !dstFolder.mkdir()) {
			return null;
		}
	
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File exp = new File(dstFolder.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(exp).getChannel();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		}
	
		try {
			// transferTo copies the whole file in one call, and both channels are closed in
			// finally even when the copy throws.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if(inChannel != null) {
				inChannel.close();
			}
			if(outChannel != null) {
				outChannel.close();
			}
		}
	
		return exp;
	}
	
	/**
	 * Standalone purchase against a fixed address. Its local settings and terminal shadow the
	 * fields, so the plugin's own terminal is untouched; the listener callbacks only log.
	 */
	private void testTransaction2() {
		/***************************************************************************************************************************
		 * 
		 *  T e s t  
		 *   
		 ***************************************************************************************************************************/
		TerminalSettings settings = new TerminalSettings();
        settings.setConnectionMode(ConnectionMode.ON_FIX_IP);
        settings.setConnectionIPString("203.0.113.188");
        settings.setConnectionIPPort(7784);
        settings.setFetchBrands(false);

        Terminal terminal = new Terminal(settings);

        // Setup PosID and user information
        terminal.setPosId("POS1234");
        terminal.setUserId(12345678);

        // Specify listener to handle asynchronous results from Terminal API
        terminal.addListener(new DefaultTerminalListener() {
            @Override
            public void activateCompleted(TimEvent id, ActivateResponse resp) {
                super.activateCompleted(id, resp);
                Log.d(TAG, "activateCompleted");
            }
            
            @Override
            public void transactionCompleted(TimEvent id, TransactionResponse resp) {
                super.transactionCompleted(id, resp);
                Log.d(TAG, "transactionCompleted");
            }

            @Override
            public void deactivateCompleted(TimEvent id, DeactivateResponse resp) {
                super.deactivateCompleted(id, resp);
                Log.d(TAG, "deactivateCompleted");
            }

            @Override
            public void balanceCompleted(TimEvent id, BalanceResponse resp) {
                Log.d(TAG, "balanceCompleted");
             	
            }
        });
        
        // perform the requested transaction - here just a simple purchase
        try {
        	// Uses the Amount constructor with a decimal value, whereas startTransaction passes an
        	// int.
        	Amount payment = new Amount(12.5, Currency.EUR);
            terminal.transactionAsync(TransactionType.PURCHASE, payment);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
	}	
}
