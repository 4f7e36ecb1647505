/*
 * Validates a system clock reply. When the reply carries a TLV body, it requires the transaction
 * date and time tags and combines them into a Calendar, so a failed lookup of either tag makes
 * wrap throw.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;

import java.util.Calendar;
import java.util.Date;

public class MiuraResponseSystemClock extends MiuraResponse {

    private MiuraResponseSystemClock(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        validate();

        // A reply without a TLV body passes with nothing read.
        if(tlv != null) {

            TagTransactionDate transactionDate =
                    TagTransactionDate.wrap(getPrimitiveTlv(TagTransactionDate.TAG_BYTES));

            TagTransactionTime transactionTime =
                    TagTransactionTime.wrap(getPrimitiveTlv(TagTransactionTime.TAG_BYTES));

            // getInstance starts from the current time in the default time zone and locale.
            Calendar calendar = Calendar.getInstance();
            // This overload of Calendar.set leaves the millisecond field untouched, so it keeps
            // the milliseconds of the moment getInstance ran.
            calendar.set(
                    transactionDate.getYY(),
                    transactionDate.getMM(),
                    transactionDate.getDD(),
                    transactionTime.getHH(),
                    transactionTime.getMM(),
                    transactionTime.getSS());

            Date systemClockTime = calendar.getTime();
        }

    }

    public static MiuraResponseSystemClock wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseSystemClock(rawResponse);
    }

}
