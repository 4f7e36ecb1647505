/*
 * Builds the merchant and customer copies of a receipt from a finished transaction. Both public
 * getters pass a copy type to createReceipt. It casts the transaction to DefaultTransaction and
 * fills a new DefaultReceipt in a fixed order: transaction details, merchant details, payment
 * details, then clearing details. Merchant data and acquirer identifiers come from the shared
 * Configuration. Payment lines branch on whether the card source is EMV or magstripe. Every line
 * item goes through one ReceiptLineItemFactory, which attaches the localized label for its key.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsCustomerVerificationDetailedSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.Locale;

public class DefaultReceiptProvider implements ReceiptProvider {

    /**
     * Stored at construction; the labels and value translations it holds are reached through
     * lineItemFactory.
     */
    private final ReceiptLocalization localization;
    /**
     * Read on every receipt, so changes to merchant details or acquirer identifiers show up on the
     * next receipt built.
     */
    private final Configuration configuration;
    /**
     * Built once in the constructor with the receipt locale, and shared by every add method so all
     * lines use the same locale and labels.
     */
    private final ReceiptLineItemFactory lineItemFactory;

    public DefaultReceiptProvider(Locale locale, ReceiptLocalization localization, Configuration configuration) {
        this.localization = localization;
        this.configuration = configuration;
        this.lineItemFactory = new ReceiptLineItemFactory(locale, localization);
    }

    private Receipt createReceipt(ReceiptCopyType type, Transaction transaction) {
        // Throws ClassCastException if the caller passes a Transaction that is not a
        // DefaultTransaction.
        DefaultTransaction t = (DefaultTransaction) transaction;
        // Each call gets its own receipt, so the merchant and customer copies share no line lists.
        DefaultReceipt receipt = new DefaultReceipt();

        // The call order sets the order in which the sections are filled.
        addTransactionDetails(type, receipt, t);
        addMerchantDetails(receipt);
        addPaymentDetails(receipt, t);
        addClearingDetails(receipt, t);

        return receipt;
    }

    private void addTransactionDetails(ReceiptCopyType type, DefaultReceipt receipt, DefaultTransaction t) {
        // Transaction details
        receipt.addTransactionDetail(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.AMOUNT_AND_CURRENCY, t.getCurrency(), t.getAmount()));
        // The enum name, such as "MERCHANT", is used as a value key and translated when the
        // localization has an entry; otherwise the raw name is printed.
        receipt.addTransactionDetail(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.RECEIPT_TYPE, type.name()));
        receipt.addTransactionDetail(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.TRANSACTION_TYPE, TransactionTypeSerializer.getInstance().serialize(t.getType())));
        // STATUS_TEXT carries the translated status for display, while STATUS below keeps the raw
        // enum name.
        receipt.addTransactionDetail(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.STATUS_TEXT, t.getStatus().name()));
        receipt.addTransactionDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.STATUS, t.getStatus().name()));
        receipt.addTransactionDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.SUBJECT, t.getSubject()));
        receipt.addTransactionDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.IDENTIFIER, t.getIdentifier()));
        // Date and time are two separate lines, both taken from the same creation timestamp.
        receipt.addTransactionDetail(lineItemFactory.createDateLineItem(t.getCreatedTimestamp()));
        receipt.addTransactionDetail(lineItemFactory.createTimeLineItem(t.getCreatedTimestamp()));

        // Tip
        if (t.getDetails().getIncludedTipAmount() != null) {
            receipt.addTransactionDetail(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, t.getCurrency(), t.getDetails().getIncludedTipAmount()));
            // The purchase amount is the total minus the tip. For example, an amount of 10.00 with
            // a 1.50 tip prints a purchase of 8.50 and a total of 10.00.
            receipt.addTransactionDetail(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, t.getCurrency(), t.getAmount().subtract(t.getDetails().getIncludedTipAmount())));
            receipt.addTransactionDetail(lineItemFactory.createAmountLineItem(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, t.getCurrency(), t.getAmount()));
        }

        // Cardholder signature required
        if (type == ReceiptCopyType.MERCHANT && ReceiptSignatureChecker.isSignatureOnReceiptRequired(t)) {
            receipt.setSignatureOnReceiptRequired(true);
        }
    }

    private void addMerchantDetails(DefaultReceipt receipt) {
        MerchantDetails merchantDetails = configuration.getMerchantDetails();

        // With no merchant details configured, the merchant section stays empty. Individual fields
        // are passed through as they are, even when empty.
        if (merchantDetails == null) {
            return;
        }

        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, merchantDetails.getPublicName()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS, merchantDetails.getAddress()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, merchantDetails.getZip()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CITY, merchantDetails.getCity()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY, merchantDetails.getCountry()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT, merchantDetails.getContact()));
        receipt.addMerchantDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION, merchantDetails.getAdditionalInformation()));
    }

    private void addClearingDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        MerchantDetails merchantDetails = configuration.getMerchantDetails();

        // The clearing line needs both configured merchant details and a known scheme. The
        // merchant identifier is looked up by the transaction's card scheme.
        if (merchantDetails != null && scheme != null) {
            String merchantIdentifier = merchantDetails.getAcquirerIdentifiers().get(scheme);
            receipt.addClearingDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.CLEARING_DETAILS_MERCHANT_IDENTIFIER, merchantIdentifier));
        }
    }

    private void addPaymentDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();

        // getSource() is checked for null here, so the null check further down can never be false
        // once these lines pass.
        if (details.getSource() != null && details.getSource().isEmv()) {
            // The card-specific lines are added before the source line, which fixes their order in
            // the payment section.
            addIccDetails(receipt, transaction);
        } else if (details.getSource() != null && details.getSource().isMagstripe()) {
            addMagstripeDetails(receipt, transaction);
        } else {
            // For a missing or other source, no payment lines are added at all, so the scheme and
            // verification lines are skipped too.
            return;
        }

        if (details.getSource() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SOURCE, PaymentDetailsSourceSerializer.getInstance().serialize(details.getSource())));
        }

        PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(details.getScheme());
        ReceiptDetails receiptDetails = transaction.getReceiptDetails();

        // The application label read from the card takes priority over the scheme name. An UNKNOWN
        // or missing scheme yields no scheme line.
        if (receiptDetails.getApplicationLabel() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, receiptDetails.getApplicationLabel()));
        } else if (details.getScheme() != null && details.getScheme() != PaymentDetailsScheme.UNKNOWN) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_SCHEME_OR_LABEL, schemesContainer.getSchemeName()));
        }

        if (details.getCustomerVerificationDetailed() != null) {
            // The verification method is serialized into a value key and then translated like the
            // other localized lines.
            String customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().serialize(details.getCustomerVerificationDetailed());
            receipt.addPaymentDetail(lineItemFactory.createLocalizedLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION, customerVerificationDetailed));
        }
    }

    private void addIccDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(details);
        IccInformation iccInformation = iccWrapper.getIccInformation();
        ReceiptDetails receiptDetails = transaction.getReceiptDetails();

        // An application ID line is added only when the receipt details carry one.
        if (receiptDetails.getApplicationId() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_EMV_APPLICATION_ID, receiptDetails.getApplicationId()));
        }

        if (iccWrapper.getCardSequenceNumber() != null) {
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_ACCOUNT_SEQUENCE_NUMBER, iccWrapper.getCardSequenceNumber()));
        }

        // The account number is parsed out of the masked track 2 data and then masked again before
        // printing. Without ICC information or track 2, no account line is added.
        if (iccInformation != null && iccInformation.getMaskedTrack2() != null) {
            String maskedAccount = CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(iccInformation.getMaskedTrack2()));
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, maskedAccount));
        }
    }

    private void addMagstripeDetails(DefaultReceipt receipt, DefaultTransaction transaction) {
        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(details);
        MagstripeInformation magstripeInformation = magstripeWrapper.getMagstripeInformation();

        // Same account masking as the ICC path, but read from the magstripe information.
        if (magstripeInformation != null && magstripeInformation.getMaskedTrack2() != null) {
            String maskedAccount = CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(magstripeInformation.getMaskedTrack2()));
            receipt.addPaymentDetail(lineItemFactory.createLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, maskedAccount));
        }
    }

    @Override
    public Receipt getMerchantReceipt(Transaction transaction) {
        // Only the merchant copy can get the signature-required flag.
        return createReceipt(ReceiptCopyType.MERCHANT, transaction);
    }

    @Override
    public Receipt getCustomerReceipt(Transaction transaction) {
        // The customer copy never gets the signature flag, even when a signature is required.
        return createReceipt(ReceiptCopyType.CUSTOMER, transaction);
    }
}
