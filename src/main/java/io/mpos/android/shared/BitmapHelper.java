/*
 * Turns a Bitmap into PNG-encoded bytes in memory; a null bitmap gives a null array.
 */
package io.mpos.android.shared;

import android.graphics.Bitmap;

import io.mpos.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapHelper {

    private static final String ERROR_CLOSING_OUTPUTSTREAM
            = "Error closing output stream";
    private static final String TAG = "BitmapHelper";

    public static byte[] byteArrayFromBitmap(Bitmap bmp) {
        byte[] byteArray = null;
        if (bmp != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 90. The boolean result of
            // compress is not checked.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
            byteArray = bos.toByteArray();
            try {
                // The catch only logs a warning, and the bytes already copied out are returned
                // either way.
                bos.close();
            } catch (IOException e) {
                Log.w(TAG, ERROR_CLOSING_OUTPUTSTREAM);
            }
        }
        return byteArray;
    }

}
