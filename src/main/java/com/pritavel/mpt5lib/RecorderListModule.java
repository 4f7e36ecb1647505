/*
 * Reads records from the device's recorder with the same blocking handshake: a query sets
 * REQUEST_SENDED, sends a command through Commands and polls in WaitForCompleted until a callback
 * sets COMPLETED or FAILED. OnInfoData supplies the available ID range and data format.
 * OnRecordData appends streamed records to the caller's list held in RecordList and checks that
 * IDs arrive in sequence; a packet of type 2 ends the transfer. Query methods return true on
 * failure.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.util.ArrayList;

/**
 * Obsługa rejestratora
 *
 */
public class RecorderListModule extends NationalParameters
{
    enum State_t {COMPLETED, REQUEST_SENDED, FAILED}

    byte Result;
    int DataFormatID;
    int MinID;
    int MaxID;
    MPT5 T_Mpt5;

    State_t T_state = State_t.COMPLETED;

    /**
     * ID of the last accepted record; each following packet not of type 0 must carry exactly this
     * value plus one.
     */
    int LastReceivedID = 0;

    /**
     * Caller's list, set by GetItems; OnRecordData appends to it and sets FAILED while it is null.
     */
    ArrayList<GeneralTypes.RecordItem> RecordList;


    RecorderListModule(MPT5 mpt5Obj)
    {
        this.T_Mpt5 = mpt5Obj;
    }


    //---------------------------------------------------------------------------

    boolean GetRecorderState(GeneralTypes.RecorderListStatus RecorderState)
    {
        // Copies the ID range from the info reply into RecorderState; min and max are left
        // untouched on failure.
        boolean Failed;

        v_SetState(State_t.REQUEST_SENDED);
        Commands.GetRecorderInfo(T_Mpt5);
        WaitForCompleted();

        Failed = (t_GetState() != State_t.COMPLETED);
        if (!Failed)
        {
            RecorderState.RecordID_max = MaxID;
            RecorderState.RecordID_min = MinID;
        }

        return Failed;
    }

    //---------------------------------------------------------------------------

    boolean GetItems(ArrayList<GeneralTypes.RecordItem> recordList, int recordID, int recordCount) {
        GeneralTypes.RecorderListStatus RecorderState = (new GeneralTypes()).new RecorderListStatus();
        boolean Failed = true;

        if (recordList == null) Failed = true;
        else {
            RecordList = recordList;
            Failed = GetRecorderState(RecorderState);

            if (!Failed) {
                // The range recordID to recordID+recordCount-1 must lie within min..max. Example:
                // min 10, max 50, recordID 45 and count 10 fail because 54 > 50.
                Failed = (RecorderState.RecordID_min > recordID) || (RecorderState.RecordID_max < recordID)
                        || (RecorderState.RecordID_min > (recordID + recordCount - 1))
                        || (RecorderState.RecordID_max < (recordID + recordCount - 1));
                if (!Failed) {
                    // Seeds the sequence check. A single record N is expected as ID N, while any
                    // other request starts from 0 and needs its first packet to be of type 0 or to
                    // carry ID 1.
                    if ((recordCount == 1) && (recordID > 0))
                        LastReceivedID = recordID - 1;
                    else
                        LastReceivedID = 0;

                    v_SetState(State_t.REQUEST_SENDED);
                    Commands.GetRecorderData(recordID, recordCount, T_Mpt5);
                    WaitForCompleted();

                    // A timeout leaves REQUEST_SENDED and counts as failure; records already
                    // appended stay in the list.
                    switch (t_GetState()) {
                        case COMPLETED:
                            break;
                        case REQUEST_SENDED:
                        default:
                            Failed = true;
                    }
                }
            }

        return Failed;
        }

        return Failed;
    }

    //---------------------------------------------------------------------------

    void v_SetState(State_t State)
    {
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

    void OnRecordData(int PacketType, int ID, GeneralTypes.T_TimeDate TimeDate, byte[] Data, boolean Added)
    {
        GeneralTypes.RecordItem RecordItem = (new GeneralTypes()).new RecordItem();

        // A type 0 packet is accepted whatever its ID and restarts the sequence; any gap or repeat
        // sets FAILED.
        if (RecordList == null)
            v_SetState(State_t.FAILED);
        else if ((PacketType == 0) || (ID == (LastReceivedID + 1)))
        {
            LastReceivedID = ID;

            RecordItem.ID = ID;
            // Format comes from the latest info reply, which GetItems requests before the data.
            RecordItem.FormatID = DataFormatID;

            RecordItem.TimeDate = (new GeneralTypes()).new T_TimeDate();
            TimeDate.CopyTo(RecordItem.TimeDate);
            RecordItem.Data = new byte[Data.length];

            for (int i = 0; i < Data.length; i++) RecordItem.Data[i] = Data[i];

            // When Added is true the record is not appended, though the sequence still advances.
            if (!Added) RecordList.add(RecordItem);

            if (PacketType == 2) v_SetState(State_t.COMPLETED);
        }
        else v_SetState(State_t.FAILED);
    }

    //---------------------------------------------------------------------------

    void OnInfoData(byte Result, int DataFormatID, int MinID, int MaxID)
    {
        this.Result = Result;

        if (Result != 0) v_SetState(State_t.FAILED);
        else
        {
            this.DataFormatID = DataFormatID;
            this.MinID = MinID;
            this.MaxID = MaxID;

            v_SetState(State_t.COMPLETED);
        }
    }

    //---------------------------------------------------------------------------

    void OnRangeAnswer(byte Result)
    {
        // Only a rejection changes state. On success the request stays REQUEST_SENDED, so
        // WaitForCompleted keeps waiting for the record packets.
        this.Result = Result;

        if (Result != 0) v_SetState(State_t.FAILED);
    }

    //---------------------------------------------------------------------------

    void WaitForCompleted()
    {
        // The whole record transfer must finish within this ten-second poll, since only the type 2
        // packet sets COMPLETED.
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
