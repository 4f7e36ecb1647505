/*
 * Tests list membership of a byte array by content, not reference.
 */
package io.mpos.specs.helper

fun List<ByteArray>.containsBytes(item: ByteArray): Boolean {

    this.forEach {
        if ((it.contentEquals(item))) {
            return true
        }
    }

    return false
}
