/*
 * Posts an accessory's authentication data to the backend. The constructor fixes the
 * authentication endpoint under the accessory identifier and wraps the data in a payload.
 * submitAuthentication later sends that payload as JSON and expects a data-status response.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSessionAuthenticationAccessoryServicePayloadDTO;

public class AccessoryAuthenticationService extends PayworksBaseService {

    BackendSessionAuthenticationAccessoryServicePayloadDTO authenticationPayload;

    public AccessoryAuthenticationService(final DeviceInformation deviceInformation,
                                          final ProviderModeUrls session,
                                          final ProviderOptions options,
                                          final ServiceWrapper httpExecutor,
                                          final String accessoryIdentifier,
                                          final String authenticationData) {
        super(deviceInformation, session, options, httpExecutor);
        setEndPoint("readers/verifone/" + accessoryIdentifier + "/authentication/authentication");
        // The second payload slot is left null here, while the session-key request fills the same
        // payload type with the challenge data and its getKsn() value.
        this.authenticationPayload =
                new BackendSessionAuthenticationAccessoryServicePayloadDTO(authenticationData, null);
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void submitAuthentication(final HttpServiceListener httpServiceListener) {
        // The listener is stored before the call because postJson takes no listener argument, so
        // the inherited field is the only way it reaches this request.
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), authenticationPayload, BackendDataStatusResponseDTO.class);
    }
}
