package io.mpos.shared.accessories.modules.listener;

import io.mpos.transactions.Transaction;

/**
 * Currency the cardholder chose when offered dynamic currency conversion.
 */
public interface DccSelectionRequestListener {

    void originalSelected(Transaction transaction);

    void convertedSelected(Transaction transaction);

    /**
     * aborted means neither currency was chosen.
     */
    void aborted(Transaction transaction);
}
