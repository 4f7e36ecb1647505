/*
 * Turns an encoded image into a smaller greyscale PNG on Android. The bytes are decoded to a
 * Bitmap, scaled to the width and height that the inherited resizeDimensions returns, drawn
 * through a zero-saturation colour filter onto a white canvas, and then compressed into a new byte
 * array. If decoding fails, the profiler measurement is ended with an error and a runtime
 * exception is thrown instead of returning data.
 */
package io.mpos.android.core.obfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AndroidImageHelper extends AbstractImageHelper {

    private static final String LOG_TAG = "AndroidImageHelper";
    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    public AndroidImageHelper(Profiler profiler) {
        super("AndroidImageHelper", profiler);
    }

    @Override
    public byte[] internalCompressImage(byte[] imageBytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        // BitmapFactory returns null for bytes it can't decode, so this is the only failure check.
        // The profiler measurement is closed with the error message before throwing so that it is
        // not left open.
        if (bitmap == null) {
            String errorMsg = String.format("Converting image byte[](%d B) to Bitmap failed! " +
                            "Provided image might have a different format than JPEG/PNG",
                    imageBytes.length);
            profiler.endMeasurementWithError(Profiler.Category.IMAGE_COMPRESSION, errorMsg);
            Log.e(LOG_TAG, errorMsg);
            throw new MposRuntimeException(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Error while converting byte[] to Bitmap!"));
        }

        double height = bitmap.getHeight();
        double width = bitmap.getWidth();

        Log.i(LOG_TAG, String.format("Resizing BufferedImage from %f X %f started", width, height));
        AbstractImageHelper.ResizedDimensions resizedDimensions = resizeDimensions(width, height);
        // Casting truncates the double dimensions toward zero, so a computed width of 399.7
        // becomes 399 pixels.
        int resizedWidth = (int) resizedDimensions.getWidth();
        int resizedHeight = (int) resizedDimensions.getHeight();

        // Passing false turns off bilinear filtering, so scaling samples the nearest source
        // pixels.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
        Log.i(LOG_TAG, String.format("Resizing BufferedImage to %d X %d successful", resizedWidth, resizedHeight));

        Log.i(LOG_TAG, "Starting to greyscale Bitmap");
        // RGB_565 has no alpha channel, which is why the canvas is filled with white before
        // drawing. Without that fill, transparent areas of the source would come out black.
        Bitmap greyscaledBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(greyscaledBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 maps each pixel's colour to a grey level.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawColor(Color.WHITE);
        c.drawBitmap(resizedBitmap, 0, 0, paint);
        Log.i(LOG_TAG, "Greyscaling Bitmap successful");

        Bitmap.CompressFormat format = COMPRESS_FORMAT;

        // Android ignores the quality value for lossless PNG, so it has no effect while
        // COMPRESS_FORMAT is PNG.
        int quality = 90;
        byte[] data;
        ByteArrayOutputStream byteArrayOutputStream = new java.io.
                ByteArrayOutputStream();

        greyscaledBitmap.compress(format, quality, byteArrayOutputStream);
        data = byteArrayOutputStream.toByteArray();

        try {
            // Closing a ByteArrayOutputStream has no effect on the bytes already collected, so an
            // IOException here is only logged and the data is still returned.
            byteArrayOutputStream.close();
        }
        catch (IOException e) {
            Log.w(LOG_TAG, "Error closing output stream");
        }
        return data;
    }


}
