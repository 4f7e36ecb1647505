package io.mpos.platform;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;

/**
 * Grants access between the SDK Java code (host) and the platform-specific code (guest). The host can ask the
 * guest to provide platform-specific objects through this interface.
 */
public interface PlatformToolkit {

    /**
     * Specifies whether the host is running in the context of a debug build
     */
    boolean isDebugBuild();

    /**
     * Creates an Accessory object on the guest-level and passes it to the host
     */
    Accessory createAccessory(AccessoryParameters parameters);

    /**
     * The getters below hand the host the platform-specific service implementations.
     */
    EventDispatcher getEventDispatcher();

    DeviceInformation getDeviceInformation();

    AssetsLoader getAssetsLoader();

    SqlDriverFactory getSqlDriverFactory();

    /**
     * Supplies the concrete image compressor for the platform.
     */
    AbstractImageHelper getImageHelper();

    SettableLocalizationToolbox getLocalizationToolbox();

    TextToSpeechProxy getTextToSpeechProxy();

}
