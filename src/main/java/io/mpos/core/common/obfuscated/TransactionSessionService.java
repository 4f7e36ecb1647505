/*
 * Reads a transaction session by identifier with a GET under API version v2.1, parsing the reply
 * as BackendTransactionServicesResponseDTO. getTransactionSession stores the listener and the
 * connected accessory serial number in inherited fields before the request, then sets the session
 * path and starts the GET.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;

public final class TransactionSessionService extends PayworksBaseService {


    public TransactionSessionService(final DeviceInformation deviceInformation, final ProviderModeUrls providerModeUrls, final ProviderOptions providerOptions, final ServiceWrapper wrapper) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
    }

    public void getTransactionSession(String transactionSessionIdentifier, String connectedAccessorySerialNumber,
                                      final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // The serial number comes from the caller, not from accessory details as in
        // RegistrationService.
        this.connectedAccessorySerialNumber = connectedAccessorySerialNumber;
        setEndPoint(String.format("transactionSessions/%s", transactionSessionIdentifier));
        getJson(createServiceUrl(), BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
