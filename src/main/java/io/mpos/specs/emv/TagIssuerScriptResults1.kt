/*
 * Models the tag for results of issuer scripts run before Generate AC as an alphanumeric mapped
 * TLV, keeping its own tag number and a separate VIPA tag number.
 */
package io.mpos.specs.emv

import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv
import io.mpos.specs.helper.ByteHelper

class TagIssuerScriptResults1 : MappedAlphanumericTlv {

    constructor(value: ByteArray): super(TAG_BYTES, value)

    /**
     * Takes only the value, and the given TLV's tag is ignored.
     */
    constructor(tlv: PrimitiveTlv): this(tlv.value)

    override fun getDescription(): String {
        return "Results of issuer scripts run before Generate AC"
    }

    companion object {
        const val TAG = 0xdfe071
        @JvmField
        val TAG_BYTES: ByteArray = ByteHelper.intToStrippedByteArray(TAG)
        const val VIPA_TAG = 0xdfdf29
        @JvmField
        val VIPA_TAG_BYTES: ByteArray = ByteHelper.intToStrippedByteArray(VIPA_TAG)
    }
}
