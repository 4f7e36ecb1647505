/*
 * Steps of PIN entry, from started and updated to completed, incorrect or last try.
 */
package io.mpos.paymentdetails;

public enum PinInformationStatus {
    STARTED, UPDATED, COMPLETED, INCORRECT, LAST_TRY
}
