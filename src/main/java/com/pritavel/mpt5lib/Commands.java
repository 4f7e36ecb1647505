/*
 * Builds request frames for a connected device and decodes its answers, passing decoded fields to
 * the module objects held by an MPT5 instance. Each request helper assembles a payload and hands
 * it to s8_SendRequest, which prefixes an extension byte and uses a Cmd_IDs_t ordinal as the
 * command code, or to s8_SendRequestMPT5, which sends a two-byte sub-command under
 * TAXIMETER_REQUEST. Both wrap the payload with mpt.Vytvor_paket_s_obalkou2_3SE and queue it with
 * mpt.PridejDoFrontyKOdeslani. Incoming frames enter at ProcessIncommingCommand, which maps the
 * numeric code to Cmd_IDs_t and calls an On... handler. Each handler reads big-endian fields from
 * the ArrayList<Byte> at s32_Start and forwards them, with the remaining bytes copied into a byte
 * array, to one module; TAXAMETER_ANSWER is dispatched a second time in OnTaximterAnswer.
 */
package com.pritavel.mpt5lib;

import android.os.Handler;

import com.pritavel.mpt5lib.NationalSpecific.NationalModules;

import java.util.ArrayList;

/**
 * Every member is static, and the only state touched is the MPT5 passed in. In Cmd_IDs_t, a
 * constant's position is its wire code: s8_SendRequest sends ordinal() and ProcessIncommingCommand
 * indexes values() by the received number, so inserting or reordering constants shifts every code
 * after that point and breaks the //N numbering.
 */
class Commands extends NationalModules {

   /*##########################
    #
    #   Datove typy
    #
    ##########################*/

    enum Cmd_IDs_t
    {
        //0
        UNKNOW_COMMAND_ANSWER,

        //1
        PARAM_VALUE_GET_REQ,

        //2
        PARAM_VALUE_GET_ANSWER,

        //3
        PARAM_VALUE_SET_REQ,

        //4
        PARAM_VALUE_SET_ANSWER,

        //5
        PARAM_LIMITS_GET_REQ,

        //6
        PARAM_LIMITS_GET_ANSWER,

        //7
        TAXIMETER_REQUEST,

        //8
        TAXAMETER_ANSWER,

        //9
        WRITE_REC_TEMP_HEAD_REQ,

        //10
        WRITE_REC_TEMP_HEAD_ANSWER,

        //11
        STORE_REC_HEAD_REQ,

        //12
        STORE_REC_HEAD_ANSWER,

        //13
        WRITE_BMP_AND_UT_REQ,

        //14
        WRITE_BMP_AND_UT_ANSWER,

        //15
        SET_LIST_WP_FLAG_REQ,

        //16
        SET_LIST_WP_FLAG_ANSWER,

        //17
        ERASE_LIST_REQ,

        //18
        ERASE_LIST_ANSWER,

        //19
        WRITE_LIST_ROW_REQ,

        //20
        WRITE_LIST_ROW_ANSWER,

        //21
        READ_LIST_ROW_REQ,

        //22
        READ_LIST_ROW_ANSWER,

        //23
        WRITE_LIST_CELL_REQ,

        //24
        WRITE_LIST_CELL_ANSWER,

        //25
        READ_LIST_CELL_REQ,

        //26
        READ_LIST_CELL_ANSWER,

        //27
        WRITE_LIST_COLUMN_REQ,

        //28
        WRITE_LIST_COLUMN_ANSWER,

        //29
        READ_LIST_COLUMN_REQ,

        //30
        READ_LIST_COLUMN_ANSWER,

        //31
        WRITE_LIST_NAME_REQ,

        //32
        WRITE_LIST_NAME_ANSWER,

        //33
        READ_LIST_NAME_REQ,

        //34
        READ_LIST_NAME_ANSWER,

        //35
        GET_LIST_INFO_REQ,

        //36
        GET_LIST_INFO_ANSWER,

        //37
        READ_LIST_ROW_RANGE_REQ,

        //38
        READ_LIST_ROW_RANGE_ANSWER,

        //39
        READ_LIST_ROW_RANGE_EVENT,

        //40
        GET_DYNAMIC_DATA_ARRAY_INFO_REQ,

        //41
        GET_DYNAMIC_DATA_ARRAY_ANSWER,

        //42
        READ_DYNAMIC_DATA_ARRAY_ITEMS_REQ,

        //43
        READ_DYNAMIC_DATA_ARRAY_ITEMS_ANSWER,

        //44
        READ_DYNAMIC_DATA_ARRAY_ITEMS_DATA_EVENT,

        //45
        PRINT_SELECTED_PRINT_TASK_TO_FILE_REQ,

        //46
        PRINT_SELECTED_PRINT_TASK_TO_FILE_ANSWER,

        //47
        PRINT_TASK_FILE_DATA_EVENT,

        //48
        DRIVER_LOGIN_REQ,

        //49
        DRIVER_LOGIN_ANSWER,

        //50
        DRIVER_LOGOUT_REQ,

        //51
        DRIVER_LOGOUT_ANSWER,

        //52
        INVENTORY_RESET_REQ,

        //53
        INVENTORY_RESET_ANSWER,

        //54
        RESERVED_1,

        //55
        RESERVED_2,

        //56
        PRINT_EXTERNAL_PRINT_MEMORY_REQ,

        //57
        PRINT_EXTERNAL_PRINT_MEMORY_ANWER,

