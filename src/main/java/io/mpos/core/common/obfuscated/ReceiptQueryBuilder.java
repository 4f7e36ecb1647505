/*
 * Builds receipt-related query text. buildReceiptOptions collects the requested locale, a
 * default-locale fallback language, the default time zone and a maximum line length, serialises
 * them to JSON and URL-encodes the result. buildQueryString wraps that text into a field selection
 * for both merchant and customer receipts.
 */
package io.mpos.core.common.obfuscated;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.logger.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.util.ReceiptHttpOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

public class ReceiptQueryBuilder {

    private ObjectMapper objectMapper;

    public ReceiptQueryBuilder(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    private String buildFieldSelection(String receiptOptions) {
        // The encoded options are appended directly after each field name; for example, options X
        // give fields[]=merchantReceiptX&fields[]=customerReceiptX.
        return String.format("fields[]=merchantReceipt%s&fields[]=customerReceipt%s", receiptOptions, receiptOptions);
    }

    private String encodeReceiptOptions(String language, String fallbackLanguage, String timezone, Integer maxReceiptLineLength) {
        try {
            ReceiptHttpOptions options = new ReceiptHttpOptions(language, fallbackLanguage, timezone, maxReceiptLineLength);
            String json = objectMapper.writeValueAsString(options);
            return URLEncoder.encode(json, "UTF-8");
        } catch (JsonProcessingException | UnsupportedEncodingException e) {
            Log.w("ReceiptOptionsBuilder", "Cannot build receipt options", e);
            // On a serialisation or encoding failure the options become an empty string, so the
            // query still selects both receipts, just without options.
            return "";
        }

    }

    public String buildQueryString(final ReceiptParameters requestOptions) {
        return buildFieldSelection(buildReceiptOptions(requestOptions));
    }

    public String buildReceiptOptions(final ReceiptParameters requestOptions) {

        String language = LocalizationServer.getInApiFormat(LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(requestOptions.getLocale()));
        // The fallback language and the time zone come from the JVM defaults, not from the request
        // parameters.
        String fallbackLanguage = LocalizationServer.getInApiFormat(Locale.getDefault());
        String timeZone = TimeZone.getDefault().getID();

        return encodeReceiptOptions(language, fallbackLanguage, timeZone, requestOptions.getMaxReceiptLineLength());
    }
}
