/*
 * Transaction input held as plain strings; toDefaultTransaction parses the amount and currency,
 * and does not read id or subject.
 */
package io.mpos.core.common.obfuscated

internal data class TransactionRequest3(
    val id: String,
    val amount: String,
    val currency: String,
    val subject: String,
)
