package io.mpos.shared.helper;

import bolts.Task;

import io.mpos.core.common.obfuscated.Base64Util;
import io.mpos.logger.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Static utilities for Base64 text, random identifiers, string padding and background execution;
 * every member is static.
 */
public class Helper {

    public static long MILLISECONDS_PER_MINUTE = 1000 * 60;

    private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);
    private static boolean ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD = false;
    private static final String TAG = Helper.class.getSimpleName();

    public static String createRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Decodes Base64 text and reads the bytes as UTF-8. Returns null for null input, or if UTF-8
     * cannot be found, which every Java platform is required to support.
     */
    public static String decodeBase64(final String data) {
        if (data == null) {
            return null;
        }

        // Flag 0 selects the default decoding options of Base64Util.
        byte[] decodedBytes = Base64Util.decode(data, 0);

        try {
            return new String(decodedBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "wtf utf-8 isn't supported???");
        }

        return null;
    }

    /**
     * Unlike decodeBase64, an empty string also yields null here, so callers must handle null for
     * both null and empty input.
     */
    public static byte[] decodeBase64AsBytes(final String data) {
        if (data == null || data.length() == 0) {
            return null;
        }

        byte[] decodedBytes = Base64Util.decode(data, 0);

        return decodedBytes;
    }


    /**
     * Encodes the UTF-8 bytes of the string, so a multi-byte character such as "é" contributes two
     * bytes before encoding.
     */
    public static String encodeBase64(final String data) {
        if (data == null) {
            return null;
        }

        try {
            byte[] encodeThis = data.getBytes("utf-8");

            return Base64Util.encode(encodeThis, 0);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "wtf utf-8 isn't supported???");
        }

        return null;
    }


    /**
     * Byte variant; null in gives null out, with flag 0 as in the other calls.
     */
    public static String encodeBase64(final byte[] data) {
        if (data == null) {
            return null;
        }

        return Base64Util.encode(data, 0);
    }

    /**
     * Check the string array size. If the size is right, return the same array.
     * If the array is null, return an empty string array with a given
     * size. If the size is greater than the given size, throw runtime
     * exception. If the size is smaller, return an array which has the result
     * combined the given array and empty string.
     *
     * @param strings the input string array
     * @param size    the size
     * @return the string array which has the correct size.
     */
    public static String[] ensureStringArrayWithSize(String[] strings, int size) {
        // A null array becomes size empty strings, so callers never need a null check on the
        // result; a negative size throws NegativeArraySizeException.
        if (strings == null) {
            String[] result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = "";
            }

            return result;
        }

        if (strings.length > size) {
            throw new RuntimeException("The array size is greater than the " +
                    "required size." +
                    "required:" + size +
                    "given:" + strings.length);
        }

        // The same instance is returned, so changes to the result also change the caller's array.
        if (strings.length == size) {
            return strings;
        }

        // Pads a shorter array with empty strings, for example ["a"] with size 3 gives ["a", "",
        // ""].
        String[] result = new String[size];
        int given = strings.length;
        for (int i = 0; i < size; i++) {
            if (i < given) {
                result[i] = strings[i];
            } else {
                result[i] = "";
            }
        }

        return result;

    }

    /**
     * Build a string that contains the repetition of the given String x times.
     *
     * @param times  number of repetition
     * @param string String to repeat to build a string consisting of this string x times.
     * @return String consisting of the String provided repeated x times.
     */
    public static String fillStringWithCharacter(int times, String string) {
        // A negative count or null string yields "" rather than an exception; zero also yields "".
        if (times < 0 || string == null) {
            return "";
        }

        // The capacity counts repetitions, not characters, so for strings longer than one
        // character the builder may grow.
        StringBuilder builder = new StringBuilder(times);
        for (int i = 0; i < times; i++) {
            builder.append(string);
        }
        return builder.toString();
    }

    /**
     * Helper method to easily check if a variable is one of a list of (valid) values.
     * Values are compared by identity.
     *
     * @param maybe The value that should be validated
     * @param valid List of valid values
     * @param <T>   Java Generic type
     * @return <tt>true</tt> if <tt>maybe</tt> is one of <tt>valid</tt>, otherwise <tt>false</tt>
     */
    public static <T> boolean isInEnum(T maybe, T... valid) {
        // Uses == rather than equals, so it fits enum constants; equal but distinct strings or
        // boxed numbers may not match.
        for (T v : valid) {
            if (maybe == v) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper method to easily run a task in a background thread pool
     * @param c a callable which would be performed asynchronously
     * @param <T> result type of the callable
     * @return A future representing pending completion of the task.
     */
    public static <T> Future<T> runAsync(final Callable<T> c) {
        // Runs on the Bolts background executor, not on mExecutor, and does not read the
        // synchronous-execution flag.
        return Task.BACKGROUND_EXECUTOR.submit(c);
    }

    /**
     * Sets the flag for synchronous execution on the same thread.
     * @param enforce value of the flag
     */
    public static void setEnforceSynchronousExecutionOnSameThread(boolean enforce) {
        ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD = enforce;
    }

}
