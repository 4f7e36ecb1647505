/*
 * Stand-in for the taxi dispatch server that the driver app's MessageLayer plugin (MessageLayerHandler)
 * talks to over UDP. The real server cannot be had; this one speaks the message layer protocol as the
 * app writes and reads it, on 127.0.0.1 only:
 *   27-byte big-endian header: version(4) | session(4) | station(4) | seq(4) | lastRecvSeq(4) |
 *   ack(1) | noData(1) | len(4) | transmitCount(1), then len bytes of UTF-8 body.
 * A ping (seq 0, no ack) is answered with an acknowledgement for seq 0. A message from the app is
 * acknowledged with its seq and kept once per seq (resends are acknowledged again, not kept twice).
 * deliver() sends a message of the server to the app (the address it last heard from) and resends it
 * until the app acknowledges it. setSilent(true) makes the server unreachable for the app: it still
 * records what arrives but answers nothing; loseAcks(n) drops the app's next n acknowledgements as if
 * lost on the way.
 */
package at.norvatix.dispatchserver;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DispatchServer implements Closeable {

    public static final int HEADER_LENGTH = 27;

    /** One datagram as the app sent it. */
    public static class Packet {
        public final int version;
        public final int session;
        public final int station;
        public final int seq;
        public final int lastRecvSeq;
        public final boolean ack;
        public final boolean noData;
        public final int transmitCount;
        public final String body;

        Packet(byte[] data, int length) {
            ByteBuffer b = ByteBuffer.wrap(data, 0, length);
            version = b.getInt();
            session = b.getInt();
            station = b.getInt();
            seq = b.getInt();
            lastRecvSeq = b.getInt();
            ack = b.get() == 1;
            noData = b.get() == 1;
            int len = b.getInt();
            transmitCount = b.get() & 0xFF;
            body = new String(data, HEADER_LENGTH, Math.min(len, length - HEADER_LENGTH), StandardCharsets.UTF_8);
        }

        public boolean isPing() {
            return seq == 0 && !ack;
        }
    }

    private final DatagramSocket socket;
    private final Thread reader;
    private final Timer resendTimer = new Timer("DispatchServer-resend", true);
    private final List<Packet> packets = new ArrayList<>();
    private final List<String> inbox = new ArrayList<>();
    private final Set<Long> keptSeqs = new HashSet<>();
    private final Set<Integer> unacknowledged = new HashSet<>();
    private volatile boolean silent;
    private int acksToLose;
    private int nextSeq = 1;
    private SocketAddress app;

    public DispatchServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        reader = new Thread(this::readLoop, "DispatchServer-" + socket.getLocalPort());
        reader.setDaemon(true);
        reader.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized void loseAcks(int count) {
        acksToLose = count;
    }

    /** Every datagram received, in order. */
    public synchronized List<Packet> packets() {
        return new ArrayList<>(packets);
    }

    /** Bodies of the app's messages, each seq of a session once. */
    public synchronized List<String> inbox() {
        return new ArrayList<>(inbox);
    }

    /** Waits until at least count datagrams matching the kind have come (ping, msg or ack). */
    public List<Packet> await(String kind, int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        List<Packet> found;
        do {
            found = new ArrayList<>();
            for (Packet p : packets()) {
                if (kind.equals(p.isPing() ? "ping" : p.ack ? "ack" : "msg")) {
                    found.add(p);
                }
            }
            if (found.size() >= count) {
                break;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return found;
    }

    /**
     * Sends a message of the server to the app and resends it every resendMillis, at most tries
     * times, until the app acknowledges it. Returns its seq.
     */
    public int deliver(String body, final long resendMillis, final int tries) {
        final int seq;
        synchronized (this) {
            if (app == null) {
                throw new IllegalStateException("the app has not been heard from yet");
            }
            seq = nextSeq++;
            unacknowledged.add(seq);
        }
        final byte[] data = body.getBytes(StandardCharsets.UTF_8);
        resendTimer.schedule(new TimerTask() {
            int sent;

            @Override
            public void run() {
                synchronized (DispatchServer.this) {
                    if (!unacknowledged.contains(seq) || sent >= tries) {
                        cancel();
                        return;
                    }
                }
                sent++;
                send(seq, -1, false, data, sent);
            }
        }, 0, resendMillis);
        return seq;
    }

    public synchronized boolean isAcknowledged(int seq) {
        return seq < nextSeq && !unacknowledged.contains(seq);
    }

    private void readLoop() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(dp);
            } catch (IOException e) {
                return;
            }
            if (dp.getLength() < HEADER_LENGTH) {
                continue;
            }
            Packet p = new Packet(dp.getData(), dp.getLength());
            handle(p, dp.getSocketAddress());
        }
    }

    private void handle(Packet p, SocketAddress from) {
        synchronized (this) {
            packets.add(p);
            if (silent) {
                return;
            }
            app = from;
            if (p.ack) {
                if (acksToLose > 0) {
                    acksToLose--;
                } else {
                    unacknowledged.remove(p.lastRecvSeq);
                }
                return;
            }
            if (!p.isPing() && keptSeqs.add(((long) p.session << 32) | (p.seq & 0xFFFFFFFFL))) {
                inbox.add(p.body);
            }
        }
        // a ping is acknowledged with seq 0, a message with its own seq
        send(0, p.seq, true, new byte[0], 1);
    }

    private void send(int seq, int lastRecvSeq, boolean ack, byte[] data, int transmitCount) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_LENGTH + data.length);
        b.putInt(2).putInt(0).putInt(0).putInt(seq).putInt(lastRecvSeq);
        b.put((byte) (ack ? 1 : 0)).put((byte) (data.length == 0 && !ack ? 1 : 0));
        b.putInt(data.length).put((byte) transmitCount).put(data);
        SocketAddress to;
        synchronized (this) {
            to = app;
        }
        try {
            socket.send(new DatagramPacket(b.array(), b.position(), to));
        } catch (IOException e) {
            // the app is gone; the resend timer gives up after its tries
        }
    }

    @Override
    public void close() {
        resendTimer.cancel();
        socket.close();
        try {
            reader.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
