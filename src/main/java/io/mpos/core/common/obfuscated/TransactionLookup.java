/*
 * Looks up a single transaction by its identifier through the online processor's reduced-timeout
 * lookup. The processor's answer is adapted to a TransactionResultListener: success delivers the
 * found transaction, and failure delivers the MposError. The accessory identifier and capabilities
 * from the processor's callback are dropped, and the locale is passed through unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.transactions.Transaction;

import java.util.Locale;

public class TransactionLookup {

    private OnlineTransactionProcessor processor;

    public TransactionLookup(OnlineTransactionProcessor processor) {
        this.processor = processor;
    }

    public void lookup(String transactionIdentifier, Locale locale, final TransactionResultListener listener) {
        processor.lookupTransactionByIdentifierWithReducedTimeout(transactionIdentifier, locale, new AccessoryTransactionListener() {
            @Override
            public void success(String accessoryIdentifier, Transaction pendingTransaction, AdditionalAccessoryCapabilities capabilities) {
                listener.onTransaction(pendingTransaction);
            }

            @Override
            public void failure(String accessoryIdentifier, MposError mposError) {
                listener.onError(mposError);
            }
        });
    }
}
