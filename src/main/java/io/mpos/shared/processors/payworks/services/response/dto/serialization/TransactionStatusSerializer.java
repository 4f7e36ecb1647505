/*
 * Maps TransactionStatus constants to their names and back through one lazily created instance.
 * Null or a string naming no constant deserializes to TransactionStatus.UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.TransactionStatus;

public final class TransactionStatusSerializer extends EnumStringSerializer<TransactionStatus> {

	private static class LazyHolder {
		static final TransactionStatusSerializer INSTANCE = new TransactionStatusSerializer();
	}

	public static TransactionStatusSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private TransactionStatusSerializer() {
		super(TransactionStatus.class);
	}

	/**
	 * Lets deserialize return a constant instead of null or an exception.
	 */
	@Override
	protected TransactionStatus getFallbackValue() {
		return TransactionStatus.UNKNOWN;
	}
}
