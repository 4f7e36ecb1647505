// Stand-in for the myPOS Glass SDK (com.mypos.glasssdk), which no registry serves: the data of a
// refund that MyPOSAPI.openRefundActivity hands to the myPOS app.
package com.mypos.glasssdk;

public class MyPOSRefund {
    private double refundAmount;
    private Currency currency;
    private String foreignTransactionId;

    private MyPOSRefund() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public static class Builder {
        private final MyPOSRefund refund = new MyPOSRefund();

        public Builder refundAmount(double amount) {
            refund.refundAmount = amount;
            return this;
        }

        public Builder currency(Currency currency) {
            refund.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String id) {
            refund.foreignTransactionId = id;
            return this;
        }

        public MyPOSRefund build() {
            return refund;
        }
    }
}
