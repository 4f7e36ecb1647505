/*
 * Holds an expiry date of only year and month in two bytes, under tag 0x5F24 like the three-byte
 * variant. The day is derived as the last day of that month. create validates a four-character
 * string and wrap validates a parsed TLV. getDD, getExtendedExpiryDate and lastDayOfMonth rebuild
 * a full yyMMdd date from the two stored bytes.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.GregorianCalendar;

public class TagApplicationExpiryDateCartesBancaires extends MappedNumericTlv {

    public static int TAG = 0x5F24;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 2;

    private TagApplicationExpiryDateCartesBancaires(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagApplicationExpiryDateCartesBancaires create(String fourDigits) {
        if (fourDigits == null) {
            throw new IllegalArgumentException("The date string must not be null");
        }
        if (fourDigits.length() != 4) {
            throw new IllegalArgumentException("The date string must have a length of 4");
        }
        // The length of toHex's result is checked afterwards because a four-character string alone
        // does not ensure two bytes; a shorter result is reported as invalid characters.
        byte[] value = EnDecodeHelper.toHex(fourDigits);
        if(value.length != FIXED_LENGTH){
            throw new IllegalArgumentException("The date string contains invalid chars");
        }
        return new TagApplicationExpiryDateCartesBancaires(value);
    }

    public static TagApplicationExpiryDateCartesBancaires wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationExpiryDateCartesBancaires(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Date after which application expires, specific for some CB test cards";
    }

    public int getYY() {
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[0]});
    }

    public int getMM() {
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[1]});
    }

    public int getDD() {
        // The value carries no day, so the month's last day is returned instead.
        return lastDayOfMonth();
    }

    public String getExtendedExpiryDate() {
        // Year 25 and month 2 give "250228", while getOriginalExpiryDate gives "2502".
        return String.format("%02d%02d%02d", getYY(), getMM(), getDD());
    }

    public String getOriginalExpiryDate() {
        return String.format("%02d%02d", getYY(), getMM());
    }

    public int lastDayOfMonth(){
        int yy = getYY();
        int mm = getMM();
        GregorianCalendar gc = new GregorianCalendar();
        // Calendar months start at zero, hence mm-1. The two-digit year is passed unchanged, and
        // GregorianCalendar treats every fourth such early year as a leap year. So February gets
        // 29 days for year 24 and 28 for year 25, the same as in 2024 and 2025.
        gc.set(yy, mm-1,1);
        return gc.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }
}
