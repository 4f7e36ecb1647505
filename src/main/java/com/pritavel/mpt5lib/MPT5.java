package com.pritavel.mpt5lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Core of the taximeter library: the one instance, its modules, the telegram ids and the send
 * queue.
 * Compile level (issue 8): the members that the modules and the plug-in use; the library work
 * (packets, queue, routing of received data) comes with the Pritavel issue.
 */
public class MPT5 {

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

    public NationalVariantIDs_t T_TaxameterNationalVariant = NationalVariantIDs_t.CZ;
    public Handler handler = new Handler(Looper.getMainLooper());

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

    private byte telId = 0;

    public static void InitAPI(Context context) {
    }

    public static void InternalExit() {
    }

    public byte IncTelIDAndGet() {
        return ++telId;
    }

    public void PridejDoFrontyKOdeslani(byte[] packet) {
    }

    public byte[] Vytvor_paket_s_obalkou2_3SE(byte type, byte[] data) {
        return new byte[0];
    }

    public byte[] Vytvor_paketTax(byte output, byte address, int telId, byte[] data, int length) {
        return new byte[0];
    }
}
