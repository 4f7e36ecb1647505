/*
 * Receives the outcome of a card read: card details on success, an error on failure, or an abort
 * with no data.
 */
package io.mpos.accessories.components.card;

import io.mpos.errors.MposError;
import io.mpos.transactions.CardDetails;

public interface ReadCardListener {

    void success(CardDetails cardDetails);

    void failure(MposError error);

    void aborted();
}
