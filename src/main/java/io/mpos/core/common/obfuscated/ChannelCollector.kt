/*
 * Runs a suspending action on each element received from a channel, with at most concurrency
 * actions running at once, and returns once the channel closes and every action has ended.
 */
package io.mpos.core.common.obfuscated

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flatMapMerge

internal suspend inline fun <E> collectChannel(
    channel: ReceiveChannel<E>,
    concurrency: Int,
    crossinline action: suspend (value: E) -> Unit
) {
    channel.consumeAsFlow()
        .flatMapMerge(concurrency = concurrency) { value -> suspend { action(value) }.asFlow() }
        .collect()
}
