/*
 * Groups four serializers for the ProcessingOptions nested enums (Behavior, CVM, Feature and
 * Status), each a lazily created single instance reached only through the static getters at the
 * bottom. All four convert constants to and from their names and return the enum's UNKNOWN for
 * null or unmatched strings. Only FeatureSerializer adds distinct mappings, built in its
 * constructor into a static map that the base class checks before constant names in both
 * directions.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.shared.provider.ProcessingOptions;

public final class ProcessingOptionsSerializers {
	
	/**
	 * Plain name-based conversion for ProcessingOptions.Behavior, with no distinct mappings.
	 */
	public static final class BehaviorSerializer extends EnumStringSerializer<ProcessingOptions.Behavior> {
		
		/**
		 * This holder is private to the nested class but still readable from the enclosing
		 * top-level class, which is where getBehaviorSerializer reads INSTANCE.
		 */
		private static class LazyHolder {
			static final BehaviorSerializer INSTANCE = new BehaviorSerializer();
		}
		
		private BehaviorSerializer() {
			super(ProcessingOptions.Behavior.class);
		}
		
		@Override
		protected ProcessingOptions.Behavior getFallbackValue() {
			return ProcessingOptions.Behavior.UNKNOWN;
		}
	}
	
	/**
	 * Name-based conversion for ProcessingOptions.CVM, returning CVM.UNKNOWN for null or unmatched
	 * strings.
	 */
	public static final class CVMSerializer extends EnumStringSerializer<ProcessingOptions.CVM> {
		
		private static class LazyHolder {
			static final CVMSerializer INSTANCE = new CVMSerializer();
		}
		
		private CVMSerializer() {
			super(ProcessingOptions.CVM.class);
		}
		
		@Override
		protected ProcessingOptions.CVM getFallbackValue() {
			return ProcessingOptions.CVM.UNKNOWN;
		}
	}
	
	public static final class FeatureSerializer extends EnumStringSerializer<ProcessingOptions.Feature> {
		
		private static class LazyHolder {
			static final FeatureSerializer INSTANCE = new FeatureSerializer();
		}

		/**
		 * Static and filled by the constructor, so it is set once getFeatureSerializer has
		 * produced the instance.
		 */
		private static BidirectionalMap<ProcessingOptions.Feature, String> distinctMappings;

		private FeatureSerializer() {
			super(ProcessingOptions.Feature.class);
			populateMap();
		}
		
		private static void populateMap() {
			distinctMappings = new BidirectionalMap<ProcessingOptions.Feature, String>();
			// For example, TIPPING serializes to "FEATURE_ON_DEVICE_TIPPING", and that string
			// deserializes back to TIPPING. The plain "TIPPING" is still accepted by the
			// constant-name lookup, and Feature constants without an entry serialize as their
			// names.
			distinctMappings.put(ProcessingOptions.Feature.TIPPING, "FEATURE_ON_DEVICE_TIPPING");
			distinctMappings.put(ProcessingOptions.Feature.READ_LOYALTY_CARD, "FEATURE_ON_DEVICE_READ_LOYALTY_CARD");
			distinctMappings.put(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING, "FEATURE_OFFLINE_PROCESSING");
			distinctMappings.put(ProcessingOptions.Feature.PIN_ENTRY_BYPASS, "FEATURE_PIN_ENTRY_BYPASS");
		}
		
		@Override
		protected BidirectionalMap<ProcessingOptions.Feature, String> getDistinctMappings() {
			return distinctMappings;
		}

		@Override
		protected ProcessingOptions.Feature getFallbackValue() {
			return ProcessingOptions.Feature.UNKNOWN;
		}
	}
	
	/**
	 * Name-based conversion for ProcessingOptions.Status with an UNKNOWN fallback.
	 */
	public static final class StatusSerializer extends EnumStringSerializer<ProcessingOptions.Status> {
		
		private static class LazyHolder {
			static final StatusSerializer INSTANCE = new StatusSerializer();
		}
		
		private StatusSerializer() {
			super(ProcessingOptions.Status.class);
		}
		
		@Override
		protected ProcessingOptions.Status getFallbackValue() {
			return ProcessingOptions.Status.UNKNOWN;
		}
	}
	
	/**
	 * The getters are the only way out, because every nested constructor is private. Each getter
	 * triggers its holder's one-time initialization on first call.
	 */
	public static BehaviorSerializer getBehaviorSerializer() {
		return BehaviorSerializer.LazyHolder.INSTANCE;
	}
	
	public static CVMSerializer getCVMSerializer() {
		return CVMSerializer.LazyHolder.INSTANCE;
	}
	
	public static FeatureSerializer getFeatureSerializer() {
		return FeatureSerializer.LazyHolder.INSTANCE;
	}
	
	public static StatusSerializer getStatusSerializer() {
		return StatusSerializer.LazyHolder.INSTANCE;
	}
}
