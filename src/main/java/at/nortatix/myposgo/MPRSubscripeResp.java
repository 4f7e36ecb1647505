/*
 * Models the SOAP reply to a subscribe request and checks its signature when parsing.
 * fromXmlString reads the XML with Persister into
 * Envelope/Body/MPRSubscribeResponse/MPRSubscribeResult. It then rebuilds a semicolon-joined
 * string from the result fields and hands it, with the received signature, to Signature; the
 * parsed object is returned only if that check passes. The result fields start with preset values,
 * which remain for any optional element the XML leaves out. testfunction runs this parse on a
 * built-in reply string.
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
public class MPRSubscripeResp {
    private static final String TAG = "Soap";

    /**
     * Fixed SOAP reply text that testfunction passes to fromXmlString.
     */
    private static String strXmlResponse = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><MPRSubscribeResponse xmlns=\"urnIPayService\"><MPRSubscribeResult xmlns:a=\"http://schemas.datacontract.org/2004/07/iPay.Core\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><a:key_index>1</a:key_index><a:login>terminal.user@shop.example</a:login><a:method_name>MPRSubscribe</a:method_name><a:signature>D7mSiXEMwVMOqHZIOl9Ph4DNROHuPsNqlT+bwTNxWInLWPhZlouixj52jWzAW7HEC0NwUgtbsvVeVFLzgY72kAw9pmhlSPQNxrq6mUbbRc/euyl337h0sRJgbRRodIOra2E6o6qOgebHVur103m8tX9zjH9A8ylQ5iHrR4oi1Dz314Muse19JNHvMBTrupi4XxuO2H0l4MCVnFdCP2/LDdm6OCAxPu0gF1nLoLdPDu4bTlp/mTULDKhFI4TIru9W9oO1RX3B4cRpFK1PWXl1zk7hRb7sgBscio/pxqTTFKuc0IbwyukovVkdz+g2O1RLrqV2Q5cj82FApnpyo24mVA==</a:signature><a:status>8</a:status><a:status_msg>Invalid terminal</a:status_msg><a:version>3.0</a:version><a:action>1</a:action><a:code i:nil=\"true\"/><a:currency>EUR</a:currency><a:ruid>20220930180344297899</a:ruid><a:tid>90009384</a:tid></MPRSubscribeResult></MPRSubscribeResponse></s:Body></s:Envelope>";

    public static class MPRSubscribeResult {
        @Element(name = "version")
        public String version = "3.0";

        @Element(name = "login")
        public String login = "terminal.user@shop.example";

        @Element(name = "key_index")
        public int key_index = 1;

        @Element(name = "tid")
        public String tid = "123456";

        @Element(name = "ruid")
        public String ruid = "202210030930";

        @Element(name = "currency")
        public String currency = "EUR";

        @Element(name = "action")
        public int action = 0;

        @Element(name = "signature")
        public String signature = "asfdasdf";

        @Element(name = "method_name", required = false)
        public String method_name = "Subscribe";

        @Element(name = "status")
        public int status = 0;

        @Element(name = "status_msg")
        public String status_msg = "ok";

        /**
         * Optional, so an absent code element leaves 0, which still enters the signed string as
         * "0".
         */
        @Element(name = "code", required = false)
        public int code = 0;

        /**
         * The order is key_index, version, login, tid, ruid, currency, action, code, status,
         * status_msg, with no trailing separator; method_name and signature are not signed.
         * Example: key_index 1 and version "3.0" start the string with "1;3.0;", and action 1,
         * code 0, status 8 and status_msg "x" end it with "1;0;8;x".
         */
        private String getSignedData() {
            String payload = "";

            payload += key_index + ";";
            payload += version + ";";
            payload += login + ";";
            payload += tid + ";";
            payload += ruid + ";";
            payload += currency + ";";
            payload += action + ";";
            payload += code + ";";
            payload += status + ";";
            payload += status_msg;

            return payload;
        }

        private boolean checkSignature() {
            boolean retVal = false;

            Signature sig = new Signature();
            retVal = sig.verifySignatureTestFunction(getSignedData(), signature);

            return retVal;
        }
    }

    public static class MPRSubscribeResponse {
        @Element(name = "MPRSubscribeResult")
        MPRSubscribeResult subscribeResult = new MPRSubscribeResult();
    }

    public static class Body {
        public Body() {

            subscribeResponse = new MPRSubscribeResponse();
        }

        @Element(name = "MPRSubscribeResponse")
        public MPRSubscribeResponse subscribeResponse;
    }

    @Element(name = "Body")
    public Body body;

    public MPRSubscripeResp() {
        body = new Body();
    }

    /**
     * Serializes only the MPRSubscribeResponse passed in, not a whole envelope. Errors are logged
     * and produce "".
     */
    public static String toXmlString(MPRSubscribeResponse req) {
        String xmlString = "";
        Serializer serializer = new Persister();
        StringWriter writer = new StringWriter();

        try {
            serializer.write(req, writer);
            xmlString = writer.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return xmlString;
    }

    /**
     * Returns null both when parsing throws (the stack trace is printed) and when the signature
     * check fails (an error is logged). Callers must check for null rather than catch an
     * exception.
     */
    public static MPRSubscripeResp fromXmlString(String statusResp) {
        MPRSubscripeResp retVal = null;

        try {
            Serializer serializer = new Persister();
            MPRSubscripeResp parsed = serializer.read(MPRSubscripeResp.class, new StringReader(statusResp));
            if (parsed.body.subscribeResponse.subscribeResult.checkSignature()) {
                retVal = parsed;
            } else {
                Log.e(TAG, "Signature verification of subscribe response failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Parses the embedded reply and discards the result, so any outcome shows only in the log.
     */
    public static void testfunction() {
        fromXmlString(strXmlResponse);
    }

    public interface ISubscribeCallback {
        void onResponse(MPRSubscripeResp response);

        void onFailure(String message);
    }


}
