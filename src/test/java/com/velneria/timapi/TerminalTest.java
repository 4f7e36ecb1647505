/*
 * Drives Terminal through purchase, reversal, balance, reprint, dialog, cancel, logout and failure
 * flows against a SixmlTerminal listening on 127.0.0.1. Terminal reports each async result to its
 * listeners. Recorder queues those calls and collects status changes, so the test thread can wait
 * for a named result, while the device's received() list shows which requests reached it and in
 * what order. Helpers build a Terminal from INI text plus fixed settings, run a purchase or a
 * reversal, and pick a receipt by recipient. tearDown disposes the last terminal, then closes the
 * device and any sockets the test registered.
 */
package com.velneria.timapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.Cvm;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.MerchantOptionType;
import com.velneria.timapi.constants.PrintFlag;
import com.velneria.timapi.constants.PrintFormat;
import com.velneria.timapi.constants.Reason;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.Recipient;
import com.velneria.timapi.constants.ResourceId;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.TransactionStatus;
import com.velneria.timapi.constants.TransactionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import paymentterminal.SixmlTerminal;

/**
 * Drives Terminal through its flows against the terminal stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {

    /**
     * Test card; its track-2 string is what the dialog test expects back, framed, in the second
     * track.
     */
    private static final SixmlTerminal.Card CARD = new SixmlTerminal.Card("4111111111111111", "VISA",
            "B4111111111111111^DOE/JOHN^2912101", "4111111111111111=2912101", null);

    /**
     * Closed in insertion order in tearDown, after the terminal is disposed.
     */
    private final List<AutoCloseable> toClose = new ArrayList<AutoCloseable>();
    private SixmlTerminal device;
    private Terminal terminal;
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty recorder.
     */
    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before building a terminal.
        if (terminal != null) {
            terminal.dispose();
        }
        for (AutoCloseable closeable : toClose) {
            closeable.close();
        }
    }

    /** A record of every listener call, in order. */
    static class Recorder extends DefaultTerminalListener {
        /**
         * Each entry is {name, event, response}; the response is null for open and close.
         */
        final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        /**
         * Written from listener calls and polled by awaitStatus on the test thread, so the list is
         * synchronized.
         */
        final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void terminalStatusChanged(Terminal terminal) {
            // Status text such as "LOGGED_IN/IDLE", matching the strings the tests compare.
            statuses.add(terminal.getTerminalStatus().toString());
        }

        @Override
        public void transactionCompleted(TimEvent event, TransactionResponse response) {
            calls.add(new Object[] {"transaction", event, response});
        }

        @Override
        public void balanceCompleted(TimEvent event, BalanceResponse response) {
            calls.add(new Object[] {"balance", event, response});
        }

        @Override
        public void receiptRequestCompleted(TimEvent event, ReceiptRequestResponse response) {
            calls.add(new Object[] {"receipt", event, response});
        }

        @Override
        public void openDialogModeCompleted(TimEvent event) {
            calls.add(new Object[] {"open", event, null});
        }

        @Override
        public void showDialogCompleted(TimEvent event, ShowDialogResponse response) {
            calls.add(new Object[] {"show", event, response});
        }

        @Override
        public void closeDialogModeCompleted(TimEvent event) {
            calls.add(new Object[] {"close", event, null});
        }

        @Override
        public void deactivateCompleted(TimEvent event, DeactivateResponse response) {
            calls.add(new Object[] {"deactivate", event, response});
        }

        /** The next call of that name (others before it are dropped), or a failure after 10 s. */
        Object[] next(String name) throws InterruptedException {
            while (true) {
                // The 10 s limit applies to each poll. Calls of other names reset it, so the total
                // wait can be longer while other results keep arriving.
                Object[] call = calls.poll(10, TimeUnit.SECONDS);
                assertNotNull("no " + name, call);
                if (call[0].equals(name)) {
                    return call;
                }
            }
        }

        void awaitStatus(String status) throws InterruptedException {
            // Polls up to 500 times every 10 ms, about 5 s. The check passes if the status ever
            // appeared, even if it has changed since.
            for (int i = 0; i < 500 && !statuses.contains(status); i++) {
                Thread.sleep(10);
            }
            assertTrue(statuses + " lacks " + status, statuses.contains(status));
        }
    }

    private Terminal terminal(String ini, int port) {
        // The [global] header is prepended, so callers pass bare "key = value" lines, and "" keeps
        // every default.
        TerminalSettings settings = new TerminalSettings(new StringReader("[global]\n" + ini));
        settings.setConnectionIPString("127.0.0.1");
        settings.setConnectionIPPort(port);
        // The DIALOG guide is what dialog mode needs; dialogModeNeedsTheDialogGuide removes it to
        // get NOT_ALLOWED.
        settings.setGuides(EnumSet.of(Guides.RETAIL, Guides.DIALOG));
        terminal = new Terminal(settings);
        terminal.addListener(recorder);
        terminal.setPosId("POS-7");
        terminal.setUserId(1234);
        // The merchant receipt width of 24 is what the purchase test checks each merchant line
        // against.
        terminal.setPrintOptions(Arrays.asList(
                new PrintOption(Recipient.MERCHANT, PrintFormat.NORMAL, 24, EnumSet.noneOf(PrintFlag.class)),
                new PrintOption(Recipient.CARDHOLDER, PrintFormat.NORMAL, 40, EnumSet.noneOf(PrintFlag.class))));
        return terminal;
    }

    private Terminal terminalWithDevice(String ini) throws Exception {
        // Port 0 lets the device pick a free port, read back through getPort. "T-0815" is the
        // terminal id the purchase test expects Terminal to report.
        device = new SixmlTerminal("127.0.0.1", 0, "T-0815");
        toClose.add(device);
        return terminal(ini, device.getPort());
    }

    private TransactionResponse purchase(long cents, String reference) throws Exception {
        TransactionRequest request = new TransactionRequest();
        request.setAmount(new Amount(cents, Currency.EUR));
        // The reference is expected to appear on the merchant receipt and on a reprinted copy.
        request.setMerchantOptions(Collections.singletonList(
                new MerchantOption(MerchantOptionType.ADDITIONAL_MERCHANT_DATA, reference)));
        terminal.transactionAsync(TransactionType.PURCHASE, request);
        Object[] call = recorder.next("transaction");
        // A failed purchase fails here, with the exception's text as the message.
        assertNull(String.valueOf(((TimEvent) call[1]).getException()), ((TimEvent) call[1]).getException());
        return (TransactionResponse) call[2];
    }

    private TimException reverse(long seq, Amount amount) throws Exception {
        TransactionData data = new TransactionData();
        data.setTransSeq(seq);
        // The reversal targets the transaction whose sequence number is set here.
        terminal.setTransactionData(data);
        terminal.transactionAsync(TransactionType.REVERSAL, amount);
        Object[] call = recorder.next("transaction");
        // Null means the device accepted the reversal.
        return ((TimEvent) call[1]).getException();
    }

    private static String receipt(PrintData printData, Recipient recipient) {
        // First receipt for that recipient, or null when there is none.
        for (Receipt receipt : printData.getReceipts()) {
            if (receipt.getRecipient() == recipient) {
                return receipt.getValue();
            }
        }
        return null;
    }

    @Test
    public void purchaseConnectsLogsInActivatesAndCommits() throws Exception {
        terminalWithDevice("");
        // The card is presented before the purchase starts, so it is there when the terminal waits
        // for a card.
        device.presentCard(CARD);

        TransactionResponse response = purchase(1250, "ORDER-17");

        assertEquals(TransactionType.PURCHASE, response.getTransactionType());
        assertEquals(1250, response.getAmount().getAmount());
        assertEquals(Currency.EUR, response.getAmount().getCurrency());
        assertEquals(1, response.getTransactionInformation().getTransSeq());
        assertEquals(Cvm.NO_CVM, response.getTransactionInformation().getCvm());
        assertEquals(6, response.getTransactionInformation().getAuthCode().length());
        assertEquals("VISA", response.getCardData().getBrandName());
        assertEquals("************1111", response.getCardData().getCardNumberPrintableCardholder());
        String merchant = receipt(response.getPrintData(), Recipient.MERCHANT);
        // 1250 cents appear as "EUR 12.50".
        assertTrue(merchant, merchant.contains("ORDER-17") && merchant.contains("EUR 12.50"));
        for (String line : merchant.split("\n")) {
            assertTrue(line, line.length() <= 24);
        }
        assertTrue(receipt(response.getPrintData(), Recipient.CARDHOLDER).contains("CARDHOLDER RECEIPT"));
        assertEquals("T-0815", terminal.getTerminalId());
        // The first request connects, so Login and Activate come before the transaction. With the
        // default settings, Commit follows it.
        assertEquals(Arrays.asList("Admin/Login", "Admin/Activate", "FinTransaction/Transaction", "FinTransaction/Commit"),
                device.received());
        // Connecting logs in; the transaction then moves through waiting for a card and
        // processing, and ends idle.
        assertEquals(Arrays.asList("LOGGED_OUT/IDLE", "LOGGED_IN/IDLE", "LOGGED_IN/WAIT_FOR_CARD",
                "LOGGED_IN/PROCESSING", "LOGGED_IN/IDLE"), recorder.statuses);
    }

    @Test
    public void reversalNeedsACommittedPurchaseOfTheSameAmount() throws Exception {
        terminalWithDevice("");
        device.presentCard(CARD);
        long seq = purchase(7000, "R-1").getTransactionInformation().getTransSeq();

        // 6999 is one cent short of the 7000 purchase, so the reversal is declined and the
        // purchase stays unreversed.
        assertEquals(ResultCode.DECLINED_GENERIC, reverse(seq, new Amount(6999, Currency.EUR)).getResultCode());
        // The double 70.0 is expected to equal 7000 cents, since this reversal succeeds.
        assertNull(reverse(seq, new Amount(70.0, Currency.EUR)));
        TimException again = reverse(seq, new Amount(7000, Currency.EUR));
        assertEquals(ResultCode.DECLINED_GENERIC, again.getResultCode());
        // A second reversal of the same transaction is declined with a message saying so.
        assertTrue(again.getErrorMessage(), again.getErrorMessage().contains("already reversed"));
    }

    @Test
    public void withoutAutoCommitTheTerminalRollsBackAfterTheCommitTimeout() throws Exception {
        // With AutoCommit off, CommitTimeout = 1 is expected to end within the 1500 ms sleep
        // below.
        terminalWithDevice("AutoCommit = false\nCommitTimeout = 1\n");
        device.presentCard(CARD);
        long seq = purchase(500, "R-2").getTransactionInformation().getTransSeq();
        // Without AutoCommit, Terminal sends no commit after the purchase.
        assertFalse(device.received().contains("FinTransaction/Commit"));

        Thread.sleep(1500);
        TimException rolledBack = reverse(seq, new Amount(500, Currency.EUR));
        // The rolled-back purchase can no longer be reversed.
        assertEquals(ResultCode.DECLINED_GENERIC, rolledBack.getResultCode());
    }

    @Test
    public void balanceClosesTheShiftAndReprintOpensItAgain() throws Exception {
        terminalWithDevice("");
        device.presentCard(CARD);
        purchase(1250, "B-1");

        terminal.balanceAsync();
        // The balance deactivates first, and its deactivate result arrives before the balance
        // result.
        assertNull(((TimEvent) recorder.next("deactivate")[1]).getException());
        Object[] balance = recorder.next("balance");
        assertNull(((TimEvent) balance[1]).getException());
        String text = receipt(((BalanceResponse) balance[2]).getPrintData(), Recipient.MERCHANT);
        assertTrue(text, text.contains("PURCHASE x1") && text.contains("EUR 12.50"));

        terminal.receiptRequestAsync(ReceiptRequestType.REPRINT);
        Object[] copy = recorder.next("receipt");
        assertNull(((TimEvent) copy[1]).getException());
        String cardholder = receipt(((ReceiptRequestResponse) copy[2]).getPrintData(), Recipient.CARDHOLDER);
        assertTrue(cardholder, cardholder.contains("*** COPY ***") && cardholder.contains("B-1"));
        // After the balance, Admin/Activate is sent again before the receipt request, so the
        // reprint reopens the shift.
        assertEquals(Arrays.asList("Admin/Login", "Admin/Activate", "FinTransaction/Transaction", "FinTransaction/Commit",
                "Admin/Deactivate", "Admin/Balance", "Admin/Activate", "NonFinTransaction/ReceiptRequest"), device.received());

        // A second balance finds no new transactions.
        terminal.balanceAsync();
        Object[] empty = recorder.next("balance");
        // A balance with no new transactions still returns a merchant receipt containing
        // "TRANSACTIONS".
        assertTrue(receipt(((BalanceResponse) empty[2]).getPrintData(), Recipient.MERCHANT).contains("TRANSACTIONS"));
    }

    @Test
    public void dialogModeReadsTheCardTracksOrEndsOnStop() throws Exception {
        terminalWithDevice("");
        ShowDialogRequest welcome = new ShowDialogRequest();
        welcome.setResourceId(ResourceId.WELCOME_CARD);

        terminal.openDialogModeAsync();
        assertNull(((TimEvent) recorder.next("open")[1]).getException());
        device.presentCard(CARD);
        terminal.showDialogAsync(welcome);
        ShowDialogResponse read = (ShowDialogResponse) recorder.next("show")[2];
        assertEquals(Reason.CARD_READ, read.getReason());
        // Two tracks are read; index 1 holds track 2.
        assertEquals(2, read.getCardData().getCardTrackDatas().size());
        CardTrackData track2 = read.getCardData().getCardTrackDatas().get(1);
        assertEquals(2, track2.getTrackNum());
        // Track 2 comes back as the card's track-2 string between ';' and '?'.
        assertTrue(new String(track2.getData()).startsWith(";4111111111111111=2912101?"));

        // No card is presented this time, so the synchronous showDialog ends by TIMEOUT.
        assertEquals(Reason.TIMEOUT, terminal.showDialog(welcome).getReason());
        device.pressStop();
        // pressStop makes the next dialog end with STOP.
        assertEquals(Reason.STOP, terminal.showDialog(welcome).getReason());
        terminal.closeDialogModeAsync();
        assertNull(((TimEvent) recorder.next("close")[1]).getException());

        // Outside dialog mode the terminal refuses the dialog.
        terminal.showDialogAsync(welcome);
        // Once dialog mode is closed, showing a dialog is NOT_ALLOWED.
        assertEquals(ResultCode.NOT_ALLOWED, ((TimEvent) recorder.next("show")[1]).getException().getResultCode());
    }

    @Test
    public void dialogModeNeedsTheDialogGuide() throws Exception {
        terminalWithDevice("");
        // The guides are changed on the live settings after construction, and Terminal sees the
        // change.
        terminal.getSettings().setGuides(EnumSet.of(Guides.RETAIL));
        terminal.openDialogModeAsync();
        assertEquals(ResultCode.NOT_ALLOWED, ((TimEvent) recorder.next("open")[1]).getException().getResultCode());
    }

    @Test
    public void cancelEndsTheTransactionWaitingForTheCardAndASecondRequestIsRefused() throws Exception {
        terminalWithDevice("");
        TransactionRequest request = new TransactionRequest();
        request.setAmount(new Amount(900, Currency.CHF));
        terminal.transactionAsync(TransactionType.PURCHASE, request);
        // Waits until the first purchase is waiting for a card, so the second request really
        // overlaps it.
        recorder.awaitStatus("LOGGED_IN/WAIT_FOR_CARD");

        terminal.transactionAsync(TransactionType.PURCHASE, request);
        // Only the second request is refused; the first keeps waiting until cancel.
        assertEquals(ResultCode.API_REQUEST_IN_PROGRESS,
                ((TimEvent) recorder.next("transaction")[1]).getException().getResultCode());

        terminal.cancel();
        assertEquals(ResultCode.USER_CANCEL, ((TimEvent) recorder.next("transaction")[1]).getException().getResultCode());
        // Cancel ends the waiting purchase with USER_CANCEL and sends Admin/Cancel to the device.
        assertTrue(device.received().contains("Admin/Cancel"));
    }

    @Test
    public void logoutClosesTheShiftFirstAndDisconnectEndsTheLink() throws Exception {
        terminalWithDevice("");
        device.presentCard(CARD);
        purchase(100, "L-1");

        terminal.logout();
        assertEquals(ConnectionStatus.LOGGED_OUT, terminal.getTerminalStatus().getConnectionStatus());
        terminal.disconnect();
        assertEquals(ConnectionStatus.DISCONNECTED, terminal.getTerminalStatus().getConnectionStatus());
        // Indexes 4 and 5 follow Login, Activate, Transaction and Commit: logout deactivates
        // before it logs out, and disconnect sends nothing.
        assertEquals(Arrays.asList("Admin/Deactivate", "Admin/Logout"), device.received().subList(4, 6));

        // Logging out again has nothing to do.
        terminal.logout();
        // The count stays at 6, so a second logout sends no request.
        assertEquals(6, device.received().size());
    }

    @Test
    public void connectFailureAndLostConnectionEndTheRequest() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        // Binding and then closing the socket yields a port on which nothing listens, so
        // connecting fails.
        closed.close();
        terminal("", port);
        terminal.balanceAsync();
        assertEquals(ResultCode.API_CONNECT_FAIL_TERMINAL,
                ((TimEvent) recorder.next("balance")[1]).getException().getResultCode());
        assertEquals(ConnectionStatus.DISCONNECTED, terminal.getTerminalStatus().getConnectionStatus());
        // Disposed here because the next call replaces the terminal field, and tearDown disposes
        // only the last terminal.
        terminal.dispose();

        terminalWithDevice("");
        terminal.transactionAsync(TransactionType.PURCHASE, new Amount(100L, Currency.EUR));
        recorder.awaitStatus("LOGGED_IN/WAIT_FOR_CARD");
        // Closing the device while the purchase waits for a card ends it with API_CONNECTION_LOST.
        device.close();
        assertEquals(ResultCode.API_CONNECTION_LOST,
                ((TimEvent) recorder.next("transaction")[1]).getException().getResultCode());
        assertEquals(ConnectionStatus.DISCONNECTED, terminal.getTerminalStatus().getConnectionStatus());
    }

    @Test
    public void aTerminalThatDoesNotAnswerTimesOut() throws Exception {
        // Backlog of one, on loopback only; the socket accepts connections but never answers.
        final ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        toClose.add(silent);
        final List<Socket> accepted = new ArrayList<Socket>();
        // Accepts a single connection and keeps it open, so Terminal connects but gets no reply.
        Thread acceptor = new Thread(() -> {
            try {
                accepted.add(silent.accept());
            } catch (Exception e) {
                // closed
            }
        });
        acceptor.start();
        terminal("RequestTimeout = 1", silent.getLocalPort());
        long start = System.currentTimeMillis();
        terminal.balanceAsync();
        assertEquals(ResultCode.API_TIMEOUT, ((TimEvent) recorder.next("balance")[1]).getException().getResultCode());
        // RequestTimeout = 1 is expected to take at least 1000 ms.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        acceptor.join(1000);
        // The accepted socket is closed here; the listening socket is closed in tearDown.
        for (Socket socket : accepted) {
            socket.close();
        }
    }
}
