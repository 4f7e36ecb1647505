package pl.jaldevan.nexo.platformtypes

import pl.jaldevan.nexo.platformtypes.extensions.fromBcd
import pl.jaldevan.nexo.platformtypes.extensions.fromBcdNumericToByteArray
import java.math.BigInteger

/**
 * A class that wraps a `ByteArray` to represent data in the BCD (Binary Coded Decimal)
 * numeric format.
 *
 * @see Bytes
 */
class BcdNumericBytes(value: ByteArray) : Bytes(value) {
    
    /**
     * Decoded lazily once; later changes to the array are not reflected.
     */
    val number by lazy { fromBcd() }

    constructor(value: Int) : this(value.toBigInteger())
    /**
     * Int goes through BigInteger so both constructors share one encoding path.
     */
    constructor(value: BigInteger): this(value.fromBcdNumericToByteArray())
}
