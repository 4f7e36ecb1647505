package io.mpos.core.common.obfuscated

/**
 * Overall state of the sender while metrics are pending; an idle sender has no backend state at
 * all.
 */
internal enum class BackendState {
    /** Currently sending to endpoint */
    SENDING,

    /** Waiting for a given time period until next attempt */
    DELAY_AFTER_BACKEND_UNAVAILABLE
}
