/*
 * Builds the signed SOAP subscribe request and serializes it. The constructor passes its arguments
 * down through Body into MPRSubscribe, which stores them and then computes the signature from
 * them. Because those fields are private and have no setters, the signature matches the stored
 * values. toXmlString writes the envelope with Persister, and getSoapActionHeader gives the
 * SOAPAction value that goes with this request.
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
@Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
public class MPRSubscribeRequ implements IObj2Xml {
    private static final String TAG = "Soap";

    @Order(elements = { "version", "login", "key_index", "tid", "ruid", "currency", "action", "signature" })
    public static class MPRSubscribe {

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
        @Element(name = "currency")
        private String currency;
        @Element(name = "action")
        private int action;
        @Element(name = "signature")
        private String signature;

        public MPRSubscribe(String version_, String login_, int key_index_, String tid_, String ruid_, String currency_, int action_) {
            version = version_;
            login = login_;
            key_index = key_index_;
            tid = tid_;
            ruid = ruid_;
            currency = currency_;
            action = action_;

            signature = calcSignature();
        }

        // Logs the exact string being signed at debug level, then returns the signature text
        // produced by Signature.createSignatureTestFunction.
        private String calcSignature() {
            String dataToSign = getDataToSign();

            Log.d("Soap", "dataToSign = " + dataToSign);

            String signature = "";
            Signature sig = new Signature();
            signature = sig.createSignatureTestFunction(dataToSign);

            return signature;
        }

        // Example: key_index 1, version "3.0", login "u", tid "123456", ruid "r", currency "EUR"
        // and action 1 give "1;3.0;u;123456;r;EUR;1". There is no trailing separator, and the
        // signature field itself is not included.
        private String getDataToSign() {
            String payload = "";

            payload += this.key_index + ";";
            payload += this.version + ";";
            payload += this.login + ";";
            payload += this.tid + ";";
            payload += this.ruid + ";";
            payload += this.currency + ";";
            payload += this.action;

            return payload;
        }
    }

    public static class Body {
        public Body(String version, String login, int key_index, String tid, String ruid, String currency, int action) {
            this.mPRSubscribe = new MPRSubscribe(version, login, key_index, tid, ruid, currency, action);
        }

        /**
         * The payload element is written in the "urnIPayService" namespace, while Envelope and
         * Body use the SOAP envelope namespace with prefix s.
         */
        @Element(name = "MPRSubscribe")
        @Namespace(reference = "urnIPayService")
        private MPRSubscribe mPRSubscribe;
    }


    public MPRSubscribeRequ(String version, String login, int key_index, String tid, String ruid, String currency, int action) {
        body = new Body(version, login, key_index, tid, ruid, currency, action);
    }


    @Element(name = "Body")
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/")
    public Body body;

    /**
     * Unlike the response classes, this method does not catch serialization errors; they pass to
     * the caller.
     */
    public String toXmlString() throws Exception {
        Serializer serializer = new Persister();
        StringWriter writer = new StringWriter();

        serializer.write(this, writer);
        String xmlString = writer.toString();

        return xmlString;
    }

    public String getSoapActionHeader() {
        return "urnIPayService/IiPayCRRRequest/MPRSubscribe";
    }

}
