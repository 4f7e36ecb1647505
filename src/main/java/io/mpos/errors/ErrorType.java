package io.mpos.errors;

/**
 * Enum holding the detailed type of an error. An enum is necessary because in
 * some cases it cannot be guaranteed that a detailed error description is
 * available or meaningful for the user.
 */
public enum ErrorType {

	/* Unknown */
	/**
	 * Error is unknown in the current context. Check developer info for details.
	 */
	UNKNOWN(ErrorSource.UNKNOWN, "Unknown"),

	/* Parameter */
	/**
	 * A parameter of a function call was missing. Check your code for errors.
	 */
	PARAMETER_MISSING(ErrorSource.PARAMETER, "ParameterMissing"),

	/**
	 * A parameter of a function call was invalid. Check your code for errors.
	 */
	PARAMETER_INVALID(ErrorSource.PARAMETER, "ParameterInvalid"),

	/* Accessory */
	/**
	 * Accessory was not found. Make sure the correct mPOS accessory is switched
	 * on and Bluetooth is turned on.
	 */
	ACCESSORY_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryNotFound"),

	/**
	 * Accessory was not connected. Make sure the mPOS accessory is connected
	 * before retrying the command.
	 */
	ACCESSORY_NOT_CONNECTED(ErrorSource.ACCESSORY, "AccessoryNotConnected"),

	/**
	 * Accessory cannot be used because Bluetooth is disabled. Turn on Bluetooth
	 * on your device.
	 */
	ACCESSORY_BLUETOOTH_DISABLED(ErrorSource.ACCESSORY, "AccessoryBluetoothDisabled"),

	/**
	 * Accessory cannot be used because it is not paired with this device. Configure device pairing in your device's settings.
	 */
	ACCESSORY_NOT_PAIRED(ErrorSource.ACCESSORY, "AccessoryNotPaired"),

	/**
	 * Accessory cannot be used because it is already connected to this device.
	 * If you want to connect to another device, connect this device to another Bluetooth device first or turn off
	 * the card reader.
	 */
	ACCESSORY_ALREADY_CONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyConnected"),

	/**
	 * The accessory has already been disconnected. Try later.
	 */
	ACCESSORY_ALREADY_DISCONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyDisconnected"),

	/**
	 * Accessory is currently busy. Wait until the current action on the accessory has finished before retrying renew the
	 * request.
	 */
	ACCESSORY_BUSY(ErrorSource.ACCESSORY, "AccessoryBusy"),

	/**
	 * Accessory is not allowed to perform the requested operation.
	 */
	ACCESSORY_NOT_WHITELISTED(ErrorSource.ACCESSORY, "AccessoryNotWhitelisted"),

	/**
	 * Accessory is deactivated for processing.
	 */
	ACCESSORY_DEACTIVATED(ErrorSource.ACCESSORY, "AccessoryDeactivated"),

	/**
	 * The payment accessory requires an update.
	 */
	ACCESSORY_REQUIRES_UPDATE(ErrorSource.ACCESSORY, "AccessoryRequiresUpdate"),

	/**
	 * The battery level of the payment accessory is low. Charge the card reader
	 * to continue using it.
	 */
	ACCESSORY_BATTERY_LOW(ErrorSource.ACCESSORY, "AccessoryBatteryLow"),

	/**
	 * Accessory was tampered w/ and should be sent for inspection.
	 */
	ACCESSORY_TAMPERED(ErrorSource.ACCESSORY, "AccessoryTampered"),

	/**
	 * Accessory returned an unspecified error not covered by any of the more
	 * specific error types.
	 */
	ACCESSORY_ERROR(ErrorSource.ACCESSORY, "AccessoryError"),

	/**
	 * Accessory does not have the requested component.
	 */
	ACCESSORY_COMPONENT_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryComponentNotFound"),

	/**
	 * Accessory printer is already processing another print job.
	 */
	ACCESSORY_COMPONENT_PRINTER_BUSY(ErrorSource.ACCESSORY, "AccessoryComponentPrinterBusy"),

