/*
 * Reads and writes device parameters on an MPT5 through request and answer messages. The received
 * values and a validity flag for each parameter are kept in state inherited from
 * NationalParameters. A read runs in a fixed order: an UpdateParameter_ method clears the flag and
 * sends a get request, WaitForUpdated polls that flag until the answer arrives or time runs out,
 * and a Get_ method copies the cached value to the caller. Answers come in through
 * OnNewParameterValue, which hands them to the inherited handler. Throughout, a boolean result of
 * true means failure and false means success, so calls are chained with early returns.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.util.ArrayList;

public class Parameters extends NationalParameters {

    /**
     * Device handle passed to every request this class sends.
     */
    MPT5 t_MPT5;

    /**
     * The MPT5 given here is used by every later send; it is stored as is and not checked for
     * null.
     */
    public Parameters(MPT5 par_MPT5){
        this.t_MPT5 = par_MPT5;
    }

    /**
     * ParamID is read as an ordinal of Individual_t, the same numbering GetArrayFromParameterID
     * sends out. Only answers whose SenderID is 0 reach OnUpdateParameterAnswer; any other sender
     * is dropped without touching a value or flag.
     */
    void OnNewParameterValue(int SenderID, int ParamID, byte[] Data){
        Individual_t ParameterID = Individual_t.values()[ParamID];
        if(SenderID != 0)
            return;

        OnUpdateParameterAnswer(ParameterID, Data);
    }


    /**
     * Builds a set-request payload of eight header bytes followed by a copy of Data, so 4 data
     * bytes give a 12-byte buffer. Bytes 0 to 5 stay zero, bytes 6 and 7 carry the parameter ID
     * high byte first, and Data starts at byte 8. Returns true when s8_SendRequest gives a
     * positive result, which the readers in this class treat as failure.
     */
    boolean SetParameter(Individual_t Index, byte[] Data){
        byte[] v_Data;
        v_Data = new byte[Data.length + 8]; //sender id + parameter id
        // High byte of the ID ordinal; the next line stores the low byte, so ordinal 300 gives
        // 0x01 then 0x2C.
        v_Data[6] = GetArrayFromParameterID(Index)[0];
        v_Data[7] = GetArrayFromParameterID(Index)[1];

        for (int i = 0; i < Data.length ; i++) {
            v_Data[i+8] = Data[i];
        }

        // Sent with 0 as the second argument, the same value every get request below uses.
        return Commands.s8_SendRequest(Commands.Cmd_IDs_t.PARAM_VALUE_SET_REQ, 0, v_Data, t_MPT5) > 0;
    }

    /**
     * Clearing the flag before sending is what lets WaitForUpdated tell a fresh answer from a
     * value cached by an earlier read; without it a waiting caller would return at once with old
     * data. The request payload is only the two-byte parameter ID.
     */
    private boolean UpdateParameter(Individual_t Index){
        ValidFlags[Index.ordinal()] = 0;
        return Commands.s8_SendRequest(Commands.Cmd_IDs_t.PARAM_VALUE_GET_REQ, 0, GetArrayFromParameterID(Index), t_MPT5) > 0;
    }

    /**
     * Only sends the request; the value is read later through Get_TemporaryReceipt once the flag
     * has been set.
     */
    boolean UpdateParameter_TemporaryReceipt(){
        return UpdateParameter(Individual_t.TEMPORARY_RECEIPT);
    }


    /**
     * Returns true while the flag is still zero and leaves Par untouched; otherwise copies the
     * cached receipt into Par through CopyTo and returns false. The Get_ methods below all follow
     * this check-then-copy pattern.
     */
    boolean Get_TemporaryReceipt(GeneralTypes.ReceiptListItem Par){
        if(ValidFlags[Individual_t.TEMPORARY_RECEIPT.ordinal()] == 0)
            return true;
        TemporaryReceipt.CopyTo(Par);
        return false;
    }


    boolean UpdateParameter_BluetoothForService(){
        return UpdateParameter(Individual_t.BLUETOOTH_FOR_SERVICE_ENABLE);
    }


    /**
     * Single-element arrays serve as out-parameters: Par must have at least one slot, and only
     * Par[0] is written.
     */
    boolean Get_BluetoothForService(boolean[] Par){
        if(ValidFlags[Individual_t.BLUETOOTH_FOR_SERVICE_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = BluetoothForServiceEnable;
        return false;
    }


    boolean UpdateParameter_ExpirationDateEET() {
        return UpdateParameter(Individual_t.EXPIRATION_DATE_EET);
    }


    /**
     * Like every Get_ method, this sends nothing; it reads whatever the last answer left in
     * ExpirationDateEET.
     */
    boolean Get_ExpirationDateEET(GeneralTypes.T_TimeDate Par) {
        if (ValidFlags[Individual_t.EXPIRATION_DATE_EET.ordinal()] == 0)
            return true;
        ExpirationDateEET.CopyTo(Par);
        return false;
    }

    boolean UpdateParameter_ExpirationDateTaximeterFunc(){
        return UpdateParameter(Individual_t.EXPIRATION_DATE);
    }


    /**
     * Reads from ExpirationDateTaxiFunc, the cache for the EXPIRATION_DATE parameter, not from the
     * EET date above.
     */
    boolean Get_ExpirationDateTaximeterFunc(GeneralTypes.T_TimeDate Par){
        if(ValidFlags[Individual_t.EXPIRATION_DATE.ordinal()] == 0)
            return true;
        ExpirationDateTaxiFunc.CopyTo(Par);
        return false;
    }


    boolean UpdateParameter_StartRideGpsPosition(){
        return UpdateParameter(Individual_t.START_RIDE_GPS);
    }


    boolean UpdateParameter_EndRideGpsPosition(){
        return UpdateParameter(Individual_t.END_RIDE_GPS);
    }


    boolean Get_StartRideGpsPosition(GeneralTypes.T_GPS Par){
        if(ValidFlags[Individual_t.START_RIDE_GPS.ordinal()] == 0)
            return true;
        StartJourneyGPS.CopyTo(Par);
        return false;
    }


    /**
     * Full read of one parameter. A null Par fails before any request is sent; then request, wait
     * and copy run in that order, and the first step that returns true ends the call with true.
     */
    boolean GetStartRideGpsPosition(GeneralTypes.T_GPS Par){
        if(Par == null)
            return true;
        if(UpdateParameter_StartRideGpsPosition()) return true;
        // Waits on the same flag that UpdateParameter has just cleared, so the copy below only
        // runs after a new answer has arrived.
        if(WaitForUpdated(Individual_t.START_RIDE_GPS.ordinal())) return true;
        if(Get_StartRideGpsPosition(Par)) return true;
        return false;
    }


    boolean Get_EndRideGpsPosition(GeneralTypes.T_GPS Par){
        if(ValidFlags[Individual_t.END_RIDE_GPS.ordinal()] == 0)
            return true;
        EndJourneyGPS.CopyTo(Par);
        return false;
    }


    /**
     * Same sequence as GetStartRideGpsPosition, applied to the end-of-ride position.
     */
    boolean GetEndRideGpsPosition(GeneralTypes.T_GPS Par){
        if(Par == null)
            return true;
        if(UpdateParameter_EndRideGpsPosition()) return true;
        if(WaitForUpdated(Individual_t.END_RIDE_GPS.ordinal())) return true;
        if(Get_EndRideGpsPosition(Par)) return true;
        return false;
    }


    boolean UpdateParameter_AbsDiscountListEnable(){
        return UpdateParameter(Individual_t.ABS_DISCOUNT_LIST_ENABLE);
    }


    boolean Get_AbsDiscountListEnable(boolean[] Par){
        if(ValidFlags[Individual_t.ABS_DISCOUNT_LIST_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = AbsoluteDiscountListEnable;
        return false;
    }


    boolean UpdateParameter_RelDiscountListEnable(){
        return UpdateParameter(Individual_t.REL_DISCOUNT_LIST_ENABLE);
    }


    boolean Get_RelDiscountListEnable(boolean[] Par){
        if(ValidFlags[Individual_t.REL_DISCOUNT_LIST_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = RelativeDiscountListEnable;
        return false;
    }


    /**
     * The Supplement methods map to the SURCHARGE_LIST_ENABLE parameter, and the FixedPrice
     * methods below map to CONTRACT_LIST_ENABLE.
     */
    boolean UpdateParameter_SupplementListEnable(){
        return UpdateParameter(Individual_t.SURCHARGE_LIST_ENABLE);
    }


    boolean Get_SupplementListEnable(boolean[] Par){
        if(ValidFlags[Individual_t.SURCHARGE_LIST_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = SupplementListEnable;
        return false;
    }


    boolean UpdateParameter_FixedPriceListEnable(){
        return UpdateParameter(Individual_t.CONTRACT_LIST_ENABLE);
    }


    boolean Get_FixedPriceListEnable(boolean[] Par){
        if(ValidFlags[Individual_t.CONTRACT_LIST_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = FixedPriceListEnable;
        return false;
    }


    boolean UpdateParameter_OwnAbsoluteDiscountEnable(){
        return UpdateParameter(Individual_t.OWN_ABS_DISCOUNT_ENABLE);
    }


    boolean Get_OwnAbsoluteDiscountEnable(boolean[] Par){
        if(ValidFlags[Individual_t.OWN_ABS_DISCOUNT_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = OwnAbsoluteDiscountEnable;
        return false;
    }


    boolean UpdateParameter_OwnRelativeDiscountEnable(){
        return UpdateParameter(Individual_t.OWN_REL_DISCOUNT_ENABLE);
    }


    boolean Get_OwnRelativeDiscountEnable(boolean[] Par){
        if(ValidFlags[Individual_t.OWN_REL_DISCOUNT_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = OwnRelativeDiscountEnable;
        return false;
    }


    boolean UpdateParameter_OwnSupplementEnable(){
        return UpdateParameter(Individual_t.OWN_SURCHARGE_ENABLE);
    }


    boolean Get_OwnSupplementEnable(boolean[] Par){
        if(ValidFlags[Individual_t.OWN_SURCHARGE_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = OwnSupplementEnable;
        return false;
    }


    boolean UpdateParameter_OwnFixedPriceEnable(){
        return UpdateParameter(Individual_t.OWN_CONTRACT_PRICE_ENABLE);
    }


    boolean Get_OwnFixedPriceEnable(boolean[] Par){
        if(ValidFlags[Individual_t.OWN_CONTRACT_PRICE_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = OwnFixedPriceEnable;
        return false;
    }


    boolean UpdateParameter_PrivateEnable(){
        return UpdateParameter(Individual_t.PRIVATE_ENABLE);
    }


    boolean Get_PrivateEnable(boolean[] Par){
        if(ValidFlags[Individual_t.PRIVATE_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = PrivateEnable;
        return false;
    }


    boolean UpdateParameter_StornoEnable(){
        return UpdateParameter(Individual_t.STORNO_ENABLE);
    }


    boolean Get_StornoEnable(boolean[] Par){
        if(ValidFlags[Individual_t.STORNO_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = StornoEnable;
        return false;
    }


    /**
     * Requests LAMP_ENABLE_STATUS, the same parameter that SetAutomaticLampFuncEnable writes.
     */
    boolean UpdateParameter_AutomaticLampFuncEnable(){
        return UpdateParameter(Individual_t.LAMP_ENABLE_STATUS);
    }


    boolean Get_AutomaticLampFuncEnable(boolean[] Par){
        if(ValidFlags[Individual_t.LAMP_ENABLE_STATUS.ordinal()] == 0)
            return true;
        Par[0] = AutomaticLampFuncEnable;
        return false;
    }


    boolean UpdateParameter_MultidriverEnable(){
        return UpdateParameter(Individual_t.MULTI_DRIVER_SYSTEM_ENABLE);
    }


    boolean Get_MultidriverEnable(boolean[] Par){
        if(ValidFlags[Individual_t.MULTI_DRIVER_SYSTEM_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = MultidriverEnable;
        return false;
    }


    boolean UpdateParameter_GpsEnable(){
        return UpdateParameter(Individual_t.GPS_ENABLE);
    }


    boolean Get_GpsEnable(boolean[] Par){
        if(ValidFlags[Individual_t.GPS_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = GpsEnable;
        return false;
    }


    /**
     * Maps to FB_DYN_PART_CLEAR_ON_START_RIDE_ENABLE.
     */
    boolean UpdateParameter_ApiReceiptPrintAreaClearOnJourneyEnable(){
        return UpdateParameter(Individual_t.FB_DYN_PART_CLEAR_ON_START_RIDE_ENABLE);
    }


    boolean Get_ApiReceiptPrintAreaClearOnJourneyEnable(boolean[] Par){
        if(ValidFlags[Individual_t.FB_DYN_PART_CLEAR_ON_START_RIDE_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = ApiReceiptPrintAreaClearOnJourneyEnable;
        return false;
    }


    /**
     * Maps to START_END_RIDE_TEXTS_ENABLE.
     */
    boolean UpdateParameter_TextLocalizationEnable(){
        return UpdateParameter(Individual_t.START_END_RIDE_TEXTS_ENABLE);
    }


    boolean Get_TextLocalizationEnable(boolean[] Par){
        if(ValidFlags[Individual_t.START_END_RIDE_TEXTS_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = TextLocalizationEnable;
        return false;
    }


    /**
     * Maps to VIRTUAL_TARIFF_LIST_ENABLE; the group variant below maps to
     * TARIFF_GROUPS_SYSTEM_ENABLE.
     */
    boolean UpdateParameter_SmartTariffListEnable(){
        return UpdateParameter(Individual_t.VIRTUAL_TARIFF_LIST_ENABLE);
    }


    boolean Get_SmartTariffListEnable(boolean[] Par){
        if(ValidFlags[Individual_t.VIRTUAL_TARIFF_LIST_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = SmartTariffListEnable;
        return false;
    }


    boolean UpdateParameter_TaxipanelEnable(){
        return UpdateParameter(Individual_t.TAXI_PANEL_ENABLE);
    }


    boolean Get_TaxipanelEnable(boolean[] Par){
        if(ValidFlags[Individual_t.TAXI_PANEL_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = TaxipanelEnable;
        return false;
    }

    boolean UpdateParameter_SmartTariffGroupListEnable(){
        return UpdateParameter(Individual_t.TARIFF_GROUPS_SYSTEM_ENABLE);
    }


    boolean Get_SmartTariffGroupListEnable(boolean[] Par){
        if(ValidFlags[Individual_t.TARIFF_GROUPS_SYSTEM_ENABLE.ordinal()] == 0)
            return true;
        Par[0] = SmartTariffGroupListEnable;
        return false;
    }

    boolean UpdateParameter_PrivateStatus(){
        return UpdateParameter(Individual_t.PRIVATE_STATUS);
    }


    /**
     * Integer parameters use int[] out-arrays in the same way; the raw value is turned into an
     * enum by GetPrivateStatus, not here.
     */
    boolean Get_PrivateStatus(int[] Par){
        if(ValidFlags[Individual_t.PRIVATE_STATUS.ordinal()] == 0)
            return true;
        Par[0] = PrivateStatus;
        return false;
    }


    boolean UpdateParameter_PrinterStatus(){
        return UpdateParameter(Individual_t.PRINTER_STATUS);
    }


    /**
     * Returns the raw status word; GetPrinterStatus gives meaning to its bits.
     */
    boolean Get_PrinterStatus(int[] Par){
        if(ValidFlags[Individual_t.PRINTER_STATUS.ordinal()] == 0)
            return true;
        Par[0] = PrinterStatus;
        return false;
    }


    boolean UpdateParameter_ReceiptUserMemoryPrintOrder(){
        return UpdateParameter(Individual_t.FB_USER_MEMORY_PRINT_ORDER);
    }


    boolean Get_ReceiptUserMemoryPrintOrder(int[] Par){
        if(ValidFlags[Individual_t.FB_USER_MEMORY_PRINT_ORDER.ordinal()] == 0)
            return true;
        Par[0] = ReceiptUserMemoryPrintOrder;
        return false;
    }


    /**
     * Status must be an existing object. Its two fields are written only after all three steps
     * succeed, so when the result is true it is left as it was.
     */
    boolean GetPrinterStatus(PrinterStatus_t Status){
        int[] PrinterStatusInt = new int[1];
        if(UpdateParameter_PrinterStatus()) return true;
        if(WaitForUpdated(Individual_t.PRINTER_STATUS.ordinal())) return true;
        if(Get_PrinterStatus(PrinterStatusInt)) return true;

        // Bit 0 set means busy and bit 1 set means no paper; other bits are ignored. A raw value
        // of 3 gives BUSY with NO_PAPER, while 2 gives READY with NO_PAPER.
        if((PrinterStatusInt[0] & 0x01) == 0)
            Status.WorkingStatus = PrinterReadyStatus.READY;
        else
            Status.WorkingStatus = PrinterReadyStatus.BUSY;

        if((PrinterStatusInt[0] & 0x02) == 0)
            Status.PaperStatus = PrinterPaperStatus.READY;
        else
            Status.PaperStatus = PrinterPaperStatus.NO_PAPER;

        return false;
    }

    /**
     * Only Status[0] is written, and only after the read succeeds.
     */
    boolean GetPrivateStatus(PrivateStatusIDs[] Status){
        int[] PrivateStatusInt = new int[1];
        if(UpdateParameter_PrivateStatus()) return true;
        if(WaitForUpdated(Individual_t.PRIVATE_STATUS.ordinal())) return true;
        if(Get_PrivateStatus(PrivateStatusInt)) return true;

        // Only a value of exactly 1 maps to ON; 0 and every other value map to OFF. The status
        // goes to the caller in Status[0].
        if(PrivateStatusInt[0] == 1)
            Status[0] = PrivateStatusIDs.ON;
        else
            Status[0] = PrivateStatusIDs.OFF;

        return false;
    }

    /**
     * Follows the same request, wait and read order as GetPrivateStatus, for the
     * FB_USER_MEMORY_PRINT_ORDER parameter.
     */
    boolean GetReceipMemoryPrintOrderStatus(UserReceiptMemoryPrintOrderIDs[] Status){
        int[] PrivateStatusInt = new int[1];
        if(UpdateParameter_ReceiptUserMemoryPrintOrder()) return true;
        if(WaitForUpdated(Individual_t.FB_USER_MEMORY_PRINT_ORDER.ordinal())) return true;
        if(Get_ReceiptUserMemoryPrintOrder(PrivateStatusInt)) return true;

        // Value 1 maps to FIRST_API_THEN_SERVICE_MEM and anything else to
        // FIRST_SERVICE_THEN_API_MEM. As in GetPrivateStatus, the choice goes to the caller in
        // Status[0].
        if(PrivateStatusInt[0] == 1)
            Status[0] = UserReceiptMemoryPrintOrderIDs.FIRST_API_THEN_SERVICE_MEM;
        else
            Status[0] = UserReceiptMemoryPrintOrderIDs.FIRST_SERVICE_THEN_API_MEM;

        return false;
    }


    boolean UpdateParameter_MemoryModuleSerialNumber(){
        return UpdateParameter(Individual_t.MEMORY_MODULE_NUMBER);
    }


    boolean Get_MemoryModuleSerialNumber(int[] Par){
        if(ValidFlags[Individual_t.MEMORY_MODULE_NUMBER.ordinal()] == 0)
            return true;
        Par[0] = MemoryModuleSerialNumber;
        return false;
    }


    /**
     * A null Par fails at once; otherwise Par[0] receives the value from the MEMORY_MODULE_NUMBER
     * answer.
     */
    boolean GetMemoryModuleSerialNumber(int[] Par){
        if(Par == null)
            return true;
        if(UpdateParameter_MemoryModuleSerialNumber()) return true;
        if(WaitForUpdated(Individual_t.MEMORY_MODULE_NUMBER.ordinal())) return true;
        if(Get_MemoryModuleSerialNumber(Par)) return true;
        return false;
    }


    boolean UpdateParameter_FaultMemoryIndex(){
        return UpdateParameter(Individual_t.FAULT_MEM_INDEX);
    }


    boolean Get_FaultMemoryIndex(int[] Par){
        if(ValidFlags[Individual_t.FAULT_MEM_INDEX.ordinal()] == 0)
            return true;
        Par[0] = FaultMemoryIndex;
        return false;
    }


    /**
     * Same pattern as GetMemoryModuleSerialNumber, for FAULT_MEM_INDEX.
     */
    boolean GetFaultMemoryIndex(int[] Par){
        if(Par == null)
            return true;
        if(UpdateParameter_FaultMemoryIndex()) return true;
        if(WaitForUpdated(Individual_t.FAULT_MEM_INDEX.ordinal())) return true;
        if(Get_FaultMemoryIndex(Par)) return true;
        return false;
    }


    boolean UpdateParameter_TaximeterNumberPairedWithFP5(){
        return UpdateParameter(Individual_t.PAIRED_TAXIMETER_NUMBER_FOR_FP5);
    }


    boolean Get_TaximeterNumberPairedWithFP5(int[] Par){
        if(ValidFlags[Individual_t.PAIRED_TAXIMETER_NUMBER_FOR_FP5.ordinal()] == 0)
            return true;
        Par[0] = TaximeterNumberPairedWithFP5;
        return false;
    }


    /**
     * Same pattern again, for PAIRED_TAXIMETER_NUMBER_FOR_FP5.
     */
    boolean GetTaximeterNumberPairedWithFP5(int[] Par){
        if(Par == null)
            return true;
        if(UpdateParameter_TaximeterNumberPairedWithFP5()) return true;
        if(WaitForUpdated(Individual_t.PAIRED_TAXIMETER_NUMBER_FOR_FP5.ordinal())) return true;
        if(Get_TaximeterNumberPairedWithFP5(Par)) return true;
        return false;
    }


    /**
     * Reads 18 switch parameters one after another, each with its own request and wait, so the
     * total time adds up over every answer. The first failure returns true at once, leaving Par
     * with the fields filled so far and the rest unchanged. Par is not checked for null.
     */
    boolean GetSwitches(GeneralTypes.Switches Par){
        // One slot is reused for every switch; each value is copied into Par before the next read
        // overwrites it.
        boolean[] Result = new boolean[1];

        if(UpdateParameter_AbsDiscountListEnable()) return true;
        if(WaitForUpdated(Individual_t.ABS_DISCOUNT_LIST_ENABLE.ordinal())) return true;
        if(Get_AbsDiscountListEnable(Result)) return true;
        Par.AbsoluteDiscountListEnable = Result[0];

        if(UpdateParameter_RelDiscountListEnable()) return true;
        if(WaitForUpdated(Individual_t.REL_DISCOUNT_LIST_ENABLE.ordinal())) return true;
        if(Get_RelDiscountListEnable(Result)) return true;
        Par.RelativeDiscountListEnable = Result[0];

        if(UpdateParameter_SupplementListEnable()) return true;
        if(WaitForUpdated(Individual_t.SURCHARGE_LIST_ENABLE.ordinal())) return true;
        if(Get_SupplementListEnable(Result)) return true;
        Par.SupplementListEnable = Result[0];

        if(UpdateParameter_FixedPriceListEnable()) return true;
        if(WaitForUpdated(Individual_t.CONTRACT_LIST_ENABLE.ordinal())) return true;
        if(Get_FixedPriceListEnable(Result)) return true;
        Par.FixedPriceListEnable = Result[0];

        if(UpdateParameter_OwnAbsoluteDiscountEnable()) return true;
        if(WaitForUpdated(Individual_t.OWN_ABS_DISCOUNT_ENABLE.ordinal())) return true;
        if(Get_OwnAbsoluteDiscountEnable(Result)) return true;
        Par.OwnAbsoluteDiscountEnable = Result[0];

        if(UpdateParameter_OwnRelativeDiscountEnable()) return true;
        if(WaitForUpdated(Individual_t.OWN_REL_DISCOUNT_ENABLE.ordinal())) return true;
        if(Get_OwnRelativeDiscountEnable(Result)) return true;
        Par.OwnRelativeDiscountEnable = Result[0];

        if(UpdateParameter_OwnSupplementEnable()) return true;
        if(WaitForUpdated(Individual_t.OWN_SURCHARGE_ENABLE.ordinal())) return true;
        if(Get_OwnSupplementEnable(Result)) return true;
        Par.OwnSupplementEnable = Result[0];

        if(UpdateParameter_OwnFixedPriceEnable()) return true;
        if(WaitForUpdated(Individual_t.OWN_CONTRACT_PRICE_ENABLE.ordinal())) return true;
        if(Get_OwnFixedPriceEnable(Result)) return true;
        Par.OwnFixedPriceEnable = Result[0];

        if(UpdateParameter_PrivateEnable()) return true;
        if(WaitForUpdated(Individual_t.PRIVATE_ENABLE.ordinal())) return true;
        if(Get_PrivateEnable(Result)) return true;
        Par.PrivateEnable = Result[0];

        if(UpdateParameter_StornoEnable()) return true;
        if(WaitForUpdated(Individual_t.STORNO_ENABLE.ordinal())) return true;
        if(Get_StornoEnable(Result)) return true;
        Par.StornoEnable = Result[0];

        if(UpdateParameter_AutomaticLampFuncEnable()) return true;
        if(WaitForUpdated(Individual_t.LAMP_ENABLE_STATUS.ordinal())) return true;
        if(Get_AutomaticLampFuncEnable(Result)) return true;
        Par.AutomaticLampFuncEnable = Result[0];

        if(UpdateParameter_MultidriverEnable()) return true;
        if(WaitForUpdated(Individual_t.MULTI_DRIVER_SYSTEM_ENABLE.ordinal())) return true;
        if(Get_MultidriverEnable(Result)) return true;
        Par.MultidriverEnable = Result[0];

        if(UpdateParameter_GpsEnable()) return true;
        if(WaitForUpdated(Individual_t.GPS_ENABLE.ordinal())) return true;
        if(Get_GpsEnable(Result)) return true;
        Par.GpsEnable = Result[0];

        if(UpdateParameter_ApiReceiptPrintAreaClearOnJourneyEnable()) return true;
        if(WaitForUpdated(Individual_t.FB_DYN_PART_CLEAR_ON_START_RIDE_ENABLE.ordinal())) return true;
        if(Get_ApiReceiptPrintAreaClearOnJourneyEnable(Result)) return true;
        Par.ApiReceiptPrintAreaClearOnJourneyEnable = Result[0];

        if(UpdateParameter_TextLocalizationEnable()) return true;
        if(WaitForUpdated(Individual_t.START_END_RIDE_TEXTS_ENABLE.ordinal())) return true;
        if(Get_TextLocalizationEnable(Result)) return true;
        Par.TextLocalizationEnable = Result[0];

        if(UpdateParameter_SmartTariffListEnable()) return true;
        if(WaitForUpdated(Individual_t.VIRTUAL_TARIFF_LIST_ENABLE.ordinal())) return true;
        if(Get_SmartTariffListEnable(Result)) return true;
        Par.SmartTariffListEnable = Result[0];

        if(UpdateParameter_SmartTariffGroupListEnable()) return true;
        if(WaitForUpdated(Individual_t.TARIFF_GROUPS_SYSTEM_ENABLE.ordinal())) return true;
        if(Get_SmartTariffGroupListEnable(Result)) return true;
        Par.SmartTariffGroupListEnable = Result[0];

        if(UpdateParameter_TaxipanelEnable()) return true;
        if(WaitForUpdated(Individual_t.TAXI_PANEL_ENABLE.ordinal())) return true;
        if(Get_TaxipanelEnable(Result)) return true;
        Par.TaxipanelEnable = Result[0];

        return false;
    }

    /**
     * Puts the byte last of four data bytes, the low-order position of a big-endian 32-bit value,
     * the same byte order the parameter IDs use; an argument of 1 is sent as 00 00 00 01. The
     * result of SetParameter is discarded, so the caller gets no success or failure.
     */
    void SetInternalControlApsEnable(byte par_Enable){
        byte[] Enable = new byte[4];
        Enable[3] = par_Enable;
        SetParameter(Individual_t.INTERNAL_CONTROL_APS_ENABLE, Enable);
    }

    /**
     * Same four-byte layout, for LAMP_ENABLE_STATUS, which UpdateParameter_AutomaticLampFuncEnable
     * reads back.
     */
    void SetAutomaticLampFuncEnable(byte par_Enable){
        byte[] Enable = new byte[4];
        Enable[3] = par_Enable;
        SetParameter(Individual_t.LAMP_ENABLE_STATUS, Enable);
    }

    /**
     * Polls the flag every 10 ms and stops once the counter drops below zero, which takes 1001
     * counted sleeps, roughly ten seconds. This loop never sets the flag itself, so other code,
     * such as the handling of the answer, must set it while this thread sleeps. Returns true if
     * the flag is still zero, meaning timeout. ArrayIndex is an Individual_t ordinal.
     */
    boolean WaitForUpdated(int ArrayIndex){
        int Timeout = 1000;
        while(ValidFlags[ArrayIndex] == 0){
            try {
                Thread.sleep(10);
                Timeout -= 1;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(Timeout < 0) break;
        }
        return (ValidFlags[ArrayIndex] == 0);
    }

    /**
     * Reads a two-byte big-endian ordinal at pos and pos+1 and returns the matching Individual_t.
     * Masking with 0xFF keeps bytes of 0x80 and above from turning negative; bytes 0x01 and 0x2C
     * give 256 + 44 = 300.
     */
    static Individual_t GetParameterIDFromArray(ArrayList<Byte> data, int pos){
        return Individual_t.values()[((data.get(pos) & 0xFF) << 8)+(data.get(pos+1) & 0xFF)];
    }

    /**
     * Inverse of GetParameterIDFromArray: the ordinal's high byte, then its low byte. The casts
     * keep only the low 16 bits of the ordinal.
     */
    static byte[] GetArrayFromParameterID(Individual_t ID){
        return new byte[] { (byte)(ID.ordinal() >> 8), (byte)ID.ordinal() };
    }


    /**
     * Inner, non-static class, so creating one needs an enclosing Parameters instance;
     * GetPrinterStatus fills both fields.
     */
    public class PrinterStatus_t{
        PrinterPaperStatus PaperStatus;
        PrinterReadyStatus WorkingStatus;
    }

    public enum PrinterPaperStatus{
        READY,          //ready
        NO_PAPER        //paper fail
    }

    public enum PrinterReadyStatus{
        READY,          //ready
        BUSY            //busy
    }

    public enum PrivateStatusIDs{
        ON,         //Private on
        OFF         //Private off
    }

    public enum UserReceiptMemoryPrintOrderIDs{
        FIRST_SERVICE_THEN_API_MEM,     //First printed received from service memory, next received from API memory
        FIRST_API_THEN_SERVICE_MEM      //First printed received from API memory, next received from service memory
    }

}
