/*
 * Converts TransactionType constants to and from their constant names through a single shared
 * instance. Deserializing null or an unmatched string returns TransactionType.UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.TransactionType;

public final class TransactionTypeSerializer extends EnumStringSerializer<TransactionType>{

	private static class LazyHolder {
		static final TransactionTypeSerializer INSTANCE = new TransactionTypeSerializer();
	}

	public static TransactionTypeSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private TransactionTypeSerializer() {
		super(TransactionType.class);
	}
	
	@Override
	protected TransactionType getFallbackValue() {
		return TransactionType.UNKNOWN;
	}
}
