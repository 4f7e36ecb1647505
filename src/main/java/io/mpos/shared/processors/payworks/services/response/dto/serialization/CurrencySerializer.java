/*
 * Maps Currency constants to and from their exact constant names. No distinct mappings are
 * supplied, so a name that differs only in letter case fails the case-sensitive lookup and becomes
 * Currency.UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.Currency;

public final class CurrencySerializer extends EnumStringSerializer<Currency> {

	private static class LazyHolder {
		static final CurrencySerializer INSTANCE = new CurrencySerializer();
	}

	public static CurrencySerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private CurrencySerializer() {
		super(Currency.class);
	}

	@Override
	protected Currency getFallbackValue() {
		return Currency.UNKNOWN;
	}

}
