/*
 * Gift card balance details: expiry date, current and previous balances, and currency code. It has
 * plain accessors, and equals and hashCode cover all four fields.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.math.BigDecimal;
import java.util.Date;

public class BackendGiftCardDetailsDTO {
    /**
     * The getter and setter pass this Date reference through unchanged, so changing the returned
     * Date also changes this object.
     */
    private Date expiryDate;
    private BigDecimal currentBalance;
    private BigDecimal previousBalance;
    private String currency;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendGiftCardDetailsDTO that = (BackendGiftCardDetailsDTO) o;

        // BigDecimal.equals also compares scale, so balances of 10.0 and 10.00 do not count as
        // equal here.
        if (expiryDate != null ? !expiryDate.equals(that.expiryDate) : that.expiryDate != null) return false;
        if (currentBalance != null ? !currentBalance.equals(that.currentBalance) : that.currentBalance != null)
            return false;
        if (previousBalance != null ? !previousBalance.equals(that.previousBalance) : that.previousBalance != null)
            return false;
        return currency != null ? currency.equals(that.currency) : that.currency == null;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public BigDecimal getPreviousBalance() {
        return previousBalance;
    }

    /**
     * The hash uses the same field order as equals. BigDecimal.hashCode also depends on scale,
     * which keeps it consistent with the scale-sensitive equals.
     */
    @Override
    public int hashCode() {
        int result = expiryDate != null ? expiryDate.hashCode() : 0;
        result = 31 * result + (currentBalance != null ? currentBalance.hashCode() : 0);
        result = 31 * result + (previousBalance != null ? previousBalance.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    public void setCurrency(String currency) {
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
        return "BackendGiftCardDetailsDTO{" +
                "expiryDate=" + expiryDate +
                ", currentBalance=" + currentBalance +
                ", previousBalance=" + previousBalance +
                ", currency='" + currency + '\'' +
                '}';
    }
}
