/*
 * Refunds a transaction kept in local storage. execute looks up the referenced transaction,
 * validates the refund parameters against it, marks it refunded, regenerates its receipts and
 * writes it back with updateTransaction. Each step runs inside the previous step's storage
 * callback, so the listener gets one result from whichever step ends the flow. Unlike the execute
 * and finalize services, this one changes the loaded transaction object itself rather than a copy.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.ValidationResult;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.List;

public class RefundOfflineService {

    /**
     * Supplies both the identifier of the transaction to refund and the values the validator
     * checks against it.
     */
    private final TransactionParameters parameters;
    private final ResultCallback2<Transaction> listener;
    private final TransactionStorage storage;
    private final ReceiptProvider receiptGenerator;

    public RefundOfflineService(TransactionParameters parameters, TransactionStorage storage, ReceiptProvider receiptGenerator,
                                ResultCallback2<Transaction> listener) {
        this.parameters = parameters;
        this.storage = storage;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    private void failValidation(ValidationResult validationResult) {
        List<ValidationError> errors = validationResult.getErrors();
        // The first error alone chooses the error code, and all error infos are joined into the
        // message. There is no decline branch, so every validation failure ends in onFailure.
        ValidationErrorCode code = ValidationErrorCode.fromErrorCode(errors.get(0).getErrorCode());
        MposError error = code.createError(validationResult.getErrorInfoConcat());
        listener.onFailure(error);
    }

    private void validate2(Transaction transaction) {
        // The validator compares the loaded transaction with the refund parameters, and only a
        // successful result leads to the refund.
        ValidationResult result = new ValidatorFactory().createValidatorForParameters(transaction, this.parameters).validate();
        if (result.isSuccess()) {
            refund(transaction);
        } else {
            result.getErrorInfoConcat();
            failValidation(result);
        }
    }

    private void lookupReferencedTransaction() {
        // This lookup passes true as its flag, whereas the list and load services pass false.
        storage.lookupTransaction(parameters.getReferencedTransactionIdentifier(), true, new ResultCallback2() {
            public void onTransactionLoaded(Transaction transaction) {
                validate2(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                String msg = "lookup failed: " + mposError;
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                onTransactionLoaded((Transaction) result);
            }
        });
    }

    private void refund(final Transaction transaction) {
        // The return value of createRefund is not used. The loaded transaction instance is the one
        // updated, stored and returned.
        TransactionStatusUpdater refundUpdater = new TransactionStatusUpdater(transaction);
        refundUpdater.createRefund();
        // Receipts are regenerated after createRefund, so they are built from the refunded state.
        attachReceipts(transaction);
        // updateTransaction overwrites the existing record, whereas the other offline services
        // insert a new one.
        storage.updateTransaction(transaction, new ResultCallback2() {
            public void onStored() {
                Log.i("RefundOfflineService", "transaction refunded");
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                Log.i("RefundOfflineService", "transaction refund failed: " + mposError);
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                onStored();
            }
        });
    }

    private void attachReceipts(Transaction transaction) {
        DefaultTransaction defaultTransaction = (DefaultTransaction)transaction;
        defaultTransaction.setCustomerReceipt(receiptGenerator.getCustomerReceipt(transaction));
        defaultTransaction.setMerchantReceipt(receiptGenerator.getMerchantReceipt(transaction));
    }



    public void execute() {
        Log.i("RefundOfflineService", "refunding transaction");
        // Entry point. Everything else runs from the lookup callback.
        this.lookupReferencedTransaction();
    }
}
