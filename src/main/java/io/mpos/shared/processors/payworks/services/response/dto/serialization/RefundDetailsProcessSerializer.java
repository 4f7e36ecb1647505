/*
 * Converts RefundDetailsProcess constants to and from their exact constant names through a single
 * shared instance. Null or unrecognised strings deserialize to RefundDetailsProcess.UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.RefundDetailsProcess;

public final class RefundDetailsProcessSerializer extends EnumStringSerializer<RefundDetailsProcess> {

	private static class LazyHolder {
		static final RefundDetailsProcessSerializer INSTANCE = new RefundDetailsProcessSerializer();
	}

	public static RefundDetailsProcessSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private RefundDetailsProcessSerializer() {
		super(RefundDetailsProcess.class);
	}

	/**
	 * Used by deserialize for null and failed lookups, so parsing never throws.
	 */
	@Override
	protected RefundDetailsProcess getFallbackValue() {
		return RefundDetailsProcess.UNKNOWN;
	}
}
