/*
 * Downloads one accessory file in two phases and stores its bytes in the AccessoryFile.
 * sendRequest selects the file by name. The select-file response gives the size, which sets up the
 * buffer and resets the offset. Each later read-binary response appends its data and moves the
 * offset forward, and requestNextChunk asks for the next piece until the offset reaches the size.
 * At that point finalizeFile sets the payload and reports success. awaitingHeader, offset,
 * chunkSize and buffer carry this state from one response to the next.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReadBinary;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.util.MultiBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FileDownloadHandler extends ResponseHandler {

    /**
     * Number of bytes received so far, which is also where the next read starts.
     */
    private int offset;
    /**
     * Total file size taken from the select-file response, not the size of one read.
     */
    private int chunkSize;
    private ByteArrayOutputStream buffer;
    /**
     * True until the select-file response arrives, and any read data that arrives while it is set
     * is ignored.
     */
    private boolean awaitingHeader = true;
    private AccessoryFile file;

    public FileDownloadHandler(MiuraPaymentAccessory accessory, AccessoryContext accessoryContext, AccessoryFile file) {
        super(accessory, accessoryContext);
        this.file = file;
    }

    private void requestNextChunk() {
        new StringBuilder("step4_requestNextChunk=").append(file.getFilename());

        // A zero-size file finishes at once with an empty payload. Otherwise this test ends the
        // loop once every byte has arrived.
        if (offset >= chunkSize) {
            finalizeFile();
        } else {

            // at most 252 bytes are read per request
            int size = Math.min(chunkSize - offset, 252);
            // For example, a 600-byte file is read as 252, 252 and 96 bytes at offsets 0, 252 and
            // 504.
            ReadBinaryCommand readBinaryCommand = new ReadBinaryCommand(offset, size);

            MiuraIsoPacket packet = readBinaryCommand.toPacket();
            accessory.sendData(packet.serialize());
        }
    }

    private void finalizeFile() {
        new StringBuilder("step6_finalizeFile=").append(file.getFilename());

        file.setPayload(MultiBuffer.wrap(buffer.toByteArray()));

        if (listener != null) {
            listener.onChainHandlerSuccess(this);
        }
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onChainHandlerFailure(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSelectFile.class, MiuraResponseReadBinary.class};
    }

    @Override
    public final void sendRequest() {
        new StringBuilder("step2_selectFile=").append(file.getFilename());

        SelectFileCommand selectFileCommand = new SelectFileCommand(file.getFilename(), true);
        accessory.sendData(selectFileCommand.toPacket().serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        boolean selectFileResponse = response instanceof MiuraResponseSelectFile;
        boolean readBinaryResponse = response instanceof MiuraResponseReadBinary;
        boolean validResponse = isValidResponse(response);

        // A failed status on either response type ends the download at once with an accessory
        // error, and no retry is made.
        if ((selectFileResponse || readBinaryResponse) && !validResponse) {
            if (listener != null) {
                listener.onChainHandlerFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
            return;
        }

        if (awaitingHeader && selectFileResponse) {
            MiuraResponseSelectFile selectFileResponseCasted = (MiuraResponseSelectFile) response;

            int size = selectFileResponseCasted.getFileSize();
            new StringBuilder("step3_setupExpectedFile: ").append(file.getFilename()).append(" size: ").append(size);

            chunkSize = size;
            offset = 0;
            awaitingHeader = false;

            buffer = new ByteArrayOutputStream(size);

            requestNextChunk();
        } else if (!awaitingHeader) {
            byte[] raw = response.getData();

            try {
                new StringBuilder("step5_readChunk length=").append(raw.length);
                buffer.write(raw);

                offset += raw.length;

                requestNextChunk();
            } catch (IOException e) {
                Log.e("MiuraDownloadFileChainHandler", "Can't read chunk", e);

                onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }
}
