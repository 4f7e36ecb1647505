/*
 * Base for backend JSON services. Subclasses set an endpoint and may override getApiVersion, and
 * createServiceUrl joins the base URL, version and endpoint into the request URL. The identifier
 * fields feed getHeaderFields, which adds the matching X- header only when a value is non-empty. A
 * single static ObjectMapper is shared by every instance.
 */
package io.mpos.core.common.obfuscated;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiService extends AbstractHttpService {

    public static final String API_VERSION_V1 = "v1";
    public static final String API_VERSION_V2 = "v2";
    public static final String API_VERSION_V2_1 = "v2.1";
    public static final String API_VERSION_V2_2 = "v2.2";
    public static final String API_VERSION_V3 = "v3";
    /**
     * The mapper is static and shared across all service instances; subclasses reach it through
     * getObjectMapper.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    protected String transactionIdentifier;
    protected String endPoint;
    protected String accessoryIdentifier;
    protected String connectedAccessorySerialNumber;

    public ApiService(final DeviceInformation deviceInformation,
                      final ProviderModeUrls session,
                      final ProviderMode providerMode,
                      final ServiceWrapper httpExecuctor) {
        super(deviceInformation, session, providerMode, httpExecuctor);
    }

    @Override
    public String createServiceUrl() {
        String versionWithSlash;
        String version = getApiVersion();
        // A slash is appended only when missing, so v2 and v2/ both become v2/. For example,
        // version v2.1 with endpoint readers/abc/keys gives getBaseURL() followed by
        // v2.1/readers/abc/keys.
        if(!version.endsWith("/")) {
            versionWithSlash = version + "/";
        } else {
            versionWithSlash = version;
        }
        return getBaseURL() + versionWithSlash + endPoint;
    }

    protected String getApiVersion() {
        return API_VERSION_V2;
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        Map<String, String> headerFields = new HashMap<>();

        headerFields.put("Accept", "application/json");
        headerFields.put("User-Agent", createUserAgentHeader());
        headerFields.put("X-Sdk-Build", deviceInformation.getSdkInformation().getBuild());

        // Null and empty identifiers are both skipped, so an unset field adds no header at all
        // rather than an empty one.
        if (accessoryIdentifier != null && !accessoryIdentifier.isEmpty()) {
            headerFields.put("X-Accessory-Id", accessoryIdentifier);
        }

        if (transactionIdentifier != null && !transactionIdentifier.isEmpty()) {
            headerFields.put("X-Transaction-Id", transactionIdentifier);
        }

        if (connectedAccessorySerialNumber != null && !connectedAccessorySerialNumber.isEmpty()) {
            headerFields.put("X-Accessory-Serial-Number", connectedAccessorySerialNumber);
        }

        return headerFields;
    }

    protected ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
