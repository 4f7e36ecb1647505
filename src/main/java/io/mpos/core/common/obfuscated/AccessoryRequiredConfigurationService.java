/*
 * Requests the configuration the backend requires for one accessory with a GET on its
 * requiredConfiguration endpoint, which is set once at construction. getRequiredConfiguration
 * issues the call and maps the reply to the shared accessory-services response type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;

public class AccessoryRequiredConfigurationService extends PayworksBaseService {

    public AccessoryRequiredConfigurationService(final DeviceInformation deviceInformation,
                                                 final ProviderModeUrls session,
                                                 final ProviderOptions options,
                                                 final ServiceWrapper httpExecutor,
                                                 final String accessoryIdentifier) {
        super(deviceInformation, session, options, httpExecutor);
        setEndPoint("readers/" + accessoryIdentifier + "/requiredConfiguration");
        // With the identifier in the inherited field, ApiService.getHeaderFields sends it as the
        // X-Accessory-Id header whenever it is non-empty, in addition to using it in the path.
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void getRequiredConfiguration(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendAccessoryServicesResponseDTO.class);
    }
}
