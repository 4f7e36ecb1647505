/*
 * Builds request frames for a PIN pad and parses the frames it sends back. Each frame is the
 * prefix "PINPAD:", a two-hex-digit message type, and fields made of a two-character tag, a value
 * and a closing ';'. Incoming frames enter through parsePinpadMsg, which dispatches by message ID
 * to one of three parsers. Each parser collects the fields into a Bundle, converts it to JSON and
 * sends it to the callback stored by the most recent request method. The worker Handler holds the
 * version-request timeout: getSwVersionAndTID arms it, and a result frame carrying the software
 * version cancels it and posts the ready message.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class PinPadIPP350
{
	private final static String TAG = "SHXPINPAD";
	/**
	 * Seven characters long; parsePinpadMsg strips exactly this many characters from every
	 * incoming frame.
	 */
	private final static String strPinPad = "PINPAD:";

	// Callback object of the plugin
	private CallbackContext transReversalCbCtx = null;

	// Handle for timer and send function
	private Handler mWorkerHandler = null;
	/**
	 * When null, sendToShx drops every outgoing frame without an error.
	 */
	private ISHXSendFunc mSendFunc = null;

	/**
	 * Stays empty until a result frame carries tag 0xF3; empty here or terminalID 0 lets
	 * parseResultStateMsg request both values again.
	 */
	private String swVersion = "";
	private int terminalID = 0;

	public PinPadIPP350(Handler mhandler, ISHXSendFunc mfunc)
	{
		super();
		mWorkerHandler = mhandler;
		mSendFunc = mfunc;
	}

	/**
	 * Posts an empty message that arrives on the worker handler after the delay, unless stopTimer
	 * removes it first.
	 */
	private void startTimer(int msgID, int timeOut_ms)
	{
		mWorkerHandler.sendEmptyMessageDelayed(msgID, timeOut_ms);
	}

	private void stopTimer(int msgID)
	{
		// removeMessages clears every pending message with this what-code, so the loop normally
		// ends after one pass.
		while ( mWorkerHandler.hasMessages(msgID) )
		{
			mWorkerHandler.removeMessages(msgID);
		}
	}

	/**
	 * Copies each key with the value Bundle.get returns, so ints set with putInt stay JSON numbers
	 * and strings stay strings.
	 */
	JSONObject bundle2JsonObj(Bundle bundle) throws JSONException
	{
		JSONObject jsonObj = new JSONObject();

		for ( String key : bundle.keySet() )
		{
			jsonObj.put(key, bundle.get(key));
		}

		return jsonObj;
	}

	// Bundle keys for JSON object
	private final static String STR_TYPE = "CBTYPE";
	private final static String STR_STATMSGID = "STATMSGID";
	private final static String STR_STATMSGTEXT = "STATMSGTEXT";
	private final static String STR_PRTTXT = "PRTTXT";
	private final static String STR_RCPT_TYPE = "RCPT_TYPE";
	private final static String STR_RESULTTYPE = "RESULTTYPE";
	private final static String STR_RESULTCODE = "RESULTCODE";
	private final static String STR_TERMINALID = "TERMINALID";
	private final static String STR_RECEIPTNR = "RECEIPTNR";
	private final static String STR_STARTRCPTNBR = "STARTRCPTNBR";
	private final static String STR_ENDRCPTNBR = "ENDRCPTNBR";
	private final static String STR_AMOUNT = "AMOUNT";
	private final static String STR_CURRENCY = "CURRENCY";
	private final static String STR_DATE = "DATE";
	private final static String STR_TIME = "TIME";
	private final static String STR_CARDNUMBER = "CARDNUMBER";
	private final static String STR_EXPDATE = "EXPDATE";
	private final static String STR_SWVERSION = "SWVERSION";
	private final static String STR_CARDTYPE = "CARDTYPE";
	private final static String STR_CARDBRAND = "CARDBRAND";
	private final static String STR_CARDSEQUNBR = "CARDSEQUNBR";
	private final static String STR_AUTHORTYPE = "AUTHORTYPE";
	private final static String STR_TRANS_REF = "TRANSREFERENCE";
	private final static String STR_ORIGTRANSREF = "ORIGTRANSREF";
	private final static String STR_CARDTRACK1 = "SPUR1";
	private final static String STR_CARDTRACK2 = "SPUR2";
	private final static String STR_CARDTRACK3 = "SPUR3";
	private final static String STR_AUTHORCODE = "AUTHORCODE";

	//----------------------------------------------------------------------------------------------

	// Enum for intermediate state message data elements (IED field tags)
	private final static int ISM_STATUS_MESSAGE          = 0x01; // string
	private final static int ISM_STATE_MESSAGE_ID        = 0x02; // byte

	//----------------------------------------------------------------------------------------------

	// Result state message data elements (IED field tags)
	private final static int RSM_RESULT_TYPE             = 0x01; // byte
	/**
	 * These two tags do not go into the bundle; parseResultStateMsg stores them in the cached
	 * swVersion and terminalID fields.
	 */
	private final static int RSM_TERMINAL_ID             = 0xF2; // number
	private final static int RSM_SW_VERSION              = 0xF3; // string

	//----------------------------------------------------------------------------------------------

	// Enum for print text message data elements (IED field tags)
	private final static int PTM_PRINT_TEXT              = 0x01; // string
	private final static int PTM_FORMAT_TAG              = 0x02; // byte
	private final static int PTM_TEXT_TYPE               = 0x03; // byte

	//----------------------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------------------
	//
	//	PRIVATE Functions
	//
	//----------------------------------------------------------------------------------------------
	private String[] parseDataBlock(String dataBlock)
	{
		// String.split drops trailing empty strings, so the ';' after the last field does not
		// yield an empty element.
		return dataBlock.split(";");
	}
	//----------------------------------------------------------------------------------------------
	private void sendToShx(byte[] data)
	{
		if (mSendFunc != null) mSendFunc.shxSendFunction(data);
	}
	//----------------------------------------------------------------------------------------------
	// x02; Intermediate State Message
	private void parseIntermedStateMsg(String[] dataBlock)
	{
		Bundle bundle = new Bundle();
		// CBTYPE tells the JavaScript side which parser built the object: 0 here, 1 for print
		// text, 2 for a result.
		bundle.putInt(STR_TYPE, 0);
		for ( String block : dataBlock )
		{
			// Tag and value are split by position; for "02A3" the tag is 2 and the state ID is
			// 0xA3, which is 163.
			int IEDfield = Integer.parseInt(block.substring(0, 2), 16);
			String v_RawData = block.substring(2);
			switch ( IEDfield )
			{
				case  ISM_STATUS_MESSAGE:
					bundle.putString(STR_STATMSGTEXT, v_RawData);
					break;
				case ISM_STATE_MESSAGE_ID:
					bundle.putInt(STR_STATMSGID, Integer.parseInt(v_RawData.substring(0, 2), 16));
					break;
				default: break;
			}
		}
		try
		{
			// Return parsed block to JavaScript through callback object
			if (transReversalCbCtx != null)
			{
				JSONObject jsonObj = bundle2JsonObj(bundle);
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObj.toString());
				// Keeping the callback lets later frames from the same request reach the same
				// JavaScript callback.
				pluginResult.setKeepCallback(true);
				transReversalCbCtx.sendPluginResult(pluginResult);
			}
		}
		catch ( JSONException e )
		{
			Log.d(TAG, "parseIntermedStateMsg() failed", e);
		}
	}
	//----------------------------------------------------------------------------------------------
	// x03; Result State Message
	private void parseResultStateMsg(String[] dataBlock)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(STR_TYPE, 2);
		// Uses an index loop instead of for-each because tag 0x60 consumes the following element
		// as well.
		for ( int n = 0; n < dataBlock.length; n++ )
		{
			String block = dataBlock[n];
			int IEDfield = Integer.parseInt(block.substring(0, 2), 16);
			String v_RawData = block.substring(2);
			switch ( IEDfield )
			{
				// Result type and result code are read as hex, while amount, references and IDs
				// are parsed as decimal.
				case RSM_RESULT_TYPE: bundle.putInt(STR_RESULTTYPE, Integer.parseInt(v_RawData.substring(0, 2), 16)); break;
				// For the element "041250" the tag is 0x04 and the amount is 1250.
				case 0x04: bundle.putInt(STR_AMOUNT, Integer.parseInt(v_RawData)); break;
				case 0x0B: bundle.putInt(STR_TRANS_REF, Integer.parseInt(v_RawData)); break;
				case 0x0C: bundle.putString(STR_TIME, v_RawData); break;
				// The device sends only MMDD, so the year comes from the phone clock and the
				// stored value has the form yymmdd.
				case 0x0D:
				{
					Calendar calendar = Calendar.getInstance();
					int currentYear, currentMonth, currentDay;
					currentYear = calendar.get(Calendar.YEAR) % 100;
					currentMonth = calendar.get(Calendar.MONTH) + 1; //java.util.Calendar.MONTH values start with zero
					currentDay = calendar.get(Calendar.DAY_OF_MONTH);

					// This default holds today's date and is kept if the MMDD value cannot be
					// parsed.
					String date = String.format("%02d%02d%02d", currentYear, currentMonth, currentDay);
					// Plausibility check:
					// v_RawData is in format MMDD, compare to calculated date from current date
					try
					{
						int year, month, day;
						month = Integer.parseInt(v_RawData.substring(0, 2));
						day = Integer.parseInt(v_RawData.substring(2));
						year = currentYear;

						// Handles year rollover between device and phone: a device 31 December on
						// the phone's 1 January uses the previous year, and a device 1 January on
						// the phone's 31 December uses the next year.
						if ( month == 12 && day == 31 && currentMonth == 1 && currentDay == 1 ) year -= 1;
						else if ( month == 1 && day == 1 && currentMonth == 12 && currentDay == 31 ) year += 1;

						date = String.format("%02d%02d%02d", year, month, day);
					}
					catch ( NumberFormatException e )
					{
						Log.e(TAG, "parseResultStateMsg() Date failed: " + e.getMessage());
					}

					bundle.putString(STR_DATE, date);
					break;
				}
				case 0x0E: bundle.putString(STR_EXPDATE, v_RawData); break;
				case 0x17: bundle.putInt(STR_CARDSEQUNBR, Integer.parseInt(v_RawData)); break;
				case 0x19: bundle.putInt(STR_AUTHORTYPE, Integer.parseInt(v_RawData)); break;
				// Masks every character after the first four and before the last four; "123456789"
				// becomes "1234#6789". Numbers of 8 characters or fewer pass through unchanged.
				case 0x22: if ( v_RawData.length() > 8 ) // display only first and last 4 digits
				{
					StringBuilder stringBuilder = new StringBuilder(v_RawData);
					for ( int i = 4; i < stringBuilder.length() - 4; i++ ) stringBuilder.setCharAt(i, '#');
					v_RawData = new String(stringBuilder);
				} bundle.putString(STR_CARDNUMBER, v_RawData); break;
				case 0x23: bundle.putString(STR_CARDTRACK2, v_RawData); break;
				case 0x24: bundle.putString(STR_CARDTRACK3, v_RawData); break;
				case 0x27: bundle.putInt(STR_RESULTCODE, Integer.parseInt(v_RawData.substring(0, 2), 16)); break;
				case 0x29: bundle.putInt(STR_TERMINALID, Integer.parseInt(v_RawData)); break;
				case 0x2D: bundle.putString(STR_CARDTRACK1, v_RawData); break;
				case 0x37: bundle.putInt(STR_ORIGTRANSREF, Integer.parseInt(v_RawData)); break;
				case 0x3B: bundle.putString(STR_AUTHORCODE, v_RawData); break;
				case 0x49: bundle.putInt(STR_CURRENCY, Integer.parseInt(v_RawData)); break;
				case 0x60:
					// The frame was already split on ';', so this element holds the start number
					// and the next element holds the end number.
					if ( n + 1 < dataBlock.length )
					{
						// The following element has no tag and is parsed whole as decimal;
						// "60100;250;" gives start 100 and end 250. If no element follows, neither
						// key is set.
						bundle.putInt(STR_STARTRCPTNBR, Integer.parseInt(v_RawData));
						bundle.putInt(STR_ENDRCPTNBR, Integer.parseInt(dataBlock[++n]));
					}
					break;
				case 0x87: bundle.putInt(STR_RECEIPTNR, Integer.parseInt(v_RawData)); break;
				case 0x8A: bundle.putInt(STR_CARDTYPE, Integer.parseInt(v_RawData)); break;
				case 0x8B: bundle.putString(STR_CARDBRAND, v_RawData); break;
				// An unparseable ID resets the cache to 0, which counts as unknown again.
				case RSM_TERMINAL_ID:
					try
					{
						terminalID = Integer.parseInt(v_RawData);
					}
					catch ( NumberFormatException e )
					{
						terminalID = 0;
					}
					break;
				case RSM_SW_VERSION:
					swVersion = v_RawData;
					// Receiving the version cancels the timeout armed by getSwVersionAndTID and
					// tells the worker handler the request is done.
					stopTimer(smartHubX.sHXConst.MSG_PP_VER_REQ_TMO); // get monitor ID timer
					mWorkerHandler.sendEmptyMessage(smartHubX.sHXConst.MSG_PP_VER_REQ_READY); // continue
					break;
				default: break;
			}
		}
		try
		{
			// Return parsed block to JavaScript through callback object
			if (transReversalCbCtx != null)
			{
				JSONObject jsonObj = bundle2JsonObj(bundle);
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObj.toString());
				pluginResult.setKeepCallback(true);
				transReversalCbCtx.sendPluginResult(pluginResult);
			}

			// Bundle.getInt returns 0 for a missing key, so a frame without a result code counts
			// as code 0. A frame without a result type never matches 0x0F.
			if ( bundle.getInt(STR_RESULTTYPE) == 0x0F
					&& bundle.getInt(STR_RESULTCODE) == 0x00
					&& ( swVersion.equals("") || terminalID == 0 ) ) getSwVersionAndTID();
		}
		catch ( JSONException e )
		{
			Log.d(TAG, "parseResultStateMsg() failed", e);
		}
	}
	//----------------------------------------------------------------------------------------------
	// x07 Print Text Message
	private void parsePrintTextMsg(String[] dataBlock)
	{
		String printText = "";
		Bundle bundle = new Bundle();
		int genFlags = 0;
		bundle.putInt(STR_TYPE, 1);
		for ( String block : dataBlock )
		{
			// The tag is read as decimal here, unlike the other parsers; for tags 01 to 03 both
			// bases give the same value.
			int IEDfield = Integer.parseInt(block.substring(0, 2));
			String v_RawData = block.substring(2);
			switch ( IEDfield )
			{
				case PTM_PRINT_TEXT:
					// genFlags comes from the latest format field, so a format field affects only
					// the text fields that follow it.
					if ( genFlags == 0x40 )
					{
						// centre the line on a 32 character wide receipt
						int l = (32 - v_RawData.length()) / 2;
						// Centres the text by padding with half the leftover width; a 20-character
						// line gets (32 - 20) / 2 = 6 spaces.
						char[] padding = new char[l];
						Arrays.fill(padding, ' ');
						printText = printText.concat(new String(padding));
						printText = printText.concat(v_RawData);
						printText = printText.concat("\n");
					} else printText = printText.concat(v_RawData + "\n");
					break;
				case  PTM_FORMAT_TAG:
					// Only the first two hex digits of the value are used.
					v_RawData = block.substring(2, 4);
					genFlags = Integer.parseInt(v_RawData.substring(0, 2), 16);
					// Keeps only bit 0x40, so "C1" gives 0xC1 & 0x40 = 0x40, which switches on
					// centring.
					genFlags &= 0x40;
					break;
				case  PTM_TEXT_TYPE: bundle.putInt(STR_RCPT_TYPE, Integer.parseInt(v_RawData.substring(0, 2), 16)); break;
				default: break;
			}
		}
		// The text is stored as one string in which every line ends with '\n'.
		bundle.putString(STR_PRTTXT, printText);
		try
		{
			// Return parsed block to JavaScript through callback object
			if (transReversalCbCtx != null)
			{
				JSONObject jsonObj = bundle2JsonObj(bundle);
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObj.toString());
				pluginResult.setKeepCallback(true);
				transReversalCbCtx.sendPluginResult(pluginResult);
			}
		}
		catch ( JSONException e )
		{
			Log.d(TAG, "parsePrintTextMsg() failed", e);
		}
	}

	//----------------------------------------------------------------------------------------------
	//
	//	PUBLIC Functions
	//
	//----------------------------------------------------------------------------------------------
	public int getTerminalID() {return terminalID;}
	public String getSwVersion() {return swVersion;}
	//----------------------------------------------------------------------------------------------
	public void parsePinpadMsg(byte trType, byte[] trData)
	{
		// Convert string data into something readable
		String strData = "";
		try
		{
			// Decodes the bytes as code page 850; if the platform lacks that charset, it falls
			// back to the default charset.
			strData = new String(trData, "CP850");
		}
		catch ( UnsupportedEncodingException e )
		{
			Log.e(TAG, "error parsePinpadMsg() " + e);
			strData = new String(trData);
		}

		// After the prefix come two hex digits for the message ID, then the ';'-separated fields.
		strData = strData.substring(7); // cut off header "PINPAD:"

		int messageID = Integer.parseInt(strData.substring(0, 2), 16);
		String[] dataParsed = parseDataBlock(strData.substring(2));
		switch ( messageID )
		{
			// Intermediate State Message
			case 0x02:
				parseIntermedStateMsg(dataParsed);
				break;
			// Result State Message
			case 0x03:
				parseResultStateMsg(dataParsed);
				break;
			// Print Text Message
			case 0x07:
				parsePrintTextMsg(dataParsed);
				break;
			// Unknown message IDs produce no callback.
			default:
				// Unknown message ID
				break;
		}
	}
	//----------------------------------------------------------------------------------------------
	// 01; Transaction Request
	//		- amount
	//		- currency
	public void startTransaction(final CallbackContext callbackContext, int amount, int currency)
	{
		// Each request method replaces the stored callback, so later incoming frames go to the
		// newest request's callback.
		transReversalCbCtx = callbackContext;

		String data = strPinPad;
		data += "01";
		data += "04"; // amount
		// Amount 1250 and currency 978 produce the frame "PINPAD:01041250;49978;".
		data += Integer.toString(amount) + ';';
		data += "49"; // currency
		data += Integer.toString(currency) + ';';
		sendToShx(data.getBytes());
	}
	//----------------------------------------------------------------------------------------------
	// 0B; Transaction Reversal Request
	//		- transaction reference
	//		- amount
	public void startReversal(final CallbackContext callbackContext, int transRef, int amount, int workID)
	{
		transReversalCbCtx = callbackContext;

		// Produces "PINPAD:0B87<transRef>;04<amount>;"; workID is not placed in the frame.
		String data = strPinPad;
		data += "0B"; // type
		data += "87"; // transRef
		data += Integer.toString(transRef) + ';';
		data += "04"; // amount
		data += Integer.toString(amount) + ';';
		sendToShx(data.getBytes());
	}
	//----------------------------------------------------------------------------------------------
	// 0D; Receipt Copy Request
	//		- receipt number [Belegnummer]
	public void makeReceiptCopy(final CallbackContext callbackContext, int receiptNumber)
	{
		transReversalCbCtx = callbackContext;

		String data = strPinPad;
		data += "0D"; // type
		data += "01"; // receiptNumber
		// The receipt number goes out as decimal under tag 01.
		data += Integer.toString(receiptNumber) + ';';
		sendToShx(data.getBytes());
	}

	//----------------------------------------------------------------------------------------------
	// 06; EOD Request
	//		- no parameters
	public void makeEndOfDay(final CallbackContext callbackContext)
	{
		transReversalCbCtx = callbackContext;

		String data = strPinPad;
		data += "06"; // type
		// Produces "PINPAD:06" with no fields.
		sendToShx(data.getBytes());
	}

	//----------------------------------------------------------------------------------------------
	// 0E; Read magnetic card
	public void readMagCard(final CallbackContext callbackContext, int waitTime_sec)
	{
		transReversalCbCtx = callbackContext;

		String data = strPinPad;
		data += "0E";
		data += "01";
		// The wait time goes out as decimal seconds under tag 01.
		data += Integer.toString(waitTime_sec) + ';';
		sendToShx(data.getBytes());
	}

	//----------------------------------------------------------------------------------------------
	// 0F; Status check
	public void statusCheck(final CallbackContext callbackContext)
	{
		transReversalCbCtx = callbackContext;

		// Produces "PINPAD:0F" with no fields.
		String data = strPinPad + "0F";
		sendToShx(data.getBytes());
	}

	//----------------------------------------------------------------------------------------------
	// 10; Request software version and terminal ID
	public void getSwVersionAndTID()
	{
		// Called directly and by parseResultStateMsg when the version or terminal ID is still
		// unknown; it does not change the stored callback.
		String data = strPinPad + "10";

		sendToShx(data.getBytes());
		// If no frame with tag 0xF3 arrives within 5000 ms, the timeout message fires on the
		// worker handler.
		startTimer(smartHubX.sHXConst.MSG_PP_VER_REQ_TMO, 5000); // get monitor ID timer
	}
}
