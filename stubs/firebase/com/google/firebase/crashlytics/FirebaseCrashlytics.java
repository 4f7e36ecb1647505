// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, the crash-reporting
// service). The served firebase-crashlytics is not used: its closure (firebase-common, -components, -sessions,
// -installations, datatransport, Kotlin coroutines, DataStore, ...) would have to be listed artifact by artifact,
// it needs a FirebaseApp configured with the project's Firebase values, which the repository does not hold, and
// it contacts Google's servers (installations, settings, report upload), which tests must not reach.
// Like Crashlytics it keeps the breadcrumb log (the newest 64 kB), the user id and the custom keys, and a
// non-fatal report carries them with the exception; the report is written to the device log (tag
// "FirebaseCrashlytics") instead of being uploaded. Only the members that the app calls are here.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final int MAX_LOG_SIZE = 64 * 1024;

    private static FirebaseCrashlytics instance;

    private final Deque<String> log = new ArrayDeque<>();
    private int logSize;
    private String userId;
    private final Map<String, String> customKeys = new LinkedHashMap<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void log(String msg) {
        String entry = System.currentTimeMillis() + " " + msg;
        log.addLast(entry);
        logSize += entry.length();
        while (logSize > MAX_LOG_SIZE && !log.isEmpty()) {
            logSize -= log.removeFirst().length();
        }
        Log.d(TAG, msg);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        StringBuilder report = new StringBuilder("Non-fatal ").append(throwable.getClass().getName())
                .append(" user=").append(userId).append(" keys=").append(customKeys).append(" log=[");
        for (String entry : log) {
            report.append('\n').append(entry);
        }
        Log.e(TAG, report.append(']').toString(), throwable);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        // No limit in this stub, whereas Crashlytics keeps at most 64 custom key-value pairs.
        customKeys.put(key, value);
    }
}
