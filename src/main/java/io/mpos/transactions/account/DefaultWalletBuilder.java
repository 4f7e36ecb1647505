/*
 * Carries a wallet scheme fixed at creation, while shopperAccountIdentifier sets source and
 * identifier together; build() copies all three into AccountParameters, and source and identifier
 * stay null if never set.
 */
package io.mpos.transactions.account;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;

public class DefaultWalletBuilder {

	PaymentDetailsScheme scheme;
	String shopperAccountIdentifier;
	PaymentDetailsSource source;

	protected DefaultWalletBuilder(PaymentDetailsScheme scheme) {
		this.scheme = scheme;
	}

	public AccountParameters build() {
		return new AccountParameters(this);
	}

	public DefaultWalletBuilder shopperAccountIdentifier(PaymentDetailsSource source, String shopperAccountIdentifier) {
		this.source = source;
		this.shopperAccountIdentifier = shopperAccountIdentifier;
		return this;
	}
}
