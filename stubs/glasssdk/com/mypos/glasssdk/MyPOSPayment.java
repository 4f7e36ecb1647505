// Stand-in for the myPOS Glass SDK (com.mypos.glasssdk), which no registry serves: the data of a
// payment that MyPOSAPI.openPaymentActivity hands to the myPOS app.
package com.mypos.glasssdk;

/**
 * Holds a payment's values set through the builder. build() returns the very instance the builder
 * keeps filling, so later builder calls still change a payment already built, and fields never set
 * stay 0, false or null.
 */
public class MyPOSPayment {
    private double productAmount;
    private Currency currency;
    private String foreignTransactionId;
    private boolean tippingModeEnabled;
    private double tipAmount;
    private String reference;
    private int referenceType;
    private boolean mastercardSonicBranding;
    private boolean visaSensoryBranding;

    private MyPOSPayment() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getProductAmount() {
        return productAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public boolean isTippingModeEnabled() {
        return tippingModeEnabled;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public String getReference() {
        return reference;
    }

    public int getReferenceType() {
        return referenceType;
    }

    public boolean isMastercardSonicBranding() {
        return mastercardSonicBranding;
    }

    public boolean isVisaSensoryBranding() {
        return visaSensoryBranding;
    }

    public static class Builder {
        private final MyPOSPayment payment = new MyPOSPayment();

        public Builder productAmount(double amount) {
            payment.productAmount = amount;
            return this;
        }

        public Builder currency(Currency currency) {
            payment.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String id) {
            payment.foreignTransactionId = id;
            return this;
        }

        public Builder tippingModeEnabled(boolean enabled) {
            payment.tippingModeEnabled = enabled;
            return this;
        }

        public Builder tipAmount(double amount) {
            payment.tipAmount = amount;
            return this;
        }

        public Builder reference(String reference, int referenceType) {
            payment.reference = reference;
            payment.referenceType = referenceType;
            return this;
        }

        public Builder mastercardSonicBranding(boolean enabled) {
            payment.mastercardSonicBranding = enabled;
            return this;
        }

        public Builder visaSensoryBranding(boolean enabled) {
            payment.visaSensoryBranding = enabled;
            return this;
        }

        public MyPOSPayment build() {
            return payment;
        }
    }
}
