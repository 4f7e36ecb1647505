package io.mpos.transactionprovider

import io.mpos.errors.MposError

/**
 * What a process reports with each change: its state and detailed state, the lines of text to show
 * and, on failure, the error. A Kotlin interface, since Kotlin implementations override these as
 * properties; Java implements getState(), getStateDetails(), getInformation() and getError().
 */
interface ProcessDetails<S : Enum<S>, D : Enum<D>> {

    /**
     * The type is fixed per process, e.g. PrintingProcessDetailsState for PrintingProcessDetails.
     */
    val state: S

    val stateDetails: D

    /**
     * This may be null, so check it before reading the lines.
     */
    val information: Array<String>?

    val error: MposError?
}
