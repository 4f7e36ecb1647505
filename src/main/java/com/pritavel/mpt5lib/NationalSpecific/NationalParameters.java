/*
 * Keeps the latest values of device parameters reported back to the library and records which of
 * them have arrived. Each answer reaches OnUpdateParameterAnswer with its Individual_t id and raw
 * bytes. Under Lock, the matching field is decoded from those bytes, and then the id's slot in
 * ValidFlags is set to 1. The enums give the ordinal ids for parameters and lists, and the
 * protected fields hold the decoded results for subclasses and package code to read.
 */
package com.pritavel.mpt5lib.NationalSpecific;

import com.pritavel.mpt5lib.GeneralTypes;

public class NationalParameters {


    /**
     * List ids: UserLists_t below names an overlapping but different set in a different order, so
     * an ordinal from one enum cannot stand for the other; for example, CONTRACT_RIDE_LIST is
     * ordinal 2 here and 0 there.
     */
    public enum Lists_t
    {
        VIRTUAL_TARIFF_LIST,
        VIRTUAL_TARIFF_GROUP_LIST,
        CONTRACT_RIDE_LIST,
        ABSOLUTE_DISCOUNT_LIST,
        RELATIVE_DISCOUNT_LIST,
        ABSOLUTE_SURCHARGE_LIST,
        RIDES_LIST,
        FAULT_MEMORY_LIST,
        SERVICE_ACTION_LIST,
        PHYSIC_TARIFF_LIST,
        WORK_SHIFT_LIST
    }

    public enum UserLists_t
    {
        CONTRACT_RIDE_LIST,
        ABSOLUTE_DISCOUNT_LIST,
        RELATIVE_DISCOUNT_LIST,
        ABSOLUTE_SURCHARGE_LIST,
        JOURNEY_LIST,
        SMART_TARIFF_LIST,
        SMART_TARIFF_GROUP_LIST,
        FAULT_MEMORY_LIST

    };

