/*
 * Builds the response objects that answer a transaction action, with one factory method per
 * possible answer. Each method returns a new instance of a response class from this package. Fixed
 * choices (credit or debit, converted or original DCC amount, checking or savings account) become
 * an enum constant passed to that response's constructor. The two signature methods share one
 * response type and differ only in the flags they pass. No state is kept, so the methods can be
 * called in any order.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;

public class DefaultTransactionActionResponseDataFactory implements TransactionActionResponseFactory {

	@Override
	public TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation applicationInformation) {
		return new TransactionActionApplicationSelectionResponse(applicationInformation);
	}

	@Override
	public TransactionActionResponse createResponseForCreditDebitSelectionWithCredit() {
		return new TransactionActionCreditDebitSelectionResponse(TransactionActionCreditDebitSelectionResponse.Type.CREDIT);
	}

	@Override
	public TransactionActionResponse createResponseForCreditDebitSelectionWithDebit() {
		return new TransactionActionCreditDebitSelectionResponse(TransactionActionCreditDebitSelectionResponse.Type.DEBIT);
	}

	@Override
	public TransactionActionResponse createResponseForDccSelectionConverted() {
		return new TransactionActionDccSelectionResponse(TransactionActionDccSelectionResponse.Selected.CONVERTED);
	}

	@Override
	public TransactionActionResponse createResponseForDccSelectionOriginal() {
		return new TransactionActionDccSelectionResponse(TransactionActionDccSelectionResponse.Selected.ORIGINAL);
	}

	@Override
	public TransactionActionResponse createResponseForIdentificationAction(boolean decision) {
		return new TransactionActionCustomerIdentificationResponse(decision);
	}

	@Override
	public TransactionActionResponse createResponseForInteracAccountChecking() {
		return new TransactionActionInteracAccountSelectionResponse(InteracAccountType.CHECKING);
	}

	@Override
	public TransactionActionResponse createResponseForInteracAccountSaving() {
		return new TransactionActionInteracAccountSelectionResponse(InteracAccountType.SAVINGS);
	}

	@Override
	public TransactionActionResponse createResponseForSignatureAction(byte[] signature, boolean verified) {
		return new TransactionActionCustomerSignatureResponse(signature, verified, false);
	}

	@Override
	public TransactionActionResponse createResponseForSignatureOnReceiptAction() {
		return new TransactionActionCustomerSignatureResponse(null, true, true);
	}

}
