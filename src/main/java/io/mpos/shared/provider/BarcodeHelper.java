/*
 * Strips every character other than ASCII letters and digits from a barcode string and returns
 * null for null input; for example, "AB-12 3" becomes "AB123".
 */
package io.mpos.shared.provider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeHelper {

    /**
     * Compiled once and shared by all calls.
     */
    private static final Pattern BARCODE_NON_WORD_CHARACTERS_CLEANUP = Pattern.compile("[^a-zA-Z0-9]");

    public static String cleanBarcode(String barcodeString) {
        if(barcodeString == null) {
            return null;
        }

        Matcher matcher = BARCODE_NON_WORD_CHARACTERS_CLEANUP.matcher(barcodeString);
        return matcher.replaceAll("");
    }
}