        //58
        RESTORE_FACTORY_SETTINGS_REQ,

        //59
        RESTORE_FACTORY_SETTINGS_ANSWER,

        //60
        REGIME_PRIVATE_CHANGE_STATUS_REQ,

        //61
        REGIME_PRIVATE_CHANGE_STATUS_ANSWER,

        //62
        GET_IDENTIFICATION_REQ,

        //63
        GET_IDENTIFICATION_ANSWER,

        //64
        READ_REC_SPECIFIC_HEAD_REQ,

        //65
        READ_REC_SPECIFIC_HEAD_ANSWER,

        //66
        READ_BMP_AND_UT_REQ,

        //67
        READ_BMP_AND_UT_ANSWER,

        //68
        FP5_RESET_REQ,

        //69
        FP5_RESET_ANSWER,

        //70
        AUTHORIZE_GET_PASWORD_REQ,

        //71
        AUTHORIZE_GET_PASWORD_ANSWER,

        //72
        AUTHORIZE_KEY_REQ,

        //73
        AUTHORIZE_KEY_ANSWER,

        //74
        SET_GPS_POSITION_REQ,

        //75
        SET_GPS_POSITION_ANSWER,

        //76
        SET_START_END_RIDE_TEXT_REQ,

        //77
        SET_START_END_RIDE_TEXT_ANSWER,

        //78
        SYSTEM_WAKEUP_REQ,

        //79
        SYSTEM_WAKEUP_EVENT,

        //80
        SYSTEM_OFF_EVENT,

        //81
        READ_LIST_ROW_EVENT,

        //82
        SYSTEM_ERROR_EVENT,

        //83
        PRINT_INTERNAL_PRINT_SET_REQ,

        //84
        PRINT_INTERNAL_PRINT_SET_ANSWER,

        //85
        OTHER_EVENT,

        //86
        START_CONTRACT_JOURNEY_REQ,

        //87
        START_CONTRACT_JOURNEY_ANSWER,

        //88
        SET_ACTUAL_TARIFF_REQ,

        //89
        SET_ACTUAL_TARIFF_ANSWER,

        //90
        PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD_REQ,

        //91
        PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD_ANSWER,

        //92
        FUNC_VALIDITY_EXTENSION_REQ,

        //93
        FUNC_VALIDITY_EXTENSION_ANSWER,

        //94
        ERASE_MEMORY_MODULE_REQ,

        //95
        ERASE_MEMORY_MODULE_ANSWER,
    }

    /**
     * The ordinal is the event byte that OnOtherEvent reads at s32_Start; the same positional rule
     * as Cmd_IDs_t applies.
     */
    enum OtherEventIDs_t
    {
        EVENT_RESERVED,

        PRINT_TASK_FINISHED,

        /**
         * OnOtherEvent's range check accepts this ordinal (2), so it must stay a real constant;
         * when received, it reaches the default branch and does nothing.
         */
        LAST_ITEM
    }


   /*#####################################
    #
    #  Metody tridy
    #
    ######################################*/
    static byte s8_SendRequest(Cmd_IDs_t Cmd_ID, int s32_Extension, byte[] CommandBytes, MPT5 mpt)
    {

        // A null payload is allowed and counts as zero bytes. For example, GetIdentificationFP5
        // passes null, so the frame body is the single extension byte {0}.
        int s32_len = (CommandBytes == null) ? 0 : CommandBytes.length;
        byte[] BtcCommandBytes = new byte[s32_len + 1]; //o jeden byte vic


        //prvni byte je rozsireni prikazu
        BtcCommandBytes[0] = (byte) s32_Extension;

        //kopiruj data prikazu
        int i = 0;
        // Copies the payload one position to the right, behind the extension byte: {0x05, 0x06}
        // with extension 0 becomes {0x00, 0x05, 0x06}.
        while(i < s32_len)
        {
            BtcCommandBytes[i + 1] = CommandBytes[i];
            i++;
        }



        //pridej do fronty pro odeslani
        mpt.PridejDoFrontyKOdeslani(mpt.Vytvor_paket_s_obalkou2_3SE((byte) Cmd_ID.ordinal(), BtcCommandBytes));

        // Returns 0 on every path; a queueing problem is not reported here.
        return 0;
    }



    /**
     * Frame body is [Cmd_ID, Cmd_ID2, payload...] with no extension byte, and the outer command is
     * always TAXIMETER_REQUEST (ordinal 7). For example, GetSPZ produces {4, 0, 0x07, 0xE1}. Only
     * the low 8 bits of each ID survive the byte cast.
     */
    static byte s8_SendRequestMPT5(int Cmd_ID, int Cmd_ID2, byte[] CommandBytes, MPT5 mpt){



        int s32_len = (CommandBytes == null) ? 0 : CommandBytes.length;
        byte[] BtcCommandBytes = new byte[s32_len + 2]; //o dva byty vic


        //prvni dva byty jsou identifikace prikazu taxametru
        BtcCommandBytes[0] = (byte) Cmd_ID;
        BtcCommandBytes[1] = (byte) Cmd_ID2;

        //kopiruj data prikazu
        int i = 0;
        while(i < s32_len)
        {
            BtcCommandBytes[i + 2] = CommandBytes[i];
            i++;
        }



        //pridej do fronty pro odeslani
        mpt.PridejDoFrontyKOdeslani(mpt.Vytvor_paket_s_obalkou2_3SE((byte) Cmd_IDs_t.TAXIMETER_REQUEST.ordinal(), BtcCommandBytes));

        // Like s8_SendRequest, returns 0 on every path.
        return 0;

    }


