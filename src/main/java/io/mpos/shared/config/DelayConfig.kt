package io.mpos.shared.config

/**
 * Various delay values
 */
data class DelayConfig(
        val mockDelayShort: Long,
        val mockDelayLong: Long,
        val mockTransactionLookupTimeout : Long,
        val deviceDisconnectDelay : Long,
        val pollingTransactionTimeout : Long,
        val barcodeDeviceDelay : Long,
        val giftCardTransactionDelay : Long,
        val informationDisplayTimeout : Long
)
