/*
 * Sends one drive parameter or one taxi-state change to the taximeter and waits for the answer.
 * SetParameter or SetChangeState stores the request, sets a START state and polls
 * WaitForCompleted. DoOperations must be called repeatedly during that wait: it queues the packet
 * and moves to a LOADING state. ZpracovanaPrichoziData or CheckTimeout then ends the exchange in
 * COMPLETED. The state field, Tel_ID and the results are shared by both sides, and a new request
 * overwrites any pending one.
 */
package com.pritavel.mpt5lib;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;

public class ParameterOfDrive {
	
	/**
	 * aktualne odesilany parametr a vysledek jeho nastaveni
	 */
	Data Result = new Data();
	
	final byte[] IDParamDleEnumu = new byte[]{
			Data.ID_PARAMETERU_TARIF};
	
	public enum ParameterType {
		TARIFF,
		SUPPLEMENT,
		DISCOUNT_ABSOLUTE,
		DISCOUNT_PERCENT 
	};
	
	enum State{
		
		COMPLETED,
		START_SET,
		LOADING,
		START_CHANGE_STATE,
		LOADING_CHANGE_STATE
	};
	
	State state = State.COMPLETED;
	
	MPT5 mpt5;
	
	long dtLastSend;
	
	/**
	 * Telegram ID of the latest request; an answer completes the exchange only when its ID equals
	 * this value.
	 */
	byte  Tel_ID;
	
	final byte TYP_PAK_KONF_JIZDY_DOTAZ = 0x1A;
	final byte TYP_PAK_KONF_JIZDY_ODP = 0x1B;
	final byte TYP_PAK_ZMENA_STAVU_DOTAZ = 0x20;
	final byte TYP_PAK_ZMENA_STAVU_ODP = 0x21;
	
	void SetState(State s){
		
		// Locks on this object, so every thread uses the same monitor.
		synchronized (this) {
			state = s;
		}		
	}
	
	State GetState(){
		synchronized (this) {
			return state;
		}
	}
		
	ParameterOfDrive(MPT5 mpt5){
		
		this.mpt5 = mpt5;
	}
	
	/**
	 * Reads the packet type just before IDProtistrkyAdr_p, the telegram ID at it and the result
	 * just after it. Returns true for either answer type while its LOADING state is active, even
	 * when the ID differs. For example, type 0x1B with the current Tel_ID and result 0 sets
	 * Result.result to true, while result 3 sets it to false.
	 */
	boolean ZpracovanaPrichoziData (ArrayList<Byte> prijmuteData
			, int DelkaDatAdr_p, int PlatnaDataAdr_p
			, byte LEN_PLAT_DAT_p, int IDProtistrkyAdr_p
			, Handler ref_p
    		){
		
		byte IDTypuPackuProtistrany = prijmuteData.get (IDProtistrkyAdr_p -1);
		byte IDTelegramuProtistrany = prijmuteData.get (IDProtistrkyAdr_p);
		byte VysledekProtistrany = prijmuteData.get (IDProtistrkyAdr_p + 1);
		
		switch (IDTypuPackuProtistrany){
		case TYP_PAK_KONF_JIZDY_ODP:{
			
			if(GetState() != State.LOADING){
				//enumerace se zmenila mezitim
				return false;
			}
			
			if(IDTelegramuProtistrany == Tel_ID){
				Result.result = ((VysledekProtistrany == 0) ? true : false);//DUVOD: protistrana mi vrati 0 jako
				//potvrzeni, ze uspesne provedla zapis
				SetState(State.COMPLETED);
			}
			
		}return true;
		
		case TYP_PAK_ZMENA_STAVU_ODP:{
			
			if(GetState() != State.LOADING_CHANGE_STATE){
				//enumerace se zmenila mezitim
				return false;
			}
			
			if(IDTelegramuProtistrany == Tel_ID){
				result_state = ((VysledekProtistrany == 0) ? true : false);//DUVOD: protistrana mi vrati 0 jako
				//potvrzeni, ze uspesne provedla zapis
				SetState(State.COMPLETED);
			}
			
		}return true;
		}
		
		return false;
	}
	
