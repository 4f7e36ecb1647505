/*
 * Supplies DeviceInformation from DeviceInformationModule.deviceInformation(), a binding with no
 * inputs; the external logs uploader factory consumes this type. get() and the static method share
 * one path, and nothing is cached in the factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.DeviceInformation;

public final class DeviceInformationModule_DeviceInformationFactory implements Factory<DeviceInformation> {
  private final DeviceInformationModule module;

  public DeviceInformationModule_DeviceInformationFactory(DeviceInformationModule module) {
    this.module = module;
  }

  @Override
  public DeviceInformation get() {
    return deviceInformation(module);
  }

  public static DeviceInformationModule_DeviceInformationFactory create(
      DeviceInformationModule module) {
    return new DeviceInformationModule_DeviceInformationFactory(module);
  }

  public static DeviceInformation deviceInformation(DeviceInformationModule instance) {
    // checkNotNullFromProvides throws NullPointerException on a null result.
    return Preconditions.checkNotNullFromProvides(instance.deviceInformation());
  }
}
