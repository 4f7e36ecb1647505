/*
 * Reads the relative discount list from the MPT5 one item at a time. GetList sends a request for
 * each slot and polls T_state. OnItemData decodes the answer into the shared ReceivedItem and sets
 * COMPLETED, or sets FAILED on a nonzero result. After each wait GetList copies that item into the
 * caller's list.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.io.UnsupportedEncodingException;

//****************************************************************************************************
//                         Modul seznamu relativnich slev
//****************************************************************************************************
class RelDiscountList extends NationalParameters
{
    enum State_t {COMPLETED,REQUEST_SENDED,FAILED};
    int LIST_ITEMS = 5;
    private int Requests = LIST_ITEMS;
    State_t T_state =State_t.COMPLETED;   
    byte Result;
    MPT5 T_Mpt5;
    GeneralTypes.BasicListItem ReceivedItem = new GeneralTypes().new BasicListItem();
    
    RelDiscountList(MPT5 mains){ T_Mpt5 = mains; }
    
    //*************************************************************************
    //     Nacte seznam
    //*************************************************************************
    boolean GetList(GeneralTypes.BasicList List){
        Requests = LIST_ITEMS;
        // The caller's list must already have at least LIST_ITEMS slots; a shorter one returns
        // true, the failure value, and no request is sent.
        if(List.ListItemCount < LIST_ITEMS) return true;
        else {
            v_SetState(State_t.COMPLETED);
            // Counts down, so with 5 items slots 4, 3, 2, 1 and 0 are fetched in that order; a
            // FAILED answer stops the loop.
            while((Requests > 0) && (t_GetState() == State_t.COMPLETED)){
                v_SetState(State_t.REQUEST_SENDED);
                Commands.GetListItem(Lists_t.RELATIVE_DISCOUNT_LIST.ordinal(),Requests - 1,T_Mpt5);
                WaitForCompleted();
                ReceivedItem.CopyTo(List.Items[Requests - 1]);
                Requests--;
            }
        }
        // False means every item arrived; FAILED, or REQUEST_SENDED left behind by a timeout,
        // gives true.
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
                // The name fills bytes 0..10 and ends at the first zero byte; a full 11-byte name
                // leaves i at 11, and the discount follows in byte 11.
                for(i = 0;i < 11;i++){
                    if(value[i] != 0) StringByte[i] = value[i];
                    else break; }
                Text += new String(StringByte,0,i,"windows-1250");
                }
            catch (UnsupportedEncodingException e){Text += "?";}
            
            int disc = Utils.getMSBLSB(value,11,1);
            ReceivedItem.Value = disc;
            ReceivedItem.TextDescription = Text;   
            v_SetState(State_t.COMPLETED);
        }        
    }
    void WaitForCompleted(){
        // Gives up after roughly 10 s, which is 1000 sleeps of 10 ms; an interrupt skips the count
        // for that pass.
        int tries = 1000;
        while(t_GetState() == State_t.REQUEST_SENDED){
            try {Thread.sleep(10);tries--;} catch (InterruptedException e) {e.printStackTrace();}
            if(tries < 0) break;
        }
    }
}
