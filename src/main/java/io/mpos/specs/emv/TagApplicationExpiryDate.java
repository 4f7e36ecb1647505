/*
 * Holds an application expiry date as a three-byte value in the order year, month, day. create
 * accepts a six-character yyMMdd string, or a Date that it formats into one. wrap accepts a parsed
 * TLV of exactly three bytes. The getters read each byte back as a number.
 */
package io.mpos.specs.emv;

import io.mpos.shared.helper.TimeHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Date;

public class TagApplicationExpiryDate extends MappedNumericTlv {

    public static int TAG = 0x5F24;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 3;

    private TagApplicationExpiryDate(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagApplicationExpiryDate create(String sixDigits) {
        // Only the string length is checked here, not which characters it holds.
        if (sixDigits.length() != 6) {
            throw new IllegalArgumentException("The date string must have a length of 6");
        }
        byte[] value = EnDecodeHelper.toHex(sixDigits);
        return new TagApplicationExpiryDate(value);
    }

    public static TagApplicationExpiryDate create(Date date) {
        // The Date is formatted as yyMMdd and passed to the string overload, so both create paths
        // share the same length check.
        String sixDigits = TimeHelper.createDateTimeFormat("yyMMdd").format(date);
        return create(sixDigits);
    }

    public static TagApplicationExpiryDate wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationExpiryDate(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Date after which application expires";
    }

    public int getYY() {
        // Each getter decodes one byte of value, so value must hold at least three bytes; wrap's
        // length check ensures this for parsed values.
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[0]});
    }

    public int getMM() {
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[1]});
    }

    public int getDD() {
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[2]});
    }

    public String getExpiryDate() {
        // Each part is zero-padded to two digits, so year 5, month 3 and day 1 give "050301".
        return String.format("%02d", getYY()) + String.format("%02d", getMM()) + String.format("%02d", getDD());
    }
}
