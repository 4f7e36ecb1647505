package com.pritavel.mpt5lib;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Drivers {
	
	
	MPT5 mpt5;
	/***
	 * typ taxametru, který jsem si ulozil z parametru.
	 */
	MPT5.NationalVariantIDs_t TypTax;
	public class Driver {
		public String DriverName;
		public int BirthYear;
		public long ID;
		public boolean Success;
		public String Error;
		public Driver (String DriverName, int BirthYear, boolean Success,
				String Error,long ID ){
			this.DriverName=DriverName;
			this.BirthYear=BirthYear;
			this.ID=ID;
			this.Success=Success;
			this.Error=Error;
		}
	}
	enum State{
		/***
		 * Čekám.
		 */
		COMPLETED,
		/***
		 * Požadavek na nahrání řidiče
		 */
		START_LOAD,
		/***
		 * Požadavek probíhá
		 */
		LOADING_GET_DRIVER,
		/***
		 * Požadavek na přihlášení
		 */
		START_LOG_IN,
		/***
		 * Přihlašování
		 */
		LOADING_LOG_IN,
		/***
		 * Požadavek na odhlášení řidiče
		 */
		START_LOGOUT,
		/***
		 * Odhlašování
		 */
		LOADING_LOGOUT
	}
	int pocetB=41;
	long dtLastSend=SystemClock.elapsedRealtime();
	Driver Result=new Driver("",0,false,"Timeout Expired",0);
	/***
	 * Číslo telegramu, které jsem odeslal v odesílaném paketu
	 */
	byte tel_id_send=0;
	/***
	 * Stav zpracování
	 */
	State state=State.COMPLETED;
	public Drivers(MPT5 mpt5){
		this.mpt5=mpt5;
		this.TypTax=mpt5.T_TaxameterNationalVariant;
	}
	/***
	 * metoda nastaví stav zpracování.
	 * @param state Jaký stav nastavuju?
	 */
	void SetState(State state){
		// This locks the current enum constant, not the field, so the lock changes whenever state
		// changes.
		synchronized(this.state){
			this.state=state;
		}
	}
	/***
	 * metoda vrací stav zpracování.
	 * @return Vrátí stav, ve kterém se to nachází.
	 */
	State GetState(){
		synchronized(state){
			return state;
		}
	}
	
	/***
	 * metoda se volá pravidelně, čímž se počítá zpracování.
	 */
	void DoOperations(){
		State state=GetState();
		switch (state) {
		case START_LOAD:
			// Each request gets a new telegram ID; a reply is accepted only if it carries the same
			// ID.
			this.tel_id_send=mpt5.IncTelIDAndGet();
			byte[] data=mpt5.Vytvor_paket_s_obalkou2_3SE(
					(byte) 1, new byte[]{this.tel_id_send,0,21});
			mpt5.PridejDoFrontyKOdeslani(data);
			SetState(State.LOADING_GET_DRIVER);
			dtLastSend=SystemClock.elapsedRealtime();
			break;
		case START_LOG_IN:{
			this.tel_id_send=mpt5.IncTelIDAndGet();
			byte[] data3=mpt5.Vytvor_paket_s_obalkou2_3SE(
					(byte) 48, GetData_log_in_driver());
			mpt5.PridejDoFrontyKOdeslani(data3);
			SetState(State.LOADING_LOG_IN);
			dtLastSend=SystemClock.elapsedRealtime();
			break;
		}
		case START_LOGOUT:{
			this.tel_id_send=mpt5.IncTelIDAndGet();
			byte[] data_log=mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 50, new byte[]{tel_id_send});
			mpt5.PridejDoFrontyKOdeslani(data_log);
			SetState(State.LOADING_LOGOUT);
			dtLastSend=SystemClock.elapsedRealtime();
			break;
		}
		default:
			//zadny problem
			break;
		}
		// Only the load and login waits have a 2 s timeout here; logout is limited only by the
		// caller's wait.
		CheckTimeout();
	}
	
	/***
	 * metoda tvoří data pro log-in řidiče
	 * @return data
	 */
	byte[] GetData_log_in_driver(){
		// 42 bytes: [0] telegram ID, [1..30] name in Windows-1250 cut to 30 bytes and zero-padded,
		// [33..34] birth year, then the ID from offset 35.
		byte[] result=new byte[pocetB+1];
		result[0]=this.tel_id_send;
		//jmeno
		try {
			byte [] jmenoData=Result.DriverName.getBytes("Windows-1250");
			for (int ii=0;((ii<30) && (ii<jmenoData.length));ii++){
				result[ii+1]=jmenoData[ii];
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int birtToSend=Result.BirthYear;
		Utils.Nastav16bUnsignedMSB_LSB_doPole(result, pocetB-9,birtToSend );
		long OSVC=Result.ID;
		Utils.NastavLongMSB_LSB_doPole(result, pocetB-7,OSVC);
		return result;
	}
	
	void CheckTimeout(){
		State state=GetState();
		switch (state) {
		case LOADING_GET_DRIVER:{
			//check timeout
			if (Utils.Timeout(dtLastSend, 2000)){
				Result=new Driver("",0,false,"Timeout Expired",0);
				SetState(State.COMPLETED);
			}
			break;
		}
		case LOADING_LOG_IN:{
			//check timeout
			if (Utils.Timeout(dtLastSend, 2000)){
				Result=new Driver(Result.DriverName,Result.BirthYear,false,
						"Timeout Expired",0);
				SetState(State.COMPLETED);
			}
			break;
		}
		default:
			//nedelam nic
			break;
		}
	}
	boolean CheckTelID(byte id){
		return (id==this.tel_id_send);
	}
	void SendBadPacket(int type){
		Message msg = new Message();
		msg.what = type;
		msg.obj="Bad packet";
		mpt5.handler.sendMessage(msg);
	}

	void SendBadResult(int type){
		Message msg = new Message();
		msg.what = type;
		msg.obj="Error result in data";
		mpt5.handler.sendMessage(msg);
	}
	
	
	/***
	 * metoda zpracuje taxametrem data s operacema s řidiči.
	 * @param data celý přijatý paket.
	 * @param typ_serv Číslo služby. Snažím se zpracovat pouze řidičské.
	 * @param delka Délka signifikantních dat v poli - nejvíc 255B.
	 * @param tel_id ID telegramu.
	 * @param Operace offset, na kterém je umístěn výsledek operace.
	 * @param handler Handler pro odesílání zpráv.
	 * @return Korektně je data zpracována a uzavřena.
	 */
	boolean ZpracovanaPrichoziData(ArrayList<Byte> data, int typ_serv, int delka,
			byte tel_id, int Operace, Handler handler) {
		switch (typ_serv){
		case 2:{
			//přijal jsem data o řidiči.
			if (Utils.Ziskej16bUnsignedMSB_LSB(data, Operace+1)
			==21)
			{
				//je to odpoved na dotaz 21
				if (!(GetState()==State.LOADING_GET_DRIVER)){
					//to neni spravny stav...
					return true;
				}
				//ID odesílaného telegramu musí souhlasit.
				if (!CheckTelID(tel_id)){
					Result=new Driver("",0,false,"Bad synchronization",0);
				}else{
					ParseGetLoggedDriver(data, Operace);
				}
				SetState(State.COMPLETED);
				
			}else{
				//jina data
				return false;
			}
			return true;
		}
		case 49:{
			if (!(GetState()==State.LOADING_LOG_IN)){
				//spatny stav
				return true;
			}
			
			if (!CheckTelID(tel_id)){
				Result=new Driver("",0,false,"Bad synchronization",0);
			}else{
				ParseSetCurrentDriver(data, Operace);
			}
			SetState(State.COMPLETED);
			return true;
		}
		case 51:{
			if (!(GetState()==State.LOADING_LOGOUT)){
				//to neni spravny stav...
				return true;
			}
			if (!CheckTelID(tel_id)){
				Result=new Driver("",0,false,"Bad synchronization",0);
			}else{
				boolean result=false;
				if (data.get(Operace)==0){
					result=true;
				}
				Result=new Driver("", 0, result, "", 0);
			}
			SetState(State.COMPLETED);
			return true;
		}
		default:{
			return false;
		}
		}
	}
	
	/***
	 * metoda rozparsuje data o řidiči a nastaví mi je do Result.
	 * @param data Data přijatá.
	 * @param Operace Offset, kdy začínají data.
	 */
	void ParseGetLoggedDriver(ArrayList<Byte> data, int Operace){
		if (data.get(Operace)!=0){
			Result=new Driver("",0,false,"Bad result",0);
			return;
		}
		int offazsetFromData=Operace+3;
		String jmeno="";
		// The name field is 31 bytes and ends at the first zero; each byte is decoded alone as
		// Windows-1250.
		for (int ii=offazsetFromData;(ii<offazsetFromData+31) &&
				(data.get(ii)!=0);ii++){
			try {
				byte[] pismeno=new byte[]{data.get(ii)};
				String temp1=new String(pismeno, "windows-1250");
				jmeno=jmeno+temp1;
			} catch (UnsupportedEncodingException e1) {
				jmeno=jmeno+"?";
			}
		}
		// Birth year is 16 bits at name start + 31; the ID follows 2 bytes later.
		offazsetFromData=offazsetFromData+31;
		int rokNarozeni=Utils.Ziskej16bUnsignedMSB_LSB(data, offazsetFromData);
		offazsetFromData=offazsetFromData+2;
		long cisloOSVC=Utils.ZiskejLongMSB_LSB(data, offazsetFromData);

		
		this.Result=new Driver(jmeno, rokNarozeni, true, "", cisloOSVC);

	}
	
	/***
	 * metoda rozparsuje data, která jsou odeslána po odeslání log-inu.
	 * @param data Přijatá data.
	 * @param Operace Proměná v poli, kdy začíná výsledek vyvolaného požadavku.
	 */
	public void ParseSetCurrentDriver(ArrayList<Byte> data, int Operace){
		int errorID=data.get(Operace);
		if (errorID==0){//command accepted
			Result=new Driver(Result.DriverName, Result.BirthYear, true, "", Result.ID);
		}else{
			Result=new Driver(Result.DriverName, Result.BirthYear, false, "", Result.ID);
		}
		
	}
	
	/***
	 * čeká na dokončení požadavku, nejvýš 1000 krát 10 ms.
	 */
	void WaitForCompleted(){
		int cashdilis=1000;
		// Waits about 10 s at most (1000 × 10 ms); an interrupt does not count down.
		while (this.GetState()!=State.COMPLETED){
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
	 * synchronizované nastavím a vracim, co jsem získal.
	 */
	synchronized Driver StartLoadDriver(){
		Driver result;
		if (!MyBluetoothSocket.IsConnected()){
			result=new Driver("",0,false,"Timeout Expired",0);
			return result;
		}
		SetState(State.START_LOAD);
		WaitForCompleted();
		if (!(GetState()==State.COMPLETED)){
			result=new Driver("",0,false,"Timeout Expired",0);
			SetState(State.COMPLETED);
			return result;
		}else{
			return this.Result;
		}
	}
	
	Driver StartLoginDriver(String jmeno, int roknarozeni){
		return StartLoginDriver(jmeno,roknarozeni,0);
	}
	
	Driver StartLoginDriver(String jmeno, int rokNarozeni, long customData){

		Result=new Driver(jmeno, rokNarozeni, false, "",customData );
		Driver result;
		if (!MyBluetoothSocket.IsConnected()){
			result=new Driver("",0,false,"Timeout Expired",0);
			SetState(State.COMPLETED);
			return result;
		}

		// For the SE variant the name must be 1 to 6 digits; otherwise nothing is sent and Success
		// is false. An empty name passes this check.
		if (mpt5.T_TaxameterNationalVariant==MPT5.NationalVariantIDs_t.SE){
			//pro SE je řidič povinně číslem.
			boolean OK=true;
			for (int i=0;i<jmeno.length();i++){//nemuze byt pismeno
				if (!((jmeno.charAt(i)>='0') && (jmeno.charAt(i)<='9')
						&& (jmeno.length()<=6))){
					OK=false;
					break;
				}
			}
			if (!OK){
				Result.Success=false;
				return Result;
			}

		}

		SetState(State.START_LOG_IN);
		WaitForCompleted();
		if (!(GetState()==State.COMPLETED)){
			result=new Driver("",0,false,"Timeout Expired",0);
			SetState(State.COMPLETED);
			return result;
		}else{
			return this.Result;
		}

	}
	/***
	 * 
	 * @return Success.
	 */
	boolean LogoutDriver(){
		SetState(State.START_LOGOUT);
		WaitForCompleted();
		if (!(GetState()==State.COMPLETED)){

			return false;
		}else{
			return this.Result.Success;
		}

	}
}
