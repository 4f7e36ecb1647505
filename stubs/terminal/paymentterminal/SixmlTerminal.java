/*
 * Stands in for the payment terminal (the Verifone e355 pin pad that at.nortatix.verifone.E355Plugin
 * drives through com.velneria.timapi): a TCP server on a loopback address that speaks the SIXml
 * framing of com.velneria.timapi (4-byte big-endian length, UTF-8 XML) and answers each request from
 * what it was sent and from its own state: session (login, shift, dialog mode), a journal of
 * transactions with sequence numbers, commit and roll-back after the commit timeout, reversal of a
 * committed purchase, balance totals, receipts formatted to the print width asked for at login,
 * and a card reader that the test presents cards to.
 */
package paymentterminal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

public class SixmlTerminal implements Closeable {

    public static final int OK = 0;
    public static final int DECLINED = 1;
    public static final int CANCELLED = 2;
    public static final int CARD_TIMEOUT = 3;
    public static final int NOT_ALLOWED = 4;

    /** Contactless purchases above this many minor units ask for the PIN. */
    public static final long CVM_LIMIT = 5000;

    /** A card the cardholder presents to the reader; tracks are the data between the sentinels. */
    public static class Card {
        final String pan;
        final String brand;
        final String[] tracks;

        public Card(String pan, String brand, String track1, String track2, String track3) {
            this.pan = pan;
            this.brand = brand;
            this.tracks = new String[] {track1, track2, track3};
        }
    }

    private static class Trx {
        long seq;
        String type;
        long amount;
        String currency;
        String authCode;
        Date time;
        Card card;
        String entryMode;
        String cvm;
        String reference;
        Trx original;
        boolean committed;
        boolean reversed;
        boolean balanced;
        ScheduledFuture<?> rollback;
    }

    private final String terminalId;
    private final ServerSocket server;
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor();
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    // device state, guarded by this
    private final Deque<Card> reader = new ArrayDeque<Card>();
    private boolean stopKey;
    private boolean cancelled;
    private final List<Trx> journal = new ArrayList<Trx>();
    private long nextSeq = 1;
    private Trx pendingCommit;
    private Trx lastCommitted;
    private long cardWaitMillis = 30000;
    private long dialogMillis = 200;

    // session of the current connection, guarded by this
    private Socket sessionSocket;
    private boolean loggedIn;
    private boolean activated;
    private boolean dialogMode;
    private String posId = "";
    private String guides = "";
    private final Map<String, Integer> printWidths = new HashMap<String, Integer>();

