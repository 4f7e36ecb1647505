/*
 * Holds a fixed snapshot of transaction processing details, namely state, state details,
 * information lines, an optional error, transaction information and whether aborting is allowed,
 * and serves it through the TransactionProcessDetails interface.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.transactionprovider.TransactionInformation
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessDetailsState
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails

/**
 * Keeps the concrete enum types for internal callers; the interface exposes the same values.
 */
internal class TransactionProcessDetailsImpl(
    val typedState: TransactionProcessDetailsState,
    val typedStateDetails: TransactionProcessDetailsStateDetails,
    override val information: Array<String>,
    override val error: MposError?,
    private val transactionInformation: TransactionInformation,
    private val abortable: Boolean) : TransactionProcessDetails {

    /**
     * Both getters return the typed constructor values directly, so the interface view and the
     * typed view can never disagree.
     */
    override val state: TransactionProcessDetailsState
        get() = typedState
    override val stateDetails: TransactionProcessDetailsStateDetails
        get() = typedStateDetails
    /**
     * Functions, not properties, expose these two private constructor values, which have no public
     * field of their own.
     */
    override fun isAbortable(): Boolean = abortable

    override fun getTransactionInformation(): TransactionInformation = transactionInformation
}
