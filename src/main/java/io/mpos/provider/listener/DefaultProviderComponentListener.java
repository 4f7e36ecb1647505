/*
 * Answers accessory-state, display-update and transaction-state callbacks with empty bodies, so an
 * anonymous subclass can stand wherever a ProviderComponentListener is needed.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * A ProviderComponentListener that ignores every event; subclasses override the ones they need.
 */
public class DefaultProviderComponentListener implements ProviderComponentListener {

    @Override
    public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
    }

    /**
     * The text lines, their type and the support value go unread, so a subclass that shows display
     * updates must override this.
     */
    @Override
    public void onDisplayUpdate(String[] text, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) {
    }

    /**
     * accessoryAttached arrives alongside the new state; the empty body reads neither.
     */
    @Override
    public void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean accessoryAttached) {
    }
}
