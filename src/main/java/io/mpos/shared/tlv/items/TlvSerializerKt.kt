/*
 * Top-level wrappers that create a new TlvSerializer on every call. This lets Java code call
 * serialize through the TlvSerializerKt class.
 */
@file:JvmName("TlvSerializerKt")

package io.mpos.shared.tlv.items

fun serialize(item: TlvItem) : ByteArray {
    return TlvSerializer().serialize(item)
}

fun serialize(items: Iterable<TlvItem>) : ByteArray {
    return TlvSerializer().serialize(items)
}
