/*
 * Implements the cache as a single coroutine in the given scope that reads actions from a channel
 * and applies them to an immutable map held in a state flow. The suspending calls send actions and
 * wait their turn. The deprecated calls either read the map directly or launch a send, so their
 * effect can land after they return. Get is answered through a deferred that the consumer
 * completes, so its reply reflects every action queued before it.
 */
package io.mpos.cache

import io.mpos.logger.logD
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MemoryCacheImpl<K, V>(
    private val tag: String,
    private val scope: CoroutineScope
) : MemoryCache<K, V> {

    /**
     * Unbuffered, so each send suspends until the consumer takes the action.
     */
    private val actions = Channel<MemoryCacheAction<K, V>>()

    private val state: MutableStateFlow<Map<K, V>> = MutableStateFlow(mapOf())

    init {
        // Single consumer applies all actions in order, so state changes never race
        scope.launch {
            for (action in actions) {
                logD { "$tag | $action" }
                val current = state.value
                when (action) {
                    is MemoryCacheAction.Remove -> state.value = current - action.key
                    is MemoryCacheAction.Put -> state.value = current + (action.key to action.value)
                    is MemoryCacheAction.Get -> action.value.complete(state.value[action.key])
                }
            }
        }
    }

    @Deprecated("Use getOrPutSafe instead")
    @Suppress("DEPRECATION")
    override fun getOrPut(key: K, block: () -> V): V {
        return get(key) ?: block().also { put(key, it) }
    }

    override suspend fun getOrPutSafe(key: K, block: () -> V): V {
        // Lookup and store are separate actions, so concurrent callers missing the same key may
        // each run block, and the last put wins.
        return getSafe(key) ?: block().also { putSafe(key, it) }
    }

    @Deprecated("Use getSafe instead")
    override fun get(key: K): V? {
        // Reads the map directly, so puts that are still queued or launched are not yet visible
        // here.
        return state.value[key]
    }

    override suspend fun getSafe(key: K): V? {
        return CompletableDeferred<V?>().let { deferred ->
            actions.send(MemoryCacheAction.Get(key, deferred))
            deferred.await()
        }
    }

    @Deprecated("Use putSafe instead")
    override fun put(key: K, value: V) {
        scope.launch {
            actions.send(MemoryCacheAction.Put(key, value))
        }
    }

    override suspend fun putSafe(key: K, value: V) {
        actions.send(MemoryCacheAction.Put(key, value))
    }

    @Deprecated("Use removeSafe instead")
    override fun remove(key: K) {
        scope.launch {
            actions.send(MemoryCacheAction.Remove(key))
        }
    }

    override suspend fun removeSafe(key: K) {
        actions.send(MemoryCacheAction.Remove(key))
    }

    override fun toMap(): Map<K, V> {
        // Returns the current snapshot without waiting for queued actions.
        return state.value.toMap()
    }

}
