/*
 * Maps Country constants to their names and back. Deserializing null, or a string that names no
 * constant, yields Country.UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.shared.transactions.Country;

public final class CountrySerializer extends EnumStringSerializer<Country> {

	private static class LazyHolder {
		static final CountrySerializer INSTANCE = new CountrySerializer();
	}

	public static CountrySerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private CountrySerializer() {
		super(Country.class);
	}

	@Override
	protected Country getFallbackValue() {
		return Country.UNKNOWN;
	}

}
