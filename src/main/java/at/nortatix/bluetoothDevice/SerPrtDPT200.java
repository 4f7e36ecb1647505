package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class SerPrtDPT200 extends SerialPrinter {

    protected static final byte E_STAT_COV_OPEN = 0x04;  //"The cover of the printer is opened"
    protected static final byte E_STAT_PAP_EMPTY = 0x20; //"Paper roll is empty"
    protected static final byte E_STAT_PRT_BUSY = 0x01;
    protected static final byte E_STAT_PRT_OHEAT = 0x40; //"Printhead is overheating"

    protected CallbackContext mStatRequAnswerCallback = null;
    byte[] recvMsg = {};

    protected enum ePrtMsgType {
        E_MSG_STANDARD,
        E_GET_SERIALNBR,
        E_GET_FIRMWAREVER,
        E_GET_ACCUCHARGE,
        E_CHK_PRTVALIDSTAT
    }
    protected class prtQMsg {
        protected byte[] prtMsg;
        protected ePrtMsgType type;
        protected int tmo;
        protected int hdlrMsg;

        prtQMsg(byte[] prtMsg, ePrtMsgType type, int tmo, int hdlrMsg) {
            this.prtMsg = prtMsg;
            this.type = type;
            this.tmo = tmo;
            this.hdlrMsg = hdlrMsg;
        }
    }

    private smartHubX.ePrinterBtMode enableBt = smartHubX.ePrinterBtMode.DONT_CHANGE;

    protected SerPrtDPT200.prtQMsg actPrtMsg = null;

    Queue<SerPrtDPT200.prtQMsg> messageQueue = null;

    protected final String strCharset;

    public SerPrtDPT200(Handler workerHandlerRef, IPrtSendFunc prtSendFunc) {
        super(workerHandlerRef, prtSendFunc, "", 32, true);
        messageQueue = new LinkedList<SerPrtDPT200.prtQMsg>();
        strCharset = getSupportedCharset();
    }

    public SerPrtDPT200(Handler workerHandlerRef, IPrtSendFunc prtSendFunc, String prtMac) {
        super(workerHandlerRef, prtSendFunc, prtMac, 32, true);
        messageQueue = new LinkedList<SerPrtDPT200.prtQMsg>();
        strCharset = getSupportedCharset();
    }

    public SerPrtDPT200(Handler workerHandlerRef, IPrtSendFunc prtSendFunc, smartHubX.ePrinterBtMode prtBtParmMode) {
        this(workerHandlerRef, prtSendFunc);
        enableBt = prtBtParmMode;
    }

    private String getSupportedCharset() {
        String s = "windows-1252";
        if(!Charset.isSupported(s)) {
            //should be supported on ALL java implementations
            s = "ISO-8859-1";
        }
        return s;
    }

    private void sendWaitForAnswer(prtQMsg qMsg) {
        prtSendData(qMsg.prtMsg);
        startTimer(qMsg.hdlrMsg, qMsg.tmo);
    }

    private boolean isSerialNumberBugDevice() {
        boolean rc;

        String version = prtGetFirmwareVer();

        rc = version.equals("") || version.contains("") || version.contains("");
        Log.d("BTPlugin","isSerialNumberBugDevice() = " + rc);

        return rc;
    }

    private void testQueue() {
        if (actPrtMsg == null) {
            actPrtMsg = messageQueue.poll();
            if (actPrtMsg != null) {
                if ((actPrtMsg.type == ePrtMsgType.E_GET_SERIALNBR) && (isSerialNumberBugDevice()==true)) {
                    Log.i("BTPlugin", "delete Serial Number Request from Queue!");
                    actPrtMsg = messageQueue.poll();
                    if (actPrtMsg == null) {
                        return;
                    }
                }
                Log.d("BTPlugin", "testQueue(): sendWaitForAnswer:" + actPrtMsg.type.toString());
                sendWaitForAnswer(actPrtMsg);
            }
        }
    }

    private void stopActPrtMsgTimeout() {
        if (actPrtMsg != null) {
            Log.d("BTPlugin", "stopActPrtMsgTimeout():" + actPrtMsg.type.toString());
            stopTimer(actPrtMsg.hdlrMsg);
        }
    }
    protected void prtMsgTimeout() {
        if (actPrtMsg != null) Log.d("BTPlugin", "prtMsgTimeout():" + actPrtMsg.type.toString());
        actPrtMsg = null;
        recvMsg = new byte[0];
        testQueue();
    }

    protected void prtMsgReceivedAnwer() {
        stopActPrtMsgTimeout();
        actPrtMsg = null;
        testQueue();
    }

    protected void insertMsgInQueue(byte[] prtMsg, ePrtMsgType msgType, int tmo, int hdlrMsg) {
        Log.d("BTPlugin","insertMsgInQueue(): " + msgType.toString());
        messageQueue.add(new prtQMsg(prtMsg, msgType, tmo, hdlrMsg));
        testQueue();
    }

    protected void checkPrtStatus(byte[] struBytes, int len) {
        int errRc;
        PluginResult.Status res;

        if ((len != 7) || (struBytes[0] != 2) || (struBytes[len - 1] != 10)) return;

        errRc = 0;
        res = PluginResult.Status.OK;
        if ((struBytes[3] & E_STAT_COV_OPEN) == E_STAT_COV_OPEN) errRc = 1;
        else if ((struBytes[3] & E_STAT_PAP_EMPTY) == E_STAT_PAP_EMPTY) errRc = 2;
        else if ((struBytes[3] & E_STAT_PRT_OHEAT) == E_STAT_PRT_OHEAT) errRc = 3;

        // ok we have a status Request Answer ---> so stop status message timeout
        stopTimer(MSG_STAT_REQ_TMO);

        if (errRc != 0) res = PluginResult.Status.ERROR;

        Bundle b = new Bundle();

        b.putLong("ERRNR", errRc);
        sendCordovaResult(mStatRequAnswerCallback, false, res, b);
    }

    protected void checkNullTermPrtMsg(byte[] respMsg, ePrtMsgType msgType) {
        String strRespMsg= new String(respMsg);

        switch(msgType) {
            case E_GET_FIRMWAREVER:
                if (strRespMsg.length() > 2) {
                    if (strRespMsg.contains("_")) {
                        setFirmwareVer(strRespMsg.substring(strRespMsg.indexOf("_")+1,strRespMsg.length()-1)); // remove trailing terminator
                    } else {
                        // i don't know the right format, so take all after th first byte
                        setFirmwareVer(strRespMsg.substring(1,strRespMsg.length()-1)); // remove trailing terminator
                    }
                }
                break;
            case E_GET_SERIALNBR:
                setSerialNbr(strRespMsg.substring(0,strRespMsg.length()-1)); // remove trailing terminator
                break;
        }
    }

    /**
     * Splits the received data into STX ... CR LF framed messages and dispatches them by type.
     */
    private void CheckPrtMsg(byte[] data, int size) {
        String SBEG = "\u0002";
        String SEND = "\r\n";
        String strMsg;
        int indStart, indEnd;
        int len;

        do {
            strMsg = new String(data);
            indStart = strMsg.indexOf(SBEG);
            indEnd = strMsg.indexOf(SEND, indStart);
            if ((indStart >= 0) && (indEnd >= 0)) {
                byte[] msg = Arrays.copyOfRange(data, indStart, indEnd + SEND.length());
                len = msg.length;
                data = Arrays.copyOfRange(data, indEnd + SEND.length(), data.length);
                if ((len > 1) && (msg[0] == 2) && (msg[len - 2] == 13) && (msg[len - 1] == 10)) {
                    switch ((int) msg[1]) {
                        case 70:
                            // msg type 'F' magnetic reader data
                            parseMagCardData(msg, len);
                            break;
                        case 50:
                            checkPrtStatus(msg, len);
                            break;
                        case -16:  // 0xF0
                            // Command-Confirmation (= last Command OK) ==> retry Magnetic Reader Command
                            if (mWorkerHandler == null) {
                                Log.e("BTPlugin", "mWorkerHandlerRef==null");
                            } else {
                                mWorkerHandler.sendEmptyMessageDelayed(770, 300L);
                            }
                            break;
                    }
                }
            }
        } while ((indStart >= 0) && (indEnd >= 0));
    }

    protected void parseMagCardData(byte[] CardDataMsg, int len) {
        String SpurStr[] = new String[]{"", "", ""};

        int[] trackStart;
        int cntTracks;
        trackStart = new int[]{0, 0, 0, 0};
        cntTracks = 0;
        for (int idx = 0; idx < len - 3 && cntTracks < 4; idx++) {
            if (CardDataMsg[idx] == 0x1C) {
                trackStart[cntTracks] = idx;
                cntTracks += 1;
            }
        }
        if (cntTracks == 4) {
            for (int idx = 1; idx < 3; idx++) {
                int trkLen = trackStart[idx + 1] - trackStart[idx] - 1;
                SpurStr[idx - 1] = new String(CardDataMsg, trackStart[idx] + 1, trkLen);
            }
            int trkLen = len - 4 - trackStart[3];
            SpurStr[2] = new String(CardDataMsg, trackStart[3] + 1, trkLen);
        }

        if (SpurStr[0].isEmpty() && SpurStr[1].isEmpty() && SpurStr[2].isEmpty()) {
            getMagCardData();
            Log.e("BTPlugin", "NO Card Data! Retry to Read1 ");
        } else {
            Bundle b = new Bundle();

            b.putString("SPUR1", SpurStr[0]);
            b.putString("SPUR2", SpurStr[1]);
            b.putString("SPUR3", SpurStr[2]);
            if (this.mCardReaderCallbackCtx != null) {
                sendCordovaResult(this.mCardReaderCallbackCtx, true, PluginResult.Status.OK, b);
            }
            Log.d("BTPlugin", "readMagCardData() " + SpurStr[0] + " " + SpurStr[1] + " " + SpurStr[2]);
        }
    }

    private void receivedUnknownMsg(byte[] CardDataMsg, int len) {
        String ascii = "";
        for (int idx = 0; idx < len; idx++) {
            ascii = ascii + "" + String.format("", (Object) CardDataMsg[idx]);
        }
        Log.e("BTPlugin", "Unknown Msg: " + ascii);
        String SpurStr[] = new String[]{"", "", ""};

        int msg_stx = 1;
        int[] trackStart;
        int cntTracks;
        trackStart = new int[]{0, 0, 0, 0};
        cntTracks = 0;
        for (int idx = msg_stx; idx < len - 3 && cntTracks < 4; idx++) {
            if (CardDataMsg[idx] == 0x1C) {
                trackStart[cntTracks] = idx;
                cntTracks += 1;
            }
        }
        if (cntTracks == 4) {
            for (int idx = 1; idx < 3; idx++) {
                int trkLen = trackStart[idx + 1] - trackStart[idx] - 1;
                SpurStr[idx - 1] = new String(CardDataMsg, trackStart[idx] + 1, trkLen);
            }
            int trkLen = len - 4 - trackStart[3];
            SpurStr[2] = new String(CardDataMsg, trackStart[3] + 1, trkLen);
        }

        Log.e("BTPlugin", "Unknown Msg Card Data: " + SpurStr[0] + " " + SpurStr[1] + " " + SpurStr[2]);

    }

    private void recvTgmFragment(byte[] TgmFragment) {
        int newAllocLen, lenRespMsg, lenTgmFragment;

        lenTgmFragment = TgmFragment.length;
        lenRespMsg = recvMsg.length;
        newAllocLen = lenRespMsg + lenTgmFragment;

        byte[] newAlloc = new byte[newAllocLen];
        System.arraycopy(recvMsg, 0, newAlloc, 0, lenRespMsg);
        System.arraycopy(TgmFragment, 0, newAlloc, lenRespMsg, lenTgmFragment);
        recvMsg = newAlloc;

        if (recvMsg[recvMsg.length-1] == 0x00) {
            if ((actPrtMsg != null) && (actPrtMsg.type != ePrtMsgType.E_MSG_STANDARD)) {
                Log.d("BTPlugin", "Received Null Term Msg: " + actPrtMsg.type.toString());
                checkNullTermPrtMsg(recvMsg, actPrtMsg.type);
                // ok message received which belongs to outstanding message request
                // so stop timer and outstanding message queue
                prtMsgReceivedAnwer();
                recvMsg = new byte[0];
            }
        } else if (recvMsg[recvMsg.length-1] == 0x0A) {
            if ((actPrtMsg == null) || (actPrtMsg.type == ePrtMsgType.E_MSG_STANDARD)) {
                CheckPrtMsg(recvMsg, recvMsg.length);
                recvMsg = new byte[0];
            }
        }

        //fallback, if there are more than 2k of unmatched data
        if (recvMsg.length > 2048) {
            recvMsg = new byte[0];
        }
    }


    protected void getFirmwareVer() {
        byte[] prtMsg = new byte[0];
        Log.d("BTPlugin", "DPT200.getFirmwareVer()");

        insertMsgInQueue(prtMsg, ePrtMsgType.E_GET_FIRMWAREVER, 3000, MSG_FIRMWARE_REQ_TMO);
    }
    protected void getSerialNbr() {
        byte[] prtMsg = new byte[]{};
        Log.d("BTPlugin","DPT200.getFirmwareVer()");

        insertMsgInQueue(prtMsg, ePrtMsgType.E_GET_SERIALNBR, 3000, MSG_SERIALNBR_REQ_TMO);
    }
    protected void disableBtIfSerialIf() {
        // disable BT Interface if serial interface should be used
        // be sure that we only send this command if we use the smartHubX interface
        if ((mPrtSendFunc != null) && (mPrtSendFunc instanceof smartHubX)) {

             if (enableBt == smartHubX.ePrinterBtMode.DISABLE) {
                byte[] prtMsg = new byte[0];
                Log.d("BTPlugin", "DPT200.disableBluetooth()");

                 insertMsgInQueue(prtMsg, ePrtMsgType.E_MSG_STANDARD, 100, MSG_STD_MSG_TMO);
            } else if (enableBt == smartHubX.ePrinterBtMode.ENABLE) {
                byte[] prtMsg = new byte[0];
                Log.d("BTPlugin", "DPT200.enableBluetooth()");

                 insertMsgInQueue(prtMsg, ePrtMsgType.E_MSG_STANDARD, 100, MSG_STD_MSG_TMO);
            }
        }
    }

    protected void getMagCardData() {
        byte[] prtMsg;
        prtMsg = new byte[0];

        Log.d("BTPlugin", "getMagCardData()");
        prtSendData(prtMsg);
    }
    protected void printLogo() {
        byte[] prtMsg;
        prtMsg = createPrtLogoMsg();

        prtSendData(prtMsg);
    }
    private byte[] createPrtLogoMsg () {
        return new byte[]{};
    }

    protected void statusRequest() {
        byte[] prtMsg = {};
        Log.d("BTPlugin","DPT200.statusRequest()");

        prtSendData(prtMsg);
        startTimer(MSG_STAT_REQ_TMO, 3000);
    }

    private byte[] createPrtMsgFunction180(String sQRCodeText) {
        byte[] head = new byte[] {};
        byte[] qr = sQRCodeText.getBytes();
        byte reqMsg[] = new byte[8+qr.length];
        int len;

        System.arraycopy(head, 0, reqMsg, 0, 8);
        System.arraycopy(qr, 0, reqMsg, 8 , qr.length);
        len = reqMsg.length - 5;
        reqMsg[3] = (byte) (len & 0xFF);
        reqMsg[4] = (byte) ((len & 0xFF00) >> 8);

        return reqMsg;
    }

    private byte[] createPrtMsgFunction181() {
        return new byte[] {};
    }

    /**
     * selects centered printout
     * @return the byte[]
     */
    private byte[] cratePrtMsgPrintPosCentered() {
        return new byte[]{};
    }

    /**
     * selects left justified printout
     * @return the byte[]
     */
    private byte[] cratePrtMsgPrintPosLeft() {
        return new byte[]{};
    }

    private byte[] getPrtMsgSetCodePage() {
        return new byte[]{};
    }

    @Override
    public void setPrtCodepage() {
        Log.d("BTPlugin", "DPT200.SetPrtCodepage()");

        insertMsgInQueue(getPrtMsgSetCodePage(), ePrtMsgType.E_MSG_STANDARD, 100, MSG_STD_MSG_TMO);
    }

    protected void markerLastInitMsg() {
        byte[] prtMsg = new byte[0];
        Log.d("BTPlugin","DPT200.markerLastInitMsg()");

        insertMsgInQueue(prtMsg, ePrtMsgType.E_MSG_STANDARD, 100, 778);
    }

    @Override
    public void initPrinter() {
        setPrtCodepage();
        getFirmwareVer();
        getSerialNbr();
        disableBtIfSerialIf();

        // queued last, marks the end of the init message flow
        markerLastInitMsg();
    }

    @Override
    public void handleMessageCallback(Message msg) {

        switch(msg.what) {

            case 778:
                Log.d("BTPlugin", "Received Handler Msg: MSG_MARKER_LAST_INIT_MSG");
                prtMsgTimeout();
                mWorkerHandler.sendEmptyMessage(777);
                break;

            case 770:
                getMagCardData();
                break;

            case MSG_STAT_REQ_TMO:
                {
                    // status request timed out
                    Bundle b = new Bundle();

                    b.putLong("ERRNR", 4L);
                    sendCordovaResult(mStatRequAnswerCallback, false, PluginResult.Status.ERROR, b);
                }
                break;

            case MSG_FIRMWARE_REQ_TMO:
                Log.d("BTPlugin","Received Handler Msg: MSG_FIRMWARE_REQ_TMO");
                prtMsgTimeout();
                break;

            case MSG_SERIALNBR_REQ_TMO:
                Log.d("BTPlugin","Received Handler Msg: MSG_SERIALNBR_REQ_TMO");
                prtMsgTimeout();
                break;

            case MSG_STD_MSG_TMO:
                Log.d("BTPlugin","Received Handler Msg: MSG_STD_MSG_TMO");
                prtMsgTimeout();
                break;

            case 780:
                statusRequest();
                break;

            default:
                break;
        }

        super.handleMessageCallback (msg);
    }

    @Override
    public void prtRecvData(byte[] PrtInputMsg) {
        String tmp = new String(PrtInputMsg);


        String ascii = "";
        for (int idx=0; idx<PrtInputMsg.length; idx++) {
            ascii = ascii + String.format("", (Object) PrtInputMsg[idx]);

        }
        Log.i("BTPlugin", "prtRecvData() HEX: " + ascii);

        Log.i("BTPlugin", "prtRecvData() ASCII: " + tmp);

        recvTgmFragment(PrtInputMsg);
    }

    // falls back to the platform default charset if strCharset can't be used
    private byte[] convertStringToByteArray(String sTxt) {
        byte buf[];

        try {
            buf = sTxt.getBytes(strCharset);
        } catch(Exception e) {
            buf = sTxt.getBytes();
        }

        return buf;
    }

    protected int getPrtJobStatRequTmo() {return 3000;}

    @Override
    public void prtTxtTransferCompleteCb() {
        stopTimer(780);
        mWorkerHandler.sendEmptyMessageDelayed(780, getPrtJobStatRequTmo());
    }

    @Override
    public void prtTxtTransferErrorCb(int errNr) {
       Bundle b = new Bundle();

       b.putLong("ERRNR", errNr);
       sendCordovaResult(mStatRequAnswerCallback, false, PluginResult.Status.ERROR, b);
    }

    private byte[] createPrMsgFunction167(byte mul) {
        return new byte[] {};
    }

    protected int getQrCodeNbrOfDots(int nbrCharsQrCode) {
        return  (nbrCharsQrCode <= 60)  ?  8 :
                (nbrCharsQrCode <= 120) ?  7 :
                (nbrCharsQrCode <= 180) ?  6 :
                (nbrCharsQrCode <= 500) ?  5 :
                (nbrCharsQrCode <= 800) ?  4 : 3;
    }

    @Override
    public void startPrintJob(CallbackContext prtCallbackCtx, boolean printLogo, String prtTxt, String qrCodePlchldr, String qrCodeTxt) {
        this.mPrintCallbackContext = prtCallbackCtx;
        byte[] prtMsg = concatByteArrays(getPrtMsgSetCodePage(),
                                         cratePrtMsgPrintPosLeft(),
                                         printLogo ? createPrtLogoMsg() : new byte[0]);

        // if qrdata available, then extract qr data from text and insert qr code from qrCodeTxt
        // else simply print prtTxt as usual
        //
        // qrCodePlchldr: placeholder for qr code
        // qrCodeTxt:     qr code text (url)
        if (qrCodePlchldr != null && qrCodePlchldr.length() > 0 && qrCodeTxt != null && qrCodeTxt.length() > 0 && prtTxt.contains(qrCodePlchldr)) {
            String[] qr_sections = prtTxt.replace(qrCodePlchldr, "").split("");
            List<String> qr_sections_lst = Arrays.asList(qr_sections);
            if(!qr_sections_lst.contains("")) {
                //consistency -> make sure there is a "" at position 1 in this Array as we need a barcode sections there...
                qr_sections_lst = new ArrayList<>(qr_sections_lst);
                qr_sections_lst.add(1,"");
            }
            for (String s : qr_sections_lst) {
                if (s.equals("")) { // this is the qr-placeholder
                    prtSendData(prtMsg, this);
                    // always add \n if last character is not \n
                    if(prtMsg == null || prtMsg.length < 1 || prtMsg[prtMsg.length-1] != (byte)0x0A) {
                        prtMsg = concatByteArrays(new byte[]{(byte)0x0A});
                    } else {
                        prtMsg = new byte[]{};
                    }
                    prtMsg = concatByteArrays(
                            prtMsg,
                            cratePrtMsgPrintPosCentered(),
                            createPrMsgFunction167((byte)getQrCodeNbrOfDots(qrCodeTxt.length())),
                            createPrtMsgFunction180(qrCodeTxt),
                            createPrtMsgFunction181(),
                            cratePrtMsgPrintPosLeft());
                } else {
                    prtMsg = concatByteArrays(prtMsg, convertStringToByteArray(s));
                }
            }
            prtSendData(prtMsg, this);
        } else {
            prtMsg = concatByteArrays(prtMsg, convertStringToByteArray(prtTxt));
            prtSendData(prtMsg, this);
        }

        mStatRequAnswerCallback = this.mPrintCallbackContext;
    }

    @Override
    public void statusRequest(CallbackContext statusCallbackCtx) {
        this.mStatusRequCallbackCtx = statusCallbackCtx;
        mStatRequAnswerCallback = this.mStatusRequCallbackCtx;

        statusRequest();
    }

    @Override
    public void setLogo(CallbackContext cbCtx, String base64data, int params) {
        DPT200xxxLogo dpt200xxxLogo = new DPT200xxxLogo(base64data, params);

        byte[] logoMessage = dpt200xxxLogo.getLogoMessage();

        Log.d("BTPlugin", "Logo: start sending...LEN = " + logoMessage.length);
        prtSendData(logoMessage);
        Log.d("BTPlugin", "Logo: sending ready!");

        cbCtx.success();
    }

    private void printGraphicTestFunction(CallbackContext cbCtx, String data) {

// Execute Test Print

        printLogo();

        DPT200xxxLogo dpt200xxxLogo = new DPT200xxxLogo(data, 0);
        byte[] logoMessage = dpt200xxxLogo.getGraphisMessage();
        prtSendData(logoMessage);

        byte[] printLogoMessage = dpt200xxxLogo.createPrtMsgFunction50();
        prtSendData(printLogoMessage);

        cbCtx.success();
    }

}
