package io.mpos.transactions;

import java.util.List;

/**
 * Details of the incremental authorization data for a {@link Transaction}.
 */
public interface IncrementalAuthorizationDetails {

    /**
     * A list of {@link IncrementalAuthorizationTransaction IncrementalAuthorizationTransactions}.
     */
    List<IncrementalAuthorizationTransaction> getIncrementalAuthorizationTransactions();

}
