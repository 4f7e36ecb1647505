package io.mpos.specs.iso7816;

import java.nio.ByteBuffer;

/**
 * Based on the ISO 7816 specification for the APDU Response.
 */
public class ApduResponse {

    /**
     * These are category values returned by getSWCode, not raw status words.
     */
    public final static int CODE_NORMAL_PROCESSING = 0x10;
    public final static int CODE_WARNING_PROCESSING = 0x20;
    public final static int CODE_EXECUTION_ERROR = 0x30;
    public final static int CODE_CHECKING_ERROR = 0x40;

    private final byte sw1;
    private final byte sw2;
    private byte[] data = null;

    public ApduResponse(byte sw1, byte sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public ApduResponse(byte sw1, byte sw2, byte[] data) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.data = data;
    }

    /**
     * The last two bytes are SW1 and SW2, and everything before them is data. Exactly two bytes
     * give an empty, non-null data array, so hasData returns true.
     */
    public static ApduResponse deserialize(byte[] data) {
        int length = data.length;
        if (length < 2) {
            throw new IllegalArgumentException("The given byte array is too short (length <= 2)");
        }

        byte[] bytes = new byte[length - 2];
        System.arraycopy(data, 0, bytes, 0, bytes.length);
        byte sw1 = data[data.length - 2];
        byte sw2 = data[data.length - 1];

        return new ApduResponse(sw1, sw2, bytes);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Checks run in order and the first match wins. Some SW1 values only match when SW2 is 0; any
     * other SW2 falls through to the final execution error.
     */
    public int getSWCode() {
        // 0x90 0x00
        // Normal processing
        if (sw1 == (byte) 0x90 && sw2 == 0) {
            return CODE_NORMAL_PROCESSING;
        }
        // 0x61 sw2
        // Normal processing, SW2 indicates the number of bytes the card can send with the following GET RESPONSE command
        if (sw1 == 0x61) {
            return CODE_NORMAL_PROCESSING;
        }
        // 0x62 xx
        // Warning processing
        if (sw1 == 0x62) {
            return CODE_WARNING_PROCESSING;
        }
        // 0x63 xx
        // Warning processing
        if (sw1 == 0x63) {
            return CODE_WARNING_PROCESSING;
        }
        // 0x64 xx
        // Execution error
        if (sw1 == 0x64) {
            return CODE_EXECUTION_ERROR;
        }
        // 0x65 xx
        // Execution error: memory failure
        if (sw1 == 0x65) {
            return CODE_EXECUTION_ERROR;
        }
        // 0x66 xx
        // Execution error: security related
        if (sw1 == 0x66) {
            return CODE_EXECUTION_ERROR;
        }
        // 0x67 00
        // Checking error: incorrect length
        if (sw1 == 0x67 && sw2 == 0) {
            return CODE_CHECKING_ERROR;
        }
        // 0x68 xx / 0x69 xx / 0x6A xx
        // Checking error: functions in class byte not supported, command not allowed, wrong parameters P1 or P2
        if (sw1 == 0x68 || sw1 == 0x69 || sw1 == 0x6A) {
            return CODE_CHECKING_ERROR;
        }
        // 0x6B 00
        if (sw1 == 0x6B && sw2 == 0) {
            return CODE_CHECKING_ERROR; // P1 and/or P2 incorrect
        }

        // 108 to 111 are 0x6C to 0x6F written in decimal, so they compare correctly against the
        // signed byte.
        if (sw1 == 108) { // SW2 indicates the length that can be requested
            return CODE_CHECKING_ERROR;
        }
        if (sw1 == 109 && sw2 == 0) { // instruction not supported
            return CODE_CHECKING_ERROR;
        }

        if (sw1 == 110 && sw2 == 0) { // class not supported
            return CODE_CHECKING_ERROR;
        }

        if (sw1 == 111 && sw2 == 0) { // no precise diagnosis
            return CODE_CHECKING_ERROR;
        }

        // everything else is treated as an execution error
        return CODE_EXECUTION_ERROR;
    }

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public boolean hasData() {
        return data != null;
    }

    /**
     * Data comes first, then SW1 and SW2, mirroring deserialize. A null data array writes only the
     * status bytes.
     */
    public byte[] serialize() {
        ByteBuffer buf;
        if (data != null) {
            buf = ByteBuffer.allocate(2 + data.length);
            buf.put(data);
        } else {
            buf = ByteBuffer.allocate(2);
        }
        buf.put(sw1);
        buf.put(sw2);

        return buf.array();
    }
}
