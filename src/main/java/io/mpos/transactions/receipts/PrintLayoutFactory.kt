/*
 * Builds a print layout by collecting sections in call order and counting each kind of section as
 * it is added. Builder owns one mutable section list and one set of counters. Each
 * BuilderForReceipt is tied to one Builder and one SimpleReceipt: it turns receipt line items into
 * sections and appends them to that same list. Generic and receipt-based calls can therefore be
 * mixed in one chain. build() on either builder takes a snapshot of the sections and renders the
 * counters as a text summary.
 */
package io.mpos.transactions.receipts

import io.mpos.logger.logWarn
import io.mpos.transactions.receipts.AccessoryPrinter.Align
import io.mpos.transactions.receipts.AccessoryPrinter.Size
import io.mpos.transactions.receipts.AccessoryPrinter.Style
import io.mpos.transactions.receipts.PrintLayout.Section.Text.TextStyle
import java.io.File

/**
 * The constructor is private, so the only way to get an instance is through Builder.build(). That
 * call supplies both the section list and the finished summary text.
 */
class PrintLayoutFactory private constructor(override val fields: Iterable<Section>, private val infoText: String) : PrintLayout() {

    /**
     * Returns the summary string fixed at build time. An example is
     * "Paragraphs:2;LabelValues:3;...;Ejects:1;", which counts what was added, not what a printer
     * later renders.
     */
    val fullDescription: String
        get() = infoText

    class Builder {
        /**
         * The order of this list is the order of the sections. Builder and every BuilderForReceipt
         * made from it append to this single list.
         */
        private val fields = mutableListOf<Section>()
        /**
         * One counter object per Builder. Receipt-level methods update it directly, and generic
         * methods update it through the outer Builder, so no section is counted twice.
         */
        private val infoTextComposition = InfoTextComposition()

        fun addEject(): Builder {
            fields.add(Section.Eject)
            ++infoTextComposition.ejectCount
            return this
        }

        fun addEmptyLine(): Builder {
            fields.add(Section.Text.BlankLine)
            ++infoTextComposition.emptyLineCount
            return this
        }

        fun addImage(url: String): Builder {
            fields.add(Section.Image(File(url)))
            ++infoTextComposition.imageCount
            return this
        }

        @JvmOverloads
        fun addLabelValue(label: String, value: String, labelStyle: TextStyle = TextStyle.default, valueStyle: TextStyle = TextStyle.default): Builder {
            // A single label and value become a one-row LabelValue section. The label gets
            // labelStyle and the value gets valueStyle.
            val pairs = listOf(Section.Text.LabelValueWithStyle(label, labelStyle) to Section.Text.LabelValueWithStyle(value, valueStyle))
            fields.add(Section.Text.LabelValue(pairs))
            ++infoTextComposition.labelValueCount
            return this
        }

        @JvmOverloads
        fun addLabelValues(values: List<Pair<String, String>>, labelStyle: TextStyle = TextStyle.default, valueStyle: TextStyle = TextStyle.default): Builder {
            // All pairs go into one LabelValue section, and the styles are shared by every row. An
            // empty list still appends a LabelValue section, just with no rows.
            fields.add(Section.Text.LabelValue(values.map { Section.Text.LabelValueWithStyle(it.first, labelStyle) to Section.Text.LabelValueWithStyle(it.second, valueStyle) }))
            // The counter grows by rows, not by sections. For example, three pairs add one section
            // but raise labelValueCount by 3.
            infoTextComposition.labelValueCount += values.size
            return this
        }

        fun addNoLine(): Builder {
            // NoLine raises no counter, so it never appears in the summary text.
            fields.add(Section.Text.NoLine)
            return this
        }

        @JvmOverloads
        fun addParagraph(value: String, align: Align = Align.LEFT, textStyle: TextStyle = TextStyle.default): Builder {
            fields.add(Section.Text.Paragraph(value, align, textStyle))
            ++infoTextComposition.paragraphCount
            return this
        }

