/*
 * Serializes TransactionStatusDetailsCodes with eleven constants renamed and parses either
 * spelling back. The single instance's constructor builds a static map that the base class
 * consults before constant names. Serializing a mapped constant yields its mapped string, and
 * other constants keep their names. Deserializing tries mapped strings first, then exact constant
 * names, and returns UNKNOWN for null or anything else.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public final class TransactionStatusDetailsCodesSerializer extends EnumStringSerializer<TransactionStatusDetailsCodes> {

	private static class LazyHolder {
		static final TransactionStatusDetailsCodesSerializer INSTANCE = new TransactionStatusDetailsCodesSerializer();
	}

	public static TransactionStatusDetailsCodesSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * The field is static yet assigned only in the constructor, so it is non-null once getInstance
	 * has produced the instance.
	 */
	private static BidirectionalMap<TransactionStatusDetailsCodes, String> distinctMappings;

	private TransactionStatusDetailsCodesSerializer() {
		super(TransactionStatusDetailsCodes.class);
		populateMap();
	}
	
	/**
	 * Each call builds a fresh map, and the holder ensures this happens once. Each string here
	 * must stay distinct, because the base class maps strings back to a single constant.
	 */
	private static void populateMap() {
		distinctMappings = new BidirectionalMap<TransactionStatusDetailsCodes, String>();
		// For example, serialize(INITIALIZED_AT_SERVER) gives "INITIALIZED_SERVER",
		// deserialize("INITIALIZED_SERVER") gives INITIALIZED_AT_SERVER, and
		// deserialize("INITIALIZED_AT_SERVER") also works through Enum.valueOf.
		distinctMappings.put(TransactionStatusDetailsCodes.INITIALIZED_AT_SERVER, "INITIALIZED_SERVER");
		distinctMappings.put(TransactionStatusDetailsCodes.INITIALIZED_AT_PROCESSOR, "INITIALIZED_PROCESSOR");
		distinctMappings.put(TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT, "INITIALIZED_TRANSACTION_REPLACED");
		distinctMappings.put(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION, "PENDING_WAITING_FOR_FINALIZATION");
		distinctMappings.put(TransactionStatusDetailsCodes.DECLINED_INVALID_TERMINAL_CONFIGURATION, "DECLINED_INVALID_TERMINAL_CONFIG");
		distinctMappings.put(TransactionStatusDetailsCodes.DECLINED_INVALID_SESSION_EXPIRED, "DECLINED_SESSION_EXPIRED");
		// In this group the strings put PROCESSOR before the condition, so
		// "ERROR_PROCESSOR_INVALID_FORMAT" deserializes to ERROR_INVALID_PROCESSOR_FORMAT.
		distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_FORMAT, "ERROR_PROCESSOR_INVALID_FORMAT");
		distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_STATUS, "ERROR_PROCESSOR_INVALID_STATUS");
		distinctMappings.put(TransactionStatusDetailsCodes.ERROR_MISSING_PROCESSOR_SESSION, "ERROR_PROCESSOR_MISSING_SESSION");
		distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_SESSION, "ERROR_PROCESSOR_INVALID_SESSION");
		distinctMappings.put(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_NONCE, "ERROR_PROCESSOR_INVALID_NONCE");
	}

	@Override
	protected BidirectionalMap<TransactionStatusDetailsCodes, String> getDistinctMappings() {
		return distinctMappings;
	}

	@Override
	protected TransactionStatusDetailsCodes getFallbackValue() {
		return TransactionStatusDetailsCodes.UNKNOWN;
	}

}