	/**
	 * A START state becomes one queued packet, a send time and a LOADING state; every call ends
	 * with the timeout check.
	 */
	void DoOperations (){
		
		switch (GetState ()){
		
		case START_SET:{
			Tel_ID = mpt5.IncTelIDAndGet ();
			byte vystup = TYP_PAK_KONF_JIZDY_DOTAZ;
			byte adrvenk = 1;
			byte[] data = Result.GetData ();
			byte[] packet = mpt5.Vytvor_paketTax (vystup
					, adrvenk
					, Tel_ID & 0xff
					, data
					, data.length);
			
			mpt5.PridejDoFrontyKOdeslani (packet);
			
			dtLastSend = SystemClock.elapsedRealtime ();
			
			SetState (State.LOADING);
			
			}break;
			
		case START_CHANGE_STATE:{
			Tel_ID = mpt5.IncTelIDAndGet ();
			byte vystup = TYP_PAK_ZMENA_STAVU_DOTAZ;
			byte adrvenk = 1;
			byte[] data = new byte[]{ID_state};
			byte[] packet = mpt5.Vytvor_paketTax (vystup
					, adrvenk
					, Tel_ID & 0xff
					, data
					, data.length);
			
			mpt5.PridejDoFrontyKOdeslani (packet);
			
			dtLastSend = SystemClock.elapsedRealtime ();
			
			SetState (State.LOADING_CHANGE_STATE);
			
			}break;
			
		default:
			break;
		}
		
		CheckTimeout ();
	}
	
	void CheckTimeout (){
		
		switch (GetState ()) {
		case LOADING:
		case LOADING_CHANGE_STATE:{
			
			// Two seconds after the send with no matching answer, the exchange ends as failed. For
			// a state change, SetChangeState has already reset result_state to false.
			if(Utils.Timeout (dtLastSend
					, 2000//navrzene timeout na odpoved
					) ){
				
				Result.result = false;//nastavim error
				
				SetState(State.COMPLETED);
			}}
			break;

		default:
			break;
		}
	}
	
	byte ID_state;
	
	boolean result_state;
	
