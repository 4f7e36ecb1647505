package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.apache.cordova.CallbackContext;

import static at.nortatix.bluetoothDevice.smartHubX.sHXConst.*;

public class smartHubX extends SppDevice implements IPrinterCardReaderFunc, ISHXSendFunc, IPrtSendFunc {

    public enum ePrinterBtMode {
        DISABLE,
        ENABLE,
        DONT_CHANGE
    }

    private Taxameter taxameter = null;
    private Map<String, String> configMap = null;

    private enum eEmgcyState {
        EMGCY_OFF,
        EMGCY_ON,
        ENGCY_INVA
    }

    protected enum eHubType {
        SmartHubX,
        HubMSc,
        SmartHubX2
    }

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

    private class QueueMsg {
        byte[] msg;
        int retryCnt;
        IMsgAckFunc msgAckFunc;
        IMsgAckFunc msgNakFunc;

        public QueueMsg(byte[] msg, int retryCnt, IMsgAckFunc msgAckFunc, IMsgAckFunc msgNakFunc) {
            this.msg = msg;
            this.retryCnt = retryCnt;
            this.msgAckFunc = msgAckFunc;
            this.msgNakFunc = msgNakFunc;
        }

        public QueueMsg(byte[] msg) {
            // Messages queued with this constructor get 10 retries and no ACK or NAK handler.
            this(msg, 10, null, null);
        }
    }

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

    public void uploadKonfigFile(final CallbackContext callbackContext, final int seqNr) {
        Log.d("BTPlugin", "smartHubX.uploadKonfigFile()");
        Message msg = new Message();
        msg.what = MSG_UPLOAD_CONFIG_FIlE;
        msg.obj = callbackContext;
        Bundle bundle = new Bundle();
        // The sequence number travels in the bundle under the key "DEVICE". The callback goes in
        // msg.obj, and both are handled on the worker thread.
        bundle.putInt("DEVICE", seqNr);
        msg.setData(bundle);
        mWorkerHandler.sendMessage(msg);
    }

    private class Rooflight {
        private CallbackContext setRLStatusCallbackCtx = null;
        private int objId = 0;

        public Rooflight() {}

        private int getObjId() { // 0..15
            // The counter wraps through 0..15 in the message id. objId itself keeps growing, and
            // the result would turn negative only after int overflow.
            return (objId++) % 16;
        }
        // mode 0 switches the rooflight off, any other value switches it on
        public void setRooflightStatus(final CallbackContext callbackContext, final int mode) {
            // Requests are only sent in connection state 3. In any other state the caller gets
            // error(0) at once and nothing is queued.
            if(getState() == 3){
                // Only a Cia447Taxameter can switch the rooflight, because the command names
                // TARGET:CIA447.
                if (taxameter != null && taxameter instanceof Cia447Taxameter) {
                    // Only one callback is pending at a time. A new request replaces an older one,
                    // and the older one never gets an answer.
                    setRLStatusCallbackCtx = callbackContext;

                    //  send  SWITCH[oo],[ROOFLIGHT],[TARGET:CIA447],[MODE:OFF|ON]
                    //  recv  SWITCH[oo],[ROOFLIGHT],[OK]|[ERR:rc]
                    String s = "SWITCH[" + getObjId() + "],[ROOFLIGHT],[TARGET:CIA447],[MODE:" +
                            ((mode == 0) ? "OFF" : "ON") + "]";
                    InsertMsgInQueue(s.getBytes(), 0xffff);
                    // Restarting the timer gives each request its own 10 s window for the reply.
                    stopTimer(MSG_RLSTATUS_RESPONSE_TMO);
                    startTimer(MSG_RLSTATUS_RESPONSE_TMO, 10000);
                }
                else
                    callbackContext.error(0);
            }
            else
                callbackContext.error(0);
        }

        public void parseRooflightResultMsg(byte objId, String message) {
            String s[] = message.split(",");
            // A reply is only taken as a rooflight result when its second field is [ROOFLIGHT].
            // Other replies leave the timer and the callback alone.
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
                // The callback is cleared so that a late timeout cannot answer it a second time.
                setRLStatusCallbackCtx = null;
            }
        }

