/*
 * Builds a fresh backend service object on every call. Each one gets the device information, URLs,
 * provider options and HTTP executor captured at construction, plus whichever converters or
 * receipt parameters that service needs. Nothing is cached, so per-request state set on a returned
 * service never leaks into another caller's service. The return type, not the method name, tells
 * which service is built.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.transactionprovider.FilterParameters;

public class DefaultServiceFactory implements ServiceFactory {

    private DeviceInformation deviceInformation;
    private ProviderModeUrls session;
    private ProviderOptions options;
    private DTOConversionHelper dtoConversionHelper;
    private TransactionToOfflineTransactionDtoConverter offlineDtoConverter;
    private ReceiptParameters requestOptions;
    private final ServiceWrapper httpExecutor;
    private final Profiler profiler;

    public DefaultServiceFactory(final DeviceInformation deviceInformation,
                                 final ProviderModeUrls session,
                                 final ProviderOptions options,
                                 final ServiceWrapper httpExecutor,
                                 final DTOConversionHelper dtoConversionHelper,
                                 final TransactionToOfflineTransactionDtoConverter offlineDtoConverter,
                                 final ReceiptParameters requestOptions,
                                 final Profiler profiler) {
        // All collaborators are stored as given, with no null checks.
        this.deviceInformation = deviceInformation;
        this.session = session;
        this.options = options;
        this.dtoConversionHelper = dtoConversionHelper;
        this.offlineDtoConverter = offlineDtoConverter;
        this.requestOptions = requestOptions;
        this.httpExecutor = httpExecutor;
        this.profiler = profiler;
    }

    @Override
    public TransactionCaptureService getTransactionCreateService() {
        return new TransactionCaptureService(deviceInformation, session, options, httpExecutor, dtoConversionHelper, requestOptions);
    }

    @Override
    public TransactionListService getTransactionListService(FilterParameters filterParameters, boolean onlyWithCustomReceipt, int offset, int limit) {
        // Filter, receipt flag, offset and limit are fixed into the list service's endpoint at
        // construction, so a different page or filter needs a new service from this call.
        return new TransactionListService(deviceInformation, session, options, httpExecutor, filterParameters, onlyWithCustomReceipt, offset, limit, requestOptions);
    }

    @Override
    public ReceiptService getReceiptService(String transactionIdentifier, String emailAddress) {
        // ReceiptService builds its endpoint from the transaction identifier and receipt
        // parameters in its constructor, so each receipt to send needs its own instance.
        return new ReceiptService(deviceInformation, session, options, httpExecutor, transactionIdentifier, emailAddress, requestOptions );
    }

    @Override
    public DccService getTransactionStatusService() {
        // DccService gets the DTO conversion helper but no receipt parameters.
        return new DccService(deviceInformation, session, options, httpExecutor, dtoConversionHelper);
    }

    @Override
    public PaymentService getTransactionAuthorizeService() {
        return new PaymentService(deviceInformation, session, options, httpExecutor, dtoConversionHelper, requestOptions);
    }

    @Override
    public TransactionFinalizeService getTransactionCaptureService() {
        // Only the provider mode taken from options is passed here, not the whole options object,
        // because TransactionFinalizeService's constructor takes a ProviderMode.
        return new TransactionFinalizeService(deviceInformation, session, options.getProviderMode(), httpExecutor, dtoConversionHelper, requestOptions);
    }

    @Override
    public OfflineConfigurationService getSignatureService() {
        // Like the reader-details and reader-connection services, this one gets only the four
        // shared dependencies, with no converter or receipt parameters.
        return new OfflineConfigurationService(deviceInformation, session, options, httpExecutor);
    }

    @Override
    public TransactionSessionService getReaderDetailsService() {
        return new TransactionSessionService(deviceInformation, session, options, httpExecutor);
    }

    @Override
    public TransactionByIdService getTransactionByIdService() {
        // getTransactionByIdService and getTransactionDetailsService build identical
        // TransactionByIdService instances, and each call still returns a new object.
        return new TransactionByIdService(deviceInformation, session, options, httpExecutor, requestOptions);
    }

    @Override
    public MetricsService getOfflineSyncService() {
        // MetricsService is the only service here that also receives the profiler.
        return new MetricsService(deviceInformation, session, options, httpExecutor, dtoConversionHelper, profiler);
    }

    @Override
    public RefundService getTransactionVoidService() {
        return new RefundService(deviceInformation, session, options, httpExecutor, requestOptions);
    }

    @Override
    public CreateAndExecuteService getTransactionSearchService() {
        // Gets both the conversion helper and the receipt parameters, like the create, authorize,
        // tip-adjust and refund services.
        return new CreateAndExecuteService(deviceInformation, session, options, httpExecutor, dtoConversionHelper, requestOptions);
    }

    @Override
    public RegistrationService getTransactionCancelService() {
        return new RegistrationService(deviceInformation, session, options, httpExecutor, dtoConversionHelper);
    }

    @Override
    public MetricsBatchService getReaderConnectionService() {
        return new MetricsBatchService(deviceInformation, session, options, httpExecutor);
    }

    @Override
    public BatchSubmissionService getOfflineTransactionUploadService() {
        // BatchSubmissionService gets the offline DTO converter, which is that converter's only
        // use in the factory.
        return new BatchSubmissionService(deviceInformation, session, options, httpExecutor, offlineDtoConverter);
    }

    @Override
    public TipAdjustService getOfflineTransactionService() {
        return new TipAdjustService(deviceInformation, session, options, httpExecutor, dtoConversionHelper, requestOptions);
    }

    @Override
    public VoidService getProviderModeTransactionService() {
        // As with the finalize service, VoidService receives just the provider mode extracted from
        // options.
        return new VoidService(deviceInformation, session, options.getProviderMode(), httpExecutor, dtoConversionHelper, requestOptions);
    }

    @Override
    public TransactionByIdService getTransactionDetailsService() {
        return new TransactionByIdService(deviceInformation, session, options, httpExecutor, requestOptions);
    }

    @Override
    public IncrementalAuthorizationService getTransactionRefundService() {
        return new IncrementalAuthorizationService(deviceInformation, session, options, httpExecutor, dtoConversionHelper, requestOptions);
    }
}
