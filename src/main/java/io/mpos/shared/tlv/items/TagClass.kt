package io.mpos.shared.tlv.items

import io.mpos.shared.b

/**
 * Possible indicated meaning of the tag class bits of TLV bytes, multiple matches may occur.
 */
enum class TagClass(val byte: Byte) {
    /**
     * Bits 7 and 6 are all set here as in PRIVATE, so the byte value alone does not tell the two
     * apart.
     */
    UNKNOWN(0xFF.b()),

    /**
     * Defined by ITU-T X.680 (standardized communication protocols, e.g. ASN).
     *
     * Identifies universal standards, this class usage demands the tag not to have any
     * indicated tag class bits (bits avoided: 7, 6)
     */
    UNIVERSAL(0b00000000.b()),

    /**
     * Defined by ISO/IEC 7816-5 (smart cards, e.g. payments).
     *
     * Identifies application standards, typically more special interest standards.
     */
    APPLICATION(0b01000000.b()),

    /**
     * Commonly used ASN data tag bits for narrowing the sub types of a primary typed tag.
     *
     * Identifies an object that should be used within a certain scope, e.g. within the constructed scope of
     * itself.
     */
    CONTEXT_SPECIFIC(0b10000000.b()),

    /**
     * Tag can be read, but the value that belongs to this is for internal/proprietary use only.
     */
    PRIVATE(0b11000000.b())
}
