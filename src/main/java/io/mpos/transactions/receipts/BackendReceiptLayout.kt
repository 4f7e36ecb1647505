/*
 * Builds the print layout of a receipt from a SimpleReceipt by turning its line items into Section
 * values. Every section is computed once, when the object is constructed, from the receipt's
 * content. The fields getter then puts these sections together in a fixed top-to-bottom order that
 * ends with an eject. Optional blocks (DCC, signature, identifier) become Section.Text.NoLine when
 * their item is absent. Other lookups fall back to empty strings instead.
 */
package io.mpos.transactions.receipts

class BackendReceiptLayout(val content: SimpleReceipt) : PrintLayout() {

    /**
     * The list is rebuilt on each access but reuses the same section objects. Lists such as
     * merchantInfo and paymentDetails are appended element by element, while single sections add
     * one entry each. Two BlankLine entries in a row give two blank lines.
     */
    override val fields: Iterable<Section>
        get() = listOf<Section>()
        .plus(receiptType)
        .plus(merchantInfo)
        .plus(Section.Text.BlankLine)
        .plus(transactionInformation)
        .plus(Section.Text.BlankLine)
        .plus(Section.Text.BlankLine)
        .plus(statusText)
        .plus(Section.Text.BlankLine)
        .plus(Section.Text.BlankLine)
        .plus(paymentDetails)
        .plus(Section.Text.BlankLine)
        .plus(clearingDetails)
        .plus(dccDetails)
        .plus(signatureLines)
        .plus(identifier)
        .plus(duplicate)
        .plus(dateTime)
        .plus(Section.Eject)

    /**
     * A missing item yields the pair "" to "", so the row is still kept rather than dropped.
     */
    private fun getFieldValue(key: ReceiptLineItemKey): Pair<String, String> =
        (content.getReceiptLineItem(key)?.label ?: "") to content.getReceiptLineItem(key)?.value.orEmpty()

    /**
     * Returns "" both when the item is missing and when its value is null.
     */
    private fun getText(key: ReceiptLineItemKey): String = content.getReceiptLineItem(key)?.value.orEmpty()

    /**
     * Empty values are still joined. For example, a zip of "10115" with no city gives "10115 "
     * with a trailing delimiter.
     */
    private fun joinValues(keys: List<ReceiptLineItemKey>, delimiter: String = " ") =
        keys.joinToString(separator = delimiter) { getText(it) }

    private val receiptType = Section.Text.Paragraph(
        value = getText(ReceiptLineItemKey.RECEIPT_TYPE),
        align = AccessoryPrinter.Align.CENTER,
        textStyle = Section.Text.TextStyle(style = AccessoryPrinter.Style.EMPHASIZE)
    )

    /**
     * The public name is printed large on its own, then the address lines are printed centered in
     * a single paragraph. Missing address items stay in the list as empty strings.
     */
    private val merchantInfo = listOf(
        Section.Text.Paragraph(
            value = getText(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            lines = listOf(
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS),
                joinValues(listOf(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, ReceiptLineItemKey.MERCHANT_DETAILS_CITY)),
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY),
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT),
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION)
            ),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    private val transactionInfo = listOf(
        Section.Text.Paragraph(
            lines = listOf(
                getText(ReceiptLineItemKey.TRANSACTION_TYPE),
                getText(ReceiptLineItemKey.AMOUNT_AND_CURRENCY),
                getText(ReceiptLineItemKey.SUBJECT))
            ,
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
        ))

    /**
     * With a tip, the purchase, tip and total amounts are printed as label/value rows in place of
     * the single amount line used by transactionInfo.
     */
    private val transactionInfoWithTip = listOf(
        Section.Text.Paragraph(
            value = getText(ReceiptLineItemKey.TRANSACTION_TYPE),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.LabelValue(
            values = listOf(
                getFieldValue(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY),
                getFieldValue(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY)
            ),
            commonStyle = Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            value = getText(ReceiptLineItemKey.SUBJECT),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    /**
     * Chosen once at construction, so a later change to isTipIncluded is not reflected.
     */
    private val transactionInformation : List<Section.Text> =
        if (content.isTipIncluded) transactionInfoWithTip else transactionInfo


    private val statusText = Section.Text.Paragraph(
        value = getText(ReceiptLineItemKey.STATUS_TEXT),
        align = AccessoryPrinter.Align.CENTER,
        textStyle = Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
    )

    /**
     * Each present payment item becomes its own LabelValue section, in the order of
     * allPaymentDetails. Missing keys are dropped here, unlike in getText.
     */
    private val paymentDetails = ReceiptLineItemKey.allPaymentDetails
        .mapNotNull { key -> content.getReceiptLineItem(key) }
        .map {
            Section.Text.LabelValue(listOf(
                Section.Text.LabelValueWithStyle(it.label, Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)) to
                        Section.Text.LabelValueWithStyle(it.value)
            ))
        }

    /**
     * All present clearing items go into one LabelValue section with one row per item. If none are
     * present, the section has an empty list.
     */
    private val clearingDetails = Section.Text.LabelValue(
        ReceiptLineItemKey.allClearingDetails
            .mapNotNull { key -> content.getReceiptLineItem(key) }
            .map {
                Section.Text.LabelValueWithStyle(it.label, Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)) to
                        Section.Text.LabelValueWithStyle(it.value)
            })

    /**
     * Only the conversion rate decides this. The converted amount and disclaimer rows may still be
     * empty pairs.
     */
    private val dccDetails : Section.Text =
            if (content.getReceiptLineItem(ReceiptLineItemKey.DCC_CONVERSION_RATE) != null) {
                Section.Text.LabelValue(
                    values = listOf(
                        getFieldValue(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY),
                        getFieldValue(ReceiptLineItemKey.DCC_CONVERSION_RATE),
                        getFieldValue(ReceiptLineItemKey.DCC_DISCLAIMER),
                    ),
                    commonStyle = Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)
                )
            }
            else {
                Section.Text.NoLine
            }


    private val signatureLines : Section.Text =
        if (content.isSignatureLineRequired) Section.Text.Signature else Section.Text.NoLine


    /**
     * Checks the item's value, not only the item, so an item with a null value also gives NoLine.
     */
    private val identifier: Section.Text =
        if (content.getReceiptLineItem(ReceiptLineItemKey.IDENTIFIER)?.value != null) {
            Section.Text.Paragraph(
                value = getText(ReceiptLineItemKey.IDENTIFIER),
                align = AccessoryPrinter.Align.CENTER
            )
        }
        else {
            Section.Text.NoLine
        }

    /**
     * One row with the time as the label and the date as the value, both small.
     */
    private val dateTime = Section.Text.LabelValue(listOf(
        Section.Text.LabelValueWithStyle(getText(ReceiptLineItemKey.TIME), Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)) to
                Section.Text.LabelValueWithStyle(getText(ReceiptLineItemKey.DATE),  Section.Text.TextStyle(AccessoryPrinter.Size.SMALL))
    ))

    /**
     * Always added to fields, even when the receipt has no duplicate text.
     */
    private val duplicate = Section.Text.Paragraph(
        value = getText(ReceiptLineItemKey.DUPLICATE),
        align = AccessoryPrinter.Align.CENTER
    )
}
