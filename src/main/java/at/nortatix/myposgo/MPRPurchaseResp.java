/*
 * Maps a SOAP purchase reply onto nested Envelope, Body, MPRPurchaseResponse and MPRPurchaseResult
 * objects and checks its signature. fromXmlString reads the XML with the Simple XML Persister,
 * rebuilds the signed string from the parsed result and throws if verification fails. Callers
 * therefore get either a verified object or an exception. The no-arg constructors build a full
 * default tree that the Persister instantiates when reading, and toXmlString writes such an object
 * back out.
 */
package at.nortatix.myposgo;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "Envelope")
public class MPRPurchaseResp {

    /**
     * The field initializers give a freshly constructed result preset values. read replaces every
     * required field, while method_name stays null when the reply omits it, because it is the only
     * optional element.
     */
    public static class MPRPurchaseResult {

        // just for response
        @Element(name = "version")
        public String version = "3.0";
        @Element(name = "login")
        public String login = "user@shop.example";
        @Element(name = "key_index")
        public int key_index = 1;
        @Element(name = "tid")
        public String tid = "123456";
        @Element(name = "ruid")
        public String ruid = "202210030930";
        @Element(name = "amount")
        public String amount = "1,23";
        @Element(name = "reference_number")
        public String reference_number = "12345";
        @Element(name = "reference_number_type")
        public int reference_number_type = 1;
        @Element(name = "status")
        public int status= 0;
        @Element(name = "status_msg")
        public String status_msg = "ok";
        @Element(name = "method_name", required = false)
        public String method_name;
        @Element(name = "signature")
        public String signature = "12345678901234567890";

        /**
         * Rebuilds the sender's signed text as
         * key_index;version;login;tid;ruid;amount;reference_number;reference_number_type;status;status_msg,
         * without method_name and signature. Example: 1, 3.0, a, t, r, 1,23, 5, 1, status 0 and ok
         * give 1;3.0;a;t;r;1,23;5;1;0;ok.
         */
        private String getSignedData() {

            String dataToSign = "";
            dataToSign += key_index + ";";
            dataToSign += version + ";";
            dataToSign += login + ";";
            dataToSign += tid + ";";
            dataToSign += ruid + ";";
            dataToSign += amount + ";";
            dataToSign += reference_number + ";";
            dataToSign += reference_number_type + ";";
            dataToSign += status + ";";
            dataToSign += status_msg;

            return dataToSign;
        }

        /**
         * Passes the rebuilt text and the received signature to Signature and returns its result
         * as is.
         */
        private boolean checkSignature() {

            boolean valid = new Signature().verifySignatureTestFunction(getSignedData(), signature);

            return valid;
        }

    }

    public static class MPRPurchaseResponse {

        @Element(name = "MPRPurchaseResult")
        MPRPurchaseResult purchaseeResult;

        public MPRPurchaseResponse() {
            purchaseeResult = new MPRPurchaseResult();
        }
    }

    public static class Body {
        @Element(name = "MPRPurchaseResponse")
        public MPRPurchaseResponse purchaseRespResponse;

        public Body() {
            purchaseRespResponse = new MPRPurchaseResponse();
        }
    }

    @Element(name = "Body")
    public Body body;

    private static final String TAG = "Soap";

    public MPRPurchaseResp() {
        body = new Body();
    }

    /**
     * Takes a whole MPRPurchaseResp, so the output is a full envelope; a failure is logged and
     * yields an empty string.
     */
    public static String toXmlString(MPRPurchaseResp obj){
        String xml = "";
        try {
            StringWriter sw = new StringWriter();
            Serializer serializer = new Persister();
            serializer.write(obj, sw);
            xml = sw.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return xml;
    }

    /**
     * Both failure paths throw: read throws on malformed XML or a missing required element, and a
     * failed signature check throws a plain Exception with a fixed message. obj is never returned
     * unverified.
     */
    public static MPRPurchaseResp fromXmlString(String xml) throws Exception {
        MPRPurchaseResp obj = null;
        Serializer serializer = new Persister();
        obj = serializer.read(MPRPurchaseResp.class, new StringReader(xml));
        if (!obj.body.purchaseRespResponse.purchaseeResult.checkSignature()) {
            throw new Exception("Response signature verification failed");
        }
        return obj;
    }

    /**
     * Expects a fully populated body; reports status, status_msg and amount.
     */
    public String toString() {
        String str = "PURCHASE-RESPONSE: ";
        str += " status: " + this.body.purchaseRespResponse.purchaseeResult.status;
        str += " status_msg: " + this.body.purchaseRespResponse.purchaseeResult.status_msg;
        str += " amount: " + this.body.purchaseRespResponse.purchaseeResult.amount;
        return str;
    }

    private static String strXmlResponse = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><MPRSubscribeResponse xmlns=\"urnIPayService\"><MPRSubscribeResult xmlns:a=\"http://schemas.datacontract.org/2004/07/iPay.Core\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><a:key_index>1</a:key_index><a:login>user@shop.example</a:login><a:method_name>MPRSubscribe</a:method_name><a:signature>D7mSiXEMwVMOqHZIOl9Ph4DNROHuPsNqlT+bwTNxWInLWPhZlouixj52jWzAW7HEC0NwUgtbsvVeVFLzgY72kAw9pmhlSPQNxrq6mUbbRc/euyl337h0sRJgbRRodIOra2E6o6qOgebHVur103m8tX9zjH9A8ylQ5iHrR4oi1Dz314Muse19JNHvMBTrupi4XxuO2H0l4MCVnFdCP2/LDdm6OCAxPu0gF1nLoLdPDu4bTlp/mTULDKhFI4TIru9W9oO1RX3B4cRpFK1PWXl1zk7hRb7sgBscio/pxqTTFKuc0IbwyukovVkdz+g2O1RLrqV2Q5cj82FApnpyo24mVA==</a:signature><a:status>8</a:status><a:status_msg>Invalid terminal</a:status_msg><a:version>3.0</a:version><a:action>1</a:action><a:code i:nil=\"true\"/><a:currency>EUR</a:currency><a:ruid>20220930180344297899</a:ruid><a:tid>90009384</a:tid></MPRSubscribeResult></MPRSubscribeResponse></s:Body></s:Envelope>";

    public static  void testfunction() {
    }
    /**
     * Callback pair that delivers either a parsed purchase reply or an error text.
     */
    public interface IPaymentCallback {
        void onResponse(MPRPurchaseResp obj);
        void onFailure(String error);
    }
}
