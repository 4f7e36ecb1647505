/*
 * Parses a retailer request string into an RTRSaleToPOIRequest through the persistence provider,
 * then picks a single request body out of it. A request carrying none of the five known bodies is
 * rejected with RetailerParsingException, the same exception type used for XML parse failures.
 */
package pl.jaldevan.nexo.retailernetwork.factory

import java.io.StringReader

import pl.jaldevan.nexo.retailerapi.RTRAbortRequest
import pl.jaldevan.nexo.retailerapi.RTRCardAcquisitionRequest
import pl.jaldevan.nexo.retailerapi.RTRPaymentRequest
import pl.jaldevan.nexo.retailerapi.RTRReversalRequest
import pl.jaldevan.nexo.retailerapi.RTRSaleToPOIRequest
import pl.jaldevan.nexo.retailernetwork.model.exception.RetailerParsingException
import pl.jaldevan.nexo.retailernetwork.persistent.RetailerPersistentProvider

class RetailerRequestInfoFactory(
    private val retailerPersistentProvider: RetailerPersistentProvider
) {
    /**
     * The string is wrapped in a StringReader, and malformed XML arrives from the provider as
     * RetailerParsingException.
     */
    private fun readRequestInfoFromXml(request: String) = retailerPersistentProvider
        .read(RTRSaleToPOIRequest::class.java, StringReader(request))

    // When several bodies are set, card acquisition wins over abort, reversal, payment and login.
    private fun getRequestBody(request: RTRSaleToPOIRequest): Any =
        request.cardAcquisitionRequest ?: request.abortRequest ?: request.reversalRequest
            ?: request.paymentRequest ?: request.loginRequest
            ?: throw RetailerParsingException("Cannot extract request body! It does not match any known request type!")
}
