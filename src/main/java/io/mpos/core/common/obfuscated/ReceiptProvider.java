package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.transactions.receipts.Receipt;

/**
 * Receipt creation interface
 */
public interface ReceiptProvider {
    /**
     * Creates a merchant receipt
     *
     * @param transaction transaction
     * @return merchant receipt
     */
    public Receipt getMerchantReceipt(Transaction transaction);

    /**
     * Creates a customer receipt
     *
     * @param transaction transaction
     * @return customer receipt
     */
    public Receipt getCustomerReceipt(Transaction transaction);

}
