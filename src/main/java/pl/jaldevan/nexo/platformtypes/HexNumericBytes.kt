package pl.jaldevan.nexo.platformtypes

import pl.jaldevan.nexo.platformtypes.extensions.fromHexNumeric
import pl.jaldevan.nexo.platformtypes.extensions.fromHexNumericToByteArray
import pl.jaldevan.nexo.platformtypes.extensions.fromHexNumericToInt
import java.math.BigInteger

/**
 * A class that wraps a `ByteArray` to represent data in the hexadecimal numeric format.
 *
 * @see Bytes
 */
class HexNumericBytes(value: ByteArray) : Bytes(value) {

    /**
     * Int view of the same bytes; number gives the BigInteger view, each computed lazily.
     */
    val shortNumber by lazy { fromHexNumericToInt() }
    
    val number by lazy { fromHexNumeric() }

    constructor(value: Int) : this(value.toBigInteger())
    /**
     * Int is widened to BigInteger so both constructors share one encoding path.
     */
    constructor(value: BigInteger): this(value.fromHexNumericToByteArray())
}
