/*
 * Adapts the processors' transaction callbacks to one success and one failure method: the final
 * overloads drop the reference identifier and accessory capabilities and forward to the abstract
 * pair, so a subclass implements only those two.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AccessoryTransactionListener;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.core.common.obfuscated.TransactionCapabilitiesListener;
import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Receives one transaction from a registration or lookup; the reference identifier and the
 * accessory capabilities that the processors hand back are dropped.
 */
public abstract class TransactionHistoryListener implements AccessoryTransactionListener, TransactionCapabilitiesListener {

    public abstract void success(Transaction transaction);

    /**
     * Declared by an implemented interface as well, so a processor can call it directly as well as
     * through the two-argument failure below.
     */
    @Override
    public abstract void failure(MposError error);

    /**
     * Final, so a subclass cannot bypass the forwarding; the reference identifier is not kept
     * anywhere.
     */
    @Override
    public final void success(String referenceIdentifier, Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities) {
        success(transaction);
    }

    @Override
    public final void failure(String referenceIdentifier, MposError mposError) {
        failure(mposError);
    }

    @Override
    public final void success(Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities) {
        success(transaction);
    }
}