    /**
     * Parameter ids whose ordinal indexes ValidFlags; LAST_ITEM closes the list and sizes that
     * array, so it is not itself a parameter, and passing it to OnUpdateParameterAnswer indexes
     * past the end.
     */
    public enum Individual_t
    {
        FAULT_MEM_INDEX,
        CAN_PERIPH_BUS_SPEED,
        CAN_PERIPH_PERIPH_MODE,
        CAN_PERIPH_IDETIFIER_TYPE,
        CAN_PERIPH_ACCEPTANC_MODE,
        CAN_PERIPH_RX_IDENTIFIER_0,
        CAN_PERIPH_RX_IDENTIFIER_1,
        CAN_PERIPH_MASK_0,
        CAN_PERIPH_MASK_1,
        CAN_EVAL_VEHICLE_ID,
        CAN_EVAL_IDENTIFIER_SPEED,
        CAN_EVAL_SPEED_DATA_OFFSET,
        CAN_EVAL_SPEED_COUNT_OF_DATA,
        CAN_EVAL_SPEED_DATA_MASK,
        CAN_EVAL_SPEED_COEF_NUMERATOR,
        CAN_EVAL_SPEED_COEF_DENUMERATOR,
        CAN_EVAL_SPEED_FORMAT,
        DEFAULT_VIRTUAL_TARIFF_ID,
        DEFAULT_CONTRACT_RIDE_ID,
        SIG_GEN_MODE,
        LANGUAGE_MODE,
        DRIVER_IDENTIFICATION,
        RESERVED_1,
        TURN_OFF_TIME_MINUTES,
        EDITATION_STEP,
        DAILY_DRIV_REC_MARK_OF_INVENTORY,
        DAILY_DRIV_REC_MARK_OF_INV_TIMESTAMP,
        USER_MARK_OF_INVENTORY,
        USER_MARK_INVENTORY_TIMESTAMP,
        INVENTORY_MARK,
        INVENTORY_MARK_TIMESTAMP,
        MEMORY_MODULE_HEAP_POINTER,
        MEMORY_MODULE_RECORD_COUNTER,
        MEMORY_MODULE_HEADS_USAGE,
        MEMORY_MODULE_NUMBER,
        MEMORY_MODULE_TYPE,
        MEMORY_MODULE_MANUFACT_DATE,
        PAIRED_TAXIMETER_NUMBER_FOR_FM5,
        PAIRED_TAXIMETER_NUMBER_FOR_FP5,
        SERIAL_NUMBER_FP5,
        BILL_COUNTER,
        VAT_TARIFF,
        ABS_DISCOUNT_LIST_ENABLE,
        REL_DISCOUNT_LIST_ENABLE,
        SURCHARGE_LIST_ENABLE,
        CONTRACT_LIST_ENABLE,
        VIRTUAL_TARIFF_LIST_ENABLE,
        OWN_ABS_DISCOUNT_ENABLE,
        OWN_REL_DISCOUNT_ENABLE,
        OWN_SURCHARGE_ENABLE,
        OWN_CONTRACT_PRICE_ENABLE,
        EDITED_LISTS_EDIT_ENDABLE,
        GUI_IN_FREE_ENABLE,
        GUI_IN_OCCUPIED_ENABLE,
        GUI_IN_KASA_ENABLE,
        PRIVATE_ENABLE,
        STORNO_ENABLE,
        TARIFF_GROUPS_SYSTEM_ENABLE,
        VAT_PAYER_ENABLE,
        INSTALLMENT_REGIME_ENABLE,
        FP5_TOTAL_COUNTERS,
        IMPULSE_INPUT_DIVIDER_SETTINGS,
        SERVICE_NUMBER,
        EXPIRATION_DATE,
        LAMP_ENABLE_STATUS,
        PRIVATE_STATUS,
        FP5_ACTUAL_STATE,
        FP5_MANUFACT_DATE,
        FP5_HW_VERSION,
        MODULE_INTERFACE_PERMANENT_ENABLE,
        QUICK_SELECTION,
        IO1_FUNCTIONALITY,
        IO2_FUNCTIONALITY,
        RS232_INTERFACE_PERMANENT_ENABLE,
        PAIRED_FP5_NUMBER_FOR_FM5,
        MEMORY_MODULE_RECORD_MAX_COUNT,
        MULTI_DRIVER_SYSTEM_ENABLE,
        LAST_WORKSHIFT_INV_MARK,
        LAST_WORKSHIFT_INV_MARK_TIMESTAMP,
        WORK_SHIFT_ENABLE,
        KASA_AUTO_EXIT_ENABLE,
        GPS_ENABLE,
        ACTUAL_GPS,
        START_RIDE_GPS,
        END_RIDE_GPS,
        WORK_SHIFT_COUNTER,
        START_END_RIDE_TEXTS_ENABLE,
        BLUETOOTH_ENABLE,
        ACTUAL_SPEED,
        PRINTER_STATUS,
        FB_USER_MEMORY_PRINT_ORDER,
        FB_DYN_PART_CLEAR_ON_START_RIDE_ENABLE,
        INTERNAL_CONTROL_APS_ENABLE,
        TAXI_PANEL_ENABLE,
        TEMPORARY_RECEIPT,
        BLUETOOTH_FOR_SERVICE_ENABLE,
        EXPIRATION_DATE_EET,
        LAST_ITEM
    };

    /**
     * Decoded parameter values, each set by the matching case in OnUpdateParameterAnswer and
     * holding its constructor default (false, 0 or a fresh object) until then; field names differ
     * from ids, e.g. SURCHARGE_LIST_ENABLE fills SupplementListEnable and CONTRACT_LIST_ENABLE
     * fills FixedPriceListEnable.
     */
    protected boolean BluetoothForServiceEnable;
    protected GeneralTypes.T_GPS StartJourneyGPS;
    protected GeneralTypes.T_GPS EndJourneyGPS;
    protected boolean MultidriverEnable;
    protected boolean ApiReceiptPrintAreaClearOnJourneyEnable;
    protected GeneralTypes.ReceiptListItem TemporaryReceipt;
    protected boolean TaxipanelEnable;
    protected boolean TextLocalizationEnable;
    protected GeneralTypes.T_TimeDate ExpirationDateEET;
    protected GeneralTypes.T_TimeDate ExpirationDateTaxiFunc;

