/*
 * Base taxameter device that holds the worker Handler used for timers, the function that sends raw
 * bytes to the device, a rolling object-id counter and a Bundle of device specifications. Timers
 * are delayed empty messages posted to the worker Handler and cancelled by their message code.
 * Most device operations are empty or return false/"" here. Results reach the Cordova side as a
 * Bundle that is turned into a JSON string and wrapped in a PluginResult.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Taxameter implements IHwKonfigTestDevice {
	protected static final String TAG = "TAXAMETER";

	/**
	 * Values for waitReqAnsw, recording which kind of answer the device is expected to send next.
	 */
	protected static final int WAIT_ANSW_NONE = 0; //no answer expected
	protected static final int WAIT_ANSW_SPEC = 1;
	protected static final int WAIT_ANSW_VERS = 2;

	/**
	 * -1 lies outside the 1..0x0FFF range that getObjId hands out from the counter's starting
	 * value of 0.
	 */
	public static final int INV_OBJ_ID = -1;

	/**
	 * Message codes used as the Handler "what" value for startTimer and stopTimer.
	 */
	public static class taxMsg
	{
		protected static final int MSG_TAX_INIT_REQ_TMO = 		0x0401;
		protected static final int MSG_TAX_INIT_REQ_READY =  	0x0402;
		protected static final int MSG_TAX_ACTION_TMO = 		0x0405;
		protected static final int MSG_TAX_NEXT_ACT_TMO = 		0x0407;
		protected static final int MSG_TAX_SUCCACT_DELAY = 		0x0406;
		protected static final int MSG_TAX_ERRACT_DELAY = 		0x0408;
	}

	public enum eTaxmtrType {
		TAXM_UNKNOWN,
		TAXM_STATUS_LINE,
		TAXM_HALE_CAN,
	}

	public enum eTaxState {
		UNKNOWN,
		ZWS,
		UC,
		CALIBRATION,
		FREE,
		OCCUPIED,
		PAY,
		FREE_OFF,
		ZWS_OFF,
		PAUSE_ON,
		PAUSE_OFF,
		WAITING,
		TRANSMITTED,
		SPECIAL,
		MISSING,
	}

	protected static enum eBreakStatus {
		UNKNOWN,
		PAUSE_ON,
		PAUSE_OFF,
	}

	/**
	 * Returned directly by getSpecifications, so callers see and share this same Bundle.
	 */
	Bundle bundleSpec;
	Handler mWorkerHandler = null;
	ISHXSendFunc mSendFunc = null;
	int objId;
	protected int waitReqAnsw = WAIT_ANSW_NONE;
	private IHwKonfigTestInfo iHwTestInfo;

	protected String getTaxameterName() {
		return "Taxameter";
	}
	
	public Taxameter()
	{
		bundleSpec = new Bundle();
	}

	public Taxameter(Handler workerHandler, ISHXSendFunc sendFunc)
	{
		this();
		mWorkerHandler = workerHandler;
		mSendFunc = sendFunc;
	}

	/**
	 * The timer fires as an empty message with what == msgNo on the worker Handler. It needs the
	 * two-argument constructor, because mWorkerHandler stays null with the default one.
	 */
	protected void startTimer(int msgNo, int delayMs)
	{
		mWorkerHandler.sendEmptyMessageDelayed(msgNo, delayMs);
	}
	protected void stopTimer(int msgNo )
	{
		// Repeats until no message with this code remains pending, so every pending timer of that
		// code is cancelled.
		while (mWorkerHandler.hasMessages(msgNo))
		{
			mWorkerHandler.removeMessages(msgNo);
		}
	}
	// object id wraps around to 1 after 0x0FFF
	int getObjId()
	{
		// Pre-increment, so the first call returns 1. Example: at objId 0x0FFF, iRet becomes
		// 0x1000, which exceeds the limit, so both the counter and the result become 1.
		int iRet = ++objId;
		if (iRet > 0x0FFF)
			objId = iRet = 1;
		return iRet;
	}
	void sendToShx(byte[] Data)
	{
		// Without a send function the data is dropped silently.
		if (mSendFunc != null)
			mSendFunc.shxSendFunction(Data);
	}

	public void initTaxmeter()
	{

	}

	public void handleMessageCallback(Message msg)
	{

	}

	public void parseTaxameterMessage(byte objId, String msgText)
	{

	}

	@Override
	public void startHwTest(IHwKonfigTestInfo testInfo, int vendorId, int productId)
	{
		// Only records testInfo so that showHwTestMsg has a target; the ids are not used.
		iHwTestInfo = testInfo;
		return;
	}

	@Override
	public void stopHwTest(IHwKonfigTestInfo testInfo)
	{
		// Keeps the given testInfo rather than clearing it, so showHwTestMsg still reports to it
		// afterwards.
		iHwTestInfo = testInfo;
		return;
	}

	public void showHwTestMsg(String msg)
	{
		if (iHwTestInfo != null) iHwTestInfo.showMessage(msg);
	}

	public Bundle getSpecifications()
	{
		return bundleSpec;
	}

	public String getVersion()
	{
		return "";
	}



	/**
	 * Keys with null values are skipped. Booleans become 1 or 0, and every other value goes to
	 * JSONObject.put unchanged. Example: {a=true, b=null, c="x"} gives {"a":1,"c":"x"}.
	 */
	protected JSONObject bundle2JsonObj(Bundle b) throws JSONException
	{
		Object objValue;
		Set keys = b.keySet();

		JSONObject json = new JSONObject();
		for (Object key : keys)
		{
			String keyStr = key.toString();
			objValue = b.get(keyStr);
			if (objValue != null)
			{
				String debugMsg = "jsonObjAddBundle " + keyStr + " type: " + objValue.getClass().toString();
				Log.d(TAG, debugMsg);
				if( objValue instanceof Boolean)
				{
					if (((Boolean)(objValue)).booleanValue())
						json.put(keyStr, 1);
					else
						json.put(keyStr, 0);
				}
				else
				{
					json.put(keyStr, objValue);
				}
			}
		}
		return json;
	}

	/**
	 * The JSON is sent as a string message. keepCallback lets the same context receive further
	 * results. On a JSONException nothing is sent, and a null cbCtx means the result is built but
	 * discarded.
	 */
	protected void sendCordovaResult(CallbackContext cbCtx, boolean keepCallback, PluginResult.Status status, Bundle result)
	{
		try {
			JSONObject resObj = bundle2JsonObj(result);

			PluginResult retObj = new PluginResult(status, resObj.toString());
			retObj.setKeepCallback( keepCallback );
			if (cbCtx != null) cbCtx.sendPluginResult(retObj);
		} catch(JSONException e) {
			Log.e(TAG, "sendCordovaResult() failed", e);
		}
	}

	protected Bundle stringArray2Bundle(String[] elements)
	{
		Bundle bundle = new Bundle();
		for (String s : elements) {
			// Only entries that split into exactly two parts are kept. "rate:3" gives key rate
			// with value "3", while "rate" and "a:b:c" are dropped. For duplicate keys the last
			// one wins.
			String[] part = s.split(":");
			if (part.length == 2)
			{
				bundle.putString(part[0], part[1]);
			}
		}
		return bundle;
	}
	
	/**
	 * Returns false here, meaning the license is not handled.
	 */
	protected boolean setTaxameterLicense(CallbackContext cbCtx, String license)
	{
		return false;
	}

	protected boolean showTaxameterLicense(CallbackContext cbCtx, String licData)
	{
		return false;
	}


	public void getLicense( CallbackContext callbackContext ) {}

	public void getCtrlCounter( CallbackContext callbackContext ) {}

	public void initExecPendingActionsCb(CallbackContext cbCtx) {
	}

	public void setCurrConvFact(CallbackContext cbCtx, int convFactor) {
	}

	public void setDateTime(CallbackContext cbCtx) {
	}

	public void setTip(CallbackContext cbCtx, int amount) {
	}

	public void setRebate(CallbackContext cbCtx, int amount) {
	}

	public void setAddFee(CallbackContext cbCtx, int feeValue) {
	}

	public void setAllInclusivePrice(CallbackContext cbCtx, int totalPrice) {
	}

	public void setSwitchOnRateLevel(CallbackContext cbCtx, int rateLevel) {

	}

	public void setOrderedTrip(CallbackContext cbCtx, int rateLevel) {

	}

	public void setHaleTms30JsonObj(CallbackContext cbCtx, String haleTms30JsonObj) {

	}

	public void setExitAddress(CallbackContext cbCtx, String town, String street) {

	}

	public void setEntryAddress(CallbackContext cbCtx, String town, String street) {

	}

	public void setOrderModus(CallbackContext cbCtx, int modus) {

	}

	public void startShift(CallbackContext cbCtx, int number, String driverName) {

	}

	public void stopShift(CallbackContext cbCtx) {

	}

	public void stopPause(CallbackContext cbCtx) {

	}

	public void startPause(CallbackContext cbCtx) {

	}

	public void resetSettings(CallbackContext cbCtx) {
	}
}
