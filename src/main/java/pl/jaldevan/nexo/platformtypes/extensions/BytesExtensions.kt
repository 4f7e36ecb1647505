/*
 * Forwards Bytes to the ByteArray helpers through its value. It also decodes a range stored as two
 * compressed-numeric halves into every number from the start of the range to its end.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import java.math.BigInteger

import pl.jaldevan.nexo.platformtypes.Bytes

fun Bytes.fromHexNumericToInt(): Int {
    return value.fromHexNumericToInt()
}

fun Bytes.checkByteAndBitAtPositionIsSet(bytePosition: Int, bitPosition: Int): Boolean {
    return this.value.checkByteAndBitAtPositionIsSet(bytePosition, bitPosition)
}

/**
 * Numbers are listed as decimal strings in steps of one, so 100 to 102 gives "100", "101", "102".
 * If the start exceeds the end, the list is empty.
 */
fun Bytes.fromCompressedNumericsInRange(): List<String> {
    val parsed = parseRange()
    val fromNumber = parsed.first
    val toNumber = parsed.second

    var currentConsumer = fromNumber
    val lastConsumerInRange = toNumber

    val consumerIds: MutableList<String> = mutableListOf()
    while (currentConsumer <= lastConsumerInRange) {
        consumerIds.add(currentConsumer.toString())
        currentConsumer = currentConsumer.add(BigInteger.ONE)
    }

    return consumerIds
}

/**
 * The array splits at size / 2, so with an odd size the extra byte goes to the second half. For
 * example, 0x10 0x0F 0x10 0x2F gives 100 and 102.
 */
fun Bytes.parseRange(): Pair<BigInteger, BigInteger> {
    val firstPartOfRange = value.copyOfRange(0, value.size / 2).fromCompressedNumericFormat()
    val secondPartOfRange = value.copyOfRange(value.size / 2, value.size).fromCompressedNumericFormat()
    return Pair(firstPartOfRange, secondPartOfRange)
}

fun Bytes.isAllZerosOrEmpty() = value.isAllZerosOrEmpty()

fun Bytes.toUtf8String() = value.toUtf8String()

fun Bytes.fromHexNumeric() = value.fromHexNumeric()
fun Bytes.fromCompressedNumericFormat() = value.fromCompressedNumericFormat()
fun Bytes.fromBcd() = value.fromBcd()
