package io.mpos.shared.transactions;

import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.IncrementalAuthorizationTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The incremental authorizations made on a transaction; a new instance has none.
 */
public class DefaultIncrementalAuthorizationDetails implements IncrementalAuthorizationDetails {

    /**
     * Starts empty rather than null, so callers can iterate at once, until a setter passes null.
     */
    private List<IncrementalAuthorizationTransaction> mTransactions = new ArrayList<>();

    @Override
    public List<IncrementalAuthorizationTransaction> getIncrementalAuthorizationTransactions() {
        return mTransactions;
    }

    public void setIncrementalAuthorizationTransactions(List<IncrementalAuthorizationTransaction> transactions) {
        mTransactions = transactions;
    }

    /**
     * Takes over the other side's list when it holds one.
     */
    public void mergeWithIncrementalAuthorizationDetails(IncrementalAuthorizationDetails details) {
        if (details.getIncrementalAuthorizationTransactions() != null) {
            // The list is shared, not copied, so later changes through either holder show in both.
            mTransactions = details.getIncrementalAuthorizationTransactions();
        }
    }
}
