/*
 * Connects a hub over a Bluetooth serial link, drives the printer, card reader, pinpad, taxameter,
 * GPS and modem behind it, and reports to Cordova callbacks. The public request methods post
 * Android Messages to mWorkerHandler, and handleMessageCallback runs each request on the worker
 * thread. Outgoing telegrams get STX, a sequence byte, four hex CRC characters and ETX, and go out
 * one at a time until the hub ACKs them. Incoming fragments are joined, CRC-checked, ACKed and
 * routed by prefix in He2000ParseMsg. After connecting, sendInitMessages queries the hub and
 * builds the peripherals from an INI configuration; device data is reported once the awaited
 * version answers arrive.
 */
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
import android.os.Message;
import java.util.ArrayList;
import java.util.Calendar;
import static at.nortatix.bluetoothDevice.smartHubX.sHXConst.*;
import java.io.FileNotFoundException;
import java.io.IOException;
import at.norvatix.fahrerapp.MessageLayerHandler;
import at.norvatix.fahrerapp.messagelayer.MessageLayerProperties;
import at.norvatix.utils.FahrerappUtils;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import at.norvatix.utils.ToastManager;

/**
 * Dieses Object kommuniziert mit einem seriellen Device im SPP Profil.
 * Es ist nicht zwingend notwendig das ein Serielles Device gefunden wird um ein Objekt
 * anlegen zu können. Erst wenn COM Funktionen verwendet werden und kein Device gefunden wurde schlagen
 * diese Kommandos mit einem Fehler fehl.
 * <p>
 * Smart hub device. Its handler routes incoming messages
 * to the printer, pinpad, taxameter and hardware-test components and to the Cordova callbacks.
 * <p>
 * Device class for the smartHubX.<p>
 * The public requests are passed as messages to the worker thread.
 */
