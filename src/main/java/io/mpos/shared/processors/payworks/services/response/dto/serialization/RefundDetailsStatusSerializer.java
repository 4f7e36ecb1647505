/*
 * Maps RefundDetailsStatus constants to their names and back. The holder class creates one
 * instance on first use, and null or unknown strings become UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.RefundDetailsStatus;

public final class RefundDetailsStatusSerializer extends EnumStringSerializer<RefundDetailsStatus> {

	private static class LazyHolder {
		static final RefundDetailsStatusSerializer INSTANCE = new RefundDetailsStatusSerializer();
	}

	public static RefundDetailsStatusSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Being private, the constructor limits instances to the one built by the holder.
	 */
	private RefundDetailsStatusSerializer() {
		super(RefundDetailsStatus.class);
	}

	@Override
	protected RefundDetailsStatus getFallbackValue() {
		return RefundDetailsStatus.UNKNOWN;
	}

}
