/*
 * Sends merchant login and password reset requests to the backend for the ProviderMode fixed at
 * construction. Each call builds a one-off service from the device information, ProviderModeUrls
 * and ServiceWrapper plus the request values, and starts it with an anonymous HttpServiceListener.
 * Login forwards the merchant identifier and secret key from the response, while password reset
 * only signals success. Dagger builds the processor through assisted injection: the caller
 * supplies the mode and the rest is injected.
 */
package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.errors.MposError;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.processors.AbstractAccountProcessor;
import io.mpos.shared.processors.listener.AccountProcessorLoginListener;
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccountServicesResponseDTO;

/**
 * This class calls the backend service to login or reset the password.
 */
public class PayworksAccountProcessor implements AbstractAccountProcessor {

    private final String processorName;
    private DeviceInformation deviceInformation;
    private ProviderMode providerMode;
    private ProviderModeUrls httpClient;
    private final ServiceWrapper serviceExecutor;

    @AssistedInject
    public PayworksAccountProcessor(
            final DeviceInformation deviceInformation,
            final ProviderModeUrls httpClient,
            final AssetsLoader assetsLoader,
            final ServiceWrapper serviceExecutor,
            @Assisted final ProviderMode providerMode) {
        this.processorName = "PayworksAccountsProcessor";
        // Each new processor hands its loader to AssetsHandler through the static init, so
        // building a processor also configures AssetsHandler.
        AssetsHandler.init(assetsLoader);
        this.deviceInformation = deviceInformation;
        this.providerMode = providerMode;
        this.httpClient = httpClient;
        this.serviceExecutor = serviceExecutor;
    }

    @Override
    public void login(final String username,
                      final String password,
                      final String merchantIdentifier,
                      final AccountProcessorLoginListener accountProcessorLoginListener) {

        // The service carries username, password, merchant identifier and providerMode; a new
        // service is built for every login, so no request state is shared between calls.
        AuthenticateService service = new AuthenticateService(deviceInformation, httpClient, serviceExecutor, username, password, merchantIdentifier, providerMode);
        service.start(new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                handleSuccess((BackendAccountServicesResponseDTO)result);
            }

            @Override
            public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
                accountProcessorLoginListener.failure(error);
            }

            private void handleSuccess(BackendAccountServicesResponseDTO dto) {
                // The listener receives the merchant identifier and secret key read from the
                // response data, not the values passed into login.
                accountProcessorLoginListener.success(dto.getData().getMerchantIdentifier(), dto.getData().getMerchantSecretKey());
            }

        });
    }

    @Override
    public void requestPasswordReset(String username, String merchantIdentifier, final AccountProcessorPasswordResetRequestListener accountProcessorLoginListener) {
        PasswordResetService service = new PasswordResetService(deviceInformation, httpClient, serviceExecutor, username, merchantIdentifier, providerMode);
        service.start(new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(AbstractHttpService request, Object result) {
                // The response body is ignored; any HTTP success is reported as a successful reset
                // request.
                accountProcessorLoginListener.success();
            }

            @Override
            public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
                accountProcessorLoginListener.failure(error);
            }

        });
    }
}
