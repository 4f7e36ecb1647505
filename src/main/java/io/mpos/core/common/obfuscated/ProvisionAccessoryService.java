/*
 * Registers a reader for the current merchant by sending the given payload with HTTP PUT to
 * merchants/{merchant}/readers. It overrides the API version to v2.1 and expects a
 * BackendWhitelistedAccessoriesServiceResponseDTO in reply.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProvisionAccessoryPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;

public class ProvisionAccessoryService extends PayworksBaseService {
    private BackendProvisionAccessoryPayloadDTO payload;

    public ProvisionAccessoryService(BackendProvisionAccessoryPayloadDTO payload, ProviderModeUrls config, DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper) {
        super(deviceInformation,  config, providerOptions, serviceWrapper);

        // getMerchantIdentifier is read once here, after super has run, so the merchant in the
        // path is fixed when the service is constructed.
        setEndPoint("merchants/" + getMerchantIdentifier() + "/readers");
        this.payload = payload;
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }


    public void sendProvision(HttpServiceListener httpServiceListener) {
        // The listener must be installed before putJson so the base class can report the response
        // to it.
        this.httpServiceListener = httpServiceListener;
        putJson(createServiceUrl(), payload, BackendWhitelistedAccessoriesServiceResponseDTO.class);
    }
}
