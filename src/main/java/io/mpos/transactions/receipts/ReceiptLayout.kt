/*
 * Describes a receipt as lines, each carrying default size, style and alignment plus fields that
 * may override them. The printer compares lines and fields by data-class equality against the
 * companion values to trigger special actions instead of wrapped text.
 */
package io.mpos.transactions.receipts

abstract class ReceiptLayout {
    abstract val lines: Iterable<Line>

    data class Line(
            val size: AccessoryPrinter.Size = AccessoryPrinter.Size.MEDIUM,
            val style: AccessoryPrinter.Style = AccessoryPrinter.Style.NORMAL,
            val align: AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT,
            val fields: Iterable<Field>
    )

    /**
     * Null settings fall back to the enclosing line's; the printer skips fields whose item is
     * null.
     */
    data class Field(
            val size: AccessoryPrinter.Size? = null,
            val style: AccessoryPrinter.Style? = null,
            val align: AccessoryPrinter.Align? = null,
            val item: ReceiptLineItem?
    )

    companion object {
        // Any field equal to this prints one space without wrapping.
        val space = Field(item = ReceiptLineItem(value = " "))
        val logo = Line(fields = listOf(Field(item = ReceiptLineItem(value = "Logo"))))
        val blankLine = Line(fields = listOf())
        val noLine = Line(fields = listOf())
        val noLines = listOf<Line>(noLine)
        val signatureLine = Line(fields = listOf(Field(item = ReceiptLineItem(key = ReceiptLineItemKey.SIGNATURE, label = "Signature", value = "Signature"))))
    }
}