        /**
         * The callback is not cleared here, so a reply that arrives after the timeout can still
         * call error or success on the same context.
         */
        public void setRLStatusResponseTmo() {
            if (setRLStatusCallbackCtx != null) {
                setRLStatusCallbackCtx.error(0);
            }
        }
    }

    private class Navigation {
        private CallbackContext startGuidanceCallbackContext = null;
        private int navObjId = 0;

        public Navigation() {}

        private int getnavObjId() { // 0..15
            return (navObjId++) % 16;
        }

        public void startNaviGuidance(final CallbackContext callbackContext, final double lat, final double lon) {
            if(getState() == 3){
                // Unlike the rooflight, guidance does not check the taxameter type before sending
                // to CIA447.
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

        public void parseNaviGuidanceResultMsg(byte objId, String message) {
            String s[] = message.split(",");
            // [NOTSET], [ERR:..] and any unknown status all end in error(0). Only [OK] counts as
            // success.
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

        /**
         * As with the rooflight, the context stays set after a timeout.
         */
        public void naviGuidenceResponseTmo() {
            if (startGuidanceCallbackContext != null) {
                startGuidanceCallbackContext.error(0);
            }
        }
    }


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

            while (actBlkLen > 0) {
                if (actBlkLen >= blockLen) {
                    actBlkLen = blockLen;
                }
                // Each block is a copy of blockLen bytes starting at blkNr*blockLen, so 1500 bytes
                // give blocks of 730, 730 and 40. An empty array adds no block at all.
                prtTxtBlkArr.add(Arrays.copyOfRange(prtTxt, blkNr*blockLen, blkNr*blockLen+actBlkLen));
                blkNr++;
                // The remaining length is measured from the original text, not from the last
                // block, so the loop ends once blkNr*blockLen reaches prtTxt.length.
                actBlkLen = prtTxt.length-(blkNr*blockLen);
            }
        }

        private IMsgAckFunc msgAckFunc = new IMsgAckFunc() {
            @Override
            public void msgAckFunc(int seq) {
                // The wait timeout scales with the value passed in, with a floor of 1000 ms (see
                // getPrtTxtTransLayerTmo).
                mWorkerHandler.sendEmptyMessageDelayed(MSG_PRT_TRANS_WAIT_ACK_TMO, getPrtTxtTransLayerTmo(seq));
            }
        };

        private IMsgAckFunc msgNakFunc = new IMsgAckFunc() {
            @Override
            public void msgAckFunc(int seq) {
                stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
                // Dropping the block list ends the transfer, so later ACKs or retries find nothing
                // to send.
                prtTxtBlkArr = null;
                if (prtTxtTransferCb != null) {
                    // Error code 5 reports a NAK on the write itself. Code 6 in recvActTxtBlkNak
                    // reports retries used up at the transfer layer.
                    prtTxtTransferCb.prtTxtTransferErrorCb(5);
                    prtTxtTransferCb = null;
                }
            }
        };

        public void addPrtTextBlock(byte[] prtTxt, IPrtTxtTransferCb prtTxtTransferCb) {

            comPrt = 2;
            Log.d("BTPlugin", "addPrtTextBlock:");
            // A null callback keeps the one already registered, so appended text reports through
            // the callback of the transfer in progress.
            if (prtTxtTransferCb != null)
                this.prtTxtTransferCb = prtTxtTransferCb;
            // A new transfer starts only when no blocks are pending. Otherwise the text is
            // appended behind the blocks in flight and goes out after them, in order.
            if (prtTxtBlkArr == null || prtTxtBlkArr.size() == 0) {
                // Stops a pending ACK timeout from the previous transfer before the new block list
                // replaces it.
                stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
                prtTxtBlkArr = new ArrayList<>();
                addTextBlocks(prtTxt);
                retries = MAX_RETRIES;
                // If the text was empty, the list stays empty and sendActTxtBlk sends nothing, so
                // no completion or error callback follows.
                sendActTxtBlk();
            }
            else {
                addTextBlocks(prtTxt);
            }
        }

        private void sendActTxtBlk() {
            // Only the head of the list is ever on the wire. It is removed in sendNextTxtBlock
            // only after its ACK, so a repeat resends the same bytes.
            if (prtTxtBlkArr != null && prtTxtBlkArr.size()>0) {
                Log.d("BTPlugin", "sendActTxtBlk: " + (new String(prtTxtBlkArr.get(0))));
                // The returned sequence is kept so that recvActTxtBlkAck can ignore ACKs that
                // belong to other messages.
                ackSeq = writeTransComPort(comPrt, prtTxtBlkArr.get(0), msgAckFunc, msgNakFunc);
            }
        }

        public void recvActTxtBlkAck(int seq) {
            if (seq == ackSeq) {
                Log.d("BTPlugin", "recvActTxtBlkAck()");
                sendNextTxtBlock();
            }
        }

        public void recvActTxtBlkNak(int seq) {
            Log.d("BTPlugin", "recvActTxtBlkNak()");
            stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
            stopTimer(
                      MSG_PRT_TRANS_RETRY_TMO);
            // Each NAK uses up one retry and schedules a resend after 500 ms. With MAX_RETRIES at
            // 5, a block is tried at most six times before the transfer is dropped.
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

        public void repeatActTxtBlock() {
            Log.d("BTPlugin", "repeatActTxtBlock()");
            sendActTxtBlk();
        }

        public void sendNextTxtBlock() {
            Log.d("BTPlugin", "sendNextTxtBlock()" + ((prtTxtBlkArr == null) ? " null" : " size "+prtTxtBlkArr.size() ));
            // Both timers are stopped first, so a late timeout cannot resend a block that was
            // already acknowledged.
            stopTimer(MSG_PRT_TRANS_WAIT_ACK_TMO);
            stopTimer(MSG_PRT_TRANS_RETRY_TMO);
            if (prtTxtBlkArr != null) {
                // The last block is never removed. The whole list is cleared instead, which marks
                // the transfer as complete and lets the next addPrtTextBlock start fresh.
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

    private interface IMsgAckFunc {
        void msgAckFunc(int seq);
    }

    protected int getFactoryResetTimeout() {
        return 5000;
    }


    protected int getFileTransAnswTmo() {
        return 10000;
    }

    protected int getPrtTxtTransLayerTmo(int prtTxtLen) {
        // Values below 1000 are raised to 1000, so 200 gives 1000 and 2500 stays 2500.
        prtTxtLen = (prtTxtLen >= 1000) ? prtTxtLen : 1000;
        return prtTxtLen;
    }

    protected int getTransIfaceOpenTmo() {
        return 3000;
    }

    private class ConfMapKeyNotFoundException extends RuntimeException {
        ConfMapKeyNotFoundException(String key) {
            super(key);
        }
    }

    private class ConfMapInvaException extends RuntimeException {
        ConfMapInvaException(String key) {
            super(key);
        }
    }

    @Override
    public void receiveData(byte[] packet) {
    }

    private class MotionSensortest implements IHwKonfigTestDevice {
        IHwKonfigTestInfo iHwTestInfo;

        @Override
        public void startHwTest(IHwKonfigTestInfo iHwKonfigTestInfo, int subDevNr, int param) {
            iHwTestInfo = iHwKonfigTestInfo;
            // subDevNr and param go out as the minutes and active fields of the motion sensor
            // command.
            SendSetMotionSensorCmd(subDevNr, param);

            // Both flags are read from configMap with a default of false. They are only shown in
            // the test, not sent.
            boolean enabled = getOptBooleanFromConfMap(configMap,"MOTION.enabled", false);
            boolean wakeup = getOptBooleanFromConfMap(configMap,"MOTION.wakeup", false);

            showHwTestMsg("enabled: " + enabled);
            showHwTestMsg("wakeup: " + wakeup);
        }


        @Override
        public void stopHwTest(IHwKonfigTestInfo iHwKonfigTestInfo) {
            // Sending 0, 0 undoes the settings made by startHwTest.
            SendSetMotionSensorCmd(0, 0);
            iHwTestInfo = null;
        }

        private void SendSetMotionSensorCmd(int minutes, int active) {
            // getObjId resolves to a method of the outer class here and is formatted as three hex
            // digits.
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
         * Trigger messages are shown only while a test is running, since stopHwTest clears
         * iHwTestInfo.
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


    private class BeepTest implements IHwKonfigTestDevice {
        IHwKonfigTestInfo iHwTestInfo;

        @Override
        public void startHwTest(IHwKonfigTestInfo iHwKonfigTestInfo, int subDevNr, int param) {
            iHwTestInfo = iHwKonfigTestInfo;
            sendDoBeepCommand();
            showHwTestMsg("");
        }

        @Override
        public void stopHwTest(IHwKonfigTestInfo iHwKonfigTestInfo) {
        }

        public void showHwTestMsg(String message) {
            if (iHwTestInfo != null)
                iHwTestInfo.showMessage(message, false);
        }
    }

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
                // Any state other than EMGCY_ON, including ENGCY_INVA, is shown as inactive.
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
            // Stopping the test clears an emergency that is still active, so the hub is not left
            // in emergency mode. The test info is not cleared, so later state changes are still
            // shown.
            if (state == eEmgcyState.EMGCY_ON) {
                SetEmergencyState(null,0);
            }
        }
    }


}
