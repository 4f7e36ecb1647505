/*
 * Converts PaymentDetailsCustomerVerificationDetailed constants to and from their names with a
 * single shared instance. It adds no distinct mappings, so only exact constant names deserialize,
 * and any other string returns UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;

public final class PaymentDetailsCustomerVerificationDetailedSerializer extends EnumStringSerializer<PaymentDetailsCustomerVerificationDetailed>{

	/**
	 * The private constructor leaves getInstance as the only way to obtain the serializer, and the
	 * holder class delays construction until that first call.
	 */
	private static class LazyHolder {
		static final PaymentDetailsCustomerVerificationDetailedSerializer INSTANCE = new PaymentDetailsCustomerVerificationDetailedSerializer();
	}

	public static PaymentDetailsCustomerVerificationDetailedSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private PaymentDetailsCustomerVerificationDetailedSerializer() {
		super(PaymentDetailsCustomerVerificationDetailed.class);
	}

	@Override
	protected PaymentDetailsCustomerVerificationDetailed getFallbackValue() {
		return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
	}

}
