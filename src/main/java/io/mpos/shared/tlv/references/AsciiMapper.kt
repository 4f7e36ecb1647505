/*
 * Converts between text and hex by encoding and decoding ASCII characters. When a value is fitted
 * to a length, the padding byte is 48, the ASCII code for '0'.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.b
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toAsciiString

internal object AsciiMapper : TlvMapper<String> {

    override fun fromValue(value: String): HexString = HexString.fromAscii(value)

    override fun getPadding(): Byte = 48.b()

    override fun toValue(rawData: HexString): String = rawData.toAsciiString()

}
