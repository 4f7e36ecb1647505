package at.nortatix.softpos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import at.nortatix.mypos.SoftPosTransRes;
import pl.jaldevan.app2app.Client;
import pl.jaldevan.app2app.MessageTypes;
import pl.jaldevan.app2app.nonretailerapi.ProvisionData;
import pl.jaldevan.app2app.nonretailerapi.ProvisionResponse;
import pl.jaldevan.nexo.platformtypes.extensions.StringExtensionsKt;
import pl.jaldevan.nexo.retailerapi.RTRAmountsReq;
import pl.jaldevan.nexo.retailerapi.RTRMessageCategory;
import pl.jaldevan.nexo.retailerapi.RTRMessageClass;
import pl.jaldevan.nexo.retailerapi.RTRMessageHeader;
import pl.jaldevan.nexo.retailerapi.RTRMessageType;
import pl.jaldevan.nexo.retailerapi.RTROriginalPOITransaction;
import pl.jaldevan.nexo.retailerapi.RTRPOITransactionID;
import pl.jaldevan.nexo.retailerapi.RTRPaymentRequest;
import pl.jaldevan.nexo.retailerapi.RTRPaymentResponse;
import pl.jaldevan.nexo.retailerapi.RTRPaymentTransaction;
import pl.jaldevan.nexo.retailerapi.RTRReconciliationResponse;
import pl.jaldevan.nexo.retailerapi.RTRRepeatedResponseMessageBody;
import pl.jaldevan.nexo.retailerapi.RTRReversalReason;
import pl.jaldevan.nexo.retailerapi.RTRReversalRequest;
import pl.jaldevan.nexo.retailerapi.RTRReversalResponse;
import pl.jaldevan.nexo.retailerapi.RTRSaleData;
import pl.jaldevan.nexo.retailerapi.RTRSaleToPOIResponse;
import pl.jaldevan.nexo.retailerapi.RTRSaleTransactionID;
import pl.jaldevan.nexo.retailerapi.RTRSponsoredMerchant;
import pl.jaldevan.nexo.retailerapi.RTRTransactionStatusRequest;
import pl.jaldevan.nexo.retailerapi.RTRTransactionStatusResponse;

/**
 * Drives the SoftPOS app through the app-to-app Client: nexo requests go out as encrypted intents,
 * the answers come back through onNewIntent and the provision-status broadcast and are handed to
 * the SoftPosResCb. Every call returns 0 when the request was sent, else an error code (the
 * ErrorCodes of the Client, or a MessageTypes value for a failure found here).
 */
public class SoftPosClient {

    private static final String TAG = "SoftPosClient";
    private static final String CURRENCY = "EUR";

    public enum eProvision {
        LOGIN
    }

    private final Context context;
    private final SoftPosResCb softPosResCb;
    private final Client client;

    private eProvision provisionType;
    private String terminalId = "";
    private RTRSponsoredMerchant unternehmer;
    /**
     * ServiceIDs start from the clock in seconds and stay below 100000000, so they fit in eight
     * digits.
     */
    private int serviceId = (int) (System.currentTimeMillis() / 1000 % 100000000);

    /**
     * What is known of each payment by its sale transaction id: the reference given by the
     * plugin, and after the answer the result and the POI's transaction id for a reversal.
     */
    private static class Transaction {
        String ref;
        SoftPosTransRes result;
        RTRSaleTransactionID poiTransactionId;
        String approvalCode;
    }

    /**
     * Keyed by the sale transaction id, which is the ServiceID of the payment request. Entries are
     * never removed here, so the map grows with every payment made by this instance.
     */
    private final Map<String, Transaction> transactions = new HashMap<>();
    /**
     * Only one reversal is tracked at a time. Each reversal answer, including one repeated by
     * checkLastTransaction, is reported with the result of the last reversal sent.
     */
    private SoftPosTransRes reversedTransaction;

