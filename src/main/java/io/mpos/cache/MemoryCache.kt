/*
 * Declares a keyed in-memory cache with non-suspending deprecated calls and suspending
 * replacements, plus a factory that builds the implementation.
 */
package io.mpos.cache

import kotlinx.coroutines.CoroutineScope

/**
 * Returns the channel-backed implementation typed as the interface; the given scope runs its
 * action-processing coroutine.
 */
fun <K, V> memoryCache(tag: String, scope: CoroutineScope) = MemoryCacheImpl<K, V>(tag, scope) as MemoryCache<K, V>

interface MemoryCache<K, V> {

    @Deprecated("Use getOrPutSafe instead")
    fun getOrPut(key: K, block: () -> V): V
    suspend fun getOrPutSafe(key: K, block: () -> V): V

    @Deprecated("Use getSafe instead")
    operator fun get(key: K): V?
    suspend fun getSafe(key: K): V?

    @Deprecated("Use putSafe instead")
    fun put(key: K, value: V)
    suspend fun putSafe(key: K, value: V)

    @Deprecated("Use removeSafe instead")
    fun remove(key: K)
    suspend fun removeSafe(key: K)

    fun toMap(): Map<K, V>
}
