/*
 * Outcome of a tip prompt: either cancelled, or accepted with an amount.
 */
package io.mpos.accessories.components.interaction.tipping

import java.math.BigDecimal

sealed class TipResult {
    object Cancel : TipResult()
    data class Accept(val amount: BigDecimal) : TipResult()
}
