/*
 * Serializes PaymentDetailsSource with two renamed constants and parses both the renamed and the
 * original names back. The constructor of the single instance fills the static map that the base
 * class consults first in both directions, and unmatched input deserializes to UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.paymentdetails.PaymentDetailsSource;

public final class PaymentDetailsSourceSerializer extends EnumStringSerializer<PaymentDetailsSource> {

	private static class LazyHolder {
		final static PaymentDetailsSourceSerializer INSTANCE = new PaymentDetailsSourceSerializer();
	}

	public static PaymentDetailsSourceSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Assigned by populateMap during construction, so it is non-null whenever getDistinctMappings
	 * is reached through an instance.
	 */
	private static BidirectionalMap<PaymentDetailsSource, String> distinctMappings;

	private PaymentDetailsSourceSerializer() {
		super(PaymentDetailsSource.class);
		populateMap();
	}
	
	private static void populateMap() {
		distinctMappings = new BidirectionalMap<PaymentDetailsSource, String>();
		// For example, serialize(MAGNETIC_STRIPE) gives "MAGSTRIPE", and deserialize("MAGSTRIPE")
		// gives MAGNETIC_STRIPE. deserialize("MAGNETIC_STRIPE") also gives MAGNETIC_STRIPE through
		// Enum.valueOf, and a constant without an entry keeps its name.
		distinctMappings.put(PaymentDetailsSource.MAGNETIC_STRIPE, "MAGSTRIPE");
		distinctMappings.put(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK, "MAGSTRIPE_AS_FALLBACK");
	}

	@Override
	protected PaymentDetailsSource getFallbackValue() {
		return PaymentDetailsSource.UNKNOWN;
	}

	@Override
	protected BidirectionalMap<PaymentDetailsSource, String> getDistinctMappings() {
		return distinctMappings;
	}
}
