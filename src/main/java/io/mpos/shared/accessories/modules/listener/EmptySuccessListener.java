package io.mpos.shared.accessories.modules.listener;

/**
 * Success listener.
 */
public interface EmptySuccessListener {

    /**
     * Gets called when the operation was finished successfully.
     */
    void onOperationSuccess();

}
