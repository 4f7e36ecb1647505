/*
 * Describes one APDU command as class, instruction and two parameter bytes plus a data array, with
 * equality and hashing based on array content.
 */
package io.mpos.shared.apdu

import io.mpos.shared.hexstring.toHexString

/**
 * APDU Command object
 */
data class ApduCommand(
        val cla: Byte,
        val ins: Byte,
        val p1: Byte,
        val p2: Byte,
        val data: ByteArray = byteArrayOf()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ApduCommand

        if (cla != other.cla) return false
        if (ins != other.ins) return false
        if (p1 != other.p1) return false
        if (p2 != other.p2) return false
        // Compares data by content, so two commands built from separate but equal arrays are
        // equal.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cla.toInt()
        result = 31 * result + ins
        result = 31 * result + p1
        result = 31 * result + p2
        // Hashing the hex text of data gives equal-content arrays the same hash, which keeps
        // hashCode consistent with equals.
        result = 31 * result + data.toHexString().hashCode()
        return result
    }
}
