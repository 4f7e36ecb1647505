/*
 * Stand-in for io.mpos.comlinks.bluetooth.ExternalCommunicationModule, the Bluetooth link library
 * ("mpos.comlinks.bluetooth") that the SDK loads by name and that is not part of this repository,
 * together with the Miura reader at the other end of the link. No Bluetooth is opened: the module
 * is the reader. It decodes the MPI frames the SDK sends (ISO block frames holding command APDUs)
 * and answers each command from what it was sent: reset and device information, P2PE status,
 * configuration, display, keyboard, battery, card status with the tracks of a swiped card, and the
 * start and continuation of an EMV transaction. The card holder acts when the reader asks: a card
 * held at the reader is swiped (ending a contactless transaction that waits for a tap), a chip card
 * is inserted when the reader asks again, and taken out when the display changes after its
 * transaction. The chip reports the application of the card's scheme, the scheme found from the
 * card number with the SDK's scheme data (BIN ranges, AIDs and names of the schemes asset). A card
 * whose expiry date (5F24) lies before the transaction date (9A) is an expired application: the
 * reader declines it offline, the card answering the first generate AC with an AAC (TVR "expired
 * application" set) instead of going online. Replies are delivered on the module's own reader
 * thread, as a Bluetooth link delivers them.
 */
package io.mpos.comlinks.bluetooth;

