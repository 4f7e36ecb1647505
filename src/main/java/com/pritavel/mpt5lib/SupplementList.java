/*
 * Loads the absolute supplement list from the MPT5 into the caller's BasicList. GetList fetches
 * the five slots from index 4 down to 0 and waits on T_state after each request. OnItemData turns
 * each successful answer into a name and an amount in ReceivedItem and marks it COMPLETED. A
 * nonzero result marks it FAILED and stops the fetch.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.io.UnsupportedEncodingException;

//****************************************************************************************************
//                         Modul seznamu absolutnich priplatku
//****************************************************************************************************
class SupplementList extends NationalParameters
{
    enum State_t {COMPLETED,REQUEST_SENDED,FAILED};
    int LIST_ITEMS = 5;
    private int Requests = LIST_ITEMS;
    State_t T_state =State_t.COMPLETED;   
    byte Result;
    MPT5 T_Mpt5;
    GeneralTypes.BasicListItem ReceivedItem = new GeneralTypes().new BasicListItem();
    
    SupplementList(MPT5 mains){ T_Mpt5 = mains; }
    
    //*************************************************************************
    //     Nacte seznam
    //*************************************************************************
    boolean GetList(GeneralTypes.BasicList List){
        Requests = LIST_ITEMS;
        // A list with fewer than five slots gives true, meaning failure, and nothing is sent.
        if(List.ListItemCount < LIST_ITEMS) return true;
        else {
            v_SetState(State_t.COMPLETED);
            while((Requests > 0) && (t_GetState() == State_t.COMPLETED)){
                // Each pass sets REQUEST_SENDED before sending, so the wait cannot mistake the
                // COMPLETED left by the previous item for a new answer.
                v_SetState(State_t.REQUEST_SENDED);
                Commands.GetListItem(Lists_t.ABSOLUTE_SURCHARGE_LIST.ordinal(),Requests - 1,T_Mpt5);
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
        String Text = "";
        Result = result;
        if (result != 0) v_SetState(State_t.FAILED);
        else {
            int i;
            try{
                byte[] StringByte = new byte[11];
                // The name is copied until a zero byte or 11 bytes; the amount always starts at
                // byte 11, whatever the name length.
                for(i = 0;i < 11;i++){
                    if(value[i] != 0) StringByte[i] = value[i];
                    else break; }
                Text += new String(StringByte,0,i,"windows-1250");
                }
            catch (UnsupportedEncodingException e){Text += "?";}
            
               // The 4-byte amount is in hundredths: a raw 1250 becomes 12.5.
               double abs_sur = Utils.getMSBLSB(value,11,4) / 100.0; //absolutni priplatek
            
            ReceivedItem.Value = abs_sur;
            ReceivedItem.TextDescription = Text;   
            v_SetState(State_t.COMPLETED);
        }        
    }
    void WaitForCompleted(){
        // Polling stops after about 10 s even without an answer, and GetList then reports true.
        int tries = 1000;
        while(t_GetState() == State_t.REQUEST_SENDED){
            try {Thread.sleep(10);tries--;} catch (InterruptedException e) {e.printStackTrace();}
            if(tries < 0) break;
        }
    }
}
