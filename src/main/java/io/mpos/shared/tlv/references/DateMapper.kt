/*
 * Maps a Date to and from hex in yyMMdd form. Reading depends on the hex text of the stored digits
 * matching that pattern directly.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toHexString
import io.mpos.time.DateFormatter
import java.util.Date

internal object DateMapper : TlvMapper<Date> {

    private val dateFormatter = DateFormatter("yyMMdd")

    /**
     * If the formatted text cannot be turned into hex, the value falls back to hex 000000.
     */
    override fun fromValue(value: Date): HexString = dateFormatter.stringFromDate(value).toHexString() ?: hex("000000")

    /**
     * Returns null when the hex text does not parse as yyMMdd.
     */
    override fun toValue(rawData: HexString): Date? = dateFormatter.dateFromString(rawData.toString())

}
