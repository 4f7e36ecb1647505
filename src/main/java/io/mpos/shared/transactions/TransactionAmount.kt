package io.mpos.shared.transactions

import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * Transaction amount value class, used to keep track of the amount of a [Transaction] together with its currency.
 *
 * @property amount    The amount in major units.
 * @property currency  The currency of the amount.
 */
data class TransactionAmount(val amount: BigDecimal, val currency: Currency)
