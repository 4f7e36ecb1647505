/*
 * Pairs a transaction with the ordered, mutable list of mock calls made for it.
 */
package io.mpos.mock

import io.mpos.transactions.Transaction

data class MockTransactionState @JvmOverloads constructor(
        val transaction: Transaction,
        val calls: MutableList<MockCallType> = mutableListOf()
)