    public SoftPosClient(Context context, SoftPosResCb softPosResCb) {
        this.context = context;
        this.softPosResCb = softPosResCb;
        // This is the SHA-256 of the first signing certificate, or null when none can be read.
        this.client = new ResponseClient(context, sha256OfSigningCertificate(context));
        this.client.setProvisionStatusListener(softPosResCb::onProvisonStatusRequResp);
    }

    /**
     * The api key arrives as hex text and is the AES key of the payloads (16, 24 or 32 bytes).
     */
    public void setClientApiKey(String apiKey) {
        // Two hex characters make one byte, so 64 hex characters give a 32-byte key.
        client.setApiKey(StringExtensionsKt.hexToByteArray(apiKey));
    }

    /**
     * Stores the login data; the Client keeps it and counts as authorized from now on, so the
     * requests that use the api key can be sent even before a provisioning has been answered.
     */
    public void setProvisionData(eProvision provision, String user, String password, String merchant, String store) {
        provisionType = provision;
        // merchant must be decimal digits. Long.valueOf throws NumberFormatException on null,
        // empty or non-numeric text, and then nothing is stored.
        client.setProvisionData(new ProvisionData(user, password, null, Long.valueOf(merchant), store, null, null));
    }

    /**
     * Sends the login provisioning with the stored data. Its payload is encrypted with the
     * default key; where that key cannot be made (the key constants are blank in this build) it
     * fails with ENCRYPTION_ERROR.
     */
    public int provision() {
        try {
            // A RuntimeException from the Client becomes ENCRYPTION_ERROR. Any other failure comes
            // back as the Client's own code.
            return client.provision();
        } catch (RuntimeException e) {
            Log.e(TAG, "provision() " + e);
            softPosResCb.onDebugMessage("SoftPos provision " + provisionType + " not sent: " + e);
            return MessageTypes.ENCRYPTION_ERROR;
        }
    }

    /**
     * Provisions again with the login data stored by the last setProvisionData.
     */
    public int reprovision() {
        return provision();
    }

    /**
     * Asks the SoftPOS app for its provision status; the answer comes to onProvisonStatusRequResp.
     * Returns -1 when no app answers the request.
     */
    public int getProvisionStatus() {
        return client.checkProvisionStatus();
    }

    /**
     * Pays amount (major units, e.g. 12.50) in EUR. The payment gets a sale transaction id of
     * its own, which the answer carries back and the plugin reports as PAYWORKSTRANSID. jumpIn
     * has no field in the nexo payment request and is not sent.
     */
    public int payment(BigDecimal amount, String ref, boolean jumpIn) {
        RTRMessageHeader header = header(RTRMessageCategory.PAYMENT);
        RTRSaleTransactionID saleTransactionID = saleTransactionID(header);
        RTRSaleData saleData = saleData(saleTransactionID);
        // The amount is in major units and passed on unchanged. The currency is always EUR.
        RTRAmountsReq amountsReq = new RTRAmountsReq(CURRENCY, amount, null, null, null, null, null, null);
        RTRPaymentRequest paymentRequest = new RTRPaymentRequest(saleData,
                new RTRPaymentTransaction(amountsReq, null, null, null), null, null);

        Transaction transaction = new Transaction();
        transaction.ref = ref;
        // The entry is registered before sending so that the answer can find it. It stays even
        // when sending fails, but without a result, so a reversal of it is refused.
        transactions.put(saleTransactionID.getTransactionID(), transaction);

        return client.sendPayment(paymentRequest, header);
    }

