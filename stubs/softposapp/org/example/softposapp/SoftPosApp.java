/*
 * Stand-in for the SoftPOS app (another app on the phone, not in this repository) that the nexo
 * app-to-app client (pl.jaldevan.app2app.Client) talks to. It answers the way that client's code
 * expects: an activity for the action pl.jaldevan.nexo.action.APP_2_APP takes the encrypted nexo
 * request (extras PAYLOAD or PROVISION_PAYLOAD, CLIENT_PACKAGE, SHA256) and answers by starting
 * the client's package with the action "<client package>.app2app_client" and the encrypted nexo
 * response in PAYLOAD, or an error number in ERROR; a receiver answers the provision-status request
 * with the broadcast ..._PROVISION_STATUS_RESPONSE carrying PROVISION_STATUS.
 * Payloads: 8 bytes of key input, 16 bytes IV, AES/GCM cipher text; a PAYLOAD is encrypted with the
 * merchant's api key, which this app learns from its own login. The default key of the
 * provisioning payload is derived from key constants that are blank in this build, so a
 * PROVISION_PAYLOAD is answered with DECRYPTION_ERROR.
 * The payment itself (a card tapped on the phone, the acquirer's approval) is simulated: the card
 * is the one the test lets the customer tap, approval codes are counted.
 */
