package io.mpos.accessories.miura.obfuscated;

/**
 * The system module's receiver of the device information.
 */
public interface DeviceInformationListener extends DeviceInfoCallback {
}
