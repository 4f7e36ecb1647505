/*
 * Collects the scheme, source and shopper identifier for an alternative payment method, and on
 * build() passes itself to AccountParameters; any field never set stays null there.
 */
package io.mpos.transactions.account;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;

public class AlternativePaymentMethodBuilder {

	PaymentDetailsScheme scheme;
	String shopperAccountIdentifier;
	PaymentDetailsSource source;

	protected AlternativePaymentMethodBuilder() {
	}

	/**
	 * The scheme setters overwrite each other, so whichever of alipay() or weChatPay() is called
	 * last wins.
	 */
	public AlternativePaymentMethodBuilder alipay() {
		scheme = PaymentDetailsScheme.ALIPAY;
		return this;
	}

	public AccountParameters build() {
		return new AccountParameters(this);
	}

	public AlternativePaymentMethodBuilder shopperAccountIdentifier(PaymentDetailsSource source, String shopperAccountIdentifier) {
		this.source = source;
		this.shopperAccountIdentifier = shopperAccountIdentifier;
		return this;
	}

	public AlternativePaymentMethodBuilder weChatPay() {
		scheme = PaymentDetailsScheme.WECHAT_PAY;
		return this;
	}
}
