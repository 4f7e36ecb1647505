/*
 * Dagger assisted factory that builds a MagstripeRefundWorkflow from a wrapper provider supplied
 * by the caller.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

@AssistedFactory
interface ParamsAwareFactory {

    fun create(wrapperProvider: MagstripeRefundWorkflow.MagstripeWrapperProvider): MagstripeRefundWorkflow
}
