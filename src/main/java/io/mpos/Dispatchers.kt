/*
 * Declares two top-level coroutine scopes, each bound to its own executor-backed dispatcher.
 */
package io.mpos

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * One thread, so coroutines dispatched here run one at a time.
 */
val featureDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
val featureScope: CoroutineScope = CoroutineScope(featureDispatcher)

/**
 * The cached pool creates threads on demand and reuses idle ones.
 */
val gatewayDispatcher: CoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()
val gatewayScope: CoroutineScope = CoroutineScope(gatewayDispatcher)
