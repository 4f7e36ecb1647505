/*
 * Adds failure, completion and cancel hooks to the start listener. Each default only invokes done
 * right away, so implementers override what they need.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener

interface StartCompletionListener : CardProcessingStartTransactionListener {
    fun notifyFailed(error: MposError, done: () -> Unit) { done() }
    fun notifyDone(done: () -> Unit) { done() }
    fun notifyCancelled(done: () -> Unit) { done() }
}
