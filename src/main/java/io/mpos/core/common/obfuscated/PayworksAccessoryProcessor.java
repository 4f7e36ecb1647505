/*
 * Implements AccessoryOperations by turning each accessory request into one backend service call.
 * Most methods first require the accessory to carry a WhitelistAccessory and otherwise fail the
 * listener with ACCESSORY_NOT_WHITELISTED. They then build a service object from the shared device
 * information, provider options, ProviderModeUrls and ServiceWrapper, usually adding the whitelist
 * identifier, and start it with an anonymous HttpServiceListener. On success that listener casts
 * the untyped result to the expected DTO, usually converts it with DTOConversionHelper, and calls
 * the caller's listener; on failure it passes the MposError through unchanged.
 * fetchWhitelistAccessories instead runs a fetcher on a Bolts background task.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProvisionAccessoryPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@link PayworksAccessoryProcessor} calls the backend services for whitelisting,
 * configuration, software, firmware, keys and authentication of an {@link Accessory}.
 */
public class PayworksAccessoryProcessor extends AccessoryOperations {

    /**
     * These fields are fixed at construction; deviceInformation, httpClient, providerOptions and
     * serviceExecutor are handed to every service object this class creates.
     */
    private final DeviceInformation deviceInformation;
    private final ProviderOptions providerOptions;
    private final ProviderModeUrls httpClient;
    private final ServiceWrapper serviceExecutor;
    /**
     * Created in the constructor rather than injected; it maps the accessory to payload DTOs and
     * maps response DTOs to WhitelistAccessory, requirement, key and processing-option objects.
     */
    private final DTOConversionHelper conversionHelper;
    /**
     * Written by fetchWhitelist under the merchant identifier, and also handed to
     * WhitelistAccessoriesFetcher.
     */
    private final WhitelistCache whitelistCache;
    /**
     * Read only by fetchWhitelistAccessories, which passes it to the fetcher.
     */
    private final Configuration configuration;

    public PayworksAccessoryProcessor(final Configuration configuration,
                                      final WhitelistCache whitelistCache,
                                      final DeviceInformation deviceInformation,
                                      final ProviderModeUrls httpClient,
                                      final ServiceWrapper serviceExecutor,
                                      final Provider provider,
                                      final ProviderOptions providerOptions) {
        // The Provider goes to AccessoryOperations; this class keeps no reference of its own.
        super(provider);
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.httpClient = httpClient;
        this.serviceExecutor = serviceExecutor;
        this.conversionHelper = new DTOConversionHelper();
        this.whitelistCache = whitelistCache;
        this.configuration = configuration;
    }

	@Override
	public void fetchWhitelist(final PaymentAccessory accessory, final WhitelistListener whitelistListener) {
		// Unlike most methods here, this needs no existing whitelist entry: the whole accessory is
		// converted into a provisioning payload and sent.
		final BackendProvisionAccessoryPayloadDTO accessoryPayloadDTO = conversionHelper
				.createProvisionAccessoryPayloadDTO(accessory);

		ProvisionAccessoryService service = new ProvisionAccessoryService(accessoryPayloadDTO, httpClient,
				deviceInformation, providerOptions, serviceExecutor);
		// sendProvision is given the listener; when the request completes, each branch below calls
		// whitelistListener once.
		service.sendProvision(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
				// The cast assumes the provisioning service yields
				// BackendWhitelistedAccessoriesServiceResponseDTO; any other type throws
				// ClassCastException inside the callback.
				handleSuccess((BackendWhitelistedAccessoriesServiceResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				whitelistListener.failure(accessory, error);
			}

            private void handleSuccess(final BackendWhitelistedAccessoriesServiceResponseDTO result) {
                // Caches the raw reader DTOs under the merchant identifier from providerOptions
                // before converting them, so the cache holds the backend form while the listener
                // gets a set of WhitelistAccessory objects.
                whitelistCache.put(providerOptions.getMerchantIdentifier(), result.getData().getWhitelistReaders());
                Set<WhitelistAccessory> accessoriesSet = conversionHelper
                        .createWhitelistAccessoriesFromBackendWhitelistReadersDTO(result.getData().getWhitelistReaders());
                whitelistListener.success(accessory, accessoriesSet);
            }
		});
	}

