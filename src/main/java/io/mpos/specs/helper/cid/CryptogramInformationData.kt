/*
 * Decodes the CID byte returned with a Generate AC response into four fields. The Int constructor
 * masks that value with the companion's bit masks and maps each slice to an enum, a flag or a raw
 * number. The primary constructor takes fields that are already decoded, and as a data class its
 * equality covers all four.
 */
package io.mpos.specs.helper.cid

/**
 * Class for parsing and extracting information from a cryptogram information data as in byte 1 of 9F27 (CID) after
 * receiving the Generate AC response from the card.
 */
data class CryptogramInformationData(
        val type: ApplicationCryptogramType,
        val paymentSpecificCryptogram: Int,
        val adviceRequired: Boolean,
        val reasonCode: ReasonCode) {

    private companion object {

        @Deprecated("Use BCD parsing instead")
        const val ACT_MASK = 192 // 1100 0000
        @Deprecated("Use BCD parsing instead")
        const val PSC_MASK = 48 // 0011 0000
        @Deprecated("Use BCD parsing instead")
        const val AR_MASK = 8 // 0000 1000
        @Deprecated("Use BCD parsing instead")
        const val RC_MASK = 7 // 0000 0111

        @Deprecated("Use BCD parsing instead")
        const val ACT_AAC = 0 // 0000 0000
        @Deprecated("Use BCD parsing instead")
        const val ACT_TC = 64 // 0100 0000
        @Deprecated("Use BCD parsing instead")
        const val ACT_ARQC = 128 // 1000 0000

        @Deprecated("Use BCD parsing instead")
        const val RC_NIG = 0 // 0000 0000
        @Deprecated("Use BCD parsing instead")
        const val RC_SNA = 1 // 0000 0001
        @Deprecated("Use BCD parsing instead")
        const val RC_PTLE = 2 // 0000 0010
        @Deprecated("Use BCD parsing instead")
        const val RC_IAF = 3 // 0000 0011

        fun parseACT(value: Int): ApplicationCryptogramType {
            // Keeps bits 8 and 7, so 0x80 gives 128 and ARQC, while 0xC0 gives 192 and falls to
            // RFU.
            return when (value and ACT_MASK) {
                ACT_AAC -> ApplicationCryptogramType.AAC
                ACT_TC -> ApplicationCryptogramType.TC
                ACT_ARQC -> ApplicationCryptogramType.ARQC
                else -> ApplicationCryptogramType.RFU
            }
        }

        fun parseAdviceRequired(value: Int): Boolean {
            // Bit 4 alone, so 0x88 gives true.
            return (value and AR_MASK) != 0
        }

        fun parsePaymentSpecificCryptogram(value: Int): Int {
            // The masked bits stay in place and are not shifted, so bits 6 and 5 both set give 48,
            // not 3.
            return (value and PSC_MASK)
        }

        fun parseReasonCode(value: Int): ReasonCode {
            // Low three bits, and values 4 through 7 map to RFU, so 0x85 gives 5 and RFU.
            return when (value and RC_MASK) {
                RC_NIG -> ReasonCode.NoInfoGiven
                RC_SNA -> ReasonCode.ServiceNotAllowed
                RC_PTLE -> ReasonCode.PinTryLimitExceeded
                RC_IAF -> ReasonCode.IssuerAuthenticationFailed
                else -> ReasonCode.RFU
            }
        }

    }

    enum class ReasonCode {
        NoInfoGiven,
        ServiceNotAllowed,
        PinTryLimitExceeded,
        IssuerAuthenticationFailed,
        RFU
    }

    /**
     * Only the low eight bits are examined, since every mask fits in one byte.
     */
    constructor(cid: Int) : this(
            parseACT(cid),
            parsePaymentSpecificCryptogram(cid),
            parseAdviceRequired(cid),
            parseReasonCode(cid))

}
