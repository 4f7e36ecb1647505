/*
 * Shared coroutine scope for background work on the Default dispatcher.
 */
@file:JvmName("AccessoryCommunicationPluginsKt")

package io.mpos.shared.accessories

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

val backgroundScope = CoroutineScope(Dispatchers.Default)
