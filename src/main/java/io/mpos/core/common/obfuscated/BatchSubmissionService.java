/*
 * Uploads a batch of transactions to the merchant's transaction batch endpoint with an HTTP PUT.
 * submitBatch stores the caller's listener in the inherited listener field, builds the
 * merchant-scoped path, has the injected converter turn the batch identifier and transactions into
 * one request DTO, and sends it expecting a BackendBatchSubmissionResponseDTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionRequestDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.transactions.Transaction;

import java.util.List;

public class BatchSubmissionService extends PayworksBaseService {

    /**
     * Injected converter that builds the whole batch request body from the identifier and
     * transaction list.
     */
    private TransactionToOfflineTransactionDtoConverter offlineConverter;

    public BatchSubmissionService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                                  ProviderOptions providerOptions, ServiceWrapper myServiceWrapper,
                                  TransactionToOfflineTransactionDtoConverter offlineConverter) {
        super(deviceInformation, providerModeUrls, providerOptions, myServiceWrapper);
        this.offlineConverter = offlineConverter;
    }

    public void submitBatch(String batchIdentifier, List<? extends Transaction> transactions, HttpServiceListener listener) {
        httpServiceListener = listener;
        // The endpoint is set before createServiceUrl() is called, so the URL is built with this
        // path.
        setEndPoint(String.format("merchants/%s/transactionBatches", getMerchantIdentifier()));
        BackendBatchSubmissionRequestDTO requestPayload = this.offlineConverter.createBatchSubmissionRequestDTO(batchIdentifier, transactions);
        putJson(createServiceUrl(), requestPayload, BackendBatchSubmissionResponseDTO.class);
    }
}
