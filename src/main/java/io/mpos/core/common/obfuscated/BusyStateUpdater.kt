package io.mpos.core.common.obfuscated

/**
 * processId names the process whose busy state changes.
 */
interface BusyStateUpdater {
    suspend fun setProcessBusy(processId: String, isBusy: Boolean)
}