	/**
	 * Accessory printer has low voltage to complete the print job.
	 */
	ACCESSORY_COMPONENT_PRINTER_LOW_VOLTAGE(ErrorSource.ACCESSORY, "AccessoryComponentPrinterLowVoltage"),

	/**
	 * Accessory printer cannot print because of out of paper.
	 */
	ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT(ErrorSource.ACCESSORY, "AccessoryComponentPrinterPaperLowOrOut"),

	/**
	 * Accessory printer cannot print because the cover is open.
	 */
	ACCESSORY_COMPONENT_PRINTER_COVER_OPEN(ErrorSource.ACCESSORY, "AccessoryComponentPrinterCoverOpen"),
	/**
	 * Accessory printer returned an unspecified error not covered by any of the more
	 * specific error types.
	 */
	ACCESSORY_COMPONENT_PRINTER_ERROR(ErrorSource.ACCESSORY, "AccessoryComponentPrinterGenericError"),

    /* Tap2Phone */
    /**
	 * Tap2Phone SDK error
	 */
	TAP2PHONE_INTERNAL_ERROR(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneInternalError"),

    /**
	 * Tap2Phone SDK has an unknown IMEI configured or the configured IMEI could not be verified.
	 */
    TAP2PHONE_UNKNOWN_IMEI(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneUnknownIMEI"),

    /**
	 * Tap2Phone SDK failed to communicate with the Tap2Phone Server - most probably a network issue.
	 */
    TAP2PHONE_STATE_NETWORK_ERROR(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneNetworkError"),

    /**
	 * Tap2Phone SDK device could not be verified.
	 */
    TAP2PHONE_ASI_ERROR(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneASIError"),

    /**
	 * Tap2Phone SDK device is disabled and can therefore not be used for processing.
	 */
    TAP2PHONE_DEVICE_DISABLED(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneDeviceDisabled"),
    /**
	 * Tap2Phone SDK device is not enrolled for processing.
	 */
    TAP2PHONE_DEVICE_NOT_ENROLLED(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneDeviceNotEnrolled"),

    /**
	 * Tap2Phone SDK The configured device only works with the internal NFC reader, but the NFC reader is disabled.
	 */
    TAP2PHONE_READER_NFC_DISABLED(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneReaderNfcDisabled"),

    /**
	 * Tap2Phone SDK device is enrolled for a specific merchant, which does not match to the currently configured merchant.
	 */
    TAP2PHONE_ENROLLED_MERCHANT_DOES_NOT_MATCH_CURRENT(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneEnrolledMerchantNotMatchingCurrent"),

	/* Transaction */
	/**
	 * Transaction session could not be found. Make sure the correct credentials
	 * are used and a transaction session is created prior to fetching it.
	 */
    TRANSACTION_SESSION_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionSessionNotFound"),

	/**
	 * Transaction session has expired. Create a new transaction session.
	 */
    TRANSACTION_SESSION_EXPIRED(ErrorSource.TRANSACTION, "TransactionSessionExpired"),

	/**
	 * Transaction reference could not be found. Make sure the correct
	 * credentials are used and a transaction session is created prior
	 * to fetching its transactions/references.
	 */
    TRANSACTION_REFERENCE_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionReferenceNotFound"),

	/**
	 * Transaction is invalid. Check your parameters and network connection and
	 * retry.
	 */
    TRANSACTION_INVALID(ErrorSource.TRANSACTION, "TransactionInvalid"),

	/**
	 * Transaction is currently busy. Wait until the current action has finished
	 * before retrying renew the request.
	 */
	TRANSACTION_BUSY(ErrorSource.TRANSACTION, "TransactionBusy"),

	/**
	 * Transaction could not be aborted anymore. Usually this happens if money
	 * is being moved - either from the customer's card/account or to your
	 * account, therefore aborting is prohibited.
	 */
    TRANSACTION_NO_LONGER_ABORTABLE(ErrorSource.TRANSACTION, "TransactionNoLongerAbortable"),

	/**
	 * Transaction was declined by the payment gateway. You can check the
	 * transaction result to determine what happened.
	 */
    TRANSACTION_DECLINED(ErrorSource.TRANSACTION, "TransactionDeclined"),

	/**
	 * Transaction was declined by the payment gateway because it is not allowed to execute a financial capture, which
	 * is higher than the total authorized amount. You can check the transaction result to
	 * determine what happened.
	 */
    TRANSACTION_DECLINED_CAPTURE_EXCEEDS_AUTHORIZED(ErrorSource.TRANSACTION, "TransactionDeclinedCaptureExceedsAuthorized"),

	/**
	 * Incremental authorization of a payment transaction is not possible with this payment transaction. You can check the
	 * transaction result to determine why the incremental authorization failed
	 */
    INCREMENTAL_AUTH_NOT_POSSIBLE(ErrorSource.TRANSACTION, "IncrementalAuthNotPossible"),

	/**
	 * Incremental authorization of a payment transaction is not possible due to restrictions on the payment card used for
	 * this payment transaction. You can check the transaction result to determine why the incremental authorization
	 * failed
	 */
	INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD(ErrorSource.TRANSACTION, "IncrementalAuthNotSupportedByCard"),

	/**
	 * Transaction was aborted. You can check the transaction result to determine
	 * what happened.
	 */
	TRANSACTION_ABORTED(ErrorSource.TRANSACTION, "TransactionAborted"),

	/**
	 * Transaction returned an unspecified error. You can check the developer
	 * info property to determine what happened.
	 */
	TRANSACTION_ERROR(ErrorSource.TRANSACTION, "TransactionError"),

	/**
	 * Transaction returned an unspecified error with cause. You can check the developer
	 * info property to determine what happened.
	 */
	TRANSACTION_ACTION_ERROR(ErrorSource.TRANSACTION, "TransactionActionError"),

	/**
	 * Account verification is not supported for this Payment Card
	 */
	ACCOUNT_VERIFICATION_NOT_SUPPORTED_BY_CARD(ErrorSource.TRANSACTION, "AccountVerificationNotSupportedByCard"),

	/**
	 * Transaction was aborted because we couldn't get the ONLINE pin from the user
	 */
	ABORTED_PIN_ENTRY_TIMED_OUT(ErrorSource.TRANSACTION, "TimeoutInputPinError"),

	/**
	 * Void of the transaction ended inconclusive. You can check the developer
	 * info property to determine what happened.
	 */
	TRANSACTION_VOID_INCONCLUSIVE(ErrorSource.TRANSACTION, "TransactionVoidInconclusive"),

	/**
	 * Transaction Reversal is scheduled. The Reversal will take place in the future.
	 */
	TRANSACTION_REVERSAL_SCHEDULED(ErrorSource.TRANSACTION, "TransactionReversalScheduled"),

	/* Server */
	/**
	 * A server call timed out. Please check your network connection and
	 * retry the action in a moment.
	 */
    SERVER_TIMEOUT(ErrorSource.SERVER, "ServerTimeout"),

	/**
	 * The payment server is currently unavailable. Please retry a few moments
	 * later.
	 */
    SERVER_UNAVAILABLE(ErrorSource.SERVER, "ServerUnavailable"),

	/**
	 * One of the gateways is currently unavailable. Please retry a few moments
	 * later.
	 */
    SERVER_GATEWAY_UNAVAILABLE(ErrorSource.SERVER, "ServerGatewayUnavailable"),

	/**
	 * Server authentication failed. Please check your credentials and create a
	 * new merchant configuration object.
	 */
    SERVER_AUTHENTICATION_FAILED(ErrorSource.SERVER, "ServerAuthenticationFailed"),

	/**
	 * Server pinning with remote failed. Please check your network and retry. This error occurs if the Android
	 * keystore is corrupted. This corruption mostly occurs if the user pressed "Clear credentials" in the "Settings"
	 * App. To troubleshoot this contact mPOS support.
	 */
    SERVER_PINNING_WITH_REMOTE_FAILED(ErrorSource.SERVER, "ServerPinningWithRemoteFailed"),

	/**
	 * Server returned an invalid response. Please contact our support.
	 */
    SERVER_INVALID_RESPONSE(ErrorSource.SERVER, "ServerInvalidResponse"),

	/**
	 * Server returned an unknown error. Please check your network, your
	 * credentials and retry.
	 */
    SERVER_ERROR(ErrorSource.SERVER, "ServerError"),

	/**
	 * Server authentication failed because username is unknown.
	 */

    SERVER_UNKNOWN_USERNAME(ErrorSource.SERVER, "ServerUnknownUsername"),

	/**
	 * Server returned an invalid batch id. Please contact our support.
	 */
    SERVER_OFFLINE_BATCH_MALFORMED(ErrorSource.SERVER, "ServerOfflineBatchMalformed"),

	/**
	 * Payload exceeded
	 */
    SERVER_PAYLOAD_EXCEEDED(ErrorSource.SERVER, "ServerPayloadExceeded"),

	/**
	 * Server can not complete the action. Do not retry the action again.
	 */
    SERVER_STOP_ACTION(ErrorSource.SERVER, "ServerStopAction"),

	/* SDK */
	/**
	 * SDK resources could not be "found". This error should only occur in case
	 * of mis-installation or modification to the SDK. Please check your
	 * installation or consult the support.
	 */
    SDK_RESOURCES_NOT_FOUND(ErrorSource.SDK, "SDKResourcesNotFound"),

	/**
	 * SDK resources have been modified. This error should only occur in case of
	 * mis-installation or modification to the SDK. Please check your
	 * installation or consult the support.
	 */
    SDK_RESOURCES_MODIFIED(ErrorSource.SDK, "SDKResourcesModified"),

	/**
	 * Required configuration of the SDK is missing. This error should not be
	 * identified since the {@link MposSdkConfigurationProperties}
	 * implementation needs to provide all required settings/configurations
	 */
    SDK_CONFIGURATION_MISSING(ErrorSource.SDK, "SDKConfigurationMissing"),

	/**
	 * A called feature has not been enabled/activated. Check your merchant account or contact support to report this.
	 */
    SDK_FEATURE_NOT_ENABLED(ErrorSource.SDK, "SDKFeatureNotEnabled"),

	/* Internal */
	/**
	 * The processing result enum states only {@link ProcessingResult#FAILURE}, while the error enum indicates success.
	 */
	INTERNAL_INCONSISTENCY(ErrorSource.INTERNAL, "InternalInconsistency");

	/**
	 * Fixed at construction, so every constant's source is set once by its declaration above.
	 * Adding a type means choosing one of the ErrorSource values there; nothing here derives it.
	 */
	private final ErrorSource mErrorSource;
	/**
	 * String form of the type, distinct from the constant name: for example
	 * ACCESSORY_COMPONENT_PRINTER_ERROR carries "AccessoryComponentPrinterGenericError" and
	 * ABORTED_PIN_ENTRY_TIMED_OUT carries "TimeoutInputPinError". Renaming a constant therefore
	 * leaves its key unchanged, and changing a key changes what callers matching on it see.
	 */
	private final String mKey;

	/**
	 * Enum constructors are implicitly private, so the pairs listed above are the complete set of
	 * source and key combinations. Neither argument is checked; every constant here passes a
	 * non-null source and a non-empty key.
	 */
	ErrorType(ErrorSource errorSource, String key) {
		this.mErrorSource = errorSource;
		this.mKey = key;
	}

	/**
	 * Returns the error source.
	 * 
	 * @return error source
	 */
	public ErrorSource getErrorSource() {
		// Several types share one source, so grouping or handling by source treats, say, every
		// printer failure and a lost connection alike as ACCESSORY.
		return mErrorSource;
	}
	
	/**
	 * Returns the key given at declaration, never the constant name; see the field for how the two
	 * differ.
	 */
	public String getKey() {
		return mKey;
	}
}
