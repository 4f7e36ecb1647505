/*
 * Sends one file as a multipart POST to the v1 logs endpoint, relying on the inherited base
 * service for URL building and transport.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.PayworksBaseService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.ProviderModeUrls
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import java.io.File

internal class ExternalLogsHTTPService(
    providerOptions: ProviderOptions,
    private val file: File,
    deviceInformation: DeviceInformation,
    serviceConfig: ProviderModeUrls,
    httpServiceWrapper: ServiceWrapper
) : PayworksBaseService(deviceInformation, serviceConfig, providerOptions, httpServiceWrapper) {

    private val endpointTemplate = "logs"

    override fun getApiVersion() = "v1"

    /**
     * The listener and endpoint must be set before the URL is created and the request is posted,
     * so this order matters.
     */
    fun start(listener: HttpServiceListener<*>) {
        httpServiceListener = listener
        setEndPoint(endpointTemplate)
        postMultipart(createServiceUrl(), file)
    }
}
