/*
 * Gives a typed view of an account number kept in a payment details object's data map under a
 * fixed key. The wrapper holds no state of its own, so every wrapper over the same details reads
 * and writes the same value.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.provider.CardHelper;

public class PaymentDetailsAlternativePaymentMethodWrapper {

    private static final String KEY_ACCOUNT_NUMBER = "alternative_payment_method_payment_details_wrapper_account_number";

    private DefaultPaymentDetails wrappedDetails;

    public PaymentDetailsAlternativePaymentMethodWrapper(PaymentDetails paymentDetails) {
        // The cast throws ClassCastException for any other PaymentDetails implementation, while a
        // null passes the cast and is then rejected by the constructor below.
        this((DefaultPaymentDetails) paymentDetails);
    }

    public PaymentDetailsAlternativePaymentMethodWrapper(DefaultPaymentDetails paymentDetails) {
        if (paymentDetails == null) {
            throw new IllegalArgumentException("wrappedDetails must not be null");
        }
        wrappedDetails = paymentDetails;
    }

    public String getAccountNumber() {
        return (String) wrappedDetails.getData().get(KEY_ACCOUNT_NUMBER);
    }

    public String getMaskedAccountNumber() {
        // Masks on every call instead of storing a masked copy, so the result always follows the
        // current raw number.
        return CardHelper.maskAccountNumber(getAccountNumber());
    }

    public void mergeWithPaymentDetailsAlternativePaymentMethodWrapper(PaymentDetailsAlternativePaymentMethodWrapper paymentDetailsAlternativePaymentMethodWrapper) {
        if (paymentDetailsAlternativePaymentMethodWrapper == null) {
            return;
        }
        // Only a non-null number is copied, so merging never clears an existing one.
        if (paymentDetailsAlternativePaymentMethodWrapper.getAccountNumber() != null) {
            setAccountNumber(paymentDetailsAlternativePaymentMethodWrapper.getAccountNumber());
        }
    }

    public void setAccountNumber(String accountNumber) {
        wrappedDetails.getData().put(KEY_ACCOUNT_NUMBER, accountNumber);
    }
}
