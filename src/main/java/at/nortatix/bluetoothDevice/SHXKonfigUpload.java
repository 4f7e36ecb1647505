/*
 * Receives a configuration file from the device as numbered Base64 blocks, checks its CRC16 and
 * saves it as conf.ini in the app's private files folder; it can later copy that file under a
 * numbered, timestamped name and report the path to a Cordova callback. initUpload requests the
 * file and arms a 3000 ms timer on the shared worker handler; parseUploadMessage acknowledges each
 * block and re-arms the timer until the last block triggers checkReceivedFileData. A bad checksum
 * or a timeout goes through uploadMsgTimeout, which re-requests the file until three failures are
 * counted and then posts an error message to the handler.
 */
package at.nortatix.bluetoothDevice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class SHXKonfigUpload {

    /**
     * The received file keeps this fixed name inside the app's files folder; the save, delete,
     * existence and getter methods all look for it.
     */
    private static final String CONF_FILE_NAME = "conf.ini";
    private static final String TAG = "BTPlugin";
    private Context applContext = null;
    /**
     * Decoded bytes collected so far for the current transfer; resetExpFileData empties it and
     * addFileDataBlock appends to it.
     */
    private byte[] fileData;
    private int expFileType;
    /**
     * Header values from block 0: the block number that ends the transfer, and the CRC16 the
     * decoded data must match.
     */
    private int expNbrOfBlocks;
    private int expCheckSum;
    private Handler mWorkerHandler = null;
    private ISHXSendFunc sendFunc = null;
    private int objId = 0;

    /**
     * Counts failed attempts across restarts; only resetRetryCounter sets it back to 0, so it must
     * be reset before a fresh upload to allow three tries again.
     */
    private int retryCounter = 0;
    /**
     * Cordova callback of the last copyConfFile call; results are sent with keepCallback set so it
     * stays registered.
     */
    CallbackContext uploadConfFileCallback;



    public SHXKonfigUpload(Context applContext, Handler mWorkerHandler, ISHXSendFunc sendFunc) {
        this.applContext = applContext;
        this.mWorkerHandler = mWorkerHandler;
        this.sendFunc = sendFunc;

        // Starts with empty data and zero header values, and removes any conf.ini left on disk so
        // confFileExists and the getters report only a file saved after construction.
        resetExpFileData(0, 0, 0);

        deleteFile(CONF_FILE_NAME);
    }

    // handle upload handler Messages
    private void startTimer(int id, int t_ms) {
        mWorkerHandler.sendEmptyMessageDelayed(id, t_ms);
    }

    /**
     * Drops every pending message with this id, so a restarted timer never leaves an older copy
     * queued.
     */
    private void stopTimer(int id) {
        while (mWorkerHandler.hasMessages(id)) mWorkerHandler.removeMessages(id);
    }


    /**
     * Rolls over after 4094, so ids stay in 0..4094 and fit the three hex digits of %03X; objId
     * 4095 yields 0.
     */
    private int getObjId() { return ((objId++) % 4095); }

    private void sendToShx(byte[] buf) {
        if (sendFunc != null) {
            sendFunc.shxSendFunction(buf);
        }
    }

    public void initUpload() {
        resetExpFileData(0, 0, 0);         // init received data
        //* SMH-X-Up*   UPLOAD[xxx],[TYPE:x]
        byte[] startCmd = String.format("UPLOAD[%03X],[TYPE:0]", getObjId()).getBytes();
        // With objId at 26 the request reads UPLOAD[01A],[TYPE:0]; nothing is sent if no send
        // function was given.
        sendToShx(startCmd);
        startTimer(smartHubX.sHXConst.MSG_CONF_ANSW_TMO, 3000);            // upload timeout message
    }

    /**
     * Acknowledges a block by echoing the device's object id, e.g. msgCnt 26 gives
     * UPLOAD[01A],[OK].
     */
    private void sendUploadAnswer(boolean success, int msgCnt) {
        byte[] ansStr = String.format("UPLOAD[%03X],[%s]", msgCnt, (success ? "OK" : "NOK")).getBytes();
        sendToShx(ansStr);
    }

    /**
     * Called with zeros to clear state and with the block-0 header values when a new transfer
     * starts; the byte buffer is emptied in both cases.
     */
    private void resetExpFileData(int type, int nbrOfBlocks, int chkSum) {
        expFileType = type;
        expNbrOfBlocks = nbrOfBlocks;
        expCheckSum = chkSum;
        fileData = new byte[0];
    }

    /**
     * Blocks are appended in arrival order, so they must come in sequence; invalid Base64 is
     * logged and that block's bytes are left out.
     */
    private void addFileDataBlock(int blockNbr, byte[] blockData) {
        try {
            byte[] convBytes = Base64.decode(blockData, Base64.DEFAULT);    // convert blockData from BASE64 do ASCII
            fileData = smartHubX.concatByteArray(fileData, convBytes);        // add received block to file data
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "addFileDataBlock() failed: " + ex.getMessage());
        }
    }

    /**
     * Returns false when the file did not exist or could not be removed; errors are only logged.
     */
    private boolean deleteFile(String fileName){
        boolean deleted = false;

        try {
            File folder = applContext.getFilesDir();
            File file = new File(folder, fileName);
            deleted = file.delete();
        } catch (Exception e) {
            Log.e(TAG, "deleteFile() failed " + e);
        }

        return deleted;
    }

    /**
     * Replaces any existing file, writes privately to the app's files folder and returns true only
     * when both write and close succeeded.
     */
    private boolean saveDataToFile(byte[] dataBytes, String fileName) {
        boolean saved = false;
        deleteFile(fileName);                // try to cancel old file
        try {
            FileOutputStream outputStream = applContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(dataBytes);
            outputStream.close();
            saved = true;
        } catch (Exception e) {
            Log.e(TAG, "saveDataToFile() failed", e);
        }

        return saved;
    }

    /**
     * Copies in 1 KB chunks and returns true only after the whole source was written and the
     * output closed; once opened, the input stream is closed on every path.
     */
    private boolean copyFile(File src, File dst) {
        boolean retVal = false;
        InputStream in = null;
        OutputStream out=null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                retVal = true;
            } finally {
                // Runs also when a write fails, before the outer catch logs the exception.
                out.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "copyFile failed: " + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    Log.e(TAG, "copyFile() close: " + ex);
                }
            }
        }
        return(retVal);
    }

    /**
     * Builds conf_, the count padded to four digits, an underscore and the current local time as
     * yyyyMMdd_HHmmss, then .ini; count 7 gives conf_0007_ followed by the timestamp.
     */
    public String getFileName(int numberOfCopies){
        String result = "conf_" + String.format("%04d_", numberOfCopies);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));
        result += currentDateandTime;
        result += ".ini";
        return result;
    }

    /**
     * Deletes earlier copies made by copyConfFile while leaving conf.ini itself alone.
     */
    public void deleteOldCopy(Context applicationContext){
        Log.d(TAG, "deleteOldCopy()");
        File folder = applicationContext.getFilesDir();
        if (folder.exists() && folder.isDirectory()){
            File[] all_files = folder.listFiles();
            for (File file : all_files) {
                String extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
                String short_name = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/")+1);
                // Matches the getFileName layout: conf_ prefix, underscore at index 9 after four
                // digits, underscore at index 18 after the eight-digit date, and a .ini extension
                // in any case. A count wider than four digits moves the first underscore past
                // index 9, so such names are not matched.
                if (!file.isDirectory() && short_name.startsWith("conf_") && short_name.length() > 18 && short_name.charAt(9) == '_' && short_name.charAt(18) == '_' && extension.toLowerCase().equals(".ini")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Replaces any previous timestamped copy with a fresh copy of conf.ini and reports on
     * callbackContext; when conf.ini is absent or the copy fails, error 0 is sent.
     */
    public boolean copyConfFile(CallbackContext callbackContext, int numberOfCopy) {
        uploadConfFileCallback = callbackContext;
        deleteOldCopy(applContext);
        
        boolean retVal = false;
        File fileFolder = null;
        File srcFile = null;
        File destFile = null;
        fileFolder = applContext.getFilesDir();
        srcFile = new File(fileFolder, CONF_FILE_NAME);
        if (srcFile.exists()) {
            destFile = new File(fileFolder, getFileName(numberOfCopy));
            retVal = copyFile(srcFile, destFile);
        }

        if (retVal) {
            uploadConfFileSucc(destFile);
        } else {
            uploadConfFileErr(0);
        }
        return(retVal);
    }

    /**
     * Both overloads send with the given keep flag and do nothing when there is no callback
     * context.
     */
    private static void sendPluginResult(CallbackContext callbackContext, PluginResult.Status status, boolean keep01Callback, JSONObject jsonObject) {
        PluginResult result = new PluginResult(status, jsonObject);
        result.setKeepCallback(keep01Callback);              // Keep callback in callback list
        if (callbackContext != null) {
            callbackContext.sendPluginResult(result);        // send data
        }
    }
    private static void sendPluginResult(CallbackContext callbackContext, PluginResult.Status status, boolean keep01Callback, int errNr) {
        PluginResult result = new PluginResult(status, errNr);
        result.setKeepCallback(keep01Callback);              // Keep callback in callback list
        if (callbackContext != null) {
            callbackContext.sendPluginResult(result);        // send data
        }
    }

    /**
     * Sends OK with a JSON object whose PATH holds the copy's absolute path; if building or
     * sending fails, error(0) ends the callback.
     */
    public void uploadConfFileSucc(File destFile) {
        Log.d(TAG, "copyConfFileSucc");
        if (uploadConfFileCallback != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PATH", destFile.getAbsolutePath() );
                sendPluginResult(uploadConfFileCallback, PluginResult.Status.OK, true, jsonObject);
            } catch (Exception ex) {
                uploadConfFileCallback.error(0);                // just stop callback
            }
        }
    }

    public void uploadConfFileErr(int errNbr) {
        Log.d(TAG, "copyConfFileErr");
        if (uploadConfFileCallback != null) {
            try {
                sendPluginResult(uploadConfFileCallback, PluginResult.Status.ERROR, true, errNbr);
            } catch (Exception ex) {
                Log.e(TAG, "copyConfFileErr() " + ex);
            }
        }
    }

    /**
     * Tells the worker handler the file is stored; FILE_PATH holds the bare name conf.ini as
     * passed by checkReceivedFileData, not a full path.
     */
    private void informShxConfFileReady(String filePath) {
        Log.d(TAG, "shxKonfigUpload.informShxConfFileReady()");
        Message conMsg = new Message();
        conMsg.what = 277;                  // config file ready message
        Bundle data = new Bundle();
        data.putString("FILE_PATH", filePath);
        conMsg.setData(data);
        mWorkerHandler.sendMessage(conMsg);
    }

    /**
     * Posts the final failure reason, such as CRC-ERROR, once the retries are used up.
     */
    private void informShxConfFileError(String errStr) {
        Log.d(TAG, "shxKonfigUpload.informShxConfFileError()");
        Message conMsg = new Message();
        conMsg.what = 279;                  // config file error message
        Bundle data = new Bundle();
        data.putString("ERROR_MSG", errStr);
        conMsg.setData(data);
        mWorkerHandler.sendMessage(conMsg);
    }

    /**
     * Compares the CRC16 of all decoded bytes with the CHECKSUM value from block 0. A mismatch
     * counts as a failed attempt and may restart the upload; on a match the file is saved and the
     * handler informed, and a failed save is only logged.
     */
    private void checkReceivedFileData() {
        int calcCheckSum = CRC.crc16(fileData);
        if (calcCheckSum != expCheckSum) {           // wrong chacksum received ==> retry upload message later
            Log.e(TAG, String.format("checkReceivedFileData() failed(): CALC: %04X  EXP: %04X", calcCheckSum, expCheckSum));
            uploadMsgTimeout("CRC-ERROR");
        } else {
            if (saveDataToFile(fileData, CONF_FILE_NAME)) {
                informShxConfFileReady(CONF_FILE_NAME);
            } else {
                Log.e(TAG, "saveDataToFile() failed");
            }

            String readableFileData = new String(fileData);
            Log.d(TAG, "RECEIVED FILE: LEN = " + readableFileData.length() + "\n");
            // Long content is logged as the first 4000 characters and then the rest, since logcat
            // cuts very long single entries.
            if (readableFileData.length() > 4000) {
                Log.d(TAG, readableFileData.substring(0, 4000));
                Log.d(TAG, readableFileData.substring(4000));
            } else {
                Log.d(TAG, readableFileData);
            }
        }
    }

    /**
     * Handles one upload reply. Fields are split on commas, which the Base64 alphabet never
     * contains, so a data field stays whole. For example
     * UPLOAD[01A],[BLOCKNUM:0],[BLOCKS:2],[TYPE:0],[CHECKSUM:00FF] yields object id 26, block 0,
     * last block 2 and checksum 255.
     */
    public void parseUploadMessage(byte receivepacket, String message){
        //* SMH-X-Up* UPLOAD[xxx],[Type]
        //* SMH-X-Up* [BLOCKNUM:1],[BLOCKS:1],[TYPE:1],[CHECKSUM:xxxx],[ASCII Text]
        int uploadType = 0;
        int nbrOfBlocks = 0;
        int chkSum = 0;
        int uploadObjId = 0;

        // 0xFFFF marks a message without BLOCKNUM, so it does not start a transfer and completes
        // one only if BLOCKS was that large.
        int blockNbr = 0xFFFF;
        String[] variables = message.split(",");
        for (String variable : variables){
            if (variable.startsWith("[") && variable.endsWith("]")) {
                String content = variable.substring(1,variable.length()-1);
                if (content.startsWith("BLOCKNUM:")){
                    String blockNumStr = content.substring(9);
                    try {
                        blockNbr = Integer.parseInt(blockNumStr);
                    } catch (NumberFormatException ex) {
                        Log.e(TAG, "parseUploadMessage() failed", ex);
                    }
                } else if (content.startsWith("BLOCKS:")){
                    String blocksStr = content.substring(7);
                    try {
                        nbrOfBlocks = Integer.parseInt(blocksStr);
                    } catch (NumberFormatException ex) {
                        Log.e(TAG, "parseUploadMessage() failed", ex);
                    }
                } else if (content.startsWith("TYPE:")){
                    String typeStr = content.substring(5);
                    try {
                        uploadType = Integer.parseInt(typeStr);
                    } catch (NumberFormatException ex) {
                        Log.e(TAG, "parseUploadMessage() failed", ex);
                    }
                } else if (content.startsWith("CHECKSUM:")){
                    String chkSumStr = content.substring(9);
                    try {
                        chkSum = Integer.parseInt(chkSumStr, 16);       // HEX!!!
                    } catch (NumberFormatException ex) {
                        Log.e(TAG, "parseUploadMessage() failed", ex);
                    }
                } else if (blockNbr > 0) {
                    addFileDataBlock(blockNbr, content.getBytes());
                }
            } else if (variable.startsWith("UPLOAD")){
                String content = variable.substring(6);
                if (content.startsWith("[") && content.endsWith("]")) {
                    String uploadObjIdStr = content.substring(1,content.length()-1);
                    try {
                        uploadObjId = Integer.parseInt(uploadObjIdStr, 16);
                    } catch (NumberFormatException ex) {
                        Log.e(TAG, "parseUploadMessage() failed", ex);
                    }
                }
            }
        }

        // Block 0 starts a new transfer, clearing previously collected bytes and storing the
        // header; this runs after the loop, so header fields may come in any order.
        if (blockNbr == 0) {
            resetExpFileData(uploadType, nbrOfBlocks, chkSum);
        }

        // Blocks are numbered up to BLOCKS, so with BLOCKS:2 the transfer is header block 0, then
        // data blocks 1 and 2, and block 2 ends it. Every block is acknowledged with OK first.
        if (blockNbr == expNbrOfBlocks) {  // last message needed
            sendUploadAnswer(true, uploadObjId);
            stopTimer(smartHubX.sHXConst.MSG_CONF_ANSW_TMO);
            checkReceivedFileData();                       // read data bytes ==> copy it to file
        } else {
            sendUploadAnswer(true, uploadObjId);
            stopTimer(smartHubX.sHXConst.MSG_CONF_ANSW_TMO);
            // Gives the device another 3000 ms for the next block.
            startTimer(smartHubX.sHXConst.MSG_CONF_ANSW_TMO, 3000);
        }

    }

    /**
     * Counts one failure, then re-requests the whole file while the count is below 3: starting
     * from 0, the first two failures retry and the third posts the error.
     */
    public void uploadMsgTimeout(String errMsg) {
        incrementRetryCounter();
        if (retryCounter < 3)
             initUpload();
        else
            informShxConfFileError(errMsg);
    }

    private void incrementRetryCounter(){
        retryCounter++;
    }

    public void resetRetryCounter() {
        retryCounter = 0;
    }

    /**
     * Both getters return an empty string when conf.ini is absent.
     */
    public String getConfFileName() {
        File filesDir = null;

        filesDir = applContext.getFilesDir();
        File myFile = new File(filesDir, CONF_FILE_NAME);
        if (myFile.exists())
            return myFile.getName();

        return("");
    }

    public String getConfFilePath() {
        File filesDir = null;

        filesDir = applContext.getFilesDir();
        File myFile = new File(filesDir, CONF_FILE_NAME);
        if (myFile.exists())
            return myFile.getAbsolutePath();

        return("");
    }

    public boolean confFileExists(){
        File filesDir = null;

        filesDir = applContext.getFilesDir();
        File myFile = new File(filesDir, CONF_FILE_NAME);
        return(myFile.exists());
    }

    /**
     * Reports true whether or not a file was actually removed.
     */
    public boolean deleteConfFile(){
        deleteFile(CONF_FILE_NAME);
        return(true);
    }
}
