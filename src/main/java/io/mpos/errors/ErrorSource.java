package io.mpos.errors;

/**
 * Enum holding the source/origin of an mPOS error.
 */
public enum ErrorSource {
	/**
	 * Error source is unknown.
	 */
	UNKNOWN,

	/**
	 * Error was caused by an invalid input. Check your parameters for validity.
	 */
	PARAMETER,

	/**
	 * Error was caused by a transaction itself. Cancel or retry the transaction.
	 */
	TRANSACTION,

	/**
	 * Error was caused by a Bluetooth device. This can either be a "Smart Case",
	 * a card reader or a tablet used as payment terminal. Turn off/turn on the
	 * device, re-pair the bluetooth devices. Optionally turn off Bluetooth and
	 * restart your phone and/or the Bluetooth device.
	 */
	ACCESSORY,

	/**
	 * Error occurred using server side functionality without local counterpart.
	 */
	SERVER,

	/**
	 * Error was caused by the mPOS SDK. Check your device and OS is officially
	 * supported. Update to the latest mPOS SDK version.
	 */
	SDK,

	/**
	 * Internal errors that should not happen in a productive environment
	 */
	INTERNAL,

	/**
	 * Error was caused by Tap2Phone SDK. Check your device and OS is officially
	 * supported. Update to the latest mPOS SDK version.
	 */
    TAP2PHONE_SDK

}
