/*
 * Converts a byte queue to Bytes or splits off its leading bytes.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import java.util.LinkedList

import pl.jaldevan.nexo.platformtypes.Bytes

fun LinkedList<Byte>.toBytes(): Bytes {
    return Bytes(this.toByteArray())
}

/**
 * Consumes the receiver, and pop throws NoSuchElementException when fewer than size bytes remain.
 */
fun LinkedList<Byte>.popFirstElements(size: Int): LinkedList<Byte> {
    val any = LinkedList<Byte>()
    repeat(size) {
        any.add(pop())
    }
    return any
}
