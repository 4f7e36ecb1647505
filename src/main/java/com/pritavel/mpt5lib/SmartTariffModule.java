package com.pritavel.mpt5lib;

//****************************************************************************************************
//                         Modul VIRTUALNI TARIFY
//****************************************************************************************************
public class SmartTariffModule
{
    enum State_t {COMPLETED,REQUEST_SENDED,FAILED};
    /**
     * The order must match the device result codes, because SetTariffID indexes values() by the
     * raw result byte.
     */
    public enum ErrorIDs_t {OK,
                            BLOCKED_BY_TAXIMETER_STATE,      //U jizdomeru nastaven nevhodny stav, kdy tariz nelze zmenit
                            INVALID_GROUP_ID,                //V poli Data797 je uvedeno neexistujici ID skupiny
                            INVALID_TARIFF_ID,               //V poli Data797 je uvedeno neexistujici ID virtualniho tarifu
                            CONNECTION_ERROR};
    State_t T_state =State_t.COMPLETED;   
    byte Result;
    MPT5 T_Mpt5;
    
    SmartTariffModule(MPT5 mains){ T_Mpt5 = mains; }
    
    //*************************************************************************
    //     Metody
    //*************************************************************************
    void v_SetState(State_t type){	synchronized(T_state) { T_state = type;	} }
    State_t t_GetState(){synchronized(T_state){ return T_state;	} }
    
    /**
     * A result byte outside 0..4, or a negative byte, is reported as CONNECTION_ERROR.
     */
    ErrorIDs_t SetTariffID(int index){
        v_SetState(State_t.REQUEST_SENDED);
        Commands.SetSmartTariffID(index,T_Mpt5);
        WaitForCompleted();
        // After a timeout, Result still holds the previous answer, so the timeout is reported
        // as CONNECTION_ERROR instead.
        if (t_GetState() == State_t.REQUEST_SENDED) return ErrorIDs_t.CONNECTION_ERROR;
        if (Result < 0 || Result >= ErrorIDs_t.values().length) return ErrorIDs_t.CONNECTION_ERROR;
        ErrorIDs_t er = ErrorIDs_t.values()[Result];
        return er;
    }
    void OnSetTariffIDAnswer(byte result){
        Result = result;
        if (result != 0) v_SetState(State_t.FAILED);
        else{
            v_SetState(State_t.COMPLETED);
        }
    }
    /**
     * Polls 10 ms at a time and stops after about 10 s.
     */
    void WaitForCompleted(){
        int tries = 1000;
        while(t_GetState() == State_t.REQUEST_SENDED){
            try {Thread.sleep(10);tries--;} catch (InterruptedException e) {e.printStackTrace();}
            if(tries < 0) break;
        }
    }
    

}