    protected boolean GpsEnable;
    protected boolean AbsoluteDiscountListEnable;
    protected boolean RelativeDiscountListEnable;
    protected boolean SupplementListEnable;
    protected boolean FixedPriceListEnable;
    protected boolean SmartTariffListEnable;
    protected boolean SmartTariffGroupListEnable;
    protected boolean OwnAbsoluteDiscountEnable;
    protected boolean OwnRelativeDiscountEnable;
    protected boolean OwnSupplementEnable;
    protected boolean OwnFixedPriceEnable;
    protected boolean PrivateEnable;
    protected boolean StornoEnable;
    protected boolean AutomaticLampFuncEnable;

    protected int PrivateStatus;
    protected int FaultMemoryIndex;
    /**
     * Static, so one value is shared by every instance, and an answer handled by any instance
     * overwrites it for all.
     */
    protected static int PrinterStatus;
    protected int ReceiptUserMemoryPrintOrder;
    protected int MemoryModuleSerialNumber;

    protected int TaximeterNumberPairedWithFP5;

    /**
     * One slot per Individual_t before LAST_ITEM, indexed by ordinal: 0 until an answer for that
     * id has been handled, then 1; nothing here sets a slot back to 0.
     */
    protected int ValidFlags[];

    /**
     * Per-instance monitor that guards decoding and the flag update together, so code also
     * synchronizing on it sees a value and its flag change as one step.
     */
    Object Lock = new Object();

    protected NationalParameters()
    {
        ValidFlags = new int[Individual_t.LAST_ITEM.ordinal()];
        StartJourneyGPS = new GeneralTypes.T_GPS();
        EndJourneyGPS = new GeneralTypes.T_GPS();
        // ReceiptListItem and T_TimeDate are inner classes of GeneralTypes, so each needs an
        // enclosing GeneralTypes instance, and a new one is created for each field.
        TemporaryReceipt = (new GeneralTypes()).new ReceiptListItem();
        ExpirationDateEET = (new GeneralTypes()).new T_TimeDate();
        ExpirationDateTaxiFunc = (new GeneralTypes()).new T_TimeDate();


        // Leaves every flag at 0, meaning no parameter has been received yet.
        for (int i = 0; i < Individual_t.LAST_ITEM.ordinal(); i++)
        {
            ValidFlags[i] = 0;
        }
    }

