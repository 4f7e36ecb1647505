/*
 * Transport abstraction for HTTP calls: a string response built from form parameters, a typed
 * response built from a request object, or a file upload, each reported through an
 * HttpServiceListener.
 */
package io.mpos.core.common.obfuscated;

import java.io.File;
import java.util.Map;

public interface ServiceWrapper {

    enum HttpMethod {
        GET, POST, PUT, DELETE, PATCH;
    }

    void sendRequestForString(HttpMethod method, String url, HttpServiceListener<String> callback, Map<String, String> headerParams, Map<String, String> bodyParams);

    <T, Q> void sendRequest(HttpMethod method, String url, Class<T> responseType, HttpServiceListener<? super T> callback, Map<String, String> headerParams, Q request);

    void uploadFile(String url, HttpServiceListener<String> callback, Map<String, String> headerParams, File uploadFile);
}
