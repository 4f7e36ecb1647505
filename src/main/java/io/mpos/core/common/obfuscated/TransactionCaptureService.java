/*
 * Captures an earlier transaction by posting a capture payload to its capture path.
 * captureTransaction wraps the caller's listener in a typed forwarding listener, converts the
 * TransactionParameters into a BackendCaptureTransactionPayloadDTO, sets the endpoint from the
 * referenced transaction identifier plus the receipt query string, then posts expecting a
 * BackendTransactionInBodyServicesResponseDTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCaptureTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionCaptureService extends PayworksBaseService {

    private DTOConversionHelper conversionHelper;
    /**
     * Given at construction; each capture request appends the same receipt query string built from
     * it.
     */
    private ReceiptParameters queryParameters;

    public TransactionCaptureService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                                     ProviderOptions providerOptions, final ServiceWrapper wrapper,
                                     DTOConversionHelper conversionHelper, ReceiptParameters queryParameters) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
    }

    public void captureTransaction(TransactionParameters parameters, final HttpServiceListener listener) {
        // The wrapper passes both callbacks straight through with the same service, response and
        // error, so the caller sees exactly what the base reports.
        this.httpServiceListener = new HttpServiceListener<BackendTransactionInBodyServicesResponseDTO>() {
            @Override
            public void onHTTPServiceSuccess(final AbstractHttpService service, final BackendTransactionInBodyServicesResponseDTO response) {
                listener.onHTTPServiceSuccess(service, response);
            }

            @Override
            public void onHTTPServiceFailure(final AbstractHttpService service, final MposError error) {
                listener.onHTTPServiceFailure(service, error);
            }
        };

        ReceiptQueryBuilder builder = new ReceiptQueryBuilder(getObjectMapper());
        // The payload is built before the endpoint is set, so if conversion throws, no endpoint is
        // set and nothing is posted.
        BackendCaptureTransactionPayloadDTO requestPayload = this.conversionHelper.createCaptureTransactionPayloadDTOFromTransactionParameters(parameters);
        setEndPoint(String.format("transactions/%s/capture?%s", parameters.getReferencedTransactionIdentifier(), builder.buildQueryString(queryParameters)));
        postJson(createServiceUrl(), requestPayload, BackendTransactionInBodyServicesResponseDTO.class);
    }
}
