/*
 * Exposes Base64 decoding and padded encoding as String and ByteArray extensions.
 */
@file:JvmName("Base64Kt")

package io.mpos.shared

public fun String.decodeBase64(): ByteArray = Base64.decode(this)

public fun ByteArray.encodeBase64(): String = Base64.encode(this)
