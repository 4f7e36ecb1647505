/*
 * Creates a transaction session and executes it in a single POST to the merchant's
 * transactionSessions endpoint. createAndExecuteTransaction stores the listener, appends the
 * receipt query string built from the ReceiptParameters given at construction, converts the
 * transaction plus account parameters into the payload, and posts it expecting a
 * BackendTransactionServicesResponseDTO. getApiVersion pins this call to v2.2.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCreateAndExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;

public class CreateAndExecuteService extends PayworksBaseService {

    private DTOConversionHelper conversionHelper;
    /**
     * Fixed at construction, so every request from this instance carries the same receipt query
     * string.
     */
    private ReceiptParameters queryParameters;

    public CreateAndExecuteService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls, ProviderOptions providerOptions,
                                   final ServiceWrapper wrapper, DTOConversionHelper conversionHelper, ReceiptParameters queryParameters) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
    }

    public void createAndExecuteTransaction(Transaction transaction, AccountParameters accountParameters, final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;

        ReceiptQueryBuilder builder = new ReceiptQueryBuilder(getObjectMapper());
        setEndPoint(String.format("merchants/%s/transactionSessions?%s", getMerchantIdentifier(), builder.buildQueryString(queryParameters)));
        // The cast needs a DefaultTransaction; any other Transaction implementation throws
        // ClassCastException before a request is sent.
        BackendCreateAndExecuteTransactionPayloadDTO requestPayload = this.conversionHelper.createCreateAndExecuteTransactionPayloadDTO((DefaultTransaction) transaction, accountParameters);
        postJson(createServiceUrl(), requestPayload, BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.2";
    }
}
