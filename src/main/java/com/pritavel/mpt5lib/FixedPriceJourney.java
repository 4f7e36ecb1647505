/*
 * Starts a fixed-price journey on the device and blocks until its answer arrives.
 * StartFixedPriceJourney sets REQUEST_SENDED, sends the command and polls the state, while
 * OnAnswer, called with the device reply, records the answer code and sets COMPLETED or FAILED.
 */
package com.pritavel.mpt5lib;

public class FixedPriceJourney {

    public enum ErrorIDs_t{
        OK,
        FUNCTIONALITY_DISABLED,
        BLOCKED_BY_TAXIMETER_STATE,
        INVALID_PRICE,
        OTHER_ERROR,
        CONNECTION_ERROR
    }

    enum State_t{
        COMPLETED,
        REQUEST_SENDED,
        FAILED
    }

    ErrorIDs_t T_PrintError=ErrorIDs_t.OK;
    State_t T_state=State_t.COMPLETED;
    /**
     * Static, so one answer code is shared by all instances.
     */
    static byte S8_Result;
    MPT5 T_Mpt5;

    public FixedPriceJourney(MPT5 M){
        T_Mpt5 = M;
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

    /**
     * Polls every 10 ms and gives up after about 10 s, leaving REQUEST_SENDED set.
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

    void OnAnswer(byte Answer){
        if(Answer==0){
            v_SetState(State_t.COMPLETED);
            S8_Result=Answer;
        }
        else{
            v_SetState(State_t.FAILED);
            S8_Result=Answer;
        }
    }

    ErrorIDs_t StartFixedPriceJourney(double price, String Description){
        ErrorIDs_t Result=ErrorIDs_t.OK;
        v_SetState(State_t.REQUEST_SENDED);
        Commands.StartFixedPriceJourney(price, Description, T_Mpt5);
        WaitForCompleted();
        switch (t_GetState()){
            case FAILED:
                // The answer code is used as an ordinal, e.g. 3 gives INVALID_PRICE; a code
                // outside 0 to 5 throws ArrayIndexOutOfBoundsException.
                Result=ErrorIDs_t.values()[S8_Result];
                break;
            case COMPLETED:
                Result=ErrorIDs_t.OK;
                break;
            default:
                // Still REQUEST_SENDED here means no answer arrived before the wait ran out.
                Result=ErrorIDs_t.CONNECTION_ERROR;
        }
        return Result;
    }
}
