/*
 * Static helpers shared by the app: a formatted local time stamp, the current time in whole
 * seconds, big-endian conversion between ints or shorts and byte arrays, and string padding and
 * splitting. The byte helpers form the big-endian encoding used when frame headers are built, and
 * int2CStyle and intFromCStyle invert each other.
 */
package at.norvatix.fahrerapp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Global {

    public static final String DATE_FORMAT_NOW = "dd.MM.yyyy HH:mm:ss";
    static DecimalFormat twoDigitFormat = new DecimalFormat("00");

    /**
     * Formats the current moment as day.month.year hour:minute:second in the device's default
     * locale and time zone.
     */
    public static String getDateTimeString() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());
        return sdf.format(now.getTime());
    }

    /**
     * Whole seconds since the Unix epoch, with the milliseconds dropped by integer division before
     * the cast to int.
     */
    public static int time() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Big-endian two-byte read; array[1] is added unsigned, so a low byte of 0x80 or above adds
     * its full value.
     */
    public static short shortFromCStyle(byte[] array) {
        short b = 0;

        b += (array[1] & 0xFF);
        // array[0] is not masked, so a high byte of 0x80 or above counts as negative; for example
        // {0x01, 0x02} gives 2 + 256 = 258.
        b += (array[0] * 256);

        return b;
    }

    /**
     * Big-endian four-byte read with every byte masked to 0..255; the top byte times 2^24 wraps in
     * int arithmetic, so a first byte of 0x80 or above yields a negative result. {0, 0, 1, 2}
     * gives 258.
     */
    public static int intFromCStyle(byte[] array) {
        int b = 0;

        b += (array[3] & 0xFF);
        b += ((array[2] & 0xFF) * 256);
        b += ((array[1] & 0xFF) * 256 * 256);
        b += ((array[0] & 0xFF) * 256 * 256 * 256);

        return b;
    }

    /**
     * Cuts s to its first n characters, then prepends fill until the length reaches n;
     * PadLeft("7", 3, "0") gives "007". With a multi-character fill the result can end longer than
     * n.
     */
    public static String PadLeft(String s, int n, String fill) {
        String result = s;
        if (result.length() > n) {
            result = result.substring(0, n);
        }

        while (result.length() < n)
            result = fill + result;

        return result;
    }

    /**
     * Cuts str into pieces of len characters, the last one possibly shorter; "abcdefg" with len 3
     * gives {"abc", "def", "g"}. The array size is the ceiling of length divided by len with a
     * minimum of 1, so an empty string yields {""}.
     */
    public static String[] splitString(String str, int len) {
        String[] res = new String[str.length() <= len ? 1 : (str.length() % len == 0 ? str.length() / len : (str.length() / len) + 1)];
        int pos = 0;
        res[pos] = "";

        for (int i = 0; i < str.length(); i += len) {
            res[pos] = str.substring(i, i + len > str.length() ? str.length() : i + len);
            pos++;
        }

        return res;
    }

    /**
     * First counts separator hits to size the array at hits + 1, then repeatedly cuts off the text
     * before the next separator; "a;b;;c" with ";" gives {"a", "b", "", "c"}. A trailing separator
     * leaves a final empty string.
     */
    public static String[] splitStringAtString(String str, String sep) {
        int pos = -1;
        int cnt = 1;
        while ((pos = str.indexOf(sep, pos + 1)) != -1)
            cnt++;

        String[] res = new String[cnt];
        int idx = 0;

        while ((pos = str.indexOf(sep)) != -1) {
            res[idx] = str.substring(0, pos);
            str = str.substring(pos + sep.length());
            idx++;
        }

        res[idx] = str;

        return res;
    }

    /**
     * Writes value most significant byte first; 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] int2CStyle(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) ((value >> 24) & 0xFF);
        result[1] = (byte) ((value >> 16) & 0xFF);
        result[2] = (byte) ((value >> 8) & 0xFF);
        result[3] = (byte) ((value >> 0) & 0xFF);
        return result;
    }

    /**
     * Two-byte big-endian write, high byte first.
     */
    public static byte[] short2CStyle(short value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >> 8) & 0xFF);
        result[1] = (byte) ((value >> 0) & 0xFF);
        return result;
    }

}
