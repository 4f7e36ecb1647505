package io.mpos.specs.helper.cid

/**
 * Application cryptogram types derived from bit 8/7 of the CID byte.
 */
enum class ApplicationCryptogramType {

    /**
     * Ordinal order follows bits 8 and 7 of the CID, so do not reorder.
     */
    AAC, /* Application cryptogram declined [0] */
    TC, /* Transaction cryptogram accepted [1] */
    ARQC, /* Authorization cryptogram requested online [2] */
    RFU /* Reserved for Further Use [3] */
}
