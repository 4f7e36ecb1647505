/*
 * Requests a DCC lookup for an existing transaction session. requestDcc wraps the caller's
 * listener in a typed listener, points the endpoint at the session's dcc path, converts the
 * transaction into a BackendDccRequestDTO and posts it, expecting a
 * BackendTransactionServicesResponseDTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDccRequestDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

public class DccService extends PayworksBaseService {

    private DTOConversionHelper conversionHelper;

    public DccService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                      ProviderOptions providerOptions, final ServiceWrapper wrapper, DTOConversionHelper conversionHelper) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
        this.conversionHelper = conversionHelper;
    }

    public void requestDcc(Transaction transaction, final HttpServiceListener listener) {
        // The wrapper forwards success and failure unchanged, with the same service and response
        // or error, so the caller sees exactly what the base service reports.
        httpServiceListener = new HttpServiceListener<BackendTransactionServicesResponseDTO>() {
            @Override
            public void onHTTPServiceSuccess(final AbstractHttpService service, final BackendTransactionServicesResponseDTO response) {
                listener.onHTTPServiceSuccess(service, response);
            }

            @Override
            public void onHTTPServiceFailure(final AbstractHttpService service, final MposError error) {
                listener.onHTTPServiceFailure(service, error);
            }
        };

        // The path uses the session identifier, not the transaction identifier, so the transaction
        // must already have a session.
        setEndPoint(String.format("transactionSessions/%s/dcc", transaction.getSessionIdentifier()));
        // Requires a DefaultTransaction; any other Transaction type fails the cast with
        // ClassCastException before anything is posted.
        BackendDccRequestDTO requestPayload = conversionHelper.createDccLookupDTO((DefaultTransaction) transaction);
        postJson(createServiceUrl(), requestPayload, BackendTransactionServicesResponseDTO.class);
    }
}
