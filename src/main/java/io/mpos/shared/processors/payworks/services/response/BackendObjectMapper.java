package io.mpos.shared.processors.payworks.services.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The JSON mapping of the backend: fields the SDK does not know are skipped, null values are left
 * out, and dates travel as ISO 8601 text in UTC.
 */
public class BackendObjectMapper extends ObjectMapper {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public BackendObjectMapper() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A lone object where the DTO expects a list is read as a one-element list instead of
        // failing.
        configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // A bean with no properties is written as {} instead of raising an exception.
        configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Locale.US keeps the digits and separators of written dates the same whatever the
        // device's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // All dates are written in UTC, so the zone field of every written date is +0000.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setDateFormat(dateFormat);
    }
}
