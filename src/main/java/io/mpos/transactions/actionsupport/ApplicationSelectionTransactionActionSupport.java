package io.mpos.transactions.actionsupport;

import io.mpos.paymentdetails.ApplicationInformation;

import java.util.List;

/**
 * The data of an application selection: the applications of the card to choose from.
 */
public interface ApplicationSelectionTransactionActionSupport extends TransactionActionSupport {

    List<ApplicationInformation> getApplications();
}
