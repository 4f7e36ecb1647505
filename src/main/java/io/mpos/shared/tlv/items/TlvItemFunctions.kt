@file:JvmName("TlvItemKt")

package io.mpos.shared.tlv.items

/**
 * Filter a list of items so there are no PRIVATE class or otherwise sensitive items left in the result.
 */
fun Iterable<TlvItem>.filterPrivateOrSensitiveItems() = filterNot { it.isPrivateOrSensitive() }
