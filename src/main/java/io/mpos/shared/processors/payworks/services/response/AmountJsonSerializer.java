package io.mpos.shared.processors.payworks.services.response;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Writes an amount as a plain JSON number, never in exponent notation: 1E+1 is written as 10.
 */
public class AmountJsonSerializer extends JsonSerializer<BigDecimal> {

    @Override
    public void serialize(BigDecimal value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // writeNumber(String) emits the text unquoted, so the value stays a JSON number that keeps
        // its scale: 2.50 goes out as 2.50, not 2.5.
        gen.writeNumber(value.toPlainString());
    }
}
