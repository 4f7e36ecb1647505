/*
 * Decides the outcome of a transaction processed without a backend. It validates a copy, then
 * declines it, marks it pending, or accepts and stores it, reporting through one ResultCallback2.
 * execute creates the copy and the TransactionStatusUpdater that every later step writes through,
 * so it must run first. After it, validate, checkCustomerVerification and then acceptOffline or
 * markPending form one chain, with handleValidationFailure and declineTransaction as the failure
 * branch. Declined and pending results arrive as onSuccess with the updated transaction. Only a
 * missing validator, non-decline validation errors and storage errors go to onFailure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.shared.validator.ValidationResult;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.List;

public class ExecuteOfflineService {
    private final DefaultTransaction transaction;
    private final ResultCallback2<Transaction> listener;
    /**
     * Null until execute runs. It wraps the working copy made in execute, not the caller's
     * transaction object.
     */
    private TransactionStatusUpdater offlineTransaction;
    private final TransactionStorage storage;
    private final ReceiptProvider receiptGenerator;
    private final ProviderMode mode;

    public ExecuteOfflineService(Transaction transaction, ProviderMode mode, TransactionStorage storage, ReceiptProvider receiptGenerator,
                                      ResultCallback2<Transaction> listener) {
        // Because of this cast, a Transaction that is not a DefaultTransaction fails at
        // construction with ClassCastException.
        this.transaction = (DefaultTransaction)transaction;
        this.mode = mode;
        this.storage = storage;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    private void notifyFailure(MposError mposError) {
        Log.i("ExecuteOfflineService", "transaction failed: " + mposError);
        listener.onFailure(mposError);
    }

    private void attachReceipts(DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptGenerator.getCustomerReceipt(transaction));
        transaction.setMerchantReceipt(receiptGenerator.getMerchantReceipt(transaction));
    }

    private void handleValidationFailure(ValidationResult validationResult) {
        List<ValidationError> errors = validationResult.getErrors();
        // Only the first validation error chooses the ValidationErrorCode and its status details
        // code. The error message still concatenates the info from all errors.
        ValidationErrorCode code = ValidationErrorCode.fromErrorCode(errors.get(0).getErrorCode());
        MposError error = code.createError(validationResult.getErrorInfoConcat());
        // A declined-type error is not treated as a failure: the copy is marked declined and
        // returned through onSuccess with the code's status details.
        if (error.getErrorType() == ErrorType.TRANSACTION_DECLINED) {
            declineTransaction(error.getDeveloperInfo(), code.getStatusDetailsCode());
        } else {
            notifyFailure(error);
        }
    }

    private void declineTransaction(String message, TransactionStatusDetailsCodes statusCode) {
        Log.i("ExecuteOfflineService", "transaction declined: " + message);
        DefaultTransaction transaction = offlineTransaction.markDeclined(message, statusCode);
        listener.onSuccess(transaction);
    }

    private void validate() {
        ValidatorFactory factory = new ValidatorFactory();
        ValidationExecutor validator = factory.createValidator(this.transaction, this.mode);
        // A null validator ends the flow with INTERNAL_INCONSISTENCY before any status change is
        // made.
        if (validator == null) {
            notifyFailure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Cannot create validator for transaction"));
        } else {
            ValidationResult result = validator.validate();
            if(result.isSuccess()) {
                checkCustomerVerification();
            } else {
                result.getErrorInfoConcat();
                handleValidationFailure(result);

            }
        }
    }

    private void checkCustomerVerification() {
        // SIGNATURE and PIN_AND_SIGNATURE leave the copy PENDING without storing it, and the other
        // listed values accept and store it at once. A value outside these cases matches no
        // branch, so no callback fires. A null verification throws NullPointerException at the
        // switch.
        PaymentDetailsCustomerVerification customerVerification = this.transaction.getPaymentDetails().getCustomerVerification();
        switch (customerVerification) {
            case SIGNATURE:
            case PIN_AND_SIGNATURE:
                markPending();
                break;
            case NONE:
            case PIN:
            case CUSTOMER_DEVICE:
            case UNKNOWN:
                acceptOffline();
        }
    }

    private void acceptOffline() {
        // Receipts are generated from the accepted copy before insertion, so the stored record and
        // the one returned to the listener carry the same receipts.
        final DefaultTransaction transaction = offlineTransaction.markAccepted();
        attachReceipts(transaction);
        // The caller hears nothing until storage answers. The storage's onSuccess is forwarded
        // through onStored, and its error is passed on unchanged.
        storage.insertTransaction(transaction, new ResultCallback2() {
            public void onStored() {
                Log.i("ExecuteOfflineService", "transaction accepted");
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                Log.i("ExecuteOfflineService", "storing accepted transaction failed: " + mposError);
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                onStored();
            }
        });
    }

    /**
     * Pending transactions are returned to the listener without being written to storage here.
     */
    private void markPending() {
        Log.i("ExecuteOfflineService", "transaction pending");
        DefaultTransaction transaction = offlineTransaction.markPending();
        listener.onSuccess(transaction);
    }

    public void execute() {
        Log.i("ExecuteOfflineService", "executing transaction");
        // A new DefaultTransaction with the same amount, currency and type is merged with the
        // original. From here on, status changes go through the copy rather than the caller's
        // object.
        DefaultTransaction transactionClone = new DefaultTransaction(transaction.getAmount(), transaction.getCurrency(), transaction.getType());
        transactionClone.mergeWithTransaction(transaction);
        offlineTransaction = new TransactionStatusUpdater(transactionClone);
        validate();
    }
}
