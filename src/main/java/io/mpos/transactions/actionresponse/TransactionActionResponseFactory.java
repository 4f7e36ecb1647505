/*
 * Declares one factory method per possible answer to a transaction action: application choice,
 * credit or debit, converted or original currency, identification, account type, and signature.
 * Each method returns a TransactionActionResponse that the caller passes back.
 */
package io.mpos.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;

public interface TransactionActionResponseFactory {

	TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation application);

	TransactionActionResponse createResponseForCreditDebitSelectionWithCredit();

	TransactionActionResponse createResponseForCreditDebitSelectionWithDebit();

	TransactionActionResponse createResponseForDccSelectionConverted();

	TransactionActionResponse createResponseForDccSelectionOriginal();

	TransactionActionResponse createResponseForIdentificationAction(boolean ok);

	TransactionActionResponse createResponseForInteracAccountChecking();

	TransactionActionResponse createResponseForInteracAccountSaving();

	/**
	 * Carries the captured signature bytes together with whether the signature was confirmed.
	 */
	TransactionActionResponse createResponseForSignatureAction(byte[] signature, boolean isConfirmed);

	TransactionActionResponse createResponseForSignatureOnReceiptAction();
}
