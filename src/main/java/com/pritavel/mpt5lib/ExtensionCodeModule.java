package com.pritavel.mpt5lib;

public class ExtensionCodeModule {
	
	/***
	 * enum s identifikačními čísly chyb
	 */
	public enum ErrorIDs_t{
		OK,//done
		INVALID_KEY,
		TOO_MUCH_ACCESS_PER_DAY,
		CONNECTION_ERROR,
	}
	
	public enum ExpFuncTypeIDs_t{
		/***
		 * pro kontrolu zbylé licence u EET
		 */
		EET_FUNCTIONALITY,
		/***
		 * pro kontrolu licence hlavní funkce taxametru
		 */
		MAIN_TAXIMETER_FUNCTIONALITY,
	}
	
	MPT5 T_Mpt5;
	public ExtensionCodeModule(MPT5 mpt5){
		T_Mpt5=mpt5;
	}
	
	static byte S8_Result;
	
	enum State_t{
		COMPLETED,
		REQUEST_SENDED,
		FAILED,
	}
	State_t T_state=State_t.COMPLETED;
	void v_SetState(State_t a_State){
		synchronized(T_state){
			T_state=a_State;
		}
	}
	State_t t_GetState(){
		synchronized(T_state){
			return T_state;
		}
	}
	
	void WaitForCompleted(){
		int cashdilis=1000;
		while (t_GetState()==State_t.REQUEST_SENDED){
			try {
				Thread.sleep(10);
				cashdilis--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (cashdilis<0){
				break;
			}
		}
	}
	/***
	 * Stará se o asynchronní požadavky.
	 * @param a_Result Výsledek požadavku.
	 */
	void OnAnswer(byte a_Result){
		// The nonzero result code is stored so the caller can map it onto ErrorIDs_t.
		if (a_Result!=0){
			v_SetState(State_t.FAILED);
			S8_Result=a_Result;
		}else{
			v_SetState(State_t.COMPLETED);
			S8_Result=a_Result;
		}
	}
	
	/***
	 * Odešle kód rozšíření a počká na odpověď.
	 * @param a_Type typ rozšíření, které chci posílat.
	 * @param V8_ExtensionCode kód tohoto rozšíření.
	 * @return Výsledek.
	 */
	ErrorIDs_t SendNewExtensionCode(ExpFuncTypeIDs_t a_Type, long V8_ExtensionCode){
		ErrorIDs_t S8_Result;
		Commands.SendExtensionCode(a_Type.ordinal(), V8_ExtensionCode, T_Mpt5);
		v_SetState(State_t.REQUEST_SENDED);
		this.WaitForCompleted();
		switch(t_GetState()){
		case COMPLETED:
			S8_Result=ErrorIDs_t.OK;
			break;
		case FAILED:
			//to co prišlo, odpovidalo enumu
			S8_Result=ErrorIDs_t.values()[ExtensionCodeModule.S8_Result];
			break;
		// Still REQUEST_SENDED means no answer within about 10 s.
		case REQUEST_SENDED:
		default:
			//chyba spojení
			S8_Result=ErrorIDs_t.CONNECTION_ERROR;
			break;
		}
		return S8_Result;
	}
	
	/***
	 * @param Type typ rozšíření, jehož datum chci zjistit.
	 * @param ExpirationDate Datum expirace daného rozšíření.
	 * @return true, pokud se datum nepodařilo včas načíst.
	 */
	boolean GetExpirationDate(ExpFuncTypeIDs_t Type, GeneralTypes.T_TimeDate ExpirationDate){
		boolean WasExpired=true;
		v_SetState(State_t.COMPLETED);
		int cashdilis=100;
		switch(Type){
			case EET_FUNCTIONALITY:
				//vytahni datum
				this.T_Mpt5.T_Parameters.UpdateParameter_ExpirationDateEET();
				v_SetState(State_t.REQUEST_SENDED);
				// The loop continues while the getter returns true, sleeping 10 ms, up to about 1
				// s in total.
				for (;T_Mpt5.T_Parameters.Get_ExpirationDateEET(ExpirationDate);){
					try {
						Thread.sleep(10);
						cashdilis--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (cashdilis<0){
						break;
					}
				}
			break;
			case MAIN_TAXIMETER_FUNCTIONALITY:
				//vytahni datum
				this.T_Mpt5.T_Parameters.UpdateParameter_ExpirationDateTaximeterFunc();
				v_SetState(State_t.REQUEST_SENDED);
				for (;T_Mpt5.T_Parameters.Get_ExpirationDateTaximeterFunc(ExpirationDate);){
					try {
						Thread.sleep(10);
						cashdilis--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (cashdilis<0){
						break;
					}
				}
			break;
			default:
				return true;
		}
		// Returns true only when the 100-step wait ran out.
		if (cashdilis<0){
			WasExpired=true;
		}else{
			WasExpired=false;
		}
		return WasExpired;
	}
	
}
