/*
 * Length rules as inclusive byte ranges: Fixed(n) is n..n, and Flexible carries an empty range.
 */
package io.mpos.shared.tlv.references

sealed class TlvDataLength(val range: IntRange) {
    class Fixed(value: Int) : TlvDataLength(IntRange(value, value))
    class Ranged(range: IntRange) : TlvDataLength(range)
    object Flexible : TlvDataLength(IntRange.EMPTY)
}
