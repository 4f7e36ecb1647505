/*
 * Holds three values of one card transaction process, each null until its setter is called. They
 * are plain fields with no checks, so a setter accepts null and the last call wins.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionType;

/**
 * What a card transaction process has gathered so far: the transaction type, the transaction once
 * registered, and the connected accessory.
 */
public class ProcessContext {

    private TransactionType transactionType;
    private DefaultTransaction transaction;
    private Accessory accessory;

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public DefaultTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public void setAccessory(Accessory accessory) {
        this.accessory = accessory;
    }

    /**
     * Puts all three back to null, as before the first setter, so the instance can hold the next
     * process.
     */
    public void clear() {
        transactionType = null;
        transaction = null;
        accessory = null;
    }
}
