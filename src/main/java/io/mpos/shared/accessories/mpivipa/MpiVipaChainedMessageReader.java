/*
 * Joins chained ISO 7816 block frames into one frame. Each call to process takes the next received
 * block in order. While the PCB chained bit is set, the block's INF data is appended to a buffer
 * kept across calls and null is returned. The first block without that bit comes back unchanged if
 * nothing is buffered; otherwise it closes the chain.
 */
package io.mpos.shared.accessories.mpivipa;

import io.mpos.logger.Log;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MpiVipaChainedMessageReader {

    private static final String TAG = "MiuraChainedMessageReader";

    private static final byte PCB_IS_CHAINED = (byte) 0x01;

    private ByteArrayOutputStream queuedData = new ByteArrayOutputStream();

    private byte[] getQueueAndReset() {
        byte[] data = queuedData.toByteArray();
        queuedData.reset();
        return data;
    }

    private boolean hasPreviousParts() {
        return queuedData.size() > 0;
    }

    private void queueData(byte[] data) {
        try {
            queuedData.write(data);
        } catch (IOException e) {
            Log.e(TAG, "queueing iso data failed", e);
        }
    }

    public IsoBlockFrame process(IsoBlockFrame iso) {
        if (((iso.getPcb() & PCB_IS_CHAINED) == PCB_IS_CHAINED) && !hasPreviousParts()) {
            queueData(iso.getInf());
            return null;
        } else if (((iso.getPcb() & PCB_IS_CHAINED) == PCB_IS_CHAINED) && hasPreviousParts()) {
            queueData(iso.getInf());
            return null;
        }
        if (hasPreviousParts()) {
            queueData(iso.getInf());
            byte[] data = getQueueAndReset();
            // Example: blocks with INF A (chained), B (chained) and C (unchained) return null,
            // null, then one frame with C's NAD and PCB and INF A+B+C. The buffer is empty again
            // afterwards.
            IsoBlockFrame isoFrame = IsoBlockFrame.createUnsafeIsoBlockFrame(iso.getNad(), iso.getPcb(), data);
            return isoFrame;
        }

        return iso;
    }


}
