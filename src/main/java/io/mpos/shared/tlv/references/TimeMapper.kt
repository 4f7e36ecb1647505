/*
 * Maps a Date to hex as its time of day in HHmmss form, and parses that text back with the same
 * shared formatter.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toHexString
import io.mpos.time.DateFormatter
import java.util.Date

object TimeMapper : TlvMapper<Date> {

    private val timeFormatter = DateFormatter("HHmmss")

    override fun fromValue(value: Date): HexString {
        // If the hex conversion yields null, three zero bytes are used instead.
        return timeFormatter.stringFromDate(value).toHexString() ?: hex("000000")
    }

    override fun toValue(rawData: HexString): Date? {
        return timeFormatter.dateFromString(rawData.toString())
    }
}
