/*
 * Converts PaymentDetailsFallbackReason constants to and from their constant names. Null or an
 * unrecognised string deserializes to UNKNOWN, so callers never receive null or an exception from
 * parsing.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;

public final class PaymentDetailsFallbackReasonSerializer extends EnumStringSerializer<PaymentDetailsFallbackReason>{
	
	/**
	 * Holder-class initialization creates the instance lazily and exactly once, with no explicit
	 * locking needed.
	 */
	private static class LazyHolder {
		static final PaymentDetailsFallbackReasonSerializer INSTANCE = new PaymentDetailsFallbackReasonSerializer();
	}

	public static PaymentDetailsFallbackReasonSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private PaymentDetailsFallbackReasonSerializer() {
		super(PaymentDetailsFallbackReason.class);
	}

	@Override
	protected PaymentDetailsFallbackReason getFallbackValue() {
		return PaymentDetailsFallbackReason.UNKNOWN;
	}

}
