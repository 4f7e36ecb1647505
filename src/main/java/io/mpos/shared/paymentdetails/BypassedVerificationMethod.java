/*
 * Lists the verification methods a payment can record as bypassed, with UNKNOWN as the catch-all.
 */
package io.mpos.shared.paymentdetails;

public enum BypassedVerificationMethod {

    PIN, UNKNOWN

}
