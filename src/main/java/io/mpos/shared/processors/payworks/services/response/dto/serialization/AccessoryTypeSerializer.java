/*
 * Converts AccessoryType values to and from strings through one lazily created shared instance.
 * Strings are matched against each constant's name, and deserializing null or an unmatched string
 * returns UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.accessories.AccessoryType;

public final class AccessoryTypeSerializer extends EnumStringSerializer<AccessoryType> {

	private static class LazyHolder {
		static final AccessoryTypeSerializer INSTANCE = new AccessoryTypeSerializer();
	}

	public static AccessoryTypeSerializer getInstance() {
		return LazyHolder.INSTANCE;
	}

	private AccessoryTypeSerializer() {
		super(AccessoryType.class);
	}

	@Override
	protected AccessoryType getFallbackValue() {
		return AccessoryType.UNKNOWN;
	}
}