	@Override
	public void fetchWhitelistRequirements(final PaymentAccessory accessory, final WhitelistRequirementsListener whitelistRequirementsListener) {

        WhitelistAccessory wa = accessory.getWhitelistAccessory();
        // A missing WhitelistAccessory fails at once with ACCESSORY_NOT_WHITELISTED and sends no
        // request; the same guard, each with its own message, opens most methods below.
        if (wa == null) {
            whitelistRequirementsListener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot request configuration. Accessory not whitelisted"));
            return;
        }

		// Asks the backend for the configuration files this whitelist identifier requires;
		// handleSuccess turns the returned file list into requirements.
		AccessoryRequiredConfigurationService service = new AccessoryRequiredConfigurationService(deviceInformation,
				httpClient, providerOptions, serviceExecutor, wa.getIdentifier());
		service.getRequiredConfiguration(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess((BackendAccessoryServicesResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				whitelistRequirementsListener.onError(error);
			}

            private void handleSuccess(final BackendAccessoryServicesResponseDTO result) {
                List<WhitelistAccessoryRequirement> requirements = conversionHelper
                        .createWhitelistAccessoryRequirementsFromBackendDTO(result.getData().getFiles());
                whitelistRequirementsListener.onRequirements(requirements);
            }
        });
	}

	@Override
	public void fetchAccessoryKeys(final PaymentAccessory accessory, final AccessoryKeysListener keysListener) {

        WhitelistAccessory wa = accessory.getWhitelistAccessory();
        if (wa == null) {
            keysListener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot request keys. Accessory not whitelisted"));
            return;
        }

		// Fetches keys for the whitelisted accessory; fetchAccessoryKeysFor instead sends
		// bootstrap properties to a key-generation service.
		AccessoryKeysService service = new AccessoryKeysService(deviceInformation,
				httpClient, providerOptions, serviceExecutor, wa.getIdentifier());
		service.getKeys(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess((BackendGetKeysAccessoryServiceResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				keysListener.onError(error);
			}

            private void handleSuccess(final BackendGetKeysAccessoryServiceResponseDTO result) {
                // The whole response DTO, not just its data part, is converted into AccessoryKeys.
                AccessoryKeys keys = conversionHelper
                        .createAccessoryKeysFromGetKeysAccessoryServiceResponse(result);
                keysListener.onKeys(keys);
            }
        });
	}

	@Override
	public void fetchAccessoryRequirements(final PaymentAccessory accessory, final AccessoryRequirementsListener accessoryRequirementsListener) {

		WhitelistAccessory wa = accessory.getWhitelistAccessory();
		if(wa == null) {
			accessoryRequirementsListener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request software. Accessory not whitelisted"));
			return;
		}
		
		// Same shape as fetchWhitelistRequirements but calls the required-software service; both
		// convert getData().getFiles() with the same helper, so listeners get the same requirement
		// type for configuration and software.
		AccessoryRequiredSoftwareService service = new AccessoryRequiredSoftwareService(deviceInformation,
				httpClient, providerOptions, serviceExecutor, wa.getIdentifier());
		service.getRequiredSoftware(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess((BackendAccessoryServicesResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				accessoryRequirementsListener.onError(error);
			}

            private void handleSuccess(BackendAccessoryServicesResponseDTO result) {
                List<WhitelistAccessoryRequirement> requirements = conversionHelper
                        .createWhitelistAccessoryRequirementsFromBackendDTO(result.getData().getFiles());
                accessoryRequirementsListener.onRequirements(requirements);
            }
        });
	}

	@Override
	public void authenticate(final PaymentAccessory accessory, final AuthenticationChallenge challenge,
                             final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> responseListener) {

		WhitelistAccessory wa = accessory.getWhitelistAccessory();
		if(wa == null) {
			responseListener.onOperationFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot continue accessory authentication. Accessory not whitelisted"));
			return;
		}

		// The AuthenticationChallenge is handed whole to the session key service, and the response
		// data becomes the byte array given to the listener.
		AccessorySessionKeyService service = new AccessorySessionKeyService(deviceInformation, httpClient,
				providerOptions, serviceExecutor, wa.getIdentifier(), challenge);
		service.submitSessionKey(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess((BackendDataStatusResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				responseListener.onOperationFailure(accessory, error);
			}

            private void handleSuccess(BackendDataStatusResponseDTO result) {
                // getData() is cast to String and decoded from Base64; a non-String value throws
                // ClassCastException.
                byte[] response = Helper.decodeBase64AsBytes((String) result.getData());
                responseListener.onOperationSuccess(accessory, response);
            }
        });
	}

