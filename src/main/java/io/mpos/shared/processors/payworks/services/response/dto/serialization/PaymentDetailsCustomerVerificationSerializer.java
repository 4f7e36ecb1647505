/*
 * Serializes PaymentDetailsCustomerVerification with one renamed constant and parses both forms
 * back. The single instance's constructor fills the shared map that getDistinctMappings hands to
 * the base class, and deserialize falls back to UNKNOWN for null or unknown strings.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;

public final class PaymentDetailsCustomerVerificationSerializer extends EnumStringSerializer<PaymentDetailsCustomerVerification> {

	private static class LazyHolder {
		static final PaymentDetailsCustomerVerificationSerializer INSTANCE = new PaymentDetailsCustomerVerificationSerializer();
	}

	public static PaymentDetailsCustomerVerificationSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * The field is static but assigned only in the constructor, so it holds a map once the single
	 * instance exists; each call to the private constructor would replace it.
	 */
	private static BidirectionalMap<PaymentDetailsCustomerVerification, String> distinctMappings;

	private PaymentDetailsCustomerVerificationSerializer() {
		super(PaymentDetailsCustomerVerification.class);
		populateMap();
	}
	
	private static void populateMap() {
		distinctMappings = new BidirectionalMap<PaymentDetailsCustomerVerification, String>();
		// Serialize turns CUSTOMER_DEVICE into "SHOPPER_DEVICE", and deserialize maps
		// "SHOPPER_DEVICE" back to it. "CUSTOMER_DEVICE" still deserializes through the
		// constant-name lookup.
		distinctMappings.put(PaymentDetailsCustomerVerification.CUSTOMER_DEVICE, "SHOPPER_DEVICE");
	}

	@Override
	protected BidirectionalMap<PaymentDetailsCustomerVerification, String> getDistinctMappings() {
		return distinctMappings;
	}
	
	@Override
	protected PaymentDetailsCustomerVerification getFallbackValue() {
		return PaymentDetailsCustomerVerification.UNKNOWN;
	}

}
