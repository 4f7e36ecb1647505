/*
 * Models a SOAP status reply (Envelope/Body/MPRGetTxnStatusResponse/MPRGetTxnStatusResult) for the
 * Simple XML Persister and checks its signature when reading. fromXmlString parses the XML into
 * the nested classes. It then rebuilds a semicolon-joined string from the result fields and passes
 * it, with the received signature, to Signature for verification, throwing if the check fails.
 * toXmlString goes the other way and returns an empty string on error, while toString prints a few
 * result fields for logging. The no-argument constructors create each nested level, so a newly
 * built object has a non-null chain from body down to the result.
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
public class MPRStatusResp {
    private static final String TAG = "Soap";

    /**
     * Holds the fields of the result element. Elements without required = false must be present or
     * Persister's read throws. Absent optional elements keep their initial "" or 0, and those
     * values still go into the signed string.
     */
    public static class MPRGetTxnStatusResult {
        @Element(name = "key_index")
        public int key_index;

        @Element(name = "version")
        public String version = "";

        @Element(name = "login")
        public String login = "";

        @Element(name = "tid")
        public String tid = "";

        @Element(name = "ruid")
        public String ruid = "";

        @Element(name = "ruid_original", required = false)
        public String ruid_original = "";

        @Element(name = "ruid_original_status", required = false)
        public int ruid_original_status;

        @Element(name = "original_method", required = false)
        public String original_method = "";

        @Element(name = "amount", required = false)
        public String amount = "";

        @Element(name = "response_code", required = false)
        public String response_code = "";

        @Element(name = "auth_code", required = false)
        public String auth_code = "";

        @Element(name = "rrn", required = false)
        public String rrn = "";

        @Element(name = "stan", required = false)
        public String stan = "";

        @Element(name = "merch_txn_date", required = false)
        public String merch_txn_date = "";

        @Element(name = "merch_txn_time", required = false)
        public String merch_txn_time = "";

        @Element(name = "mid", required = false)
        public String mid = "";

        @Element(name = "merch_name", required = false)
        public String merch_name = "";

        @Element(name = "merch_address_line1", required = false)
        public String merch_address_line1 = "";

        @Element(name = "merch_address_line2", required = false)
        public String merch_address_line2 = "";

        @Element(name = "masked_pan", required = false)
        public String masked_pan = "";

        @Element(name = "emboss_name", required = false)
        public String emboss_name = "";

        @Element(name = "aid", required = false)
        public String aid = "";

        @Element(name = "aid_name", required = false)
        public String aid_name = "";

        @Element(name = "signature_required", required = false)
        public String signature_required = "";

        @Element(name = "reference_number", required = false)
        public String reference_number = "";

        @Element(name = "reference_number_type", required = false)
        public String reference_number_type = "";

        @Element(name = "payment_reference", required = false)
        public String payment_reference = "";

        @Element(name = "status")
        public int status;

        @Element(name = "status_msg")
        public String status_msg = "";

        @Element(name = "method_name", required = false)
        public String method_name = "";

        @Element(name = "signature")
        public String signature = "";


        /**
         * Joins the fields in a fixed order with ";" and puts no separator after status_msg;
         * method_name and signature are left out. Any change to the order, to the set of fields or
         * to the separator changes the string, so an unchanged signature no longer verifies.
         * Example: key_index 1, version "3.0", an absent ruid_original and ruid_original_status 0
         * appear as "1;3.0;...;;0;...", with an empty value between two separators.
         */
        private String getSignedData() {
            String payload = "";

            payload += key_index + ";";
            payload += version + ";";
            payload += login + ";";
            payload += tid + ";";
            payload += ruid + ";";
            payload += ruid_original + ";";
            payload += ruid_original_status + ";";
            payload += original_method + ";";
            payload += amount + ";";
            payload += response_code + ";";
            payload += auth_code + ";";
            payload += rrn + ";";
            payload += stan + ";";
            payload += merch_txn_date + ";";
            payload += merch_txn_time + ";";
            payload += mid + ";";
            payload += merch_name + ";";
            payload += merch_address_line1 + ";";
            payload += merch_address_line2 + ";";
            payload += masked_pan + ";";
            payload += emboss_name + ";";
            payload += aid + ";";
            payload += aid_name + ";";
            payload += signature_required + ";";
            payload += reference_number + ";";
            payload += reference_number_type + ";";
            payload += payment_reference + ";";
            payload += status + ";";
            payload += status_msg;

            return payload;
        }

        /**
         * Verification is handed to Signature; the result is the value verifySignatureTestFunction
         * returns for the rebuilt string and the received signature field.
         */
        private boolean checkSignature() {
            boolean retVal = false;

            Signature sig = new Signature();
            retVal = sig.verifySignatureTestFunction(getSignedData(), signature);

            return retVal;
        }
    }

    public static class MPRGetTxnStatusResponse {
        @Element(name = "MPRGetTxnStatusResult")
        MPRGetTxnStatusResult getTxnStatusResult = new MPRGetTxnStatusResult();
    }

    public static class Body {
        public Body() {
            getTxnStatusResponse = new MPRGetTxnStatusResponse();
        }

        @Element(name = "MPRGetTxnStatusResponse")
        public MPRGetTxnStatusResponse getTxnStatusResponse;
    }

    /**
     * The constructor sets a new Body, so the nested chain is not null on an object that was built
     * rather than parsed.
     */
    @Element(name = "Body")
    public Body body;

    public MPRStatusResp() {
        body = new Body();
    }

    /**
     * Serialization errors are caught and logged under the "Soap" tag, so the caller gets ""
     * instead of an exception and has to check for an empty result.
     */
    public static String toXmlString(MPRStatusResp statusResp) {
        String xmlString = "";
        Serializer serializer = new Persister();
        StringWriter writer = new StringWriter();

        try {
            serializer.write(statusResp, writer);
            xmlString = writer.toString();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return xmlString;
    }

    /**
     * Parse errors from Persister and a failed signature check both leave as exceptions, so any
     * object returned here has passed checkSignature and the method never returns null.
     */
    public static MPRStatusResp fromXmlString(String statusResp) throws Exception {
        Serializer serializer = new Persister();
        MPRStatusResp retVal = serializer.read(MPRStatusResp.class, new StringReader(statusResp));
        if (!retVal.body.getTxnStatusResponse.getTxnStatusResult.checkSignature()) {
            throw new Exception("Signature verification of status response failed");
        }

        return retVal;
    }

    /**
     * Reports only status, status_msg, amount, ruid_original, ruid_original_status and
     * response_code. It reads through body without null checks, so it relies on the chain set up
     * by the constructors or by parsing.
     */
    public String toString() {
        String retval = "STATUS-RESP: ";
        retval += " status: " + this.body.getTxnStatusResponse.getTxnStatusResult.status;
        retval += " status_msg: " + this.body.getTxnStatusResponse.getTxnStatusResult.status_msg;
        retval += " amount: " + this.body.getTxnStatusResponse.getTxnStatusResult.amount;
        retval += " ruid_original " + this.body.getTxnStatusResponse.getTxnStatusResult.ruid_original;
        retval += " ruid_original_status: " + this.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status;
        retval += " response_code: " + this.body.getTxnStatusResponse.getTxnStatusResult.response_code;
        return retval;
    }

    public static void testfunction() {
    }

    /**
     * Callback with one method for a parsed status reply and one for a failure message.
     */
    public interface IStatusCallback {
        void onResponse(MPRStatusResp response);

        void onFailure(String message);
    }
}
