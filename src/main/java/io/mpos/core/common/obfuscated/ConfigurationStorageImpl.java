/*
 * Keeps the SDK configuration as one record under the fixed key "configuration" in a record
 * collection, converting between Configuration and LocalConfigurationDto on the way in and out.
 * Each public method logs, then runs its private worker on a Bolts background task and returns
 * immediately. The worker reports success, or a StorageException translated by toMposError, to the
 * callback. Any other exception leaves the worker, faults the task and is handed to the
 * FailureHandlingContinuation attached with continueWith.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter;
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter;
import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.provider.configuration.Configuration;

public class ConfigurationStorageImpl implements ConfigurationStorage {

    private final RecordCollection<LocalConfigurationDto> configStorage;

    private final ConfigurationDtoToConfigurationConverter dtoToConfigConverter;
    private final ConfigurationToConfigurationDtoConverter configToDtoConverter;

    /**
     * Both converters are created here and share one DTOConversionHelper instance.
     */
    public ConfigurationStorageImpl(RecordCollection<LocalConfigurationDto> configurationStorage) {
        this.configStorage = configurationStorage;

        DTOConversionHelper helper = new DTOConversionHelper();
        this.configToDtoConverter = new ConfigurationToConfigurationDtoConverter(helper);
        this.dtoToConfigConverter = new ConfigurationDtoToConfigurationConverter(helper);
    }

    /**
     * Maps storage error types to SDK errors. A missing record becomes SDK_CONFIGURATION_MISSING
     * and a bad parameter becomes PARAMETER_INVALID, each keeping the exception message. Insert,
     * update, delete, read and unknown failures wrap the exception itself.
     */
    private MposError toMposError(StorageException exception) {
        switch (exception.getErrorType()) {
            case INSERT_FAILED:
            case UPDATE_FAILED:
            case DELETE_FAILED:
            case READ_FAILED:
                return new DefaultMposError(exception);

            case NOT_FOUND:
                return new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING,
                        exception.getMessage());

            case INVALID_PARAMETER:
                return new DefaultMposError(ErrorType.PARAMETER_INVALID,
                        exception.getMessage());

            default:
                return new DefaultMposError(exception);
        }
    }

    /**
     * Returns Void only to fit the Callable given to Task.callInBackground. The real result goes
     * to the callback, which runs on the background thread.
     */
    private Void storeConfiguration(Configuration configuration, ResultCallback2<Void> callback) throws Exception {
        try {
            LocalConfigurationDto dto = this.configToDtoConverter.createConfigurationDto(configuration);
            ValueHolder<LocalConfigurationDto> dtoHolder = new ValueHolder<LocalConfigurationDto>(dto);
            // Writes under the same fixed key that load and delete use, so those methods act on
            // the record written here.
            this.configStorage.save("configuration", dtoHolder);
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    private Void removeStoredConfiguration(ResultCallback2<Void> callback) throws Exception {
        try {
            this.configStorage.delete("configuration");
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    private Void loadStoredConfiguration(ResultCallback2<Configuration> callback) throws Exception {
        try {
            // If the collection signals NOT_FOUND for the key, the callback gets
            // SDK_CONFIGURATION_MISSING instead of a configuration.
            RecordList<LocalConfigurationDto> configDtos = this.configStorage.get("configuration");
            LocalConfigurationDto dto = configDtos.getFirst().getValue();
            Configuration config = this.dtoToConfigConverter.createConfiguration(dto);
            callback.onSuccess(config);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    @Override
    public void getConfiguration(final ResultCallback2<Configuration> callback) {
        Log.i("ConfigStorage", "getConfiguration");
        // continueWith runs the continuation whatever the task outcome. Exceptions other than
        // StorageException, including ones thrown by the callback itself, are passed to the
        // continuation built from this label and the callback.
        Task.callInBackground(() -> loadStoredConfiguration(callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Get configuration", callback));
    }


    @Override
    public void setConfiguration(final Configuration configuration, final ResultCallback2<Void> callback) {
        Log.i("ConfigStorage", "setConfiguration");
        Task.callInBackground(() -> storeConfiguration(configuration, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Set configuration", callback));
    }

    @Override
    public void deleteConfiguration(ResultCallback2<Void> callback) {
        Log.i("ConfigStorage", "deleteConfiguration");
        Task.callInBackground(() -> removeStoredConfiguration(callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Delete configuration", callback));
    }

}
