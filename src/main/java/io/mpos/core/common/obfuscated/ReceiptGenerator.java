/*
 * Builds customer and merchant receipts by combining fixed sample lines (date, card, clearing and
 * merchant details) with values read from the transaction. Both public methods cast to
 * DefaultTransaction and pass a type label to createReceipt. The label changes the receipt-type
 * line and decides whether a signature line is considered. The amount line depends on the type:
 * gift card balance inquiries, cashouts and gift card charges show balances from the gift card
 * details, and every other transaction shows its own amount.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.math.BigDecimal;
import java.util.Locale;

public class ReceiptGenerator {

    /**
     * DCC details, transaction details and status must be non-null, as must gift card details in
     * the gift card branches, because each is dereferenced without a check.
     */
    private Receipt createReceipt(String type, Locale locale, DefaultTransaction transaction) {
        DefaultReceipt receipt = new DefaultReceipt();

        // DCC lines are added only for status APPLIED; any other status leaves them out.
        boolean hasDcc = transaction.getDccDetails().getStatus() == DccStatus.APPLIED;
        addSampleReceiptDetails(type, transaction.getMode(), receipt, hasDcc);

        // A null type is printed and handled as CHARGE, without changing the transaction.
        TransactionType transactionType = transaction.getType() != null ? transaction.getType() : TransactionType.CHARGE;
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.TRANSACTION_TYPE, "Transaction Type", transactionType.name()));
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.SUBJECT, "Subject", transaction.getSubject()));
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.IDENTIFIER, "Identifier", transaction.getIdentifier()));

        BigDecimal amount;
        Currency currency;

        // MockTransactionFactory clears the amount and currency of balance inquiries, so the gift
        // card current balance and currency are shown instead.
        if (TransactionType.BALANCE_INQUIRY.equals(transactionType)) {
            amount = transaction.getGiftCardDetails().getCurrentBalance();
            currency = transaction.getGiftCardDetails().getCurrency();
        } else if (TransactionType.CASHOUT.equals(transactionType)) {
            amount = transaction.getGiftCardDetails().getPreviousBalance();
            currency = transaction.getGiftCardDetails().getCurrency();
            receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_REMAINING_BALANCE, "Remaining Balance", currency + amount.toString()));
        } else if (TransactionType.CHARGE.equals(transactionType) && TransactionWorkflowType.GIFT_CARD.equals(transaction.getWorkflow())) {
            // A gift card charge with no current balance shows 0. With the factory's data, a
            // charge of 30 shows 70.
            if (transaction.getGiftCardDetails().getCurrentBalance() == null) {
                amount = new BigDecimal(0);
            } else {
                amount = transaction.getGiftCardDetails().getCurrentBalance();
            }
            currency = transaction.getGiftCardDetails().getCurrency();
            receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_REMAINING_BALANCE, "Remaining Balance", currency + amount.toString()));
        } else {
            amount = transaction.getAmount();
            currency = transaction.getCurrency();
        }

        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, "Amount", new CurrencyWrapper(currency, locale).formatAmountAndCurrency(amount)));
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.STATUS, "Status", transaction.getStatus().name()));
        // The tip is formatted in the transaction's own currency, not the branch currency chosen
        // above.
        if (transaction.getDetails().getIncludedTipAmount() != null) {
            String tipAmountAndCurrency = new CurrencyWrapper(transaction.getCurrency(), locale).formatAmountAndCurrency(transaction.getDetails().getIncludedTipAmount());
            receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, "Tip", tipAmountAndCurrency));
        }

        // Signature lines appear only on merchant receipts, and only when needsSignatureOnReceipt
        // agrees.
        if (type.equals("Merchant") && needsSignatureOnReceipt(transaction)) {
            receipt.setSignatureLineRequired(true);
        }

        // A tip line is requested on both receipt types while the tip is still ADJUSTABLE.
        // ADJUSTED transactions, such as those from createTippedTransaction, get no tip line.
        if (isTipAdjustable(transaction)) {
            receipt.setTipLineRequired(true);
        }

        return receipt;
    }

    /**
     * Adds lines with fixed sample text that does not depend on the transaction. The two flags
     * only decide whether the DCC lines and the online clearing lines are added.
     */
    private void addSampleReceiptDetails(String type, TransactionMode mode, DefaultReceipt receipt, boolean hasDcc) {
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.RECEIPT_TYPE, "Type", type + " Receipt"));
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.DATE, "Date", "1/1/2015"));
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.TIME, "Time", "9:00:00 AM"));
        receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.STATUS_TEXT, "Status text", "Please retain receipt!"));

        receipt.addPaymentDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, "Card", "PPC MCD 01 v20"));
        receipt.addPaymentDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, "Account", "XXXX XXXX XXXX 0010"));

        receipt.addClearingDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.CLEARING_DETAILS_MERCHANT_IDENTIFIER, "Merchant ID", "10000123"));

        receipt.addMerchantDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, "Merchant name", "Sample Merchant"));
        receipt.addMerchantDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS, "Merchant address", "Example Street 1"));
        receipt.addMerchantDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, "Merchant zip", "12345"));
        receipt.addMerchantDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CITY, "Merchant city", "Munich"));
        receipt.addMerchantDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY, "Merchant country", "Germany"));
        receipt.addMerchantDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT, "Contact", "+49 000 000 00"));

        if (hasDcc) {
            receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.DCC_CONVERSION_RATE, "Conversion rate", "1 EUR = 1.43 USD"));
            receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY, "DCC Converted Amount", "USD 1.20"));
            receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.DCC_DISCLAIMER, "DCC DISCLAIMER", "DCC Disclaimer Text"));
            receipt.addLineItem(new ReceiptLineItem(ReceiptLineItemKey.DCC_MARKUP, "DCC MARKUP", "DCC Markup Text"));
        }

        // Transaction, authorization and terminal clearing lines appear only in ONLINE mode; other
        // modes keep just the merchant ID line.
        if (mode == TransactionMode.ONLINE) {
            receipt.addClearingDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.CLEARING_DETAILS_TRANSACTION_IDENTIFIER, "Transaction", "123456"));
            receipt.addClearingDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.CLEARING_DETAILS_AUTHORIZATION_CODE, "Authorization", "123/456"));
            receipt.addClearingDetailsLineItem(new ReceiptLineItem(ReceiptLineItemKey.CLEARING_DETAILS_TERMINAL_ID, "Terminal ID", "1E2345"));
        }
    }

    /**
     * True only for an APPROVED or ACCEPTED transaction whose payment details require an
     * ON_RECEIPT signature. The payment details must be DefaultPaymentDetails for the casts to
     * succeed.
     */
    private boolean needsSignatureOnReceipt(Transaction transaction) {
        boolean requiresSignature = ((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature();
        if ((transaction.getStatus() == TransactionStatus.APPROVED || transaction.getStatus() == TransactionStatus.ACCEPTED) && requiresSignature) {
            PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            return PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT.equals(signatureWrapper.getType());
        } else {
            return false;
        }
    }

    private boolean isTipAdjustable(Transaction transaction) {
        return TipAdjustStatus.ADJUSTABLE == transaction.getDetails().getTipAdjustStatus();
    }


    /**
     * Any Transaction that is not a DefaultTransaction fails the cast with ClassCastException.
     */
    public Receipt createCustomerReceipt(Locale locale, Transaction transaction) {
        return createReceipt("Customer", locale, (DefaultTransaction) transaction);
    }

    public Receipt createMerchantReceipt(Locale locale, Transaction transaction) {
        return createReceipt("Merchant", locale, (DefaultTransaction) transaction);
    }
}
