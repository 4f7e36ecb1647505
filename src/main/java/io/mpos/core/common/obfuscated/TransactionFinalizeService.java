/*
 * Finalizes a transaction session by posting a finalize payload to the session's finalize path.
 * Unlike most services here, it extends ApiService and takes a ProviderMode rather than
 * ProviderOptions. finalizeTransaction stores the listener, sets the endpoint with the receipt
 * query string, records the transaction's own identifier in the inherited transactionIdentifier
 * field, and posts.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.transactions.Transaction;

public final class TransactionFinalizeService extends ApiService {

    private DTOConversionHelper conversionHelper;
    private ReceiptParameters queryParameters;

    public TransactionFinalizeService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                                      ProviderMode providerMode, ServiceWrapper wrapper,
                                      DTOConversionHelper conversionHelper, ReceiptParameters queryParameters) {
        super(deviceInformation, providerModeUrls, providerMode, wrapper);
        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
    }

    public void finalizeTransaction(Transaction transaction, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        ReceiptQueryBuilder builder = new ReceiptQueryBuilder(getObjectMapper());
        setEndPoint(String.format("transactionSessions/%s/finalize?%s", transaction.getSessionIdentifier(), builder.buildQueryString(queryParameters)));
        // The path uses the session identifier, while this inherited field gets the transaction
        // identifier; VoidService stores the session identifier there instead.
        this.transactionIdentifier = transaction.getIdentifier();

        // The same converter method serves VoidService, which passes true; this service passes
        // false.
        BackendVoidFinalizeTransactionPayloadDTO requestPayload = this.conversionHelper.createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, false);
        postJson(createServiceUrl(), requestPayload, BackendTransactionServicesResponseDTO.class);
    }

}
