// Stand-in for the myPOS cloud server (the "iPay" SOAP API that drives a myPOS Go terminal), which
// can't be had here. A small working server on 127.0.0.1 (port chosen free) that answers the five
// SOAP actions the app sends (MPRPurchase, MPRGetTxnStatus, MPRCancel, MPRLastTxnVoid,
// MPRSubscribe) from what it was sent, keeps its transactions, checks each request's signature
// with the client's public key and signs each answer (SHA256withRSA, Base64, over the ";"-joined
// fields in the order the app's response classes check) with its own private key.
//
// The terminal is a device: a transaction stays in progress (ruid_original_status 15) until the
// terminal side (terminalApproves / terminalDeclines / terminalWaits, called by whoever plays the
// card holder) finishes it. A last-transaction void is done by the server at once.
//
// Status codes of its answers: 0 ok; 3 invalid signature; 5 invalid login; 8 invalid terminal;
// 11 terminal busy (status_msg carries the ruid of the transaction in progress); 12 transaction
// not found or not the last one; 13 transaction can no longer be cancelled.
// Transaction states (ruid_original_status): 15 in progress, 0 approved, 13 declined, cancelled
// or waiting at the terminal (then response_code tells which).
package myposcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class MyPosCloudServer {
    private static final String ACTION_PREFIX = "urnIPayService/IiPayCRRRequest/";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** One transaction, as the server keeps it. */
    private static class Txn {
        String ruid;
        String tid;
        String method;
        long amountCents;
        String referenceNumber = "";
        String referenceNumberType = "";
        String ruidOriginal = "";
        int status = 15;
        boolean open = true;
        String responseCode = "";
        String authCode = "";
        String rrn = "";
        String stan = "";
        String date = "";
        String time = "";
        String maskedPan = "";
        String aidName = "";
        boolean voided;
    }

    private final String login;
    private final PrivateKey serverKey;
    private final PublicKey clientKey;
    private final HttpServer http;
    private final Set<String> terminals = new HashSet<>();
    /**
     * Terminals, transactions and subscriptions live only in these maps and are gone with this
     * object, unlike the real service, which keeps them.
     */
    private final Map<String, Txn> transactions = new HashMap<>();
    private final Map<String, String> openByTid = new HashMap<>();
    private final Map<String, String> lastByTid = new HashMap<>();
    private final Map<String, Integer> subscriptions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final Random random = new Random();
    private int stanCounter = 0;

    /**
     * Starts the server on 127.0.0.1 for the merchant login; it signs with serverKey and checks
     * requests with clientKey.
     */
    public MyPosCloudServer(String login, PrivateKey serverKey, PublicKey clientKey) throws IOException {
        this.login = login;
        this.serverKey = serverKey;
        this.clientKey = clientKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/iPay/CRR";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addTerminal(String tid) {
        terminals.add(tid);
    }

    /** The SOAP actions received so far, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The subscription code given to a terminal, or null. */
    public synchronized Integer subscription(String tid) {
        return subscriptions.get(tid);
    }

    // ---- the terminal's side ----

    /** The card holder paid at the terminal: the open transaction is approved. */
    public synchronized boolean terminalApproves(String tid, String maskedPan, String aidName) {
        Txn t = open(tid);
        if (t == null) {
            return false;
        }
        t.maskedPan = maskedPan;
        t.aidName = aidName;
        approve(t);
        close(t);
        return true;
    }

    /** The terminal declined the open transaction with this response code. */
    public synchronized boolean terminalDeclines(String tid, String responseCode) {
        Txn t = open(tid);
        if (t == null) {
            return false;
        }
        t.status = 13;
        t.responseCode = responseCode;
        close(t);
        return true;
    }

    /** The terminal waits for the card holder (e.g. a PIN) and says why with the response code. */
    public synchronized boolean terminalWaits(String tid, String responseCode) {
        Txn t = open(tid);
        if (t == null) {
            return false;
        }
        t.status = 13;
        t.responseCode = responseCode;
        return true;
    }

    private Txn open(String tid) {
        String ruid = openByTid.get(tid);
        return ruid != null ? transactions.get(ruid) : null;
    }

    private void close(Txn t) {
        t.open = false;
        openByTid.remove(t.tid);
        lastByTid.put(t.tid, t.ruid);
    }

    private void approve(Txn t) {
        t.status = 0;
        t.responseCode = "00";
        t.stan = String.format(Locale.ROOT, "%06d", ++stanCounter);
        // The auth code is drawn at random here, while in a real card payment the card issuer
        // assigns it.
        t.authCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        t.rrn = String.format(Locale.ROOT, "%012d", Math.abs(random.nextLong() % 1000000000000L));
        Date now = new Date(System.currentTimeMillis());
        t.date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(now);
        t.time = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now);
    }

    // ---- HTTP and SOAP ----

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int code = 200;
        try {
            String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            soapAction = soapAction == null ? "" : soapAction.replace("\"", "");
            Element call = readCall(exchange.getRequestBody());
            String method = call.getLocalName();
            if (!soapAction.equals(ACTION_PREFIX + method)) {
                throw new IllegalArgumentException("SOAPAction " + soapAction + " does not name " + method);
            }
            Map<String, String> in = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    in.put(n.getLocalName(), n.getTextContent());
                }
            }
            answer = answer(method, in).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            answer = ("<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></s:Fault></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    private static Element readCall(InputStream body) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = body.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(bos.toByteArray()));
        Element soapBody = (Element) doc.getDocumentElement().getElementsByTagNameNS(SOAP_NS, "Body").item(0);
        for (Node c = soapBody.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) c;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private synchronized String answer(String method, Map<String, String> in) {
        received.add(method);
        String head = v(in, "key_index") + ";" + v(in, "version") + ";" + v(in, "login") + ";" + v(in, "tid") + ";" + v(in, "ruid");
        String signed;
        switch (method) {
            case "MPRPurchase":
                signed = head + ";" + v(in, "amount") + ";" + v(in, "reference_number") + ";" + v(in, "reference_number_type");
                break;
            case "MPRGetTxnStatus":
            case "MPRCancel":
                signed = head + ";" + v(in, "ruid_original");
                break;
            case "MPRLastTxnVoid":
                signed = head + ";" + v(in, "ruid_original") + ";" + v(in, "amount");
                break;
            case "MPRSubscribe":
                signed = head + ";" + v(in, "currency") + ";" + v(in, "action");
                break;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        // The answer echoes the request's fields in the order its signature covers them; status
        // and status_msg (and the method's own result fields) follow.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        for (String k : new String[]{"key_index", "version", "login", "tid", "ruid"}) {
            out.put(k, v(in, k));
        }
        int status;
        String msg = "OK";
        if (!verify(signed, v(in, "signature"))) {
            status = 3;
            msg = "Invalid signature";
        } else if (!login.equals(v(in, "login"))) {
            status = 5;
            msg = "Invalid login";
        } else if (!terminals.contains(v(in, "tid"))) {
            status = 8;
            msg = "Invalid terminal";
        } else {
            status = 0;
        }
        switch (method) {
            case "MPRPurchase":
                return purchase(in, out, status, msg);
            case "MPRGetTxnStatus":
                return status(in, out, status, msg);
            case "MPRCancel":
                return cancel(in, out, status, msg);
            case "MPRLastTxnVoid":
                return lastTxnVoid(in, out, status, msg);
            default:
                return subscribe(in, out, status, msg);
        }
    }

    private String purchase(Map<String, String> in, LinkedHashMap<String, String> out, int status, String msg) {
        out.put("amount", v(in, "amount"));
        out.put("reference_number", v(in, "reference_number"));
        out.put("reference_number_type", v(in, "reference_number_type"));
        String tid = v(in, "tid");
        if (status == 0 && openByTid.containsKey(tid)) {
            status = 11;
            msg = openByTid.get(tid);
        } else if (status == 0) {
            Txn t = new Txn();
            t.ruid = v(in, "ruid");
            t.tid = tid;
            t.method = "MPRPurchase";
            t.amountCents = cents(v(in, "amount"));
            t.referenceNumber = v(in, "reference_number");
            t.referenceNumberType = v(in, "reference_number_type");
            transactions.put(t.ruid, t);
            openByTid.put(tid, t.ruid);
        }
        return envelope("MPRPurchase", out, status, msg, null);
    }

    private String status(Map<String, String> in, LinkedHashMap<String, String> out, int status, String msg) {
        Txn t = transactions.get(v(in, "ruid_original"));
        if (status == 0 && (t == null || !t.tid.equals(v(in, "tid")))) {
            status = 12;
            msg = "Transaction not found";
            t = null;
        }
        out.put("ruid_original", v(in, "ruid_original"));
        out.put("ruid_original_status", t != null ? Integer.toString(t.status) : "0");
        out.put("original_method", t != null ? t.method : "");
        out.put("amount", t != null ? String.format(Locale.ROOT, "%d.%02d", t.amountCents / 100, t.amountCents % 100) : "");
        out.put("response_code", t != null ? t.responseCode : "");
        out.put("auth_code", t != null ? t.authCode : "");
        out.put("rrn", t != null ? t.rrn : "");
        out.put("stan", t != null ? t.stan : "");
        out.put("merch_txn_date", t != null ? t.date : "");
        out.put("merch_txn_time", t != null ? t.time : "");
        out.put("mid", t != null ? login : "");
        out.put("merch_name", "");
        out.put("merch_address_line1", "");
        out.put("merch_address_line2", "");
        out.put("masked_pan", t != null ? t.maskedPan : "");
        out.put("emboss_name", "");
        out.put("aid", "");
        out.put("aid_name", t != null ? t.aidName : "");
        out.put("signature_required", "");
        out.put("reference_number", t != null ? t.referenceNumber : "");
        out.put("reference_number_type", t != null ? t.referenceNumberType : "");
        out.put("payment_reference", "");
        return envelope("MPRGetTxnStatus", out, status, msg, null);
    }

    private String cancel(Map<String, String> in, LinkedHashMap<String, String> out, int status, String msg) {
        out.put("ruid_original", v(in, "ruid_original"));
        Txn t = transactions.get(v(in, "ruid_original"));
        if (status == 0) {
            if (t == null || !t.open || !t.tid.equals(v(in, "tid"))) {
                status = 13;
                msg = "Transaction cannot be cancelled";
            } else {
                t.status = 13;
                t.responseCode = "";
                close(t);
            }
        }
        return envelope("MPRCancel", out, status, msg, null);
    }

    private String lastTxnVoid(Map<String, String> in, LinkedHashMap<String, String> out, int status, String msg) {
        out.put("ruid_original", v(in, "ruid_original"));
        out.put("amount", v(in, "amount"));
        String tid = v(in, "tid");
        if (status == 0 && openByTid.containsKey(tid)) {
            status = 11;
            msg = openByTid.get(tid);
        } else if (status == 0) {
            Txn last = transactions.get(lastByTid.get(tid));
            if (last == null || !last.ruid.equals(v(in, "ruid_original")) || !"MPRPurchase".equals(last.method)
                    || last.status != 0 || last.voided || last.amountCents != cents(v(in, "amount"))) {
                status = 12;
                msg = "Not the last transaction";
            } else {
                Txn t = new Txn();
                t.ruid = v(in, "ruid");
                t.tid = tid;
                t.method = "MPRLastTxnVoid";
                t.amountCents = last.amountCents;
                t.ruidOriginal = last.ruid;
                t.referenceNumber = last.referenceNumber;
                t.referenceNumberType = last.referenceNumberType;
                t.maskedPan = last.maskedPan;
                t.aidName = last.aidName;
                approve(t);
                last.voided = true;
                transactions.put(t.ruid, t);
                lastByTid.put(tid, t.ruid);
            }
        }
        return envelope("MPRLastTxnVoid", out, status, msg, null);
    }

    private String subscribe(Map<String, String> in, LinkedHashMap<String, String> out, int status, String msg) {
        out.put("currency", v(in, "currency"));
        out.put("action", v(in, "action"));
        Integer code = null;
        if (status == 0) {
            code = 100000 + random.nextInt(900000);
            subscriptions.put(v(in, "tid"), code);
        }
        // A missing code is sent as nil and counts as 0 in the signature.
        out.put("code", code != null ? code.toString() : "0");
        return envelope("MPRSubscribe", out, status, msg, code == null ? "code" : null);
    }

    /** The answer: the fields, then status and status_msg, all signed in that order. */
    private String envelope(String method, LinkedHashMap<String, String> out, int status, String msg, String nilField) {
        out.put("status", Integer.toString(status));
        out.put("status_msg", msg);
        String signature = sign(String.join(";", out.values()));
        StringBuilder sb = new StringBuilder();
        sb.append("<s:Envelope xmlns:s=\"").append(SOAP_NS).append("\"><s:Body><").append(method)
                .append("Response xmlns=\"urnIPayService\"><").append(method)
                .append("Result xmlns:a=\"http://schemas.datacontract.org/2004/07/iPay.Core\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        for (Map.Entry<String, String> e : out.entrySet()) {
            if (e.getKey().equals(nilField)) {
                sb.append("<a:").append(e.getKey()).append(" i:nil=\"true\"/>");
            } else if (!e.getValue().isEmpty()) {
                sb.append("<a:").append(e.getKey()).append('>').append(escape(e.getValue())).append("</a:").append(e.getKey()).append('>');
            }
        }
        sb.append("<a:method_name>").append(method).append("</a:method_name>");
        sb.append("<a:signature>").append(signature).append("</a:signature>");
        sb.append("</").append(method).append("Result></").append(method).append("Response></s:Body></s:Envelope>");
        return sb.toString();
    }

    private String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(serverKey);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean verify(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(clientKey);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** "12,34" (the requests' decimal comma) in cents. */
    private static long cents(String amount) {
        String[] parts = amount.split(",");
        long euro = Long.parseLong(parts[0]);
        long cent = parts.length > 1 ? Long.parseLong(parts[1]) : 0;
        return euro * 100 + cent;
    }

    private static String v(Map<String, String> in, String key) {
        String value = in.get(key);
        return value != null ? value : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
