package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import org.apache.cordova.CallbackContext;

/**
 * Device class for the smartHubX.<p>
 * The public requests are passed as messages to the worker thread.
 */
public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc
  , IPrtSendFunc {

  /**
   * The print transfer layer that every prtSendData call is forwarded to. It is final, so each
   * instance keeps the same layer for its whole lifetime.
   */
  private final PrtTxtTransferLayer prtTxtTransferLayer;

  /**
   * The function that supplies the BT-SPP byte sending esp. for the ShxSendInterface.
   */
  @Override
  public void shxSendFunction( byte buf[] ) {
    // Sends the bytes through InsertMsgInQueue with the fixed second argument 0xFFFF. Unlike the
    // other requests, this one does not build a Message for mWorkerHandler here; it passes the raw
    // buffer on as it is.
    InsertMsgInQueue(buf, 0xFFFF);
  } // shxSendFunction()

  /**
   * Hands a print text block to the print transfer layer.
   */
  @Override
  public void prtSendData( byte buf[], IPrtTxtTransferCb callback  ) {
    // The buffer and its callback go to prtTxtTransferLayer instead of straight to the SPP queue.
    // That layer therefore decides how and when the print text is sent, and reports back through
    // the callback.
    prtTxtTransferLayer.addPrtTextBlock(buf, callback);
  } // prtSendData()

  /**
   * Registers the card reader callback; the request is handled by the worker thread.
   */
  @Override
  public void initCardReaderCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initCardReader()");

    // Every public request follows one pattern. It builds a Message whose 'what' code selects the
    // action, puts the CallbackContext in obj for the answer, and puts any parameters in a Bundle.
    // Nothing is sent to the device on the caller's thread.
    Message msg = new Message();
    // The 'what' codes must match the cases handled by the worker thread's handler. Changing a
    // number here without changing the handler means the request is never dispatched as intended.
    msg.what = 261;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initCardReaderCallback()

  /**
   * Passes the print job with its parameters to the worker thread.
   */
  @Override
  public void printText( CallbackContext callbackContext, boolean PRT_LOGO, String PRT_TEXT, String PRT_QRC_WC, String PRT_QRC_CNT) {
    Log.d("BTPlugin", "smartHubX.printText()");

    Message msg = new Message();
    msg.what = 262;
    msg.obj = callbackContext;

    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // The handler reads these Bundle keys by name. Renaming a key on only one side silently gives
    // the handler default values: false for a boolean, null for a String.
    b.putBoolean("PRT_LOGO", PRT_LOGO);
    b.putString("PRT_TEXT", PRT_TEXT);
    b.putString("PRT_QRC_WC", PRT_QRC_WC);
    b.putString("PRT_QRC_CNT", PRT_QRC_CNT);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  } // printText()

  @Override
  public void openPrinterCardReaderInterface(int baudRate) {
    Log.d("BTPlugin", "smartHubX.openPrinterCardReaderInterface()");

    // This request carries no callbackContext in obj. The handler gets no context through the
    // message, so there is no callback to answer.
    Message msg = new Message();
    msg.what = 263;

    Bundle b = new Bundle();
    // The baud rate is stored under the key "PRT_COM", not under a key named after the baud rate.
    // The handler has to read this exact key.
    b.putInt("PRT_COM", baudRate);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  } // openPrinterCardReaderInterface()

  @Override
  public void printerStatusRequest(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.printerStatusRequest()");

    Message msg = new Message();
    msg.what = 264;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  } // printerStatusRequest()

  @Override
  public void getConnectionState(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.getConnectionState()");

    Message msg = new Message();
    msg.what = 265;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  } // getConnectionState()


  @Override
  public void startMagCardReadFunc(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.startMagCardReadFunc()");
    Message msg = new Message();
    msg.what = 320;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // startMagCardReadFunc()

  @Override
  public void stopMagCardReadFunc(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.stopMagCardReadFunc()");
    Message msg = new Message();
    msg.what = 321;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // stopMagCardReadFunc()

  @Override
  public void setLogo(CallbackContext callbackContext,String base64Logo,int LogoNumber) {
    Log.d("BTPlugin", "smartHubX.setLogo()");
    Message msg = new Message();
    msg.what = 322;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // The logo is passed on as the base64 text it arrives in. Decoding happens on the worker side,
    // not here.
    b.putString("BASE64_LOGO", base64Logo);
    // The logo number travels as a plain int with no range check in this method.
    b.putInt("LOGO_NUMBER", LogoNumber);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // setLogo()

  /**
   * checkAccuCharge()
   *
   * @param callbackContext
   */
  @Override
  public void checkAccuCharge(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.checkAccuCharge()");
    Message msg = new Message();
    msg.what = 323;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // checkAccuCharge()


  /**
   * openConnection()
   *
   * This function only exists to trigger the device connection.
   */
  public void openConnection() {
    Log.d("BTPlugin", "smartHubX.openConnection()");
    // we don't need any arguments
    mWorkerHandler.sendEmptyMessage(274);
  } // openConnection()

  /**
   * the emergency callback
   * @param callbackContext
   */
  public void initEmergencyCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initEmergencyCallback()");
    Message msg = new Message();
    msg.what = 266;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initEmergencyCallback()

  /**
   * Registers the voice state callback through the worker thread, like the other init callbacks.
   */
  public void initVoiceStateCb(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initVoiceStateCb()");
    Message msg = new Message();
    msg.what = 289;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initVoiceStateCb()

  /**
   * setVoiceVolume()
   * @param callbackContext
   * @param voiceVolume
   */
  public void setVoiceVolume(CallbackContext callbackContext, int voiceVolume) {
    Log.d("BTPlugin", "smartHubX.setVoiceVolume()");
    Message msg = new Message();
    msg.what = 290;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The volume is forwarded unchecked. Any range limit has to be enforced by the handler or by
    // the device.
    b.putInt("VOICE_VOLUME", voiceVolume);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // setVoiceVolume()

  public void stopVoiceCall(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.stopVoiceCall()");
    Message msg = new Message();
    msg.what = 291;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // stopVoiceCall()


  /**
   * Registers the GPRS info callback through the worker thread.
   */
  public void initGprsInfoCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initGprsInfoCallback()");
    Message msg = new Message();
    msg.what = 284;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initGprsInfoCallback()


  /**
   * initTaxmtrStateCallback
   * @param callbackContext
   */
  public void initTaxmtrStateCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initTaxmtrStateCallback()");

    Message msg = new Message();
    msg.what = 267;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initTaxmtrStateCallback()


  /**
   * initExecPendingActionsCallback
   * @param callbackContext
   */
  public void initExecPendingActionsCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initExecPendingActionsCallback()");

    Message msg = new Message();
    msg.what = 353;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initExecPendingActionsCallback()


  /**
   * initTaxmtrTripDataCallback
   * @param callbackContext
   */
  public void initTaxmtrTripDataCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initTaxmtrTripDataCallback()");

    Message msg = new Message();
    msg.what = 268;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initTaxmtrTripDataCallback()


  /**
   * initTaxmtrHistDataCallback
   * @param callbackContext
   */
  public void initTaxmtrHistDataCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initTaxmtrHistDataCallback()");

    Message msg = new Message();
    msg.what = 288;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initTaxmtrHistDataCallback()

  /**
   * initTaxmtrShiftDataCallback
   * @param callbackContext
   */
  public void initTaxmtrShiftDataCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initTaxmtrShiftDataCallback()");

    Message msg = new Message();
    msg.what = 350;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initTaxmtrShiftDataCallback()


  /**
   * initTaxmtrCtrlCntDataCallback
   * @param callbackContext
   */
  public void initTaxmtrCtrlCntDataCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initTaxmtrCtrlCntDataCallback()");

    Message msg = new Message();
    msg.what = 287;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initTaxmtrCtrlCntDataCallback()


  /**
   * Hands the emergency state to the worker thread, with a callback for the result.
   */
  public void setSHXEmergencyState(CallbackContext callbackContext,int emergencyState) {
    Log.d("BTPlugin", "smartHubX.setSHXEmergencyState()");
    Message msg = new Message();
    msg.what = 269;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // The emergency state is passed as a raw int. No values are filtered here.
    b.putInt("EMGCY_STATE", emergencyState);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // setSHXEmergencyState()

  /**
   * Queues the hub sleep command; the result comes back through the callback.
   */
  public void sendHubSleepCmd(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.sendHubSleepCmd()");
    Message msg = new Message();
    msg.what = 270;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // sendHubSleepCmd()

  public void sendForcePwrDownCmd(CallbackContext callbackContext) {
    // The log text says sendHubForcePwrDownCmd, while the method itself is named
    // sendForcePwrDownCmd.
    Log.d("BTPlugin", "smartHubX.sendHubForcePwrDownCmd()");
    Message msg = new Message();
    msg.what = 299;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // sendForcePwrDownCmd()


  /**
   * Queues clearing of the NV RAM through the worker thread.
   */
  public void clearNvRam(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.clearNvRam()");
    Message msg = new Message();
    msg.what = 400;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // clearNvRam()


  /**
   * Queues a factory reset through the worker thread.
   */
  public void factoryReset(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.factoryReset()");
    Message msg = new Message();
    msg.what = 403;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // factoryReset()

  public void simulateHubMsg(CallbackContext callbackContext, String Telegramm){
    // The log text uses the name shxSimulateHubMsg for this method.
    Log.d("BTPlugin", "smartHubX.shxSimulateHubMsg()");
    Message msg = new Message();
    msg.what = 411;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // The simulated telegram reuses the "PRT_TEXT" key, the same key printText uses. The handler
    // for code 411 must therefore read "PRT_TEXT", not a telegram-specific key.
    b.putString("PRT_TEXT", Telegramm);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // simulateHubMsg();


  /**
   *
   * @param callbackContext
   * @param Latitude
   * @param Longitude
   */
  public void startNaviGuidcance(CallbackContext callbackContext, double Latitude, double Longitude){
    // The log text spells the method name as startNaviGuicance.
    Log.d("BTPlugin", "smartHubX.startNaviGuicance()");

    Message msg = new Message();
    msg.what = 285;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // Latitude and longitude are sent as doubles with no range validation in this method.
    b.putDouble("NAV_LATITUDE", Latitude);
    b.putDouble("NAV_LONGITUDE", Longitude);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // startNaviGuidcance()

  public void setRooflightSatus(CallbackContext callbackContext, int rooflight){
    Log.d("BTPlugin", "smartHubX.setRooflightSatus()");

    Message msg = new Message();
    msg.what = 286;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // The rooflight status is forwarded as a raw int.
    b.putInt("ROOFLIGHT_STAT",rooflight);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // setRooflightSatus

  /**
   * Asks for the hub peripherals; the answer comes through the callback.
   */
  public void getHubPeripheral(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.getHubPeripheral()");
    Message msg = new Message();
    msg.what = 271;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // getHubPeripheral()

  /**
   * Queues an update trigger; status reports use the callback registered by initUpdateStatusCb.
   */
  public void triggerUpdate(CallbackContext callbackContext){
    Log.d("BTPlugin", "smartHubX.triggerUpdate()");
    Message msg = new Message();
    msg.what = 276;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // triggerUpdate()

  public void initUpdateStatusCb(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initUpdateStatusCb()");

    Message msg = new Message();
    msg.what = 275;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initUpdateStatusCb()


  public void sendMsgToServer(CallbackContext callbackContext, String Sendetext){
    Log.d("BTPlugin", "smartHubX.sendMsgToServer()");

    Message msg = new Message();
    msg.what = 386;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // The server message text also travels under "PRT_TEXT", shared with printText and
    // simulateHubMsg. Each handler tells these requests apart only by the 'what' code.
    b.putString("PRT_TEXT", Sendetext);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // sendMsgToServer()



  /**
   * startFileTransfer
   * @param callbackContext
   * @param filename
   * @param cmd
   */
  public void startFileTransfer(CallbackContext callbackContext,String filename, int cmd) {
    Log.d("BTPlugin", "smartHubX.startFileTransfer()");
    Message msg = new Message();
    msg.what = 272;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The file name goes under "FILE_PATH", and the cmd argument goes under "FILE_TYPE".
    b.putString("FILE_PATH", filename);
    b.putInt("FILE_TYPE", cmd);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // startFileTransfer()


  /**
   * Starts a payment transaction.
   * @param callbackContext
   * @param amount
   * @param typ  currency
   */
  public void ppStartTransaction( CallbackContext callbackContext,int amount,int typ ) {
    Log.d("BTPlugin", "smartHubX.ppStartTransaction()");
    Message msg = new Message();
    msg.what = 304;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The amount is an int; its unit is not defined here. The second int, typ, is stored under
    // "PP_CURRENCY", as the method comment describes it.
    b.putInt("PP_AMOUNT", amount);
    b.putInt("PP_CURRENCY", typ);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // ppStartTransaction()


  public void ppStartReversal( CallbackContext callbackContext, int TransId, int amount, int Currency) {
    Log.d("BTPlugin", "smartHubX.ppStartReversal()");

    Message msg = new Message();
    msg.what = 305;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The reversal uses the same "PP_AMOUNT" and "PP_CURRENCY" keys as ppStartTransaction, plus
    // "PP_TRANSREF" for the transaction reference.
    b.putInt("PP_TRANSREF", TransId);
    b.putInt("PP_AMOUNT", amount);
    b.putInt("PP_CURRENCY", Currency);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  } // ppStartReversal()

  public void ppMakeReceiptCopy( CallbackContext callbackContext, int ReceiptNumber) {
    Log.d("BTPlugin", "smartHubX.ppMakeReceiptCopy()");

    Message msg = new Message();
    msg.what = 306;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("PP_RECEIPT",ReceiptNumber );
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void ppMakeEndOfDay( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.ppMakeEndOfDay()");

    Message msg = new Message();
    msg.what = 307;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void ppReadMagCard( CallbackContext callbackContext,int timeOut ) {
    Log.d("BTPlugin", "smartHubX.ppReadMagCard()");

    Message msg = new Message();
    msg.what = 308;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The timeout is forwarded as given; its unit is not set by this method.
    b.putInt("PP_TIMEOUT", timeOut);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void ppStatusCheck( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.ppStatusCheck()");

    Message msg = new Message();
    msg.what = 309;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrSetOrderTrip( CallbackContext callbackContext,int OrderStatus) {
    Log.d("BTPlugin", "smartHubX.taxmtrSetOrderTrip()");

    Message msg = new Message();
    msg.what = 336;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The order status is passed under "TAX_ORDERED" as a raw int.
    b.putInt("TAX_ORDERED",OrderStatus);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrSetEts( CallbackContext callbackContext,int EtsStatus) {
    Log.d("BTPlugin", "smartHubX.taxmtrSetEts()");

    Message msg = new Message();
    msg.what = 337;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_ETS",EtsStatus);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrGetCtrlCnt( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmtrGetCtrlCnt()");

    Message msg = new Message();
    msg.what = 349;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrStartPrtOutMode( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmtrStartPrtOutMode()");

    Message msg = new Message();
    msg.what = 408;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetAllInclPrice( CallbackContext callbackContext,int AllIncl) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetAllInclPrice()");

    Message msg = new Message();
    msg.what = 338;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The all-inclusive price is an int, stored under "TAX_PRICE".
    b.putInt("TAX_PRICE",AllIncl);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetLicense( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetLicense()");
    Message msg = new Message();
    msg.what = 354;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrShowLicense( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrShowLicense()");

    Message msg = new Message();
    msg.what = 355;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStartShift( CallbackContext callbackContext,int DriverId,String DriverName) {
    Log.d("BTPlugin", "smartHubX.taxmetrStartShift()");

    Message msg = new Message();
    msg.what = 339;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The driver id and the driver name are sent together in one message, so the handler sees both
    // at the same time.
    b.putInt("TAX_DRIVERID", DriverId);
    b.putString("TAX_NAME", DriverName);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStopShift( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrStopShift()");

    Message msg = new Message();
    msg.what = 340;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetRebate( CallbackContext callbackContext, int Rebate) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetRebate()");

    Message msg = new Message();
    msg.what = 341;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The rebate, add fee, tip and currency factor are each sent alone, with their own 'what' code
    // and key. Each is forwarded unchanged as an int.
    b.putInt("TAX_REBATE",Rebate);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetAddFee( CallbackContext callbackContext, int AddFee) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetAddFee()");

    Message msg = new Message();
    msg.what = 342;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_ADDFEE",AddFee);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetTip( CallbackContext callbackContext, int Tip) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetTip()");

    Message msg = new Message();
    msg.what = 343;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_TIP",Tip);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetCurrConvFact( CallbackContext callbackContext, int CurrConvFact) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetCurrConvFact()");

    Message msg = new Message();
    msg.what = 344;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_CURRFACT",CurrConvFact);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetEntryAddress( CallbackContext callbackContext, String Town, String Street) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetEntryAddress()");

    Message msg = new Message();
    msg.what = 345;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The entry and exit address requests share the keys "TAX_ADDR_TOWN" and "TAX_ADDR_STREET".
    // Only the 'what' codes 345 and 346 distinguish them.
    b.putString("TAX_ADDR_TOWN", Town);
    b.putString("TAX_ADDR_STREET", Street);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetExitAddress( CallbackContext callbackContext, String Town, String Street) {
    // This log text names taxmetrSetEntryAddress although this method sends the exit address with
    // code 346.
    Log.d("BTPlugin", "smartHubX.taxmetrSetEntryAddress()");

    Message msg = new Message();
    msg.what = 346;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putString("TAX_ADDR_TOWN", Town);
    b.putString("TAX_ADDR_STREET", Street);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetOrderModus( CallbackContext callbackContext, int OrderModus) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetOrderModus()");

    Message msg = new Message();
    msg.what = 347;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_ORDER_MODUS",OrderModus);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetHaleTms30JsonObject( CallbackContext callbackContext, String JsonObject) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetHaleTms30JsonObject()");

    Message msg = new Message();
    msg.what = 356;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The JSON text is forwarded as a String under "TAX_JSON_OBJ_OBJ". It is not parsed here.
    b.putString("TAX_JSON_OBJ_OBJ", JsonObject);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrResetSettings( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrResetSettings()");

    Message msg = new Message();
    msg.what = 348;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStartPause( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrStartPause()");

    Message msg = new Message();
    msg.what = 351;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStopPause( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrStopPause()");

    Message msg = new Message();
    msg.what = 352;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void initRecvShxSendSrvCb( CallbackContext callbackContext, int stationId) {
    Log.d("BTPlugin", "smartHubX.initRecvShxSendSrvCb()");

    Message msg = new Message();
    msg.what = 384;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The station id travels in the Bundle together with the callback registration.
    b.putInt("STATION_ID", stationId);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  }

  public void shxRecvSrvSendShx( CallbackContext callbackContext, String Telegramm) {
    Log.d("BTPlugin", "smartHubX.shxRecvSrvSendShx()");

    Message msg = new Message();
    msg.what = 385;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // Here the telegram uses its own key, "TELEGRAMM", unlike simulateHubMsg, which uses
    // "PRT_TEXT".
    b.putString("TELEGRAMM", Telegramm);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void initServerDebugMessage( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initServerDebugMessage()");

    Message msg = new Message();
    msg.what = 302;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void getHubConfigFile( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.getHubConfigFile()");

    Message msg = new Message();
    msg.what = 303;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void startKonfigTest( CallbackContext callbackContext, int DeviceType, int Action, int Value) {
    Log.d("BTPlugin", "smartHubX.startKonfigTest()");

    Message msg = new Message();
    msg.what = 406;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The configuration test keys "DEVICE", "AKTION" and "WERT" must match the names the handler
    // for code 406 reads.
    b.putInt("DEVICE", DeviceType);
    b.putInt("AKTION", Action);
    b.putInt("WERT", Value);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void stopKonfigTest( CallbackContext callbackContext, int DeviceType) {
    Log.d("BTPlugin", "smartHubX.stopKonfigTest()");

    Message msg = new Message();
    msg.what = 407;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // Stopping a test needs only the device type, under the same "DEVICE" key used by
    // startKonfigTest.
    b.putInt("DEVICE", DeviceType);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

} // class smartHubX
