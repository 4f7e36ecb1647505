/*
 * Uploads a log file to a backend logs endpoint and reports the outcome through the success and
 * error callbacks. In MOCK provider mode it reports success without sending any request. Otherwise
 * it builds provider options from the caller's credentials, passes them with the file to a new
 * ExternalLogsHTTPService, and maps that service's listener callbacks onto the given callbacks.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.AbstractHttpService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.ProviderModeUrls
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.DefaultProviderOptions
import io.mpos.transactions.TransactionAction
import java.util.EnumSet

internal class DefaultExternalLogsUploader(
        private val deviceInformation: DeviceInformation,
        private val httpServiceWrapper: ServiceWrapper
) : ExternalLogsUploader {
    override fun uploadLogs(uploadLogsParameters: UploadLogsParameters, onSuccess: () -> Unit, onError: (MposError) -> Unit) {
        // MOCK mode skips the network entirely and always succeeds.
        if (uploadLogsParameters.providerMode == ProviderMode.MOCK) {
            onSuccess()
            return
        }
        val options = DefaultProviderOptions(
            uploadLogsParameters.providerMode,
            uploadLogsParameters.merchantIdentifier,
            uploadLogsParameters.merchantSecret,
            EnumSet.of(TransactionAction.CUSTOMER_IDENTIFICATION)
        )
        // A new service is built for each upload, so no request state is shared between calls.
        val externalLogsHttpService = ExternalLogsHTTPService(
            options,
            uploadLogsParameters.externalFile,
            deviceInformation,
            ProviderModeUrls(),
            httpServiceWrapper
        )

        externalLogsHttpService.start(object : HttpServiceListener<Any> {
                override fun onHTTPServiceFailure(service: AbstractHttpService, error: MposError) {
                    onError(error)
                }
                // The response body is ignored; only completion matters.
                override fun onHTTPServiceSuccess(service: AbstractHttpService?, response: Any?) {
                    onSuccess()
                }
            })
    }
}
