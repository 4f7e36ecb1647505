package io.mpos.shared.hexstring

/**
 * Helps processing data that is split by a [delimiter].
 * Moving [next] until the [delimiter] is reached, together with processing those, will generate the currently
 * relevant chunk of data.
 *
 * **Important: this class manages its own state.**
 *
 */
class HexStringDelimiterBuffer (hexString: HexString, private val delimiter: HexString) {

    /**
     * Shrinks with each next call until empty.
     */
    private var currentString: HexString = hexString

    /**
     * Returns the next section of the hexString, starting from the beginning of the data or from the last call to
     * the next section until the next [delimiter] is reached (not included). If no [delimiter] is found, then the next
     * section is returned. If the hexString is empty, null is returned.
     */
    fun next(): HexString? {
        if (currentString.isEmpty()) {
            return null
        }

        // With no delimiter left, the whole remainder is returned and the buffer empties. A
        // trailing delimiter yields no final empty section.
        val (left, right) = currentString.splitOnFirst(delimiter) ?: Pair(currentString, hex(""))
        currentString = right
        return left
    }
}
