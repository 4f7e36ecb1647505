/*
 * Asks the backend to generate keys for one accessory by posting a caller-built payload to the
 * accessory's keys endpoint, and maps the reply to a key-generation response. The constructor
 * fixes the endpoint and payload, and generateKeys sends them. The request uses API version v2.1
 * instead of the v2 default in ApiService.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;

public class AccessoryKeyGenerationService extends PayworksBaseService {

    BackendGenerateKeysAccessoryServicePayloadDTO keysPayload;

    public AccessoryKeyGenerationService(final DeviceInformation deviceInformation,
                                         final ProviderModeUrls session,
                                         final ProviderOptions options,
                                         final ServiceWrapper httpExecutor,
                                         final String accessoryIdentifier,
                                         BackendGenerateKeysAccessoryServicePayloadDTO keysPayload) {
        super(deviceInformation, session, options, httpExecutor);
        // This is the same path the key-fetching service uses; the HTTP method (POST here, GET
        // there) is what separates generating keys from retrieving them.
        setEndPoint("readers/" + accessoryIdentifier + "/keys");
        this.keysPayload = keysPayload;
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void generateKeys(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), keysPayload, BackendGenerateKeysAccessoryServiceResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return API_VERSION_V2_1;
    }
}
