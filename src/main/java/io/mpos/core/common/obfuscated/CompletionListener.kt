/*
 * Callback contract for card detection state updates and a final stop.
 */
package io.mpos.core.common.obfuscated

interface CompletionListener {

    fun onUpdate(state: DetectCardState)

    fun onStop()
}
