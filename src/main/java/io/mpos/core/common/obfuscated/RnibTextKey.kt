/*
 * Lists the RNIB accessibility text keys. Each key string is looked up in the rnib map of the
 * loaded localization data, so it must match the JSON key exactly.
 */
package io.mpos.core.common.obfuscated

/**
 * Keys of the RNIB accessibility texts.
 */
enum class RnibTextKey(val key: String) {
    INTRO("Intro"),
    PIN_PAD_DESCRIPTION("PinPadDescription"),
    PIN_ACCEPTED("PinAccepted"),
    PIN_IS_INCORRECT("PinIsIncorrect"),
    PIN_IS_INCORRECT_ON_LAST_TRY("PinIsIncorrectOnLastTry"),
    PIN_ENTRY_CANCELLED("PinEntryCancelled"),
    TRANSACTION_FAILED("TransactionFailed"),
    TRANSACTION_APPROVED("TransactionApproved"),
    TRANSACTION_DECLINED("TransactionDeclined"),
    TRANSACTION_ACCEPTED("TransactionAccepted"),
    REMOVE_CARD("RemoveCard"),
}
