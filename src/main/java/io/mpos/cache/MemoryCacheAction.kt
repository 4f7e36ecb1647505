/*
 * Actions sent through the cache's channel; Get carries a deferred that receives the stored value
 * or null.
 */
package io.mpos.cache

import kotlinx.coroutines.CompletableDeferred

sealed class MemoryCacheAction<K, V> {
    data class Get<K, V>(val key: K, val value: CompletableDeferred<V?>) : MemoryCacheAction<K, V>()
    data class Remove<K, V>(val key: K) : MemoryCacheAction<K, V>()
    data class Put<K, V>(val key: K, val value: V) : MemoryCacheAction<K, V>()
}
