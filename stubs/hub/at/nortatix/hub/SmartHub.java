// Stand-in for the smart hub (SmartHubX / HubMSc taxi box) at the far end of the classic Bluetooth
// serial link of at.nortatix.bluetoothDevice.smartHubX. It speaks the hub's frame protocol over a pair
// of streams (in tests the two ends of a Bluetooth socket): STX, sequence byte, ASCII payload, CRC-16
// (poly 0x1021, start 0xFFFF) of sequence and payload as four upper-case hex digits, ETX; every frame
// is answered with ACK (0x06) or, on a bad CRC, NAK (0x15). It keeps the hub's parameters, clock,
// configuration file, downloaded files and server telegrams, and answers login, PARAM, DEVICEGET RTC,
// UPLOAD (sends its conf.ini in Base64 blocks), DLDATA (receives a file), REBOOT, DEVICE NVRAM /
// FACTORYRESET and SEND/RECEIVE from what it is sent. Its transparent COM port (InitTrans, WriteTrans,
// ReadTrans) carries the bytes to and from a serial device put on it; the printer on its taximeter
// answers PRTGET SPECIFICATIONS and takes TAXPRINT jobs (block ACK, CRC check, READY). The taximeter
// behind the hub (CAN bus) keeps its state, shift, trip, fare settings and counters: it answers TAXGET
// and TAXSET as TAXRESULT or TAXERROR, reports its own changes as TAXCMD[000] (STATE, DRIVEDATA,
// SHIFTDATA, CTRLCNT) and logs state changes while no app is logged in, replayed with LOGTIME after
// the app's RTC request; it holds no licence key, so a licence it is given (DEVICESET TAXLIC/TAXSIGN)
// is never accepted. The pin pad behind the hub (PINPAD:) keeps a journal: payment, reversal, receipt
// copy, end of day, card read, status and version are answered as PINPAD:02 / 07 / 03. Uses only the JDK.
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

    // serial device on the transparent COM port (InitTrans / WriteTrans, answers as ReadTrans)
    private OutputStream transPortDevice = null;
    private int transPort = 2;
    // printer on the taximeter (PRTGET, TAXPRINT): the job being received, the printed texts
    private ByteArrayOutputStream taxPrintData = null;
    private int taxPrintBlocks = 0;
    private int taxPrintCrc = 0;
    private String taxPrinterState = "OK";
    private final List<byte[]> taxPrinted = Collections.synchronizedList(new ArrayList<byte[]>());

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

    /** Puts a serial device on the transparent COM port: it gets the data of WriteTrans frames. */
    public synchronized void attachTransPort(OutputStream toDevice) {
        transPortDevice = toDevice;
    }

    /** Where the device on the transparent port writes: each write goes to the app as ReadTrans. */
    public OutputStream transPortInput() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                byte[] data = java.util.Arrays.copyOfRange(b, off, off + len);
                sendFrame("ReadTrans:" + transPort + ":" + Base64.getEncoder().encodeToString(data));
            }
        };
    }

    /** State of the taximeter printer: OK takes print jobs; BUSY, PAPEROUT, MISSING refuse them. */
    public synchronized void setTaxPrinterState(String state) {
        taxPrinterState = state;
    }

    /** Texts printed on the taximeter printer, in order. */
    public List<byte[]> taxPrinted() {
        synchronized (taxPrinted) {
            return new ArrayList<byte[]>(taxPrinted);
        }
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
            sendFrame("DEVICERESULT[" + objId(p) + "],[RTC:" + clock() + "]");
            // states the taximeter logged while no app was there, with the time they were taken
            for (String[] entry : taxStateLog)
                sendFrame("TAXCMD[000],[STATE],[" + entry[1] + "],[PAUSE_OFF],[LOGTIME:" + entry[0] + "]");
            taxStateLog.clear();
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
        } else if (p.startsWith("InitTrans:")) {
            sendFrame(transPortDevice != null ? "TDEVICE READY" : "TDEVICE_NOTREADY");
        } else if (p.startsWith("WriteTrans:")) {
            writeTrans(p);
        } else if (p.startsWith("PRTGET") && p.contains("[SPECIFICATIONS]")) {
            sendFrame("TAXRESULT[" + objId(p) + "],[PRINTER],[SPECIFICATIONS],[VENDOR:HALE],[TYPE:TP30],"
                    + "[FIRMWARE:4.0.4.210],[DATE:20230315],[SERIAL:30120077]");
        } else if (p.startsWith("TAXPRINT")) {
            taxPrint(p);
        } else if (p.startsWith("TAXGET") || p.startsWith("TAXSET")) {
            taximeter(p);
        } else if (p.startsWith("DEVICESET") && p.contains("[DEVICE:TAXAMETER]")) {
            // the taximeter prints through the hub's interface named in the frame
            List<String> f = fields(p);
            taxPrintoutMode = f.size() > 3 ? f.get(2) + " " + f.get(3) : "";
            sendFrame("DEVICERESULT[" + objId(p) + "],[TAXAMETER],[" + (f.size() > 3 ? "OK" : "ERROR") + "]");
        } else if ((p.startsWith("DEVICESET") || p.startsWith("DEVICEGET")) && p.contains("[TAX")) {
            taximeterDevice(p);
        } else if (p.startsWith("JSON[")) {
            taxJson.add(p);
            sendFrame("JSONRESULT[" + objId(p) + "],[SET],[OK]");
        } else if (p.startsWith("PINPAD:")) {
            pinPad(p.substring(7));
        } else if (p.startsWith("[ID:")) {
            loggedIn = true;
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

    /** "WriteTrans:port:<b64>": the data go to the device on the port, the hub confirms them. */
    private void writeTrans(String p) {
        String[] parts = p.split(":", 3);
        if (parts.length < 3 || transPortDevice == null) {
            sendFrame("TDEVICE_NOTREADY");
            return;
        }
        byte[] data;
        try {
            transPort = Integer.parseInt(parts[1]);
            data = Base64.getDecoder().decode(parts[2]);
            transPortDevice.write(data);
            transPortDevice.flush();
        } catch (IllegalArgumentException | IOException e) {
            sendFrame("TDEVICE_NOTREADY");
            return;
        }
        sendFrame("WriteTransReceived:" + data.length + ":" + transPort);
    }

    /**
     * "TAXPRINT[id],[0:blocks:crc],[<b64>]" starts a job, "TAXPRINT[id],[n],[<b64>]" goes on;
     * each block is acknowledged, the complete text is checked against the CRC and printed.
     */
    private void taxPrint(String p) {
        String id = objId(p);
        List<String> f = fields(p);
        if (!"OK".equals(taxPrinterState)) {
            sendFrame("TAXPRINT[" + id + "],[PRINTER],[" + taxPrinterState + "]");
            return;
        }
        try {
            String[] head = f.get(1).split(":");
            int block = Integer.parseInt(head[0]);
            if (block == 0) {
                taxPrintData = new ByteArrayOutputStream();
                taxPrintBlocks = Integer.parseInt(head[1]);
                taxPrintCrc = Integer.parseInt(head[2], 16);
            }
            if (taxPrintData == null)
                throw new IllegalArgumentException("no job");
            taxPrintData.write(Base64.getDecoder().decode(f.get(2)));
            sendFrame("TAXPRINT[" + id + "],[PRINTER],[ACK]");
            if (block == taxPrintBlocks - 1) {
                byte[] text = taxPrintData.toByteArray();
                taxPrintData = null;
                if (crc16(text, 0, text.length) != taxPrintCrc) {
                    sendFrame("TAXPRINT[" + id + "],[PRINTER],[WRONGPART]");
                } else {
                    taxPrinted.add(text);
                    sendFrame("TAXPRINT[" + id + "],[PRINTER],[READY]");
                }
            }
        } catch (RuntimeException | IOException e) {
            taxPrintData = null;
            sendFrame("TAXPRINT[" + id + "],[PRINTER],[WRONGPART]");
        }
    }

    // ------------------------------------------------------------------ taximeter behind the hub

    private static final String TAX_OK = "OK";
    // taximeter: model data from its specifications, state, shift and the settings of the trip
    private String taxType = "MCT07";
    private String taxSerial = "07123456";
    private String taxCountry = "AUT";
    private String taxState = "ZWS";
    private String taxBreak = "PAUSE_OFF";
    private int taxDriver = 0;
    private String taxDriverName = "";
    private boolean taxOrdered = false;
    private int taxEts = 0;
    private int taxAllInclusive = 0;
    private int taxRebate = 0;
    private int taxBonus = 0;
    private int taxTip = 0;
    private int taxCurrency = 0;
    private String taxDateTime = "";
    private String taxEntrance = "";
    private String taxExit = "";
    private int taxTripFare = 0;
    private String taxPrintoutMode = "";
    // counters: since power-on (control counter) and of the running shift
    private int taxTrips = 0;
    private int taxTotal = 0;
    private int taxMeters = 0;
    private int taxShiftTrips = 0;
    private int taxShiftTotal = 0;
    private final java.util.LinkedList<String> taxOutcomes = new java.util.LinkedList<String>();
    private final List<String[]> taxStateLog = new ArrayList<String[]>();
    private final List<String> taxJson = new ArrayList<String>();
    private volatile boolean loggedIn = false;
    private long clockOffset = 0;

    /** Model, serial number and country the taximeter gives in its specifications. */
    public synchronized void setTaximeter(String type, String serial, String country) {
        taxType = type;
        taxSerial = serial;
        taxCountry = country;
    }

    /** A shift already open on the taximeter when the app connects: the taximeter is FREE. */
    public synchronized void openShift(int driver, String name) {
        taxDriver = driver;
        taxDriverName = name;
        changeTaxState("FREE");
    }

    /** How the taximeter answers the next requests: BUSY, MISSING (no CAN link) or SILENT (no answer). */
    public synchronized void taxAnswerNext(String... outcomes) {
        taxOutcomes.addAll(java.util.Arrays.asList(outcomes));
    }

    /** Moves the hub's clock on (its RTC and the times of its log). */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    /** The driver starts a trip (FREE to OCCUPIED). */
    public synchronized void taxHire() {
        if ("FREE".equals(taxState)) {
            taxTripFare = 0;
            changeTaxState("OCCUPIED");
        }
    }

    /** The driver ends the trip (OCCUPIED to PAY): the fare is the all-inclusive price or the meter's. */
    public synchronized void taxPay(int meterFare, int meters) {
        if (!"OCCUPIED".equals(taxState))
            return;
        taxTripFare = (taxAllInclusive > 0 ? taxAllInclusive : meterFare) + taxBonus - taxRebate;
        taxMeters += meters;
        changeTaxState("PAY");
        if (loggedIn)
            sendFrame("TAXCMD[000],[DRIVEDATA],[STARTADR:" + b64(taxEntrance) + "],[ENDADR:" + b64(taxExit) + "],[FARE:"
                    + taxTripFare + "],[TIP:" + taxTip + "],[DISTANCE:" + meters + "],[DRIVERID:" + taxDriver + "]");
    }

    /** The trip is paid (PAY to FREE): the counters go up and the trip settings are cleared. */
    public synchronized void taxPaid() {
        if (!"PAY".equals(taxState))
            return;
        taxTrips++;
        taxShiftTrips++;
        taxTotal += taxTripFare + taxTip;
        taxShiftTotal += taxTripFare + taxTip;
        taxAllInclusive = taxBonus = taxRebate = taxTip = 0;
        taxOrdered = false;
        taxEntrance = taxExit = "";
        changeTaxState("FREE");
        if (loggedIn)
            sendFrame("TAXCMD[000]," + ctrlCnt());
    }

    public synchronized String taxState() {
        return taxState;
    }

    /** The taximeter's settings as name=value text, e.g. "TIP=200". */
    public synchronized Map<String, String> taxSettings() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("DRIVER", Integer.toString(taxDriver));
        m.put("NAME", taxDriverName);
        m.put("ORDER", taxOrdered ? "1" : "0");
        m.put("ETS", Integer.toString(taxEts));
        m.put("ALLINCLUSIVE", Integer.toString(taxAllInclusive));
        m.put("REBATE", Integer.toString(taxRebate));
        m.put("BONUS", Integer.toString(taxBonus));
        m.put("TIP", Integer.toString(taxTip));
        m.put("CURRENCY", Integer.toString(taxCurrency));
        m.put("DATETIME", taxDateTime);
        m.put("ENTRANCE", taxEntrance);
        m.put("EXIT", taxExit);
        m.put("BREAK", taxBreak);
        m.put("PRINTOUT", taxPrintoutMode);
        m.put("JSON", taxJson.isEmpty() ? "" : taxJson.get(taxJson.size() - 1));
        return m;
    }

    private long clock() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String unB64(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.ISO_8859_1);
    }

    private String stateFields() {
        return "[STATE],[" + taxState + "],[" + taxBreak + "],[DRIVERID:" + taxDriver + "]";
    }

    private String ctrlCnt() {
        return "[CTRLCNT],[TRIPS:" + taxTrips + "],[TOTAL:" + taxTotal + "],[DISTANCE:" + taxMeters + "]";
    }

    /** A state change is reported to a logged-in app, else logged with the hub's time. */
    private void changeTaxState(String state) {
        taxState = state;
        if (loggedIn)
            sendFrame("TAXCMD[000]," + stateFields());
        else
            taxStateLog.add(new String[]{Long.toString(clock()), state});
    }

    /** TAXGET[id],[WHAT] and TAXSET[id],[KIND],[values...]. */
    private void taximeter(String p) {
        String id = objId(p);
        List<String> f = fields(p);
        if (f.size() < 2)
            return;
        String kind = f.get(1);
        String outcome = taxOutcomes.poll();
        if ("SILENT".equals(outcome))
            return;
        if (outcome != null) {
            sendFrame("TAXERROR[" + id + "],[" + kind + "],[" + outcome + "]");
            return;
        }
        if (p.startsWith("TAXGET")) {
            if (kind.equals("STATE"))
                sendFrame("TAXRESULT[" + id + "]," + stateFields());
            else if (kind.equals("SPECIFICATIONS"))
                sendFrame("TAXRESULT[" + id + "],[SPECIFICATIONS],[VENDOR:HALE],[TYPE:" + taxType + "],[SERIAL:" + taxSerial
                        + "],[COUNTRY:" + taxCountry + "],[FIRMWARE:2.10.4]");
            else if (kind.equals("CTRLCNT"))
                sendFrame("TAXRESULT[" + id + "]," + ctrlCnt());
            else if (kind.equals("SHIFTSTATUS"))
                sendFrame("TAXRESULT[" + id + "],[SHIFTSTATUS],[SHIFT:" + (taxDriver > 0 ? "LOGIN" : "LOGOUT")
                        + "],[DRIVER:" + taxDriver + "]");
            else
                sendFrame("TAXERROR[" + id + "],[" + kind + "],[UNKNOWNERROR]");
            return;
        }
        String error = taxSet(kind, f);
        if (error != null) {
            sendFrame("TAXERROR[" + id + "],[" + kind + "],[" + error + "]");
            return;
        }
        sendFrame("TAXRESULT[" + id + "],[" + kind + "],[" + TAX_OK + "]");
        if (kind.equals("SHIFTSTART"))
            changeTaxState("FREE");
        else if (kind.equals("SHIFTEND")) {
            sendFrame("TAXCMD[000],[SHIFTDATA],[DRIVERID:" + taxDriver + "],[TRIPS:" + taxShiftTrips + "],[TOTAL:"
                    + taxShiftTotal + "]");
            taxDriver = 0;
            taxDriverName = "";
            taxShiftTrips = taxShiftTotal = 0;
            changeTaxState("ZWS");
        }
    }

    /** Carries out a TAXSET; returns the taximeter's error, or null when it is taken. */
    private String taxSet(String kind, List<String> f) {
        String v = f.size() > 2 ? f.get(2) : "";
        boolean inShift = !"ZWS".equals(taxState);
        try {
            switch (kind) {
                case "SHIFTSTART":
                    if (inShift)
                        return "FUNCTIONNOTALLOWED";
                    taxDriver = Integer.parseInt(v.substring(v.indexOf(':') + 1));
                    taxDriverName = new String(Base64.getDecoder().decode(f.get(3).substring(5)), "CP850");
                    return null;
                case "SHIFTEND":
                    return ("OCCUPIED".equals(taxState) || "PAY".equals(taxState)) ? "FUNCTIONNOTALLOWED" : null;
                case "ORDER":
                    taxOrdered = Integer.parseInt(v) != 0;
                    return null;
                case "ETS":
                    taxEts = Integer.parseInt(v);
                    return null;
                case "ALLINCLUSIVE":
                    taxAllInclusive = v.equals("STORNO") ? 0 : Integer.parseInt(v);
                    return null;
                case "REBATE":
                    taxRebate = Integer.parseInt(v);
                    return null;
                case "BONUS":
                    taxBonus = Integer.parseInt(v);
                    return null;
                case "TIP":
                    taxTip = Integer.parseInt(v);
                    return null;
                case "CURRENCY":
                    taxCurrency = Integer.parseInt(v);
                    return null;
                case "DATETIME":
                    taxDateTime = v + " " + f.get(3);
                    return null;
                case "PAUSESTART":
                    if (!"FREE".equals(taxState))
                        return "FUNCTIONNOTALLOWED";
                    taxBreak = "PAUSE_ON";
                    return null;
                case "PAUSEEND":
                    taxBreak = "PAUSE_OFF";
                    return null;
                case "ADDRESS":
                    String address = unB64(f.get(4).substring(7)) + " " + unB64(f.get(3).substring(5));
                    if (v.equals("ENTRANCE"))
                        taxEntrance = address;
                    else
                        taxExit = address;
                    return null;
                default:
                    return "UNKNOWNEXCEPTION";
            }
        } catch (RuntimeException | java.io.UnsupportedEncodingException e) {
            return "WRONGREFERENCEDATA";
        }
    }

    /**
     * DEVICESET[id],[TAXLIC],[summary] / [TAXSIGN],[signature] / [TAXJSON],...; DEVICEGET[id],[TAXLICGET].
     * The taximeter takes a licence only with a signature it can check; this one holds no key.
     */
    private void taximeterDevice(String p) {
        String id = objId(p);
        List<String> f = fields(p);
        String kind = f.size() > 1 ? f.get(1) : "";
        if (kind.equals("TAXLICGET"))
            sendFrame("DEVICERESULT[" + id + "],[TAXLICGET],[]");
        else if (kind.equals("TAXLIC"))
            sendFrame("DEVICERESULT[" + id + "],[TAXLIC],[OK]");
        else if (kind.equals("TAXSIGN"))
            sendFrame("DEVICERESULT[" + id + "],[TAXSIGN],[WRONGREFERENCEDATA]");
        else if (kind.equals("TAXJSON")) {
            taxJson.add(p);
            sendFrame("DEVICERESULT[" + id + "],[TAXJSON],[OK]");
        }
    }

    // ------------------------------------------------------------------ pin pad behind the hub

    private static final int PP_APPROVED = 0x00;
    private static final int PP_REFUSED = 0x05;
    private static final int PP_NO_CARD = 0x64;
    private final int ppTerminalId = 29004711;
    private final String ppVersion = "IPP350-3.14";
    private String[] ppCard = null;             // number, expiry, track 1, track 2
    private int ppNextRef = 1;
    private int ppNextReceipt = 1;
    // receipts of the open batch: receipt number -> {ref, amount, currency, reversed, text lines}
    private final Map<Integer, Object[]> ppJournal = new LinkedHashMap<Integer, Object[]>();

    /** A card is held at the pin pad: number, expiry (YYMM), track 1, track 2. */
    public synchronized void pinPadCard(String number, String expiry, String track1, String track2) {
        ppCard = new String[]{number, expiry, track1, track2};
    }

    public synchronized void pinPadCardRemoved() {
        ppCard = null;
    }

    private void ppResult(int request, int code, String tags) {
        sendFrame(String.format("PINPAD:0301%02X;27%02X;%s", request, code, tags));
    }

    private void ppPrint(List<String> lines) {
        StringBuilder sb = new StringBuilder("PINPAD:070301;");
        for (String line : lines)
            sb.append(line.startsWith("*") ? "0240;01" + line.substring(1) + ";0200;" : "01" + line + ";");
        sendFrame(sb.toString());
    }

    private static String now(String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.ROOT).format(new java.util.Date());
    }

    /** "TT" request type, then "tag value;" fields with two-hex-digit tags. */
    private void pinPad(String body) {
        int type;
        Map<Integer, String> tags = new HashMap<Integer, String>();
        try {
            type = Integer.parseInt(body.substring(0, 2), 16);
            for (String field : body.substring(2).split(";"))
                if (field.length() >= 2)
                    tags.put(Integer.parseInt(field.substring(0, 2), 16), field.substring(2));
        } catch (RuntimeException e) {
            return;
        }
        switch (type) {
            case 0x10:
                ppResult(type, PP_APPROVED, "F2" + ppTerminalId + ";F3" + ppVersion + ";");
                break;
            case 0x0F:
                ppResult(type, PP_APPROVED, "29" + ppTerminalId + ";");
                break;
            case 0x01:
                ppPayment(type, tags);
                break;
            case 0x0B:
                ppReversal(type, tags);
                break;
            case 0x0D: {
                Object[] t = ppJournal.get(parseInt(tags.get(0x01)));
                if (t == null) {
                    ppResult(type, PP_REFUSED, "");
                    break;
                }
                @SuppressWarnings("unchecked")
                List<String> copy = new ArrayList<String>((List<String>) t[4]);
                copy.add(0, "*KOPIE");
                ppPrint(copy);
                ppResult(type, PP_APPROVED, "87" + tags.get(0x01) + ";");
                break;
            }
            case 0x06: {
                int count = 0;
                int total = 0;
                for (Object[] t : ppJournal.values()) {
                    if (!(Boolean) t[3] && (Integer) t[1] > 0) {
                        count++;
                        total += (Integer) t[1];
                    }
                }
                List<String> report = new ArrayList<String>();
                report.add("*KASSENSCHNITT");
                report.add("TID " + ppTerminalId);
                report.add("ANZAHL " + count);
                report.add(String.format("SUMME %d.%02d", total / 100, total % 100));
                ppPrint(report);
                ppJournal.clear();
                ppResult(type, PP_APPROVED, "04" + total + ";29" + ppTerminalId + ";");
                break;
            }
            case 0x0E:
                if (ppCard == null)
                    ppResult(type, PP_NO_CARD, "");
                else
                    ppResult(type, PP_APPROVED, "2D" + ppCard[2] + ";23" + ppCard[3] + ";");
                break;
            default:
                ppResult(type, PP_REFUSED, "");
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private void ppPayment(int type, Map<Integer, String> tags) {
        int amount = parseInt(tags.get(0x04));
        int currency = parseInt(tags.get(0x49));
        sendFrame("PINPAD:02" + "01BETRAG " + amount + ";0201;");
        if (ppCard == null) {
            ppResult(type, PP_NO_CARD, "");
            return;
        }
        if (amount <= 0) {
            ppResult(type, PP_REFUSED, "");
            return;
        }
        sendFrame("PINPAD:02" + "01BITTE PIN EINGEBEN;0203;");
        int ref = ppNextRef++;
        int receipt = ppNextReceipt++;
        String auth = String.format("%06d", (ref * 7919 + amount) % 1000000);
        List<String> lines = new ArrayList<String>();
        lines.add("*ZAHLUNG");
        lines.add("TID " + ppTerminalId + " BELEG " + receipt);
        lines.add("KARTE " + mask(ppCard[0]));
        lines.add(String.format("BETRAG %d.%02d", amount / 100, amount % 100));
        lines.add("GENEHMIGUNG " + auth);
        ppJournal.put(receipt, new Object[]{ref, amount, currency, false, lines});
        ppPrint(lines);
        ppResult(type, PP_APPROVED, "04" + amount + ";49" + currency + ";0B" + ref + ";0C" + now("HHmmss") + ";0D"
                + now("MMdd") + ";22" + ppCard[0] + ";0E" + ppCard[1] + ";87" + receipt + ";29" + ppTerminalId + ";3B"
                + auth + ";");
    }

    /** Reverses the payment with this reference (tag 87) and amount, once. */
    private void ppReversal(int type, Map<Integer, String> tags) {
        int ref = parseInt(tags.get(0x87));
        int amount = parseInt(tags.get(0x04));
        for (Object[] t : ppJournal.values()) {
            if ((Integer) t[0] == ref && (Integer) t[1] == amount && !(Boolean) t[3]) {
                t[3] = true;
                int newRef = ppNextRef++;
                int receipt = ppNextReceipt++;
                List<String> lines = new ArrayList<String>();
                lines.add("*STORNO");
                lines.add("TID " + ppTerminalId + " BELEG " + receipt);
                lines.add(String.format("BETRAG -%d.%02d", amount / 100, amount % 100));
                ppJournal.put(receipt, new Object[]{newRef, -amount, t[2], true, lines});
                ppPrint(lines);
                ppResult(type, PP_APPROVED, "37" + ref + ";0B" + newRef + ";04" + amount + ";87" + receipt + ";");
                return;
            }
        }
        ppResult(type, PP_REFUSED, "");
    }

    private static String mask(String number) {
        StringBuilder sb = new StringBuilder(number);
        for (int i = 4; i < sb.length() - 4; i++)
            sb.setCharAt(i, '#');
        return sb.toString();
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
