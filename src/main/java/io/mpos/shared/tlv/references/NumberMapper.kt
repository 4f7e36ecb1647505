/*
 * Converts Long values to and from TLV hex. fromValue encodes the number as a variable-length byte
 * array, and toValue reads the raw bytes back into a Long.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.toVariableLengthByteArray
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.hexstring.toLong

object NumberMapper : TlvMapper<Long> {
    override fun fromValue(value: Long): HexString {
        return value.toVariableLengthByteArray().toHexString()
    }

    override fun toValue(rawData: HexString): Long {
        return rawData.toBytes().toLong()
    }
}
