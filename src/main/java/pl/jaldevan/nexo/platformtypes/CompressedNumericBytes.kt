package pl.jaldevan.nexo.platformtypes

import pl.jaldevan.nexo.platformtypes.extensions.fromCompressedNumericToByteArray
import pl.jaldevan.nexo.platformtypes.extensions.toHexString
import java.math.BigInteger

/**
 * A class that wraps a `ByteArray` to represent data in the compressed numeric BCD format.
 *
 * @see Bytes
 */
class CompressedNumericBytes(value: ByteArray) : Bytes(value) {
    
    /**
     * Hex digits with filler nibbles F removed, e.g. bytes 12 34 5F read as 12345.
     */
    val number by lazy { (value.toHexString()).replace("F", "").toBigInteger() }

    constructor(value: Int) : this(value.toBigInteger())
    /**
     * Int is widened to BigInteger so both constructors share one encoding path.
     */
    constructor(value: BigInteger): this(value.fromCompressedNumericToByteArray())
}
