/*
 * Fetches the virtual tariff group list from the MPT5, one request per slot. GetList waits on
 * T_state after each request. On a zero result OnItemData decodes only the group name into
 * ReceivedItem and then sets COMPLETED, so the copy that follows sees the finished item.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.io.UnsupportedEncodingException;

//****************************************************************************************************
//                        Modul seznamu VIRTUALNICH TARIFNICH SKUPIN
//****************************************************************************************************
class SmartTariffGroupListModule extends NationalParameters
{
    enum State_t {COMPLETED,REQUEST_SENDED,FAILED};
    int LIST_ITEMS = 10;
    private int Requests = LIST_ITEMS;
    State_t T_state =State_t.COMPLETED;   
    byte Result;
    MPT5 T_Mpt5;
    GeneralTypes.SmartTariffGroupListItem ReceivedItem = new GeneralTypes().new SmartTariffGroupListItem();
    
    SmartTariffGroupListModule(MPT5 mains){ T_Mpt5 = mains; }
    
    //*************************************************************************
    //     Nacte seznam
    //*************************************************************************
    boolean GetList(GeneralTypes.SmartTariffGroupList List){
        Requests = LIST_ITEMS;
        // An ItemCount below 10 is reported as failure at once, because slots up to index 9 are
        // written.
        if(List.ItemCount < LIST_ITEMS) return true;
        else {
            v_SetState(State_t.COMPLETED);
            // Slots are filled from index 9 down to 0, one round trip each; any FAILED answer ends
            // the fetch.
            while((Requests > 0) && (t_GetState() == State_t.COMPLETED)){
                v_SetState(State_t.REQUEST_SENDED);
                Commands.GetListItem(Lists_t.VIRTUAL_TARIFF_GROUP_LIST.ordinal(),Requests - 1,T_Mpt5);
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
                byte[] StringByte = new byte[21];
                for(i = 0;i < 21;i++) StringByte[i] = 0x00;
                // The name is up to 21 bytes long, cut at the first zero byte and decoded as
                // windows-1250; if that charset is not supported the name becomes "?".
                for(i = 0;i < 21;i++){
                    if(value[i] != 0) StringByte[i] = value[i];
                    else break; }
                ReceivedItem.Name=new String(StringByte,0,i,"windows-1250");
            }
            catch (UnsupportedEncodingException e){ReceivedItem.Name="?";}
            // Set after Name is written, so the item is complete by the time the waiting loop sees
            // COMPLETED.
            v_SetState(State_t.COMPLETED);
        }        
    }
    void WaitForCompleted(){
        // The wait ends on any state other than REQUEST_SENDED, or after about 10 s of 10 ms
        // sleeps.
        int tries = 1000;
        while(t_GetState() == State_t.REQUEST_SENDED){
            try {Thread.sleep(10);tries--;} catch (InterruptedException e) {e.printStackTrace();}
            if(tries < 0) break;
        }
    }
}
