package io.mpos.transactionprovider.accessibility

/**
 * Stores the enabled flag and notifies one listener of changes.
 */
internal open class RnibTextToSpeechStateHolder {

    private var isEnabledListener: ((Boolean) -> Unit)? = null
    private var enabled = false

    fun getEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(enabled: Boolean) {
        // The listener runs before the field changes, so getEnabled called inside it still returns
        // the old value.
        isEnabledListener?.invoke(enabled)
        this.enabled = enabled
    }

    fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        isEnabledListener = listener
        listener.invoke(enabled)
    }
}
