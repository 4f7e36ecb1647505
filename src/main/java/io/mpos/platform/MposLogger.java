package io.mpos.platform;

/**
 * Platform sink for SDK log lines; priority uses the android.util.Log levels.
 */
public interface MposLogger {

    void open();

    /**
     * One line per call; priority is an android.util.Log level, such as Log.DEBUG or Log.ERROR.
     */
    void log(int priority, String tag, String message, Exception exception);

    void close();
}
