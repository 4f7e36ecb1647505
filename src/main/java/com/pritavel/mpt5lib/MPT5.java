package com.pritavel.mpt5lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Jádro knihovny: jediná instance, její moduly, čísla telegramů, fronta k odeslání a rozdělení
 * přijatých paketů modulům.
 *
 * Packet layout (the one BTThread checks): [0] start byte 0xA6, [1] total length including the
 * CRC, [2] address, [3] packet type, [4] telegram id or command extension, [5..] data, then the
 * big-endian CRC-16 (poly 0x1021, start 0xFFFF) over the first length-2 bytes. Packets made by
 * Vytvor_paket_s_obalkou2_3SE carry the address ADRESA_OBALKA; packets for the taximeter itself
 * (Vytvor_paketTax) carry the address their caller gives, and their answers come back with it.
 * A worker thread hands the received packets on and polls the modules every 10 ms.
 */
public class MPT5 {

    private static final String TAG = "MPT5";

    /**
     * Set and cleared only under the MPT5.class lock. Readers may see null after InternalExit.
     */
    public static MPT5 Instance = null;
    public static OnApiExitListener ApiExitListener = null;

    public enum NationalVariantIDs_t {
        CZ,
        SE
    }

    /** Receives bytes from a link (Bluetooth socket or USB serial). */
    public interface IReadBytes {
        void ReadBytes(byte[] data, int count);
    }

    /** Told when the library ends. */
    public interface OnApiExitListener {
        void OnApiExit();
    }

    /** start byte of every packet */
    static final byte ID_PAKETU = (byte) 0xA6;
    /** address of the packets with the envelope (commands of the library) */
    static final byte ADRESA_OBALKA = 2;
    /** address of the taximeter's own packets (ParameterOfDrive) */
    static final byte ADRESA_TAXAMETR = 1;
    /** handler message: a block of the taximeter state (obj = byte[133]) */
    static final int ZPRAVA_STAV_TAX = 1;

    public NationalVariantIDs_t T_TaxameterNationalVariant = NationalVariantIDs_t.CZ;

