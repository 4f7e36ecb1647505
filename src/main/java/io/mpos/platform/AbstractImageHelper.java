/*
 * Wraps a platform-specific image compression step with logging, profiling and a size limit, and
 * offers a helper that scales dimensions so the longer side is at most 960. compressImage starts
 * an IMAGE_COMPRESSION measurement and rejects a null image. It then times internalCompressImage
 * and ends the measurement with both sizes and the duration. Finally it fails if the compressed
 * bytes, once base64-encoded, would pass 1.5 MB. Failures log the message, report it to the
 * profiler and throw MposRuntimeException with TRANSACTION_ACTION_ERROR.
 */
package io.mpos.platform;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

public abstract class AbstractImageHelper {

    private static final String NO_IMAGE_ERROR = "The provided image is null";
    private static final String BASE64_TOO_BIG_ERROR = "The provided image is too big. Its base64 encoding is higher than 1.5 MB";
    private static final String COMPRESSING_MESSAGE_LOG = "Compressing image";
    private static final String SUCCESSFUL_COMPRESSION_LOG_MESSAGE = "Compression finished: initial size %d B, final size %d B, compression time %d ms";
    protected static final String RESIZING_START_LOG = "Resizing BufferedImage from %f X %f started";
    protected static final String RESIZING_STOP_LOG = "Resizing BufferedImage to %d X %d successful";
    protected static final String ERROR_CLOSING_OUTPUTSTREAM = "Error closing output stream";
    /**
     * An estimate set slightly above base64's 4/3 growth in size.
     */
    private static final double BASE64_FACTOR = 1.37;
    /**
     * A fixed number of characters added to the estimate before it is compared with the limit.
     */
    private static final int BASE64_HEADER_LENGTH = 814;
    /**
     * 1572864 is 1.5 × 1024 × 1024, the 1.5 MB limit named in BASE64_TOO_BIG_ERROR.
     */
    private static final int MAXIMUM_BASE64_LENGTH = 1572864;
    /**
     * The upper bound for the longer side returned by resizeDimensions.
     */
    private static final int HIGHEST_DIMENSION = 960;
    private final String TAG;
    protected final Profiler profiler;

    public AbstractImageHelper(String TAG, Profiler profiler) {
        this.TAG = TAG;
        this.profiler = profiler;
    }

    /**
     * Subclasses do the real compression here. compressImage calls this only with a non-null array
     * and reads the length of the result, so it must not return null.
     */
    protected abstract byte[] internalCompressImage(byte[] image);

    private void failIfBase64ForImageSurpassesLimit(long compressedImageSize) {
        // Worked example: 1,000,000 bytes gives 1,000,000 × 1.37 + 814 = 1,370,814, which is under
        // 1,572,864, so it passes; the largest size that passes is 1,147,481 bytes.
        double finalBase64ImageSize = compressedImageSize * BASE64_FACTOR + BASE64_HEADER_LENGTH;
        if (finalBase64ImageSize > MAXIMUM_BASE64_LENGTH) {
            logErrorAndFail(BASE64_TOO_BIG_ERROR);
        }
    }

    /**
     * The method never returns because it always throws, and callers rely on that to stop at once.
     */
    private byte[] logErrorAndFail(String errorMessage) {
        Log.e(TAG, errorMessage);
        profiler.endMeasurementWithError(Profiler.Category.IMAGE_COMPRESSION, errorMessage);
        throw new MposRuntimeException(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, errorMessage));
    }

    private void startCompression(byte[] image) {
        Log.i(TAG, COMPRESSING_MESSAGE_LOG);
        profiler.beginMeasurement(Profiler.Category.IMAGE_COMPRESSION, COMPRESSING_MESSAGE_LOG);
        // The null check comes after the measurement begins, so a null image ends that measurement
        // with an error instead of leaving it open.
        if (image == null) {
            logErrorAndFail(NO_IMAGE_ERROR);
        }
    }

    private void stopCompression(long initialImageSize, long compressedImageSize, double startTimeInNanos,
                                 double stopTimeInNanos) {
        // Turns the nanoTime difference into whole milliseconds, cutting off the remainder; for
        // example, 2,750,000 ns becomes 2 ms.
        long timeSpent = (long) ((stopTimeInNanos - startTimeInNanos) / 1000000);
        profiler.endMeasurement(Profiler.Category.IMAGE_COMPRESSION, String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE,
                initialImageSize, compressedImageSize, timeSpent));
        Log.i(TAG, String.format(SUCCESSFUL_COMPRESSION_LOG_MESSAGE, initialImageSize, compressedImageSize,
                timeSpent));
    }

    public byte[] compressImage(byte[] imageInBytes) {
        startCompression(imageInBytes);
        long startTimeInNanos = System.nanoTime();
        byte[] compressedImage = internalCompressImage(imageInBytes);
        long stopTimeInNanos = System.nanoTime();
        // The sizes and timing are logged before the limit check, so an image that is too big
        // still shows up in the log as compressed before the exception.
        stopCompression(imageInBytes.length, compressedImage.length, startTimeInNanos, stopTimeInNanos);
        failIfBase64ForImageSurpassesLimit(compressedImage.length);
        return compressedImage;
    }

    /**
     * Keeps the width-to-height ratio and caps the longer side at HIGHEST_DIMENSION; when the
     * longer side is already at or under it, the input comes back unchanged.
     */
    protected ResizedDimensions resizeDimensions(double width, double height) {
        double widthToHeightProportion = width / height;

        // We use the max value from width and height to compute ratio between
        // 960 and the highest value
        double originalHighestDimension = Math.max(width, height);
        if (originalHighestDimension <= HIGHEST_DIMENSION) {
            return new ResizedDimensions(width, height);
        }

        double newHeight;
        double newWidth;
        // Landscape example: 2000 × 1000 gives a ratio of 2, so the height becomes (int)(960 / 2)
        // = 480 and the width becomes 960.
        if (width > height) { // Landscape mode
            newHeight = (int) (HIGHEST_DIMENSION / widthToHeightProportion);
            newWidth = HIGHEST_DIMENSION;
        } else { // Portrait mode
            newHeight = HIGHEST_DIMENSION;
            // Square images take this branch too. For example, 1000 × 2000 gives a ratio of 0.5,
            // so the width becomes (int)(0.5 × 960) = 480; the int cast cuts off any fraction.
            newWidth = (int) (widthToHeightProportion * HIGHEST_DIMENSION);
        }
        return new ResizedDimensions(newWidth, newHeight);
    }

    /**
     * A plain holder for the computed width and height; as a non-static inner class it needs an
     * enclosing AbstractImageHelper to be created.
     */
    public class ResizedDimensions {

        private double width;
        private double height;

        public ResizedDimensions(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public double getHeight() {
            return height;
        }

        public double getWidth() {
            return width;
        }
    }
}
