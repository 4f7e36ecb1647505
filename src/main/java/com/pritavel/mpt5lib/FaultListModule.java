/*
 * Reads the device's fault memory list into a caller's FaultList, turning asynchronous replies
 * into one blocking call. GetList marks the shared state REQUEST_SENDED, asks Commands for one
 * item and polls in WaitForCompleted until OnItemData, called with the reply, fills ReceivedItem
 * and sets COMPLETED or FAILED. Items are fetched one at a time from the highest index down to 0,
 * and the first failure or timeout stops the run.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

class FaultListModule extends NationalParameters {

    enum State_t{
        COMPLETED,
        REQUEST_SENDED,
        FAILED
    }

    MPT5 T_Mpt5;
    int LIST_ITEMS=30;
    private int Requests=LIST_ITEMS;
    State_t T_state=State_t.COMPLETED;

    GeneralTypes.FaultListItem ReceivedItem=(new GeneralTypes()).new FaultListItem();
    byte Result;

    FaultListModule(MPT5 M){
        T_Mpt5=M;
    }

    /**
     * Funkcja odczytuje listê usterek (wype³nia strukturê){@link GeneralTypes.FaultList}
     * @param List
     * @return zwraca false jeœli zakoñczenie poprawne lub true jeœli wyst¹pi³ b³¹d
     */
    boolean GetList(GeneralTypes.FaultList List){
        State_t Actual_state;
        Requests=LIST_ITEMS;

        // A list whose ListItemCount is below LIST_ITEMS is refused with true before any request
        // is sent.
        if(List.ListItemCount<LIST_ITEMS) return true;
        else v_SetState(State_t.COMPLETED);

        // A FAILED reply or a timeout, which leaves REQUEST_SENDED, ends the loop and makes the
        // switch below return true.
        while ((Requests>0)&&(t_GetState()==State_t.COMPLETED)){
            v_SetState(State_t.REQUEST_SENDED);
            // With LIST_ITEMS 30 the requested indexes run 29, 28, ... 0.
            Commands.GetListItem(Lists_t.FAULT_MEMORY_LIST.ordinal(), Requests-1, T_Mpt5);
            WaitForCompleted();
            // The copy runs before the state is checked again, so this slot is written even after
            // a failed or timed-out reply.
            ReceivedItem.CopyTo(List.Items[Requests-1]);
            Requests--;
        }
        Actual_state=t_GetState();
        switch (Actual_state){
            case COMPLETED:
                return false;
            default:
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
            ReceivedItem.ModuleID=Parameters[0];
            ReceivedItem.ErrorCode=Parameters[1];
            ReceivedItem.TimeStamp=(new GeneralTypes()).new T_TimeDate(Parameters, 2);
            // State is set last so the waiting GetList copies ReceivedItem only after all its
            // fields are filled.
            v_SetState(State_t.COMPLETED);
        }
        else{
            Result=Error;
            v_SetState(State_t.FAILED);
        }
    }

    /**
     * Polls every 10 ms and returns after about 1001 sleeps (roughly 10 s) with REQUEST_SENDED
     * still set; an interrupted sleep is printed and does not count toward the limit.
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
