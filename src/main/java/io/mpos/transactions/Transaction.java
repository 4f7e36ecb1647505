package io.mpos.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.TimeZone;

/**
 * Represents a transaction that executes a change to an account, for example charges {@link BigDecimal Amount} X to account Y.
 *
 */
public interface Transaction {

    /**
     * The unique identifier of this transaction.
     */
    String getIdentifier();

    /**
     * A unique grouping identifier of a transaction which can be set optionally by the implementer in the payment transaction request to group transactions.
     */
    String getGroupIdentifier();

    /**
     * The identifier of the session this transaction was requested in.
     */
    String getSessionIdentifier();

    /**
     * Indicates the statement descriptor which is a string of alphabetical or numeric characters that gets delivered to the card issuer and identifies the account owner to the customer.
     */
    String getStatementDescriptor();

    /**
     * Indicating a custom/alternative identifier for the transaction.
     */
    String getCustomIdentifier();

    /**
     * Indicates the subject of this transaction which can be used to find or unlock the transaction.
     */
    String getSubject();

    /**
     * Indicates the transaction's status.
     * Please note that this may be null in case of any failure.
     */
    TransactionStatus getStatus();

    /**
     * Indicates transaction's detailed status.
     * Please note that this may be null in case of any failure.
     */
    TransactionStatusDetails getStatusDetails();

    /**
     * Transaction's amount or requested amount in case of a failed transaction.
     */
    BigDecimal getAmount();

    /**
     * Transaction's currency or requested currency in case of a failed transaction.
     */
    Currency getCurrency();

    /**
     * Indicates the identifier of the transaction that was referenced to create this transaction.
     */
    String getReferencedTransactionIdentifier();

    /**
     * Indicates the transaction's type.
     * Please note that this may be null in case of any failure.
     */
    TransactionType getType();

    /**
     * Indicates the transaction's mode. (test or live mode).
     */
    TransactionMode getMode();

    /**
     * {@link TransactionDetails} of this transaction.
     */
    TransactionDetails getDetails();

    /**
     * Details of the account used for this transaction.
     */
    CardDetails getCardDetails();

    /**
     * {@link PaymentDetails} for this transaction.
     */
    PaymentDetails getPaymentDetails();

    /**
     * Details of the payment method used for this transaction.
     */
    AccessoryDetails getAccessoryDetails();

    /**
     * Details of the shopper for this transaction.
     */
    ShopperDetails getShopperDetails();

    /**
     * {@link ClearingDetails} of this transaction.
     */
    ClearingDetails getClearingDetails();

    /**
     * Read-only merchant {@link Receipt}.
     * Note this is only available if {@link Transaction#getStatus()} returns {@link TransactionStatus#APPROVED}.
     */
    Receipt getMerchantReceipt();

    /**
     * Read-only customer {@link Receipt}.
     * Note this is only available if {@link Transaction#getStatus()} returns {@link TransactionStatus#APPROVED}.
     */
    Receipt getCustomerReceipt();

    /**
     * Details of the verifications which need to be done for the transaction.
     * Note this is only available if {@link #getStatus()} returns {@link TransactionStatus#PENDING}.
     */
    TransactionVerificationResults getVerificationResults();

    /**
     * Timestamp when this transaction has been created on the backend.
     */
    long getCreatedTimestamp();

    /**
     * The time zone the transaction was created in.
     */
    TimeZone getCreatedTimeZone();

    /**
     * Details of the error which occurred during processing this transaction.
     */
    MposError getError();

    /**
     * {@link Transaction} provider specific details of this transaction.
     */
    ProcessingDetails getProcessingDetails();

    /**
     * Information about the {@link Transaction} provider specific dcc details, e.g. the conversion rate.
     */
    DccDetails getDccDetails();

    /**
     * Information about the {@link Transaction} provider specific gift card details, e.g. balance.
     */
    GiftCardDetails getGiftCardDetails();

    /**
     * Refund related information
     */
    RefundDetails getRefundDetails();

    /**
     * Incremental authorization related information.
     */
    IncrementalAuthorizationDetails getIncrementalAuthorizationDetails();

    /**
     * Returns true if this transaction can be aborted.
     * Note that there are certain conditions that need to be met for this to return true.
     */
    boolean canBeAborted();

    /**
     * Returns true if this transaction is captured.
     */
    boolean isCaptured();

    /**
     * Returns the tipping parameters if any have been set on this transaction.
     */
    TippingParameters getTippingParameters();

    /**
     * Returns the transaction state one of {@link TransactionState}.
     */
    TransactionState getState();

    /**
     * Sets the tipping parameters for this transaction.
     * This has only an effect if the transaction is in state {@link TransactionState#AWAITING_AMOUNT_CONFIRMATION}
     */
    void setTippingParameters(TippingParameters tippingParameters);
}
