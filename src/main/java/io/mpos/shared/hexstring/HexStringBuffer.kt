package io.mpos.shared.hexstring

/**
 * Helps processing data by taking chunks from its beginning.
 * Moving [next] numbers of bytes, together with processing those, will generate the currently
 * relevant chunk of data.
 *
 * **Important: this class manages its own state.**
 *
 * @property size Number of bytes currently remaining
 */
class HexStringBuffer (hexString: HexString) {

    /**
     * Reassigned on each call; HexString itself is immutable.
     */
    private var currentString: HexString = hexString

    val size: Int
        get() = currentString.length

    val isEmpty: Boolean
        get() = currentString.isEmpty()

    /**
     * Returns the next [length] number of bytes.
     * @param length The number of bytes to remove from the buffer
     */
    fun next(length: Int): HexString {
        // Throws if length exceeds the remaining bytes; use nextUpTo to avoid this.
        val (left, right) = currentString.splitFromStart(length)
        currentString = right
        return left
    }

    /**
     * Attempt to remove the next [length] number of bytes. **It is valid for this method to return less than
     * [length] bytes if the buffer does not have [length] bytes remaining.** To check how many bytes remain in
     * the buffer, [size] can be checked.
     *
     * Used the same way as [next], except this function does not throw an exception if the buffer does not have
     * enough data.
     *
     * @param length The number of bytes to remove from the buffer, assuming there are that many bytes remaining
     */
    fun nextUpTo(length: Int): HexString {
        // currentString.length is the byte count, so this clamps to what remains.
        return next(minOf(length, currentString.length))
    }

    /**
     * Returns all remaining bytes.
     */
    fun remaining(): HexString = next(currentString.length)
}
