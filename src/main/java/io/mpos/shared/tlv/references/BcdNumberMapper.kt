/*
 * Converts between Long values and BCD hex digits. It does not override getPadding, so it keeps
 * the TlvMapper default.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBCDLong
import io.mpos.shared.toBcdHexString

internal object BcdNumberMapper : TlvMapper<Long> {

    override fun fromValue(value: Long): HexString = value.toBcdHexString()

    override fun toValue(rawData: HexString): Long = rawData.toBCDLong()

}
