/*
 * Downloads queued files from a Miura accessory one after another. Each file gets its own
 * FileDownloadHandler registered on the accessory. When that handler reports success it is removed
 * and the next file starts; after the last file the listener, if one is set, gets success. A
 * failure removes the handler, tells the listener and stops the queue. Static helpers estimate a
 * decoded size and replace substrings in a text array.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.FileDownloadHandler;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class allows the download of multiple files one after each other. You can use the downloader
 * by first enqueuing the desired files and then calling downloadCurrent() upon which the queue
 * will be processed continuously.
 */
public class AccessoryFileDownloader implements AccessoryContext {
    private final MiuraPaymentAccessory miuraAccessory;
    /**
     * May stay null, since the public constructor passes null and setListener fills it later;
     * every callback therefore checks it.
     */
    private SuccessFailureListener listener;
    private List<AccessoryFile> files = Collections.synchronizedList(new ArrayList<>());
    /**
     * Position of the file being downloaded. On failure it is left unchanged, so calling
     * downloadCurrent again retries that same file.
     */
    private int index;

    public AccessoryFileDownloader(MiuraPaymentAccessory miuraAccessory) {
        this(miuraAccessory, null);
    }

    private AccessoryFileDownloader(MiuraPaymentAccessory miuraAccessory, SuccessFailureListener listener) {
        this.miuraAccessory = miuraAccessory;
        this.listener = listener;
    }

    public static long estimateDecodedSize(File file) {
        long fileSize = file.length();
        // Three quarters of the file's byte length, rounded down: 401 bytes gives 1203 / 4 = 300.
        return 3 * fileSize / 4;
    }

    /**
     * Rewrites each string of the array in place, replacing every occurrence of the listed
     * substrings; HashMap iteration order decides which replacement runs first.
     */
    public static void sanitizeStrings(String[] text) {
        // The replacement characters are built from fixed code values instead of being typed
        // literally.
        String nfc = new String(new char[] {(char) (0x80 + 0x01), (char) (0x80 + 0x02)});
        String euro = new String(new char[] { (char) (0x80 + 0x00) });
        Map<String, String> replacements = new HashMap<>();
        replacements.put("[OK]", "[✔]");
        replacements.put("€", euro);
        replacements.put("NFC", nfc);

        for (int i = 0; i < text.length; i++) {
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                text[i] = text[i].replace(replacement.getKey(), replacement.getValue());
            }
        }
    }

    /**
     * At least one file must be enqueued first, because files.get throws on an empty queue.
     */
    public void downloadCurrent() {
        new StringBuilder().append("Downloading file: ").append(files.get(index).getFilename());
        FileDownloadHandler chainHandler = new FileDownloadHandler(miuraAccessory, this, files.get(index));
        miuraAccessory.addAndSetupChainHandler(chainHandler);
    }

    @Override
    public void onChainHandlerSuccess(ResponseHandler handler) {
        new StringBuilder().append("Downloading of file done: ").append(files.get(index).getFilename());
        // Removes the finished handler before the next one is set up.
        miuraAccessory.removeChainHandler(handler);

        // Advances to the next file. For example, with two files, the first success moves index to
        // 1 and starts that file; the second moves it to 2 and reports success.
        if (++index >= files.size()) {
            if(listener != null) {
                listener.onSuccess(null);
            }
        } else {
            downloadCurrent();
        }
    }

    @Override
    public void onChainHandlerFailure(ResponseHandler handler, MposError error) {
        miuraAccessory.removeChainHandler(handler);
        if(listener != null) {
            listener.onFailure(error);
        }
    }

    public void setListener(SuccessFailureListener listener) {
        this.listener = listener;
    }

    /**
     * Queues a file by name with no payload yet. A name that is already queued throws a
     * RuntimeException instead of being added twice.
     */
    public void enqueueFile(String filename) {
        AccessoryFile file = findFile(filename);
        if (file != null) {
            throw new RuntimeException("Attempt to enqueue the same file twice '" + filename + "'");
        }

        files.add(new AccessoryFile(filename, null));
    }

    /**
     * Linear search by exact filename; returns null when no file matches.
     */
    public AccessoryFile findFile(String filename) {
        for (AccessoryFile file : files) {
            if (file.getFilename().equals(filename)) {
                return file;
            }
        }

        return null;
    }
}
