/*
 * Sends provisioning and sale-to-POI requests to another installed app as explicit activity
 * intents, and decodes the intents that app sends back. Requests are serialized by
 * persistentProvider, wrapped by PayloadTransformer and passed to sendPayload. Provisioning uses
 * the transformer's default key. Every other message goes through sendMessage, which needs
 * AuthorizationManager's authorized flag and API key plus a signing-certificate hash. Responses
 * enter through onResponseIntent, are unwrapped and parsed, and reach empty protected hooks that a
 * subclass overrides. Provision status checks go out as a broadcast, and results are passed to the
 * registered listener.
 */
package pl.jaldevan.app2app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.io.StringReader;
import java.util.List;

import pl.jaldevan.app2app.nonretailerapi.ProvisionData;
import pl.jaldevan.app2app.nonretailerapi.ProvisionResponse;
import pl.jaldevan.nexo.androidstorage.AndroidApplicationPersistentStorage;
import pl.jaldevan.nexo.app2app.api.ProvisionRequest;
import pl.jaldevan.nexo.retailerapi.RTRMessageHeader;
import pl.jaldevan.nexo.retailerapi.RTRPaymentRequest;
import pl.jaldevan.nexo.retailerapi.RTRPaymentResponse;
import pl.jaldevan.nexo.retailerapi.RTRReconciliationRequest;
import pl.jaldevan.nexo.retailerapi.RTRReconciliationResponse;
import pl.jaldevan.nexo.retailerapi.RTRReversalRequest;
import pl.jaldevan.nexo.retailerapi.RTRReversalResponse;
import pl.jaldevan.nexo.retailerapi.RTRSaleToPOIRequest;
import pl.jaldevan.nexo.retailerapi.RTRSaleToPOIResponse;
import pl.jaldevan.nexo.retailerapi.RTRTransactionStatusRequest;
import pl.jaldevan.nexo.retailernetwork.factory.RetailerRequestInfoFactory;
import pl.jaldevan.nexo.retailernetwork.model.exception.RetailerParsingException;
import pl.jaldevan.nexo.retailernetwork.persistent.RetailerPersistentProvider;

public class Client {

    private static final String TAG = Client.class.getSimpleName();
    /**
     * The action strings are protected and non-final, so a subclass can replace them before any
     * request is sent.
     */
    protected String ACTION_APP_2_APP = "pl.jaldevan.nexo.action.APP_2_APP";
    protected String ACTION_APP_2_APP_PROVISION_STATUS_REQUEST = "pl.jaldevan.nexo.action.APP_2_APP_PROVISION_STATUS_REQUEST";
    protected String ACTION_APP_2_APP_PROVISION_STATUS_RESPONSE = "pl.jaldevan.nexo.action.APP_2_APP_PROVISION_STATUS_RESPONSE";

    protected PayloadTransformer payloadTransformer = new PayloadTransformer();

    protected Context context;
    /**
     * Sent with every outgoing intent as the SHA256 extra; sendMessage refuses to send when it is
     * null, but the provisioning path never checks it.
     */
    protected byte[] sha256OfPackageSigningCertificate;

    protected AndroidApplicationPersistentStorage storage;
    protected AuthorizationManager authorizationManager;

    /**
     * Read and written only inside synchronized methods, so a listener swap cannot interleave with
     * a status delivery.
     */
    private ProvisionStatusCheckListener mProvisionStatusCheckListener;

    public interface ProvisionStatusCheckListener {
        void onProvisionStatusReceived(ProvisionStatusBroadcastReceiver.PROVISION_STATUS status);
    }

    public Client(Context context, byte[] sha256OfPackageSigningCertificate) {
        this.context = context;
        this.sha256OfPackageSigningCertificate = sha256OfPackageSigningCertificate;

        // AuthorizationManager receives this same storage instance, so the state written through
        // setProvisionData is what sendMessage later checks.
        storage = new AndroidApplicationPersistentStorage(context);
        authorizationManager = new AuthorizationManager(storage);

        ProvisionStatusBroadcastReceiver.setClient(this);

    }

    public void setApiKey(byte[] apiKey) {
        authorizationManager.setApiKey(apiKey);
    }

    /**
     * Although declared below the constructor, these field initializers run before the constructor
     * body, so they are ready for every method.
     */
    protected RetailerPersistentProvider persistentProvider = new RetailerPersistentProvider();
    protected RetailerRequestInfoFactory requestInfoFactory = new RetailerRequestInfoFactory(persistentProvider);

    public int provision() {
        // Unlike sendMessage, this path checks neither the authorized flag nor the API key, so it
        // works for a client that has never been provisioned; the payload is wrapped with the
        // default key and sent as PROVISION_PAYLOAD.
        ProvisionRequest provisionRequest = authorizationManager.createLoginProvisionRequest();
        byte[] payload = persistentProvider.write(provisionRequest).toByteArray();
        return sendPayload(payloadTransformer.createPayloadWithDefaultKey(payload), true);
    }
    /**
     * Follows the same path as provision, differing only in the FACTORY_TEST type that the request
     * carries.
     */
    public int factoryTest() {
        ProvisionRequest provisionRequest = authorizationManager.createFactoryTestProvisionRequest();
        byte[] payload = persistentProvider.write(provisionRequest).toByteArray();
        return sendPayload(payloadTransformer.createPayloadWithDefaultKey(payload), true);
    }

