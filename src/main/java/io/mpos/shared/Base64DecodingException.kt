/*
 * Signals that Base64 text held a character outside the alphabet.
 */
package io.mpos.shared

internal class Base64DecodingException(message: String) : Exception(message)
