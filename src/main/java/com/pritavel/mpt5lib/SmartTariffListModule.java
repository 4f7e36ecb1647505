/*
 * Fetches up to 99 virtual tariffs from the MPT5. GetList requests each slot, starting from the
 * highest index, and blocks on T_state. OnItemData parses each answer into the shared
 * ReceivedItem: a name, plus IDs and a change limit at fixed offsets. A nonzero result code sets
 * FAILED and ends the fetch.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.io.UnsupportedEncodingException;

//****************************************************************************************************
//                        Modul seznamu VIRTUALNICH TARIFU
//****************************************************************************************************
class SmartTariffListModule extends NationalParameters
{
    enum State_t {COMPLETED,REQUEST_SENDED,FAILED};
    int LIST_ITEMS = 99;
    private int Requests = LIST_ITEMS;
    State_t T_state =State_t.COMPLETED;   
    byte Result;
    MPT5 T_Mpt5;
    GeneralTypes.SmartTariffListItem ReceivedItem = new GeneralTypes().new SmartTariffListItem();
    
    SmartTariffListModule(MPT5 mains){ T_Mpt5 = mains; }
    
    //*************************************************************************
    //     Nacte seznam
    //*************************************************************************
    boolean GetList(GeneralTypes.SmartTariffList List){
        Requests = LIST_ITEMS;
        // The list needs at least 99 slots; otherwise true, the failure value, is returned before
        // any request is sent.
        if(List.ItemCount < LIST_ITEMS) return true;
        else {
            v_SetState(State_t.COMPLETED);
            // Index 98 is requested first and index 0 last.
            while((Requests > 0) && (t_GetState() == State_t.COMPLETED)){
                v_SetState(State_t.REQUEST_SENDED);
                Commands.GetListItem(Lists_t.VIRTUAL_TARIFF_LIST.ordinal(),Requests - 1,T_Mpt5);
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
                return true; }
    }
    //*************************************************************************
    //     Metody
    //*************************************************************************
    void v_SetState(State_t type){	synchronized(T_state) { T_state = type;	} }
    State_t t_GetState(){synchronized(T_state){ return T_state;	} }
    void OnItemData(byte result,int itemNumber,byte[] value){
        Result = result;
        if (result != 0) v_SetState(State_t.FAILED);
        else {
            int i;
            try{
                byte[] StringByte = new byte[11];
                for(i = 0;i < 11;i++) StringByte[i] = 0x00;
                // Bytes 0..10 hold the name, which ends at the first zero byte.
                for(i = 0;i < 11;i++){
                    if(value[i] != 0) StringByte[i] = value[i];
                    else break; }
                ReceivedItem.Name=new String(StringByte,0,i,"windows-1250");
                
            }
            catch (UnsupportedEncodingException e){ReceivedItem.Name="?";}
            // The fixed fields start at byte 11 whatever the name length: GroupID at 11,
            // PhysicTariffID at 12, NextSmartTariffID at 13, the 4-byte LimitForTariffChange at
            // 14..17 and ConditionID at 18, so an answer needs 19 bytes.
            i = 11;
            ReceivedItem.GroupID = Utils.getMSBLSB(value,i,1);i++;
            ReceivedItem.PhysicTariffID = Utils.getMSBLSB(value,i,1);i++;
            ReceivedItem.NextSmartTariffID = Utils.getMSBLSB(value,i,1);i++;
            ReceivedItem.LimitForTariffChange = Utils.getMSBLSB(value,i,4);i += 4;
            ReceivedItem.ConditionID = Utils.getMSBLSB(value,i,1);
            // COMPLETED is set only after every field is written, which releases GetList to copy
            // the item.
            v_SetState(State_t.COMPLETED);
        }        
    }
    void WaitForCompleted(){
        // About 10 s in all: after 1000 decrements of 10 ms sleeps the loop breaks with the state
        // still REQUEST_SENDED.
        int tries = 1000;
        while(t_GetState() == State_t.REQUEST_SENDED){
            try {Thread.sleep(10);tries--;} catch (InterruptedException e) {e.printStackTrace();}
            if(tries < 0) break;
        }
    }
}