    /**
     * Reverses the payment whose PAYWORKSTRANSID is transRef. amount is in cents, as the plugin
     * passes it. Returns REVERSAL_ERROR when no answered payment with this id is known.
     */
    public int reversal(BigDecimal amount, String transRef) {
        Transaction original = transactions.get(transRef);
        // Only a payment whose answer delivered both a result and the POI's transaction id can be
        // reversed.
        if ((original == null) || (original.result == null) || (original.poiTransactionId == null)) {
            softPosResCb.onDebugMessage("SoftPos reversal: unknown transaction " + transRef);
            return MessageTypes.REVERSAL_ERROR;
        }

        RTRMessageHeader header = header(RTRMessageCategory.REVERSAL);
        RTRSaleTransactionID saleTransactionID = saleTransactionID(header);
        // Converts cents to major units: 1250 becomes 12.50.
        BigDecimal reversedAmount = amount.movePointLeft(2);
        // The original is named by the POI's transaction id and timestamp, its approval code (null
        // when the answer had none), this app's package name and the current terminal id.
        RTROriginalPOITransaction originalPoiTransaction = new RTROriginalPOITransaction(
                new RTRPOITransactionID(original.poiTransactionId.getTransactionID(), original.poiTransactionId.getTimeStamp()),
                original.approvalCode, null, context.getPackageName(), terminalId, null, null, null);
        RTRReversalRequest reversalRequest = new RTRReversalRequest(originalPoiTransaction,
                RTRReversalReason.MERCHANTCANCEL, saleTransactionID.getTimeStamp(), reversedAmount,
                saleData(saleTransactionID), reversedAmount, null, null, null, CURRENCY, null);

        // Set before sending so that the answer reports it. A second reversal sent before the
        // first is answered overwrites it.
        reversedTransaction = original.result;
        return client.sendReversal(reversalRequest, header);
    }

    /**
     * Asks for the last transaction; its payment or reversal answer is repeated to the same
     * callbacks as the original answer.
     */
    public int checkLastTransaction() {
        // A status request with a null body asks for the last transaction.
        return client.sendTransactionStatusRequest(new RTRTransactionStatusRequest(null),
                header(RTRMessageCategory.TRANSACTIONSTATUS));
    }

    /**
     * The company the driver works for; it goes with every following payment and reversal as
     * the sponsored merchant of the sale data. The plugin gives no category code and no
     * registration id, so both are sent empty.
     */
    public void setUnternehmer(String name, String strasse, String plz, String ort, String land) {
        // The address is sent as one line in the form "strasse, plz ort". A null part appears as
        // the text "null".
        unternehmer = new RTRSponsoredMerchant(name, land, "", "", strasse + ", " + plz + " " + ort);
    }

    public void onNewIntent(Intent intent) {
        // Every answer intent goes through the Client, which calls the ResponseClient hooks.
        client.onResponseIntent(intent);
    }

    /*
     ############################################################################################
     */

    private RTRMessageHeader header(RTRMessageCategory category) {
        // Incremented before use so that every request gets a new ServiceID. The value wraps from
        // 99999999 to 0.
        serviceId = (serviceId + 1) % 100000000;
        return new RTRMessageHeader(RTRMessageClass.SERVICE, category, RTRMessageType.REQUEST,
                String.valueOf(serviceId), context.getPackageName(), terminalId, null, null);
    }

    /**
     * A sale transaction is numbered with the ServiceID of its request; its TimeStamp is in epoch
     * seconds, as the plugin reads it back.
     */
    private RTRSaleTransactionID saleTransactionID(RTRMessageHeader header) {
        // The transaction id is the header's ServiceID, so the map key and the answer's
        // SaleTransactionID match.
        return new RTRSaleTransactionID(header.getServiceId(), String.valueOf(System.currentTimeMillis() / 1000));
    }

    private RTRSaleData saleData(RTRSaleTransactionID saleTransactionID) {
        // The sponsored merchant is sent only after setUnternehmer has been called.
        return new RTRSaleData(saleTransactionID, null,
                (unternehmer != null) ? Collections.singletonList(unternehmer) : null,
                null, null, null, null, null, null, null, null, null, null);
    }

