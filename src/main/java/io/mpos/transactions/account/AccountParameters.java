/*
 * Holds the scheme, source and shopper account identifier for an account-based payment, and is
 * filled only through the package's builders. Builder hands out one of three entry builders, and
 * each path ends in a build() that calls the matching package-private constructor here to copy
 * that builder's fields. Only getters are public, so callers cannot change the values after
 * construction.
 */
package io.mpos.transactions.account;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;

import java.io.Serializable;

public class AccountParameters implements Serializable {

	private PaymentDetailsScheme scheme;
	private String shopperAccountIdentifier;
	private PaymentDetailsSource source;

	private AccountParameters() {
	}

	AccountParameters(AlternativePaymentMethodBuilder builder) {
		this.scheme = builder.scheme;
		this.source = builder.source;
		this.shopperAccountIdentifier = builder.shopperAccountIdentifier;
	}

	AccountParameters(DefaultTokenBuilder builder) {
		this.scheme = builder.paymentDetailsScheme;
		// Token builders carry no source, so parameters built from a token always get the manual
		// source.
		this.source = PaymentDetailsSource.MANUAL;
		this.shopperAccountIdentifier = builder.shopperAccountIdentifier;
	}

	AccountParameters(DefaultWalletBuilder builder) {
		this.scheme = builder.scheme;
		this.source = builder.source;
		this.shopperAccountIdentifier = builder.shopperAccountIdentifier;
	}

	public PaymentDetailsScheme getScheme() {
		return scheme;
	}

	public String getShopperAccountIdentifier() {
		return shopperAccountIdentifier;
	}

	public PaymentDetailsSource getSource() {
		return source;
	}

	public static class Builder {
		public AlternativePaymentMethodBuilder alternativePaymentMethod() {
			return new AlternativePaymentMethodBuilder();
		}

		public TokenBuilder token() {
			return new TokenBuilder();
		}

		public WalletBuilder wallet() {
			return new WalletBuilder();
		}
	}
}
