// Stand-in for the TSDmini's update web server: once the TSDmini has joined the phone's local-only
// hotspot it takes a firmware image at POST /update (multipart/form-data, field "update"), which
// at.nortatix.bluetoothDevice.HttpFileUpload sends to the address the device reports over BLE. The
// device can't be had; this server listens on 127.0.0.1 at a free port, parses each multipart
// request and keeps the image of the field "update". An image is taken and answered 200 "SUCCESS";
// a request without that field or with an empty image is refused with 400 "ERROR ...". Uses only
// the JDK.
package at.nortatix.tsdmini;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TsdMiniUpdateServer {

    /** One upload as the device received it. */
    public static class Upload {
        public final String fileName;
        public final byte[] image;

        Upload(String fileName, byte[] image) {
            this.fileName = fileName;
            this.image = image;
        }
    }

    private final List<Upload> images = Collections.synchronizedList(new ArrayList<Upload>());
    private volatile int requests;
    private HttpServer server;

    /** Listens on 127.0.0.1 at a free port. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** "127.0.0.1:port", the address the device reports once it is on the hotspot. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Number of POST /update requests received. */
    public int requests() {
        return requests;
    }

    /** The images taken, in order. */
    public List<Upload> images() {
        synchronized (images) {
            return new ArrayList<>(images);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String answer;
        int code;
        if (!"POST".equals(ex.getRequestMethod())) {
            code = 405;
            answer = "ERROR: method";
        } else {
            requests++;
            Upload upload = parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (upload == null) {
                code = 400;
                answer = "ERROR: no update image";
            } else {
                images.add(upload);
                code = 200;
                answer = "SUCCESS";
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.US_ASCII);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The non-empty "update" part of a multipart/form-data body, or null. */
    static Upload parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data"))
            return null;
        int b = contentType.indexOf("boundary=");
        if (b < 0)
            return null;
        byte[] delimiter = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-'))
                return null;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0)
                return null;
            int next = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1))
                    .getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0)
                return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"update\"")) {
                byte[] image = Arrays.copyOfRange(body, headEnd + 4, next);
                if (image.length == 0)
                    return null;
                String fileName = "";
                int f = head.indexOf("filename=\"");
                if (f >= 0)
                    fileName = head.substring(f + 10, head.indexOf('"', f + 10));
                return new Upload(fileName, image);
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
