/*
 * Voids a transaction session, either from a full Transaction or from just a session identifier
 * and a status details code. Both public methods build a payload and the session void path with
 * the receipt query string, then call sendVoidRequest, which stores the listener and identifier in
 * inherited fields, sets the endpoint and posts. The query builder is made once at construction
 * and reused.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public final class VoidService extends ApiService {

    private DTOConversionHelper conversionHelper;
    private ReceiptParameters queryParameters;
    private ReceiptQueryBuilder queryBuilder;

    public VoidService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                       ProviderMode providerMode, ServiceWrapper wrapper, DTOConversionHelper conversionHelper,
                       ReceiptParameters queryParameters) {
        super(deviceInformation, providerModeUrls, providerMode, wrapper);
        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
        this.queryBuilder = new ReceiptQueryBuilder(getObjectMapper());
    }

    /**
     * The first argument is stored in the inherited transactionIdentifier field; both callers pass
     * a session identifier there.
     */
    private void sendVoidRequest(final String transactionIdentifier, final BackendVoidFinalizeTransactionPayloadDTO requestPayload, final String endPoint, final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.transactionIdentifier = transactionIdentifier;
        setEndPoint(endPoint);
        postJson(createServiceUrl(), requestPayload, BackendTransactionServicesResponseDTO.class);
    }

    public void voidTransaction(Transaction transaction, HttpServiceListener httpServiceListener) {
        // Passes true where TransactionFinalizeService passes false to the same converter method,
        // and records the session identifier rather than transaction.getIdentifier().
        sendVoidRequest(transaction.getSessionIdentifier(),
                this.conversionHelper.createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, true),
                String.format("transactionSessions/%s/void?%s", transaction.getSessionIdentifier(), queryBuilder.buildQueryString(queryParameters)),
                httpServiceListener);
    }

    public void voidTransactionBySession(String sessionIdentifier, TransactionStatusDetailsCodes statusDetailsCode, HttpServiceListener httpServiceListener) {
        // This path builds its payload with a new DTOConversionHelper rather than the injected one
        // and needs only the status details code, so no Transaction object is required.
        sendVoidRequest(sessionIdentifier,
                new DTOConversionHelper().createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(statusDetailsCode),
                String.format("transactionSessions/%s/void?%s", sessionIdentifier, queryBuilder.buildQueryString(queryParameters)),
                httpServiceListener);
    }
}
