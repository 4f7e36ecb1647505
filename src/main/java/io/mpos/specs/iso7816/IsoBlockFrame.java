/*
 * Models a block frame of NAD, PCB, LEN, INF and a trailing LRC byte, and converts between that
 * object and its raw bytes. The public constructor sets LEN from the INF length and XORs every
 * header and INF byte into the LRC, so serialize emits NAD|PCB|LEN|INF|LRC in INF.length + 4
 * bytes. deserialize checks the raw length against LEN, rebuilds the frame through that
 * constructor, and rejects it when the recomputed LRC differs from the received last byte.
 * createUnsafeIsoBlockFrame skips these checks and leaves LEN and LRC at zero.
 */
package io.mpos.specs.iso7816;

import io.mpos.specs.helper.ByteHelper;

import java.nio.ByteBuffer;

/**
 * Intended to be used for the T1 protocol
 *
 */
public class IsoBlockFrame {
    private byte nad;
    private byte pcb;
    private byte len;
    private byte[] inf;
    private byte lrc;

    public IsoBlockFrame(byte nad, byte pcb, byte[] inf) {
        if (inf == null) {
            throw new IllegalArgumentException("The INF field must not be null!");
        }
        // 255 is the largest count one LEN byte can hold; above it the (byte) cast below would
        // wrap, e.g. 256 to 0.
        if(inf.length > 255) {
            throw new IllegalArgumentException("The INF field is too long. It is expected to be less than 256 bytes long.");
        }

        this.nad = nad;
        this.pcb = pcb;
        this.len = (byte) inf.length;
        this.inf = inf;
        // The LRC is computed last because computeLrc reads the nad, pcb, len and inf fields
        // assigned above.
        this.lrc = computeLrc();
    }

    /**
     * The boolean only gives this constructor a distinct signature. A null INF becomes empty, and
     * LEN and LRC stay zero whatever INF holds.
     */
    private IsoBlockFrame(byte nad, byte pcb, byte[] inf, boolean unused) {
        if(inf == null) {
            inf = new byte[0];
        }

        this.nad = nad;
        this.pcb = pcb;
        this.len = 0;
        this.inf = inf;
        this.lrc = 0;
    }

    /**
     * Example: NAD 0x00, PCB 0x00, LEN 0x02 and INF {0x01, 0x03} give 0x02 ^ 0x01 ^ 0x03 = 0x00.
     */
    private byte computeLrc() {
        byte lcr = 0;

        lcr ^= nad;
        lcr ^= pcb;
        lcr ^= len;
        for(int i = 0; i < inf.length; i++) {
            lcr ^= inf[i];
        }

        return lcr;
    }

    public static IsoBlockFrame createUnsafeIsoBlockFrame(byte nad, byte pcb, byte[] inf) {
        return new IsoBlockFrame(nad, pcb, inf, true);
    }

    public static IsoBlockFrame deserialize(byte[] rawFrameData) {
        // Four bytes is the smallest frame: NAD, PCB, LEN and LRC with an empty INF.
        if(rawFrameData.length < 4) {
            throw new IllegalArgumentException("The raw array is not long enough.");
        }

        byte nad = rawFrameData[0];
        byte pcb = rawFrameData[1];
        // LEN is read unsigned, so a 0xFF byte counts as 255, not -1.
        int lenField = ByteHelper.signedByteToUnsigned(rawFrameData[2]);

        // The array must hold three header bytes, LEN payload bytes and one LRC byte, so LEN 2
        // needs exactly 6 bytes.
        if(rawFrameData.length != lenField + 4) {
            throw new IllegalArgumentException("The LEN field information is not correct. Got " + rawFrameData.length + " bytes in total, but the LEN field is " + lenField + "(+4)");
        }

        byte[] inf = new byte[lenField];
        System.arraycopy(rawFrameData, 3, inf, 0, lenField);

        byte lrc = rawFrameData[rawFrameData.length - 1];

        // The public constructor recomputes the LRC from the parsed fields, which lets the
        // comparison below detect a corrupted frame.
        IsoBlockFrame isoBlockFrame = new IsoBlockFrame(nad, pcb, inf);
        byte ownLrc = isoBlockFrame.getLrc();
        if(lrc != ownLrc) {
            throw new IllegalArgumentException("The LRC field is not correct!" + ByteHelper.toHexString(lrc) + "!=" + ByteHelper.toHexString(ownLrc) + ". Data: " + ByteHelper.toHexShortString(rawFrameData));
        }

        return isoBlockFrame;
    }

    public byte[] getInf() {
        return inf;
    }

    public byte getLen() {
        return len;
    }

    public byte getLrc() {
        return lrc;
    }

    public byte getNad() {
        return nad;
    }

    public byte getPcb() {
        return pcb;
    }

    public byte[] serialize() {
        ByteBuffer buf = ByteBuffer.allocate(inf.length + 4);
        buf.put(nad);
        buf.put(pcb);
        buf.put(len);
        buf.put(inf);
        buf.put(lrc);

        return buf.array();
    }

    @Override
    public String toString() {
        return "IsoBlockFrame{" +
                "nad=" + ByteHelper.toHexString(nad) +
                ", pcb=" + ByteHelper.toHexString(pcb) +
                ", len=" + ByteHelper.toHexString(len) +
                ", inf=" + ByteHelper.toHexString(inf) +
                ", lrc=" + ByteHelper.toHexString(lrc) +
                '}';
    }
}
