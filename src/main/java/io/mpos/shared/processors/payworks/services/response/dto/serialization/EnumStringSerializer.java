/*
 * Base class for enum-to-string conversion. Each subclass supplies a fallback constant and may
 * override a map of strings that differ from the constant names.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;

public abstract class EnumStringSerializer<E extends Enum<E>> {
	
	private final Class<E> enumClass;
	
	protected EnumStringSerializer(Class<E> enumClass) {
		if (enumClass == null) {
			throw new IllegalArgumentException("Unable to process null as an enum class.");
		}
		
		this.enumClass = enumClass;
	}
	
	public E deserialize(String value) {
		if (value == null) {
			return getFallbackValue();
		}
		
		// Mapped strings are tried before constant names, so a subclass can accept a string that
		// names no constant. Anything else goes to Enum.valueOf, and its IllegalArgumentException
		// becomes the fallback.
		if (getDistinctMappings().containsValue(value)) {
			return getDistinctMappings().getKeyFor(value);
		}
		
		try {
			return Enum.valueOf(enumClass, value);
		} catch (IllegalArgumentException e) {
			return getFallbackValue();
		}
	}

	protected BidirectionalMap<E, String> getDistinctMappings() {
		return BidirectionalMap.EMPTY;
	};
	
	protected abstract E getFallbackValue();
	
	/**
	 * Returns null for null, whereas deserialize returns the fallback for null, so a null does not
	 * round-trip. A mapped constant uses its mapped string rather than its name.
	 */
	public String serialize(E value) {
		if (value == null) {
			return null;
		}
		
		if (getDistinctMappings().containsKey(value)) {
			return getDistinctMappings().get(value);
		}
		
		return value.name();
	}
}
