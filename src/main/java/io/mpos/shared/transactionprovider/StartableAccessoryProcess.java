package io.mpos.shared.transactionprovider;

import io.mpos.transactionprovider.AccessoryProcess;

/**
 * An accessory process that the accessory module builds first and then starts.
 */
public interface StartableAccessoryProcess extends AccessoryProcess {

    /**
     * Building the process does not run it; nothing runs until this is called.
     */
    void start();
}
