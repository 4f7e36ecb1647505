/*
 * Three outcomes: the chosen type from TransactionActionCreditDebitSelectionResponse, a failure
 * with an error, or an abort that carries only the accessory.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;

/**
 * Credit or debit, as the cardholder chose it.
 */
public interface InteractionCreditDebitSelectionListener {

    void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type selectionType);

    void failure(Accessory accessory, MposError error);

    void aborted(Accessory accessory);
}
