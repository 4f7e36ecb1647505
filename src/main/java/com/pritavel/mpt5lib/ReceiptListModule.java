/*
 * Reads the device's rides receipt list through blocking request and reply exchanges. Each query
 * sets the shared state to REQUEST_SENDED and sends a command through Commands, then
 * WaitForCompleted polls until OnInfoData or OnItemData sets COMPLETED or FAILED. OnInfoData
 * stores the list layout (slot count, first and last used slot, format) in fields. OnItemData
 * decodes one record into the single shared ReceivedItem, which callers copy before the next
 * request. The list is a ring of slots, so a receipt number maps to a slot by its offset from the
 * first used slot, with wraparound. Every query method returns true on failure.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.io.UnsupportedEncodingException;

/**
 * Obsługa listy paragonów
 *
 */

public class ReceiptListModule extends NationalParameters
{
    /**
     * Handshake between a waiting query method and the reply callbacks: REQUEST_SENDED while
     * waiting, then COMPLETED or FAILED once a callback has run.
     */
    enum State_t {COMPLETED, REQUEST_SENDED, FAILED}

    public enum JourneyTypeIDs {TARIFF_JOURNEY, FIXED_PRICE_JOURNEY};

    /**
     * Device object whose parameter and address modules are used here, and which is passed to
     * every Commands call.
     */
    MPT5 T_Mpt5;

    /**
     * Number of slots GetList reads; GetList fails unless the caller's list has room for at least
     * this many items.
     */
    int LIST_ITEMS = 20;

    /**
     * Status byte of the last reply; a nonzero value made the callback set FAILED.
     */
    byte Result;
    /**
     * These list layout fields are filled by OnInfoData from the latest info reply and read by the
     * query methods right after it. Each new GetListInfo command overwrites them.
     */
    int ItemCount;
    int ItemSize;
    int FirstItemID;
    int LastItemID;
    int UsedItemCount;
    int FormatID;
    /**
     * Count of items still to fetch in GetList and GetListItems, and also the 1-based list index
     * where the next fetched item is stored.
     */
    private int Requests = LIST_ITEMS;

    State_t T_state = State_t.COMPLETED;

    /**
     * Single decode buffer that every successful OnItemData call overwrites; callers must CopyTo
     * it before the next item request.
     */
    GeneralTypes.ReceiptListItem ReceivedItem = (new GeneralTypes()).new ReceiptListItem();


    ReceiptListModule(MPT5 mpt5Obj)
    {
        this.T_Mpt5 = mpt5Obj;
    }


    //---------------------------------------------------------------------------

