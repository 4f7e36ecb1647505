package com.pritavel.mpt5lib;

import android.os.SystemClock;

import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;

    /**
     * Each Print call blocks until the device answers, the 2 s timeout expires, or the 10 s wait
     * loop ends.
     */
    public class PrintSets extends PrintSetTypes{
        
    	MPT5 T_Mpt5;
    	
        enum State_t{
        	
        	COMPLETED,
        	START,
        	REQUEST_SENDED 
        };
		
        State_t T_state = State_t.COMPLETED;
		
		long dtLastSend = SystemClock.elapsedRealtime ();
        
	    /**
	     * Static, so every PrintSets instance shares the last result.
	     */
	    static byte S8_Result;
        
	    GeneralTypes.T_Period T_DesiredPeriod;
	    
        GeneralTypes.T_TimeDate T_DesiredDate;

        PrintSets(MPT5 Mpt5_p){
        	
        	T_Mpt5 = Mpt5_p;
        }
        
        void v_SetState(State_t T_state_p){
        	
        	synchronized(T_state){
        		
        		T_state = T_state_p;
        	}		
        }

        State_t t_GetState(){

            synchronized(T_state){
            	
            	return T_state;
            }
        }
        
        /*
         * provadi timeouty
         */
        void v_DoOperations(){
        	
        	//vzdy se vola i tato metoda
        	v_CheckTimeout ();
        }
        
        void v_CheckTimeout(){
        	
        	switch (t_GetState()){
        	
            case REQUEST_SENDED:{
            	
        		// After 2 s with no answer the result becomes CONNECTION_ERROR and waiting stops.
        		if(Utils.Timeout(dtLastSend, 2000/*navrzene timeout*/) ){
            				
            		S8_Result = (byte) ErrorIDs_t.CONNECTION_ERROR.ordinal();
            		
        			v_SetState(State_t.COMPLETED);
            	}
            	
            	}break;
            default:
            	///neresim nic
            	break;
        	}
        	
        }
        
        void WaitForCompleted(){
    		
    		int i = 1000;
    		
    		while(t_GetState() != State_t.COMPLETED){
    			
    			try {
    				Thread.sleep(10);
    				i--;
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			if(i < 0)
    				break;
    		}
    	}
        
        /**
         * Called when the device answers; the byte is later used as an index into ErrorIDs_t.
         */
        void OnPrintAnswer (byte S8_PrintResult_p)
        {
        	S8_Result = S8_PrintResult_p;
        	
        	v_SetState(State_t.COMPLETED);
        }	
       
        /**
         * metoda pocka, dokud se tisk nedokonci
         * metoda nastavuje chybu ErrorIDs_t.CONNECTION_ERROR
         */
        ErrorIDs_t Print (PrintSetIDs_t T_PrintSetID_p){
        			
        	if(!b_IsPrintSetWithoutParameter(T_PrintSetID_p)){
        		
        		return ErrorIDs_t.INVALID_PARAMETER_FORMAT;//nespravny format parametru
        	}
        	
        	//zaroven startuju timeout
        	dtLastSend = SystemClock.elapsedRealtime ();
        	
        	// 127 is past the end of ErrorIDs_t, so indexing values() throws if the wait ends with
        	// no answer and no timeout.
        	S8_Result = 127;//invalid error nastavena jako startovni hodnota
        	
        	// The state must be set before the wait starts, or WaitForCompleted would return at
        	// once. The send time and start value come first and the request last, so neither the
        	// timeout check nor a quick answer meets stale values.
        	v_SetState(State_t.REQUEST_SENDED);
        	
        	Commands.PrintInternalPrintSetRequest((byte)T_PrintSetID_p.ordinal()
        			, T_Mpt5);
        	
        	WaitForCompleted();
        	
        	//zmerim vysledek
        	return ErrorIDs_t.values()[S8_Result];       	
        }

        /**
         * metoda pocka, prokud se tisk nedokonci
         * metoda nastavuje chybu ErrorIDs_t.CONNECTION_ERROR
         */
        ErrorIDs_t Print (PrintSetIDs_t T_PrintSetID_p, GeneralTypes.T_TimeDate cas){

        	if(!b_IsPrintSetWithTimeDateParameter(T_PrintSetID_p)){
        		
        		return ErrorIDs_t.INVALID_PARAMETER_FORMAT;//nespravny format parametru
        	}
        	
        	//zaroven startuju timeout
        	dtLastSend = SystemClock.elapsedRealtime ();
        	
        	S8_Result = 127;//invalid error nastavena jako startovni hodnota
        	
        	v_SetState(State_t.REQUEST_SENDED);
        	
        	Commands.PrintInternalPrintSetRequest((byte)T_PrintSetID_p.ordinal()
        			, cas
        			, T_Mpt5);
        	
        	WaitForCompleted();
        	
        	//zmerim vysledek
        	return ErrorIDs_t.values()[S8_Result];
        }

        /**
         * metoda pocka, prokud se tisk nedokonci
         * metoda nastavuje chybu ErrorIDs_t.CONNECTION_ERROR
         */
        ErrorIDs_t Print (PrintSetIDs_t T_PrintSetID_p, GeneralTypes.T_Period T_DesiredPeriod_p){
        	
        	if(!b_IsPrintSetWithPeriodParameter(T_PrintSetID_p)){
        		
        		return ErrorIDs_t.INVALID_PARAMETER_FORMAT;//nespravny format parametru
        	}

        	//zaroven startuju timeout
        	dtLastSend = SystemClock.elapsedRealtime ();
        	
        	S8_Result = 127;//invalid error nastavena jako startovni hodnota
        	
        	v_SetState(State_t.REQUEST_SENDED);
        	
        	Commands.PrintInternalPrintSetRequest((byte)T_PrintSetID_p.ordinal()
        			, T_DesiredPeriod_p
        			, T_Mpt5);
        	
        	WaitForCompleted();
        	
        	//zmerim vysledek
        	return ErrorIDs_t.values()[S8_Result];
        }

        /**
         * metoda pocka, prokud se tisk nedokonci
         * metoda nastavuje chybu ErrorIDs_t.CONNECTION_ERROR
         */
        ErrorIDs_t Print (PrintSetIDs_t T_PrintSetID_p, int Value){

        	if(!b_IsPrintSetWithIDParameter(T_PrintSetID_p)){
        		
        		return ErrorIDs_t.INVALID_PARAMETER_FORMAT;//nespravny format parametru
        	}

        	//zaroven startuju timeout
        	dtLastSend = SystemClock.elapsedRealtime ();
        	
        	S8_Result = 127;//invalid error nastavena jako startovni hodnota
        	
        	v_SetState(State_t.REQUEST_SENDED);
        	
        	Commands.PrintInternalPrintSetRequest((byte)T_PrintSetID_p.ordinal()
        			, Value
        			, T_Mpt5);
        	
        	WaitForCompleted();
        	
        	//zmerim vysledek
        	return ErrorIDs_t.values()[S8_Result];
        }

        /**
         * Order matters: device result bytes and the timeout code are read as ordinals of this
         * enum.
         */
        public enum ErrorIDs_t{
        	
            OK,  
            NO_PAPER,
            INVALID_PARAMETER_FORMAT
            ,PRINTER_BUSSY,
            PARAMETER_OUT_OF_RANGE,
            MEMORY_DATA_READ_FAIL,
            FUNCTIONALITY_IS_NOT_ACTIVATED,
            BLOCKED_BY_TAXIMETER_STATE,
            CONNECTION_ERROR
        };
    } // class PrintSets
