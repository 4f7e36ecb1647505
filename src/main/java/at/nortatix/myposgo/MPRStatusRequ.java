/*
 * Builds the SOAP envelope that asks for the status of an earlier transaction named by
 * ruid_original. The outer constructor passes its arguments through Body into MPRGetTxnStatus,
 * whose constructor signs the fields once they are assigned. toXmlString serializes the tree with
 * the Simple XML Persister, and getSoapActionHeader gives the MPRGetTxnStatus action.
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
public class MPRStatusRequ implements IObj2Xml {


    /**
     * Element order for the XML; signature is last and is not part of the signed string.
     */
    @Order(elements = { "version", "login", "key_index", "tid", "ruid", "ruid_original", "signature" })
    public static class MPRGetTxnStatus {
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
        @Element(name = "signature")
        private String signature;


        // Every field must be set before calcSignature runs, since getDataToSign reads them; a
        // null string argument is signed as the word null.
        public MPRGetTxnStatus(String version, String login, int key_index, String tid, String ruid, String ruid_original) {
            this.version = version;
            this.login = login;
            this.key_index = key_index;
            this.tid = tid;
            this.ruid = ruid;
            this.ruid_original = ruid_original;
            this.signature = calcSignature();
        }

        // Logs the exact text before signing it, then stores whatever string Signature returns as
        // the signature element.
        private String calcSignature() {
            String dataToSign = getDataToSign();
            Log.d(TAG, "dataToSign = " + dataToSign);
            return new Signature().createSignatureTestFunction(dataToSign);

        }

        // Semicolon-joined in the order key_index, version, login, tid, ruid, ruid_original.
        // Example: 2, 3.0, a, t, r, o give 2;3.0;a;t;r;o.
        private String getDataToSign() {
            String dataToSign = "";

            dataToSign += key_index + ";";
            dataToSign += version + ";";
            dataToSign += login + ";";
            dataToSign += tid + ";";
            dataToSign += ruid + ";";
            dataToSign += ruid_original;

            return dataToSign;
        }
    }

    public static class Body {
        /**
         * No prefix is given, so urnIPayService becomes the default namespace of MPRGetTxnStatus
         * and its children.
         */
        @Element(name = "MPRGetTxnStatus")
        @Namespace(reference = "urnIPayService")
        private MPRGetTxnStatus mprGetTxnStatus;

        public Body(String version, String login, int key_index, String tid, String ruid, String ruid_original) {
            mprGetTxnStatus = new MPRGetTxnStatus(version, login, key_index, tid, ruid, ruid_original);
        }
    }

    @Element(name = "Body")
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/")
    public Body body;


    private static final String TAG = "Soap";

    public MPRStatusRequ(String version, String login, int key_index, String tid, String ruid, String ruid_original) {
        body = new Body(version, login, key_index, tid, ruid, ruid_original);
    }

    /**
     * Serializes the whole envelope from this root; serializer failures propagate to the caller.
     */
    public String toXmlString() throws Exception{
        StringWriter sw = new StringWriter();
        Serializer serializer = new Persister();
        serializer.write(this, sw);
        return sw.toString();
    }

    /**
     * Action string sent alongside this body; it names the same operation as the MPRGetTxnStatus
     * element.
     */
    public String getSoapActionHeader() {
        return "urnIPayService/IiPayCRRRequest/MPRGetTxnStatus";
    }
}