    /**
     * Stores one parameter answer: Data must be non-null, one-byte cases read Data[3] and
     * four-byte cases read Data[0..3], so a shorter array throws before the flag is set; ids
     * without a case store nothing but are still marked valid.
     */
    protected void OnUpdateParameterAnswer(Individual_t ParamID, byte[] Data)
    {
        synchronized (Lock) {
            switch (ParamID) {
                case FAULT_MEM_INDEX:
                    // Data[3] is a signed byte, so the stored index ranges -128..127 and a raw
                    // 0xFF becomes -1; PrivateStatus and ReceiptUserMemoryPrintOrder are read the
                    // same way.
                    FaultMemoryIndex = Data[3];
                    break;
                case START_RIDE_GPS:
                    StartJourneyGPS.GetGpsFromBytes(Data);
                    break;
                case END_RIDE_GPS:
                    EndJourneyGPS.GetGpsFromBytes(Data);
                    break;
                case ABS_DISCOUNT_LIST_ENABLE:
                    // Any nonzero byte counts as enabled, e.g. 0x01 and 0x80 both give true; only
                    // 0 gives false, and every flag case below follows this rule.
                    AbsoluteDiscountListEnable = (Data[3] == 0) ? false : true;
                    break;
                case REL_DISCOUNT_LIST_ENABLE:
                    RelativeDiscountListEnable = (Data[3] == 0) ? false : true;
                    break;
                case SURCHARGE_LIST_ENABLE:
                    SupplementListEnable = (Data[3] == 0) ? false : true;
                    break;
                case CONTRACT_LIST_ENABLE:
                    FixedPriceListEnable = (Data[3] == 0) ? false : true;
                    break;
                case OWN_ABS_DISCOUNT_ENABLE:
                    OwnAbsoluteDiscountEnable = (Data[3] == 0) ? false : true;
                    break;
                case OWN_REL_DISCOUNT_ENABLE:
                    OwnRelativeDiscountEnable = (Data[3] == 0) ? false : true;
                    break;
                case OWN_SURCHARGE_ENABLE:
                    OwnSupplementEnable = (Data[3] == 0) ? false : true;
                    break;
                case OWN_CONTRACT_PRICE_ENABLE:
                    OwnFixedPriceEnable = (Data[3] == 0) ? false : true;
                    break;
                case PRIVATE_ENABLE:
                    PrivateEnable = (Data[3] == 0) ? false : true;
                    break;
                case STORNO_ENABLE:
                    StornoEnable = (Data[3] == 0) ? false : true;
                    break;
                case LAMP_ENABLE_STATUS:
                    AutomaticLampFuncEnable = (Data[3] == 0) ? false : true;
                    break;
                case MULTI_DRIVER_SYSTEM_ENABLE:
                    MultidriverEnable = (Data[3] == 0) ? false : true;
                    break;
                case GPS_ENABLE:
                    GpsEnable = (Data[3] == 0) ? false : true;
                    break;
                case FB_DYN_PART_CLEAR_ON_START_RIDE_ENABLE:
                    ApiReceiptPrintAreaClearOnJourneyEnable = (Data[3] == 0) ? false : true;
                    break;
                case PRIVATE_STATUS:
                    PrivateStatus = Data[3];
                    break;
                case PRINTER_STATUS:
                    // Unlike the other one-byte values, this reads Data[0], not Data[3].
                    PrinterStatus = Data[0];
                    break;
                case FB_USER_MEMORY_PRINT_ORDER:
                    ReceiptUserMemoryPrintOrder = Data[3];
                    break;
                case START_END_RIDE_TEXTS_ENABLE:
                    TextLocalizationEnable = (Data[3] == 0) ? false : true;
                    break;
                case VIRTUAL_TARIFF_LIST_ENABLE:
                    SmartTariffListEnable = (Data[3] == 0) ? false : true;
                    break;
                case TARIFF_GROUPS_SYSTEM_ENABLE:
                    SmartTariffGroupListEnable = (Data[3] == 0) ? false : true;
                    break;
                case TAXI_PANEL_ENABLE:
                    TaxipanelEnable = (Data[3] == 0) ? false : true;
                    break;
                case TEMPORARY_RECEIPT:
                    // Decoding of the receipt, and of both dates below, is done by GeneralTypes
                    // starting at offset 0.
                    TemporaryReceipt.GetFromBytes(Data, 0);
                    break;
                case BLUETOOTH_FOR_SERVICE_ENABLE:
                    BluetoothForServiceEnable = (Data[3] == 0) ? false : true;
                    break;
                case EXPIRATION_DATE_EET:
                    ExpirationDateEET.GetFromBytes(Data, 0);
                    break;
                case EXPIRATION_DATE:
                    ExpirationDateTaxiFunc.GetFromBytes(Data, 0);
                    break;
                case MEMORY_MODULE_NUMBER:
                    // big-endian 32-bit value from the first four bytes
                    int temp = 0;
                    // For example, bytes 00 01 E2 40 give 0x0001E240 = 123456; masking with 0xFF
                    // stops sign extension, and a first byte of 0x80 or more yields a negative
                    // int.
                    temp |= (Data[0] & 0xFF) << 24;
                    temp |= (Data[1] & 0xFF) << 16;
                    temp |= (Data[2] & 0xFF) << 8;
                    temp |= (Data[3] & 0xFF);
                    MemoryModuleSerialNumber = temp;
                    break;
                case PAIRED_TAXIMETER_NUMBER_FOR_FP5:
                    // Same big-endian decode as above; a second variable name is needed because
                    // all case labels share one switch scope, where redeclaring temp would not
                    // compile.
                    int temp5 = 0;
                    temp5 |= (Data[0] & 0xFF) << 24;
                    temp5 |= (Data[1] & 0xFF) << 16;
                    temp5 |= (Data[2] & 0xFF) << 8;
                    temp5 |= (Data[3] & 0xFF);
                    TaximeterNumberPairedWithFP5 = temp5;
                    break;
                default:
                    break;
            }
            // Set after the switch, so any id, handled or not, is flagged once its answer has been
            // processed without an exception.
            ValidFlags[ParamID.ordinal()] = 1;
        }
    }
}
