/*
 * Builds the SOAP envelope for a cancel request that targets an earlier transaction named by
 * ruid_original. The outer constructor passes its arguments through Body into MPRCancel, and the
 * MPRCancel constructor signs the fields as soon as they are set. toXmlString then serializes the
 * whole tree with the Simple XML Persister, and getSoapActionHeader supplies the matching action
 * string.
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
public class MPRCancelRequ implements IObj2Xml{


    /**
     * Fixes the element order in the XML; signature comes last and is the one field left out of
     * the signed string.
     */
    @Order(elements = { "version", "login", "key_index", "tid", "ruid", "ruid_original", "signature" })
    public static class MPRCancel {
        @Element(name = "version")
        public String version;
        @Element(name = "login")
        public String login;
        @Element(name = "key_index")
        public int key_index;
        @Element(name = "tid")
        public String tid;
        @Element(name = "ruid")
        public String ruid;
        @Element(name = "ruid_original")
        public String ruid_original;
        @Element(name = "signature")
        public String signature;


        // Every field has to be assigned before calcSignature runs, because getDataToSign reads
        // them; a null string argument enters the signed text as the word null.
        public MPRCancel(String version, String login, int key_index, String tid, String ruid, String ruid_original) {
            this.version = version;
            this.login = login;
            this.key_index = key_index;
            this.tid = tid;
            this.ruid = ruid;
            this.ruid_original = ruid_original;
            this.signature = calcSignature();
        }

        private String calcSignature() {
            String dataToSign = getDataToSign();
            Log.d(TAG, "dataToSign = " + dataToSign);
            return new Signature().createSignatureTestFunction(dataToSign);

        }

        // Joins the fields with semicolons in a different order than the XML, with key_index
        // first. Example: key_index 1, version 3.0, login a, tid t, ruid r and ruid_original o
        // give 1;3.0;a;t;r;o.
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
         * No prefix is given, so urnIPayService becomes the default namespace of MPRCancel and of
         * the elements inside it.
         */
        @Element(name = "MPRCancel")
        @Namespace(reference = "urnIPayService")
        public MPRCancel mprCancel;

        public Body(String version, String login, int key_index, String tid, String ruid, String ruid_original) {
            mprCancel = new MPRCancel(version, login, key_index, tid, ruid, ruid_original);
        }
    }

    @Element(name = "Body")
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/")
    public Body body;


    private static final String TAG = "Soap";

    public MPRCancelRequ(String version, String login, int key_index, String tid, String ruid, String ruid_original) {
        body = new Body(version, login, key_index, tid, ruid, ruid_original);
    }

    /**
     * Writes the full envelope with this object as root; any serializer failure propagates to the
     * caller.
     */
    public String toXmlString() throws Exception{
        StringWriter sw = new StringWriter();
        Serializer serializer = new Persister();
        serializer.write(this, sw);
        return sw.toString();
    }

    public String getSoapActionHeader() {
        return "urnIPayService/IiPayCRRRequest/MPRCancel";
    }



}
