/*
 * A Couchbase Lite context that wraps the Android context but moves the files directory into a
 * fixed subfolder of the app's own files directory.
 */
package io.mpos.android.internal;

import android.content.Context;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;

public class AndroidCouchbaseContext extends AndroidContext {

    public AndroidCouchbaseContext(android.content.Context context) {
        super(context);
    }

    @Override
    public File getFilesDir() {
        String rootDirectoryPath = getWrappedContext().getFilesDir().getPath();
        return new File(rootDirectoryPath, "com.payworks.sdk");
    }
}
