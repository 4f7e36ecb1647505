/*
 * Requests the firmware the backend requires for an accessory. The accessory is not bound at
 * construction. Each getRequiredFirmware call sets the identifier, endpoint and listener before
 * issuing the GET, so one instance can serve different accessories.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;

public class AccessoryRequiredFirmwareService extends PayworksBaseService {

    public AccessoryRequiredFirmwareService(final DeviceInformation deviceInformation,
                                            final ProviderModeUrls session,
                                            final ProviderOptions options,
                                            final ServiceWrapper httpExecutor) {
        super(deviceInformation, session, options, httpExecutor);
    }

    public void getRequiredFirmware(final String accessoryIdentifier,
                                    final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.accessoryIdentifier = accessoryIdentifier;
        // The endpoint is rebuilt on every call and must be set before createServiceUrl runs,
        // because createServiceUrl reads it.
        setEndPoint(String.format("readers/%s/requiredFirmware", accessoryIdentifier));
        getJson(createServiceUrl(), BackendAccessoryServicesResponseDTO.class);
    }
}
