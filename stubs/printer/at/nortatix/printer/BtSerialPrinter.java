// Stand-in for a Bluetooth serial receipt printer with magnetic card reader (DPT200 family, Bixolon
// SRP350, MobilePro, PortiPC40) at the far end of the classic Bluetooth serial link of
// at.nortatix.bluetoothDevice.SppPrtInterface, or on the hub's transparent COM port. It keeps every
// byte it is sent (print data, logo uploads, commands) and has a printer state: status bits (0x04
// cover open, 0x20 paper empty, 0x40 head too hot, 0x01 busy), firmware, accu level and the card
// pulled through its reader. It answers the requests it recognises in what it is sent: ESC 'M' 'B'
// (valid status check, answered with the status byte and a 0 terminator) and ESC 'S' (status:
// STX status ETX). The DPT200 requests for status, firmware, accu and card data are blanked in the
// app's code (empty byte arrays), so nothing of them reaches the device; their answers are sent
// with the answer* methods, in the printer's formats: status "STX '2' '0' status '0' CR LF" (ABT:
// the status byte alone), firmware as 0-terminated text, accu "'7' 'E' level 0", a card as
// "STX 'F' FS '0' FS track1 FS track2 FS track3 ETX CR LF". Uses only the JDK.
package at.nortatix.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class BtSerialPrinter {

    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte ESC = 0x1B;
    public static final byte FS = 0x1C;

    public static final int STAT_BUSY = 0x01;
    public static final int STAT_COVER_OPEN = 0x04;
    public static final int STAT_PAPER_EMPTY = 0x20;
    public static final int STAT_HEAD_HOT = 0x40;

    private static final Charset CHARSET = Charset.forName("windows-1252");

    private final InputStream fromApp;
    private final OutputStream toApp;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile int status = 0;
    private final String firmware = "DPT200_2.11";
    private char accuLevel = '1';
    private int validStatusChecks = 0;
    private int escState = 0;
    private boolean answering = true;

    private volatile boolean running = false;
    private Thread reader;

    /** fromApp: what the app sends (may be null when the bytes are handed in with take()). */
    public BtSerialPrinter(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    // ------------------------------------------------------------------ control

    public void start() {
        if (fromApp == null)
            return;
        running = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (running) {
                    int len;
                    try {
                        len = fromApp.read(buf);
                    } catch (IOException e) {
                        break;
                    }
                    if (len < 0)
                        break;
                    byte[] data = new byte[len];
                    System.arraycopy(buf, 0, data, 0, len);
                    take(data);
                }
            }
        }, "BtSerialPrinter-Reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() {
        running = false;
        if (reader != null) {
            reader.interrupt();
            try {
                reader.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** false: the printer takes everything but answers nothing (switched on, not yet ready). */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public void setStatus(int bits) {
        status = bits;
    }

    /** '0' or '1' full, '2' half, anything else low. */
    public synchronized void setAccuLevel(char level) {
        accuLevel = level;
    }

    /** All bytes the printer was sent, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** All bytes the printer was sent, as text in the printer's code page. */
    public String receivedText() {
        return new String(received(), CHARSET);
    }

    public synchronized int validStatusChecks() {
        return validStatusChecks;
    }

    // ------------------------------------------------------------------ input

    /** Takes bytes sent by the app: keeps them and answers the requests in them. */
    public synchronized void take(byte[] data) {
        for (byte b : data) {
            received.write(b);
            if (escState == 1 && b == 'S') {
                if (answering)
                    send(new byte[]{STX, (byte) status, ETX});
                escState = 0;
            } else if (escState == 1 && b == 'M') {
                escState = 2;
            } else if (escState == 2 && b == 'B') {
                validStatusChecks++;
                if (answering)
                    send(new byte[]{(byte) status, 0});
                escState = 0;
            } else {
                escState = (b == ESC) ? 1 : 0;
            }
        }
    }

    // ------------------------------------------------------------------ answers

    /** Status answer of the DPT200: 7 bytes with the status bits in byte 3. */
    public void answerStatus() {
        send(new byte[]{STX, '2', '0', (byte) status, '0', 0x0D, 0x0A});
    }

    /** Status answer of the DPT200 ABT and the SRP350: the status byte alone. */
    public void answerStatusByte() {
        send(new byte[]{(byte) status});
    }

    public void answerFirmware() {
        send(zeroTerminated("V" + firmware));
    }

    public void answerAccu() {
        char level;
        synchronized (this) {
            level = accuLevel;
        }
        send(new byte[]{'7', 'E', (byte) level, 0});
    }

    /** A card pulled through the reader: its three tracks. */
    public void swipeCard(String track1, String track2, String track3) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(STX);
        m.write('F');
        m.write(FS);
        m.write('0');
        for (String t : new String[]{track1, track2, track3}) {
            m.write(FS);
            byte[] b = t.getBytes(CHARSET);
            m.write(b, 0, b.length);
        }
        m.write(ETX);
        m.write(0x0D);
        m.write(0x0A);
        send(m.toByteArray());
    }

    private void send(byte[] data) {
        try {
            synchronized (toApp) {
                toApp.write(data);
                toApp.flush();
            }
        } catch (IOException e) {
            // link gone: the answer is lost like on the real device
        }
    }

    private static byte[] zeroTerminated(String s) {
        byte[] b = s.getBytes(CHARSET);
        byte[] res = new byte[b.length + 1];
        System.arraycopy(b, 0, res, 0, b.length);
        return res;
    }
}
