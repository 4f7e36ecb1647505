package io.mpos.transactions.receipts

/**
 * Helper class to print a given [ReceiptLayout].
 *
 * @property [layout] The layout object that should be printed.
 * @property [printer] The printer onto which the `layout` should be printed.
 */
class ReceiptPrinter(private val layout: ReceiptLayout, private val printer: AccessoryPrinter) {
    /**
     * Reset to nulls after each line feed, so the first field of a new line always sends its
     * align, size and style again.
     */
    val state = PrinterState()

    /**
     * Add [word] to the last line of mutable list [lines].
     * If adding [word] to the last element of [lines] would cause the element to be longer than [width] then create a new element with only [word].
     *
     * @param [lines] A list of elements onto which the [word] should be appended.
     * @param [width] The width in characters of the paper.
     */
    private fun addWordToLastLineOrNewLine(lines: MutableList<StringBuilder>, word: String, width: Int) : MutableList<StringBuilder> {
        // The fold in wordWrap seeds the list with one empty builder, so last() has an element to
        // use.
        val lastElement = lines.last()
        // No leading space at the start of a line; an empty word, from consecutive spaces, still
        // appends one space to a non-empty line.
        val spaceString = if (lastElement.isEmpty()) "" else " "
        val wordWithSpace = spaceString + word

        // A word alone may still fill a whole line, because breakWordsLongerThanPaperWidth caps it
        // at width first.
        if (lastElement.length + wordWithSpace.length <= width) {
            lastElement.append(wordWithSpace)
        } else {
            lines.add(StringBuilder(word))
        }

        return lines
    }

    /**
     * Helper function that splits a [word] into multiple tokens so that each substring is no longer than [width] long.
     */
    private fun breakWordsLongerThanPaperWidth(word: String, width: Int, align: AccessoryPrinter.Align) : List<String> {
        return if (width < word.length) {
            when (align) {
                AccessoryPrinter.Align.CENTER, AccessoryPrinter.Align.RIGHT -> {
                    // Centered or right text splits into halves when a half fits, e.g. 30 chars at
                    // width 20 become two 15-char pieces, not 20 and 10.
                    if ((word.length / 2) < width) {
                        word.chunked(word.length / 2)
                    } else {
                        word.chunked(width)
                    }
                }
                else -> {
                    word.chunked(width)
                }
            }
        } else {
            listOf(word)
        }
    }

    /**
     * Ensures that the state is set back to `null` values after a line has been printed.
     */
    private fun newLine() {
        printer.lineFeed()
        state.style = null
        state.size = null
        state.align = null
    }

    /**
     * Do some pre-print work based on the settings specified by the [line] and [field] and then print the [field].
     */
    private fun printField(line: ReceiptLayout.Line, field: ReceiptLayout.Field) {
        // LEFT_RIGHT is decided by the line's alignment; a field's own align does not select it.
        when (line.align) {
            AccessoryPrinter.Align.LEFT_RIGHT -> {
                printLeftAndRight(line, field)
            }
            else -> {
                printWrapped(line, field)
            }
        }
    }

    /**
     * Prints a field with both the [item.label] and [item.value] onto the same line.
     * @param [line] The settings for the current line.
     * @param [field] The field to print.
     */
    private fun printLeftAndRight(line: ReceiptLayout.Line, field: ReceiptLayout.Field) {
        if (field.item == null) {
            throw java.lang.IllegalArgumentException("This method should never be called with a null `item.field`")
        }
        // Field size and style are dropped here, so both halves use the line's size and style.
        printWrapped(line, ReceiptLayout.Field(align = AccessoryPrinter.Align.LEFT, item = ReceiptLineItem(value = field.item.label)))
        printWrapped(line, ReceiptLayout.Field(align = AccessoryPrinter.Align.RIGHT, item = ReceiptLineItem(value = field.item.value)))
    }

    /**
     * Print a line onto the physical paper.
     *
     * @param [line] The line to print.
     */
    private fun printLine(line: ReceiptLayout.Line) {
        // If the `item`s are null they shall not be printed
        // That is why we need to check if we actually printed anything
        // so we can avoid a newline if we didn't print anything
        var printedSomething = false

        // Fields with a null item are skipped, so printField never gets a null item from here.
        line.fields.forEach {
            if (it.item != null) {
                printField(line, it)
                printedSomething = true
            }
        }

        // A line whose fields all have null items emits no line feed.
        if (printedSomething) newLine()
    }

    /**
     * Print a field onto the physical paper.
     *
     * @param [field] The field to print.
     */
    private fun printWrapped(line: ReceiptLayout.Line, field: ReceiptLayout.Field) {
        if (field.item == null) {
            throw java.lang.IllegalArgumentException("This method should never be called with a null `item.field`")
        }

        // Width always comes from the line's size, even when the field overrides size.
        val width = printer.paperWidths[line.size] ?: throw IllegalStateException("No paper width found for size ${line.size}")

        when (field) {
            // Equality match, so any field equal to space prints one space without touching
            // alignment, size or style.
            ReceiptLayout.space -> {
                printer.text(" ")
            }
            else -> {
                // If the field didn't specify a text alignment
                // use the same text alignment as the line has set
                val align = field.align ?: line.align

                // Pieces after the first go on new lines, which clears state, so the settings
                // below are sent again for each piece.
                wordWrap(field.item.value, align, width).forEachIndexed { index, text ->
                    if (index != 0) {
                        newLine()
                    }
                    state.align = field.align ?: line.align
                    state.size = field.size ?: line.size
                    state.style = field.style ?: line.style
                    printer.text(text)
                }
            }
        }
    }

    /**
     * Returns a word wrapped version of [text] as a list where each line is not longer than [width].
     * @param [text] The text to wrap.
     * @param [align] The text alignment to use while wrapping [text].
     */
    private fun wordWrap(text: String, align: AccessoryPrinter.Align, width: Int) : List<String> {
        // Empty text still gives one empty string, so the settings are applied and nothing visible
        // is printed.
        val result = text.split(' ')
                .flatMap { breakWordsLongerThanPaperWidth(it, width, align) }
                .fold(mutableListOf(StringBuilder()), { stringBuilders, s ->
                    addWordToLastLineOrNewLine(stringBuilders, s, width)
                })
        return result.map({ it.toString() })
    }

    /**
     * Print the whole layout.
     * This is the main entry point for this class.
     */
    fun print() {
        // A when over data-class equality takes the first matching constant, so their order
        // decides the branch.
        for (line in layout.lines) {
            when (line) {
                ReceiptLayout.logo -> printer.logo()
                ReceiptLayout.blankLine -> printer.lineFeed()
                ReceiptLayout.noLine -> Unit
                ReceiptLayout.signatureLine -> printer.signature()
                else -> printLine(line)
            }
        }

        // Runs once after all lines, including when the layout has no lines.
        printer.eject()
    }

    /**
     * State to keep track so we don't set the text align, size or style to unnecessary values.
     */
    inner class PrinterState {
        var align: AccessoryPrinter.Align? = null
            set(value) {
                // A null value never reaches the printer but is still stored, so the next non-null
                // value is sent even if it matches the earlier one.
                if (value != null && value != field) {
                    printer.align(value)
                }
                field = value
            }

        var size: AccessoryPrinter.Size? = null
            set(value) {
                if (value != null && value != field) {
                    printer.size(value)
                }
                field = value
            }

        var style: AccessoryPrinter.Style? = null
            set(value) {
                if (value != null && value != field) {
                    printer.style(value)
                }
                field = value
            }
    }
}
