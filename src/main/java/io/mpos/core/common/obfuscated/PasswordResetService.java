/*
 * Asks the backend to reset a profile's password by posting application, profile and device
 * identifiers as form parameters to accounts/password-reset. Unlike AuthenticateService, it does
 * not intercept responses. The caller's listener is installed directly and receives whatever the
 * base class delivers.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.util.HashMap;

public class PasswordResetService extends ApiService {

    private HashMap<String, String> parameters = new HashMap<String, String>();

    public PasswordResetService(DeviceInformation deviceInformation, ProviderModeUrls config, ServiceWrapper serviceWrapper, String appIdentifier, String profileIdentifier, ProviderMode mode) {

        super(deviceInformation, config, mode, serviceWrapper);
        this.endPoint = "accounts" + "/" + "password-reset";

        String deviceId = deviceInformation.getDeviceIdentifier();
        // A device without an identifier sends the literal "not available" instead of null.
        if(deviceId == null)
            deviceId = "not available";

        parameters.put("applicationIdentifier", appIdentifier);
        parameters.put("profileIdentifier", profileIdentifier);
        parameters.put("deviceIdentifier", deviceId);

    }

    public void start(HttpServiceListener httpServiceListener) {

        this.httpServiceListener = httpServiceListener;
        post(createServiceUrl(), parameters);
    }

    @Override
    public String createServiceUrl() {
        // Plain concatenation, so any slash between the base URL and the endpoint must come from
        // getBaseURL.
        return getBaseURL() + endPoint;
    }
}
