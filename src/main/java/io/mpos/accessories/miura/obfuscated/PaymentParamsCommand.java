/*
 * Builds a payment-parameters command whose payload is one serialized template TLV. The template
 * holds a secure prompt built from three offsets and a two-byte number format. It is optionally
 * followed by a client reference and by an amount group of currency code, currency exponent,
 * amount and line number. The two booleans become the third and fourth header bytes. All inputs
 * are fixed at construction, and buildCommand assembles a new template on each call.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class PaymentParamsCommand extends MiuraCommand {

    private final byte numberFormatFirstByte;
    private final byte numberFormatSecondByte;
    private final boolean isFinal;
    private final boolean showPanFirst;
    /**
     * Must hold at least three entries. Only indexes 0 to 2 are read, and a shorter array throws
     * ArrayIndexOutOfBoundsException in buildCommand.
     */
    private final int[] securePromptValues;
    private String clientRef;
    private String currencyCode;
    private String currencyExponent;
    private String amountAuthorized;

    public PaymentParamsCommand(byte numberFormatFirstByte,
                         byte numberFormatSecondByte,
                         String clientRef,
                         String amountAuthorized,
                         String currencyCode,
                         String currencyExponent,
                         boolean isFinal,
                         boolean showPanFirst,
                         int[] secureDisplayOffsets) {
        this.numberFormatFirstByte = numberFormatFirstByte;
        this.numberFormatSecondByte = numberFormatSecondByte;
        this.isFinal = isFinal;
        this.showPanFirst = showPanFirst;
        this.securePromptValues = secureDisplayOffsets;
        this.clientRef = clientRef;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponent;
        this.amountAuthorized = amountAuthorized;
    }

    @Override
    public final ApduCommand buildCommand() {

        byte[] payload;

        MiuraSecurePrompt miuraSecurePrompt =
                MiuraSecurePrompt.ofValues(securePromptValues[0],
                        securePromptValues[1],
                        securePromptValues[2]);

        NumberFormatTlv numberFormatTlv = NumberFormatTlv.of(numberFormatFirstByte, numberFormatSecondByte);
        ConstructedTlv tag = new TagMpiVipaTemplateCommand(miuraSecurePrompt, numberFormatTlv);

        //Optional clientRef value
        if (clientRef != null) {
            NumericDataTlv clientRefTlv = NumericDataTlv.ofString(clientRef);
            tag.addItem(clientRefTlv);
        }

        //Optional amount value
        if (amountAuthorized != null && currencyCode != null && currencyExponent != null) {
            TagTransactionCurrencyCode currencyCodeTlv = TagTransactionCurrencyCode.create(currencyCode);
            TagTransactionCurrencyExponent currencyExponentTlv = TagTransactionCurrencyExponent.create(currencyExponent);
            TagAmountAuthorized amountTlv = TagAmountAuthorized.create(String.valueOf(amountAuthorized));
            LineNumberTlv lineNumberTlv = LineNumberTlv.fromLineNumber((byte) 0x01);

            // These items follow the prompt and number format in this order: currency code,
            // exponent, amount, then line number.
            tag.addItem(currencyCodeTlv);
            tag.addItem(currencyExponentTlv);
            tag.addItem(amountTlv);
            tag.addItem(lineNumberTlv);

        }

        byte[] tagParamBytes = tag.serialize();
        payload = tagParamBytes;

        // Example: showPanFirst true and isFinal false give header bytes 0x01 and 0x00.
        return createCommand((byte) 0xd2,
                (byte) 0x04,
                showPanFirst ? (byte) 0x01 : (byte) 0x00,
                isFinal ? (byte) 0x01 : (byte) 0x00,
                payload);
    }
}
