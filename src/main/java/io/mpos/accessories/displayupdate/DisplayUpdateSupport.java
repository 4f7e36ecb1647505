/*
 * Gives a display update the accessory and the transaction information it acts on.
 */
package io.mpos.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.TransactionInformation;

public interface DisplayUpdateSupport {
    Accessory getAccessory();
    TransactionInformation getTransactionInformation();
}