        @JvmOverloads
        fun addParagraphs(values: List<String>, align: Align = Align.LEFT, textStyle: TextStyle = TextStyle.default): Builder {
            // Each string becomes its own Paragraph section with the same alignment and style. The
            // counter grows by the list size, e.g. +2 for two strings.
            for (value in values) {
                fields.add(Section.Text.Paragraph(value, align, textStyle))
            }
            infoTextComposition.paragraphCount += values.size
            return this
        }

        /**
         * toList copies the current sections, so later add calls on this builder do not change a
         * layout that was already built. The summary text is taken from the counters at this
         * moment.
         */
        fun build(): PrintLayout = PrintLayoutFactory(fields.toList(), infoTextComposition.toString())

        /**
         * Each call creates a new wrapper. All wrappers share this builder's sections and
         * counters.
         */
        fun forReceipt(receipt: SimpleReceipt): BuilderForReceipt = BuilderForReceipt(receipt)

        // Counts the added sections; its text becomes the layout's full description.
        internal inner class InfoTextComposition(
                var paragraphCount: Int = 0,
                var labelValueCount: Int = 0,
                var imageCount: Int = 0,
                var barcodeCount: Int = 0,
                var emptyLineCount: Int = 0,
                var receiptTypeCount: Int = 0,
                var merchantInfoCount: Int = 0,
                var transactionInfoCount: Int = 0,
                var statusTextCount: Int = 0,
                var paymentDetailsCount: Int = 0,
                var clearingDetailsCount: Int = 0,
                var dccDetailsCount: Int = 0,
                var signatureLinesCount: Int = 0,
                var dateTimeCount: Int = 0,
                var ejectCount: Int = 0
        ) {

            // Writes every counter in a fixed order, including counters that are zero. Each entry
            // ends with a semicolon.
            override fun toString(): String = "Paragraphs:$paragraphCount;LabelValues:$labelValueCount;Images:$imageCount;Barcodes:$barcodeCount;EmptyLines:$emptyLineCount;ReceiptTypes:$receiptTypeCount;MerchantInformations:$merchantInfoCount;TransactionInformations:$transactionInfoCount;StatusTexts:$statusTextCount;PaymentDetails:$paymentDetailsCount;ClearingDetails:$clearingDetailsCount;DccDetails:$dccDetailsCount;SignatureLines:$signatureLinesCount;DateTimes:$dateTimeCount;Ejects:$ejectCount;"
        }

