/*
 * Serializes TransactionWorkflowType constants as their names and parses them back. getInstance
 * builds the single instance on its first call, and unrecognised or null strings deserialize to
 * TransactionWorkflowType.UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.TransactionWorkflowType;

public final class TransactionWorkflowTypeSerializer extends EnumStringSerializer<TransactionWorkflowType> {

	private static class LazyHolder {
		static final TransactionWorkflowTypeSerializer INSTANCE = new TransactionWorkflowTypeSerializer();
	}

	public static TransactionWorkflowTypeSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private TransactionWorkflowTypeSerializer() {
		super(TransactionWorkflowType.class);
	}
	
	@Override
	protected TransactionWorkflowType getFallbackValue() {
		return TransactionWorkflowType.UNKNOWN;
	}

}