    /** Runs on the main looper: a state block becomes the current state and goes to the listener. */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ZPRAVA_STAV_TAX && msg.obj instanceof byte[]) {
                aktStav.Parse((byte[]) msg.obj);
            } else {
                Log.w(TAG, "message " + msg.what + ": " + msg.obj);
            }
        }
    };

    public Parameters T_Parameters;
    public TaximeterState aktStav;
    public AbsDiscountList T_AbsDiscountList;
    public AddressLoacation T_AddressLocation;
    public ExtensionCodeModule T_ExtensionCodeModule;
    public FaultListModule T_FaultListModule;
    public FixedPriceJourney T_FixedPriceJourney;
    public FixedPriceList T_FixedPriceList;
    public Identification T_Identification;
    public PrintSets T_PrintSets;
    public PrintUserTask T_PrintUserTask;
    public ReceiptListModule T_ReceiptListModule;
    public RecorderListModule T_RecorderListModule;
    public RelDiscountList T_RelDiscountList;
    public SmartTariffGroupListModule T_SmartTariffGroupListModule;
    public SmartTariffListModule T_SmartTariffListModule;
    public SmartTariffModule T_SmartTariffModule;
    public SupplementList T_SupplementList;
    public TariffListModule T_TariffListModule;
    public UtAndBmpMemories T_UtAndBmpMemories;
    public PrinterStatusModule T_PrinterStatusModule;
    public ParameterOfDrive parameterOfDrive;
    public Drivers drivers;
    public GPS gps;
    public BluetoothMain bluetoothMain;
    BluetoothModeManager T_BluetoothModeManager;

    /**
     * A byte counter: it starts at 0, so the first id is 1. It wraps from 127 to -128, and from -1
     * back to 0.
     */
    private byte telId = 0;

    /** packets received from the Bluetooth service, in arrival order */
    private final LinkedBlockingQueue<byte[]> PrijatePakety = new LinkedBlockingQueue<byte[]>();
    private Thread vlakno;
    /**
     * volatile so the worker sees the flag that Stop sets.
     */
    private volatile boolean konec = false;

    MPT5(Context context) {
        T_Parameters = new Parameters(this);
        aktStav = new TaximeterState(this);
        T_AbsDiscountList = new AbsDiscountList(this);
        T_AddressLocation = new AddressLoacation(context, this);
        T_ExtensionCodeModule = new ExtensionCodeModule(this);
        T_FaultListModule = new FaultListModule(this);
        T_FixedPriceJourney = new FixedPriceJourney(this);
        T_FixedPriceList = new FixedPriceList(this);
        T_Identification = new Identification(this);
        T_PrintSets = new PrintSets(this);
        T_PrintUserTask = new PrintUserTask(this);
        T_ReceiptListModule = new ReceiptListModule(this);
        T_RecorderListModule = new RecorderListModule(this);
        T_RelDiscountList = new RelDiscountList(this);
        T_SmartTariffGroupListModule = new SmartTariffGroupListModule(this);
        T_SmartTariffListModule = new SmartTariffListModule(this);
        T_SmartTariffModule = new SmartTariffModule(this);
        T_SupplementList = new SupplementList(this);
        T_TariffListModule = new TariffListModule(this);
        T_UtAndBmpMemories = new UtAndBmpMemories(this);
        T_PrinterStatusModule = new PrinterStatusModule(this);
        parameterOfDrive = new ParameterOfDrive(this);
        drivers = new Drivers(this);
        gps = new GPS(context, this);
        T_BluetoothModeManager = new BluetoothModeManager(this);
        bluetoothMain = new BluetoothMain(context, this);
    }

    /**
     * Starts the library once: the modules, the link to the Bluetooth service and the worker
     * thread. Must be called on a thread with a looper (the GPS module posts to it).
     */
    public static void InitAPI(Context context) {
        synchronized (MPT5.class) {
            if (Instance != null)
                return;
            // The application context keeps no Activity alive.
            Instance = new MPT5(context.getApplicationContext());
            // Started inside the lock, so a concurrent InitAPI returns only once a started
            // instance exists.
            Instance.Start();
        }
    }

    /** Ends the library: the worker thread and the link stop, then the listener is told. */
    public static void InternalExit() {
        MPT5 mpt5;
        // Cleared under the lock, then stopped outside it, so a new InitAPI can build a fresh
        // instance meanwhile.
        synchronized (MPT5.class) {
            mpt5 = Instance;
            Instance = null;
        }
        if (mpt5 == null)
            return;
        mpt5.Stop();
        OnApiExitListener listener = ApiExitListener;
        if (listener != null)
            listener.OnApiExit();
    }

    void Start() {
        bluetoothMain.Start();
        vlakno = new Thread(new Runnable() {
            @Override
            public void run() {
                Smycka();
            }
        }, "MPT5-Thread");
        vlakno.start();
    }

    void Stop() {
        konec = true;
        bluetoothMain.Stop();
        // No self-join when the worker itself ends the library. The join waits at most 2 s and
        // then moves on.
        if (vlakno != null && vlakno != Thread.currentThread()) {
            vlakno.interrupt();
            try {
                vlakno.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Worker thread: hands on what came in, then lets every module do its part. */
    private void Smycka() {
        while (!konec) {
            try {
                byte[] paket;
                // The queue is drained completely before the modules run, so they see every packet
                // received so far.
                while ((paket = PrijatePakety.poll()) != null)
                    ZpracujPaket(paket);
                drivers.DoOperations();
                parameterOfDrive.DoOperations();
                T_Identification.v_DoOperations();
                T_PrintSets.v_DoOperations();
                T_PrintUserTask.v_DoOperations();
                T_PrintUserTask.v_CheckTimeout();
                gps.DoOperations();
                T_AddressLocation.DoOperations();
                T_BluetoothModeManager.DoOperations();
            } catch (RuntimeException e) {
                Log.e(TAG, "worker", e);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the worker at once.
                return;
            }
        }
    }

    /** Called by the link with one whole, checked packet. */
    void PrijmiPaket(byte[] paket) {
        PrijatePakety.add(paket);
    }

    /** Gives a received packet to the module it belongs to. */
    void ZpracujPaket(byte[] paket) {
        // Seven bytes is the minimum: a five-byte header plus the CRC. Shorter packets, or a wrong
        // start byte, are dropped.
        if (paket.length < 7 || paket[0] != ID_PAKETU)
            return;
        // The length byte is read unsigned (0xC8 is 200) and capped at the array length. Bytes
        // past the length are ignored.
        int delka = Math.min(paket[1] & 0xFF, paket.length);
        // The index of the first CRC byte: a 10-byte packet gives 8, so the data are bytes 5 to 7.
        int konecDat = delka - 2;
        ArrayList<Byte> data = new ArrayList<Byte>(delka);
        for (int i = 0; i < delka; i++)
            data.add(paket[i]);
        if (paket[2] == ADRESA_TAXAMETR) {
            // [3] answer type, [4] telegram id, [5] result
            parameterOfDrive.ZpracovanaPrichoziData(data, 1, 5, (byte) (konecDat - 5), 4, handler);
            return;
        }
        int typ = paket[3] & 0xFF;
        byte telId = paket[4];
        // The state module is asked first, then drivers, then Commands. The first one that takes
        // the packet ends the chain.
        if (aktStav.ZpracovanaPrichoziData(data, typ, konecDat, telId, 5, handler))
            return;
        if (drivers.ZpracovanaPrichoziData(data, typ, konecDat, telId, 5, handler))
            return;
        Commands.ProcessIncommingCommand(data, typ, konecDat, telId, 5, handler, this);
    }

    public byte IncTelIDAndGet() {
        // The queue object guards the counter; every increment must use the same lock.
        synchronized (PrijatePakety) {
            return ++telId;
        }
    }

    /** Puts a packet in the send queue of the Bluetooth service. */
    public void PridejDoFrontyKOdeslani(byte[] packet) {
        bluetoothMain.PridejDoFrontyKOdeslani(packet);
    }

    /** A packet with the envelope: [A6][len][ADRESA_OBALKA][type][data][CRC]. */
    public byte[] Vytvor_paket_s_obalkou2_3SE(byte type, byte[] data) {
        // Six bytes of overhead: four header bytes and two CRC bytes, with no telegram id. Three
        // data bytes give a 9-byte packet.
        byte[] paket = new byte[data.length + 6];
        paket[2] = ADRESA_OBALKA;
        paket[3] = type;
        System.arraycopy(data, 0, paket, 4, data.length);
        return DoplnHlavickuACrc(paket);
    }

    /** A packet for the taximeter: [A6][len][address][output][telId][data 0..length-1][CRC]. */
    public byte[] Vytvor_paketTax(byte output, byte address, int telId, byte[] data, int length) {
        // Only the first length bytes of data are copied. A length greater than data.length makes
        // arraycopy throw.
        byte[] paket = new byte[length + 7];
        paket[2] = address;
        paket[3] = output;
        paket[4] = (byte) telId;
        System.arraycopy(data, 0, paket, 5, length);
        return DoplnHlavickuACrc(paket);
    }

    private static byte[] DoplnHlavickuACrc(byte[] paket) {
        paket[0] = ID_PAKETU;
        // The length byte holds the total size. A packet over 255 bytes cannot be described,
        // because the cast wraps.
        paket[1] = (byte) paket.length;
        // The header must be written before the CRC, since the CRC covers it.
        int crc = Get_crc(paket, paket.length - 2);
        // The CRC is stored high byte first.
        paket[paket.length - 2] = (byte) ((crc >> 8) & 0xFF);
        paket[paket.length - 1] = (byte) (crc & 0xFF);
        return paket;
    }

    /** CRC-16 of BTThread: polynomial 0x1021, start value 0xFFFF, MSB first. */
    static int Get_crc(byte[] data, int delka) {
        // For the ASCII text "123456789" this gives 0x29B1. For no bytes at all it gives 0xFFFF.
        int crc = 0xFFFF;
        for (int i = 0; i < delka; i++) {
            // The mask stops sign extension, so 0xA6 counts as 166 and not -90.
            int temp = (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                if (((crc ^ temp) & 0x8000) != 0)
                    crc = ((crc << 1) & 0xFFFF) ^ 0x1021;
                else
                    crc = (crc << 1) & 0xFFFF;
                temp = (temp << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
