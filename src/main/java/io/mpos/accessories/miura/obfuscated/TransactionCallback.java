/*
 * Reports a transaction's progress from a handler: start, a card read with its card type and
 * magnetic stripe details, EMV errors with a fallback status, updates, cancellation with a reason,
 * errors and completion. Most methods name the reporting handler, while onTransactionReady and
 * canProcess take only the transaction.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface TransactionCallback {
	void onTransactionStarted(ResponseHandler responseHandler, DefaultTransaction defaultTransactionProvider);
	void onTransactionError(ResponseHandler responseHandler, DefaultTransaction defaultTransactionProvider, MposError error);
	void onTransactionCancelled(ResponseHandler responseHandler, DefaultTransaction defaultTransactionProvider, AbstractCardProcessingModule.CancelReason reason);
	void onCardRead(ResponseHandler responseHandler, DefaultTransaction defaultTransactionProvider, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);
	void onEmvError(ResponseHandler responseHandler, DefaultTransaction defaultTransactionProvider, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);
	void onTransactionReady(DefaultTransaction defaultTransactionProvider);
	void onTransactionUpdated(ResponseHandler responseHandler, DefaultTransaction defaultTransactionProvider);
	boolean canProcess(DefaultTransaction transactionProvider);

	void onTransactionCompleted(ResponseHandler responseHandler, DefaultTransaction transactionProvider);
}
