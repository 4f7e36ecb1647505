/*
 * Holds a token scheme fixed at creation plus an optional shopper identifier; build() copies both
 * into AccountParameters, which adds the manual source itself.
 */
package io.mpos.transactions.account;

import io.mpos.paymentdetails.PaymentDetailsScheme;

public class DefaultTokenBuilder {

	String shopperAccountIdentifier;
	PaymentDetailsScheme paymentDetailsScheme;

	protected DefaultTokenBuilder(PaymentDetailsScheme paymentDetailsScheme) {
		this.paymentDetailsScheme = paymentDetailsScheme;
	}

	public AccountParameters build() {
		return new AccountParameters(this);
	}

	public DefaultTokenBuilder shopperAccountIdentifier(String shopperAccountIdentifier) {
		this.shopperAccountIdentifier = shopperAccountIdentifier;
		return this;
	}
}