    /**
     * Layout from s32_Start: one byte that is skipped, a 16-bit big-endian parameter ID, then the
     * value bytes. For example, bytes [x, 0x07, 0xE1, a, b] give ID 0x07E1 and value {a, b}.
     */
    static void OnTaximterConfigurableParameterGetAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        // With exactly 3 bytes, the value array is empty and is still dispatched.
        if (s32_InLen - s32_Start < 3) return;

        // & 0xFF undoes Java's sign extension of Byte, so 0xE1 counts as 225, not -31.
        int u16_ParamterID = (dataIn.get(s32_Start + 1) & 0xFF) * 256 + (dataIn.get(s32_Start + 2) & 0xFF);
        byte[] ParamValue = new byte[s32_InLen - s32_Start - 3];

        //pridej data
        int u32_i = s32_Start + 3;


        while (u32_i < s32_InLen) {
            ParamValue[u32_i - s32_Start - 3] = dataIn.get(u32_i);
            u32_i++;
        }

        // Only parameter 0x07E1 is routed, to OnSpzAnswer with the constant argument 2; any other
        // ID is decoded and then dropped.
        switch(u16_ParamterID){
            case 0x07E1:
                mpt.T_Identification.OnSpzAnswer(ParamValue, 2);
                break;
        }

    }

    /**
     * Layout: the current tariff byte, a count byte, then raw item bytes copied to the end of the
     * frame. Both header bytes are passed as signed Java bytes without masking.
     */
    static void OnTariffAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        if (s32_InLen - s32_Start < 2) return;

        //read header
        byte ActualTariff = dataIn.get(s32_Start);
        // Values of 0x80 and above arrive as negative numbers at OnItemData.
        byte numberOfTariffsToRead = dataIn.get(s32_Start + 1);
        byte[] hex = new byte[s32_InLen - s32_Start - 2];

        int u32_i = s32_Start + 2;

        while (u32_i < s32_InLen)
        {
            hex[u32_i - s32_Start - 2] = dataIn.get(u32_i);
            u32_i++;
        }


        mpt.T_TariffListModule.OnItemData(ActualTariff, numberOfTariffsToRead, hex);

    }

    /**
     * Layout: an unsigned preset byte, a 16-bit big-endian parameter ID, then value bytes. With
     * exactly three bytes, the value array is empty.
     */
    static void OnParameterValueGetAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        if (s32_InLen - s32_Start < 3) return;


        // Masked to 0..255, unlike the header bytes in OnTariffAnswer.
        int presetID = dataIn.get(s32_Start + 0) & 0xff;
        int u16_id = (dataIn.get(s32_Start + 1) & 0xff) * 256 + (dataIn.get(s32_Start + 2) & 0xff);
        byte[] hex = new byte[s32_InLen - s32_Start - 3];
        int u32_i = s32_Start + 3;

        while (u32_i < s32_InLen)
        {
            hex[u32_i - s32_Start - 3] = dataIn.get(u32_i);
            u32_i++;
        }

        mpt.T_Parameters.OnNewParameterValue(presetID, u16_id, hex);

    }

    /**
     * Precondition for this and the other one-byte status handlers: dataIn must hold a byte at
     * s32_Start. There is no length check, so ArrayList.get throws IndexOutOfBoundsException when
     * the frame is too short.
     */
    static void OnPrintInternalPrintSetAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        mpt.T_PrintSets.OnPrintAnswer(dataIn.get(s32_Start));

    }

    static void OnPrintExternalPrintSetAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        mpt.T_PrintUserTask.OnPrintAnswer(dataIn.get(s32_Start));

    }

    static void OnWriteUserBmpUtMemoryAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        mpt.T_UtAndBmpMemories.OnWriteAnswer(dataIn.get(s32_Start));

    }

    /**
     * Reads the module ID at s32_Start+1 and the error ID at s32_Start+2; the byte at s32_Start
     * itself is not read.
     */
    static void OnSystemError( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        byte moduleID;
        byte errorID;
        moduleID = dataIn.get(s32_Start + 1);
        errorID = dataIn.get(s32_Start + 2);

        // A raw byte of 0x80 or more is negative and is rejected here, as is anything above
        // LAST_MODULE_ID's ordinal, before values() is indexed.
        if (moduleID < 0 || moduleID > ModuleIDs_t.LAST_MODULE_ID.ordinal()) return;

        ModuleIDs_t module = ModuleIDs_t.values()[moduleID];
        // Only print-module errors are forwarded. Without a break, the PRINT_MODULE_ID case falls
        // into default, which only breaks.
        switch(module){
            case PRINT_MODULE_ID: mpt.T_PrintUserTask.OnPrinterErrorEvent(errorID);
            default: break;

        }

}

    static void OnOtherEvent( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        // The Byte is sign-extended into int, so event codes 0x80 to 0xFF become negative and fail
        // the check below.
        int EventID = dataIn.get(s32_Start);

        if (EventID < 0 || EventID > OtherEventIDs_t.LAST_ITEM.ordinal()) return;

        OtherEventIDs_t event = OtherEventIDs_t.values()[EventID];

        switch(event){
            case PRINT_TASK_FINISHED: mpt.T_PrintUserTask.OnPrintTaskFinished();
            default: break;

        }

    }

    static void OnStartFixedPriceJourneyAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){


        mpt.T_FixedPriceJourney.OnAnswer(dataIn.get(s32_Start));

    }

    /**
     * Layout: list ID, a 16-bit table type, a 16-bit item ID, then a preset byte on non-CZ
     * variants only, then the item bytes. The header is therefore 5 bytes for CZ and 6 for other
     * variants.
     */
    static void OnReadListItemAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        byte listID;
        int tableType;
        int itemID;
        int presetID;

        // Five bytes is the CZ minimum; the extra preset byte is checked separately below.
        if (s32_InLen - s32_Start < 5) return;

        listID = dataIn.get(s32_Start + 0);
        tableType = (dataIn.get(s32_Start + 1) & 0xff) * 256 + (dataIn.get(s32_Start + 2) & 0xff);
        itemID = (dataIn.get(s32_Start + 3) & 0xff) * 256 + (dataIn.get(s32_Start + 4) & 0xff);

        int baseOffset = 5;

        // A non-CZ frame has one more header byte. For example, with s32_Start 10 and s32_InLen
        // 20, CZ copies 5 payload bytes from index 15, while other variants copy 4 from index 16.
        if (mpt.T_TaxameterNationalVariant != MPT5.NationalVariantIDs_t.CZ){
            baseOffset++;
            if (s32_InLen - s32_Start < baseOffset) return;
            presetID = dataIn.get(s32_Start + 5);
        }

        //TODO: po potvrzeni presetu upravit data
        byte[] hex = new byte[s32_InLen - s32_Start - baseOffset];
        int u32_i = s32_Start + baseOffset;


        while (u32_i < s32_InLen)
        {
            hex[u32_i - s32_Start - baseOffset] = dataIn.get(u32_i);
            u32_i++;
        }

        // Table type codes route to list modules. GetListItem sends these same codes in its first
        // two bytes, and any code above 7 is ignored.
        switch(tableType){
            case 0:
                mpt.T_SmartTariffListModule.OnItemData(listID, itemID, hex);
                break;
            case 1:
                mpt.T_SmartTariffGroupListModule.OnItemData(listID, itemID, hex);
                break;
            case 2:
                mpt.T_FixedPriceList.OnItemData(listID, itemID, hex);
                break;
            case 3:
                mpt.T_AbsDiscountList.OnItemData(listID, itemID, hex);
                break;
            case 4:
                mpt.T_RelDiscountList.OnItemData(listID, itemID, hex);
                break;
            case 5:
                mpt.T_SupplementList.OnItemData(listID, itemID, hex);
                break;
            case 6:
                // The receipt list exists only in the CZ variant; on other variants, table 6 data
                // is dropped.
                if (mpt.T_TaxameterNationalVariant == MPT5.NationalVariantIDs_t.CZ){
                    mpt.T_ReceiptListModule.OnItemData(listID, itemID, hex);
                }
                break;
            case 7:
                mpt.T_FaultListModule.OnItemData(listID, itemID, hex);
                break;
            default:
                break;
        }
    }


    /**
     * Only the first byte is used, as a range/status value; no length check is made.
     */
    static void OnReadRecorderItemAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){

        byte Range;

        Range = dataIn.get(s32_Start + 0);

        mpt.T_RecorderListModule.OnRangeAnswer(Range);

    }

    /**
     * Layout: module byte at offset 0, offsets 1 to 3 are skipped, and data starts at offset 4.
     * The copy excludes the final two bytes, so with s32_Start 10 and s32_InLen 20, indices 14 to
     * 17 are copied and 18 to 19 are not.
     */
    static void OnReadRecorderHeadAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        if (s32_InLen - s32_Start < 4 + 2) return;

        byte nModulID = dataIn.get(s32_Start);


        byte hex[] = new byte[s32_InLen - s32_Start - 4 - 2];

        //pridej data
        for (int u32_i = 0; u32_i < hex.length; u32_i++) {
            hex[u32_i] = dataIn.get(s32_Start + 4 + u32_i);
        }

        mpt.T_UtAndBmpMemories.OnReadAnswer(nModulID, hex);


    }

    /**
     * Layout: a 15-byte header, of which only the record type (offset 10) and a 32-bit big-endian
     * record number (offsets 11 to 14) are read here; everything after it is the record body.
     */
    static void OnReadRecorderItemEvent( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        byte nRecordType;
        int nRecordNumber;
        GeneralTypes gt = new GeneralTypes();

        if (s32_InLen - s32_Start < (6+8+1)) return;

        //typ zaznamu
        nRecordType = dataIn.get(s32_Start + 10);
        // This is int arithmetic, so a top byte of 0x80 or more wraps to a negative record number.
        nRecordNumber = (dataIn.get(s32_Start + 11) & 0xff) * 16777216 + (dataIn.get(s32_Start + 12) & 0xff) * 65536 + (dataIn.get(s32_Start + 13) & 0xff) * 256 + (dataIn.get(s32_Start + 14) & 0xff);

        GeneralTypes.T_TimeDate time = gt.new T_TimeDate();
        byte [] hex = new byte[s32_InLen - s32_Start - (6+8+1)];
        int u32_i = s32_Start + (6+8+1);

        while (u32_i < s32_InLen) {
            hex[u32_i - s32_Start - (6+8+1)] = dataIn.get(u32_i);
            u32_i++;
        }

        boolean InvalidTimeDate = false;

        // The absolute frame length decides whether the first payload bytes hold a timestamp;
        // otherwise time stays as constructed and the flag tells OnRecordData not to rely on it.
        if (s32_InLen > 22) {
            time.GetFromBytes(hex, 0);
        }
        else
        {
            InvalidTimeDate = true;
        }

        mpt.T_RecorderListModule.OnRecordData(nRecordType, nRecordNumber, time, hex, InvalidTimeDate);
    }

    /**
     * Layout: module byte, a 16-bit table type, then info bytes. Only table 6 (receipts) is
     * handled, and only on the CZ variant; other types are parsed and then ignored.
     */
    static void OdReadListInfoAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        if (s32_InLen - s32_Start < 3) return;

        byte nModulID = dataIn.get(s32_Start);
        int u16_TypeOfTable;
        u16_TypeOfTable = (dataIn.get(s32_Start + 1) & 0xff) * 256 + (dataIn.get(s32_Start + 2) & 0xff);


        byte[] hex = new byte [s32_InLen - s32_Start - 3];
        int u32_i = s32_Start + 3;

        while (u32_i < s32_InLen) {
            hex[u32_i - s32_Start - 3] = dataIn.get(u32_i);
            u32_i++;
        }

        switch(u16_TypeOfTable){
            case(6):    //list receipt

                if (mpt.T_TaxameterNationalVariant == MPT5.NationalVariantIDs_t.CZ)
                {
                    mpt.T_ReceiptListModule.OnInfoData(nModulID, hex);
                }
                break;
        }

        return;
    }

    /**
     * A status of 0 means the positions follow. For any other status, all positions stay 0 and
     * only the status is meaningful to OnInfoData. For status 0, there is no length check, so the
     * frame must reach offset s32_Start+12.
     */
    static void OdReadRecorderInfoAnswer(ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt){



        byte status;
        int u16_NewStartPosition = 0;
        int u32_NewEndPosition = 0;
        int u32_NewEndPositionInDecodedRecorder_z_e2p = 0;
        int u32_NewStartPositionInDecodedRecorder_z_e2p = 0;

        status = dataIn.get(s32_Start);

        // Field offsets: start position at 3 to 4 (16-bit), end position at 5 to 8 (32-bit),
        // decoded start at 9 to 11, and decoded end delta at 12.
        if (status == 0x00) {
            int p = 1; //byte 0...........status

            p++; //byte 1...........Resrved
            p++; //byte 2...........Resrved

            //byte 3............... 2byte
            u16_NewStartPosition =
                    (dataIn.get(s32_Start + p++) & 0xff) * 256
                            +
                            (dataIn.get(s32_Start + p++) & 0xff);



            //byte 5................. 4 byte
            u32_NewEndPosition =
                    (dataIn.get(s32_Start + p++) & 0xff) * 16777216
                            +
                            (dataIn.get(s32_Start + p++) & 0xff) * 65536
                            +
                            (dataIn.get(s32_Start + p++) & 0xff) * 256
                            +
                            (dataIn.get(s32_Start + p++) & 0xff);



            //dekodovana pozice - toto se hodi pro rewind a view

            u32_NewStartPositionInDecodedRecorder_z_e2p =
                    (dataIn.get(s32_Start + p++) & 0xff) * 16777216
                            +
                            (dataIn.get(s32_Start + p++) & 0xff) * 65536
                            +
                            (dataIn.get(s32_Start + p++) & 0xff) * 256;


            // The decoded start is three bytes shifted up by 8, so its low byte is always 0, and
            // the end adds one byte to it. For example, bytes 00 01 02 05 give start 66048 and end
            // 66053. Only the end is forwarded.
            u32_NewEndPositionInDecodedRecorder_z_e2p =
                    (dataIn.get(s32_Start + p++) & 0xff)
                            +
                            u32_NewStartPositionInDecodedRecorder_z_e2p;
        }

        mpt.T_RecorderListModule.OnInfoData(status, u16_NewStartPosition, u32_NewEndPosition, u32_NewEndPositionInDecodedRecorder_z_e2p);
    }

    static void OnSetSmartTariffAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        byte presetID;

        presetID = dataIn.get(s32_Start);

        mpt.T_SmartTariffModule.OnSetTariffIDAnswer(presetID);


        return;
    }

    static void OnEetExtensionAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        byte Answer;

        Answer =  dataIn.get(s32_Start);

        mpt.T_ExtensionCodeModule.OnAnswer(Answer);

    }

    /**
     * Layout: an identification type byte followed by its data. A frame holding only the type byte
     * yields an empty data array.
     */
    static void OnIdentificationAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        if (s32_InLen - s32_Start < 1) return;

        byte type;
        type = dataIn.get(s32_Start);

        byte [] hex = new byte[s32_InLen - s32_Start - 1];
        int u32_i = s32_Start + 1;

        while (u32_i < s32_InLen) {
            hex[u32_i - s32_Start - 1] = dataIn.get(u32_i);
            u32_i++;
        }

        mpt.T_Identification.OnFp5IdentificationAnswer(type, hex);
    }


    static void OnStartEndRideTextAnswer( ArrayList<Byte> dataIn, int s32_InLen, int s32_Start, MPT5 mpt) {

        byte Answer;
        Answer =  dataIn.get(s32_Start);

        mpt.T_AddressLocation.OnSetAddressesAnswer(Answer);

    }

    /**
     * Sends only the print set ID (one byte) with extension 0. The answer returns as
     * PRINT_INTERNAL_PRINT_SET_ANSWER and reaches T_PrintSets through
     * OnPrintInternalPrintSetAnswer.
     */
    static void PrintInternalPrintSetRequest(byte u8_PrintSetID, MPT5 mpt){

        byte[] CommandBytes = {u8_PrintSetID};

        s8_SendRequest(Cmd_IDs_t.PRINT_INTERNAL_PRINT_SET_REQ, 0, CommandBytes, mpt);
    }

    static void PrintInternalPrintSetRequest(byte u8_PrintSetID, GeneralTypes.T_TimeDate timeDate, MPT5 mpt){

        // The ID is followed by one byte each for day, month, year, hour, minute and second, in
        // that order. Each field is truncated to its low 8 bits, so only values 0 to 255 pass
        // unchanged.
        byte[] CommandBytes = {u8_PrintSetID,
                (byte) timeDate.Day, (byte) timeDate.Month, (byte) timeDate.Year,
                (byte) timeDate.Hour, (byte) timeDate.Minute, (byte) timeDate.Second};

        s8_SendRequest(Cmd_IDs_t.PRINT_INTERNAL_PRINT_SET_REQ, 0, CommandBytes, mpt);
    }

    static void PrintInternalPrintSetRequest(byte u8_PrintSetID, GeneralTypes.T_Period period, MPT5 mpt){

        // 13 bytes: the ID, then the period start and the period end, each laid out as six bytes
        // in the same day-first order as the single-time overload.
        byte[] CommandBytes = {u8_PrintSetID,
                (byte) period.t_Begin.Day, (byte) period.t_Begin.Month, (byte) period.t_Begin.Year,
                (byte) period.t_Begin.Hour, (byte) period.t_Begin.Minute, (byte) period.t_Begin.Second,
                (byte) period.t_End.Day, (byte) period.t_End.Month, (byte) period.t_End.Year,
                (byte) period.t_End.Hour, (byte) period.t_End.Minute, (byte) period.t_End.Second};

        s8_SendRequest(Cmd_IDs_t.PRINT_INTERNAL_PRINT_SET_REQ, 0, CommandBytes, mpt);
    }

    static void PrintInternalPrintSetRequest(byte u8_PrintSetID, int u16_Number, MPT5 mpt){

        // A 16-bit big-endian number follows the ID. For example, 300 is sent as 0x01, 0x2C, and
        // bits above 16 are discarded.
        byte[] CommandBytes = {u8_PrintSetID, (byte) (u16_Number >> 8), (byte) u16_Number};

        s8_SendRequest(Cmd_IDs_t.PRINT_INTERNAL_PRINT_SET_REQ, 0, CommandBytes, mpt);
    }

    /**
     * Header is 9 bytes: the memory ID, six zero bytes (a new Java array is zero-filled), then a
     * 16-bit big-endian row, followed by the data. data must not be null, since its length sizes
     * the array.
     */
    static void WriteUserBmpUtMemory(byte u8_MemoryID, int u16_Row, byte[] data, MPT5 mpt){

        byte[] CommandBytes = new byte[data.length + 9];

        //hlavicka, byty 1 az 6 zustavaji nulove
        CommandBytes[0] = u8_MemoryID;
        // For example, row 258 is stored as bytes 7 and 8 = 0x01, 0x02.
        CommandBytes[7] = (byte) (u16_Row >> 8);
        CommandBytes[8] = (byte) u16_Row;

        //pridej data
        for (int u32_i = 0; u32_i < data.length; u32_i++) {
            CommandBytes[u32_i + 9] = data[u32_i];
        }

        s8_SendRequest(Cmd_IDs_t.WRITE_BMP_AND_UT_REQ, 0, CommandBytes, mpt);
    }

    /**
     * Payload: module ID, 16-bit big-endian row, cell count. The answer is decoded by
     * OnReadRecorderHeadAnswer.
     */
    static void ReadHeadMemoryRequest(int s32_ModuleID, int u16_Row, int u8_Cells, MPT5 mpt){

        byte[] CommandBytes = {(byte) s32_ModuleID, (byte) (u16_Row >> 8), (byte) u16_Row, (byte) u8_Cells};

        s8_SendRequest(Cmd_IDs_t.READ_REC_SPECIFIC_HEAD_REQ, 0, CommandBytes, mpt);
    }

    static void PrintExternalPrintSetRequest(MPT5 mpt){

        s8_SendRequest(Cmd_IDs_t.PRINT_EXTERNAL_PRINT_MEMORY_REQ, 0, null, mpt);
    }

    /**
     * The single flag byte selects the head/heel variant of the external print; its meaning is
     * left to the device.
     */
    static void PrintExternalPrintSetRequestWithHeadOrHeel(MPT5 mpt, byte u8_HeadOrHeel){

        byte[] CommandBytes = {u8_HeadOrHeel};

        s8_SendRequest(Cmd_IDs_t.PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD_REQ, 0, CommandBytes, mpt);
    }

    /**
     * The caller supplies the complete payload, which is forwarded unchanged. The answer reaches
     * T_AddressLocation through OnStartEndRideTextAnswer.
     */
    static void UpdateStardEndRidePosition(byte[] CommandBytes, MPT5 mpt){

        s8_SendRequest(Cmd_IDs_t.SET_START_END_RIDE_TEXT_REQ, 0, CommandBytes, mpt);
    }

    /**
     * Payload is 15 bytes: an 11-byte name field, then the price in hundredths as a 32-bit
     * big-endian integer.
     */
    static void StartFixedPriceJourney(double price, String name, MPT5 mpt){

        byte[] CommandBytes = new byte[15];
        byte[] nameBytes = Utils.PrekodujTtext(name);

        //nazev ma 11 bytu
        for (int u32_i = 0; u32_i < 11; u32_i++) {
            CommandBytes[u32_i] = 0;
        }

        // Longer names are cut to 11 bytes, and shorter names leave zero padding. A name of
        // exactly 11 bytes has no terminating zero.
        for (int u32_i = 0; u32_i < nameBytes.length && u32_i < 11; u32_i++) {
            CommandBytes[u32_i] = nameBytes[u32_i];
        }

        //cena v setinach, 4 byte
        int s32_Price = (int) Math.round(price * 100.0);
        // For example, 12.5 rounds to 1250, which is sent as 00 00 04 E2. Math.round yields a
        // long, so the int cast wraps prices above about 21 million.
        CommandBytes[11] = (byte) (s32_Price >> 24);
        CommandBytes[12] = (byte) (s32_Price >> 16);
        CommandBytes[13] = (byte) (s32_Price >> 8);
        CommandBytes[14] = (byte) s32_Price;

        s8_SendRequest(Cmd_IDs_t.START_CONTRACT_JOURNEY_REQ, 0, CommandBytes, mpt);
    }

    static void SendExtensionCode(int s32_Function, long u64_Code, MPT5 mpt){

        // A function byte followed by the 64-bit code in big-endian order, 9 bytes in all.
        byte[] CommandBytes = {(byte) s32_Function,
                (byte) (int) (u64_Code >> 56), (byte) (int) (u64_Code >> 48),
                (byte) (int) (u64_Code >> 40), (byte) (int) (u64_Code >> 32),
                (byte) (int) (u64_Code >> 24), (byte) (int) (u64_Code >> 16),
                (byte) (int) (u64_Code >> 8), (byte) (int) u64_Code};

        s8_SendRequest(Cmd_IDs_t.FUNC_VALIDITY_EXTENSION_REQ, 0, CommandBytes, mpt);
    }

    /**
     * Taximeter sub-command 4 with parameter ID 0x07E1; OnTaximterConfigurableParameterGetAnswer
     * routes that ID to OnSpzAnswer.
     */
    static void GetSPZ(MPT5 mpt){

        //parametr 0x07E1
        s8_SendRequestMPT5(4, 0, new byte[]{0x07, (byte) 0xE1}, mpt);
    }

    static void GetTariffListItemFromMpt5(int u8_TariffID, MPT5 mpt){

        s8_SendRequestMPT5(20, 0, new byte[]{(byte) u8_TariffID}, mpt);
    }

    /**
     * Both values are sent as 16-bit big-endian numbers. The table type codes match the switch in
     * OnReadListItemAnswer.
     */
    static void GetListItem(int u16_TypeOfTable, int u16_ItemID, MPT5 mpt){

        byte[] CommandBytes = {(byte) (u16_TypeOfTable >> 8), (byte) u16_TypeOfTable, (byte) (u16_ItemID >> 8), (byte) u16_ItemID};

        s8_SendRequest(Cmd_IDs_t.READ_LIST_ROW_REQ, 0, CommandBytes, mpt);
    }

    static void GetListInfo(int u16_TypeOfTable, MPT5 mpt){

        byte[] CommandBytes = {(byte) (u16_TypeOfTable >> 8), (byte) u16_TypeOfTable};

        s8_SendRequest(Cmd_IDs_t.GET_LIST_INFO_REQ, 0, CommandBytes, mpt);
    }

    static void GetIdentificationFP5(MPT5 mpt){

        s8_SendRequest(Cmd_IDs_t.GET_IDENTIFICATION_REQ, 0, null, mpt);
    }

    /**
     * Sends two zero bytes; the answer is decoded by OdReadRecorderInfoAnswer.
     */
    static void GetRecorderInfo(MPT5 mpt){

        s8_SendRequest(Cmd_IDs_t.GET_DYNAMIC_DATA_ARRAY_INFO_REQ, 0, new byte[]{0, 0}, mpt);
    }

    /**
     * Requests an inclusive range: the two zero bytes are followed by the 32-bit big-endian start
     * and end.
     */
    static void GetRecorderData(int u32_StartPosition, int s32_Count, MPT5 mpt){

        byte[] CommandBytes = new byte[10];
        // For example, start 100 with count 10 gives end 109 (bytes 00 00 00 6D). A count of 0
        // gives an end before the start.
        int u32_EndPosition = s32_Count + u32_StartPosition - 1;

        CommandBytes[0] = 0;
        CommandBytes[1] = 0;
        // Dividing by powers of 256 and masking gives the big-endian bytes for non-negative
        // positions.
        CommandBytes[2] = (byte) (u32_StartPosition / 16777216 & 0xff);
        CommandBytes[3] = (byte) (u32_StartPosition / 65536 & 0xff);
        CommandBytes[4] = (byte) (u32_StartPosition / 256 & 0xff);
        CommandBytes[5] = (byte) (u32_StartPosition / 1 & 0xff);
        CommandBytes[6] = (byte) (u32_EndPosition / 16777216 & 0xff);
        CommandBytes[7] = (byte) (u32_EndPosition / 65536 & 0xff);
        CommandBytes[8] = (byte) (u32_EndPosition / 256 & 0xff);
        CommandBytes[9] = (byte) (u32_EndPosition / 1 & 0xff);

        s8_SendRequest(Cmd_IDs_t.READ_DYNAMIC_DATA_ARRAY_ITEMS_REQ, 0, CommandBytes, mpt);
    }

    static void SetSmartTariffID(int u8_TariffID, MPT5 mpt){

        byte[] CommandBytes = {(byte) u8_TariffID};

        s8_SendRequest(Cmd_IDs_t.SET_ACTUAL_TARIFF_REQ, 0, CommandBytes, mpt);

        // The internal flag is set as soon as the request is queued, before OnSetSmartTariffAnswer
        // reports the device's answer.
        mpt.T_Parameters.SetInternalControlApsEnable((byte) 1);
    }

    /**
     * Maps cmdExtension to a Cmd_IDs_t by ordinal and calls the matching handler with s32_Start as
     * the payload start; for example, 22 selects READ_LIST_ROW_ANSWER. As shown, every path
     * returns false, including handled codes and codes without a case.
     */
    static boolean ProcessIncommingCommand(ArrayList<Byte> dataIn, int cmdExtension, int s32_InLen, byte ID,
                                                   int s32_Start, Handler handler, MPT5 mpt){

        int u32_i = s32_Start;


        // Rejects codes outside the enum so that values() is never indexed out of range.
        if (cmdExtension < 0 || cmdExtension >= Cmd_IDs_t.values().length) return false;

        Cmd_IDs_t cmd = Cmd_IDs_t.values()[cmdExtension];


        switch (cmd)
        {


            case TAXAMETER_ANSWER:
                // The taximeter sub-command is the byte just before s32_Start, and the sub-handler
                // starts one byte after s32_Start, so the byte at s32_Start is skipped.
                byte extension = dataIn.get(s32_Start-1);
                if (OnTaximterAnswer(dataIn, extension, s32_InLen, ID, ++u32_i, handler, mpt) == true) return true;
                break;



            case PARAM_VALUE_GET_ANSWER:
                OnParameterValueGetAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            case PRINT_INTERNAL_PRINT_SET_ANSWER:
                OnPrintInternalPrintSetAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            case PRINT_EXTERNAL_PRINT_MEMORY_ANWER:
                OnPrintExternalPrintSetAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            case WRITE_BMP_AND_UT_ANSWER:
                OnWriteUserBmpUtMemoryAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            case SYSTEM_ERROR_EVENT:
                OnSystemError(dataIn, s32_InLen, u32_i, mpt);
                break;

            case OTHER_EVENT:
                OnOtherEvent(dataIn, s32_InLen, u32_i, mpt);
                break;

            case START_CONTRACT_JOURNEY_ANSWER:
                OnStartFixedPriceJourneyAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            case READ_LIST_ROW_ANSWER:
                OnReadListItemAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            case GET_LIST_INFO_ANSWER:
                OdReadListInfoAnswer(dataIn,s32_InLen,u32_i, mpt);
                break;

            case SET_ACTUAL_TARIFF_ANSWER:
                OnSetSmartTariffAnswer(dataIn,s32_InLen,u32_i, mpt);
                break;

            case FUNC_VALIDITY_EXTENSION_ANSWER:
                OnEetExtensionAnswer(dataIn,s32_InLen,u32_i,mpt);
                break;

            case GET_DYNAMIC_DATA_ARRAY_ANSWER:
                OdReadRecorderInfoAnswer(dataIn,s32_InLen,u32_i,mpt);
                break;

            case READ_DYNAMIC_DATA_ARRAY_ITEMS_ANSWER:
                OnReadRecorderItemAnswer(dataIn,s32_InLen,u32_i,mpt);
                break;
            case READ_DYNAMIC_DATA_ARRAY_ITEMS_DATA_EVENT:
                OnReadRecorderItemEvent(dataIn,s32_InLen,u32_i,mpt);
                break;

            case READ_REC_SPECIFIC_HEAD_ANSWER:
                OnReadRecorderHeadAnswer(dataIn,s32_InLen,u32_i,mpt);
                break;

            case GET_IDENTIFICATION_ANSWER:
                OnIdentificationAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            case SET_START_END_RIDE_TEXT_ANSWER:
                OnStartEndRideTextAnswer(dataIn, s32_InLen, u32_i, mpt);
                break;

            default:
                return false;
        }

        return false;
    }

    /**
     * Second-level dispatch for TAXAMETER_ANSWER: sub-command 5 carries a configurable parameter
     * and 21 carries tariff data. Other values are ignored, and the method returns false on every
     * path.
     */
    static boolean OnTaximterAnswer( ArrayList<Byte> dataIn, int cmdExtension, int s32_InLen, byte ID,
                                             int s32_Start, Handler handler, MPT5 mpt){

        switch (cmdExtension)
        {

            case 5:          //Get configurable parameter
                OnTaximterConfigurableParameterGetAnswer(dataIn, s32_InLen, s32_Start, mpt);
                break;

            case 21:         //Get tariff
                OnTariffAnswer(dataIn, s32_InLen, s32_Start, mpt);
                break;
        }
        return false;
    }

}
