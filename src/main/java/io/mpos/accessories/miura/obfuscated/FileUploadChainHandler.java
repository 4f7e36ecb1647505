/*
 * Uploads one file to the accessory in a select, stream and verify exchange. sendRequest selects
 * the file by name, and the select response triggers a progress display. After that, each stream
 * response without data alternates between refreshing the display and sending the next chunk,
 * because sending the display sets fileSelected and sending a chunk clears it. The bytes come from
 * the in-memory payload or, when the cache holds a copy, from the Base64-decoded cached file. A
 * stream response that carries data holds the accessory's MD5, and the outcome goes to the
 * listener after it is compared with the file's MD5.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.AccessoryFileDownloader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.accessories.miura.messages.response.MiuraResponseStreamBinary;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.BASE64DecoderStream;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class FileUploadChainHandler extends ResponseHandler {

    private AccessoryFile file;
    private InputStream input;
    private String[] displayLines;
    /**
     * Chunk buffer of 128 * 1024 = 131072 bytes, reused for every read, so no chunk is larger than
     * that.
     */
    private byte[] buffer;
    /**
     * Sum of all bytes sent so far; it is passed with each chunk command, including the final
     * empty one.
     */
    private int offset = 0;
    private long totalLength = 0;
    private boolean done = false;
    /**
     * Cache location for the file name, or null when nothing is cached; once the MD5 response
     * arrives the file is deleted, whether or not the checksum matches.
     */
    private File cachedFile;
    /**
     * True after the progress display was sent and before the next chunk goes out; it drives the
     * alternation in onResponse.
     */
    private boolean fileSelected;
    private ProgressBar progress;

    public FileUploadChainHandler(MiuraPaymentAccessory accessory, String[] displayLines, ProgressBar progress, AccessoryContext context, AccessoryFile file) {
        super(accessory, context);
        this.file = file;
        this.progress = progress;
        this.displayLines = displayLines;
        buffer = new byte[128 * 1024];
        cachedFile = CacheHelper.getInstance().getLocation(this.file.getFilename());
        new StringBuilder("file is cached: ").append(this.file.getFilename()).append(" location=").append(cachedFile);

        // Without a cached copy the payload bytes held in memory are streamed, and totalLength is
        // the payload size.
        if (cachedFile == null) {
            input = new ByteArrayInputStream(this.file.getPayload().toByteArray());
            totalLength = this.file.getPayload().getSize();
        } else {
            // The cached file holds Base64 text that is decoded while it is read; totalLength is
            // the size of the file on disk.
            try {
                input = new BASE64DecoderStream(new BufferedInputStream(new FileInputStream(cachedFile)), true);
                totalLength = cachedFile.length();
            } catch (FileNotFoundException e) {
                Log.e("UploadFileChainHandler", "cached file isn't accessible", e);
                if (listener != null) {
                    listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cached file isn't accessible"));
                }
            }
        }
    }

    /**
     * Overwrites slots 2 and 3 with the progress bar and percent text, so displayLines needs at
     * least four entries. The lines are then centered to the display width. When the accessory
     * supports UTF-8 they also pass through sanitizeStrings and the command is flagged as UTF-8.
     * The centered result replaces the field, so later calls start from lines that are already
     * centered.
     */
    private void sendDisplayLines() {
        int lineWidth = accessory.getDisplayModule().getLineWidth();
        this.displayLines[2] = progress.render();
        this.displayLines[3] = progress.getPercentText();
        this.displayLines = LocalizationServer.centerArrayLines(displayLines, lineWidth);
        boolean sanitize = accessory.supportsUTF8();
        if (sanitize) {
            AccessoryFileDownloader.sanitizeStrings(this.displayLines);
        }
        DisplayTextCommand command = new DisplayTextCommand(displayLines, false);
        command.setUtf8(sanitize);
        // Marks the display step of this round as done, so the next empty stream response sends a
        // chunk instead of another display.
        fileSelected = true;
        byte[] bytes = command.toPacket().serialize();
        accessory.sendData(bytes);
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class<? extends MiuraResponse>[] getResponseClasses() {
        // Response types this handler takes; in onResponse an empty response is only checked for
        // validity and starts no further step.
        return new Class[] {MiuraResponseSelectFile.class, MiuraResponseStreamBinary.class, MiuraResponseEmpty.class};
    }

    @Override
    public final void sendRequest() {
        new StringBuilder("step2_selectFile: ").append(file.getFilename());
        SelectFileCommand command = new SelectFileCommand(file.getFilename(), false);
        byte[] bytes = command.toPacket().serialize();
        accessory.sendData(bytes);
    }

    @Override
    public final void onResponse(MiuraResponse response) {

        new StringBuilder("handling: ").append(response);

        boolean selectFile = response instanceof MiuraResponseSelectFile;
        boolean expected = selectFile || response instanceof MiuraResponseStreamBinary || response instanceof MiuraResponseEmpty;

        // Any of the three expected types that fails validation ends the upload with an accessory
        // error; other types skip this check and match none of the branches below.
        if (!isValidResponse(response) && expected) {
            onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            return;
        }

        if (selectFile) {
            sendDisplayLines();
            return;
        }

        if (response instanceof MiuraResponseStreamBinary) {

            byte[] data = ((MiuraResponseStreamBinary) response).getStreamData();

            if (data == null) {
                // step3_streamData

                if (!fileSelected) {
                    // Refresh the progress display first; the chunk follows on the next empty
                    // stream response.
                    sendDisplayLines();
                    return;
                }

                fileSelected = false;

                try {

                    // For an in-memory payload each read returns up to 131072 bytes. A 300000-byte
                    // file goes out as 131072, 131072 and 37856 bytes at offsets 0, 131072 and
                    // 262144, and the next read returns -1.
                    int bytesRead = input.read(buffer);
                    new StringBuilder("streaming chunk: offset=").append(offset).append(" bytesRead=").append(bytesRead).append(" totalLength=").append(totalLength).append(" available=").append(input.available());

                    // End of input: a final chunk command with the current offset, length 0 and
                    // the last-chunk flag set closes the stream without sending raw data.
                    if (bytesRead == -1) {
                        done = true;
                        PutTagTemplateCommand command = new PutTagTemplateCommand(offset, 0, 2550, true);
                        byte[] bytes = command.toPacket().serialize();
                        accessory.sendData(bytes);

                    } else {
                        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                        chunk.write(buffer, 0, bytesRead);

                        // Each chunk is a chunk command giving offset and length, followed by the
                        // raw bytes in a separate send; the third argument is the same for every
                        // chunk.
                        PutTagTemplateCommand command = new PutTagTemplateCommand(offset, bytesRead, 2550, false);
                        byte[] bytes = command.toPacket().serialize();
                        accessory.sendData(bytes);

                        accessory.sendData(chunk.toByteArray());

                        chunk.close();

                        // Offset and progress advance only after both sends, by the number of
                        // bytes actually read.
                        offset += bytesRead;
                        progress.addProgress(bytesRead);

                    }

                } catch (Exception e) {
                    if (listener != null) {
                        Log.e("UploadFileChainHandler", "Can't send file to accessory", e);
                        listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getLocalizedMessage()));
                    }
                }

            } else {
                // step4_checkFileMD5
                String responseMD5 = ByteHelper.toHexShortString(data);

                new StringBuilder("step4_checkFileMD5 file=").append(file.getMD5()).append(", response=").append(responseMD5).append(" done=").append(done);

                // The cached copy is deleted as soon as the checksum arrives and before the
                // comparison, so no cached copy remains after a mismatch.
                if (this.cachedFile != null) {
                    new StringBuilder("deleting cached file: ").append(this.cachedFile);
                    this.cachedFile.delete();
                }

                // The accessory's checksum is rendered as hex and compared case-sensitively with
                // the file's MD5; when the file has no MD5 the check is skipped and success is
                // reported.
                if (file.getMD5() != null && !file.getMD5().equals(responseMD5)) {
                    Log.e("UploadFileChainHandler", "MD5 mismatch on uploaded file. Expected: " + file.getMD5() + ", was: " + responseMD5);
                    if (listener != null) {
                        listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                    }
                    return;
                }

                if (listener != null) {
                    new StringBuilder("inform listener success: ").append(file.getFilename());
                    listener.onSuccess(this);
                }
            }
        }

    }

}
