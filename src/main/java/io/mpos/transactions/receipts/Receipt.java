package io.mpos.transactions.receipts;

import java.io.Serializable;
import java.util.List;

/**
 * Each receipt line is a ReceiptLineItem, and the lists group related items. The interface is
 * Serializable, so implementations must keep their fields serializable.
 */
public interface Receipt extends SimpleReceipt, Serializable {

	/**
	 * This method will return a fully text based receipt with a fixed width font layout.
	 */
	String print();

    @Override
    ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key);

    /**
     * Unlike getReceiptLineItem, this is meant to give a placeholder item in place of null when
     * the key has no line.
     */
    ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey key);

    /**
     * Amount and currency are fetched as a single line item, not as separate values.
     */
    ReceiptLineItem getAmountAndCurrency();

    ReceiptLineItem getDccConvertedAmountAndCurrency();

	ReceiptLineItem getDccDisclaimer();

	ReceiptLineItem getDccConversionRate();

	ReceiptLineItem getDccMarkup();

	/**
     * @return can be `null` for certain receipts like statement receipts
     */
    ReceiptLineItem getTransactionType();

    ReceiptLineItem getReceiptType();

    ReceiptLineItem getStatusText();

    ReceiptLineItem getTime();

    ReceiptLineItem getDate();

    /**
     * @return usually transaction ID
     */
    ReceiptLineItem getIdentifier();

    ReceiptLineItem getSubject();

	/**
	 * @return the clearing details of an card schemes
	 */
	List<ReceiptLineItem> getClearingDetails();

    /**
     * @return the payment details (eg: card, amount, change)
     */
    List<ReceiptLineItem> getPaymentDetails();

	/**
	 * @return the merchant details (eg: merchant name, merchant identifier, ...)
	 */
	List<ReceiptLineItem> getMerchantDetails();

    /**
     * This method returns the receipt as a list of formatted lines.
     * This method is only provided for low level interfaces such as custom printer drivers.
     * For most use cases, the print() method needs to be used.
     */
    List<String> getLines();

    /**
     * Overrides from SimpleReceipt that tell the caller whether the layout needs a signature line
     * or tip lines.
     */
    @Override
    boolean isSignatureLineRequired();

    @Override
    boolean isTipIncluded();

    @Override
    boolean isTipLineRequired();


}
