/*
 * Reads the taxi tariff table, 99 entries, from the MPT5. GetList requests each tariff and waits
 * for OnItemData to fill ReceivedItem from the answer and set COMPLETED. A nonzero result sets
 * FAILED, which ends the loop and makes GetList return true.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

//****************************************************************************************************
//                         Modul taxi tarifu
//****************************************************************************************************
class TariffListModule extends NationalParameters
{
    enum State_t {COMPLETED, REQUEST_SENDED, FAILED};
    int LIST_ITEMS = 99;
    private int Requests = LIST_ITEMS;
    State_t T_state = State_t.COMPLETED;
    byte Result;
    MPT5 T_Mpt5;
    GeneralTypes.TariffListItem ReceivedItem = new GeneralTypes().new TariffListItem();
    
    TariffListModule(MPT5 mains) {
        T_Mpt5 = mains;
    }

    //*************************************************************************
    //     Nacte seznam
    //*************************************************************************
    boolean GetList(GeneralTypes.TariffList List) {
        Requests = LIST_ITEMS;
        // Fewer than 99 slots in the caller's list counts as a failure, before any request is
        // sent.
        if (List.ItemCount < LIST_ITEMS) return true;
        else {
            v_SetState(State_t.COMPLETED);
            while ((Requests > 0) && (t_GetState() == State_t.COMPLETED)) {
                v_SetState(State_t.REQUEST_SENDED);
                // The number sent is 1-based, 99 down to 1, while the slot written is Requests -
                // 1, 98 down to 0.
                Commands.GetTariffListItemFromMpt5(Requests, T_Mpt5);
                WaitForCompleted();
                ReceivedItem.CopyTo(List.Items[Requests - 1]);
                Requests--;
            }
        }
        switch (t_GetState()) {
            case COMPLETED:
                return false;
            case REQUEST_SENDED:
            case FAILED:
            default:
                return true;
        }
    }
    //*************************************************************************
    //     Metody
    //*************************************************************************
    void v_SetState(State_t type) { synchronized (T_state) { T_state = type;	} }

    State_t t_GetState() { synchronized (T_state) { return T_state;	} }

    /**
     * The tariff number arrives in its own argument; value holds the tariff fields at offsets
     * 0..12.
     */
    void OnItemData(byte result, byte tariff_id, byte[] value) {
        Result = result;
        if (result != 0) v_SetState(State_t.FAILED);
        else {
            ReceivedItem.TariffID = tariff_id;
            ReceivedItem.Enabled = Utils.getMSBLSB(value,0,1) != 0;
            // Money fields are in hundredths, so a raw 2550 gives 25.5. Offsets: flag 0, initial
            // charge 1..4, distance 5..6, time 7..8, price per distance 9..10, price per time
            // 11..12.
            ReceivedItem.InitialCharge = Utils.getMSBLSB(value,1,4)/100.0;
            // A raw 1500 m gives 1.5 km.
            ReceivedItem.InitialDistance_Km = Utils.getMSBLSB(value,5,2)/1000.0;     //Je ulozeno v metrech
            ReceivedItem.InitialTime_s = Utils.getMSBLSB(value,7,2);
            ReceivedItem.PricePerDistance = Utils.getMSBLSB(value,9,2)/100.0;
            ReceivedItem.PricePerTime = Utils.getMSBLSB(value,11,2)/100.0;
            v_SetState(State_t.COMPLETED);
        }
    }
    void WaitForCompleted() {
        // Waits up to about 10 s per tariff, after which the state is left at REQUEST_SENDED.
        int tries = 1000;
        while (t_GetState() == State_t.REQUEST_SENDED) {
            try { Thread.sleep(10); tries--; } catch (InterruptedException e) { e.printStackTrace();}
            if (tries < 0) break;
        }
    }
}
