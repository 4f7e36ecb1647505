/*
 * Identity mapper for values that are already hex: both directions return the given HexString
 * unchanged.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString

object HexStringMapper : TlvMapper<HexString> {
    override fun fromValue(value: HexString): HexString {
        return value
    }

    override fun toValue(rawData: HexString): HexString {
        return rawData
    }
}
