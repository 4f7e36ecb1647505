/*
 * Robolectric tests of the MPT5 taximeter library. They cover CRC and length checks on built
 * packets, how BTThread cuts a Bluetooth byte stream into packets, how ZpracujPaket dispatches
 * received packets, and the request/answer modules. Most module tests use answeringAtOnce, where
 * the simulated taximeter answers inside the call that sends the request, so each getter must keep
 * an answer that arrives before it starts waiting. Across these modules a getter that returns
 * false has filled the requested value, while true is asserted for a failed memory head read.
 */
package com.pritavel.mpt5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

/** The packets of the library: CRC, reassembly from the byte stream, and where a packet goes. */
@RunWith(RobolectricTestRunner.class)
public class Mpt5PacketTest {

    /**
     * Boxes the bytes into the ArrayList<Byte> that KontrolaPaketu checks.
     */
    private static ArrayList<Byte> list(byte[] b) {
        ArrayList<Byte> l = new ArrayList<Byte>();
        for (byte x : b)
            l.add(x);
        return l;
    }

    /**
     * Joins arrays in two passes: the first sums the lengths to size the result, and the second
     * copies each part after the previous one, so concat({1,2},{3}) gives {1,2,3}.
     */
    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts)
            n += p.length;
        byte[] r = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, at, p.length);
            at += p.length;
        }
        return r;
    }

    /** An MPT5 whose taximeter answers each request at once, before the sending call returns. */
    private static MPT5 answeringAtOnce(final BiConsumer<MPT5, byte[]> taximeter) {
        // Overrides the send queue so nothing goes over Bluetooth. The lambda gets the module and
        // the raw request packet, and the dispatching lambdas below read the command id from byte
        // 3 of that packet.
        return new MPT5(RuntimeEnvironment.getApplication()) {
            @Override
            public void PridejDoFrontyKOdeslani(byte[] packet) {
                taximeter.accept(this, packet);
            }
        };
    }

    @Test
    public void crcAndLengthDecideWhetherAPacketIsWhole() {
        // CRC-16 poly 0x1021 start 0xFFFF: the standard check value over "123456789"
        assertEquals(0x29B1, MPT5.Get_crc("123456789".getBytes(StandardCharsets.US_ASCII), 9));

        MPT5 mpt5 = new MPT5(RuntimeEnvironment.getApplication());
        // The asserted prefix shows the 0xA6 start byte first, command 50 at index 3 and the
        // payload byte 7 at index 4.
        byte[] p = mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 50, new byte[]{7});
        assertArrayEquals(new byte[]{(byte) 0xA6, 7, 2, 50, 7}, Arrays.copyOf(p, 5));
        // BTThread has its own CRC routine, so the same check value is asserted for it as for
        // MPT5.Get_crc.
        BTThread thread = new BTThread(null);
        assertEquals(0x29B1, thread.get_crc("123456789".getBytes(StandardCharsets.US_ASCII), 9));
        assertTrue(thread.KontrolaPaketu(list(p)));
        byte[] bad = p.clone();
        // Flips the low bit of the payload byte (7 becomes 6), so the stored CRC no longer
        // matches.
        bad[4] ^= 1;
        assertFalse(thread.KontrolaPaketu(list(bad)));
        // A packet missing its last byte must also fail.
        assertFalse(thread.KontrolaPaketu(list(Arrays.copyOf(p, p.length - 1))));
        // The value 300 appears at index 4 as its low byte, 44 (300 - 256).
        byte[] tax = mpt5.Vytvor_paketTax((byte) 0x20, (byte) 1, 300, new byte[]{2, 9}, 1);
        assertArrayEquals(new byte[]{(byte) 0xA6, 8, 1, 0x20, 44, 2}, Arrays.copyOf(tax, 6));
        assertTrue(thread.KontrolaPaketu(list(tax)));
    }

    @Test
    public void streamIsCutIntoPacketsSkippingNoise() {
        final List<byte[]> toApps = new ArrayList<byte[]>();
        // A BTThread whose service stub collects each whole packet that is passed on to the apps.
        BTThread thread = new BTThread(new MPT5BluetoothService() {
            @Override
            public void SendMessageToApp(byte[] data) {
                toApps.add(data);
            }
        });
        MPT5 mpt5 = new MPT5(RuntimeEnvironment.getApplication());
        byte[] first = mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 51, new byte[]{5, 0});
        byte[] second = mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 49, new byte[]{6, 1});
        byte[] corrupt = second.clone();
        // Changes the second payload byte from 1 to 0, so this copy fails its CRC.
        corrupt[5] = 0;

        // noise, then a packet in two pieces
        byte[] chunk = concat(new byte[]{1, 2, (byte) 0xA6}, Arrays.copyOf(first, 4));
        // Bytes 1 and 2 are noise, and the lone 0xA6 looks like a start byte but is not followed
        // by a real packet. Only the first four bytes of the real packet follow, so nothing may be
        // delivered yet.
        thread.precteniBT.ReadBytes(chunk, chunk.length);
        assertTrue(toApps.isEmpty());
        byte[] rest = Arrays.copyOfRange(first, 4, first.length);
        // The remaining bytes complete the packet, which is delivered once and byte for byte as
        // built.
        thread.precteniBT.ReadBytes(rest, rest.length);
        assertEquals(1, toApps.size());
        assertArrayEquals(first, toApps.get(0));

        // a corrupt packet is dropped, the good one after it goes on
        byte[] both = concat(corrupt, second);
        // Both packets come in one read, and only the good one is delivered, as the second entry.
        thread.precteniBT.ReadBytes(both, both.length);
        assertEquals(2, toApps.size());
        assertArrayEquals(second, toApps.get(1));
    }

    @Test
    public void statePacketIsParsedAndOtherAnswersGoToTheirModule() {
        MPT5 mpt5 = new MPT5(RuntimeEnvironment.getApplication());
        final List<TaximeterState.TaxiCurrentState> states = new ArrayList<TaximeterState.TaxiCurrentState>();
        mpt5.aktStav.CurrentStateListener = states::add;

        // The body is two leading bytes, the first set to 1, followed by the 133-byte state block
        // copied at offset 2.
        byte[] body = new byte[2 + 133];
        body[0] = 1;
        byte[] block = new byte[133];
        block[0] = 14;
        block[1] = 12;
        block[2] = 26;
        block[9] = 0x2A;                     // serial 42
        block[10] = 0x14;                    // hired at a fixed price
        block[44] = 0x01;                    // 256 m
        block[54] = 3;                       // tariff 3
        System.arraycopy("NOC".getBytes(StandardCharsets.US_ASCII), 0, block, 55, 3);
        block[72] = 0x04;                    // fare 1024 hundredths
        block[132] = 0x10;                   // based on time
        System.arraycopy(block, 0, body, 2, 133);
        // Command 8 carries the state, and the main looper is idled before the listener's results
        // are checked.
        mpt5.ZpracujPaket(mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 8, body));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.size());
        TaximeterState.TaxiCurrentState s = states.get(0);
        assertEquals(ParameterOfDrive.TaxiState.HIRED, s.State);
        assertTrue(s.IsFixedrice);
        assertEquals(42, s.SerialNumber);
        assertEquals(256, s.JourneyDistance_m);
        assertEquals(3, s.CurrentTariff);
        assertEquals("NOC", s.CurrentTariffName);
        // 1024 hundredths give 10.24.
        assertEquals(10.24, s.Fare, 0.0001);
        assertEquals(TaximeterState.CalculationMethod_t.BASED_ON_TIME, s.CalculationMethod);
        // Day comes from block[0], which is 14.
        assertEquals(14, s.Day);

        // a driver answer with another telegram id than the request's is refused
        mpt5.drivers.SetState(Drivers.State.START_LOAD);
        // START_LOAD followed by DoOperations sends a driver request, and its telegram id is read
        // back from tel_id_send.
        mpt5.drivers.DoOperations();
        byte sent = mpt5.drivers.tel_id_send;
        byte[] answer = new byte[45];
        // One more than the sent id, so this command-2 answer does not match the request.
        answer[0] = (byte) (sent + 1);
        answer[3] = 21;
        answer[4] = 'X';
        mpt5.ZpracujPaket(mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 2, answer));
        assertEquals(Drivers.State.COMPLETED, mpt5.drivers.GetState());
        assertEquals("Bad synchronization", mpt5.drivers.Result.Error);
        assertFalse(mpt5.drivers.Result.Success);

        // the same answer with the right id gives the driver
        mpt5.drivers.SetState(Drivers.State.START_LOAD);
        mpt5.drivers.DoOperations();
        // With the matching id, the 'X' in answer[4] is expected back as the driver name.
        answer[0] = mpt5.drivers.tel_id_send;
        mpt5.ZpracujPaket(mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 2, answer));
        assertTrue(mpt5.drivers.Result.Success);
        assertEquals("X", mpt5.drivers.Result.DriverName);
    }

    @Test
    public void statusGettersHandTheValueToTheCaller() throws Exception {
        MPT5 mpt5 = new MPT5(RuntimeEnvironment.getApplication());
        final Parameters p = mpt5.T_Parameters;
        // the device answers both requests with 1 until the getters are done
        Thread device = new Thread(() -> {
            // Repeats both values every 5 ms, so a value arrives whenever a getter is waiting. An
            // interrupt during sleep returns and ends the thread.
            while (true) {
                p.OnNewParameterValue(0, Parameters.Individual_t.PRIVATE_STATUS.ordinal(), new byte[]{0, 0, 0, 1});
                p.OnNewParameterValue(0, Parameters.Individual_t.FB_USER_MEMORY_PRINT_ORDER.ordinal(), new byte[]{0, 0, 0, 1});
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        device.start();
        Parameters.PrivateStatusIDs[] privateStatus = new Parameters.PrivateStatusIDs[1];
        Parameters.UserReceiptMemoryPrintOrderIDs[] order = new Parameters.UserReceiptMemoryPrintOrderIDs[1];
        // finally stops and joins the device thread even when an assertion fails, so it does not
        // keep feeding values afterwards.
        try {
            assertFalse(p.GetPrivateStatus(privateStatus));
            assertFalse(p.GetReceipMemoryPrintOrderStatus(order));
        } finally {
            device.interrupt();
            device.join();
        }
        // The value {0,0,0,1} is expected to map to ON and to FIRST_API_THEN_SERVICE_MEM.
        assertEquals(Parameters.PrivateStatusIDs.ON, privateStatus[0]);
        assertEquals(Parameters.UserReceiptMemoryPrintOrderIDs.FIRST_API_THEN_SERVICE_MEM, order[0]);
    }

    @Test
    public void printSetGivesTheAnswerThatCameAtOnce() {
        final MPT5 mpt5 = new MPT5(RuntimeEnvironment.getApplication());
        // more than the 2 s timeout since the module was made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Sending the print request runs the worker's check and then delivers NO_PAPER, all before
        // Print starts waiting. Print must return that answer, not a timeout.
        mpt5.bluetoothMain = new BluetoothMain(RuntimeEnvironment.getApplication(), mpt5) {
            @Override
            void PridejDoFrontyKOdeslani(byte[] data) {
                // as the request goes out: the worker's timeout check, then the taximeter's answer
                mpt5.T_PrintSets.v_DoOperations();
                mpt5.T_PrintSets.OnPrintAnswer((byte) PrintSets.ErrorIDs_t.NO_PAPER.ordinal());
            }
        };
        assertEquals(PrintSets.ErrorIDs_t.NO_PAPER, mpt5.T_PrintSets.Print(PrintSetTypes.PrintSetIDs_t.LAST_RECEIPT_PRINTSET));
    }

    @Test
    public void listsAnsweredAtOnceAreRead() {
        GeneralTypes types = new GeneralTypes();
        // "TEN" is padded with zeros to 21 bytes, with 10 at index 14. Each list reads its own
        // fields from this same item.
        byte[] item = Arrays.copyOf("TEN".getBytes(StandardCharsets.US_ASCII), 21);
        item[14] = 10;

        GeneralTypes.BasicList rel = types.new BasicList(5);
        assertFalse(answeringAtOnce((m, p) -> m.T_RelDiscountList.OnItemData((byte) 0, 0, item)).T_RelDiscountList.GetList(rel));
        assertEquals("TEN", rel.Items[0].TextDescription);
        GeneralTypes.BasicList abs = types.new BasicList(5);
        assertFalse(answeringAtOnce((m, p) -> m.T_AbsDiscountList.OnItemData((byte) 0, 0, item)).T_AbsDiscountList.GetList(abs));
        // The 10 at index 14 is read as 0.10, which is 10 hundredths.
        assertEquals(0.10, abs.Items[0].Value, 0.0001);
        GeneralTypes.BasicList sup = types.new BasicList(5);
        assertFalse(answeringAtOnce((m, p) -> m.T_SupplementList.OnItemData((byte) 0, 0, item)).T_SupplementList.GetList(sup));
        assertEquals(0.10, sup.Items[0].Value, 0.0001);
        GeneralTypes.BasicList fixed = types.new BasicList(5);
        assertFalse(answeringAtOnce((m, p) -> m.T_FixedPriceList.OnItemData((byte) 0, 0, item)).T_FixedPriceList.GetList(fixed));
        assertEquals("TEN", fixed.Items[0].TextDescription);
        GeneralTypes.FaultList faults = types.new FaultList(30);
        assertFalse(answeringAtOnce((m, p) -> m.T_FaultListModule.OnItemData((byte) 0, 0, item)).T_FaultListModule.GetList(faults));
        // The fault list takes its module id from the first byte, 'T'.
        assertEquals('T', faults.Items[0].ModuleID);

        GeneralTypes.SmartTariffGroupList groups = types.new SmartTariffGroupList(10);
        assertFalse(answeringAtOnce((m, p) -> m.T_SmartTariffGroupListModule.OnItemData((byte) 0, 0, item)).T_SmartTariffGroupListModule.GetList(groups));
        assertEquals("TEN", groups.Items[0].Name);
        GeneralTypes.SmartTariffList smart = types.new SmartTariffList(99);
        assertFalse(answeringAtOnce((m, p) -> m.T_SmartTariffListModule.OnItemData((byte) 0, 0, item)).T_SmartTariffListModule.GetList(smart));
        assertEquals("TEN", smart.Items[0].Name);
        GeneralTypes.TariffList tariffs = types.new TariffList(99);
        // The tariff list is answered with 1 as the second argument, and its first item is
        // expected to be enabled.
        assertFalse(answeringAtOnce((m, p) -> m.T_TariffListModule.OnItemData((byte) 0, (byte) 1, item)).T_TariffListModule.GetList(tariffs));
        assertTrue(tariffs.Items[0].Enabled);
    }

    @Test
    public void recorderAnsweredAtOnceIsRead() {
        GeneralTypes types = new GeneralTypes();
        MPT5 mpt5 = answeringAtOnce((m, p) -> {
            // The info request is answered with 10 as the highest record id, and any other request
            // gets one record.
            if (p[3] == Commands.Cmd_IDs_t.GET_DYNAMIC_DATA_ARRAY_INFO_REQ.ordinal())
                m.T_RecorderListModule.OnInfoData((byte) 0, 3, 1, 10);
            else
                m.T_RecorderListModule.OnRecordData(2, 5, types.new T_TimeDate(), new byte[]{1, 2}, false);
        });
        GeneralTypes.RecorderListStatus status = types.new RecorderListStatus();
        assertFalse(mpt5.T_RecorderListModule.GetRecorderState(status));
        assertEquals(10, status.RecordID_max);

        ArrayList<GeneralTypes.RecordItem> records = new ArrayList<GeneralTypes.RecordItem>();
        // GetItems(records, 5, 1) is expected to yield exactly one record, whose FormatID is 3.
        assertFalse(mpt5.T_RecorderListModule.GetItems(records, 5, 1));
        assertEquals(1, records.size());
        assertEquals(3, records.get(0).FormatID);
    }

    @Test
    public void journeyReceiptsAndUserPrintKeepTheAnswerThatCameAtOnce() {
        // A fixed-price journey answered with 0 maps to OK.
        assertEquals(FixedPriceJourney.ErrorIDs_t.OK, answeringAtOnce((m, p) -> m.T_FixedPriceJourney.OnAnswer((byte) 0))
                .T_FixedPriceJourney.StartFixedPriceJourney(12.5, "AIRPORT"));

        // two receipts, in slots 0 and 1, numbered 100 and 101
        GeneralTypes types = new GeneralTypes();
        byte[] info = new byte[13];
        info[8] = 2;
        info[12] = 1;
        MPT5 receipts = answeringAtOnce((m, p) -> {
            if (p[3] == Commands.Cmd_IDs_t.GET_LIST_INFO_REQ.ordinal())
                m.T_ReceiptListModule.OnInfoData((byte) 0, info);
            else {
                byte[] receipt = new byte[239];
                // p[8] of the item request is the slot asked for, so slot 0 gets number 100 and
                // slot 1 gets 101.
                receipt[47] = (byte) (100 + p[8]);
                m.T_ReceiptListModule.OnItemData((byte) 0, p[8], receipt);
            }
        });
        GeneralTypes.ReceiptListInfo range = types.new ReceiptListInfo();
        assertFalse(receipts.T_ReceiptListModule.GetListInfo(range));
        // ReceiptMaxID 101 equals the number put in slot 1.
        assertEquals(101, range.ReceiptMaxID);
        GeneralTypes.ReceiptListStatus status = types.new ReceiptListStatus();
        assertFalse(receipts.T_ReceiptListModule.GetListState(status));
        // ReceiptID_min 100 is the number in slot 0.
        assertEquals(100, status.ReceiptID_min);

        // the user task is written, and the printer answers at once that it is busy
        MPT5 printer = answeringAtOnce((m, p) -> {
            // The write of the user task is answered with 0. The print request after it gets 1,
            // which PrintUserTask reports as PRINTER_BUSSY.
            if (p[3] == Commands.Cmd_IDs_t.WRITE_BMP_AND_UT_REQ.ordinal())
                m.T_UtAndBmpMemories.OnWriteAnswer((byte) 0);
            else
                m.T_PrintUserTask.OnPrintAnswer((byte) 1);
        });
        // One text row, "Taxi" in ARIAL_NARROW_26, left aligned.
        UtAndBmpElement row = printer.T_PrintUserTask.GetElementFromString("Taxi", UtAndBmpMemories.FontIDs_t.ARIAL_NARROW_26,
                UtAndBmpMemories.ControlCharIDs_t.LEFT, 0, 2, 1, 1);
        assertEquals(PrintUserTask.ErrorIDs_t.PRINTER_BUSSY, printer.T_PrintUserTask.PrintUserTask(
                new UtAndBmpElement[]{row}, PrintUserTask.ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL));

        // a memory head read answered at once with an error is a failure
        MPT5 head = answeringAtOnce((m, p) -> m.T_UtAndBmpMemories.OnReadAnswer((byte) 1, new byte[0]));
        assertTrue(head.T_UtAndBmpMemories.ReadMemoryModuleHead(0, new byte[2]));
    }
}
