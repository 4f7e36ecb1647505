/*
 * Declares the contract for accessories that can query and toggle an accessibility mode.
 */
package io.mpos.accessories

interface AccessibilityModeFriendlyAccessory {
    fun setAccessibilityModeEnabled(enable: Boolean): Boolean
    fun isAccessibilityModeSupported(): Boolean
    fun isAccessibilityModeEnabled(): Boolean
}
