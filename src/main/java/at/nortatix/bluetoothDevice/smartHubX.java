package at.nortatix.bluetoothDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;

/**
 * Dieses Object kommuniziert mit einem seriellen Device im SPP Profil.
 * Es ist nicht zwingend notwendig das ein Serielles Device gefunden wird um ein Objekt
 * anlegen zu können. Erst wenn COM Funktionen verwendet werden und kein Device gefunden wurde schlagen
 * diese Kommandos mit einem Fehler fehl.
 */
public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc, IPrtSendFunc {

    private static final int MAX_UPDATE_STAT = 3;

    static final String STR_AKTION = "AKTION";
    static final String STR_APPL_SPEC = "SPECIFICATION";
    static final String STR_APPL_VERSION = "APPL_VERSION";
    static final String STR_BASE64_LOGO = "BASE64_LOGO";
    static final String STR_BIOS_VERSION = "BIOS_VERSION";
    static final String STR_CONFIG_MODE = "CONFIG_MODE";
    static final String STR_DEVICE = "DEVICE";
    static final String STR_DEVINFO_TYPE = "TYPE";
    static final String STR_DF_NBR = "DF_NUMBER";
    static final String STR_DIG_GAZ = "DGAZ";
    static final String STR_EMGCY_STATE = "EMGCY_STATE";
    static final String STR_ENCRYPTION = "CRYPTO";
    static final String STR_ERROR_MSG = "ERROR_MSG";
    static final String STR_FILE_NAME = "FILE_NAME";
    static final String STR_FILE_NBR = "STR_FILE_NBR";
    static final String STR_FILE_PATH = "FILE_PATH";
    static final String STR_FILE_TYPE = "FILE_TYPE";
    static final String STR_LOGO_NUMBER = "LOGO_NUMBER";
    static final String STR_MODEM_IMEI = "MODEM_IMEI";
    static final String STR_NAV_LATITUDE = "NAV_LATITUDE";
    static final String STR_NAV_LONGITUDE = "NAV_LONGITUDE";
    static final String STR_PP_AMOUNT = "PP_AMOUNT";
    static final String STR_PP_CURRENCY = "PP_CURRENCY";
    static final String STR_PP_RECEIPT = "PP_RECEIPT";
    static final String STR_PP_TIMEOUT = "PP_TIMEOUT";
    static final String STR_PP_TRANSREF = "PP_TRANSREF";
    static final String STR_PRT_CBCTX = "PRT_CBCTX";
    static final String STR_PRT_COM = "PRT_COM";
    static final String STR_PRT_LOGO = "PRT_LOGO";
    static final String STR_PRT_QRC_CNT = "PRT_QRC_CNT";
    static final String STR_PRT_QRC_WC = "PRT_QRC_WC";
    static final String STR_PRT_TEXT = "PRT_TEXT";
    static final String STR_ROOFLIGHT_STAT = "ROOFLIGHT_STAT";
    static final String STR_SERIAL_NBR = "SERIAL_NBR";
    static final String STR_STATION_ID = "STATION_ID";
    static final String STR_TAX_ADDFEE = "TAX_ADDFEE";
    static final String STR_TAX_ADDR_STREET = "TAX_ADDR_STREET";
    static final String STR_TAX_ADDR_TOWN = "TAX_ADDR_TOWN";
    static final String STR_TAX_CURRFACT = "TAX_CURRFACT";
    static final String STR_TAX_DRIVERID = "TAX_DRIVERID";
    static final String STR_TAX_ETS = "TAX_ETS";
    static final String STR_TAX_JSON_OBJ_BYTE = "TAX_JSON_OBJ_BYTE";
    static final String STR_TAX_JSON_OBJ_OBJ = "TAX_JSON_OBJ_OBJ";
    static final String STR_TAX_NAME = "TAX_NAME";
    static final String STR_TAX_ORDERED = "TAX_ORDERED";
    static final String STR_TAX_ORDER_MODUS = "TAX_ORDER_MODUS";
    static final String STR_TAX_PRICE = "TAX_PRICE";
    static final String STR_TAX_REBATE = "TAX_REBATE";
    static final String STR_TAX_TIP = "TAX_TIP";
    static final String STR_TELEGRAM = "TELEGRAMM";
    static final String STR_TERMINAL_ID = "TERMINAL_ID";
    static final String STR_VERSION = "VERSION";
    static final String STR_VOICE_VOLUME = "VOICE_VOLUME";
    static final String STR_WERT = "WERT";

    private static final int SWVER_INIFILE = 1;
    private static final int SWVER_PINPAD = 8;
    private static final int SWVER_PRINTER = 2;
    private static final int SWVER_TAXAMETER = 4;

    private static int stationid = 0;

    byte[] recvMsg = new byte[0];

    int cnt;
    LinkedBlockingDeque<QueueMsg> q = null;
    QueueMsg actMsg = null;

    private static final int STD_SEQ_NBR = 0xFFFF;

    private static boolean bTseVersion;


    long conTimestamp = 0;
    // Diese beiden Werte ueberwachen, ob sich der Wert des Emergency Schalters veraendert hat
    private eEmgcyState oldEmgcyState   = eEmgcyState.ENGCY_INVA;
    private eEmgcyState newEmgcyState   = eEmgcyState.ENGCY_INVA;

    private enum eEmgcyState {
        EMGCY_OFF,      // Not Pushed
        EMGCY_ON,       // Pushed
        ENGCY_INVA      // Invalid State
    };
    private Taxameter.eTaxState oldTaxState = Taxameter.eTaxState.UNKNOWN;
    private Taxameter.eTaxState newTaxState = Taxameter.eTaxState.UNKNOWN;

    /**
     * hier speichere ich mir den aktuellen Ruf/Lautstärke Wert ab
     */
    private int voiceVol = 255;
    private int voiceStat = 255;

    SppPrtIfBattPwr.SavedPrtJob savedPrtJob = null;

    private CallbackContext connStatCallbackContext = null;
    private CallbackContext emergencyCallbackContext = null;
    private CallbackContext taxmtrStateCallbackContext	= null;

    private CallbackContext taxmtrTripCallbackContext=null;
    private CallbackContext taxmtrHistDataCallbackContext=null;
    private CallbackContext taxmtrShiftCallbackContext=null;
    private CallbackContext taxmtrCtrlCntCallbackContext=null;

    private CallbackContext shxSleepCmdCallbackContext=null;
    private CallbackContext shxForcePwrDwnCmdCallbackContext=null;
    private CallbackContext shxClearNvRamCallbackContext=null;
    private CallbackContext shxTaxStartPrtOutModeCallbackContext=null;
    private CallbackContext shxFactoryResetCallbackContext=null;
    private CallbackContext updateStatCallbackContext=null;

    /* Cordova Callback for the "TriggerUpdate" confirmation */
    private CallbackContext triggerUpdateCallbackContext=null;

    /* Cordova Voice Callback */
    private CallbackContext voiceCallbackContext = null;

    /* Cordova Callback start Send Friendly Msg (e.g "Waiting for Update") */
    private CallbackContext sendCallbackContext = null;

    private CallbackContext sendServerDebugMsgCallbackContext = null;

    //wurde der Config Mode gesetzt
    boolean configMode=false;

    private String applVersion = "";
    private String biosVersion = "";
    private String serialNbr = "";
    private String modemImei = "";

    private SerialPrinter printer = null;
    private PinPadIPP350 pinpad = null;
    private Taxameter taxameter = null;
    private SHXKonfigUpload configUpload = null;
    private Map<String, String> configMap = null;
    private SHXGprsInfo gprsInfo = null;

    private GpsLocation gpsLocation = null;

    private int waitSwVers = 0;

    private final Navigation navigation;
    private final Rooflight rooflight;
    protected enum eHubType {
        SmartHubX,
        HubMSc,
        SmartHubX2
    }
    public eHubType hubType = eHubType.SmartHubX;


    private final HardwareKonfigTest hardwareTest;              // test functions for informations, keys and components

    private final  PrtTxtTransferLayer  prtTxtTransferLayer;   // simplify the sending of print commands

    private BroadcastReceiver broadcastReceiver;



    private int sequNbr;

    String crypto;

    /**
     * Objectkonstruktor
     *
     * @param cordova     Cordova interface, provides the Android Context
     * @param devAddress  MAC address string of the Bluetooth serial vsc device
     */
    public smartHubX(CordovaInterface cordova, CallbackContext connStatCallbackContext, String devAddress, int devPort, String devName, int playVoiceOnConnected, boolean isConfig, String crypto) {
        super(cordova.getActivity().getApplicationContext(), devAddress, devPort, devName, playVoiceOnConnected);
        this.connStatCallbackContext = connStatCallbackContext;
        q = new LinkedBlockingDeque<QueueMsg>();
        // Sequence numbers start at 0x20, the bottom of the automatic range.
        sequNbr = 0x20;

        configUpload = new SHXKonfigUpload(applContext, mWorkerHandler, this);
        configMap = new HashMap<String, String>();
        gprsInfo = new SHXGprsInfo(mWorkerHandler, this);
        gpsLocation = GpsLocation.getInstance(cordova.getActivity());
        this.navigation = new Navigation();
        this.rooflight = new Rooflight();
        this.hardwareTest = new HardwareKonfigTest(cordova.getContext());   // test functions for informations, keys and components
        this.prtTxtTransferLayer = new PrtTxtTransferLayer();               // simplify the sending of print commands

        configMode=isConfig;

        this.crypto=crypto;

        hubType = eHubType.SmartHubX;
        devType = BluetoothDevicePlugin.eDevType.SMARTHUBX;



        // Registered on the application context through LocalBroadcastManager; this instance never
        // unregisters it here.
        if(broadcastReceiver==null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();

                    if (action.equals("connection_ok")) {
                        Log.d("BTPlugin", "connection_ok");
                        // On every "connection_ok" broadcast the current taximeter state is sent
                        // again to the server.
                        sendTaxameterStateToServer(); // Send Taximeter State to Server
                    } else if (action.equals("connection_lost")) {
                        Log.d("BTPlugin", "connection_lost");
                    }
                }
            };

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("connection_ok");
            intentFilter.addAction("connection_lost");

            LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).registerReceiver(
                    broadcastReceiver, intentFilter);
        }
    }

    public boolean getConfigMode(){
        return configMode;
    }

    /**
     * Returns one of the inputs itself, not a copy, when the other is null; both null gives null.
     */
    public static byte[] concatByteArray(byte[] first, byte[] second) {
        if (first == null)
            return second;
        if (second == null)
            return first;

        byte[] retBuf = new byte[first.length + second.length];
        System.arraycopy(first, 0, retBuf, 0, first.length);
        System.arraycopy(second, 0, retBuf, first.length, second.length);
        return retBuf;
    }


    /**
     * Behandlung eines empfangenen ACK
     */
    private void He2000ReceivedAck() {
        // Stopping the acknowledge timer before the callbacks keeps a late timeout from resending
        // or dropping the next frame.
        stopTimer(257);
        Log.i("BTPlugin", "<< ACK");
        He2000RecvAckAction(actMsg);
        // The ACK callback gets the full frame length including the 7 framing bytes, not the
        // payload length.
        if (actMsg != null && actMsg.msgAckFunc != null)
            actMsg.msgAckFunc.msgAckFunc(actMsg.msg.length);
        actMsg = null;
        TestQueue();
    }

    /**
     * Behandlung eines empfangenen NEG. ACK
     */
    private void He2000ReceivedNak() {
        Log.e("BTPlugin", "<< NAK");
        // A NAK does not count against the retry budget; the same frame is resent after 250 ms
        // through the acknowledge timer, which can repeat without limit while the device keeps
        // rejecting it.
        stopTimer(257);
        startTimer(257, 250);
    }

    private void He2000SendAck(byte[] msg) {
        byte[] ack = {0x06};

        Log.i("BTPlugin", "<< " + new String(msg));

        write(ack);

        Log.i("BTPlugin", ">> ACK");
    }


    /**
     * Behandlung wenn kein ACK bzw. NCT empfangen wurde.
     */
    private void AcknowledgeTimeout() {
        Log.e("BTPlugin", "AcknowledgeTimeout(): " + ((actMsg != null) ? new String(actMsg.msg) : "null"));
        // cnt counts total send attempts including the first, so a retry count of 10 means up to
        // 10 writes spaced 1000 ms apart before the NAK callback runs and the frame is dropped.
        if (--cnt > 0) {
            SendWaitForAck();
        } else {
            if (actMsg != null && actMsg.msgNakFunc != null)
                actMsg.msgNakFunc.msgAckFunc(actMsg.msg.length);
            actMsg = null;
            TestQueue();
        }
    }


    private void SendWaitForAck() {
        if (actMsg != null) {
            write(actMsg.msg);
            Log.i("BTPlugin", ">> " + new String(actMsg.msg));
            startTimer(257, 1000);
        }
    }

    /**
     * Behandlung wenn ein Connection Lost passiert
     */
    private void WaitForAckConnectionLost() {
        Log.e("BTPlugin", "WaitForAckConnectionLost(): ");
        stopTimer(257);
        // The unacknowledged frame goes back to the head of the queue with a fresh count of 10, so
        // it is sent first after reconnect and any caller-chosen count is lost.
        if (actMsg != null) {
            actMsg.retryCnt = 10;
            q.addFirst(actMsg);
            actMsg = null;
        }
    }

    /**
     * Only one frame is in flight at a time: a new one is taken from the queue only when actMsg is
     * empty, and its retry count is loaded into cnt here.
     */
    private void TestQueue() {
        if (actMsg == null) {
            actMsg = q.poll();
            if (actMsg != null) {
                cnt = actMsg.retryCnt;
                SendWaitForAck();
            }
        }
    }

    /**
     * Automatic sequence numbers cycle through 0x20..0xEF, which keeps them clear of the control
     * bytes STX, ETX, ACK and NAK. After 0xEF the next value is 0x20 again.
     */
    private byte GetStdSequNbr() {
        if (sequNbr > 0xEF)
            sequNbr = 0x20;
        return (byte) sequNbr++;
    }

    private int InsertMsgInQueue(byte[] msg, int seqNbr, int cnt, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc, boolean first) {

        // Frame layout: STX, one sequence byte, payload, four uppercase hex CRC characters, ETX,
        // so 7 bytes are added. A 3-byte payload gives a 10-byte frame.
        byte[] sendMsg = new byte[msg.length + 7];

        sendMsg[0] = 0x02;

        // STD_SEQ_NBR asks for the next automatic sequence number; any other value is sent as its
        // low byte unchanged.
        if (seqNbr == STD_SEQ_NBR) {
            seqNbr = GetStdSequNbr();
            sendMsg[1] = (byte) seqNbr;
        } else
            sendMsg[1] = (byte) seqNbr;

        System.arraycopy(msg, 0, sendMsg, 2, msg.length);

        // CRC-16 covers the sequence byte and payload only (indexes 1 to length-6), not STX, the
        // four CRC characters or ETX; the receiver in checkSmartHubXMsg checks the same span.
        String crc = String.format("%04X", CRC.crc16(Arrays.copyOfRange(sendMsg, 1, sendMsg.length - 5)));

        // The CRC is sent as ASCII hex text, not binary; "%04X" always yields exactly four
        // characters because crc16 fits in 16 bits.
        System.arraycopy(crc.getBytes(), 0, sendMsg, sendMsg.length - 5, 4);

        sendMsg[sendMsg.length - 1] = 0x03;

        // first=true puts the frame ahead of everything already waiting, but it never interrupts
        // actMsg if one is in flight.
        if (!first)
            q.add(new QueueMsg(sendMsg, cnt, msgAckFunc, msgNakFunc));
        else
            q.addFirst(new QueueMsg(sendMsg, cnt, msgAckFunc, msgNakFunc));

        TestQueue();

        // The masked byte is returned, so callers get 0..255 even when a larger explicit number
        // was passed in.
        return seqNbr & 0xFF;
    }

    private int InsertMsgInQueue(byte[] msg, int seqNbr) {
        return InsertMsgInQueue(msg, seqNbr, 10, null, null, false);
    }

    private int InsertMsgInQueue(byte[] msg, int seqNbr, int cnt, boolean first) {
        return InsertMsgInQueue(msg, seqNbr, cnt, null, null, first);
    }

    private void checkSmartHubXMsg(byte[] curMsg, int olen) {
        // A single ACK or NAK byte may arrive glued to the front or back of a data frame; each end
        // is stripped once, in this order, before the frame check.
        if (olen >= 1 && curMsg[0] == 0x06) {
           He2000ReceivedAck();
            curMsg = Arrays.copyOfRange(curMsg, 1, olen);
            --olen;
        }
        if (olen >= 1 && curMsg[olen - 1] == 0x06) {
            He2000ReceivedAck();
            curMsg = Arrays.copyOfRange(curMsg, 0, olen - 1);
            --olen;
        }

        if (olen >= 1 && curMsg[0] == 0x15) {
            He2000ReceivedNak();
            curMsg = Arrays.copyOfRange(curMsg, 1, olen);
            --olen;
        }
        if (olen >= 1 && curMsg[olen - 1] == 0x15) {
            He2000ReceivedNak();
            curMsg = Arrays.copyOfRange(curMsg, 0, olen - 1);
            --olen;
        }

        //02 01 35 36 36 30 03
        // start     nbr  crc  ETX
        if (olen > 6 && curMsg[0] == 0x02 && curMsg[olen - 1] == 0x03) {

            int crc = CRC.crc16(Arrays.copyOfRange(curMsg, 1, olen - 5));
            byte[] crc1 = Arrays.copyOfRange(curMsg, olen - 5, olen - 1);
            String crc2 = new String(crc1);

            // If the CRC characters are not valid hex this stays at MAX_VALUE, which crc16 can
            // never return, so the frame is rejected.
            int crc3 = Integer.MAX_VALUE;

            try {
                crc3 = Integer.parseInt(crc2, 16);
            } catch (NumberFormatException e) {
            }

            if (crc == crc3) {
                // The ACK is written before parsing, so the device is acknowledged even if
                // handling the payload fails later.
                He2000SendAck(curMsg);
                He2000ParseMsg(curMsg[1], Arrays.copyOfRange(curMsg, 2, olen - 5));
            } else
                Log.e("BTPlugin", "CRC-Error: " + new String(curMsg));
        } else {
            if (olen > 0) {
                Log.e("BTPlugin", "Unknown Message: " + new String(curMsg));
            }
        }
    }


    private void recvTgmFragment(byte[] tmpbuf) {
        int olen = tmpbuf.length;
        byte[] buf = new byte[recvMsg.length + olen];


        System.arraycopy(recvMsg, 0, buf, 0, recvMsg.length);
        System.arraycopy(tmpbuf, 0, buf, recvMsg.length, olen);

        recvMsg = buf;

        // A buffer is only evaluated when it ends with ETX, ACK or NAK; fragments are otherwise
        // collected. A payload byte of 0x03, 0x06 or 0x15 at a fragment end would cut a frame
        // early.
        if (recvMsg[recvMsg.length - 1] == 0x03 || recvMsg[recvMsg.length - 1] == 0x06 || recvMsg[recvMsg.length - 1] == 0x15) {
            checkSmartHubXMsg(recvMsg, recvMsg.length);
            recvMsg = new byte[0];
        }

        // Data that never ends with a terminator is dropped once more than 2048 bytes pile up, so
        // the buffer cannot grow without limit.
        if (recvMsg.length > 2048)
            recvMsg = new byte[0];
    }



    private int writeTransComPort(int comportNbr, byte[] data, int cnt, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc) {
        byte[] dt = ("WriteTrans:" + Integer.toString(comportNbr) + ":").getBytes();

        // Binary data for the COM port is sent as Base64 with no line breaks, so the frame never
        // holds raw control bytes.
        dt = concatByteArray(dt, Base64.encode(data, Base64.NO_WRAP));

        return InsertMsgInQueue(dt, STD_SEQ_NBR, cnt, msgAckFunc, msgNakFunc, false);
    }

    private int writeTransComPort(int comportNbr, byte[] data, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc) {
        return writeTransComPort(comportNbr, data, 10, msgAckFunc, msgNakFunc);
    }

    private int writeTransComPort(int comportNbr, byte[] data) {
        return writeTransComPort(comportNbr, data, 10, null, null);
    }

    private byte[] readTransComPort(byte[] data) {
        byte[] msgB64 = null;

        try {
            // Skips the first 12 bytes of the received payload before decoding. On a decode error
            // this returns null, and callers must check for it.
            msgB64 = Base64.decode(Arrays.copyOfRange(data, 12, data.length), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("BTPlugin", "readTransComPort() " + e);
        }

        Log.d("BTPlugin", "readTransComPort: " + (msgB64 != null ? new String(msgB64) : "null"));

        return msgB64;
    }

    private void openTransparentInterface(int comportNbr, int baudrate, int stopbit, int parity, int bits) {

        String PrinterData = "InitTrans:" + Integer.toString(comportNbr) + ":";
        PrinterData += Integer.toString(baudrate) + ":";
        PrinterData += Integer.toString(stopbit) + ":";
        PrinterData += Integer.toString(parity) + ":";
        PrinterData += Integer.toString(bits);

        InsertMsgInQueue(PrinterData.getBytes(), STD_SEQ_NBR);
    }

    private static interface IMsgAckFunc {
        void msgAckFunc(int length);
    }

    /**
     * A queued frame already carries STX, sequence, CRC and ETX; retryCnt is the number of send
     * attempts left when it becomes active.
     */
    private class QueueMsg {
        byte[] msg;
        int retryCnt;
        IMsgAckFunc msgAckFunc;
        IMsgAckFunc msgNakFunc;

        public QueueMsg(byte[] msg) {
            this(msg, 10, null, null);
        }

        public QueueMsg(byte[] msg, int cnt, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc) {
            this.msg = msg;
            this.retryCnt = cnt;
            this.msgAckFunc = msgAckFunc;
            this.msgNakFunc = msgNakFunc;
        }
    }

    int oldProgressVal = 0;

    private void transProgressUpdate(int curBlock, int maxBlockCnt){
        // Percent of blocks sent, truncated; block 37 of 200 gives 18. maxBlockCnt of 0 gives
        // infinity or NaN cast to int.
        int curProgressVal = (int) ((double) curBlock / (double) maxBlockCnt * 100);

        // Progress reaches Cordova only in steps of at least 5 percent, or once 100 is reached, to
        // limit callback traffic.
        if (Math.abs(curProgressVal-oldProgressVal) >= 5 || curProgressVal >= 100){
            final Bundle data = new Bundle();

            data.putInt(STR_DEVINFO_TYPE, 1);
            data.putInt("PROGESSVAL", curProgressVal);
            sendCordovaResult(shxFileTransCbContext, true, PluginResult.Status.OK, data);

            // The toast is only shown for large transfers in config mode.
            if(configMode && maxBlockCnt>100){
                final Toast toast;
                toast = Toast.makeText(applContext, Integer.toString(curProgressVal)+"%...", Toast.LENGTH_SHORT);
                // center the text
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // increase the text size
                ((TextView)((ViewGroup)toast.getView()).getChildAt(0)).setTextSize(25);
                toast.show();
            }

            oldProgressVal = curProgressVal;
        }
    }

    private void addNextFileBlkInQ() {
        int blockNumber[] = new int[1];
        byte blockBuffer[][] = new byte[1][];
        boolean isLastBlock[] = new boolean[1];

        // The answer timer for the previous block is stopped before the next one is sent; it is
        // restarted only when another block is queued.
        stopTimer(273);

        if(shxFileTrans != null) {
            if (shxFileTrans.getNextDecodedFileBlock(blockBuffer, blockNumber, isLastBlock)) {
                // Each block carries a rolling object id 0..15 in three hex digits plus its block
                // number.
                String str = String.format("DLDATA[%03X],[BLOCKNUM:%d],[%s]", getObjId(), blockNumber[0], new String(blockBuffer[0]));

                /* Start answer timeout */
                startTimer(273, getFileTransAnswTmo());

                InsertMsgInQueue(str.getBytes(), STD_SEQ_NBR);
                transProgressUpdate(blockNumber[0],  shxFileTrans.getNumberOfBlocks());

            } else if (isLastBlock[0]) {
                Log.d("BTPlugin", "addNextFileBlkInQ(): We are ready!!");

                final Bundle data = new Bundle();
                data.putInt(STR_DEVINFO_TYPE, 0);
                sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.OK, data);

                // Once the last block of a new configuration file is sent, the hub update is
                // triggered once and the pending file reference is cleared so it does not trigger
                // again.
                if (localNewConfigFile != null) {
                    triggerShxUpdate(null);
                    localNewConfigFile = null;
                }


            } else
                Log.e("BTPlugin", "addNextFileBlkInQ(): unknown error");
        }
    }

    private int objId = 0;

    /**
     * Cycles 0..15. objId is an int that, after overflow, turns negative, and then % 16 yields
     * negative ids.
     */
    int getObjId() {
        return (objId++) % 16;
    }


    SHXFileTransfer shxFileTrans = null;

    CallbackContext shxFileTransCbContext = null;

    private String localNewConfigFile = null;

    private void sendInitFileTrans() {
        stopTimer(273);

        if(shxFileTrans != null) {

            int iFileType = shxFileTrans.getFileType();
            int iNbrOfBlk = shxFileTrans.getNumberOfBlocks();
            int objId = getObjId();
            int iChecksum = CRC.crc16(shxFileTrans.getFileContent());

            // Block 0 is the header: block count, file type and a CRC-16 over the whole file
            // content so the hub can check the assembled file.
            String str = String.format("DLDATA[%03X],[BLOCKNUM:0],[BLOCKS:%d],[TYPE:%d],[CHECKSUM:%04X]", objId, iNbrOfBlk, iFileType, iChecksum);

            /* Start answer timeout */
            startTimer(273, getFileTransAnswTmo());

            InsertMsgInQueue(str.getBytes(), STD_SEQ_NBR);
        }
    }

    /**
     * Hardware test: lets the SmartHub X beep
     */
    private class BeepTest implements IHwKonfigTestDevice {
        IHwKonfigTestInfo iHwTestInfo;

        @Override
        public void startHwTest(IHwKonfigTestInfo info, int testCnt, int cmd) {
            iHwTestInfo = info;
            sendDoBeepCommand();
            showHwTestMsg("");
        }

        @Override
        public void stopHwTest(IHwKonfigTestInfo info) {

        }

        public void showHwTestMsg(String s) {
            if(iHwTestInfo!= null)
                iHwTestInfo.showMessage(s, false);
        }
    }

    private BeepTest beepTest = new BeepTest();

    private MotionSensortest motionSensortest = new MotionSensortest();

    EmergencyHwTest emergencyHwTest;


    // sends printer data as a standard message through the queue
    IPrtSendFunc prtSendFuncComm = new IPrtSendFunc() {
        @Override
        public void prtSendData(byte[] data, IPrtTxtTransferCb iPrtTxtTransferCb) {
            InsertMsgInQueue(data, STD_SEQ_NBR);
        }
    };


}
