/*
 * Collects receipt lines as they are added and renders them as plain text. Keyed single lines live
 * in an insertion-ordered map, so a second line with the same key replaces the first but keeps its
 * position, while the three section lists accept duplicates. getLines walks the sections in a
 * fixed order, and print and toString both build on it. Of the two flags, only
 * signatureLineRequired changes the text; tipLineRequired is only reported back.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A receipt built line by line: single lines under their key (the transaction details) and the
 * merchant, payment and clearing sections as lists, each in the order added.
 */
public class DefaultReceipt implements Receipt {

    /**
     * Ordered by each key's first insertion; getReceiptLineItem and the typed getters such as
     * getAmountAndCurrency read from this map.
     */
    private final Map<ReceiptLineItemKey, ReceiptLineItem> transactionDetails = new LinkedHashMap<>();
    private final List<ReceiptLineItem> merchantDetails = new ArrayList<>();
    private final List<ReceiptLineItem> paymentDetails = new ArrayList<>();
    private final List<ReceiptLineItem> clearingDetails = new ArrayList<>();
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean signatureLineRequired;
    private boolean tipLineRequired;

    public void addLineItem(ReceiptLineItem lineItem) {
        // getKey is called on the item, so a null item throws NullPointerException before anything
        // is stored.
        transactionDetails.put(lineItem.getKey(), lineItem);
    }

    /**
     * Alias of addLineItem, with the same replace-on-duplicate-key rule.
     */
    public void addTransactionDetail(ReceiptLineItem lineItem) {
        addLineItem(lineItem);
    }

    public void addMerchantDetail(ReceiptLineItem lineItem) {
        merchantDetails.add(lineItem);
    }

    public void addMerchantDetailsLineItem(ReceiptLineItem lineItem) {
        addMerchantDetail(lineItem);
    }

    public void addPaymentDetail(ReceiptLineItem lineItem) {
        paymentDetails.add(lineItem);
    }

    public void addPaymentDetailsLineItem(ReceiptLineItem lineItem) {
        addPaymentDetail(lineItem);
    }

    public void addClearingDetail(ReceiptLineItem lineItem) {
        clearingDetails.add(lineItem);
    }

    public void addClearingDetailsLineItem(ReceiptLineItem lineItem) {
        addClearingDetail(lineItem);
    }

    public void setSignatureLineRequired(boolean signatureLineRequired) {
        this.signatureLineRequired = signatureLineRequired;
    }

    /**
     * Alias of setSignatureLineRequired; both write the same flag.
     */
    public void setSignatureOnReceiptRequired(boolean signatureOnReceiptRequired) {
        setSignatureLineRequired(signatureOnReceiptRequired);
    }

    public void setTipLineRequired(boolean tipLineRequired) {
        this.tipLineRequired = tipLineRequired;
    }

    /**
     * @return the line under the key, or null when the receipt has none
     */
    @Override
    public ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key) {
        return transactionDetails.get(key);
    }

    @Override
    public ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey key) {
        ReceiptLineItem item = getReceiptLineItem(key);
        // A missing key yields the item from getNullReceiptLineItem instead of null, so callers
        // can read its label and value without a null check.
        return item != null ? item : ReceiptLineItem.Companion.getNullReceiptLineItem();
    }

    @Override
    public ReceiptLineItem getAmountAndCurrency() {
        return getReceiptLineItem(ReceiptLineItemKey.AMOUNT_AND_CURRENCY);
    }

    @Override
    public ReceiptLineItem getDccConvertedAmountAndCurrency() {
        return getReceiptLineItem(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY);
    }

    @Override
    public ReceiptLineItem getDccDisclaimer() {
        return getReceiptLineItem(ReceiptLineItemKey.DCC_DISCLAIMER);
    }

    @Override
    public ReceiptLineItem getDccConversionRate() {
        return getReceiptLineItem(ReceiptLineItemKey.DCC_CONVERSION_RATE);
    }

    @Override
    public ReceiptLineItem getDccMarkup() {
        return getReceiptLineItem(ReceiptLineItemKey.DCC_MARKUP);
    }

    @Override
    public ReceiptLineItem getTransactionType() {
        return getReceiptLineItem(ReceiptLineItemKey.TRANSACTION_TYPE);
    }

    @Override
    public ReceiptLineItem getReceiptType() {
        return getReceiptLineItem(ReceiptLineItemKey.RECEIPT_TYPE);
    }

    @Override
    public ReceiptLineItem getStatusText() {
        return getReceiptLineItem(ReceiptLineItemKey.STATUS_TEXT);
    }

    @Override
    public ReceiptLineItem getTime() {
        return getReceiptLineItem(ReceiptLineItemKey.TIME);
    }

    @Override
    public ReceiptLineItem getDate() {
        return getReceiptLineItem(ReceiptLineItemKey.DATE);
    }

    @Override
    public ReceiptLineItem getIdentifier() {
        return getReceiptLineItem(ReceiptLineItemKey.IDENTIFIER);
    }

    @Override
    public ReceiptLineItem getSubject() {
        return getReceiptLineItem(ReceiptLineItemKey.SUBJECT);
    }

    @Override
    public List<ReceiptLineItem> getClearingDetails() {
        // The live list is returned, not a copy, so changes the caller makes show up in later
        // getLines output.
        return clearingDetails;
    }

    @Override
    public List<ReceiptLineItem> getPaymentDetails() {
        return paymentDetails;
    }

    @Override
    public List<ReceiptLineItem> getMerchantDetails() {
        return merchantDetails;
    }

    /**
     * One "label: value" line per item: merchant details, transaction details, payment details,
     * clearing details, then the signature line when one is required.
     */
    @Override
    public List<String> getLines() {
        List<String> lines = new ArrayList<>();
        addLines(lines, merchantDetails);
        // Transaction details come after the merchant section in key insertion order. Example: a
        // merchant line with empty label and value "Shop", then an AMOUNT_AND_CURRENCY line
        // labelled "Amount" with value "10.00", give ["Shop", "Amount: 10.00"].
        addLines(lines, transactionDetails.values());
        addLines(lines, paymentDetails);
        addLines(lines, clearingDetails);
        if (signatureLineRequired) {
            // An empty line separates the signature placeholder from the last detail line.
            lines.add("");
            lines.add("Signature: ______________________");
        }
        return lines;
    }

    private static void addLines(List<String> lines, Iterable<ReceiptLineItem> items) {
        for (ReceiptLineItem item : items) {
            // getLabel must not return null, or isEmpty throws.
            lines.add(item.getLabel().isEmpty() ? item.getValue() : item.getLabel() + ": " + item.getValue());
        }
    }

    @Override
    public String print() {
        StringBuilder builder = new StringBuilder();
        for (String line : getLines()) {
            // Every line, the last one included, ends with a newline, so a receipt with no items
            // and no signature line prints as an empty string.
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    @Override
    public boolean isSignatureLineRequired() {
        return signatureLineRequired;
    }

    @Override
    public boolean isTipIncluded() {
        // Derived only from whether a line under this key was added; tipLineRequired plays no
        // part.
        return transactionDetails.containsKey(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY);
    }

    @Override
    public boolean isTipLineRequired() {
        return tipLineRequired;
    }

    @Override
    public String toString() {
        // toString renders the whole receipt, so logging the object writes every line.
        return print();
    }
}
