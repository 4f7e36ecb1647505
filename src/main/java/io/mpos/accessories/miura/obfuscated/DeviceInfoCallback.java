package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

import java.util.Map;

/**
 * Device information read from the reset reply: serialNumber, deviceType, osVersion and
 * mpiVersion.
 */
public interface DeviceInfoCallback {
    void onData(ResponseHandler handler, Map<String, String> data);

    /**
     * Called instead of onData when the information cannot be read.
     */
    void onError(ResponseHandler handler, MposError error);
}
