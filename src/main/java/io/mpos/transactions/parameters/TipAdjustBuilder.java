package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Parameters for adjusting the tip of an earlier transaction, given by its identifier, to the
 * amount in the currency.
 */
public class TipAdjustBuilder {
	String transactionIdentifier;
	BigDecimal amount;
	Currency currency;

	/**
	 * Instances come only from the package-private constructor below.
	 */
	private TipAdjustBuilder() {
	}

	TipAdjustBuilder(String transactionIdentifier, BigDecimal amount, Currency currency) {
		this.transactionIdentifier = transactionIdentifier;
		this.amount = amount;
		this.currency = currency;
	}

	/**
	 * Each call builds new parameters from the current fields.
	 */
	public TransactionParameters build() {
		return new DefaultTransactionParameters(this);
	}
}
