package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Turns localized prompt lines into the information texts of process details: the localization
 * server gives lines centered for a reader display, the details carry them trimmed, one line per
 * entry; a prompt given as one text keeps its lines separated by newlines. Also holds the syntax
 * checks of the merchant credentials.
 */
public final class DetailsTextHelper {

    private static final String LINE_SEPARATOR = "\n";
    /**
     * Both patterns must match the whole text with at least one character, so an empty value is
     * invalid. "ab-12" is a valid identifier and "ab_12" is not; the secret key takes only letters
     * and digits, in either case.
     */
    private static final Pattern MERCHANT_IDENTIFIER = Pattern.compile("[0-9a-fA-F-]+");
    private static final Pattern MERCHANT_SECRET_KEY = Pattern.compile("[0-9a-zA-Z]+");

    private DetailsTextHelper() {
    }

    public static boolean isValidMerchantIdentifier(String merchantIdentifier) {
        return merchantIdentifier != null && MERCHANT_IDENTIFIER.matcher(merchantIdentifier).matches();
    }

    public static boolean isValidMerchantSecretKey(String merchantSecretKey) {
        return merchantSecretKey != null && MERCHANT_SECRET_KEY.matcher(merchantSecretKey).matches();
    }

    /**
     * The centered lines of the prompt with its arguments.
     */
    public static String[] localize(LocalizationPromptParameters parameters) {
        // Uses the shared server instance. A null answer becomes an empty array so callers can
        // always iterate.
        String[] lines = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
        return lines != null ? lines : new String[0];
    }

    public static String[] localize(LocalizationPrompt prompt) {
        return localize(new LocalizationPromptParameters.Builder(prompt).build());
    }

    public static String[] fromParameters(LocalizationPromptParameters parameters) {
        return localize(parameters);
    }

    /**
     * The prompt's lines as one text, separated by newlines; empty for no prompt.
     */
    public static String translate(LocalizationPrompt prompt) {
        // NONE and null both give "" without asking the server.
        if (prompt == null || prompt == LocalizationPrompt.NONE) {
            return "";
        }
        return join(LINE_SEPARATOR, format(localize(prompt)));
    }

    /**
     * Each line trimmed; null lines become empty, a null array an empty one.
     */
    public static String[] format(String[] lines) {
        if (lines == null) {
            return new String[0];
        }
        String[] formatted = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // Trimming drops the centering padding, e.g. "  PIN  " becomes "PIN".
            formatted[i] = lines[i] != null ? lines[i].trim() : "";
        }
        return formatted;
    }

    /**
     * Each line of the text trimmed.
     */
    public static String format(String text) {
        return join(LINE_SEPARATOR, format(split(text)));
    }

    public static String[] formatLines(String[] lines) {
        return format(lines);
    }

    public static String[] normalize(String[] lines) {
        return format(lines);
    }

    /**
     * The lines of a text; an empty or null text has none.
     */
    public static String[] split(String text) {
        if (text == null || text.isEmpty()) {
            return new String[0];
        }
        // A limit of -1 keeps trailing empty lines: "a\n" gives ["a", ""], and joining that again
        // restores "a\n".
        return text.split(LINE_SEPARATOR, -1);
    }

    public static String[] toArguments(String text) {
        return format(split(text));
    }

    /**
     * The non-empty lines, trimmed, as details arguments.
     */
    public static String[] buildDetailsText(String[] lines) {
        List<String> text = new ArrayList<>();
        // Lines that are empty after trimming, such as blank padding lines, are left out.
        for (String line : format(lines)) {
            if (!line.isEmpty()) {
                text.add(line);
            }
        }
        return text.toArray(new String[0]);
    }

    public static String join(String separator, String[] parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // A null part counts as empty, but its separator is still written: {"a", null, "b"}
            // joined with "\n" gives "a\n\nb".
            builder.append(parts[i] != null ? parts[i] : "");
        }
        return builder.toString();
    }

    /**
     * Both texts in one line: the lines of each joined by spaces, the two joined by the separator.
     */
    public static String[] mergeLines(String[] first, String[] second, String separator) {
        // Always a single entry. With first {" A ", "B"}, second {"C"} and separator " - ", the
        // result is {"A B - C"}.
        return new String[]{join(" ", format(first)).trim() + separator + join(" ", format(second)).trim()};
    }
}
