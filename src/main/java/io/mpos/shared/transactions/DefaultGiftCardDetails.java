/*
 * Holds a gift card's expiry date, its current and previous balances and their currency, with
 * equals and hashCode based on the values of all four fields. mergeWithGiftCardDetails overlays
 * only the non-null fields of another instance, so a partial update keeps earlier values.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.GiftCardDetails;

import java.math.BigDecimal;
import java.util.Date;

public class DefaultGiftCardDetails implements GiftCardDetails {

    private Date expiryDate;

    private BigDecimal currentBalance;

    private BigDecimal previousBalance;

    /**
     * Starts as UNKNOWN rather than null, although setCurrency can still set it to null.
     */
    private Currency currency = Currency.UNKNOWN;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance of a subclass never equals an instance
        // of this class.
        if (o == null || getClass() != o.getClass()) return false;

        DefaultGiftCardDetails that = (DefaultGiftCardDetails) o;

        if (expiryDate != null ? !expiryDate.equals(that.expiryDate) : that.expiryDate != null) return false;
        if (currentBalance != null ? !currentBalance.equals(that.currentBalance) : that.currentBalance != null)
            return false;
        if (previousBalance != null ? !previousBalance.equals(that.previousBalance) : that.previousBalance != null)
            return false;
        //noinspection RedundantIfStatement
        if (currency != that.currency) return false;

        return true;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public BigDecimal getPreviousBalance() {
        return previousBalance;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order that equals checks them, with a multiplier of 31;
        // a null field counts as 0, so equal objects hash equally.
        int result = expiryDate != null ? expiryDate.hashCode() : 0;
        result = 31 * result + (currentBalance != null ? currentBalance.hashCode() : 0);
        result = 31 * result + (previousBalance != null ? previousBalance.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    public void mergeWithGiftCardDetails(GiftCardDetails giftCardDetails) {
        // The cast requires a DefaultGiftCardDetails argument. The Date and BigDecimal objects are
        // shared by reference, not copied, so later changes to a shared Date show in both
        // instances.
        DefaultGiftCardDetails internal = (DefaultGiftCardDetails) giftCardDetails;
        if (internal.getExpiryDate() != null) {
            this.expiryDate = internal.getExpiryDate();
        }

        if (internal.getCurrentBalance() != null) {
            this.currentBalance = internal.getCurrentBalance();
        }

        if (internal.getPreviousBalance() != null) {
            this.previousBalance = internal.getPreviousBalance();
        }

        // Because currency defaults to UNKNOWN rather than null, a merge from a source that kept
        // the default overwrites this currency with UNKNOWN.
        if (internal.getCurrency() != null) {
            this.currency = internal.getCurrency();
        }
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setPreviousBalance(BigDecimal previousBalance) {
        this.previousBalance = previousBalance;
    }

    @Override
    public String toString() {
        return "DefaultGiftCardDetails{" +
                "expiryDate=" + expiryDate +
                ", currentBalance=" + currentBalance +
                ", previousBalance=" + previousBalance +
                ", currency=" + currency +
                '}';
    }
}
