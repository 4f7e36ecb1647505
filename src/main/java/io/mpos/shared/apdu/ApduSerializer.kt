package io.mpos.shared.apdu

import io.mpos.shared.toByteArray

/**
 * Serializer for APDU commands,
 * can be configured to handle writing length of data differently.
 */
class ApduSerializer(val addData: Boolean = true, val useTwoBytesForLength: Boolean = false) {

    /**
     * Serialize an APDU command object into a byte array
     */
    fun serialize(command: ApduCommand) : ByteArray {
        // Header is always the four bytes CLA, INS, P1, P2, in that order.
        var result = byteArrayOf(command.cla, command.ins, command.p1, command.p2)
        if (addData) {
            val dataLengthByteCount = if (useTwoBytesForLength) 2 else 1
            // Length is the data size written in one or two bytes; with an empty data array it is
            // written as zero.
            result += command.data.size.toByteArray(dataLengthByteCount)
            result += command.data
        }
        // A trailing zero byte is always appended, with or without data.
        result += 0x00.toByte()
        return result
    }

}
