/*
 * Static helpers that mark a transaction as MOTO from its parameters and test a transaction or
 * parameters for that workflow.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.TransactionParameters;

public class MotoTransactionHelper {

    /**
     * A null transaction throws an INTERNAL_INCONSISTENCY error. The casts require a
     * DefaultTransaction, and the payment details source becomes MANUAL only when payment details
     * exist.
     */
    public static void configureMoto(Transaction transaction, TransactionParameters parameters) {
        if (transaction == null) {
            throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Cannot set moto transaction payment details source.");
        }

        ((DefaultTransaction) transaction).setWorkflow(TransactionWorkflowType.MOTO);
        ((DefaultTransaction) transaction).setWorkflowConfiguration(parameters.getWorkflowConfiguration());

        if (transaction.getPaymentDetails() != null) {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.MANUAL);
        }
    }

    /**
     * Null gives false; any non-null transaction must be a DefaultTransaction for the cast to
     * succeed.
     */
    public static boolean isMotoTransaction(Transaction transaction) {
        if (transaction == null) {
            return false;
        }
        return ((DefaultTransaction) transaction).getWorkflow() == TransactionWorkflowType.MOTO;
    }

    public static boolean isMotoParameters(TransactionParameters parameters) {
        // Null parameters give false rather than throwing.
        return parameters != null && parameters.getWorkflow() == TransactionWorkflowType.MOTO;
    }

}
