/*
 * Enumerates the lines a receipt can contain and pairs each constant with a string key. The
 * payment and clearing constants are also gathered into ready-made lists, so callers can walk a
 * whole group. ReceiptLineItem uses these constants as its key, with UNKNOWN as the default, and
 * SimpleReceipt looks lines up by them.
 */
package io.mpos.transactions.receipts

/**
 * key is a separate string rather than the constant name, so code that matches by string has to
 * compare against key, not against name or toString.
 */
enum class ReceiptLineItemKey(val key: String) {

    UNKNOWN("Unknown"),

    // Line keys for receipt/transaction specific data
    RECEIPT_TYPE("ReceiptType"),
    TRANSACTION_TYPE("TransactionType"),
    SUBJECT("Subject"),
    IDENTIFIER("Identifier"),
    AMOUNT("Amount"),
    CURRENCY("Currency"),
    AMOUNT_AND_CURRENCY("AmountAndCurrency"),
    INCLUDED_TIP_AMOUNT_AND_CURRENCY("IncludedTipAmountAndCurrency"),
    TOTAL_AMOUNT_AND_CURRENCY("TotalAmountAndCurrency"),
    PURCHASE_AMOUNT_AND_CURRENCY("PurchaseAmountAndCurrency"),
    DATE("Date"),
    TIME("Time"),
    STATUS_TEXT("StatusText"),
    STATUS("Status"),

    // Line keys payment details
    PAYMENT_DETAILS_SCHEME_OR_LABEL("PaymentDetailsSchemeOrLabel"),
    PAYMENT_DETAILS_MASKED_ACCOUNT("PaymentDetailsMaskedAccount"),
    PAYMENT_DETAILS_SOURCE("PaymentDetailsSource"),
    PAYMENT_DETAILS_EMV_APPLICATION_ID("PaymentDetailsEMVApplicationID"),
    PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER("PaymentDetailsAccountSequenceNumber"),
    PAYMENT_DETAILS_CUSTOMER_VERIFICATION("PaymentDetailsCustomerVerification"),
    PAYMENT_DETAILS_REMAINING_BALANCE("PaymentDetailsRemainingBalance"),
    PAYMENT_DETAILS_EXPIRATION_DATE("PaymentDetailsExpirationDate"),
    PAYMENT_DETAILS_MAGSTRIPE_SERVICE_CODE("PaymentDetailsMagstripeServiceCode"),
    PAYMENT_DETAILS_TC("PaymentDetailsTC"),
    PAYMENT_DETAILS_AAC("PaymentDetailsAAC"),
    PAYMENT_DETAILS_AUTHORIZATION_MODE("PaymentDetailsAuthorizationMode"),
    PAYMENT_DETAILS_TEST_CARD("PaymentDetailsTestCard"),

    // Line keys clearing details
    CLEARING_DETAILS_TRANSACTION_IDENTIFIER("ClearingDetailsTransactionIdentifier"),
    CLEARING_DETAILS_ORIGINAL_TRANSACTION_IDENTIFIER("ClearingDetailsOriginalTransactionIdentifier"),
    CLEARING_DETAILS_AUTHORIZATION_CODE("ClearingDetailsAuthorizationCode"),
    /**
     * Here the string shortens Identifier to Id, so the key does not follow the constant name word
     * for word.
     */
    CLEARING_DETAILS_MERCHANT_IDENTIFIER("ClearingDetailsMerchantId"),
    CLEARING_DETAILS_TERMINAL_ID("ClearingDetailsTerminalId"),
    CLEARING_DETAILS_REASON_CODE("ClearingDetailsReasonCode"),

    // Line keys for merchant details
    MERCHANT_DETAILS_PUBLIC_NAME("MerchantDetailsPublicName"),
    MERCHANT_DETAILS_ADDRESS("MerchantDetailsAddress"),
    MERCHANT_DETAILS_ZIP("MerchantDetailsZip"),
    MERCHANT_DETAILS_CITY("MerchantDetailsCity"),
    MERCHANT_DETAILS_COUNTRY("MerchantDetailsCountry"),
    MERCHANT_DETAILS_CONTACT("MerchantDetailsContact"),
    MERCHANT_DETAILS_ADDITIONAL_INFORMATION("MerchantDetailsAdditionalInformation"),

    // Line keys for DCC data
    DCC_CONVERSION_RATE("DccConversionRate"),
    DCC_CONVERTED_AMOUNT_AND_CURRENCY("DccConvertedAmountAndCurrency"),
    DCC_DISCLAIMER("DccDisclaimer"),
    DCC_MARKUP("DccMarkup"),

    // Line keys for signature and duplicate
    SIGNATURE("Signature"),
    /**
     * DUPLICATE is the last constant, closed by the semicolon that opens the companion body, so
     * new constants go before it.
     */
    DUPLICATE("Duplicate");

    /**
     * Both lists are built once when the class loads and keep declaration order, so iterating them
     * yields the lines in that order.
     */
    companion object {
        /**
         * Holds all 13 PAYMENT_DETAILS_ constants; a new payment key has to be added here too, or
         * iterating this group skips it.
         */
        val allPaymentDetails = listOf(
            PAYMENT_DETAILS_SCHEME_OR_LABEL,
            PAYMENT_DETAILS_MASKED_ACCOUNT,
            PAYMENT_DETAILS_SOURCE,
            PAYMENT_DETAILS_EMV_APPLICATION_ID,
            PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER,
            PAYMENT_DETAILS_CUSTOMER_VERIFICATION,
            PAYMENT_DETAILS_REMAINING_BALANCE,
            PAYMENT_DETAILS_EXPIRATION_DATE,
            PAYMENT_DETAILS_MAGSTRIPE_SERVICE_CODE,
            PAYMENT_DETAILS_TC,
            PAYMENT_DETAILS_AAC,
            PAYMENT_DETAILS_AUTHORIZATION_MODE,
            PAYMENT_DETAILS_TEST_CARD
        )
        /**
         * Holds all 6 CLEARING_DETAILS_ constants in declaration order; the same rule applies to
         * new clearing keys.
         */
        val allClearingDetails = listOf(
            CLEARING_DETAILS_TRANSACTION_IDENTIFIER,
            CLEARING_DETAILS_ORIGINAL_TRANSACTION_IDENTIFIER,
            CLEARING_DETAILS_AUTHORIZATION_CODE,
            CLEARING_DETAILS_MERCHANT_IDENTIFIER,
            CLEARING_DETAILS_TERMINAL_ID,
            CLEARING_DETAILS_REASON_CODE
        )
    }
}
