/*
 * Base for HTTP clients that send requests through a ServiceWrapper and report results to one
 * listener. The constructor fixes the base URL from the provider mode. It also caches the device
 * id and mode name that the user agent uses. Each request helper asks the subclass for headers
 * through getHeaderFields at call time and wraps the listener in a fresh ListenerForwarder, which
 * reports every result as coming from this service.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.io.File;
import java.util.Map;

public abstract class AbstractHttpService {

    private final ServiceWrapper serviceWrapper;

    /**
     * Set from the mode's URL at construction and can be replaced through setBaseURL; it may lack
     * a trailing slash.
     */
    private String baseURL;
    private String providerMode;
    private String deviceId;

    protected DeviceInformation deviceInformation;
    protected HttpServiceListener httpServiceListener;

    /**
     * The mode is stored by its enum name and the device id is read once here, so later changes to
     * the device information's identifier never reach the user agent.
     */
    public AbstractHttpService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls, ProviderMode providerMode, ServiceWrapper serviceWrapper) {
        this.deviceInformation = deviceInformation;
        this.serviceWrapper = serviceWrapper;
        this.providerMode = providerMode.name();
        this.deviceId = deviceInformation.getDeviceIdentifier();
        this.baseURL = providerModeUrls.getServiceUrl(providerMode);
    }

    /**
     * Returns the base URL as stored, unlike getBaseURL, which adds a missing trailing slash.
     */
    public String createServiceUrl() {
        return baseURL;
    }

    /**
     * Device id and mode come from the constructor's cached values, but SDK version, OS and OS
     * version are read from deviceInformation on every call.
     */
    protected String createUserAgentHeader() {
        return "acme.mpos.android/" + deviceInformation.getSdkInformation().getVersion() + " (client: " + this.deviceId + ", mode: " + this.providerMode + ", os: " + deviceInformation.getOperatingSystem().toString() + ", version: " + deviceInformation.getVersion() + ")";
    }

    protected void get(String url) {
        this.serviceWrapper.sendRequestForString(ServiceWrapper.HttpMethod.GET, url, new ListenerForwarder(), getHeaderFields(), null);
    }

    public String getBaseURL() {
        // A base ending in "v1" comes back as "v1/", while one already ending in "/" is returned
        // unchanged; a null base URL throws NullPointerException here.
        if (baseURL.endsWith("/")) {
            return baseURL;
        } else {
            return baseURL + "/";
        }
    }

    /**
     * Returns null both when the subclass supplies no header map and when the key is absent from
     * it.
     */
    public String getHeader(String key) {
        Map<String, String> headers = getHeaderFields();

        if (headers == null) {
            return null;
        }

        if (headers.containsKey(key)) {
            return headers.get(key);
        }

        return null;
    }

    /**
     * Called once per request by every helper below, so a subclass that returns different maps
     * makes headers vary from call to call.
     */
    protected abstract Map<String, String> getHeaderFields();

    protected <T> void getJson(String url, Class<T> responseType) {
        this.serviceWrapper.sendRequest(ServiceWrapper.HttpMethod.GET, url, responseType, new ListenerForwarder(), getHeaderFields(), null);
    }

    protected <T, Q> void patchJson(String url, Q request, Class<T> responseType) {
        this.serviceWrapper.sendRequest(ServiceWrapper.HttpMethod.PATCH, url, responseType, new ListenerForwarder(), getHeaderFields(), request);
    }

    /**
     * Sends the map as form fields and expects a plain string response.
     */
    protected void post(String url, Map<String, String> body) {
        this.serviceWrapper.sendRequestForString(ServiceWrapper.HttpMethod.POST, url, new ListenerForwarder(), getHeaderFields(), body);
    }

    protected <T, Q> void postJson(String url, Q request, Class<T> responseType) {
        this.serviceWrapper.sendRequest(ServiceWrapper.HttpMethod.POST, url, responseType, new ListenerForwarder(), getHeaderFields(), request);
    }

    protected void postMultipart(String url, File file) {
        this.serviceWrapper.uploadFile(url, new ListenerForwarder(), getHeaderFields(), file);
    }

    protected <T, Q> void putJson(String url, Q request, Class<T> responseType) {
        this.serviceWrapper.sendRequest(ServiceWrapper.HttpMethod.PUT, url, responseType, new ListenerForwarder(), getHeaderFields(), request);
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * Ignores the request argument it receives and reports the enclosing service instead.
     * httpServiceListener must be set before any result arrives, or forwarding throws
     * NullPointerException.
     */
    class ListenerForwarder<T> implements HttpServiceListener<T> {

        @Override
        public void onHTTPServiceFailure(AbstractHttpService request, MposError error) {
            httpServiceListener.onHTTPServiceFailure(AbstractHttpService.this, error);
        }

        @Override
        public void onHTTPServiceSuccess(AbstractHttpService request, T response) {
            httpServiceListener.onHTTPServiceSuccess(AbstractHttpService.this, response);
        }

    }
}
