/*
 * Adjusts the tip of an earlier transaction by posting a BackendTipAdjustTransactionPayloadDTO to
 * its tipAdjust path. adjustTip stores the listener, builds a fresh ReceiptQueryBuilder for this
 * request, appends the query string from the ReceiptParameters fixed at construction, converts the
 * TransactionParameters and posts, expecting a BackendTransactionInBodyServicesResponseDTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTipAdjustTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustService extends PayworksBaseService {

    private DTOConversionHelper conversionHelper;
    private ReceiptParameters queryParameters;

    public TipAdjustService(DeviceInformation deviceInformation, ProviderModeUrls urls, ProviderOptions providerOptions,
                            final ServiceWrapper wrapper, DTOConversionHelper dtoConversionHelper, ReceiptParameters queryParameters) {
        super(deviceInformation, urls, providerOptions, wrapper);
        this.conversionHelper = dtoConversionHelper;
        this.queryParameters = queryParameters;
    }

    public void adjustTip(TransactionParameters parameters, final HttpServiceListener listener) {
        this.httpServiceListener = listener;

        ReceiptQueryBuilder builder = new ReceiptQueryBuilder(getObjectMapper());
        // The path is keyed by the referenced transaction identifier from the parameters, so they
        // must point at the transaction whose tip changes.
        setEndPoint(String.format("transactions/%s/tipAdjust?%s", parameters.getReferencedTransactionIdentifier(), builder.buildQueryString(queryParameters)));
        BackendTipAdjustTransactionPayloadDTO requestPayload = this.conversionHelper.createTipAdjustTransactionPayloadDTOFromTransactionParameters(parameters);
        postJson(createServiceUrl(), requestPayload, BackendTransactionInBodyServicesResponseDTO.class);
    }


}
