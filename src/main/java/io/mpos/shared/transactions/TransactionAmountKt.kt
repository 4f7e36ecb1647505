package io.mpos.shared.transactions

import io.mpos.transactions.Transaction
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Shared module extension property for [TransactionAmount] to simplify displaying the amount
 * fraction digits according to currency
 */
val TransactionAmount.fractionDigits: Int
    get() {
        val currencyWrapper = CurrencyWrapper(this.currency)
        // Comes from the currency wrapper, so it matches the scale percentageOfAmount rounds to.
        return currencyWrapper.exponent
    }

/**
 * Shared module extension property for [Transaction] to create [TransactionAmount] object from it
 */
val Transaction.transactionAmount: TransactionAmount
    get() {
        // Uses the transaction's current amount and currency; later changes to the transaction are
        // not reflected in the returned value.
        return TransactionAmount(this.amount, this.currency)
    }

/**
 * Shared module extension property for [TransactionParameters] to create [TransactionAmount] object from it
 */
val TransactionParameters.transactionAmount: TransactionAmount
    get() {
        return TransactionAmount(this.amount, this.currency)
    }

/**
 * Shared module extension function to get the portion according to percentage of the [TransactionAmount]
 *
 * @param percentage   The percentage we'd like to get ( returns the whole amount if 100% is provided )
 */
fun TransactionAmount.percentageOfAmount(percentage: BigDecimal): TransactionAmount {
    // The result is truncated toward zero at the currency exponent, for example 10.05 at 33% with
    // exponent 2 gives 3.3165, which becomes 3.31.
    return this.copy(
            amount = amount.multiply(percentage)
                    .divide(
                            BigDecimal(100),
                            CurrencyWrapper(this.currency).exponent,
                            RoundingMode.DOWN
                    ))
}
