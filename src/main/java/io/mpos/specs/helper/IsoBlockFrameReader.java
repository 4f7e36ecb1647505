/*
 * Reassembles ISO 7816 block frames from byte chunks that may split or join frames arbitrarily.
 * Each call appends to a partial frame, and every frame that fills up is deserialized and queued
 * in arrival order for getNextFrame.
 */
package io.mpos.specs.helper;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Processes byte data received by low level readers as typed {@link IsoBlockFrame} objects.
 *
 * Here is an example usage:
 * <pre>
 * IsoBlockFrameReader reader = new IsoBlockFrameReader();
 * reader.process([Some byte array]);
 * if(reader.hasCompleteFrame()) {
 *     IsoBlockFrame frame = reader.getNextFrame();
 *     doSomething(frame);
 * }
 * </pre>
 */
public class IsoBlockFrameReader {

    private static final String TAG = "IsoBlockFrameReader";

    private Queue<IsoBlockFrame> completeFrames;

    /**
     * Holds fewer than three bytes that arrived with no frame in progress; they are prepended to
     * the next chunk.
     */
    private byte[] preBuffer;
    private byte[] currentResponse;

    /**
     * Number of bytes of currentResponse already filled.
     */
    private int offset;

    public IsoBlockFrameReader() {
        this.completeFrames = new LinkedList<IsoBlockFrame>();
        this.offset = 0;
        this.currentResponse = null;
    }

    public IsoBlockFrame getNextFrame() {
        return this.completeFrames.poll();
    }

    public boolean hasCompleteFrame() {
        return !this.completeFrames.isEmpty();
    }

    public void process(ByteBuffer byteBuffer) {
        if (this.preBuffer != null) {
            byte[] buffer = byteBuffer.array();

            ByteBuffer concatenatedBuffer = ByteBuffer.wrap(new byte[buffer.length + this.preBuffer.length]);
            concatenatedBuffer.put(this.preBuffer);
            concatenatedBuffer.put(buffer);
            ((Buffer) concatenatedBuffer).flip();

            this.preBuffer = null;

            byteBuffer = concatenatedBuffer;
        }

        int bytesRemaining = byteBuffer.remaining();
        // A frame's length is known only after its three header bytes, so a shorter fragment
        // waits; two bytes now and seven later make one nine-byte frame when the length byte is
        // 0x05.
        if (this.currentResponse == null && bytesRemaining < 3) {
            this.preBuffer = new byte[bytesRemaining];
            byteBuffer.get(this.preBuffer);

            return;
        }

        if (this.currentResponse == null) {
            byte[] meta = new byte[3];
            byteBuffer.get(meta);

            int signedByteToUnsigned = ByteHelper.signedByteToUnsigned(meta[2]);
            // The frame length is the third header byte read unsigned, plus four: for a length
            // byte of 0x05 the frame is 9 bytes, the 3 header bytes, 5 payload bytes and one more
            // byte.
            int responseSize = 8 - 4 + signedByteToUnsigned;

            this.currentResponse = new byte[responseSize];
            System.arraycopy(meta, 0, this.currentResponse, 0, 3);
            this.offset = 3;
        }

        // Capping at the bytes still missing leaves any following frame's bytes in the buffer.
        int bytesToRead = Math.min(byteBuffer.remaining(), this.currentResponse.length - offset);

        byte[] restOfBuffer = new byte[bytesToRead];
        byteBuffer.get(restOfBuffer);

        System.arraycopy(restOfBuffer, 0, this.currentResponse, offset, bytesToRead);
        offset += bytesToRead;

        if (this.offset == this.currentResponse.length) {
            IsoBlockFrame frame = IsoBlockFrame.deserialize(this.currentResponse);
            this.completeFrames.add(frame);

            this.currentResponse = null;
            this.offset = 0;
        }

        // Recursion continues with the rest of the chunk, so one chunk may yield several frames,
        // one call per frame.
        if (byteBuffer.hasRemaining()) {
            process(byteBuffer);
        }
    }

    public void process(byte[] values) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(values);

        process(byteBuffer);
    }
}
