/*
 * Holds what one upload needs: the provider mode, the merchant credentials and the log file.
 */
package io.mpos.externallogger

import io.mpos.provider.ProviderMode
import java.io.File

data class UploadLogsParameters(
    val providerMode: ProviderMode,
    val merchantIdentifier: String,
    val merchantSecret: String,
    val externalFile: File
)
