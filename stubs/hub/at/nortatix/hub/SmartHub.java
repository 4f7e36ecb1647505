// Stand-in for the smart hub (SmartHubX / HubMSc taxi box) at the far end of the classic Bluetooth
// serial link of at.nortatix.bluetoothDevice.smartHubX. It speaks the hub's frame protocol over a pair
// of streams (in tests the two ends of a Bluetooth socket): STX, sequence byte, ASCII payload, CRC-16
// (poly 0x1021, start 0xFFFF) of sequence and payload as four upper-case hex digits, ETX; every frame
// is answered with ACK (0x06) or, on a bad CRC, NAK (0x15). It keeps the hub's parameters, clock,
// configuration file, downloaded files and server telegrams, and answers login, PARAM, DEVICEGET RTC,
// UPLOAD (sends its conf.ini in Base64 blocks), DLDATA (receives a file), REBOOT, DEVICE NVRAM /
// FACTORYRESET and SEND/RECEIVE from what it is sent. Uses only the JDK.
package at.nortatix.hub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartHub {

    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;

    private static final int UPLOAD_BLOCK_SIZE = 300;
    private static final Pattern OBJ_ID = Pattern.compile("^[A-Za-z]+\\[([0-9A-Fa-f]+)\\]");

    private final InputStream fromApp;
    private final OutputStream toApp;

    private final Map<Integer, String> params = new LinkedHashMap<Integer, String>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> serverTelegrams = Collections.synchronizedList(new ArrayList<String>());
    private final Map<Integer, byte[]> downloaded = new HashMap<Integer, byte[]>();
    private byte[] confFile = new byte[0];

    private final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<byte[]>();
    private final LinkedBlockingQueue<Byte> answers = new LinkedBlockingQueue<Byte>();
    private int sequence = 0x20;
    private int framesToRefuse = 0;
    private int framesToIgnore = 0;
    private volatile int naksReceived = 0;
    private volatile int framesSeen = 0;
    private volatile int rebootCount = 0;
    private volatile boolean asleep = false;

    // upload of the hub's conf.ini to the app
    private byte[][] uploadBlocks = null;
    private int uploadNext = 0;

    // download of a file from the app
    private ByteArrayOutputStream dlData = null;
    private int dlBlocks = 0;
    private int dlType = 0;
    private int dlChecksum = 0;

    private volatile boolean running = false;
    private Thread reader;
    private Thread sender;

    public SmartHub(InputStream fromApp, OutputStream toApp, String serialNumber) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        params.put(1, "1.2.0.5");       // BIOS version
        params.put(2, "4.5.4.40");      // application version
        params.put(4, "00");            // IO state, bit 0x20 = emergency
        params.put(5, "00");            // GPRS connection state, 55 = connected
        params.put(10, "5");            // voice volume
        params.put(31, serialNumber);   // serial number
        params.put(36, "0");            // voice call state
        params.put(90, "358240051111110"); // modem IMEI
    }

    // ------------------------------------------------------------------ control

    public synchronized void setConfigFile(byte[] content) {
        confFile = content.clone();
    }

    public synchronized byte[] getConfigFile() {
        return confFile.clone();
    }

    /** The next n frames from the app are answered with NAK instead of being taken. */
    public synchronized void refuseFrames(int n) {
        framesToRefuse = n;
    }

    /** The next n frames from the app get no answer at all. */
    public synchronized void ignoreFrames(int n) {
        framesToIgnore = n;
    }

    public void start() {
        running = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "SmartHub-Reader");
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "SmartHub-Sender");
        reader.setDaemon(true);
        sender.setDaemon(true);
        reader.start();
        sender.start();
    }

    public void stop() {
        running = false;
        if (reader != null)
            reader.interrupt();
        if (sender != null)
            sender.interrupt();
        try {
            if (reader != null)
                reader.join(2000);
            if (sender != null)
                sender.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Payloads of the frames taken from the app, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** Telegrams the app handed to the hub for the server (RECEIVE:). */
    public List<String> serverTelegrams() {
        synchronized (serverTelegrams) {
            return new ArrayList<String>(serverTelegrams);
        }
    }

    public synchronized byte[] downloadedFile(int type) {
        return downloaded.get(type);
    }

    public synchronized String param(int nr) {
        return params.get(nr);
    }

    /** Frames from the app, including those refused or ignored. */
    public int framesSeen() {
        return framesSeen;
    }

    public int naksReceived() {
        return naksReceived;
    }

    public int rebootCount() {
        return rebootCount;
    }

    public boolean isAsleep() {
        return asleep;
    }

    /** A telegram from the hub for the server, sent to the app as SEND:. */
    public void sendToServer(String telegram) {
        sendFrame("SEND:" + telegram);
    }

    /** Changes a parameter on the hub (e.g. the emergency button) and reports it to the app. */
    public void changeParam(int nr, String value) {
        synchronized (this) {
            params.put(nr, value);
        }
        sendFrame("PARAM[" + nr + ":" + value + "]");
    }

    /** Queues a frame to the app. */
    public void sendFrame(String payload) {
        sendQueue.add(payload.getBytes(StandardCharsets.ISO_8859_1));
    }

    // ------------------------------------------------------------------ frames

    public static int crc16(byte[] data, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++)
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    public static byte[] frame(int seq, byte[] payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = STX;
        f[1] = (byte) seq;
        System.arraycopy(payload, 0, f, 2, payload.length);
        byte[] crc = String.format("%04X", crc16(f, 1, payload.length + 1)).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(crc, 0, f, payload.length + 2, 4);
        f[f.length - 1] = ETX;
        return f;
    }

    private void write(byte[] data) throws IOException {
        synchronized (toApp) {
            toApp.write(data);
            toApp.flush();
        }
    }

    private void sendLoop() {
        while (running) {
            try {
                byte[] payload = sendQueue.poll(200, TimeUnit.MILLISECONDS);
                if (payload == null)
                    continue;
                int seq;
                synchronized (this) {
                    seq = sequence;
                    sequence = (sequence >= 0xEF) ? 0x20 : sequence + 1;
                }
                byte[] f = frame(seq, payload);
                answers.clear();
                for (int attempt = 0; attempt < 3 && running; attempt++) {
                    write(f);
                    Byte answer = answers.poll(1000, TimeUnit.MILLISECONDS);
                    if (answer != null && answer == ACK)
                        break;
                }
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                if (running)
                    running = false;
                break;
            }
        }
    }

    private void readLoop() {
        ByteArrayOutputStream frameBuf = null;
        byte[] buf = new byte[512];
        while (running) {
            int len;
            try {
                len = fromApp.read(buf);
            } catch (IOException e) {
                break;
            }
            if (len < 0)
                break;
            for (int i = 0; i < len; i++) {
                byte b = buf[i];
                if (frameBuf == null) {
                    if (b == ACK || b == NAK) {
                        if (b == NAK)
                            naksReceived++;
                        answers.add(b);
                    } else if (b == STX) {
                        frameBuf = new ByteArrayOutputStream();
                        frameBuf.write(b);
                    }
                } else {
                    frameBuf.write(b);
                    if (b == ETX) {
                        try {
                            takeFrame(frameBuf.toByteArray());
                        } catch (IOException e) {
                            running = false;
                        }
                        frameBuf = null;
                    }
                }
            }
        }
    }

    private void takeFrame(byte[] f) throws IOException {
        if (f.length < 7)
            return;
        framesSeen++;
        int crc;
        try {
            crc = Integer.parseInt(new String(f, f.length - 5, 4, StandardCharsets.US_ASCII), 16);
        } catch (NumberFormatException e) {
            crc = -1;
        }
        boolean refuse;
        boolean ignore;
        synchronized (this) {
            ignore = framesToIgnore > 0;
            if (ignore)
                framesToIgnore--;
            refuse = !ignore && framesToRefuse > 0;
            if (refuse)
                framesToRefuse--;
        }
        if (ignore)
            return;
        if (refuse || crc != crc16(f, 1, f.length - 6)) {
            write(new byte[]{NAK});
            return;
        }
        write(new byte[]{ACK});
        String payload = new String(f, 2, f.length - 7, StandardCharsets.ISO_8859_1);
        received.add(payload);
        handle(payload);
    }

    // ------------------------------------------------------------------ commands

    private static String objId(String payload) {
        Matcher m = OBJ_ID.matcher(payload);
        return m.find() ? m.group(1) : "000";
    }

    private static List<String> fields(String payload) {
        List<String> res = new ArrayList<String>();
        Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(payload);
        while (m.find())
            res.add(m.group(1));
        return res;
    }

    private synchronized void handle(String p) {
        if (p.startsWith("PARAM[")) {
            answerParams(p);
        } else if (p.startsWith("DEVICEGET") && p.contains("[RTC]")) {
            sendFrame("DEVICERESULT[" + objId(p) + "],[RTC:" + (System.currentTimeMillis() / 1000) + "]");
        } else if (p.startsWith("UPLOAD")) {
            upload(p);
        } else if (p.startsWith("DLDATA")) {
            download(p);
        } else if (p.startsWith("REBOOT")) {
            sendFrame("REBOOT[" + objId(p) + "],[OK]");
            reboot();
        } else if (p.startsWith("DEVICE[") && p.contains("[NVRAM]") && p.contains("[DELETE]")) {
            serverTelegrams.clear();
            sendFrame("DEVICERESULT[" + objId(p) + "],[NVRAM],[ERROR:OK]");
        } else if (p.startsWith("DEVICE[") && p.contains("[FACTORYRESET]")) {
            confFile = new byte[0];
            params.put(4, "00");
            params.put(10, "5");
            sendFrame("DEVICERESULT[" + objId(p) + "],[FACTORYRESET],[ERROR:OK]");
        } else if (p.startsWith("RECEIVE:")) {
            serverTelegrams.add(p.substring(8));
        } else if (p.startsWith("SEND:")) {
            serverTelegrams.add(p.substring(5));
        } else if (p.equals("SLEEP") || p.equals("FORCEPWDOWN")) {
            asleep = true;
        }
        // login, beep, workshop mode, GPRS requests and the like are only acknowledged
    }

    /** "PARAM[1:;4:20]": an empty value asks for the parameter, a value sets it; all are answered. */
    private void answerParams(String p) {
        String body = p.substring(p.indexOf('[') + 1, p.lastIndexOf(']'));
        StringBuilder answer = new StringBuilder("PARAM[");
        boolean first = true;
        for (String item : body.split(";")) {
            int colon = item.indexOf(':');
            if (colon <= 0)
                continue;
            int nr;
            try {
                nr = Integer.parseInt(item.substring(0, colon));
            } catch (NumberFormatException e) {
                continue;
            }
            String value = item.substring(colon + 1);
            if (!value.isEmpty())
                params.put(nr, value);
            String cur = params.get(nr);
            answer.append(first ? "" : ";").append(nr).append(':').append(cur != null ? cur : "");
            first = false;
        }
        sendFrame(answer.append(']').toString());
    }

    private void upload(String p) {
        List<String> f = fields(p);
        String id = objId(p);
        if (p.contains("[TYPE:")) {
            // start: header with block count and CRC, then one block per [OK]
            int n = Math.max(1, (confFile.length + UPLOAD_BLOCK_SIZE - 1) / UPLOAD_BLOCK_SIZE);
            uploadBlocks = new byte[n][];
            for (int i = 0; i < n; i++) {
                int from = i * UPLOAD_BLOCK_SIZE;
                int to = Math.min(confFile.length, from + UPLOAD_BLOCK_SIZE);
                uploadBlocks[i] = java.util.Arrays.copyOfRange(confFile, Math.min(from, to), to);
            }
            uploadNext = 1;
            sendFrame(String.format("UPLOAD[%s],[BLOCKNUM:0],[BLOCKS:%d],[TYPE:0],[CHECKSUM:%04X]",
                    id, n, crc16(confFile, 0, confFile.length)));
        } else if (f.size() > 1 && "OK".equals(f.get(1)) && uploadBlocks != null) {
            if (uploadNext <= uploadBlocks.length) {
                String b64 = Base64.getEncoder().encodeToString(uploadBlocks[uploadNext - 1]);
                sendFrame(String.format("UPLOAD[%s],[BLOCKNUM:%d],[%s]", id, uploadNext, b64));
                uploadNext++;
            } else {
                uploadBlocks = null;
            }
        }
    }

    private void download(String p) {
        String id = objId(p);
        List<String> f = fields(p);
        int blockNum = -1;
        for (String s : f)
            if (s.startsWith("BLOCKNUM:"))
                blockNum = Integer.parseInt(s.substring(9));
        if (blockNum == 0) {
            dlData = new ByteArrayOutputStream();
            for (String s : f) {
                if (s.startsWith("BLOCKS:"))
                    dlBlocks = Integer.parseInt(s.substring(7));
                else if (s.startsWith("TYPE:"))
                    dlType = Integer.parseInt(s.substring(5));
                else if (s.startsWith("CHECKSUM:"))
                    dlChecksum = Integer.parseInt(s.substring(9), 16);
            }
            sendFrame("DLDATA[" + id + "],[OK]");
            return;
        }
        if (dlData == null || blockNum < 1 || f.size() < 3) {
            sendFrame("DLDATA[" + id + "],[ERROR]");
            return;
        }
        try {
            dlData.write(Base64.getMimeDecoder().decode(f.get(2)));
        } catch (IllegalArgumentException | IOException e) {
            sendFrame("DLDATA[" + id + "],[ERROR]");
            return;
        }
        if (blockNum == dlBlocks) {
            byte[] data = dlData.toByteArray();
            dlData = null;
            if (crc16(data, 0, data.length) != dlChecksum) {
                sendFrame("DLDATA[" + id + "],[CHECKSUM]");
                return;
            }
            downloaded.put(dlType, data);
        }
        sendFrame("DLDATA[" + id + "],[OK]");
    }

    /** A reboot takes a downloaded configuration file into use. */
    private void reboot() {
        rebootCount++;
        asleep = false;
        byte[] conf = downloaded.get(0);
        if (conf != null)
            confFile = conf;
    }
}
