package io.mpos.core.common.obfuscated

/**
 * processId is nullable, so busy state can be set while no process is active.
 */
interface BusyStateUpdater {
    suspend fun setProcessBusy(processId: String?, isBusy: Boolean)
}
