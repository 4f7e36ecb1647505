/*
 * Encodes a Boolean as the hex-numeric bytes of 1 for true or 0 for false.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import pl.jaldevan.nexo.platformtypes.HexNumericBytes

fun Boolean.hexToByteArray(): ByteArray {
    val bVal = if (this.toString() == "true") 1 else 0
    return HexNumericBytes(bVal).value
}