	/**
	 * Polls every 10 ms and gives up after about 1000 sleeps, roughly ten seconds, even when the
	 * state is not COMPLETED.
	 */
	void WaitForCompleted(){
		
		int i = 1000;
		
		while(GetState () != State.COMPLETED){
			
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
	
	boolean SetParameter(ParameterType Type, double value, String text){
		
		Data Parameter = new Data(Type, value, text);
		
		// The new Data becomes Result, so the answer lands in its result field; that field starts
		// false, so a wait that ends unanswered returns false.
		Result = Parameter;
		
		SetState(State.START_SET);
		
		WaitForCompleted();
		
		//pokud sem nastavil tarif, musim vypnout kontrolu, ze by tarif nesedel s nastavenym
		if(Type == ParameterType.TARIFF)
			mpt5.T_Parameters.SetInternalControlApsEnable((byte)0);
		
		return Result.result;
	}
	
	public enum TaxiState {
		FREE,
		HIRED,
		KASA,
		UNKNOWN,
		OFF
	};
	
	/**
	 * Maps the state to a device code, and KASA chooses between two codes by IsFixedrice. UNKNOWN
	 * and OFF return false without sending, after the internal check has already been turned off.
	 */
	boolean SetChangeState(TaxiState newTaxiState){
		
		result_state = false;
		ID_state = 0;
		
		//pokud sem nastavil novej stav, musim vypnout kontrolu, ze by neco nesedelo s aktualnim stavem
		mpt5.T_Parameters.SetInternalControlApsEnable((byte)0);
		
		switch (newTaxiState) {
		case FREE:
			
			ID_state = 0x02;
			
			break;

		case HIRED:
			
			ID_state = 0x0A;
			
			break;

		case KASA:
			
			if(mpt5.aktStav.ActualTaxiState.IsFixedrice)
				
				ID_state = 0x15;
			else
				ID_state = 0x0B;
			
			break;

		default:
			return result_state;
		}
		
		SetState(State.START_CHANGE_STATE);
		
		WaitForCompleted();
		
		return result_state;
	}
	
	/**
	 * trida v sobe ukladajici data, co je treba poslat
	 *
	 */
	class Data {
		
		final static int ID_PARAMETERU_TARIF = 1
		;
		
		boolean result = false;
		
		private Data(){
			
		}
		
		private Data(ParameterType Type, double value, String text){
						
			parameterType = Type;
			
			TextovyPopis = text;
			
			Value = value;
			
			switch (parameterType) {
			
			case TARIFF:
				
				DelkaHodnoty = 1;
				
				IDParametru = 0x01;
				
				break;

			case SUPPLEMENT:
				
				DelkaHodnoty = 4;
				
				IDParametru = 0x02;
				
				break;
				
			case DISCOUNT_ABSOLUTE:
				
				DelkaHodnoty = 4;
				
				IDParametru = 0x03;
				
				break;
				
			case DISCOUNT_PERCENT:
				
				DelkaHodnoty = 1;
				
				IDParametru = 0x04;
				
				break;

			default:
				break;
			}
		}
		
		ParameterType parameterType;
		int DelkaHodnoty;
		String TextovyPopis;
		byte IDParametru;
		double Value;
		
		/**
		 * metoda vrati aktualni data, co je treba odeslat protistrane
		 */
		byte [] GetData()
		{
			
			// Layout: the parameter ID in bytes 0-1, the value from byte 2, then up to 10 text
			// bytes, with the last byte left 0. For SUPPLEMENT that gives 2+4+11 = 17 bytes: the
			// value in bytes 2-5, the text in bytes 6-15 and byte 16 zero.
			byte [] ret = new byte[2 + DelkaHodnoty + 11]//navic, aby tam byla rezerva
			;
			/*nejdriv ID parametru*/
			Utils.Nastav16bUnsignedMSB_LSB_doPole(ret, 0, IDParametru);
			
			byte valueByte = 0;
			int valueInt = 0;
			
			switch (parameterType) {
			
			case TARIFF:
				
				// Truncates toward zero and keeps the low 8 bits, so 3.9 becomes 3 and 200 becomes
				// the byte 0xC8.
				valueByte = (byte)(int)Value;
				
				break;

			case SUPPLEMENT:
				
				// Value goes out in hundredths, e.g. 12.34 becomes 1234; it is rounded to
				// the nearest hundredth.
				valueInt = (int)Math.round(100 * Value);
				
				break;
				
			case DISCOUNT_ABSOLUTE:
				
				// Uses the same hundredths scaling as SUPPLEMENT, so 2.5 is sent as 250.
				valueInt = (int)Math.round(100 * Value);
				
				break;
				
			case DISCOUNT_PERCENT:
				
				valueByte = (byte)(int)Value;
				
				break;

			default:
				
				break;
			}
			
			switch (DelkaHodnoty) {
			case 1:
			{
				ret[2] = valueByte;
			}
				break;

			case 4:
			{
				Utils.Nastav32bUnsignedMSB_LSB_doPole(ret, 2, valueInt);
			}
				break;

			default:
				break;
			}
			
			if(TextovyPopis != null){
				
				byte[] encTextovyPopis = Utils.PrekodujTtext (TextovyPopis);
				
				for(int i=0; i<10 && i<encTextovyPopis.length; i++)
					ret[2 + DelkaHodnoty + i] = encTextovyPopis[i];
			}
			
			return ret;
		}
	};
}
