/*
 * Reads the device's contract ride list into a caller's BasicList, one blocking request per entry,
 * from the last index down to 0. GetList marks the shared state REQUEST_SENDED, asks Commands for
 * one item and polls in WaitForCompleted. OnItemData, called with the device reply, decodes a text
 * description and a numeric value into ReceivedItem and sets COMPLETED, or sets FAILED on a
 * nonzero error. GetList then copies ReceivedItem into the list and stops at the first failure or
 * timeout.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.io.UnsupportedEncodingException;

class FixedPriceList extends NationalParameters {

    enum State_t{
        COMPLETED,
        REQUEST_SENDED,
        FAILED
    }

    MPT5 T_Mpt5;
    /**
     * Number of entries fetched; indexes 4 down to 0 are requested.
     */
    int LIST_ITEMS=5;
    private int Requests=LIST_ITEMS;
    State_t T_state=State_t.COMPLETED;

    GeneralTypes.BasicListItem ReceivedItem=(new GeneralTypes()).new BasicListItem();
    byte Result;

    FixedPriceList(MPT5 M){
        T_Mpt5 =M;
    }

    boolean GetList(GeneralTypes.BasicList List){
        State_t Actual_state;
        Requests=LIST_ITEMS;

        // A list whose ListItemCount is below 5 is refused with true before any request.
        if(List.ListItemCount<LIST_ITEMS) return true;
        else v_SetState(State_t.COMPLETED);

        while ((Requests>0)&&(t_GetState()==State_t.COMPLETED)){
            v_SetState(State_t.REQUEST_SENDED);
            Commands.GetListItem(Lists_t.CONTRACT_RIDE_LIST.ordinal(), Requests-1, T_Mpt5);
            WaitForCompleted();
            // Copied before the state is rechecked, so a failed or timed-out reply still writes
            // this slot.
            ReceivedItem.CopyTo(List.Items[Requests-1]);
            Requests--;
        }
        Actual_state=t_GetState();
        switch (Actual_state){
            case COMPLETED:
                return false;
            default:
                // FAILED, or REQUEST_SENDED left by a timeout, reports true.
                return true;
        }
    }

    void v_SetState(State_t state){
        synchronized (T_state){
            T_state=state;
        }
    }

    State_t t_GetState(){
        synchronized (T_state){
            return T_state;
        }
    }

    void OnItemData(byte Error, int ItemNumber, byte[] Parameters){
        if(Error==0) {
            Result=Error;
            String tmpString="";
            try{
                // description is zero-terminated, at most 11 bytes
                byte[] BufferOut=new byte[11];
                int p=0;
                while((p<11)&&(Parameters[p]!=0)){
                    BufferOut[p]=Parameters[p];
                    p++;
                }
                // p counts the bytes before the terminator, so only those are decoded; with no
                // zero in the first 11 bytes all 11 are used.
                tmpString+=(new String(BufferOut, 0, p, "windows-1250"));
            }
            catch (UnsupportedEncodingException e) {
                // If the runtime lacks the windows-1250 charset the description becomes a single
                // question mark.
                tmpString+="?";
            }

            // Read from the 4 bytes at offset 11, just past the fixed description field, so
            // Parameters needs at least 15 bytes; stored divided by 100, e.g. 1250 becomes 12.5.
            int Temp=Utils.getMSBLSB(Parameters, 11, 4);
            ReceivedItem.Value=( (double) Temp/100.0);
            ReceivedItem.TextDescription=tmpString;
            // Set after all fields so the waiting GetList sees a complete item.
            v_SetState(State_t.COMPLETED);
        }
        else{
            Result=Error;
            v_SetState(State_t.FAILED);
        }
    }

    /**
     * Polls every 10 ms; after about 1001 sleeps (roughly 10 s) it returns with REQUEST_SENDED
     * still set, which GetList treats as failure.
     */
    void WaitForCompleted(){
        int Delay=1000;
        while (t_GetState()==State_t.REQUEST_SENDED){
            try {
                Thread.sleep(10);
                Delay--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(Delay<0) return;
        }
    }

}
