/*
 * Posts application and profile credentials to the accounts/authenticate endpoint and turns the
 * raw reply into a BackendAccountServicesResponseDTO for the caller. The constructor builds the
 * form parameters once, and start stores the caller's listener and posts them. Because the service
 * registers itself as the inherited httpServiceListener, transport results reach
 * onHTTPServiceSuccess or onHTTPServiceFailure here first. Successes are parsed in handleResponse,
 * and failures are passed straight through. start must run before any response arrives, since
 * every reporting path dereferences the stored callback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccountServicesResponseDTO;

import java.util.HashMap;

public class AuthenticateService extends ApiService implements HttpServiceListener {

    private final String serviceName = "LoginService";
    /**
     * The caller's listener, set only by start. It receives either the parsed DTO or an MposError,
     * never the raw response string.
     */
    private HttpServiceListener<BackendAccountServicesResponseDTO> callback;
    /**
     * Form fields posted by start. They are filled once in the constructor and not changed
     * afterwards, so calling start again posts the same credentials.
     */
    private HashMap<String, String> parameters = new HashMap<String, String>();

    public AuthenticateService(DeviceInformation deviceInformation, ProviderModeUrls config, ServiceWrapper serviceWrapper, String appIdentifier,
                               String profileIdentifier, String profileSecret, ProviderMode mode) {

        super(deviceInformation, config, mode, serviceWrapper);
        // Routing the base class's HTTP results to this object lets handleResponse parse them
        // before the caller sees anything.
        this.httpServiceListener = this;
        this.endPoint = "accounts" + "/" + "authenticate";

        String deviceId = deviceInformation.getDeviceIdentifier();
        // A device without an identifier still sends a non-null deviceIdentifier field, set to the
        // literal "not available".
        if(deviceId == null)
            deviceId = "not available";

        parameters.put("applicationIdentifier", appIdentifier);
        parameters.put("profileIdentifier", profileIdentifier);
        parameters.put("profileSecret", profileSecret);
        parameters.put("deviceIdentifier", deviceId);
        // The token type is fixed to APP for every request made by this service.
        parameters.put("tokenType", "APP");

    }


    public void start(HttpServiceListener callback) {

        this.callback = callback;
        post(createServiceUrl(), parameters);
    }


    /**
     * There are three distinct failure cases: no body, a parser exception, and a parser that
     * returns null. All three report SERVER_INVALID_RESPONSE and return, so the success callback
     * fires only for a non-null DTO.
     */
    public void handleResponse(String responseString)
    {
        if(responseString == null)
        {
            String errorDescription = "No response received!";
            MposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, errorDescription);
            callback.onHTTPServiceFailure(this, error);
            return;
        }

        BackendAccountServicesResponseDTO loginServiceDTO;

        try {
            loginServiceDTO = new BackendObjectMapper().readValue(responseString, BackendAccountServicesResponseDTO.class);
        } catch(Exception e)
        {
            // The description includes the whole raw response and the exception message, and the
            // exception itself is attached to the error for later inspection.
            String errorDescription = "Weird response:" + responseString + " Exception thrown " + e.getLocalizedMessage();
            DefaultMposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, errorDescription);
            error.add(e);
            callback.onHTTPServiceFailure(this, error);
            return;
        }

        // This covers readValue returning null without throwing.
        if(loginServiceDTO == null)
        {
            String errorDescription = "Could not parse server response:" + responseString;
            MposError error = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, errorDescription);
            callback.onHTTPServiceFailure(this, error);
            return;
        }

        // got a normal response, just call the callback with it.
        callback.onHTTPServiceSuccess(this, loginServiceDTO);
    }

    @Override
    public String createServiceUrl() {
        // No separator is inserted here, so any slash between the base URL and
        // accounts/authenticate must come from getBaseURL.
        return getBaseURL() + endPoint;
    }

    @Override
    public void onHTTPServiceFailure(AbstractHttpService sender, MposError error) {
        callback.onHTTPServiceFailure(sender, error);
    }


    @Override
    public void onHTTPServiceSuccess(AbstractHttpService sender, Object result) {
        // The transport must deliver the body as a String. Any other result type throws
        // ClassCastException from this cast.
        handleResponse((String)result);
    }
}
