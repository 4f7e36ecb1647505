/*
 * Fetches the stored keys of one accessory with a GET on its keys endpoint and maps the reply to a
 * get-keys response. The endpoint is fixed at construction, and getKeys makes the call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;

public class AccessoryKeysService extends PayworksBaseService {

    public AccessoryKeysService(final DeviceInformation deviceInformation,
                                final ProviderModeUrls session,
                                final ProviderOptions options,
                                final ServiceWrapper httpExecutor,
                                final String accessoryIdentifier) {
        super(deviceInformation, session, options, httpExecutor);
        setEndPoint("readers/" + accessoryIdentifier + "/keys");
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void getKeys(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendGetKeysAccessoryServiceResponseDTO.class);
    }

    /**
     * Pins version v2.1, so ApiService.createServiceUrl puts v2.1/ rather than v2/ in front of
     * readers/<id>/keys.
     */
    @Override
    protected String getApiVersion() {
        return API_VERSION_V2_1;
    }
}