    public int sendPayment(RTRPaymentRequest paymentRequest, RTRMessageHeader messageHeader) {
        // Each wrapper fills one request slot of RTRSaleToPOIRequest and leaves the rest null, and
        // the argument position decides which kind of request the message carries.
        return sendSaleToPOIRequest(new RTRSaleToPOIRequest(messageHeader, null, null, paymentRequest, null, null, null, null, null, null));
    }

    public int sendReversal(RTRReversalRequest reversalRequest, RTRMessageHeader header) {
        return sendSaleToPOIRequest(new RTRSaleToPOIRequest(header, null, null, null, null, null, reversalRequest, null, null, null));
    }

    public int sendReconciliation(RTRReconciliationRequest
                                                  reconciliationRequest, RTRMessageHeader
                                                  messageHeader) {
        return sendSaleToPOIRequest(new RTRSaleToPOIRequest(messageHeader, null, null, null, null, null, null, reconciliationRequest, null, null));
    }

    public int sendTransactionStatusRequest(RTRTransactionStatusRequest
                                                            transactionStatusRequest, RTRMessageHeader
                                                            messageHeader) {
        return sendSaleToPOIRequest(new RTRSaleToPOIRequest(messageHeader, null, null, null, null, null, null, null, null, transactionStatusRequest));
    }

    public int sendSaleToPOIRequest(RTRSaleToPOIRequest saleToPOIRequest) {
        return sendMessage(persistentProvider.write(saleToPOIRequest).toByteArray());
    }

    public int sendMessage(String message) {
        Log.v(TAG, "sending message" + message);
        // getBytes uses the platform default charset, which is UTF-8 on Android; responses are
        // decoded with new String in the same way.
        return sendMessage(message.getBytes());
    }

    public int sendMessage(byte[] message) {
        // The checks run in a fixed order and the first failure picks the code. An unprovisioned
        // client gets NOT_AUTHORIZED (2), not MISSING_API_KEY, because getApiKey returns null
        // whenever the flag is unset.
        if (!authorizationManager.isAuthorized()) {
            return ErrorCodes.NOT_AUTHORIZED;
        }

        byte[] apiKey = authorizationManager.getApiKey();
        if (apiKey == null) {
            return ErrorCodes.MISSING_API_KEY;
        }

        if (sha256OfPackageSigningCertificate == null) {
            return ErrorCodes.MISSING_SHA256;
        }

        // The message is wrapped with the stored API key, not the provisioning default key, and is
        // sent as a PAYLOAD extra.
        byte[] payload = payloadTransformer.createPayload(message, apiKey);

        return sendPayload(payload, false);
    }
    /**
     * Returns the decoded response text, or the literal "error" when the intent is null, reports
     * an error, or carries neither payload extra.
     */
    public String onResponseIntent(Intent intent) {
        if (intent != null) {
            // 10 is the sentinel for an absent ERROR extra, and any other value, including
            // ErrorCodes.OK (0), counts as an error. For example, ERROR=1 calls onResponseError(1)
            // and returns "error".
            int error = intent.getIntExtra(IntentExtras.ERROR, 10);
            if (error != 10) {
                onResponseError(error);
            } else {
                // PROVISION_PAYLOAD is tested first, so an intent carrying both extras is handled
                // only as a provision response.
                if (intent.hasExtra(IntentExtras.PROVISION_PAYLOAD))
                    return onProvisionResponse(intent.getByteArrayExtra(IntentExtras.PROVISION_PAYLOAD));
                else if (intent.hasExtra(IntentExtras.PAYLOAD))
                    return onResponse(intent.getByteArrayExtra(IntentExtras.PAYLOAD));
            }
        }
        return "error";
    }

    protected String onProvisionResponse(byte[] payload) {
        // Unwrapped with the default key, matching how provision requests were wrapped.
        byte[] message = payloadTransformer.retrieveMessageWithDefaultKey(payload);
        String msg = new String(message);
        onProvisionResponse(msg);
        return msg;
    }

    protected void onProvisionResponse(String message) {
        try {
            // A parse failure only prints the stack trace: the typed hook is skipped, but the
            // byte[] overload still returns the raw text.
            ProvisionResponse provisionResponse = persistentProvider.read(ProvisionResponse.class, new StringReader(message));
            onProvisionResponse(provisionResponse);
        } catch(RetailerParsingException e) {
            e.printStackTrace();
        }
    }

    protected void onProvisionResponse(ProvisionResponse provisionResponse) { }

