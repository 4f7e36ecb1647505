/*
 * Maps a SOAP void reply onto nested Envelope, Body, MPRLastTxnVoidResponse and
 * MPRLastTxnVoidResult objects and verifies its signature. fromXmlString parses the XML with the
 * Simple XML Persister, rebuilds the signed string from the parsed result and throws unless the
 * check passes. The no-arg constructors create the default tree that the Persister instantiates
 * while reading, and toXmlString can write such an object back.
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
public class MPRReversalResp {

    /**
     * All elements but method_name are required, so read throws if any of them is missing. The
     * empty defaults matter only for objects built by the constructor, and for method_name when
     * the reply omits it.
     */
    public static class MPRLastTxnVoidResult {

        // just for response
        @Element(name = "version")
        public String version = "";
        @Element(name = "login")
        public String login = "";
        @Element(name = "key_index")
        public int key_index;
        @Element(name = "tid")
        public String tid = "";
        @Element(name = "ruid")
        public String ruid = "";
        @Element(name = "ruid_original")
        public String ruid_original = "";
        @Element(name = "amount")
        public String amount = "";
        @Element(name = "status")
        public int status;
        @Element(name = "status_msg")
        public String status_msg = "";
        @Element(name = "method_name", required = false)
        public String method_name = "";
        @Element(name = "signature")
        public String signature = "";

        /**
         * Rebuilds the signed text as
         * key_index;version;login;tid;ruid;ruid_original;amount;status;status_msg, skipping
         * method_name and signature. Example: 1, 3.0, a, t, r, o, 19,99, status 0 and ok give
         * 1;3.0;a;t;r;o;19,99;0;ok.
         */
        private String getSignedData() {

            String dataToSign = "";
            dataToSign += key_index + ";";
            dataToSign += version + ";";
            dataToSign += login + ";";
            dataToSign += tid + ";";
            dataToSign += ruid + ";";
            dataToSign += ruid_original + ";";
            dataToSign += amount + ";";
            dataToSign += status + ";";
            dataToSign += status_msg;

            return dataToSign;
        }

        /**
         * Passes the rebuilt text and the received signature to Signature and returns its verdict.
         */
        private boolean checkSignature() {

            boolean valid = new Signature().verifySignatureTestFunction(getSignedData(), signature);

            return valid;
        }

    }

    public static class MPRLastTxnVoidResponse {

        @Element(name = "MPRLastTxnVoidResult")
        MPRLastTxnVoidResult lastTxnVoidResult;

        public MPRLastTxnVoidResponse() {
            lastTxnVoidResult = new MPRLastTxnVoidResult();
        }
    }

    public static class Body {
        @Element(name = "MPRLastTxnVoidResponse")
        public MPRLastTxnVoidResponse lastTxnVoidResponse;

        public Body() {
            lastTxnVoidResponse = new MPRLastTxnVoidResponse();
        }
    }

    @Element(name = "Body")
    public Body body;


    private static final String TAG = "Soap";

    public MPRReversalResp() {
        body = new Body();
    }

    /**
     * Writes a whole envelope; on failure it logs the exception message and returns an empty
     * string.
     */
    public static String toXmlString(MPRReversalResp obj){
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
     * Parse errors from read propagate, and so does the signature failure; the object is returned
     * only after checkSignature passes.
     */
    public static MPRReversalResp fromXmlString(String xml) throws Exception{
        MPRReversalResp obj = null;
            Serializer serializer = new Persister();
            obj = serializer.read(MPRReversalResp.class, new StringReader(xml));
            if (!obj.body.lastTxnVoidResponse.lastTxnVoidResult.checkSignature()) {
                throw new Exception("Response signature verification failed");
            }
        return obj;
    }

    /**
     * Expects a populated body; reports status, status_msg, amount and ruid_original.
     */
    public String toString() {
        String str = "REVERSAL-RESPONSE: ";
        str += " status: " + this.body.lastTxnVoidResponse.lastTxnVoidResult.status;
        str += " status_msg: " + this.body.lastTxnVoidResponse.lastTxnVoidResult.status_msg;
        str += " amount: " + this.body.lastTxnVoidResponse.lastTxnVoidResult.amount;
        str += " amount: " + this.body.lastTxnVoidResponse.lastTxnVoidResult.ruid_original;
        return str;
    }

    public static void testfunction() {
    }

    /**
     * Callback pair that delivers either a parsed void reply or an error text.
     */
    public interface IReversalCallback {
        void onResponse(MPRReversalResp obj);
        void onFailure(String error);
    }

}
