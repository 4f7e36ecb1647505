/*
 * Sends a force-void request for one transaction to the backend and reports the outcome through a
 * success/failure listener. start first checks the status against a fixed allow-list and fails at
 * once with an internal-inconsistency error otherwise. For a valid status it installs a listener
 * on one anonymous PayworksBaseService subclass, sets the endpoint built from the transaction id,
 * and posts the status as JSON. A successful response is converted into a Transaction before it
 * reaches the caller, while HTTP failures are passed through unchanged.
 */
package io.mpos.shared.network.services

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import io.mpos.core.common.obfuscated.AbstractHttpService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.PayworksBaseService
import io.mpos.core.common.obfuscated.ProviderModeUrls
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.network.dto.ForceVoidPayloadDTO
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes

class ForceVoidTransactionService @AssistedInject constructor(
    @Assisted providerOptions: ProviderOptions,
    deviceInformation: DeviceInformation,
    httpServiceWrapper: ServiceWrapper
) {

    companion object {
        private const val ENDPOINT_TEMPLATE = "transactions/%s/void"
        /**
         * Only these four statuses may be force-voided; start rejects any other status before a
         * request is made.
         */
        private val validStatusCodes = listOf(
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR,
            TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED
        )
    }

    private val dtoConversionHelper: DTOConversionHelper = DTOConversionHelper()

    /**
     * One instance per service, reused by every start call; each call replaces its listener and
     * endpoint.
     */
    private val internalService = object : PayworksBaseService(
        deviceInformation,
        ProviderModeUrls(),
        providerOptions,
        httpServiceWrapper
    ){
        fun <T, Q> postRequest(payload: Q, response: Class<T>) {
            // The URL is built from the endpoint set beforehand, so setEndPoint must run before
            // this call.
            postJson(createServiceUrl(), payload, response)
        }

        fun <T> setHttpServiceListener(listener: HttpServiceListener<T>) {
            // TODO: Check if casting the listener here is OK
            httpServiceListener = listener as HttpServiceListener<Any>
        }
    }

    private fun isTransactionStatusValid(status: TransactionStatusDetailsCodes): Boolean {
        return validStatusCodes.contains(status)
    }

    fun start(transactionId: String,
              status: TransactionStatusDetailsCodes,
              listener: ForceVoidTransactionSuccessFailureListener
    ) {
        if (!isTransactionStatusValid(status)) {
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Transaction has an invalid status for void! Expected any of $validStatusCodes but got $status"
                )
            )
            // For a rejected status no request is sent and no HTTP listener is installed.
            return
        }

        val httpServiceListener = object : HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> {

            override fun onHTTPServiceFailure(service: AbstractHttpService, error: MposError) {
                listener.onFailure(error)
            }

            override fun onHTTPServiceSuccess(service: AbstractHttpService, response: BackendTransactionInBodyServicesResponseDTO) {
                // Only the response's data payload is converted; the response wrapper itself is
                // not handed on.
                val resultTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.data)
                listener.onSuccess(resultTransaction)
            }
        }
        internalService.setHttpServiceListener(httpServiceListener)

        // For example, the id "abc" yields "transactions/abc/void".
        val endPoint = ENDPOINT_TEMPLATE.format(transactionId)
        internalService.setEndPoint(endPoint)

        val dto = ForceVoidPayloadDTO(
            reason = status
        )
        internalService.postRequest(dto, BackendTransactionInBodyServicesResponseDTO::class.java)
    }
}
