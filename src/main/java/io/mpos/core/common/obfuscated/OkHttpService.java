package io.mpos.core.common.obfuscated;

import bolts.Task;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendErrorDTO;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpService implements ServiceWrapper {
    private static final String TAG = "OkHttpWrapper";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient httpClient;
    private final ObjectMapper objectMapper;

    public OkHttpService(OkHttpClient httpClient, ObjectMapper objectMapper) {
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
    }

    private <T> T parseResponseBody(Response response, Class<T> responseType) throws IOException {
        try {
            return objectMapper.readValue(response.body().byteStream(), responseType);
        } finally {
            response.body().close();
        }
    }

    private String toHttpMethodName(HttpMethod method) {
        switch (method) {
            case PATCH:
            case DELETE:
            case POST:
            case GET:
            case PUT:
                return method.name();
            default:
                break;
        }

        return HttpMethod.GET.name();
    }

    private Request buildRequest(HttpMethod method, String url, Map<String, String> headerParams, Map<String, String> bodyParams) {
        final Request.Builder request;
        if (bodyParams == null && method == HttpMethod.GET) {
            request = new Request.Builder()
                    .url(url)
                    .headers(Headers.of(headerParams));
        } else {
            request = new Request.Builder()
                    .url(url)
                    .headers(Headers.of(headerParams))
                    .method(toHttpMethodName(method), buildFormBody(bodyParams));
        }

        return request.build();
    }

    private <Q> Request buildRequestWithBody(String url, HttpMethod method, Map<String, String> headerParams, Q body) {
        final Request.Builder request;
        request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headerParams));

        if (method != HttpMethod.GET) {
            request.method(toHttpMethodName(method), new JsonRequestBody<>(JSON_MEDIA_TYPE, body, objectMapper));
        }

        return request.build();
    }

    private Request buildMultipartRequest(String url, Map<String, String> headerParams, File uploadFile) {
        if (uploadFile == null) {
            throw new IllegalArgumentException("Expected file parameter");
        }

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        "file",
                        uploadFile.getName(),
                        RequestBody.create(MediaType.parse("application/zip"),
                                uploadFile)
                ).build();

        return new Request.Builder()
                .url(url)
                .headers(Headers.of(headerParams))
                .method(toHttpMethodName(HttpMethod.POST), body)
                .build();
    }

    private RequestBody buildFormBody(Map<String, String> parameters) {
        if (parameters == null) {
            throw new IllegalArgumentException("Expected map with body names and values");
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (parameter.getKey() == null || parameter.getValue() == null) {
                throw new IllegalArgumentException("Body params cannot be null");
            }
            String key = parameter.getKey().trim();
            String value = parameter.getValue().trim();
            if (key.length() == 0 || key.indexOf('\u0000') != -1 || value.indexOf('\u0000') != -1) {
                throw new IllegalArgumentException("Unexpected body param: " + key + ": " + value);
            }

            bodyBuilder.add(key, value);
        }
        return bodyBuilder.build();
    }


    private <T, Q> void enqueueRequest(OkHttpClient httpClient, HttpMethod method, String url, Class<T> responseType, HttpServiceListener<? super T> callback, Map<String, String> headerParams, Q body) {
        enqueueCall(httpClient, buildRequestWithBody(url, method, headerParams, body), responseType, callback);
    }

    private <T> void enqueueCall(OkHttpClient httpClient, Request request, final Class<T> responseType, final HttpServiceListener<? super T> callback) {
        if (request == null) {
            return;
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "Failed:" + e.getLocalizedMessage(), e);
                Task.callInBackground(() -> {
                    callback.onHTTPServiceFailure(null, createErrorFromException(e));
                    return null;
                }).continueWith(TaskContinuations.forHttpListener("HTTP request failed", callback));
            }

            @Override
            public void onResponse(Call call, final Response response) {

                if (!response.isSuccessful()) {
                    Task.callInBackground(() -> {
                        callback.onHTTPServiceFailure(null, createErrorFromResponse(response, OkHttpService.this.objectMapper));
                        return null;
                    }).continueWith(TaskContinuations.forHttpListener("HTTP unsuccessful request handling", callback));
                } else {
                    Task.callInBackground(() -> {
                        callback.onHTTPServiceSuccess(null, parseResponseBody(response, responseType));
                        return null;
                    }).continueWith(TaskContinuations.forHttpListener("HTTP successful request handling", callback));
                }
            }
        });
    }

    private void enqueueStringCall(Request request, final HttpServiceListener<String> callback) {
        if (request == null) {
            return;
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Task.callInBackground(() -> {
                    callback.onHTTPServiceFailure(null, createErrorFromException(e));
                    return null;
                }).continueWith(TaskContinuations.forHttpListener("HTTP request failed", callback));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (response.isSuccessful()) {
                    Task.callInBackground(() -> {
                        ResponseBody body = response.body();
                        callback.onHTTPServiceSuccess(null, body != null ? body.string() : "");
                        return null;
                    }).continueWith(TaskContinuations.forHttpListener("HTTP successful request handling", callback));
                } else {
                    Task.callInBackground(() -> {
                        callback.onHTTPServiceFailure(null, createErrorFromResponse(response, OkHttpService.this.objectMapper));
                        return null;
                    }).continueWith(TaskContinuations.forHttpListener("HTTP unsuccessful request handling", callback));
                }
            }
        });
    }

    @Override
    public void sendRequestForString(HttpMethod method, String url, HttpServiceListener<String> callback, Map<String, String> headerParams, Map<String, String> bodyParams) {
        enqueueStringCall(buildRequest(method, url, headerParams, bodyParams), callback);
    }

    @Override
    public <T, Q> void sendRequest(HttpMethod method, String url, Class<T> responseType, HttpServiceListener<? super T> callback, Map<String, String> headerParams, Q request) {
        enqueueRequest(httpClient, method, url, responseType, callback, headerParams, request);
    }

    @Override
    public void uploadFile(String url, HttpServiceListener<String> callback, Map<String, String> headerParams, File uploadFile) {
        if (uploadFile == null) {
            return;
        }

        enqueueStringCall(buildMultipartRequest(url, headerParams, uploadFile), callback);
    }

    /**
     * Maps a failed network call to an {@link MposError}: SSL and certificate failures become pinning
     * errors, socket timeouts become server timeouts and anything else a server unavailable error.
     */
    public static MposError createErrorFromException(Exception exception) {
        Log.w(TAG, "Request failed: " + exception + " " + Arrays.toString(exception.getStackTrace()));
        if (exception instanceof SSLHandshakeException || exception instanceof CertificateException) {
            return new DefaultMposError(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend. error=" + exception);
        } else if (exception instanceof SocketTimeoutException) {
            return new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Server timeout, error=" + exception);
        } else {
            final DefaultMposError error = new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Server unavailable, error=" + exception);
            error.add(exception);
            return error;
        }
    }

    public static MposError createErrorFromResponse(Response response, ObjectMapper objectMapper) {
        Log.w(TAG, "Request failed: " + response + " ");
        String errorString = response.code() + ": " + response.message();
        if(response.code() == 504 || response.code() == 408){
            return new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Service timeout, error=" + errorString);
        } else if(response.message() != null && response.message().contains("authentication challenges")){
            return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + errorString);
        } else if(response.code() == 401){
            return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + errorString);
        } else if(response.code() == 503){
            return new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Service unavailable, error= " + errorString);
        } else if(response.code() == 413){
            return new DefaultMposError(ErrorType.SERVER_PAYLOAD_EXCEEDED, "Server payload exceeded the maximum size");
        } else {
            String body = null;
            try {
                body = response.body().string();

                final BackendErrorDTO error = objectMapper.readValue(body, BackendErrorDTO.class);
                return new DTOConversionHelper().createMposError(error);
            } catch (Exception e) {
                Log.w(TAG, "result of error mapping: " + e.getLocalizedMessage());
            }

            return new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Invalid response from server=" + body);
        }
    }
}
