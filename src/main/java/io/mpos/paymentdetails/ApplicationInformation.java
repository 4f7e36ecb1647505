/*
 * Read-only view of a card application: its identifier, its name and its payment scheme.
 */
package io.mpos.paymentdetails;

public interface ApplicationInformation {
    String getApplicationIdentifier();

    String getApplicationName();

    PaymentDetailsScheme getApplicationScheme();
}