    private static byte[] sha256OfSigningCertificate(Context context) {
        try {
            // Only the first of the app's signatures is hashed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if ((signatures == null) || (signatures.length == 0)) {
                return null;
            }
            return MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "sha256OfSigningCertificate() " + e);
            return null;
        }
    }

    /**
     * Returns null when the answer has no sale data or id, or when the id belongs to no payment of
     * this instance.
     */
    private Transaction transactionOf(RTRSaleData saleData) {
        if ((saleData == null) || (saleData.getSaleTransactionID() == null)) {
            return null;
        }
        return transactions.get(saleData.getSaleTransactionID().getTransactionID());
    }

    /**
     * The Client whose answer hooks lead to the SoftPosResCb.
     */
    private class ResponseClient extends Client {

        ResponseClient(Context context, byte[] sha256OfPackageSigningCertificate) {
            super(context, sha256OfPackageSigningCertificate);
        }

        @Override
        protected void onProvisionResponse(ProvisionResponse provisionResponse) {
            // The terminal id changes only on a successful answer that carries one. Later headers
            // and reversals use it.
            if (provisionResponse.getSuccess() && (provisionResponse.getExternalTerminalId() != null)) {
                terminalId = provisionResponse.getExternalTerminalId();
            }
            // Reports 0 on success and PROVISION_FAILED otherwise.
            softPosResCb.onProvisionResponse(provisionResponse, provisionResponse.getSuccess() ? 0 : MessageTypes.PROVISION_FAILED);
        }

        @Override
        protected void onResponse(RTRSaleToPOIResponse saleToPOIResponse) {
            super.onResponse(saleToPOIResponse);

            // The answer to checkLastTransaction repeats the last payment or reversal answer.
            RTRTransactionStatusResponse statusResponse = saleToPOIResponse.getTransactionStatusResponse();
            if (statusResponse != null) {
                if ((statusResponse.getRepeatedMessageResponse() != null)) {
                    RTRRepeatedResponseMessageBody body = statusResponse.getRepeatedMessageResponse().getRepeatedResponseMessageBody();
                    // Both bodies are checked independently, so a body that holds both answers
                    // triggers both callbacks.
                    if (body.getPaymentResponse() != null) {
                        onPaymentResponse(body.getPaymentResponse());
                    }
                    if (body.getReversalResponse() != null) {
                        onReversalResponse(body.getReversalResponse());
                    }
                } else {
                    // Without a repeated answer, only the result and the error condition reach the
                    // debug channel.
                    softPosResCb.onDebugMessage("SoftPos last transaction: " + statusResponse.getResponse().getResult()
                            + " " + statusResponse.getResponse().getErrorCondition());
                }
            }
        }

        @Override
        protected void onPaymentResponse(RTRPaymentResponse paymentResponse) {
            Transaction transaction = transactionOf(paymentResponse.getSaleData());
            // ref is null for a payment this instance did not start. When the callback returns
            // null, nothing is stored and the payment cannot be reversed.
            SoftPosTransRes result = softPosResCb.onPaymentResponse(paymentResponse, (transaction != null) ? transaction.ref : null);
            if ((transaction != null) && (result != null)) {
                transaction.result = result;
                // The POI's transaction id is kept for a later reversal. The approval code is kept
                // only when acquirer data came with the answer.
                transaction.poiTransactionId = paymentResponse.getPoiData().getPoiTransactionId();
                if (paymentResponse.getPaymentResult() != null && paymentResponse.getPaymentResult().getPaymentAcquirerData() != null) {
                    transaction.approvalCode = paymentResponse.getPaymentResult().getPaymentAcquirerData().getApprovalCode();
                }
            }
        }

        @Override
        protected void onReversalResponse(RTRReversalResponse reversalResponse) {
            // Null when no reversal has been sent by this instance.
            softPosResCb.onReversalResponse(reversalResponse, reversedTransaction);
        }

        @Override
        protected void onReconciliationResponse(RTRReconciliationResponse reconciliationResponse) {
            softPosResCb.onReconciliationResponse(reconciliationResponse);
        }

        @Override
        protected void onResponseError(int error) {
            // Error codes go only to the debug channel; no payment or reversal callback is called.
            softPosResCb.onDebugMessage("SoftPos error answer: " + error);
        }
    }
}
