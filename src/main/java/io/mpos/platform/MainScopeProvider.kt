/*
 * Builds one coroutine scope bound to the given dispatcher and exposes both.
 */
package io.mpos.platform

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

public class MainScopeProvider(public val mainDispatcher: CoroutineDispatcher) {

    val mainScope: CoroutineScope = CoroutineScope(mainDispatcher)

}
