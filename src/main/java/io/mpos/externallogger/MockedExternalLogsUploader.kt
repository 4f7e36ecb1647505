/*
 * Implements the uploader by calling onSuccess at once, ignoring the parameters and never calling
 * onError.
 */
package io.mpos.externallogger

import io.mpos.errors.MposError

internal class MockedExternalLogsUploader : ExternalLogsUploader {
    override fun uploadLogs(
        uploadLogsParameters: UploadLogsParameters,
        onSuccess: () -> Unit,
        onError: (MposError) -> Unit
    ) = onSuccess()
}
