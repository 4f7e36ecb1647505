package io.mpos.android.core.obfuscated;

import android.content.Context;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;

/**
 * Android context that places its files in an SDK-specific subdirectory of the app's files directory.
 */
public class SdkAndroidContext extends AndroidContext {

    public SdkAndroidContext(Context context) {
        super(context);
    }

    /**
     * Redirects the database's files into a "com.payworks.sdk" subfolder of the app files
     * directory, keeping SDK data apart from app data.
     */
    @Override
    public File getFilesDir() {
        String dir = getWrappedContext().getFilesDir().getPath();
        return new File(dir, "com.payworks.sdk");
    }
}
