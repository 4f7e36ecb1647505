/*
 * Serializes BypassedVerificationMethod constants as their names and parses them back, returning
 * UNKNOWN for null or unrecognised input instead of failing.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.shared.paymentdetails.BypassedVerificationMethod;

public final class BypassedVerificationMethodSerializer extends EnumStringSerializer<BypassedVerificationMethod> {

	/**
	 * The JVM initializes this holder, and so builds the single instance, only when getInstance
	 * first reads INSTANCE, and it does so once even under concurrent calls.
	 */
	private static class LazyHolder {
		static final BypassedVerificationMethodSerializer INSTANCE = new BypassedVerificationMethodSerializer();
	}

	public static BypassedVerificationMethodSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private BypassedVerificationMethodSerializer() {
		super(BypassedVerificationMethod.class);
	}

	@Override
	protected BypassedVerificationMethod getFallbackValue() {
		return BypassedVerificationMethod.UNKNOWN;
	}

}
