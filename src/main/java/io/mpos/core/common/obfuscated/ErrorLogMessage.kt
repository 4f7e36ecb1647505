/*
 * Supplies the fixed log text used when a transaction lookup fails.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

internal object ErrorLogMessage {

    fun errorMessage(it: MposError): String = "lookup transaction failed, continuing with error flow"

}
