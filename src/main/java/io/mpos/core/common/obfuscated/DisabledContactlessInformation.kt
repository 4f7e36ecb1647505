/*
 * A single shared TransactionInformation whose contactless indicator is always DISABLED;
 * buildTransactionProcess passes it into every details object it builds.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.ContactlessIndicatorState
import io.mpos.transactionprovider.TransactionInformation

internal object DisabledContactlessInformation : TransactionInformation {
    override fun getContactlessIndicatorState(): ContactlessIndicatorState {
        return ContactlessIndicatorState.DISABLED
    }
}
