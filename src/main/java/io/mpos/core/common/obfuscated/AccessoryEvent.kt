/*
 * Defines the sealed hierarchy of events reported about accessories, transactions and the
 * gateway's own bookkeeping. Every event is also a TransactionAccessoryRequest, so it can be
 * passed wherever that type is accepted. Card and approval events carry both an accessory id and a
 * transaction id.
 */
package io.mpos.core.common.obfuscated

sealed class AccessoryEvent: TransactionAccessoryRequest() {
    data class Connected(
        val clientSideAccessoryId: String,
        val accessoryId: String
    ): AccessoryEvent()
    data class Disconnected(
        val accessoryId: String
    ): AccessoryEvent()
    /**
     * A when over CardEvent sees only its five direct subtypes, so Approved must be matched
     * separately.
     */
    sealed class CardEvent: AccessoryEvent() {
        data class IccCardDetected(val accessoryId: String, val transactionId: String): CardEvent()
        data class MagstripeCardDetected(val accessoryId: String, val transactionId: String): CardEvent()
        data class IccCardInvalid(val accessoryId: String, val transactionId: String): CardEvent()
        data class CardRemoved(val accessoryId: String, val transactionId: String): CardEvent()
        /**
         * Besides PaymentCompletedEvent, this is the only event here that carries a
         * PaymentDetails2.PaymentSource.
         */
        data class PerformOnlineAuthorization(
            val accessoryId: String,
            val transactionId: String,
            val transactionSource: PaymentDetails2.PaymentSource
        ): CardEvent()
        // Nested here but derives directly from AccessoryEvent, not CardEvent
        data class Approved(
            val accessoryId: String,
            val transactionId: String
        ): AccessoryEvent()
    }

    /**
     * Echoes the accessoryId and terminalText of a DisplayText command but not its duration.
     */
    data class TextDisplayedSuccess(
        val accessoryId: String,
        val terminalText: AccessoryCommand.DisplayText.TerminalText
    ): AccessoryEvent()

    /**
     * A single shared instance with no data, so it is matched with is Idle or by identity.
     */
    object Idle: AccessoryEvent()

    /**
     * The gateway's own bookkeeping events: each carries the id of the request, operation or
     * accessory it answers.
     */
    data class AccessoryRemovedEvent(val accessoryId: String): AccessoryEvent()
    data class ChangeEvent(val requestId: String, val accessoryId: String): AccessoryEvent()
    data class DelayedEvent(val accessoryId: String, val operationId: String): AccessoryEvent()
    /**
     * Both payment events carry requestId and transactionId, and only the completed event adds the
     * payment source.
     */
    sealed class PaymentEvent: AccessoryEvent() {
        data class PaymentStartedEvent(val requestId: String, val transactionId: String): PaymentEvent()
        data class PaymentCompletedEvent(
            val requestId: String,
            val transactionId: String,
            val source: PaymentDetails2.PaymentSource
        ): PaymentEvent()
    }
}
