/*
 * Converts TipAdjustStatus constants to and from their constant names, lazily creating one shared
 * instance. Null or an unmatched string deserializes to TipAdjustStatus.UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.transactions.TipAdjustStatus;

public final class TipAdjustStatusSerializer extends EnumStringSerializer<TipAdjustStatus>{

	private static class LazyHolder {
		static final TipAdjustStatusSerializer INSTANCE = new TipAdjustStatusSerializer();
	}

	public static TipAdjustStatusSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private TipAdjustStatusSerializer() {
		super(TipAdjustStatus.class);
	}

	@Override
	protected TipAdjustStatus getFallbackValue() {
		return TipAdjustStatus.UNKNOWN;
	}

}
