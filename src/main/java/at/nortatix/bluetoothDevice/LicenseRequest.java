/*
 * Posts a device's model name and serial number as a form to a license server, using an OkHttp
 * client limited to HTTP/1.1. The outcome goes to an ILicenseCallback along with the Cordova
 * CallbackContext. getLicense builds the parameters and a response handler, and sendRequest
 * encodes them and enqueues the call, so the handler runs later on OkHttp's thread. Success
 * requires a successful HTTP status plus a JSON body whose status contains SUCCESS and whose code
 * is 201; every other path, including exceptions, ends in onFailure.
 */
package at.nortatix.bluetoothDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class LicenseRequest {
    private static final String TAG = "LicenseRequest";
    private OkHttpClient client;

    public LicenseRequest() {
        this.client = new OkHttpClient.Builder()
                .protocols(Util.immutableListOf(Protocol.HTTP_1_1))
                .build();
    }

    private void sendRequest(String serverUrl, HashMap<String, String> params, Callback resultCallback) throws Exception {
        //convert HashMap to RequestBody
        MediaType.parse("MultiValueMap ");

        // Fields are added in map iteration order; with the LinkedHashMap from getLicense, the
        // model comes before the serial number.
        FormBody.Builder formBuilder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
        }

        FormBody requestBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(serverUrl)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .post(requestBody)
                .build();

        // enqueue returns at once, and OkHttp invokes exactly one of onFailure or onResponse
        // later.
        client.newCall(request).enqueue(resultCallback);
    }

    public void getLicense(String serverUrl,
                           String strModel,
                           String strSrno,
                           CallbackContext callbackContext,
                           ILicenseCallback licenseCallback) {
        try {

            // additional parameters
            HashMap<String, String> params = new LinkedHashMap<>();
            params.put("deviceModelName", strModel);
            params.put("deviceSerialNo", strSrno);

            Callback responseCallback = new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // error
                    licenseCallback.onFailure(callbackContext, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {

                        if (response.isSuccessful()) {
                            // The body can be consumed only once, so it is read into a string
                            // before parsing.
                            String data = response.body().string();
                            JSONObject jData = new JSONObject(data);
                            String strStatus = jData.getString("status").toUpperCase();
                            int nCode = jData.getInt("code");

                            // Status is matched case-insensitively by substring, so "success"
                            // passes, while the code must be exactly 201; a missing key throws a
                            // JSONException that the catch below turns into a failure.
                            if (strStatus.contains("SUCCESS") && nCode == 201)
                                licenseCallback.onResponse(callbackContext, jData.getJSONObject("data"));
                            else
                                licenseCallback.onFailure(callbackContext, "json Result: Code: " + jData.getInt("code") + " Status: " + jData.getString("status"));
                        } else {
                            // error
                            licenseCallback.onFailure(callbackContext, response.message());
                        }
                    } catch (Exception ex) {
                        // error
                        licenseCallback.onFailure(callbackContext, ex.getMessage());
                    }
                }
            };
            // request
            sendRequest(serverUrl, params, responseCallback);
        } catch (Exception ex) {
            // Failures raised before the call is enqueued, such as a malformed URL, are reported
            // synchronously on the caller's thread.
            licenseCallback.onFailure(callbackContext, ex.getMessage());
        }
    }

    /**
     * The CallbackContext is passed through untouched so that implementations can answer the
     * originating Cordova call.
     */
    public interface ILicenseCallback {
        public abstract void onResponse(CallbackContext callbackContext, JSONObject jData);

        public abstract void onFailure(CallbackContext callbackContext, String strErrMsg);
    }
}
