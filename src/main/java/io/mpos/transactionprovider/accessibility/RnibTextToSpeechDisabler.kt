package io.mpos.transactionprovider.accessibility

/**
 * Lets holders trigger disabling through a callback that RnibTextToSpeechManager installs; until
 * then, disable does nothing.
 */
internal open class RnibTextToSpeechDisabler {

    var onDisabledFunction: (() -> Unit)? = null

    open fun disable() {
        onDisabledFunction?.invoke()
    }
}
