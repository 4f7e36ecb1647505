/*
 * Read-only summary of the card behind a payment: its scheme, masked account number, source and
 * customer verification method.
 */
package io.mpos.paymentdetails;

public interface PaymentDetails {

	PaymentDetailsScheme getScheme();

	String getMaskedAccountNumber();

	PaymentDetailsSource getSource();

    PaymentDetailsCustomerVerification getCustomerVerification();
}
