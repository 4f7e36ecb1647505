/*
 * Holds the contactless indicator state reported with a transaction process, set once in the
 * constructor, with shared instances for the OFF and DISABLED states.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.transactionprovider.TransactionInformation;

public class DefaultTransactionInformation implements TransactionInformation{

    /**
     * Shared constants; DISABLED is the value DefaultTransactionProcessDetails uses when no
     * TransactionInformation is given.
     */
    public static final DefaultTransactionInformation OFF = new DefaultTransactionInformation(ContactlessIndicatorState.OFF);
    public static final DefaultTransactionInformation DISABLED = new DefaultTransactionInformation(ContactlessIndicatorState.DISABLED);


    private final ContactlessIndicatorState contactlessIndicatorState;

    public DefaultTransactionInformation(ContactlessIndicatorState contactlessIndicatorState) {
        this.contactlessIndicatorState = contactlessIndicatorState;
    }

    @Override
    public ContactlessIndicatorState getContactlessIndicatorState() {
        return contactlessIndicatorState;
    }

    @Override
    public String toString() {
        return "DefaultTransactionInformation{" +
                "contactlessIndicatorState=" + contactlessIndicatorState +
                '}';
    }
}