import android.content.Context;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExternalCommunicationModule extends CommunicationModule {

    // What the reader reports about itself.
    static final String SERIAL_NUMBER = "100200300";
    static final String MPI_VERSION = "1-41";
    static final String OS_VERSION = "7-5";
    static final String HARDWARE = "M010-A01-V1";

    // Frame bytes: node address of the reader, PCB bits for chained and unsolicited blocks.
    private static final byte NAD = 0x01;
    private static final byte PCB_CHAINED = 0x01;
    private static final byte PCB_UNSOLICITED = 0x40;
    private static final int MAX_INF = 254;

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_UNKNOWN_COMMAND = {0x6D, 0x00};
    // A contactless transaction ended because the card was swiped instead.
    private static final byte[] SW_OTHER_INTERFACE_MAGSTRIPE_USED = {(byte) 0x9F, 0x44};
    // A contactless transaction ended because the card was inserted instead.
    private static final byte[] SW_OTHER_INTERFACE_ICC_USED = {(byte) 0x9F, 0x43};
    private static final byte[] SW_NO_SMART_CARD = {(byte) 0x9F, 0x23};

    // How long after the reader asks for the card the card holder swipes, inserts or removes it.
    private static final long CARD_HOLDER_DELAY_MILLIS = 100;

    // Tags of the MPI protocol.
    private static final int TEMPLATE_RESPONSE = 0xE1;
    private static final int TEMPLATE_DECISION_REQUIRED = 0xE2;
    private static final int TEMPLATE_APPROVED = 0xE3;
    private static final int TEMPLATE_ONLINE_AUTHORISATION = 0xE4;
    private static final int TEMPLATE_DECLINED = 0xE5;
    private static final int TAG_DECISION = 0xC2;
    private static final int TAG_CARD_STATUS = 0x48;
    // Card status byte 0: card present in the slot (0x01), its chip answered (0x02).
    private static final byte CARD_IN_SLOT = 0x03;
    private static final int TAG_TRACK1 = 0x5F21;
    private static final int TAG_TRACK2 = 0x5F22;
    private static final int TAG_TRACK3 = 0x5F23;
    private static final int TAG_MASKED_TRACK2 = 0xDFAE22;
    private static final int TAG_MASKED_PAN = 0xDFAE5A;
    private static final int TAG_MASKED_TRACK2_EQUIVALENT = 0xDFAE57;
    private static final int TAG_SERIAL_NUMBER = 0x9F1E;
    private static final int TAG_SOFTWARE_INFORMATION = 0xEF;
    private static final int TAG_KEY_VALUE_PAIR = 0xED;
    private static final int TAG_IDENTIFIER = 0xDF0D;
    private static final int TAG_VERSION = 0xDF7F;
    private static final int TAG_BATTERY_STATUS = 0xDFA209;
    private static final int TAG_BATTERY_LEVEL = 0xDFA20A;
    private static final int TAG_P2PE_STATUS = 0xDFAE01;
    private static final int TAG_AMOUNT_AUTHORISED = 0x9F02;
    private static final int TAG_TRANSACTION_DATE = 0x9A;
    private static final int TAG_TERMINAL_VERIFICATION_RESULTS = 0x95;
    // TVR byte 2, bit 7: expired application.
    private static final byte[] TVR_EXPIRED_APPLICATION = {0x00, 0x40, 0x00, 0x00, 0x00};

    // The card a test holds at the reader; it is swiped once, on the next card status request that
    // follows a prompt on the display (the set-up's own card status request comes before any).
    private static String[] presentedTracks;

    private final ScheduledExecutorService reader = Executors.newSingleThreadScheduledExecutor();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream chainedInf = new ByteArrayOutputStream();
    private final List<String> displayedLines = new ArrayList<>();
    private boolean prompted;
    // A contactless transaction is waiting for a card to be tapped.
    private boolean contactlessRunning;
    // The swiped card has a chip (service code 2xx or 6xx): the card holder inserts it when asked.
    private String[] chipCard;
    private boolean cardInSlot;
    private boolean transactionEnded;
    private byte[] transactionAmount;
    // The transaction date (YYMMDD) of the start command.
    private String transactionDate;
    private int applicationTransactionCounter;

    public ExternalCommunicationModule(Context context, AccessoryParameters accessoryParameters) {
        super(accessoryParameters);
        mConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
    }

    /**
     * Holds a card at the reader: it is swiped at the next card status request that follows a
     * prompt, and its tracks are reported (once); a chip card (service code 2xx or 6xx in track 2)
     * is then inserted at the next such request.
     */
    public static synchronized void presentCard(String track1, String track2, String track3) {
        presentedTracks = new String[]{track1, track2, track3};
    }

    private static synchronized String[] takePresentedCard() {
        String[] tracks = presentedTracks;
        presentedTracks = null;
        return tracks;
    }

    /**
     * The text lines last shown on the reader's display.
     */
    public synchronized List<String> getDisplayedLines() {
        return new ArrayList<>(displayedLines);
    }

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        setCommunicationDelegate(delegate);
        reader.execute(() -> {
            setConnectionState(AccessoryConnectionState.CONNECTED);
            listener.onSuccess(null);
        });
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        reader.execute(() -> {
            setConnectionState(AccessoryConnectionState.DISCONNECTED);
            listener.onSuccess(null);
        });
        reader.shutdown();
    }

    @Override
    public void sendData(byte[] data) {
        if (data == null || reader.isShutdown()) {
            return;
        }
        final byte[] copy = Arrays.copyOf(data, data.length);
        reader.execute(() -> receive(copy));
    }

    // --- frames -----------------------------------------------------------------------------

    private void receive(byte[] data) {
        received.write(data, 0, data.length);
        byte[] buffer = received.toByteArray();
        int offset = 0;
        while (buffer.length - offset >= 4) {
            int length = buffer[offset + 2] & 0xFF;
            if (buffer.length - offset < length + 4) {
                break;
            }
            IsoBlockFrame frame = IsoBlockFrame.deserialize(Arrays.copyOfRange(buffer, offset, offset + length + 4));
            offset += length + 4;
            chainedInf.write(frame.getInf(), 0, frame.getInf().length);
            if ((frame.getPcb() & PCB_CHAINED) == 0) {
                byte[] apdu = chainedInf.toByteArray();
                chainedInf.reset();
                handleCommand(apdu);
            }
        }
        received.reset();
        received.write(buffer, offset, buffer.length - offset);
    }

    private void reply(byte[] data, byte[] statusWord, boolean unsolicited) {
        byte[] payload = new byte[data.length + 2];
        System.arraycopy(data, 0, payload, 0, data.length);
        System.arraycopy(statusWord, 0, payload, data.length, 2);
        byte pcb = unsolicited ? PCB_UNSOLICITED : 0x00;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0; start < payload.length; start += MAX_INF) {
            int end = Math.min(payload.length, start + MAX_INF);
            boolean last = end == payload.length;
            byte[] frame = new IsoBlockFrame(NAD, (byte) (last ? pcb : pcb | PCB_CHAINED), Arrays.copyOfRange(payload, start, end)).serialize();
            out.write(frame, 0, frame.length);
        }
        if (mDelegate != null) {
            mDelegate.onIncomingData(out.toByteArray());
        }
    }

    private void replyOk() {
        reply(new byte[0], SW_OK, false);
    }

    // --- commands ---------------------------------------------------------------------------

    private void handleCommand(byte[] apdu) {
        if (apdu.length < 4) {
            reply(new byte[0], SW_UNKNOWN_COMMAND, false);
            return;
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        byte p1 = apdu[2];
        byte[] data = commandData(apdu);

        if (cla == 0xD0 && ins == 0x00) {
            prompted = false;
            replyResetDevice();
        } else if (cla == 0xD0 && ins == 0x02) {
            replyDeviceInformation();
        } else if (cla == 0xD0 && ins == 0x09) {
            replyConfiguration(p1);
        } else if (cla == 0xD0 && ins == 0x60) {
            replyCardStatus();
        } else if (cla == 0xD0 && ins == 0x62) {
            replyBatteryStatus();
        } else if (cla == 0xEE && ins == 0xE0) {
            // DUKPT (bit 0x02) and key block protection key (bit 0x04) are both installed.
            reply(template(TEMPLATE_RESPONSE, primitive(TAG_P2PE_STATUS, new byte[]{0x06})), SW_OK, false);
        } else if (cla == 0xD2 && ins == 0x01) {
            showText(data);
            replyOk();
        } else if (cla == 0xDE && ins == 0xC1) {
            // Contactless: the reader waits for a tap; the magnetic stripe card is swiped instead.
            contactlessRunning = true;
        } else if (cla == 0xDE && ins == 0xD1) {
            startTransaction(data);
        } else if (cla == 0xDE && ins == 0xD2) {
            continueTransaction(data);
        } else if (cla == 0xD0 && ins == 0xFF) {
            // Abort: a running transaction ends.
            contactlessRunning = false;
            if (transactionAmount != null) {
                transactionAmount = null;
                transactionEnded = true;
            }
            replyOk();
        } else if (cla == 0xD0 || cla == 0xD2 || cla == 0xEE || cla == 0xDE || cla == 0x00) {
            // Abort, clock, keyboard, prompts, key import, files: done, nothing to report.
            replyOk();
        } else {
            reply(new byte[0], SW_UNKNOWN_COMMAND, false);
        }
    }

    /**
     * The command data of a case 3 or case 4 APDU (CLA INS P1 P2 Lc data [Le]); empty otherwise.
     */
    private static byte[] commandData(byte[] apdu) {
        if (apdu.length <= 5) {
            return new byte[0];
        }
        int lc = apdu[4] & 0xFF;
        if (5 + lc > apdu.length) {
            return new byte[0];
        }
        return Arrays.copyOfRange(apdu, 5, 5 + lc);
    }

    private void replyResetDevice() {
        byte[] mpi = template(TAG_SOFTWARE_INFORMATION,
                primitive(TAG_IDENTIFIER, ascii("M000-MPI")),
                primitive(TAG_VERSION, ascii(MPI_VERSION)));
        byte[] os = template(TAG_SOFTWARE_INFORMATION,
                primitive(TAG_IDENTIFIER, ascii("M000-PRODOS")),
                primitive(TAG_VERSION, ascii(OS_VERSION)));
        reply(template(TEMPLATE_RESPONSE, primitive(TAG_SERIAL_NUMBER, ascii(SERIAL_NUMBER)), mpi, os), SW_OK, false);
    }

    private void replyDeviceInformation() {
        reply(template(TEMPLATE_RESPONSE,
                keyValue("Hardware", HARDWARE),
                keyValue("Serial", SERIAL_NUMBER.substring(0, 3) + "-" + SERIAL_NUMBER.substring(3, 6) + "-" + SERIAL_NUMBER.substring(6))),
                SW_OK, false);
    }

    /**
     * GET CONFIGURATION. P1 00: the configuration files with their versions; P1 01: the hash block
     * of the contact EMV kernel (16 raw bytes, the kernel hash in bytes 8 to 11); P1 02: the
     * contactless kernels with their hashes.
     */
    private void replyConfiguration(byte p1) {
        if (p1 == 0x01) {
            byte[] hashBlock = new byte[16];
            byte[] kernelHash = {0x4A, 0x2B, 0x3C, 0x4D};
            System.arraycopy(kernelHash, 0, hashBlock, 8, kernelHash.length);
            reply(hashBlock, SW_OK, false);
        } else if (p1 == 0x02) {
            reply(template(TEMPLATE_RESPONSE,
                    template(TAG_SOFTWARE_INFORMATION, primitive(TAG_IDENTIFIER, ascii("EMVL2K2")), primitive(TAG_VERSION, kernelHash(2))),
                    template(TAG_SOFTWARE_INFORMATION, primitive(TAG_IDENTIFIER, ascii("EMVL2K3")), primitive(TAG_VERSION, kernelHash(3)))),
                    SW_OK, false);
        } else {
            reply(template(TEMPLATE_RESPONSE,
                    template(TAG_KEY_VALUE_PAIR, primitive(TAG_IDENTIFIER, ascii("MPI-Dynamic.cfg")), primitive(TAG_VERSION, ascii("1.0"))),
                    template(TAG_KEY_VALUE_PAIR, primitive(TAG_IDENTIFIER, ascii("emv.cfg")), primitive(TAG_VERSION, ascii("2.1")))),
                    SW_OK, false);
        }
    }

    /**
     * The 16-byte hash of a contactless kernel.
     */
    private static byte[] kernelHash(int kernel) {
        byte[] hash = new byte[16];
        for (int i = 0; i < hash.length; i++) {
            hash[i] = (byte) (kernel * 16 + i);
        }
        return hash;
    }

    private void replyBatteryStatus() {
        // Status 0: running on battery; level in percent.
        reply(template(TEMPLATE_RESPONSE,
                primitive(TAG_BATTERY_STATUS, new byte[]{0x00}),
                primitive(TAG_BATTERY_LEVEL, new byte[]{85})), SW_OK, false);
    }

    /**
     * The current card status (no card in the slot). A card held at the reader is then swiped, once
     * the display has asked for it.
     */
    private void replyCardStatus() {
        reply(template(TEMPLATE_RESPONSE, primitive(TAG_CARD_STATUS, new byte[]{cardInSlot ? CARD_IN_SLOT : 0x00, 0x00})), SW_OK, false);
        String[] tracks = prompted ? takePresentedCard() : null;
        if (tracks != null) {
            reader.schedule(() -> swipe(tracks), CARD_HOLDER_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        } else if (prompted && chipCard != null && !cardInSlot) {
            reader.schedule(this::insert, CARD_HOLDER_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The chip card goes into the slot: a running contactless transaction ends (other interface
     * used) and the card status follows unsolicited (card present, chip answered).
     */
    private void insert() {
        if (contactlessRunning) {
            contactlessRunning = false;
            reply(new byte[0], SW_OTHER_INTERFACE_ICC_USED, false);
        }
        cardInSlot = true;
        transactionEnded = false;
        reply(template(TEMPLATE_RESPONSE, primitive(TAG_CARD_STATUS, new byte[]{CARD_IN_SLOT, 0x00})), SW_OK, true);
    }

    /**
     * The card holder takes the card out of the slot.
     */
    private void remove() {
        if (!cardInSlot) {
            return;
        }
        cardInSlot = false;
        chipCard = null;
        reply(template(TEMPLATE_RESPONSE, primitive(TAG_CARD_STATUS, new byte[]{0x00, 0x00})), SW_OK, true);
    }

    /**
     * A chip card has service code 2xx or 6xx (the first digit after the expiry date in track 2).
     */
    static boolean hasChip(String track2) {
        int separator = track2 != null ? Math.max(track2.indexOf('='), track2.indexOf('D')) : -1;
        if (separator < 0 || track2.length() < separator + 6) {
            return false;
        }
        char serviceCode = track2.charAt(separator + 5);
        return serviceCode == '2' || serviceCode == '6';
    }

    /**
     * A swipe ends a running contactless transaction (other interface used); the tracks follow
     * unsolicited, with the masked track 2.
     */
    private void swipe(String[] tracks) {
        if (contactlessRunning) {
            contactlessRunning = false;
            reply(new byte[0], SW_OTHER_INTERFACE_MAGSTRIPE_USED, false);
        }
        if (hasChip(tracks[1])) {
            chipCard = tracks;
        }
        List<byte[]> items = new ArrayList<>();
        // Byte 1, bit 0x01: magnetic stripe data read; bits 0x02/0x04/0x08: track 1/2/3 present.
        byte trackBits = 0x01;
        int[] trackTags = {TAG_TRACK1, TAG_TRACK2, TAG_TRACK3};
        for (int i = 0; i < 3; i++) {
            if (tracks[i] != null) {
                trackBits |= (byte) (0x02 << i);
            }
        }
        items.add(primitive(TAG_CARD_STATUS, new byte[]{0x00, trackBits}));
        for (int i = 0; i < 3; i++) {
            if (tracks[i] != null) {
                items.add(primitive(trackTags[i], ascii(tracks[i])));
            }
        }
        if (tracks[1] != null) {
            items.add(primitive(TAG_MASKED_TRACK2, ascii(maskTrack2(tracks[1]))));
        }
        reply(template(TEMPLATE_RESPONSE, items.toArray(new byte[0][])), SW_OK, true);
    }

    /**
     * Keeps the first six and last four digits of the card number and masks the rest with '*'.
     */
    static String maskTrack2(String track2) {
        String body = track2.startsWith(";") ? track2.substring(1) : track2;
        int separator = body.indexOf('=');
        if (separator < 0) {
            separator = body.indexOf('D');
        }
        if (separator < 10) {
            return body;
        }
        StringBuilder masked = new StringBuilder(body);
        for (int i = 6; i < separator - 4; i++) {
            masked.setCharAt(i, '*');
        }
        return masked.toString();
    }

    private synchronized void showText(byte[] data) {
        prompted = true;
        if (cardInSlot && transactionEnded) {
            // The display tells the card holder that the transaction is over: the card comes out.
            reader.schedule(this::remove, CARD_HOLDER_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }
        displayedLines.clear();
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r")) {
            displayedLines.add(line);
        }
    }

    /**
     * Start of an EMV transaction with the card in the slot: the card's application is selected
     * and the reader asks the terminal for its decision (terminal risk management) with the
     * application data and the masked card number and track 2 equivalent. No card: 9F23.
     */
    private void startTransaction(byte[] data) {
        if (!cardInSlot || chipCard == null) {
            reply(new byte[0], SW_NO_SMART_CARD, false);
            return;
        }
        PrimitiveTlv amount = findPrimitive(data, TAG_AMOUNT_AUTHORISED);
        transactionAmount = amount != null ? amount.getValue() : new byte[6];
        PrimitiveTlv date = findPrimitive(data, TAG_TRANSACTION_DATE);
        transactionDate = date != null ? digits(date.getValue()) : null;
        applicationTransactionCounter++;
        reply(template(TEMPLATE_DECISION_REQUIRED, applicationData().toArray(new byte[0][])), SW_OK, false);
    }

    /**
     * The selected application (the first AID and the name of the card's scheme, the scheme found
     * from the card number) and the card's data, masked as the reader reports them.
     */
    private List<byte[]> applicationData() {
        String maskedTrack2 = maskTrack2(chipCard[1]);
        int separator = maskedTrack2.indexOf('=');
        String expiry = applicationExpiryDate();
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(CardHelper.parseAccountNumberFromTrack2(chipCard[1]), false);
        byte[] applicationId = ByteHelper.fromHexString(PaymentDetailsSchemesContainer.getAidsForScheme(scheme)[0]);
        return new ArrayList<>(Arrays.asList(
                primitive(0x4F, applicationId),
                primitive(0x84, applicationId),
                primitive(0x9F06, applicationId),
                primitive(0x50, ascii(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme).toUpperCase(Locale.ROOT))),
                primitive(0x5F24, bcd(expiry)),
                primitive(0x5F34, new byte[]{0x01}),
                primitive(TAG_MASKED_PAN, nibbles(maskedTrack2.substring(0, separator))),
                primitive(TAG_MASKED_TRACK2_EQUIVALENT, nibbles(maskedTrack2))));
    }

    /**
     * The expiry date of the card's application (YYMMDD): the last day of the month in track 2.
     */
    private String applicationExpiryDate() {
        int separator = chipCard[1].indexOf('=');
        return chipCard[1].substring(separator + 1, separator + 5) + "31";
    }

    /**
     * Processing restrictions: the application has expired when its expiry date lies before the
     * transaction date (two-digit years below 50 are 20YY, as EMV reads them).
     */
    private boolean applicationExpired() {
        return transactionDate != null && fullDate(applicationExpiryDate()) < fullDate(transactionDate);
    }

    private static int fullDate(String yymmdd) {
        int year = Integer.parseInt(yymmdd.substring(0, 2));
        return (year < 50 ? 20000000 : 19000000) + year * 10000 + Integer.parseInt(yymmdd.substring(2, 6));
    }

    /**
     * Continuation of an EMV transaction. With the terminal data (terminal id) the card asks to go
     * online (ARQC), or, for an expired application, declines offline (AAC, terminal action
     * analysis); with the terminal's decision on the online result it approves (TC) or declines
     * (AAC).
     */
    private void continueTransaction(byte[] data) {
        PrimitiveTlv decision = findPrimitive(data, TAG_DECISION);
        if (transactionAmount == null || chipCard == null) {
            // No transaction is running.
            reply(new byte[0], SW_UNKNOWN_COMMAND, false);
            return;
        }
        if (decision == null && applicationExpired()) {
            List<byte[]> items = new ArrayList<>(Arrays.asList(cardData((byte) 0x00)));
            items.add(primitive(TAG_TERMINAL_VERIFICATION_RESULTS, TVR_EXPIRED_APPLICATION));
            reply(template(TEMPLATE_DECLINED, items.toArray(new byte[0][])), SW_OK, false);
            transactionAmount = null;
            transactionEnded = true;
            return;
        }
        if (decision == null) {
            reply(template(TEMPLATE_ONLINE_AUTHORISATION, cardData((byte) 0x80)), SW_OK, false);
            return;
        }
        boolean approved = decision.getValue().length > 0 && decision.getValue()[0] != 0;
        reply(template(approved ? TEMPLATE_APPROVED : TEMPLATE_DECLINED, cardData(approved ? (byte) 0x40 : 0x00)), SW_OK, false);
        transactionAmount = null;
        transactionEnded = true;
    }

    /**
     * The EMV data of the card's answer: cryptogram information (9F27), a cryptogram computed over
     * amount, counter and cryptogram type (9F26), the counter (9F36), amount (9F02) and the
     * application data.
     */
    private byte[][] cardData(byte cryptogramInformation) {
        byte[] cryptogram = new byte[8];
        byte[] amount = transactionAmount != null ? transactionAmount : new byte[6];
        for (int i = 0; i < amount.length; i++) {
            cryptogram[i % 8] ^= amount[i];
        }
        cryptogram[6] ^= (byte) (applicationTransactionCounter >> 8);
        cryptogram[7] ^= (byte) applicationTransactionCounter;
        cryptogram[0] ^= cryptogramInformation;
        List<byte[]> items = new ArrayList<>(Arrays.asList(
                primitive(0x9F27, new byte[]{cryptogramInformation}),
                primitive(0x9F26, cryptogram),
                primitive(0x9F36, new byte[]{(byte) (applicationTransactionCounter >> 8), (byte) applicationTransactionCounter}),
                primitive(TAG_AMOUNT_AUTHORISED, amount)));
        items.addAll(applicationData());
        return items.toArray(new byte[0][]);
    }

    // --- TLV --------------------------------------------------------------------------------

    private static byte[] tagBytes(int tag) {
        if ((tag & 0xFF0000) != 0) {
            return new byte[]{(byte) (tag >> 16), (byte) (tag >> 8), (byte) tag};
        }
        if ((tag & 0xFF00) != 0) {
            return new byte[]{(byte) (tag >> 8), (byte) tag};
        }
        return new byte[]{(byte) tag};
    }

    private static byte[] primitive(int tag, byte[] value) {
        return new PrimitiveTlv(tagBytes(tag), value).serialize();
    }

    private static byte[] template(int tag, byte[]... items) {
        ConstructedTlv template = new ConstructedTlv(tagBytes(tag));
        for (byte[] item : items) {
            template.addItem(TlvObject.deserialize(item));
        }
        return template.serialize();
    }

    private static byte[] keyValue(String key, String value) {
        return template(TAG_KEY_VALUE_PAIR, primitive(TAG_IDENTIFIER, ascii(key)), primitive(TAG_VERSION, ascii(value)));
    }

    /**
     * Card data in nibbles, as the card holds it: digits, 'D' for the field separator, 'C' for a
     * masked digit, padded with 'F' to whole bytes.
     */
    private static byte[] nibbles(String cardData) {
        String digits = cardData.replace('=', 'D').replace('*', 'C');
        return bcd(digits.length() % 2 != 0 ? digits + "F" : digits);
    }

    /**
     * Packs a string of decimal digits two to a byte (YYMMDD dates).
     */
    private static byte[] bcd(String digits) {
        byte[] packed = new byte[digits.length() / 2];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return packed;
    }

    /**
     * Unpacks BCD bytes to their digits.
     */
    private static String digits(byte[] packed) {
        StringBuilder digits = new StringBuilder();
        for (byte b : packed) {
            digits.append(String.format("%02X", b));
        }
        return digits.toString();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The first primitive item with this tag in the command data (an E0 template), or null.
     */
    private static PrimitiveTlv findPrimitive(byte[] data, int tag) {
        if (data.length == 0) {
            return null;
        }
        TlvObject root;
        try {
            root = TlvObject.deserialize(data);
        } catch (RuntimeException e) {
            return null;
        }
        return findPrimitive(root, tagBytes(tag));
    }

    private static PrimitiveTlv findPrimitive(TlvObject tlv, byte[] tag) {
        if (tlv instanceof PrimitiveTlv && tlv.hasThisTag(tag)) {
            return (PrimitiveTlv) tlv;
        }
        if (tlv instanceof ConstructedTlv) {
            for (TlvObject item : ((ConstructedTlv) tlv).getItems()) {
                PrimitiveTlv found = findPrimitive(item, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
