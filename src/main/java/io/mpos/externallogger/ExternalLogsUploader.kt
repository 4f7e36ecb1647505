package io.mpos.externallogger

import io.mpos.errors.MposError

/**
 * Each implementation reports the outcome through exactly one of the callbacks.
 */
interface ExternalLogsUploader {

    /**
     * @param uploadLogsParameters Details of logs which should be uploaded
     * @param onSuccess reports success
     * @param onError reports error returned from backend service
     */
    fun uploadLogs(uploadLogsParameters: UploadLogsParameters, onSuccess: () -> Unit, onError: (MposError) -> Unit)
}
