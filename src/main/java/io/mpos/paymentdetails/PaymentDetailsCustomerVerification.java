/*
 * Lists how the customer was verified: signature, PIN, both, customer device, none or unknown.
 */
package io.mpos.paymentdetails;

public enum PaymentDetailsCustomerVerification {
    UNKNOWN, NONE, SIGNATURE, PIN, PIN_AND_SIGNATURE, CUSTOMER_DEVICE
}
