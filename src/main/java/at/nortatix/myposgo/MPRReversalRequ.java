/*
 * Builds the SOAP envelope that voids an earlier transaction, named by ruid_original, for a given
 * amount. The outer constructor passes its arguments through Body to MPRLastTxnVoid, which formats
 * the cents as decimal text and then signs the fields. toXmlString serializes the tree with the
 * Simple XML Persister, and getSoapActionHeader gives the MPRLastTxnVoid action.
 */
package at.nortatix.myposgo;

import android.util.Log;

import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "Envelope")
@Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "s")
public class MPRReversalRequ implements IObj2Xml{


    /**
     * Element order for the XML; amount sits between ruid_original and signature, and signature
     * itself is never part of the signed text.
     */
    @Order(elements = { "version", "login", "key_index", "tid", "ruid", "ruid_original", "amount", "signature" })
    public static class MPRLastTxnVoid {
        @Element(name = "version")
        private String version;
        @Element(name = "login")
        private String login;
        @Element(name = "key_index")
        private int key_index;
        @Element(name = "tid")
        private String tid;
        @Element(name = "ruid")
        private String ruid;
        @Element(name = "ruid_original")
        private String ruid_original;
        @Element(name = "amount")
        private String amount;
        @Element(name = "signature")
        private String signature;


        // amount_cent is in whole cents; the string arguments are stored as given.
        public MPRLastTxnVoid(String version, String login, int key_index, String tid, String ruid, String ruid_original, long amount_cent) {
            this.version = version;
            this.login = login;
            this.key_index = key_index;
            this.tid = tid;
            this.ruid = ruid;
            this.ruid_original = ruid_original;

            // Integer division and remainder give units and cents: 1999 gives 19 and 99, written
            // as 19,99, and 7 gives 0,07. Since / and % keep the sign, the form holds only for
            // non-negative amounts.
            long euro = amount_cent / 100;
            long cent = amount_cent % 100;
            this.amount = String.format("%d,%02d",euro,cent);

            // Must follow every assignment, because getDataToSign reads all the fields, amount
            // included.
            this.signature = calcSignature();
        }

        private String calcSignature() {
            String dataToSign = getDataToSign();
            Log.d(TAG, "dataToSign = " + dataToSign);
            return new Signature().createSignatureTestFunction(dataToSign);

        }

        // Semicolon-joined with key_index first and amount last. Example: 1, 3.0, a, t, r, o and
        // amount 19,99 give 1;3.0;a;t;r;o;19,99.
        private String getDataToSign() {
            String dataToSign = "";

            dataToSign += key_index + ";";
            dataToSign += version + ";";
            dataToSign += login + ";";
            dataToSign += tid + ";";
            dataToSign += ruid + ";";
            dataToSign += ruid_original + ";";
            dataToSign += amount;

            return dataToSign;
        }
    }

    public static class Body {
        /**
         * Without a prefix, urnIPayService becomes the default namespace of MPRLastTxnVoid and its
         * children.
         */
        @Element(name = "MPRLastTxnVoid")
        @Namespace(reference = "urnIPayService")
        private MPRLastTxnVoid mprLastTxnVoid;

        public Body(String version, String login, int key_index, String tid, String ruid, String ruid_original, long amount_cent) {
            mprLastTxnVoid = new MPRLastTxnVoid(version, login, key_index, tid, ruid, ruid_original, amount_cent );
        }
    }

    @Element(name = "Body")
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/")
    public Body body;


    private static final String TAG = "Soap";

    public MPRReversalRequ(String version, String login, int key_index, String tid, String ruid, String ruid_original, long amount_cent) {
        body = new Body(version, login, key_index, tid, ruid, ruid_original, amount_cent);
    }

    /**
     * Serializes the full envelope from this root; any serializer exception reaches the caller.
     */
    public String toXmlString() throws Exception{
        StringWriter sw = new StringWriter();
        Serializer serializer = new Persister();
        serializer.write(this, sw);
        return sw.toString();
    }


    public String getSoapActionHeader() {
        return "urnIPayService/IiPayCRRRequest/MPRLastTxnVoid";
    }
}
