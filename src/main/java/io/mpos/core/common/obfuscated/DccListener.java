/*
 * Delivers DCC details with their transaction, or signals through onSkipped without any details.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.DccDetails;
import io.mpos.transactions.Transaction;

public interface DccListener {

    void onDccDetails(final Transaction transaction, final DccDetails dccDetails);

    void onSkipped();
}
