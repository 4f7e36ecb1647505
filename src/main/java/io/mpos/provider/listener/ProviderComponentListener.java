package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * Display updates and transaction state changes that the provider reports while it works with an accessory.
 */
public interface ProviderComponentListener extends MposListener {

    void onAccessoryStateChange(Accessory accessory, AccessoryState state);

    /**
     * text holds the lines to show, and the type and support tell how the accessory can show them.
     * DefaultProviderComponentListener ignores all three.
     */
    void onDisplayUpdate(String[] text, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport);

    void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean accessoryAttached);
}
