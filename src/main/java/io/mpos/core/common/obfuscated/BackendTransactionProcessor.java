/*
 * Connects the SDK's online transaction operations to backend HTTP services. Most methods get one
 * service from the injected ServiceFactory, start an asynchronous request, and give it an
 * anonymous HttpServiceListener. On success, that listener casts the response to the DTO type the
 * method expects. It then has the shared DTOConversionHelper turn it into a Transaction or other
 * result before calling the caller's listener. On failure, the MposError is passed through.
 * Registration and session lookups also store whitelist readers in the WhitelistCache and push
 * whitelist accessories and processing options into the shared configuration, so later operations
 * see the backend's current settings.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.SdkFeatureToggle;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter;
import io.mpos.shared.offline.SubmittedTransactionConverter;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineConfigurationDataDTO;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.offline.SubmittedTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Backend implementation of {@link OnlineTransactionProcessor}.
 *
 */
public class BackendTransactionProcessor implements OnlineTransactionProcessor {

	private final String processorName;
	/**
	 * Kept as AbstractConfiguration because the registration and session-lookup success handlers
	 * call its setters for whitelist accessories and processing options.
	 */
	private AbstractConfiguration configuration;
	/**
	 * Keyed by the merchant identifier from providerOptions; it holds the raw whitelist reader
	 * DTOs from the latest registration or session lookup.
	 */
	private WhitelistCache whitelistCache;
	/**
	 * Supplies the merchant identifier for cache keys, metrics and voids, and the provider mode
	 * for metrics.
	 */
	private ProviderOptions providerOptions;
	private DTOConversionHelper conversionHelper;
	/**
	 * Each operation asks this factory for its service at call time rather than holding service
	 * references itself.
	 */
	private ServiceFactory backendServices;
	private final MetricsSenderBoundary metricsSender;
	/**
	 * Read only on the toggled metrics path, where it is turned into the metrics DTO.
	 */
	private final Profiler profiler;
	/**
	 * Target of scheduleAutoreversal; voids queued here are keyed by transaction identifier.
	 */
	private final VoidQueue voidQueue;
	/**
	 * Decides which of the two routes sendTransactionMetrics takes.
	 */
	private final FeatureToggleManager featureToggleManager;


	/**
	 * Instantiates a new transaction processor.
	 *
	 * @param configuration the configuration
	 * @param providerOptions the provider options
	 * @param conversionHelper the conversion helper
	 * @param backendServices the backend services
	 */
	public BackendTransactionProcessor(Configuration configuration, WhitelistCache whitelistCache, ProviderOptions providerOptions,
										FeatureToggleManager featureToggleManager, DTOConversionHelper conversionHelper, ServiceFactory backendServices, MetricsSenderBoundary metricsSender, Profiler profiler, VoidQueue voidQueue) {
		this.processorName = "PayworksTransactionProcessor";
		// The cast happens at construction, so a Configuration that is not an
		// AbstractConfiguration fails here with ClassCastException instead of later in a callback.
		this.configuration = (AbstractConfiguration)configuration;
		this.whitelistCache = whitelistCache;
		this.providerOptions = providerOptions;
		this.conversionHelper = conversionHelper;
		this.backendServices = backendServices;
		this.metricsSender = metricsSender;
		this.profiler = profiler;
		this.voidQueue = voidQueue;
		this.featureToggleManager = featureToggleManager;
	}

