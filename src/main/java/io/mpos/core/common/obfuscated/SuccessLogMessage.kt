/*
 * Supplies the fixed log text used after a successful transaction lookup.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.Transaction

internal object SuccessLogMessage {

    fun successMessage(it: Transaction): String = "lookup transaction successful, continuing with successful flow"

}
