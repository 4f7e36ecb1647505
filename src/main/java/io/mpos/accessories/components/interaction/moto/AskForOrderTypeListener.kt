/*
 * Receives a MOTO order-type prompt's outcome: a nullable type on success, or an abort reason.
 */
package io.mpos.accessories.components.interaction.moto

import io.mpos.accessories.components.ErrorListener
import io.mpos.accessories.components.interaction.AbortReason

interface AskForOrderTypeListener : ErrorListener {
    fun success(orderType: MotoType?)
    fun aborted(abortReason: AbortReason)
}
