/*
 * Gathers parameters for capturing an existing transaction by its identifier, with an optional
 * amount and currency, and rejects a non-positive amount at build().
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public class CaptureBuilder {

	BigDecimal amount;
	Currency currency;
	String transactionIdentifier;

	private CaptureBuilder() {
	}

	CaptureBuilder(String transactionIdentifier) {
		this.transactionIdentifier = transactionIdentifier;
	}

	/**
	 * A null amount counts as not set and passes the check. Because compareTo ignores scale, 0.00
	 * and -1 both return true, while 0.01 returns false.
	 */
	private boolean isAmountZeroOrLess() {
		if (null == amount) {
			return false;
		}

		int result = amount.compareTo(BigDecimal.ZERO);

		return result == 0 || result < 0;
	}

	public CaptureBuilder amountAndCurrency(BigDecimal amount, Currency currency) {
		this.amount = amount;
		this.currency = currency;
		return this;
	}

	public TransactionParameters build() {
		if (isAmountZeroOrLess()) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Only amount bigger than 0 is allowed for captures."));
		}

		return new DefaultTransactionParameters(this);
	}
}
