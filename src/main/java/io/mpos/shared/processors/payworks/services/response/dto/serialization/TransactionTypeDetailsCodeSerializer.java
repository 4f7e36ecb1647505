/*
 * Converts TransactionTypeDetailsCode constants to and from their exact names. There are no
 * distinct mappings, so any string that is not a constant name, letter case included, deserializes
 * to UNKNOWN, as null does.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.TransactionTypeDetailsCode;

public final class TransactionTypeDetailsCodeSerializer extends EnumStringSerializer<TransactionTypeDetailsCode> {
	
	private static class LazyHolder {
		static final TransactionTypeDetailsCodeSerializer INSTANCE = new TransactionTypeDetailsCodeSerializer();
	}

	public static TransactionTypeDetailsCodeSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * The private constructor means the holder's INSTANCE is the only serializer of this type.
	 */
	private TransactionTypeDetailsCodeSerializer() {
		super(TransactionTypeDetailsCode.class);
	}

	@Override
	protected TransactionTypeDetailsCode getFallbackValue() {
		return TransactionTypeDetailsCode.UNKNOWN;
	}

}
