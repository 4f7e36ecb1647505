/*
 * Declares the public switch for spoken accessibility mode: callers query availability and state,
 * enable it for the current transaction, disable it, and register a listener for changes to the
 * enabled state.
 */
package io.mpos.transactionprovider

interface AccessibilityModule {
    fun disableAccessibilityMode()
    fun enableAccessibilityModeForCurrentTransaction(): EnableAccessibilityModeResult
    val isAccessibilityModeAvailable: Boolean
    val isEnabled: Boolean
    fun setIsEnabledListener(listener: (isEnabled: Boolean) -> Unit)

    /**
     * Enabling reports its outcome as one of these values, each with a readable message; only
     * SUCCESS means the mode was turned on.
     */
    enum class EnableAccessibilityModeResult(val message: String) {
        SUCCESS("Success"),
        ERROR_ALREADY_ENABLED("Accessibility Module is already enabled."),
        ERROR_INVALID_STATE("Cannot enable accessibility mode at this state."),
        ERROR_INVALID_PLATFORM("This platform does not support Text to speech engine."),
        ERROR_INVALID_ACCESSORY("This accessory does not support Text to speech engine."),
        ERROR_ACCESSORY_NOT_CONNECTED("Cannot enable accessibility mode until accessory is connected."),
        ERROR_ACCESSORY_FAILED_TO_ENABLE("Cannot enable accessibility mode for this OS version. Minimum version is 7.1.2.")
    }
}
