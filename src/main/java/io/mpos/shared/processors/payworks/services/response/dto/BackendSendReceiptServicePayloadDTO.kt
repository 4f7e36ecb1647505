/*
 * Internal mutable holder for a receipt e-mail address, which may be null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

internal data class BackendSendReceiptServicePayloadDTO(var emailAddress: String?)
