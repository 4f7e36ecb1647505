/*
 * Holds one refund's identifier, status, amount, currency, creation time, type and code, filled in
 * through setters and read through the RefundTransaction getters.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;

import java.math.BigDecimal;

/**
 * One refund of a transaction, filled in through its setters.
 */
public class DefaultRefundTransaction implements RefundTransaction {

    /**
     * Object fields stay null until set, and no setter checks its argument.
     */
    private String mIdentifier;
    private TransactionStatus mStatus;
    private TransactionStatusDetails mStatusDetails;
    /**
     * Kept as a BigDecimal so the refunded amount keeps its exact decimal value alongside
     * mCurrency.
     */
    private BigDecimal mAmount;
    private Currency mCurrency;
    /**
     * A primitive, so it reads 0 rather than null until setCreatedTimestamp is called.
     */
    private long mCreatedTimestamp;
    private TransactionType mType;
    private TransactionTypeDetailsCode mCode;

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public TransactionStatus getStatus() {
        return mStatus;
    }

    @Override
    public TransactionStatusDetails getStatusDetails() {
        // Returns whatever was set, with no default, so it is null on a fresh refund.
        return mStatusDetails;
    }

    @Override
    public BigDecimal getAmount() {
        return mAmount;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    @Override
    public TransactionType getType() {
        return mType;
    }

    @Override
    public TransactionTypeDetailsCode getCode() {
        return mCode;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setStatus(TransactionStatus status) {
        mStatus = status;
    }

    public void setStatusDetails(TransactionStatusDetails statusDetails) {
        mStatusDetails = statusDetails;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        mCreatedTimestamp = createdTimestamp;
    }

    public void setType(TransactionType type) {
        mType = type;
    }

    public void setCode(TransactionTypeDetailsCode code) {
        mCode = code;
    }

    @Override
    public String toString() {
        // The text leaves out mStatusDetails and mCreatedTimestamp, so two refunds that differ
        // only in those print the same.
        return "DefaultRefundTransaction{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mStatus=" + mStatus +
                ", mAmount=" + mAmount +
                ", mCurrency=" + mCurrency +
                ", mType=" + mType +
                ", mCode=" + mCode +
                '}';
    }
}
