/*
 * Picks the wallet scheme and returns a wallet builder already preset to it.
 */
package io.mpos.transactions.account;

import io.mpos.paymentdetails.PaymentDetailsScheme;

public class WalletBuilder {

	protected WalletBuilder() {
	}

	public DefaultWalletBuilder alipay() {
		return new DefaultWalletBuilder(PaymentDetailsScheme.ALIPAY);
	}
}
