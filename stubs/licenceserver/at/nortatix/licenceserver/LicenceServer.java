// Stand-in for the taximeter maker's licence server (device portal, "license-summaries"), which
// at.nortatix.bluetoothDevice.LicenseRequest asks with a form POST (deviceModelName, deviceSerialNo)
// at the address of conf.ini key TAXAMETER.haleLicSrv. The real server can't be had; this one is a
// loopback HTTP server that reads and checks each request and always refuses it: it holds no licences
// and no signing key, so it never issues a licence summary or a signature. A well-formed request is
// answered 404 {"status":"NOT_FOUND","code":404,...}, a malformed one 400. Uses only the JDK.
package at.nortatix.licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenceServer {

    public static final String PATH = "/apis/device-portal/license-summaries/base64-encoded";

    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;

    /** Listens on 127.0.0.1 at a free port. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    /** The address to put in conf.ini (TAXAMETER.haleLicSrv). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The form fields of each request taken, in order. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<Map<String, String>>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                answer(ex, 405, "METHOD_NOT_ALLOWED", "only POST");
                return;
            }
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            requests.add(form);
            String model = form.get("deviceModelName");
            String serial = form.get("deviceSerialNo");
            if (model == null || model.isEmpty() || serial == null || serial.isEmpty()) {
                answer(ex, 400, "BAD_REQUEST", "deviceModelName and deviceSerialNo are required");
                return;
            }
            // no licence is held for any device: the request is refused
            answer(ex, 404, "NOT_FOUND", "no licence for " + model + " " + serial);
        } finally {
            ex.close();
        }
    }

    private static void answer(HttpExchange ex, int code, String status, String message) throws IOException {
        String body = "{\"status\":\"" + status + "\",\"code\":" + code + ",\"message\":\""
                + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