    /** Listens on host:port (port 0 picks a free one). */
    public SixmlTerminal(String host, int port, String terminalId) throws IOException {
        this.terminalId = terminalId;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "terminal-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The card goes into the reader; the next transaction or dialog reads it. */
    public synchronized void presentCard(Card card) {
        reader.add(card);
        notifyAll();
    }

    /** The cardholder presses the stop key (ends a dialog). */
    public synchronized void pressStop() {
        stopKey = true;
        notifyAll();
    }

    /** How long a purchase waits for a card. */
    public synchronized void setCardWaitMillis(long millis) {
        cardWaitMillis = millis;
    }

    /** The FunctionGroup/Function of each request and notification received, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (connections) {
            for (Socket socket : connections) {
                socket.close();
            }
        }
        synchronized (this) {
            cancelled = true;
            notifyAll();
        }
        timers.shutdownNow();
    }

    // connections

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                connections.add(socket);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "terminal-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int length = in.readInt();
                byte[] frame = new byte[length];
                in.readFully(frame);
                final Element message = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(frame)).getDocumentElement();
                received.add(message.getAttribute("FunctionGroup") + "/" + message.getAttribute("Function"));
                if (message.getTagName().equals("sixml:Notification")) {
                    if (message.getAttribute("Function").equals("Cancel")) {
                        synchronized (this) {
                            cancelled = true;
                            notifyAll();
                        }
                    }
                    continue;
                }
                synchronized (this) {
                    cancelled = false;
                }
                // Requests are worked on one after the other, off the reading thread, so a cancel
                // is read while a request waits for the cardholder.
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        El response = answer(message, out, socket);
                        write(out, response);
                    }
                });
            }
        } catch (Exception e) {
            // connection ended
        } finally {
            worker.shutdownNow();
            connections.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            synchronized (this) {
                if (sessionSocket != socket) {
                    return;
                }
                sessionSocket = null;
                loggedIn = false;
                activated = false;
                dialogMode = false;
                cancelled = true;
                notifyAll();
            }
        }
    }

    private static void write(DataOutputStream out, El message) {
        byte[] frame = message.toString().getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            try {
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                // the reader notices the broken connection
            }
        }
    }

    private void status(DataOutputStream out, String transactionStatus) {
        El notification = new El("sixml:Notification")
                .attr("xmlns:sixml", "http://www.six-payment-services.com/")
                .attr("FunctionGroup", "Status").attr("Function", "StatusChange")
                .attr("TransactionStatus", transactionStatus);
        write(out, notification);
    }

    // requests

    private El answer(Element request, DataOutputStream out, Socket socket) {
        String function = request.getAttribute("Function");
        El response = new El("sixml:Response")
                .attr("xmlns:sixml", "http://www.six-payment-services.com/")
                .attr("FunctionGroup", request.getAttribute("FunctionGroup"))
                .attr("Function", function)
                .attr("SequenceNumber", request.getAttribute("SequenceNumber"));
        String error;
        try {
            switch (function) {
                case "Login": error = login(request, response, socket); break;
                case "Logout": error = logout(); break;
                case "Activate": error = activate(); break;
                case "Deactivate": error = deactivate(); break;
                case "Transaction": error = transaction(request, response, out); break;
                case "Commit": error = commit(); break;
                case "Balance": error = balance(response); break;
                case "ReceiptRequest": error = receiptRequest(request, response); break;
                case "OpenDialogMode": error = openDialogMode(); break;
                case "ShowDialog": error = showDialog(request, response); break;
                case "CloseDialogMode": error = closeDialogMode(); break;
                default: error = NOT_ALLOWED + " unknown function " + function;
            }
        } catch (InterruptedException e) {
            error = CANCELLED + " terminal closed";
        }
        if (error == null) {
            response.attr("ResultCode", String.valueOf(OK));
        } else {
            int space = error.indexOf(' ');
            response.attr("ResultCode", error.substring(0, space)).attr("ErrorMessage", error.substring(space + 1));
        }
        return response.attr("TimeStamp", stamp(new Date()));
    }

    private synchronized String login(Element request, El response, Socket socket) {
        sessionSocket = socket;
        loggedIn = true;
        posId = request.getAttribute("PosId");
        guides = request.getAttribute("Guides");
        printWidths.clear();
        for (Element option : children(request, "sixml:PrintOption")) {
            printWidths.put(option.getAttribute("Recipient"), Integer.parseInt(option.getAttribute("PrintWidth")));
        }
        response.attr("TerminalId", terminalId);
        return null;
    }

    private synchronized String logout() {
        if (!loggedIn) {
            return NOT_ALLOWED + " not logged in";
        }
        if (activated) {
            return NOT_ALLOWED + " shift still open";
        }
        loggedIn = false;
        return null;
    }

    private synchronized String activate() {
        if (!loggedIn) {
            return NOT_ALLOWED + " not logged in";
        }
        activated = true;
        return null;
    }

    private synchronized String deactivate() {
        if (!activated) {
            return NOT_ALLOWED + " no shift open";
        }
        activated = false;
        dialogMode = false;
        return null;
    }

    private String transaction(Element request, El response, DataOutputStream out) throws InterruptedException {
        final Trx trx = new Trx();
        trx.type = request.getAttribute("TransactionType");
        trx.amount = Long.parseLong(request.getAttribute("Amount"));
        trx.currency = request.getAttribute("Currency");
        for (Element option : children(request, "sixml:MerchantOption")) {
            if (option.getAttribute("Type").equals("ADDITIONAL_MERCHANT_DATA")) {
                trx.reference = option.getTextContent();
            }
        }
        long commitTimeout = Long.parseLong(request.getAttribute("CommitTimeout"));
        synchronized (this) {
            if (!activated) {
                return NOT_ALLOWED + " no shift open";
            }
            if (pendingCommit != null) {
                return NOT_ALLOWED + " transaction " + pendingCommit.seq + " not committed";
            }
        }
        if (trx.type.equals("REVERSAL")) {
            synchronized (this) {
                String seq = request.getAttribute("TrxSeqCnt");
                Trx original = null;
                for (Trx old : journal) {
                    if (String.valueOf(old.seq).equals(seq)) {
                        original = old;
                    }
                }
                if (original == null || !original.type.equals("PURCHASE") || !original.committed) {
                    return DECLINED + " no purchase " + seq;
                }
                if (original.reversed) {
                    return DECLINED + " purchase " + seq + " already reversed";
                }
                if (original.amount != trx.amount || !original.currency.equals(trx.currency)) {
                    return DECLINED + " amount differs from purchase " + seq;
                }
                trx.original = original;
                trx.card = original.card;
                trx.entryMode = original.entryMode;
                trx.cvm = "NO_CVM";
            }
            status(out, "PROCESSING");
        } else if (trx.type.equals("PURCHASE")) {
            status(out, "WAIT_FOR_CARD");
            synchronized (this) {
                long end = System.currentTimeMillis() + cardWaitMillis;
                while (reader.isEmpty() && !cancelled && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                if (cancelled) {
                    return CANCELLED + " cancelled";
                }
                if (reader.isEmpty()) {
                    return CARD_TIMEOUT + " no card";
                }
                trx.card = reader.poll();
            }
            // Every purchase here reports contactless chip entry, whatever card is presented, and
            // is never declined once a card is read; a real terminal reports how the card was
            // actually read and passes on the issuer's answer, which can be a decline.
            trx.entryMode = "CTLESS_ICC";
            trx.cvm = trx.amount > CVM_LIMIT ? "PIN" : "NO_CVM";
            if (trx.cvm.equals("PIN")) {
                // The PIN step only sends the WAIT_FOR_PIN status and goes straight on, so no PIN
                // is entered or checked; a real pin pad waits for the cardholder to key the PIN
                // before processing.
                status(out, "WAIT_FOR_PIN");
            }
            status(out, "PROCESSING");
        } else {
            return NOT_ALLOWED + " transaction type " + trx.type;
        }
        synchronized (this) {
            trx.seq = nextSeq++;
            trx.time = new Date();
            // The authorization code is computed locally from the sequence number and the amount,
            // for example seq 1 and amount 1000 give (7919 + 1000) % 1000000 = 8919, written
            // "008919"; a real terminal gets the code from the authorizing host instead.
            trx.authCode = String.format(Locale.ROOT, "%06d", (trx.seq * 7919 + trx.amount) % 1000000);
            journal.add(trx);
            pendingCommit = trx;
            trx.rollback = timers.schedule(new Runnable() {
                @Override
                public void run() {
                    rollback(trx);
                }
            }, commitTimeout, TimeUnit.SECONDS);
        }
        response.attr("TransactionType", trx.type).attr("Amount", String.valueOf(trx.amount)).attr("Currency", trx.currency);
        response.child(new El("sixml:TransactionInformation")
                .attr("TrxSeqCnt", String.valueOf(trx.seq)).attr("TimeStamp", stamp(trx.time))
                .attr("AuthCode", trx.authCode).attr("PosEntryMode", trx.entryMode).attr("Cvm", trx.cvm));
        response.child(new El("sixml:CardData").attr("BrandName", trx.card.brand).attr("TenderName", trx.card.brand)
                .attr("CardNumberPrintableCardholder", mask(trx.card.pan)).attr("CardNumberEncKeyIndex", "0"));
        response.child(printData(trx, false));
        return null;
    }

    private synchronized void rollback(Trx trx) {
        if (pendingCommit == trx) {
            pendingCommit = null;
            journal.remove(trx);
        }
    }

    private synchronized String commit() {
        if (pendingCommit == null) {
            return NOT_ALLOWED + " nothing to commit";
        }
        Trx trx = pendingCommit;
        pendingCommit = null;
        trx.rollback.cancel(false);
        trx.committed = true;
        if (trx.original != null) {
            trx.original.reversed = true;
        }
        lastCommitted = trx;
        return null;
    }

    private synchronized String balance(El response) {
        if (!loggedIn) {
            return NOT_ALLOWED + " not logged in";
        }
        if (activated) {
            return NOT_ALLOWED + " shift still open";
        }
        Map<String, long[]> totals = new TreeMap<String, long[]>();
        for (Trx trx : journal) {
            if (trx.committed && !trx.balanced) {
                long[] total = totals.get(trx.type + " " + trx.currency);
                if (total == null) {
                    total = new long[2];
                    totals.put(trx.type + " " + trx.currency, total);
                }
                total[0]++;
                total[1] += trx.amount;
                trx.balanced = true;
            }
        }
        int width = width("MERCHANT");
        StringBuilder text = new StringBuilder();
        text.append(center("BALANCE", width)).append('\n');
        text.append(line("TERMINAL", terminalId, width)).append('\n');
        text.append(line("DATE", new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ROOT).format(new Date()), width)).append('\n');
        if (totals.isEmpty()) {
            text.append(line("TRANSACTIONS", "0", width)).append('\n');
        }
        for (Map.Entry<String, long[]> total : totals.entrySet()) {
            String[] typeAndCurrency = total.getKey().split(" ");
            text.append(line(typeAndCurrency[0] + " x" + total.getValue()[0],
                    money(typeAndCurrency[1], total.getValue()[1]), width)).append('\n');
        }
        response.child(new El("sixml:PrintData").child(new El("sixml:Receipt").attr("Recipient", "MERCHANT").text(text.toString())));
        return null;
    }

    private synchronized String receiptRequest(Element request, El response) {
        if (!loggedIn) {
            return NOT_ALLOWED + " not logged in";
        }
        if (!request.getAttribute("ReceiptRequestType").equals("REPRINT")) {
            return NOT_ALLOWED + " receipt request type " + request.getAttribute("ReceiptRequestType");
        }
        if (lastCommitted == null) {
            return NOT_ALLOWED + " no transaction to reprint";
        }
        response.child(printData(lastCommitted, true));
        return null;
    }

    private synchronized String openDialogMode() {
        if (!loggedIn) {
            return NOT_ALLOWED + " not logged in";
        }
        if (!(" " + guides + " ").contains(" DIALOG ")) {
            return NOT_ALLOWED + " dialog guide not announced";
        }
        dialogMode = true;
        stopKey = false;
        return null;
    }

    private synchronized String showDialog(Element request, El response) throws InterruptedException {
        if (!dialogMode) {
            return NOT_ALLOWED + " not in dialog mode";
        }
        if (!request.getAttribute("ResourceId").equals("WELCOME_CARD")) {
            return NOT_ALLOWED + " resource " + request.getAttribute("ResourceId");
        }
        long end = System.currentTimeMillis() + dialogMillis;
        while (reader.isEmpty() && !stopKey && !cancelled && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        if (!reader.isEmpty()) {
            Card card = reader.poll();
            El cardData = new El("sixml:CardData").attr("BrandName", card.brand).attr("TenderName", card.brand)
                    .attr("CardNumberPrintableCardholder", mask(card.pan)).attr("CardNumberEncKeyIndex", "0");
            for (int i = 0; i < 3; i++) {
                if (card.tracks[i] != null) {
                    cardData.child(new El("sixml:CardTrackData").attr("TrackNum", String.valueOf(i + 1))
                            .text(hex(frameTrack(i + 1, card.tracks[i]))));
                }
            }
            response.attr("Reason", "CARD_READ").child(cardData);
        } else if (stopKey || cancelled) {
            stopKey = false;
            response.attr("Reason", "STOP");
        } else {
            response.attr("Reason", "TIMEOUT");
        }
        return null;
    }

    private synchronized String closeDialogMode() {
        if (!dialogMode) {
            return NOT_ALLOWED + " not in dialog mode";
        }
        dialogMode = false;
        return null;
    }

    // receipts and card data

    private int width(String recipient) {
        Integer width = printWidths.get(recipient);
        return width != null && width > 10 ? width : 32;
    }

    private El printData(Trx trx, boolean copy) {
        El printData = new El("sixml:PrintData");
        for (String recipient : new String[] {"MERCHANT", "CARDHOLDER"}) {
            int width = width(recipient);
            StringBuilder text = new StringBuilder();
            if (copy) {
                text.append(center("*** COPY ***", width)).append('\n');
            }
            text.append(center(trx.type, width)).append('\n');
            text.append(line("TERMINAL", terminalId, width)).append('\n');
            text.append(line("POS", posId, width)).append('\n');
            text.append(line("TRX", String.valueOf(trx.seq), width)).append('\n');
            text.append(line("DATE", new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ROOT).format(trx.time), width)).append('\n');
            text.append(line(trx.card.brand, mask(trx.card.pan), width)).append('\n');
            text.append(line("AUTH", trx.authCode, width)).append('\n');
            if (trx.original != null) {
                text.append(line("REVERSED TRX", String.valueOf(trx.original.seq), width)).append('\n');
            }
            if (trx.reference != null && !trx.reference.isEmpty()) {
                text.append(line("REF", trx.reference, width)).append('\n');
            }
            text.append(line("AMOUNT", money(trx.currency, trx.amount), width)).append('\n');
            text.append(center(trx.cvm.equals("PIN") ? "PIN VERIFIED" : "NO CVM", width)).append('\n');
            text.append(center(recipient.equals("MERCHANT") ? "MERCHANT RECEIPT" : "CARDHOLDER RECEIPT", width));
            printData.child(new El("sixml:Receipt").attr("Recipient", recipient).text(text.toString()));
        }
        return printData;
    }

    private static String money(String currency, long minor) {
        return String.format(Locale.ROOT, "%s %d.%02d", currency, minor / 100, minor % 100);
    }

    private static String line(String label, String value, int width) {
        int gap = width - label.length() - value.length();
        if (gap < 1) {
            String joined = label + " " + value;
            return joined.substring(0, Math.min(width, joined.length()));
        }
        StringBuilder text = new StringBuilder(label);
        for (int i = 0; i < gap; i++) {
            text.append(' ');
        }
        return text.append(value).toString();
    }

    private static String center(String text, int width) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < (width - text.length()) / 2; i++) {
            out.append(' ');
        }
        return out.append(text).toString();
    }

    private static String mask(String pan) {
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < pan.length(); i++) {
            masked.append(i < pan.length() - 4 ? '*' : pan.charAt(i));
        }
        return masked.toString();
    }

    /** Start sentinel (% for track 1, ; else), data, end sentinel ?, LRC (XOR of the characters before). */
    private static byte[] frameTrack(int trackNum, String data) {
        String framed = (trackNum == 1 ? "%" : ";") + data + "?";
        byte lrc = 0;
        for (byte b : framed.getBytes(StandardCharsets.US_ASCII)) {
            lrc ^= b;
        }
        return (framed + (char) lrc).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b & 0xFF));
        }
        return out.toString();
    }

    private static String stamp(Date date) {
        return new SimpleDateFormat("yyyyMMdd'T'HHmmssZ", Locale.ROOT).format(date);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                found.add((Element) node);
            }
        }
        return found;
    }

    /** An XML element written as text. */
    private static class El {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        final List<El> children = new ArrayList<El>();
        String text = "";

        El(String name) {
            this.name = name;
        }

        El attr(String key, String value) {
            attributes.put(key, value == null ? "" : value);
            return this;
        }

        El child(El child) {
            children.add(child);
            return this;
        }

        El text(String value) {
            text = value;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("<").append(name);
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
            }
            out.append('>').append(escape(text));
            for (El child : children) {
                out.append(child);
            }
            return out.append("</").append(name).append('>').toString();
        }

        private static String escape(String value) {
            StringBuilder out = new StringBuilder();
            for (char c : value.toCharArray()) {
                if (c == '<') out.append("&lt;");
                else if (c == '>') out.append("&gt;");
                else if (c == '&') out.append("&amp;");
                else if (c == '"') out.append("&quot;");
                else if (c == '\n') out.append("&#10;");
                else if (c < 0x20 || c > 0x7E) out.append("&#").append((int) c).append(';');
                else out.append(c);
            }
            return out.toString();
        }
    }
}
