/*
 * Sends an incremental authorization for an earlier transaction. incrementAuthorization wraps the
 * caller's listener, builds a path from the referenced transaction identifier plus the receipt
 * query string from the construction-time ReceiptParameters, converts the TransactionParameters
 * into an increment payload, and posts it expecting a BackendTransactionInBodyServicesResponseDTO.
 * The listener is kept in the inherited field, which each call on this instance replaces.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendIncrementalAuthorizationTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

public class IncrementalAuthorizationService extends PayworksBaseService {

    /**
     * Fixed at construction; every increment request from this instance appends the same receipt
     * query.
     */
    private ReceiptParameters queryParameters;
    private DTOConversionHelper conversionHelper;

    public IncrementalAuthorizationService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                                           ProviderOptions providerOptions, final ServiceWrapper wrapper,
                                           DTOConversionHelper conversionHelper, ReceiptParameters queryParameters) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
    }

    /**
     * Returns a new listener typed to BackendTransactionInBodyServicesResponseDTO that forwards
     * both callbacks to the given listener with the same arguments; a fresh wrapper is made on
     * each call.
     */
    private HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> wrapListener(final HttpServiceListener listener) {
        return new HttpServiceListener<BackendTransactionInBodyServicesResponseDTO>() {
            @Override
            public void onHTTPServiceSuccess(final AbstractHttpService service, final BackendTransactionInBodyServicesResponseDTO response) {
                listener.onHTTPServiceSuccess(service, response);
            }

            @Override
            public void onHTTPServiceFailure(final AbstractHttpService service, final MposError error) {
                listener.onHTTPServiceFailure(service, error);
            }
        };
    }

    public void incrementAuthorization(TransactionParameters parameters, final HttpServiceListener listener) {
        this.httpServiceListener = wrapListener(listener);

        ReceiptQueryBuilder builder = new ReceiptQueryBuilder(getObjectMapper());
        // The identifier comes from getReferencedTransactionIdentifier, so the parameters must
        // reference the transaction being incremented; String.format writes a null there as the
        // text "null".
        setEndPoint(String.format("transactions/%s/increments?%s", parameters.getReferencedTransactionIdentifier(), builder.buildQueryString(queryParameters)));
        BackendIncrementalAuthorizationTransactionPayloadDTO requestPayload = this.conversionHelper.createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(parameters);
        postJson(createServiceUrl(), requestPayload, BackendTransactionInBodyServicesResponseDTO.class);
    }
}
