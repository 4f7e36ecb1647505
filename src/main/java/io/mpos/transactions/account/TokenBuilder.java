/*
 * Picks the token scheme and returns a builder with that scheme already fixed.
 */
package io.mpos.transactions.account;

import io.mpos.paymentdetails.PaymentDetailsScheme;

public class TokenBuilder {

	protected TokenBuilder() {
	}

	public DefaultTokenBuilder cybersource() {
		return new DefaultTokenBuilder(PaymentDetailsScheme.CYBERSOURCE_TOKEN);
	}
}