	@Override
	public void checkWhitelistRequirements(final PaymentAccessory accessory,
			final GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> responseListener) {

		WhitelistAccessory wa = accessory.getWhitelistAccessory();
		if(wa == null) {
			responseListener.onOperationFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request firmware. Accessory not whitelisted"));
			return;
		}

		// Unlike the other services, the firmware service gets the whitelist identifier on the
		// call rather than in its constructor; the result arrives in the same
		// WhitelistAccessoryRequirement form.
		AccessoryRequiredFirmwareService service = new AccessoryRequiredFirmwareService(deviceInformation, httpClient,
				providerOptions, serviceExecutor);
		service.getRequiredFirmware(wa.getIdentifier(), new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
				handleSuccess((BackendAccessoryServicesResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				responseListener.onOperationFailure(accessory, error);
			}

            private void handleSuccess(BackendAccessoryServicesResponseDTO result) {
                List<WhitelistAccessoryRequirement> requirements = conversionHelper
                        .createWhitelistAccessoryRequirementsFromBackendDTO(result.getData().getFiles());
                responseListener.onOperationSuccess(accessory, requirements);
            }
        });
	}

	@Override
	public void fetchProcessingOptions(final ProcessingOptionsListener processingOptionsListener) {

		// Needs no accessory: one whitelisted-accessories response yields both the accessory set
		// and the processing options, delivered together in a single onSuccess call.
		WhitelistedAccessoriesService service = new WhitelistedAccessoriesService(deviceInformation, httpClient,
				providerOptions, serviceExecutor);
		service.getWhitelistedAccessories(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
				handleSuccess((BackendWhitelistedAccessoriesServiceResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				processingOptionsListener.onError(error);
			}

            private void handleSuccess(BackendWhitelistedAccessoriesServiceResponseDTO result) {
                // Unlike fetchWhitelist, this path does not write the readers to whitelistCache.
                Set<WhitelistAccessory> accessoriesSet = conversionHelper
                        .createWhitelistAccessoriesFromBackendWhitelistReadersDTO(result.getData().getWhitelistReaders());
                ProcessingOptionsContainer container = conversionHelper
                        .createProcessingOptionsFromProcessingOptionsDTO(result.getData().getProcessingOptions());
                processingOptionsListener.onSuccess(accessoriesSet, container);
            }
        });
	}

    /**
     * With no executor argument, Bolts runs the continueWith block on the thread that completes
     * the task, so the listener may be called off the caller's thread; the block runs whether the
     * task succeeded, failed or was cancelled.
     */
    @Override
    public void fetchWhitelistAccessories(final GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> accessoryListener) {

        // fetch in the background, then report the result to the listener
        Task.callInBackground(new WhitelistAccessoriesFetcher(deviceInformation, providerOptions, configuration, httpClient,
                serviceExecutor, whitelistCache))
                .continueWith(task -> handleTaskResult(accessoryListener, task));
    }

