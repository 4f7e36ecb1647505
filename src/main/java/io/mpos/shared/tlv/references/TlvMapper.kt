/*
 * Converts typed values to TLV hex and back, and parsing may yield null.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.b

interface TlvMapper<T> {
    fun fromValue(value: T): HexString
    fun toValue(rawData: HexString): T?
    fun getPadding(): Byte = 0.b()
}
