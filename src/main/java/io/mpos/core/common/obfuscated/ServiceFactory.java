/*
 * Declares one accessor per backend service, each returning a concrete service class. Only the
 * list and receipt accessors take arguments; the others take none. The declared return type, not
 * the method name, tells a caller which service it receives.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactionprovider.FilterParameters;

/**
 * Factory interface which allows creating instances of the backend services.
 */
public interface ServiceFactory {

    TransactionCaptureService getTransactionCreateService();

    /**
     * offset and limit are passed as ints to the list service, which writes them into its query
     * string.
     */
    TransactionListService getTransactionListService(FilterParameters filterParameters, boolean onlyWithCustomReceipt, int offset, int limit);

    ReceiptService getReceiptService(String transactionIdentifier, String emailAddress);

    DccService getTransactionStatusService();

    PaymentService getTransactionAuthorizeService();

    TransactionFinalizeService getTransactionCaptureService();

    OfflineConfigurationService getSignatureService();

    TransactionSessionService getReaderDetailsService();

    /**
     * This has the same return type as getTransactionDetailsService.
     */
    TransactionByIdService getTransactionByIdService();

    MetricsService getOfflineSyncService();

    RefundService getTransactionVoidService();

    CreateAndExecuteService getTransactionSearchService();

    RegistrationService getTransactionCancelService();

    MetricsBatchService getReaderConnectionService();

    BatchSubmissionService getOfflineTransactionUploadService();

    TipAdjustService getOfflineTransactionService();

    VoidService getProviderModeTransactionService();

    TransactionByIdService getTransactionDetailsService();

    IncrementalAuthorizationService getTransactionRefundService();
}
