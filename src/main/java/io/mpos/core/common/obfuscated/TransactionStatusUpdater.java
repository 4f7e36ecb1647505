/*
 * Moves a transaction to accepted, declined or pending, or attaches a full refund, by mutating the
 * wrapped DefaultTransaction in place and returning that same instance. For EMV sources, the
 * status methods also store a fixed ARPC value, parsed from a hex TLV string, in the ICC payment
 * details. Accepted, declined and refunded outcomes rewrite the refund details through
 * applyRefundDetails, while pending leaves them untouched.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Updates the status and refund details of a transaction
 */
public class TransactionStatusUpdater {

    private DefaultTransaction transaction;

    /**
     * The constructor casts, so the Transaction given must be a DefaultTransaction or construction
     * fails with ClassCastException.
     */
    public TransactionStatusUpdater(Transaction transaction) {
        this.transaction = (DefaultTransaction) transaction;
    }

    /**
     * Replaces the refund status, sets WITHOUT_CARD as the only refund process, and swaps in a new
     * refund transaction list holding just refundTransaction, or an empty list when it is null.
     * Any earlier refund transactions are dropped. Requires the refund details to be
     * DefaultRefundDetails.
     */
    private void applyRefundDetails(RefundDetailsStatus status, RefundTransaction refundTransaction) {
        DefaultRefundDetails refundDetails = (DefaultRefundDetails) transaction.getRefundDetails();

        refundDetails.setRefundDetailsStatus(status);
        refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.WITHOUT_CARD));

        List<RefundTransaction> transactions = new ArrayList<>();
        if (refundTransaction != null) {
            transactions.add(refundTransaction);
        }
        refundDetails.setRefundTransactions(transactions);
    }

    /**
     * Converts the hex string to bytes, parses them as flat TLV objects, and sets them as ARPC
     * data through an ICC wrapper around the payment details.
     */
    private void applyArpcData(String arpcHexString) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        iccWrapper.setDataArpc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(arpcHexString)));
    }

    public DefaultTransaction markAccepted() {
        transaction.setStatus(TransactionStatus.ACCEPTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION);

        // Only EMV sources receive ARPC data. The accepted and pending paths use the same hex
        // value, and the declined path uses a different one.
        if (transaction.getPaymentDetails().getSource().isEmv()) {
            applyArpcData("8A023030");
        }

        // Accepted transactions can only be refunded in full and have no refund transactions yet.
        applyRefundDetails(RefundDetailsStatus.REFUNDABLE_FULL_ONLY, null);

        return transaction;
    }

    public DefaultTransaction markDeclined(String reason, TransactionStatusDetailsCodes code) {
        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.getStatusDetails().setCode(code);
        // The same reason text is used for both the user-facing and the developer description.
        transaction.getStatusDetails().setDescription(reason);
        transaction.getStatusDetails().setDeveloperDescription(reason);

        if (transaction.getPaymentDetails().getSource().isEmv()) {
            applyArpcData("8A023035");
        }

        applyRefundDetails(RefundDetailsStatus.NON_REFUNDABLE, null);

        return transaction;
    }

    /**
     * Unlike accepted and declined, pending keeps whatever refund details the transaction already
     * had.
     */
    public DefaultTransaction markPending() {
        transaction.setStatus(TransactionStatus.PENDING);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION);

        if (transaction.getPaymentDetails().getSource().isEmv()) {
            applyArpcData("8A023030");
        }

        return transaction;
    }

    /**
     * Create full refund of this transaction
     *
     * @return this original transaction with refund details
     */
    public DefaultTransaction createRefund() {
        UuidGenerator identifierGenerator = new UuidGenerator();

        // refund transaction status is always ACCEPTED
        TransactionStatusDetailsCodes refundCode = TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION;

        // create details for refund transaction
        DefaultTransactionStatusDetails refundDetails = new DefaultTransactionStatusDetails(refundCode, refundCode.name(), refundCode.name());

        // create full refund transaction
        DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
        refundTransaction.setType(TransactionType.REFUND);
        // The refund gets its own compact UUID and copies the original's full amount and currency,
        // so it always covers the whole amount.
        refundTransaction.setIdentifier(identifierGenerator.generateCompactUuid());
        refundTransaction.setAmount(transaction.getAmount());
        refundTransaction.setCurrency(transaction.getCurrency());
        refundTransaction.setStatus(TransactionStatus.ACCEPTED);
        refundTransaction.setStatusDetails(refundDetails);
        refundTransaction.setCreatedTimestamp(System.currentTimeMillis());
        refundTransaction.setCode(TransactionTypeDetailsCode.REFUND_BEFORE_CLEARING);

        // The original's status is left as it was. Only its refund details change, to REFUNDED
        // with this refund as the sole entry.
        applyRefundDetails(RefundDetailsStatus.REFUNDED, refundTransaction);

        return transaction;
    }

}
