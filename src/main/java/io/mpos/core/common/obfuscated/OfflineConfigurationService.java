/*
 * Fetches the merchant's offline configuration details with a GET and no request body, parsing the
 * reply as BackendOfflineConfigurationDataDTO. The listener is stored in the inherited field
 * before the request starts, and the path is scoped by the merchant identifier from the base
 * service.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineConfigurationDataDTO;

public class OfflineConfigurationService extends PayworksBaseService {

    public OfflineConfigurationService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                                       ProviderOptions providerOptions, final ServiceWrapper wrapper) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
    }

    public void getOfflineConfiguration(final HttpServiceListener listener) {
        this.httpServiceListener = listener;
        setEndPoint(String.format("merchants/%s/configurations/offline/details", this.getMerchantIdentifier()));
        getJson(createServiceUrl(), BackendOfflineConfigurationDataDTO.class);
    }
}
