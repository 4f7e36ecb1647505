/*
 * Builds the SOAP envelope for a purchase request. The outer constructor passes its arguments
 * through Body to MPRPurchase, which turns the cent amount into decimal text and then signs all
 * the fields. toXmlString serializes the tree with the Simple XML Persister, and
 * getSoapActionHeader gives the matching action string.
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
public class MPRPurchaseRequ implements IObj2Xml {


    /**
     * Sets the element order in the XML; signature comes last and is left out of the signed
     * string.
     */
    @Order(elements = { "version", "login", "key_index", "tid", "ruid", "amount", "reference_number", "reference_number_type", "signature" })
    public static class MPRPurchase {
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
        @Element(name = "amount")
        private String amount;
        @Element(name = "reference_number")
        private String reference_number;
        @Element(name = "reference_number_type")
        private int reference_number_type;
        @Element(name = "signature")
        private String signature;


        // amount_cent counts whole cents, while the other arguments are copied as given.
        public MPRPurchase(String version, String login, int key_index, String tid, String ruid,
                           long amount_cent, String reference_number, int reference_number_type) {
            this.version = version;
            this.login = login;
            this.key_index = key_index;
            this.tid = tid;
            this.ruid = ruid;
            // Splits the cents into units and a two-digit remainder separated by a comma: 123
            // gives 1,23, 5 gives 0,05 and 100000 gives 1000,00. This form holds only for
            // non-negative input, because / and % both keep the sign.
            long euro = amount_cent / 100;
            long cent = amount_cent % 100;
            this.amount = String.format("%d,%02d", euro, cent);
            this.reference_number = reference_number;
            this.reference_number_type = reference_number_type;
            // Has to stay after every assignment, amount included, because the signed string reads
            // the formatted amount and all the other fields.
            this.signature = calcSignature();
        }

        private String calcSignature() {
            String dataToSign = getDataToSign();
           Log.d(TAG, "dataToSign = " + dataToSign);
            return new Signature().createSignatureTestFunction(dataToSign);

        }

        // Joins the fields with semicolons, key_index first, with amount in its formatted text.
        // Example: key_index 1, version 3.0, login a, tid t, ruid r, amount 1,23, reference_number
        // 5 and reference_number_type 1 give 1;3.0;a;t;r;1,23;5;1. A null string field appears as
        // null.
        private String getDataToSign() {
            String dataToSign = "";

            dataToSign += key_index + ";";
            dataToSign += version + ";";
            dataToSign += login + ";";
            dataToSign += tid + ";";
            dataToSign += ruid + ";";
            dataToSign += amount + ";";
            dataToSign += reference_number + ";";
            dataToSign += reference_number_type;

            return dataToSign;
        }
    }

    public static class Body {
        /**
         * Declaring the namespace without a prefix makes urnIPayService the default namespace of
         * MPRPurchase and its children.
         */
        @Element(name = "MPRPurchase")
        @Namespace(reference = "urnIPayService")
        private MPRPurchase mprPurchase;

        public Body(String version, String login, int key_index, String tid, String ruid,
             long amount_cent, String reference_number, int reference_number_type) {
            mprPurchase = new MPRPurchase(version, login, key_index, tid, ruid, amount_cent, reference_number, reference_number_type);
        }
    }

    @Element(name = "Body")
    @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/")
    public Body body;


    private static final String TAG = "Soap";

    public MPRPurchaseRequ(String version, String login, int key_index, String tid, String ruid, long amount_cent,
                           String reference_number, int reference_number_type) {
        body = new Body(version, login, key_index, tid, ruid, amount_cent, reference_number, reference_number_type);
    }

    /**
     * Writes the full envelope with this object as root; serializer failures propagate to the
     * caller.
     */
    public String toXmlString() throws Exception{
        StringWriter sw = new StringWriter();
        Serializer serializer = new Persister();
        serializer.write(this, sw);
        return sw.toString();
    }

    public String getSoapActionHeader() {
        return "urnIPayService/IiPayCRRRequest/MPRPurchase";
    }
}
