/*
 * Fetches the readers registered for the current merchant with a GET on the merchant's readers
 * endpoint, using API version v2.1, and maps the reply to a whitelisted-accessories response.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;

public class WhitelistedAccessoriesService extends PayworksBaseService {

    public WhitelistedAccessoriesService(final DeviceInformation deviceInformation,
                                              final ProviderModeUrls session,
                                              final ProviderOptions options,
                                              final ServiceWrapper httpExecutor) {
        super(deviceInformation, session, options, httpExecutor);

        // The merchant identifier is read once here, so the endpoint keeps that merchant for the
        // life of the instance. No accessory identifier is set, so no X-Accessory-Id header is
        // added.
        setEndPoint("merchants/" + getMerchantIdentifier() + "/readers");
    }

    public void getWhitelistedAccessories(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendWhitelistedAccessoriesServiceResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return API_VERSION_V2_1;
    }
}
