/*
 * Maps PaymentDetailsScheme constants to their names and back through a lazily created shared
 * instance. Strings naming no constant, and null, deserialize to UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.paymentdetails.PaymentDetailsScheme;

public final class PaymentDetailsSchemeSerializer extends EnumStringSerializer<PaymentDetailsScheme> {

	private static class LazyHolder {
		static final PaymentDetailsSchemeSerializer INSTANCE = new PaymentDetailsSchemeSerializer();
	}

	public static PaymentDetailsSchemeSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private PaymentDetailsSchemeSerializer() {
		super(PaymentDetailsScheme.class);
	}

	@Override
	protected PaymentDetailsScheme getFallbackValue() {
		return PaymentDetailsScheme.UNKNOWN;
	}

}