	/**
	 * Shared by refundTransactionV2 and refundTransactionV21, which differ only in the apiversion
	 * string passed to the refund service. Success converts the response to a Transaction, and
	 * failure forwards the error unchanged.
	 */
	private void sendRefundRequest(TransactionParameters transactionParameters,
			String apiversion,
			final TransactionOutcomeListener listener) {
		RefundService voidService = backendServices.getTransactionVoidService();
		voidService.refundTransaction(transactionParameters, apiversion,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						// The cast assumes the service delivers a
						// BackendTransactionInBodyServicesResponseDTO; any other result type
						// throws ClassCastException inside the callback.
						a((BackendTransactionInBodyServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.failure(error);
					}

					// In this in-body response shape, getData() is the transaction itself, so it
					// goes straight to the converter together with the embedded part.
					public void a(BackendTransactionInBodyServicesResponseDTO result) {
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData(), result.getEmbedded());
						listener.success(transaction);
					}
				}
		);
	}


	/**
	 * Uses the same in-body response shape and conversion as the refund path.
	 */
	@Override
	public void captureTransaction(TransactionParameters transactionParameters, Locale locale, final TransactionCallback listener) {
		TransactionCaptureService createService = backendServices.getTransactionCreateService();
		createService.captureTransaction(transactionParameters,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionInBodyServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.failure(error);
					}

					public void a(BackendTransactionInBodyServicesResponseDTO result) {
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData(), result.getEmbedded());
						listener.success(transaction);
					}
				}
		);
	}

	/**
	 * A failed lookup is not reported as an error: the listener gets onSkipped() and the MposError
	 * is dropped.
	 */
	@Override
	public void dccLookup(Transaction transaction, final DccListener listener) {
		DccService statusService = backendServices.getTransactionStatusService();
		statusService.requestDcc(transaction,
				new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(
					AbstractHttpService service, Object result) {
				a((BackendTransactionServicesResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService service,
					MposError error) {
				listener.onSkipped();
			}

					public void a(BackendTransactionServicesResponseDTO result) {
						// The whole response data is converted, not getData().getTransaction(),
						// and the DCC details are then read back from the resulting Transaction.
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionResponseDataDTO(result.getData());
						listener.onDccDetails(transaction, transaction.getDccDetails());
					}
		});
	}

	/**
	 * Variant that also sends account parameters. On failure, the listener receives the
	 * transaction that was passed in; on success, it receives the Transaction built from the
	 * response.
	 */
	@Override
	public void executeTransaction(final Transaction transaction,
			AccountParameters accountRegistration, Locale locale, final TransactionStatusListener listener) {
		PaymentService authorizeService = backendServices.getTransactionAuthorizeService();
		authorizeService.executePaymentWithAccount(transaction, accountRegistration,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.onFailure(transaction, error);
					}

					public void a(BackendTransactionServicesResponseDTO result) {
						// Status-style responses wrap the transaction one level deeper than
						// in-body ones, hence getData().getTransaction() combined with the
						// embedded part.
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData().getTransaction(), result.getEmbedded());
						listener.onSuccess(transaction);
					}
		});
	}

	/**
	 * Same flow as the account variant, without account parameters.
	 */
	@Override
	public void executeTransaction(final Transaction transaction,
			Locale locale, final TransactionStatusListener listener) {
		String transactionDescription = "Transaction: " + transaction;
		PaymentService authorizeService = backendServices.getTransactionAuthorizeService();
		authorizeService.executePayment(transaction,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.onFailure(transaction, error);
					}

					public void a(BackendTransactionServicesResponseDTO result) {
						Transaction resultTransaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData().getTransaction(), result.getEmbedded());
						listener.onSuccess(resultTransaction);
					}
		});
	}

	/**
	 * Failure reports the caller's transaction object; success reports the Transaction the
	 * converter builds from the response.
	 */
	@Override
	public void finalizeTransaction(final Transaction transaction,
			Locale locale, final TransactionUpdateListener listener) {
		TransactionFinalizeService captureService = backendServices.getTransactionCaptureService();
		captureService.finalizeTransaction(transaction,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.onFailure(transaction, error);
					}

					public void a(BackendTransactionServicesResponseDTO result) {
						Transaction resultTransaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData().getTransaction(), result.getEmbedded());
						listener.onSuccess(resultTransaction);
					}
		});
	}

	/**
	 * Uses the in-body response shape, like capture and refund.
	 */
	@Override
	public void incrementalAuthorizationTransaction(TransactionParameters transaction, Locale locale, final TransactionCallback listener) {
		IncrementalAuthorizationService refundService = backendServices.getTransactionRefundService();
		refundService.incrementAuthorization(transaction,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionInBodyServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.failure(error);
					}

					public void a(BackendTransactionInBodyServicesResponseDTO result) {
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData(), result.getEmbedded());
						listener.success(transaction);
					}
		});
	}

	/**
	 * Success always reports new AdditionalAccessoryCapabilities(false) rather than reading
	 * capabilities from the response. Both outcomes echo the requested identifier so the caller
	 * can match the reply.
	 */
	@Override
	public void lookupTransactionByIdentifierWithReducedTimeout(final String transactionIdentifier,
			Locale locale, final AccessoryTransactionListener listener) {
		TransactionByIdService updateQueryService = backendServices.getTransactionByIdService();
		updateQueryService.getTransaction(transactionIdentifier,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionInBodyServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.failure(transactionIdentifier, error);
					}

					public void a(BackendTransactionInBodyServicesResponseDTO result) {
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData(), result.getEmbedded());
						listener.success(
								transactionIdentifier,
								transaction,
								new AdditionalAccessoryCapabilities(false));
					}

				}
		);
	}

	/**
	 * Besides returning the transaction, success refreshes the whitelist cache and the shared
	 * configuration from the same response, before the listener is called.
	 */
	@Override
	public void lookupTransactionWithSessionIdentifier(
			final String transactionIdentifier, String sessionIdentifier,
			final AccessoryTransactionListener listener) {
		TransactionSessionService readerDetailsService = backendServices.getReaderDetailsService();
		readerDetailsService.getTransactionSession(transactionIdentifier,
				sessionIdentifier,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionServicesResponseDTO)result);

					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.failure(transactionIdentifier, error);
					}

					public void a(BackendTransactionServicesResponseDTO result) {
						// The raw reader DTOs are cached before any conversion, so the cache is
						// already updated even if a later conversion step throws.
						whitelistCache.put(providerOptions.getMerchantIdentifier(), result.getData().getWhitelistReaders());

						Set<WhitelistAccessory> whitelistAccessories = conversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(result.getData().getWhitelistReaders());
						// Overwrites the shared configuration's whitelist accessories and, two
						// lines below, its processing options with the backend's values; other
						// users of the configuration see them from here on.
						configuration.setWhitelistAccessories(whitelistAccessories);
						ProcessingOptionsContainer processingOptionsContainer = conversionHelper.createProcessingOptionsFromProcessingOptionsDTO(result.getData().getProcessingOptions());
						configuration.setProcessingOptionsContainer(processingOptionsContainer);

						// The transaction and capabilities are built only after the configuration
						// update, so the listener runs with the new settings already in place.
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionResponseDataDTO(result.getData());
						AdditionalAccessoryCapabilities capabilities = conversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(result.getEmbedded());
						listener.success(transactionIdentifier, transaction, capabilities );
					}

				}
		);
	}

	@Override
	public void refundTransactionV2(TransactionParameters transaction, Locale locale, TransactionOutcomeListener listener) {
		// Selects the v2 refund endpoint version; refundTransactionV21 below passes v2.1 instead.
		sendRefundRequest(transaction, "v2", listener);
	}

	@Override
	public void refundTransactionV21(TransactionParameters transaction, Locale locale, TransactionOutcomeListener listener) {
		sendRefundRequest(transaction, "v2.1", listener);
	}

	/**
	 * Unlike executeTransaction, this converts the whole response data with the two-argument
	 * converter instead of getData().getTransaction().
	 */
	@Override
	public void registerAndExecuteTransaction(final Transaction transaction,
			AccountParameters accountRegistration,
			Locale locale, final TransactionStatusListener listener) {
		CreateAndExecuteService searchService = backendServices.getTransactionSearchService();
		searchService.createAndExecuteTransaction(transaction, accountRegistration,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.onFailure(transaction, error);
					}

					public void a(BackendTransactionServicesResponseDTO result) {
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionResponseDataDTO(
								result.getData(), result.getEmbedded());
						listener.onSuccess(transaction);
					}
				});
	}

	/**
	 * Registers the transaction for an accessory. On success, it refreshes the whitelist cache and
	 * configuration as the session lookup does, then reports the transaction with capabilities
	 * taken from the embedded part.
	 */
	@Override
	public void registerTransaction(TransactionParameters transaction,
			AccessoryDetails accessory,
			final TransactionCapabilitiesListener listener) {
		RegistrationService cancelService = backendServices.getTransactionCancelService();
		cancelService.registerTransaction(transaction, accessory,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionServicesResponseDTO) result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.failure(error);
					}

					public void a(BackendTransactionServicesResponseDTO result) {
						BackendTransactionResponseDataDTO data = result.getData();

						List<BackendWhitelistReaderDTO> backendWhitelistReaders = data.getWhitelistReaders();
						Set<WhitelistAccessory> whitelistAccessories = conversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(backendWhitelistReaders);
						// Here the cache is written only after the accessory set has been built,
						// so a failing conversion leaves the cache unchanged.
						whitelistCache.put(providerOptions.getMerchantIdentifier(), backendWhitelistReaders);

						configuration.setWhitelistAccessories(whitelistAccessories);
						ProcessingOptionsContainer processingOptionsContainer = conversionHelper.createProcessingOptionsFromProcessingOptionsDTO(data.getProcessingOptions());
						configuration.setProcessingOptionsContainer(processingOptionsContainer);

						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionResponseDataDTO(data);
						AdditionalAccessoryCapabilities accessoryCapabilities = conversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(result.getEmbedded());
						listener.success(transaction, accessoryCapabilities);
					}
		});
	}

	/**
	 * Unlike most methods here, a null listener is allowed: the request still runs and its outcome
	 * is simply not reported.
	 */
	@Override
	public void requestOfflineConfiguration(Locale locale, final MerchantDetailsListener listener) {
		OfflineConfigurationService signatureService = backendServices.getSignatureService();
		signatureService.getOfflineConfiguration(new HttpServiceListener() {
			@Override
			public void onHTTPServiceSuccess(AbstractHttpService service, Object result) {
				BackendOfflineConfigurationDataDTO data = (BackendOfflineConfigurationDataDTO) result;

				// A new converter is created per response around the shared conversion helper. The
				// merchant details are built before the null check, so conversion runs even
				// without a listener.
				MerchantDetails details = new ConfigurationDtoToConfigurationConverter(conversionHelper).createMerchantDetailsFromDto(data.getData());

				if (listener != null)
				{
					listener.onSuccess(details);
				}
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService service, MposError error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
	}

	@Override public void scheduleAutoreversal(Transaction transaction, VoidQueue.VoidReason reason) {
		// No backend request is made here; the void is handed to the void queue by transaction
		// identifier, with the reason and provider options.
		voidQueue.voidTx(transaction.getIdentifier(), reason, providerOptions);
	}

	@Override public void sendTransactionMetrics(final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
		// Metrics go through the metrics sender when the feature is on, otherwise through the backend service
		if (featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_METRICS_SENDER_JVM)) {
			// On this path, success is reported as soon as sendMetrics returns, and no failure is
			// ever reported to the listener; on the other path, the listener follows the HTTP
			// outcome. Both paths accept a null listener.
			BackendMetricsDTO backendMetricsDTO = conversionHelper.createBackendMetricsDTO(profiler);
			metricsSender.sendMetrics(backendMetricsDTO, providerOptions.getMerchantIdentifier(), providerOptions.getProviderMode());
			if (listener != null) {
				listener.onOperationSuccess(this, null);
			}
		} else {
			backendServices.getOfflineSyncService().submitMetrics(new HttpServiceListener() {
				@Override
				public void onHTTPServiceFailure(AbstractHttpService service, MposError error) {
					if (listener != null) {
						// BackendTransactionProcessor.this is needed because inside the anonymous
						// listener plain this is the HttpServiceListener.
						listener.onOperationFailure(BackendTransactionProcessor.this, error);
					}
				}

				@Override
				public void onHTTPServiceSuccess(AbstractHttpService service, Object response) {
					if (listener != null) {
						listener.onOperationSuccess(BackendTransactionProcessor.this, null);
					}
				}
			});
		}
	}

	/**
	 * Sends an already built list of metrics DTOs in one request; null-listener handling matches
	 * sendTransactionMetrics.
	 */
	@Override public void submitTransactionMetrics(List<? extends BackendMetricsDTO> metricsDTOList,
												   final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
		backendServices.getReaderConnectionService().submitMetricsBatch(metricsDTOList, new HttpServiceListener() {
			@Override
			public void onHTTPServiceFailure(AbstractHttpService service, MposError error) {
				if (listener != null) {
					listener.onOperationFailure(BackendTransactionProcessor.this, error);
				}
			}

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService service, Object response) {
				if (listener != null) {
					listener.onOperationSuccess(BackendTransactionProcessor.this, null);
				}
			}
		});
	}

	/**
	 * Here the listener must not be null, since both callbacks call it without a check.
	 */
	@Override public void submitTransactionsBatch(String batchIdentifier,
												  List<? extends Transaction> transactions,
												  final SubmittedTransactionsListener listener) {
		backendServices.getOfflineTransactionUploadService().submitBatch(batchIdentifier, transactions, new HttpServiceListener() {
			@Override
			public void onHTTPServiceFailure(AbstractHttpService service, MposError error) {
				listener.onError(error);
			}

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService service, Object result) {
				// The converter gets its own new DTOConversionHelper rather than the injected one,
				// and the batch response becomes the list handed to the listener.
				List<SubmittedTransaction> submittedTransactions = new SubmittedTransactionConverter(new DTOConversionHelper()).createSubmittedTransactionsFromDTO((BackendBatchSubmissionResponseDTO) result);
				listener.onSuccess(submittedTransactions);
			}
		});
	}
	
	/**
	 * Uses the in-body response shape and conversion, as capture does.
	 */
	@Override public void tipAdjustTransaction(TransactionParameters transactionParameters, Locale locale, final TransactionOperationListener listener) {
		TipAdjustService offlineTransactionService = backendServices.getOfflineTransactionService();
		offlineTransactionService.adjustTip(transactionParameters, new HttpServiceListener() {
			@Override public void onHTTPServiceSuccess(AbstractHttpService service, Object result) {
				a((BackendTransactionInBodyServicesResponseDTO)result);
			}

			@Override public void onHTTPServiceFailure(AbstractHttpService service, MposError error) {
				listener.failure(error);
			}

			public void a(BackendTransactionInBodyServicesResponseDTO result) {
				Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
						result.getData(), result.getEmbedded());
				listener.success(transaction);
			}
		});
	}

	/**
	 * Failure reports the caller's transaction object; success reports the converted Transaction
	 * from the status-style response.
	 */
	@Override public void voidTransaction(Transaction transaction, Locale locale, final TransactionListener2 listener) {
		VoidService service = backendServices.getProviderModeTransactionService();
		service.voidTransaction(transaction, new HttpServiceListener() {
			@Override public void onHTTPServiceSuccess(AbstractHttpService service, Object result) {
				a((BackendTransactionServicesResponseDTO)result);
			}

			@Override public void onHTTPServiceFailure(AbstractHttpService service, MposError error) {
				listener.failure(transaction, error);
			}

			public void a(BackendTransactionServicesResponseDTO result) {
				Transaction resultTransaction = conversionHelper.createTransactionFromBackendTransactionDTO(
						result.getData().getTransaction(), result.getEmbedded());
				listener.success(resultTransaction);
			}
		});
	}

	/**
	 * Voids by session identifier only. The abort reason is first mapped to a status-details code
	 * by TransactionAbortHelper, and because no Transaction object exists here, failure passes
	 * null as the transaction.
	 */
	@Override public void voidTransaction(String transactionId, Locale locale, AbortReason abortReason, final TransactionListener2 listener) {
		TransactionStatusDetailsCodes statusDetailsCode = TransactionAbortHelper.getStatusDetailsCode(abortReason);
		VoidService service = backendServices.getProviderModeTransactionService();
		service.voidTransactionBySession(transactionId, statusDetailsCode, new HttpServiceListener() {
			@Override public void onHTTPServiceSuccess(AbstractHttpService service, Object result) {
				a((BackendTransactionServicesResponseDTO)result);
			}

			@Override public void onHTTPServiceFailure(AbstractHttpService service, MposError error) {
				listener.failure(null, error);
			}

			public void a(BackendTransactionServicesResponseDTO result) {
				Transaction resultTransaction = conversionHelper.createTransactionFromBackendTransactionDTO(
						result.getData().getTransaction(), result.getEmbedded());
				listener.success(resultTransaction);
			}
		});
	}
}
