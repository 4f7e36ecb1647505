/*
 * Gives process steps the transaction parameters, process identifier and accessory, and lets them
 * publish state details back to the process.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.parameters.TransactionParameters;

public interface TransactionStepContext {
    TransactionParameters getTransactionParameters();

    String getProcessIdentifier();

    Accessory getAccessory();

    void setStateDetails(TransactionProcessDetailsStateDetails transactionProcessDetails);
}
