// Stand-in for the MPT5 taximeter with its FP5 printer at the far end of the classic Bluetooth serial
// link (a bonded device whose name starts with "BT-MPT5") of com.pritavel.mpt5lib (BTThread,
// MyBluetoothSocket). It speaks the library's packets over a pair of streams (in tests the two ends of
// a Bluetooth socket): start byte 0xA6, total length, address, type, telegram id or extension, data,
// CRC-16 (poly 0x1021, start 0xFFFF, big-endian) over all bytes before it. It answers each ping
// (address 6, type 0) with its state packet (type 8, extension 1, 133-byte state block: date and time,
// serial number, state FREE / HIRED / CASH / OFF, trip begin and end, distance, fares, tariff, speed),
// keeps the logged-in driver (login 48 -> 49, logout 50 -> 51, driver query as parameter 21 -> 2;
// with nobody logged in it reports its "driver not logged in" name), answers the licence-plate
// parameter 0x07E1 (taximeter request 7 -> 8), takes user-task memory writes (13 -> 14) and prints
// the text rows of the external print memory on request (56 -> 57, then "print task finished" or a
// printer error event "end of paper"). Silent, it answers nothing. Packets go out paced like a serial
// line. Uses only the JDK.
package at.nortatix.mpt5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Mpt5Taximeter {

    public static final int START = 0xA6;
    public static final String NOT_LOGGED_IN = "Nep\u0159ihl\u00e1\u0161en \u0159idi\u010d";

    static final int ADDR_PING = 6;
    static final int ADDR_ENVELOPE = 2;

    static final int STATE_FREE = 0x02;
    static final int STATE_OFF = 0x03;
    static final int STATE_HIRED = 0x0A;
    static final int STATE_HIRED_FIXED = 0x14;
    static final int STATE_CASH = 0x0B;

    private static final Charset CP1250 = Charset.forName("windows-1250");
    private static final int PRINT_MEMORY = 3;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final int serialNumber;
    private final String plate;

    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    private final byte[][] memories = new byte[5][16 * 1024];

    private int state = STATE_FREE;
    private LocalDateTime begin = null;
    private LocalDateTime end = null;
    private int distance_m = 0;
    private int initialCharge = 0;
    private int fare = 0;
    private int supplement = 0;
    private int discount = 0;
    private int tariff = 1;
    private int maxSpeed = 0;
    private String driverName = null;
    private int driverBirthYear = 0;
    private final byte[] driverId = new byte[8];
    private boolean paperOut = false;
    private volatile boolean silent = false;

    private Thread reader;
    private volatile boolean running = false;

    public Mpt5Taximeter(InputStream fromApp, OutputStream toApp, int serialNumber, String plate) {
        this.toApp = toApp;
        this.fromApp = fromApp;
        this.serialNumber = serialNumber;
        this.plate = plate;
    }

    public void start() {
        running = true;
        reader = new Thread(this::readLoop, "mpt5-taximeter");
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() {
        running = false;
        if (reader != null) {
            reader.interrupt();
            try {
                reader.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- what the driver does on the taximeter ----

    /** Starts a trip in the given tariff. */
    public synchronized void hire(int tariff, boolean fixedPrice) {
        this.tariff = tariff;
        state = fixedPrice ? STATE_HIRED_FIXED : STATE_HIRED;
        begin = LocalDateTime.now().withNano(0);
        end = null;
        distance_m = 0;
        initialCharge = 0;
        fare = 0;
        supplement = 0;
        discount = 0;
        maxSpeed = 0;
    }

    /** The car drives: distance and the fare (in hundredths) grow. */
    public synchronized void drive(int meters, int speedKmh, int fareHundredths) {
        distance_m += meters;
        maxSpeed = Math.max(maxSpeed, speedKmh);
        fare = fareHundredths;
    }

    public synchronized void addSupplement(int hundredths) {
        supplement += hundredths;
    }

    public synchronized void addDiscount(int hundredths) {
        discount += hundredths;
    }

    /** Ends the trip: the taximeter shows the amount to pay. */
    public synchronized void pay() {
        state = STATE_CASH;
        end = LocalDateTime.now().withNano(0);
    }

    /** Back to free after the payment. */
    public synchronized void free() {
        state = STATE_FREE;
    }

    /** Switched off: answers pings with the OFF state. */
    public synchronized void off() {
        state = STATE_OFF;
    }

    /** Sends nothing more (battery out, out of range). */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }

    public synchronized String driver() {
        return driverName;
    }

    public synchronized int driverBirthYear() {
        return driverBirthYear;
    }

    /** Text rows printed so far. */
    public List<String> printed() {
        synchronized (printed) {
            return new ArrayList<String>(printed);
        }
    }

    /** Packets taken from the app, in order. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /** Number of packets of this type (byte 3) taken from the app. */
    public int countReceived(int type) {
        int n = 0;
        for (byte[] p : received())
            if ((p[3] & 0xFF) == type && (p[2] & 0xFF) != ADDR_PING)
                n++;
        return n;
    }

    // ---- packets ----

    public static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    /** A whole packet: start byte, length, address, type, the body, CRC. */
    public static byte[] packet(int address, int type, byte[] body) {
        byte[] p = new byte[body.length + 6];
        p[0] = (byte) START;
        p[1] = (byte) p.length;
        p[2] = (byte) address;
        p[3] = (byte) type;
        System.arraycopy(body, 0, p, 4, body.length);
        int crc = crc16(p, p.length - 2);
        p[p.length - 2] = (byte) (crc >> 8);
        p[p.length - 1] = (byte) crc;
        return p;
    }

    private void readLoop() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        try {
            while (running) {
                int n = fromApp.read(chunk);
                if (n < 0)
                    return;
                buf.write(chunk, 0, n);
                byte[] data = buf.toByteArray();
                int pos = 0;
                while (pos < data.length) {
                    if ((data[pos] & 0xFF) != START) {
                        pos++;
                        continue;
                    }
                    if (data.length - pos < 2)
                        break;
                    int len = data[pos + 1] & 0xFF;
                    if (len < 6) {
                        pos++;
                        continue;
                    }
                    if (data.length - pos < len)
                        break;
                    byte[] p = new byte[len];
                    System.arraycopy(data, pos, p, 0, len);
                    int crc = ((p[len - 2] & 0xFF) << 8) | (p[len - 1] & 0xFF);
                    if (crc != crc16(p, len - 2)) {
                        pos++;
                        continue;
                    }
                    pos += len;
                    received.add(p);
                    if (!silent)
                        handle(p);
                }
                buf.reset();
                buf.write(data, pos, data.length - pos);
            }
        } catch (IOException e) {
            // the link is closed
        }
    }

    private void handle(byte[] p) throws IOException {
        int address = p[2] & 0xFF;
        int type = p[3] & 0xFF;
        if (address == ADDR_PING && type == 0) {
            send(packet(ADDR_ENVELOPE, 8, stateBody()));
            return;
        }
        if (address != ADDR_ENVELOPE)
            return;
        byte id = p[4];
        switch (type) {
            case 1: // parameter value request: [5..6] parameter
                if (p.length >= 9 && (((p[5] & 0xFF) << 8) | (p[6] & 0xFF)) == 21)
                    send(packet(ADDR_ENVELOPE, 2, driverBody(id)));
                break;
            case 48: // driver login: name [5..34], birth year [36..37]
                send(packet(ADDR_ENVELOPE, 49, new byte[]{id, login(p)}));
                break;
            case 50: // driver logout
                send(packet(ADDR_ENVELOPE, 51, new byte[]{id, logout()}));
                break;
            case 7: // taximeter request: [4] request, [5] request 2, [6..] data
                if ((p[4] & 0xFF) == 4 && p.length >= 10 && (p[6] & 0xFF) == 0x07 && (p[7] & 0xFF) == 0xE1)
                    send(packet(ADDR_ENVELOPE, 8, plateBody(p[5])));
                break;
            case 13: // write user task / bitmap memory: [5] memory, [12..13] offset, [14..] data
                send(packet(ADDR_ENVELOPE, 14, new byte[]{id, writeMemory(p)}));
                break;
            case 56: // print the external print memory
                printExternal(id);
                break;
            default:
                break;
        }
    }

    /** Extension 1 (full state), a zero byte, then the 133-byte state block. */
    private synchronized byte[] stateBody() {
        byte[] b = new byte[2 + 133];
        b[0] = 1;
        int s = 2;
        LocalDateTime now = LocalDateTime.now();
        putTime(b, s, now);
        putInt(b, s + 6, serialNumber, 4);
        b[s + 10] = (byte) state;
        if (begin != null)
            putTime(b, s + 13, begin);
        if (end != null)
            putTime(b, s + 19, end);
        putInt(b, s + 42, distance_m, 4);
        putInt(b, s + 54, tariff, 1);
        putText(b, s + 55, "TARIF " + tariff);
        putInt(b, s + 66, initialCharge, 4);
        putInt(b, s + 70, fare, 4);
        putText(b, s + 74, "JIZDNE");
        putInt(b, s + 85, supplement, 4);
        putText(b, s + 89, "PRIPLATEK");
        putInt(b, s + 100, discount, 4);
        putText(b, s + 104, "SLEVA");
        putText(b, s + 120, "SLEVA %");
        b[s + 131] = (byte) maxSpeed;
        b[s + 132] = 0x20; // calculation based on distance
        return b;
    }

    private synchronized byte[] driverBody(byte id) {
        byte[] b = new byte[45];
        b[0] = id;
        b[1] = 0; // result
        b[2] = 0;
        b[3] = 21;
        byte[] name = (driverName != null ? driverName : NOT_LOGGED_IN).getBytes(CP1250);
        System.arraycopy(name, 0, b, 4, Math.min(30, name.length));
        putInt(b, 35, driverName != null ? driverBirthYear : 0, 2);
        if (driverName != null)
            System.arraycopy(driverId, 0, b, 37, 8);
        return b;
    }

    private synchronized byte login(byte[] p) {
        if (p.length < 48)
            return 1;
        int n = 0;
        while (n < 30 && p[5 + n] != 0)
            n++;
        if (n == 0)
            return 1;
        driverName = new String(p, 5, n, CP1250);
        driverBirthYear = ((p[36] & 0xFF) << 8) | (p[37] & 0xFF);
        System.arraycopy(p, 38, driverId, 0, 8);
        return 0;
    }

    private synchronized byte logout() {
        if (driverName == null)
            return 1;
        driverName = null;
        driverBirthYear = 0;
        return 0;
    }

    private byte[] plateBody(byte request2) {
        byte[] text = plate.getBytes(CP1250);
        byte[] b = new byte[5 + text.length + 1];
        b[0] = 5; // answer to request 4
        b[1] = 0; // result
        b[2] = request2;
        b[3] = 0x07;
        b[4] = (byte) 0xE1;
        System.arraycopy(text, 0, b, 5, text.length);
        return b;
    }

    private synchronized byte writeMemory(byte[] p) {
        int memory = p[5] & 0xFF;
        if (memory >= memories.length || p.length < 16)
            return 1;
        int offset = ((p[12] & 0xFF) << 8) | (p[13] & 0xFF);
        int count = p.length - 2 - 14;
        if (offset + count > memories[memory].length)
            return 1;
        System.arraycopy(p, 14, memories[memory], offset, count);
        return 0;
    }

    /** Reads the elements [A5][len][id][data][xor] of the print memory and prints the text rows. */
    private void printExternal(byte id) throws IOException {
        boolean noPaper;
        List<String> rows = new ArrayList<String>();
        synchronized (this) {
            noPaper = paperOut;
            byte[] m = memories[PRINT_MEMORY];
            int pos = 0;
            while (pos + 4 <= m.length && (m[pos] & 0xFF) == 0xA5) {
                int len = m[pos + 1] & 0xFF;
                int elementId = m[pos + 2];
                if (len < 4 || pos + len > m.length)
                    break;
                if (elementId == 2) // command: end of the print set
                    break;
                if (elementId == 0 && len > 10) { // text row: 6 bytes of format, text, 0
                    int start = pos + 3 + 6;
                    int n = 0;
                    while (start + n < pos + len - 1 && m[start + n] != 0)
                        n++;
                    rows.add(new String(m, start, n, CP1250));
                }
                pos += len;
            }
        }
        send(packet(ADDR_ENVELOPE, 57, new byte[]{id, 0}));
        if (noPaper) {
            // system error event: print module (10), error "end of paper" (6)
            send(packet(ADDR_ENVELOPE, 82, new byte[]{0, 0, 10, 6}));
        } else {
            printed.addAll(rows);
            // other event: print task finished
            send(packet(ADDR_ENVELOPE, 85, new byte[]{0, 1}));
        }
    }

    private void send(byte[] p) throws IOException {
        synchronized (toApp) {
            toApp.write(p);
            toApp.flush();
        }
        // a serial line needs about this long for a packet; the app takes one packet per read
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void putTime(byte[] b, int at, LocalDateTime t) {
        b[at] = (byte) t.getDayOfMonth();
        b[at + 1] = (byte) t.getMonthValue();
        b[at + 2] = (byte) (t.getYear() % 100);
        b[at + 3] = (byte) t.getHour();
        b[at + 4] = (byte) t.getMinute();
        b[at + 5] = (byte) t.getSecond();
    }

    private static void putInt(byte[] b, int at, int value, int length) {
        for (int i = 0; i < length; i++)
            b[at + i] = (byte) (value >> ((length - 1 - i) * 8));
    }

    private static void putText(byte[] b, int at, String text) {
        byte[] t = text.getBytes(CP1250);
        System.arraycopy(t, 0, b, at, Math.min(10, t.length));
    }
}