    /**
     * Maps the task outcome to the listener. A cancelled or faulted task becomes a
     * DefaultMposError wrapping the task error. Otherwise the result is a TwoValueHolder whose
     * second value, when non-null, is the MposError to report, and whose first value is the
     * whitelist set. It returns null because the continuation's value is not used.
     */
    private Object handleTaskResult(GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> accessoryListener,
                                    Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            // Internal error
            accessoryListener.onOperationFailure(this, new DefaultMposError(task.getError()));
        } else {
            TwoValueHolder<Set<WhitelistAccessory>, MposError> result = (TwoValueHolder<Set<WhitelistAccessory>, MposError>) task.getResult();
            // E.g. a holder of (set, null) reports success with the set, while (anything, error)
            // reports that error.
            if (result.getSecond() == null) {
                accessoryListener.onOperationSuccess(this, ((TwoValueHolder<Set<WhitelistAccessory>, MposError>) task.getResult()).getFirst());
            } else {
                accessoryListener.onOperationFailure(this, result.getSecond());
            }
        }
        return null;
    }

	@Override
	public void pairAccessory(final AbstractPaymentAccessory accessory, final UpdateStates updateStates,
                              final GenericOperationSuccessFailureListener<Void, Void> responseListener) {

		// Notifies the backend of the given UpdateStates for this accessory; every callback passes
		// null as the source because the listener's first type is Void.
		WhitelistAccessory wa = accessory.getWhitelistAccessory();
		if(wa == null) {
			responseListener.onOperationFailure(null, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot notify accessory was updated. Accessory not whitelisted"));
			return;
		}
	
		NotifyAccessoryUpdatedService service = new NotifyAccessoryUpdatedService(deviceInformation, httpClient, providerOptions, serviceExecutor, wa.getIdentifier(), updateStates);
		service.sendUpdate(new HttpServiceListener() {
			
			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
				responseListener.onOperationSuccess(null, null);
			}
			
			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				responseListener.onOperationFailure(null, error);
			}
		});
	}

	@Override
	public void fetchAccessoryKeysFor(final Map<String, Object> bootstrapProperties, final PaymentAccessory accessory, final AccessoryKeysListener listener) {
		WhitelistAccessory wa = accessory.getWhitelistAccessory();
		if(wa == null) {
			listener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request keys. Accessory not whitelisted"));
			return;
		}
		
		// The bootstrap properties are wrapped in AccessoryKeysWrapper and converted to the
		// key-generation payload sent with the whitelist identifier; the generated keys come back
		// as AccessoryKeys through the same listener type as fetchAccessoryKeys.
		AccessoryKeysWrapper wrapper = new AccessoryKeysWrapper(bootstrapProperties);
		BackendGenerateKeysAccessoryServicePayloadDTO payload = conversionHelper.createGenerateKeysAccessoryServicePayloadFromWrapper(wrapper);
		
		AccessoryKeyGenerationService service = new AccessoryKeyGenerationService(deviceInformation, httpClient,
				providerOptions, serviceExecutor, wa.getIdentifier(), payload);
		service.generateKeys(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess((BackendGenerateKeysAccessoryServiceResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				listener.onError(error);
			}

            private void handleSuccess(final BackendGenerateKeysAccessoryServiceResponseDTO result) {
                AccessoryKeys keys = conversionHelper
                        .createAccessoryKeysFromGenerateAccessoryServiceResponse(result);
                listener.onKeys(keys);
            }

		});
	}

	@Override
	public void authenticateAccessory(final PaymentAccessory accessory, final AuthenticationChallenge challenge, final GenericOperationSuccessFailureListener<Accessory, Void> responseListener) {
		WhitelistAccessory wa = accessory.getWhitelistAccessory();
		if(wa == null) {
			responseListener.onOperationFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot complete accessory authentication. Accessory not whitelisted"));
			return;
		}

		// Only the challenge's data is sent, whereas authenticate passes the whole challenge; the
		// response body is ignored, and success is signalled with a null value.
		AccessoryAuthenticationService service = new AccessoryAuthenticationService(deviceInformation, httpClient,
				providerOptions, serviceExecutor, wa.getIdentifier(), challenge.getData());
		service.submitAuthentication(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess();
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				responseListener.onOperationFailure(accessory, error);
			}

			private void handleSuccess() {
				responseListener.onOperationSuccess(accessory, null);
			}
        });
	}

	@Override
	public void fetchAccessoryResponse(final PaymentAccessory accessory,
			final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> dataFutureListener) {

		WhitelistAccessory wa = accessory.getWhitelistAccessory();
		if(wa == null) {
			dataFutureListener.onOperationFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot start accessory authentication. Accessory not whitelisted"));
			return;
		}

		// Requests a server random for this accessory; the listener receives its Base64-decoded
		// bytes.
		AccessoryServerRandomService service = new AccessoryServerRandomService(deviceInformation, httpClient,
				providerOptions, serviceExecutor, wa.getIdentifier());
		service.getServerRandom(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess((BackendDataStatusResponseDTO)result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
				dataFutureListener.onOperationFailure(accessory, error);
			}

			private void handleSuccess(final BackendDataStatusResponseDTO result) {
				final String base64ServerRandom = (String) result.getData();
				// An absent or empty string is treated as SERVER_INVALID_RESPONSE, so an HTTP
				// success can still reach the listener as a failure.
				if (base64ServerRandom == null || base64ServerRandom.length() == 0) {
					dataFutureListener.onOperationFailure(accessory, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "No server random found."));				
				} else {
					byte[] response = Helper.decodeBase64AsBytes(base64ServerRandom);
					dataFutureListener.onOperationSuccess(accessory, response);
				}
			}
		});
	}

}