public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc, IPrtSendFunc {

    private static final int MAX_UPDATE_STAT = 3;

    /**
     * Bundle keys shared by the public request methods and handleMessageCallback. Both sides spell
     * the keys as string literals, so a key changed here must also be changed at each literal.
     * Several keys, such as TYPE, SERIAL_NBR and APPL_VERSION, also become field names in the JSON
     * objects sent to Cordova.
     */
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
    /**
     * Unlike its neighbours, the key text itself begins with STR_, and the handler reads that
     * exact literal.
     */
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

    /**
     * Bit flags in waitSwVers, one per component whose version answer is still awaited: 1 for the
     * ini file, 2 for the printer, 4 for the taxameter and 8 for the pinpad.
     * setSpecDevVersRequReady clears bits and reports device data once none is left; a mask of 255
     * clears all four at once.
     */
    private static final int SWVER_INIFILE = 1;
    private static final int SWVER_PINPAD = 8;
    private static final int SWVER_PRINTER = 2;
    private static final int SWVER_TAXAMETER = 4;

    /**
     * Station ID written into SEND telegrams that go to the server. It is static, so every
     * instance shares the value last set by MSG_INIT_RECVSHX_SENDSRV.
     */
    private static int stationid = 0;

    /**
     * Bytes received so far for the telegram that recvTgmFragment is assembling. It is reset to an
     * empty array after each complete telegram, and also when it grows past 2048 bytes without a
     * closing byte.
     */
    byte[] recvMsg = new byte[0];

    /**
     * Remaining send attempts for actMsg. TestQueue loads it from the frame's retryCnt, and
     * AcknowledgeTimeout decrements it before each resend.
     */
    int cnt;
    /**
     * Outgoing frames waiting their turn. Only actMsg is on the wire at any moment, and a frame
     * interrupted by a lost connection is pushed back to the head of this queue.
     */
    LinkedBlockingDeque<QueueMsg> q = null;
    /**
     * Frame sent and awaiting ACK. While it is non-null TestQueue sends nothing; null means the
     * next queued frame may go.
     */
    QueueMsg actMsg = null;

    /**
     * Passing this value to InsertMsgInQueue makes it draw the next number from GetStdSequNbr. The
     * literals 65535 and 0xffff used by many callers have the same value.
     */
    private static final int STD_SEQ_NBR = 0xFFFF;

    /**
     * Set by setTseVersion from the hub application version (param 2). It is static, so it
     * reflects the last hub that reported a version.
     */
    private static boolean bTseVersion;


    /**
     * Hub RTC value taken from the RTC field of the DEVICERESULT answer to getTimestamp.
     * He2000ParseTaxmtrMsg treats a STATE telegram whose LOGTIME is earlier than this as logged
     * history, not live state. While it is 0 that check is off.
     */
    long conTimestamp = 0;
    // Diese beiden Werte ueberwachen, ob sich der Wert des Emergency Schalters veraendert hat
    private eEmgcyState oldEmgcyState   = eEmgcyState.ENGCY_INVA;
    private eEmgcyState newEmgcyState   = eEmgcyState.ENGCY_INVA;

    /**
     * The ordinal is what the emergency callback receives as STATE: 0 for off, 1 for pushed, 2 for
     * invalid. Reordering the constants changes those numbers.
     */
    private enum eEmgcyState {
        EMGCY_OFF,      // Not Pushed
        EMGCY_ON,       // Pushed
        ENGCY_INVA      // Invalid State
    };
    /**
     * Last reported and most recently parsed taxameter state. State callbacks fire when the two
     * differ. The new state is also passed to taxameter constructors, so a newly built taxameter
     * object starts from it.
     */
    private Taxameter.eTaxState oldTaxState = Taxameter.eTaxState.UNKNOWN;
    private Taxameter.eTaxState newTaxState = Taxameter.eTaxState.UNKNOWN;

    /**
     * hier speichere ich mir den aktuellen Ruf/Lautstärke Wert ab
     */
    private int voiceVol = 255;
    /**
     * Voice call status and volume last received from the hub (params 36 and 10). Both start at
     * 255, so the first real reading differs and is reported.
     */
    private int voiceStat = 255;

    /**
     * At most one print job waiting for MSG_PRT_START_PRINTOUT, which starts it and clears the
     * field. A newer job replaces a waiting one.
     */
    SppPrtIfBattPwr.SavedPrtJob savedPrtJob = null;

    /**
     * Cordova callbacks stored by their init messages and answered from the worker thread. Those
     * answered with keepCallback true stay usable for later events; a result sent with false ends
     * the callback.
     */
    private CallbackContext connStatCallbackContext = null;
    private CallbackContext emergencyCallbackContext = null;
    private CallbackContext taxmtrStateCallbackContext	= null;

    private CallbackContext taxmtrTripCallbackContext=null;
    private CallbackContext taxmtrHistDataCallbackContext=null;
    private CallbackContext taxmtrShiftCallbackContext=null;
    private CallbackContext taxmtrCtrlCntCallbackContext=null;

    /**
     * One-shot answer targets for hub commands. Each is set by its MSG_SEND_... case just before
     * the command is queued. It is answered by the hub's ACK (sleep, power down), by the parsed
     * DEVICERESULT (NVRAM, printout mode, factory reset), or by the matching 5 s NAK timer.
     */
    private CallbackContext shxSleepCmdCallbackContext=null;
    private CallbackContext shxForcePwrDwnCmdCallbackContext=null;
    private CallbackContext shxClearNvRamCallbackContext=null;
    private CallbackContext shxTaxStartPrtOutModeCallbackContext=null;
    private CallbackContext shxFactoryResetCallbackContext=null;
    /**
     * Receives each parsed UPDATE telegram as an array of up to three bundles; the callback is
     * kept for further telegrams.
     */
    private CallbackContext updateStatCallbackContext=null;

    /* Cordova Callback for the "TriggerUpdate" confirmation */
    private CallbackContext triggerUpdateCallbackContext=null;

    /* Cordova Voice Callback */
    private CallbackContext voiceCallbackContext = null;

    /* Cordova Callback start Send Friendly Msg (e.g "Waiting for Update") */
    private CallbackContext sendCallbackContext = null;

    /**
     * Receives diagnostic strings from sendServerDebugMsg. While it is null those strings are
     * dropped.
     */
    private CallbackContext sendServerDebugMsgCallbackContext = null;

    //wurde der Config Mode gesetzt
    boolean configMode=false;

    /**
     * Hub identity values filled from PARAM answers (params 2, 1, 31 and 90). They feed the device
     * data and the config file header and stay empty until the hub answers.
     */
    private String applVersion = "";
    private String biosVersion = "";
    private String serialNbr = "";
    private String modemImei = "";

    /**
     * Peripheral objects built from the config file. Each init routine creates an object only
     * while its field is null, which is why the config-mode path sets printer and taxameter to
     * null before re-initializing.
     */
    private SerialPrinter printer = null;
    private PinPadIPP350 pinpad = null;
    private Taxameter taxameter = null;
    private SHXKonfigUpload configUpload = null;
    /**
     * Holds every INI entry under "SECTION.key", with global entries under "GLOBAL.key".
     * parseConfFile fills it, and the get...FromConfMap helpers read it.
     */
    private Map<String, String> configMap = null;
    private SHXGprsInfo gprsInfo = null;

    private GpsLocation gpsLocation = null;

    /**
     * SWVER_ bits for version answers still outstanding. Zero means the device data can be
     * reported.
     */
    private int waitSwVers = 0;

    /**
     * Helpers for NAVSET and SWITCH telegrams. Each keeps its own pending callback and its own
     * object ID counter.
     */
    private final Navigation navigation;
    private final Rooflight rooflight;
    /**
     * Only SmartHubX is assigned in this class. The value is passed to SHXFileTransfer when a file
     * transfer starts.
     */
    protected enum eHubType {
        SmartHubX,
        HubMSc,
        SmartHubX2
    }
    public eHubType hubType = eHubType.SmartHubX;


    private final HardwareKonfigTest hardwareTest;              // test functions for informations, keys and components

    private final  PrtTxtTransferLayer  prtTxtTransferLayer;   // simplify the sending of print commands

    /**
     * Listens for local connection_ok broadcasts, so the current taxameter state is sent again
     * through the state callback.
     */
    private BroadcastReceiver broadcastReceiver;



    /**
     * Running telegram sequence number, cycled through 0x20..0xEF by GetStdSequNbr.
     */
    private int sequNbr;

    /**
     * Encryption setting handed to IniFileWriter when the uploaded config file is rewritten for
     * the hub.
     */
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
        // Sequence numbers start at 0x20, the bottom of the range that GetStdSequNbr cycles
        // through.
        sequNbr = 0x20;

        // The helpers receive mWorkerHandler and this object, so the messages they post go to the
        // same worker handler that drives this class.
        configUpload = new SHXKonfigUpload(applContext, mWorkerHandler, this);
        configMap = new HashMap<String, String>();
        gprsInfo = new SHXGprsInfo(mWorkerHandler, this);
        // GPS location comes from a shared instance. Unmatched telegrams with transaction ID 0x17
        // are forwarded to it.
        gpsLocation = GpsLocation.getInstance(cordova.getActivity());
        this.navigation = new Navigation();
        this.rooflight = new Rooflight();
        this.hardwareTest = new HardwareKonfigTest(cordova.getContext());   // test functions for informations, keys and components
        this.prtTxtTransferLayer = new PrtTxtTransferLayer();               // simplify the sending of print commands

        configMode=isConfig;

        this.crypto=crypto;

        hubType = eHubType.SmartHubX;
        devType = BluetoothDevicePlugin.eDevType.SMARTHUBX;



        // broadcastReceiver is still null during construction, so each new instance registers its
        // own receiver with the local broadcast manager.
        if(broadcastReceiver==null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();

                    // connection_ok sends the last known taxameter state again; connection_lost is
                    // only logged.
                    if (action.equals("connection_ok")) {
                        Log.d("BTPlugin", "connection_ok");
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
     * When one input is null the other is returned unchanged, so the result may be one of the
     * inputs rather than a copy; both null gives null. Otherwise the result is a new array holding
     * first followed by second: {1,2} and {3} give {1,2,3}.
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
        // The ACK ends the wait for actMsg. The steps run in order: stop its resend timer, run the
        // content-based ACK actions, call the frame's own ACK callback with the framed length,
        // then free the slot and send the next frame. A callback that starts a timer therefore
        // does so before the next frame leaves.
        stopTimer(MSG_ACK_TIMEOUT);
        Log.i("BTPlugin", "<< ACK");
        He2000RecvAckAction(actMsg);
        if (actMsg != null && actMsg.msgAckFunc != null)
            actMsg.msgAckFunc.msgAckFunc(actMsg.msg.length);
        actMsg = null;
        TestQueue();
    }

    /**
     * Behandlung eines empfangenen NEG. ACK
     */
    private void He2000ReceivedNak() {
        // A NAK does not drop the frame. Restarting the ACK timer at 250 ms lets
        // AcknowledgeTimeout resend it soon, and that resend uses up one of the remaining
        // attempts.
        Log.e("BTPlugin", "<< NAK");
        stopTimer(MSG_ACK_TIMEOUT);
        startTimer(MSG_ACK_TIMEOUT, 250);
    }

    /**
     * Answers each frame that passed the CRC check with the single ACK byte 0x06.
     * checkSmartHubXMsg calls this before parsing the payload.
     */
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
        // With retryCnt 10 the frame goes out 10 times in all, 1000 ms apart: the first send comes
        // from TestQueue, then one resend per timeout while cnt stays above zero. Once the
        // attempts are used up, the give-up callback gets the framed length, the frame is dropped
        // and the queue moves on.
        Log.e("BTPlugin", "AcknowledgeTimeout(): " + ((actMsg != null) ? new String(actMsg.msg) : "null"));
        if (--cnt > 0) {
            SendWaitForAck();
        } else {
            if (actMsg != null && actMsg.msgNakFunc != null)
                actMsg.msgNakFunc.msgAckFunc(actMsg.msg.length);
            actMsg = null;
            TestQueue();
        }
    }


    /**
     * Sends actMsg unchanged and arms the 1000 ms ACK timer. When no frame is pending nothing is
     * sent and no timer starts.
     */
    private void SendWaitForAck() {
        if (actMsg != null) {
            write(actMsg.msg);
            Log.i("BTPlugin", ">> " + new String(actMsg.msg));
            startTimer(MSG_ACK_TIMEOUT, 1000);
        }
    }

    /**
     * Behandlung wenn ein Connection Lost passiert
     */
    private void WaitForAckConnectionLost() {
        // Puts the frame in flight back at the head of the queue with a fresh 10 attempts, so it
        // is the first frame sent once TestQueue runs again. The rest of the queue is kept in
        // order.
        Log.e("BTPlugin", "WaitForAckConnectionLost(): ");
        stopTimer(MSG_ACK_TIMEOUT);
        if (actMsg != null) {
            actMsg.retryCnt = 10;
            q.addFirst(actMsg);
            actMsg = null;
        }
    }

    /**
     * Starts the next frame only when none is awaiting an ACK, which keeps exactly one frame
     * outstanding. It is called after every insert, every ACK and every final timeout.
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
     * Cycles through 0x20..0xEF. At 0xEF the value is returned and the counter moves to 0xF0,
     * which the next call resets to 0x20. Values of 0x80 and above are negative as a Java byte;
     * InsertMsgInQueue masks them back with 0xFF.
     */
    private byte GetStdSequNbr() {
        if (sequNbr > 0xEF)
            sequNbr = 0x20;
        return (byte) sequNbr++;
    }

    /**
     * Frames msg as STX, sequence byte, payload, four uppercase hex CRC characters and ETX. A
     * 9-byte payload gives a 16-byte frame: index 0 STX, 1 sequence, 2..10 payload, 11..14 CRC
     * over indexes 1..10, and 15 ETX. first puts the frame ahead of everything queued. Returns the
     * sequence number used, in the range 0..255.
     */
    private int InsertMsgInQueue(byte[] msg, int seqNbr, int cnt, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc, boolean first) {

        byte[] sendMsg = new byte[msg.length + 7];

        sendMsg[0] = 0x02;

        // 0xFFFF, and the literals 65535 and 0xffff, select the automatic number; any other value
        // is cut to its low byte.
        if (seqNbr == STD_SEQ_NBR) {
            seqNbr = GetStdSequNbr();
            sendMsg[1] = (byte) seqNbr;
        } else
            sendMsg[1] = (byte) seqNbr;

        System.arraycopy(msg, 0, sendMsg, 2, msg.length);

        // The CRC covers only the sequence byte and the payload, i.e. from index 1 up to, but not
        // including, the last five bytes.
        String crc = String.format("%04X", CRC.crc16(Arrays.copyOfRange(sendMsg, 1, sendMsg.length - 5)));

        System.arraycopy(crc.getBytes(), 0, sendMsg, sendMsg.length - 5, 4);

        sendMsg[sendMsg.length - 1] = 0x03;

        if (!first)
            q.add(new QueueMsg(sendMsg, cnt, msgAckFunc, msgNakFunc));
        else
            q.addFirst(new QueueMsg(sendMsg, cnt, msgAckFunc, msgNakFunc));

        TestQueue();

        // Masking undoes the sign extension of a byte sequence number, so the caller gets
        // 0x80..0xEF instead of a negative value. The print transfer layer compares this number
        // with the one echoed in WriteTransReceived.
        return seqNbr & 0xFF;
    }

    /**
     * Ten attempts, no callbacks, appended at the tail.
     */
    private int InsertMsgInQueue(byte[] msg, int seqNbr) {
        return InsertMsgInQueue(msg, seqNbr, 10, null, null, false);
    }

    private int InsertMsgInQueue(byte[] msg, int seqNbr, int cnt, boolean first) {
        return InsertMsgInQueue(msg, seqNbr, cnt, null, null, first);
    }

    /**
     * ACK (0x06) and NAK (0x15) bytes can arrive stuck to the front or back of a frame. Each is
     * handled and stripped, at most once per position, before the rest is checked. A frame needs
     * at least 7 bytes (STX, sequence byte, four CRC characters, ETX), so an empty payload is
     * accepted.
     */
    private void checkSmartHubXMsg(byte[] curMsg, int olen) {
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

            // Recomputes the CRC over the sequence byte and payload and compares it with the four
            // hex characters before ETX. A non-hex checksum leaves crc3 at Integer.MAX_VALUE for
            // the comparison.
            int crc = CRC.crc16(Arrays.copyOfRange(curMsg, 1, olen - 5));
            byte[] crc1 = Arrays.copyOfRange(curMsg, olen - 5, olen - 1);
            String crc2 = new String(crc1);

            int crc3 = Integer.MAX_VALUE;

            try {
                crc3 = Integer.parseInt(crc2, 16);
            } catch (NumberFormatException e) {
            }

            // Only a frame whose CRC matches is acknowledged and parsed. A mismatch is only logged
            // and gets no ACK.
            if (crc == crc3) {
                He2000SendAck(curMsg);
                // The payload passed on excludes STX, the sequence byte, the CRC and ETX. The
                // sequence byte is passed separately as the transaction ID.
                He2000ParseMsg(curMsg[1], Arrays.copyOfRange(curMsg, 2, olen - 5));
            } else
                Log.e("BTPlugin", "CRC-Error: " + new String(curMsg));
        } else {
            if (olen > 0) {
                Log.e("BTPlugin", "Unknown Message: " + new String(curMsg));
            }
        }
    }


    /**
     * Appends a received fragment to recvMsg and processes the buffer once its last byte is ETX,
     * ACK or NAK. A buffer that passes 2048 bytes without such an ending is discarded.
     */
    private void recvTgmFragment(byte[] tmpbuf) {
        int olen = tmpbuf.length;
        byte[] buf = new byte[recvMsg.length + olen];


        System.arraycopy(recvMsg, 0, buf, 0, recvMsg.length);
        System.arraycopy(tmpbuf, 0, buf, recvMsg.length, olen);

        recvMsg = buf;

        if (recvMsg[recvMsg.length - 1] == 0x03 || recvMsg[recvMsg.length - 1] == 0x06 || recvMsg[recvMsg.length - 1] == 0x15) {
            checkSmartHubXMsg(recvMsg, recvMsg.length);
            recvMsg = new byte[0];
        }

        if (recvMsg.length > 2048)
            recvMsg = new byte[0];
    }



    /**
     * Wraps raw bytes for a hub serial port as "WriteTrans:<port>:<Base64 without line breaks>".
     * Port 2 with 3 data bytes gives "WriteTrans:2:" followed by 4 Base64 characters. Returns the
     * frame's sequence number, which the print transfer layer keeps to match the hub's
     * WriteTransReceived answer.
     */
    private int writeTransComPort(int comportNbr, byte[] data, int cnt, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc) {
        byte[] dt = ("WriteTrans:" + Integer.toString(comportNbr) + ":").getBytes();

        dt = concatByteArray(dt, Base64.encode(data, Base64.NO_WRAP));

        return InsertMsgInQueue(dt, STD_SEQ_NBR, cnt, msgAckFunc, msgNakFunc, false);
    }

    private int writeTransComPort(int comportNbr, byte[] data, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc) {
        return writeTransComPort(comportNbr, data, 10, msgAckFunc, msgNakFunc);
    }

    private int writeTransComPort(int comportNbr, byte[] data) {
        return writeTransComPort(comportNbr, data, 10, null, null);
    }

    /**
     * Drops the first 12 bytes, the length of a prefix such as "ReadTrans:2:" with a one-digit
     * port, and Base64-decodes the rest. A decoding failure is logged and gives null.
     */
    private byte[] readTransComPort(byte[] data) {
        byte[] msgB64 = null;

        try {
            msgB64 = Base64.decode(Arrays.copyOfRange(data, 12, data.length), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("BTPlugin", "readTransComPort() " + e);
        }

        Log.d("BTPlugin", "readTransComPort: " + (msgB64 != null ? new String(msgB64) : "null"));

        return msgB64;
    }

    /**
     * Queues "InitTrans:" followed by the five arguments in call order, separated by colons: (2,
     * 9600, 0, 8, 1) gives "InitTrans:2:9600:0:8:1". The hub's "TDEVICE READY" answer becomes
     * MSG_TRANSIFACE_READY.
     */
    private void openTransparentInterface(int comportNbr, int baudrate, int stopbit, int parity, int bits) {

        String PrinterData = "InitTrans:" + Integer.toString(comportNbr) + ":";
        PrinterData += Integer.toString(baudrate) + ":";
        PrinterData += Integer.toString(stopbit) + ":";
        PrinterData += Integer.toString(parity) + ":";
        PrinterData += Integer.toString(bits);

        InsertMsgInQueue(PrinterData.getBytes(), STD_SEQ_NBR);
    }

    /**
     * Callback the queue runs when a frame is ACKed, or when it gives up after the last attempt.
     * The argument is the length of the framed telegram, not the payload.
     */
    private static interface IMsgAckFunc {
        void msgAckFunc(int length);
    }

    /**
     * A framed telegram with its attempt budget and optional ACK and give-up callbacks. The
     * one-argument constructor allows 10 attempts.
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

    /**
     * Last progress percentage reported; it keeps reports at least 5 points apart.
     */
    int oldProgressVal = 0;

    /**
     * Computes the integer percent of blocks sent: block 37 of 200 gives 18. A report goes out
     * when the value moves 5 or more from the last report, or reaches 100. In config mode,
     * transfers of more than 100 blocks also show a large centred toast.
     */
    private void transProgressUpdate(int curBlock, int maxBlockCnt){
        int curProgressVal = (int) ((double) curBlock / (double) maxBlockCnt * 100);

        if (Math.abs(curProgressVal-oldProgressVal) >= 5 || curProgressVal >= 100){
            final Bundle data = new Bundle();

            data.putInt(STR_DEVINFO_TYPE, 1);
            data.putInt("PROGESSVAL", curProgressVal);
            sendCordovaResult(shxFileTransCbContext, true, PluginResult.Status.OK, data);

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

    /**
     * Sends the next file block after the hub confirmed the previous one. The one-element arrays
     * act as output parameters of getNextDecodedFileBlock. Each block goes out as
     * "DLDATA[id],[BLOCKNUM:n],[data]" with a fresh answer timer. When no block is left and the
     * last one was sent, the callback gets TYPE 0 with keepCallback false. A pending rewritten
     * config file then triggers a hub reboot.
     */
    private void addNextFileBlkInQ() {
        int blockNumber[] = new int[1];
        byte blockBuffer[][] = new byte[1][];
        boolean isLastBlock[] = new boolean[1];

        // The previous block's answer timer is stopped before deciding what comes next, so a late
        // timeout cannot restart a transfer that just moved on.
        stopTimer(MSG_FILETRANS_ANSW_TMO);

        if(shxFileTrans != null) {
            if (shxFileTrans.getNextDecodedFileBlock(blockBuffer, blockNumber, isLastBlock)) {
                String str = String.format("DLDATA[%03X],[BLOCKNUM:%d],[%s]", getObjId(), blockNumber[0], new String(blockBuffer[0]));

                /* Start answer timeout */
                startTimer(MSG_FILETRANS_ANSW_TMO, getFileTransAnswTmo());

                InsertMsgInQueue(str.getBytes(), STD_SEQ_NBR);
                transProgressUpdate(blockNumber[0],  shxFileTrans.getNumberOfBlocks());

            } else if (isLastBlock[0]) {
                Log.d("BTPlugin", "addNextFileBlkInQ(): We are ready!!");

                final Bundle data = new Bundle();
                data.putInt(STR_DEVINFO_TYPE, 0);
                sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.OK, data);

                // localNewConfigFile is set only for the rewritten INI file. Clearing it after the
                // REBOOT keeps checkAllDevVersRequReady from starting the same transfer again.
                if (localNewConfigFile != null) {
                    triggerShxUpdate(null);
                    localNewConfigFile = null;
                }


            } else
                Log.e("BTPlugin", "addNextFileBlkInQ(): unknown error");
        }
    }

    /**
     * Object ID counter shared by the DLDATA, REBOOT, DEVICE, DEVICEGET and DEVICESET telegrams
     * and the motion sensor test.
     */
    private int objId = 0;

    /**
     * Returns 0..15 in turn, wrapping to 0 after 15. Callers format it as three hex digits, e.g.
     * 10 as "00A".
     */
    int getObjId() {
        return (objId++) % 16;
    }


    /**
     * The one file transfer in progress, or null.
     */
    SHXFileTransfer shxFileTrans = null;

    /**
     * Receives progress with keepCallback and then the final result. It is null for the automatic
     * config transfer; sendCordovaResult then skips sending.
     */
    CallbackContext shxFileTransCbContext = null;

    /**
     * Path of the rewritten config file awaiting transfer to the hub. It is set on
     * MSG_CONF_FILE_WRITTEN and cleared once that transfer ends.
     */
    private String localNewConfigFile = null;

    /**
     * Sends block 0, the header with block count, file type and a CRC16 of the whole file content
     * as four hex digits. For example:
     * "DLDATA[003],[BLOCKNUM:0],[BLOCKS:12],[TYPE:0],[CHECKSUM:1A2B]". An OK answer moves on to
     * addNextFileBlkInQ. Any other answer, or silence until the answer timer runs out, restarts
     * from this header.
     */
    private void sendInitFileTrans() {
        stopTimer(MSG_FILETRANS_ANSW_TMO);

        if(shxFileTrans != null) {

            int iFileType = shxFileTrans.getFileType();
            int iNbrOfBlk = shxFileTrans.getNumberOfBlocks();
            int objId = getObjId();
            int iChecksum = CRC.crc16(shxFileTrans.getFileContent());

            String str = String.format("DLDATA[%03X],[BLOCKNUM:0],[BLOCKS:%d],[TYPE:%d],[CHECKSUM:%04X]", objId, iNbrOfBlk, iFileType, iChecksum);

            /* Start answer timeout */
            startTimer(MSG_FILETRANS_ANSW_TMO, getFileTransAnswTmo());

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

    /**
     * Exists only while the emergency hardware test (tag 4) runs. During that time emergency
     * parameter changes go to this object instead of the emergency callback.
     */
    EmergencyHwTest emergencyHwTest;


    // sends printer data as a standard message through the queue
    IPrtSendFunc prtSendFuncComm = new IPrtSendFunc() {
        // Sender for printers built with prtSendFuncComm, which talk through ordinary hub
        // telegrams. Their data is framed and queued as it is. This object's own prtSendData
        // instead splits the data into WriteTrans blocks for the transparent serial port.
        @Override
        public void prtSendData(byte[] data, IPrtTxtTransferCb iPrtTxtTransferCb) {
            InsertMsgInQueue(data, STD_SEQ_NBR);
        }
    };

    /**
     * Bluetooth mode passed to printer constructors, read from PRINTER.enableBluetoothMode. 0 or
     * NO disables it, 1 or YES enables it, and any other text leaves it unchanged. A missing key
     * counts as no.
     */
    public enum ePrinterBtMode {
        DISABLE,
        ENABLE,
        DONT_CHANGE
    }

    /**
     * The ordinal is the TYPE number sent to Cordova with each device data bundle: SMARTHUBX 1,
     * PRINTER 2, PINPAD 3, TAXAMETER 4, CONF_DATA 5, CONF_SECTIONS 6, TMP_CONFIG_DATA 7,
     * TMP_TAXAMETER_CONF 9, TMP_MOTIONSENSOR_CONF 10. Inserting or reordering constants changes
     * these numbers.
     */
    public enum eDevDataType {
        INVALID,
        SMARTHUBX,
        PRINTER,
        PINPAD,
        TAXAMETER,
        CONF_DATA,
        CONF_SECTIONS,
        TMP_CONFIG_DATA,
        TSD_MINI,
        TMP_TAXAMETER_CONF,
        TMP_MOTIONSENSOR_CONF,
    }

    /**
     * Message and timer codes for the worker handler; a timer started with startTimer arrives as a
     * message carrying the same code. Every message is passed on to the superclass, printer and
     * taxameter, so these values must stay distinct from each other and from the codes those
     * handlers use. handleMessageCallback also uses the bare values 777 and 25.
     */
    public static class sHXConst {
        protected static final int MSG_ACK_TIMEOUT = 257;
        protected static final int MSG_INIT_DEVICE = 258;
        protected static final int MSG_RECV_SLEEP_ACK = 259;
        protected static final int MSG_RECV_SLEEP_NAK = 260;
        protected static final int MSG_PRT_CR_INIT = 261;
        protected static final int MSG_PRT_NEW_JOB = 262;
        protected static final int MSG_PRT_INIT_COM = 263;
        protected static final int MSG_PRT_STAT_REQU = 264;
        protected static final int MSG_GET_CON_STATE = 265;
        protected static final int MSG_INIT_EMERGENCCY_CB = 266;
        protected static final int MSG_INIT_TAXMTR_STATE_CB = 267;
        protected static final int MSG_INIT_TAXMTR_TRIP_CB = 268;
        protected static final int MSG_SET_EMGCY_STATE = 269;
        protected static final int MSG_SEND_SLEEP_CMD = 270;
        protected static final int MSG_GET_PERIPHERAL = 271;
        protected static final int MSG_START_FILETRANS = 272;
        protected static final int MSG_FILETRANS_ANSW_TMO = 273;
        protected static final int MSG_OPEN_CONNECTION = 274;
        protected static final int MSG_INIT_UPDATE_STATCB = 275;
        protected static final int MSG_TRIGGER_UPDATE = 276;
        protected static final int MSG_CONF_FILE_WRITTEN = 277;
        protected static final int MSG_CONF_ANSW_TMO = 278;
        protected static final int MSG_CONF_FILE_UPLOADERR = 279;
        protected static final int MSG_PERIPH_VER_REQ_TMO = 280;
        protected static final int MSG_PRT_START_PRINTOUT = 281;
        protected static final int MSG_TRANSIFACE_READY = 282;
        protected static final int MSG_TRANSIFACE_TIMEOUT = 283;
        protected static final int MSG_INIT_GPRSINFO_CB = 284;
        protected static final int MSG_NAVI_START_GUIDANCE = 285;
        protected static final int MSG_SET_ROOFLIGHT_STATUS = 286;
        protected static final int MSG_INIT_TAXMTR_CTRLCNT_CB = 287;
        protected static final int MSG_INIT_TAXMTR_HIST_DATA_CB = 288;
        protected static final int MSG_INIT_VOICESTATE_CB = 289;
        protected static final int MSG_SET_VOICEVOLUME = 290;
        protected static final int MSG_STOP_VOICECALL = 291;
        protected static final int MSG_PRT_SHX_WAIT_RECONNECT = 292;
        protected static final int MSG_PRT_SHX_RECONNECTED = 293;
        protected static final int MSG_PRT_TRANS_SEND_BLOCK = 294;
        protected static final int MSG_PRT_TRANS_BUF_EMPTY = 295;

        protected static final int MSG_PRT_TRANS_BUF_OVERFLOW = 297;
        protected static final int MSG_PRT_TRANS_RETRY_TMO = 298;
        protected static final int MSG_SEND_FORCEPWRDWN_CMD = 299;
        protected static final int MSG_RECV_FORCEPWRDWN_ACK = 300;
        protected static final int MSG_RECV_FORCEPWRDWN_NAK = 301;
        protected static final int MSG_INIT_SRV_DEBUG_MSG = 302;
        protected static final int MSG_GET_HUB_CONFIG_FILE = 303;
        protected static final int MSG_PP_START_TRANS = 304;
        protected static final int MSG_PP_START_REVERSAL = 305;
        protected static final int MSG_PP_MAKE_RCPT_COPY = 306;
        protected static final int MSG_PP_MAKE_END_OF_DAY = 307;
        protected static final int MSG_PP_READ_MAG_CARD = 308;
        protected static final int MSG_PP_MAKE_STATUS_CHECK = 309;
        protected static final int MSG_PP_VER_REQ_TMO = 310;
        protected static final int MSG_PP_VER_REQ_READY = 311;

        /**
         * Defined apart from its neighbours, but 296 fills the gap between 295 and 297.
         */
        protected static final int MSG_PRT_TRANS_WAIT_ACK_TMO = 296;

        protected static final int MSG_PRT_START_CARDREADING = 320;
        protected static final int MSG_PRT_STOP_CARDREADING = 321;
        protected static final int MSG_PRT_SET_LOGO = 322;
        protected static final int MSG_PRT_CHECK_ACCU = 323;
        protected static final int MSG_TAX_SET_ORDER_TRIP = 336;
        protected static final int MSG_TAX_SET_ETS = 337;
        protected static final int MSG_TAX_SET_ALLINCLUSIVE = 338;
        protected static final int MSG_TAX_START_SHIFT = 339;
        protected static final int MSG_TAX_STOP_SHIFT = 340;
        protected static final int MSG_TAX_SET_REBATE = 341;
        protected static final int MSG_TAX_SET_ADDFEE = 342;
        protected static final int MSG_TAX_SET_TIP = 343;
        protected static final int MSG_TAX_SET_CURRFACT = 344;
        protected static final int MSG_TAX_SET_ENTRYADDRESS = 345;
        protected static final int MSG_TAX_SET_EXITADDRESS = 346;
        protected static final int MSG_TAX_SET_ORDERMODUS = 347;
        protected static final int MSG_TAX_GET_CTRLCNT = 349;
        protected static final int MSG_TAX_SET_HALE_JSON_OBJ = 356;

        protected static final int MSG_SEND_CLEARNVRAM_CMD = 400;
        protected static final int MSG_RECV_CLEARNVRAM_ACK = 401;
        protected static final int MSG_RECV_CLEARNVRAM_NAK = 402;

        protected static final int MSG_SEND_FACTORYRESET_CMD = 403;
        protected static final int MSG_RECV_FACTORYRESET_ACK = 404;
        protected static final int MSG_RECV_FACTORYRESET_NAK = 405;

        protected static final int MSG_START_CONFIG_TEST = 406;
        protected static final int MSG_STOP_CONFIG_TEST = 407;

        protected static final int MSG_SEND_TAXMTR_PRTOUT_CMD = 408;
        protected static final int MSG_SEND_TAXMTR_PRTOUT_NAK = 409;
        protected static final int MSG_UPLOAD_CONFIG_FIlE = 410;

        protected static final int MSG_SIMULATE_HUB_MSG = 411;
        protected static final int MSG_TRANSIFACE_PRT_INIT_TMO = 412;

        protected static final int MSG_TAX_RESET_SETTINGS = 348;

        protected static final int MSG_RLSTATUS_RESPONSE_TMO = 369;
        protected static final int MSG_NAVI_RESPONSE_TMO = 368;

        protected static final int MSG_INIT_RECVSHX_SENDSRV = 384;
        protected static final int MSG_RECVSRV_SENDSHX = 385;
        protected static final int MSG_SHX_SENDTOSERVER = 386;

        protected static final int MSG_TAX_INIT_SHIFT_CB = 350;
        protected static final int MSG_TAX_START_PAUSE = 351;
        protected static final int MSG_TAX_STOP_PAUSE = 352;
        protected static final int MSG_TAX_EXEC_PENDING_ACTIONS = 353;
        protected static final int MSG_TAX_SET_LICENSE = 354;
        protected static final int MSG_TAX_SHOW_LICENSE = 355;
    }

    /**
     * The handler copies the stored config file under the given device number only when a config
     * file exists; otherwise it does nothing with the request.
     */
    public void uploadKonfigFile(final CallbackContext callbackContext, final int seqNr) {
        Log.d("BTPlugin", "smartHubX.uploadKonfigFile()");
        Message msg = new Message();
        msg.what = MSG_UPLOAD_CONFIG_FIlE;
        msg.obj = callbackContext;
        Bundle bundle = new Bundle();
        bundle.putInt("DEVICE", seqNr);
        msg.setData(bundle);
        mWorkerHandler.sendMessage(msg);
    }

    /**
     * Sends SWITCH telegrams for the roof light and matches the SWITCHRESULT answer. Its object
     * IDs are decimal 0..15, unlike the hex IDs of the outer getObjId.
     */
    private class Rooflight {
        private CallbackContext setRLStatusCallbackCtx = null;
        private int objId = 0;

        public Rooflight() {}

        private int getObjId() { // 0..15
            return (objId++) % 16;
        }
        // mode 0 switches the rooflight off, any other value switches it on
        public void setRooflightStatus(final CallbackContext callbackContext, final int mode) {
            // Allowed only while connected and when the taxameter object is of the class built for
            // IDs 49/50 (config 1.01) or 140 (later versions). In every other case error 0 is
            // returned at once.
            if(getState() == STATE_CONNECTED){
                if (taxameter != null && taxameter instanceof Cia447Taxameter) {
                    setRLStatusCallbackCtx = callbackContext;

                    //  send  SWITCH[oo],[ROOFLIGHT],[TARGET:CIA447],[MODE:OFF|ON]
                    //  recv  SWITCH[oo],[ROOFLIGHT],[OK]|[ERR:rc]
                    String s = "SWITCH[" + getObjId() + "],[ROOFLIGHT],[TARGET:CIA447],[MODE:" +
                            ((mode == 0) ? "OFF" : "ON") + "]";
                    // 0xffff selects an automatic sequence number. The 10 s response timer is
                    // restarted, so the timer of an earlier request does not fire for this one.
                    InsertMsgInQueue(s.getBytes(), 0xffff);
                    stopTimer(MSG_RLSTATUS_RESPONSE_TMO);
                    startTimer(MSG_RLSTATUS_RESPONSE_TMO, 10000);
                }
                else
                    callbackContext.error(0);
            }
            else
                callbackContext.error(0);
        }

        /**
         * Accepts only answers whose second field is [ROOFLIGHT]. [OK] gives success, anything
         * else gives error 0. The stored callback is cleared afterwards, so a later timeout finds
         * nothing to answer.
         */
        public void parseRooflightResultMsg(byte objId, String message) {
            String s[] = message.split(",");
            if (s.length >= 3 && s[1].equals("[ROOFLIGHT]")) {
                stopTimer(MSG_RLSTATUS_RESPONSE_TMO);
                if (setRLStatusCallbackCtx != null) {
                    if (s[2].equals("[OK]")) {
                        setRLStatusCallbackCtx.success();
                    }
                    else if (s[2].startsWith("[ERR:")) {
                        setRLStatusCallbackCtx.error(0);
                    }
                    else
                        setRLStatusCallbackCtx.error(0);
                }
                setRLStatusCallbackCtx = null;
            }
        }

        /**
         * Runs on MSG_RLSTATUS_RESPONSE_TMO, 10 s after a request that got no matching answer.
         */
        public void setRLStatusResponseTmo() {
            if (setRLStatusCallbackCtx != null) {
                setRLStatusCallbackCtx.error(0);
            }
        }
    }

    /**
     * Same pattern as Rooflight, for NAVSET guidance requests, with its own decimal 0..15 counter
     * and its own 10 s timer.
     */
    private class Navigation {
        private CallbackContext startGuidanceCallbackContext = null;
        private int navObjId = 0;

        public Navigation() {}

        private int getnavObjId() { // 0..15
            return (navObjId++) % 16;
        }

        /**
         * Any connected hub is accepted; the target is fixed in the telegram. The coordinates use
         * Java's default double-to-text conversion, so 48.2 is written as "48.2".
         */
        public void startNaviGuidance(final CallbackContext callbackContext, final double lat, final double lon) {
            if(getState() == STATE_CONNECTED){
                startGuidanceCallbackContext = callbackContext;

                //  send  NAVSET[aa],[EXTNAV],[TARGET:CIA447],[MODE:START],[LAT:..],[LON:..]
                //  recv  NAVSET[aa],[EXTNAV],[OK] |[ERR:rc] |[NOTSET]
                String s = "NAVSET[" + getnavObjId() + "],[EXTNAV],[TARGET:CIA447],[MODE:START],[LAT:" + lat
                        + "],[LON:" + lon + "]";
                InsertMsgInQueue(s.getBytes(), 0xffff);
                stopTimer(MSG_NAVI_RESPONSE_TMO);
                startTimer(MSG_NAVI_RESPONSE_TMO, 10000);
            }
            else
                callbackContext.error(0);
        }

        /**
         * Only [OK] counts as success; [NOTSET], [ERR:..] and any other answer give error 0.
         */
        public void parseNaviGuidanceResultMsg(byte objId, String message) {
            String s[] = message.split(",");
            if (s.length >= 3 && s[1].equals("[EXTNAV]")) {
                stopTimer(MSG_NAVI_RESPONSE_TMO);
                if (startGuidanceCallbackContext != null) {
                    if (s[2].equals("[OK]")) {
                        startGuidanceCallbackContext.success();
                    }
                    else if (s[2].equals("[NOTSET]")) {
                        startGuidanceCallbackContext.error(0);
                    }
                    else if (s[2].startsWith("[ERR:")) {
                        startGuidanceCallbackContext.error(0);
                    }
                    else
                        startGuidanceCallbackContext.error(0);
                }
                startGuidanceCallbackContext = null;
            }
        }

        public void naviGuidenceResponseTmo() {
            if (startGuidanceCallbackContext != null) {
                startGuidanceCallbackContext.error(0);
            }
        }
    }


    /**
     * Sends long print text over the hub's transparent serial port in blocks of at most 730 bytes,
     * one block in flight at a time. A block counts as delivered when WriteTransReceived echoes
     * its sequence number, or when the wait timer started at its ACK runs out. TDEVICE_NOTREADY
     * makes it resend the block after 500 ms, up to 5 times.
     */
    private class PrtTxtTransferLayer {
        private static final int blockLen = 730;
        private static final int MAX_RETRIES = 5;
        private ArrayList<byte[]>   prtTxtBlkArr;
        private IPrtTxtTransferCb prtTxtTransferCb;
        private int ackSeq;
        private int retries;
        private int comPrt;

        // splits the text into blocks of at most blockLen bytes
        private void addTextBlocks(byte[] prtTxt) {
            int actBlkLen;
            actBlkLen = prtTxt.length;
            int blkNr = 0;

            // A 1600-byte text becomes blocks of 730, 730 and 140 bytes. After each block blkNr
            // grows and the rest is recomputed as length minus blkNr*730; the loop ends when that
            // drops to 0 or below. Empty text adds no block.
            while (actBlkLen > 0) {
                if (actBlkLen >= blockLen) {
                    actBlkLen = blockLen;
                }
                prtTxtBlkArr.add(Arrays.copyOfRange(prtTxt, blkNr*blockLen, blkNr*blockLen+actBlkLen));
                blkNr++;
                actBlkLen = prtTxt.length-(blkNr*blockLen);
            }
        }

        /**
         * Runs when the hub ACKs a WriteTrans frame and starts the wait for WriteTransReceived.
         * The wait is the framed length in ms, but at least 1000. A full 730-byte block is 976
         * Base64 characters, i.e. 996 framed bytes, so the wait is 1000 ms.
         */
        private IMsgAckFunc msgAckFunc = new IMsgAckFunc() {
            @Override
            public void msgAckFunc(int seq) {
                mWorkerHandler.sendEmptyMessageDelayed(MSG_PRT_TRANS_WAIT_ACK_TMO, getPrtTxtTransLayerTmo(seq));
            }
        };

        /**
         * Runs when a WriteTrans frame is never ACKed. The whole remaining text is dropped and the
         * caller gets error 5.
         */
        private IMsgAckFunc msgNakFunc = new IMsgAckFunc() {
            @Override
            public void msgAckFunc(int seq) {
                stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
                prtTxtBlkArr = null;
                if (prtTxtTransferCb != null) {
                    prtTxtTransferCb.prtTxtTransferErrorCb(5);
                    prtTxtTransferCb = null;
                }
            }
        };

        /**
         * Always targets port 2. A new callback replaces the stored one only when it is non-null.
         * With no text in progress, the blocks are built and the first is sent right away.
         * Otherwise the new blocks join the current transfer and go out after those already
         * waiting.
         */
        public void addPrtTextBlock(byte[] prtTxt, IPrtTxtTransferCb prtTxtTransferCb) {

            comPrt = 2;
            Log.d("BTPlugin", "addPrtTextBlock:");
            if (prtTxtTransferCb != null)
                this.prtTxtTransferCb = prtTxtTransferCb;
            if (prtTxtBlkArr == null || prtTxtBlkArr.size() == 0) {
                stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
                prtTxtBlkArr = new ArrayList<>();
                addTextBlocks(prtTxt);
                retries = MAX_RETRIES;
                sendActTxtBlk();
            }
            else {
                addTextBlocks(prtTxt);
            }
        }

        /**
         * Always sends the head of the list. The head is removed only once it is confirmed, so a
         * repeat resends the same block. ackSeq keeps the frame's sequence number for matching.
         */
        private void sendActTxtBlk() {
            if (prtTxtBlkArr != null && prtTxtBlkArr.size()>0) {
                Log.d("BTPlugin", "sendActTxtBlk: " + (new String(prtTxtBlkArr.get(0))));
                ackSeq = writeTransComPort(comPrt, prtTxtBlkArr.get(0), msgAckFunc, msgNakFunc);
            }
        }

        /**
         * Confirmations carrying any sequence number other than the current block's are ignored.
         */
        public void recvActTxtBlkAck(int seq) {
            if (seq == ackSeq) {
                Log.d("BTPlugin", "recvActTxtBlkAck()");
                sendNextTxtBlock();
            }
        }

        /**
         * The argument is not compared, so any not-ready answer counts against the current block.
         * Each one schedules a resend after 500 ms while retries remain. Once 5 resends are used
         * up, the next not-ready answer ends the transfer with error 6.
         */
        public void recvActTxtBlkNak(int seq) {
            Log.d("BTPlugin", "recvActTxtBlkNak()");
            stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
            stopTimer(
                      MSG_PRT_TRANS_RETRY_TMO);
            if (retries > 0) {
                retries--;
                startTimer(MSG_PRT_TRANS_RETRY_TMO, 500);
            }
            else {
                if (prtTxtTransferCb != null) {
                    prtTxtTransferCb.prtTxtTransferErrorCb(6);
                }
                prtTxtTransferCb = null;
                prtTxtBlkArr = null;
            }
        }

        /**
         * Runs on MSG_PRT_TRANS_RETRY_TMO, 500 ms after a not-ready answer.
         */
        public void repeatActTxtBlock() {
            Log.d("BTPlugin", "repeatActTxtBlock()");
            sendActTxtBlk();
        }

        /**
         * Removes the confirmed head and sends the next block with a fresh retry budget. When the
         * confirmed block was the last one, the completion callback runs once and the list is
         * cleared. With the list already null only the timers are stopped.
         */
        public void sendNextTxtBlock() {
            Log.d("BTPlugin", "sendNextTxtBlock()" + ((prtTxtBlkArr == null) ? " null" : " size "+prtTxtBlkArr.size() ));
            stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
            stopTimer(MSG_PRT_TRANS_RETRY_TMO);
            if (prtTxtBlkArr != null) {
                if (prtTxtBlkArr.size() > 1) {
                    prtTxtBlkArr.remove(0);
                    retries = MAX_RETRIES;
                    sendActTxtBlk();
                }
                else {
                    if (prtTxtTransferCb != null) {
                        prtTxtTransferCb.prtTxtTransferCompleteCb();
                        prtTxtTransferCb = null;
                    }
                    prtTxtBlkArr = null;
                    Log.d("BTPlugin", "actTxtBlkAckTmo() prtTxtBlkArr=null");
                }
            }
        }
    }

    /**
     * Protected, so a subclass can return a different wait. sendFactoryResetCommand arms the
     * factory-reset NAK timer with this many ms.
     */
    protected int getFactoryResetTimeout() {
        return 5000;
    }


    /**
     * Answer wait per DLDATA block, in ms. When it runs out the transfer restarts from the header.
     */
    protected int getFileTransAnswTmo() {
        return 10000;
    }

    /**
     * Returns the argument in ms, but never less than 1000: 500 gives 1000, 1200 gives 1200.
     */
    protected int getPrtTxtTransLayerTmo(int prtTxtLen) {
        prtTxtLen = (prtTxtLen >= 1000) ? prtTxtLen : 1000;
        return prtTxtLen;
    }

    /**
     * Time to wait for TDEVICE READY after InitTrans before the printer is initialized anyway.
     */
    protected int getTransIfaceOpenTmo() {
        return 3000;
    }

    /**
     * Thrown for a key missing from the config map. It is unchecked, so the helpers need no throws
     * clause; most callers catch it together with ConfMapInvaException and NumberFormatException
     * and log them.
     */
    private class ConfMapKeyNotFoundException extends RuntimeException {
        ConfMapKeyNotFoundException(String key) {
            super(key);
        }
    }

    /**
     * Thrown when the config map is null or empty.
     */
    private class ConfMapInvaException extends RuntimeException {
        ConfMapInvaException(String key) {
            super(key);
        }
    }

    /**
     * Empty; this class takes received bytes from MSG_READ messages in handleMessageCallback.
     */
    @Override
    public void receiveData(byte[] packet) {
    }

    /**
     * Hardware test tag 6. subDevNr and param go to the hub as the minutes and the active flag of
     * a DEVICESET MOTIONSENSOR telegram. Each MOTION telegram with a TYPE field then logs a
     * time-stamped trigger line. Stopping sends 0 and 0.
     */
    private class MotionSensortest implements IHwKonfigTestDevice {
        IHwKonfigTestInfo iHwTestInfo;

        @Override
        public void startHwTest(IHwKonfigTestInfo iHwKonfigTestInfo, int subDevNr, int param) {
            iHwTestInfo = iHwKonfigTestInfo;
            SendSetMotionSensorCmd(subDevNr, param);

            // Shows the config file's MOTION settings; each defaults to false when missing.
            boolean enabled = getOptBooleanFromConfMap(configMap,"MOTION.enabled", false);
            boolean wakeup = getOptBooleanFromConfMap(configMap,"MOTION.wakeup", false);

            showHwTestMsg("enabled: " + enabled);
            showHwTestMsg("wakeup: " + wakeup);
        }


        @Override
        public void stopHwTest(IHwKonfigTestInfo iHwKonfigTestInfo) {
            SendSetMotionSensorCmd(0, 0);
            iHwTestInfo = null;
        }

        private void SendSetMotionSensorCmd(int minutes, int active) {
            // getObjId 10, 5 minutes and active 1 give "DEVICESET[00A],[MOTIONSENSOR],[5],[1]".
            String s = String.format("DEVICESET[%03X],[MOTIONSENSOR],[%d],[%d]", getObjId(), minutes, active);
            InsertMsgInQueue(s.getBytes(), 0xffff);
        }

        public void showHwTestMsg(String message) {
            if (iHwTestInfo != null)
                iHwTestInfo.showMessage(message, true);
        }

        public void onTriggered() {
            addTriggerMessage();
        }

        /**
         * Lines are shown only between the start and the stop of the test, while iHwTestInfo is
         * set.
         */
        private void addTriggerMessage() {
            if (iHwTestInfo != null) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int sec = calendar.get(Calendar.SECOND);
                String prompt = String.format("%02d:%02d:%02d TRIGGERED!", hour, minute, sec);
                iHwTestInfo.showMessage(prompt, true);
            }
        }
    }

    /**
     * Hardware test tag 4. It shows the emergency state with a time stamp on start and on every
     * param 4 change. On stop it switches the emergency output off if it was left on.
     */
    private class EmergencyHwTest implements IHwKonfigTestDevice {
        private eEmgcyState state;
        IHwKonfigTestInfo iHwKonfigTestInfo;

        public EmergencyHwTest (eEmgcyState initState) {
                state = initState;
            }

        public void setState(eEmgcyState newState) {
            state = newState;
            showState();
        }

        public void showState() {
            if (iHwKonfigTestInfo!= null) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int sec = calendar.get(Calendar.SECOND);
                String stateStr = (state == eEmgcyState.EMGCY_ON) ? "EMERGENCY ACTIVE":"EMERGENCY INACTIVE";
                String prompt = String.format("%02d:%02d:%02d STATE: %s", hour, minute, sec, stateStr);
                iHwKonfigTestInfo.showMessage(prompt);
            }
        }

        @Override
        public void startHwTest(IHwKonfigTestInfo iHwKonfigTestInfo, int subDevNr, int param) {
            this.iHwKonfigTestInfo = iHwKonfigTestInfo;
            showState();
        }

        @Override
        public void stopHwTest(IHwKonfigTestInfo iHwKonfigTestInfo) {
            // SetEmergencyState is called with a null callback, so its result is dropped by
            // sendCordovaResult.
            if (state == eEmgcyState.EMGCY_ON) {
                SetEmergencyState(null,0);
            }
        }
    }

    /**
     * Creates the transfer from the file and sends its header. File errors and argument errors
     * answer the callback with ERROR; an argument error is also sent as a debug message.
     */
    private void openShxTransFile(CallbackContext cbContext, String fileName, int fileType) {

        try {
            shxFileTransCbContext = cbContext;
            shxFileTrans = new SHXFileTransfer(fileName, fileType, hubType);

            sendInitFileTrans();
            Log.d("BTPlugin", "openShxTransFile(): " + " type = " + Integer.toString(fileType) + " size = " + shxFileTrans.getFileContent().length + " path = " + fileName);
        } catch (FileNotFoundException e) {
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "openShxTransFile() failed", e);
        } catch (IOException e1) {
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "openShxTransFile() failed", e1);
        } catch (IllegalArgumentException e2) {
            sendServerDebugMsg("ERROR: " + e2.getMessage());
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "openShxTransFile() failed", e2);
        }
    }

    /**
     * After an error answer or a timeout, resends the header from the start while SHXFileTransfer
     * reports retries left. Otherwise it reports ERROR and forgets the transfer.
     */
    private void restartShxFileTrans() {
        Log.d("BTPlugin", "restartShxFileTrans()");
        stopTimer(MSG_FILETRANS_ANSW_TMO);

        if (shxFileTrans == null || shxFileTrans.isRetryLeft() == false) {
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            Log.e("BTPlugin", "restartShxFileTrans(): no retries left!");
            shxFileTrans = null;
            shxFileTransCbContext = null;
        } else {
            shxFileTrans.resetTransData();

            sendInitFileTrans();
        }
    }

    /**
     * On a lost connection, an active transfer that has a callback is aborted with ERROR. A
     * transfer without a callback is left as it is.
     */
    private void connectionLostShxFileTrans() {
        if (shxFileTrans != null && shxFileTransCbContext != null) {
            stopTimer(MSG_FILETRANS_ANSW_TMO);
            sendCordovaResult(shxFileTransCbContext, false, PluginResult.Status.ERROR, new Bundle());
            shxFileTrans = null;
            shxFileTransCbContext = null;
        }
    }

    /**
     * Expects answers shaped like "DLDATA[id],[OK]". The text between the first [ and the last ]
     * of the second field decides: OK sends the next block, anything else restarts the transfer.
     */
    private void He2000ParseDwlDataMsg(byte b, String str) {
        String[] strArray = str.split(",");
        if (strArray.length >= 2) {
            String blkNr = strArray[0].substring(strArray[0].indexOf(91) + 1, strArray[0].lastIndexOf(93));
            try {

                int blkNrInt = Integer.parseInt(blkNr, 16);

            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "He2000ParseDwlDataMsg(): ", e);
            }

            stopTimer(MSG_FILETRANS_ANSW_TMO);

            String sts = strArray[1].substring(strArray[1].indexOf(91) + 1, strArray[1].lastIndexOf(93));

            if (sts.equals("OK")) {
                addNextFileBlkInQ();
            } else {
                restartShxFileTrans();
            }
        }
    }

    /**
     * Collects up to three update entries: the nth TYPE:, the nth STATUS: and the nth CHECKSUM:
     * field fill bundle n. For "UPDATE[001],[TYPE:1],[STATUS:2],[CHECKSUM:1A2B]", bundle 0 gets
     * TYPE 1, STATUS 2 and CHECKSUM 6699. Unused slots stay null and are skipped when sent. Each
     * field must contain [ and ].
     */
    private void He2000ParseUpdateMsg(byte b, String str) {
        String[] strArray = str.split(",");
        Bundle[] bundles = new Bundle[3];

        if (strArray.length >= 1) {

            int j = 0;
            for (int i = 0; i < strArray.length & j < 3; i++) {
                String substr = strArray[i].substring(strArray[i].indexOf(91) + 1, strArray[i].lastIndexOf(93));

                if (substr.startsWith("TYPE:")) {
                    String type = substr.substring(5);
                    if (bundles[j] == null) {
                        bundles[j] = new Bundle();
                    }
                    try {
                        int typeInt = Integer.parseInt(type);
                        bundles[j].putInt("TYPE", typeInt);
                    } catch (NumberFormatException e) {
                        Log.e("BTPlugin", "He2000ParseUpdateMsg(): ", e);
                    }
                    j++;
                }
            }

            j = 0;
            for (int i = 0; i < strArray.length & j < 3; i++) {
                String substr = strArray[i].substring(strArray[i].indexOf(91) + 1, strArray[i].lastIndexOf(93));

                if (substr.startsWith("STATUS:")) {
                    String type = substr.substring(7);
                    if (bundles[j] == null) {
                        bundles[j] = new Bundle();
                    }
                    try {
                        int typeInt = Integer.parseInt(type);
                        bundles[j].putInt("STATUS", typeInt);
                    } catch (NumberFormatException e) {
                        Log.e("BTPlugin", "He2000ParseUpdateMsg(): ", e);
                    }
                    j++;
                }
            }

            j = 0;
            for (int i = 0; i < strArray.length & j < 3; i++) {
                String substr = strArray[i].substring(strArray[i].indexOf(91) + 1, strArray[i].lastIndexOf(93));

                if (substr.startsWith("CHECKSUM:")) {
                    String type = substr.substring(9);
                    if (bundles[j] == null) {
                        bundles[j] = new Bundle();
                    }
                    try {
                        int typeInt = Integer.parseInt(type, 16);
                        bundles[j].putInt("CHECKSUM", typeInt);
                    } catch (NumberFormatException e) {
                        Log.e("BTPlugin", "He2000ParseUpdateMsg(): ", e);
                    }
                    j++;
                }
            }

            sendCordovaResult(updateStatCallbackContext, true, PluginResult.Status.OK, bundles);
        }

    }

    /**
     * Queues "REBOOT[id]". The callback, which may be null, is answered by He2000ParseRebootMsg.
     */
    private void triggerShxUpdate(CallbackContext callback) {
        triggerUpdateCallbackContext = callback;
        InsertMsgInQueue(String.format("REBOOT[%03X]", getObjId()).getBytes(), STD_SEQ_NBR);
    }

    /**
     * Queues the text prefixed with "SEND:", with an automatic sequence number.
     */
    private void sendMsgToServer(String msg) {
        InsertMsgInQueue(("SEND:" + msg).getBytes(), STD_SEQ_NBR);
    }

    /**
     * Scans the bracketed fields; the first one starting with OK or ERRNR: decides. On OK, a
     * transfer of file type 0 deletes the local config file, the callback succeeds, the connection
     * is suspended, and message 25 with the remote device is posted 15 s later. ERRNR:n answers
     * ERROR with that number, or 0 if it does not parse.
     */
    private void He2000ParseRebootMsg(byte b, String str) {
        String[] strArray = str.split(",");


        for (int i = 0; i < strArray.length; i++) {

            String substr = strArray[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArray[i] = substr.substring(1, substr.length() - 1);
            } else {
                continue;
            }

            if (strArray[i].startsWith("OK")) {
                if ((shxFileTrans != null) && (shxFileTrans.getFileType() == 0)) {
                    if (configUpload != null) configUpload.deleteConfFile();
                }
                sendCordovaResult(triggerUpdateCallbackContext, false, PluginResult.Status.OK, new Bundle());
                suspendConnect();
                sendMsgToWorkerThread(25, mAdapter.getRemoteDevice(devMacAdress),new Bundle(), 15 * 1000);
                return;
            }
            if (strArray[i].startsWith("ERRNR:")) {
                int errorCode = 0;
                try {
                    errorCode = Integer.parseInt(strArray[i].substring(6));
                } catch (NumberFormatException e) {
                    Log.e("BTPlugin", "He2000ParseRebootMsg() failed", e);
                }


                Bundle bundle = new Bundle();
                bundle.putInt("ERRNR", errorCode);
                sendCordovaResult(triggerUpdateCallbackContext, false, PluginResult.Status.ERROR, bundle);
                return;
            }

        }
    }

    /**
     * Parses the text between the first [ and the last ] as hex: "TAXRESULT[00A]" gives 10.
     * Returns -1 when the brackets are missing or the text is not hex.
     */
    private int getObjId(String str) {
        int tmpObjId = -1;
        int startBrkt = str.indexOf('[');
        if (startBrkt >= 0) {
            int endBrkt = str.lastIndexOf(']');
            if (endBrkt > 0) {
                try {
                    tmpObjId = Integer.parseInt(str.substring(startBrkt + 1, endBrkt), 16);
                } catch (NumberFormatException e) {
                    Log.e("BTPlugin", "getObjId() failed", e);
                }
            }
        }
        return tmpObjId;
    }

    /**
     * Splits a taxameter telegram on commas, strips the brackets, and acts on the second field:
     * STATE, SHIFTSTATUS, DRIVEDATA, SHIFTDATA or CTRLCNT. Returns true only when a STATE telegram
     * carried a LOGTIME earlier than conTimestamp. Callers then skip the taxameter object's own
     * parser, so the old state is not treated as current.
     */
    private boolean He2000ParseTaxmtrMsg(byte b, String str) {
        String[] strArrayHead = str.split(",");

        boolean bLostConState = false;

        // Read from the first field before its brackets are stripped.
        int objId = getObjId(strArrayHead[0]);

        for (int i = 0; i < strArrayHead.length; i++) {
            String substr = strArrayHead[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArrayHead[i] = substr.substring(1, substr.length() - 1);
            }
        }

        if ((strArrayHead.length > 1) && strArrayHead[1].startsWith("STATE")) {
            boolean validState = true;
            // With conTimestamp 1000, LOGTIME:900 marks the telegram as logged history.
            // LOGTIME:1000 or later keeps it live, and so do a missing or unparsable LOGTIME and a
            // missing RTC time. Only the first LOGTIME field with exactly one colon is checked.
            for (String strLog : strArrayHead) {
                if (strLog.startsWith("LOGTIME")) {
                    String[] LogTimeData = strLog.split(":");
                    if (LogTimeData.length == 2) {
                        // check if the logtime value is smaller than connection timestamp
                        // means, it may be an older logstate, which should not be used
                        long logTime = 0;
                        try {
                            logTime = Long.parseLong(LogTimeData[1]);
                        } catch (Exception e) {
                            Log.e("BTPlugin", "Parse Logtime failed: " + e.getMessage());
                        }
                        if ((logTime > 0) && (conTimestamp > 0) && (logTime < conTimestamp)) {
                            validState = false;
                            bLostConState = true;
                        }
                        break;
                    }
                }
            }
            if (validState == true) {
                Bundle bundle = new Bundle();
                for (int i = 0; i < strArrayHead.length; i++) {
                    String substr = strArrayHead[i];

                    // The field after STATE is its value: [STATE],[PAUSE_ON] gives STATE=PAUSE_ON.
                    // A value that is not an eTaxState constant becomes UNKNOWN.
                    if ((substr.compareTo("STATE") == 0) && (i < strArrayHead.length - 1)) {
                        i++;
                        bundle.putString(substr, strArrayHead[i]);
                        try {
                            newTaxState = Taxameter.eTaxState.valueOf(strArrayHead[i]);
                        } catch (IllegalArgumentException e) {
                            Log.e("BTPlugin", e.getMessage());
                            newTaxState = Taxameter.eTaxState.UNKNOWN;
                        }
                    }

                    // For the taxameter class created for ID 138, a PAUSE_ON field anywhere
                    // overrides the state, and a DRIVERID:n field with n greater than 0 is passed
                    // on.
                    if ((taxameter != null) && (taxameter instanceof BctTaxmtr)) {
                        if (strArrayHead[i].equals("PAUSE_ON")) {
                            bundle.remove("STATE");
                            bundle.putString("STATE", "PAUSE_ON");
                            newTaxState = Taxameter.eTaxState.PAUSE_ON;
                        }
                        if (strArrayHead[i].startsWith("DRIVERID:"))
                        {
                            String tmpId = strArrayHead[i].substring(9);
                            if ((tmpId.length() > 0) && (Long.parseLong(tmpId) > 0)) {
                                bundle.putString("DRIVERID", tmpId);
                            }
                        }
                    }
                }

                // BCT: always report a driver id
                if ((taxameter != null) && (taxameter instanceof BctTaxmtr)) {
                    if (!bundle.containsKey("DRIVERID")) {
                        bundle.putString("DRIVERID", BctTaxmtr.getBctDriverId());
                    }
                }
                // Sent when the bundle is non-empty and the state changed, or whenever a DRIVERID
                // is present; for the ID 138 taxameter a driver ID is always present.
                if ((bundle.isEmpty() == false) && oldTaxState != newTaxState || bundle.containsKey("DRIVERID")) {
                    if (taxmtrStateCallbackContext != null) {
                        sendCordovaResult(taxmtrStateCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }

                if (taxameter != null) {
                    taxameter.showHwTestMsg("STATE = " + newTaxState.toString());
                }

                // Updated even when no callback is set, so a later registration reports the latest
                // state through returnActTaxState.
                oldTaxState = newTaxState;
            } else {
                // older logged state: report it as history data only
                Bundle bundle = new Bundle();
                // Copies only STATE and LOGTIME, e.g. STATE=X and LOGTIME=900, and sends them to
                // the history callback instead of the state callback. oldTaxState keeps its value.
                for (int i = 0; i < strArrayHead.length; i++) {
                    String substr = strArrayHead[i];

                    if ((substr.compareTo("STATE") == 0) && (i < strArrayHead.length - 1)) {
                        i++;
                        bundle.putString(substr, strArrayHead[i]);
                    }

                    if (substr.startsWith("LOGTIME")) {
                        String[] LogTimeData = substr.split(":");
                        if (LogTimeData.length == 2) {
                            bundle.putString(LogTimeData[0], LogTimeData[1]);
                        }
                    }
                }
                if (bundle.isEmpty() == false) {
                    if (taxmtrHistDataCallbackContext != null) {
                        sendCordovaResult(taxmtrHistDataCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }
            }
        }

        // For the ID 138 taxameter, the raw shift telegram is stored. An inactive shift forces
        // state ZWS, and a changed state is reported with the stored driver ID.
        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("SHIFTSTATUS")) {
            if ((taxameter != null) && (taxameter instanceof BctTaxmtr)) {
                BctTaxmtr.setBctShiftData(str);

                if (BctTaxmtr.isBctShiftActive() == false) {
                    newTaxState = Taxameter.eTaxState.ZWS;
                }

                if (newTaxState != oldTaxState) {
                    if (taxmtrStateCallbackContext != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("STATE", newTaxState.toString());
                        bundle.putString("DRIVERID", BctTaxmtr.getBctDriverId());
                        sendCordovaResult(taxmtrStateCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }
                oldTaxState = newTaxState;
            }
        }

        // Each KEY:VALUE field becomes a bundle entry. STARTADR and ENDADR values are
        // Base64-decoded, falling back to the raw text on error. Fields with more than one colon
        // are skipped, because the split must give exactly two parts.
        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("DRIVEDATA")) {
            Bundle bundle = new Bundle();

            for (String substr : strArrayHead) {
                String[] splittedData = substr.split(":");
                if (splittedData.length == 2) {
                    if (splittedData[0].equals("STARTADR") || splittedData[0].equals("ENDADR")) {
                        try {
                            String adr = new String(Base64.decode(splittedData[1], Base64.NO_WRAP));
                            bundle.putString(splittedData[0], adr);
                        } catch (Exception e) {
                            Log.e("BTPlugin", "Decode Drivedata failed: " + e.getMessage());
                            bundle.putString(splittedData[0], splittedData[1]);
                        }
                    } else {
                        bundle.putString(splittedData[0], splittedData[1]);
                    }
                }
            }

            if (bundle.isEmpty() == false) {
                if (taxmtrTripCallbackContext != null) {
                    sendCordovaResult(taxmtrTripCallbackContext, true, PluginResult.Status.OK, bundle);
                }
            }
        }

        // Same KEY:VALUE collection, without decoding, sent to the shift callback.
        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("SHIFTDATA")) {
            Bundle bundle = new Bundle();

            for (String substr : strArrayHead) {
                String[] splittedData = substr.split(":");
                if (splittedData.length == 2) {
                    bundle.putString(splittedData[0], splittedData[1]);
                }
            }

            if (bundle.isEmpty() == false) {
                if (taxmtrShiftCallbackContext != null) {
                    sendCordovaResult(taxmtrShiftCallbackContext, true, PluginResult.Status.OK, bundle);
                }
            }
        }

        // Shown to a running taxameter test, and passed to the control counter callback only when
        // the telegram's object ID is 0.
        if (strArrayHead.length > 1 && strArrayHead[1].startsWith("CTRLCNT")) {
            Bundle bundle = new Bundle();

            for (String String : strArrayHead) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    bundle.putString(splittedData[0], splittedData[1]);
                }
            }
            if (bundle.isEmpty() == false) {
                if (taxameter != null) {
                    taxameter.showHwTestMsg("CONTROL COUNTER: OK\n");
                }

                if (taxmtrCtrlCntCallbackContext != null) {
                    if (objId == 0) {
                        sendCordovaResult(taxmtrCtrlCntCallbackContext, true, PluginResult.Status.OK, bundle);
                    }
                }
            }
        }

        return bLostConState;
    }

    /**
     * Handles DEVICERESULT answers after stripping brackets. RTC:n sets conTimestamp and ends
     * parsing. After an NVRAM or FACTORYRESET marker, ERROR:OK means success and any other ERROR
     * code means failure. Fields after a TAXAMETER marker answer the printout-mode request, with
     * success when they start with OK.
     */
    private void He2000ParseDeviceResultMsg(byte b, String str) {
        String[] strArray = str.split(",");
        boolean bParseTaxmtr = false;
        boolean bParseNvRam = false;
        boolean bParseFactoryReset = false;

        for (int i = 0; i < strArray.length; i++) {
            String substr = strArray[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArray[i] = substr.substring(1, substr.length() - 1);
            }
        }

        for (String String : strArray) {
            if (String.startsWith("RTC")) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    try {
                        conTimestamp = Long.parseLong(splittedData[1]);
                    } catch (Exception e) {
                        Log.e("BTPlugin", "PARSE RTC Timestamp failed: " + e.getMessage());
                    }
                    return;
                }
            }

            if (String.startsWith("NVRAM")) {
                bParseNvRam = true;
            }

            if (bParseNvRam && (String.startsWith("ERROR"))) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    if (shxClearNvRamCallbackContext != null) {
                        stopTimer(MSG_RECV_CLEARNVRAM_NAK);
                        // A failed NVRAM clear is reported as error 2.
                        if (splittedData[1].equals("OK")) {
                            shxClearNvRamCallbackContext.success();
                        } else {
                            shxClearNvRamCallbackContext.error(2);
                        }
                        return;
                    }
                }
            }

            if (String.startsWith("TAXAMETER")) {
                bParseTaxmtr = true;
            } else if (bParseTaxmtr == true) {
                stopTimer(MSG_SEND_TAXMTR_PRTOUT_NAK);
                if (shxTaxStartPrtOutModeCallbackContext != null) {
                    if (String.startsWith("OK")) {
                        shxTaxStartPrtOutModeCallbackContext.success();
                    } else {
                        shxTaxStartPrtOutModeCallbackContext.error(2);
                    }
                }
            }

            if (String.startsWith("FACTORYRESET")) {
                bParseFactoryReset = true;
            }

            if (bParseFactoryReset && (String.startsWith("ERROR"))) {
                String[] splittedData = String.split(":");
                if (splittedData.length == 2) {
                    if (shxFactoryResetCallbackContext != null) {
                        stopTimer(MSG_RECV_FACTORYRESET_NAK);
                        // A successful factory reset also reboots the hub; no callback receives
                        // the reboot answer.
                        if (splittedData[1].equals("OK")) {
                            shxFactoryResetCallbackContext.success();
                            triggerShxUpdate(null);
                        } else {
                            // On failure the callback receives the ERROR text itself.
                            shxFactoryResetCallbackContext.error(splittedData[1]);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Each field starting with TYPE counts as one trigger; triggers are displayed only while the
     * motion sensor test runs.
     */
    private void He2000ParseMotionSensorMsg(byte b, String str) {
        String[] strArray = str.split(",");

        for (int i = 0; i < strArray.length; i++) {
            String substr = strArray[i];

            if (substr.startsWith("[") && substr.endsWith("]")) {
                strArray[i] = substr.substring(1, substr.length() - 1);
            }
        }

        for (String String : strArray) {
            if (String.startsWith("TYPE")) {
                if (motionSensortest != null) {
                    motionSensortest.onTriggered();
                }
            }
        }
    }

    /**
     * Decoded port data goes to the printer's receive handler. Empty or undecodable data is
     * dropped.
     */
    private void He2000ParseReadTransMsg(byte b, byte[] byteArray) {
        byte[] cardData = readTransComPort(byteArray);

        if (printer != null && cardData != null && cardData.length > 0) {
            printer.prtRecvData(cardData);
        }
    }

    /**
     * Expects "WriteTransReceived:x:n", exactly three colon-separated parts, and posts
     * MSG_PRT_TRANS_BUF_EMPTY with n as arg1. The transfer layer compares n with the current
     * block's sequence number. Parse failures are only logged.
     */
    private void He2000ParseTransMsgReady(byte b, String str) {

        try {
            if (printer != null) {
                String[] strArray = str.split(":");
                if (strArray != null && strArray.length == 3) {
                    Message msg = new Message();
                    msg.what = MSG_PRT_TRANS_BUF_EMPTY;  // transcom ready
                    msg.arg1 = Integer.parseInt(strArray[2]);   // portnr
                    mWorkerHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Log.e("BTPlugin", "He2000ParseTransMsgReady failed " + e);
        }
    }

    /**
     * Posts MSG_PRT_TRANS_BUF_OVERFLOW with arg1 left at 0; recvActTxtBlkNak does not compare it.
     */
    private void He2000ParseTransMsgNotReady(byte b, String str) {
        if (printer != null) {
            Message msg = new Message();
            msg.what = MSG_PRT_TRANS_BUF_OVERFLOW; // transcom not ready
            mWorkerHandler.sendMessage(msg);
        }
    }

    /**
     * For SLEEP and FORCEPWDOWN the hub's ACK is itself the success answer, so the OK message is
     * posted and the NAK timer stopped. The text check runs on the whole framed bytes.
     */
    private void He2000RecvAckAction(QueueMsg pMsg) {
        if (pMsg != null) {
            String strMsg = new String(pMsg.msg);
            if (strMsg.contains("SLEEP")) {
                Log.d("BTPlugin", "ACK ACTION: SLEEP");
                mWorkerHandler.sendEmptyMessage(MSG_RECV_SLEEP_ACK);
                stopTimer(MSG_RECV_SLEEP_NAK);
            }
            if (strMsg.contains("FORCEPWDOWN")) {
                Log.d("BTPlugin", "ACK ACTION: FORCEPWDOWN");
                mWorkerHandler.sendEmptyMessage(MSG_RECV_FORCEPWRDWN_ACK);
                stopTimer(MSG_RECV_FORCEPWRDWN_NAK);
            }
            if (strMsg.contains("DLDATA")) {
                Log.d("BTPlugin", "received DLDATA ACK");
            }
        }
    }

    private void he2000RecvNoAck(byte[] pMsg) {
        if (pMsg != null) {
            String strMsg = new String(pMsg);
            if (strMsg.contains("DLDATA")) {
                Log.d("BTPlugin", "RECEIVED NO ACK AFTER RETRIES: DLDATA");
            }
        }
    }

    /**
     * True only for text that Integer.parseInt accepts: "0042" and "-7" pass, while "2147483648",
     * "4a" and null give false.
     */
    public static boolean isInteger(String str) {
        boolean bExibit = true;
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            bExibit = false;
        }
        return bExibit;
    }


    /**
     * Stores the callback that receives SEND telegrams from the hub, and the station ID written
     * into them.
     */
    private void initRecvShxSendServerCallback(CallbackContext cCallbackContext, int sId){
        sendCallbackContext = cCallbackContext;
        stationid = sId;
    }
    private void initServerDbgMsgCallback(CallbackContext sCallbackContext){
        sendServerDebugMsgCallbackContext = sCallbackContext;
    }
    /**
     * The debug callback is kept after each message; without one the text is dropped.
     */
    private void sendServerDebugMsg(String msg) {
        if (sendServerDebugMsgCallbackContext != null) {
            sendCordovaResult(sendServerDebugMsgCallbackContext, true, PluginResult.Status.OK, msg);

        }
    }

    /**
     * Handles "SEND:" telegrams: the text after the prefix goes to sendCallbackContext. If it
     * starts with { and characters 2..5 form an integer, those four characters are replaced by
     * stationid padded to four digits. With station 42, "SEND:{A0000rest" becomes "{A0042rest".
     */
    private void parseRecvShxSendSrvCommand(String msg) {
        boolean success = msg.startsWith("SEND:");

        if (success) {
            String msgToServer = msg.substring(5);             // cut away "SEND:"

            if (msgToServer.startsWith("{") && (msgToServer.length() > 6)&&isInteger(msgToServer.substring(2,6))) {
                msgToServer = "{" + msgToServer.charAt(1) + String.format("%04d", stationid) + msgToServer.substring(6);
            }
            sendCordovaResult(sendCallbackContext, true, PluginResult.Status.OK, msgToServer);
        }
    }
    /**
     * Runs on a connection_ok broadcast. The state callback gets the last known state, if any, and
     * then the debug message is sent.
     */
    private void sendTaxameterStateToServer() {
        returnActTaxState(taxmtrStateCallbackContext);
        FahrerappUtils.sendDebugMsgToServer("Send Tax State after reconnect: " + oldTaxState.toString());
    }

    /**
     * Counterpart of parseRecvShxSendSrvCommand for server telegrams going to the hub. A matching
     * {Xnnnn header gets ID 0000 and the prefix RECEIVE:, so "{A0042rest" becomes
     * "RECEIVE:{A0000rest". Other text is queued unchanged, without the prefix. The callback
     * succeeds as soon as the telegram is queued, before any hub ACK.
     */
    private void recvFromServerSendToShx(CallbackContext context, String msg) {
        int sysId = 0;
        if (msg.startsWith("{") && (msg.length() > 6)&&isInteger(msg.substring(2,6))) {
            msg = "RECEIVE:{" + msg.charAt(1) + String.format("%04d", sysId) + msg.substring(6);
        }
        InsertMsgInQueue(msg.getBytes(), 65535);
        context.success();
    }

    private void sendCordovaVoiceStatus(int status, int volume) {
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS", status);
        bundle.putInt("VOLUME", volume);
        sendCordovaResult(voiceCallbackContext, true, PluginResult.Status.OK, bundle);
    }

    protected void setVoiceCallback(CallbackContext vCallbackContext) {
        voiceCallbackContext = vCallbackContext;
    }

    /**
     * An empty value after "10:" asks the hub for the voice volume; the answer arrives as a PARAM
     * telegram handled in He2000ParseParamMsg.
     */
    protected void requestVoiceVolume() {
        Log.d("BTPlugin", "requestVoiceVolume() ");
        String msg = "PARAM[10:]";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    /**
     * Reports only changes, together with the last known call status.
     */
    protected void receivedVoiceVolume(int vol) {
        if (voiceVol != vol) {
            sendCordovaVoiceStatus(voiceStat, vol);
        }
        voiceVol = vol;
    }

    /**
     * Sets the volume with PARAM[10:n] and answers success once it is queued. A read-back is then
     * queued, so the voice callback learns the value the hub actually holds.
     */
    protected void demandVoiceVolume(CallbackContext context, int volume) {
        Log.d("BTPlugin", "demandVoiceVolume() Vol =  " + volume);

        String msg = "PARAM[10:" + Integer.toString(volume) + "]";
        InsertMsgInQueue(msg.getBytes(), 65535);
        context.success();
        requestVoiceVolume();
        return;
    }
    /**
     * PARAM[36:0] writes 0 into the call status parameter; success is answered once it is queued.
     */
    protected void demandStopVoiceCall(CallbackContext context) {
        Log.d("BTPlugin", "stopVoiceCall()");
        String msg = "PARAM[36:0]";
        InsertMsgInQueue(msg.getBytes(), 65535);
        context.success();
        return;
    }
    protected void requestVoiceStatus() {
        Log.d("BTPlugin", "requestVoiceStatus() ");
        String msg = "PARAM[36:]";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    /**
     * A changed call status is reported with the last known volume and also triggers a fresh
     * volume read.
     */
    protected void receivedVoiceStatus(int status) {
        if (voiceStat != status) {
            sendCordovaVoiceStatus(status, voiceVol);
            requestVoiceVolume();
        }
        voiceStat = status;
    }

    private static void setTseVersion(String devVersion) {   // minimum: 5.1.4.100

        boolean bRet = false;

        do {            // begin of Test frame
            int[]   iDevVers;

            iDevVers = parseVersionString(devVersion);
            if (iDevVers == null) {
                bTseVersion = false;
                break;          // end of Test frame
            }

            int[]   iMinVers = new int[]{5, 1, 4, 100};

            bRet = checkMinVerRequ(iDevVers, iMinVers);

            bTseVersion = bRet;
            break;
        } while (false);         // end of Test frame
    }

    public static boolean isTseVersion() {
        return bTseVersion;
    }

    /**
     * Parses "PARAM[n:v;n:v;...]" between the first [ and the last ]. Entries that do not split
     * into exactly two parts, such as "10:", are skipped. For "PARAM[4:20;10:5]", param 4 has bit
     * 0x20 set, so the emergency state is ON, and param 10 reports volume 5.
     */
    private void He2000ParseParamMsg(byte trId, String msg) {
        // smartHub answered with msg like:
        // PARAM[1:048-00-00;2:050-00-00;4:00;5:00;31:510946;10:]

        // cut off msg signs
        int x1 = msg.indexOf('[');
        int x2 = msg.lastIndexOf(']');
        String s = msg.substring(x1 + 1, x2);

        String[] subs = s.split(";");

        for (String sub : subs) {
            String[] att = sub.split(":");
            if (att.length == 2) {
                int nParam = Integer.parseInt(att[0], 10);

                // The param 4 value is hex, and only bit 0x20 is read, as the emergency flag.
                if (nParam == 4) {
                    int state = Integer.parseInt(att[1], 16);

                    if ((state & 0x20) != 0)
                        newEmgcyState = eEmgcyState.EMGCY_ON;
                    else
                        newEmgcyState = eEmgcyState.EMGCY_OFF;
                    // Outside the emergency test, a change goes to the emergency callback with the
                    // ordinal as STATE. During the test only the test display is updated, and
                    // oldEmgcyState keeps its value.
                    if (emergencyHwTest == null) {
                        if ((newEmgcyState != oldEmgcyState) && (emergencyCallbackContext != null)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("STATE", newEmgcyState.ordinal());

                            sendCordovaResult(emergencyCallbackContext, true, PluginResult.Status.OK, bundle);
                        }
                        oldEmgcyState = newEmgcyState;
                    }else{
                        emergencyHwTest.setState(newEmgcyState);
                    }
                }

                if (nParam == 1) {  // Param 1: Bios-Version
                    biosVersion = att[1]; // = xx9-yy-zz
                }

                if (nParam == 2) {  // Param 2: Appl-Version
                    applVersion = att[1]; // = xx9-yy-zz
                    setTseVersion(applVersion);
                }

                // A hex value of 0x55 means the modem is connected; any other value, including
                // unparsable text, means not connected.
                if (nParam == 5) {  // Connection state
                    int state;

                    try {
                        state = Integer.parseInt(att[1], 16);

                    } catch (NumberFormatException err) {
                        state = 0;
                        Log.e("BTPlugin", "parseGprsConfigMsg() failed", err);
                    }

                    if (state == 0x55) {
                        if (this.gprsInfo != null) {
                            this.gprsInfo.setConnectedStatus(true);
                        }
                    } else {
                        if (this.gprsInfo != null) {
                            this.gprsInfo.setConnectedStatus(false);
                        }
                    }
                }

                if (nParam == 10) {  // Voice Volume
                    int vol;

                    try {
                        vol = Integer.parseInt(att[1], 10);

                    } catch (NumberFormatException err) {
                        // An unparsable volume counts as 0.
                        vol = 0;
                        Log.e("BTPlugin", "parseGprsConfigMsg() failed", err);
                    }
                    receivedVoiceVolume(vol);
                }
                if (nParam == 36) {  // Voice Call Status
                    int state;

                    try {
                        state = Integer.parseInt(att[1], 10);

                    } catch (NumberFormatException err) {
                        state = 0;
                        Log.e("BTPlugin", "parseGprsConfigMsg() failed", err);
                    }
                    receivedVoiceStatus(state);
                }

                if (nParam == 31) {  // Param 31: SerialNumber
                    serialNbr = att[1];
                }

                if (nParam == 90) {  // Param 90: Modem IMEI
                    modemImei = att[1];
                    if (this.gprsInfo != null) {
                        this.gprsInfo.setModemImei(modemImei);
                    }
                }
            }
        }
    }

    /**
     * Called on "TDEVICE READY", the hub's answer to InitTrans.
     */
    private void shxTransInterfaceReady() {
        mWorkerHandler.sendEmptyMessage(MSG_TRANSIFACE_READY);
    }

    /**
     * Routes a checked payload by its leading text, and the first match wins. More specific
     * prefixes must therefore stay ahead of general ones, such as DEVICERESULT with TAXLIC,
     * TAXSIGN or TAXJSON before plain DEVICERESULT. Taxameter result telegrams also go to
     * SerPrtCommonIf printers. Unmatched text that does not start with SEND is routed by
     * transaction ID.
     */
    private void He2000ParseMsg(byte trId, byte[] data) {
        String msg = new String(data);

        // Error telegrams bypass He2000ParseTaxmtrMsg and go straight to the printer and taxameter
        // objects.
        if (msg.startsWith("TAXERROR") || msg.startsWith("CANTAXERROR")) {
            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if (taxameter != null) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        // Commands go through the local parser and always also to the taxameter; the history flag
        // is ignored here.
        if (msg.startsWith("TAXCMD")) {
            He2000ParseTaxmtrMsg(trId, msg);

            if (taxameter != null) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        // bQuit is true for logged history states, so the taxameter object only sees live
        // telegrams.
        if (msg.startsWith("TAXRESULT") || msg.startsWith("CANTAXRESULT")) {
            boolean bQuit = He2000ParseTaxmtrMsg(trId, msg);

            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if ((taxameter != null) && !bQuit) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        if (msg.startsWith("DEVICERESULT") && (msg.contains("TAXLIC") || msg.contains("TAXSIGN") || msg.contains("TAXJSON"))) {
             // smartHubTou answered with msg like:
             //   DEVICERESULT[xxx],[TAXLIC],[BEGIN]
             //   DEVICERESULT[xxx],[TAXJSON],[BEGIN]
             //   DEVICERESULT[xxx],[TAXJSON],[RECEIVED]
             //   DEVICERESULT[xxx],[TAXJSON],[COMPLETED]

            boolean bQuit = He2000ParseTaxmtrMsg(trId, msg);

            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if ((taxameter != null) && !bQuit) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        if (msg.startsWith("JSONRESULT") && msg.contains("SET")) {
             // smartHubTou answered with msg like:
             //   JSONRESULT,[SET],[OK]

            boolean bQuit = He2000ParseTaxmtrMsg(trId, msg);

            if (printer != null) {
                if (printer instanceof SerPrtCommonIf) {
                    printer.prtRecvData(data);
                }
            }
            if ((taxameter != null) && !bQuit) {
                taxameter.parseTaxameterMessage(trId, msg);
            }
            return;
        }

        // State telegrams are only parsed locally; the taxameter object does not see them.
        if (msg.startsWith("TAXSTATE")) {
            // smartHubTou answered with "TAXSTATE,..."
            He2000ParseTaxmtrMsg(trId, msg);
            return;
        }

        // Print data is passed on only when the printer is a SerPrtCommonIf; instanceof is false
        // for a null printer.
        if (msg.startsWith("TAXPRINT")) {
            // smartHubTou answered with "TAXPRINT,<data>"
            if (printer instanceof SerPrtCommonIf) {
                printer.prtRecvData(data);
            }
            return;
        }

        if (msg.startsWith("ReadTrans")) {
            // smartHubTou answered with "ReadTrans"
            He2000ParseReadTransMsg(trId, data);
            return;
        }

        if (msg.startsWith("WriteTransReceived")) {
            // smartHubTou answered with "WriteTransReceived"
            He2000ParseTransMsgReady(trId, msg);
            return;
        }

        if (msg.startsWith("TDEVICE_NOTREADY")) {
            // smartHubTou answered with "TDEVICE_NOTREADY"
            He2000ParseTransMsgNotReady(trId, msg);
            return;
        }

        if (msg.startsWith("PARAM")) {
            // smartHubTou answered with msg like:
            // PARAM[1:048-00-00;2:050-00-00;4:00;5:00;31:510946;10:]
            He2000ParseParamMsg(trId, msg);
            return;
        }

        if (msg.startsWith("DLDATA")) {
            // smartHubTou answered with msg like:
            // DLDATA[xxx],[GPRSWAKEUPNR],[nn]
            He2000ParseDwlDataMsg(trId, msg);
            return;
        }

        if (msg.startsWith("UPDATE")) {
            // smartHubTou answered with msg like:
            // UPDATE[xxx],[APPL],[START]
            He2000ParseUpdateMsg(trId, msg);
            return;
        }

        if (msg.startsWith("REBOOT")) {
            // smartHubTou answered with msg like:
            // REBOOT
            He2000ParseRebootMsg(trId, msg);
            return;
        }

        if (msg.startsWith("UPLOAD")) {
             // smartHubTou answered with msgs like:
             //    UPLOAD STARTED
             //    UPLOAD CHECK OK
             //    UPLOAD FINISHED <NN>
             //    UPLOAD CHECKERR x
             //    UPLOAD FW ERROR x
             if (configUpload != null) {
                 configUpload.parseUploadMessage(trId, msg);
             }
             return;
        }

        if (msg.startsWith("PINPAD")) {
            if(pinpad != null)
                pinpad.parsePinpadMsg(trId, data);
            return;
       }

       // Note the space: "TDEVICE READY" is a different telegram from "TDEVICE_NOTREADY", which is
       // checked earlier.
       if (msg.startsWith("TDEVICE READY")) {
            shxTransInterfaceReady();
            return;
        }

        if (msg.startsWith("GPRSCONFIG")) {
            if (gprsInfo != null) {
                gprsInfo.parseConfMsg(trId, msg);
            }
            return;
        }
        if (msg.startsWith("NAVRESULT")) {
            navigation.parseNaviGuidanceResultMsg(trId, msg);
            return;
        }
        if (msg.startsWith("SWITCHRESULT")) {
            rooflight.parseRooflightResultMsg(trId, msg);
            return;
        }
        // Telegrams starting with DEVICERESULT or with [DEVICE] share the device result parser.
        if (msg.startsWith("DEVICERESULT")||msg.startsWith("[DEVICE]")) {
            He2000ParseDeviceResultMsg(trId, msg);
            return;
        }
        if (msg.startsWith("MOTION")) {
            He2000ParseMotionSensorMsg(trId, msg);
            return;
        }
        if (msg.startsWith("SEND")) {
            parseRecvShxSendSrvCommand(msg);
        }
        else {
            // The transaction ID is widened without sign, so byte 0xFF matches case 0xff. 0xff
            // goes to the GPRS info and 0x17 to the GPS location; other IDs are dropped.
            int devTrId = 0x00ff & trId;
            switch (devTrId) {
                case 0xff:
                    if (gprsInfo != null) {
                        gprsInfo.parseConfMsg(0xff, msg);
                    }
                    break;
                case 0x17:
                    if (this.gpsLocation != null) {
                        this.gpsLocation.parseShxGpsTgm(msg);
                    }
                    break;
            }
            return;
        }
    }

    /**
     * Queues SLEEP and arms a 5 s NAK timer, which the hub's ACK stops in He2000RecvAckAction.
     * Without a connection the callback gets ERRNR 1 at once.
     */
    private void sendSleepCommand() {
        if (getState() == STATE_CONNECTED) {     // connected
            int step = 5000;

            String msgSleep = "SLEEP";
            InsertMsgInQueue(msgSleep.getBytes(), 65535);

            startTimer(MSG_RECV_SLEEP_NAK, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxSleepCmdCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    /**
     * Same pattern as sendSleepCommand, for FORCEPWDOWN.
     */
    private void sendForcePwrDownCmdCommand() {
        if (getState() == STATE_CONNECTED) {     // connected
            int step = 5000;

            String msg = "FORCEPWDOWN";
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(MSG_RECV_FORCEPWRDWN_NAK, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxForcePwrDwnCmdCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    /**
     * Answered by the NVRAM result in He2000ParseDeviceResultMsg or, after 5 s without one, with
     * ERRNR 1.
     */
    private void sendClearNvRamCommand() {
        if (getState() == STATE_CONNECTED) {     // connected
            int step = 5000;

            String msg = String.format("DEVICE[%03X],[NVRAM],[DELETE]", getObjId());
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(MSG_RECV_CLEARNVRAM_NAK, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxClearNvRamCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }
    /**
     * Answered by the TAXAMETER result in He2000ParseDeviceResultMsg or, after 5 s without one,
     * with ERRNR 1.
     */
    private void sendStartPrintoutModeCommand() {
        if (getState() == STATE_CONNECTED) {     // connected
            int step = 5000;

            String msg = String.format("DEVICESET[%03X],[DEVICE:TAXAMETER],[FUNC:MCT06],[INTERFACE:DPT200USB]", getObjId());
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(MSG_SEND_TAXMTR_PRTOUT_NAK, step);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxTaxStartPrtOutModeCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    /**
     * The wait comes from getFactoryResetTimeout, which is 5 s in this class.
     */
    private void sendFactoryResetCommand() {
        if (getState() == STATE_CONNECTED) {     // connected
            String msg = String.format("DEVICE[%03X],[FACTORYRESET]", getObjId());
            InsertMsgInQueue(msg.getBytes(), 65535);

            startTimer(MSG_RECV_FACTORYRESET_NAK, getFactoryResetTimeout());
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(shxFactoryResetCallbackContext, false, PluginResult.Status.ERROR, bundle);
        }
    }

    /**
     * Frequency and duration fields are fixed; the telegram gets an automatic sequence number.
     */
    private void sendDoBeepCommand() {
        String msg = "DOBEEP[FREQUENCY:500][DURATION:1000]";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    /**
     * Feeds the text into He2000ParseMsg as if it had arrived with transaction ID 16, skipping
     * framing, CRC and ACK. Ignored while not connected.
     */
    private void simulateHubMsg(String msg) {
        if (getState() == STATE_CONNECTED) {     // connected
            byte trId = 16;

            He2000ParseMsg(trId, msg.getBytes());
        }
    }

    /**
     * Reports fixed values, whatever devices are configured: printer 1, taxameter 1, pinpad 0.
     */
    private void getPeripheral(CallbackContext context) {
        Bundle bundle = new Bundle();
        bundle.putInt("PRINTER", 1);
        bundle.putInt("TAXAMETER", 1);
        bundle.putInt("PINPAD", 0);

        sendCordovaResult(context, false, PluginResult.Status.OK, bundle);
    }

    /**
     * Sends the last known state only when there is a callback, a taxameter object, and a state
     * other than UNKNOWN.
     */
    private void returnActTaxState(CallbackContext context) {
        if ((context != null) && (taxameter != null)) {
            if (oldTaxState != Taxameter.eTaxState.UNKNOWN) {
                Bundle bundle = new Bundle();
                String sState = oldTaxState.toString();
                bundle.putString("STATE", sState);

                sendCordovaResult(context, true, PluginResult.Status.OK, bundle);
            }
        }
    }

    /**
     * Queries params 1, 2, 4, 5, 31, 10, 36 and 90, whose entries have nothing after the colon,
     * and carries the values 5, 10 and 1 for params 41 to 43. The hub's PARAM answer fills the
     * version, serial and IMEI fields and triggers the emergency, GPRS and voice updates.
     */
    private void getAllParams() {
        Log.d("BTPlugin", "getAllParams() ");
        String msg;
        msg = "PARAM[1:";                         // biosversion
        msg += ";2:";                             // SoftwareVersion
        msg += ";4:";                             // IO Board State
        msg += ";5:";                             // GPRS connection state
        msg += ";31:";                            // Serial Number
        msg += ";10:";                            // Voice Volume
        msg += ";36:";                            // Voice Call Status
        msg += ";90:";                            // Modem IMEI
        msg += ";41:5";                           // accelerometer trigger event
        msg += ";42:10";                          // accelerometer trigger number
        msg += ";43:1]";                          // accelerometer trigger mode

        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    /**
     * Asks for the hub RTC; the RTC answer sets conTimestamp.
     */
    private void getTimestamp() {
        Log.d("BTPlugin", "getTimestamp() ");
        String msg = String.format("DEVICEGET[%03X],[RTC]", getObjId());
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    /**
     * Sent only in config mode, from sendInitMessages.
     */
    private void setWorkshopMode() {
        Log.d("BTPlugin", "setWorkshopMode() ");
        String msg;

        msg = "WORKSHOPON";
        InsertMsgInQueue(msg.getBytes(), 65535);
    }

    /**
     * nState 1 writes PARAM[4:20]; any other value writes PARAM[4:00]. oldEmgcyState is set first,
     * so the hub's later param 4 report of the same state does not reach the emergency callback.
     * The callback succeeds once queued; without a connection it gets ERRNR 1.
     */
    private void SetEmergencyState(CallbackContext context, int nState) {
        int nVal = 0;

        Log.d("BTPlugin", "SetEmergencyState() ");
        if (getState() == STATE_CONNECTED) {     // connected
            if (nState == 1) {
                nVal = 0x20;
                oldEmgcyState = eEmgcyState.EMGCY_ON;
            }
            else
               oldEmgcyState = eEmgcyState.EMGCY_OFF;

            String value = String.format("%02X", nVal);
            String msg = new String("PARAM[4:" + value + "]");
            InsertMsgInQueue(msg.getBytes(), 65535);

            Bundle bundle = new Bundle();

            sendCordovaResult(context, false, PluginResult.Status.OK, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ERRNR", 1);

            sendCordovaResult(context, false, PluginResult.Status.ERROR, bundle);
        }
    }

    /**
     * True for text that Long.parseLong accepts, such as "510946"; false for null or for text such
     * as "12a4".
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            Long.parseLong(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Takes the last six characters of the device name pattern as the serial number. A non-numeric
     * tail is reported as a debug message but still returned. A name shorter than six characters
     * gives an empty string.
     */
    private String getSerialNumberFromBtName() {
        String serial;

        if(devNamePattern.length() >= 6) {

            serial = devNamePattern.substring(devNamePattern.length()-6);
            if(!isNumeric(serial))
                sendServerDebugMsg("Invalid Serial Number:  " + devNamePattern);
        }else{
            serial = "";
            sendServerDebugMsg("Invalid Serial Number:  " + devNamePattern);
        }
        return serial;
    }

    /**
     * Writes two lowercase hex digits per byte, padding single digits: {0x0A, 0xFF} gives "0aff".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for(int i = 0; i < bytes.length; i++) {

            String h = Integer.toHexString(bytes[i] & 0xFF);
            if(h.length() == 1)
                sb.append('0');
            sb.append(h);
        }
        return sb.toString();
    }


    /**
     * Returns the SHA-256 of the UTF-8 text as 64 lowercase hex characters. On failure the result
     * is empty, and the error text, cut to 500 characters, goes out as a debug message.
     */
    private String hashValue(String strValue) {
        String hashedValue = "";

        try {
            MessageDigest MD = MessageDigest.getInstance("SHA-256");
            byte[] byteHash = MD.digest(strValue.getBytes(StandardCharsets.UTF_8));
            hashedValue = bytesToHex(byteHash);

        }
        catch (Exception err) {
            Log.e("BTPlugin", "hashValue() failed: " + err);
            hashedValue = "";
            String errText = err.toString();
            sendServerDebugMsg("Hash Error:  " + errText.substring(0, Math.min(errText.length(), 500)));
        }
        return hashedValue;
    }

    /**
     * Station ID from the message layer properties, or 0 when none are available.
     */
    private int getAppStationId() {
        int nId = 0;

        MessageLayerProperties msp = MessageLayerHandler.getMessageLayerProperties();

        if (msp != null) {
            nId = msp.nStationId;
        }
        return nId;
    }

    /**
     * Builds the login telegram from bracketed fields: ID, REPO (last '/'-separated part of
     * SvnRevision.svnUrl), REV, DATE, MOD, TIME in Unix seconds, CHK and DF. CHK is the SHA-256
     * hex of "fms" + serial from the device name + MAC address + TIME, so it changes every second.
     * The telegram goes to the head of the queue with 60 attempts, about one minute of resends at
     * 1000 ms each.
     */
    private void SendFmsLoginMsg() {
        Log.d("BTPlugin", "SendFmsLoginMsg() ");

        String strAttr;
        String strvalue;

        String strUrl[] = SvnRevision.svnUrl.split("/");

        String strName = strUrl[strUrl.length - 1];
        long unixTime = (long)(System.currentTimeMillis() / 1000);
        String devSerialNr = getSerialNumberFromBtName();

        strAttr = new String("[ID:fms-BT-Plugin],");

        strvalue = "[REPO:" + strName + "],";
        strAttr = strAttr + strvalue;

        strvalue = "[REV:" + SvnRevision.svnRev + "],";
        strAttr = strAttr + strvalue;

        strvalue = "[DATE:" + SvnRevision.svnDate + "],";
        strAttr = strAttr + strvalue;

        strvalue = "[MOD:" + SvnRevision.svnMod + "],";
        strAttr = strAttr + strvalue;

        strAttr = strAttr + "[TIME:" + unixTime + "],";

        strAttr = strAttr + "[CHK:";
        String strHash = "fms" + devSerialNr + devMacAdress + unixTime;
        strAttr = strAttr + hashValue(strHash) + "],";

        int sysId = getAppStationId();

        // Station ID padded to four digits: 42 gives [DF:0042].
        strAttr = strAttr + String.format("[DF:%04d]", sysId);

        InsertMsgInQueue(strAttr.getBytes(), 65535, 60, true);
    }

    /**
     * Runs 1 s after the connection comes up. The login goes first in the queue, then params, RTC
     * and provider info are requested. In config mode the stored config file is deleted,
     * stopHubServerConnect and workshop mode follow, and hubs whose serial tail starts with 5
     * beep. Config mode deletes the file first, so it always takes the upload path below.
     */
    private void sendInitMessages() {
        SendFmsLoginMsg();
        gprsInfo.resetStatusInfo();
        // get params (includes APPL and BIOS version)
        getAllParams();
        // get timestamp
        getTimestamp();
        gprsInfo.sendGetProviderInfoMsg();
        if(configMode) {
            configUpload.deleteConfFile();
            gprsInfo.stopHubServerConnect();
            setWorkshopMode();
            if(devNamePattern.length() >= 6) {
                String devSerialNr = devNamePattern.substring(devNamePattern.length() - 6);
                if (devSerialNr.startsWith("5"))
                    sendDoBeepCommand();
            }
        }
        // check if conf file exists
        if (!configUpload.confFileExists()) {

            setWaitVersRequAnswIniFile(true);
            configUpload.resetRetryCounter();
            configUpload.initUpload();
        } else {
            double dFilevers = getConfFileVersion();
            initDeviceFromConfFile(dFilevers);
        }
    }


    protected static int[] parseVersionString(String version) {
        String[] strArray;
        int[] intArray = null;

        try {
            strArray = version.split("\\.");
            intArray = new int[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                intArray[i] = Integer.parseInt(strArray[i]);
            }
        } catch (Exception err) {
            Log.e("BTPlugin", "parseVersionString() failed " + err);
            intArray = null;
        }
        return intArray;
    }

    /**
     * True when iDevVers is at least iMinVers, compared position by position; both arrays must
     * have the same non-zero length. The last minimum entry is lowered by one in place, so a
     * strict greater-than also accepts equality. {5,1,4,100} against {5,1,4,100} compares 100 > 99
     * and passes; {5,1,3,200} fails at 3 < 4. Callers pass a new array each time because of that
     * change.
     */
    protected static boolean checkMinVerRequ(int[] iDevVers, int[] iMinVers) {
        boolean bRet = false;

        do {            // begin of Test frame
            if (iDevVers == null || iMinVers == null)
                break;          // end of Test frame

            if (iDevVers.length < 1 || iDevVers.length != iMinVers.length)
                break;          // end of Test frame

            int nEntries = iDevVers.length;

            // reduce last entry by one so that an equal version
            // also passes the "greater than" comparison below
            iMinVers[nEntries - 1]--;
            for (int i = 0; i < nEntries; i++) {
                if (iDevVers[i] > iMinVers[i]) {
                    bRet = true;
                    break;          // end of Test frame
                }
                // otherwise ... version must be greater or equal than iVersMin
                // (including min. version)

                // check ...
                if (iDevVers[i] != iMinVers[i]) {
                    bRet = false;
                    break;          // end of Test frame
                }
            }
            break;
        } while (false);         // end of Test frame

        return bRet;
    }

    /**
     * Two checks against the hub application version; the second runs only when the first fails.
     */
    protected boolean checkDigGrundAufzVersion(String digitaxVersion) {
        boolean supported;
        // Supported if the version is at least 4.5.4.38 or at least 4.0.4.38

        int verLnght[] = parseVersionString(digitaxVersion);

        supported = checkMinVerRequ(verLnght, new int[] {4,5,4,38});
        if (!supported) {
            supported = checkMinVerRequ(verLnght,
            new int[] {4,0,4,38});
        }

        return supported;
    }

    private boolean isPrtVerRequSup(String printerVersion) {
        boolean supported;

        int verLnght[] = parseVersionString(printerVersion);

        supported = checkMinVerRequ(verLnght, new int[] {4,0,4,200});

        return supported;
    }

    /**
     * Casts printer to the class created for IDs 54 and 129, and checks the taxameter's class,
     * which initDeviceFromConfFile builds before the printer. The return value tells the caller
     * whether to wait for the printer's version answer.
     */
    private boolean checkHalePrinterVersionRequest() {
        boolean supported;
        supported = isPrtVerRequSup(applVersion);
        if (supported) {

            if (   taxameter instanceof HaleCanTaxmtrMct05
                || taxameter instanceof HaleCanTaxmtrMct06
                || taxameter instanceof HaleCanTaxmtrSpt02) {

                // Switch the special request off
                ((HaleCanPrinter)printer).setMakeSpecRequest(false);

                ((HaleCanTaxameter) taxameter).printerSpecRequest();
            }
        } else {
            // Switch the special request off
            ((HaleCanPrinter)printer).setMakeSpecRequest(false);
        }

        return supported;
    }

    /**
     * For config versions up to 1: always the same printer class on port 2 at 9600, 0, 8, 1, with
     * the printer version wait set. The printer is initialized when TDEVICE READY arrives or when
     * the 3 s open timer runs out.
     */
    private void initPrinter_v_Def() {
        printer = (printer == null) ? new SerPrtDPT200(mWorkerHandler, this) : printer;
        setWaitVersRequAnswPrinter(true);
        openTransparentInterface(2, 9600, 0, 8, 1);

        // Timeout for opening the transparent interface
        startTimer(MSG_TRANSIFACE_PRT_INIT_TMO, getTransIfaceOpenTmo());
    }

    /**
     * Config 1.01 printer IDs 51 to 54 each select a printer class; only 53 and 54 may set the
     * version wait. An unknown ID creates nothing unless a printer already exists. Printers on the
     * transparent port get InitTrans and the open timer; SerPrtCommonIf printers are initialized
     * at once.
     */
    private void initPrinter_v_1_01(int printerId,int baudRate, int parity, int data, int stop, ePrinterBtMode enableBt) {
        setWaitVersRequAnswPrinter(false);
        switch (printerId) {
            case 51:
                printer = (printer == null) ? new SerPrtPortiPC40(mWorkerHandler, this) : printer;
                break;
            case 52:
                printer = (printer == null) ? new SerPrtMobilePro(mWorkerHandler, this) : printer;
                break;
            case 53:
                printer = (printer == null) ? new SerPrtDPT200(mWorkerHandler, this, enableBt) : printer;
                setWaitVersRequAnswPrinter(true);
                break;
            case 54:
                printer = (printer == null) ? new HaleCanPrinter(mWorkerHandler, prtSendFuncComm, 28) : printer;
                setWaitVersRequAnswPrinter(checkHalePrinterVersionRequest());
                break;
        }
        if (printer != null) {
            // Connect to printer directly with the SPP Device
            if (!(printer instanceof SerPrtCommonIf)) {
                openTransparentInterface(2, baudRate, parity, data, stop);
                // Timeout for opening the transparent interface
                startTimer(MSG_TRANSIFACE_PRT_INIT_TMO, getTransIfaceOpenTmo());
            } else { // connect printer to the sender function
                printer.initPrinter();
            }
        }
    }

    /**
     * Config 1.02+ printer IDs 129 to 135 each select a printer class. 132 and 133 always wait for
     * the version answer, and 129 waits when checkHalePrinterVersionRequest says so. 130 and 131
     * build SerPrtCommonIf printers that send through prtSendFuncComm.
     */
    private void initPrinter_v_1_02(int printerId,int baudRate, int parity, int data, int stop, ePrinterBtMode enableBt) {
        setWaitVersRequAnswPrinter(false);

        switch (printerId) {
            case 129:
                printer = (printer == null) ? new HaleCanPrinter(mWorkerHandler, prtSendFuncComm, 28) : printer;
                setWaitVersRequAnswPrinter(checkHalePrinterVersionRequest());
                break;
            case 130:
                printer = (printer == null) ? new SerPrtCommonIf(mWorkerHandler, prtSendFuncComm, "DigitaxM1", 24, false) : printer;
                break;
            case 131:
                // Create BCT printer
                printer = (printer == null) ? new SerPrtCommonIf(mWorkerHandler, prtSendFuncComm, "BCT", 28, true) : printer;
                break;
            case 132:
                printer = (printer == null) ? new SerPrtDPT200(mWorkerHandler, this, enableBt) : printer;
                setWaitVersRequAnswPrinter(true);
                break;
            case 133:
                printer = (printer == null) ? new HaleCanPrinter(mWorkerHandler, prtSendFuncComm, 28) : printer;
                setWaitVersRequAnswPrinter(true);
                break;
            case 134:
                printer = (printer == null) ? new SerPrtPortiPC40(mWorkerHandler, this) : printer;
                break;
            case 135:
                printer = (printer == null) ? new SerPrtMobilePro(mWorkerHandler, this) : printer;
                break;
            default:
                break;
        }
        if (printer != null) {
            // Connect to printer directly with the SPP Device
            if (!(printer instanceof SerPrtCommonIf)) {
                openTransparentInterface(2, baudRate, parity, data, stop);
                // Timeout for opening the transparent interface
                startTimer(MSG_TRANSIFACE_PRT_INIT_TMO, getTransIfaceOpenTmo());
            } else { // connect printer to the sender function
                printer.initPrinter();
            }
        }
    }

    /**
     * Fills in a default printer when the config names none. For version 1.01 with taxameter 20,
     * it writes printer ID 0x35 (53) at 9600, 0, 8, 1 into configMap and initializes that printer.
     * For later versions with taxameter 134 to 137, it writes 0x82 (130). Writing the map keeps
     * openTransInterfaceAccordingConfFile consistent with the printer chosen.
     */
    private void checkSetDefaultPrinter(double confVersion, int taxId) {
        if (confVersion <= 1.0) {
            // nothing
        } else if (confVersion == 1.01) {
            if (   taxId == 20
                && printer == null) {
                configMap.remove("PRINTER.id");
                configMap.put("PRINTER.id", "0x" + Integer.toHexString(53));

                configMap.remove("PRINTER.baudRate");
                configMap.put("PRINTER.baudRate", Integer.toString(9600));

                configMap.remove("PRINTER.parity");
                configMap.put("PRINTER.parity", Integer.toString(0));

                configMap.remove("PRINTER.dataBits");
                configMap.put("PRINTER.dataBits", Integer.toString(8));

                configMap.remove("PRINTER.stopBits");
                configMap.put("PRINTER.stopBits", Integer.toString(1));

                initPrinter_v_1_01(53, 9600, 0, 8, 1, ePrinterBtMode.DONT_CHANGE);
            }
        } else {
            if (   (taxId >= 134 && taxId <= 137)
                && printer == null) {
                configMap.remove("PRINTER.id");
                configMap.put("PRINTER.id", "0x" + Integer.toHexString(130));

                configMap.remove("PRINTER.baudRate");
                configMap.put("PRINTER.baudRate", Integer.toString(9600));

                configMap.remove("PRINTER.parity");
                configMap.put("PRINTER.parity", Integer.toString(0));

                configMap.remove("PRINTER.dataBits");
                configMap.put("PRINTER.dataBits", Integer.toString(8));

                configMap.remove("PRINTER.stopBits");
                configMap.put("PRINTER.stopBits", Integer.toString(1));

                initPrinter_v_1_02(130, 9600, 0, 8, 1, ePrinterBtMode.DONT_CHANGE);
            }
        }
    }

    /**
     * Versions 0 to 1 use the fixed default. 1.01 and later read PRINTER.id, baudRate, parity,
     * dataBits and stopBits (decimal or 0x hex) plus the Bluetooth mode. A missing or invalid
     * entry is logged and leaves the printer unset, so initDeviceFromConfFile can fall back to
     * checkSetDefaultPrinter.
     */
    private void initPrinterFromConfFile(double confVersion) {
        if (confVersion >= 0 && confVersion <= 1) {
            initPrinter_v_Def();
        } else if (confVersion == 1.01) {
            try {
                int printerId = getIntFromConfMap(configMap, "PRINTER.id");

                int baudRate = getIntFromConfMap(configMap, "PRINTER.baudRate");

                int parity = getIntFromConfMap(configMap, "PRINTER.parity");

                int data = getIntFromConfMap(configMap, "PRINTER.dataBits");

                int stop = getIntFromConfMap(configMap, "PRINTER.stopBits");

                // Bluetooth mode of the printer
                String enableHaleBerry = getOptStringFromConfMap(configMap, "PRINTER.enableBluetoothMode", "no");
                ePrinterBtMode radio = ePrinterBtMode.DONT_CHANGE;
                if (enableHaleBerry.equals("0") || enableHaleBerry.toUpperCase().equals("NO")) {
                    radio = ePrinterBtMode.DISABLE;
                }
                if (enableHaleBerry.equals("1") || enableHaleBerry.toUpperCase().equals("YES")) {
                    radio = ePrinterBtMode.ENABLE;
                }

                initPrinter_v_1_01(printerId, baudRate, parity, data, stop, radio);

            } catch (ConfMapInvaException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (ConfMapKeyNotFoundException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            }
        } else {
            try {
                int printerId = getIntFromConfMap(configMap, "PRINTER.id");

                int baudRate = getIntFromConfMap(configMap, "PRINTER.baudRate");

                int parity = getIntFromConfMap(configMap, "PRINTER.parity");

                int data = getIntFromConfMap(configMap, "PRINTER.dataBits");

                int stop = getIntFromConfMap(configMap, "PRINTER.stopBits");

                // Bluetooth mode of the printer
                String enableHaleBerry = getOptStringFromConfMap(configMap, "PRINTER.enableBluetoothMode", "no");
                ePrinterBtMode radio = ePrinterBtMode.DONT_CHANGE;
                if( enableHaleBerry.equals("0") || enableHaleBerry.toUpperCase().equals("NO") ) {
                    radio = ePrinterBtMode.DISABLE;
                }
                if (enableHaleBerry.equals("1") || enableHaleBerry.toUpperCase().equals("YES")) {
                    radio = ePrinterBtMode.ENABLE;
                }

                initPrinter_v_1_02(printerId, baudRate, parity, data, stop, radio);

            } catch (ConfMapInvaException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (ConfMapKeyNotFoundException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            }
        }
    }

    /**
     * Config 1.01 taxameter IDs 49 and 50, 20, 21, 142 and 141 each pick a class; any other ID
     * gets the status line taxameter. Only the CAN types set the taxameter wait bit. An existing
     * object is kept.
     */
    private void initTaxameter_v_1_01(int taxId) {
        // Init Taxameter
        Taxameter.eTaxmtrType curTaxType = Taxameter.eTaxmtrType.TAXM_UNKNOWN;
        switch (taxId) {
            default:
                curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                taxameter = (taxameter == null) ? new StatusLineTaxameter(mWorkerHandler, this) : taxameter;
                break;
            case 49:
            case 50:
                curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                taxameter = (taxameter == null) ? new Cia447Taxameter(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 20:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct05(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 21:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct06(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 142:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSpt02(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 141:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new SemitronTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
        }

        setWaitVersRequAnswTaxameter(curTaxType);
        if (taxameter != null) {
            taxameter.initTaxmeter();
        }
    }

    // Used for every config file version except 1.01
    private void initTaxameter_v_1_02(int taxid) {
        // Init Taxameter
        Taxameter.eTaxmtrType curTaxType = Taxameter.eTaxmtrType.TAXM_UNKNOWN;
        // Unknown IDs create no taxameter and set no wait bit. Several IDs can map to one class;
        // for example 12 to 15, 134 to 137 and 149 all create the same class.
        switch (taxid) {
            default:
                break;
            case 129:
                 curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                 taxameter = (taxameter == null) ? new StatusLineTaxameter(mWorkerHandler, this) : taxameter;
                 break;
            case 140:
                 curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                 taxameter = (taxameter == null) ? new Cia447Taxameter(mWorkerHandler, this, newTaxState) : taxameter;
                 break;
            case 131:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct05(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 132:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct06(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 133:
            case 142:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSpt02(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 144:
            case 145:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSei3(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 141:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new SemitronTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 134:
            case 135:
            case 136:
            case 137:
            case 149:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new DigitaxTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 147:
            case 148:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMM03(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 138:
                curTaxType = Taxameter.eTaxmtrType.TAXM_STATUS_LINE;
                taxameter = (taxameter == null) ? new BctTaxmtr(mWorkerHandler, this, newTaxState) : taxameter;
                break;
            case 143:
            case 146:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrMct07(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
            case 150:
                curTaxType = Taxameter.eTaxmtrType.TAXM_HALE_CAN;
                taxameter = (taxameter == null) ? new HaleCanTaxmtrSpt03R(mWorkerHandler, this, newTaxState, configMode) : taxameter;
                break;
        }

        setWaitVersRequAnswTaxameter(curTaxType);
        if (taxameter != null) {
            taxameter.initTaxmeter();
        }
    }

    /**
     * Returns TAXAMETER.id, or 0 when it is missing or invalid, so the caller can choose a default
     * printer for it.
     */
    private int initTaxameterFromConfFile(double confVersion) {
        int taxId = 0;

        try {
            taxId = getIntFromConfMap(configMap, "TAXAMETER.id");
            if (confVersion == 1.01) {
                initTaxameter_v_1_01(taxId);
            } else {
                initTaxameter_v_1_02(taxId);
            }
        } catch (ConfMapInvaException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (ConfMapKeyNotFoundException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (NumberFormatException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }

        return taxId;
    }

    /**
     * Config 1.01 always creates a new pinpad, asks for its version and terminal ID, and sets the
     * pinpad wait bit. MSG_PP_VER_REQ_READY or MSG_PP_VER_REQ_TMO clears that bit.
     */
    private void initPinpad_v_1_0_1() {
        pinpad = new PinPadIPP350(mWorkerHandler, this);
        pinpad.getSwVersionAndTID();
        setWaitVersRequAnswPinpad(true);
    }

    /**
     * Later versions create the pinpad only for PINPAD.id 1; a missing key is logged and means no
     * pinpad.
     */
    private void initPinpad_v_1_0_2() {
        try {
            int pinpadId = getIntFromConfMap(configMap, "PINPAD.id");
            switch (pinpadId) {
                default:
                    // No pinpad
                    break;
                case 1:
                    pinpad = new PinPadIPP350(mWorkerHandler, this);
                    pinpad.getSwVersionAndTID();
                    setWaitVersRequAnswPinpad(true);
                    break;
            }
        } catch (ConfMapInvaException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (ConfMapKeyNotFoundException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        } catch (NumberFormatException e) {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }
    }

    private void initPinpadFromConfFile(double confVersion) {
        // Init Pinpad
        if (confVersion >= 0 && confVersion <= 1) {
            /* nothing to do*/
        } else if (confVersion == 1.01) {
            initPinpad_v_1_0_1();
        } else {
            initPinpad_v_1_0_2();
        }
    }

    private void initCardReaderFromConfFile(double confVersion) {
        // Init Card reader
        if (confVersion >= 0 && confVersion <= 1) {
            /* nothing to do*/
        } else if (confVersion == 1.01) {
            /* nothing to do*/
        } else {
            // A missing or invalid CARDREADER.pinpad entry only produces a log line.
            try {
                // The value is read but not used
                getIntFromConfMap(configMap, "CARDREADER.pinpad");
            } catch (ConfMapInvaException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (ConfMapKeyNotFoundException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
            }
        }
    }

    /**
     * The printer bit can be set and cleared here. The taxameter, pinpad and ini setters only set
     * their bit; clearing is left to setSpecDevVersRequReady.
     */
    private void setWaitVersRequAnswPrinter(boolean wait) {
        // Bit 0x02: printer
        if (wait) {
            waitSwVers |= SWVER_PRINTER;
        } else {
            waitSwVers &= ~(SWVER_PRINTER);
        }

        Log.d("BTPlugin","setWaitVersRequAnswPrinter() wait= " + wait + " -> waitSwVers = " +waitSwVers);
    }

    private void setWaitVersRequAnswTaxameter(Taxameter.eTaxmtrType mType) {
        // Bit 0x04: taxameter
        switch (mType) {
            case TAXM_HALE_CAN:
                waitSwVers |= SWVER_TAXAMETER;
                break;
            default:
                break;
        }

        Log.d("BTPlugin","setWaitVersRequAnswTaxameter() waitSwVers = " +waitSwVers);
    }

    private boolean isWaitingVersRequAnswTaxameter() {
        Log.d("BTPlugin","isWaitingVersRequAnswTaxameter() waitSwVers = " +waitSwVers);
        return (waitSwVers & SWVER_TAXAMETER) != 0;
    }

    private void setWaitVersRequAnswPinpad(boolean wait) {
        // Bit 0x08: pinpad
        if (wait) {
            waitSwVers |= SWVER_PINPAD;
        }
    }

    private void setWaitVersRequAnswIniFile(boolean wait) {
        // Bit 0x01: ini file
        if (wait) {
            waitSwVers |= SWVER_INIFILE;
        }
    }

    /**
     * Once no bit is left: stop the 10 s version timer, report device data, and post
     * MSG_PRT_SHX_RECONNECTED so a job saved while disconnected gets printed. A pending rewritten
     * config file is then sent as file type 0 without a callback.
     */
    private void checkAllDevVersRequReady() {
        if (waitSwVers == 0) {
            // All results from serial Devices received
            // stop waiting timer
            stopTimer(MSG_PERIPH_VER_REQ_TMO);

            // Standard Behaviour send device data to cordova
            sendCordovaDeviceData();

            mWorkerHandler.sendEmptyMessage(MSG_PRT_SHX_RECONNECTED);

            // Transfer the new config file if one is pending
            if (localNewConfigFile != null) {
                openShxTransFile(null, localNewConfigFile, 0);
            }
        }
    }

    /**
     * Clears the given bits and checks for completion. waitSwVers 7 (ini, printer, taxameter) with
     * SWVER_INIFILE gives 6; a mask of 255 clears everything.
     */
    private void setSpecDevVersRequReady(int spDevice) {
        waitSwVers = ~spDevice & waitSwVers;
        checkAllDevVersRequReady();
    }

    /**
     * Throws ConfMapInvaException for a null or empty map and ConfMapKeyNotFoundException for a
     * missing key. The stored value is returned as it is, possibly empty.
     */
    private String getStringFromConfMap(Map<String, String> conf, String key) {
        String str;
        if (conf != null && !conf.isEmpty()) {
            if (conf.containsKey(key)) {
                str = conf.get(key);
            } else {
                throw new ConfMapKeyNotFoundException("Key not found: " + key);
            }
        } else {
            throw new ConfMapInvaException("Invalid Config Map");
        }
        return str;
    }

    /**
     * Any exception, not only the two map exceptions, gives the default.
     */
    private String getOptStringFromConfMap(Map<String, String> conf, String key, String defaultVal) {
        String str;
        try {
            str = getStringFromConfMap(conf,key);
        } catch (Exception exc) {
            str = defaultVal;
        }
        return str;
    }

    /**
     * YES or 1, in any letter case, gives true; every other value gives false. Missing keys and
     * invalid maps throw as in getStringFromConfMap.
     */
    private boolean getBooleanFromConfMap(Map<String, String> conf, String key) {
        boolean retVal;
        if (conf != null && !conf.isEmpty()) {
            if (conf.containsKey(key)) {
                String strBool = conf.get(key);
                retVal = (strBool.toUpperCase().equals("YES") || strBool.toUpperCase().equals("1"));
            } else {
                throw new ConfMapKeyNotFoundException("Key not found: " + key);
            }
        } else {
            throw new ConfMapInvaException("Invalid Config Map");
        }
        return retVal;
    }

    private boolean getOptBooleanFromConfMap(Map<String, String> conf, String key, boolean defaultVal) {
        boolean retVal;
        try {
            retVal = getBooleanFromConfMap(conf,key);
        } catch (Exception exc) {
            retVal = defaultVal;
        }
        return retVal;
    }

    /**
     * Values starting with 0x or 0X are parsed as hex and others as decimal: "0x81" gives 129,
     * "53" gives 53, and "5x" throws NumberFormatException.
     */
    private int getIntFromConfMap(Map<String, String> confMapData, String key)
    {
        String str;

        if(confMapData == null || confMapData.isEmpty())
        {
            throw new ConfMapInvaException("Invalid Config Map");
        }
        else if(!confMapData.containsKey(key))
        {
            throw new ConfMapKeyNotFoundException("Key not found: " + key);
        }
        else
        {
            str = confMapData.get(key).toUpperCase();
            return (str.startsWith("0X"))
                ? Integer.parseInt(str.substring(2), 16)
                : Integer.parseInt(str);
        }
    }

    /**
     * Falls back to the default on any failure, including a non-numeric value.
     */
    private int getOptIntFromConfMap(Map<String, String> confMapData, String key, int defaultValue)
    {
        int rv = defaultValue;
        try
        {
            rv = getIntFromConfMap(confMapData, key);
        }
        catch(Exception ex)
        {
        }
        return rv;
    }

    /**
     * The taxameter is built before the printer, because the printer setup checks the taxameter
     * class and the default printer depends on the taxameter ID. A version that matches no branch,
     * such as 1.015 or a negative value, builds no device. When a printer results, its width and
     * euro-symbol support are broadcast locally as printer_attributes.
     */
    private void initDeviceFromConfFile(double version)
    {
        int taxameterId = 0;
        if(0 <= version && version <= 1)
        {
            this.initPrinter_v_Def();
        }
        else if(version == 1.01)
        {
            taxameterId = this.initTaxameterFromConfFile(version);
            this.initPrinterFromConfFile(version);
            if(this.printer == null)
            {
                this.checkSetDefaultPrinter(version, taxameterId);
            }
            this.initPinpadFromConfFile(version);
        }
        else if(version >= 1.02)
        {
            taxameterId = this.initTaxameterFromConfFile(version);
            this.initPrinterFromConfFile(version);
            if(this.printer == null)
            {
                this.checkSetDefaultPrinter(version, taxameterId);
            }
            this.initPinpadFromConfFile(version);
            this.initCardReaderFromConfFile(version);
        }

        if(this.printer != null)
        {
            Intent broadCastNotification = new Intent("printer_attributes");
            broadCastNotification.putExtra("width", this.printer.prtGetPrinterWidth());
            broadCastNotification.putExtra("euroSymbol", this.printer.prtGetEuroSymSupp());
            LocalBroadcastManager.getInstance(this.applContext).sendBroadcast(broadCastNotification);
        }
    }

    /**
     * The version is whatever getConfFileVersion parses, 0.0 when it is missing.
     */
    private Bundle getConfigFileData()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", eDevDataType.CONF_DATA.ordinal());
        bundle.putString("VERSION", Double.toString(getConfFileVersion()));
        bundle.putString("FILE_NAME", this.configUpload.getConfFileName());

        return bundle;
    }

    /**
     * Lists every section by its revision entry: PRINTER.revision = "3" gives PRINTER: "3".
     * parseConfFile adds an empty revision for sections that lack one, so every section appears.
     */
    private Bundle getConfigFileSections()
    {
        String revision = "";
        Set<String> keys;
        Bundle bundle = new Bundle();

        if(this.configMap != null)
        {
            keys = this.configMap.keySet();

            bundle.putInt("TYPE", eDevDataType.CONF_SECTIONS.ordinal());
            for(String key : keys)
            {
                if(key.endsWith(".revision"))
                {
                    try
                    {
                        revision = getStringFromConfMap(this.configMap, key);
                        bundle.putString(key.substring(0, key.lastIndexOf('.')), revision);
                    }
                    catch(ConfMapInvaException e)
                    {
                        Log.e("BTPlugin","getSectionRevisions() failed: " + e.getMessage());
                    }
                    catch(ConfMapKeyNotFoundException e)
                    {
                        Log.e("BTPlugin", "getSectionRevisions() failed: " + e.getMessage());
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Motion settings reported in config mode. LEVEL defaults to 0; ENABLED and WAKEUP are 0
     * unless set to YES or 1.
     */
    private Bundle getMotionSensorConfig()
    {
        Bundle bundle = new Bundle();
        if(this.configMap != null)
        {
            bundle.putInt("TYPE", eDevDataType.TMP_MOTIONSENSOR_CONF.ordinal());
            bundle.putInt("LEVEL", getOptIntFromConfMap(this.configMap, "MOTION.wakeupLevel", 0));
            bundle.putInt("ENABLED", getOptBooleanFromConfMap(this.configMap, "MOTION.enabled", false) ? 1 : 0);
            bundle.putInt("WAKEUP", getOptBooleanFromConfMap(this.configMap, "MOTION.wakeup", false) ? 1 : 0);
        }

        return bundle;
    }

    /**
     * Opens port 2 with the configured serial settings. Any config problem, including a missing
     * PRINTER.id, falls back to 9600, 0, 8, 1.
     */
    private void openTransInterfaceAccordingConfFile()
    {
        if(this.configMap != null)
        {
            try
            {
                // validates that a printer port is configured
                getIntFromConfMap(this.configMap, "PRINTER.id");
                openTransparentInterface(
                    2,
                    getIntFromConfMap(this.configMap, "PRINTER.baudRate"),
                    getIntFromConfMap(this.configMap, "PRINTER.parity"),
                    getIntFromConfMap(this.configMap, "PRINTER.dataBits"),
                    getIntFromConfMap(this.configMap, "PRINTER.stopBits")
                );
            }
            catch(ConfMapInvaException e)
            {
                Log.e("BTPlugin","evaluateConfFileMap() failed: " + e.getMessage());
                openTransparentInterface(2, 9600, 0, 8, 1);
            }
            catch(ConfMapKeyNotFoundException e)
            {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
                openTransparentInterface(2, 9600, 0, 8, 1);
            }
            catch(NumberFormatException e)
            {
                Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
                openTransparentInterface(2, 9600, 0, 8, 1);
            }
        }
        else
        {
            openTransparentInterface(2, 9600, 0, 8, 1);
        }
    }

    /**
     * Reads the INI file from app-private storage into configMap: global properties as
     * "GLOBAL.key", section properties as "section.key", and an empty "section.revision" where a
     * section has none. The map is not cleared, so keys from an earlier parse stay unless
     * overwritten. A failure is logged and keeps whatever was read up to that point.
     */
    private void parseConfFile(String filename)
    {
        IniFileParser parser = new IniFileParser();
        try
        {
            FileInputStream fis = this.applContext.openFileInput(filename);
            parser.load(fis);

            Iterator<String> props = parser.properties();
            String prop;
            while(props.hasNext())
            {
                prop = props.next();
                Log.d("BTPlugin", "PROPERTY: " + prop + " = " + parser.getProperty(prop));
                configMap.put("GLOBAL." + prop, parser.getProperty(prop));
            }

            Iterator<String> sections = parser.sections();
            while(sections.hasNext())
            {
                String section = sections.next();
                Log.d("BTPlugin", "\nSECTION: " + section);

                if(parser.getProperty(section, "revision") == null)
                {
                    this.configMap.put(section + ".revision", "");
                }
                props = parser.properties(section);
                while(props.hasNext())
                {
                    prop = props.next();
                    Log.d("BTPlugin", "PROPERTY: " + prop + " = " + parser.getProperty(section, prop));
                    this.configMap.put(section + "." + prop, parser.getProperty(section, prop));
                }
            }

            fis.close();
        }
        catch(Exception ex)
        {
            Log.e("BTPlugin", "parseIniFile() failed", ex);
        }
    }

    /**
     * Parses CONFIG.version up to the first space: " 1.02 beta" gives 1.02. Missing or non-numeric
     * values give 0, which initDeviceFromConfFile treats as the default setup.
     */
    private double getConfFileVersion()
    {
        double rv = 0;
        try
        {
            String version = getStringFromConfMap(this.configMap, "CONFIG.version").trim();
            int indx = version.indexOf(' ');
            if(indx < 0)
            {
                indx = version.length();
            }
            version = version.substring(0, indx);
            rv = Double.parseDouble(version);
        }
        catch (ConfMapInvaException e)
        {
            Log.e("BTPlugin","evaluateConfFileMap() failed: " + e.getMessage());
        }
        catch (ConfMapKeyNotFoundException e)
        {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }
        catch(NumberFormatException e)
        {
            Log.e("BTPlugin", "evaluateConfFileMap() failed: " + e.getMessage());
        }
        return rv;
    }

    /**
     * Answers with a header of BIOS version, application version and IMEI, followed by the config
     * file with every line ended by a newline. No answer is sent when configUpload is null.
     */
    private void getHubConfigFileContent(CallbackContext callbackContext)
    {
        String line = "";
        if(this.configUpload != null)
        {
            String filePath = this.configUpload.getConfFilePath();
            if(filePath.length() > 0)
            {
                try
                {
                    FileInputStream fis = new FileInputStream(filePath);
                    BufferedReader buff = new BufferedReader(new InputStreamReader(fis));
                    String str = buff.readLine();
                    StringBuilder sb = new StringBuilder();
                    while(str != null)
                    {
                        sb.append(str);
                        sb.append("\n");
                        str = buff.readLine();
                    }

                    line = line + "\n\n";
                    line = line + "BIOS: " + this.biosVersion + "\n";
                    line = line + "APPLICATION: " + this.applVersion + "\n";
                    line = line + "IMEI: " + this.modemImei + "\n\n\n";
                    line = line + sb.toString();
                    callbackContext.success(line);
                }
                catch(Exception ex)
                {
                    Log.e("BTPlugin", "");
                    callbackContext.error(ex.getMessage());
                }
            }
            else
            {
                callbackContext.error("File does not exist");
            }
        }
    }

    /**
     * With tmpConfig (config mode) the bundle has TYPE 7 and only identity fields. Otherwise it
     * has TYPE 1 plus DF_NUMBER from EKMDATA.vehicleNbr (0 if missing) and DGAZ 1 or 0 from the
     * application version check. CRYPTO holds the configured encryption type only when
     * CRYPTOGRAPHY.enabled is set and the type is non-empty.
     */
    private Bundle getSmartHubXDeviceData(boolean tmpConfig)
    {
        Bundle bundle = new Bundle();

        if(tmpConfig)
        {
            bundle.putInt("TYPE", eDevDataType.TMP_CONFIG_DATA.ordinal());
        }
        else
        {
            bundle.putInt("TYPE", eDevDataType.SMARTHUBX.ordinal());
        }
        bundle.putString("SERIAL_NBR", this.serialNbr);
        bundle.putString("APPL_VERSION", this.applVersion);
        bundle.putString("BIOS_VERSION", this.biosVersion);
        bundle.putInt("CONFIG_MODE", this.configMode ? 1 : 0);
        bundle.putString("MODEM_IMEI", this.modemImei);

        if(!tmpConfig)
        {
            bundle.putInt("DF_NUMBER", getOptIntFromConfMap(this.configMap, "EKMDATA.vehicleNbr", 0));

            if(checkDigGrundAufzVersion(applVersion))
            {
                bundle.putInt("DGAZ", 1);
            }
            else
            {
                bundle.putInt("DGAZ", 0);
            }

            boolean crypto = getOptBooleanFromConfMap(this.configMap, "CRYPTOGRAPHY.enabled", false);
            String cryptoType = getOptStringFromConfMap(this.configMap, "CRYPTOGRAPHY.encryption", "");
            if(crypto && (cryptoType.length() > 0))
            {
                bundle.putString("CRYPTO", cryptoType);
            }
            else
            {
                bundle.putString("CRYPTO", "");
            }
        }

        return bundle;
    }

    /**
     * Without a printer the bundle stays empty and appears as {} in the array sent to Cordova.
     */
    private Bundle getPrinterDeviceData(boolean tmpConfig)
    {
        Bundle bundle = new Bundle();
        if(this.printer != null)
        {
            bundle.putInt("TYPE", eDevDataType.PRINTER.ordinal());
            if(!tmpConfig)
            {
                bundle.putString("SERIAL_NBR", this.printer.prtGetSerialNbr());
                bundle.putString("APPL_VERSION", this.printer.prtGetPrinterName() + " " + this.printer.prtGetFirmwareVer());
            }
            else
            {
                bundle.putString("SERIAL_NBR", "");
                bundle.putString("APPL_VERSION", this.printer.prtGetPrinterName());
            }
        }
        return bundle;
    }

    private Bundle getPinpadDeviceData()
    {
        Bundle bundle = new Bundle();
        if(this.pinpad != null)
        {
            bundle.putInt("TYPE", eDevDataType.PINPAD.ordinal());
            bundle.putInt("TERMINAL_ID", this.pinpad.getTerminalID());
            bundle.putString("APPL_VERSION", this.pinpad.getSwVersion());
        }
        return bundle;
    }

    /**
     * The taxameter's specification bundle is merged in after TYPE, so a TYPE key inside it would
     * replace this one.
     */
    private Bundle getTaxameterDeviceData(boolean tmpConfig)
    {
        Bundle bundle = new Bundle();
        if(this.taxameter != null)
        {
            bundle.putInt("TYPE", (tmpConfig ? eDevDataType.TMP_TAXAMETER_CONF : eDevDataType.TAXAMETER).ordinal());
            bundle.putAll(this.taxameter.getSpecifications());
        }
        return bundle;
    }

    /**
     * Config mode sends five bundles: hub, printer, taxameter, config file and motion settings.
     * Normal mode fills five of six slots, with the pinpad in place of the motion settings; the
     * sixth slot stays null and is skipped. The callback is kept for later reports.
     */
    private void sendCordovaDeviceData()
    {
        Bundle[] data;
        if(this.configMode)
        {
            data = new Bundle[5];
            data[0] = getSmartHubXDeviceData(true);
            data[1] = getPrinterDeviceData(true);
            data[2] = getTaxameterDeviceData(true);
            data[3] = getConfigFileData();
            data[4] = getMotionSensorConfig();
        }
        else
        {
            data = new Bundle[6];
            data[0] = getSmartHubXDeviceData(false);
            data[1] = getPrinterDeviceData(false);
            data[2] = getPinpadDeviceData();
            data[3] = getTaxameterDeviceData(false);
            data[4] = getConfigFileData();
        }
        sendCordovaResult(
            this.periphDeviceDataCbCtx,
            true,
            PluginResult.Status.OK,
            data
        );
    }

    /**
     * Copies every non-null value. Booleans become 1 or 0; all other values go to JSONObject.put
     * as they are.
     */
    JSONObject bundle2JsonObj(Bundle bundle) throws JSONException
    {
        JSONObject rv = null;
        Object val;
        Set<String> keys = bundle.keySet();
        rv = new JSONObject();
        for(String key : keys)
        {
            val = bundle.get(key);
            if(val != null)
            {
                Log.d("BTPlugin", "jsonObjAddBundle " + key + " = " + val.toString());
                if(val instanceof Boolean)
                {
                    if((boolean)val)
                    {
                        rv.put(key, 1);
                    }
                    else
                    {
                        rv.put(key, 0);
                    }
                }
                else
                {
                    rv.put(key, val);
                }
            }
        }
        return rv;
    }

    /**
     * Sends the bundles as a JSON array string. Null entries are skipped, and a null callback only
     * suppresses sending.
     */
    private void sendCordovaResult(CallbackContext callbackContext, boolean keepcb, PluginResult.Status status, Bundle[] data)
    {
        JSONArray jsonArray = new JSONArray();
        Bundle b;
        PluginResult result;

        try
        {
            for(int i = 0; i < data.length; i++)
            {
                b = data[i];
                if(b != null)
                {
                    jsonArray.put(bundle2JsonObj(b));
                }
            }
            result = new PluginResult(status, jsonArray.toString());
            Log.d("BTPlugin", "sendCordovaResult(): " + jsonArray.toString());
            result.setKeepCallback(keepcb);
            if (callbackContext != null)
            {
                callbackContext.sendPluginResult(result);
            }
        }
        catch(JSONException e)
        {
            Log.e("BTPlugin", "sendCordovaResult() failed", e);
        }
    }

    /**
     * Sends one bundle as a JSON object string; data must not be null.
     */
    private void sendCordovaResult(CallbackContext callbackContext, boolean keepcb, PluginResult.Status status, Bundle data)
    {
        PluginResult result;

        try
        {
            JSONObject obj = bundle2JsonObj(data);
            result = new PluginResult(status, obj.toString());
            result.setKeepCallback(keepcb);
            if(callbackContext != null)
            {
                callbackContext.sendPluginResult(result);
            }
        }
        catch (JSONException e)
        {
            Log.e("BTPlugin","sendCordovaResult() failed", e);
        }
    }

    private void sendCordovaResult(CallbackContext callbackContext, boolean keepcb, PluginResult.Status status, String msg)
    {
        PluginResult result = new PluginResult(status, msg);
        result.setKeepCallback(keepcb);
        if(callbackContext != null)
        {
            callbackContext.sendPluginResult(result);
        }
    }

    /**
     * Status is the eConStat ordinal; the callback is kept for every later change.
     */
    private void sendCordovaConnectionStatus(int status, String name, int pin, String mac, String fullName)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS", status);
        bundle.putString("NAME", name);
        bundle.putInt("PIN", pin);
        bundle.putString("MAC", mac);
        bundle.putString("FULLNAME", fullName);

        this.sendCordovaResult(this.connStatCallbackContext, true, PluginResult.Status.OK, bundle);
    }

    /**
     * Sends the bare number as the error result and ends the callback; callbackContext must not be
     * null.
     */
    protected void sendCordovaErrorInt(CallbackContext callbackContext, int errNr)
    {
        PluginResult result = new PluginResult(PluginResult.Status.ERROR, errNr);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
    }

    /**
     * Used for printer, pinpad and taxameter requests alike: 3 means not connected, 4 means the
     * component is missing, and 5 means the modem is not connected (payments only).
     */
    private void sendPinpadErrorCb(CallbackContext callbackContext, int errorNr)
    {
        Bundle errorData = new Bundle();
        errorData.putInt("ERRNR", errorNr);
        this.sendCordovaResult(callbackContext, false, PluginResult.Status.ERROR, errorData);
    }



    /**
     * Runs for every worker message. Every message, handled here or not, is then also passed to
     * the superclass, the printer and the taxameter, in that order, so their own codes and timers
     * reach them.
     */
    @Override
    public void handleMessageCallback(Message msg)
    {
        Log.v("BTPlugin", "smartHubX.handleMessageCallback(): Msg = " + msg.what);

        CallbackContext cbc;
        Bundle bundle;
        Bundle data;

        // message codes are the raw values used by the worker handler and the timers
        switch(msg.what)
        {
            case MSG_STATE_CHANGE:
                int state = msg.arg1;
                Log.d("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_STATE_CHANGE " + Integer.toString(state));

                // Initialization waits 1 s after the connection comes up. Any other state aborts a
                // running file transfer, puts the frame awaiting ACK back at the head of the
                // queue, and stops the config answer timer.
                if (state == STATE_CONNECTED)
                {
                    startTimer(MSG_INIT_DEVICE,1000);
                }
                else
                {
                    connectionLostShxFileTrans();
                    WaitForAckConnectionLost();
                    stopTimer(MSG_CONF_ANSW_TMO);
                }

                if (state == STATE_CONNECTED)conStatAct = eConStat.CONNECT_OK;
                else if(state == STATE_BT_DISABLED) conStatAct = eConStat.BT_DISABLED;
                else conStatAct = eConStat.CONNECT_FAILED;

                // Reported only when the status differs from the last one reported.
                if(conStatAct != conStatOld)sendCordovaConnectionStatus(conStatAct.ordinal(),devNamePattern,devPin,devMacAdress,devNameFull);
                conStatOld = conStatAct;
                break;

            case MSG_DEVICE_NAME:
                Log.d("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_DEVICE_NAME");
                break;

            case MSG_READ:
                Log.v("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_READ");
                byte[] tgmFragment = (byte[]) msg.obj;
                recvTgmFragment(tgmFragment);
                break;

            case MSG_WRITE:
                Log.v("BTPlugin", "SmartHubX Handler Recvd: Constants.MESSAGE_WRITE");
                break;

            case MSG_PAIRING_FAILED:
                conStatAct = eConStat.PAIR_FAILED;
                if(conStatAct != conStatOld)sendCordovaConnectionStatus(conStatAct.ordinal(),devNamePattern,devPin,devMacAdress,devNameFull);
                conStatOld = conStatAct;
                break;

            case MSG_PAIRING_OK:
                conStatAct = eConStat.PAIR_OK;
                if(conStatAct != conStatOld)sendCordovaConnectionStatus(conStatAct.ordinal(),devNamePattern,devPin,devMacAdress,devNameFull);
                conStatOld = conStatAct;
                break;

            case MSG_ACK_TIMEOUT:
                Log.d("BTPlugin", "SmartHubX: MSG_ACK_TIMEOUT");
                AcknowledgeTimeout();
                break;

            case MSG_INIT_DEVICE:
                sendInitMessages();
                break;

            case MSG_RECV_SLEEP_ACK:
                bundle = new Bundle();
                sendCordovaResult(shxSleepCmdCallbackContext, false, PluginResult.Status.OK,bundle);
                break;

            case MSG_RECV_SLEEP_NAK:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxSleepCmdCallbackContext, false, PluginResult.Status.ERROR,bundle);
                break;

            case MSG_SEND_SLEEP_CMD:
                shxSleepCmdCallbackContext = (CallbackContext) msg.obj;
                sendSleepCommand();
                break;

            // A taxameter version answer, or its timeout, clears the taxameter wait bit.
            case Taxameter.taxMsg.MSG_TAX_INIT_REQ_TMO:
            case Taxameter.taxMsg.MSG_TAX_INIT_REQ_READY:
                setSpecDevVersRequReady(SWVER_TAXAMETER);
                break;

            case MSG_PRT_CR_INIT:
                if(printer != null)
                {
                    cbc = (CallbackContext) msg.obj;
                    printer.initCardReaderCallback(cbc);
                }
                break;

            case MSG_PRT_START_CARDREADING:
                cbc = (CallbackContext) msg.obj;
                // Error 3 when not connected, 4 when there is no printer.
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc,3);
                else if(printer == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    if(printer != null)
                    {
                        printer.startCardReading(cbc);
                    }
                }
                break;

            case MSG_PRT_STOP_CARDREADING:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc,3);
                else if(printer == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    if(printer != null)
                    {
                        printer.stopCardReading(cbc);
                    }
                }
                break;

            case MSG_PRT_STAT_REQU:
                if(printer != null)
                {
                    cbc = (CallbackContext) msg.obj;
                    printer.statusRequest(cbc);
                }
                break;

            case MSG_GET_CON_STATE:
                int curStat = getState();
                sendCordovaConnectionStatus(((curStat == STATE_CONNECTED) ? eConStat.CONNECT_OK : (curStat == STATE_BT_DISABLED) ? eConStat.BT_DISABLED : eConStat.CONNECT_FAILED).ordinal(),devNamePattern,devPin,devMacAdress,devNameFull);
                break;

            case MSG_PRT_CHECK_ACCU:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_CHECK_ACCU");
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendCordovaErrorInt(cbc,3);
                else if(printer == null)sendCordovaErrorInt(cbc, 4);
                else
                {
                    if(printer != null)
                    {
                        bundle = msg.getData();
                        String strFileName = bundle.getString("FILE_PATH");
                        int    fileType    = bundle.getInt("STR_FILE_NBR");
                        printer.checkAccu(cbc);
                    }
                }

                break;

            case MSG_PRT_SET_LOGO:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_SET_LOGO");
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc,3);
                else if(printer == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    if(printer != null)
                    {
                        bundle = msg.getData();
                        String strBase64Logo = bundle.getString("BASE64_LOGO");
                        int logoPrtNr = bundle.getInt("LOGO_NUMBER");
                        printer.setLogo(cbc, strBase64Logo, logoPrtNr);
                    }
                }
                break;

            // A print job is stored in savedPrtJob and started later by message 281, which clears
            // it. A second job that arrives before 281 replaces the first one; without a connection
            // the first one is answered with error 3.
            case MSG_PRT_NEW_JOB:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_NEW_JOB");
                if(this.printer != null)
                {
                    cbc = (CallbackContext) msg.obj;
                    bundle = msg.getData();
                    boolean logo = bundle.getBoolean("PRT_LOGO");
                    String txt = bundle.getString("PRT_TEXT");
                    String qrcWc = bundle.getString("PRT_QRC_WC");
                    String qrcCnt = bundle.getString("PRT_QRC_CNT");
                    if(savedPrtJob != null && getState() != STATE_CONNECTED)sendPinpadErrorCb(savedPrtJob.cbc, 3);
                    savedPrtJob = new SppPrtIfBattPwr.SavedPrtJob(cbc, logo, txt, qrcWc, qrcCnt);

                    // Printers that talk through hub telegrams print at once. Others first open
                    // the transparent port, and TDEVICE READY or the 10 s timeout then starts the
                    // printout. Without a connection the job waits 30 s for
                    // MSG_PRT_SHX_WAIT_RECONNECT, unless MSG_PRT_SHX_RECONNECTED comes first.
                    if(getState() == STATE_CONNECTED )
                    {
                        if(printer instanceof SerPrtCommonIf)mWorkerHandler.sendEmptyMessage(MSG_PRT_START_PRINTOUT);
                        else
                        {
                            openTransInterfaceAccordingConfFile();
                            startTimer(MSG_TRANSIFACE_TIMEOUT, 10000);// 10 seconds
                        }
                    }
                    else
                    {
                        mWorkerHandler.sendEmptyMessageDelayed(MSG_PRT_SHX_WAIT_RECONNECT,30000);
                    }
                }
                else
                {
                    cbc = (CallbackContext) msg.obj;
                    bundle = new Bundle();
                    bundle.putLong("ERRNR", 1L);
                    sendCordovaResult(cbc, false, PluginResult.Status.ERROR,bundle);
                    ToastManager.showToasty(applContext, "Kein Drucker konfiguriert!", ToastManager.ToastyType.ERROR,5 * 1000);
                }
                break;

            case MSG_PRT_START_PRINTOUT:
                Log.v("BTPlugin", "SmartHubX: MSG_PRT_START_PRINTOUT");
                if(printer != null && savedPrtJob != null)
                {
                    printer.startPrintJob(savedPrtJob.cbc, savedPrtJob.logo,savedPrtJob.txt, savedPrtJob.qrcWc, savedPrtJob.qrcCnt);
                    savedPrtJob = null;
                }
                break;

            case MSG_TRANSIFACE_READY:
                Log.v("BTPlugin", "SmartHubX: MSG_TRANSIFACE_READY");
                stopTimer(MSG_TRANSIFACE_TIMEOUT);

                // The printout starts only when no printer version answer is awaited. If the
                // printer open timer is still running, this is the answer to the printer's
                // InitTrans, so the printer is initialized now and the timer stopped.
                if((waitSwVers & SWVER_PRINTER) == 0)mWorkerHandler.sendEmptyMessage(MSG_PRT_START_PRINTOUT);
                if(isTimerRunning(MSG_TRANSIFACE_PRT_INIT_TMO) == true)
                {
                    if(printer != null)printer.initPrinter();
                }
                stopTimer(MSG_TRANSIFACE_PRT_INIT_TMO);
                break;

            case MSG_TRANSIFACE_TIMEOUT:
                Log.v("BTPlugin", "SmartHubX: MSG_TRANSIFACE_TIMEOUT");
                // After 10 s without TDEVICE READY the saved job is started anyway.
                mWorkerHandler.sendEmptyMessage(MSG_PRT_START_PRINTOUT);
                break;

            case MSG_TRANSIFACE_PRT_INIT_TMO:
                Log.v("BTPlugin", "SmartHubX: MSG_TRANSIFACE_PRT_INIT_TMO");
                if(printer != null)printer.initPrinter();
                break;

            case MSG_PRT_SHX_RECONNECTED:
                // Posted when all version answers are in. A saved job is restarted along the same
                // two paths as in MSG_PRT_NEW_JOB.
                stopTimer(MSG_PRT_SHX_WAIT_RECONNECT);
                if(printer != null && savedPrtJob != null)
                {
                    if(printer instanceof SerPrtCommonIf)mWorkerHandler.sendEmptyMessage(MSG_PRT_START_PRINTOUT);
                    else
                    {
                        openTransInterfaceAccordingConfFile();
                        startTimer(MSG_TRANSIFACE_TIMEOUT, 10000);// 10 seconds
                    }
                }
                break;

            case MSG_PRT_SHX_WAIT_RECONNECT:
               // Runs 30 s after a job arrived while disconnected; the printout is attempted
               // whatever the connection state.
               if(printer instanceof SerPrtCommonIf == false)
               {
                   openTransInterfaceAccordingConfFile();
                   startTimer(MSG_TRANSIFACE_TIMEOUT, 10000);// 10 seconds
               }
               else
               {
                   mWorkerHandler.sendEmptyMessage(MSG_PRT_START_PRINTOUT);
               }
               break;

            case MSG_INIT_SRV_DEBUG_MSG:
                initServerDbgMsgCallback((CallbackContext) msg.obj);
               break;

            case MSG_GET_HUB_CONFIG_FILE:
                cbc = (CallbackContext) msg.obj;
                // Error 1 when not connected.
                if(getState() != STATE_CONNECTED)cbc.error(1);
                else getHubConfigFileContent(cbc);
                break;

            case MSG_SEND_CLEARNVRAM_CMD:
                shxClearNvRamCallbackContext = (CallbackContext) msg.obj;
                sendClearNvRamCommand();
                break;

            case MSG_SEND_FORCEPWRDWN_CMD:
                shxForcePwrDwnCmdCallbackContext = (CallbackContext) msg.obj;
                sendForcePwrDownCmdCommand();
                break;

            case MSG_RECV_FORCEPWRDWN_ACK:
                sendCordovaResult(shxForcePwrDwnCmdCallbackContext, false,PluginResult.Status.OK,new Bundle());
                break;

            case MSG_RECV_FORCEPWRDWN_NAK:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxForcePwrDwnCmdCallbackContext, false,PluginResult.Status.ERROR,bundle);
                break;

            case MSG_RECV_CLEARNVRAM_NAK:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxClearNvRamCallbackContext, false,PluginResult.Status.ERROR,bundle);
                break;

            case MSG_SEND_FACTORYRESET_CMD:
                shxFactoryResetCallbackContext = (CallbackContext) msg.obj;
                sendFactoryResetCommand();
                break;

            case MSG_RECV_FACTORYRESET_NAK:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxFactoryResetCallbackContext, false,PluginResult.Status.ERROR,bundle);
                break;

            case MSG_SEND_TAXMTR_PRTOUT_CMD:
                shxTaxStartPrtOutModeCallbackContext = (CallbackContext) msg.obj;
                sendStartPrintoutModeCommand();
                break;

            case MSG_SEND_TAXMTR_PRTOUT_NAK:
                bundle = new Bundle();
                bundle.putInt("ERRNR", 1);
                sendCordovaResult(shxTaxStartPrtOutModeCallbackContext,false, PluginResult.Status.ERROR,bundle);
                break;

            case MSG_INIT_UPDATE_STATCB:
                updateStatCallbackContext = (CallbackContext) msg.obj;
                break;

            case MSG_TRIGGER_UPDATE:
                triggerShxUpdate((CallbackContext) msg.obj);
                break;

            case MSG_OPEN_CONNECTION:
                searchForDevice();
                break;

            // The bare code 777 marks the printer version answer as received and clears the
            // printer wait bit.
            case 777:
                setSpecDevVersRequReady(SWVER_PRINTER);
                break;

            case MSG_INIT_GPRSINFO_CB:
                CallbackContext callbackContext = (CallbackContext) msg.obj;
                if(gprsInfo != null)gprsInfo.initCallback(callbackContext);
                break;

            case MSG_NAVI_START_GUIDANCE:
                navigation.startNaviGuidance((CallbackContext) msg.obj, msg.getData().getDouble("NAV_LATITUDE"), msg.getData().getDouble("NAV_LONGITUDE"));
                break;

            case MSG_NAVI_RESPONSE_TMO:
                navigation.naviGuidenceResponseTmo();
                break;

            case MSG_SET_ROOFLIGHT_STATUS:
                rooflight.setRooflightStatus((CallbackContext) msg.obj, msg.getData().getInt("ROOFLIGHT_STAT"));
                break;

            case MSG_RLSTATUS_RESPONSE_TMO:
                rooflight.setRLStatusResponseTmo();
                break;

            case MSG_INIT_TAXMTR_CTRLCNT_CB:
                taxmtrCtrlCntCallbackContext = (CallbackContext) msg.obj;
                break;

            case MSG_TAX_INIT_SHIFT_CB:
                taxmtrShiftCallbackContext = (CallbackContext) msg.obj;
                break;

            case MSG_INIT_TAXMTR_HIST_DATA_CB:
                taxmtrHistDataCallbackContext = (CallbackContext) msg.obj;
                break;

            case MSG_INIT_TAXMTR_TRIP_CB:
                taxmtrTripCallbackContext = (CallbackContext) msg.obj;
                break;

            case MSG_INIT_TAXMTR_STATE_CB:
                taxmtrStateCallbackContext = (CallbackContext) msg.obj;
                returnActTaxState(taxmtrStateCallbackContext);
                break;

            case MSG_INIT_VOICESTATE_CB:
                setVoiceCallback((CallbackContext) msg.obj);
                break;

            case MSG_SET_VOICEVOLUME:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)cbc.error(0);
                else demandVoiceVolume(cbc, msg.getData().getInt("VOICE_VOLUME"));
                break;

            case MSG_STOP_VOICECALL:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)cbc.error(0);
                else demandStopVoiceCall(cbc);
                break;

            //################ pinpad #################
            case MSG_PP_START_TRANS:
                cbc = (CallbackContext) msg.obj;
                // Payments also need the modem to report CONNECTED; otherwise the answer is error
                // 5.
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else if(gprsInfo == null || gprsInfo.getModemStatus() != SHXGprsInfo.eGprsConStat.CONNECTED)sendPinpadErrorCb(cbc,5);
                else
                {
                    data = msg.getData();
                    int amount = data.getInt("PP_AMOUNT");
                    int currency = data.getInt("PP_CURRENCY");
                    pinpad.startTransaction(cbc, amount, currency);
                }
                break;

            case MSG_PP_MAKE_STATUS_CHECK:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else pinpad.statusCheck(cbc);
                break;

            case MSG_PP_MAKE_RCPT_COPY:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int receiptNumber = data.getInt("PP_RECEIPT");
                    pinpad.makeReceiptCopy(cbc, receiptNumber);
                }
                break;

            case MSG_PP_START_REVERSAL:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int transRef = data.getInt("PP_TRANSREF");
                    int amount = data.getInt("PP_AMOUNT");
                    int currency = data.getInt("PP_CURRENCY");
                    pinpad.startReversal(cbc,transRef,amount,currency);
                }
                break;

            case MSG_PP_MAKE_END_OF_DAY:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else pinpad.makeEndOfDay(cbc);
                break;

            case MSG_PP_READ_MAG_CARD:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(pinpad == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int timeOut = data.getInt("PP_TIMEOUT");
                    pinpad.readMagCard(cbc, timeOut);
                }
                break;
            //################# taxameter ##############
            case MSG_TAX_SET_ORDER_TRIP:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ORDERED");
                    taxameter.setOrderedTrip(cbc, value);
                }
                break;

            case MSG_TAX_START_PAUSE:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.startPause(cbc);
                break;

            case MSG_TAX_STOP_PAUSE:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.stopPause(cbc);
                break;

            case MSG_TAX_SET_ENTRYADDRESS:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    String town = data.getString("TAX_ADDR_TOWN");
                    String street = data.getString("TAX_ADDR_STREET");
                    taxameter.setEntryAddress(cbc, town, street);
                }
                break;

            case MSG_TAX_SET_EXITADDRESS:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    String town = data.getString("TAX_ADDR_TOWN");
                    String street = data.getString("TAX_ADDR_STREET");
                    taxameter.setExitAddress(cbc, town, street);
                }
                break;

            case MSG_TAX_START_SHIFT:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int driverId = data.getInt("TAX_DRIVERID");
                    String driverName = data.getString("TAX_NAME");
                    taxameter.startShift(cbc, driverId, driverName);
                }
                break;

            case MSG_TAX_STOP_SHIFT:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.stopShift(cbc);
                break;

            case MSG_TAX_SET_ALLINCLUSIVE:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_PRICE");
                    taxameter.setAllInclusivePrice(cbc, value);
                }
                break;

            case MSG_TAX_SET_REBATE:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_REBATE");
                    taxameter.setRebate(cbc, value);
                }
                break;

            case MSG_TAX_SET_ADDFEE:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ADDFEE");
                    taxameter.setAddFee(cbc, value);
                }
                break;

            case MSG_TAX_SET_TIP:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_TIP");
                    taxameter.setTip(cbc, value);
                }
                break;

            case MSG_TAX_SET_CURRFACT:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_CURRFACT");
                    taxameter.setCurrConvFact(cbc, value);
                }
                break;

            case MSG_TAX_SET_ETS:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ETS");
                    taxameter.setSwitchOnRateLevel(cbc, value);
                }
                break;

            case MSG_TAX_RESET_SETTINGS:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.resetSettings(cbc);
                break;

            case MSG_TAX_SET_ORDERMODUS:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    int value = data.getInt("TAX_ORDER_MODUS");
                    taxameter.setOrderModus(cbc, value);
                }
                break;

            case MSG_TAX_GET_CTRLCNT:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else taxameter.getCtrlCounter(cbc);
                break;

            case MSG_TAX_EXEC_PENDING_ACTIONS:
                if(taxameter != null)taxameter.initExecPendingActionsCb((CallbackContext) msg.obj);
                break;

            case MSG_TAX_SET_LICENSE:
                cbc = (CallbackContext) msg.obj;
                // The license server address comes from the configured license server key or a
                // built-in default. A false return from the taxameter answers error 5.
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else if(taxameter.setTaxameterLicense(cbc, getOptStringFromConfMap(configMap,"TAXAMETER.haleLicSrv","https://partner.hale.de/apis/device-portal/license-summaries/base64-encoded"))== false)cbc.error(5);
                break;

            case MSG_TAX_SHOW_LICENSE:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else if(taxameter.showTaxameterLicense(cbc, getOptStringFromConfMap(configMap,"TAXAMETER.haleLicSrv","https://partner.hale.de/apis/device-portal/license-summaries/base64-encoded")) == false)cbc.error(5);
                break;

            case MSG_TAX_SET_HALE_JSON_OBJ:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)sendPinpadErrorCb(cbc, 3);
                else if(taxameter == null)sendPinpadErrorCb(cbc,4);
                else
                {
                    data = msg.getData();
                    String jsonStr = data.getString("TAX_JSON_OBJ_OBJ");
                    taxameter.setHaleTms30JsonObj(cbc,jsonStr);
                }
                break;

            case MSG_INIT_RECVSHX_SENDSRV:
                cbc = (CallbackContext) msg.obj;
                data = msg.getData();
                int destInt = data.getInt("STATION_ID");
                initRecvShxSendServerCallback(cbc, destInt);
                break;

            case MSG_RECVSRV_SENDSHX:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)cbc.error(1);
                else
                {
                    data = msg.getData();
                    String tgm = data.getString("TELEGRAMM");
                    recvFromServerSendToShx(cbc, tgm);
                }
                break;

            case MSG_UPLOAD_CONFIG_FIlE:
                cbc = (CallbackContext) msg.obj;
                int deviceNr = msg.getData().getInt("DEVICE");
                if(configUpload != null && configUpload.confFileExists() == true)configUpload.copyConfFile(cbc, deviceNr);
                break;

            case MSG_SHX_SENDTOSERVER:
                sendMsgToServer(msg.getData().getString("PRT_TEXT"));
                break;

            case MSG_SIMULATE_HUB_MSG:
                simulateHubMsg(msg.getData().getString("PRT_TEXT"));
                break;

                //################# hardware test #################
            case MSG_START_CONFIG_TEST:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)cbc.error(1);
                else
                {
                    data = msg.getData();
                    int deviceTag = data.getInt("DEVICE");
                    int aktion = data.getInt("AKTION");
                    int wert = data.getInt("WERT");
                    // Device tags: 1 GPRS info, 2 taxameter, 3 GPS location, 4 emergency, 5 beep,
                    // 6 motion sensor, which also gets AKTION and WERT. Other tags are ignored.
                    switch(deviceTag)
                    {
                        case 1:
                            hardwareTest.startHardwareTest(cbc, gprsInfo);
                            break;

                        case 2:
                            hardwareTest.startHardwareTest(cbc, taxameter);
                            break;

                        case 3:
                            hardwareTest.startHardwareTest(cbc, gpsLocation);
                            break;

                        case 4:
                            // The emergency test starts from the last parsed emergency state.
                            if(emergencyHwTest == null)
                            {
                                emergencyHwTest = new EmergencyHwTest(newEmgcyState);
                            }
                            hardwareTest.startHardwareTest(cbc, emergencyHwTest);
                            break;

                        case 5:
                            hardwareTest.startHardwareTest(cbc, beepTest);
                            break;

                        case 6:
                            hardwareTest.startHardwareTest(cbc, motionSensortest, aktion, wert);
                            break;
                    }
                }
                break;

            case MSG_STOP_CONFIG_TEST:
                cbc = (CallbackContext) msg.obj;
                if(getState() != STATE_CONNECTED)cbc.error(1);
                else
                {
                    data = msg.getData();
                    int deviceTag = data.getInt("DEVICE");
                    switch(deviceTag)
                    {
                        case 1:
                            hardwareTest.stopHardwareTest(gprsInfo);
                            break;

                        case 2:
                            hardwareTest.stopHardwareTest(taxameter);
                            break;

                        case 3:
                            hardwareTest.stopHardwareTest(gpsLocation);
                            break;

                        case 4:
                            hardwareTest.stopHardwareTest(emergencyHwTest);
                            // Dropping the test object lets emergency changes reach the emergency
                            // callback again.
                            emergencyHwTest = null;
                            break;

                        case 5:
                            hardwareTest.stopHardwareTest(beepTest);
                            break;

                        case 6:
                            hardwareTest.stopHardwareTest(motionSensortest);
                    }
                }
                break;
                //############### transparent interface ############
            case MSG_PRT_INIT_COM:
                // Only for printers on the transparent port; the port is opened with the fixed
                // settings 9600, 0, 8, 1.
                if(printer != null && printer instanceof SerPrtCommonIf == false)
                {
                    int comNr = msg.getData().getInt("PRT_COM");
                    openTransparentInterface(2,9600,0,8,1);
                }
                break;
            //###############################################
            case MSG_PP_VER_REQ_TMO:
            // A pinpad version answer, or its timeout, clears the pinpad wait bit.
            case MSG_PP_VER_REQ_READY:
                setSpecDevVersRequReady(SWVER_PINPAD);
                break;
            //############### EMERGENCY interface ###########################
            case MSG_SET_EMGCY_STATE:
                SetEmergencyState((CallbackContext) msg.obj, msg.getData().getInt("EMGCY_STATE"));
                break;
            case MSG_INIT_EMERGENCCY_CB:
                emergencyCallbackContext = (CallbackContext) msg.obj;
                break;
            //############### file transfer interface ########################
            case MSG_FILETRANS_ANSW_TMO:
                restartShxFileTrans();
                break;

            case MSG_START_FILETRANS:
                cbc = (CallbackContext)msg.obj;
                data = msg.getData();
                String strFileName = data.getString("FILE_PATH");
                int    fileType    = data.getInt("FILE_TYPE");
                openShxTransFile(cbc, strFileName, fileType);
                break;
            //############## peripheral #################
            case MSG_GET_PERIPHERAL:
                getPeripheral((CallbackContext) msg.obj);
                break;
            //#######################################################################
            case MSG_PRT_TRANS_BUF_EMPTY:
                // arg1 is the sequence number taken from WriteTransReceived.
                int startBlockNr = msg.arg1;
                prtTxtTransferLayer.recvActTxtBlkAck(startBlockNr);
                break;

            case MSG_PRT_TRANS_WAIT_ACK_TMO:
                // The wait after an ACK ran out, so the current block is treated as delivered and
                // the next one is sent.
                prtTxtTransferLayer.sendNextTxtBlock();
                break;

            case MSG_PRT_TRANS_BUF_OVERFLOW:
                int blockNrNack = msg.arg1;
                prtTxtTransferLayer.recvActTxtBlkNak(blockNrNack);
                break;

            case MSG_PRT_TRANS_RETRY_TMO:
                prtTxtTransferLayer.repeatActTxtBlock();
                break;

            case MSG_CONF_FILE_WRITTEN:
                String strConfTxtPath = configUpload.getConfFileName();
                Log.d("BTPlugin", "ConfFileWritten: " + strConfTxtPath);
                parseConfFile(strConfTxtPath);
                double confVers = getConfFileVersion();
                // Normal mode keeps the existing printer and taxameter objects, rewrites the
                // config file for the hub and remembers its path. Config mode drops both objects
                // so they are rebuilt from the new file. In both modes the INI bit is cleared, and
                // a 10 s timer limits the wait for any other version answers.
                if (configMode == false)
                {
                    initDeviceFromConfFile(confVers);
                    IniFileWriter iniFileWriter = new IniFileWriter(applContext, strConfTxtPath, crypto);
                    // The path of the rewritten file is kept so that the end of the version wait
                    // (setSpecDevVersRequReady or timer 280) can transfer it to the hub.
                    localNewConfigFile = iniFileWriter.getResultFilePath();
                    setSpecDevVersRequReady(SWVER_INIFILE);
                    // The SIM count defaults to 1.
                    int anz = getOptIntFromConfMap(configMap, "SIMDATA.simDataCount", 1);
                    gprsInfo.setSimCardConfig(anz);
                    if(waitSwVers != 0)startTimer(MSG_PERIPH_VER_REQ_TMO,10000);
                }
                else
                {
                    printer = null;
                    taxameter = null;

                    initDeviceFromConfFile(confVers);
                    setSpecDevVersRequReady(SWVER_INIFILE);
                    if(waitSwVers != 0)startTimer(MSG_PERIPH_VER_REQ_TMO,10000);
                }
                break;

            case MSG_CONF_ANSW_TMO:
               configUpload.uploadMsgTimeout("TIMEOUT");
               break;

            case MSG_PERIPH_VER_REQ_TMO:
                // Ends the version wait; checkAllDevVersRequReady then sends a pending rewritten
                // configuration.
                setSpecDevVersRequReady(255);
                break;

            case MSG_CONF_FILE_UPLOADERR:
                // An upload error is sent as a debug message and ends every version wait, so
                // device data is still reported.
                bundle = msg.getData();
                String errMsg = bundle.getString("ERROR_MSG", "UNKNOWN");
                sendServerDebugMsg("INI-FILE UPLOAD FAILED: " + errMsg);

                setSpecDevVersRequReady(255);
                break;

            default:
                break;
        }


        super.handleMessageCallback(msg);

        if(printer != null)printer.handleMessageCallback(msg);
        if(taxameter != null)taxameter.handleMessageCallback(msg);
    }

  /**
   * The function that supplies the BT-SPP byte sending esp. for the ShxSendInterface.
   */
  @Override
  public void shxSendFunction( byte buf[] ) {
    // The bytes become one framed telegram with an automatic sequence number and 10 attempts.
    InsertMsgInQueue(buf, 0xFFFF);
  } // shxSendFunction()

  /**
   * Hands a print text block to the print transfer layer.
   */
  @Override
  public void prtSendData( byte buf[], IPrtTxtTransferCb callback  ) {
    // Blocks go over port 2. The callback learns of completion, of error 5 when a frame is never
    // ACKed, or of error 6 when the hub stays not ready.
    prtTxtTransferLayer.addPrtTextBlock(buf, callback);
  } // prtSendData()

  /**
   * Registers the card reader callback; the request is handled by the worker thread.
   */
  @Override
  public void initCardReaderCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initCardReader()");

    Message msg = new Message();
    msg.what = MSG_PRT_CR_INIT;
    msg.obj = callbackContext;
    // Posting to mWorkerHandler moves the work to the worker thread, where the handler cases read
    // and write this object's state. The public request methods below follow the same pattern.
    mWorkerHandler.sendMessage(msg);
  } // initCardReaderCallback()

  /**
   * Passes the print job with its parameters to the worker thread.
   */
  @Override
  public void printText( CallbackContext callbackContext, boolean PRT_LOGO, String PRT_TEXT, String PRT_QRC_WC, String PRT_QRC_CNT) {
    Log.d("BTPlugin", "smartHubX.printText()");

    Message msg = new Message();
    msg.what = MSG_PRT_NEW_JOB;
    msg.obj = callbackContext;

    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // These keys must match those read in the MSG_PRT_NEW_JOB case.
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

    Message msg = new Message();
    msg.what = MSG_PRT_INIT_COM;

    Bundle b = new Bundle();
    // The value is stored under PRT_COM; the handler opens the port with fixed settings.
    b.putInt("PRT_COM", baudRate);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  } // openPrinterCardReaderInterface()

  @Override
  public void printerStatusRequest(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.printerStatusRequest()");

    Message msg = new Message();
    msg.what = MSG_PRT_STAT_REQU;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  } // printerStatusRequest()

  @Override
  public void getConnectionState(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.getConnectionState()");

    Message msg = new Message();
    // The answer carries the current status even when it has not changed, unlike the state-change
    // reports.
    msg.what = MSG_GET_CON_STATE;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  } // getConnectionState()


  @Override
  public void startMagCardReadFunc(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.startMagCardReadFunc()");
    Message msg = new Message();
    // The handler answers error 3 when disconnected and 4 without a printer.
    msg.what = MSG_PRT_START_CARDREADING;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // startMagCardReadFunc()

  @Override
  public void stopMagCardReadFunc(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.stopMagCardReadFunc()");
    Message msg = new Message();
    msg.what = MSG_PRT_STOP_CARDREADING;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // stopMagCardReadFunc()

  @Override
  public void setLogo(CallbackContext callbackContext,String base64Logo,int LogoNumber) {
    Log.d("BTPlugin", "smartHubX.setLogo()");
    Message msg = new Message();
    msg.what = MSG_PRT_SET_LOGO;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    b.putString("BASE64_LOGO", base64Logo);
    // Key names match those read in the MSG_PRT_SET_LOGO case.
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
    msg.what = MSG_PRT_CHECK_ACCU;
    // The handler answers 3 or 4 as a plain number through sendCordovaErrorInt, not as an ERRNR
    // object.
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
    mWorkerHandler.sendEmptyMessage(MSG_OPEN_CONNECTION);
  } // openConnection()

  /**
   * the emergency callback
   * @param callbackContext
   */
  public void initEmergencyCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initEmergencyCallback()");
    Message msg = new Message();
    msg.what = MSG_INIT_EMERGENCCY_CB;
    // The stored callback receives every later emergency change while no emergency test runs.
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initEmergencyCallback()

  public void initVoiceStateCb(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initVoiceStateCb()");
    Message msg = new Message();
    msg.what = MSG_INIT_VOICESTATE_CB;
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
    msg.what = MSG_SET_VOICEVOLUME;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // Without a connection the handler answers error 0; otherwise it succeeds once PARAM[10:n] is
    // queued.
    b.putInt("VOICE_VOLUME", voiceVolume);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // setVoiceVolume()

  public void stopVoiceCall(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.stopVoiceCall()");
    Message msg = new Message();
    msg.what = MSG_STOP_VOICECALL;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // stopVoiceCall()


  public void initGprsInfoCallback(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initGprsInfoCallback()");
    Message msg = new Message();
    msg.what = MSG_INIT_GPRSINFO_CB;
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
    msg.what = MSG_INIT_TAXMTR_STATE_CB;
    // Registering also sends the last known taxameter state at once, if there is one.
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
    msg.what = MSG_TAX_EXEC_PENDING_ACTIONS;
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
    msg.what = MSG_INIT_TAXMTR_TRIP_CB;
    // The stored callback receives each DRIVEDATA telegram as a bundle.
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
    msg.what = MSG_INIT_TAXMTR_HIST_DATA_CB;
    // The stored callback receives STATE telegrams that were logged before the current
    // connection's RTC time.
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
    msg.what = MSG_TAX_INIT_SHIFT_CB;
    // The stored callback receives SHIFTDATA telegrams as KEY:VALUE bundles.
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
    msg.what = MSG_INIT_TAXMTR_CTRLCNT_CB;
    // The stored callback receives CTRLCNT telegrams that carry object ID 0.
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initTaxmtrCtrlCntDataCallback()


  public void setSHXEmergencyState(CallbackContext callbackContext,int emergencyState) {
    Log.d("BTPlugin", "smartHubX.setSHXEmergencyState()");
    Message msg = new Message();
    msg.what = MSG_SET_EMGCY_STATE;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // 1 switches the emergency output on; any other value switches it off.
    b.putInt("EMGCY_STATE", emergencyState);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // setSHXEmergencyState()

  public void sendHubSleepCmd(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.sendHubSleepCmd()");
    Message msg = new Message();
    msg.what = MSG_SEND_SLEEP_CMD;
    // Success arrives when the hub ACKs SLEEP; ERRNR 1 comes after 5 s without an ACK, or at once
    // while disconnected.
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // sendHubSleepCmd()

  public void sendForcePwrDownCmd(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.sendHubForcePwrDownCmd()");
    Message msg = new Message();
    msg.what = MSG_SEND_FORCEPWRDWN_CMD;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // sendForcePwrDownCmd()


  public void clearNvRam(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.clearNvRam()");
    Message msg = new Message();
    msg.what = MSG_SEND_CLEARNVRAM_CMD;
    // Answered through the NVRAM device result, or with ERRNR 1 after 5 s or while disconnected.
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // clearNvRam()


  public void factoryReset(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.factoryReset()");
    Message msg = new Message();
    msg.what = MSG_SEND_FACTORYRESET_CMD;
    // Success also reboots the hub; a failure passes the hub's ERROR text to the callback.
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // factoryReset()

  public void simulateHubMsg(CallbackContext callbackContext, String Telegramm){
    Log.d("BTPlugin", "smartHubX.shxSimulateHubMsg()");
    Message msg = new Message();
    msg.what = MSG_SIMULATE_HUB_MSG;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // The text is parsed as a hub telegram only while connected; the callback is not answered.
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
    Log.d("BTPlugin", "smartHubX.startNaviGuicance()");

    Message msg = new Message();
    msg.what = MSG_NAVI_START_GUIDANCE;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // Key names match those read in the MSG_NAVI_START_GUIDANCE case.
    b.putDouble("NAV_LATITUDE", Latitude);
    b.putDouble("NAV_LONGITUDE", Longitude);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // startNaviGuidcance()

  public void setRooflightSatus(CallbackContext callbackContext, int rooflight){
    Log.d("BTPlugin", "smartHubX.setRooflightSatus()");

    Message msg = new Message();
    msg.what = MSG_SET_ROOFLIGHT_STATUS;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // 0 means off and any other value on. It works only with the taxameter class built for IDs
    // 49/50 (1.01) or 140.
    b.putInt("ROOFLIGHT_STAT",rooflight);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // setRooflightSatus

  public void getHubPeripheral(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.getHubPeripheral()");
    Message msg = new Message();
    msg.what = MSG_GET_PERIPHERAL;
    // The answer is always the fixed peripheral set.
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // getHubPeripheral()

  public void triggerUpdate(CallbackContext callbackContext){
    Log.d("BTPlugin", "smartHubX.triggerUpdate()");
    Message msg = new Message();
    msg.what = MSG_TRIGGER_UPDATE;
    // The callback gets OK when the hub confirms REBOOT; the connection is then suspended.
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // triggerUpdate()

  public void initUpdateStatusCb(CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initUpdateStatusCb()");

    Message msg = new Message();
    msg.what = MSG_INIT_UPDATE_STATCB;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  } // initUpdateStatusCb()


  public void sendMsgToServer(CallbackContext callbackContext, String Sendetext){
    Log.d("BTPlugin", "smartHubX.sendMsgToServer()");

    Message msg = new Message();
    msg.what = MSG_SHX_SENDTOSERVER;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // Sent as SEND:<text>; the callback is not answered.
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
    msg.what = MSG_START_FILETRANS;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putString("FILE_PATH", filename);
    // Progress arrives as TYPE 1 with PROGESSVAL and the end as TYPE 0; FILE_TYPE 0 marks a config
    // file for the REBOOT handling.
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
    msg.what = MSG_PP_START_TRANS;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // Answered with error 3, 4 or 5 when the hub is disconnected, has no pinpad, or its modem is
    // not connected.
    b.putInt("PP_AMOUNT", amount);
    b.putInt("PP_CURRENCY", typ);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  } // ppStartTransaction()


  public void ppStartReversal( CallbackContext callbackContext, int TransId, int amount, int Currency) {
    Log.d("BTPlugin", "smartHubX.ppStartReversal()");

    Message msg = new Message();
    msg.what = MSG_PP_START_REVERSAL;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // Same checks as a transaction except the modem status.
    b.putInt("PP_TRANSREF", TransId);
    b.putInt("PP_AMOUNT", amount);
    b.putInt("PP_CURRENCY", Currency);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  } // ppStartReversal()

  public void ppMakeReceiptCopy( CallbackContext callbackContext, int ReceiptNumber) {
    Log.d("BTPlugin", "smartHubX.ppMakeReceiptCopy()");

    Message msg = new Message();
    msg.what = MSG_PP_MAKE_RCPT_COPY;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("PP_RECEIPT",ReceiptNumber );
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void ppMakeEndOfDay( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.ppMakeEndOfDay()");

    Message msg = new Message();
    msg.what = MSG_PP_MAKE_END_OF_DAY;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void ppReadMagCard( CallbackContext callbackContext,int timeOut ) {
    Log.d("BTPlugin", "smartHubX.ppReadMagCard()");

    Message msg = new Message();
    msg.what = MSG_PP_READ_MAG_CARD;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("PP_TIMEOUT", timeOut);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void ppStatusCheck( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.ppStatusCheck()");

    Message msg = new Message();
    msg.what = MSG_PP_MAKE_STATUS_CHECK;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrSetOrderTrip( CallbackContext callbackContext,int OrderStatus) {
    Log.d("BTPlugin", "smartHubX.taxmtrSetOrderTrip()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_ORDER_TRIP;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // The taxameter requests below share the handler checks: error 3 when disconnected, error 4
    // without a taxameter.
    b.putInt("TAX_ORDERED",OrderStatus);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrSetEts( CallbackContext callbackContext,int EtsStatus) {
    Log.d("BTPlugin", "smartHubX.taxmtrSetEts()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_ETS;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_ETS",EtsStatus);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrGetCtrlCnt( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmtrGetCtrlCnt()");

    Message msg = new Message();
    msg.what = MSG_TAX_GET_CTRLCNT;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmtrStartPrtOutMode( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmtrStartPrtOutMode()");

    Message msg = new Message();
    msg.what = MSG_SEND_TAXMTR_PRTOUT_CMD;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetAllInclPrice( CallbackContext callbackContext,int AllIncl) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetAllInclPrice()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_ALLINCLUSIVE;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_PRICE",AllIncl);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetLicense( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetLicense()");
    Message msg = new Message();
    msg.what = MSG_TAX_SET_LICENSE;
    msg.obj = callbackContext;
    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrShowLicense( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrShowLicense()");

    Message msg = new Message();
    msg.what = MSG_TAX_SHOW_LICENSE;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStartShift( CallbackContext callbackContext,int DriverId,String DriverName) {
    Log.d("BTPlugin", "smartHubX.taxmetrStartShift()");

    Message msg = new Message();
    msg.what = MSG_TAX_START_SHIFT;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_DRIVERID", DriverId);
    b.putString("TAX_NAME", DriverName);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStopShift( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrStopShift()");

    Message msg = new Message();
    msg.what = MSG_TAX_STOP_SHIFT;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetRebate( CallbackContext callbackContext, int Rebate) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetRebate()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_REBATE;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_REBATE",Rebate);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetAddFee( CallbackContext callbackContext, int AddFee) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetAddFee()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_ADDFEE;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_ADDFEE",AddFee);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetTip( CallbackContext callbackContext, int Tip) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetTip()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_TIP;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_TIP",Tip);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetCurrConvFact( CallbackContext callbackContext, int CurrConvFact) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetCurrConvFact()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_CURRFACT;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_CURRFACT",CurrConvFact);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetEntryAddress( CallbackContext callbackContext, String Town, String Street) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetEntryAddress()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_ENTRYADDRESS;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putString("TAX_ADDR_TOWN", Town);
    b.putString("TAX_ADDR_STREET", Street);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetExitAddress( CallbackContext callbackContext, String Town, String Street) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetEntryAddress()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_EXITADDRESS;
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
    msg.what = MSG_TAX_SET_ORDERMODUS;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putInt("TAX_ORDER_MODUS",OrderModus);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrSetHaleTms30JsonObject( CallbackContext callbackContext, String JsonObject) {
    Log.d("BTPlugin", "smartHubX.taxmetrSetHaleTms30JsonObject()");

    Message msg = new Message();
    msg.what = MSG_TAX_SET_HALE_JSON_OBJ;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    b.putString("TAX_JSON_OBJ_OBJ", JsonObject);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrResetSettings( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrResetSettings()");

    Message msg = new Message();
    msg.what = MSG_TAX_RESET_SETTINGS;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStartPause( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrStartPause()");

    Message msg = new Message();
    msg.what = MSG_TAX_START_PAUSE;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void taxmetrStopPause( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.taxmetrStopPause()");

    Message msg = new Message();
    msg.what = MSG_TAX_STOP_PAUSE;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void initRecvShxSendSrvCb( CallbackContext callbackContext, int stationId) {
    Log.d("BTPlugin", "smartHubX.initRecvShxSendSrvCb()");

    Message msg = new Message();
    msg.what = MSG_INIT_RECVSHX_SENDSRV;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // stationid is static, so the ID applies to every instance.
    b.putInt("STATION_ID", stationId);
    msg.setData(b);
    mWorkerHandler.sendMessage(msg);
  }

  public void shxRecvSrvSendShx( CallbackContext callbackContext, String Telegramm) {
    Log.d("BTPlugin", "smartHubX.shxRecvSrvSendShx()");

    Message msg = new Message();
    msg.what = MSG_RECVSRV_SENDSHX;
    msg.obj = callbackContext;
    /** Ein Bundle kann zum Transportieren von Parametern verwendet werden. */
    Bundle b = new Bundle();
    // Queued only while connected; otherwise the answer is error 1.
    b.putString("TELEGRAMM", Telegramm);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void initServerDebugMessage( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.initServerDebugMessage()");

    Message msg = new Message();
    msg.what = MSG_INIT_SRV_DEBUG_MSG;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void getHubConfigFile( CallbackContext callbackContext) {
    Log.d("BTPlugin", "smartHubX.getHubConfigFile()");

    Message msg = new Message();
    // Error 1 while disconnected; otherwise the file with a version header.
    msg.what = MSG_GET_HUB_CONFIG_FILE;
    msg.obj = callbackContext;

    mWorkerHandler.sendMessage(msg);
  }

  public void startKonfigTest( CallbackContext callbackContext, int DeviceType, int Action, int Value) {
    Log.d("BTPlugin", "smartHubX.startKonfigTest()");

    Message msg = new Message();
    msg.what = MSG_START_CONFIG_TEST;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // DEVICE selects the test (1 GPRS, 2 taxameter, 3 GPS, 4 emergency, 5 beep, 6 motion sensor);
    // AKTION and WERT are used only by test 6.
    b.putInt("DEVICE", DeviceType);
    b.putInt("AKTION", Action);
    b.putInt("WERT", Value);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }

  public void stopKonfigTest( CallbackContext callbackContext, int DeviceType) {
    Log.d("BTPlugin", "smartHubX.stopKonfigTest()");

    Message msg = new Message();
    msg.what = MSG_STOP_CONFIG_TEST;
    msg.obj = callbackContext;
    Bundle b = new Bundle();
    // Stopping test 4 also switches the emergency output off if it was left on.
    b.putInt("DEVICE", DeviceType);
    msg.setData(b);

    mWorkerHandler.sendMessage(msg);
  }


}
