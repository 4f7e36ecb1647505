/*
 * Describes a printable receipt as an ordered sequence of sections that subclasses supply through
 * fields; each section is an image, a styled text block or an eject marker. Text sections take
 * their size, style and alignment values from AccessoryPrinter. description summarises a layout in
 * one of two ways: it uses fullDescription when the same object is also a PrintLayoutFactory, and
 * otherwise it counts each section kind in fields.
 */
package io.mpos.transactions.receipts

import java.io.File

abstract class PrintLayout {

    /**
     * Section is sealed, so a when over sections can cover every kind; Eject is declared directly
     * under Section but still extends Text.
     */
    sealed class Section {
        data class Image(val file: File) : Section()

        sealed class Text : Section() {
            data class TextStyle(
                val size: AccessoryPrinter.Size = AccessoryPrinter.Size.MEDIUM,
                val style: AccessoryPrinter.Style = AccessoryPrinter.Style.NORMAL
            ) {
                companion object {
                    val default = TextStyle()
                }
            }
            data class LabelValueWithStyle(val value: String, val textStyle: TextStyle = TextStyle())
            data class LabelValue(val content: List<Pair<LabelValueWithStyle, LabelValueWithStyle>>) : Text() {
                /**
                 * Builds a single label/value row by delegating to the list constructor, so both
                 * sides get commonStyle.
                 */
                constructor(left: String, right: String, commonStyle: TextStyle) : this(listOf(Pair(left, right)), commonStyle)
                constructor(values: List<Pair<String, String>>, commonStyle: TextStyle) : this(
                    values.mapTo(mutableListOf<Pair<LabelValueWithStyle, LabelValueWithStyle>>()) {
                        Pair(LabelValueWithStyle(it.first, commonStyle), LabelValueWithStyle(it.second, commonStyle))
                    }
                )
            }
            data class Paragraph(val lines: List<String>, val align: AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT, val textStyle: TextStyle = TextStyle()) : Text()  {
                /**
                 * Splits value with lines(), so "Total\nPaid" becomes two lines that share one
                 * alignment and style.
                 */
                constructor(value: String, align: AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT, textStyle: TextStyle = TextStyle()) : this(value.lines(), align, textStyle)
            }
            object Signature: Text()
            object BlankLine : Text()
            object NoLine : Text()
        }
        object Eject : Text()
    }

    abstract val fields: Iterable<Section>

    /**
     * Counts each section kind in one pass over fields; NoLine falls through to else and is not
     * counted.
     */
    private val simpleDescription: String
        get() {
            var paragraphs = 0
            var barcodes = 0
            var labelValues = 0
            var images = 0
            var blankLines = 0
            var eject = 0
            var signature = 0
            fields.forEach {
                when (it) {
                    is Section.Text.Paragraph -> paragraphs++
                    is Section.Text.LabelValue -> labelValues++
                    is Section.Image -> images++
                    is Section.Text.BlankLine -> blankLines++
                    is Section.Eject -> eject++
                    is Section.Text.Signature -> signature++
                    else -> {}
                }
            }
            return "Paragraphs:$paragraphs;LabelValues:$labelValues;Images:$images;Barcodes:$barcodes;EmptyLines:$blankLines;Eject:$eject;Signature:$signature"
        }

    val description: String
        get() = if(this is PrintLayoutFactory) fullDescription else simpleDescription
}
