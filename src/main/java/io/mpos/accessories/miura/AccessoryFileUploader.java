/*
 * Uploads queued files to a Miura accessory one after another, passing a ProgressBar sized to the
 * total to each handler. Files can be added from an AccessoryFile, a string or raw bytes. Each
 * addition may compute an MD5 checksum and adds its size to a running total, taken from the
 * payload or estimated from a cached file. startUpload sets the progress total and starts the
 * first FileUploadChainHandler. Each success removes the handler and starts the next, the last
 * success reports to the listener, and a failure stops the queue and reports the error.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.FileUploadChainHandler;
import io.mpos.accessories.miura.obfuscated.ProgressBar;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.util.MultiBuffer;
import io.mpos.specs.helper.ByteHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class will be used to upload multiple files one after each other. After initialization
 * of the uploader, one can enqueue files to be uploaded. After all files have been enqueued,
 * uploading can be started by calling startUpload().
 */
public final class AccessoryFileUploader implements AccessoryContext {
    private MiuraPaymentAccessory miuraAccessory;
    private List<AccessoryFile> files = Collections.synchronizedList(new ArrayList<>());
    private int currentIndex;
    private SuccessFailureListener listener;
    private String[] texts;
    /**
     * Sum of the queued file sizes, used as the progress total; files added after startUpload are
     * not counted in the bar.
     */
    private int totalSize = 0;
    /**
     * Created with the display's line width and shared by every upload handler.
     */
    private ProgressBar lineFormatter;
    private final CacheHelper cacheHelper;

    /**
     * Initializes the uploader
     * @param miuraAccessory The accessory to upload to
     * @param texts Texts handed to each upload chain handler
     * @param listener Returns upon success or failure
     */
    public AccessoryFileUploader(MiuraPaymentAccessory miuraAccessory, String[] texts, SuccessFailureListener listener) {
        // Uses the shared CacheHelper instance to find files that are queued without a payload.
        this(miuraAccessory, texts, listener, CacheHelper.getInstance());
    }

    private AccessoryFileUploader(MiuraPaymentAccessory miuraAccessory, String[] texts, SuccessFailureListener listener, CacheHelper cacheHelper) {
        this.miuraAccessory = miuraAccessory;
        this.listener = listener;

        this.texts = texts;
        this.lineFormatter = new ProgressBar(miuraAccessory.getDisplayModule().getLineWidth());
        this.cacheHelper = cacheHelper;
    }

    /**
     * Errors never leave this method; they are logged and sent to the listener as an accessory
     * error, so the listener must not be null.
     */
    private void addFile(AccessoryFile file, boolean computeMD5) {
        try {
            if (computeMD5) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // An absent or empty payload gets no checksum, so its MD5 stays unset.
                if (file.getPayload() != null && file.getPayload().getSize() > 0) {
                    String hex = ByteHelper.toHexShortString(file.getPayload().digest(md5));
                    file.setMD5(hex);
                }
            }

            if (file.getPayload() == null) {
                // Without a payload, the file is looked up in the cache by name and its size is
                // estimated; for example, a 400-byte cached file adds 300.
                File cachedFile = cacheHelper.getLocation(file.getFilename());
                if (cachedFile != null) {
                    long size = AccessoryFileDownloader.estimateDecodedSize(cachedFile);
                    totalSize += size;
                } else {
                    Log.e("MiuraAccessoryFileUploader", "file does not exist in cache:" + file.getFilename());
                    listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                }
            } else {
                totalSize += file.getPayload().getSize();
            }

            files.add(file);
        } catch (Exception e) {
            Log.e("MiuraAccessoryFileUploader", "can't add file: " + file.getFilename(), e);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    private void uploadCurrentFile() {
        FileUploadChainHandler chainHandler = new FileUploadChainHandler(miuraAccessory, this.texts, lineFormatter, this, files.get(currentIndex));
        miuraAccessory.addAndSetupChainHandler(chainHandler);
    }

    /**
     * Call this only after every file is added, because the total is fixed here and files.get
     * throws on an empty queue.
     */
    public final void startUpload() {
        this.lineFormatter.setTotal(this.totalSize);
        this.uploadCurrentFile();
    }

    @Override
    public final void onChainHandlerSuccess(ResponseHandler handler) {
        new StringBuilder().append("Uploading file was successful ").append(this.files.get(this.currentIndex).getFilename());
        this.miuraAccessory.removeChainHandler(handler);

        // Moves to the next file; after the last one the listener gets success with a null result.
        if (++this.currentIndex >= this.files.size()) {
            this.listener.onSuccess(null);
        } else {
            this.uploadCurrentFile();
        }

    }

    @Override
    public final void onChainHandlerFailure(ResponseHandler handler, MposError error) {
        new StringBuilder().append("Uploading file failed ").append(this.files.get(this.currentIndex).getFilename());
        this.miuraAccessory.removeChainHandler(handler);
        // The remaining files are not attempted once one upload fails.
        this.listener.onFailure(error);
    }

    public final void addFileWithChecksum(AccessoryFile file) {
        this.addFile(file, true);
    }

    /**
     * Null text is skipped without notice; otherwise the text is encoded as UTF-8 and queued like
     * a byte file.
     */
    public final void addTextFile(String path, String text, boolean enableChecksum) {
        if (text == null) {
            return;
        }

        try {
            this.addBytesFile(path, text.getBytes("UTF-8"), enableChecksum);
        } catch (UnsupportedEncodingException e) {
            Log.e("AccessoryFileUploader", "can't add file: " + path, e);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }

    }

    /**
     * Null bytes are skipped; otherwise the array is wrapped in a MultiBuffer and used as the
     * file's payload.
     */
    public final void addBytesFile(String path, byte[] bytes, boolean enableChecksum) {
        if (bytes == null) {
            return;
        }

        try {
            this.addFile(new AccessoryFile(path, MultiBuffer.wrap(bytes)), enableChecksum);
        } catch (Exception e) {
            Log.e("AccessoryFileUploader", "can't add file: " + path, e);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }
}
