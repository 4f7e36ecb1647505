/*
 * Each public method fills a request object with the fixed version, key index and reference type
 * plus the login, terminal id or currency from PersistentData. It pairs that request with an
 * IAnswer that casts the parsed object to the caller's typed callback. call queues the work on a
 * single HandlerThread, so requests run one after another; there post sends the XML over
 * HttpURLConnection and parse turns the answer text into the response. The result or the error
 * text then crosses to mainHandler, which calls onResponse or onFailure.
 */
package at.nortatix.myposgo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The myPOS cloud's SOAP calls: each request is built and signed, posted with its SOAPAction to
 * the API URL given at ppInit on a worker thread, and its answer is parsed and checked there.
 * The answer or the failure is then handed to the callback on the main looper, where the
 * MyPosGo state machine runs.
 */
public class Soap {
    private static final String TAG = "Soap";
    private static final String VERSION = "3.0";
    private static final int KEY_INDEX = 1;
    private static final int REFERENCE_NUMBER_TYPE = 1;
    /**
     * Used as both the connect and the read timeout, so the connect and each read may wait up to
     * 30 s before the request fails.
     */
    private static final int HTTP_TIMEOUT_MS = 30000;

    private final PersistentData persistentData;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread built this
     * Soap.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // One request at a time, in the order they were made, on a thread of its own.
    private final Handler workHandler;

    /** Turns the answer text into the response object; throws when it can't be read or checked. */
    private interface IAnswer {
        /**
         * Called on the worker thread, while onResponse and onFailure are called on the main
         * thread.
         */
        Object parse(String xml) throws Exception;

        void onResponse(Object response);

        void onFailure(String error);
    }

    public Soap(PersistentData persistentData) {
        this.persistentData = persistentData;
        HandlerThread thread = new HandlerThread("MyPosGoSoap");
        // This call must come before start, because Thread.setDaemon throws
        // IllegalThreadStateException on a started thread.
        thread.setDaemon(true);
        // Each Soap starts its own thread, so only calls made through the same instance are kept
        // in order.
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public void startPayment(final String ruid, final long amount, final String referenceNumber, final MPRPurchaseResp.IPaymentCallback callback) {
        // Login and terminal id are read here on the caller's thread, so a ppInit after this call
        // does not change the queued request. Unlike in cancel and subscribe, a null from
        // fromXmlString is passed on to onResponse, so the callback receives it as is.
        call(new MPRPurchaseRequ(VERSION, persistentData.getLogin(), KEY_INDEX, persistentData.getTid(), ruid, amount, referenceNumber, REFERENCE_NUMBER_TYPE), new IAnswer() {
            @Override
            public Object parse(String xml) throws Exception {
                return MPRPurchaseResp.fromXmlString(xml);
            }

            @Override
            public void onResponse(Object response) {
                callback.onResponse((MPRPurchaseResp) response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void reversal(final String ruid, final String ruidOriginal, final long amount, final MPRReversalResp.IReversalCallback callback) {
        call(new MPRReversalRequ(VERSION, persistentData.getLogin(), KEY_INDEX, persistentData.getTid(), ruid, ruidOriginal, amount), new IAnswer() {
            @Override
            public Object parse(String xml) throws Exception {
                return MPRReversalResp.fromXmlString(xml);
            }

            @Override
            public void onResponse(Object response) {
                callback.onResponse((MPRReversalResp) response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void cancel(final String ruid, final String ruidOriginal, final MPRCancelResp.ICancelCallback callback) {
        call(new MPRCancelRequ(VERSION, persistentData.getLogin(), KEY_INDEX, persistentData.getTid(), ruid, ruidOriginal), new IAnswer() {
            @Override
            public Object parse(String xml) throws Exception {
                return notNull(MPRCancelResp.fromXmlString(xml));
            }

            @Override
            public void onResponse(Object response) {
                callback.onResponse((MPRCancelResp) response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void getStatus(final String ruid, final String ruidOriginal, final MPRStatusResp.IStatusCallback callback) {
        call(new MPRStatusRequ(VERSION, persistentData.getLogin(), KEY_INDEX, persistentData.getTid(), ruid, ruidOriginal), new IAnswer() {
            @Override
            public Object parse(String xml) throws Exception {
                return MPRStatusResp.fromXmlString(xml);
            }

            @Override
            public void onResponse(Object response) {
                callback.onResponse((MPRStatusResp) response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void subscribe(final String ruid, final String tid, final int action, final MPRSubscripeResp.ISubscribeCallback callback) {
        // Unlike in the other calls, the terminal id comes from the argument rather than from the
        // store, and the stored currency is sent along with action.
        call(new MPRSubscribeRequ(VERSION, persistentData.getLogin(), KEY_INDEX, tid, ruid, persistentData.getCurrency(), action), new IAnswer() {
            @Override
            public Object parse(String xml) throws Exception {
                return notNull(MPRSubscripeResp.fromXmlString(xml));
            }

            @Override
            public void onResponse(Object response) {
                callback.onResponse((MPRSubscripeResp) response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Turns a null parse result into an exception, so it reaches onFailure with this text instead
     * of reaching onResponse as null.
     */
    private static Object notNull(Object response) throws Exception {
        if (response == null) {
            throw new Exception("Response could not be read or its signature verification failed");
        }
        return response;
    }

    private void call(final IObj2Xml request, final IAnswer answer) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Object response = null;
                String error = null;
                try {
                    // Building the XML and the network call both run on the worker thread; any
                    // exception from them or from parse ends in the failure branch.
                    String xml = post(request.getSoapActionHeader(), request.toXmlString());
                    response = answer.parse(xml);
                } catch (Exception e) {
                    Log.e(TAG, "call() " + e);
                    // getMessage can be null; falling back to toString keeps error non-null, which
                    // is what selects onFailure below.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                // These copies are needed because the anonymous Runnable can only capture
                // effectively final locals.
                final Object result = response;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An answer that the state machine does not accept in its current state
                        // makes it throw; that answer is dropped.
                        try {
                            if (failure != null) {
                                answer.onFailure(failure);
                            } else {
                                answer.onResponse(result);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "answer dropped: " + e);
                        }
                    }
                });
            }
        });
    }

    private String post(String soapAction, String xml) throws IOException {
        Log.d(TAG, "POST " + soapAction);
        // The URL is read from the store on every request; an empty or malformed one throws
        // MalformedURLException, which is an IOException, and so takes the failure path.
        HttpURLConnection conn = (HttpURLConnection) new URL(persistentData.getApiUrl()).openConnection();
        try {
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects the SOAPAction value in double quotes.
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            // Sends a Content-Length of the exact byte count and streams the body without
            // buffering it; writing more or fewer bytes than this fails.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }
            // Any status other than 200, a SOAP fault sent with 500 included, becomes an
            // IOException without the body being read.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + soapAction);
            }
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                // The body is decoded only after all chunks are collected, so a UTF-8 character
                // split across two reads stays intact.
                return new String(bos.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } finally {
            // Runs on success and on every exception, after the inner finally blocks have closed
            // the streams.
            conn.disconnect();
        }
    }
}
