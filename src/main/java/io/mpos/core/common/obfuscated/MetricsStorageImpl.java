/*
 * Buffers backend metrics DTOs in a record collection, each stored under a freshly generated UUID
 * key, so repeated inserts of equal data add separate records. Reads and deletes work on pages
 * given by offset and limit. Every public method logs, then runs its worker on a Bolts background
 * task. Workers report results or a mapped MposError to the callback, and non-storage exceptions
 * fault the task and go to the attached FailureHandlingContinuation.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

import java.util.ArrayList;
import java.util.List;

public class MetricsStorageImpl implements MetricsStorage {

    private final RecordCollection<BackendMetricsDTO> metricsStorage;
    private final UuidGenerator identifierGenerator;

    public MetricsStorageImpl(RecordCollection<BackendMetricsDTO> metricsStorage) {
        this.metricsStorage = metricsStorage;

        this.identifierGenerator = new UuidGenerator();
    }

    /**
     * Same mapping as the other storages, except that a missing record is reported as
     * TRANSACTION_REFERENCE_NOT_FOUND.
     */
    private MposError toMposError(StorageException exception) {
        switch (exception.getErrorType()) {
            case INSERT_FAILED:
            case UPDATE_FAILED:
            case DELETE_FAILED:
            case READ_FAILED:
                return new DefaultMposError(exception);

            case NOT_FOUND:
                return new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND,
                        exception.getMessage());

            case INVALID_PARAMETER:
                return new DefaultMposError(ErrorType.PARAMETER_INVALID,
                        exception.getMessage());

            default:
                return new DefaultMposError(exception);
        }
    }

    private Void storeMetrics(BackendMetricsDTO metrics, ResultCallback2<Void> callback) throws Exception {
        try {
            ValueHolder<BackendMetricsDTO> holder = new ValueHolder<BackendMetricsDTO>(metrics);
            // A new UUID key is generated on each call, so inserts do not target existing records.
            this.metricsStorage.insert(this.identifierGenerator.generateUuid(), holder);
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    private Void removeMetricsRange(int offset, int limit, ResultCallback2<Void> callback) throws Exception {
        try {
            this.metricsStorage.deletePage(offset, limit);
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    /**
     * Unwraps each ValueHolder into a plain list, in the order the page returns them. An empty
     * page yields an empty list passed to onSuccess.
     */
    private Void loadMetricsRange(int offset, int limit, ResultCallback2<List<BackendMetricsDTO>> callback) throws Exception {
        try {
            RecordList<BackendMetricsDTO> metricsListDTO = this.metricsStorage.getPage(offset, limit);
            List<BackendMetricsDTO> metricsList = new ArrayList<>();

            for (ValueHolder<BackendMetricsDTO> holder : metricsListDTO.getValues()) {
                BackendMetricsDTO metrics = holder.getValue();
                metricsList.add(metrics);
            }
            // The callback is invoked inside the try, so a StorageException thrown by it would
            // also be reported through onFailure.
            callback.onSuccess(metricsList);
        } catch (StorageException e) {
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    @Override
    public void queryMetrics(final int offset, final int limit, final ResultCallback2<List<BackendMetricsDTO>> callback) {
        Log.i("MetricsStorage", "queryMetrics-offset:" + offset + " limit:" + limit);
        Task.callInBackground(() -> loadMetricsRange(offset, limit, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Query metrics", callback));
    }


    @Override
    public void insertMetrics(final BackendMetricsDTO remoteBackendMetricsDTO, final ResultCallback2<Void> callback) {
        Log.i("MetricsStorage", "insertMetrics");
        Task.callInBackground(() -> storeMetrics(remoteBackendMetricsDTO, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Insert metrics", callback));
    }

    /**
     * The first argument is passed to removeMetricsRange as the offset and the second as the
     * limit, as the log line also shows. For example, (50, 20) deletes the page with offset 50 and
     * limit 20.
     */
    @Override
    public void deleteMetrics(final int metricsPerRequest, final int numberOfSubmittedMetricsItems, final ResultCallback2<Void> callback) {
        Log.i("MetricsStorage", "deleteMetrics-offset:" + metricsPerRequest + " limit:" + numberOfSubmittedMetricsItems);
        Task.callInBackground(() -> removeMetricsRange(metricsPerRequest, numberOfSubmittedMetricsItems, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Delete metrics", callback));
    }

}