    /**
     * Parsed data goes to AuthorizationManager, which marks this client authorized; text that
     * fails to parse is logged and leaves the stored state unchanged.
     */
    public void setProvisionData(String provisionData) {
        try {
            ProvisionData provData = persistentProvider.read(ProvisionData.class, new StringReader(provisionData));
            setProvisionData(provData);
        } catch(RetailerParsingException e) {
            e.printStackTrace();
        }
    }

    public void setProvisionData(ProvisionData provisionData) {
        authorizationManager.processProvisionData(provisionData);
    }

    protected String onResponse(byte[] payload) {
        // Uses the same API key that wraps outgoing messages; getApiKey returns null while the
        // client is unauthorized.
        byte[] apiKey = authorizationManager.getApiKey();
        byte[] message = payloadTransformer.retrieveMessage(payload, apiKey);
        String msg = new String(message);
        onResponse(msg);
        return msg;
    }

    protected void onResponse(String message) {
        try {
            RTRSaleToPOIResponse saleToPOIResponse =
                    persistentProvider.read(RTRSaleToPOIResponse.class, new StringReader(message));
            onResponse(saleToPOIResponse);
        } catch (RetailerParsingException e) {
            e.printStackTrace();
        }
    }

    protected void onResponse(RTRSaleToPOIResponse saleToPOIResponse) {
        // Each sub-response is checked on its own, so a message carrying several of them fires
        // several hooks in the order payment, reversal, reconciliation.
        RTRPaymentResponse paymentResponse = saleToPOIResponse.getPaymentResponse();
        if (paymentResponse != null) {
            onPaymentResponse(paymentResponse);
        }

        RTRReversalResponse reversalResponse = saleToPOIResponse.getReversalResponse();
        if (reversalResponse != null) {
            onReversalResponse(reversalResponse);
        }

        RTRReconciliationResponse reconciliationResponse = saleToPOIResponse.getReconciliationResponse();
        if (reconciliationResponse != null) {
            onReconciliationResponse(reconciliationResponse);
        }
    }

    /**
     * These hooks run synchronously on whichever thread called onResponseIntent.
     */
    protected void onPaymentResponse(RTRPaymentResponse paymentResponse) {
    }

    protected void onReversalResponse(RTRReversalResponse reversalResponse) {

    }

    protected void onReconciliationResponse(RTRReconciliationResponse reconciliationResponse) {
    }

    protected void onResponseError(int error) {
    }

    /**
     * Builds the ACTION_APP_2_APP intent and starts it only when exactly one activity resolves it;
     * zero or several matches return CONNECTION_ERROR and nothing is started.
     */
    protected int sendPayload(byte[] payload, boolean provision) {

        Intent intent = new Intent(ACTION_APP_2_APP);
        intent.putExtra(provision ? IntentExtras.PROVISION_PAYLOAD : IntentExtras.PAYLOAD, payload);
        intent.putExtra(IntentExtras.CLIENT_PACKAGE, context.getPackageName());
        intent.putExtra(IntentExtras.SHA256, sha256OfPackageSigningCertificate);

        String resolvePackage = findTargetPackage(intent);

        if (resolvePackage != null) {
            // Pinning the resolved package makes the intent explicit, so it goes only to that
            // package. NEW_TASK is required when context is not an Activity.
            intent.setPackage(resolvePackage);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return ErrorCodes.OK;
        } else {
            return ErrorCodes.CONNECTION_ERROR;
        }
    }

    /**
     * Returns OK after broadcasting, or -1, which matches no ErrorCodes constant, when no receiver
     * handles the request action; the status itself is reported separately through
     * onProvisionStatusCheckResponse.
     */
    public int checkProvisionStatus(){
        Intent intent = new Intent();
        intent.setAction(ACTION_APP_2_APP_PROVISION_STATUS_REQUEST);
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (list.size() > 0) {
            ResolveInfo ri = list.get(0);
            // Setting the component makes the broadcast explicit, reaching only the first receiver
            // the package manager listed.
            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            context.sendBroadcast(intent);
            System.out.println("sent "+ACTION_APP_2_APP_PROVISION_STATUS_REQUEST);
        } else {
            return -1;
        }
        return ErrorCodes.OK;
    }

    public synchronized void onProvisionStatusCheckResponse(ProvisionStatusBroadcastReceiver.PROVISION_STATUS provision_status)
    {
        // A status that arrives while no listener is set is dropped, not queued.
        if (mProvisionStatusCheckListener!=null)
            mProvisionStatusCheckListener.onProvisionStatusReceived(provision_status);
    }

    public synchronized void setProvisionStatusListener(ProvisionStatusCheckListener provisionStatusCheckListener)
    {
        mProvisionStatusCheckListener = provisionStatusCheckListener;
    }


    protected String findTargetPackage(Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        // Requires a unique match, so several installed handlers are treated the same as none.
        if (resolveInfos.size() == 1) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                return activityInfo.packageName;
            }
        }
        return null;
    }

}
