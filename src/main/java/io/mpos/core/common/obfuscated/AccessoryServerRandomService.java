/*
 * Requests a server random for an accessory's authentication by posting to the serverRandom path
 * under that accessory's authentication endpoint, and maps the reply to a data-status response.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;

public class AccessoryServerRandomService extends PayworksBaseService {

    public AccessoryServerRandomService(final DeviceInformation deviceInformation,
                                        final ProviderModeUrls session,
                                        final ProviderOptions options,
                                        final ServiceWrapper httpExecutor,
                                        final String accessoryIdentifier) {
        super(deviceInformation, session, options, httpExecutor);
        setEndPoint("readers/verifone/" + accessoryIdentifier + "/authentication/serverRandom");
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void getServerRandom(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // This is a POST with a null body; the request carries no payload, because the accessory
        // identity is already in the path and the header.
        postJson(createServiceUrl(), null, BackendDataStatusResponseDTO.class);
    }
}
