/*
 * Serializable transaction information that exposes the contactless indicator state.
 */
package io.mpos.transactionprovider;

import io.mpos.paymentdetails.ContactlessIndicatorState;

import java.io.Serializable;

public interface TransactionInformation extends Serializable{

    ContactlessIndicatorState getContactlessIndicatorState();
}
