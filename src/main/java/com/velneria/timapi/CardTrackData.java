package com.velneria.timapi;

/**
 * The raw data of one magnetic track as the reader delivered it (sentinels and LRC included).
 */
public class CardTrackData {

    /**
     * The range 1 to 3 stated on the getter is not enforced here.
     */
    private final byte trackNum;
    private final byte[] data;

    public CardTrackData(byte trackNum, byte[] data) {
        this.trackNum = trackNum;
        // The array is stored without a copy, so the caller and this object share it.
        this.data = data;
    }

    /** 1, 2 or 3. */
    public byte getTrackNum() {
        return trackNum;
    }

    public byte[] getData() {
        return data;
    }
}
