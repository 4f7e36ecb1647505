/*
 * Submits an accessory's authentication challenge to the backend's sessionKey endpoint. The
 * constructor copies the challenge's data and getKsn() value into a payload and fixes the
 * endpoint. submitSessionKey posts that payload as JSON and expects a data-status response.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSessionAuthenticationAccessoryServicePayloadDTO;

public class AccessorySessionKeyService extends PayworksBaseService {

    BackendSessionAuthenticationAccessoryServicePayloadDTO sessionKeyPayload;

    public AccessorySessionKeyService(final DeviceInformation deviceInformation,
                                      final ProviderModeUrls session,
                                      final ProviderOptions options,
                                      final ServiceWrapper httpExecutor,
                                      final String accessoryIdentifier,
                                      AuthenticationChallenge challenge) {
        super(deviceInformation, session, options, httpExecutor);
        setEndPoint("readers/verifone/" + accessoryIdentifier + "/authentication/sessionKey");
        // Both values are read from the challenge at construction, so a null challenge throws a
        // NullPointerException here rather than when the request is sent.
        this.sessionKeyPayload =
                new BackendSessionAuthenticationAccessoryServicePayloadDTO(challenge.getData(), challenge.getKsn());
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void submitSessionKey(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), sessionKeyPayload, BackendDataStatusResponseDTO.class);
    }
}
