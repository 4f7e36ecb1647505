/*
 * Builds three fixed DelayConfig presets: default values, small values for mock accessory tests,
 * and all zeros. The JvmName annotation fixes the class name Java code uses to call these
 * top-level functions as static methods.
 */
@file:JvmName("DelayConfigKt")

package io.mpos.shared.config

/**
 * Default delays
 */
fun delayConfigDefault() : DelayConfig {
    return DelayConfig(
            mockDelayShort = 500L,
            mockDelayLong = 700L,
            mockTransactionLookupTimeout = 2000L,
            deviceDisconnectDelay = 2000L,
            pollingTransactionTimeout = 5000L,
            barcodeDeviceDelay = 400L,
            giftCardTransactionDelay = 100L,
            informationDisplayTimeout = 2000L)
}

/**
 * For Mock Accessory Tests
 */
fun delayConfigMockAccessoryTests() : DelayConfig {
    // Keeps both mock delays at 10 rather than 0, while every other delay is 0.
    return DelayConfig(
            mockDelayShort = 10L,
            mockDelayLong = 10L,
            mockTransactionLookupTimeout = 0L,
            deviceDisconnectDelay = 0L,
            pollingTransactionTimeout = 0L,
            barcodeDeviceDelay = 0L,
            giftCardTransactionDelay = 0L,
            informationDisplayTimeout = 0L)
}

/**
 * No Delays
 */
fun delayConfigNoDelay() : DelayConfig {
    // Every field is 0, so this differs from the mock-test preset only in the two mock delays.
    return DelayConfig(
            mockDelayShort = 0L,
            mockDelayLong = 0L,
            mockTransactionLookupTimeout = 0L,
            deviceDisconnectDelay = 0L,
            pollingTransactionTimeout = 0L,
            barcodeDeviceDelay = 0L,
            giftCardTransactionDelay = 0L,
            informationDisplayTimeout = 0L)
}
