/*
 * Internal enum with two cardholder presence values: mail order and telephone order.
 */
package io.mpos.shared.processors.payworks.services.response

internal enum class CardHolderPresenceType {
    MAIL_ORDER, TELEPHONE_ORDER
}