        /**
         * An inner class, so it reads and writes the enclosing Builder's fields and
         * infoTextComposition directly.
         */
        inner class BuilderForReceipt(val receipt: SimpleReceipt) {

            /**
             * Used as the log tag for the warning in addSignatureLines.
             */
            val tag = "PrintLayout.BuilderForReceipt"

            private fun addTransactionInfo(): BuilderForReceipt {
                // Produces one centred large paragraph with three lines: type, amount and subject.
                // A key missing from the receipt still yields a line, but that line is empty.
                fields.add(Section.Text.Paragraph(
                        lines = listOf(
                                getText(ReceiptLineItemKey.TRANSACTION_TYPE),
                                getText(ReceiptLineItemKey.AMOUNT_AND_CURRENCY),
                                getText(ReceiptLineItemKey.SUBJECT)),
                        align = Align.CENTER,
                        textStyle = Section.Text.TextStyle(Size.LARGE)))
                return this
            }

            /**
             * Used only when the receipt includes a tip. It adds three sections: a large type
             * heading, large purchase/tip/total rows, and a centred subject in the default style.
             */
            private fun addTransactionInfoWithTip(): Builder.BuilderForReceipt {
                fields.addAll(listOf(
                        Section.Text.Paragraph(
                                value = getText(ReceiptLineItemKey.TRANSACTION_TYPE),
                                align = Align.CENTER,
                                textStyle = Section.Text.TextStyle(Size.LARGE)),
                        Section.Text.LabelValue(
                                values = listOf(
                                        getFieldValue(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY),
                                        getFieldValue(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY),
                                        getFieldValue(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY)),
                                commonStyle = Section.Text.TextStyle(Size.LARGE)),
                        Section.Text.Paragraph(
                                value = getText(ReceiptLineItemKey.SUBJECT),
                                align = Align.CENTER)
                ))
                return this
            }

            /**
             * Looks up the item twice, once for the label and once for the value. A missing item
             * becomes ("", "") and still produces a row.
             */
            private fun getFieldValue(key: ReceiptLineItemKey): Pair<String, String> =
                    (receipt.getReceiptLineItem(key)?.label ?: "") to (receipt.getReceiptLineItem(key)?.value ?: "")

            /**
             * A missing line item or a null value yields "", so callers never receive null.
             */
            private fun getText(key: ReceiptLineItemKey): String = receipt.getReceiptLineItem(key)?.value ?: ""

            /**
             * Empty texts are still joined. For example, with ZIP missing and CITY "Berlin" the
             * result is " Berlin", which has a leading separator.
             */
            private fun joinValues(keys: List<ReceiptLineItemKey>, separator: String = " "): String = keys.joinToString(separator) { getText(it) }

            fun addClearingDetails(): BuilderForReceipt {
                // Keeps only keys that the receipt actually has, in the order given by
                // allClearingDetails. Labels are small and values use the default style.
                val filteredClearingReceiptLineItems = ReceiptLineItemKey.allClearingDetails.mapNotNull { key ->
                    receipt.getReceiptLineItem(key)?.let { receiptLineItem ->
                        Section.Text.LabelValueWithStyle(
                                value = receiptLineItem.label,
                                textStyle = Section.Text.TextStyle(Size.SMALL)) to
                                Section.Text.LabelValueWithStyle(receiptLineItem.value)
                    }
                }
                // All clearing rows go into one section. That section is added, and the counter
                // raised by 1, even when no keys matched.
                fields.add(Section.Text.LabelValue(filteredClearingReceiptLineItems))
                ++infoTextComposition.clearingDetailsCount
                return this
            }

            fun addDateTime(): BuilderForReceipt {
                // One small row with the time on the left and the date on the right. A missing
                // item prints as an empty cell.
                fields.add(Section.Text.LabelValue(listOf(
                        Section.Text.LabelValueWithStyle(getText(ReceiptLineItemKey.TIME), Section.Text.TextStyle(Size.SMALL)) to
                                Section.Text.LabelValueWithStyle(getText(ReceiptLineItemKey.DATE), Section.Text.TextStyle(Size.SMALL)))))
                ++infoTextComposition.dateTimeCount
                return this
            }

            fun addDccDetails(): BuilderForReceipt {
                // Only the presence of the conversion rate decides what is added. The other DCC
                // items may still be missing and would then print as empty rows.
                if (receipt.getReceiptLineItem(ReceiptLineItemKey.DCC_CONVERSION_RATE) == null) {
                    // A NoLine takes the slot instead of DCC rows, and the DCC counter stays
                    // unchanged.
                    fields.add(Section.Text.NoLine)
                } else {
                    fields.add(Section.Text.LabelValue(listOf(
                            getFieldValue(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY),
                            getFieldValue(ReceiptLineItemKey.DCC_CONVERSION_RATE),
                            getFieldValue(ReceiptLineItemKey.DCC_DISCLAIMER)),
                            Section.Text.TextStyle(Size.SMALL)))
                    ++infoTextComposition.dccDetailsCount
                }
                return this
            }

            fun addEject(): BuilderForReceipt {
                // Delegates so the outer builder does the adding and counting. It returns this
                // wrapper so the chain keeps its receipt methods.
                this@Builder.addEject()
                return this
            }

            fun addEmptyLine(): BuilderForReceipt {
                this@Builder.addEmptyLine()
                return this
            }

            fun addImage(url: String): BuilderForReceipt {
                this@Builder.addImage(url)
                return this
            }

            @JvmOverloads
            fun addLabelValue(label: String, value: String, labelStyle: TextStyle = TextStyle.default, valueStyle: TextStyle = TextStyle.default): BuilderForReceipt {
                this@Builder.addLabelValue(label, value, labelStyle, valueStyle)
                return this
            }

            @JvmOverloads
            fun addLabelValues(values: List<Pair<String, String>>, labelStyle: TextStyle = TextStyle.default, valueStyle: TextStyle = TextStyle.default): BuilderForReceipt {
                this@Builder.addLabelValues(values, labelStyle, valueStyle)
                return this
            }

            fun addMerchantInfo(): BuilderForReceipt {
                // Adds two centred paragraphs: the public name in large text, then a multi-line
                // block of address, "ZIP City", country, contact and additional information.
                fields.addAll(listOf(
                        Section.Text.Paragraph(
                                value = getText(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME),
                                align = Align.CENTER,
                                textStyle = Section.Text.TextStyle(Size.LARGE)),
                        Section.Text.Paragraph(
                                lines = listOf(
                                        getText(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS),
                                        joinValues(listOf(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, ReceiptLineItemKey.MERCHANT_DETAILS_CITY)),
                                        getText(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY),
                                        getText(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT),
                                        getText(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION)),
                                align = Align.CENTER)
                ))
                ++infoTextComposition.merchantInfoCount
                return this
            }

            fun addNoLine(): BuilderForReceipt {
                this@Builder.addNoLine()
                return this
            }

            @JvmOverloads
            fun addParagraph(value: String, align: Align = Align.LEFT, textStyle: TextStyle = TextStyle.default): BuilderForReceipt {
                this@Builder.addParagraph(value, align, textStyle)
                return this
            }

            @JvmOverloads
            fun addParagraphs(values: List<String>, align: Align = Align.LEFT, textStyle: TextStyle = TextStyle.default): BuilderForReceipt {
                this@Builder.addParagraphs(values, align, textStyle)
                return this
            }

            fun addPaymentDetails(): BuilderForReceipt {
                // Unlike clearing details, each present item becomes its own one-row section. For
                // example, four present keys give four sections.
                val filteredReceiptLineItems = ReceiptLineItemKey.allPaymentDetails.mapNotNull { key ->
                    receipt.getReceiptLineItem(key)?.let {
                        Section.Text.LabelValue(listOf(
                                Section.Text.LabelValueWithStyle(it.label, Section.Text.TextStyle(Size.SMALL)) to
                                        Section.Text.LabelValueWithStyle(it.value)))
                    }
                }
                fields.addAll(filteredReceiptLineItems)
                // Raised by 1 per call, whatever the number of sections added, including zero.
                ++infoTextComposition.paymentDetailsCount
                return this
            }

            fun addReceiptType(): BuilderForReceipt {
                // A centred, emphasized line showing the receipt type value.
                fields.add(Section.Text.Paragraph(
                        value = getText(ReceiptLineItemKey.RECEIPT_TYPE),
                        align = Align.CENTER,
                        textStyle = Section.Text.TextStyle(style = Style.EMPHASIZE)))
                ++infoTextComposition.receiptTypeCount
                return this
            }

            fun addSignatureLines(): BuilderForReceipt {
                // A Signature section is added only when the receipt requires one. Otherwise a
                // NoLine placeholder is added, a warning is logged, and the counter is not raised.
                if (receipt.isSignatureLineRequired) {
                    fields.add(Section.Text.Signature)
                    ++infoTextComposition.signatureLinesCount
                } else {
                    fields.add(Section.Text.NoLine)
                    logWarn(tag, "Attempted to add signature line but was empty.")
                }
                return this
            }

            fun addStatusText(): BuilderForReceipt {
                // A centred large paragraph. It is still added when the status text is missing,
                // and then it is empty.
                fields.add(Section.Text.Paragraph(
                        value = getText(ReceiptLineItemKey.STATUS_TEXT),
                        align = Align.CENTER,
                        textStyle = Section.Text.TextStyle(Size.LARGE)))
                ++infoTextComposition.statusTextCount
                return this
            }

            fun addTransactionInformation(): BuilderForReceipt {
                // The tip flag picks the layout. The private helpers do not count, so the counter
                // is raised once here in both branches.
                if (receipt.isTipIncluded) addTransactionInfoWithTip() else addTransactionInfo()
                ++infoTextComposition.transactionInfoCount
                return this
            }

            /**
             * Builds from the shared list, so the layout includes sections added through the outer
             * Builder as well.
             */
            fun build(): PrintLayout = this@Builder.build()
        }
    }
}
