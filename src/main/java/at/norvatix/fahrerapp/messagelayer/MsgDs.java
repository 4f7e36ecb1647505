/*
 * One outgoing message-layer frame, which is a data message, a ping (sequence 0, no data, no
 * acknowledgement) or an acknowledgement of a received sequence number. It tracks how often and
 * when it was last sent so the caller can decide on resends, and getBuffer serializes it into a
 * 27-byte big-endian header followed by the data bytes. It also carries the CallbackContext of the
 * request that created it.
 */
package at.norvatix.fahrerapp.messagelayer;

import at.norvatix.fahrerapp.Global;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;

public class MsgDs {

    private int seqNr;
    /**
     * Starts at 0, so getIsResendNeccessary reports true until updateTransmitInMillis has been
     * called.
     */
    private long lastTransmitInMillis;
    private int transmitCount;
    private String data;
    private boolean doAcknowledge;
    private int seqNrToAcknowledge;
    private CallbackContext callbackObject;

    /**
     * Builds a ping: sequence 0, empty data and no acknowledgement.
     */
    public MsgDs(CallbackContext callbackObject) {
        seqNr = 0;
        transmitCount = 0;
        data = "";
        doAcknowledge = false;
        this.callbackObject = callbackObject;
        seqNrToAcknowledge = -1;
    }

    public MsgDs(int seqNr, String data, CallbackContext callbackObject) {
        this.seqNr = seqNr;
        transmitCount = 0;
        this.data = data;
        doAcknowledge = false;
        this.callbackObject = callbackObject;
        seqNrToAcknowledge = -1;
    }

    /**
     * Builds an acknowledgement frame with empty data that carries seqNrToAcknowledge in the
     * header.
     */
    public MsgDs(int seqNr, CallbackContext callbackObject, int seqNrToAcknowledge) {
        this.seqNr = seqNr;
        transmitCount = 0;
        data = "";
        doAcknowledge = true;
        this.callbackObject = callbackObject;
        this.seqNrToAcknowledge = seqNrToAcknowledge;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void updateTransmitCount() {
        transmitCount++;
    }

    public void updateTransmitInMillis() {
        Calendar c = Calendar.getInstance();
        lastTransmitInMillis = c.getTimeInMillis(); // millis
    }

    public int getDataLenght() {
        return data == null ? -1 : data.length();
    }

    public String getData() {
        return data;
    }

    public int getTransmitCount() {
        return transmitCount;
    }

    public CallbackContext getCallbackObject() {
        return callbackObject;
    }

    public boolean getIsPing() {
        // A message from the data constructor with sequence 0 and empty data also counts as a
        // ping.
        return seqNr == 0 && data.length() == 0 && !doAcknowledge;
    }

    public boolean getDoAcknowledge() {
        return doAcknowledge;
    }

    public int getSeqNrToAcknowledge() {
        return seqNrToAcknowledge;
    }

    /**
     * True once more than sendRetryInterval ms have passed since the last transmit; with the last
     * transmit at 10000 and an interval of 3000, 13001 gives true and 13000 false.
     */
    public boolean getIsResendNeccessary(MessageLayerProperties messageLayerProperties) {
        Calendar c = Calendar.getInstance();
        long lastTransmitRetryInMillis = lastTransmitInMillis + messageLayerProperties.sendRetryInterval;
        return lastTransmitRetryInMillis < c.getTimeInMillis();
    }

    public byte[] getBuffer(MessageLayerProperties messageLayerProperties) {
        // getBytes uses the platform default charset, so the length written to the header counts
        // bytes, not characters.
        byte[] rawData = this.data.getBytes();
        // Header offsets: 0 version, 4 session, 8 station, 12 sequence, 16 acknowledged sequence,
        // 20 ack flag, 21 no-data flag, 22 data length, 26 transmit count; the payload starts at
        // 27.
        byte[] buffer = new byte[27 + rawData.length];

        byte[] nVersion = Global.int2CStyle(messageLayerProperties.nVersion);
        byte[] nSessionId = Global.int2CStyle(messageLayerProperties.nSessionId);
        byte[] nStationId = Global.int2CStyle(messageLayerProperties.nStationId);
        byte[] nSeqId = Global.int2CStyle(seqNr);
        if (getIsPing()) {
            nSeqId = Global.int2CStyle(0);
        }
        byte[] nLastReceivedSeqId;
        int bAcknowledge;
        if (doAcknowledge) {
            nLastReceivedSeqId = Global.int2CStyle(seqNrToAcknowledge);
            bAcknowledge = 1;
        } else {
            // -1 is written as FF FF FF FF when nothing is acknowledged.
            nLastReceivedSeqId = Global.int2CStyle(-1);
            bAcknowledge = 0;
        }
        // The no-data flag is 1 only for an empty payload on a frame that is not an
        // acknowledgement, so an empty ack sends 0.
        int bNoData = rawData.length <= 0 && !doAcknowledge ? 1 : 0;
        byte[] nDataLen = Global.int2CStyle(rawData.length);

        buffer[0] = nVersion[0];
        buffer[1] = nVersion[1];
        buffer[2] = nVersion[2];
        buffer[3] = nVersion[3];
        buffer[4] = nSessionId[0];
        buffer[5] = nSessionId[1];
        buffer[6] = nSessionId[2];
        buffer[7] = nSessionId[3];
        buffer[8] = nStationId[0];
        buffer[9] = nStationId[1];
        buffer[10] = nStationId[2];
        buffer[11] = nStationId[3];
        buffer[12] = nSeqId[0];
        buffer[13] = nSeqId[1];
        buffer[14] = nSeqId[2];
        buffer[15] = nSeqId[3];
        buffer[16] = nLastReceivedSeqId[0];
        buffer[17] = nLastReceivedSeqId[1];
        buffer[18] = nLastReceivedSeqId[2];
        buffer[19] = nLastReceivedSeqId[3];

        buffer[20] = (byte) bAcknowledge;
        buffer[21] = (byte) bNoData;
        buffer[22] = nDataLen[0];
        buffer[23] = nDataLen[1];
        buffer[24] = nDataLen[2];
        buffer[25] = nDataLen[3];
        // The cast keeps only the low 8 bits, so a transmit count of 256 is written as 0.
        buffer[26] = (byte) transmitCount;
        for (int i = 0; i < rawData.length; i++) {
            buffer[27 + i] = rawData[i];
        }

        return buffer;
    }
}