    boolean GetTemporaryReceipt(GeneralTypes.ReceiptListItem item)
    {
        // Asks the parameter module for a temporary receipt, then polls Get_TemporaryReceipt every
        // 10 ms until it returns false, which is taken as the receipt having arrived. Returns true
        // if the last attempt timed out.
        int ExitDelay;
        int Retry;
        boolean Failed;

        v_SetState(State_t.COMPLETED);
        T_Mpt5.T_Parameters.UpdateParameter_TemporaryReceipt();
        v_SetState(State_t.REQUEST_SENDED);

        // Retry goes 3, 2, 1, 0 with a new UpdateParameter call each time, then -1 breaks, so
        // there are four attempts in all.
        Retry = 3;
        do
        {
            // Each attempt allows 100 counted ticks of 10 ms. Ticks spent while the address module
            // is in WAIT_FOR_GPS are not counted, so the real wait can exceed one second.
            ExitDelay = 100;
            do
            {
                if (!T_Mpt5.T_Parameters.Get_TemporaryReceipt(item)) break;
                try
                {
                    Thread.sleep(10);
                    if (T_Mpt5.T_AddressLocation.t_GetState() != AddressLoacation.State_t.WAIT_FOR_GPS) ExitDelay--;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }   while (ExitDelay > 0);

            // Receipt obtained before the timeout
            if (ExitDelay > 0) break;
            Retry--;
            if (Retry < 0) break;
            T_Mpt5.T_Parameters.UpdateParameter_TemporaryReceipt();

        }   while (Retry >= 0);

        // ExitDelay still holds the count from the last attempt, so failure is reported only when
        // the final attempt ran out.
        Failed = (ExitDelay <= 0);

        return Failed;
    }

    //---------------------------------------------------------------------------

    boolean GetListState(GeneralTypes.ReceiptListStatus Status)
    {
        // Reports the lowest and highest stored receipt numbers by reading the info block, then
        // the items in the first and last used slots. An empty list (UsedItemCount 0) reports 0
        // for both without further requests.
        boolean Failed;
        GeneralTypes.ReceiptListItem FirstReceiptListItem = (new GeneralTypes()).new ReceiptListItem();
        GeneralTypes.ReceiptListItem LastReceiptListItem = (new GeneralTypes()).new ReceiptListItem();

        v_SetState(State_t.COMPLETED);

        v_SetState(State_t.REQUEST_SENDED);
        // Only the rides list is queried; its ordinal in Lists_t is the list number sent to the
        // device.
        Commands.GetListInfo(NationalParameters.Lists_t.RIDES_LIST.ordinal(), T_Mpt5);
        WaitForCompleted();

        // A timeout leaves REQUEST_SENDED, so any state other than COMPLETED counts as failure.
        Failed = (t_GetState() != State_t.COMPLETED);
        if (!Failed)
        {
            if (UsedItemCount == 0)
            {
                Status.ReceiptID_max = 0;
                Status.ReceiptID_min = 0;
                Status.ReceiptFormatID = FormatID;
            }
            else
            {
                // FirstItemID and LastItemID were just set by OnInfoData. Each fetch overwrites
                // ReceivedItem but is copied into its own local item.
                Failed = GetListItemFromItemID(FirstReceiptListItem, FirstItemID);
                if (!Failed)
                {
                    Failed = GetListItemFromItemID(LastReceiptListItem, LastItemID);
                    if (!Failed)
                    {
                        Status.ReceiptID_max = LastReceiptListItem.ReceiptNumber;
                        Status.ReceiptID_min = FirstReceiptListItem.ReceiptNumber;
                        Status.ReceiptFormatID = FormatID;
                    }
                }
            }
        }

        return Failed;
    }

    //---------------------------------------------------------------------------

    boolean GetListInfo(GeneralTypes.ReceiptListInfo info)
    {
        // Like GetListState, but it also returns the slot IDs of the first and last used items. It
        // reads ReceiptNumber straight from ReceivedItem after each wait, before the next request
        // overwrites it.
        boolean Failed;
        int ReceiptIDmin;
        int ReceiptIDmax;

        v_SetState(State_t.COMPLETED);

        v_SetState(State_t.REQUEST_SENDED);
        Commands.GetListInfo(NationalParameters.Lists_t.RIDES_LIST.ordinal(), T_Mpt5);

        WaitForCompleted();

        Failed = (t_GetState() != State_t.COMPLETED);
        if (!Failed)
        {
            if (UsedItemCount == 0)
            {
                info.ReceiptMinListItemID = 0;
                info.ReceiptMinID = 0;
                info.ReceiptMaxListItemID = 0;
                info.ReceiptMaxID = 0;
                info.ReceiptFormatID = FormatID;
            }
            else
            {
                v_SetState(State_t.REQUEST_SENDED);
                Commands.GetListItem(NationalParameters.Lists_t.RIDES_LIST.ordinal(), FirstItemID, T_Mpt5);
                WaitForCompleted();
                Failed = (t_GetState() != State_t.COMPLETED);

                if (!Failed)
                {
                    ReceiptIDmin = ReceivedItem.ReceiptNumber;

                    v_SetState(State_t.REQUEST_SENDED);
                    Commands.GetListItem(NationalParameters.Lists_t.RIDES_LIST.ordinal(), LastItemID, T_Mpt5);
                    WaitForCompleted();
                    Failed = (t_GetState() != State_t.COMPLETED);

                    if (!Failed)
                    {
                        ReceiptIDmax = ReceivedItem.ReceiptNumber;

                        info.ReceiptMinListItemID = FirstItemID;
                        info.ReceiptMinID = ReceiptIDmin;
                        info.ReceiptMaxListItemID = LastItemID;
                        info.ReceiptMaxID = ReceiptIDmax;
                        info.ReceiptFormatID = FormatID;
                    }
                }
            }
        }

        return Failed;
    }

    //---------------------------------------------------------------------------

    boolean GetListItems(GeneralTypes.ReceiptList list, int receiptID, int count)
    {
        // Copies count consecutive receipts, starting at receipt number receiptID, into
        // list.Items[0..count-1], where item k holds receiptID+k. Fails if any of that range lies
        // outside the stored receipt numbers, or if the list has fewer allocated items than count.
        GeneralTypes.ReceiptListInfo ReceiptListInfo = (new GeneralTypes()).new ReceiptListInfo();
        boolean Failed;
        int Temp;
        int ItemID;

        Failed = GetListInfo(ReceiptListInfo);
        if (!Failed)    // Sprawdza dostępność żądanego paragonu
        {
            if ((ReceiptListInfo.ReceiptMinID > receiptID) || (ReceiptListInfo.ReceiptMaxID < receiptID) || (ReceiptListInfo.ReceiptMaxID < receiptID + count - 1))
                Failed = true;
            else
            {
                // Slot holding receiptID is the first used slot plus the offset from the lowest
                // receipt number, wrapped once by ItemCount. Example: ItemCount 20, FirstItemID
                // 15, ReceiptMinID 100 and receiptID 108 give 15+8=23, wrapped to slot 3.
                Temp = (FirstItemID + (receiptID - ReceiptListInfo.ReceiptMinID) < ItemCount) ? (FirstItemID + (receiptID - ReceiptListInfo.ReceiptMinID)) : (FirstItemID + (receiptID - ReceiptListInfo.ReceiptMinID) - ItemCount);

                // Requests doubles as the 1-based target index, so Items[count-1] is filled first.
                Requests = count;
                if (list.ListAlocatedItemCount >= Requests)
                {
                    v_SetState(State_t.COMPLETED);

                    while (Requests > 0)
                    {
                        if (t_GetState() != State_t.COMPLETED)
                        {
                            Failed = true;
                            break;
                        }
                        // Fetches from the end of the range backwards, wrapping at slot 20. With
                        // Temp 3 and count 4 the slots are 6, 5, 4, 3, going into Items[3] down to
                        // Items[0].
                        ItemID = Requests + Temp - 1;
                        if (ItemID >= 20) ItemID -= 20;

                        v_SetState(State_t.REQUEST_SENDED);
                        Commands.GetListItem(NationalParameters.Lists_t.RIDES_LIST.ordinal(), ItemID, T_Mpt5);
                        WaitForCompleted();

                        // This copy runs whatever the outcome of the request. A failure is noticed
                        // by the state check at the top of the next pass, or by the switch after
                        // the loop.
                        ReceivedItem.CopyTo(list.Items[Requests - 1]);

                        Requests--;
                    }
                    // Catches a failure or timeout on the last item fetched, which the top-of-loop
                    // check never sees.
                    if (!Failed)
                        switch (t_GetState())
                        {
                            case COMPLETED:
                                break;
                            case REQUEST_SENDED:
                            default:
                                Failed = true;
                        }
                }
                else Failed = true;
            }
        }

        return Failed;
    }

    //---------------------------------------------------------------------------

    boolean GetListItemFromItemID(GeneralTypes.ReceiptListItem Item, int itemID)
    {
        // Fetches the item in one slot and copies it into Item only when the reply completed.
        boolean Failed;

        v_SetState(State_t.REQUEST_SENDED);
        Commands.GetListItem(NationalParameters.Lists_t.RIDES_LIST.ordinal(), itemID, T_Mpt5);
        WaitForCompleted();

        Failed = (t_GetState() != State_t.COMPLETED);
        if (!Failed) ReceivedItem.CopyTo(Item);

        return Failed;
    }

    //---------------------------------------------------------------------------

    boolean GetListItem(GeneralTypes.ReceiptListItem item, int ID)
    {
        // Finds one receipt by its receipt number ID. It reads the info block and the first and
        // last used items, checks that ID lies between their receipt numbers, then maps ID to its
        // slot. Example: FirstItemID 18, ItemCount 20, first receipt number 50 and ID 53 give
        // 18+3=21, wrapped to slot 1.
        GeneralTypes.ReceiptListItem FirstReceiptListItem = (new GeneralTypes()).new ReceiptListItem();
        GeneralTypes.ReceiptListItem LastReceiptListItem = (new GeneralTypes()).new ReceiptListItem();

        int TestingItemID;
        boolean Failed;
        
        v_SetState(State_t.COMPLETED);

        v_SetState(State_t.REQUEST_SENDED);
        Commands.GetListInfo(NationalParameters.Lists_t.RIDES_LIST.ordinal(), T_Mpt5);
        WaitForCompleted();
        Failed = (t_GetState() != State_t.COMPLETED);
        if (!Failed)
        {
            Failed = GetListItemFromItemID(FirstReceiptListItem, FirstItemID);
            if (!Failed)
            {
                Failed = GetListItemFromItemID(LastReceiptListItem, LastItemID);
                if (!Failed)
                {
                    if ((FirstReceiptListItem.ReceiptNumber <= ID) && (LastReceiptListItem.ReceiptNumber >= ID))
                    {
                        TestingItemID = (FirstItemID + (ID - FirstReceiptListItem.ReceiptNumber) < ItemCount) ? (FirstItemID + (ID - FirstReceiptListItem.ReceiptNumber)) : (FirstItemID + (ID - FirstReceiptListItem.ReceiptNumber) - ItemCount);
                        Failed = GetListItemFromItemID(item, TestingItemID);
                    }
                    else Failed = true;
                }
            }
        }

        return Failed;
    }

    //---------------------------------------------------------------------------

    boolean GetList(GeneralTypes.ReceiptList List)
    {
        // Copies the info block into List, then reads all LIST_ITEMS slots from 19 down to 0 into
        // List.Items at the same index. Fails if List has room for fewer than LIST_ITEMS items.
        boolean Failed;

        Requests = LIST_ITEMS;
        if (List.ListAlocatedItemCount >= LIST_ITEMS)
        {
            v_SetState(State_t.COMPLETED);

            v_SetState(State_t.REQUEST_SENDED);
            Commands.GetListInfo(NationalParameters.Lists_t.RIDES_LIST.ordinal(), T_Mpt5);
            WaitForCompleted();
            Failed = (t_GetState() != State_t.COMPLETED);
            if (!Failed)
            {
                List.FirstItemID = FirstItemID;
                List.ItemCount = ItemCount;
                List.ItemSize = ItemSize;
                List.LastItemID = LastItemID;
                List.UsedItemCount = UsedItemCount;
                List.FormatID = FormatID;

                while (Requests > 0)
                {
                    if (t_GetState() != State_t.COMPLETED)
                    {
                        Failed = true;
                        break;
                    }
                    v_SetState(State_t.REQUEST_SENDED);
                    Commands.GetListItem(NationalParameters.Lists_t.RIDES_LIST.ordinal(), Requests - 1, T_Mpt5);
                    WaitForCompleted();

                    Failed = (t_GetState() != State_t.COMPLETED);
                    // On a failed fetch Requests is kept, so the next pass sees a state other than
                    // COMPLETED and leaves with Failed set.
                    if (!Failed)
                    {
                        ReceivedItem.CopyTo(List.Items[Requests - 1]);
                        Requests--;
                    }
                }

                if (!Failed)
                {
                    switch (t_GetState())
                    {
                        case COMPLETED:
                            break;
                        case REQUEST_SENDED:
                        default:
                            Failed = true;
                    }
                }
            }
        }
        else Failed = true;

        return Failed;
    }

    //---------------------------------------------------------------------------

    void v_SetState(State_t State)
    {
        // Callbacks set the state while a query method polls it in WaitForCompleted. The monitor
        // taken is the enum constant held before the write.
        synchronized (T_state)
        {
            T_state = State;
        }
    }

    //---------------------------------------------------------------------------

    State_t t_GetState()
    {
        synchronized (T_state)
        {
            return T_state;
        }
    }

    //---------------------------------------------------------------------------

    void OnItemData(byte Result, int ReceiptID, byte[] ReceiptData)
    {
        // Decodes one item reply into ReceivedItem when Result is 0; otherwise it sets FAILED and
        // leaves ReceivedItem unchanged. Text fields are fixed-width, NUL-terminated windows-1250
        // strings. The loop stops at the first zero byte, so i is the text length, or the full
        // width if no zero is found. An unsupported charset yields "?". Money and distance are
        // integers in hundredths, so a raw 1234 gives 12.34.
        int i;
        byte[] StringBuffor;

        this.Result = Result;

        if (Result != 0) v_SetState(State_t.FAILED);
        else
        {
            // Raw bytes are kept as received, so RawReceiptData must be at least as long as
            // ReceiptData.
            for (i = 0; i < ReceiptData.length; i++) ReceivedItem.RawReceiptData[i] = ReceiptData[i];

            try
            {
                StringBuffor = new byte[31];
                for (i = 0; i < 31; i++) StringBuffor[i] = 0;
                for (i = 0; i < 31; i++) if (ReceiptData[i] == 0) break; else StringBuffor[i] = ReceiptData[i];
                ReceivedItem.DriverName = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.DriverName = "?";
            }

            try
            {
                StringBuffor = new byte[13];
                for (i = 0; i < 13; i++) StringBuffor[i] = 0;
                for (i = 0; i < 13; i++) if (ReceiptData[i + 31] == 0) break; else StringBuffor[i] = ReceiptData[i + 31];
                ReceivedItem.JourneyName = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.JourneyName = "?";
            }

            // After the two names come: receipt number at byte 44, begin and end time at 48 and
            // 54, tariff history at 60 to 72, then distance, start price and total price as 4-byte
            // values at 73, 77 and 81.
            ReceivedItem.ReceiptNumber = Utils.getMSBLSB(ReceiptData, 44, 4);
            ReceivedItem.BeginJourney = (new GeneralTypes()).new T_TimeDate(ReceiptData, 48);
            ReceivedItem.EndJourney = (new GeneralTypes()).new T_TimeDate(ReceiptData, 54);
            for (i = 0; i < 13; i++) ReceivedItem.TariffHistory[i] = ReceiptData[i + 60];
            ReceivedItem.Distance_km = (double)(Utils.getMSBLSB(ReceiptData, 73, 4)) / 100.0;
            ReceivedItem.StartPrice = (double)(Utils.getMSBLSB(ReceiptData, 77, 4)) / 100.0;
            ReceivedItem.TotalPrice = (double)(Utils.getMSBLSB(ReceiptData, 81, 4)) / 100.0;

            try
            {
                StringBuffor = new byte[11];
                for (i = 0; i < 11; i++) StringBuffor[i] = 0;
                for (i = 0; i < 11; i++) if (ReceiptData[i + 85] == 0) break; else StringBuffor[i] = ReceiptData[i + 85];
                ReceivedItem.SupplementName = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.SupplementName = "?";
            }
            ReceivedItem.SupplementValue = (double)(Utils.getMSBLSB(ReceiptData, 96, 4)) / 100.0;

            try
            {
                StringBuffor = new byte[11];
                for (i = 0; i < 11; i++) StringBuffor[i] = 0;
                for (i = 0; i < 11; i++) if (ReceiptData[i + 100] == 0) break; else StringBuffor[i] = ReceiptData[i + 100];
                ReceivedItem.AbsoluteDiscountName = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.AbsoluteDiscountName = "?";
            }
            ReceivedItem.AbsoluteDiscountValue = (double)(Utils.getMSBLSB(ReceiptData, 111, 4)) / 100.0;

            try
            {
                StringBuffor = new byte[11];
                for (i = 0; i < 11; i++) StringBuffor[i] = 0;
                for (i = 0; i < 11; i++) if (ReceiptData[i + 115] == 0) break; else StringBuffor[i] = ReceiptData[i + 115];
                ReceivedItem.RelativeDiscountName = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.RelativeDiscountName = "?";
            }
            ReceivedItem.RelativeDiscountValuePercent = Utils.getMSBLSB(ReceiptData, 126, 1);
            ReceivedItem.RelativeDiscountValueMoney = (double)(Utils.getMSBLSB(ReceiptData, 127, 4)) / 100.0;

            try
            {
                StringBuffor = new byte[11];
                for (i = 0; i < 11; i++) StringBuffor[i] = 0;
                for (i = 0; i < 11; i++) if (ReceiptData[i + 131] == 0) break; else StringBuffor[i] = ReceiptData[i + 131];
                ReceivedItem.FixedPriceName = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.FixedPriceName = "?";
            }
            ReceivedItem.FixedPriceValue = (double)(Utils.getMSBLSB(ReceiptData, 142, 4)) / 100.0;

            // Only the value 1 selects the fixed-price type or sets the storno flag; any other
            // byte gives a tariff journey and a false flag.
            if (ReceiptData[146] == 1) ReceivedItem.JourneyType = JourneyTypeIDs.FIXED_PRICE_JOURNEY;
            else ReceivedItem.JourneyType = JourneyTypeIDs.TARIFF_JOURNEY;
            if (ReceiptData[147] == 1) ReceivedItem.StornoFlag = true;
            else ReceivedItem.StornoFlag = false;

            try
            {
                StringBuffor = new byte[16];
                for (i = 0; i < 16; i++) StringBuffor[i] = 0;
                for (i = 0; i < 16; i++) if (ReceiptData[i + 148] == 0) break; else StringBuffor[i] = ReceiptData[i + 148];
                ReceivedItem.CarRegistrationNumber = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.CarRegistrationNumber = "?";
            }

            // GPS blocks start at 164 and 175, 11 bytes apart; the two addresses follow at 186 and
            // 211, 25 bytes each.
            ReceivedItem.BeginJourneyGPS.GetGpsFromBytes(ReceiptData, 164);
            ReceivedItem.EndJourneyGPS.GetGpsFromBytes(ReceiptData, 175);

            try
            {
                StringBuffor = new byte[25];
                for (i = 0; i < 25; i++) StringBuffor[i] = 0;
                for (i = 0; i < 25; i++) if (ReceiptData[i + 186] == 0) break; else StringBuffor[i] = ReceiptData[i + 186];
                ReceivedItem.BeginJourneyAddress = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.BeginJourneyAddress = "?";
            }

            try
            {
                StringBuffor = new byte[25];
                for (i = 0; i < 25; i++) StringBuffor[i] = 0;
                for (i = 0; i < 25; i++) if (ReceiptData[i + 211] == 0) break; else StringBuffor[i] = ReceiptData[i + 211];
                ReceivedItem.EndJourneyAddress = new String(StringBuffor, 0, i, "windows-1250");
            }
            catch (UnsupportedEncodingException e)
            {
                ReceivedItem.EndJourneyAddress = "?";
            }

            // Shorter replies carry no VAT field. Otherwise the top bit of byte 237 is the payer
            // flag, and the remaining 15 bits of the two-byte value at 237 are tenths of a
            // percent, so 230 gives 23.0.
            if (ReceiptData.length < 239)
            {
                ReceivedItem.VATtariff_percent = 0;
                ReceivedItem.IsVATpayer = false;
            }
            else
            {
                ReceivedItem.VATtariff_percent = (double)((Utils.getMSBLSB(ReceiptData, 237, 2) & 0x7FFF)) / 10.0;
                if ((ReceiptData[237] & 0x80) == 0) ReceivedItem.IsVATpayer = false;
                else ReceivedItem.IsVATpayer = true;
            }

            // Set last, so the waiting thread sees COMPLETED only after every field is written.
            v_SetState(State_t.COMPLETED);
        }
    }

    //---------------------------------------------------------------------------

    void OnInfoData(byte Result, byte[] InfoData)
    {
        // Stores the list layout from the info reply. Byte 0 is not read; each field is two bytes,
        // starting at offset 1. A nonzero Result sets FAILED and keeps the previous values.
        this.Result = Result;

        if (Result != 0) v_SetState(State_t.FAILED);
        else
        {
            FormatID = Utils.getMSBLSB(InfoData, 1, 2);
            ItemSize = Utils.getMSBLSB(InfoData, 3, 2);
            ItemCount = Utils.getMSBLSB(InfoData, 5, 2);
            UsedItemCount = Utils.getMSBLSB(InfoData, 7, 2);
            FirstItemID = Utils.getMSBLSB(InfoData, 9, 2);
            LastItemID = Utils.getMSBLSB(InfoData, 11, 2);

            v_SetState(State_t.COMPLETED);
        }
    }

    //---------------------------------------------------------------------------

    void WaitForCompleted()
    {
        // Polls every 10 ms for up to 1000 ticks, about ten seconds, while the state is
        // REQUEST_SENDED. On timeout it returns with that state unchanged, which callers treat as
        // failure. An interrupted sleep does not count a tick.
        int ExitDelay;

        ExitDelay = 1000;
        while (t_GetState() == State_t.REQUEST_SENDED)
        {
            try
            {
                Thread.sleep(10);
                ExitDelay--;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if (ExitDelay < 0) break;
        }
    }

    //---------------------------------------------------------------------------

}
