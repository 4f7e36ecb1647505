package io.mpos.transactions.receipts

/**
 * Calls are meant to accumulate output, and build returns the result as a string.
 */
interface AccessoryPrinter {
    fun text(text: String)
    fun lineFeed()
    fun eject()
    fun barcode(type: Int, blockSize: Int, content: String)
    fun style(style: Style)
    fun align(align: Align)
    fun size(size: Size)
    fun signature()
    fun logo()
    fun build(): String

    /**
     * Maps each text size to a paper width value for that size.
     */
    val paperWidths: Map<Size, Int>

    enum class Style {
        NORMAL,
        BOLD,
        ITALIC,
        EMPHASIZE
    }

    enum class Align {
        LEFT,
        CENTER,
        RIGHT,
        /**
         * The first field at the left end of the line, the next at the right end.
         */
        LEFT_RIGHT
    }

    enum class Size {
        SMALL, MEDIUM, LARGE
    }
}
