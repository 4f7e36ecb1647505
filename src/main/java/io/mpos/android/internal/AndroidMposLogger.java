/*
 * Forwards MposLogger calls to android.util.Log; open and close do nothing.
 */
package io.mpos.android.internal;

import android.util.Log;

import io.mpos.platform.MposLogger;

public class AndroidMposLogger implements MposLogger {

    @Override
    public void open() {}

    @Override
    public void log(int priority, String tag, String message, Exception exception) {
        // The exception is only forwarded for WARN and ERROR and is dropped at lower levels. Any
        // other priority, such as Log.ASSERT, logs nothing.
        switch (priority) {
            case android.util.Log.VERBOSE:
                android.util.Log.v(tag, message);
                break;
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, message);
                break;
            case android.util.Log.INFO:
                android.util.Log.i(tag, message);
                break;
            case android.util.Log.WARN:
                android.util.Log.w(tag, message, exception);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e(tag, message, exception);
                break;
        }
    }

    @Override
    public void close() {}

}
