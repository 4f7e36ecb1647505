/*
 * Supplies one shared serializer for each of three WhitelistAccessory enums: UpdateStatus,
 * RequiredEncryption and EncryptionStatus. Each serializer is an EnumStringSerializer bound to its
 * enum class and overrides the fallback hook to return that enum's UNKNOWN constant. The static
 * getters hand out instances created by the holder idiom. Each serializer is therefore built once,
 * on the first call to its getter, and the JVM's class initialization makes that first
 * construction thread-safe.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization;

import io.mpos.shared.provider.WhitelistAccessory;

public final class WhitelistAccessorySerializers {

	/**
	 * Reading LazyHolder.INSTANCE here triggers construction of the single instance, and later
	 * calls return the same object.
	 */
	public static UpdateStatusSerializer getUpdateStatusSerializer() {
		return UpdateStatusSerializer.LazyHolder.INSTANCE;
	}

	public static RequiredEncryptionSerializer getRequiredEncryptionSerializer() {
		return RequiredEncryptionSerializer.LazyHolder.INSTANCE;
	}

	public static EncryptionStatusSerializer getEncryptionStatusSerializer() {
		return EncryptionStatusSerializer.LazyHolder.INSTANCE;
	}

	@SuppressWarnings("FieldCanBeLocal")
	public static final class UpdateStatusSerializer extends EnumStringSerializer<WhitelistAccessory.UpdateStatus>{

		/**
		 * The nested holder class is initialised only when INSTANCE is first read, which defers
		 * construction until a getter is called.
		 */
		private static class LazyHolder {
			static final UpdateStatusSerializer INSTANCE = new UpdateStatusSerializer();
		}

		/**
		 * Private, so the holder's INSTANCE is the only way to obtain one; the enum class token is
		 * passed up to the base serializer.
		 */
		private UpdateStatusSerializer() {
			super(WhitelistAccessory.UpdateStatus.class);
		}

		@Override
		protected WhitelistAccessory.UpdateStatus getFallbackValue() {
			return WhitelistAccessory.UpdateStatus.UNKNOWN;
		}
	}

	@SuppressWarnings("FieldCanBeLocal")
	public static final class RequiredEncryptionSerializer extends EnumStringSerializer<WhitelistAccessory.RequiredEncryption> {

		private static class LazyHolder {
			static final RequiredEncryptionSerializer INSTANCE = new RequiredEncryptionSerializer();
		}

		private RequiredEncryptionSerializer() {
			super(WhitelistAccessory.RequiredEncryption.class);
		}

		@Override
		protected WhitelistAccessory.RequiredEncryption getFallbackValue() {
			return WhitelistAccessory.RequiredEncryption.UNKNOWN;
		}
	}

	@SuppressWarnings("FieldCanBeLocal")
	public static final class EncryptionStatusSerializer extends EnumStringSerializer<WhitelistAccessory.EncryptionStatus> {

		private static class LazyHolder {
			static final EncryptionStatusSerializer INSTANCE = new EncryptionStatusSerializer();
		}

		private EncryptionStatusSerializer() {
			super(WhitelistAccessory.EncryptionStatus.class);
		}

		@Override
		protected WhitelistAccessory.EncryptionStatus getFallbackValue() {
			return WhitelistAccessory.EncryptionStatus.UNKNOWN;
		}
	}
}