package org.example.softposapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SoftPosApp {

    public static final String PACKAGE = "org.example.softposapp";
    public static final String ACTION_APP_2_APP = "pl.jaldevan.nexo.action.APP_2_APP";
    public static final String ACTION_PROVISION_STATUS_REQUEST = "pl.jaldevan.nexo.action.APP_2_APP_PROVISION_STATUS_REQUEST";
    public static final String ACTION_PROVISION_STATUS_RESPONSE = "pl.jaldevan.nexo.action.APP_2_APP_PROVISION_STATUS_RESPONSE";

    // Error numbers of the ERROR extra (the client's MessageTypes).
    public static final int DECRYPTION_ERROR = 0x43;
    public static final int AUTHORIZATION_TRIPLE_NOT_FOUND = 0x55;
    public static final int SHA_NOT_MATCHED = 0x35;
    public static final int RETAILER_PARSE_ERROR = 0x5E;
    public static final int MISSING_SHA256 = 0x26;

    public static final int LOGIN_REQUIRED = -1;
    public static final int BOARDING_COMPLETED = 0;

    private static final String POIID = "SOFTPOS-01";
    private static final String MERCHANT_ID = "M-0001";

    /** One payment of the journal. */
    public static final class Payment {
        public String saleTransactionId;
        public String poiTransactionId;
        public String timeStamp;
        public String approvalCode;
        public BigDecimal amount;
        public String currency;
        public String sponsoredMerchant;
        public boolean reversed;
    }

    private static byte[] apiKey;
    private static String cardBrand = "VISA";
    private static String cardPan = "4111111111111111";
    private static boolean cardDeclined;
    private static int transactionCounter;
    private static final List<Payment> journal = new ArrayList<>();
    private static String lastResponse;
    private static String lastResponseHeader;
    private static final List<String> requests = new ArrayList<>();

    private SoftPosApp() {
    }

    /** The app's own login by its user, which gives it the merchant's api key (hex). */
    public static synchronized void login(String apiKeyHex) {
        apiKey = hex(apiKeyHex);
    }

    /** Back to the state of a fresh install. */
    public static synchronized void reset() {
        apiKey = null;
        cardBrand = "VISA";
        cardPan = "4111111111111111";
        cardDeclined = false;
        transactionCounter = 0;
        journal.clear();
        lastResponse = null;
        lastResponseHeader = null;
        requests.clear();
    }

    /** The card the customer will tap next; a declined card gets a Refusal. */
    public static synchronized void tapCard(String brand, String pan, boolean declined) {
        cardBrand = brand;
        cardPan = pan;
        cardDeclined = declined;
    }

    public static synchronized List<Payment> journal() {
        return new ArrayList<>(journal);
    }

    /** The decrypted requests in the order they came. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized int provisionStatus() {
        return (apiKey != null) ? BOARDING_COMPLETED : LOGIN_REQUIRED;
    }

    /** Handles one APP_2_APP intent and returns the answer to start. */
    public static synchronized Intent handle(Context context, Intent request) {
        String clientPackage = request.getStringExtra("CLIENT_PACKAGE");
        Intent answer = new Intent(clientPackage + ".app2app_client");
        answer.setPackage(clientPackage);

        if (request.hasExtra("PROVISION_PAYLOAD")) {
            return answer.putExtra("ERROR", DECRYPTION_ERROR);
        }
        byte[] sha256 = request.getByteArrayExtra("SHA256");
        if (sha256 == null) {
            return answer.putExtra("ERROR", MISSING_SHA256);
        }
        if (!Arrays.equals(sha256, signingCertificateSha256(context, clientPackage))) {
            return answer.putExtra("ERROR", SHA_NOT_MATCHED);
        }
        if (apiKey == null) {
            return answer.putExtra("ERROR", AUTHORIZATION_TRIPLE_NOT_FOUND);
        }
        String message;
        try {
            message = new String(decrypt(request.getByteArrayExtra("PAYLOAD")), "UTF-8");
        } catch (Exception e) {
            return answer.putExtra("ERROR", DECRYPTION_ERROR);
        }
        requests.add(message);

        String response;
        try {
            response = respond(message);
        } catch (Exception e) {
            return answer.putExtra("ERROR", RETAILER_PARSE_ERROR);
        }
        try {
            return answer.putExtra("PAYLOAD", encrypt(response.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer broadcast to a provision-status request. */
    public static synchronized Intent provisionStatusAnswer() {
        return new Intent(ACTION_PROVISION_STATUS_RESPONSE).putExtra("PROVISION_STATUS", provisionStatus());
    }

    /*
     * nexo
     */

    private static String respond(String message) throws Exception {
        Document in = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(message.getBytes("UTF-8")));
        Element request = in.getDocumentElement();
        Element header = child(request, "MessageHeader");

        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = out.createElement("SaleToPOIResponse");
        out.appendChild(root);
        Element outHeader = (Element) out.importNode(header, false);
        outHeader.setAttribute("MessageType", "Response");
        outHeader.setAttribute("POIID", POIID);
        root.appendChild(outHeader);

        Element body;
        if (child(request, "PaymentRequest") != null) {
            body = payment(out, child(request, "PaymentRequest"));
        } else if (child(request, "ReversalRequest") != null) {
            body = reversal(out, child(request, "ReversalRequest"));
        } else if (child(request, "TransactionStatusRequest") != null) {
            root.appendChild(transactionStatus(out));
            return text(out);
        } else {
            throw new IllegalArgumentException("no request body");
        }
        root.appendChild(body);
        lastResponseHeader = text(outHeader);
        lastResponse = text(body);
        return text(out);
    }

    private static Element payment(Document out, Element request) {
        Element saleData = child(request, "SaleData");
        Element amountsReq = child(child(request, "PaymentTransaction"), "AmountsReq");

        Element response = out.createElement("PaymentResponse");
        if (cardDeclined) {
            response.appendChild(result(out, "Failure", "Refusal"));
            response.appendChild(out.importNode(saleData, true));
            response.appendChild(out.createElement("POIData"));
            return response;
        }

        Payment payment = new Payment();
        Element saleTransactionId = child(saleData, "SaleTransactionID");
        payment.saleTransactionId = saleTransactionId.getAttribute("TransactionID");
        payment.timeStamp = saleTransactionId.getAttribute("TimeStamp");
        payment.poiTransactionId = String.format("POI%06d", ++transactionCounter);
        payment.approvalCode = String.format("%06d", 100000 + transactionCounter);
        payment.amount = new BigDecimal(amountsReq.getAttribute("RequestedAmount"));
        payment.currency = amountsReq.getAttribute("Currency");
        Element sponsoredMerchant = child(saleData, "SponsoredMerchant");
        payment.sponsoredMerchant = (sponsoredMerchant != null) ? sponsoredMerchant.getAttribute("MerchantName") : null;
        journal.add(payment);

        response.appendChild(result(out, "Success", null));
        response.appendChild(out.importNode(saleData, true));
        response.appendChild(poiData(out, payment));

        Element paymentResult = out.createElement("PaymentResult");
        paymentResult.setAttribute("PaymentType", "Normal");
        Element instrument = out.createElement("PaymentInstrumentData");
        instrument.setAttribute("PaymentInstrumentType", "Card");
        Element cardData = out.createElement("CardData");
        cardData.setAttribute("PaymentBrand", cardBrand);
        cardData.setAttribute("MaskedPAN", cardPan.substring(0, 6) + "******" + cardPan.substring(cardPan.length() - 4));
        cardData.setAttribute("EntryMode", "Contactless");
        instrument.appendChild(cardData);
        paymentResult.appendChild(instrument);
        Element amountsResp = out.createElement("AmountsResp");
        amountsResp.setAttribute("AuthorizedAmount", payment.amount.toPlainString());
        amountsResp.setAttribute("Currency", payment.currency);
        paymentResult.appendChild(amountsResp);
        Element acquirerData = out.createElement("PaymentAcquirerData");
        acquirerData.setAttribute("MerchantID", MERCHANT_ID);
        acquirerData.setAttribute("AcquirerPOIID", POIID);
        Element approvalCode = out.createElement("ApprovalCode");
        approvalCode.setTextContent(payment.approvalCode);
        acquirerData.appendChild(approvalCode);
        paymentResult.appendChild(acquirerData);
        response.appendChild(paymentResult);
        return response;
    }

    private static Element reversal(Document out, Element request) {
        Element original = child(child(request, "OriginalPOITransaction"), "POITransactionID");
        String poiTransactionId = (original != null) ? original.getAttribute("TransactionID") : null;
        Payment payment = null;
        for (Payment p : journal) {
            if (p.poiTransactionId.equals(poiTransactionId)) {
                payment = p;
            }
        }

        Element response = out.createElement("ReversalResponse");
        if (payment == null) {
            response.appendChild(result(out, "Failure", "NotFound"));
        } else if (payment.reversed) {
            response.appendChild(result(out, "Failure", "NotAllowed"));
        } else {
            payment.reversed = true;
            response.appendChild(result(out, "Success", null));
            String reversedAmount = request.getAttribute("ReversedAmount");
            response.setAttribute("ReversedAmount", reversedAmount.isEmpty() ? payment.amount.toPlainString() : reversedAmount);
        }
        Element saleData = child(request, "SaleData");
        if (saleData != null) {
            response.appendChild(out.importNode(saleData, true));
        }
        if (payment != null) {
            response.appendChild(poiData(out, payment));
        }
        return response;
    }

    private static Element transactionStatus(Document out) throws Exception {
        Element response = out.createElement("TransactionStatusResponse");
        if (lastResponse == null) {
            response.appendChild(result(out, "Failure", "NotFound"));
            return response;
        }
        response.appendChild(result(out, "Success", null));
        Element repeated = out.createElement("RepeatedMessageResponse");
        repeated.appendChild(out.importNode(parse(lastResponseHeader), true));
        Element body = out.createElement("RepeatedResponseMessageBody");
        body.appendChild(out.importNode(parse(lastResponse), true));
        repeated.appendChild(body);
        response.appendChild(repeated);
        return response;
    }

    private static Element result(Document out, String result, String errorCondition) {
        Element response = out.createElement("Response");
        response.setAttribute("Result", result);
        if (errorCondition != null) {
            response.setAttribute("ErrorCondition", errorCondition);
        }
        return response;
    }

    private static Element poiData(Document out, Payment payment) {
        Element poiData = out.createElement("POIData");
        Element id = out.createElement("POITransactionID");
        id.setAttribute("TransactionID", payment.poiTransactionId);
        id.setAttribute("TimeStamp", payment.timeStamp);
        poiData.appendChild(id);
        return poiData;
    }

    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n instanceof Element) && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    private static String text(Node node) throws Exception {
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    /*
     * Payload
     */

    private static byte[] encrypt(byte[] message) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(apiKey, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(message);
        byte[] payload = new byte[24 + encrypted.length];
        System.arraycopy(iv, 0, payload, 8, 16);
        System.arraycopy(encrypted, 0, payload, 24, encrypted.length);
        return payload;
    }

    private static byte[] decrypt(byte[] payload) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(apiKey, "AES"), new IvParameterSpec(Arrays.copyOfRange(payload, 8, 24)));
        return cipher.doFinal(Arrays.copyOfRange(payload, 24, payload.length));
    }

    private static byte[] signingCertificateSha256(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if ((signatures == null) || (signatures.length == 0)) {
                return null;
            }
            return MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
