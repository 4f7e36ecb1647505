/*
 * Sends receipt text to a serial printer in Base64 blocks of up to 600 bytes and reports the
 * outcome to the Cordova print callback. startPrintJob encodes the text, optionally prefixes logo
 * bytes and sends block 0 with the block count and a CRC16 of the whole text; each OK or ACK reply
 * makes sendConsecPrintBlock send the next block, and after the last one a 40000 ms wait for READY
 * begins. The text, the block counter and the MSG_STD_MSG_TMO timer are shared by these steps;
 * expiry of that timer is reported as error 100.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class SerPrtCommonIf extends SerialPrinter {
    protected static final String PRTNAME = "HALECAN";               // The name of this printer plugin
    /**
     * Raw bytes per block before Base64, which turns 600 bytes into 800 characters.
     */
    private final int blockLen = 600;                                // The length of a single text block
    /**
     * Index of the next block to send; getNextTextBlock advances it and sendLastPrintBlockAgain
     * steps it back.
     */
    private int blockCnt = 0;                                        // Counter of already sent blocks

    private CallbackContext mStatRequAnswerCallback = null;

    /**
     * Whole print data, logo bytes first if any.
     */
    protected byte[] text = null;

    /**
     * Codes reported as ERRNR in error results.
     */
    private enum eErrNbr {
        OK(0),
        TIMEOUT(100),
        MISSING(101),
        BUSY(102),
        PAPEROUT(103),
        WRONGPART(104);

        private final int errNr;
        eErrNbr(int errNr) {
            this.errNr = errNr;
        }
        public int getValue() {
            return this.errNr;
        }
    }

    private static final byte E_STAT_PRT_BUSY =   0x01;
    private static final byte E_STAT_COV_OPEN =   0x04;
    private static final byte E_STAT_PAP_EMPTY =  0x20;
    private static final byte E_STAT_PRT_OHEAT =  0x40;

    private prtQMsg actPrtMsg = null;

    Queue<prtQMsg> q = null;
    protected int objId = 1;

    private enum ePrtMsgType {
        E_MSG_STANDARD,
        E_GET_SERIALNBR,
        E_GET_FIRMWAREVER,
    }

    private class prtQMsg {
        private byte[] prtMsg;
        private ePrtMsgType type;

        private int tmo;              // timeout
        private int hdlrMsg;  // handler message ID
        prtQMsg(byte[] uMsg, ePrtMsgType uType, int uTmo, int uHdlrMsg) {
            prtMsg = uMsg;
            type = uType;
            tmo = uTmo;
            hdlrMsg = uHdlrMsg;
        }
    }

    public SerPrtCommonIf(Handler mWorkerHandler, IPrtSendFunc sendFunc, String name, int printerCharWidth, boolean hasIndexOnTaxReceipt) {
        super(mWorkerHandler, sendFunc, name, printerCharWidth, hasIndexOnTaxReceipt);

        q = new LinkedList<>();
        blockCnt = 0;
    }

    /**
     * Defaults: name HALECAN, 28 characters per line, index on tax receipts enabled.
     */
    public SerPrtCommonIf(Handler mWorkerHandler, IPrtSendFunc sendFunc) {
        this(mWorkerHandler, sendFunc, PRTNAME, 28, true);
    }

    public SerPrtCommonIf(Handler mWorkerHandler, IPrtSendFunc sendFunc, int printerCharWidth) {
        this(mWorkerHandler, sendFunc, PRTNAME, printerCharWidth, true);
    }

    @Override
    public void initPrinter() {

    }

    @Override
    public void statusRequest(CallbackContext mCallback) {

    }

    /**
     * ERRNR is added only for non-OK results.
     */
    private void sendPrinterResult(PluginResult.Status status, int errNr) {
        Bundle data = new Bundle();
        if (status != PluginResult.Status.OK) {
            data.putLong("ERRNR", errNr);
        }
        sendCordovaResult(mPrintCallbackContext, false, status, data);
    }

    /**
     * Hook for subclasses; null here means no logo is inserted.
     */
    protected byte[] getLogoByteSequ() {
        return null;
    }

    @Override
    public void setPrtCodepage() {}

    /**
     * Puts the logo in front of the text in a new array, so the CRC and the block split cover the
     * logo too.
     */
    private void insertLogoByteSequ() {
        byte[] logoBytes = getLogoByteSequ();
        if (logoBytes != null && text != null) {
            byte[] finalData = new byte[(logoBytes.length + text.length)];

            System.arraycopy(logoBytes, 0, finalData, 0, logoBytes.length);
            System.arraycopy(text, 0, finalData, logoBytes.length , text.length);
            text = finalData;
        }
    }

    @Override
    public void prtRecvData(byte[] data) {
        // Splits the reply on commas and strips enclosing brackets from each field; only replies
        // whose second field is PRINTER are acted on, and unknown status words are ignored.
        String recvData = new String(data);

        String[] variables = recvData.split(",");
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].startsWith("[") && variables[i].endsWith("]")) {
                variables[i] = variables[i].substring(1,variables[i].length()-1);
            }
        }

        // @taxprt It*1,[PRINTER,BUSY]  It*2,[PRINTER,PAPEROUT]  It*3,[PRINTER,WRONGPART]  It*1,[PRINTER,OK]
        if (variables.length >= 3 && variables[1].equals("PRINTER")) {
            if (variables[2].equals("MISSING")) {
                sendPrinterResult(PluginResult.Status.ERROR, eErrNbr.MISSING.getValue());
            } else if (variables[2].equals("BUSY")) {
                printResultBusy();
            } else if (variables[2].equals("PAPEROUT")) {
                sendPrinterResult(PluginResult.Status.ERROR, eErrNbr.PAPEROUT.getValue());
            } else if (variables[2].equals("OK") ) {  // First part ok so the second should follow.
                // OK and ACK both advance to the next block.
                sendConsecPrintBlock();
            } else if (variables[2].equals("ACK") ) {  // message accepted
                sendConsecPrintBlock();
            } else if (variables[2].equals("WRONGPART") ) {
                sendPrinterResult(PluginResult.Status.ERROR, eErrNbr.WRONGPART.getValue());
            } else if (variables[2].equals("READY") ) {  // Second part ok so the printer is no busy.
                // READY is the only reply that stops the timer and ends the job with OK.
                stopTimer(MSG_STD_MSG_TMO);
                sendPrinterResult(PluginResult.Status.OK, eErrNbr.OK.getValue());
            }
        }

    }

    @Override
    public void handleMessageCallback(Message msg) {
        // Only the print timeout is handled here; it fails the job with TIMEOUT (100).
        if (msg.what == MSG_STD_MSG_TMO) {
            Log.d("BTPlugin", "Received Handler Msg: MSG_STD_MSG_TMO");
            sendPrinterResult(PluginResult.Status.ERROR, eErrNbr.TIMEOUT.getValue());
        }
    }

    /**
     * Ids cycle through 0..15; the first call returns 1 since objId starts at 1.
     */
    int getObjId() {
        return objId++ % 16;
    }

    /**
     * Rounds up: 1300 bytes give 2 full blocks plus a remainder of 100, so 3 blocks. Requires text
     * to be non-null.
     */
    private int getNumberOfBlocks() {
        int blocks = text.length / blockLen;
        if (text.length % blockLen != 0) {
            blocks += 1;
        }

        return blocks;
    }

    /**
     * Uses one-element arrays as out parameters. Returns true once every block was handed out;
     * otherwise stores the next block and its number and advances blockCnt. With 1300 bytes and
     * blockCnt 2 it returns bytes 1200..1299 as block 2; at blockCnt 3 the remaining length is
     * -500, so it returns true. A null text returns false with the outputs untouched.
     */
    private boolean getNextTextBlock(int[] blockNumber, byte[][] textBlock){
        if (text != null) {
            int actBlockLen = text.length - blockCnt*blockLen;
            if (actBlockLen <= 0)                              // no more blocks to send
                return(true);
            if (actBlockLen >= blockLen)
                actBlockLen = blockLen;

            // copy next block to textBlock array
            textBlock[0] = Arrays.copyOfRange(text, blockCnt * blockLen, (blockCnt*blockLen + actBlockLen));
            blockNumber[0] = blockCnt;
            blockCnt++;
        }
        return(false);
    }

    /**
     * Restarts from block 0 and puts block count and whole-text CRC in the header, e.g.
     * TAXPRINT[001],[0:3:00FF],[...] for three blocks with CRC 255.
     */
    protected void sendFirstPrintBlock() {
        // TAXPRINT,[0],[totNbrOfBlocks],[Crc/Len]
        int totNbrOfBlocks;
        int crc;
        byte[] sendPrtBytes;

        stopTimer(MSG_STD_MSG_TMO);
        byte[][] blockData = new byte[1][];
        int[] blockNumber = new int[1];
        blockCnt = 0;                                       // reset block count

        if (text == null) {
            return;
        }
        totNbrOfBlocks = getNumberOfBlocks();
        int prtObjId = getObjId();
        crc = CRC.crc16(text);

        getNextTextBlock(blockNumber, blockData);
        // base64 conversion
        byte[] base64PrtData = Base64.encode(blockData[0], Base64.NO_WRAP);
        String printMsg = String.format("TAXPRINT[%03X],[0:%d:%04X],[%s]", prtObjId, totNbrOfBlocks, crc, new String(base64PrtData));
        // reset timeout
        startTimer(MSG_STD_MSG_TMO, 10000);
        // The timer is armed before sending, so a lost reply becomes a timeout after 10000 ms.
        prtSendData( printMsg.getBytes() );
    }

    /**
     * Called for each OK or ACK; later blocks carry their number in decimal and no header values.
     */
    private void sendConsecPrintBlock() {
        stopTimer(MSG_STD_MSG_TMO);

        byte[][] blockData = new byte[1][];
        int[] blockNumber = new int[1];

        if (text == null) {
            return;
        }
        int prtObjId = getObjId();
        if (getNextTextBlock(blockNumber, blockData) == false) {
            byte[] base64Block = Base64.encode(blockData[0], Base64.NO_WRAP);
            String sendPrtStr = String.format("TAXPRINT[%03X],[%d],[%s]", prtObjId, blockNumber[0], new String(base64Block));
            // reset timeout
            startTimer(MSG_STD_MSG_TMO, 10000);
            prtSendData(sendPrtStr.getBytes());
        }
        else {                        // start the second phase ==> wait whether the printer is ready
            // All blocks are out; the longer wait covers printing until READY arrives. A further
            // OK or ACK after this lands here again and only restarts the wait.
            startTimer(MSG_STD_MSG_TMO, 40000);
        }
    }

    // print failed. Send last msg again to printer
    protected void sendLastPrintBlockAgain() {
        // blockCnt points one past the last sent block, so stepping back once resends it: 2
        // becomes 1 and block 1 goes out again, while 1 or 0 becomes 0 and the job restarts with
        // the header block.
        stopTimer(MSG_STD_MSG_TMO);
        if (text != null) {
            if (blockCnt > 0)
                blockCnt--;
            if (blockCnt == 0)
                sendFirstPrintBlock();
            else
                sendConsecPrintBlock();
        }
    }

    protected void printResultBusy() {
        sendPrinterResult(PluginResult.Status.ERROR, eErrNbr.BUSY.getValue());
    }

    @Override
    public void startPrintJob(CallbackContext callbackContext, boolean printLogo, String printOrg, String printDupl, String logoNbr) {
        // Every later result of this job goes to this callback.
        mPrintCallbackContext = callbackContext;
        try {
            // Encodes in code page 850; the platform default charset is used if that encoding is
            // unavailable.
            text = printOrg.getBytes("CP850");
        } catch (UnsupportedEncodingException e) {
            text = printOrg.getBytes();
        }

        if (printLogo) {
            insertLogoByteSequ();
        }
        sendFirstPrintBlock();
    }
}
