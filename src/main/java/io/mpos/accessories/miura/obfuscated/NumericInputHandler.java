/*
 * Asks the reader for numeric input and reports the entered value, a cancel or an error to a
 * CommandCallback. Callers use the setters before sendRequest to set digit limits, a preset value,
 * a default value with its label and decimals text, and masking. sendRequest fills in default
 * limits and sends a PaymentParamsCommand built from these fields. onResponse checks each
 * MiuraResponseGetNumeric reply in the order cancelled, error, value.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.shared.errors.DefaultMposError;

import java.math.BigDecimal;
import java.util.Locale;

public final class NumericInputHandler extends ResponseHandler {

    private CommandCallback listener;
    /**
     * Null until setDigitLimits is called. sendRequest then uses 6 digits and 0 decimal places and
     * writes them back to these fields.
     */
    private Integer maxDigits;
    private Integer decimalPlaces;
    private BigDecimal value;
    private BigDecimal defaultValue;
    private String defaultLabel;
    private String defaultDecimalsText;
    private int[] allowedKeys;
    private boolean masked;

    public NumericInputHandler(MiuraPaymentAccessory accessory, int[] allowedKeys, Locale locale, CommandCallback listener) {
        super(accessory);
        this.listener = listener;
        this.allowedKeys = allowedKeys;
    }


    @Override
    protected final void onError(DefaultMposError error) {
        // The listener is not null-checked here or in onResponse, so a non-null CommandCallback is
        // required.
        listener.onError(this, error);
    }

    public final void setDigitLimits(Integer maxDigits, Integer decimalPlaces) {
        this.maxDigits = maxDigits;
        this.decimalPlaces = decimalPlaces;
    }

    public final void setValue(BigDecimal value) {
        this.value = value;
    }

    public final void setDefaultValueWithFormat(BigDecimal value, String label, String decimalPlaces) {
        this.defaultValue = value;
        this.defaultLabel = label;
        this.defaultDecimalsText = decimalPlaces;
    }

    public final void setMasked(boolean masked) {
        this.masked = masked;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetNumeric.class};
    }

    @Override
    public final void sendRequest() {
        maxDigits = this.maxDigits == null ? 6 : this.maxDigits;
        decimalPlaces = this.decimalPlaces == null ? 0 : this.decimalPlaces;

        // The preset value is truncated, not rounded, to decimalPlaces; 12.349 with 2 places gives
        // 12.34.
        String valueString = value == null ? null : value.setScale(decimalPlaces, BigDecimal.ROUND_DOWN).toString();

        String defaultCastedValue = null;
        // A default is sent only when all three default fields are set. defaultDecimalsText must
        // then parse as an integer, or parseInt throws NumberFormatException. For example, value
        // 5.678 with text 2 gives 5.67.
        if (defaultDecimalsText != null && defaultLabel != null && defaultValue != null) {
            int defaultValueDecimals = Integer.parseInt(defaultDecimalsText);
            defaultCastedValue = defaultValue.setScale(defaultValueDecimals, BigDecimal.ROUND_DOWN).toString();
        }

        // The digit counts are narrowed to byte, so values above 127 wrap around.
        PaymentParamsCommand cmd = new PaymentParamsCommand((byte) maxDigits.intValue(), (byte) decimalPlaces.intValue(), valueString, defaultCastedValue, defaultLabel, defaultDecimalsText, true, masked, allowedKeys);
        MiuraIsoPacket requestPacket = cmd.toPacket();
        accessory.sendData(requestPacket.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetNumeric) {

            MiuraResponseGetNumeric numeric = (MiuraResponseGetNumeric) response;

            // Cancel is reported as onDone and checked before the error, so a cancelled reply
            // never reaches onError or onResult.
            if (numeric.getCancelled()) {
                listener.onDone(this);
                return;
            }
            if (numeric.getError() != null) {
                listener.onError(this, numeric.getError());
                return;
            }
            listener.onResult(this, numeric.getValue());
        }
    }
}
