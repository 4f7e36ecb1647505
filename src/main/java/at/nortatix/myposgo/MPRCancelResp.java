/*
 * Maps a SOAP cancel reply onto nested Envelope, Body, MPRCancelResponse and MPRCancelResult
 * objects and verifies its signature. fromXmlString parses the XML with the Simple XML Persister
 * and rebuilds the signed string from the parsed result. It returns the object only if the check
 * passes; on any parse or check failure it prints the stack trace and returns null. The no-arg
 * constructors build a complete default tree, which the Persister instantiates when reading.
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
public class MPRCancelResp {

    /**
     * Every element except method_name is required, so a reply that lacks any of them makes read
     * throw. The empty-string defaults last only in objects built by the constructor, and in
     * method_name when the reply omits it.
     */
    public static class MPRCancelResult {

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
        @Element(name = "status")
        public int status;
        @Element(name = "status_msg")
        public String status_msg = "";
        @Element(name = "method_name", required = false)
        public String method_name = "";
        @Element(name = "signature")
        public String signature = "";

        /**
         * Rebuilds the text the sender signed as
         * key_index;version;login;tid;ruid;ruid_original;status;status_msg, leaving out
         * method_name and signature. Example: 1, 3.0, a, t, r, o, status 0 and status_msg ok give
         * 1;3.0;a;t;r;o;0;ok.
         */
        private String getSignedData() {

            String dataToSign = "";
            dataToSign += key_index + ";";
            dataToSign += version + ";";
            dataToSign += login + ";";
            dataToSign += tid + ";";
            dataToSign += ruid + ";";
            dataToSign += ruid_original + ";";
            dataToSign += status + ";";
            dataToSign += status_msg;

            return dataToSign;
        }

        /**
         * Hands the rebuilt text and the received signature to Signature and returns its verdict
         * unchanged.
         */
        private boolean checkSignature() {

            boolean valid = new Signature().verifySignatureTestFunction(getSignedData(), signature);

            return valid;
        }

    }

    public static class MPRCancelResponse {

        @Element(name = "MPRCancelResult")
        MPRCancelResult mprCancelResult;

        public MPRCancelResponse() {
            mprCancelResult = new MPRCancelResult();
        }
    }

    public static class Body {
        @Element(name = "MPRCancelResponse")
        public MPRCancelResponse mprCancelResponse;

        public Body() {
            mprCancelResponse = new MPRCancelResponse();
        }
    }

    @Element(name = "Body")
    public Body body;


    private static final String TAG = "Soap";

    public MPRCancelResp() {
        body = new Body();
    }

    /**
     * Serializes only the MPRCancelResponse element, not a full envelope; on failure it logs the
     * exception message and returns an empty string.
     */
    public static String toXmlString(MPRCancelResponse obj){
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
     * Callers must check for null, because a parse error and a failed signature check both end up
     * in the catch block and leave obj null.
     */
    public static MPRCancelResp fromXmlString(String xml){
        MPRCancelResp obj = null;
        try {
            Serializer serializer = new Persister();
            MPRCancelResp parsed = serializer.read(MPRCancelResp.class, new StringReader(xml));
            if (!parsed.body.mprCancelResponse.mprCancelResult.checkSignature()) {
                throw new Exception("Response signature verification failed");
            }
            obj = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Expects a fully populated body; reports status, status_msg and ruid_original.
     */
    public String toString() {
        String str = "CANCEL-RESP: ";
        str += " status: " + this.body.mprCancelResponse.mprCancelResult.status;
        str += " status_msg: " + this.body.mprCancelResponse.mprCancelResult.status_msg;
        str += " ruid_original_status: " + this.body.mprCancelResponse.mprCancelResult.ruid_original;
        return str;
    }

    public static void testfunction() {
    }

    /**
     * Callback pair that delivers either a parsed cancel reply or an error text.
     */
    public interface ICancelCallback {
        void onResponse(MPRCancelResp obj);
        void onFailure(String error);
    }

}
